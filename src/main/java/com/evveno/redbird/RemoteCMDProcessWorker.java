/*
 * Runs one numbered remote-browser command per instance away from the event thread by calling the
 * matching method on the host, which every call casts to SCPClient. run() shows the wait cursor,
 * dispatches on action, and clears the cursor in finally. Each handler brackets its host call with
 * markRunning and markDone, which set two static flags shared by every instance. run() checks
 * running first, so a command issued while another is in progress is dropped rather than queued.
 * Failures are printed and most are also shown through showFailure; doConnection asks for a new
 * password and retries after authentication failures.
 */
package com.evveno.redbird;

import EDU.oswego.cs.dl.util.concurrent.misc.SwingWorker;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import com.evveno.redbird.config.ConnectionSession;
import com.evveno.shell.AuthException;

import ui.ThinletHelper;

import java.awt.Cursor;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class RemoteCMDProcessWorker extends SwingWorker {
    
    /**
     * A single factory is shared by every instance and passed to SwingWorker together with a zero
     * timeout.
     */
    private static final ThreadFactory factory = new DirectThreadFactory ();
    /**
     * Selects the command in run(); a value outside 1 to 19 matches no branch, so only the cursor
     * is set and cleared.
     */
    int action = 0;
    /**
     * Read only by commands 9, 11, 12, 16, 17 and 18; the other commands ignore it, so it may be
     * null for them.
     */
    Object[] actionArgs = null;
    Object pendingResult = null;
    /**
     * Must be an SCPClient, because every use casts it; any other ThinletHelper fails with
     * ClassCastException at the first cursor change in run().
     */
    ThinletHelper thinletHost = null;
    /**
     * Starts TRUE and is set FALSE by markDone after any command finishes; nothing in this class
     * sets it back to TRUE.
     */
    public static transient Boolean processing = Boolean.TRUE;
    /**
     * TRUE while some handler is between markRunning and markDone; run() and waitForIdle read it
     * to decide whether to go ahead.
     */
    public static transient Boolean running = Boolean.FALSE;
    int retries = 0;
    
    /**
     * Commands 16 and 17 need args holding two Strings, because they index and cast without
     * checking; the other commands that take args check length and types first.
     */
    public RemoteCMDProcessWorker(ThinletHelper host, int action, Object[] args) {
        super( factory, 0L);
        this.thinletHost = host;
        this.action = action;
        this.actionArgs = args;
    }
    
    public void run()
    {
        // The cursor is cleared in finally, so it returns to normal when a handler throws and also
        // when the command is skipped because another one is running.
        try {
            // Now make SCPClient busy
            ((SCPClient)this.thinletHost).setRemoteCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // Every branch checks the shared running flag first; if a command is in progress, this
            // one is skipped without any message.
            if (this.action == 1) {
                if (!running.booleanValue())
                    this.upDirRemoteAction();
            } else if (this.action == 2) {
                if (!running.booleanValue())
                    this.refreshDirRemoteAction();
            } else if (this.action == 3) {
                if (!running.booleanValue())
                    this.forwardRemoteAction();
            }  else if (this.action == 4) {
                if (!running.booleanValue())
                    this.backRemoteAction();
            }  else if (this.action == 5) {
                if (!running.booleanValue())
                    this.gotoRemotePath();
            }  else if (this.action == 6) {
                if (!running.booleanValue())
                    this.fileDeleteRemoteAction();
            }  else if (this.action == 7) {
                if (!running.booleanValue())
                    this.newFolderRemoteAction();
            }  else if (this.action == 8) {
                if (!running.booleanValue())
                    this.filePropertiesRemoteAction();
            }  else if (this.action == 9) {
                // Tree selection needs exactly two String arguments, component then value; any
                // other shape skips the call with no error.
                if (!running.booleanValue())
                    if (this.actionArgs!=null && this.actionArgs.length==2 && this.actionArgs[0] instanceof String &&  this.actionArgs[1] instanceof String)
                        this.selectActionRemoteTree((String)this.actionArgs[0],(String)this.actionArgs[1]);
            }  else if (this.action == 10) {
                  //Wait for refresh process to be idle
                    waitForIdle();
                    //Disconnect !
                    if (!running.booleanValue())
                        this.doDisconnect();
            } else if (this.action == 11) {
                if (!running.booleanValue())
                    if (this.actionArgs!=null && this.actionArgs.length==2 && this.actionArgs[0] instanceof String &&  this.actionArgs[1] instanceof String)
                        this.collapseRemoteTree((String)this.actionArgs[0],(String)this.actionArgs[1]);
            } else if (this.action == 12) {
                // A view change takes one String argument, the view type, passed straight to the
                // host.
                if (!running.booleanValue())
                    if (this.actionArgs!=null && this.actionArgs.length==1 && this.actionArgs[0] instanceof String )
                        this.viewRemoteSelect((String)this.actionArgs[0]);
            } else if (this.action == 13) {
                // Connecting goes through doConnection, which may open several dialogs and loop
                // over password retries.
                if (!running.booleanValue())
                    this.doConnection();
            } else if (this.action == 14) {
                if (!running.booleanValue())
                    this.gotoHomeDirRemoteAction();
            } else if (this.action == 15) {
                if (!running.booleanValue())
                    this.doubleClickRemoteTable();
             } else if (this.action == 16) {
                   // Both elements are cast to String without the null and length checks used by
                   // commands 9 and 11.
                   if (!running.booleanValue())
                       this.doubleClickRemoteTree((String)this.actionArgs[0],(String)this.actionArgs[1]);
            } else if (this.action == 17) {
                if (!running.booleanValue())
                 this.expandRemoteTree((String)this.actionArgs[0],(String)this.actionArgs[1]);
            } else if (this.action == 18) {
                // The instanceof Object test only rejects a null element, so any single non-null
                // object passes as the sort column.
                if (!running.booleanValue())
                    if (this.actionArgs!=null && this.actionArgs.length==1 && this.actionArgs[0] instanceof Object )
                        this.sortActionRemote(this.actionArgs[0]);
            } else if (this.action == 19) {
                if (!running.booleanValue()) {
                    this.filterRemoteTable();
                }
            }
            
        } finally {
            // Now make SCPClient idle
            ((SCPClient)this.thinletHost).setRemoteCursor(null);
        }
    }

    /**
     * Used before disconnecting. It polls the running flag every 10 ms and returns as soon as the
     * flag is FALSE, or after 4001 polls, because the loop repeats while stepCount is 0 through
     * 4000. It does not set the flag itself, so the caller rechecks it; action 10 skips the
     * disconnect if a command is still running when the wait ends.
     */
    private void waitForIdle() {
        // Wait for the running action to finish, about 40 seconds at most
        int stepCount = 0;
        do {
            if (!running.booleanValue())
                break;
            try {
                    // An interrupt ends this sleep early and is ignored, but it still counts as
                    // one step, so interrupts shorten the total wait.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                stepCount++;
            } while (stepCount<=4000); // Max timeout
        // Show the busy cursor again
        ((SCPClient)thinletHost).setRemoteCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    
    /**
     * The commands execute in run(), not here; this only returns an empty string as the result.
     */
    @Override
    protected Object construct() {
        return "";
    }
    
    @Override
    protected void finished() {
    }
    
    /**
     * Locks on the class, so the write is synchronized across all instances. It does not look at
     * the old value; the check is done earlier, in run().
     */
    private synchronized static void markRunning() {
        running = Boolean.TRUE;
    }
    
    /**
     * Clears both shared flags. Every handler calls it from finally, so running returns to FALSE
     * even after an exception or an early return.
     */
    private synchronized static void markDone() {
        processing = Boolean.FALSE;
        running = Boolean.FALSE;
    }
    
    /**
     * Action 1. Unlike most handlers, a failure here is only printed and no dialog is shown;
     * finally still runs after the return in catch.
     */
    public synchronized void upDirRemoteAction()  {
        markRunning();
        try {
            ((SCPClient)this.thinletHost).upDirRemoteAction0();
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 2. The inner catch turns a host failure into an error dialog. The outer catch takes
     * anything thrown by showFailure itself, such as the IOException it declares, and only prints
     * it.
     */
    public synchronized void refreshDirRemoteAction() {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).refreshDirRemoteAction0();
            } catch (Throwable e) {
                showFailure("Remote refresh folder failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 14; it uses the same two-level handling as refreshDirRemoteAction and is not
     * synchronized.
     */
    public void gotoHomeDirRemoteAction() {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).gotoHomeDirRemoteAction0();
            } catch (Throwable e) {
                showFailure("Remote go to home directory failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 15; no arguments are passed, so the host call works only from the host's own state.
     */
    public void doubleClickRemoteTable() {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).doubleClickRemoteTable0();
            } catch (Throwable e) {
                showFailure("Remote table double click failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 3; same two-level handling: a host failure shows a dialog, and a failure of the
     * dialog is printed.
     */
    public synchronized void forwardRemoteAction() {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).forwardRemoteAction0();
            } catch (Throwable e) {
                showFailure("Remote forward navigation failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 4, the reverse of forwardRemoteAction, with the same error handling.
     */
    public void backRemoteAction() {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).backRemoteAction0();
            } catch (Throwable e) {
                showFailure("Remote back navigation failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 5; the host call takes no path argument.
     */
    public void gotoRemotePath() {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).gotoRemotePath0();
            } catch (Throwable e) {
                showFailure("Remote go to path navigation failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 6, the remote counterpart of the local delete thread; one host call and one dialog if
     * it fails.
     */
    public void fileDeleteRemoteAction() {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).fileDeleteRemoteAction0();
            } catch (Throwable e) {
                showFailure("Remote file delete failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    
    /**
     * Action 7; a failure is reported under the new-folder title.
     */
    public void newFolderRemoteAction() {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).newFolderRemoteAction0();
            } catch (Throwable e) {
                showFailure("Remote new Folder failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 8; a failure is reported under the file-properties title.
     */
    public void filePropertiesRemoteAction() {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).filePropertiesRemoteAction0();
            } catch (Throwable e) {
                showFailure("Remote file properties failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 9; component and value have already been checked as Strings by run().
     */
    public void selectActionRemoteTree(String component, String value) {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).selectActionRemoteTree0(component, value);
            } catch (Throwable e) {
                showFailure("Remote folder tree navigation failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 10, run after waitForIdle. Disconnect errors are only printed and never shown, so a
     * failing teardown puts up no dialog.
     */
    public void doDisconnect()  {
        markRunning();
        try {
            
            try {
                ((SCPClient)this.thinletHost).doDisconnect0();
            } catch (Throwable e) {
                e.printStackTrace();
            } 
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 11; shares its failure title with the other tree handlers, so the dialog does not say
     * which tree action failed.
     */
    public void collapseRemoteTree(String component, String value) {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).collapseRemoteTree0(component, value);
            } catch (Throwable e) {
                showFailure("Remote folder tree navigation failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 17; the arguments arrive unchecked from run().
     */
    public void expandRemoteTree(String component, String value) {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).expandRemoteTree0(component, value);
            } catch (Throwable e) {
                showFailure("Remote folder tree navigation failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 16; the arguments arrive unchecked from run(), like those of expandRemoteTree.
     */
    public void doubleClickRemoteTree(String component, String value) {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).doubleClickRemoteTree0(component, value);
            } catch (Throwable e) {
                showFailure("Remote folder tree navigation failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 12; type is passed to the host unchanged.
     */
    public void viewRemoteSelect(String type)  {
        
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).viewRemoteSelect0( type);
            } catch (Throwable e) {
                showFailure("Remote folder view change failed", e);
            } 
        } catch (Throwable e) {
            // Avoid unhandled error
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Action 13. Calls doConnection0 until it succeeds or tryCount reaches 3, and returns at once
     * on success. An AuthException first asks whether to go on, where No returns with no retry,
     * then asks for a password and stores it on the current connection before the next try. Any
     * other Throwable disconnects, ends the loop and reports the failure.
     */
    public synchronized void doConnection() {
        markRunning();
        try {
            int tryCount = 0;
            while (tryCount < 3) {
                try {
                    ((SCPClient)this.thinletHost).doConnection0();
                    return;
                } catch (AuthException except) {
                    // Only the key-file branch fills prompt; the other two branches build their
                    // question inline.
                    String prompt = null;
                    
                    // Ask the user whether to retry with a new password
                    if (except.getMessage()==null || except.getMessage().length()==0) {
                        // No message: show the stack trace instead
                        StringWriter caught = new StringWriter();
                        except.printStackTrace(new PrintWriter(caught));
                        // put the dialog up now
                        ConfirmQuestionYesNoDialog v = new ConfirmQuestionYesNoDialog(this.thinletHost, caught.toString()+"\nDo you want to proceed?");
                        v.show();
                        if (!v.getAnswer())
                            return;
                    } else if (except.getMessage().toLowerCase().startsWith("invalid password for key-file")) {
                        String comment = "";
                        // Protocol 0 gets the SSH 1 wording and any other value gets the SSH 2
                        // wording; the two branches otherwise build the prompt the same way.
                        if (((SCPClient)this.thinletHost).getCurrentConnection().getProtocol().intValue()==0) {
                            comment = except.getMessage().substring("invalid password for key-file".length());
                            prompt = "Public key authentication with the SCP (SSH 1) server failed.\nPlease verify that the username and passphrase are correct.";
                            if (comment != null && comment.length() > 0)
                                prompt += "\nPublic key comment (hint): " + comment;
                            prompt += "\nDo you want to proceed?";
                        } else {
                            comment = except.getMessage().substring("invalid password for key-file".length());
                            prompt = "Public key authentication with the FTP (SSH 2) server failed.\nPlease verify that the username and passphrase are correct.";
                            if (comment != null && comment.length() > 0)
                                prompt += "\nPublic key comment (hint): " + comment;
                            prompt += "\nDo you want to proceed?";
                        }
                        // put the dialog up now
                        ConfirmQuestionYesNoDialog v = new ConfirmQuestionYesNoDialog(this.thinletHost, prompt);
                        v.show();
                        if (!v.getAnswer())
                            return;
                    } else {
                        // put the dialog up now
                        ConfirmQuestionYesNoDialog v = new ConfirmQuestionYesNoDialog(this.thinletHost, except.getMessage()+"\nDo you want to proceed?");
                        v.show();
                        if (!v.getAnswer())
                            return;
                    }
                    
                    // Now prompt for the password
                    ConnectionSession active = ((SCPClient)thinletHost).getCurrentConnection();
                    // The stored password is offered as the default; if the dialog fails with
                    // IOException, promptPassword returns it unchanged, so the next try reuses the
                    // old password.
                    String pass = promptPassword(active.getUser()+"@"+active.getHostOrIp()+" requires a password.",
                            active.getUser(),
                            active.getPassword());

                    // The updated connection is handed back to the host before the next
                    // doConnection0 call reads it.
                    active.setPassword(pass);
                    ((SCPClient)thinletHost).setCurrentConnection(active);
                    // Only authentication failures are counted; after the third, the loop ends and
                    // falls through to the final return with no further message.
                    tryCount++;
                } catch (Throwable except) {
                    ((SCPClient)this.thinletHost).doDisconnect0();
                    // Setting the counter to its limit ends the loop after this single
                    // non-authentication failure.
                    tryCount = 3;
                    showFailure("Connection to host failed", except);
                }
            }
            return;
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
    /**
     * Prompt the user for password
     */
    public String promptPassword(String prompt, String user, String password) {
        // Returns whatever the dialog gives as its answer; only an IOException while showing it
        // falls back to the password passed in.
        try {
            AskPasswordDialog dialog = new AskPasswordDialog(this.thinletHost, prompt, user, password);
            dialog.show();
            return dialog.getAnswer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return password;
    }
    
    /**
     * Prints the trace first, then chooses the dialog text. An UnknownHostException gets a fixed
     * lookup message; any other Throwable shows its message when that is non-empty, and otherwise
     * the full stack trace captured in w. The declared IOException reaches the callers' outer
     * catch blocks.
     */
    private void showFailure(String title, Throwable e) throws IOException {
        ErrorDialog d;
        e.printStackTrace();
        
        //
        // Error reporting
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        d = null;
        if (e instanceof UnknownHostException)  {
            d = new ErrorDialog(this.thinletHost,  title, "Hostname lookup failed: no IP address associated with hostname");
        } else {
            if (e.getMessage() != null && e.getMessage().length()!=0) {
                d = new ErrorDialog(this.thinletHost,  title, e.getMessage());
            } else
                // Default reporting
                d = new ErrorDialog(this.thinletHost,  title, w.toString());
        }
        d.show();
    }
    
    /**
     * Action 18; the column object goes to the host's sortAction as it is.
     */
    public synchronized void sortActionRemote(Object column) {
        markRunning();
        try {
            try {
                ((SCPClient)this.thinletHost).sortAction(column);
            } catch (Throwable e) {
                showFailure("Remote table sort failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }

    /**
     * Action 19; the filter input is read by the host, not passed in here.
     */
    public synchronized void filterRemoteTable()  {
        markRunning();
        try {
            
            try {
                ((SCPClient)this.thinletHost).filterRemoteTable0();
            } catch (Throwable e) {
                showFailure("Remote table filter failed", e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            markDone();
        }
    }
    
}
