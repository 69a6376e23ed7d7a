/*
 * Edits and persists the client's global settings: static methods lazily load one shared
 * Properties set from the Redbird file store, answer typed lookups with built-in defaults, and
 * write the set back. The dialog part fills its widgets from those lookups in lookUpXMLCompNodes
 * and tracks the local and remote view choice in two int fields through the selector methods. On
 * OK it copies every widget value into the shared properties, saves them, clears stored session
 * passwords if storage was switched off, and pushes the view and bar settings to the main window.
 * Each static getter loads the file on first use, so reads need no prior load call.
 */
package com.evveno.redbird;

import ui.ThinletHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
 * Edit global properties of RedBird client 
 */ 
 
public class GlobalOptionsDialog extends SCPThinDialog {
    //user interface components 
    private Object showConnOnStartupCB=null; 
    private Object viewToolBarCB=null; 
    private Object viewTransferStatusBarCB=null; 
    private Object localViewLarge=null; 
    private Object localViewSmall=null; 
    private Object localViewDetails=null; 
    private Object remoteViewLarge=null; 
    private Object remoteViewSmall=null; 
    private Object remoteViewDetails=null;
    private Object autoTransferFilterField=null;
    private Object allowStorePassCB=null;
    private Object okButton=null; 
    private Object cancelButton=null; 
    //settings 
    private int localViewMode=3; 
    /**
     * Current view choice for each pane: 1 is large icons, 2 is small icons, and 3 (also the
     * fallback for any other value) is details, matching the branches in lookUpXMLCompNodes and
     * closeOK.
     */
    private int remoteViewMode=3; 
     
    /**
     * Keys in the global properties file; every value is stored as text and parsed back by the
     * getters below.
     */
    public static final String DEFAULT_LOCAL_VIEW_KEY="com.evveno.redbird.DEFAULT_LOCAL_VIEW_KEY"; 
    public static final String DEFAULT_REMOTE_VIEW_KEY="com.evveno.redbird.DEFAULT_REMOTE_VIEW_KEY"; 
    public static final String SHOW_CONN_ON_STARTUP="com.evveno.redbird.SHOW_CONN_ON_STARTUP";
    public static final String SHOW_TOOL_BAR="com.evveno.redbird.SHOW_TOOL_BAR";
    public static final String SHOW_TRANSFER_STATUS_BAR="com.evveno.redbird.SHOW_TRANSFER_STATUS_BAR";
    public static final String ALLOW_PASSWORD_STORAGE="com.evveno.redbird.ALLOW_PASSWORD_STORAGE";
    public static final String TEXT_MODE_MATCH_EXTENSIONS="com.evveno.redbird.TEXT_MODE_MATCH_EXTENSIONS";
    
    /**
     * Shared by all dialogs and static callers; stays null until loadGlobalProperties opens the
     * file, and each load replaces it with a fresh set.
     */
    private static java.util.Properties properties=null;

    /**
     * Converts the value to its text form before storing, for example Integer 2 becomes "2" and
     * Boolean true becomes "true"; values of any other type are silently ignored.
     */
    public static void setProperties(String key, Object prop) {
    	if (prop instanceof Integer) {
		    int intval=( (Integer) prop).intValue();
		    properties.setProperty(key, ""+intval);
    	} else if (prop instanceof Boolean) {
    		boolean booleanval=(Boolean)prop;
		    properties.setProperty(key, ""+booleanval);
    	} else if (prop instanceof String) {
    		String strval=(String)prop;
		    properties.setProperty(key, ""+strval);
    	}
    }
    
    /**
     * Loads the properties on the first call, then parses the stored text as an int.
     */
    public static int getDefaultLocalView() {
        Integer view=null; 
		if (properties==null) {
			try {
				loadGlobalProperties();
			    String value=(String)properties.get(DEFAULT_LOCAL_VIEW_KEY); 
			    if (value!=null) view=new Integer(value); 
			} catch (IOException e) {
		        e.printStackTrace(); 
			}
		} else {
		    String value=(String)properties.get(DEFAULT_LOCAL_VIEW_KEY); 
		    if (value!=null) view=new Integer(value); 
		}
		// 3 (details) is returned when the key is absent or the load threw IOException.
		if (view==null) return 3; 
		else return view.intValue(); 
    }
    
