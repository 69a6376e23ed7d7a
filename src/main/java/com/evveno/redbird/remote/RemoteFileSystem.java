package com.evveno.redbird.remote;

import com.evveno.redbird.session.ConnectionSession;
import com.evveno.shell.HostSettings;
import com.evveno.shell.TransferProtocol;

import java.io.IOException;

/**
 * Represents a remote file system.
 */
public interface RemoteFileSystem {

    public String getServerName();

    public String getUserName();

    public String getProtocol();

    public void setEntryAttributes(ConnectionSession cs) throws IOException;

    /**
     * CS is a HostSettings, not the ConnectionSession that setEntryAttributes takes.
     */
    public void setListener(TransferProtocol xfer, HostSettings CS, boolean subTask);

    public void disconnect();

    public boolean isConnected();

    public String resolvePath(String dir) throws IOException;

    public String getCurrentDirectory() throws IOException;

    public void changeDirectory(String dir) throws IOException;

    /**
     * These four take a whole TransferJob together with the TransferOperation running it.
     * downloadFile and uploadFile below act on a single RemoteFileEntry.
     */
    public void download(TransferJob transferJob, TransferOperation top) throws IOException;
    public void upload(TransferJob transferJob, TransferOperation top) throws IOException;

    public void move(TransferJob transferJob, TransferOperation top) throws IOException;

    public void remove(TransferJob transferJob, TransferOperation top) throws IOException;

    public void downloadFile(String source, RemoteFileEntry entry)
            throws
            IOException;

    public void uploadFile(String target, RemoteFileEntry entry) throws
            IOException;

    public void copyFile(String srcFile, String dstFile, boolean removeSrc)
            throws IOException;

    public void deleteFiles(String[] filesMask, boolean isForce) throws
            IOException;

    public String getLastError() throws IOException;

    public String[] listNames(String dir)
            throws
            IOException;

    public RemoteFileEntry[] listEntries()
            throws
            IOException;

    public RemoteFileEntry[] listDirectory(String dir)
            throws
            IOException;

    public RemoteFileEntry getEntry(String dir)
            throws
            IOException;

    public RemoteFileEntry statEntry(String dir)
            throws
            IOException;

    public void renameFile(String srcFile, String targetFileName)
            throws
            IOException;

    public void createLink(String srcFile, String targetFileName)
            throws
            IOException;

    public long getFileSize(String filePath) throws IOException;


}
