package com.evveno.redbird;

import java.io.IOException;
import ui.ThinletHelper;
import com.evveno.redbird.config.ConnectionSession;
import com.evveno.redbird.sshconfig.parse.ConnectionStore;

public class ConfirmConnDeleteDialog extends SCPThinDialog
{
    private Object iconLabel = null;
    private Object deletionLabel;
    private Object deletionLabel2;
    private Object okButton = null;
    private Object cancelButton = null;
    private Integer connectionId;

    private ConnectionDialog connectionDialog;
 
    /**
     * Creates a new instance of ConfirmConnDeleteDialog.
     */
    public ConfirmConnDeleteDialog(ThinletHelper thinlet, Integer connectionId, ConnectionDialog connectionDialog)
    {
        super(thinlet, false, "ConfirmConnDeleteDialog.xml", "ConfirmConnDeleteDialog");
        this.connectionId = connectionId;
        this.connectionDialog = connectionDialog;
    }

    /**
     * This methods displays the dialog and starts listening for ui events.
     */
    public void show() throws IOException
    {
        //draw the dialog on the screen
        super.show();

        ConnectionSession connSess = (ConnectionSession) ConnectionStore.getEntries().get(connectionId);

        thinlet.setString(deletionLabel, "text", "Are you sure you want to delete this Connection?");
        thinlet.setString(deletionLabel2, "text", connSess.getLabel());

    } // end show()

    /**
     * Looks up the ui components that are used by this class.
     */
    public void lookUpXMLCompNodes()
    {
        iconLabel          = thinlet.find(dialog, "iconLabel");
        deletionLabel      = thinlet.find(dialog, "deletionLabel");
        deletionLabel2     = thinlet.find(dialog, "deletionLabel2");
        okButton           = thinlet.find(dialog, "btn_OK");
        cancelButton       = thinlet.find(dialog, "btn_Cancel");
    }

    /**
     * Sets the method handlers to the different ui elements of the dialog.
     */
    public void setActionHandlers()
    {
        thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
        thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);

        thinlet.setIcon(iconLabel, "icon", thinlet.getIcon("/images/fileDelete-out.png", true));
        thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/fileDelete-out.png", true));
    }

    /**
     * Deletes the selected connection, closes the dialog and rebuilds the connection tree.
     */
    public void closeOK() throws IOException
    {
        ConnectionStore.removeEntry(connectionId);
        close();
        connectionDialog.buildTree();
    } // end closeOK()

    /**
     * closes this dialog
     */
    public void closeCancel()
    {
        close();
        connectionDialog.buildTree();
    } // end closeCancel()


}
