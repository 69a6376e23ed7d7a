/*
 * Runs key pair generation on its own thread while the wizard's progress bar updates. It disables
 * Next, Back and Cancel and sets a wait cursor. It then builds a SeedingRandom from device
 * sources, the dialog's seed file, a time source and the local pool, reporting to the progress bar
 * and entropy log. It draws seed bytes for an ArcFourRandom and stores the generated pair on the
 * dialog. The dialog's state value carries the outcome: 1 means setup finished, and the finally
 * block reads it to decide whether Next is re-enabled before resetting it to 0.
 */
package com.evveno.redbird;

import com.evveno.security.core.RandomBytesStream;
import com.evveno.util.ArcFourRandom;
import com.evveno.util.SeedingRandom;

import java.awt.Cursor;

/**
 * Worker class to separate out the generation of the keys to allow the progress bar
 * to do its thing.
 */
class KeyGenWorker implements Runnable {
    private final KeyGenWizardDialog dialog; // The dialog.

    KeyGenWorker(KeyGenWizardDialog dialog) {
        this.dialog=dialog;
    }

    public void run() {
        try {

            // Disable the buttons
            KeyGenWizardDialog.setState(dialog,0);
            // Controls are looked up by name within the dialog's root. Each one disabled here is
            // re-enabled in finally, whatever the outcome.
            KeyGenWizardDialog.getThinlet(dialog).setBoolean(KeyGenWizardDialog.getThinlet(dialog).find(KeyGenWizardDialog.getDialog(dialog),"btn_NEXT"),"enabled",false);
            KeyGenWizardDialog.getThinlet(dialog).setBoolean(KeyGenWizardDialog.getThinlet(dialog).find(KeyGenWizardDialog.getDialog(dialog),"btn_BACK"),"enabled",false);
            KeyGenWizardDialog.getThinlet(dialog).setBoolean(KeyGenWizardDialog.getThinlet(dialog).find(KeyGenWizardDialog.getDialog(dialog),"btn_CANCEL"),"enabled",false);
            // The finally block clears the wait cursor.
            KeyGenWizardDialog.getThinlet(dialog).setUserPickedCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Set up the seeder...
            SeedingRandom seeder = new SeedingRandom("/dev/random", "/dev/urandom");
            // Attach a progress bar
            seeder.setProgressBar(new KeyGenProgressBar(KeyGenWizardDialog.getThinlet(dialog),KeyGenWizardDialog.getProgressBar(dialog),100000));
            // Attach a seed file.
            seeder.addSeedFile(KeyGenWizardDialog.getSeedFile(dialog));
            // Attach a Time source
            seeder.addTimeSource(9999,SeedingRandom.defaultTimeSource());
            // Attach the local threaded pool
            seeder.attachLocalPool();
            // Attach a method to log the entropy gathering.
            seeder.setEntropyLog(KeyGenWizardDialog.getEntropyLog(dialog));

            if (KeyGenWizardDialog.getState(dialog)==0) {
                // State 1 records that seeding setup finished without throwing. The generation
                // step below runs only in state 1.
                KeyGenWizardDialog.setState(dialog,1);
            }

        // Generate The Key
        if (KeyGenWizardDialog.getState(dialog)==1) {
            KeyGenWizardDialog.getThinlet(dialog).setInteger(KeyGenWizardDialog.getProgressBar(dialog), "value", 100);
            KeyGenWizardDialog.getThinlet(dialog).setString(KeyGenWizardDialog.getThinlet(dialog).find(KeyGenWizardDialog.getDialog(dialog),"statusLabel"),"text","Generating Key..... Please wait!!!");
            // 200 seed bytes from the seeder become a byte stream that feeds ArcFourRandom, and
            // that generator is handed to generateKeyPair. A throw here lands in catch and the
            // pair is never stored.
            KeyGenWizardDialog.setKeyPair(dialog,KeyGenWizardDialog.generateKeyPair(dialog,new ArcFourRandom(new RandomBytesStream(seeder.generateSeed(200)))));
        }

        } catch (Throwable failure) {
            // No key pair was made, so Next stays disabled below.
            KeyGenWizardDialog.setState(dialog,0);
            failure.printStackTrace();
            // A throwable with a null message still gets an error dialog, showing the fixed
            // "Unknown Reason!" text.
            if (failure.getMessage()!=null) {
                KeyGenWizardDialog.showError(dialog,"Key Pair Generation Failed for reason :\n "+failure.getMessage());
            } else
                KeyGenWizardDialog.showError(dialog,"Key Pair Generation Failed for reason :\n Unknown Reason!");
        } finally {
            // Re enable the buttons!
            KeyGenWizardDialog.getThinlet(dialog).setUserPickedCursor(null);
            // Next is enabled only when the state is still 1, which happens only if nothing
            // reached the catch block. For example, a failed seed read leaves the state at 0, so
            // Next stays off.
            KeyGenWizardDialog.getThinlet(dialog).setBoolean(KeyGenWizardDialog.getThinlet(dialog).find(KeyGenWizardDialog.getDialog(dialog),"btn_NEXT"),"enabled",
                    KeyGenWizardDialog.getState(dialog)==1?true:false);
            // Back and Cancel are restored after both success and failure, so the user can always
            // leave the step.
            KeyGenWizardDialog.getThinlet(dialog).setBoolean(KeyGenWizardDialog.getThinlet(dialog).find(KeyGenWizardDialog.getDialog(dialog),"btn_BACK"),"enabled",true);
             KeyGenWizardDialog.getThinlet(dialog).setBoolean(KeyGenWizardDialog.getThinlet(dialog).find(KeyGenWizardDialog.getDialog(dialog),"btn_CANCEL"),"enabled",true);
            // Spaces blank the status label set during generation.
            KeyGenWizardDialog.getThinlet(dialog).setString(KeyGenWizardDialog.getThinlet(dialog).find(KeyGenWizardDialog.getDialog(dialog),"statusLabel"),"text","   ");
        // Reset the state machine
        KeyGenWizardDialog.setState(dialog,0);
        }
    }
}
