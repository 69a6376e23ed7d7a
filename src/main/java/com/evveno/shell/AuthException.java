package com.evveno.shell;

import java.io.IOException;

/**
 * The server refused the login (wrong password or key). An IOException, so the connection
 * worker's ask-again loop can catch it apart from other failures.
 */
public class AuthException extends IOException {

  public AuthException(String message) {
    super(message);
  }
}
