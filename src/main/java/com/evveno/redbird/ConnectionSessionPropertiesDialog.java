/*
 * Edits one SSH connection session, either an existing entry in ConnectionStore chosen by index or
 * a new one, through a Thinlet dialog whose protocol area is swapped between an SSH 1 panel and an
 * SSH 2 panel. show() parses both sub-panels, opens the main dialog and then populateFields copies
 * the loaded ConnectionSession into the widgets. SSH 2 cipher and MAC preferences live in the
 * shared cipherTable and macTable arrays: double-clicks toggle them, the arrow buttons reorder
 * them and the table widgets are redrawn from them. closeOK validates the fields, builds a fresh
 * ConnectionSession from the widgets and those arrays, stores it with ConnectionStore.putEntry,
 * and then either refreshes the parent ConnectionDialog or asks the SCPClient to connect.
 */
package com.evveno.redbird;

import com.evveno.redbird.config.ConnectionSession;
import com.evveno.redbird.sshconfig.parse.ConnectionStore;
import com.evveno.util.RedbirdFileStore;
import ui.ResourceLoader;
import ui.ThinletHelper;
import util.StringSplitter;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Passes the main layout resource and a dialog name to SCPThinDialog; the two protocol sub-panels
 * are parsed separately in show().
 */
public class ConnectionSessionPropertiesDialog
        extends SCPThinDialog {

    /**
     * The selected position in this list, not the name, is what gets saved as the session's SSH 1
     * cipher, so reordering entries changes what stored sessions mean.
     */
    private final String ssh1Ciphers[] = new String[]{
            "blowfish-cbc", "3des-cbc", "des-cbc", "idea-cbc", "arcfour"};

    /**
     * Saved SSH 2 cipher preferences are positions in this list (47 entries), so a new name must
     * go at the end to keep stored ids valid. With no session, ids 0 to 11 are enabled, which
     * covers the aes and rijndael cbc entries, the aes ctr entries and the first three twofish cbc
     * entries.
     */
    private final String allCiphers[] = new String[]{
            "aes256-cbc", "aes192-cbc", "aes128-cbc",
            "rijndael256-cbc", "rijndael192-cbc", "rijndael128-cbc",
            "aes256-ctr", "aes192-ctr", "aes128-ctr",
            "twofish256-cbc", "twofish192-cbc", "twofish128-cbc", "twofish-cbc",
            "twofish256-ctr", "twofish192-ctr", "twofish128-ctr", "twofish-ecb", "twofish-cfb", "twofish-ofb",
            "serpent256-cbc", "serpent192-cbc", "serpent128-cbc",
            "serpent256-ctr", "serpent192-ctr", "serpent128-ctr",
            "blowfish-cbc", "blowfish-ecb", "blowfish-cfb", "blowfish-ofb", "blowfish-ctr",
            "3des-cbc", "3des-ecb", "3des-cfb", "3des-ofb", "3des-ctr",
            "idea-cbc", "idea-ecb", "idea-cfb", "idea-ofb",
            "cast128-cbc", "cast128-ecb", "cast128-cfb", "cast128-ofb",
            "arcfour256", "arcfour128", "arcfour", "seed128-cbc@ssh.com",
    };
    /**
     * Saved MAC preferences are positions in this list; with no session, ids 0 and 1 (hmac-sha1
     * and hmac-md5) are enabled.
     */
    private final String macAlgorithms[] = new String[]{
            "hmac-sha1", "hmac-md5", "hmac-ripemd160", "hmac-sha1-96", "hmac-md5-96", "hmac-ripemd160-96", "hmac-ripemd160@openssh.com"
    };
    /**
     * One row per MAC in display and preference order; column 0 is the algorithm name and column 1
     * is "<id>-on" or "<id>-off", where id is the position in macAlgorithms.
     */
    private String macTable[][] = null;
    /**
     * Same layout as macTable but for allCiphers; row order here becomes the order of the ids
     * saved by closeOK.
     */
    private String cipherTable[][] = null;
    /**
     * Parsed SSH 1 and SSH 2 sub-panels; only one of them is attached to p_ssh at a time, while
     * the other is kept so it can be swapped back in.
     */
    private Object ssh1Dialog = null;
    private Object ssh2Dialog = null;
    //Value to hold option dialog confirm/cancel
    private boolean confirmed = false;
    private Object okButton = null;
    private Object cancelButton = null;
    private Object nameField = null;
    private Object protocolChoice = null;
    private Object hostField = null;
    private Object portField = null;
    private Object userField = null;
    private Object authTypeChoice = null;
    private Object ssh1CipherChoice = null;
    private Object ssh1CompressionChoice = null;
    private Object ssh2CompressionChoice = null;
    private Object sshPanel = null;
    /**
     * Key passed to ConnectionStore for both lookup and save; the two-argument constructor sets it
     * to -1.
     */
    private Integer connectionName = null;
    /**
     * Session loaded for editing; it stays null for a new connection, which makes populateFields
     * and the table builders fall back to defaults.
     */
    private ConnectionSession session = null;
    /**
     * 0 while the SSH 1 panel is shown and 1 while the SSH 2 panel is shown; closeOK uses it to
     * decide which cipher and compression widgets to read.
     */
    private int protocolIndex = 0;
    private ConnectionDialog connectionDialog;
    private Object passwordField;
    private Object passwordLabel;
    private Object keyField;
    private Object keyLabel;
    private Object keyBrowseButton;
    private Object cipherUpButton;
    private Object cipherDownButton;
    private Object macUpButton;
    private Object macDownButton;
    private Object cipherTableWidget;
    private Object cipherHeader;
    private Object cipherColumn;
    private Object macTableWidget;
    private Object macHeader;
    private Object macColumn;
    /**
     * Icons are loaded in lookUpXMLCompNodes; enabledIcon and disabledIcon mark "-on" and "-off"
     * table rows.
     */
    private Image enabledIcon = null;
    private Image disabledIcon = null;
    private Image upIcon = null;
    private Image downIcon = null;
    /**
     * Registered in setActionHandlers and removed in close(), so each open dialog adds and removes
     * exactly one listener.
     */
    private SessionPropertiesKeyListener listener = null;

    /**
     * Delegates first, because the other constructor overwrites connectionName with -1; only after
     * that is the real key set and the session looked up.
     */
    public ConnectionSessionPropertiesDialog(ThinletHelper connThinlet, ConnectionDialog connectionDialog, Integer connectionName) {
        this(connThinlet, connectionDialog);
        this.connectionName = connectionName;
        lookupConnectionSessionProperties();
    }

    /**
     * Leaves session null, so showing a dialog built this way starts with default values.
     */
    public ConnectionSessionPropertiesDialog(ThinletHelper connThinlet, ConnectionDialog connectionDialog) {
        super(connThinlet, true, "ConnectionPropsDialog.xml", "ConnectionSessionPropertiesDialog");
        this.connectionDialog = connectionDialog;
        connectionName = new Integer(-1);
    }


    public void setConnectionName(java.lang.Integer connectionName) {
        this.connectionName = connectionName;
    }

    public java.lang.Integer getConnectionName() {
        return this.connectionName;
    }

    /**
     * Loads the session for connectionName from ConnectionStore. Any Throwable is printed and
     * reported in an ErrorDialog, and session then keeps its previous value, normally null, so the
     * dialog opens with defaults.
     */
    public void lookupConnectionSessionProperties() {
        try {
            //Attempt lookup
            if (getConnectionName() != null) {
                // The cast assumes every store entry is a ConnectionSession.
                this.session = (ConnectionSession) ConnectionStore.getEntries().get(getConnectionName());
            }
        } catch (java.lang.Throwable t) {
            //TODO - exception handling
            t.printStackTrace();
            try {
                ErrorDialog ted = new ErrorDialog(thinlet, "Connection Sessions properties failed", "Error occured reading connection session data:\n" + t.getMessage());
                ted.show();
            } catch (java.io.IOException ioe) {
                ioe.printStackTrace();
            }
        }

    }

    /**
     * Opens the dialog: sub-panels first, then the base dialog, then the default auth state and
     * button bindings, and finally the session values.
     */
    public void show() throws java.io.IOException {

        // Parsed only on the first show; later shows reuse the same trees, so values entered
        // earlier stay in those widgets until populateFields overwrites them.
        if (ssh1Dialog == null) {
            ssh1Dialog = ResourceLoader.parseResource(thinlet, "ConnectionPropsDialogSSH1.xml");
        }
        if (ssh2Dialog == null) {
            ssh2Dialog = ResourceLoader.parseResource(thinlet, "ConnectionPropsDialogSSH2.xml");
        }
        // The sub-panel trees must exist before this call because lookUpXMLCompNodes searches
        // ssh1Dialog and ssh2Dialog. The following toogleAuthType1(0) disables the key widgets,
        // and populateFields re-enables them for a stored public key session.
        super.show();

        //SET default option
        toogleAuthType1(0);

        //no other listeners except confirm/cancel - overriding the default added close listener
        thinlet.setMethod(okButton, "action", "closeOK()", dialog, this);
        // Both buttons are rebound here after super.show() so their action goes straight to
        // closeOK or closeCancel.
        thinlet.setMethod(cancelButton, "action", "closeCancel()", dialog, this);

        // Runs last, so stored values replace the defaults set just above.
        populateFields();
    }

    /**
     * Copies session into the widgets. The protocol is switched first, because that attaches the
     * right sub-panel and fills its cipher list before the saved selections are applied to it.
     */
    private void populateFields() {
        //set connection properties if applicable

        String connName = null;
        String host = null;
        int port = 0;
        String userName = null;
        int defaultProtocol = 0;
        int ssh1Cipher = 0;
        String password = null;
        int compression = 0;
        int authType = 0;

        // Every getter below is unboxed with intValue(), so a stored session must carry port,
        // protocol, compression and auth type.
        if (session != null) {

            connName = session.getLabel();
            host = session.getHostOrIp();
            // Stored numbers come back as Double and are shown as whole numbers, for example 22.0
            // becomes the text "22".
            port = session.getPort().intValue();
            userName = session.getUser();
            defaultProtocol = session.getProtocol().intValue();
            // The single cipher index only has meaning for SSH 1; SSH 2 sessions keep their cipher
            // list instead.
            if (defaultProtocol == 0) {
                ssh1Cipher = session.getCipher().intValue();
            }
            password = session.getPassword();
            compression = session.getCompression().intValue();
            authType = session.getAuthType().intValue();

            //populate fields
            thinlet.setString(thinlet.find(dialog, "tf_name"), "text", connName);
            thinlet.setString(thinlet.find(dialog, "tf_host"), "text", host);
            // Builds the text form of port, for example 2222 gives "2222".
            thinlet.setString(thinlet.find(dialog, "tf_port"), "text", new StringBuffer().append("").append(port).toString());
            thinlet.setString(thinlet.find(dialog, "tf_user"), "text", userName);
            //set default protocol
            toogleProtocol1(defaultProtocol);

            if (defaultProtocol != 0) {
            }

            //set auth type
            thinlet.setInteger(thinlet.find(dialog, "cb_auth_type"), "selected", authType);
            // Index 0 is Password and any other value is treated as Public Key; the combo
            // selection and the key widgets are both set so they agree.
            toogleAuthType1(authType);


            if (defaultProtocol == 0) {
                // Refills the choice list so the saved index selects an existing entry;
                // populateSsh1Ciphers resets the selection to 0 before the saved one is applied.
                populateSsh1Ciphers();
                //now ciphers are populated we can set the selected one
                thinlet.setInteger(thinlet.find(dialog, "cb_cipher_ssh1"), "selected", ssh1Cipher);
            }

            String compressionFieldName = null;

            // A session has only one compression value, and it goes to the combo in whichever
            // sub-panel matches its protocol.
            if (defaultProtocol == 0) {
                compressionFieldName = "cb_compression_ssh1";
            } else {
                compressionFieldName = "cb_compression_ssh2";
            }

            thinlet.setInteger(thinlet.find(dialog, compressionFieldName), "selected", compression);

            // When password storage is off globally, the stored password is never placed in the
            // field, and the field is disabled.
            if (GlobalOptionsDialog.getAllowPasswordStorage()) {
                thinlet.setBoolean(this.passwordField, "enabled", true);
                thinlet.setBoolean(this.passwordLabel, "enabled", true);
                //show perm-string if exists already
                if (password != null) {
                    thinlet.setString(this.passwordField, "text", password);
                }
            } else {
                //don't show
                thinlet.setBoolean(this.passwordField, "enabled", false);
                thinlet.setBoolean(this.passwordLabel, "enabled", false);
            }

            // Rebuilds both preference tables from the session, including for SSH 1 sessions, so
            // that later switching to SSH 2 shows them.
            buildCipherTable(this.session);
            buildMacTable(this.session);

            // Redraws with no row selected, which is why the selection handlers below then disable
            // the up and down buttons.
            refreshCipherTable();
            refreshMacTable();

            //handle cipher button status
            selectionCipherTbl();
            //handle mac button status
            selectionMacTbl();

            // A null identity file leaves the key field with whatever text it already had.
            if (this.session.getIdentityFile() != null) {
                thinlet.setString(this.keyField, "text", this.session.getIdentityFile());
            }

        } else {
            //set to deafults
            toogleProtocol1(protocolIndex);
            // A new session gets SSH 1 and port 22; the other fields stay as they are.
            thinlet.setString(thinlet.find(dialog, "tf_port"), "text", "22");
        }
    }


    /**
     * Caches widget handles used by the handlers and builders, and creates the shared table
     * header, columns and icons.
     */
    public void lookUpXMLCompNodes() {
        //TODO can this all be found later instead? (does it speed up?)
        this.okButton = thinlet.find(dialog, "btn_OK");
        this.cancelButton = thinlet.find(dialog, "btn_Cancel");
        this.sshPanel = thinlet.find(dialog, "p_ssh");
        this.userField = thinlet.find(dialog, "tf_user");
        this.passwordField = thinlet.find(dialog, "tf_pass");
        this.passwordLabel = thinlet.find("tf_pass_label");
        this.keyField = thinlet.find(dialog, "tf_key");
        this.keyLabel = thinlet.find(dialog, "tf_key_label");
        this.keyBrowseButton = thinlet.find(dialog, "btn_keybrowse");
        this.portField = thinlet.find(dialog, "tf_port");
        this.hostField = thinlet.find(dialog,
                "tf_host");
        this.protocolChoice = thinlet.find(dialog,
                "cb_protocol");
        this.nameField = thinlet.find(dialog,
                "tf_name");
        this.authTypeChoice = thinlet.find(dialog,
                "cb_auth_type");
        // The SSH 1 and SSH 2 widgets are looked up in their own parsed trees rather than in
        // dialog, because only one sub-panel is attached at any time.
        this.ssh1CompressionChoice = thinlet.find(ssh1Dialog,
                "cb_compression_ssh1");
        this.ssh1CipherChoice = thinlet.find(ssh1Dialog,
                "cb_cipher_ssh1");
        this.ssh2CompressionChoice = thinlet.find(ssh2Dialog,
                "cb_compression_ssh2");
        //ssh2 tables
        this.cipherUpButton = thinlet.find(
                ssh2Dialog, "btn_cipher_up");
        this.cipherDownButton = thinlet.find(
                ssh2Dialog, "btn_cipher_down");
        this.macUpButton = thinlet.find(
                ssh2Dialog, "btn_mac_up");
        this.macDownButton = thinlet.find(
                ssh2Dialog, "btn_mac_down");
        // Table widgets are cleared and refilled by populateCipherTable and populateMacTable,
        // which rely on these handles.
        this.cipherTableWidget = thinlet.find(
                ssh2Dialog, "tbl_cipher");
        this.macTableWidget = thinlet.find(
                ssh2Dialog, "tbl_mac");

        // The header and column are created once and re-added on every repopulate after removeAll
        // clears the table; both columns are 250 wide.
        cipherHeader = thinlet.create("header");
        cipherColumn = thinlet.create("column");
        thinlet.setInteger(cipherColumn, "width", 250);
        macHeader = thinlet.create("header");
        macColumn = thinlet.create("column");
        thinlet.setInteger(macColumn, "width", 250);

        //icons
        enabledIcon = thinlet.getIcon("/images/enabled_2.gif", true);
        // The enabled and disabled icons are also reused per row by the populate and double-click
        // methods.
        disabledIcon = thinlet.getIcon("/images/enabled_0.gif", true);
        upIcon = thinlet.getIcon("/images/up.gif", true);
        downIcon = thinlet.getIcon("/images/down.gif", true);

        thinlet.setIcon(macUpButton, "icon", upIcon);
        thinlet.setIcon(macDownButton, "icon", downIcon);

        thinlet.setIcon(cipherUpButton, "icon", upIcon);
        thinlet.setIcon(cipherDownButton, "icon", downIcon);
    }

    /**
     * The listener is removed before the base class closes, so a closed dialog stops receiving its
     * key events.
     */
    public void close() {
        //always remove listener
        thinlet.removeThinletEventListener(listener);
        super.close();
    }

    /**
     * Validates the form in order: required fields, port, hostname. Each check runs only if the
     * previous ones passed, so the user sees one message at a time. On success it builds and
     * stores a new ConnectionSession; any failure leaves the dialog open.
     */
    public void closeOK() {
        try {

            String connName = thinlet.getString(thinlet.find(dialog, "tf_name"), "text");
            String host = thinlet.getString(thinlet.find(dialog, "tf_host"), "text");
            String port = thinlet.getString(thinlet.find(dialog, "tf_port"), "text");
            String userName = thinlet.getString(thinlet.find(dialog, "tf_user"), "text");
            // The protocol is taken from the combo selection index, while the cipher and
            // compression widgets are chosen by protocolIndex; toogleProtocol1 keeps the two in
            // step.
            String defaultProtocol = Integer.toString(thinlet.getInteger(thinlet.find(dialog, "cb_protocol"), "selected"));
            String cipherId = null;

            String fieldName = null;
            // Only the SSH 1 name is actually read below; for SSH 2 the cipher list comes from
            // cipherTable.
            if (protocolIndex == 0) {
                fieldName = "cb_cipher_ssh1";
            } else {
                fieldName = "cb_cipher_ssh2";
            }

            //VALIDATE
            boolean ok = false;

            // Empty or null values fail. Text made only of spaces passes, because only the length
            // is checked.
            ok = checkRequired(connName, "The session Name must be specified");
            if (ok) {
                ok = checkRequired(host, "The Hostname must be specified");
            }
            if (ok) {
                ok = checkRequired(port, "The Port must be specified");
            }
            if (ok) {
                ok = checkRequired(userName, "The Username must be specified");
            }
            if (ok) {
                try {
                    // The text must parse as a positive whole number.
                    Double portNumber = new Double(port);
                    // Parsing as Double and comparing with its integer part accepts "22" and "2e1"
                    // (20) but rejects "22.5" (22 != 22.5), "0" and "-5" (below 1). Text that does
                    // not parse throws from the constructor and lands in the same catch.
                    if (portNumber.intValue() < 1 || portNumber.intValue() != portNumber.doubleValue())
                        throw new NumberFormatException(port);
                } catch (NumberFormatException nfe) {
                    try {
                        ErrorDialog ted = new ErrorDialog(thinlet, "Connection Sessions properties save failed", "The Port must be postive Integer");
                        ted.show();
                    } catch (java.io.IOException ioe) {
                        ioe.printStackTrace();
                    }
                    ok = false;
                }
            }
            if (ok) {
                //hostname verification
                String key = "abcdefghijklmnopqrstuvwxyz0123456789-.";
                char[] allowed = key.toCharArray();
                // Lowercasing first lets uppercase letters pass the a-z check, for example
                // "Host-1.Example" is checked as "host-1.example".
                char[] given = host.toLowerCase().toCharArray();
                //every char must be in allowed list

                for (int j = 0; j < given.length; j++) {
                    // Each given character is compared with all 38 allowed characters; the first
                    // one not found is reported, and the loop stops.
                    boolean found = false;
                    for (int k = 0; k < allowed.length; k++) {
                        if (allowed[k] == given[j]) {
                            found = true;
                        }
                    }
                    if (!found) {
                        try {
                            ErrorDialog ted = new ErrorDialog(thinlet, "Connection Sessions properties save failed", "The Hostname must only contain characters a-z 0-9 '-' '.'. Found illegal character " + given[j]);
                            ted.show();
                        } catch (java.io.IOException ioe) {
                            ioe.printStackTrace();
                        }
                        ok = false;
                        break;
                    }
                }
                //must not start with '.' or '-'
                if (given[0] == '.' || given[0] == '-') {
                    // given has at least one character because checkRequired rejected an empty
                    // host. This check runs even when a bad character was already reported, so
                    // both messages can appear.
                    try {
                        ErrorDialog ted = new ErrorDialog(thinlet, "Connection Sessions properties save failed", "The Hostname must start with character a-z 0-9. Found illegal character at begining of Hostname " + given[0]);
                        ted.show();
                    } catch (java.io.IOException ioe) {
                        ioe.printStackTrace();
                    }
                    ok = false;
                }
            }


            //Done with primary panel validation OK, now validate second & third panel
            if (ok) {
                // Both stay null for SSH 1, so an SSH 1 session is saved without cipher or MAC
                // lists.
                Double cipher[] = null;
                Double mac[] = null;

                if (protocolIndex == 0) {
                    // The SSH 1 cipher is stored as the selected position in ssh1Ciphers.
                    cipherId = Integer.toString(thinlet.getInteger(thinlet.find(dialog, fieldName), "selected"));
                } else {
                    ArrayList tmpCipher = new ArrayList();
                    ArrayList tmpMac = new ArrayList();

                    // Walking the table in row order keeps the user's preference order. For
                    // example, rows "6-on", "2-off", "1-on" give the id list 6 then 1.
                    for (int i = 0; i < cipherTable.length; i++) {
                        //entries look like <index>-on or <index>-off
                        String idAndState[] = StringSplitter.split(cipherTable[i][1], "-", -1);
                        if (idAndState[1].equals("on")) {
                            tmpCipher.add(new Double(idAndState[0]));
                        }
                    }


                    for (int i = 0; i < macTable.length; i++) {
                        //entries look like <index>-on or <index>-off
                        String idAndState[] = StringSplitter.split(macTable[i][1], "-", -1);
                        if (idAndState[1].equals("on")) {
                            tmpMac.add(new Double(idAndState[0]));
                        }
                    }

                    // An empty list gives an empty array rather than null, so the session is still
                    // given a list with no entries.
                    mac = (Double[]) tmpMac.toArray(new Double[0]);
                    cipher = (Double[]) tmpCipher.toArray(new Double[0]);
                }

                String compressionFieldName = null;
                if (protocolIndex == 0) {
                    compressionFieldName = "cb_compression_ssh1";
                } else {
                    compressionFieldName = "cb_compression_ssh2";
                }

                // The compression index is read from the combo of whichever sub-panel is currently
                // attached.
                String compression = Integer.toString(thinlet.getInteger(thinlet.find(dialog, compressionFieldName), "selected"));
                String authType = Integer.toString(thinlet.getInteger(thinlet.find(dialog, "cb_auth_type"), "selected"));
                String password = null;

                // With password storage disabled, password stays null and is never set on the new
                // session.
                if (GlobalOptionsDialog.getAllowPasswordStorage()) {
                    //password is text
                    password = thinlet.getString(this.passwordField, "text");
                }
                // Read for every auth type, but it is only checked and stored for Public Key.
                String keyFile = thinlet.getString(this.keyField, "text");

                // A new object is built, not the loaded one edited, so anything on the old session
                // that this form does not set is not carried over.
                ConnectionSession newSession = new ConnectionSession();

                newSession.setLabel(connName);
                newSession.setHostOrIp(host);
                if (port != null) {
                    newSession.setPort(new Double(port));
                }
                newSession.setUser(userName);
                if (defaultProtocol != null) {
                    newSession.setProtocol(new Double(defaultProtocol));
                }
                if (cipherId != null) {
                    newSession.setCipher(new Double(cipherId));
                }
                if (mac != null) {
                    newSession.setMacs(mac);
                }
                if (cipher != null) {
                    newSession.setCiphers(cipher);
                }
                if (compression != null) {
                    newSession.setCompression(new Double(compression));
                }
                if (authType != null) {
                    newSession.setAuthType(new Double(authType));
                }
                if (GlobalOptionsDialog.getAllowPasswordStorage()) {
                    //a string
                    newSession.setPassword(password);
                }
//TODO here is dodgy
                if (authType == null || authType.equalsIgnoreCase("1")) {
                    //validate we have a key file
                    if (keyFile == null || keyFile.length() == 0) {
                        // Auth type 1 is Public Key. An empty path, a path that does not exist and
                        // a directory each show the same message and return before saving, leaving
                        // the dialog open.
                        try {
                            ErrorDialog ted = new ErrorDialog(thinlet, "Connection Sessions properties save failed", "Error occured writing connection session data:\n If Auth Type 'Public Key' option is selected, Identity File is required!\n Please check the path again and make sure its a file.");
                            ted.show();
                        } catch (java.io.IOException ioe) {
                            ioe.printStackTrace();
                        }
                        return;
                    }
                    // The path is checked as given, relative to the working directory if it is not
                    // absolute.
                    File identityFile = new File(keyFile);
                    if (!identityFile.exists()) {
                        try {
                            ErrorDialog ted = new ErrorDialog(thinlet, "Connection Sessions properties save failed", "Error occured writing connection session data:\n If Auth Type 'Public Key' option is selected, Identity File is required!\n Please check the path again and make sure its a file.");
                            ted.show();
                        } catch (java.io.IOException ioe) {
                            ioe.printStackTrace();
                        }
                        return;
                    }
                    if (identityFile.isDirectory()) {
                        try {
                            ErrorDialog ted = new ErrorDialog(thinlet, "Connection Sessions properties save failed", "Error occured writing connection session data:\n If Auth Type 'Public Key' option is selected, Identity File is required!\n Please check the path again and make sure its a file.");
                            ted.show();
                        } catch (java.io.IOException ioe) {
                            ioe.printStackTrace();
                        }
                        return;
                    } else {
                        // The identity file is only stored when it passed all three checks.
                        newSession.setIdentityFile(keyFile);
                    }
                }
                //persist connection session
                ConnectionStore.putEntry(connectionName, newSession);
                //flag that all went well
                confirmed = true;
                // The entry has already been stored under connectionName, so buildTree can show
                // it; confirmed is set before close().
                if (connectionDialog != null) {
                    //parent needs to visually update
                    connectionDialog.buildTree();
                    close();
                } else {
                    //started directly from RedBird UI so close and connect
                    close();

                    // Without a parent dialog, thinlet is cast to SCPClient, so in that case the
                    // helper must be an SCPClient; the dialog closes before the connection is
                    // started.
                    if (newSession != null) {
                        ((SCPClient) thinlet).setCurrentConnection(newSession);
                        ((SCPClient) thinlet).doConnection();
                    }
                }
            }

        } catch (java.lang.Throwable t) {
            // Any other failure is printed and shown, and the dialog stays open.
            t.printStackTrace();
            try {
                ErrorDialog ted = new ErrorDialog(thinlet, "Connection Sessions properties save failed", "Error occured writing connection session data:\n" + t.getMessage());
                ted.show();

            } catch (java.io.IOException ioe) {
                ioe.printStackTrace();
            }
            return;
        }
    }

    /**
     * Returns false and shows message in an ErrorDialog when value is null or has length 0;
     * otherwise returns true and shows nothing.
     */
    private boolean checkRequired(String value, String message) {
        boolean retval = true;
        //value must not be empty
        if (value == null || value.length() <= 0) {
            retval = false;
            try {
                ErrorDialog ted = new ErrorDialog(thinlet, "Connection Sessions properties save failed", message);
                ted.show();
            } catch (java.io.IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return retval;
    }

    /**
     * Closing by window or Cancel stores nothing; close() still removes the key listener.
     */
    public void closeCancel() {
        this.confirmed = false;
        close();
    }

    /**
     * Binds every widget event to its handler and registers the key listener. It relies on the
     * handles cached by lookUpXMLCompNodes, since a null handle would leave its event unbound.
     */
    public void setActionHandlers() {

        //dialog handlers - default is to cancel (which closes dialog)
        thinlet.setMethod(this.
                dialog,
                "close",
                "closeCancel()", dialog, this);

        //dialog confirm/cancel button handlers
        thinlet.setMethod(this.
                okButton,
                "action",
                "closeOK()", dialog, this);
        // These two bindings are set again in show(), after the base dialog opens.
        thinlet.setMethod(this.
                cancelButton,
                "action",
                "closeCancel()", dialog, this);


        //TODO - may need to remove bindings from other dialogs since this is used by others?

        //change protocos
        thinlet.setMethod(this.
                protocolChoice,
                "action",
                "toogleProtocol(this.text)", this,
                this);

        //change auth type
        thinlet.setMethod(this.
                authTypeChoice,
                "action",
                "toogleAuthType(this.text)", this,
                this);

        //load folder browser
        thinlet.setMethod(this.
                keyBrowseButton,
                "action",
                "loadFolderBrowserDialog()", this,
                this);

        //toggle MAC/CIPHERS

        thinlet.setMethod(this.
                cipherTableWidget,
                "perform",
                "doubleClickCipherTbl()", this,
                this);
        // The table perform event toggles the selected row on or off.
        thinlet.setMethod(this.
                macTableWidget,
                "perform",
                "doubleClickMacTbl()", this,
                this);


        //ciphers up/down
        thinlet.setMethod(this.
                cipherTableWidget,
                "action",
                "selectionCipherTbl()", this,
                this);
        // A selection change on either table enables or disables the matching arrow buttons.
        thinlet.setMethod(this.
                macTableWidget,
                "action",
                "selectionMacTbl()", this,
                this);
        thinlet.setMethod(this.
                cipherUpButton,
                "action",
                "clickUpCipher()", this,
                this);
        thinlet.setMethod(this.
                cipherDownButton,
                "action",
                "clickDownCipher()", this,
                this);
        thinlet.setMethod(this.
                macUpButton,
                "action",
                "clickUpMac()", this,
                this);
        thinlet.setMethod(this.
                macDownButton,
                "action",
                "clickDownMac()", this,
                this);

        // Sets the dialog's window icon from a classpath image.
        Image icon = thinlet.getIcon("/images/connectsessionprops-out.png", true);

        thinlet.setIcon(dialog, "icon", icon);

        // Paired with the removal in close(); each call here adds one more listener.
        listener = new SessionPropertiesKeyListener(this, this);
        thinlet.addThinletEventListener(listener);

    }

    /**
     * Change UI to represent Protocol specified
     *
     * @param protocol SCP(SSH 1)	or SFTP(SSH 2)
     */
    public void toogleProtocol(String protocol) {

        // Only the exact label "SCP (SSH 1)", ignoring case, selects SSH 1; any other text selects
        // SSH 2.
        if ("SCP (SSH 1)".equalsIgnoreCase(protocol)) {
            toogleProtocol1(0);
        } else {
            toogleProtocol1(1);
        }
    }

    /**
     * Change UI to represent AuthType specified
     *
     * @param authType Password	or Public Key
     */
    public void toogleAuthType(final String authType) {

        // Only "Password", ignoring case, gives type 0; any other label is treated as Public Key.
        if ("Password".equalsIgnoreCase(authType)) {
            toogleAuthType1(0);
        } else {
            toogleAuthType1(1);
        }
    }

    /**
     * Change UI to represent AuthType specified
     *
     * @param authType password public key etc
     */
    public synchronized void toogleAuthType1(final int authType) {
        // Enables the key path, browse button and label only for Public Key; the password field is
        // not changed here.
        if (authType == 0) {
            thinlet.setBoolean(this.keyField, "enabled", false);
            thinlet.setBoolean(this.keyBrowseButton, "enabled", false);
            thinlet.setBoolean(this.keyLabel, "enabled", false);
        } else {
            thinlet.setBoolean(this.keyField, "enabled", true);
            thinlet.setBoolean(this.keyBrowseButton, "enabled", true);
            thinlet.setBoolean(this.keyLabel, "enabled", true);
        }
    }

    /**
     * Change UI to represent Protocol specified
     *
     * @param optionIndex 0 for SCP (SSH 1), anything else for SSH 2
     */
    public synchronized void toogleProtocol1(final int optionIndex) {

        // Detaches the current sub-panel before one is attached below, so p_ssh never holds both.
        thinlet.removeAll(thinlet.find("p_ssh"));

        Object basePanelToAdd = null;

        // For SSH 1, refilling the choice list also resets its selection to the first cipher.
        if (optionIndex == 0) {
            //SCP
            this.protocolIndex = 0;
            basePanelToAdd = ssh1Dialog;
            //populate ssh1 ciphers
            populateSsh1Ciphers();
        } else {
            this.protocolIndex = 1;
            basePanelToAdd = ssh2Dialog;

            // Rebuilt from the stored session each time, so reorders and toggles made before a
            // protocol switch are discarded. With no session the defaults are used.
            buildCipherTable(this.session);
            buildMacTable(this.session);

            refreshCipherTable();
            refreshMacTable();
        }

        // The combo is set after the swap so calls from populateFields keep it in line with the
        // attached panel.
        thinlet.add(this.sshPanel, basePanelToAdd,
                -1);
        //now ensure title is set
        thinlet.setInteger(this.protocolChoice, "selected", this.protocolIndex);
    }

    /**
     * When the key field is empty, fills in a default path before the browser opens, then hands
     * the key field to FolderBrowserDialog.
     */
    public void loadFolderBrowserDialog() {
        try {
            //also set default name!
            String keyFileName = thinlet.getString(keyField, "text");
            if (keyFileName == null || keyFileName.length() == 0) {
                // Makes sure the config directory ends with the separator, so the name is appended
                // as a child, not concatenated onto the directory name.
                keyFileName = RedbirdFileStore.getConfigDir().toString();
                if (!keyFileName.endsWith(new StringBuffer().append("").append(File.separatorChar).toString())) {
                    keyFileName = new StringBuffer().append(keyFileName).append(File.separatorChar).toString();
                }

                // The file name follows the protocol: under SSH 2, protocolIndex 1 gives
                // "identity2" in the config directory.
                keyFileName = new StringBuffer().append(keyFileName).append("identity").append((this.protocolIndex + 1)).toString();

                thinlet.setString(keyField, "text", keyFileName);
            }
            FolderBrowserDialog fds = new FolderBrowserDialog(thinlet, keyField);
            fds.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The arrow buttons are usable only while a row is selected.
     */
    public void selectionCipherTbl() {
        Object row = thinlet.getSelectedItem(this.cipherTableWidget);
        if (row == null) {
            thinlet.setBoolean(this.cipherUpButton, "enabled", false);
            thinlet.setBoolean(this.cipherDownButton, "enabled", false);
        } else {
            thinlet.setBoolean(this.cipherUpButton, "enabled", true);
            thinlet.setBoolean(this.cipherDownButton, "enabled", true);
        }
    }

    public void clickUpCipher() {
        clickUpOrDownCipher(true);
    }

    public void clickDownCipher() {
        clickUpOrDownCipher(false);
    }

    /**
     * Finds the selected name in cipherTable, swaps that row with its neighbour and redraws with
     * the moved row selected, so repeated clicks keep moving the same entry. For example, rows A,
     * B, C with C selected and up give A, C, B with C selected at position 1.
     */
    public void clickUpOrDownCipher(boolean up) {
        //get the selected row and move it

        Object row = thinlet.getSelectedItem(this.cipherTableWidget);
        if (row != null) {
            //make sure up/down options are enabled
            thinlet.setBoolean(this.cipherUpButton, "enabled", true);
            thinlet.setBoolean(this.cipherDownButton, "enabled", true);

            // The table has one cell per row, so the cell's text is the cipher name used to find
            // the array row.
            Object item = thinlet.getItem(row, 0);
            String name = thinlet.getString(item, "text");

            //change array order
            for (int i = 0; i < cipherTable.length; i++) {
                // Names are matched ignoring case, and the first match is used.
                if (cipherTable[i][0].equalsIgnoreCase(name)) {
                    if (up) {
                        //move up (only if not first!)
                        if (i > 0) {
                            // Name and status move together, so each name keeps its own id and
                            // on/off state after the swap.
                            String oldName = cipherTable[i][0];
                            String oldStatus = cipherTable[i][1];
                            String newName = cipherTable[i - 1][0];
                            String newStatus = cipherTable[i - 1][1];
                            //swap round
                            cipherTable[i][0] = newName;
                            cipherTable[i][1] = newStatus;
                            cipherTable[i - 1][0] = oldName;
                            cipherTable[i - 1][1] = oldStatus;

                            //now refresh the table
                            populateCipherTable(i - 1);
                        }
                    } else {
                        //move down (only if not last!)
                        if (i < (cipherTable.length - 1)) {
                            String oldName = cipherTable[i][0];
                            String oldStatus = cipherTable[i][1];
                            String newName = cipherTable[i + 1][0];
                            String newStatus = cipherTable[i + 1][1];
                            //swap round
                            cipherTable[i][0] = newName;
                            cipherTable[i][1] = newStatus;
                            cipherTable[i + 1][0] = oldName;
                            cipherTable[i + 1][1] = oldStatus;

                            //now refresh the table
                            populateCipherTable(i + 1);
                        }
                    }
                    // Stops after the first match, so a single click moves the row at most one
                    // place.
                    break;
                }
            }
        } else {
            thinlet.setBoolean(this.cipherUpButton, "enabled", false);
            thinlet.setBoolean(this.cipherDownButton, "enabled", false);
        }
    }

    public void clickUpMac() {
        clickUpOrDownMac(true);
    }

    public void clickDownMac() {
        clickUpOrDownMac(false);
    }

    /**
     * Same as clickUpOrDownCipher, but for macTable and the MAC buttons.
     */
    public void clickUpOrDownMac(boolean up) {
        //get the selected row and move it

        Object row = thinlet.getSelectedItem(this.macTableWidget);
        if (row != null) {
            //make sure up/down options are enabled
            thinlet.setBoolean(this.macUpButton, "enabled", true);
            thinlet.setBoolean(this.macDownButton, "enabled", true);

            Object item = thinlet.getItem(row, 0);
            String name = thinlet.getString(item, "text");

            //change array order
            for (int i = 0; i < macTable.length; i++) {
                if (macTable[i][0].equalsIgnoreCase(name)) {
                    if (up) {
                        //move up (only if not first!)
                        if (i > 0) {
                            String oldName = macTable[i][0];
                            String oldStatus = macTable[i][1];
                            String newName = macTable[i - 1][0];
                            String newStatus = macTable[i - 1][1];
                            //swap round
                            macTable[i][0] = newName;
                            macTable[i][1] = newStatus;
                            macTable[i - 1][0] = oldName;
                            macTable[i - 1][1] = oldStatus;

                            //now refresh the table
                            populateMacTable(i - 1);
                        }
                    } else {
                        //move down (only if not last!)
                        if (i < (macTable.length - 1)) {
                            String oldName = macTable[i][0];
                            String oldStatus = macTable[i][1];
                            String newName = macTable[i + 1][0];
                            String newStatus = macTable[i + 1][1];
                            //swap round
                            macTable[i][0] = newName;
                            macTable[i][1] = newStatus;
                            macTable[i + 1][0] = oldName;
                            macTable[i + 1][1] = oldStatus;

                            //now refresh the table
                            populateMacTable(i + 1);
                        }
                    }
                    break;
                }
            }
        } else {
            thinlet.setBoolean(this.macUpButton, "enabled", false);
            thinlet.setBoolean(this.macDownButton, "enabled", false);
        }
    }

    public void selectionMacTbl() {
        Object row = thinlet.getSelectedItem(this.macTableWidget);
        if (row == null) {
            thinlet.setBoolean(this.macUpButton, "enabled", false);
            thinlet.setBoolean(this.macDownButton, "enabled", false);
        } else {
            thinlet.setBoolean(this.macUpButton, "enabled", true);
            thinlet.setBoolean(this.macDownButton, "enabled", true);
        }
    }

    /**
     * Flips the selected cipher between on and off while keeping its id, for example "5-off"
     * becomes "5-on". Only the icon of the existing cell changes; the table is not rebuilt.
     */
    public void doubleClickCipherTbl() {
        Object row = thinlet.getSelectedItem(this.cipherTableWidget);
        Object item = thinlet.getItem(row, 0);
        String name = thinlet.getString(item, "text");

        boolean status = false;
        //find the entry and toggle its status
        for (int i = 0; i < cipherTable.length; i++) {
            if (cipherTable[i][0].equalsIgnoreCase(name)) {
                //toggle status
                status = cipherTable[i][1].indexOf("-on") != -1;
                status = !status;

                //array holds <index>-on or <index>-off
                String idAndState[] = StringSplitter.split(cipherTable[i][1], "-", -1);
                // The status is rewritten only when it splits into exactly an id and a state.
                if (idAndState.length == 2) {
                    cipherTable[i][1] = new StringBuffer().append(idAndState[0]).append(status ? "-on" : "-off").toString();
                }
            }
        }

        //change icon
        thinlet.setIcon(item,


                "icon", status ? this.enabledIcon : this.disabledIcon
        );
    }

    /**
     * Same as doubleClickCipherTbl, but for macTable.
     */
    public void doubleClickMacTbl() {
        Object row = thinlet.getSelectedItem(this.macTableWidget);
        Object item = thinlet.getItem(row, 0);
        String name = thinlet.getString(item, "text");

        boolean status = false;
        //find the entry and toggle its status
        for (int i = 0; i < macTable.length; i++) {
            if (macTable[i][0].equalsIgnoreCase(name)) {
                //toggle status
                status = macTable[i][ 1

                        ].indexOf("-on") != -1;
                status = !status;

                //array holds <index>-on or <index>-off
                String idAndState[] = StringSplitter.split(macTable[i][1], "-", -1);
                if (idAndState.length == 2) {
                    macTable[i][1] = new StringBuffer().append(idAndState[0]).append(status ? "-on" : "-off").toString();
                }
            }
        }

        //change icon
        thinlet.setIcon(item,


                "icon", status ? this.enabledIcon : this.disabledIcon
        );
    }

    /**
     * Redraws with no row selected, since -1 never equals a row index.
     */
    private void refreshCipherTable() {
        populateCipherTable(-1);
    }

    /**
     * Rebuilds the whole table widget from cipherTable; setactive is the row index to select.
     */
    private void populateCipherTable(int setactive) {

        //clear any old
        thinlet.removeAll(this.cipherTableWidget);
        String value;
        //create header
        thinlet.add(this.cipherTableWidget, this.cipherHeader, -1);
        thinlet.add(this.cipherHeader, this.cipherColumn, -1);
        //create rows
        for (int i = 0; i < cipherTable.length; i++) {

            Object row = thinlet.create("row");
            Object cipher = thinlet.create("cell");

            //choose icon dependent on string
            value = cipherTable[i][1];
            thinlet.setIcon(cipher, "icon", value.indexOf("-on") != -1 ? this.enabledIcon : this.disabledIcon);

            thinlet.setString(cipher, "text", cipherTable[i][0]);

            thinlet.add(row, cipher, -1);

            thinlet.add(this.cipherTableWidget, row, -1);
            // Restores the selection on the moved row after a reorder, so the arrow buttons keep
            // working on it.
            if (i == setactive) {
                thinlet.setBoolean(row, "selected", true);
            }
        }
    }

    /**
     * Fills the SSH 1 cipher choice from ssh1Ciphers in list order, so each choice index equals
     * the position saved by closeOK.
     */
    private void populateSsh1Ciphers() {
        //clear any old
        thinlet.removeAll(this.ssh1CipherChoice);
        //create rows
        for (int i = 0; i < ssh1Ciphers.length; i++) {

            Object cipher = thinlet.create("choice");
            thinlet.setString(cipher, "text", ssh1Ciphers[i]);

            thinlet.add(this.ssh1CipherChoice, cipher, -1);
        }
        // A new session starts on the first cipher (nothing selected saves -1, which the store rejects).
        thinlet.setInteger(this.ssh1CipherChoice, "selected", 0);
    }

    private void refreshMacTable() {
        populateMacTable(-1);
    }

    private void populateMacTable(int setactive) {

        //clear any old
        thinlet.removeAll(this.macTableWidget);
        String value;
        //create header
        thinlet.add(this.macTableWidget, this.macHeader, -1);
        thinlet.add(this.macHeader, this.macColumn, -1);
        //create rows
        for (int i = 0; i < macTable.length; i++) {

            Object row = thinlet.create("row");
            Object mac = thinlet.create("cell");

            //choose icon dependent on string
            value = macTable[i][1];
            thinlet.setIcon(mac, "icon", value.indexOf("-on") != -1 ? this.enabledIcon : this.disabledIcon);

            thinlet.setString(mac, "text", macTable[i][0]);

            thinlet.add(row, mac, -1);

            thinlet.add(this.macTableWidget, row, -1);
            if (i == setactive) {
                thinlet.setBoolean(row, "selected", true);
            }
        }
    }

    /**
     * Builds cipherTable with exactly allCiphers.length rows. The enabled ids come first in their
     * saved order, followed by every other cipher marked off in list order.
     */
    private void buildCipherTable(ConnectionSession session) {
        Double enabledIds[] = null;
        if (session == null) {
            // Default for a new session: ids 0 through 11, enabled in that order.
            enabledIds = new Double[]{
                    new Double(0), new Double(1), new Double(2), new Double(3), new Double(4), new Double(5),
                    new Double(6), new Double(7), new Double(8), new Double(9),
                    new Double(10), new Double(11)
            };
        } else {
            enabledIds = session.getCiphers();
        }

        //parse the given options - always fills the table
        cipherTable = new String[allCiphers.length][2];
        int i;
        // Each saved id becomes an "-on" row. For example, ids 6, 2, 5, 1 give aes256-ctr,
        // aes128-cbc, rijndael128-cbc and aes192-cbc as the first four rows.
        for (i = 0; i < enabledIds.length; i++) {
            //only populate as many as we have options defined for
            if (//doesn't have an option
                    enabledIds[i].intValue() >= allCiphers.length) {
                // An id beyond the list ends the loop, so that id and every later id are left out;
                // the fill below then marks their ciphers off.
                break;
            }
            cipherTable[i][0] = allCiphers[enabledIds[i].intValue()];
            cipherTable[i][1] = new StringBuffer().append(enabledIds[i].intValue()).append("-on").toString();
        }
        //add any left-over ciphers (left out from setup!)
        if (i < allCiphers.length) {
            //make sure they don't exist already!
            for (int j = 0; j < allCiphers.length; j++) {
                // A name already present is skipped, so the fill only adds ciphers that are
                // missing, starting at the first free row i.
                boolean exists = false;
                for (int k = 0; k < cipherTable.length; k++) {
                    if (cipherTable[k][0] != null) {
                        if (cipherTable[k][0].equalsIgnoreCase(allCiphers[j])) {
                            exists = true;
                        }
                    }
                }
                // The status carries the list position j, so the saved id still points at this
                // name after any reordering.
                if (!exists) {
                    cipherTable[i][0] = allCiphers[j];
                    cipherTable[i][1] = new StringBuffer().append(j).append("-off").toString();
                    i++;
                }
            }
        }
    }

    private void buildMacTable(ConnectionSession session) {
        Double enabledIds[] = null;
        if (session == null) {
            // Default for a new session: hmac-sha1 first, then hmac-md5.
            enabledIds = new Double[]{
                    new Double(0), new Double(1)
            };
        } else {
            enabledIds = session.getMacs();
        }

        //parse the given options - always fills the table
        macTable = new String[macAlgorithms.length][2];
        int i;
        for (i = 0; i < enabledIds.length; i++) {
            //only populate as many as we have options defined for
            if (//doesn't have an option
                    enabledIds[i].intValue() >= macAlgorithms.length) {
                break;
            }
            macTable[i][0] = macAlgorithms[enabledIds[i].intValue()];
            macTable[i][1] = new StringBuffer().append(enabledIds[i].intValue()).append("-on").toString();
        }
        //add any left-over macs (left out from setup!)
        if (i < macAlgorithms.length) {
            //make sure they don't exist already!
            for (int j = 0; j < macAlgorithms.length; j++) {
                boolean exists = false;
                for (int k = 0; k < macTable.length; k++) {
                    if (macTable[k][0] != null) {
                        if (macTable[k][0].equalsIgnoreCase(macAlgorithms[j])) {
                            exists = true;
                        }
                    }
                }
                if (!exists) {
                    macTable[i][0] = macAlgorithms[j];
                    macTable[i][1] = new StringBuffer().append(j).append("-off").toString();
                    i++;
                }
            }
        }
    }

    /**
     * Gives subclasses and same-package code access to the Thinlet helper this dialog was built
     * with.
     */
    protected ThinletHelper getThinlet() {
        return this.thinlet;
    }


    /**
     * Exercises table ordering with no UI helper or parent, feeding the same ids 6, 2, 5, 1 to
     * both builders; nothing is printed or checked, and only the tables are filled.
     */
    public static void main(String args[]) {
        //test cipher ordering
        ConnectionSessionPropertiesDialog p = new ConnectionSessionPropertiesDialog(null, null);
        ConnectionSession session = new ConnectionSession();
        // The same array serves as both MAC and cipher ids; every id is below 7, so all four are
        // valid for either list.
        Double ids[] = new Double[]{
                new Double(6), new Double(2), new Double(5), new Double(1)};

        session.setMacs(ids);
        p.buildMacTable(session);
        session.setCiphers(ids);
        p.buildCipherTable(session);
    }

}