    /**
     * Same lookup and fallback as getDefaultLocalView, for the remote pane's key.
     */
    public static int getDefaultRemoteView() { 
		Integer view=null; 
		if (properties==null) {
			try {
				loadGlobalProperties();
			    String value=(String)properties.get(DEFAULT_REMOTE_VIEW_KEY); 
			    if (value!=null) view=new Integer(value);
			} catch (IOException e) {
		        e.printStackTrace(); 
			}
		} else {
		    String value=(String)properties.get(DEFAULT_REMOTE_VIEW_KEY); 
		    if (value!=null) view=new Integer(value); 
		}
		if (view==null) return 3; 
		else return view.intValue();	 
    }
    
    public static boolean getShowConnOnStartup() { 
    	return getBooleanProperty(SHOW_CONN_ON_STARTUP,true);
    } 

    public static boolean getShowToolBar() {
    	return getBooleanProperty(SHOW_TOOL_BAR,true);	
    }
    
    /**
     * Missing keys take the default's text, and the Boolean(String) constructor yields true only
     * for "true" ignoring case, so a stored "yes" reads as false even when the default is true.
     */
    private static boolean getBooleanProperty(String key, boolean default_value) {
		Boolean booleanval=null;
    	if (properties==null) {
			try {
				loadGlobalProperties();
			    String value=(String)properties.get(key); 
			    if (value==null) value=new Boolean(default_value).toString(); 
			    booleanval=new Boolean(value);
			} catch (IOException e) {
		        e.printStackTrace(); 
			}
		} else {
		    String value=(String)properties.get(key); 
		    if (value==null) value=new Boolean(default_value).toString(); 
		    booleanval=new Boolean(value);
		}    	
		// booleanval is still null only when loading threw, so the default covers that case too.
		if (booleanval==null) return default_value;
		else return booleanval.booleanValue();
    }
    
    public static boolean getShowTransferStatusBar() {
        return getBooleanProperty(SHOW_TRANSFER_STATUS_BAR,true);	
    }
    
    public static boolean getAllowPasswordStorage() {
    	return getBooleanProperty(ALLOW_PASSWORD_STORAGE,true);
    }
    
    public static String getTextModeMatchExtensions() {
    	String extensions=null;
    	if (properties==null) {
			try {
				loadGlobalProperties();
				extensions=(String)properties.get(TEXT_MODE_MATCH_EXTENSIONS);
			} catch (IOException e) {
		        e.printStackTrace(); 
			}
		} else {
			extensions=(String)properties.get(TEXT_MODE_MATCH_EXTENSIONS);
		}    		
		// Built-in list of semicolon-separated name patterns, used when the key has never been
		// saved.
		if (extensions==null)
			extensions="*.*html; *.htm; *.txt; *.php*; *.cgi; *.c; *.cpp; *.h; *.pas; *.bas; *.tex; *.pl; .htaccess; *.xtml; *.css; *.cfg; *.ini; *.sh; *.xml";
    	return extensions;
    }
    
	/**
	 * Writes the whole shared set, not just changed keys; a null stream from the file store means
	 * nothing is written and no error is raised.
	 */
	public static void saveGlobalProperties() throws IOException { 
	    OutputStream out=null; 
	    try { 
	    	out=com.evveno.util.RedbirdFileStore.openOutputStream(com.evveno.util.RedbirdFileStore.PROPERTIES_FILE_NAME);
	    	if (out!=null) properties.store(out,"RedBird Global Properties"); 
	    } finally {
	        // Flush and close failures are printed rather than thrown, so only errors from opening
	        // or storing reach the caller.
	        try { 
	        	if (out!=null) {
	        		out.flush(); 
	        		out.close(); 
	        	}
	        } catch (IOException e) { 
	            e.printStackTrace(); 
	        } 
	    } 
	}

