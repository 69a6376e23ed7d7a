/*
 * Shows the stored connection sessions as a tree and starts a connection to the one the user
 * picks. buildTree loads each ConnectionStore entry as a child of the root node, naming the node
 * after its integer key. Tree events go to selectAction and doubleClick, which record that name
 * and enable or disable the session buttons. closeOK saves the show-on-startup option, closes the
 * dialog, and then parses the name back into a key to look up the session and hand it to SCPClient
 * for connecting.
 */
package com.evveno.redbird;

import com.evveno.redbird.config.ConnectionSession;
import com.evveno.redbird.sshconfig.parse.ConnectionStore;
import ui.ThinletHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * The Connection Dialog lists the stored connection sessions and connects to the selected remote host.
 * The dialog is initialized with the SCPClient as it's parent 
 */
public class ConnectionDialog extends SCPThinDialog{
	
    private boolean okPressed = false;
    private Object connectButton = null;
    private Object newSessionButton = null;
    private Object deleteSessionButton = null;
    private Object sessionPropertiesButton = null;
    private Object showOnStartupCheckBox = null;
    private Object okButton = null;
    private Object cancelButton = null;

    private Object connectPanel = null;
    private Object connectionTree = null;
    private Object treeRoot = null;

    private ConnectionSessionPropertiesDialog sessionPropertiesDialog;
    
    /**
     * Name of the selected tree node, which is the store key in string form, for example "3".
     */
    private String connectionName = null;
    private ConnectionDialogKeyListener listener = null;
    
    /**
     * @param thinclient The parent thinlet client
     */
    public ConnectionDialog(ThinletHelper thinclient) {
        super(thinclient, true, "ConnectionDialog.xml", "ConnectionDialog");
    }

    /**
     * Stored as given, with no check; getConnectionName parses it later.
     */
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    /**
     * A null or non-numeric name makes new Integer throw NumberFormatException, so both give -1.
     * For example, "7" gives 7 and "abc" gives -1.
     */
    public Integer getConnectionName() {
    	try{ 
    		return new Integer(connectionName);
    	}
    	catch (NumberFormatException e) {
    		return new Integer(-1);
    	}
    }
    
	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#show()
	 */
	public void show() throws IOException {
		super.show();
		// The session buttons start disabled until a tree item is selected, and the tree is
		// rebuilt on every show.
		disableUnTillConnect(false);
		buildTree();
	}
	
	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#lookUpXMLCompNodes()
	 */
	public void lookUpXMLCompNodes(){
		connectButton = thinlet.find(dialog, "tbbConnect");
		newSessionButton = thinlet.find(dialog, "tbbNewConnectionSession");
		deleteSessionButton = thinlet.find(dialog, "tbbDeleteConnectionSession");
		sessionPropertiesButton = thinlet.find(dialog, "tbbConnectionSessionProperties");
		okButton = thinlet.find(dialog, "btn_OK");
		cancelButton = thinlet.find(dialog, "btn_Cancel");
		connectPanel = thinlet.find(dialog, "ct_panel");
		connectionTree =  thinlet.find(dialog, "ct");
		treeRoot = thinlet.find(dialog, "ctRoot");
		showOnStartupCheckBox = thinlet.find(dialog, "showConnDialogCB");
	}

