/*
 * Splash dialog that, after lookup, gets its window icon and logo set from bundled images. On show
 * it starts a SplashWorker, which closes it and carries on startup.
 */
package com.evveno.redbird;

import ui.ThinletHelper;

import java.io.IOException;

public class SplashScreen extends SCPThinDialog {
    private Object mainLogo = null;

    public void lookUpXMLCompNodes() {
    	// mainLogo stays null until this runs, and setActionHandlers sets the logo icon on it.
    	this.mainLogo = thinlet.find(dialog, "mainLogo");
    	
    }
    
    public ThinletHelper getThinlet()  {
        return this.thinlet;
    } 
    
    public void setActionHandlers() {
        // Set the dialog icon
        thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/logoIcon.png", true));
        
        // Obtain and set logos
        thinlet.setIcon(mainLogo, "icon", thinlet.getIcon("/images/logo.png", true));
        
    }
    
    /**
     * Constructor
     */
    public SplashScreen(ThinletHelper parent) {
        super(parent, true ,"splashScreen.xml", "SplashScreen");
    }
    
    public void show() throws IOException {
        super.show();
        
        // The worker starts only after super.show() returns.
        new SplashWorker(this).start();
    }
}
