package com.evveno.redbird;

import com.evveno.util.SizeUtil;
import com.evveno.util.DateUtil;
import com.evveno.browser.IconEntry;
import util.FileCreator;
import ui.ThinletHelper;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.Date;

/**
 * Modal invocation dialog for Local File Properties Dialog
 */
public class FilePropsLocalDialog extends SCPThinDialog {
	private Object fileIcon       = null;
	private Object fileNameTF     = null;
	private Object fileTypeTF     = null;
	private Object fileLocTF      = null;
	private Object fileSizeTF     = null;
	/**
	 * Stays null when more than one file is selected, because it is looked up only for a single
	 * file.
	 */
	private Object fileModifiedTF = null;
	
	private Object hiddenCB       = null; 
	private Object writeCB        = null;
	private Object readCB         = null; 
	
	private Object warningLB      = null;
	
	private Object okButton       = null;
	private Object cancelButton   = null;
	
	/**
	 * Fixed by the constructor. Its length picks the single or group layout, and index 0 is read
	 * without a check, so the array must not be empty.
	 */
	private File[] selectedFiles = null;
	
	/**
	 * Created in lookUpXMLCompNodes. closeOK and closeCancel both cancel it, so they rely on node
	 * lookup having run first.
	 */
	private LocalFileSizeWorker sizeWorker;
	
	/**
	 * Private constructor taking the dialog XML name.
	 * 
	 * @param thinlet
	 *            the parent Thinlet panel
	 * @param files
	 *            the array of local files to show
	 * @param xmlName
	 *            the dialog XML resource name
	 */
	private FilePropsLocalDialog(ThinletHelper thinlet, File[] files, String xmlName) {
		super(thinlet, true, xmlName, "FilePropsLocalDialog");
		
		// copy the file array
		selectedFiles = files;
	}
		
	/**
	 * Always loads FilePropsLocalDialog.xml through the private constructor.
	 */
	public FilePropsLocalDialog(ThinletHelper thinlet, File[] files) {
		this(thinlet, files, "FilePropsLocalDialog.xml");
	}
	

	/**
	 * Lookup sub-component nodes 
	 * 
	 * @see SCPThinDialog#lookUpXMLCompNodes()
	 */
	public void lookUpXMLCompNodes() {
		fileIcon     = thinlet.find(dialog, "fileIcon");
		fileNameTF   = thinlet.find(dialog, "fileNameTF");
		fileTypeTF   = thinlet.find(dialog, "fileTypeTF");
		fileLocTF    = thinlet.find(dialog, "fileLocTF");
		fileSizeTF   = thinlet.find(dialog, "fileSizeTF");
		
		// these are only specifc to a single file, not a group
		if(selectedFiles.length == 1) {
			// The modified field and the three check boxes are found only for a single selection.
			// With several files they stay null, so only the single-file branch of
			// setActionHandlers may touch them.
			fileModifiedTF = thinlet.find(dialog, "fileModifiedTF");
			
			hiddenCB       = thinlet.find(dialog, "hiddenCB"); 
			writeCB        = thinlet.find(dialog, "writeCB");
			readCB         = thinlet.find(dialog, "readCB"); 
		}
		
		// warning labels for group file types and permissions
		warningLB    = thinlet.find(dialog, "warningLB");
		
		// standard cancel and ok buttons
		okButton     = thinlet.find(dialog, "btn_OK");
		cancelButton = thinlet.find(dialog, "btn_Cancel");
		
	    // worker to calc size in the background
		sizeWorker   = new LocalFileSizeWorker(selectedFiles, this);
		// Started during node lookup and handed this dialog, so sizing runs while the fields are
		// being filled.
		sizeWorker.start();
	}
	
