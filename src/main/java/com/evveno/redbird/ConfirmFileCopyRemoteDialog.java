/*
 * Asks the user to confirm copying files into a local destination and, on OK, fills in the
 * supplied TransferJob and asks the client to start it. Like the other copy confirmation,
 * details() swaps between a collapsed and an expanded XML layout, keeping the settings and any
 * edited destination in fields across the switch. This dialog has no permission controls, uses its
 * own expanded layout, and writes the destination into localDirectory. On Windows hosts,
 * illegal-character replacement is on by default.
 */
package com.evveno.redbird;

import java.io.IOException;
import java.util.ArrayList;
import ui.ThinletHelper;
import com.evveno.redbird.remote.CopyParams;
import com.evveno.redbird.remote.TransferJob;
import util.StringSplitter;

public class ConfirmFileCopyRemoteDialog extends SCPThinDialog {
	
	// GUI Components
	private Object iconLabel = null;
	private Object copyLabel = null;
	/**
	 * Editable destination choice; its text becomes localDirectory for the job and every direct
	 * child.
	 */
	private Object copyCBTo = null;
	private Object detailsButton = null;
	private Object okButton = null;
	private Object cancelButton = null;
	// properties
	private Object transferModeSB = null;
	private Object transferFilterTxt = null;
	private Object preserveTimeStampCB = null;
	private Object replaceIllegalCharactersCB = null;
	/**
	 * Filled with the file list only when the expanded layout is shown.
	 */
	private Object detailsPanel = null;
	
	// app locals
	private boolean expanded = false;
	
	private String[] files = null;
	private String destination = null;
	private TransferJob job = null;
	
	// save controls peristence
	private String savedDestination = "";
	/**
	 * The last values read by saveControls, and the values closeOK uses, so these defaults apply
	 * if the details were never opened.
	 */
	private String transferFilter = GlobalOptionsDialog.getTextModeMatchExtensions();
	private boolean preserveTimestamp = false;
	private boolean replaceIllegalCharacters = false;
	private int transferMode = 0;

	/**
	 * Starts collapsed; files only sets the prompt and the details list.
	 */
	public ConfirmFileCopyRemoteDialog(ThinletHelper thinlet, String[] files, String destination, TransferJob job) {
		super(thinlet, false, "ConfirmFileCopyDialog.xml", "ConfirmFileCopyRemoteDialog");
		this.files = files;
		this.destination = destination;
		this.job = job;
		// if running on windows
		String os = System.getProperty("os.name");
		// A null os.name leaves replacement off; on Windows it starts ticked but can still be
		// changed in the expanded layout.
		if((os != null) && (os.toLowerCase().indexOf("windows") != -1))
			replaceIllegalCharacters = true;
	}
	
	public void show() throws IOException {
		super.show();
		// Resets the destination box on every show, and details() restores an edited value after
		// the switch.
		thinlet.setString(copyCBTo, "text", destination);
		if(files.length > 1)
			thinlet.setString(copyLabel, "text", "Are you sure you want to copy these " + files.length + " files?");
		else
			thinlet.setString(copyLabel, "text", "Are you sure you want to copy this file?");
		if(expanded) {
			String xfiles = "";
			for(int i=0; i < files.length; i++)
				xfiles = xfiles + files[i] + "\n";
			thinlet.setString(detailsPanel, "text", xfiles);
		}
	}
	
