package com.evveno.redbird;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evveno.redbird.config.ConnectionSession;
import com.evveno.redbird.remote.TransferJob;
import com.evveno.redbird.sshconfig.parse.ConnectionStore;
import ui.ThinletHelper;

/** The dialogs of issues 9-11 driven as the window drives them (run under xvfb). */
public class DialogsTest {
	static SCPClient client;
	static File home;

	@BeforeClass
	public static void setUp() throws Exception {
		home = Files.createTempDirectory("redbird-home").toFile();
		System.setProperty("user.home", home.getPath());
		client = new SCPClient(false);
	}

	private static String text(String name) {
		return client.getString(client.find(name), "text");
	}

	private static void setText(String name, String value) {
		client.setString(client.find(name), "text", value);
	}

	/** Closes the error dialog a refused input opened; false when there was none. */
	private static boolean errorShown() {
		Object error = client.find("ErrorDialog");
		if (error != null)
			client.remove(error);
		return error != null;
	}

	@Test
	public void sessionsAreCreatedEditedAndDeletedThroughTheDialogs() throws Exception {
		ConnectionStore.setEntries(new TreeMap());
		ConnectionDialog connect = new ConnectionDialog(client);
		connect.show();

		ConnectionSessionPropertiesDialog props = new ConnectionSessionPropertiesDialog(client, connect);
		props.show();
		setText("tf_name", "My Server");
		setText("tf_host", "bad host");
		setText("tf_user", "redbird");
		props.closeOK();
		assertTrue("host with a space refused", errorShown());
		assertTrue(ConnectionStore.getEntries().isEmpty());

		setText("tf_host", "127.0.0.1");
		setText("tf_port", "2222");
		props.closeOK();
		TreeMap entries = ConnectionStore.getEntries();
		assertEquals(1, entries.size());
		Integer key = (Integer) entries.firstKey();
		ConnectionSession s = (ConnectionSession) entries.get(key);
		assertEquals("My Server", s.getLabel());
		assertEquals(2222, s.getPort().intValue());
		assertEquals(0, s.getProtocol().intValue());
		assertEquals("SCP session saved with the first cipher", 0, s.getCipher().intValue());
		Object node = client.getItem(client.find("ctRoot"), 0);
		assertEquals("My Server", client.getString(node, "text"));

		// edit: the stored values come back into the fields, the change replaces the entry
		ConnectionSessionPropertiesDialog edit = new ConnectionSessionPropertiesDialog(client, connect, key);
		edit.show();
		assertEquals("127.0.0.1", text("tf_host"));
		setText("tf_host", "localhost");
		edit.toogleProtocol("SFTP (SSH 2)");
		edit.closeOK();
		entries = ConnectionStore.getEntries();
		assertEquals(1, entries.size());
		s = (ConnectionSession) entries.get(key);
		assertEquals("localhost", s.getHostOrIp());
		assertEquals(1, s.getProtocol().intValue());

		connect.selectAction(key.toString(), "My Server");
		connect.removeConnectionSessionProperties();
		assertEquals("My Server", text("deletionLabel2"));
		client.invoke(client.find(client.find("ConfirmConnDeleteDialog"), "btn_OK"), null, "action");
		assertTrue(ConnectionStore.getEntries().isEmpty());
		assertEquals(0, client.getCount(client.find("ctRoot")));
		connect.closeCancel();
	}

	@Test
	public void propertiesDialogMainRuns() {
		ConnectionSessionPropertiesDialog.main(new String[0]);
	}

