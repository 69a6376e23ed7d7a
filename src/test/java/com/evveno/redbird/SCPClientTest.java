/*
 * Exercises the whole SCPClient window and several of its dialogs with user.home redirected to a
 * temporary folder, so every file the client reads or writes under .redbird lands there. One
 * client is built once for the class and shared by every test, so what one test leaves behind,
 * such as transfer rows or files in .redbird, is seen by later ones. openWindow must set user.home
 * before constructing the client for that redirection to take effect. The comparator tests build
 * bare rows and cells on their own ThinletHelper, with no window involved.
 */
package com.evveno.redbird;

import static org.junit.Assert.*;

import com.evveno.redbird.remote.RemoteFileSystem;
import com.evveno.redbird.remote.TransferJob;
import com.evveno.util.DateUtil;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import ui.ThinletHelper;

/** The main window and its dialogs, with user.home in a temporary folder (run under xvfb). */
public class SCPClientTest {
    private static String home;
    private static File tmp;
    private static SCPClient client;

    @BeforeClass
    public static void openWindow() throws Exception {
        home = System.getProperty("user.home");
        tmp = Files.createTempDirectory("redbird-home").toFile();
        System.setProperty("user.home", tmp.getPath());
        // An empty file whose name the listing test looks for in the local table.
        new File(tmp, "notes.txt").createNewFile();
        client = new SCPClient(false);
    }

    @AfterClass
    public static void restoreHome() {
        // Put back for later test classes in the same JVM, which also read user.home.
        System.setProperty("user.home", home);
    }

    /**
     * Returns the text of the cell in column col of a table row.
     */
    private static String cellText(ThinletHelper t, Object row, int col) {
        return t.getString(t.getItem(row, col), "text");
    }

    @Test
    public void mainWindowHasItsPanesAndListsTheHomeFolder() throws Exception {
        for (String name : new String[] { "Menubar", "Toolbar", "remoteDirTree", "remoteTable",
                "localDirTree", "localTable", "uploadsTable", "downloadsTable", "statusLabel" }) {
            assertNotNull(name, client.find(name));
        }
        assertEquals("not connected", client.getString(client.find("statusLabel"), "text"));
        assertFalse(client.getBoolean(client.find("remoteTBRefresh"), "enabled"));
        Object table = client.find("localTable");
        boolean listed = false;
        // The local listing fills in after the window opens, so this polls up to 100 times at 100
        // ms, about ten seconds, before failing.
        for (int i = 0; i < 100 && !listed; i++) {
            Thread.sleep(100);
            Object[] rows = client.getItems(table);
            for (int r = 0; r < rows.length; r++) {
                listed |= "notes.txt".equals(cellText(client, rows[r], 0));
            }
        }
        assertTrue("home folder listed in the local pane", listed);
    }

    @Test
    public void finishedTransfersLeaveTheListRunningOnesStay() throws Exception {
        // A group job of type 1 with two type-3 children of sizes 10 and 20, plus a separate
        // type-4 job with status 1; their rows are keyed type-id, as the lookups of 1-901 and
        // 4-902 below show.
        TransferJob group = new TransferJob();
        group.type = 1;
        group.id = 901;
        for (int i = 1; i <= 2; i++) {
            TransferJob child = new TransferJob();
            child.type = 3;
            child.size = 10 * i;
            group.children.add(child);
        }
        TransferJob running = new TransferJob();
        running.type = 4;
        running.id = 902;
        running.status = 1;
        client.addTransferRowGrp(group, true);
        client.addTransferRowGrp(running, true);
        // A RemoteFileSystem whose every method returns false, 0 or null, so CopyThread can run
        // with no connection; boolean and long results need boxed values because a null cannot
        // unbox to a primitive.
        RemoteFileSystem fs = (RemoteFileSystem) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { RemoteFileSystem.class },
                (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE
                        : m.getReturnType() == long.class ? Long.valueOf(0) : null);
        // Called directly, so the copy of the group completes on the test thread before
        // cleanupTransferStatus looks at the rows.
        new CopyThread(client, group, fs, false, false).construct();
        // Cleanup must drop the finished group's row but keep the row of the job still at status
        // 1, as the very object that was added.
        client.cleanupTransferStatus(true);
        assertNull(client.getTransferRowGrp("1-901", true));
        assertSame(running, client.getTransferRowGrp("4-902", true));
    }

