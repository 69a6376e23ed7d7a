package com.evveno.util;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provides pattern matching functions that the <code>java.io.File</code> class
 * does not seem to have.
 */
public final class PathPatternMatcher 
{
    /**
     * Every method is static, so the shared instance carries no state.
     */
    private static PathPatternMatcher INSTANCE = new PathPatternMatcher();
    
    private PathPatternMatcher() 
    {
    } 

    public static PathPatternMatcher getInstance() {
        return INSTANCE;
    }

    /**
     * @param pattern is permitted to begin with <code>/</code> or 
     * <code>C:\</code> but if either the <code>pattern</code> or 
     * <code>path</code> begins with an OS file separator then <b>both</b> must.
     * Everywhere else in the pattern an asterisk <code>*</code> represents 
     * zero or more characters and a question mark <code>?</code> matches 
     * precisely one character e.g. pattern <code>test.???AB</code> 
     * matches <code>test.123AB</code> but not <code>test.123B</code>.
     * @param path is permitted to begin with <code>/</code> or 
     * <code>C:\</code> but if either the <code>pattern</code> or 
     * <code>path</code> begins with an OS file separator then <b>both</b> must.
     * @return <i>true</i> if and only if <code>path</code> matches 
     * <code>pattern</code>.
     */    
    public static boolean matchPath(String pattern, String path) {
        return matchPath(pattern, path, true);
    }
    
    /**
     * @param pattern is permitted to begin with <code>/</code> or 
     * <code>C:\</code> but if either the <code>pattern</code> or 
     * <code>path</code> begins with an OS file separator then <b>both</b> must.
     * Everywhere else in the pattern an asterisk <code>*</code> represents 
     * zero or more characters and a question mark <code>?</code> matches 
     * precisely one character e.g. pattern <code>test.???AB</code> 
     * matches <code>test.123AB</code> but not <code>test.123B</code>.
     * @param path is permitted to begin with <code>/</code> or 
     * <code>C:\</code> but if either the <code>pattern</code> or 
     * <code>path</code> begins with an OS file separator then <b>both</b> must.
     * @param casesensitive
     * @return <i>true</i> if and only if <code>path</code> matches 
     * <code>pattern</code>.
     */    
    public static boolean matchPath(String pattern, String path, boolean casesensitive) {
        // One side absolute and the other relative never match, whatever the components are.
        if (path.startsWith(File.separator) != pattern.startsWith(File.separator)) {
            return false;
        }

        // Components are split on File.separatorChar with empty parts dropped, so "a//b" and
        // "/a/b/" both compare as ["a", "b"].
        String[] pathComponents = splitPath(path);
        String[] patComponents = splitPath(pattern);
        
        int patIdxStart = 0;
        int patIdxEnd = patComponents.length - 1;
        int pathIdxStart = 0;
        int pathIdxEnd = pathComponents.length - 1;
        
        // Components are compared pairwise from the front. A "**" stops the scan, and everything
        // from there on is accepted without checking.
        for(; patIdxStart <= patIdxEnd && pathIdxStart <= pathIdxEnd; patIdxStart++, pathIdxStart++) {
            String patDir = patComponents[patIdxStart];
            if(patDir.equals("**"))
                break;
            else if(!matchPattern(patDir, pathComponents[pathIdxStart], casesensitive))
                return false;
        }
        
        // The path ran out first: it matches only if the pattern ran out too or stops at a "**".
        if(pathIdxStart > pathIdxEnd) {
            return patIdxStart > patIdxEnd || patComponents[patIdxStart].equals("**");
        }
        else if(patIdxStart > patIdxEnd) {
            // The pattern ran out but path components remain, so the path is deeper than the
            // pattern.
            return false;
        }
        return true;
    }

    public static boolean matchPathWithDoubleStar(String pattern, String path) {
        return matchPathWithDoubleStar(pattern, path, true);
    }
    
