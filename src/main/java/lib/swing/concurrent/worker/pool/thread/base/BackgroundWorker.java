package lib.swing.concurrent.worker.pool.thread.base;

import java.awt.EventQueue;

import lib.swing.concurrent.worker.pool.thread.ThreadFactoryBase;

/**
 * SwingWorker-style task: start() runs run() on a thread from the factory; run() waits the
 * delay, calls construct() and then finished() on the event dispatch thread. Subclasses may
 * override run() to do their work directly.
 */
public abstract class BackgroundWorker implements Runnable {
	private final ThreadFactoryBase factory;
	private final long delay;
	private volatile Thread thread;

	public BackgroundWorker() {
		this(null, 0L);
	}

	/** @param delay milliseconds to wait before construct() runs */
	public BackgroundWorker(ThreadFactoryBase factory, long delay) {
		this.factory = factory;
		this.delay = delay;
	}

	/** The work; runs on the worker thread. */
	protected abstract Object construct() throws InterruptedException;

	/** Runs on the event dispatch thread after construct() returned. */
	protected void finished() {
	}

	public void run() {
		try {
			if (delay > 0) {
				Thread.sleep(delay);
			}
			construct();
		} catch (InterruptedException e) {
			return;
		} finally {
			thread = null;
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				finished();
			}
		});
	}

	public void start() {
		Thread t = (factory != null) ? factory.newThread(this) : new Thread(this);
		thread = t;
		t.start();
	}

	/** Interrupts the worker thread, if it still runs. */
	public void interrupt() {
		Thread t = thread;
		if (t != null) {
			t.interrupt();
		}
	}
}
