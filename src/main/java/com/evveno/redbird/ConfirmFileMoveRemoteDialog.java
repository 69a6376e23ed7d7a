/*
 * Confirms a move whose destination is a local directory: on OK, the combo's text becomes the
 * localDirectory of the TransferJob and of each child, together with one shared CopyParams holding
 * the extension filter, the timestamp choice and the illegal-character choice. The details button
 * rebuilds the dialog from a short or an expanded XML layout. Option values are carried across
 * each rebuild in fields, through readOptions and restoreOptions. OK starts the transfer through
 * the SCPClient; Cancel only closes.
 */
package com.evveno.redbird;

import java.io.IOException;
import java.util.ArrayList;
import com.evveno.redbird.remote.CopyParams;
import com.evveno.redbird.remote.TransferJob;
import util.StringSplitter;
import ui.ThinletHelper;

public class ConfirmFileMoveRemoteDialog
  extends SCPThinDialog
{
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
  private Object detailsPanel = null;
  private boolean detailsShown = false;
  private String[] files = null;
  /**
   * Starting destination shown in the combo; details() keeps it as a list choice when the user
   * types a different path.
   */
  private String originalPath = null;
  private TransferJob transferJob = null;

  // working copy of copy parameters
  private String copyDestination = "";
  private String textModeExtensions = GlobalOptionsDialog.getTextModeMatchExtensions();
  private boolean preserveTimeStamp = false;
  /**
   * Defaults to true when os.name contains "windows" in any case, as set in the constructor; the
   * user can still change it in the expanded layout.
   */
  private boolean replaceIllegalChars = false;
  /**
   * Mode index: 1 is text, 2 binary, and anything else automatic.
   */
  private int transferMode = 0;

  public ConfirmFileMoveRemoteDialog(ThinletHelper thinlet, String[] files, String originalPath, TransferJob transferJob)
  {
    super(thinlet, false, "ConfirmFileMoveDialog.xml", "ConfirmFileMoveRemoteDialog");

    this.files = files;
    this.originalPath = originalPath;
    this.transferJob = transferJob;

    // work out the default differently depending on OS.
    String os = System.getProperty("os.name");
    // The os.name property may be absent, hence the null check; a value starting with "Windows"
    // lowercases to contain "windows" and turns the option on.
    if (os != null && os.toLowerCase().indexOf("windows") != -1)
    {
      replaceIllegalChars = true;
    }
  }

  /**
   * Each call loads the current layout and resets the combo to originalPath, so the code that
   * rebuilds the dialog must save and restore an edited destination.
   */
  public void show()
    throws IOException
  {
    super.show();

    thinlet.setString(copyDestCombo, "text", originalPath);

    if (files.length > 1)
    {
      thinlet.setString(copyLabel, "text", "Are you sure you want to move these " + files.length + " files?");
    }
    else
    {
      thinlet.setString(copyLabel, "text", "Are you sure you want to move this file?");
    }

    // The file list is filled only in the expanded layout, with one path per line.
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

    detailsPanel = thinlet.find(dialog, "theDetailsPanel");
  }

  public void setActionHandlers()
  {
    thinlet.setMethod(detailsButton, "action", "details()", dialog, this);
    thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
    thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);

    thinlet.setIcon(dialog, "icon",
      thinlet.getIcon("/images/fileMove-out.png", true));

    // Only the expanded layout wires the mode selector and refills the option controls from the
    // fields.
    if (detailsShown)
    {
      thinlet.setMethod(transferModeBox, "action", "disableTransferModeSB(this.text)", this, this);
      thinlet.setInteger(transferModeBox, "selected", transferMode);
      restoreOptions();
    }
  }

  private void restoreOptions()
  {
    thinlet.setInteger(transferModeBox, "selected", transferMode);
    thinlet.setBoolean(preserveTimeStampBox, "selected", preserveTimeStamp);
    thinlet.setBoolean(replaceIllegalCharsBox, "selected", replaceIllegalChars);
    thinlet.setString(autoTransferFilterField, "text", textModeExtensions);
  }

  /**
   * A getter that throws IllegalArgumentException leaves the fields not yet read at their earlier
   * values.
   */
  private void readOptions()
  {
    try
    {
      transferMode = thinlet.getInteger(transferModeBox, "selected");
      preserveTimeStamp = thinlet.getBoolean(preserveTimeStampBox, "selected");
      replaceIllegalChars = thinlet.getBoolean(replaceIllegalCharsBox, "selected");
      textModeExtensions = thinlet.getString(autoTransferFilterField, "text");
    }
    catch (IllegalArgumentException ignore) {}
  }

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
   * The label must match the automatic item's text, ignoring case, for the filter field to be
   * enabled.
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
   * Flips detailsShown and rebuilds the dialog from the matching XML; the typed destination is
   * saved before closing and put back afterwards, because show resets it.
   */
  public void details()
  {
    detailsShown = !detailsShown;

    if (detailsShown)
    {

      copyDestination = thinlet.getString(copyDestCombo, "text");

      super.close();

      try
      {
        xul = "ConfirmFileMoveDialogRemoteExpand.xml";
        this.show();
        restoreOptions();
        disableTransferModeSB(transferMode);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }

      thinlet.setString(detailsButton, "text", "<< Details");

      // A destination different from originalPath is restored as the field text, with originalPath
      // kept as a list choice.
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
      // Options are captured while the expanded controls still exist, so closeOK and the next
      // expand see them.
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
   * Group jobs are skipped; for other jobs index 1 gives text, 2 binary and anything else
   * automatic, copied to the folder mode as well.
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
   * Builds one CopyParams without permission settings, shares it with the parent job and all its
   * children, sets their local directory to the combo text, and starts the transfer.
   */
  public void closeOK()
  {
    readOptions();

    // Extract the autotransfer file filter
    String[] modes = StringSplitter.split(textModeExtensions, ";", -1);
    ArrayList modesArray = new ArrayList(modes.length);
    for (int i = 0; i < modes.length; i++)
    {
      // Trimming removes the spaces around each semicolon-separated entry.
      modesArray.add(modes[i].trim());
    }
    modes = (String[]) modesArray.toArray(new String[] { });

    CopyParams copyParams = new CopyParams(modes, preserveTimeStamp, replaceIllegalChars);

    transferJob.options = copyParams;
    // the destination as shown, which the user may have edited
    transferJob.localDirectory = thinlet.getString(copyDestCombo, "text");
    applyTransferMode(transferJob);

    TransferJob[] transferJobArray =
      (TransferJob[]) transferJob.children.toArray(new TransferJob[]{ });
    for (int i = 0; i < transferJobArray.length; i++)
    {
      TransferJob tj = transferJobArray[i];
      tj.options = copyParams;
      tj.localDirectory = transferJob.localDirectory;
      applyTransferMode(tj);
    }

    // Requires the helper to be the SCPClient frame; the third argument here is true, where the
    // dialog that sets remoteDirectory passes false.
    SCPClient parentFrame = (SCPClient) thinlet;

    parentFrame.startTransfer(transferJob, true, true);

    close();
  }

  public void closeCancel()
  {
    close();
  }
}
