/*
 * A dialog that lists the hosts in the known_hosts2 file and removes the selected ones. show()
 * fills the table from a fresh load of the file. removeAction() loads the file again, drops the
 * hosts named in the first cell of each selected row, saves the file and refills the table. The
 * table therefore always shows the file, never an in-memory copy.
 */
package com.evveno.redbird;

import com.evveno.kex.HostKeyException;
import com.evveno.kex.KnownHosts;
import com.evveno.util.RedbirdFileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tools > Known Host Keys: lists the hosts of ~/.redbird/known_hosts2 with their key types and
 * removes the selected ones from the file.
 */
public class KnownHostKeysDialog extends SCPThinDialog {
	/**
	 * Widgets looked up by name in lookUpXMLCompNodes(), which must run before setActionHandlers()
	 * and fillTable() use them.
	 */
	private Object hostsTable = null;
	private Object removeButton = null;
	private Object closeButton = null;

	public KnownHostKeysDialog(SCPClient client) {
		super(client, false, "knownHostKeysDialog.xml", "KnownHostKeysDialog");
	}

	public void lookUpXMLCompNodes() {
		hostsTable = thinlet.find(dialog, "knownHostsTable");
		removeButton = thinlet.find(dialog, "knownHostsRemove");
		closeButton = thinlet.find(dialog, "knownHostsClose");
	}

	public void setActionHandlers() {
		thinlet.setMethod(removeButton, "action", "removeAction()", dialog, this);
		thinlet.setMethod(closeButton, "action", "close()", dialog, this);
		thinlet.setMethod(dialog, "close", "close()", dialog, this);
	}

	public void show() throws IOException {
		super.show();
		fillTable();
	}

	private KnownHosts load() throws IOException {
		File file = RedbirdFileStore.getFile(RedbirdFileStore.KNOWN_HOSTS2_FILE_NAME);
		try {
			return new KnownHosts(new FileInputStream(file));
		} catch (HostKeyException e) {
			// The parse error is rethrown as an IOException that keeps only its message, so
			// callers deal with a single exception type.
			throw new IOException(e.getMessage());
		}
	}

	private void fillTable() throws IOException {
		// Clearing first lets removeAction() call this again without duplicating rows.
		thinlet.removeAll(hostsTable);
		// Copying into a TreeMap lists the hosts sorted by name.
		Map hosts = new TreeMap(load().getHostKeys());
		for (Iterator it = hosts.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// The first two entries of each host's array fill the second and third columns.
			String[] key = (String[]) e.getValue();
			Object row = thinlet.create("row");
			thinlet.add(row, cell((String) e.getKey()));
			thinlet.add(row, cell(key[0]));
			thinlet.add(row, cell(key[1]));
			thinlet.add(hostsTable, row);
		}
	}

	private Object cell(String text) {
		Object cell = thinlet.create("cell");
		thinlet.setString(cell, "text", text);
		return cell;
	}

	/** Removes the selected hosts from known_hosts2 and lists the file again. */
	public void removeAction() throws IOException {
		Object[] rows = thinlet.getSelectedItems(hostsTable);
		// With nothing selected, the file is neither read nor written.
		if (rows.length == 0) {
			return;
		}
		KnownHosts knownHosts = load();
		for (int i = 0; i < rows.length; i++) {
			// The host name comes from the row's first cell, which is the map key that fillTable()
			// wrote there.
			knownHosts.removeHost(thinlet.getString(thinlet.getItem(rows[i], 0), "text"));
		}
		try {
			knownHosts.saveToFile(RedbirdFileStore.getFile(RedbirdFileStore.KNOWN_HOSTS2_FILE_NAME));
		} catch (HostKeyException e) {
			throw new IOException(e.getMessage());
		}
		// The table is refilled from the saved file to reflect the removals.
		fillTable();
	}
}
