package com.evveno.redbird;

import com.evveno.redbird.remote.RemoteFileSystem;
import com.evveno.redbird.remote.TransferJob;
import com.evveno.redbird.remote.TransferOperation;
import EDU.oswego.cs.dl.util.concurrent.misc.SwingWorker;
import ui.ThinletHelper;

import java.io.IOException;

/**
 * The class that is used to transfer the file data in the background.
 */
public class CopyThread extends SwingWorker {

    private TransferJob source;
    private RemoteFileSystem transfer;
    private boolean download;
    private boolean move;
    private ThinletHelper parent;
    private TransferOperation operation = null;
    
    /**
     * @param source The Tranfer Job containing info about the data to copy
     * @param transfer A RemoteFileSystem object that acts as an end point of the transfer
     * @param download a boolean stating if the operation is a download or not
     * @param move true for a move: the sources are deleted once they are transferred
     * (the move dialogs pass true, the copy dialogs false)
     */
    public CopyThread(ThinletHelper parent, TransferJob source, RemoteFileSystem transfer, boolean download, boolean move) {
        this.source = source;
        this.transfer = transfer;
        this.download = download;
        this.move = move;
        this.parent = parent;
    }

    /* (non-Javadoc)
	 * @see EDU.oswego.cs.dl.util.concurrent.misc.SwingWorker#construct()
	 */
	protected Object construct() {
        try {
            // Text mode sends every file as text, binary none; automatic goes by the options' list.
            java.util.ArrayList all = new java.util.ArrayList(source.children);
            all.add(source);
            TransferJob jobs[] = (TransferJob[]) all.toArray(new TransferJob[0]);
            for (int i = 0; i < jobs.length; i++) {
                if (jobs[i].options != null && (jobs[i].transferMode == TransferJob.MODE_TEXT || jobs[i].transferMode == TransferJob.MODE_BINARY))
                    jobs[i].options.setTransferModes(jobs[i].transferMode == TransferJob.MODE_TEXT ? new String[] { "*" } : new String[0]);
            }
            // The flags choose the call: move with download calls moveToLocal, move alone
            // calls moveToRemote, download alone calls download, and neither calls upload.
            if (move) {
                if (download){
                    transfer.moveToLocal(source, operation);
                }
                else{
                    transfer.moveToRemote(source, operation);
                }
            }
            else {
                if (download){
                    transfer.download(source, operation);
                }
                else{
                    transfer.upload(source, operation);
                }
            }
            ((SCPClient)parent).refreshDirLocalAction();
            ((SCPClient)parent).refreshDirRemoteAction();
            finishTransfer();
        }
        catch (Throwable e) {
            e.printStackTrace();
            // reportFailure also runs finishTransfer, so a failed job still ends marked finished,
            // unless showing the error dialog throws.
            reportFailure(e);            
        }
        finally{
            // Runs after success and failure alike.
            System.gc();
        }
        return null;
    }

    private void reportFailure(Throwable t){
    	try {
	        StringBuffer errorMessage = new StringBuffer();
	        if(download){
	            errorMessage.append("File download transfer failed for the filing files: \n");
	        }
	        else{
	            errorMessage.append("File upload transfer failed for the filing files: \n");            
            }
	           
            // For job types 1 and 2 each child is listed; any other type names the job itself.
            String path = download ? source.remoteDirectory : source.localDirectory;
            if(2 == source.type || 1 == source.type){
                TransferJob jobs[] = (TransferJob[]) source.children.toArray(new TransferJob[0]);
                for (int i = 0; i < jobs.length; i++) {
                    errorMessage.append(path + "/" + jobs[i].fileName + "\n");
                }
            }
            else{
                errorMessage.append(path + "/" + source.fileName + "\n");
            }
            errorMessage.append(" for the following reason(s): \n");
            errorMessage.append(t.getMessage());
	        
	        String errorTitle = "";
	        if(download){
	            errorTitle = "File download transfer failed";
	        }
	        else{
	            errorTitle = "File upload transfer failed";            
	        }
	        
	        new ErrorDialog(parent, errorTitle, errorMessage.toString()).show();
	        finishTransfer();
    	}
		catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    // marks the job and its children as finished and adds up the child totals
    private void finishTransfer(){
        // Worked example: a job of size 0 with children of size 10 and 20 ends with size 30 and
        // transferred 30. Each call adds the child sizes again, so a second call would make the
        // size 60.
        source.status = TransferJob.STATUS_FINISHED;
        source.transferred = source.size;
        if(2 == source.type || 1 == source.type){
            TransferJob jobs[] = (TransferJob[]) source.children.toArray(new TransferJob[0]);
            for (int i = 0; i < jobs.length; i++) {
                jobs[i].status = TransferJob.STATUS_FINISHED;
                source.transferred += jobs[i].transferred;
                source.size += jobs[i].size;
            }
        }
        source.transferred = source.size;
    }
    
	public boolean cancel(boolean mayInterrupt){
        // Abort is only attempted when an operation is set; an abort failure is reported like a
        // failed transfer. Always returns true after interrupting the worker.
        if(operation != null){
            try {
				operation.abort();
			} catch (IOException e) {
				e.printStackTrace();
                reportFailure(e);
			}
        }
        super.interrupt();
        return true;
    }

	/* (non-Javadoc)
	 * @see EDU.oswego.cs.dl.util.concurrent.misc.SwingWorker#finished()
	 */
	protected void finished() {
	}
}
