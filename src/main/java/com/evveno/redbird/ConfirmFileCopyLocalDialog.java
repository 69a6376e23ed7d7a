/*
 * Asks the user to confirm copying files to a destination, optionally with extra settings, and on
 * OK fills in the supplied TransferJob and asks the client to start it. The dialog is built from
 * one of two XML layouts. details() closes it and shows it again with the other layout, so control
 * values and an edited destination are kept in instance fields across the switch. saveControls
 * reads the controls into those fields and restoreControls writes them back. closeOK turns the
 * fields into one CopyParams that is shared by the job and its direct children.
 */
package com.evveno.redbird;

import java.io.IOException;
import java.util.ArrayList;
import ui.ThinletHelper;
import com.evveno.redbird.remote.CopyParams;
import com.evveno.redbird.remote.TransferJob;
import util.StringSplitter;

public class ConfirmFileCopyLocalDialog extends SCPThinDialog {
	
	// GUI Components
	private Object iconLabel = null;
	private Object copyLabel = null;
	/**
	 * Editable destination choice; closeOK writes its text into the job, not the destination
	 * field.
	 */
	private Object copyCBTo = null;
	private Object detailsButton = null;
	private Object okButton = null;
	private Object cancelButton = null;
	// properties
	private Object transferModeSB = null;
	/**
	 * Semicolon-separated extension list; disableTransferModeSB enables it only while the
	 * automatic mode is selected.
	 */
	private Object transferFilterTxt = null;
	private Object preserveTimeStampCB = null;
	private Object replaceIllegalCharactersCB = null;
	private Object ownerReadCB = null;
	private Object ownerWriteCB = null;
	private Object ownerExecuteCB = null;
	private Object groupReadCB = null;
	private Object groupWriteCB = null;
	private Object groupExecuteCB = null;
	private Object otherReadCB = null;
	private Object otherWriteCB = null;
	private Object otherExecuteCB = null;
	private Object setUIDCB = null;
	private Object setGIDCB = null;
	private Object stickyBitCB = null;
	/**
	 * When this box is unticked, saveControls skips the permission boxes and closeOK builds
	 * CopyParams without permissions.
	 */
	private Object changePermsCB = null;
	private Object detailsPanel = null;
	
	// app locals
	private boolean detailsShown = false;
	
	/**
	 * Used only for the prompt count and the details list; the job carries what is actually
	 * transferred.
	 */
	private String[] files = null;
	private String destination = null;
	private TransferJob job = null;
	
	// save controls peristence
	private String savedDestination = "";
	/**
	 * These fields hold the values saveControls last read, and closeOK uses them, so their initial
	 * values apply if the expanded controls were never shown.
	 */
	private String transferFilter = GlobalOptionsDialog.getTextModeMatchExtensions();
	private boolean preserveTimestamp = false;
	private boolean replaceIllegalCharacters = false;
	/**
	 * Index of the selected mode-box item; it also drives disableTransferModeSB(int) after a
	 * layout switch.
	 */
	private int transferMode = 0;
	private boolean changePerms = false;
	private boolean ownerRead = false;
	private boolean ownerWrite = false;
	private boolean ownerExecute = false;
	private boolean groupRead = false;
	private boolean groupWrite = false;
	private boolean groupExecute = false;
	private boolean otherRead = false;
	private boolean otherWrite = false;
	private boolean otherExecute = false;
	private boolean setUID = false;
	private boolean setGID = false;
	private boolean stickyBit = false;

	/**
	 * Starts with the collapsed layout and the details hidden.
	 */
	public ConfirmFileCopyLocalDialog(ThinletHelper thinlet, String[] files, String destination, TransferJob job) {
		super(thinlet, false, "ConfirmFileCopyDialog.xml", "ConfirmFileCopyLocalDialog");
		this.files = files;
		this.destination = destination;
		this.job = job;
	}
	
