package com.evveno.redbird;

import com.evveno.util.SizeUtil;
import com.evveno.util.DateUtil;
import com.evveno.browser.IconEntry;
import com.evveno.redbird.remote.RemoteFileEntry;
import ui.ThinletHelper;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.io.IOException;

/**
 * Modal invocation dialog for Remote File Properties Dialog
 */
public class FilePropsRemoteDialog extends SCPThinDialog {
	private Object fileIcon          = null;
	private Object fileNameTF        = null;
	private Object fileSizeTF        = null;
	private Object fileLocTF         = null;
	private Object fileTypeTF        = null;
	private Object fileOwnerTF       = null;
	private Object fileGroupTF       = null;
	private Object fileModifiedTF    = null;
	
	/**
	 * Panel whose title text carries the permission string summary.
	 */
	private Object permsPL           = null;
	
	private Object ownerReadCB       = null;
	private Object ownerWriteCB      = null;
	private Object ownerExecuteCB    = null;
	private Object groupReadCB       = null;
	private Object groupWriteCB      = null;
	private Object groupExecuteCB    = null;
	private Object otherReadCB       = null;
	private Object otherWriteCB      = null;
	private Object otherExecuteCB    = null;
	private Object setUIDCB          = null;
	private Object setGIDCB          = null;
	private Object stickyBitCB       = null;
	
	/**
	 * Permissions are written back only when this box is checked.
	 */
	private Object changePermsCB     = null;
	private Object warningLB         = null;
	
	private Object okButton          = null;
	private Object cancelButton      = null;
	
	/**
	 * OK and Cancel do nothing until updateFileSizeCalc sets this flag. The window close hook is
	 * also bound only then.
	 */
	private boolean sizeCalcDone = false;
	
	/**
	 * Must not be empty, since index 0 is read without a check.
	 */
	private RemoteFileEntry[] remoteFiles = null;
	/**
	 * Shown as the location for every selection, and as the name of a root entry.
	 */
	private String remoteDir = null;
	
	private RemoteFileSizeWorker sizeWorker;
	
	/**
	 * Main constructor
	 * 
	 * @param thinlet
	 *            the parent Thinlet panel
	 * @param files
	 *            the array of remote files to change
	 * @param curDir
	 *            the current directory of the selected files
	 */
	public FilePropsRemoteDialog(ThinletHelper thinlet, RemoteFileEntry[] files, String curDir) {
		super(thinlet, true, "FilePropsDialog.xml", "FilePropsRemoteDialog");
		
		// copy the file array
		remoteFiles = files;
		
		// copy current directory from remote
		remoteDir = curDir;
	}

	/**
	 * Load the dialog components for a remote file array
	 */
	public void lookUpXMLCompNodes() {
		// get sub-component nodes subcomps/buttons/list
		fileIcon           = thinlet.find(dialog, "fileIcon");
		fileNameTF         = thinlet.find(dialog, "fileNameTF");
		fileSizeTF         = thinlet.find(dialog, "fileSizeTF");
		fileLocTF          = thinlet.find(dialog, "fileLocTF");
		fileTypeTF         = thinlet.find(dialog, "fileTypeTF");
		fileOwnerTF        = thinlet.find(dialog, "fileOwnerTF");
		fileGroupTF        = thinlet.find(dialog, "fileGroupTF");
		fileModifiedTF     = thinlet.find(dialog, "fileModifiedTF");
		// nodes inside permission panel
		permsPL            = thinlet.find(dialog, "permsPL");
		ownerReadCB        = thinlet.find(dialog, "ownerReadCB");
		ownerWriteCB       = thinlet.find(dialog, "ownerWriteCB");
		ownerExecuteCB     = thinlet.find(dialog, "ownerExecuteCB");
		groupReadCB        = thinlet.find(dialog, "groupReadCB");
		groupWriteCB       = thinlet.find(dialog, "groupWriteCB");
		groupExecuteCB     = thinlet.find(dialog, "groupExecuteCB");
		otherReadCB        = thinlet.find(dialog, "otherReadCB");
		otherWriteCB       = thinlet.find(dialog, "otherWriteCB");
		otherExecuteCB     = thinlet.find(dialog, "otherExecuteCB");
		setUIDCB           = thinlet.find(dialog, "setUIDCB");
		setGIDCB           = thinlet.find(dialog, "setGIDCB");
		stickyBitCB        = thinlet.find(dialog, "stickyBitCB");
		
		// check box for choosing to change permissions or not
		changePermsCB      = thinlet.find(dialog, "changePermsCB");
		
		// label only show if a group
		warningLB          = thinlet.find(dialog, "warningLB");
		
		// standard cancel and ok buttons on the panel
		okButton           = thinlet.find(dialog, "btn_OK");
		cancelButton       = thinlet.find(dialog, "btn_Cancel");
		
		// disable OK and cancel until size calc completes
		thinlet.setBoolean(okButton, "enabled", false);
		// Both buttons stay disabled until the size result arrives.
		thinlet.setBoolean(cancelButton, "enabled", false);
		
		// Reset so that every lookup waits for a fresh size result.
		sizeCalcDone = false;
		
		// start a thread to calculate size
		sizeWorker = new RemoteFileSizeWorker(remoteFiles, this);
		// Started only after the buttons are disabled, so an early result cannot re-enable them
		// and then be undone by the disable.
		sizeWorker.start();
	}
	
