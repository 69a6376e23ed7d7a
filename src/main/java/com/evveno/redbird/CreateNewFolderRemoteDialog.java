/*
 * Asks for a folder name and has SCPClient create it in the current remote directory. The target
 * path is shown shortened to its last 50 characters when longer. OK attempts the creation, shows
 * any IOException in an ErrorDialog, then calls gotoRemotePath and closes the dialog.
 */
package com.evveno.redbird;

import ui.ThinletHelper;

import java.io.IOException;

public class CreateNewFolderRemoteDialog extends SCPThinDialog{
	
	private Object okButton = null;
	private Object cancelButton = null;
    private Object pathLabel = null;
    private Object newFolderNameField = null;
    private Object iconLabel = null;
    private String folderPath = null;
    
	public CreateNewFolderRemoteDialog(ThinletHelper thinclient, String folder) {
		super(thinclient, true, "CreateNewFolderDialog.xml", "CreateNewFolderRemoteDialog");
		folderPath = folder;
	}

	public void show() throws IOException {
		super.show();
		int pathSize = folderPath.length();
		String target = folderPath;
		if(pathSize > 50){
			target = "..." + folderPath.substring(pathSize - 50, pathSize);
		}
		thinlet.setString(pathLabel, "text", target);
	}
	
	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#lookUpXMLCompNodes()
	 */
	public void lookUpXMLCompNodes() {
        iconLabel = thinlet.find(dialog, "iconLabel");
        okButton = thinlet.find(dialog, "btn_OK");
        cancelButton = thinlet.find(dialog, "btn_Cancel");
        pathLabel = thinlet.find(dialog, "pathNewFolder");
        newFolderNameField = thinlet.find(dialog, "newFolderNameTF");
	}

	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#setActionHandlers()
	 */
	public void setActionHandlers() {
		thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
    	thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);
    	thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/mkdir-out.png", true));
	}
	
	public void closeOK() {
		// The entered text goes to createNewRemoteFolder without any check here.
		String newDir = thinlet.getString(newFolderNameField, "text");
		try {
			((SCPClient)thinlet).createNewRemoteFolder(newDir);
		}
		catch (IOException e) {
			e.printStackTrace();
			try {
				new ErrorDialog(thinlet, "Remote new Folder failed", e.getMessage()).show();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		((SCPClient)thinlet).gotoRemotePath();
		// gotoRemotePath and close run whether or not creation succeeded, so the dialog also
		// closes after an error.
		close();
	}
	
	public void closeCancel() {
		close();
	}

}
