/*
 * Turns the text of a remote directory listing into an array of RemoteFileEntry, one per file
 * line, in listing order. Two layouts are read: six tab-separated columns with an ISO timestamp,
 * or "ls -l" output whose columns are found by skipping runs of spaces and whose date is cut at a
 * fixed width. Both parsers go through parseDate, which picks a date format and reports through
 * the static yearInferred flag whether the year was guessed. The caller resets that flag to false
 * before each parseDate call and copies it into the entry right after, so the two steps must stay
 * together and in that order.
 */
package com.evveno.redbird.remote;

import util.StringSplitter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

public class DirListParser {
    /**
     * This flag is shared by all callers. It is valid only between a parseDate call and the next
     * one, and it stays false whenever parseDate fails.
     */
    private static boolean yearInferred = false;

    /**
     * For two-digit days, both ls formats are 12 characters wide: a three-letter month, a space, a
     * two-character day and a space, then either HH:mm or a space followed by a four-digit year.
     * That width is what parseLsListing cuts.
     */
    public static final DateFormat recentDateFormat = new SimpleDateFormat("MMM d HH:mm", Locale.US); // MMM d HH:mm
    public static final DateFormat olderDateFormat = new SimpleDateFormat("MMM d yyyy", Locale.US); // MMM d yyyy
    /**
     * This layout is exactly 19 characters, the width parseLsListing cuts when isIsoTime is true.
     */
    public static final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US); // yyyy-MM-dd HH:mm:ss

    public DirListParser() {
    }

    /** Parses a built-in sample "ls -l" listing and prints each entry. */
    public static void printSampleListing(String[] args) {
            String l = "drwxr-x---   23 root     root         4096 Nov 16 23:08 .\n"
                    + "drwxr-xr-x   22 root     root         4096 Oct 28 15:36 ..\n"
                    + "-rw-r--r--    1 root     root       165113 Jul 29 14:14 jdoe.zip\n"
                    + "-rw-r--r--    1 root     root          981 Jul  5 16:29 anaconda-ks.cfg\n"
                    + "-rw-r--r--    1 root     root       817887 Nov 19 01:18 back_cvs.log\n"
                    + "-rwxr-xr-x    1 root     root          172 Jul 16 13:13 backup_cvs.sh\n"
                    + "-rw-r--r--    1 root     root        35447 Nov 19 17:15 .bash_history\n"
                    + "-rw-r--r--    1 root     root           24 Jun 10  2000 .bash_logout\n"
                    + "-rw-r--r--    1 root     root          234 Jul  5  2001 .bash_profile\n"
                    + "-rw-r--r--    1 root     root          176 Aug 23  1995 .bashrc\n"
                    + "-rw-r--r--    1 root     root     376058415 Sep 21 09:10 c2r7u13.sept21.log\n"
                    + "-rw-r--r--    1 root     root     501472029 Sep 22 13:44 c2r7u13.sept22.log\n"
                    + "-rw-r--r--    1 root     root     385016035 Sep 21 09:12 c2r9u03.sept21.log\n"
                    + "-rw-r--r--    1 root     root     1235474384 Sep 22 14:45 c2r9u03.sept22.log\n"
                    + "-rw-r--r--    1 root     root          210 Jun 10  2000 .cshrc\n"
                    + "-rw-------    1 root     root           64 Nov 16 18:13 .cvspass\n"
                    + "-rw-r--r--    1 root     root     72820473 Oct 18 12:14 CWTrack101805.zip\n"
                    + "drwxr-xr-x    9 root     root         4096 Oct  7 08:27 cwtrak\n"
                    + "-rw-r--r--    1 root     root     108570008 Oct  7 10:56 cwtrak.zip\n"
                    + "drwxr-xr-x    5 root     root         4096 Oct 20 09:15 drop-10-05-2005_DOT_11\n"
                    + "-rw-r--r--    1 root     root     35995942 Oct 20 12:20 drop-10-05-2005_DOT_11.zip\n"
                    + "drwx------    2 root     root         4096 Nov 18 15:28 .elinks\n"
                    + "-rw-------    1 root     root           16 Jul  5 16:50 .esd_auth\n"
                    + "-rw-r--r--    1 root     root     234526720 Nov 11 12:13 firefox-1.0.7-source.tar\n"
                    + "-rw-r--r--    1 root     root      1955807 Sep 15 12:07 fivsDomain.log\n"
                    + "-rw-r--r--    1 root     root        24267 Sep 15 12:07 fivsDomain.log00001\n"
                    + "-rw-r--r--    1 root     root         2563 Nov 17 22:09 fivsDomain.log00002\n"
                    + "-rw-r--r--    1 root     root         2182 Sep 15 12:07 fivsDomain.log00003\n"
                    + "-rw-r--r--    1 root     root         6710 Sep 15 12:07 fivsDomain.log00004\n"
                    + "-rw-r--r--    1 root     root         2182 Sep 15 12:07 fivsDomain.log00005\n"
                    + "-rw-r--r--    1 root     root        89449 Jul  7 23:16 .fonts.cache-1\n"
                    + "drwx------    4 root     root         4096 Jul  8 00:40 .gconf\n"
                    + "drwx------    2 root     root         4096 Jul  8 00:40 .gconfd\n"
                    + "drwx------    5 root     root         4096 Jul  5 16:37 .gnome\n"
                    + "drwx------    5 root     root         4096 Jul  5 16:50 .gnome2\n"
                    + "drwx------    2 root     root         4096 Jul  5 16:37 .gnome2_private\n"
                    + "drwxr-xr-x    2 root     root         4096 Jul  7 23:15 .gnome-desktop\n"
                    + "drwxr-xr-x    2 root     root         4096 Jul  5 16:04 .gstreamer\n"
                    + "-rw-r--r--    1 root     root          120 Feb 26  2003 .gtkrc\n"
                    + "-rw-r--r--    1 root     root          130 Jul  5 16:37 .gtkrc-1.2-gnome2\n"
                    + "-rw-------    1 root     root          191 Jul  7 23:15 .ICEauthority\n"
                    + "-rw-r--r--    1 root     root           37 Sep 16 13:10 .install4j\n"
                    + "-rw-r--r--    1 root     root        43891 Jul  5 16:29 install.log\n"
                    + "-rw-r--r--    1 root     root         7043 Jul  5 16:29 install.log.syslog\n"
                    + "-rw-r--r--    1 root     root     103895676 Jul  6 21:17 j2sdk1.4.2_05-1-1.i586.rpm\n"
                    + "drwxr-xr-x    6 root     root         4096 Apr 27  2005 jira_builds\n"
                    + "-rw-r--r--    1 root     root     179425280 Apr 27  2005 jira_builds.tar\n"
                    + "-rw-r--r--    1 root     root     86907019 Nov  9 11:30 jira_builds.tar.gz\n"
                    + "drwxr-xr-x    2 root     root         4096 Sep 16 13:16 .jprofiler4\n"
                    + "-rw-r--r--    1 root     root     10353883 Sep 16 12:44 jprofiler_linux-x86_4_0_1.rpm\n"
                    + "drwx------    3 root     root         4096 Jul  5 16:22 .kde\n"
                    + "-rw-r--r--    1 root     root     12718646 Nov 20 00:36 trace.log\n"
                    + "drwx------    3 root     root         4096 Jul  5 16:37 .metacity\n"
                    + "drwxr-xr-x   52 1004     7750         4096 Nov 11 13:49 mozilla\n"
                    + "drwxr-xr-x    3 root     root         4096 Jul  5 16:37 .nautilus\n"
                    + "-rw-r--r--    1 root     root     34807808 Nov 16 22:28 np_sdps.dmp\n"
                    + "-rw-------    1 root     root            0 Jul  5 16:37 .recently-used\n"
                    + "-rw-------    1 root     root          497 Jul  5 16:37 .rhn-applet.conf\n"
                    + "drwx------    2 root     root         4096 Jul  6 21:16 .ssh\n"
                    + "-rw-r--r--    1 root     root          196 Jul 11  2000 .tcshrc\n"
                    + "drwxr-xr-x    3 root     root         4096 Sep 29 22:40 te\n"
                    + "drwxr-xr-x    3 root     root         4096 Oct 18 09:30 test\n"
                    + "-rw-r--r--    1 root     root            4 Sep 22 18:19 testa\n"
                    + "-rw-r--r--    1 root     root           19 Oct 26 11:48 test.sda\n"
                    + "drwxr-xr-x    4 oracle   users        4096 Feb  5  2005 thinlet-zee\n"
                    + "-rw-r--r--    1 root     root       327680 Nov 14 21:44 thinlet-zee_20050205.tar\n"
                    + "-rw-------    1 root     root          732 Jul 11 17:33 .viminfo\n"
                    + "-rw-------    1 root     root            0 Jul  8 00:40 .Xauthority\n"
                    + "drwxr-xr-x    4 root     root        45056 Nov 10 14:06 xd\n"
                    + "-rw-r--r--    1 root     root      2560251 Nov 10 14:07 xdevelop.jar\n"
                    + "-rw-r--r--    1 root     root         1126 Aug 23  1995 .Xresources";
            // The sample has no "total" line, so parseLsListing prints its warning and parses from
            // the first line. That means "." and ".." come back as entries, and dates are read as
            // plain ls dates because isIsoTime is false.
            RemoteFileEntry []files = DirListParser.parseLsListing(l, false);
            for (int i = 0; i < files.length; i++) {
                System.out.println(files[i]);
            }

    }

    /*
     * Parses a listing with one entry per line and tab-separated columns, the
     * fifth column holding a "yyyy-MM-dd HH:mm:ss" timestamp. The "." and ".."
     * entries are skipped.
     */
    public static RemoteFileEntry[] parseTabListing(String listing) {
        String[] lines;
        // The initial capacity guesses one entry per 400 characters, and the Vector grows by 10 at
        // a time. A listing under 400 characters starts at capacity 0, which Vector allows.
        Vector<RemoteFileEntry> entries = new Vector<RemoteFileEntry>(listing.length() / 400, 10);
        String[] columns;
        RemoteFileEntry fe;
        Date lastModified;

        lines = StringSplitter.split(listing, "\n", -1);

        for (int i = 0; i < lines.length; i++) {
            // Each line needs at least six tab-separated columns, or columns[4] or columns[5] throws
            // ArrayIndexOutOfBoundsException.
            columns = StringSplitter.split(lines[i], "\t", -1);
            // The flag is reset before every line so that a failed ISO parse, which returns null
            // without touching it, leaves false in the entry.
            yearInferred = false;
            lastModified = parseDate(columns[4], true);
            // Column order is mode, size, owner, group, ISO date, name. For example
            // "-rw-r--r--\t981\troot\tusers\t<19-char date>\tnotes.txt" gives mode "-rw-r--r--",
            // size "981", owner "root", group "users" and name "notes.txt". An unparsable date
            // becomes null.
            fe = new RemoteFileEntry(columns[0], columns[5], columns[1], columns[3], columns[2], lastModified, yearInferred);
            // 0 marks the tab layout, and parseLsListing uses 1 for ISO ls output and 2 for plain
            // ls output.
            fe.setListingFormat(0);
            // The entry is already built and its date parsed before this test, so "." and ".."
            // still go through parseDate and are then dropped.
            if (columns[5] != null && (columns[5].equals(".") || columns[5].equals(".."))) {
                // current and parent directory entries are not listed
            } else {
                entries.addElement(fe);
            }

        }
        RemoteFileEntry[] sl = new RemoteFileEntry[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            sl[i] = entries.elementAt(i);
        }
        return sl;

    }

    /*
     * Parses "ls -l" style output, e.g.:
     * drwxr-xr-x 3 root other 742 Mar 02 2003 linuxJDK.1.4.1_11-doc
     * When the listing holds "total" followed by the "." and ".." lines, the
     * first three lines are skipped.
     */
    public static RemoteFileEntry[] parseLsListing(String listing, boolean isIsoTime) {
        Vector<RemoteFileEntry> entries = new Vector<RemoteFileEntry>(listing.length() / 400, 10);
        String[] lines;
        RemoteFileEntry fe;
        lines = StringSplitter.split(listing, "\n", -1);
        int lineIndex = 0;
        Date lastModified;

        // The three checks search the whole text, not particular lines. If all of them pass, the
        // first three lines are skipped on the assumption that they are "total", "." and "..". If
        // any check fails, a warning is printed and lineIndex stays 0.
        if (listing.indexOf("total") == -1) {
            System.out.println("Not a regular response from directory list! '" + listing + "'");
        } else {
            if (listing.indexOf(" .\n") == -1) {
                System.out.println("Not a regular response from directory list! '" + listing + "'");
            } else {
                if (listing.indexOf(" ..\n") == -1) {
                    int index;
                    if ((index = listing.indexOf(" ..")) == -1) {
                        System.out.println("Not a regular response from directory list! '" + listing + "'");
                    } else {
                        // ".." may be the last entry of the listing
                        if (index == (listing.length() - 3)) {
                            lineIndex = 3;
                        } else {
                            System.out.println("Not a regular response from directory list! '" + listing + "'");
                        }
                    }
                } else {
                    lineIndex = 3;
                }

            }

        }
        // When lineIndex stayed 0, every line is parsed, including any "." and ".." rows, and only
        // lines starting with "total " are skipped below.
        if (lineIndex < lines.length) {
            // Columns may be separated by a variable number of spaces, so each
            // token is located by hand.
            for (; lineIndex < lines.length; lineIndex++) {
                // A "total" line the header check did not skip holds no entry.
                if (lines[lineIndex].startsWith("total ")) {
                    continue;
                }
                // Each line must be a full ls row. Columns 0 to 9 are the mode, and column 10 is
                // skipped whatever it holds, because scanning starts at 11. A line shorter than 11
                // characters, such as an empty trailing line, throws
                // StringIndexOutOfBoundsException.
                String mode = lines[lineIndex].substring(0, 10);
                // Worked through "-rw-r--r--    1 root     root          981 <12-char date>
                // notes.txt": skipSpaces reaches "1", and each endOfToken stops at the space after
                // a token. That yields link count "1", owner "root", group "root" and size "981",
                // leaving tokenStart on the date.
                int tokenStart = skipSpaces(lines[lineIndex], 11);
                int offset = endOfToken(lines[lineIndex], tokenStart);
                String linkCount = lines[lineIndex].substring(tokenStart, offset);
                tokenStart = skipSpaces(lines[lineIndex], offset);
                offset = endOfToken(lines[lineIndex], tokenStart);
                String owner = lines[lineIndex].substring(tokenStart, offset);
                tokenStart = skipSpaces(lines[lineIndex], offset);
                offset = endOfToken(lines[lineIndex], tokenStart);
                String group = lines[lineIndex].substring(tokenStart, offset);
                tokenStart = skipSpaces(lines[lineIndex], offset);
                offset = endOfToken(lines[lineIndex], tokenStart);
                String size = lines[lineIndex].substring(tokenStart, offset);
                tokenStart = skipSpaces(lines[lineIndex], offset);

                // The date is cut at a fixed width instead of by spaces, because a one-digit day
                // is padded with an extra space inside the date.
                if (isIsoTime) {
                    offset = tokenStart + 19;// 2004-08-18 16:28:35
                } else {
                    offset = tokenStart + 12;// Dec 19 2004
                }

                String date = lines[lineIndex].substring(tokenStart, offset);
                tokenStart = offset;
                offset = lines[lineIndex].length();
                // The +1 skips the single space after the date. The rest of the line, embedded
                // spaces included, becomes the name.
                String fileName = lines[lineIndex].substring(tokenStart + 1, offset);
                yearInferred = false;
                lastModified = parseDate(date, isIsoTime);
                fe = new RemoteFileEntry(mode, fileName, size, group, owner, lastModified, yearInferred);
                fe.setListingFormat(isIsoTime ? 1 : 2);
                entries.addElement(fe);
            }
        }
        RemoteFileEntry[] sl = new RemoteFileEntry[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            sl[i] = entries.elementAt(i);
        }
        return sl;
    } // parseLsListing

    private static Date parseDate(String date, boolean isIsoTime) {
        // Since lenient is true, !lenient sets both ls formats to strict parsing on every call.
        // isoDateFormat is never changed here, so it keeps SimpleDateFormat's default lenient
        // parsing.
        boolean lenient = true;
        Calendar c = new GregorianCalendar(Locale.getDefault());
        recentDateFormat.setLenient(!lenient);
        olderDateFormat.setLenient(!lenient);
        if (isIsoTime) {
            try {
                c.setTime(isoDateFormat.parse(date));// 2004-08-18 16:28:35
                yearInferred = false;
            } catch (ParseException err) {
                return null;
            }

        } else {
            try {
                // no year in this format, so the current year is used, or the last one where
                // that would put the date more than a day ahead (December seen in January)
                c.setTime(recentDateFormat.parse(date));
                yearInferred = true;
                // For example, when the current month is January, a December entry is first given
                // the current year. That lands more than a day after now, so it is moved back one
                // year. An entry up to a day ahead of now keeps the current year.
                Calendar now = new GregorianCalendar(Locale.getDefault());
                now.setTime(new Date(System.currentTimeMillis()));
                c.set(Calendar.YEAR, now.get(Calendar.YEAR));
                now.add(Calendar.DAY_OF_MONTH, 1);
                if (c.after(now)) {
                    c.add(Calendar.YEAR, -1);
                }
            } catch (ParseException err) {
                // A date such as "Jun 10  2000" has no colon, so the strict recent pattern fails
                // and this older pattern, with its explicit year, is tried next.
                try {
                    c.setTime(olderDateFormat.parse(date));
                    yearInferred = false;
                } catch (ParseException err1) {
                    return null;
                }
            }
        }
        return c.getTime();
    }

    /**
     * Returns the index of the first space at or after currOffset; if currOffset is already a
     * space, it is returned unchanged. For example, in "  1 root" from offset 2 the result is 3.
     * If no space follows before the end of the line, charAt throws
     * StringIndexOutOfBoundsException.
     */
    private static int endOfToken(String line, int currOffset) {
        boolean split = false;
        char ch = line.charAt(currOffset);
        while (!split) {
            if (ch == ' ') {
                split = true;
                break;
            }
            ch = line.charAt(++currOffset);
        }
        return currOffset;
    }

    /**
     * Returns the index of the first non-space character at or after currOffset. For example, in "
     * 1" from offset 0 the result is 2. A line that ends in spaces makes charAt throw
     * StringIndexOutOfBoundsException.
     */
    private static int skipSpaces(String line, int currOffset) {
        boolean split = false;
        char ch = line.charAt(currOffset);
        while (!split) {
            if (ch == ' ') {
                ch = line.charAt(++currOffset);
            } else
                break;
        }
        return currOffset;
    }

 }
