package com.evveno.redbird;

import java.io.IOException;

/**
 * Own thread to launch browsing for a Private Key.
 */
class PrivateKeyBrowseTask implements Runnable {
    private final KeyGenWizardDialog keyGenDialog;  // The key generation dialog.

    PrivateKeyBrowseTask(KeyGenWizardDialog keyGenDialog) {
        this.keyGenDialog=keyGenDialog;
    }

    /**
     * Opens a folder browser bound to fileLocPrivateKeyTF. pathChanged runs only after getAnswer
     * returns; an IOException skips it and only prints the trace.
     */
    public void run() {
        try {
            FolderBrowserDialog browser = new FolderBrowserDialog(KeyGenWizardDialog.getThinlet(keyGenDialog),
            KeyGenWizardDialog.getThinlet(keyGenDialog).find(KeyGenWizardDialog.getDialog(keyGenDialog),"fileLocPrivateKeyTF"));
            browser.show();
            browser.getAnswer();
            // Validate the path
            keyGenDialog.pathChanged();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
