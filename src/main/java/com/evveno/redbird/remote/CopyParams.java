/*
 * Holds the options for one copy or transfer between file systems: an array of transfer-mode
 * strings, flags for keeping timestamps and replacing illegal file-name characters, a file-name
 * modification code, and twelve permission flags (read, write and execute for owner, group and
 * other, plus setuid, setgid and sticky). The short constructor leaves permissions off with
 * updatePerms false, while the long one fills every flag and sets updatePerms true. The static
 * constants give Unix mode bits and the four values the mode methods return. Nothing is validated,
 * so any combination can be stored, and toString prints every field.
 */
package com.evveno.redbird.remote;

public class CopyParams {
    /**
     * These are octal literals because of the leading zero, laid out as Unix st_mode bits; for
     * example rwxr-xr-x is 0400|0200|0100|040|010|04|01, which is 0755.
     */
    public static final int FILE_TYPE_REGULAR = 0100000;
    public static final int FILE_TYPE_DIRECTORY = 0040000;
    public static final int SETUID_BIT = 04000;
    public static final int SETGID_BIT = 02000;
    public static final int STICKY_BIT = 01000;
    public static final int OWNER_READ_BIT = 0400;
    public static final int OWNER_WRITE_BIT = 0200;
    public static final int OWNER_EXEC_BIT = 0100;
    public static final int GROUP_READ_BIT = 040;
    public static final int GROUP_WRITE_BIT = 020;
    public static final int GROUP_EXEC_BIT = 010;
    public static final int OTHER_READ_BIT = 04;
    public static final int OTHER_WRITE_BIT = 02;
    public static final int OTHER_EXEC_BIT = 01;
    /**
     * The values modeOverwrite() to modeAsk() return.
     */
    public static final int MODE_OVERWRITE = 0;
    public static final int MODE_SKIP = 1;
    public static final int MODE_RENAME = 2;
    public static final int MODE_ASK = 3;

    /**
     * Holds 0 until setFileNameModification is called, and no range check is made on the values
     * stored here.
     */
    private int fileNameModification;
    /**
     * The array is kept by reference, so the caller's array, this field and the array
     * getTransferModes returns are the same object. toString reads its length, so it must be
     * non-null before toString is called.
     */
    private String[] transferModes;
    private boolean preserveTimestamp;
    private boolean replaceIllegalCharacters;
    /**
     * The Java escapes leave nine characters here: backslash, slash, colon, asterisk, question
     * mark, double quote, less-than, greater-than and vertical bar.
     */
    public String illegalChars = "\\/:*?\"<>|";

    /**
     * Set to false by the short constructor and to true by the long one, and it can be changed
     * later through setUpdatePerms; the twelve permission flags keep their values whatever this
     * holds.
     */
    private boolean updatePerms = false;
    /**
     * Each flag starts false and changes only through the long constructor or its own setter.
     */
    private boolean ownerRead;
    private boolean ownerWrite;
    private boolean ownerExecute;
    private boolean groupRead;
    private boolean groupWrite;
    private boolean groupExecute;
    private boolean otherRead;
    private boolean otherWrite;
    private boolean otherExecute;

    private boolean setUID;
    private boolean setGID;
    private boolean stickyBit;

    /**
     * Every permission flag stays at its default of false, and the explicit assignment to
     * updatePerms only repeats the field initializer.
     */
    public CopyParams(String[] directCopyTransferModes, boolean directCopyPreserveTimestamp, boolean directCopyReplaceIllegalCharacters) {
        this.transferModes = directCopyTransferModes;
        this.preserveTimestamp = directCopyPreserveTimestamp;
        this.replaceIllegalCharacters = directCopyReplaceIllegalCharacters;
        updatePerms = false;
    }

    /**
     * The thirteen booleans after the first argument are positional: owner, group and other each
     * take read, write and execute in that order, followed by setUID, setGID and stickyBit.
     * Swapping two arguments still compiles and silently grants the wrong bit.
     */
    public CopyParams(String[] directCopyTransferModes, boolean directCopyPreserveTimestamp, boolean directCopyReplaceIllegalCharacters,
                      boolean ownerRead, boolean ownerWrite, boolean ownerExecute, boolean groupRead, boolean groupWrite, boolean groupExecute,
                      boolean otherRead, boolean otherWrite, boolean otherExecute, boolean setUID, boolean setGID, boolean stickyBit) {
        updatePerms = true;
        this.transferModes = directCopyTransferModes;
        this.replaceIllegalCharacters = directCopyReplaceIllegalCharacters;
        this.preserveTimestamp = directCopyPreserveTimestamp;

        this.ownerRead = ownerRead;
        this.ownerWrite = ownerWrite;
        this.ownerExecute = ownerExecute;
        this.groupRead = groupRead;
        this.groupWrite = groupWrite;
        this.groupExecute = groupExecute;
        this.otherRead = otherRead;
        this.otherWrite = otherWrite;
        this.otherExecute = otherExecute;
        this.setUID = setUID;
        this.setGID = setGID;
        this.stickyBit = stickyBit;
    }

    public void setUpdatePerms(boolean updatePerms)
    {
        this.updatePerms = updatePerms;
    }

    public boolean isUpdatePerms()
    {
        return this.updatePerms;
    }

    // Copy Mode
    /**
     * Overwrite existing files on target filesystem
     */
    public static int modeOverwrite() {
        return MODE_OVERWRITE;
    }

    /**
     * Skip any already existing files on the target filesystem
     */
    public static int modeSkip() {
        return MODE_SKIP;
    }

