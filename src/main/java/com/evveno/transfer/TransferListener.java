package com.evveno.transfer;

import com.evveno.util.ProgressListener;

/**
 * Receives notifications about the progress and state of a transfer.
 */
public interface TransferListener extends ProgressListener {

    /** Idle state */
    public static final int STATE_IDLE = 0;

    /** Running state */
    public static final int STATE_RUNNING = 1;

    /** Done state */
    public static final int STATE_DONE = 2;

    /** Fail state */
    public static final int STATE_FAILED = 3;

    /**
     * Called when a file is started.
     */
    public void onFileStart(String file);

    /**
     * Called when the transfer is cancelled.
     */
    public void onCancel();

    /**
     * Called with the progress of a file.
     */
    public void onProgress(String file, long size, boolean isDownload);

    /**
     * Called when a file is done.
     */
    public void onFileDone(String file);

	/**
     * Called with an error message.
     */
	public void onError(String message);

    /**
     * Called when a file is skipped.
     */
    public void onSkip(String file);

    /**
     * Called with the total progress.
     */
    public void onProgressTotal(String file, long position, long bufferSize);

    /**
     * Called when the state changes.
     */
    public void onStateChanged(int state);
    
    /**
     * Retrieves the transfer state.
     */
    public int getState();
}
