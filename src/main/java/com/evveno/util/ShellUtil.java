package com.evveno.util;

/**
 * Shell quoting: the text is meant to sit between double quotes.
 */
public class ShellUtil {

  /** Backslash-escapes the characters that stay special inside double quotes: \ " $ and `. */
  public static String quote(String s) {
    StringBuilder sb = new StringBuilder(s.length() + 8);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"' || c == '$' || c == '`') {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