	public void show() throws IOException {
		super.show();
		// Each show resets the destination box to the original destination, and details() puts an
		// edited value back afterwards.
		thinlet.setString(copyCBTo, "text", destination);
		if(files.length > 1)
			thinlet.setString(copyLabel, "text", "Are you sure you want to copy these " + files.length + " files?");
		else
			thinlet.setString(copyLabel, "text", "Are you sure you want to copy this file?");
		// The file list is filled only in the expanded layout, one path per line, so files a and b
		// give "a\nb\n".
		if(detailsShown) {
			String xfiles = "";
			for(int i=0; i < files.length; i++)
				xfiles = xfiles + files[i] + "\n";
			thinlet.setString(detailsPanel, "text", xfiles);
		}
	}
	
	/**
	 * Each XML layout creates new components, so the fields set here are stale after details()
	 * loads the other layout and must be looked up again for it.
	 */
	public void lookUpXMLCompNodes() {
		iconLabel = thinlet.find(dialog, "iconLabel");
		copyLabel = thinlet.find(dialog, "copyLabel");
		copyCBTo = thinlet.find(dialog, "copyCBTo");
		detailsButton = thinlet.find(dialog, "btn_Details");
		okButton = thinlet.find(dialog, "btn_OK");
		cancelButton = thinlet.find(dialog, "btn_Cancel");
		
		transferModeSB = thinlet.find(dialog, "transferModeSB");
		transferFilterTxt = thinlet.find(dialog, "autoTransferFilterTxt");
		preserveTimeStampCB = thinlet.find(dialog, "preserveTimeStampCB");
		replaceIllegalCharactersCB = thinlet.find(dialog, "replaceIllegalCharactersCB");
		ownerReadCB = thinlet.find(dialog, "ownerReadCB");
		ownerWriteCB = thinlet.find(dialog, "ownerWriteCB");
		ownerExecuteCB = thinlet.find(dialog, "ownerExecuteCB");
		groupReadCB = thinlet.find(dialog, "groupReadCB");
		groupWriteCB = thinlet.find(dialog, "groupWriteCB");
		groupExecuteCB = thinlet.find(dialog, "groupExecuteCB");
		otherReadCB = thinlet.find(dialog, "otherReadCB");
		otherWriteCB = thinlet.find(dialog, "otherWriteCB");
		otherExecuteCB = thinlet.find(dialog, "otherExecuteCB");
		setUIDCB = thinlet.find(dialog, "setUIDCB");
		setGIDCB = thinlet.find(dialog, "setGIDCB");
		stickyBitCB = thinlet.find(dialog, "stickyBitCB");
		changePermsCB = thinlet.find(dialog, "changePermsCB");
		detailsPanel = thinlet.find(dialog, "theDetailsPanel");
	}
	
