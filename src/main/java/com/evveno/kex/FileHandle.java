package com.evveno.kex;

/**
 * The FileHandle class allows Files accessed on a
 * server to be represented locally. The FileHandle allows
 * reporting on the status and properties of the File or Directory
 * they represent.
 */

public final class FileHandle
{
	private byte[] data;
	private String name;
	private boolean isDir;
	private boolean isOpen;
	private boolean asyncEof;
	private int asyncCount;
	private int reqLeft;
    private CodedException asyncError;
    private AsyncListener listener;
    
    /**
     * Local cache for file pointer.
     */
	
	protected volatile long position;
	
	/*
	 * Creates a new FileHandle and initialises it.
	 */
	
	protected FileHandle(String name, byte[] data, boolean isDir)
	{
		this.name = name;
		this.data = data;
		this.isDir = isDir;
		
		isOpen = true;
		asyncCount = 0;
		reqLeft = 0;
		asyncError = null;
		position = 0;
	}
	
	/**
	 * Returns true if and only if this represents a Directory, else 
	 * for all other filesystem types it returns false.
	 */
	
	public boolean isDir()
	{
		return isDir;
	}
	
	/**
	 * Returns true if this is open and ready for operations.
	 */
	
	public boolean isOpen()
	{
		return isOpen;
	}
	
	/**
	 * Gets the full file path of this file on the server.
	 */
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns the Base or File name of this Handle, that is
	 * the part of the path after the last '/'.
	 */
	
	public String getBaseName()
	{
		// For "/a/b.txt" this gives "b.txt"; a name without '/' is returned whole.
		int pos = name.lastIndexOf('/');
		
		return pos==-1? 
			name: name.substring(pos+1);
	}
	
	/**
	 * Returns the Parent path of this Handle, or null if the
	 * path contains at most one '/'.
	 */
	
	public String getParentPath()
	{
		// When the first and last '/' coincide the path has one separator, so "/a" gives null
		// while "/a/b" gives "/a".
		int f = name.indexOf('/');
		int pos = name.lastIndexOf('/');
		
		return pos==-1 || f==pos? 
			null: name.substring(0, pos);
	}
	
	/**
	 * Gets the data associated with this file handle.
	 */
	
	protected byte[] getData()
	{
		return data;
	}
	
	/**
	 * Sets the listener for async listener events.
	 */
	
	public void setListener(AsyncListener listener)
	{
		this.listener = listener;
	}
	
	protected synchronized void beginAsync(int event)
	{
		asyncCount++;
	}

	protected synchronized void endAsync(int event)
	{
		asyncCount--;
		
		// reqLeft is the largest count any waiter asked to keep, so waiters are woken once the
		// count falls to it and each rechecks its own limit.
		if(asyncCount <= reqLeft)
			notifyAll();

		notifyListener(event);
	}
	
	protected synchronized void notifyListener(int event)
	{
		if(listener != null)
			listener.onAsyncEvent(event);
	}

	protected synchronized void setAsyncEof()
	{
		asyncEof = true;
		// End of file counts as one finished operation, so the count drops and the listener
		// receives event 0.
		endAsync(0);
	}
	
	protected synchronized void setAsyncError(CodedException error)
	{
		asyncError = error;
		// asyncError is never cleared here, so every later waitForPending call throws it.
		notifyAll();
	}
	
	protected synchronized void close()
	{
		// Fail any operations still pending on this handle
		if(asyncCount>0)
			setAsyncError(new FileClosedException());
		
		isOpen = false;
	}
	
	/**
	 * Waits for all asynchronous operations to complete
	 * for this FileHandle or file.
	 * @return true If the end of file was reached
	 * @throws CodedException If an asynchronous operation failed.
	 */
	
	public synchronized boolean awaitEof() throws CodedException
	{
		return waitForPending(0);
	}
	
	/**
	 * Waits for asynchronous operations to complete for this file.
	 * Up to the given number of operations will be left still pending.
	 * @param num The number of pending operations that will be left pending
	 * @return True If the end of file was reached; the flag is reset.
	 * @throws CodedException If an asynchronous operation failed.
	 */
	
	protected synchronized boolean waitForPending(int num) throws CodedException
	{
		// reqLeft only grows, so a smaller num in a later call does not lower the wake threshold.
		if(reqLeft < num)
			reqLeft = num;
		
		while((asyncCount > num) 
			&& asyncError==null
			&& !asyncEof)
		{
			try
			{
				wait();
			}
			catch(InterruptedException ie)
			{
				// An interrupt does not end the wait; the loop tests its conditions again.
				ie.printStackTrace();
			}
		}
		
		if(asyncError != null)
			throw (CodedException) asyncError.fillInStackTrace();
		else
		{
			boolean ret = asyncEof;
			// The flag is consumed, so only the first waiter after end of file sees true.
			asyncEof = false;
			return ret;
		}
	}
	
	/**
	 * @return A String representation of this class.
	 */
	
	public synchronized String toString()
	{
		return 
			"FileHandle["
			+ "name='" + name + "',"
			+ "isDir=" + isDir + ","
			+ "isOpen=" + isOpen + ","
			+ "asyncEOF=" + asyncEof + ","
			+ "asyncCnt=" + asyncCount + ","
			+ "reqLeft=" + reqLeft + ","
			+ "asyncE=" + asyncError + ","
			+ "asyncL=" + listener + "]";
	}
}