	@Test
	public void turningStoredPasswordsOffClearsThemAndOptionsAreSaved() throws Exception {
		ConnectionSession s = new ConnectionSession();
		s.setLabel("pw");
		s.setHostOrIp("127.0.0.1");
		s.setPort(new Double(22));
		s.setUser("u");
		s.setProtocol(new Double(1));
		s.setPassword("secret");
		ConnectionStore.setEntries(new TreeMap());
		ConnectionStore.putEntry(new Integer(-1), s);

		GlobalOptionsDialog options = new GlobalOptionsDialog(client);
		options.show();
		client.setBoolean(client.find("allowStorePassCB"), "selected", false);
		options.viewLocalSelect("localViewSmall");
		setText("autoTransferFilterTxt", "*.txt; *.md");
		options.closeOK();

		GlobalOptionsDialog.loadGlobalProperties();
		assertFalse(GlobalOptionsDialog.getAllowPasswordStorage());
		assertEquals(2, GlobalOptionsDialog.getDefaultLocalView());
		assertEquals("*.txt; *.md", GlobalOptionsDialog.getTextModeMatchExtensions());
		ConnectionSession stored = (ConnectionSession) ConnectionStore.getEntries().values().iterator().next();
		assertEquals("", stored.getPassword());
	}

	@Test
	public void keyGenWizardRefusesBadInputAndWritesAKeyPair() throws Exception {
		KeyGenWizardDialog wizard = new KeyGenWizardDialog(client);
		wizard.show();
		client.setInteger(client.find("cb_protocol"), "selected", 1);
		wizard.protoChanged();
		wizard.next();
		setText("passphrase", "secret");
		setText("passphrase2", "other");
		wizard.next();
		assertTrue("passphrase mismatch refused", errorShown());
		setText("passphrase2", "secret");
		setText("comment", "test key");
		wizard.next();
		for (String length : new String[] { "4096", "256", "1k" }) {
			setText("keyLength", length);
			wizard.next();
			assertTrue("length " + length + " refused", errorShown());
		}
		setText("keyLength", "1024");
		wizard.next();
		Field pair = KeyGenWizardDialog.class.getDeclaredField("keyPair");
		pair.setAccessible(true);
		Object next = client.find("btn_NEXT");
		for (int i = 0; i < 600 && (pair.get(wizard) == null || !client.getBoolean(next, "enabled")); i++)
			Thread.sleep(100);
		assertNotNull("key generated", pair.get(wizard));
		wizard.next();
		File key = new File(home, "keys/id_test");
		setText("fileLocPrivateKeyTF", key.getPath());
		wizard.pathChanged();
		assertEquals(key.getPath() + ".pub", text("fileLocPublicKeyTF"));
		wizard.finished();
		assertTrue(key.length() > 0);
		assertTrue(new File(key.getPath() + ".pub").length() > 0);
		if (new File("/usr/bin/ssh-keygen").exists()) {
			Process p = new ProcessBuilder("ssh-keygen", "-l", "-f", key.getPath() + ".pub").start();
			assertEquals("ssh-keygen -l accepts the public key", 0, p.waitFor());
		}
	}

	@Test
	public void folderBrowserOpensATypedPathWithDotSegments() throws Exception {
		File keys = new File(home, "keys");
		keys.mkdirs();
		Object field = ThinletHelper.create("textfield");
		client.setString(field, "text", home.getPath() + "/./keys/../keys");
		FolderBrowserDialog browser = new FolderBrowserDialog(client, field);
		browser.show();
		browser.closeOK();
		assertEquals(keys.getPath(), client.getString(field, "text"));
	}

	@Test
	public void copyDialogAppliesTheChosenModeToTheFilesNotTheGroup() throws Exception {
		TransferJob group = new TransferJob();
		group.type = 1;
		group.transferMode = 3;
		for (int i = 0; i < 2; i++) {
			TransferJob file = new TransferJob();
			file.type = 3;
			file.transferMode = 2;
			group.children.add(file);
		}
		ConfirmFileCopyLocalDialog copy = new ConfirmFileCopyLocalDialog(client,
				new String[] { "/tmp/a.txt", "/tmp/b.bin" }, "/remote", group);
		copy.show();
		copy.details();
		client.setInteger(client.find("transferModeSB"), "selected", 1);
		copy.closeOK();
		assertEquals(3, group.transferMode);
		for (int i = 0; i < 2; i++) {
			TransferJob file = (TransferJob) group.children.get(i);
			assertEquals(1, file.transferMode);
			assertEquals(1, file.folderTransferMode);
			assertSame(group.options, file.options);
		}
	}
}