    /**
     * @param pattern is permitted to begin with <code>/</code> or 
     * <code>C:\</code> but if either the <code>pattern</code> or 
     * <code>path</code> begins with an OS file separator then <b>both</b> must.
     * Everywhere else in the pattern an asterisk <code>*</code> represents 
     * zero or more characters and a question mark <code>?</code> matches 
     * precisely one character e.g. pattern <code>test.???AB</code> 
     * matches <code>test.123AB</code> but not <code>test.123B</code>.
     * <p>
     * This method is exactly the same as <code>matchPath</code> except
     * that it also understands a Double Star i.e. two asterisks <code>**</code> that
     * are surrounded by a file separator. Any double asterisk matches zero or more
     * directories e.g. the pattern <code>/tmp/**\/test.txt</code> would match
     * <i>/tmp/cold/test.txt</i>, <i>/tmp/hot/shot/test.txt</i> and 
     * <i>/tmp/test.txt</i>.
     * <p>
     * Note that the pattern might begin or end with a <code>**</code> e.g. 
     * <pre>
     * **\\cold\\**\\test.txt 
     * </pre>
     * As a special case <code>**</code> must stand alone. If it does not, then it 
     * will be treated as two asterisks e.g. pattern <code>*\*\*.txt</code> will 
     * <i>not</i> match <i>temp\cold\test.txt</i>.
     * @param path is permitted to begin with <code>/</code> or 
     * <code>C:\</code> but if either the <code>pattern</code> or 
     * <code>path</code> begins with an OS file separator then <b>both</b> must.
     * @param casesensitive
     * @return <i>true</i> if and only if <code>path</code> matches 
     * <code>pattern</code>.
     */
    public static boolean matchPathWithDoubleStar(String pattern, String path, boolean casesensitive) {
        if (path.startsWith(File.separator) != pattern.startsWith(File.separator)) {
            return false;
        }

        String[] pathComponents = splitPath(path);
        String[] patComponents = splitPath(pattern);
        
        int patIdxStart = 0;
        int patIdxEnd = patComponents.length - 1;
        int pathIdxStart = 0;
        int pathIdxEnd = pathComponents.length - 1;
        
        // Stage 1: match from the front until a "**" or until either side runs out.
        for(; patIdxStart <= patIdxEnd && pathIdxStart <= pathIdxEnd; patIdxStart++, pathIdxStart++) {
            String patDir = patComponents[patIdxStart];
            if(patDir.equals("**"))
                break;
            else if(!matchPattern(patDir, pathComponents[pathIdxStart], casesensitive)) {
                pathComponents = null;
                patComponents = null;
                return false;
            }
        }
        // The path is used up, so only "**" may remain, because each one can match zero
        // directories.
        if(pathIdxStart > pathIdxEnd) {
            for(int i = patIdxStart; i <= patIdxEnd; i++) {
                if(!patComponents[i].equals("**")) {
                    pathComponents = null;
                    patComponents = null;
                    return false;
                }
            }
            return true;
        }
        else {
            // No "**" was reached and path components remain, so nothing can absorb them.
            if(patIdxStart > patIdxEnd) {
                pathComponents = null;
                patComponents = null;
                return false;
            }
            // Stage 2: Scan from the end until we hit a **
            // or when there are no more components left
            while(patIdxStart <= patIdxEnd && pathIdxStart <= pathIdxEnd) {
                // Stage 1 stopped on a "**", so this backward scan always halts at a "**" no later
                // than patIdxStart and cannot cross it.
                String patDir = patComponents[patIdxEnd];
                if(patDir.equals("**"))
                    break;
                else if(!matchPattern(patDir, pathComponents[pathIdxEnd], casesensitive)) {
                    pathComponents = null;
                    patComponents = null;
                    return false;
                }
                patIdxEnd--;
                pathIdxEnd--;
            }
            if(pathIdxStart > pathIdxEnd) {
                // All the remaining pattern directories must be **
                for(int i = patIdxStart; i <= patIdxEnd; i++) {
                    if(!patComponents[i].equals("**")) {
                        pathComponents = null;
                        patComponents = null;
                        return false;
                    }
                }
                return true;
            }
            // Stage 3: We're stuck in the middle of no man's land
            // This is where the ** really starts. Move the start pointer
            // along ** and try to match all the components that come after
            // until we reach another ** or we finally run out of path components
            // to match.
            
            for(;patIdxStart != patIdxEnd && pathIdxStart <= pathIdxEnd;) {
                // Find the next ** after the current one
                int nextStar = -1;
                for(int i = patIdxStart + 1; i <= patIdxEnd; i++) {
                    if(patComponents[i].equals("**")) {
                        nextStar = i;
                        break;
                    }
                }
                
                // Two consecutive **: skip the first one
                if(nextStar == patIdxStart + 1) {
                    patIdxStart++;
                    continue;
                }
                else {
                    // The components between patIdxStart and nextStar
                    // must be matched somewhere from pathIdxStart to
                    // pathIdxEnd
                    int numToMatch = nextStar - patIdxStart - 1;
                    
                    int longestPossibleMatch = pathIdxEnd - pathIdxStart + 1;
                    int matchIdx = -1;
                    for(int i = 0; i <= longestPossibleMatch - numToMatch; i++) {
                        boolean matched = true;
                        for(int j = 0; j < numToMatch; j++) {
                            if(!matchPattern(patComponents[patIdxStart+j+1], 
                                              pathComponents[pathIdxStart+i+j], casesensitive)) {
                                matched = false;
                                break;
                            }
                        }
                        if(matched) {
                            // The leftmost match is enough: the next "**" can absorb any
                            // components skipped after it.
                            matchIdx = pathIdxStart + i;
                            break;
                        }
                    }
                    if(matchIdx == -1) {
                        return false;
                    }
                    else {
                        patIdxStart = nextStar;
                        // Continue from the "**" that closed the segment, just past the matched
                        // components.
                        pathIdxStart = matchIdx + numToMatch;
                    }
                }
            }
            // The path has been matched but there's some pattern left over
            // make sure they're just ** left over
            for(int i = patIdxStart; i <= patIdxEnd; i++) {
                if(!patComponents[i].equals("**")) {
                    pathComponents = null;
                    patComponents = null;
                    return false;
                }
            }
            return true;
        }
    }
        
