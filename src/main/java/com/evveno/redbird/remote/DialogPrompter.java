/*
 * Answers the SSH layer's questions with dialogs shown over the frame given at construction. Each
 * question builds a dialog, calls show() and reads getAnswer() straight after it. An IOException
 * from the dialog is printed, and the method then returns its own fallback: false, the caller's
 * default, or the message argument. One instance serves as both the transfer listener and the
 * prompter.
 */
package com.evveno.redbird.remote;

import ui.ThinletHelper;

import com.evveno.kex.Prompter;
import com.evveno.redbird.AskPasswordDialog;
import com.evveno.redbird.ConfirmQuestionDialog;
import com.evveno.redbird.ConfirmQuestionYesNoDialog;
import com.evveno.redbird.ErrorDialog;
import com.evveno.shell.SshSession;
import com.evveno.shell.TransferListener;

import java.io.IOException;

public class DialogPrompter implements TransferListener, Prompter {
    /**
     * This is set once in the constructor and passed as the owner of every dialog this class
     * builds.
     */
    ThinletHelper parentFrame;

    /**
     * The question "Do you want to proceed?" goes on a new line after msg. If the dialog cannot be
     * built or shown, the answer is false.
     */
    public boolean confirmProceed(String msg) {
        try {
            ConfirmQuestionYesNoDialog dialog = new ConfirmQuestionYesNoDialog(parentFrame, msg + "\nDo you want to proceed?");
            dialog.show();
            return dialog.getAnswer();
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return false;
        }
    }

    public String promptForText(String prompt, boolean isHtml) {
        return null;
    }

    public String[] selectNames(String[] names, boolean[] selected) {
        return null;
    }

    public String[] choosePaths(String prompt, String instructions, String[] fs, boolean[] selected) {
        return null;
    }


    /** Creates a prompter that shows its dialogs over the given frame. */
    public DialogPrompter(ThinletHelper parentFrame) {
        this.parentFrame = parentFrame;
    }

    public void onTransferStart(SshSession t) {
    }

    public void onTransferEnd(SshSession t) {
    }

    public void onTransferProgress(SshSession t) {
    }

    public void onTransferComplete(SshSession t) {
    }

    public void onTransferError(SshSession t, boolean disconnected) {
    }

    public void onMessage(String message) {
    }


    /**
     * The heading text is fixed and msg goes into the details. An IOException is only printed, so
     * the caller is never told that the error went unseen.
     */
    public void showError(String msg) {
        try {
            ErrorDialog ed = new ErrorDialog(parentFrame, "Error occcured: ", msg);
            ed.show();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }

    }

    /**
     * defaultValue is used only when the dialog throws IOException. The dialog itself is given
     * just the text, so defaultValue does not preselect an answer.
     */
    public boolean confirm(String text, boolean defaultValue) {
        try {
            final ConfirmQuestionYesNoDialog dialog = new ConfirmQuestionYesNoDialog(parentFrame, text);
            dialog.show();
            return dialog.getAnswer();
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return defaultValue;
        }
    }


    /** Host key questions: no unless the user answers yes. */
    public boolean confirm(String text) {
        return confirm(text, false);
    }

    /** Shows the message in an error dialog, its text in the label and in the details. */
    public void display(String message) {
        try {
            new ErrorDialog(parentFrame, message, message).show();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    /**
     * The int from ConfirmQuestionDialog is passed on unchanged, so what each value means is set
     * by that dialog, not here.
     */
    public int askChoice(String text,int  defaultValue) {
        try {
            ConfirmQuestionDialog dialog = new ConfirmQuestionDialog(parentFrame, text);
            dialog.show();
            return dialog.getAnswer();
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return defaultValue;
        }
    }


    /**
     * Both answers are fixed: this prompter never reports itself silent, and it always reports
     * itself interactive.
     */
    public boolean isSilent() {
        return false;
    }

    public String askInput(String text, String defaultValue) {
        return null;
    }

    public boolean isInteractive() {
        return true;
    }

    public String askPassword(String prompt, String title, String message) {
        try {
            AskPasswordDialog dialog = new AskPasswordDialog(parentFrame, prompt, title, message);
            dialog.show();
            return dialog.getAnswer();
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return message;
        }
    }

}
