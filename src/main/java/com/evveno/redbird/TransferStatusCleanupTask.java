package com.evveno.redbird;

/**
 * Run cleanup on both tables.
 */
class TransferStatusCleanupTask implements Runnable {
    private final TransferStatusWorker transferStatus; // Our associated worker.

    TransferStatusCleanupTask(TransferStatusWorker transferStatus) {
        this.transferStatus=transferStatus;
    }

    /**
     * Both rebuildTransferTable calls finish before either cleanupTransferStatus call. The true and false
     * arguments cover the two tables.
     */
    public void run() {
        // Rebuild the upload tables and clean up the transfer status for both directions.
        ((SCPClient)TransferStatusWorker.getThinlet(transferStatus)).rebuildTransferTable(true);
        ((SCPClient)TransferStatusWorker.getThinlet(transferStatus)).rebuildTransferTable(false);
        ((SCPClient)TransferStatusWorker.getThinlet(transferStatus)).cleanupTransferStatus(true);
        ((SCPClient)TransferStatusWorker.getThinlet(transferStatus)).cleanupTransferStatus(false);
    }

}