    /**
     * Matches <code>s</code> against the pattern <code>p</code>, where
     * <code>*</code> (asterisk) matches zero or more characters and
     * <code>?</code> (question mark) matches exactly one character.
     * The match is case sensitive.
     */
    public static boolean matchPattern(String p, String s) {
        return matchPattern(p, s, true);
    }

    /**
     * Matches <code>s</code> against the pattern <code>p</code>, where
     * <code>*</code> (asterisk) matches zero or more characters and
     * <code>?</code> (question mark) matches exactly one character.
     */
    public static boolean matchPattern(String p, String s, boolean casesensitive) {
        char[] patArr = p.toCharArray();
        char[] strArr = s .toCharArray();
        int patIdxStart = 0;
        // For an empty pattern patIdxEnd is -1, so it matches only the empty string.
        int patIdxEnd = patArr.length - 1;
        int strIdxStart = 0;
        int strIdxEnd = strArr.length - 1;
        char ch;
        
        boolean containsStar = false;
        for(int i = 0; i < patArr.length; i++) {
            if(patArr[i] == '*') {
                containsStar = true;
                break;
            }
        }
        
        if(!containsStar) {
            // No '*'s, so we make a shortcut
            if(patIdxEnd != strIdxEnd) {
                return false; // Pattern and string do not have the same size
            }
            for(int i = 0; i <= patIdxEnd; i++) {
                ch = patArr[i];
                if(ch != '?') {
                    if(casesensitive && ch != strArr[i]) {
                        return false; // Character mismatch
                    }
                    else if(!casesensitive && (Character.toUpperCase(ch) != Character.toUpperCase(strArr[i]))) {
                        return false; // Character mismatch
                    }
                }
            }
            return true; // String matches against pattern
        }
            
        // The pattern holds a star and has one character, so it is exactly "*".
        if(patIdxEnd == 0) {
            // A single star matches anything
            return true; 
        } 
    
        // Process characters before first star
        while((ch = patArr[patIdxStart]) != '*' && strIdxStart <= strIdxEnd) {
            if(ch != '?') {
                if(casesensitive && ch != strArr[strIdxStart]) {
                    return false; // Character mismatch
                }
                else if(!casesensitive && (Character.toUpperCase(ch) != Character.toUpperCase(strArr[strIdxStart]))) {
                    return false; // Character mismatch
                }
            }
            patIdxStart++;
            strIdxStart++;
        }
        // The string ended before the first star, so the pattern can match only if nothing but
        // stars remains, e.g. "ab**" against "ab".
        if(strIdxStart > strIdxEnd) {
            // All characters in the string are used up. Is the pattern
            // fully spent as well? If not, just make sure that the
            // remaining pattern are all stars
            
            for(int i = patIdxStart; i <= patIdxEnd; i++) {
                if(patArr[i] != '*') {
                    return false;
                }
            }
            return true;
        }
    
        // Process characters after last star
        while((ch = patArr[patIdxEnd]) != '*' && strIdxStart <= strIdxEnd) {
            if(ch != '?') {
                if(casesensitive && ch != strArr[strIdxEnd]) {
                    return false; // Character mismatch
                }
                else if(!casesensitive && (Character.toUpperCase(ch) != Character.toUpperCase(strArr[strIdxEnd]))) {
                    return false; // Character mismatch
                }
             }
             patIdxEnd--;
             strIdxEnd--;
        }
    
        if(strIdxStart > strIdxEnd) {
            // All characters in the string are used up. Is the pattern
            // fully spent as well? If not, just make sure that the
            // remaining pattern are all stars
            
            for(int i = patIdxStart; i <= patIdxEnd; i++) {
                if(patArr[i] != '*') {
                    return false;
                }
            }
            return true;
        }
    
        // Real nitty-gritty digging for matches against
        // sequences of (?|variable(?))\*
        while(patIdxStart != patIdxEnd && strIdxStart <= strIdxEnd) {
            // Find the next * after the current one
            int nextStar = -1;
            for(int i = patIdxStart + 1; i <= patIdxEnd; i++) {
                if(patArr[i] == '*') {
                    nextStar = i;
                    break;
                }
            }
            
            // Two consecutive stars: skip the first one
            if(nextStar == patIdxStart + 1) {
                patIdxStart++;
                continue;
            }
            else {
                // The characters between patIdxStart and nextStar
                // must be matched somewhere from strIdxStart to
                // strIdxEnd
                int numToMatch = nextStar - patIdxStart - 1;
                
                int longestPossibleMatch = strIdxEnd - strIdxStart + 1;
                int matchIdx = -1;
                for(int i = 0; i <= longestPossibleMatch - numToMatch; i++) {
                    boolean matched = true;
                    for(int j = 0; j < numToMatch; j++) {
                        ch = patArr[patIdxStart + j + 1];
                        if(ch != '?') {
                            if(casesensitive && ch != strArr[strIdxStart + i + j]) {
                                matched = false;
                                break;
                            }
                            else if(!casesensitive && (Character.toUpperCase(ch) != Character.toUpperCase(strArr[strIdxStart + i + j]))) {
                                matched = false;
                                break;
                            }
                        }                        
                    }
                    if(matched) {
                        matchIdx = strIdxStart + i;
                        break;
                    }
                }
                if(matchIdx == -1) {
                    return false;
                }
                else {
                    // Resume at the closing star, just after the matched run.
                    patIdxStart = nextStar;
                    strIdxStart = matchIdx + numToMatch;
                }
            }
        }
        
        // The str is spent but the pattern has some unused stars
        // make sure they're all stars
        for(int i = patIdxStart; i <= patIdxEnd; i++) {
            if(patArr[i] != '*') {
                return false;
            }
        }
        return true;
    }
    
