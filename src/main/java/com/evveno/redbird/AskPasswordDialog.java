package com.evveno.redbird;

import java.io.IOException;
import ui.ThinletHelper;

public class AskPasswordDialog extends SCPThinDialog
{
    private Object okButton = null;
    private Object cancelButton = null;
    private Object warningLabel = null;
    private Object usernameField = null;
    private Object passwordField = null;

    private String warning;
    private String username;
    private String password;
    private String defaultPassword;

    public static final int YES = 0;
    public static final int NO = 1;

    private int answerIndex = NO;
    private boolean answerReady = true;

    /**
     * Creates a new instance of AskPasswordDialog.
     */
    public AskPasswordDialog(ThinletHelper thinlet, String warning, String username, String password)
    {
        super(thinlet, false, "AskPasswordDialog.xml", "AskPasswordDialog");
        
        this.warning  = warning;
        this.username = username;
        this.password = password;
        this.defaultPassword = password;
    }

    /**
     * This methods displays the dialog and starts listening for ui events.
     */
    public void show() throws IOException
    {
        //draw the dialog on the screen
        super.show();

        thinlet.setString(warningLabel, "text", warning);
        thinlet.setString(usernameField, "text", username);
        thinlet.setString(passwordField, "text", password);

    } // end show()

    /**
     * Looks up the ui components that are used by this class.
     */
    public void lookUpXMLCompNodes()
    {
        warningLabel  = thinlet.find(dialog, "warningLB");
        usernameField = thinlet.find(dialog, "usernameTF");
        passwordField = thinlet.find(dialog, "passwordTF");
        okButton      = thinlet.find(dialog, "btn_OK");
        cancelButton  = thinlet.find(dialog, "btn_Cancel");
    }

    /**
     * Sets the method handlers to the different ui elements of the dialog.
     */
    public void setActionHandlers()
    {
        thinlet.setMethod(okButton, "action", "closeOK(this.name)", dialog, this);
        thinlet.setMethod(cancelButton, "action", "closeOK(this.name)", dialog, this);

        
        thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/usernameAndPassword.png", true));
    }

    /**
     * Stores the answer for the pressed button and the entered password, then closes the dialog.
     */
    public synchronized void closeOK(String btn)
    {
        final String ok     = "btn_OK";
        final String cancel = "btn_Cancel";

        while(!answerReady)
        {
            try { wait(); } catch (InterruptedException exc) { }
        }
        
        answerReady = false;
        if(ok.equals(btn))
        {
            answerIndex = YES;
        }
        else if(cancel.equals(btn))
        {
            answerIndex = NO;
        }
        
        password = thinlet.getString(passwordField, "text");

        close();
        notifyAll();
    } // end closeOK()

    public synchronized String getAnswer()
    {
        while(answerReady)
        {
            try { wait(); } catch (InterruptedException exc) { }
        }

        answerReady = true;
        notifyAll();

        if(answerIndex==0)
        {
            return password;
        }
        else
        {
            return defaultPassword;
        }
    }
    
    
}
