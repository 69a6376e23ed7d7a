/*
 * Drives each prompt dialog through a live MainFrame window: a test builds a dialog on the shared
 * ThinletHelper, shows it, reads or sets widgets by name, fires a button's action through press,
 * then checks the dialog's answer and that its named widget is gone. Before builds a fresh helper
 * and frame for each test and After disposes the frame, so a dialog from one test does not carry
 * into the next. The host-key test differs: the prompter blocks its caller, so the question runs
 * on a second thread while the test thread polls for the button.
 */
package com.evveno.redbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evveno.redbird.remote.DialogPrompter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import ui.MainFrame;
import ui.ThinletHelper;

/** The prompt dialogs in a real window (run under xvfb-run), answered by invoking their buttons. */
public class PromptDialogsTest {
    /**
     * Passed to MainFrame and to every dialog, so find, invoke and the get/set calls all work on
     * the one window's widget tree.
     */
    private ThinletHelper thinlet;
    private MainFrame frame;

    @Before
    public void openWindow() {
        thinlet = new ThinletHelper();
        frame = new MainFrame("Red Bird", thinlet, 640, 480, "/images/logoIcon.png");
    }

    @After
    public void closeWindow() {
        frame.dispose();
    }

    /**
     * Fails with the button name as message when no widget of that name is found, and fails unless
     * invoke returns true for its action.
     */
    private void press(String button) {
        Object b = thinlet.find(button);
        assertNotNull(button, b);
        assertTrue(thinlet.invoke(b, null, "action"));
    }

    @Test
    public void questionAnswersFollowTheButtonPressed() throws Exception {
        // Buttons and expected answers are parallel arrays: round i presses buttons[i] and expects
        // answers[i], e.g. i = 2 presses btn_NO_ALL and expects NO_ALL.
        String[] buttons = { "btn_YES", "btn_NO", "btn_NO_ALL", "btn_YES_ALL" };
        int[] answers = { ConfirmQuestionDialog.YES, ConfirmQuestionDialog.NO, ConfirmQuestionDialog.NO_ALL,
                ConfirmQuestionDialog.YES_ALL };
        for (int i = 0; i < buttons.length; i++) {
            // A new dialog each round, since each press must close the one shown, as the null find
            // at the end of the round checks.
            ConfirmQuestionDialog d = new ConfirmQuestionDialog(thinlet, "Overwrite a.txt?");
            d.show();
            assertEquals("Overwrite a.txt?", thinlet.getString(thinlet.find("txta_QUESTION"), "text"));
            press(buttons[i]);
            assertEquals(answers[i], d.getAnswer());
            assertNull(thinlet.find("ConfirmQuestionDialog"));
        }
    }

    @Test(timeout = 20000)
    public void hostKeyPromptWaitsForTheUser() throws Exception {
        final DialogPrompter prompter = new DialogPrompter(thinlet);
        // Element n is written by the n-th asker thread; joining that thread before the final
        // asserts makes its write visible to the test thread.
        final boolean[] answer = new boolean[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            Thread asker = new Thread() {
                public void run() {
                    answer[n] = prompter.confirm("The authenticity of host '127.0.0.1' can't be established.");
                }
            };
            asker.start();
            Object b;
            // the dialog is shown on the asker's thread: wait until its button is bound
            do {
                Thread.sleep(10);
                // Round 0 answers with the yes button and round 1 with no, which the asserts after
                // the loop match to true and false.
                b = thinlet.find(i == 0 ? "btn_YES" : "btn_NO");
            } while (b == null || !thinlet.invoke(b, null, "action"));
            // A bounded join, so a prompter that never returns fails at the isAlive check rather
            // than only at the 20 s test timeout.
            asker.join(5000);
            assertFalse(asker.isAlive());
        }
        assertTrue(answer[0]);
        assertFalse(answer[1]);
    }

    @Test
    public void passwordDialogReturnsTypedPasswordOrDefaultOnCancel() throws Exception {
        // The arguments are the prompt, the prefilled user name and the answer returned on cancel,
        // as the two halves of this test show.
        AskPasswordDialog d = new AskPasswordDialog(thinlet, "Password for redbird@127.0.0.1", "redbird", "old");
        d.show();
        assertEquals("redbird", thinlet.getString(thinlet.find("usernameTF"), "text"));
        thinlet.setString(thinlet.find("passwordTF"), "text", "s3cret");
        press("btn_OK");
        assertEquals("s3cret", d.getAnswer());

        d = new AskPasswordDialog(thinlet, "Password", "redbird", "old");
        d.show();
        thinlet.setString(thinlet.find("passwordTF"), "text", "typo");
        // Cancel discards the typed text: the answer falls back to the constructor's last
        // argument, old.
        press("btn_Cancel");
        assertEquals("old", d.getAnswer());
    }

    @Test
    public void errorDetailsExpandAndCollapse() throws Exception {
        ErrorDialog d = new ErrorDialog(thinlet, "Connection failed", "java.io.IOException: Connection refused");
        d.show();
        assertEquals("Connection failed", thinlet.getString(thinlet.find("errorLabel"), "text"));
        // The details start collapsed: the panel widget exists only after the first press, and the
        // second press removes it again.
        assertNull(thinlet.find("theDetailsPanel"));
        press("btn_Details");
        assertEquals("java.io.IOException: Connection refused",
                thinlet.getString(thinlet.find("theDetailsPanel"), "text").trim());
        // The button's label changes to mark the expanded state.
        assertEquals("<< Details", thinlet.getString(thinlet.find("btn_Details"), "text"));
        press("btn_Details");
        assertNull(thinlet.find("theDetailsPanel"));
        press("btn_OK");
        assertNull(thinlet.find("ErrorDialog"));
    }

    @Test
    public void aboutShowsSystemInformationAndCloses() throws Exception {
        new AboutDialog(thinlet).show();
        assertTrue(thinlet.getString(thinlet.find("ta_About"), "text").contains("Java Version: "));
        press("btn_Close");
        assertNull(thinlet.find("AboutDialog"));
    }
}