	/**
	 * Set button action handlers and other list items for
	 * properties dialog
	 * 
	 * @see SCPThinDialog#setActionHandlers()
	 */
	public void setActionHandlers() {
		// A failure while filling fields is printed and swallowed, so the OK and Cancel handlers
		// after this block are still bound.
		try {
			// check for selected file length > 1 
			if( selectedFiles.length > 1 ) {
				// multiple files cannot rename and have mix of selected each with own type
				// therefore show some generic labels and data
			
				// load multiple files icon
				Image multipleFilesIcon = thinlet.getIcon("/icons/32x32/multipleFiles-32x32.png");
		        if( multipleFilesIcon != null ) {
		        	thinlet.setIcon(fileIcon, "icon", multipleFilesIcon);
		        }
			
		        // keep track of how many files versus folders, different types
		        // and current type so far
		        int fileCount             = 0;
		        int folderCount           = 0;
		        // An empty string means no type seen yet. If a description is itself empty, the
		        // next one is taken as the first.
		        String typeSoFar          = "";
		        boolean haveDifferentTypes = false;
		        
		        // iterate all selected files
				for(int i = 0; i < selectedFiles.length; i++) {
					// check for folder or file
					// first check file
		    		if( selectedFiles[i].isFile() ) {
		    			fileCount++;
		    		}
		    		else {
		    			folderCount++;
		    		}
		    		
		    		// local variable to hold extension info
		    		IconEntry extensionData = null;
		    		
		    		// check if file
		    		if(selectedFiles[i].isFile()) {
		    			// look up extension data for the file
		    			extensionData = ((SCPClient)thinlet).getExtensionData(selectedFiles[i].getName());
		    		}
		    		
		    		// get type of directory/file
		    		String curType = ((SCPClient)thinlet).getDescriptionGridCell(selectedFiles[i], extensionData);
		    		if(typeSoFar.equals("") ) {
		    			// first time through loop, set typeSoFar
		    			typeSoFar = curType;
		    		} else {
		    			if(!typeSoFar.equals(curType)) {
		    				// have a different type of files
		    				haveDifferentTypes = true;
		    			}
		    		}
				}
				
				String typeLabel = "";
				// check for different type
				if(haveDifferentTypes) {
					// Example: three files of two types and no folders give "All Files Multiple
					// Types". Any mix of files and folders gives "Multiple Types".
					if((fileCount > 0) && (folderCount == 0)) {
						typeLabel = "All Files Multiple Types";
					}
					else if((fileCount == 0) && (folderCount > 0)) {
						typeLabel = "All File Folder";
					}
					else {
						typeLabel = "Multiple Types";
					}
				}
				else {
					typeLabel = "All of type " + typeSoFar;
				}	
			
				// set Name textfield with file/folder count, type and location
				thinlet.setString(fileNameTF, "text", fileCount + " Files, " + folderCount + " Folders");
				thinlet.setString(fileTypeTF, "text", typeLabel);
				// Location comes from the first entry only.
				thinlet.setString(fileLocTF,  "text", FileCreator.locationOf(selectedFiles[0]).getAbsolutePath() );
			} else { 
				// just selected a single file/folder 
				// check to see if it is a drive root, which shows up as root / folder
		    	
				// remove warning label
				thinlet.remove(warningLB);
				
				// A root is shown by its absolute path, because File.getName returns an empty
				// string for a root.
				if( ((SCPClient)thinlet).isLocalRoot(selectedFiles[0].getAbsolutePath()) ) { 
					// load drive icon
					Image driveIcon = thinlet.getIcon("/icons/32x32/cdrive-32x32.png");
			        if( driveIcon != null ) {
			        	thinlet.setIcon(fileIcon, "icon", driveIcon);
			        }
			        
					thinlet.setString(fileNameTF, "text", selectedFiles[0].getAbsolutePath());
					thinlet.setString(fileTypeTF, "text", "Drive");
					thinlet.setString(fileLocTF,  "text", selectedFiles[0].getAbsolutePath());
				}
				else {
					// local variable to hold extension info
					IconEntry extensionData = null;
						
		    		// now check for file or a folder
		    		if(selectedFiles[0].isFile()) {
			            // look up extension data for the file
						extensionData = ((SCPClient)thinlet).getExtensionData(selectedFiles[0].getName());
					}
		    		
		    		// get full icon with exact name
	    			Image fullIconImg = ((SCPClient)thinlet).getFileNameImage(selectedFiles[0], extensionData, false);
	
	    			// update icon and name field
	    			if(fullIconImg != null ) {
	    				thinlet.setIcon(fileIcon, "icon", fullIconImg);
	    			}
	    			thinlet.setString(fileNameTF, "text", selectedFiles[0].getName());
	    			
					// get type of directory/file
					String curType = ((SCPClient)thinlet).getDescriptionGridCell(selectedFiles[0], extensionData);
				
					// set type and location
					thinlet.setString(fileTypeTF, "text", curType);
					thinlet.setString(fileLocTF,  "text", FileCreator.locationOf(selectedFiles[0]).getAbsolutePath() );
				}
				// set these for both drive and file if selected length == 1
				thinlet.setString(fileModifiedTF, "text", ""  + DateUtil.formatLocalized(new Date(selectedFiles[0].lastModified()), true));
			
				// NoSuchMethodError is caught here so the box is just left unchecked. Otherwise
				// the outer catch would skip the write and read boxes below.
				try {
				    thinlet.setBoolean(hiddenCB, "selected", FileCreator.isHidden(selectedFiles[0]));
				} catch(NoSuchMethodError nsme) {
					// hidden may not be available, set to deselected
					thinlet.setBoolean(hiddenCB, "selected", false);
				}
			
			    // canWrite and canRead report access for this process, not stored permission bits.
			    thinlet.setBoolean(writeCB, "selected", selectedFiles[0].canWrite());
			    thinlet.setBoolean(readCB, "selected", selectedFiles[0].canRead());
			}
		}
		catch(Throwable t) {
			// some problem
			t.printStackTrace();
		}
		
		// Bound after the try block so the dialog can always be closed.
		thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
		thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);
	}
	
	/**
	 * OK button action to close dialog
	 */
	public void closeOK() {
		// need to stop worker thread
		sizeWorker.cancel(true);
		
		// need to close
		this.close();
	}
	
	/**
	 * Cancel button action to close dialog
	 */
	public void closeCancel() {
		// need to stop worker thread
		sizeWorker.cancel(true);
		
		// need to close
		this.close();
	}
	
	/**
	 * Update the foreground color of the file size field
	 * 
	 * @param color
	 *            the new foreground color for the field
	 * 
	 * @return the old color from the field
	 */
	public Color updateFieldColors(Color color) {
		// get previous foreground color
		Color previousColor = thinlet.getColor(fileSizeTF, "foreground");
		
		// set foreground color
		thinlet.setColor(fileSizeTF, "foreground", color);
		
		// return previous color so it can be reset
		return previousColor;
	}
	
	/**
	 * Update the file size calculation 
	 * 
	 * @param totalNumBytes
	 *            total number of bytes in a directory
	 * 
	 */
	public void updateFileSizeCalc(long totalNumBytes) {
		// format the byte count
		String totNumBytesStr = SizeUtil.formatSize(totalNumBytes);   
		
		// update thinlet gui with size value
		thinlet.setString(fileSizeTF, "text", totNumBytesStr);
	}
}
