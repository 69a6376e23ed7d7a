/*
 * Shows a modal folder picker: a tree of the filesystem roots that loads each directory's children
 * only when a node is expanded, a text field holding the active path, and a go button that opens
 * the tree down to a typed path. Tree nodes keep their full path in the "name" property and show
 * the short name in "text". Every unexpanded folder carries one "*FAKED*" child so the tree draws
 * it as expandable, and expanding swaps that placeholder for a fresh listing. OK copies the active
 * path into the caller's result field, and getAnswer lets another thread block until OK or Cancel
 * and then read the choice.
 */
package com.evveno.redbird;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import com.evveno.browser.IconEntry;
import com.evveno.browser.NavigationHistory;
import com.evveno.browser.util.Tools;
import ui.ThinletHelper;

public class FolderBrowserDialog extends SCPThinDialog
{
	private FolderBrowserKeyListener eventHandler = null;
	/**
	 * Handshake flag between the close handlers and getAnswer: true while no answer is pending.
	 * closeOK or closeCancel set it false, and getAnswer sets it back once it has read the result,
	 * so a second close waits until the first answer is taken.
	 */
	private boolean ready=true;
	private boolean confirmed = false;
	private Object okButton = null;
	private Object cancelButton = null;
	private Object dirTextField = null;
	private Object gotoButton = null;
	private Object folderTree = null;
	/**
	 * Path of the selected tree node or the last folder navigated to; null when the "Local
	 * Filingsystem" entry or nothing is selected.
	 */
	private String activePath = null;
	NavigationHistory pathHistory = new NavigationHistory();
	/**
	 * When true, the next successful gotoPath adds nothing to pathHistory; gotoPath clears the
	 * flag again.
	 */
	private boolean skipHistory = false;
	Object resultField = null;

	/**
	 * FolderBrowserDialog Constructor
	 * 
	 * @param parent
	 * @param resultField text field that receives the chosen path
	 */
	public FolderBrowserDialog(ThinletHelper parent, Object resultField)
	{
		super(parent, true, "FolderBrowserDialog.xml","FolderBrowserDialog");
		xul = "FolderBrowserDialog.xml";
		this.resultField = resultField;
	}

	public boolean isCloseStatus()
	{
		return confirmed;
	}

	public void setXUL(String src)
	{
		xul = src;
	}

	/**
	 * Builds the root nodes, then opens the tree at the nearest existing ancestor of the path
	 * already in the result field. Example: for "/data/new/sub" where only "/data" exists, the
	 * loop climbs to "/data", gotoPath expands to it, and the field text is then set back to the
	 * full typed path. If no ancestor exists, the tree stays at the roots.
	 */
	public void show() throws IOException
	{
		super.show();
		loadRoots();
		String strDest = thinlet.getString(resultField, "text");
		if (strDest != null && strDest.length() > 0) {
			File f = new File(strDest);
			while (!f.exists()) {
				f = f.getParentFile();
				if (f == null) return;
			}
			thinlet.setString(dirTextField, "text", f.toString());
			gotoPath();
			thinlet.setString(dirTextField, "text", strDest);
		}
	}

	/**
	 * Toggles the selected node: flips its expanded flag and runs the matching handler, which
	 * rebuilds its children.
	 */
	public void doubleClickLocalTree(String name, String text)
	{
		Object selItem = thinlet.getSelectedItem(folderTree);
		if (selItem != null)
		{
			String path = thinlet.getString(selItem, "name");
			if (thinlet.getBoolean(selItem, "expanded"))
			{
				thinlet.setBoolean(selItem, "expanded", false);
				collapseTree(path, text);
			} else
			{
				thinlet.setBoolean(selItem, "expanded", true);
				expandTree(path, text);
			}
		}
	}