    @Test
    public void modifiedColumnSortsByTimeOfDay() {
        ThinletHelper t = new ThinletHelper();
        Object[] rows = new Object[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = t.create("row");
            Object cell = t.create("cell");
            // Two times on one day, 09:00 and 15:00 (hour 9 + 6 * i), formatted as the modified
            // column shows them.
            t.setString(cell, "text", DateUtil.formatDateTime(new GregorianCalendar(2024, 0, 15, 9 + 6 * i, 0).getTime()));
            t.add(rows[i], cell);
        }
        // Column 0, ascending, date sort: the 09:00 row must come first, and the sign must flip
        // when the arguments are swapped.
        FileRowComparator ascending = new FileRowComparator(t, 0, true, FileRowComparator.DATE_SORT_TYPE);
        assertTrue(ascending.compare(rows[0], rows[1]) < 0);
        assertTrue(ascending.compare(rows[1], rows[0]) > 0);
    }

    /** Cells without text, such as remote folders' sizes, are equal to each other. */
    @Test
    public void emptyCellsCompareEqual() {
        ThinletHelper t = new ThinletHelper();
        Object[] rows = { t.create("row"), t.create("row") };
        t.add(rows[0], t.create("cell"));
        t.add(rows[1], t.create("cell"));
        // A size sort over two cells with no text must return 0.
        assertEquals(0, new FileRowComparator(t, 0, true, FileRowComparator.SIZE_SORT_TYPE).compare(rows[0], rows[1]));
    }

    @Test
    public void licenceWizardRefusesAMadeUpLicence() throws Exception {
        LicenseWizardDialog wizard = new LicenseWizardDialog(client, false);
        wizard.show();
        // A made-up licence typed into the wizard; validateAction must refuse it, leave
        // isValidatedLicense false, say not valid and write nothing to redbird.lic.
        client.setString(client.find("licenseText"), "text",
                "RB-0001\nssh-dss\nssh-dss\n2009-01-01\nMCwCFBoo9xM0g1bGNeXrD3o7D8IoOjGaAhQ1jZ7bRtPv5CkIzWqq7fJ8wx1kXw==\n");
        wizard.validateAction();
        assertFalse(LicenseWizardDialog.isValidatedLicense);
        assertTrue(client.getString(client.find("licenseMessage"), "text").contains("not valid"));
        File lic = new File(tmp, ".redbird/redbird.lic");
        // File.length is 0 both for an empty file and a missing one, so this holds whether or not
        // the wizard created redbird.lic.
        assertEquals(0, lic.length());
        // nor does a made-up licence placed in redbird.lic pass the check at start
        try (FileWriter w = new FileWriter(lic)) {
            w.write("RB-0001\nssh-dss\nssh-dss\n2009-01-01\nAAAA\n");
        }
        // Builds the wizard with one argument from the file just written, as at start; no serial
        // must come of it.
        assertNull(new LicenseWizardDialog(client).getSerial());
        assertFalse(LicenseWizardDialog.isValidatedLicense);
        wizard.close();
    }

    @Test
    public void knownHostKeysDialogRemovesTheSelectedEntry() throws Exception {
        // Two entries with the same key text that differ only in host name, so the removal has to
        // go by the selected row.
        File known = new File(tmp, ".redbird/known_hosts2");
        known.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(known)) {
            w.write("alpha.test ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAAAgQDHzekMZ3uotehQ2r63E6fPyecy8KKRXsdKDyE/FmcmCv+YYm9OiQ9O1SfkJypG2DLz5FACnlTkMYSGyFUy5ESCephhQKXFN0QzK7qmS3etBwTNHJ6HaZdik12UahZhpNWdGPuSMLeTxvoRPEf1b9LV45blBevAXfbWrOaagjw2dQ==\nbeta.test ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAAAgQDHzekMZ3uotehQ2r63E6fPyecy8KKRXsdKDyE/FmcmCv+YYm9OiQ9O1SfkJypG2DLz5FACnlTkMYSGyFUy5ESCephhQKXFN0QzK7qmS3etBwTNHJ6HaZdik12UahZhpNWdGPuSMLeTxvoRPEf1b9LV45blBevAXfbWrOaagjw2dQ==\n");
        }
        KnownHostKeysDialog dialog = new KnownHostKeysDialog(client);
        dialog.show();
        Object table = client.find("knownHostsTable");
        Object[] rows = client.getItems(table);
        assertEquals(2, rows.length);
        assertEquals("alpha.test", cellText(client, rows[0], 0));
        // Selecting the first row, alpha.test, so removeAction deletes just that entry from both
        // the file and the table.
        client.setBoolean(rows[0], "selected", true);
        dialog.removeAction();
        String left = new String(Files.readAllBytes(known.toPath()));
        assertFalse(left.contains("alpha.test"));
        assertTrue(left.contains("beta.test"));
        assertEquals(1, client.getItems(table).length);
        dialog.close();
    }
}
