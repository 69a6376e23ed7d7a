package com.evveno.redbird;

import com.evveno.util.KeyVerifier;
import com.evveno.util.RedbirdFileStore;
import ui.ThinletHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Takes the licence the user received and checks it with KeyVerifier against the product's
 * public key. A licence is five lines: serial, key-exchange type, signature type, timestamp and
 * the base64 signature. A validated licence is kept in ~/.redbird/redbird.lic and checked again
 * each time the dialog is built (at start and before each connection).
 */
public class LicenseWizardDialog extends SCPThinDialog {

	/** True once a licence has passed KeyVerifier. */
	public static boolean isValidatedLicense = false;

	private static String serial = null;

	private Object licenseText = null;
	private Object licenseMessage = null;
	private Object okButton = null;
	private Object cancelButton = null;

	public LicenseWizardDialog(ThinletHelper thinlet) {
		this(thinlet, false);
	}

	public LicenseWizardDialog(SCPClient client, boolean maintain) {
		this((ThinletHelper) client, maintain);
	}

	private LicenseWizardDialog(ThinletHelper thinlet, boolean maintain) {
		super(thinlet, maintain, "licenseWizardDialog.xml", "LicenseWizardDialog");
		checkStoredLicense();
	}

	/** The serial of the validated licence, or null. */
	public String getSerial() {
		return serial;
	}

	public void lookUpXMLCompNodes() {
		licenseText = thinlet.find(dialog, "licenseText");
		licenseMessage = thinlet.find(dialog, "licenseMessage");
		okButton = thinlet.find(dialog, "licenseOk");
		cancelButton = thinlet.find(dialog, "licenseCancel");
	}

	public void setActionHandlers() {
		thinlet.setMethod(okButton, "action", "validateAction()", dialog, this);
		thinlet.setMethod(cancelButton, "action", "close()", dialog, this);
		thinlet.setMethod(dialog, "close", "close()", dialog, this);
	}

	public void show() throws IOException {
		super.show();
		thinlet.setString(licenseMessage, "text", isValidatedLicense
				? "A valid licence is installed (serial " + serial + ")." : "No valid licence is installed.");
	}

	/** OK: keeps and closes on a valid licence, otherwise says why and stays open. */
	public void validateAction() {
		String text = thinlet.getString(licenseText, "text");
		String[] fields = fields(text);
		if (fields == null || !verify(fields)) {
			thinlet.setString(licenseMessage, "text", "This licence is not valid. Please check what you entered.");
			return;
		}
		try {
			OutputStream out = RedbirdFileStore.openOutputStream(RedbirdFileStore.LICENSE_FILE_NAME);
			try {
				out.write(text.trim().concat("\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			thinlet.setString(licenseMessage, "text", "The licence could not be saved: " + e.getMessage());
			return;
		}
		isValidatedLicense = true;
		serial = fields[0];
		close();
	}

	/** Re-checks ~/.redbird/redbird.lic and sets isValidatedLicense and the serial from it. */
	private static void checkStoredLicense() {
		isValidatedLicense = false;
		serial = null;
		try {
			File file = RedbirdFileStore.getFile(RedbirdFileStore.LICENSE_FILE_NAME);
			StringBuffer text = new StringBuffer();
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				for (String line; (line = in.readLine()) != null;) {
					text.append(line).append('\n');
				}
			} finally {
				in.close();
			}
			String[] fields = fields(text.toString());
			if (fields != null && verify(fields)) {
				isValidatedLicense = true;
				serial = fields[0];
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The five non-blank lines of a licence text, trimmed; null for any other count. */
	private static String[] fields(String text) {
		ArrayList list = new ArrayList();
		String[] lines = (text == null ? "" : text).split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().length() > 0) {
				list.add(lines[i].trim());
			}
		}
		return list.size() == 5 ? (String[]) list.toArray(new String[5]) : null;
	}

	private static boolean verify(String[] f) {
		try {
			return new KeyVerifier("ssh-dss").verify(SCPClient.VER_LICENSE, f[1], f[2], f[3], f[0], f[4]);
		} catch (Exception e) {
			return false;
		}
	}
}