	/**
	 * Must be looked up again whenever the other layout is loaded, since each XML file builds new
	 * components.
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
		detailsPanel = thinlet.find(dialog, "theDetailsPanel");
	}
	
	/**
	 * Settings controls exist only when expanded, so they are wired and pre-selected only then.
	 */
	public void setActionHandlers() {
		thinlet.setMethod(detailsButton, "action", "details()", dialog, this);
		thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
		thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);
		thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/fileCopy-out.png", true));
		// expand controls
		if(expanded) {
			// register action handlers for ui control
			thinlet.setMethod(transferModeSB, "action", "disableTransferModeSB(this.text)", this, this);
			// pre-select controls
			thinlet.setInteger(transferModeSB, "selected", transferMode);
			// restore other controls
			restoreControls();
		}
	}
	
	private void restoreControls() {
		thinlet.setInteger(transferModeSB, "selected", transferMode);
		thinlet.setBoolean(preserveTimeStampCB, "selected", preserveTimestamp);
		thinlet.setBoolean(replaceIllegalCharactersCB, "selected", replaceIllegalCharacters);
		thinlet.setString(transferFilterTxt, "text", transferFilter);
	}
	
	/**
	 * A lookup failure (IllegalArgumentException) stops the reads at that point, and the remaining
	 * fields keep their old values.
	 */
	private void saveControls() {
		try {
			transferMode = thinlet.getInteger(transferModeSB, "selected");
			preserveTimestamp = thinlet.getBoolean(preserveTimeStampCB, "selected");
			replaceIllegalCharacters = thinlet.getBoolean(replaceIllegalCharactersCB, "selected");
			transferFilter = thinlet.getString(transferFilterTxt, "text");
		}
		catch(IllegalArgumentException e) { } // no controls found
	}
	
	/**
	 * Index 0 (automatic) enables the extension filter field, and any other index disables it.
	 */
	public void disableTransferModeSB(int i) {
		if(i == 0)
			thinlet.setBoolean(transferFilterTxt, "enabled", true);
		else
			thinlet.setBoolean(transferFilterTxt, "enabled", false);
	}
	
	/**
	 * Handler for the mode box; only the automatic option's label, compared ignoring case, enables
	 * the filter field.
	 */
	public void disableTransferModeSB(String s) {
		if("Automatic (transfer mode pick by file exstension)".equalsIgnoreCase(s))
			thinlet.setBoolean(transferFilterTxt, "enabled", true);
		else
			thinlet.setBoolean(transferFilterTxt, "enabled", false);
	}

	public void details() {
		expanded = !expanded;
		if(expanded) {
			// Captured before close because show() resets the box to the original destination.
			savedDestination = thinlet.getString(copyCBTo, "text");
			// expand the dialog
			super.close();
			try {
				xul = "ConfirmFileCopyDialogRemoteExpand.xml";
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
			// For example, /home/a edited to /home/b adds /home/a as a choice and restores /home/b
			// as the text.
			if((savedDestination != null) && (!savedDestination.equals(destination))) {
				Object newItem = ThinletHelper.create("choice");
				thinlet.add(copyCBTo, newItem, -1);				// add new selection
				thinlet.setString(newItem, "text", destination);// add new selection text
				thinlet.setString(copyCBTo, "text", savedDestination);
			}
		} else {
			savedDestination = thinlet.getString(copyCBTo, "text");
			// Saved before closing, while the expanded controls still exist to be read.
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
	 * Mode index 1 gives 1, 2 gives 2, and 0 or any other value gives 3 (automatic).
	 * folderTransferMode records the same choice.
	 */
	private void applyTransferMode(TransferJob xjob) {
		// Group jobs are skipped and keep their current mode.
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
		// Trims each piece so that spaces around ";" do not become part of an extension.
		ArrayList temp = new ArrayList(filters.length);
		for(int i=0; i < filters.length; i++)
			temp.add(filters[i].trim());
		filters = (String[])temp.toArray(new String[0]);
		CopyParams params = new CopyParams(filters, preserveTimestamp, replaceIllegalCharacters);
		// add it to the job
		job.options = params;
		// the destination as shown, which the user may have edited
		job.localDirectory = thinlet.getString(copyCBTo, "text");
		
		applyTransferMode(job);
		
		// now iterate over all sub jobs
		TransferJob[] jobs = (TransferJob[])job.children.toArray(new TransferJob[0]);
		// Only the job's direct children are visited; they share one CopyParams object.
		for(int i=0; i < jobs.length; i++) {
			jobs[i].options = params;
			jobs[i].localDirectory = job.localDirectory;
			applyTransferMode(jobs[i]);
		}
		((SCPClient)thinlet).startTransfer(job, false, true);
		close();
	}
	
	public void closeCancel() {
		close();
	}

}
