/*
 * Declares the operations a remote file system backend offers: connecting from a
 * ConnectionSession, hooking a TransferProtocol listener, moving between directories, listing,
 * transfers and file management. Listings and file info come back as RemoteFileEntry, the type
 * that DirListParser builds. Whole transfers take a TransferJob together with the
 * TransferOperation running it. Path-based members such as copyFile, rename, deleteFiles and
 * createLink take plain strings. Apart from getServerIdentification, getLastError, disconnect and
 * isConnected, every method can throw IOException.
 */
package com.evveno.redbird.remote;

import com.evveno.redbird.config.ConnectionSession;
import com.evveno.shell.HostSettings;
import com.evveno.shell.TransferProtocol;

import java.io.IOException;

/**
 * Represents a remote file system.
 */
public interface RemoteFileSystem {

    /**
     * This method declares no IOException, so it can be called whatever the connection state.
     */
    public String getServerIdentification();

    /** The negotiated algorithms as text; empty while not connected. */
    public String getSessionProperties() throws IOException;

    /** Why the connection was closed, or null. */
    public String getLastError();

    /**
     * This is the only member that takes the ConnectionSession itself.
     */
    public void connect(ConnectionSession cs) throws IOException;

    /**
     * settings is a HostSettings, not the ConnectionSession that connect takes.
     */
    public void setListener(TransferProtocol xfer, HostSettings settings, boolean subTask) throws IOException;

    public void disconnect();

    public boolean isConnected();

    public String resolvePath(String dir) throws IOException;

    public String getCurrentDirectory() throws IOException;

    public void changeDirectory(String dir) throws IOException;

    /**
     * These four take a whole TransferJob together with the TransferOperation running it.
     * setAttributes and createDirectory below act on a single RemoteFileEntry.
     */
    public void download(TransferJob transferJob, TransferOperation operation) throws IOException;
    public void moveToLocal(TransferJob transferJob, TransferOperation operation) throws IOException;

    public void upload(TransferJob transferJob, TransferOperation operation) throws IOException;

    public void moveToRemote(TransferJob transferJob, TransferOperation operation) throws IOException;

    public void setAttributes(String source, RemoteFileEntry entry)
            throws
            IOException;

    public void createDirectory(String target, RemoteFileEntry entry) throws
            IOException;

    public void copyFile(String srcFile, String dstFile, boolean removeSrc)
            throws IOException;

    /**
     * filesMask is an array, so several names can be passed in one call, and isForce is handed to
     * the implementation as given.
     */
    public void deleteFiles(String[] filesMask, boolean isForce) throws
            IOException;

    public String getHomeDirectory() throws IOException;

    public String[] listNames(String dir)
            throws
            IOException;

    /**
     * Unlike listDirectory and listNames, this method takes no path argument.
     */
    public RemoteFileEntry[] listFiles()
            throws
            IOException;

    public RemoteFileEntry[] listDirectory(String dir)
            throws
            IOException;

    public RemoteFileEntry getFileInfo(String dir)
            throws
            IOException;

    public RemoteFileEntry getFileInfoByName(String dir)
            throws
            IOException;

    public void rename(String srcFile, String targetFileName)
            throws
            IOException;

    public void createLink(String srcFile, String targetFileName)
            throws
            IOException;

    /**
     * Returns a long, so the total can pass the int range.
     */
    public long sumDirectorySize(String filePath) throws IOException;


}