    /**
     * Rename any already existing file on the target filesystem
     */
    public static int modeRename() {
        return MODE_RENAME;
    }

    /**
     * Ask before overwriting or skipping existing files on the target
     * filesystem
     */
    public static int modeAsk() {
        return MODE_ASK;
    }

    /** Sets the file name modification. */
    public void setFileNameModification(int fileNameModification) {
        this.fileNameModification = fileNameModification;
    }

    /** Returns the file name modification. */
    public int getFileNameModification() {
        return fileNameModification;
    }

    /** Sets the transfer modes. */
    public void setTransferModes(String[] transferModes) {
        this.transferModes = transferModes;
    }

    /** Returns the transfer modes. */
    public String[] getTransferModes() {
        return transferModes;
    }

    /** Sets the replace illegal characters. */
    public void setReplaceIllegalCharacters(boolean replaceIllegalCharacters) {
        this.replaceIllegalCharacters = replaceIllegalCharacters;
    }

    /** Returns the replace illegal characters. */
    public boolean isReplaceIllegalCharacters() {
        return replaceIllegalCharacters;
    }

    /** Sets the preserve timestamp. */
    public void setPreserveTimestamp(boolean preserveTimestamp) {
        this.preserveTimestamp = preserveTimestamp;
    }

    /** Returns the preserve timestamp. */
    public boolean isPreserveTimestamp() {
        return preserveTimestamp;
    }

    /**
     * Each permission setter only stores its own flag and never touches updatePerms. So after the
     * short constructor, setting permissions leaves updatePerms false until setUpdatePerms(true)
     * is called.
     */
    public void setOwnerRead(boolean ownerRead) {
        this.ownerRead = ownerRead;
    }

    public boolean isOwnerRead() {
        return this.ownerRead;
    }


    public void setOwnerWrite(boolean ownerWrite) {
        this.ownerWrite = ownerWrite;
    }
    public boolean isOwnerWrite() {
        return this.ownerWrite;
    }

    public void setOwnerExecute(boolean ownerExecute) {
        this.ownerExecute = ownerExecute;
    }
    public boolean isOwnerExecute() {
        return this.ownerExecute;
    }

    public void setGroupRead(boolean groupRead) {
        this.groupRead = groupRead;
    }
    public boolean isGroupRead() {
        return this.groupRead;
    }

    public void setGroupWrite(boolean groupWrite) {
        this.groupWrite = groupWrite;
    }
    public boolean isGroupWrite() {
        return this.groupWrite;
    }

    public void setGroupExecute(boolean groupExecute) {
        this.groupExecute = groupExecute;
    }
    public boolean isGroupExecute() {
        return this.groupExecute;
    }

    public void setOtherRead(boolean otherRead) {
        this.otherRead = otherRead;
    }
    public boolean isOtherRead() {
        return this.otherRead;
    }

    public void setOtherWrite(boolean otherWrite) {
        this.otherWrite = otherWrite;
    }
    public boolean isOtherWrite() {
        return this.otherWrite;
    }

    public void setOtherExecute(boolean otherExecute) {
        this.otherExecute = otherExecute;
    }
    public boolean isOtherExecute() {
        return this.otherExecute;
    }

    public void setSetUID(boolean setUID) {
        this.setUID = setUID;
    }
    public boolean isSetUID() {
        return this.setUID;
    }


    public void setSetGID(boolean setGID) {
        this.setGID = setGID;
    }
    public boolean isSetGID() {
        return this.setGID;
    }


    public void setStickyBit(boolean stickyBit) {
        this.stickyBit = stickyBit;
    }
    public boolean isStickyBit() {
        return this.stickyBit;
    }

    /**
     * The transfer modes are printed after their count and joined with ", ". For example
     * {"txt","log"} gives transferModeTextExt[2]: {txt, log}, and an empty array gives
     * transferModeTextExt[0]: {}.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("CopyParamType: {").append("\n");
        buf.append("transferModeTextExt[" + transferModes.length + "]: {");
        for (int i = 0; i < transferModes.length; i++) {
            buf.append(transferModes[i]);
            if (i < transferModes.length - 1) {
                buf.append(", ");
            }
        }
        buf.append("}\n");
        buf.append("fileNameModification: " + this.fileNameModification).append("\n");
        buf.append("preserveTimestamp: " + this.preserveTimestamp).append("\n");
        buf.append("replaceIllegalCharacters: " + this.replaceIllegalCharacters).append("\n");
        buf.append("updatePerms: " + this.updatePerms).append("\n");
        buf.append("ownerRead: " + this.ownerRead).append("\n");
        buf.append("ownerWrite: " + this.ownerWrite).append("\n");
        buf.append("ownerExecute: " + this.ownerExecute).append("\n");
        buf.append("groupRead: " + this.groupRead).append("\n");
        buf.append("groupWrite: " + this.groupWrite).append("\n");
        buf.append("groupExecute: " + this.groupExecute).append("\n");
        buf.append("otherRead: " + this.otherRead).append("\n");
        buf.append("otherWrite: " + this.otherWrite).append("\n");
        buf.append("otherExecute: " + this.otherExecute).append("\n");
        buf.append("setUID: " + this.setUID).append("\n");
        buf.append("setGID: " + this.setGID).append("\n");
        buf.append("setStickyBit: " + this.stickyBit).append("\n");

        // Each field line already ends in a newline, so this adds a blank line before the closing
        // brace.
        buf.append("\n}");
        return buf.toString();
    }
}