	/**
	 * A null stream from the file store leaves the shared set as it was; otherwise a new set
	 * replaces it, discarding any unsaved changes made through setProperties.
	 */
	public static void loadGlobalProperties() throws IOException { 
	    InputStream in=null; 
	    try { 
	        in=com.evveno.util.RedbirdFileStore.openInputStream(com.evveno.util.RedbirdFileStore.PROPERTIES_FILE_NAME);
	        if (in!=null) {
	        	properties=new java.util.Properties();
	        	properties.load(in); 
	        }
	    } finally { 
	        try { 
	        	if (in!=null) {
	        		in.close(); 
	        	}
	        } catch (IOException e) { 
	            e.printStackTrace(); 
	        } 
	    } 
	}	
    
    
    public GlobalOptionsDialog(ThinletHelper thinlet) {
        super(thinlet,false,"GlobalOptionsDialog.xml","GlobalOptionsDialog");        
    } 
     
    public void show() throws IOException { 
        super.show();    	 
    } 

    /**
     * Must run after the dialog tree exists, since every widget is found by its name in the XML
     * layout.
     */
    public void lookUpXMLCompNodes() { 
        //get all components from panel with names 
        showConnOnStartupCB=thinlet.find(dialog,"connSessionStartupCB"); 
        viewToolBarCB=thinlet.find(dialog, "viewToolBarCB");
        viewTransferStatusBarCB=thinlet.find(dialog, "viewTransferStatusBarCB");
        localViewLarge=thinlet.find(dialog,"localViewLarge"); 
        localViewSmall=thinlet.find(dialog,"localViewSmall"); 
        localViewDetails=thinlet.find(dialog,"localViewDetails"); 
        remoteViewLarge=thinlet.find(dialog,"remoteViewLarge"); 
        remoteViewSmall=thinlet.find(dialog,"remoteViewSmall"); 
        remoteViewDetails=thinlet.find(dialog,"remoteViewDetails"); 
        autoTransferFilterField=thinlet.find(dialog,"autoTransferFilterTxt"); 
        allowStorePassCB=thinlet.find(dialog,"allowStorePassCB");
        okButton=thinlet.find(dialog,"btn_OK"); 
        cancelButton=thinlet.find(dialog,"btn_Cancel"); 
        //set default options 
        localViewMode=GlobalOptionsDialog.getDefaultLocalView(); 
        remoteViewMode=GlobalOptionsDialog.getDefaultRemoteView();         	         
        //show properties of view
        if (localViewMode==1) {//large view=1 
        	viewLocalSelect("localViewLarge");
        } else if (localViewMode==2) {
        	viewLocalSelect("localViewSmall");
        } else {//by default select details view 
        	viewLocalSelect("localViewDetails");
        } 
        if (remoteViewMode==1) {//large view=1 
            viewRemoteSelect("remoteViewLarge");
        } else if (remoteViewMode==2) {
            viewRemoteSelect("remoteViewSmall");
        } else {//by default select details view 
        	viewRemoteSelect("remoteViewDetails");
        }
        // Checkboxes and the filter field show the saved values, or the getters' defaults when
        // nothing is saved yet.
        thinlet.setBoolean(showConnOnStartupCB,"selected",getShowConnOnStartup());
        thinlet.setBoolean(viewToolBarCB,"selected",getShowToolBar());
        thinlet.setBoolean(viewTransferStatusBarCB,"selected",getShowTransferStatusBar());
        thinlet.setBoolean(allowStorePassCB, "selected", getAllowPasswordStorage());
        thinlet.setString(autoTransferFilterField, "text", getTextModeMatchExtensions());
    } 