    public static Vector tokenizePath( String path ) {
        return tokenize(path, File.separator);
    }

    public static Vector tokenize(String toProcess, String delim) {
        Vector list = new Vector();
        // StringTokenizer treats every character of delim as a separator and returns no empty
        // tokens.
        StringTokenizer tokenizer = new StringTokenizer(toProcess, delim);
        while(tokenizer.hasMoreTokens()) {
            list.addElement(tokenizer.nextToken());
        }
        return list;
    }

    /**
     * <p><code>splitPath</code> is a useful method to divide a path pattern into
     * smaller components that will be used in part during the matching process.
     */
    private static String[] splitPath(String path) {
        char sep = File.separatorChar;
        
        int start = 0;
        int len = path.length();
        int count = 0;
    
        for(int i = 0; i < len; i++) {
            char ch = path.charAt(i);
            if(ch == sep) {
                if(i != start) {
                    count++;
                }
                // Consecutive, leading and trailing separators yield no empty component. The first
                // pass counts components so the array is sized exactly; the second pass fills it.
                start = i + 1;
            }
        }
        if(len != start) {
            count++;
        }
    
        String[] components = new String[count];
        count = 0;
        start = 0;
        for(int i = 0; i < len; i++) {
            char ch = path.charAt(i);
            if(ch == sep) {
                String component;
                if(i != start) {
                    component = path.substring(start, i);
                    components[count++] = component;
                }
                start = i + 1;
            }
        }
        if(len != start) {
            components[count] = path.substring(start);
        }
    
        return components;
    }

