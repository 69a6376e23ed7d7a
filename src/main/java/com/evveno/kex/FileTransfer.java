/*
 * Copies a file or a whole folder tree between the local disk and the server over one SftpChannel,
 * opened in the constructor and closed by finish. Each start call brackets the work with progress
 * start and stop and turns SFTP status errors into IOException. download and upload recurse into
 * folders, and each file that already exists at the target goes through replace, which applies the
 * copy rule or asks SftpFileSystem. A "for all" answer is kept in answerForAll for every later
 * conflict on this object. Files that match the text-mode patterns have their line ends converted.
 */
package com.evveno.kex;

import com.evveno.redbird.remote.CopyParams;
import com.evveno.shell.TransferProgress;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Copies one file or folder tree between a local folder and the server over its own SFTP
 * channel, asking SftpFileSystem before it replaces an existing file.
 */
public class FileTransfer {

    /**
     * Each SFTP read or write moves at most this many bytes: a 100000-byte file takes four
     * requests (3 × 32768 + 1696).
     */
    private static final int CHUNK = 32768;

    private final File localDir;
    private final String remoteDir;
    private final SftpChannel sftp;
    private final TransferProgress progress;
    private final SftpFileSystem fileSystem;
    /** -1 ask each time, else the "for all" answer given (2 skip all, 3 overwrite all). */
    private int answerForAll = -1;
    /** The text-mode name patterns of this download (see shell.FileTransfer.isText). */
    private String[] textModes;

