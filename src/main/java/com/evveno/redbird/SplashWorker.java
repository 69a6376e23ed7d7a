/*
 * After a one-second delay, closes the splash screen and picks the next step: the license wizard
 * when no license has been validated, otherwise the connection dialog if the global option asks
 * for it. The wizard is built in the constructor, on the thread that creates the worker.
 */
package com.evveno.redbird;

import EDU.oswego.cs.dl.util.concurrent.misc.SwingWorker;

import java.io.IOException;

public class SplashWorker extends SwingWorker {
    private SplashScreen splash;
    private LicenseWizardDialog licenseWizard;
    
    public SplashWorker(final SplashScreen parent) {
        super();
        this.splash = parent; 
        this.licenseWizard = new LicenseWizardDialog(this.splash.getThinlet());
    }
    
    public void licenseAction() {
        try {
            licenseWizard.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    protected Object construct() throws InterruptedException  {
        Thread.currentThread().sleep(1000);
        splash.close();
        if (!LicenseWizardDialog.isValidatedLicense)
            licenseAction();
        else {
            if (GlobalOptionsDialog.getShowConnOnStartup())
                ((SCPClient)this.splash.getThinlet()).loadConnectDialog();
        }
        return "DONE";
    }
    
    protected void finished() {
        // Nothing to do
    }
}
