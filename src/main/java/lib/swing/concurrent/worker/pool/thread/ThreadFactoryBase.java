package lib.swing.concurrent.worker.pool.thread;

/** Makes the thread a BackgroundWorker runs on. */
public interface ThreadFactoryBase {
	/** Returns a new, unstarted thread that runs r. */
	Thread newThread(Runnable r);
}