    /**
     * @return true if target should be recreated from file, i.e. the
     * file exists and the target is missing or older than the file
     * by more than <code>granularity</code>.
     * @param file the source file
     * @param target the file generated from the source file
     * @param granularity the time in milliseconds of the age of the
     * file to be considered outdated.
     */
    public static boolean isOutdated(File file, File target, int granularity) {
        if(!file.exists()) {
            return false;
        }
        else if(!target.exists()) {
            return true;
        }
        else if(file.lastModified() - granularity > target.lastModified()) {
            return true;
        }
        return false;
    }

    /**
     * @return the string with all the whitespace removed.
     */
    public static String stripWhitespace(String input) {
        // A null input gives an empty string. The default StringTokenizer splits on space, tab,
        // newline, carriage return and form feed.
        StringBuffer buf = new StringBuffer();
        if(input != null) {
            StringTokenizer tokenizer = new StringTokenizer(input);
            while(tokenizer.hasMoreTokens()) {
                buf.append(tokenizer.nextToken());
            }
        }
        return buf.toString();
    }

    /**
     * @return true if the given pattern contains wildcards
     * (? or *)
     */
    public static boolean hasWildcards(String pattern) {
        if(pattern.indexOf('*') != -1 || pattern.indexOf('?') != -1) {
            return true;
        }
        else
            return false;
    }

    /**
     * @return String the substring of the path prior to any wildcard
     * @param path the path to analyze for non-wildcard prefix
     */
    public static String getNonWildcardPrefix(String path) {
        Vector tokens = tokenize(path, File.separator);
        StringBuffer prefix = new StringBuffer();
        
        for(int i = 0; i < tokens.size(); i++) {
            String token = (String)tokens.elementAt(i);
            if(hasWildcards(token)) {
                break;
            }
            else {
                if(i > 0)
                    prefix.append(File.separator);
                prefix.append(token);
            }
        }

        return prefix.toString();
    }

    public static void selfTest(String[] args) {
        String[] pats = new String[] {
            "*.*html",
            "*.htm",
            "*.txt",
            "*.php*",
            "*.cgi",
            "*.c",
            "*.cpp",
            "*.h",
            "*.pas",
            "*.bas",
            "*.tex",
            "*.pl",
            "*.htaccess",
            "*.xtml",
            "*.css",
            "*.cfg",
            "*.ini",
            "*.sh",
            "*.xml",
        };
    
        String[] names = new String[] {
            "test1.phtml",
            "test2.html",
            "test3.htm", 
            "test4.txt",
            "test5.php",
            "test6.php3",
            "test7.cgi",
            "test8.c",
            "test9.cpp",
            "test10.h",
            "test11.pas",
            "failed1.asdasdasd",
            "test12.bas",
            "test13.tex",
            "test14.pl",
            ".htaccess",
            "test16.xtml",
            "test17.css",
            "test18.cfg",
            "test19.ini",
            "test20.sh",
            "test21.xml",
            "failed2.a.s.d.a.s.d.a.s.d",
            "failed3.sh.d.a.s.d.a.s.d",
            "failed4"
        };
        
        boolean matched;
        // Prints one line for each name and pattern pair that matches, so a name matching two
        // patterns prints twice.
        for(int i = 0; i < names.length; i++) {
            for(int j = 0; j < pats.length; j++) {
                matched = matchPathWithDoubleStar(pats[j], names[i], true);
                if(matched) {
                    System.out.println(
                        new StringBuffer().append("MATCHED ").append(names[i]).toString()); 
                }
            }
        }
    }
}
