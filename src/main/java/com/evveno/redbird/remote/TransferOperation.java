package com.evveno.redbird.remote;

import java.io.IOException;

/**
 * One unit of transfer work. run reports failure by throwing IOException.
 */
public interface TransferOperation
{
	public void run() throws IOException;
}