    public FileTransfer(File localDir, String remoteDir, Channel channel, TransferProgress progress,
                        SftpFileSystem fileSystem) throws IOException {
        this.localDir = localDir;
        this.remoteDir = remoteDir;
        this.progress = progress;
        this.fileSystem = fileSystem;
        try {
            // SFTP setup failures arrive as CodedException; only their message is carried into the
            // IOException that callers expect.
            this.sftp = new SftpChannel(channel, false);
        } catch (CodedException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Download: remotePath (a file or a folder) into localDir under localName.
     */
    public void start(String localName, String remotePath, String[] transferModes, int permissions,
                      int fileNameModification, boolean preserveTimestamp, String illegalChars) throws IOException {
        progress.start();
        textModes = transferModes;
        try {
            download(new File(localDir, localName), remotePath, fileNameModification, preserveTimestamp);
        } catch (CodedException e) {
            // progress.error runs before the rethrow, and progress.stop runs after both success
            // and failure.
            progress.error();
            throw new IOException(remotePath + ": " + e.getMessage());
        } finally {
            progress.stop();
        }
    }

    private void download(File target, String remotePath, int nameMode, boolean preserve)
            throws IOException, CodedException {
        // stat decides the path: a folder is recreated locally and walked, and anything else is
        // copied as a file.
        FileAttributes a = sftp.stat(remotePath);
        if (a.isDirectory()) {
            // mkdirs is tried only when the target is not already a folder; if it fails, the whole
            // download stops.
            if (!target.isDirectory() && !target.mkdirs()) throw new IOException("Cannot create " + target);
            FileHandle dir = sftp.openDir(remotePath);
            FileAttributes[] entries;
            // The listing is read in full and its handle is closed before recursing, so only one
            // directory handle is open at a time, however deep the tree.
            try {
                entries = sftp.readDir(dir);
            } finally {
                sftp.closeHandle(dir);
            }
            for (int i = 0; i < entries.length; i++) {
                // Skipping . and .. keeps the recursion from revisiting the folder itself or its
                // parent.
                if (!entries[i].name.equals(".") && !entries[i].name.equals("..")) {
                    download(new File(target, entries[i].name), remotePath + "/" + entries[i].name, nameMode, preserve);
                }
            }
            return;
        }
        // An existing local file is kept unless replace allows it; the remote parent folder is
        // passed on to SftpFileSystem for the question.
        if (target.exists() && !replace(nameMode, target, parentOf(remotePath), false)) {
            return;
        }
        FileHandle h = sftp.open(remotePath, SftpChannel.READ_FLAG, new FileAttributes());
        FileOutputStream out = new FileOutputStream(target);
        try {
            byte[] buf = new byte[CHUNK];
            long offset = 0;
            int n;
            // read returns a negative count at end of file, and the offset advances only by the
            // bytes actually returned.
            while ((n = sftp.read(h, offset, buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, n);
                offset += n;
                progress.add(n);
            }
        } finally {
            // The local stream is closed before the remote handle, and both are closed even when a
            // read fails.
            out.close();
            sftp.closeHandle(h);
        }
        // Text conversion happens after the raw copy: the whole file is read back into memory and
        // rewritten, with false giving the download direction of lineEnds.
        if (com.evveno.shell.FileTransfer.isText(target.getName(), textModes)) {
            Files.write(target.toPath(), com.evveno.shell.FileTransfer.lineEnds(Files.readAllBytes(target.toPath()), false));
        }
        // SFTP times are seconds and setLastModified takes milliseconds, so mtime 1000 becomes
        // 1000000; this is skipped when the server sent no times.
        if (preserve && a.timesSet) target.setLastModified(a.mtime * 1000L);
        progress.fileDone();
    }

    /**
     * Upload: localDir/name (a file or a folder) into remoteDir.
     */
    public void start(String name, String remoteDir, int permissions, CopyParams options) throws IOException {
        progress.start();
        try {
            upload(new File(localDir, name), remoteDir + "/" + name, permissions, options);
        } catch (CodedException e) {
            progress.error();
            throw new IOException(name + ": " + e.getMessage());
        } finally {
            progress.stop();
        }
    }

    private void upload(File source, String remotePath, int permissions, CopyParams options)
            throws IOException, CodedException {
        FileAttributes attrs = new FileAttributes();
        // Without options, or with isUpdatePerms false, attrs stays empty and no permissions are
        // sent.
        if (options != null && options.isUpdatePerms()) {
            attrs.permissions = (options.isOwnerRead() ? CopyParams.OWNER_READ_BIT : 0)
                    | (options.isOwnerWrite() ? CopyParams.OWNER_WRITE_BIT : 0)
                    | (options.isOwnerExecute() ? CopyParams.OWNER_EXEC_BIT : 0)
                    | (options.isGroupRead() ? CopyParams.GROUP_READ_BIT : 0)
                    | (options.isGroupWrite() ? CopyParams.GROUP_WRITE_BIT : 0)
                    | (options.isGroupExecute() ? CopyParams.GROUP_EXEC_BIT : 0)
                    | (options.isOtherRead() ? CopyParams.OTHER_READ_BIT : 0)
                    | (options.isOtherWrite() ? CopyParams.OTHER_WRITE_BIT : 0)
                    | (options.isOtherExecute() ? CopyParams.OTHER_EXEC_BIT : 0)
                    | (options.isSetUID() ? CopyParams.SETUID_BIT : 0)
                    | (options.isSetGID() ? CopyParams.SETGID_BIT : 0)
                    | (options.isStickyBit() ? CopyParams.STICKY_BIT : 0);
            attrs.permissionsSet = true;
        }
        if (source.isDirectory()) {
            boolean made = false;
            try {
                // Only NoSuchFileException means the folder is missing; any other SFTP error
                // propagates and stops the upload.
                sftp.stat(remotePath);
            } catch (NoSuchFileException e) {
                sftp.mkdir(remotePath, new FileAttributes());
                made = true;
            }
            // listFiles can return null, and then the loop guard uploads no children.
            File[] children = source.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                upload(children[i], remotePath + "/" + children[i].getName(), permissions, options);
            }
            // the chosen mode may not let the owner write into the folder, so it is set after its contents
            if (made && attrs.permissionsSet) sftp.setStat(remotePath, attrs);
            return;
        }
        boolean exists = true;
        try {
            sftp.stat(remotePath);
        } catch (NoSuchFileException e) {
            exists = false;
        }
        // With no options the rule is MODE_ASK, so an existing remote file brings up a prompt
        // unless a "for all" answer is already stored.
        if (exists && !replace(options == null ? CopyParams.MODE_ASK : options.getFileNameModification(),
                source, parentOf(remotePath), true)) {
            return;
        }
        // TRUNCATE drops the old content of a replaced file, and attrs carries the chosen
        // permissions into the open request.
        FileHandle h = sftp.open(remotePath, SftpChannel.WRITE_FLAG | SftpChannel.CREATE_FLAG | SftpChannel.TRUNCATE_FLAG, attrs);
        // Text files are read whole into memory and converted before sending, so progress counts
        // the converted bytes.
        InputStream in = com.evveno.shell.FileTransfer.isText(source.getName(), options == null ? null : options.getTransferModes())
                ? new ByteArrayInputStream(com.evveno.shell.FileTransfer.lineEnds(Files.readAllBytes(source.toPath()), true))
                : new FileInputStream(source);
        try {
            byte[] buf = new byte[CHUNK];
            long offset = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                sftp.write(h, offset, buf, 0, n);
                offset += n;
                progress.add(n);
            }
        } finally {
            in.close();
            sftp.closeHandle(h);
        }
        // atime and mtime are both set from the local modification time, cut to whole seconds:
        // 5999 ms becomes 5.
        if (options != null && options.isPreserveTimestamp()) {
            FileAttributes t = new FileAttributes();
            t.atime = t.mtime = source.lastModified() / 1000L;
            t.timesSet = true;
            sftp.setStat(remotePath, t);
        }
        progress.fileDone();
    }

    private static String parentOf(String path) {
        int i = path.lastIndexOf('/');
        // "/a/b" gives "/a", "/a" gives "/", and a path with no slash also gives "/".
        return i <= 0 ? "/" : path.substring(0, i);
    }

    /**
     * Whether an existing file is replaced: by the copy rule, or else by the user's answer
     * (0 yes, 1 no, 2 no to all, 3 yes to all; a "to all" answer is kept for this transfer).
     */
    private boolean replace(int nameMode, File local, String remoteParent, boolean upload) {
        // The fixed copy rules take precedence over any stored answer.
        if (nameMode == CopyParams.MODE_OVERWRITE) return true;
        if (nameMode == CopyParams.MODE_SKIP) return false;
        int answer = answerForAll;
        if (answer < 0) {
            answer = upload ? fileSystem.confirmOverwriteRemote(local, remoteParent)
                    : fileSystem.confirmOverwriteLocal(local, remoteParent);
            // Only the "to all" answers are kept; after a plain yes or no, the next conflict asks
            // again.
            if (answer == 2 || answer == 3) answerForAll = answer;
        }
        return answer == 0 || answer == 3;
    }

    /** Closes the SFTP channel of this transfer. */
    public void finish() {
        // All start calls share this one channel, so it is closed only here, after the last
        // transfer.
        sftp.close();
    }
}