	/**
	 * Works on the tree's selected item, not on the name argument, so callers must select the node
	 * first. The drive-list label rebuilds the whole tree; any other node has its children,
	 * placeholder included, replaced by the current directory listing.
	 */
	public void expandTree(String name, String text)
	{
		Object selItem = thinlet.getSelectedItem(folderTree);
		if (selItem != null)
		{
			String path = thinlet.getString(selItem, "name");

			if (isFilingSystemRoot(path))
			{
				loadRoots();
			}
			else
			{
				thinlet.removeAll(selItem);

				// Add the list
				File currFile = new File(path);

				File[] files = currFile.listFiles();

				// listFiles gives null when the path is not a readable directory; the node is then
				// left with no children, since the placeholder was already removed.
				if (files == null)
					return;

				for (int i = 0; i < files.length; i++)
				{
					if (files[i].isDirectory())
					{
						String pathname = files[i].getAbsolutePath();
						String filename = files[i].getName();
						String icon = "/images/folder.gif";

						Object item = addFolderNode(selItem, pathname, filename, icon);
						// Placeholder child so the new folder shows as expandable without being
						// listed yet.
						addFolderNode(item, "*FAKED*", "*FAKED*", icon);
					} else
					{
						String pathname = files[i].getAbsolutePath();
						String filename = files[i].getName();
						IconEntry iconEntry = ((SCPClient) thinlet).getExtensionData(filename);
						Image imgFile = ((SCPClient) thinlet).getFileNameImage(files[i], iconEntry, true);

						// Files whose icon lookup gives nothing get the generic unknown icon.
						if (imgFile == null)
							imgFile = thinlet.getIcon("/icons/16x16/unknown-16x16.png", true);

						addFileNode(selItem, pathname, filename, imgFile);
					}
				}
				// Filesystem roots keep their drive icon; other folders switch to the open-folder
				// icon.
				if (!isRootPath(path)) thinlet.setIcon(selItem, "icon", thinlet.getIcon("/images/openFolder.gif", true));
			}
		}
	}

	/**
	 * Opens the tree from the filesystem root down to path, one level at a time. Example:
	 * "/home/user" yields "/home/user", "/home", "/", reversed to "/", "/home", "/home/user"; each
	 * node is found by its name, made the only selection and expanded, and expanding it creates
	 * the node for the next level. A file path goes to its parent folder; a missing path does
	 * nothing.
	 */
	public void expandTreePath(String path)
	{
		File f = new File(path);
		if (f.exists()) {
			if (f.isDirectory()) {
				ArrayList paths = new ArrayList();
				paths.add(f.getAbsolutePath());
				File par = f;
				while ((par = par.getParentFile()) != null)
					paths.add(par.getAbsolutePath());
				String[] paths2 = (String[])paths.toArray(new String[0]);
				Tools.reverse(paths2);
				for (int i = 0; i < paths2.length; i++) {
					Object selItem = thinlet.getSelectedItem(folderTree);
					Object node = thinlet.find(folderTree, paths2[i]);
					// expandTree reads the selection, so the previous node is deselected before
					// the target is selected.
					if (selItem != null) thinlet.setBoolean(selItem, "selected", false);
					thinlet.setBoolean(node, "expanded", true);
					thinlet.setBoolean(node, "selected", true);
					expandTree(paths2[i], "");
					activePath = paths2[i];
				}
			}
			else {
				expandTreePath(f.getParentFile().getAbsolutePath());
			}
		}
	}

	/**
	 * Navigates to the text-field path if it exists, makes it the active path and records it in
	 * pathHistory unless skipHistory is set.
	 */
	public void gotoPath() {
		String dstPath = thinlet.getString(dirTextField, "text");
		if (dstPath != null && !dstPath.equals("")) {
			File f = new File(dstPath);
			if (f != null && f.exists()) {
				// "." and ".." segments are dropped, so each ancestor names a node of the tree.
				dstPath = f.getAbsoluteFile().toPath().normalize().toString();
				expandTreePath(dstPath);
				setActiveLocalPath(dstPath);
				if (!skipHistory)
					pathHistory.add(dstPath);
				skipHistory = false;
			}
		}
	}

