package com.evveno.redbird;

import com.evveno.browser.util.Tools;
import ui.ThinletHelper;

import java.io.IOException;

/**
 *Error Dialog that displays an error label with some information about the error that occured.
 *This dialog is used by the SCPClient Thinlet Application to display information about 
 *errors that occured in the Appplication 
 */
public class ErrorDialog extends SCPThinDialog{
    private Object iconLabel = null;
    private Object errorLabel;
    private Object detailsButton = null;
    private Object okButton = null;
    private Object cancelButton = null;

    private Object detailsPanel = null;
    
    private String title;
    private String message;
    
    /**
     * Tracks which layout is showing; it starts collapsed, with no details text.
     */
    private boolean detailsExpanded = false;
    /**
     * @param thinclient The parent thinlet client
     * @param title The text shown in the error label
     * @param message The text to be displayed in the details area 
     */
    public ErrorDialog(ThinletHelper thinclient, String title, String message) {
        super(thinclient, false, "ErrorDialog.xml", "ErrorDialog");
        this.title = title;
        this.message = message;
    }

	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#show()
	 */
	public void show() throws IOException {
		super.show();
		thinlet.setString(errorLabel, "text", title);
		// The message only appears in the expanded layout; the collapsed one shows just the title.
		if(detailsExpanded){
			// display the message wrapped at 60 characters in the details area
			String message = Tools.wrap(this.message, "\n", 60);
			thinlet.setString(detailsPanel, "text", message);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#lookUpXMLCompNodes()
	 */
	public void lookUpXMLCompNodes(){
        iconLabel = thinlet.find(dialog, "iconLabel");
        errorLabel = thinlet.find(dialog, "errorLabel");
        detailsButton = thinlet.find(dialog, "btn_Details");
        okButton = thinlet.find(dialog, "btn_OK");
        cancelButton = thinlet.find(dialog, "btn_Cancel");
        detailsPanel = thinlet.find(dialog, "theDetailsPanel");
	}

	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#setActionHandlers()
	 */
	public void setActionHandlers() {
		thinlet.setMethod(detailsButton, "action", "details()", dialog, this);
		thinlet.setMethod(okButton, "action", "closeCancel()", dialog, this);
		thinlet.setIcon(iconLabel, "icon", thinlet.getIcon("/images/icon_alert_error.gif", true));
	}
	
    public void details(){
    	// Toggling swaps the layout file: the dialog is closed, xul switched, and show() builds it
    	// again from the new file.
    	detailsExpanded = !detailsExpanded;
    	if(detailsExpanded){
    		super.close();
    		try{
    			xul = "ErrorDialogExpand.xml";
    			show();
    		}
    		catch(IOException e){
    			e.printStackTrace();
    		}
    		// The label is set after show() so it lands on the dialog just built.
    		thinlet.setString(detailsButton, "text", "<< Details");
    	}
    	else{
    		super.close();
    		try{
    			xul = "ErrorDialog.xml";
    			show();
    		}
    		catch(IOException e){
    			e.printStackTrace();
    		}
    		thinlet.setString(detailsButton, "text", "Details >>");
    	}
    	thinlet.repaint();
    }

    public void closeCancel() {
         close();
    }
}
