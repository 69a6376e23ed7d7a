package com.evveno.kex;

/**
 * Runnable that hands processing over to an AsyncReader.
 */

class AsyncRunner implements Runnable
{
	private final AsyncReader target;

	AsyncRunner(AsyncReader target)
	{
		this.target = target;
	}

	/**
	 * Lets an AsyncReader's processing run on a separate thread.
	 */
	public void run()
	{
		AsyncReader.process(target);
	}
}