	/**
	 * Blocks the caller until closeOK or closeCancel clears ready, then resets the flag and
	 * returns the active path, or an empty string after a cancel. The notifyAll releases any close
	 * handler still waiting for this answer to be taken.
	 */
	public synchronized String getAnswer(){
		while(ready) {
		try {
		wait();
		} catch (InterruptedException e) { }
		}
		ready = true;
		String answer = getActiveLocalPath();
		if (!confirmed)
			answer = "";
		notifyAll();
		return answer;
	}

	/**
	 * Replaces the node's children with one placeholder so the next expand lists the folder
	 * afresh; file nodes are left as they are.
	 */
	public void collapseTree(String name, String text)
	{
		Object selItem = thinlet.getSelectedItem(folderTree);
		if (selItem != null)
		{
			String path = thinlet.getString(selItem, "name");
			if (isFilingSystemRoot(path))
			{
				loadRoots();
			}
			else
			{
				File currFile = new File(path);

				if (currFile.isFile())
					return;

				thinlet.removeAll(selItem);

				// Add the dummy
				String pathname = "*FAKED*";
				String filename = "*FAKED*";
				String icon = "/images/folder.gif";

				addFolderNode(selItem, pathname, filename, icon);
				// Drive roots keep their drive icon; other folders get the closed-folder icon
				// back.
				if (!isRootPath(path)) thinlet.setIcon(selItem, "icon", thinlet.getIcon(icon, true));
			}
		}
	}

	/**
	 * Resolves the dialog's widgets by name; setActionHandlers binds to these fields, so this
	 * lookup has to run first.
	 */
	public void lookUpXMLCompNodes()
	{
		okButton = thinlet.find(dialog, "btn_OK");
		cancelButton = thinlet.find(dialog, "btn_Cancel");
		dirTextField = thinlet.find("folderBrowserDirTextfeild");
		gotoButton = thinlet.find("folderBrowserDirGoto");
		folderTree = thinlet.find("folderBrowserDirTree");

	}