    /**
     * Each view button passes its own component name, which the selector maps to a mode.
     */
    public void setActionHandlers() { 
        thinlet.setMethod(localViewLarge,"action","viewLocalSelect(this.name)",this,this);
        thinlet.setMethod(localViewSmall,"action","viewLocalSelect(this.name)",this,this);
        thinlet.setMethod(localViewDetails,"action","viewLocalSelect(this.name)",this,this);
        thinlet.setMethod(remoteViewLarge,"action","viewRemoteSelect(this.name)",this,this);
        thinlet.setMethod(remoteViewSmall,"action","viewRemoteSelect(this.name)",this,this);
        thinlet.setMethod(remoteViewDetails,"action","viewRemoteSelect(this.name)",this,this);
        
        // OK and Cancel bind to methods on this object.
        thinlet.setMethod(okButton,"action","closeOK()",dialog,this);
        thinlet.setMethod(cancelButton,"action","closeCancel()",dialog,this);
    } 
     
    /** 
     * Save the edited global properties and apply them 
     */ 
    public void closeOK() {
    	// Only IOException from saving is handled; the dialog closes either way.
    	try {
	    	boolean showConnOnStartup=thinlet.getBoolean(showConnOnStartupCB,"selected");
	    	boolean showToolBar=thinlet.getBoolean(viewToolBarCB,"selected");
	    	boolean showTransferStatusBar=thinlet.getBoolean(viewTransferStatusBarCB, "selected");
	    	boolean allowPassStorage=thinlet.getBoolean(allowStorePassCB, "selected");
	    	String strExtensions=thinlet.getString(autoTransferFilterField, "text");
	    	// The view modes come from the fields kept by the selectors, not from reading the
	    	// buttons again.
	    	setProperties(DEFAULT_LOCAL_VIEW_KEY, new Integer(localViewMode));
	    	setProperties(DEFAULT_REMOTE_VIEW_KEY, new Integer(remoteViewMode));
	    	setProperties(SHOW_CONN_ON_STARTUP, new Boolean(showConnOnStartup));
	    	setProperties(SHOW_TOOL_BAR, new Boolean(showToolBar));
	    	setProperties(SHOW_TRANSFER_STATUS_BAR, new Boolean(showTransferStatusBar));
	    	setProperties(ALLOW_PASSWORD_STORAGE, new Boolean(allowPassStorage));
	    	setProperties(TEXT_MODE_MATCH_EXTENSIONS, strExtensions);
	    	
			// Saving happens before any settings are applied, so the file holds the new values
			// even if applying them later fails.
			saveGlobalProperties();
			
			// Turning password storage off clears the password of every stored session and writes
			// the whole session map back.
			if (allowPassStorage==false) {
				//erase stored passwords of all sessions
				java.util.TreeMap sessions=com.evveno.redbird.sshconfig.parse.ConnectionStore.getEntries();
				java.util.Iterator keys=sessions.keySet().iterator();
				while (keys.hasNext()) {
					Integer sessionId=(Integer)keys.next();
					com.evveno.redbird.config.ConnectionSession session=(com.evveno.redbird.config.ConnectionSession)sessions.get(sessionId);
					session.setPassword(null);
					sessions.put(sessionId,session);
				}
				com.evveno.redbird.sshconfig.parse.ConnectionStore.setEntries(sessions);
			}
	    	
	    	//apply new properties
	        if (localViewMode==1) {//large view=1 
	     	        	((SCPClient)thinlet).viewLocalSelect("localViewLarge");
	     	        } else if (localViewMode==2) {
	     	        	((SCPClient)thinlet).viewLocalSelect("localViewSmall");
	     	        } else {//by default select details view 
	     	        	((SCPClient)thinlet).viewLocalSelect("localViewDetails");
	     	        } 
	     	        // The local pane was switched just above with the same mapping; the cast
	     	        // requires the helper given to the constructor to be the SCPClient main
	     	        // window, and the toolbar and status flags are re-read through the getters,
	     	        // which now return the values just set in memory.
	     	        if (remoteViewMode==1) {//large view=1 
	     	            ((SCPClient)thinlet).viewRemoteSelect("remoteViewLarge");
	     	        } else if (remoteViewMode==2) {
	     	            ((SCPClient)thinlet).viewRemoteSelect("remoteViewSmall");
	     	        } else {//by default select details view 
	     	        	((SCPClient)thinlet).viewRemoteSelect("remoteViewDetails");
	     	        }
	     	    ((SCPClient)thinlet).toogleToolbar(getShowToolBar());
	     	    ((SCPClient)thinlet).toogleStatusPane(getShowTransferStatusBar());    		
    	} catch (IOException e) {
    		// A failure to save skips the password clearing and the applying of settings.
    		showError("Global Option failed",e);	
    	}
    	close();
    }
    