	/**
	 * The settings controls exist only in the expanded layout, so they are wired and pre-filled
	 * only when detailsShown is true. The mode box passes its item text, which is why the String
	 * overload of disableTransferModeSB is the handler.
	 */
	public void setActionHandlers() {
		thinlet.setMethod(detailsButton, "action", "details()", dialog, this);
		thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
		thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);
		thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/fileCopy-out.png", true));
		// expand controls
		if(detailsShown) {
			// register action handlers for ui control
			thinlet.setMethod(transferModeSB, "action", "disableTransferModeSB(this.text)", this, this);
			// pre-select controls
			thinlet.setInteger(transferModeSB, "selected", transferMode);
			// restore other controls
			restoreControls();
		}
	}
	
	/**
	 * Writes the saved fields into newly built controls, so settings survive a collapse followed
	 * by another expand.
	 */
	private void restoreControls() {
		thinlet.setInteger(transferModeSB, "selected", transferMode);
		thinlet.setBoolean(preserveTimeStampCB, "selected", preserveTimestamp);
		thinlet.setBoolean(replaceIllegalCharactersCB, "selected", replaceIllegalCharacters);
		thinlet.setString(transferFilterTxt, "text", transferFilter);
		// permissions
		thinlet.setBoolean(changePermsCB, "selected", changePerms);
		thinlet.setBoolean(ownerReadCB, "selected", ownerRead);
		thinlet.setBoolean(ownerWriteCB, "selected", ownerWrite);
		thinlet.setBoolean(ownerExecuteCB, "selected", ownerExecute);
		thinlet.setBoolean(groupReadCB, "selected", groupRead);
		thinlet.setBoolean(groupWriteCB, "selected", groupWrite);
		thinlet.setBoolean(groupExecuteCB, "selected", groupExecute);
		thinlet.setBoolean(otherReadCB, "selected", otherRead);
		thinlet.setBoolean(otherWriteCB, "selected", otherWrite);
		thinlet.setBoolean(otherExecuteCB, "selected", otherExecute);
		thinlet.setBoolean(setUIDCB, "selected", setUID);
		thinlet.setBoolean(setGIDCB, "selected", setGID);
		thinlet.setBoolean(stickyBitCB, "selected", stickyBit);
	}
	
	/**
	 * If a lookup throws IllegalArgumentException, the fields read before it keep their new values
	 * and the rest keep their old ones.
	 */
	private void saveControls() {
		try {
			transferMode = thinlet.getInteger(transferModeSB, "selected");
			preserveTimestamp = thinlet.getBoolean(preserveTimeStampCB, "selected");
			replaceIllegalCharacters = thinlet.getBoolean(replaceIllegalCharactersCB, "selected");
			transferFilter = thinlet.getString(transferFilterTxt, "text");
			// permissions
			changePerms = thinlet.getBoolean(changePermsCB, "selected");
			// The permission values are read only while the box is ticked. Otherwise the old
			// values stay, and closeOK does not use them.
			if(changePerms) {
				ownerRead = thinlet.getBoolean(ownerReadCB, "selected");
				ownerWrite = thinlet.getBoolean(ownerWriteCB, "selected");
				ownerExecute = thinlet.getBoolean(ownerExecuteCB, "selected");
				groupRead = thinlet.getBoolean(groupReadCB, "selected");
				groupWrite = thinlet.getBoolean(groupWriteCB, "selected");
				groupExecute = thinlet.getBoolean(groupExecuteCB, "selected");
				otherRead = thinlet.getBoolean(otherReadCB, "selected");
				otherWrite = thinlet.getBoolean(otherWriteCB, "selected");
				otherExecute = thinlet.getBoolean(otherExecuteCB, "selected");
				setUID = thinlet.getBoolean(setUIDCB, "selected");
				setGID = thinlet.getBoolean(setGIDCB, "selected");
				stickyBit = thinlet.getBoolean(stickyBitCB, "selected");
			}
		}
		catch(IllegalArgumentException e) { } // no controls found
	}
	
	/**
	 * Index form: 0 (automatic) enables the filter field, and 1 or 2 disable it.
	 */
	public void disableTransferModeSB(int i) {
		if(i == 0)
			thinlet.setBoolean(transferFilterTxt, "enabled", true);
		else
			thinlet.setBoolean(transferFilterTxt, "enabled", false);
	}
	
	/**
	 * Text form: compares the item label with the automatic option's label, ignoring case; any
	 * other label disables the filter field.
	 */
	public void disableTransferModeSB(String s) {
		if("Automatic (transfer mode pick by file exstension)".equalsIgnoreCase(s))
			thinlet.setBoolean(transferFilterTxt, "enabled", true);
		else
			thinlet.setBoolean(transferFilterTxt, "enabled", false);
	}

	/**
	 * Switches layout by closing the dialog and showing it again with the other XML file. The
	 * destination text is captured before close because the new box starts at the original
	 * destination.
	 */
	public void details() {
		detailsShown = !detailsShown;
		if(detailsShown) {
			// Nothing is saved on expand because the collapsed layout has none of the settings
			// controls; restoreControls then fills the new ones from the fields.
			savedDestination = thinlet.getString(copyCBTo, "text");
			// expand the dialog
			super.close();
			try {
				xul = "ConfirmFileCopyDialogExpand.xml";
				show();
				// restore controls
				restoreControls();
				// disable controls
				disableTransferModeSB(transferMode);
			} catch (IOException e) {
				// ignore
				e.printStackTrace();
			}
			// Switch to Hide details
			thinlet.setString(detailsButton, "text", "<< Details");
			// If the user typed another destination, the original is kept as a choice and the
			// typed text is restored. For example, destination /a edited to /b gives a list item
			// /a with /b as the text.
			if((savedDestination != null) && (!savedDestination.equals(destination))) {
				Object newItem = ThinletHelper.create("choice");
				thinlet.add(copyCBTo, newItem, -1);				// add new selection
				thinlet.setString(newItem, "text", destination);// add new selection text
				thinlet.setString(copyCBTo, "text", savedDestination);
			}
		} else {
			savedDestination = thinlet.getString(copyCBTo, "text");
			// The settings must be saved before close, while the expanded controls still exist.
			saveControls();
			// collapse dialog
			super.close();
			try {
				xul = "ConfirmFileCopyDialog.xml";
				show();
			} catch (IOException e) {
				// ignore
				e.printStackTrace();
			}
			// Switch to Show details
			thinlet.setString(detailsButton, "text", "Details >>");
			// set selected destination
			if((savedDestination != null) && (!savedDestination.equals(destination))) {
				Object newItem = ThinletHelper.create("choice");
				thinlet.add(copyCBTo, newItem, -1);				// add new selection
				thinlet.setString(newItem, "text", destination);// add new selection text
				thinlet.setString(copyCBTo, "text", savedDestination);
			}
		}
		thinlet.repaint();
	}
	
	/**
	 * Maps the dialog's mode index to the job mode: 1 gives 1, 2 gives 2, and 0 or any other value
	 * gives 3 (automatic). folderTransferMode records the same choice.
	 */
	private void applyTransferMode(TransferJob xjob) {
		// Group jobs of either kind are left unchanged and keep their own mode.
		if((TransferJob.TYPE_GROUP_EXPANDED != xjob.type) && (TransferJob.TYPE_GROUP_COLLAPSED != xjob.type)) {
			// apply transfer mode to all transfers within
			if(transferMode == 1)
				xjob.transferMode = TransferJob.MODE_TEXT;
			else if(transferMode == 2)
				xjob.transferMode = TransferJob.MODE_BINARY;
			else // 0 = Automatic
				xjob.transferMode = TransferJob.MODE_AUTOMATIC; // flag for auto transfer mode
			xjob.folderTransferMode = xjob.transferMode;	// set initial transfer mode
		}
	}
	
	public void closeOK() {
		// make sure have all saved
		saveControls();
		// build copy params
		String[] filters = StringSplitter.split(transferFilter, ";", -1);
		// Each piece is trimmed, so "txt; html" yields "txt" and "html" rather than " html".
		ArrayList temp = new ArrayList(filters.length);
		for(int i=0; i < filters.length; i++)
			temp.add(filters[i].trim());
		filters = (String[])temp.toArray(new String[0]);
		CopyParams params = null;
		// Permissions go into CopyParams only if the box was ticked when the settings were last
		// saved.
		if(changePerms)
			params = new CopyParams(filters, preserveTimestamp, replaceIllegalCharacters, 
					ownerRead, ownerWrite, ownerExecute, groupRead, groupWrite, groupExecute,
					otherRead, otherWrite, otherExecute, setUID, setGID, stickyBit);
		else
			params = new CopyParams(filters, preserveTimestamp, replaceIllegalCharacters);
		
		// add it to the job
		job.options = params;
		// the destination as shown, which the user may have edited
		job.remoteDirectory = thinlet.getString(copyCBTo, "text");
		
		applyTransferMode(job);
		
		// now iterate over all sub jobs
		TransferJob[] jobs = (TransferJob[])job.children.toArray(new TransferJob[0]);
		// Only direct children are updated. Each child gets the same CopyParams object and the
		// parent's destination, and group children keep their mode.
		for(int i=0; i < jobs.length; i++) {
			jobs[i].options = params;
			jobs[i].remoteDirectory = job.remoteDirectory;
			applyTransferMode(jobs[i]);
		}
		((SCPClient)thinlet).startTransfer(job, false, false);
		close();
	}
	
	public void closeCancel() {
		close();
	}
}
