package com.evveno.redbird.remote;

import java.io.IOException;

/**
 * One unit of transfer work. run reports failure by throwing IOException.
 */
public interface TransferOperation
{
	public void run() throws IOException;

	/** Stops a running transfer (CopyThread.cancel). */
	public void abort() throws IOException;
}