    /**
     * Prints the trace to the console, then shows the exception's message, or the full stack trace
     * text when the message is null or empty.
     */
    private void showError(String title, Throwable e) {
    	ErrorDialog errorDialog;
    	try {
    		e.printStackTrace(); 
    		java.io.StringWriter sw=new java.io.StringWriter();     		
    		e.printStackTrace(new java.io.PrintWriter(sw));
    		if ((e.getMessage()!=null) && (e.getMessage().length()!=0))
    			errorDialog=new ErrorDialog(thinlet,title,e.getMessage());
    		else
    			errorDialog=new ErrorDialog(thinlet,title,sw.toString());
    		errorDialog.show();
    	} catch (Throwable ex) {
    		// Errors while showing the dialog are only printed, so error reporting cannot throw
    		// out of closeOK.
    		ex.printStackTrace();
    	}    		
    }    

    /**
     * Nothing is written, and the mode fields changed by the selectors are dropped with the
     * dialog.
     */
    public void closeCancel() {
    	//close without changing properties
    	close();
    }
    
     /** 
     * View Remote Selector 
     */ 
    public void viewRemoteSelect(String name) { 
        // Keeps exactly one of the three remote buttons selected; any unrecognised name falls
        // through to details, mode 3.
        if ("remoteViewLarge".equals(name)) { 
            thinlet.setBoolean(remoteViewLarge,"selected",true); 
            thinlet.setBoolean(remoteViewSmall,"selected",false); 
            thinlet.setBoolean(remoteViewDetails,"selected",false); 
            remoteViewMode=1; 
        } else if ("remoteViewSmall".equals(name)) { 
            thinlet.setBoolean(remoteViewLarge,"selected",false); 
            thinlet.setBoolean(remoteViewSmall,"selected",true); 
            thinlet.setBoolean(remoteViewDetails,"selected",false); 
            remoteViewMode=2; 
        } else { 
            thinlet.setBoolean(remoteViewLarge,"selected",false); 
            thinlet.setBoolean(remoteViewSmall,"selected",false); 
            thinlet.setBoolean(remoteViewDetails,"selected",true); 
            remoteViewMode=3; 
        } 
    } 
     
    /** 
     * View Local Selector 
     */ 
    public void viewLocalSelect(String name) { 
        // Local-pane counterpart of viewRemoteSelect, with the same mapping and the same details
        // fallback.
        if ("localViewLarge".equals(name)) { 
            thinlet.setBoolean(localViewLarge,"selected",true); 
            thinlet.setBoolean(localViewSmall,"selected",false); 
            thinlet.setBoolean(localViewDetails,"selected",false); 
            localViewMode=1; 
        } else if ("localViewSmall".equals(name)) { 
            thinlet.setBoolean(localViewLarge,"selected",false); 
            thinlet.setBoolean(localViewSmall,"selected",true); 
            thinlet.setBoolean(localViewDetails,"selected",false); 
            localViewMode=2; 
        } else { 
            thinlet.setBoolean(localViewLarge,"selected",false); 
            thinlet.setBoolean(localViewSmall,"selected",false); 
            thinlet.setBoolean(localViewDetails,"selected",true); 
            localViewMode=3; 
        } 
    } 
}