	/**
	 * Show the properties dialog and set the wait cursor
	 * until the size calculation is done
	 * 
	 * @see com.evveno.redbird.SCPThinDialog#show()
	 */
	public void show() throws IOException {
		// invoke super show
		super.show();
		
		// set cursor to "wait" and lock until done
        thinlet.setUserPickedCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	/**
	 * Set button action handlers and other list items for
	 * properties dialog
	 */
	public void setActionHandlers() {
		// Any failure is printed and swallowed so the OK and Cancel handlers at the end are still
		// bound.
		try {
			// check for selected file length > 1 
			if( remoteFiles.length > 1 ) {
				// multiple files cannot rename and have mix of selected each with own type
				// therefore show some generic labels and data
			
				// load multiple files icon
				Image multipleFilesIcon = thinlet.getIcon("/icons/32x32/multipleFiles-32x32.png");
		        if( multipleFilesIcon != null ) {
		        	thinlet.setIcon(fileIcon, "icon", multipleFilesIcon);
		        }
		        
		        // keep track of how many files versus folders, and different files
		        // for combining from last lookup, use combined and add for each file
		        int fileCount             = 0;
		        int folderCount           = 0;
		        // Sums only the listed sizes of non-directories. It is shown at once and replaced
		        // when updateFileSizeCalc runs.
		        long totNumBytes          = 0;
		        String typeSoFar          = "";
		        boolean haveDifferentTypes = false;
		        // An empty string means not set yet. A single space marks values that differ
		        // between entries and is shown as blank text. An empty value from an entry lets
		        // the next entry set it.
		        String ownerSoFar         = "";
		        String groupSoFar         = "";
		        String dateSoFar          = "";
		        
		        // Each box is checked when at least one entry has that bit, so a group shows the
		        // union of bits.
		        boolean ownerReadAny      = false;
		        boolean ownerWriteAny     = false;
		        boolean ownerExecuteAny   = false;
		        boolean groupReadAny      = false;
		        boolean groupWriteAny     = false;
		        boolean groupExecuteAny   = false;
		        boolean otherReadAny      = false;
		        boolean otherWriteAny     = false;
		        boolean otherExecuteAny   = false;
		        boolean setUIDAny         = false;
		        boolean setGIDAny         = false;
		        boolean stickyBitAny      = false;
		        
		        // Empty means not set yet. Nine question marks replace it as soon as two entries
		        // differ.
		        String permsSoFar         = "";
		        
		        // iterate all selected remote files
				for(int i = 0; i < remoteFiles.length; i++) {
					
		    		// add up the sizes of the files
		    		try {
			    		// check for folder, we may have some error here
			    		if(!remoteFiles[i].isDirectory()) {
				    		// try to convert to long value
			    			totNumBytes += Long.parseLong(remoteFiles[i].getSize());
			    		}
		    		} catch(NumberFormatException nfe) {
		    			// A size that is not numeric, or is null (Long.parseLong throws
		    			// NumberFormatException for null), is printed and left out of the total.
		    			// Counting continues.
		    			nfe.printStackTrace();
		    		}
		    		
		    		// check for folder or file
	    			if( remoteFiles[i].isDirectory() ) {
		    			folderCount++;
		    		}
		    		else {
		    			fileCount++;
		    		}
	    			
		    		// local variable to hold extension info
		    		IconEntry extensionData = null;
	    			
		    		if(!remoteFiles[i].isDirectory()) {
		    			// look up extension data for the file
						extensionData = ((SCPClient)thinlet).getExtensionData(remoteFiles[i].getFileName());
		    		}
		    		
		    		// get type of directory/file
		    		String curType = ((SCPClient)thinlet).getDescriptionGridCell(remoteFiles[i], extensionData);
		    		if(typeSoFar.equals("") ) {
		    			// first time through loop, set typeSoFar
		    			typeSoFar = curType;
		    		} else {
		    			if(!typeSoFar.equals(curType)) {
		    				// have a different type of files
		    				haveDifferentTypes = true;
		    			}
		    		}
		    		
		    		// check for same owner, group, and modified date each time
		    		// first look at owner
		    		if(ownerSoFar.equals("") ) {
		    			// set ownerSoFar
		    			ownerSoFar = remoteFiles[i].getOwner();
		    		} else {
		    			if(!ownerSoFar.equals(remoteFiles[i].getOwner())) {
		    				// From here the owner counts as mixed and shows as blank.
		    				ownerSoFar = " ";
		    			}
		    		}
		    		
		    		// check for same group
		    		if(groupSoFar.equals("") ) {
		    			// set groupSoFar
		    			groupSoFar = remoteFiles[i].getGroup();
		    		} else {
		    			if(!groupSoFar.equals(remoteFiles[i].getGroup())) {
		    				groupSoFar = " ";
		    			}
		    		}
		    		
		    		// check for same date
		    		String curMaxDate = DateUtil.formatNewest(remoteFiles[i].getModifiedDate(), remoteFiles[i].getAccessDate());
		    		// Dates are compared as formatted text, so two times that format alike count
		    		// as equal.
		    		if(dateSoFar.equals("") ) {
		    			// set dateSoFar
		    			dateSoFar = curMaxDate;
		    		} else {
		    			if(!dateSoFar.equals(curMaxDate)) {
		    				dateSoFar = " ";
		    			}
		    		}
		    		
		    		// need to know summary of permissions, with ? if not all the same
		    		if(permsSoFar.equals("") ) {
		    			// set permsSoFar
		    			permsSoFar = remoteFiles[i].getModeString();
		    		} else {
		    			if(!permsSoFar.equals(remoteFiles[i].getModeString())) {
		    				// Placeholder shown in the panel title when the permission strings
		    				// differ.
		    				permsSoFar = "?????????";
		    			}
		    		}
		    		
		    		// check selected for read, write and execute
		    		// if any are true, then we set the selected state
		    		if(remoteFiles[i].isOwnerRead()) {
		    			ownerReadAny = true;
		    		}
		    		if(remoteFiles[i].isOwnerWrite()) {
		    			ownerWriteAny = true;
		    		}
		    		if(remoteFiles[i].isOwnerExecute()) {
		    			ownerExecuteAny = true;
		    		}
		    		
		    		if(remoteFiles[i].isGroupRead()) {
		    			groupReadAny = true;
		    		}
		    		if(remoteFiles[i].isGroupWrite()) {
		    			groupWriteAny = true;
		    		}
		    		if(remoteFiles[i].isGroupExecute()) {
		    			groupExecuteAny = true;
		    		}
		    		
		    		if(remoteFiles[i].isOtherRead()) {
		    			otherReadAny = true;
		    		}
		    		if(remoteFiles[i].isOtherWrite()) {
		    			otherWriteAny = true;
		    		}
		    		if(remoteFiles[i].isOtherExecute()) {
		    			otherExecuteAny = true;
		    		}
		    		
		    		if(remoteFiles[i].isSetUID()) {
		    			setUIDAny = true;
		    		}
		    		if(remoteFiles[i].isSetGID()) {
		    			setGIDAny = true;
		    		}
		    		if(remoteFiles[i].isStickyBit()) {
		    			stickyBitAny = true;
		    		}
		    		
		    	}
				
				String typeLabel = "";
				// check for different type
				if(haveDifferentTypes) {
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
			
				// cannot rename for a group
				thinlet.setBoolean(fileNameTF, "editable", false);
				// set Name textfield with file/folder count, type with folder name, size, location
				thinlet.setString(fileNameTF,  "text", fileCount + " Files, " + folderCount + " Folders");
				thinlet.setString(fileTypeTF,  "text", typeLabel);
				// A group always takes the current remote directory as its location.
				thinlet.setString(fileLocTF,   "text", remoteDir);
				
				// set the size with bytes converted to correct TB, GB, MB, KB, B
				thinlet.setString(fileSizeTF,  "text", SizeUtil.formatSize(totNumBytes));
				
				// set owner textfield
				thinlet.setString(fileOwnerTF, "text", ownerSoFar.equals(" ") ? "" : ownerSoFar);
				// The single-space marker for mixed values becomes an empty field.
				thinlet.setString(fileGroupTF, "text", groupSoFar.equals(" ") ? "" : groupSoFar);
				thinlet.setString(fileModifiedTF, "text", dateSoFar.equals(" ") ? "" : dateSoFar);
				
				// set perms checkbox values for each perm based on having 1 in any permission position
				thinlet.setBoolean(ownerReadCB,       "selected", ownerReadAny);
		        thinlet.setBoolean(ownerWriteCB,      "selected", ownerWriteAny);
		        thinlet.setBoolean(ownerExecuteCB,    "selected", ownerExecuteAny);
		        thinlet.setBoolean(groupReadCB,       "selected", groupReadAny);
		        thinlet.setBoolean(groupWriteCB,      "selected", groupWriteAny);
		        thinlet.setBoolean(groupExecuteCB,    "selected", groupExecuteAny);
		        thinlet.setBoolean(otherReadCB,       "selected", otherReadAny);
		        thinlet.setBoolean(otherWriteCB,      "selected", otherWriteAny);
		        thinlet.setBoolean(otherExecuteCB,    "selected", otherExecuteAny);
		        thinlet.setBoolean(setUIDCB,          "selected", setUIDAny);
		        thinlet.setBoolean(setGIDCB,          "selected", setGIDAny);
		        thinlet.setBoolean(stickyBitCB,       "selected", stickyBitAny);
		        
		        // permissions summary label based on all same perms string to show, or ??????? string
		        thinlet.setString(permsPL,  "text", " Permissions ( " + permsSoFar + " ) ");
			} else { 
				// just selected a single file/folder 
				// check to see if it is a drive root, which shows up as root / folder
		    	
				// remove warning label
				thinlet.remove(warningLB);
				
				// The root check uses the entry name, not a full path.
				if( ((SCPClient)thinlet).isRemoteRoot(remoteFiles[0].getFileName()) ) {
					// load drive icon
					Image driveIcon = thinlet.getIcon("/icons/32x32/cdrive-32x32.png");
			        if( driveIcon != null ) {
			        	thinlet.setIcon(fileIcon, "icon", driveIcon);
			        }
			        
					// A root uses the current directory as both its name and its location.
					thinlet.setString(fileNameTF,  "text", remoteDir);
					thinlet.setString(fileTypeTF,  "text", "Drive");
					thinlet.setString(fileLocTF,   "text", remoteDir);
					
					// cannot rename a single remote drive
					thinlet.setBoolean(fileNameTF, "editable", false);
					
					// set location as drive path name
					thinlet.setString(fileLocTF,   "text", remoteDir);
						
					// set owner textfield
					thinlet.setString(fileOwnerTF, "text", "" + remoteFiles[0].getOwner());
					thinlet.setString(fileGroupTF, "text", "" + remoteFiles[0].getGroup());
					thinlet.setString(fileModifiedTF, "text", DateUtil.formatNewest(remoteFiles[0].getModifiedDate(), remoteFiles[0].getAccessDate()));
					
					// summary of permission
					thinlet.setString(permsPL,     "text", " Permissions ( " + remoteFiles[0].getModeString() + " ) " );
					
					// set perms checkbox values for each perm based on remote name
					thinlet.setBoolean(ownerReadCB,       "selected", remoteFiles[0].isOwnerRead());
			        thinlet.setBoolean(ownerWriteCB,      "selected", remoteFiles[0].isOwnerWrite());
			        thinlet.setBoolean(ownerExecuteCB,    "selected", remoteFiles[0].isOwnerExecute());
			        thinlet.setBoolean(groupReadCB,       "selected", remoteFiles[0].isGroupRead());
			        thinlet.setBoolean(groupWriteCB,      "selected", remoteFiles[0].isGroupWrite());
			        thinlet.setBoolean(groupExecuteCB,    "selected", remoteFiles[0].isGroupExecute());
			        thinlet.setBoolean(otherReadCB,       "selected", remoteFiles[0].isOtherRead());
			        thinlet.setBoolean(otherWriteCB,      "selected", remoteFiles[0].isOtherWrite());
			        thinlet.setBoolean(otherExecuteCB,    "selected", remoteFiles[0].isOtherExecute());
			        thinlet.setBoolean(setUIDCB,          "selected", remoteFiles[0].isSetUID());
			        thinlet.setBoolean(setGIDCB,          "selected", remoteFiles[0].isSetGID());
			        thinlet.setBoolean(stickyBitCB,       "selected", remoteFiles[0].isStickyBit());
				}
				else {
					// local variable to hold extension info
					IconEntry extensionData = null;
					
		    		// now check for file or a folder
				    if(!remoteFiles[0].isDirectory()) {
			            // look up extension data for the file
						extensionData = ((SCPClient)thinlet).getExtensionData(remoteFiles[0].getFileName());
					}
		    		
		    		// get full icon with exact name
	    			Image fullIconImg = ((SCPClient)thinlet).getFileNameImage(remoteFiles[0], extensionData, false);
	
	    			// update icon and name field
	    			if(fullIconImg != null ) {
	    				thinlet.setIcon(fileIcon, "icon", fullIconImg);
	    			}
	    			thinlet.setString(fileNameTF, "text", remoteFiles[0].getFileName());
	    			
					// get type of directory/file
					String curType = ((SCPClient)thinlet).getDescriptionGridCell(remoteFiles[0], extensionData);
				
					//  set file type and set size, only file has size, not a folder
					thinlet.setString(fileTypeTF,  "text", curType);
					
					// only a file has a size, not a folder
					String sizeStr = "";
					// Folders keep an empty size here. A size that cannot be parsed is shown as
					// its raw text rather than dropped.
					if(!remoteFiles[0].isDirectory()) {
						try {
							sizeStr = SizeUtil.formatSize(Long.parseLong(remoteFiles[0].getSize()));
						} catch(NumberFormatException nfe) {
							sizeStr = remoteFiles[0].getSize();
						}
					}
					// set the size with bytes converted to correct TB, GB, MB, KB, B
					thinlet.setString(fileSizeTF, "text", sizeStr);
					
					// set location as drive path name
					thinlet.setString(fileLocTF,   "text", remoteDir);
						
					// set owner textfield
					thinlet.setString(fileOwnerTF, "text", "" + remoteFiles[0].getOwner());
					thinlet.setString(fileGroupTF, "text", "" + remoteFiles[0].getGroup());
					thinlet.setString(fileModifiedTF, "text", DateUtil.formatNewest(remoteFiles[0].getModifiedDate(), remoteFiles[0].getAccessDate()));
					
					// summary of permission
					thinlet.setString(permsPL,     "text", " Permissions ( " + remoteFiles[0].getModeString() + " ) " );
					
					// set perms checkbox values for each perm based on remote name
					thinlet.setBoolean(ownerReadCB,       "selected", remoteFiles[0].isOwnerRead());
			        thinlet.setBoolean(ownerWriteCB,      "selected", remoteFiles[0].isOwnerWrite());
			        thinlet.setBoolean(ownerExecuteCB,    "selected", remoteFiles[0].isOwnerExecute());
			        thinlet.setBoolean(groupReadCB,       "selected", remoteFiles[0].isGroupRead());
			        thinlet.setBoolean(groupWriteCB,      "selected", remoteFiles[0].isGroupWrite());
			        thinlet.setBoolean(groupExecuteCB,    "selected", remoteFiles[0].isGroupExecute());
			        thinlet.setBoolean(otherReadCB,       "selected", remoteFiles[0].isOtherRead());
			        thinlet.setBoolean(otherWriteCB,      "selected", remoteFiles[0].isOtherWrite());
			        thinlet.setBoolean(otherExecuteCB,    "selected", remoteFiles[0].isOtherExecute());
			        thinlet.setBoolean(setUIDCB,          "selected", remoteFiles[0].isSetUID());
			        thinlet.setBoolean(setGIDCB,          "selected", remoteFiles[0].isSetGID());
			        thinlet.setBoolean(stickyBitCB,       "selected", remoteFiles[0].isStickyBit());
				}
			}
		}
		catch(Throwable t) {
			// some problem
			t.printStackTrace();
		}
		thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
		thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);
	}
	
	/**
	 * OK button action to close current dialog
	 */
	public void closeOK() {
		// check that the size calc is done, as a safeguard
		// otherwise arrays may not be set correctly
		if(sizeCalcDone) {
			// ok clicked, submit a change to a file or list of files
			// need to stop worker thread
			sizeWorker.cancel(true);
		
			// initialize change counter
			int changeCount = 0;
		
			// check for rename file name
			String newFileName = thinlet.getString(fileNameTF, "text");
			// Stays null unless a single entry is renamed. It is then passed on as the old name.
			String oldFileName = null;
		
			// check to see if owner or group are changed
			String newOwner = thinlet.getString(fileOwnerTF, "text");
			String newGroup = thinlet.getString(fileGroupTF, "text");
		
			// check for change permissions and any selected
			boolean changePermissions = thinlet.getBoolean(changePermsCB, "selected");
			// These stay false unless changePermsCB is checked, and they are applied only in that
			// case.
			boolean ownerRead     = false;
		    boolean ownerWrite    = false;
		    boolean ownerExecute  = false;
		    boolean groupRead     = false;
		    boolean groupWrite    = false;
		    boolean groupExecute  = false;
		    boolean otherRead     = false;
		    boolean otherWrite    = false;
		    boolean otherExecute  = false;
		    boolean setUID        = false;
		    boolean setGID        = false;
		    boolean stickyBit     = false;

		    // change permissions get refreshed value
		    if(changePermissions) {
	            // The boxes are read once before the loop. Every entry then gets the same full set
	            // of twelve bits, replacing its own rather than merging with it.
	            ownerRead    = thinlet.getBoolean(ownerReadCB, "selected");
	            ownerWrite   = thinlet.getBoolean(ownerWriteCB, "selected");
	            ownerExecute = thinlet.getBoolean(ownerExecuteCB, "selected");
	            groupRead    = thinlet.getBoolean(groupReadCB, "selected");
	            groupWrite   = thinlet.getBoolean(groupWriteCB, "selected");
	            groupExecute = thinlet.getBoolean(groupExecuteCB, "selected");
	            otherRead    = thinlet.getBoolean(otherReadCB, "selected");
	            otherWrite   = thinlet.getBoolean(otherWriteCB, "selected");
	            otherExecute = thinlet.getBoolean(otherExecuteCB, "selected");
	            setUID       = thinlet.getBoolean(setUIDCB, "selected");
	            setGID       = thinlet.getBoolean(setGIDCB, "selected");
	            stickyBit    = thinlet.getBoolean(stickyBitCB, "selected");
		    }
		
			// loop change for each file if necessary, 
			for(int i = 0; i < remoteFiles.length; i++) {

		    	// check for a change of each type
		     	// first check permsissions
		    	if(changePermissions) {
		    		// all permissions are updated at once
		    		changeCount++; 
		    	
		    		// apply the chosen permissions
		    		remoteFiles[i].setOwnerRead(ownerRead);
		    		remoteFiles[i].setOwnerWrite(ownerWrite);
		    		remoteFiles[i].setOwnerExecute(ownerExecute);
		    		remoteFiles[i].setGroupRead(groupRead);
		    		remoteFiles[i].setGroupWrite(groupWrite);
		    		remoteFiles[i].setGroupExecute(groupExecute);
		    		remoteFiles[i].setOtherRead(otherRead);
		    		remoteFiles[i].setOtherWrite(otherWrite);
		    		remoteFiles[i].setOtherExecute(otherExecute);
		    		remoteFiles[i].setSetUID(setUID);
		    		remoteFiles[i].setSetGID(setGID);
		    		remoteFiles[i].setSetStickyBit(stickyBit);
		    	}
		    	
		    	// check for file name and condition when it can change
		    	// this is when there is only one selected element
		    	if(remoteFiles.length <= 1) {
			    	// Renaming applies only to a single selection. For a group the name field
			    	// holds the count text, which must not become a file name.
			    	if(!newFileName.equals(remoteFiles[i].getFileName()) ) {
			    		// file name changed, remember the old name
			    		changeCount++;
			    		
			    		// The old name is saved before setFileName overwrites it.
			    		oldFileName = remoteFiles[i].getFileName();
			    		
			    		remoteFiles[i].setFileName(newFileName);
			    	}
		    	}
		    	
		    	// check for a change of owner; a blank field (differing owners) changes none
		    	if(newOwner.length() > 0 && !newOwner.equals(remoteFiles[i].getOwner()) ) {
		    		// owner name changed
		    		changeCount++;
		    		
		    		// Changes are made on the entries in place, and all of them go to the server
		    		// in one call below.
		    		remoteFiles[i].setOwner(newOwner);
		    	}
		    				
		    	// check for a change of group; a blank field (differing groups) changes none
		    	if(newGroup.length() > 0 && !newGroup.equals(remoteFiles[i].getGroup()) ) {
		    		// group name changed
		    		changeCount++;
		    		
		    		remoteFiles[i].setGroup(newGroup);
		    	}
			}
		
			// if there were changes, we can call update once
			if(changeCount > 0) {
				// One remote update covers all entries. The listing is refreshed afterwards
				// whether or not the update succeeded.
				try {
					((SCPClient)thinlet).updatePropertiesRemoteAction(oldFileName, remoteFiles);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					
					// an error occured, open error dialog box
					try {
						// A failure to show the error dialog is only printed, so the dialog still
						// closes.
						new ErrorDialog(thinlet, "Remote file properties change failed", ioe.getMessage()).show();
					} catch (IOException e) {
						// catch-ignore to allow graceful message
						e.printStackTrace();
					}
				}
				
				// refresh the remote directory
				((SCPClient)thinlet).refreshDirRemoteAction();
			}
		
			// need to call the close
			this.close();
		}
	}
	
	/**
	 * Close the current dialog and reset cursor to default
	 * 
	 *  @see com.evveno.redbird.SCPThinDialog#close()
	 */
	public void close() {
		// The cursor is reset in finally, so the wait cursor is released even if super.close
		// throws.
		try {
			super.close();
		} finally {
			// when we close, return the cursor back to the default in finally 
			thinlet.setUserPickedCursor(null);
		}
	}
	
	/**
	 * Close cancel dialog box if work is complete.
	 */
	public void closeCancel() {
		// check that the size calc is done, as a safeguard
		// otherwise arrays may not be set correctly
		if(sizeCalcDone) {
			// need to stop worker thread
			sizeWorker.cancel(true);
			
			// need to close
			this.close();
	    }
	}	
	
	/**
	 * Sum the size of a remote directory through the client
	 * 
	 * @param dirPath
	 *            the remote directory path
	 * 
	 * @return the total size in bytes
	 */
	public long sumRemoteDirectory(String dirPath) {
		// delegate to the client
		return ((SCPClient)thinlet).sumRemoteDirectory(dirPath);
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
		
		// set cursor back to "default"
        thinlet.setUserPickedCursor(null);
        
        // size calc is done, allow closing
        thinlet.setMethod(dialog, "close", "closeCancel()", dialog, this);
        
        // set buttons back to enabled
        thinlet.setBoolean(okButton, "enabled", true);
        // Until sizeCalcDone is set on the next step, clicks on the enabled buttons are ignored by
        // the close methods.
        thinlet.setBoolean(cancelButton, "enabled", true);
        
        // done with size calc
        sizeCalcDone = true;
        
        // just to be sure, 
        thinlet.repaint();
	}
}
