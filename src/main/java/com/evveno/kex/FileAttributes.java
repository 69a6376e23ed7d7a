/*
 * Holds one entry's SFTP attributes and moves them to and from the wire. read decodes the flags
 * word, then only the fields whose bits are set, and marks each one with its *Set boolean. write
 * rebuilds the flags from those booleans, so only set fields are sent. name and longName are not
 * touched here.
 */
package com.evveno.kex;

/**
 * SFTP v3 file attributes (draft-ietf-secsh-filexfer-02 section 5), with the name and long
 * name of a directory entry.
 */
public class FileAttributes {

    /**
     * Bits of the attribute flags word: SIZE|PERMISSIONS gives 5.
     */
    static final int SIZE = 1, UIDGID = 2, PERMISSIONS = 4, ACMODTIME = 8;

    public String name;
    public String longName;
    public long size;
    public int uid;
    public int gid;
    public int permissions;
    public long atime;
    public long mtime;
    public boolean sizeSet;
    public boolean ownerSet;
    public boolean permissionsSet;
    public boolean timesSet;

    public boolean isDirectory() {
        // Compares the POSIX file-type bits (mask 0170000) with the directory type, so 040755 is a
        // folder and 0100644 is not.
        return (permissions & 0170000) == 0040000;
    }

    static FileAttributes read(PacketBuffer b) {
        FileAttributes a = new FileAttributes();
        int flags = b.readInt();
        if ((flags & SIZE) != 0) {
            a.size = b.readLong();
            a.sizeSet = true;
        }
        if ((flags & UIDGID) != 0) {
            a.uid = b.readInt();
            a.gid = b.readInt();
            a.ownerSet = true;
        }
        if ((flags & PERMISSIONS) != 0) {
            a.permissions = b.readInt();
            a.permissionsSet = true;
        }
        if ((flags & ACMODTIME) != 0) {
            // The 32-bit times are read unsigned into a long, so 0xFFFFFFFF becomes 4294967295
            // rather than -1.
            a.atime = b.readInt() & 0xffffffffL;
            a.mtime = b.readInt() & 0xffffffffL;
            a.timesSet = true;
        }
        // Extended attributes are a count, then that many name/value string pairs; all 2*n strings
        // are read and dropped so that later reads start at the right place.
        if ((flags & 0x80000000) != 0) {
            int n = b.readInt();
            for (int i = 0; i < 2 * n; i++) b.readBytes();
        }
        return a;
    }

    void write(PacketBuffer b) {
        b.writeInt((sizeSet ? SIZE : 0) | (ownerSet ? UIDGID : 0) | (permissionsSet ? PERMISSIONS : 0)
                | (timesSet ? ACMODTIME : 0));
        if (sizeSet) b.writeLong(size);
        if (ownerSet) {
            b.writeInt(uid);
            b.writeInt(gid);
        }
        if (permissionsSet) b.writeInt(permissions);
        if (timesSet) {
            b.writeInt((int) atime);
            b.writeInt((int) mtime);
        }
    }
}
