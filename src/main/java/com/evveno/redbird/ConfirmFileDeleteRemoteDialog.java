/*
 * Asks the user to confirm deleting remote files and, on OK, hands the work to a
 * RemoteFileDeleteThread with a wait cursor. The closing flag makes the overridden close() ignore
 * Cancel and window-close requests while that runs. doCleanUpGUI clears the flag, restores the
 * default cursor, refreshes the remote listing and then closes. details() swaps between a
 * collapsed and an expanded XML layout, and the expanded one lists the files.
 */
package com.evveno.redbird;

import java.awt.Cursor;
import java.io.IOException;
import ui.ThinletHelper;

public class ConfirmFileDeleteRemoteDialog extends SCPThinDialog {

	// ui controls
	private Object iconLabel = null;
	private Object deletionLabel;
	private Object detailsButton = null;
	private Object okButton = null;
	private Object cancelButton = null;
	private Object detailsPanel = null;
	
	private String[] files;
	private boolean expanded = false;
	
	/**
	 * Set by closeOK and cleared only in doCleanUpGUI; while it is true, close() does nothing.
	 */
	boolean closing = false;

	public ConfirmFileDeleteRemoteDialog(ThinletHelper thinlet, String[] files) {
		super(thinlet, false, "ConfirmFileDeleteDialog.xml", "ConfirmFileDeleteRemoteDialog");
		this.files = files;
	}
	
	/**
	 * The count decides between the plural and singular prompt; the file list is written only in
	 * the expanded layout.
	 */
	public void show() throws IOException {
		super.show();
		// set the dialogs 'label
		if(files.length > 1)
			thinlet.setString(deletionLabel, "text", "Are you sure you want to delete these " + files.length + " remote files?");
		else
			thinlet.setString(deletionLabel, "text", "Are you sure you want to delete this remote file?");
		// see if need to set the details
		if(expanded) {
			String xfiles = "";
			for(int i=0; i < files.length; i++)
				xfiles = xfiles + files[i] + "\n";
			thinlet.setString(detailsPanel, "text", xfiles);
		}
	}

	public void lookUpXMLCompNodes() {
		iconLabel = thinlet.find(dialog, "iconLabel");
		deletionLabel = thinlet.find(dialog, "deletionLabel");
		detailsButton = thinlet.find(dialog, "btn_Details");
		okButton = thinlet.find(dialog, "btn_OK");
		cancelButton = thinlet.find(dialog, "btn_Cancel");
		detailsPanel = thinlet.find(dialog, "theDetailsPanel");
	}

	public void setActionHandlers() {
		thinlet.setMethod(detailsButton, "action", "details()", dialog, this);
		thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
		thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);
		// Sends the window's close event through closeCancel so that it respects the closing flag.
		thinlet.setMethod(dialog, "close", "closeCancel()", dialog, this);
		thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/fileDelete-out.png", true));
	}

	/**
	 * Closes the dialog and shows it again from the other XML layout, then flips the button text
	 * to match.
	 */
	public void details() {
		expanded = !expanded;
		if(expanded) {
			super.close();
			try {
				xul = "ConfirmFileDeleteDialogExpand.xml";
				show();
			} catch (IOException e) {
				// ignore
				e.printStackTrace();
			}
			// Switch to Hide details
			thinlet.setString(detailsButton, "text", "<< Details");
		} else {
			super.close();
			try {
				xul = "ConfirmFileDeleteDialog.xml";
				show();
			} catch (IOException e) {
				// ignore
				e.printStackTrace();
			}
			// Switch to Show details
			thinlet.setString(detailsButton, "text", "Details >>");
		}
		thinlet.repaint();
	}
	
	public void doCleanUpGUI() {
		((SCPClient)thinlet).setUserPickedCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		((SCPClient)thinlet).gotoRemotePath();
		// Cleared first, because close() returns early while it is set.
		closing = false;
		close();
	}
	
	public void closeOK() {
		closing = true;
		((SCPClient)thinlet).setUserPickedCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		new RemoteFileDeleteThread(this, this).start();
	}
	
	public void close() {
		if(closing)
			return;
		super.close();
	}

	public void closeCancel() {
		close();
	}

	/**
	 * Static accessors that give package code the private file list and the thinlet.
	 */
	static String[] getFiles(ConfirmFileDeleteRemoteDialog dialog) {
		return dialog.files;
	}

	static ThinletHelper getThinlet(ConfirmFileDeleteRemoteDialog dialog) {
		return dialog.thinlet;
	}
}