	/**
	 * Wires tree and button events to this object, and closing the window counts as Cancel. The
	 * key listener registered here is removed again in close().
	 */
	public void setActionHandlers()
	{
		thinlet.setMethod(dialog, "close", "closeCancel()", dialog, this);
		thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
		thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);
		// Set the Event Handler for the folder tree
		thinlet.setMethod(folderTree, "action", "selectActionTree(this.name, item.text)", this, this);
		thinlet.setMethod(folderTree, "perform", "doubleClickLocalTree(this.name, item.text)", this, this);
		thinlet.setMethod(folderTree, "expand", "expandTree(this.name, item.text)", this, this);
		thinlet.setMethod(folderTree, "collapse", "collapseTree(this.name, item.text)", this, this);
		thinlet.setMethod(gotoButton, "action", "gotoPath()", this, this);
		thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/fileExplorer.png", true));
		eventHandler = new FolderBrowserKeyListener(this,this); 
		thinlet.addThinletEventListener(eventHandler);
	}

	/**
	 * Single click: makes the selected node's path active and records it in history, whether it is
	 * a folder or a file. The drive-list label or an empty selection clears the active path and
	 * the text field.
	 */
	public void selectActionTree(String name, String text)
	{
		Object selItem = thinlet.getSelectedItem(folderTree);
		if (selItem != null)
		{
			String path = thinlet.getString(selItem, "name");
			// Check if it is the filing system root entry
			if (isFilingSystemRoot(path))
			{
				setActiveLocalPath(null);
			} else
			{
				setActiveLocalPath(path);
				pathHistory.add(path);
			}
		}
		else
			setActiveLocalPath(null);
	}

	/**
	 * @param path
	 * @return true if the path is the "Local Filingsystem" root entry
	 */
	private boolean isFilingSystemRoot(String path)
	{
		boolean handled = false;
		if ("Local Filingsystem".equals(path))
		{
			handled = true;
		}
		return handled;
	}

	public String getActiveLocalPath()
	{
		return activePath;
	}

	public void setActiveLocalPath(String activePath)
	{
		this.activePath = activePath;
		if (this.activePath == null)
			thinlet.setString(dirTextField, "text", "");
		else
			thinlet.setString(dirTextField, "text", this.activePath);
	}

	/**
	 * True when path equals the absolute path of one of the filesystem roots, which is how
	 * loadRoots names drive nodes.
	 */
	private boolean isRootPath(String path)
	{
		File[] drives = File.listRoots();
		for (int i = 0; i < drives.length; i++)
		{
			if (drives[i].getAbsolutePath().equals(path))
				return true;
		}
		return false;
	}

	/**
	 * Load all roots
	 */
	private void loadRoots()
	{
		// Clears the tree and adds the expanded "Local Filingsystem" label with one child per
		// filesystem root, each given a placeholder so it expands lazily. An exception is printed
		// and leaves the tree partly built.
		try
		{
			String pathname;
			String folderName;
			String icon;

			thinlet.removeAll(folderTree);

			// Create the local filing system root entry

			pathname = "Local Filingsystem";
			folderName = "Local Filingsystem";
			icon = "/images/mycomputer.gif";

			Object rootNode = addFolderNode(folderTree, pathname, folderName, icon);
			thinlet.setBoolean(rootNode, "expanded", true);

			File[] drives = File.listRoots();

			for (int i = 0; i < drives.length; i++)
			{
				pathname = drives[i].getAbsolutePath();
				folderName = drives[i].getAbsolutePath();
				icon = "/images/cdrive.gif";
				Object item = addFolderNode(rootNode, pathname, folderName, icon);
				addFolderNode(item, "*FAKED*", "*FAKED*", icon);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Leaf node for a file, marked expanded and given no children, with its full path in "name".
	 */
	private Object addFileNode(Object parent, String path, String name, Image imageFile)
	{
		Object currNode;
		currNode = ThinletHelper.create("node");
		thinlet.add(parent, currNode, -1);
		thinlet.setString(currNode, "text", name);
		thinlet.setString(currNode, "name", path);
		thinlet.setBoolean(currNode, "expanded", true);
		thinlet.setIcon(currNode, "icon", imageFile);
		return currNode;
	}

	/**
	 * Folder node starts collapsed; callers add the placeholder child that makes it expandable.
	 */
	private Object addFolderNode(Object parent, String path, String name, String iconName)
	{
		Object currNode;
		currNode = ThinletHelper.create("node");
		thinlet.add(parent, currNode, -1);
		thinlet.setString(currNode, "text", name);
		thinlet.setString(currNode, "name", path);
		thinlet.setBoolean(currNode, "expanded", false);
		thinlet.setIcon(currNode, "icon", thinlet.getIcon(iconName, true));
		return currNode;
	}

	/**
	 * Waits while a previous answer is still unread, then marks the dialog confirmed, writes the
	 * active path into the result field and closes, waking getAnswer.
	 */
	public synchronized void closeOK()
	{
		while (!ready) {
		try {
		wait();
		} catch (InterruptedException e) { }
		}
		ready = false;
		confirmed = true;
		thinlet.setString(resultField, "text", getActiveLocalPath());
		close();
		notifyAll();
	}

	/**
	 * Same handshake as closeOK but leaves the result field untouched, so getAnswer returns an
	 * empty string.
	 */
	public synchronized void closeCancel()
	{
		while (!ready) {
		try {
		wait();
		} catch (InterruptedException e) { }
		}
		ready = false;
		confirmed = false;
		close();
		notifyAll();
	}
	
	/**
	 * Unregisters the key listener added in setActionHandlers before the dialog itself closes.
	 */
	public void close(){
		thinlet.removeThinletEventListener(eventHandler);
		super.close();
	}
	
	protected ThinletHelper getThinlet()
	{
		return thinlet;
	}


} //class end
