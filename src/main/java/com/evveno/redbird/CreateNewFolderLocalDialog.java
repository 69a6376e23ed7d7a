/*
 * Asks for a folder name and creates that directory inside a local folder whose path is given to
 * the constructor. show displays the parent path, shortened to its tail when long. closeOK checks
 * that the parent is an existing directory, closes the dialog, and then either creates the folder
 * and calls gotoLocalPath or shows an ErrorDialog that explains why it could not.
 */
package com.evveno.redbird;

import com.evveno.util.CharFilter;
import ui.ThinletHelper;

import java.io.File;
import java.io.IOException;

public class CreateNewFolderLocalDialog extends SCPThinDialog{
	
	private Object okButton = null;
	private Object cancelButton = null;
    private Object pathLabel = null;
    private Object newFolderNameField = null;
    private Object iconLabel = null;
    /**
     * Parent directory under which the new folder is created.
     */
    private String folderPath = null;
    
	public CreateNewFolderLocalDialog(ThinletHelper thinclient, String folder) {
		super(thinclient, true, "CreateNewFolderDialog.xml", "CreateNewFolderLocalDialog");
		folderPath = folder;
	}

	public void show() throws IOException {
		super.show();
		int pathSize = folderPath.length();
		String target = folderPath;
		// Paths longer than 50 characters are cut to their last 50. For example, a 60-character
		// path shows "..." plus characters 10 to 59.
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
		File aFile = new File(folderPath);
		// When the parent path is missing or is a plain file, nothing happens and the dialog stays
		// open.
		if(aFile.exists()){
			if(!aFile.isFile()){
				// The dialog closes before the name is checked, so any error dialog appears once
				// it is gone.
				close();
				String newFolderName = thinlet.getString(newFolderNameField, "text");
				File newFolder = new File(aFile, newFolderName);
				
				// An existing file or directory of that name is reported rather than overwritten.
				if(newFolder.exists()){
					try {
						String errorTitle = "Local new Folder failed";
						String errorMessage = "A file or directory with this name already exist! \n\n";
						errorMessage +="Name: " + newFolder.getAbsolutePath();
						new ErrorDialog(thinlet, errorTitle, errorMessage).show();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else{
					try{
						if(!newFolder.mkdir()) {
							String errorMessage = "Could not create directory: " + newFolder.getName();
							// When stripping the Windows-reserved characters changes the name, the
							// name held one of them, and the message lists them. For example,
							// "a:b" strips to "ab".
							String allowedChars = CharFilter.strip(newFolder.getName(), "\\/:*?\"<>|");
							if(!allowedChars.equals(newFolder.getName())){
								// then a disallowed character in windows directory characters was used!
								errorMessage = newFolder.getAbsolutePath() + "\n A directory name can not contain any of the following characters on windows operating systems: ";
								errorMessage += " \\/:*?\"<>| ";
							}
							try {
								String errorTitle = "Local new Folder failed";
								new ErrorDialog(thinlet, errorTitle, errorMessage).show();
							} catch (IOException e) {
								e.printStackTrace();
							}
					    }
						else{
							((SCPClient)thinlet).gotoLocalPath();
						}
					}
					catch(SecurityException se){
						// not allowed to create the directory
						try {
							String errorTitle = "Local new Folder failed";
							String errorMessage = "permission denied! \n\n";
							errorMessage +="Name: " + newFolder.getAbsolutePath();
							new ErrorDialog(thinlet, errorTitle, errorMessage).show();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	public void closeCancel() {
		close();
	}

}
