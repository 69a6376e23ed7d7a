/*
 * Asks the user to confirm deleting local files and, on OK, runs the deletion on a
 * LocalFileDeleteThread with a wait cursor. closeOK sets closing, and the overridden close()
 * ignores every close request until doCleanUpGUI clears the flag, restores the cursor, refreshes
 * the local listing and closes. deleteRecursive removes a file, link or directory tree. The static
 * accessors expose the file list, that routine and the thinlet to other code in the package.
 */
package com.evveno.redbird;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import ui.ThinletHelper;
import util.FileCreator;

public class ConfirmFileDeleteLocalDialog extends SCPThinDialog {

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
	 * True from OK until doCleanUpGUI; while it is set, Cancel and the window's close button do
	 * nothing.
	 */
	boolean closing = false;

	public ConfirmFileDeleteLocalDialog(ThinletHelper thinlet, String[] files) {
		super(thinlet, false, "ConfirmFileDeleteDialog.xml", "ConfirmFileDeleteLocalDialog");
		this.files = files;
	}
	
	public void show() throws IOException {
		super.show();
		// set the dialogs 'lable
		if(files.length > 1)
			thinlet.setString(deletionLabel, "text", "Are you sure you want to delete these " + files.length + " local files?");
		else
			thinlet.setString(deletionLabel, "text", "Are you sure you want to delete this local file?");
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
		// Sends the window's own close event through closeCancel, so it is also blocked while a
		// delete runs.
		thinlet.setMethod(dialog, "close", "closeCancel()", dialog, this);
		thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/fileDelete-out.png", true));
	}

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
		((SCPClient)thinlet).gotoLocalPath();
		// The flag must be cleared before close(), or the override would return without closing.
		closing = false;
		close();
	}
	
	public void closeOK() {
		closing = true;
		((SCPClient)thinlet).setUserPickedCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		new LocalFileDeleteThread(this, this).start();
	}
	
	public void close() {
		// Keeps the dialog open while the delete thread is running.
		if(closing)
			return;
		super.close();
	}
	
	private static boolean deleteRecursive(File path) {
		try {
			// recurse thru directory looking for files to delete; a symbolic link is removed itself
			if( path.exists() && !path.isFile() && !java.nio.file.Files.isSymbolicLink(path.toPath()) ) {
				File[] flist = null;
				flist = FileCreator.listFiles(path);
				if(flist != null) {
					for(int i=0; i < flist.length; i++) {
						// A link to a directory fails isFile and goes to the recursive call, which
						// deletes only the link.
						if(flist[i].isFile()) {
							flist[i].delete();
							continue;
						}
						// assume it's a directory
						File dir = flist[i];
						deleteRecursive(dir);
					}
				}
			}
			// Reports only whether this path itself was removed; failures on children are ignored,
			// so a directory left non-empty returns false, and a missing path also gives false.
			return path.delete();
		} catch(Throwable e) { e.printStackTrace(); }
		// Reached only after a Throwable has been printed.
		return false;
	}

	public void closeCancel() {
		close();
	}

	static String[] getFiles(ConfirmFileDeleteLocalDialog dialog) {
		return dialog.files;
	}

	/**
	 * Lets package code delete a path through the private recursive routine.
	 */
	static boolean deletePath(File file) {
		return deleteRecursive(file);
	}

	static ThinletHelper getThinlet(ConfirmFileDeleteLocalDialog dialog) {
		return dialog.thinlet;
	}
}
