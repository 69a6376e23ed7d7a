/*
 * Asks the user to confirm moving one or more files, lets them edit the remote destination and
 * transfer options, and on OK writes those choices into a TransferJob and its child jobs before
 * handing it to the SCPClient to start. The details button switches between a short and an
 * expanded layout by closing the dialog and showing it again from another XML file. Option values
 * therefore live in the working-copy fields: readOptions copies them out of the widgets and
 * restoreOptions puts them back around each rebuild. Widgets are found by name in
 * lookUpXMLCompNodes, and the buttons are bound to methods in setActionHandlers.
 */
package com.evveno.redbird;

import java.io.IOException;
import java.util.ArrayList;
import com.evveno.redbird.remote.CopyParams;
import com.evveno.redbird.remote.TransferJob;
import util.StringSplitter;
import ui.ThinletHelper;

public class ConfirmFileMoveLocalDialog
  extends SCPThinDialog
{
  /**
   * Handles to widgets in the loaded layout, set by lookUpXMLCompNodes; the ones from
   * transferModeBox to changePermsBox are the option controls that restoreOptions fills and
   * readOptions reads.
   */
  private Object iconLabel = null;
  private Object copyLabel = null;
  private Object copyDestCombo = null;
  private Object detailsButton = null;
  private Object okButton = null;
  private Object cancelButton = null;
  private Object transferModeBox = null;
  private Object autoTransferFilterField = null;
  private Object preserveTimeStampBox = null;
  private Object replaceIllegalCharsBox = null;
  private Object ownerReadBox = null;
  private Object ownerWriteBox = null;
  private Object ownerExecuteBox = null;
  private Object groupReadBox = null;
  private Object groupWriteBox = null;
  private Object groupExecuteBox = null;
  private Object otherReadBox = null;
  private Object otherWriteBox = null;
  private Object otherExecuteBox = null;
  private Object setUIDBox = null;
  private Object setGIDBox = null;
  private Object stickyBitBox = null;
  private Object changePermsBox = null;
  private Object detailsPanel = null;
  /**
   * True while the expanded layout is shown; details() flips it before reloading, and show and
   * setActionHandlers fill the file list and option controls only when it is set.
   */
  private boolean detailsShown = false;
  /**
   * Paths listed in the details panel; a length above 1 picks the plural prompt with the count,
   * otherwise the singular one is used.
   */
  private String[] files = null;
  /**
   * Destination placed in the combo on every show, and kept as a list choice when the user types a
   * different one.
   */
  private String originalPath = null;
  /**
   * Parent job that closeOK fills in and starts; its children receive the same options and
   * destination.
   */
  private TransferJob transferJob = null;

  // working copy of copy parameters
  private String copyDestination = "";
  /**
   * Semicolon-separated extensions for automatic mode, starting from the global option and
   * replaced by the filter field's text whenever readOptions runs.
   */
  private String textModeExtensions = GlobalOptionsDialog.getTextModeMatchExtensions();
  private boolean preserveTimeStamp = false;
  private boolean replaceIllegalChars = false;
  /**
   * Index of the transfer mode selection: 1 means text, 2 binary and anything else automatic, as
   * mapped in applyTransferMode.
   */
  private int transferMode = 0;
  /**
   * When false, readOptions leaves the permission flags below untouched and closeOK builds
   * CopyParams without them.
   */
  private boolean changePerms = false;
  private boolean ownerRead = false, ownerWrite = false, ownerExecute = false;
  private boolean groupRead = false, groupWrite = false, groupExecute = false;
  private boolean otherRead = false, otherWrite = false, otherExecute = false;
  private boolean setUID = false, setGID = false;
  private boolean stickyBit = false;

  public ConfirmFileMoveLocalDialog(ThinletHelper thinlet, String[] files, String originalPath, TransferJob transferJob)
  {
    // Starts in the short layout; details() changes the XML name in xul to switch layouts.
    super(thinlet, false, "ConfirmFileMoveDialog.xml", "ConfirmFileMoveLocalDialog");

    this.files = files;
    this.originalPath = originalPath;
    this.transferJob = transferJob;
  }

  /**
   * Loads the current layout through super.show and then refills it; the combo is reset to
   * originalPath each time, which is why details() saves and puts back an edited destination
   * around each reload.
   */
  public void show()
    throws IOException
  {
    super.show();

    thinlet.setString(copyDestCombo, "text", originalPath);

    // For example, 3 files give the prompt "move these 3 files?"; a single file gets the singular
    // wording.
    if (files.length > 1)
    {
      thinlet.setString(copyLabel, "text", "Are you sure you want to move these " + files.length + " files?");
    }
    else
    {
      thinlet.setString(copyLabel, "text", "Are you sure you want to move this file?");
    }

    // Only the expanded layout fills the details panel, with one path per line.
    if (detailsShown)
    {
      String detailsText = "";

      for (int i = 0; i < files.length; i++)
      {
        detailsText += files[i] + "\n";
      }

      thinlet.setString(detailsPanel, "text", detailsText);
    }
  }

  public void lookUpXMLCompNodes()
  {
    iconLabel = thinlet.find(dialog, "iconLabel");
    copyLabel = thinlet.find(dialog, "copyLabel");
    copyDestCombo = thinlet.find(dialog, "copyCBTo");

    detailsButton = thinlet.find(dialog, "btn_Details");
    okButton = thinlet.find(dialog, "btn_OK");
    cancelButton = thinlet.find(dialog, "btn_Cancel");

    transferModeBox = thinlet.find(dialog, "transferModeSB");
    autoTransferFilterField = thinlet.find(dialog, "autoTransferFilterTxt");
    preserveTimeStampBox = thinlet.find(dialog, "preserveTimeStampCB");
    replaceIllegalCharsBox = thinlet.find(dialog, "replaceIllegalCharactersCB");
    ownerReadBox = thinlet.find(dialog, "ownerReadCB");
    ownerWriteBox = thinlet.find(dialog, "ownerWriteCB");
    ownerExecuteBox = thinlet.find(dialog, "ownerExecuteCB");
    groupReadBox = thinlet.find(dialog, "groupReadCB");
    groupWriteBox = thinlet.find(dialog, "groupWriteCB");
    groupExecuteBox = thinlet.find(dialog, "groupExecuteCB");
    otherReadBox = thinlet.find(dialog, "otherReadCB");
    otherWriteBox = thinlet.find(dialog, "otherWriteCB");
    otherExecuteBox = thinlet.find(dialog, "otherExecuteCB");
    setUIDBox = thinlet.find(dialog, "setUIDCB");
    setGIDBox = thinlet.find(dialog, "setGIDCB");
    stickyBitBox = thinlet.find(dialog, "stickyBitCB");
    changePermsBox = thinlet.find(dialog, "changePermsCB");

    detailsPanel = thinlet.find(dialog, "theDetailsPanel");
  }

  /**
   * Buttons are bound to this object's methods by name; the mode selector's handler passes the
   * selected item's label to the String overload of disableTransferModeSB.
   */
  public void setActionHandlers()
  {
    thinlet.setMethod(detailsButton, "action", "details()", dialog, this);
    thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
    thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);

    thinlet.setIcon(dialog, "icon",
      thinlet.getIcon("/images/fileMove-out.png", true));

    // The mode selector is wired and the option controls filled only in the expanded layout.
    if (detailsShown)
    {
      thinlet.setMethod(transferModeBox, "action", "disableTransferModeSB(this.text)", this, this);
      thinlet.setInteger(transferModeBox, "selected", transferMode);
      restoreOptions();
    }
  }

  /**
   * Copies the working-copy fields into the option widgets, the reverse of readOptions, so choices
   * survive closing the dialog and showing it in another layout.
   */
  private void restoreOptions()
  {
    thinlet.setInteger(transferModeBox, "selected", transferMode);
    thinlet.setBoolean(preserveTimeStampBox, "selected", preserveTimeStamp);
    thinlet.setBoolean(replaceIllegalCharsBox, "selected", replaceIllegalChars);
    thinlet.setString(autoTransferFilterField, "text", textModeExtensions);

    thinlet.setBoolean(changePermsBox, "selected", changePerms);
    thinlet.setBoolean(ownerReadBox, "selected", ownerRead);
    thinlet.setBoolean(ownerWriteBox, "selected", ownerWrite);
    thinlet.setBoolean(ownerExecuteBox, "selected", ownerExecute);
    thinlet.setBoolean(groupReadBox, "selected", groupRead);
    thinlet.setBoolean(groupWriteBox, "selected", groupWrite);
    thinlet.setBoolean(groupExecuteBox, "selected", groupExecute);
    thinlet.setBoolean(otherReadBox, "selected", otherRead);
    thinlet.setBoolean(otherWriteBox, "selected", otherWrite);
    thinlet.setBoolean(otherExecuteBox, "selected", otherExecute);
    thinlet.setBoolean(setUIDBox, "selected", setUID);
    thinlet.setBoolean(setGIDBox, "selected", setGID);
    thinlet.setBoolean(stickyBitBox, "selected", stickyBit);

  }

  /**
   * Copies the option widgets into the working-copy fields. If a getter throws
   * IllegalArgumentException, the fields not yet read keep their earlier values, and closeOK then
   * uses those.
   */
  private void readOptions()
  {
    try
    {
      transferMode = thinlet.getInteger(transferModeBox, "selected");
      preserveTimeStamp = thinlet.getBoolean(preserveTimeStampBox, "selected");
      replaceIllegalChars = thinlet.getBoolean(replaceIllegalCharsBox, "selected");
      textModeExtensions = thinlet.getString(autoTransferFilterField, "text");

      changePerms = thinlet.getBoolean(changePermsBox, "selected");
      // Permission flags are read only while the change-permissions box is ticked, so unticking it
      // keeps the last flags for restoreOptions to show again.
      if (changePerms)
      {
        ownerRead = thinlet.getBoolean(ownerReadBox, "selected");
        ownerWrite = thinlet.getBoolean(ownerWriteBox, "selected");
        ownerExecute = thinlet.getBoolean(ownerExecuteBox, "selected");
        groupRead = thinlet.getBoolean(groupReadBox, "selected");
        groupWrite = thinlet.getBoolean(groupWriteBox, "selected");
        groupExecute = thinlet.getBoolean(groupExecuteBox, "selected");
        otherRead = thinlet.getBoolean(otherReadBox, "selected");
        otherWrite = thinlet.getBoolean(otherWriteBox, "selected");
        otherExecute = thinlet.getBoolean(otherExecuteBox, "selected");
        setUID = thinlet.getBoolean(setUIDBox, "selected");
        setGID = thinlet.getBoolean(setGIDBox, "selected");
        stickyBit = thinlet.getBoolean(stickyBitBox, "selected");
      }
    }
    catch (IllegalArgumentException ignore) {}
  }

  /**
   * Used after a reload with the stored mode index: index 0 enables the extension filter field,
   * any other index disables it.
   */
  public void disableTransferModeSB(int selectedIndex)
  {
    if (selectedIndex == 0)
    {
      thinlet.setBoolean(autoTransferFilterField, "enabled", true);
    }
    else
    {
      thinlet.setBoolean(autoTransferFilterField, "enabled", false);
    }
  }

  /**
   * Called from the selector's action with the chosen label; only the automatic item's label,
   * compared ignoring case, enables the filter field, so the string must match that item's text
   * apart from case.
   */
  public void disableTransferModeSB(String selectedText)
  {
    if ("Automatic (transfer mode pick by file exstension)".equalsIgnoreCase(selectedText))
    {
      thinlet.setBoolean(autoTransferFilterField, "enabled", true);
    }
    else
    {
      thinlet.setBoolean(autoTransferFilterField, "enabled", false);
    }
  }

  /**
   * Toggles between the layouts. Each branch saves the typed destination, closes, switches xul,
   * shows again and then restores the destination, because show resets the combo to originalPath.
   */
  public void details()
  {
    detailsShown = !detailsShown;

    if (detailsShown)
    {

      // Only the destination is saved before expanding; the option fields keep their last values
      // and restoreOptions puts them into the new controls.
      copyDestination = thinlet.getString(copyDestCombo, "text");

      super.close();

      try
      {
        xul = "ConfirmFileMoveDialogExpand.xml";
        this.show();
        restoreOptions();
        // Sets the filter field's enabled state to match the restored mode index.
        disableTransferModeSB(transferMode);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }

      thinlet.setString(detailsButton, "text", "<< Details");

      // If the typed destination differs from originalPath, originalPath is offered as a list
      // choice and the typed text is put back; with originalPath "/home/u" and "/tmp" typed, the
      // field shows "/tmp" and the list holds "/home/u".
      if (copyDestination != null && !copyDestination.equals(originalPath))
      {
        Object choice = ThinletHelper.create("choice");
        thinlet.add(copyDestCombo, choice, -1);
        thinlet.setString(choice, "text", originalPath);
        thinlet.setString(copyDestCombo, "text", copyDestination);
      }
    }
    else
    {
      copyDestination = thinlet.getString(copyDestCombo, "text");
      // Options are read before closing, while the expanded controls still exist, so they are kept
      // for closeOK and for the next expand.
      readOptions();

      super.close();

      try
      {
        xul = "ConfirmFileMoveDialog.xml";
        this.show();
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }

      thinlet.setString(detailsButton, "text", "Details >>");

      if (copyDestination != null && !copyDestination.equals(originalPath))
      {
        Object choice = ThinletHelper.create("choice");
        thinlet.add(copyDestCombo, choice, -1);
        thinlet.setString(choice, "text", originalPath);
        thinlet.setString(copyDestCombo, "text", copyDestination);
      }
    }

    thinlet.repaint();
  }

  /**
   * Group jobs, expanded or collapsed, keep their mode; any other job gets text for index 1,
   * binary for 2 and automatic otherwise, and its folder mode is set to the same value.
   */
  private void applyTransferMode(TransferJob tj)
  {
    if (TransferJob.TYPE_GROUP_EXPANDED != tj.type && TransferJob.TYPE_GROUP_COLLAPSED != tj.type)
    {
      if (transferMode == 1)
      {
        tj.transferMode = TransferJob.MODE_TEXT;
      }
      else if (transferMode == 2)
      {
        tj.transferMode = TransferJob.MODE_BINARY;
      }
      else
      {
        tj.transferMode = TransferJob.MODE_AUTOMATIC;
      }
      tj.folderTransferMode = tj.transferMode;
    }
  }

  /**
   * Reads the options once more, builds one CopyParams shared by the parent job and every child,
   * sets the destination on each, applies the mode, starts the transfer through the owning
   * SCPClient and closes.
   */
  public void closeOK()
  {
    readOptions();

    // Extract the autotransfer file filter
    String[] modes = StringSplitter.split(textModeExtensions, ";", -1);
    ArrayList modesArray = new ArrayList(modes.length);
    for (int i = 0; i < modes.length; i++)
    {
      // Each piece is trimmed, so a filter typed as "txt; html" gives "txt" and "html" rather than
      // " html".
      modesArray.add(modes[i].trim());
    }
    modes = (String[]) modesArray.toArray(new String[]{ });

    CopyParams copyParams = null;

    // Permissions go into CopyParams only when the box was ticked; otherwise the shorter
    // constructor is used.
    if (changePerms)
    {
      copyParams = new CopyParams(modes, preserveTimeStamp, replaceIllegalChars, ownerRead, ownerWrite, ownerExecute, groupRead, groupWrite, groupExecute, otherRead, otherWrite, otherExecute, setUID, setGID, stickyBit);
    }
    else
    {
      copyParams = new CopyParams(modes, preserveTimeStamp, replaceIllegalChars);
    }

    transferJob.options = copyParams;
    // the destination as shown, which the user may have edited
    transferJob.remoteDirectory = thinlet.getString(copyDestCombo, "text");
    applyTransferMode(transferJob);

    // Children are copied into an array before the loop; each gets the same CopyParams object and
    // the parent's destination.
    TransferJob[] transferJobArray =
      (TransferJob[]) transferJob.children.toArray(new TransferJob[]{ });
    for (int i = 0; i < transferJobArray.length; i++)
    {
      TransferJob tj = transferJobArray[i];
      tj.options = copyParams;
      tj.remoteDirectory = transferJob.remoteDirectory;
      applyTransferMode(tj);
    }

    // The helper passed to the constructor must be the SCPClient frame, or this cast throws
    // ClassCastException.
    SCPClient parentFrame = (SCPClient) thinlet;

    parentFrame.startTransfer(transferJob, true, false);

    close();
  }

  /**
   * Closes without changing or starting the transfer job.
   */
  public void closeCancel()
  {
    close();
  }
}
