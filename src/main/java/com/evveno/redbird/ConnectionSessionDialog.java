/*
 * Shows a modal, read-only text of the current connection session's details, which it gets from
 * SCPClient.buildConnectionSessionInfo. When that text is null or empty, the dialog closes at once
 * instead of showing an empty box. Its one button closes it.
 */
package com.evveno.redbird;

import ui.ThinletHelper;

import java.io.IOException;

/**
 * A Dialog that displays some information about the connection session you have established
 */
public class ConnectionSessionDialog extends SCPThinDialog{
	
    private Object closeButton = null;

    private Object sessionInfoText = null;
    
    public ConnectionSessionDialog(ThinletHelper thinclient) {
        super(thinclient, true, "ConnectionSessionDialog.xml", "ConnectionSessionDialog");
    }

	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#show()
	 */
	public void show() throws IOException {
		super.show();
		
		String sessionInfo = ((SCPClient)thinlet).buildConnectionSessionInfo();
		// A null or zero-length result closes the dialog right after super.show has opened it.
		if(sessionInfo != null && sessionInfo.length() > 0){
			thinlet.setString(sessionInfoText, "text", sessionInfo);
		}
		else{
			closeCancel();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#lookUpXMLCompNodes()
	 */
	public void lookUpXMLCompNodes(){
		closeButton = thinlet.find(dialog, "btn_Close");
		sessionInfoText = thinlet.find(dialog, "txta_QUESTION");
	}

	/* (non-Javadoc)
	 * @see com.evveno.redbird.SCPThinDialog#setActionHandlers()
	 */
	public void setActionHandlers() {
		thinlet.setMethod(closeButton, "action", "closeCancel()", dialog, this);
		thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/secured.png", true));
	}
	
	public void closeCancel() {
		close();
	}

}