	/**
	 * Method builds the current list of connection session properties into a tree and displays them
	 * in the dialog. 
	 */
	public void buildTree() {
		try{
			TreeMap cSess = ConnectionStore.getEntries();
			Set keys =  cSess.keySet();
			// The old children are removed first, so calling this again rebuilds the nodes rather
			// than adding duplicates.
			thinlet.removeAll(treeRoot); 
			// TreeMap iterates in ascending key order, so the nodes appear sorted by key.
			for(Iterator i = keys.iterator(); i.hasNext();){
				Integer key = (Integer)i.next();
				ConnectionSession cons = (ConnectionSession)cSess.get(key);
				Object node = ThinletHelper.create("node");
				thinlet.add(treeRoot, node, -1);
				// The key is stored as the node name, so selection events pass it back through
				// item.name to setConnectionName.
				thinlet.setString(node, "name", key + ""); 
	            thinlet.setString(node, "text", cons.getLabel());
	            thinlet.setIcon(node, "icon", thinlet.getIcon("/images/tree-least.png", true));
			}
		}
		catch(Throwable t){
			t.printStackTrace();
			try {
				String errorTitle = "Connection Sessions failed";
				String errorMessage = "Error occured reading connection session data:\n" + t.getMessage();
				new ErrorDialog(thinlet, errorTitle, errorMessage).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#getThinlet()
	 */
	protected ThinletHelper getThinlet() {
		return thinlet;
	}

	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#setActionHandlers()
	 */
	public void setActionHandlers() {
		// Closing the window runs the same path as Cancel, so the startup option is saved either
		// way.
		thinlet.setMethod(dialog, "close", "closeCancel()", dialog, this);
		thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
		thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);
		thinlet.setMethod(newSessionButton, "action", "loadConnectionSessionPropertiesDialog()", dialog, this);
		// The tree handlers receive the clicked item's name and text. The name carries the store
		// key.
		thinlet.setMethod(connectionTree, "action", "selectAction(item.name, item.text)", dialog, this);
		thinlet.setMethod(connectionTree, "perform", "doubleClick(item.name, item.text)", dialog, this);
		thinlet.setMethod(connectionTree, "expand", "expand(item.text)", dialog, this);
		thinlet.setMethod(connectionTree, "collapse", "collapse(item.text)", dialog, this);
		thinlet.setMethod(connectButton, "action", "closeOK()", dialog, this);
		thinlet.setMethod(sessionPropertiesButton, "action", "loadConnectionSessionPropertiesDialogWName()", dialog, this);
		thinlet.setMethod(deleteSessionButton, "action", "removeConnectionSessionProperties()", dialog, this);
		// The checkbox starts from the saved global option, and closeOK or closeCancel write it
		// back.
		thinlet.setBoolean(showOnStartupCheckBox, "selected", GlobalOptionsDialog.getShowConnOnStartup());
		listener = new ConnectionDialogKeyListener(this, this);
		// The key listener is removed again in close, so it only sees events while the dialog is
		// open.
		thinlet.addThinletEventListener(listener);
	}
	
    public void removeConnectionSessionProperties(){
    	try{
			if(getConnectionName() != null){
				ConnectionStore.getEntries();
				
				// The parsed key, or -1, goes to the confirmation dialog, which is given this
				// dialog as well.
				new ConfirmConnDeleteDialog(thinlet, getConnectionName(), this).show();
			}
		}
		catch(Throwable t){
			t.printStackTrace();
			try {
				String errorTitle = "Connection Sessions failed";
				String errorMessage = "Error occured removing connection session data:\n" + t.getMessage();
				new ErrorDialog(thinlet, errorTitle, errorMessage).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}    	
    }
    
	public void lookupConnectionSessionProperties(){
		try{
			if(getConnectionName() != null){
				TreeMap cSess = ConnectionStore.getEntries();
				Object key = getConnectionName();
				// The map is looked up with the Integer key. An unknown key, such as -1, finds
				// nothing, and no connection is attempted.
				ConnectionSession cSession = (ConnectionSession)cSess.get(key);
				if(cSession != null){
					((SCPClient)thinlet).setCurrentConnection(cSession);
					((SCPClient)thinlet).doConnection();
				}
			}
		}
		catch(Throwable t){
			t.printStackTrace();
			try {
				String errorTitle = "Connection Sessions failed";
				String errorMessage = "Error occured reading connection session data:\n" + t.getMessage();
				new ErrorDialog(thinlet, errorTitle, errorMessage).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    public void loadConnectionSessionPropertiesDialogWName(){
		if(getConnectionName() != null){
			try {
				// Opens the properties dialog for the selected key, to edit an existing session.
				sessionPropertiesDialog = new ConnectionSessionPropertiesDialog(thinlet, this, getConnectionName());
				sessionPropertiesDialog.show();
			}
			catch(Throwable t){
				t.printStackTrace();
				try {
					String errorTitle = "Connection Sessions failed";
					String errorMessage = "Error occured reading connection session data:\n" + t.getMessage();
					new ErrorDialog(thinlet, errorTitle, errorMessage).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
	public void loadConnectionSessionPropertiesDialog() {
		// Uses the constructor without a key, to create a new session.
		sessionPropertiesDialog = new ConnectionSessionPropertiesDialog(thinlet, this);
		try {
			sessionPropertiesDialog.show();
		}
		catch(Throwable t){
			t.printStackTrace();
			try {
				String errorTitle = "Connection Sessions failed";
				String errorMessage = "Error occured reading connection session data:\n" + t.getMessage();
				new ErrorDialog(thinlet, errorTitle, errorMessage).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * When true, enables OK, Connect, Delete and Properties and picks the "-out" icons. When
	 * false, it disables them and picks the "-disabled" icons, for example
	 * /images/connectsession-disabled.png. The new-session button is left as it is.
	 */
	public void disableUnTillConnect(boolean enabled){
		String end = "out";
		if(!enabled){
			end = "disabled";
		}
		thinlet.setBoolean(okButton, "enabled", enabled);
		thinlet.setIcon(connectButton, "icon", thinlet.getIcon("/images/connectsession-" + end + ".png", true));
		thinlet.setBoolean(connectButton, "enabled", enabled);
		thinlet.setIcon(deleteSessionButton, "icon", thinlet.getIcon("/images/delete-" + end + ".png", true));
		thinlet.setBoolean(deleteSessionButton, "enabled", enabled);			
		thinlet.setIcon(sessionPropertiesButton, "icon", thinlet.getIcon("/images/connectsessionprops-" + end + ".png", true));
		thinlet.setBoolean(sessionPropertiesButton, "enabled", enabled);
	}
	
	/**
	 * The name is always recorded. The buttons are enabled only when the item has non-null text.
	 */
	public void selectAction(String name, String value){
		setConnectionName(name);
		if(value != null){
			disableUnTillConnect(true);
		}
		else{
			disableUnTillConnect(false);
		}
	}
	
	public void doubleClick(String name, String value){
		setConnectionName(name);
		if(value != null){
			disableUnTillConnect(true);
		}
		else{
			disableUnTillConnect(false);
		}
		// Runs even when the item text is null. The lookup then finds a session only if the name
		// parses to a stored key.
		closeOK();
	}

	public void expand(String value){
		// Only an item with null text swaps the root icon to the open image.
		if(value == null){
			thinlet.setIcon(treeRoot, "icon", thinlet.getIcon("/images/tree-open.png", true));
		}
	}
	public void collapse(String value){
		// Only an item with null text swaps the root icon to the closed image.
		if(value == null){
			thinlet.setIcon(treeRoot, "icon", thinlet.getIcon("/images/tree-close.png", true));
		}
	}
	
	public void close(){
		// The listener is detached before the dialog itself closes.
		thinlet.removeThinletEventListener(listener);
		super.close();
	}

	public void closeOK() {
		try{
			GlobalOptionsDialog.setProperties(GlobalOptionsDialog.SHOW_CONN_ON_STARTUP, new Boolean(thinlet.getBoolean(showOnStartupCheckBox, "selected")));
			// A failure to save is only printed, and the dialog still closes and connects.
			GlobalOptionsDialog.saveGlobalProperties();
		}
		catch(IOException e){
			e.printStackTrace();
		}
        okPressed = true;
        // The dialog closes before the connection starts, so the connection runs with the dialog
        // already gone.
        close();
        lookupConnectionSessionProperties();
	}
	
	public void closeCancel() {
		okPressed = false;
		try{
			GlobalOptionsDialog.setProperties(GlobalOptionsDialog.SHOW_CONN_ON_STARTUP, new Boolean(thinlet.getBoolean(showOnStartupCheckBox, "selected")));
			GlobalOptionsDialog.saveGlobalProperties();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		close();
	}

	/**
	 * Package-private accessors that return this dialog's button handles to other classes in the
	 * package.
	 */
	static Object getOkButton(ConnectionDialog dialog) {
		return dialog.okButton;
	}

	static Object getNewSessionButton(ConnectionDialog dialog) {
		return dialog.newSessionButton;
	}
	
	static Object getSessionPropertiesButton(ConnectionDialog dialog){
		return dialog.sessionPropertiesButton;
	}
	
	static Object getDeleteSessionButton(ConnectionDialog dialog){
		return dialog.deleteSessionButton;
	}
}
