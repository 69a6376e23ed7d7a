/*
 * Runs the desktop window of an SCP/SFTP file-transfer client on top of ThinletHelper, with a
 * local pane and a remote pane that each have a folder tree, a file table, a path field, a filter
 * and their own back/forward history. Button and tree handlers are bound by name in bindActions.
 * Most handlers only start a LocalCMDProcessWorker or RemoteCMDProcessWorker with a command number
 * when none of that kind is running, and a paired method ending in 0 holds the work itself. Widget
 * changes are mostly posted as GUIAWTEvent objects through dispatchEvent. The remote side depends
 * on fileSystem, which doConnection0 creates and isConnected clears when the link drops. Copies
 * and moves become TransferJob entries in pendingUploads or pendingDownloads, which CopyThread
 * works on and the two transfer tables display.
 */
package com.evveno.redbird;

import com.evveno.kex.SftpFileSystem;
import com.evveno.redbird.remote.RemoteFileEntry;
import com.evveno.redbird.remote.RemoteFileSystem;
import com.evveno.redbird.remote.DialogPrompter;
import com.evveno.redbird.remote.TransferJob;
import com.evveno.redbird.config.ConnectionSession;
import com.evveno.shell.RemoteFileOperations;
import com.evveno.browser.IconEntry;
import com.evveno.browser.IconRegistry;
import com.evveno.browser.NavigationHistory;
import com.evveno.browser.util.Tools;
import com.evveno.util.BrowserLauncher;
import com.evveno.util.DateUtil;
import com.evveno.util.SizeUtil;
import com.evveno.util.TreeNodeComparator;
import util.FileCreator;
import util.StringSplitter;
import ui.MainFrame;
import ui.ResourceLoader;
import ui.ThinletHelper;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;

public class SCPClient extends ThinletHelper {

	public final static String VER_LICENSE = "LICENSE-KEY-PLACEHOLDER";
	public final static String VERSION = "2.5.0.5";
	public final static String COPYRIGHT = "2003-2009";
	public final static String PKG_VER_MAJOR_MINOR = "2.5";
	public final static String PKG_NAME = "Red Bird SFX";
	public final static String COMMENT = "(http://www.vendor.example SCP/SFTP File Transfer Program)";

	/**
	 * Built once from the package name, the major.minor number and the comment by
	 * getPackageVersion, in the form name_version comment.
	 */
	public final static String VER_RED_BIRD_SFX = getPackageVersion(
			PKG_NAME, PKG_VER_MAJOR_MINOR, COMMENT);
	
	
	/**
	 * Stays null until main assigns it after construction, so title changes made while the
	 * constructor runs are skipped.
	 */
	private MainFrame mainFrame = null;
	
	private static final String PRODUCT_NAME = PKG_NAME;
	private Object mainContentPane = null;
	private Object menuBar = null;
	private Object toolBar = null;
	private Object mbmFileConnect = null;
	private Object mbmFileQuickConnect = null;
	private Object mbmFileReConnect = null;
	private Object mbmFileDisconnect = null;
	private Object mbmFileExit = null;
	private Object mbmViewToolBar = null;
	private Object mbmViewStatusBar = null;
	private Object mbmToolsGlobalOptions = null;
	private Object mbmToolsCreateKeyPair = null;
	private Object mbmToolsKnownHostKey = null;
	private Object mbmHelpTopics = null;
	private Object mbmHelpWebPage = null;
	private Object mbmHelpOrdering = null;
	private Object mbmHelpDownloadLatest = null;
	private Object mbmHelpAbout = null;
	private Object mbmHelpLicense = null;
	private Object tbbConnect = null;
	private Object tbbQuickConnect = null;
	private Object tbbReConnect = null;
	private Object tbbDisConnect = null;
	private Object dirStatusPaneSplit = null;
	private Object dirPane = null;
	private Object remoteLocalDirPaneSplit = null;
	private Object remoteDirTreeTableSplit = null;
	private Object remoteDirTextField = null;
	private Object remoteDirGoto = null;
	private Object remoteDirTree = null;
	private Object remoteTBBack = null;
	private Object remoteTBForward = null;
	private Object remoteTBUp = null;
	private Object remoteTBRefresh = null;
	private Object remoteTBHome = null;
	private Object remoteTBFileCopy = null;
	private Object remoteTBFileMove = null;
	private Object remoteTBFileDelete = null;
	private Object remoteTBNewFolder = null;
	private Object remoteTBFileProperties = null;
	private Object remoteViewLarge = null;
	private Object remoteViewSmall = null;
	private Object remoteViewDetails = null;
	private Object remoteFilterField = null;
	private Object remoteTBSearch = null;
	private Object remoteTable = null;
	private Object remoteNameHeader = null;
	private Object remoteSizeHeader = null;
	private Object remoteTypeHeader = null;
	private Object remoteModifiedHeader = null;
	private Object remotePermHeader = null;
	private Object remoteOwnerHeader = null;
	private Object remoteGroupHeader = null;
	private Object localDirTreeTableSplit = null;
	private Object localDirTextField = null;
	private Object localDirGoto = null;
	private Object localDirTree = null;
	private Object localTBBack = null;
	private Object localTBForward = null;
	private Object localTBUp = null;
	private Object localTBRefresh = null;
	private Object localTBHome = null;
	private Object localTBFileCopy = null;
	private Object localTBFileMove = null;
	private Object localTBFileDelete = null;
	private Object localTBNewFolder = null;
	private Object localTBFileProperties = null;
	private Object localViewLarge = null;
	private Object localViewSmall = null;
	private Object localViewDetails = null;
	private Object localFilterField = null;
	private Object localTBSearch = null;
	private Object localTable = null;
	private Object localNameHeader = null;
	private Object localSizeHeader = null;
	private Object localTypeHeader = null;
	private Object localModifiedHeader = null;

	private Object statusPane = null;
	private Object statusBarPane = null;
	private Object statusLabel = null;
	private Object connAtLabel = null;
	private Object connTypeLabel = null;
	private Object remoteLocalStatusPaneSplit = null;
	private Object uploadsTable = null;
	private Object downloadsTable = null;

	/**
	 * Snapshot of every remote table row, taken by the first non-empty filter so that clearing the
	 * filter can restore the full listing; changeRemoteDirectoryView resets it to null on each
	 * rebuild.
	 */
	private Object[] remoteRowsCache = null;

	private Object uploadNameColumn = null;
	private Object uploadBytesColumn = null;
	private Object uploadPathColumn = null;
	private Object uploadSpacerColumn = null;
	private Object downloadNameColumn = null;
	private Object downloadBytesColumn = null;
	private Object downloadPathColumn = null;
	private Object downloadSpacerColumn = null;

	/**
	 * Local counterpart of remoteRowsCache, filled by filterLocalTable0 and reset to null by
	 * populateLocalTable.
	 */
	private Object[] localRowsCache = null;

	/**
	 * Top-level transfer entries shown in the uploads table; group entries keep their per-file
	 * rows in children, and lookups by id only search this top level.
	 */
	private ArrayList pendingUploads = new ArrayList();
	/**
	 * Top-level transfer entries shown in the downloads table, with the same layout and lookup
	 * rules as pendingUploads.
	 */
	private ArrayList pendingDownloads = new ArrayList();

	/**
	 * Source of TransferJob ids handed out by nextTransferId; because it is static, ids keep
	 * rising across connections within one process.
	 */
	private static long transferIdCounter = 0;

	/**
	 * Defaults only; the constructor replaces both sizes with 18/25 of the screen size before the
	 * layout dividers are computed.
	 */
	private int windowWidth = 600;
	private int windowHeight = 480;

	private SplashScreen splashScreen = null;
	private ConnectionDialog connectionDialog = null;

	/**
	 * Extension-to-IconEntry table, read by getExtensionData; when it is null, that method asks
	 * IconRegistry for each extension instead.
	 */
	private Hashtable extensionCache = IconRegistry.getEntries();

	private ConnectionSession currentConnection = null;

	private RemoteFileSystem fileSystem = null;

	/**
	 * Back/forward history of visited folders; tree selection, go-to and up-folder add to it, and
	 * back/forward move through it.
	 */
	protected NavigationHistory localPathStack = new NavigationHistory();
	protected NavigationHistory remotePathStack = new NavigationHistory();

	/**
	 * Set by backLocalAction0 and forwardLocalAction0 to whether a move happened; while true, the
	 * next gotoLocalPath0 or upDirLocalAction0 skips adding its path to history and then clears
	 * the flag.
	 */
	protected boolean localPathStackIndexOffset = false;
	protected boolean remotePathStackIndexOffset = false;

	/**
	 * Folder shown in the local table; null means the top "Local Filing System" node is selected
	 * and the table has no rows.
	 */
	private String activeLocalPath = null;
	/**
	 * Folder shown in the remote table; null when disconnected or when the session's root node is
	 * selected. Several methods set the field directly so that no listing is made for it.
	 */
	private String activeRemotePath = null;

	/**
	 * View mode of the local table: 1 for large icons, 2 for small icons, and 3 (also used for any
	 * other value) for details.
	 */
	private int localViewMode = 3;
	private int remoteViewMode = 3;

	private ConnectionSessionPropertiesDialog sessionPropertiesDialog = null;
	private AboutDialog aboutDialog = null;
	private LicenseWizardDialog licenseDialog = null;
	private GlobalOptionsDialog globalOptionsDialog = null;
	private KeyGenWizardDialog keyGenWizardDialog = null;
	private KnownHostKeysDialog knownHostKeysDialog = null;
	private ConnectionSessionDialog connectionSessionDialog = null;

	private ConfirmFileCopyLocalDialog confirmCopyLocalDialog = null;
	private ConfirmFileCopyRemoteDialog confirmCopyRemoteDialog = null;

	private ConfirmFileMoveLocalDialog confirmMoveLocalDialog = null;
	private ConfirmFileMoveRemoteDialog confirmMoveRemoteDialog = null;

	private ConfirmFileDeleteLocalDialog confirmDeleteLocalDialog = null;
	private CreateNewFolderLocalDialog createFolderLocalDialog = null;
	private FilePropsLocalDialog filePropsLocalDialog = null;

	private FilePropsRemoteDialog filePropsRemoteDialog = null;
	private ConfirmFileDeleteRemoteDialog confirmDeleteRemoteDialog = null;
	private CreateNewFolderRemoteDialog createFolderRemoteDialog = null;

	/**
	 * Cursor set by the local side; the setter replays the last mouse move so that a change shows
	 * without the mouse moving.
	 */
	private transient Cursor localCursor = null;
	private transient Cursor remoteCursor = null;

	protected TransferStatusWorker transferStatusWorker = null;

	/**
	 * Passed to the constructor; when true, bindActions removes the help, web page and exit menu
	 * entries.
	 */
	private boolean restricted = false;
	/**
	 * Last mouse event stored through setLastMouseEvent; the cursor setters replay its position as
	 * a new MOUSE_MOVED event.
	 */
	private MouseEvent lastMouseEvent = null;
	ClientInputHandler inputHandler;
	/**
	 * True only while doDisconnect runs. It lets isConnected reset the remote side after a
	 * deliberate disconnect without any last error, and it stops the lost-connection dialog from
	 * appearing.
	 */
	private boolean disconnecting = false;
	/**
	 * While false, changeRemoteDirectoryView returns at once. Multi-step remote navigation clears
	 * it so that the listing inside setActiveRemotePath is skipped, then sets it again and lists
	 * the folder once.
	 */
	private boolean remoteTableEnabled = true;

	/**
	 * Example: ("Pkg", "1.2", "(note)") gives "Pkg_1.2 (note)". There is no null check, so a null
	 * argument is appended as the text null.
	 */
	public static final String getPackageVersion(String thisPkgName,
			String thisVer, String thisVerComment) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(thisPkgName);
		buffer.append("_");
		buffer.append(thisVer);
		buffer.append(" ");
		buffer.append(thisVerComment);
		return buffer.toString();
	}

	/**
	 * Returns an empty string unless connected with a known session; otherwise it returns one
	 * label and value pair per line. A failure while reading the session properties or the server
	 * identification is printed, and the rest of the text is still returned.
	 */
	public String buildConnectionSessionInfo() {
		String _info = "";

		if (isConnected()) {
			if (currentConnection != null) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("Connection Session Name : ");
				buffer.append(currentConnection.getLabel());
				buffer.append("\nHostname : ");
				buffer.append(currentConnection.getHostOrIp());
				buffer.append("\nPort : ");
				buffer.append(currentConnection.getPort().intValue());
				buffer.append("\nUsername : ");
				buffer.append(currentConnection.getUser());
				buffer.append("\nAuthentication Type : ");
				// Auth type 0 is reported as password and every other value as public key;
				// protocol 0 below means SCP over SSH 1 and every other value means SFTP over SSH
				// 2, the same rule that doConnection0 uses to pick the file system class.
				if (currentConnection.getAuthType().intValue() == 0)
					buffer.append("Password");
				else
					buffer.append("Public Key");

				if (getCurrentConnection().getProtocol().intValue() == 0)
					buffer.append("\nProtocol : SCP (SSH 1)");
				else
					buffer.append("\nProtocol : SFTP (SSH 2)");

				buffer.append("\nConnection session properties : ");
				try {
					buffer.append(this.fileSystem.getSessionProperties());
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					buffer.append("\nServer Identification : ");
					buffer.append(getServerIdentification());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				_info = buffer.toString();
			}
		}

		return _info;
	}

	/**
	 * Returns an empty string when disconnected or when the lookup throws anything. Calling
	 * isConnected here can run the lost-connection reset.
	 */
	public String getServerIdentification() {
		String _id = "";
		try {
			if (isConnected())
				_id = fileSystem.getServerIdentification();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return _id;
	}

	public synchronized Cursor getLocalCursor() {
		return this.localCursor;
	}

	/**
	 * A null value also resets the user-picked cursor by setting the default cursor and then
	 * clearing it. The replayed MOUSE_MOVED event reuses the last event's source and coordinates
	 * with the current time, so the widget layer picks the right cursor for the spot under the
	 * mouse.
	 */
	public synchronized void setLocalCursor(Cursor value) {
		this.localCursor = value;
		if (value == null) {
			setUserPickedCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			setUserPickedCursor(null);
		}
		if (this.lastMouseEvent != null)
			dispatchEvent(new MouseEvent(
					(Component) this.lastMouseEvent.getSource(),
					MouseEvent.MOUSE_MOVED, DateUtil.now().getTime(), 0,
					this.lastMouseEvent.getX(),
					this.lastMouseEvent.getY(), 0, false));
	}

	public synchronized Cursor getRemoteCursor() {
		return this.remoteCursor;
	}

	/**
	 * Same steps as setLocalCursor, applied to the remote cursor field.
	 */
	public synchronized void setRemoteCursor(Cursor value) {
		this.remoteCursor = value;
		if (value == null) {
			setUserPickedCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			setUserPickedCursor(null);
		}
		if (this.lastMouseEvent != null)
			dispatchEvent(new MouseEvent(
					(Component) this.lastMouseEvent.getSource(),
					MouseEvent.MOUSE_MOVED, DateUtil.now().getTime(), 0,
					this.lastMouseEvent.getX(),
					this.lastMouseEvent.getY(), 0, false));
	}

	/**
	 * Build order matters: the resource must be parsed before findComponents can look up widgets
	 * by name, and the widgets must be found before the dividers, tables and actions are set up.
	 * Any exception is printed and the half-built window is kept.
	 */
	public SCPClient(boolean isReadOnlyMode) {

		try {
			// The handler receives this client twice and is registered for every widget event; it
			// reaches private widgets through the static accessors at the end of the class.
			this.inputHandler = new ClientInputHandler(this, this);
			super.addThinletEventListener(this.inputHandler);

			this.restricted = isReadOnlyMode;

			super.setColors(15132390, 0, 16777215, 9474192, 9737364, 15592941,
					12171705, 9013658, 11382225, 4210943);

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Integer division happens before the multiplication. Example for a 1920x1080 screen:
			// 1920/25 = 76, times 18 gives a width of 1368; 1080/25 = 43, times 18 gives a height
			// of 774.
			this.windowWidth = (screenSize.width / 25 * 18);
			this.windowHeight = (screenSize.height / 25 * 18);

			super.add(ResourceLoader.parseResource(this, "SCPClient.xml"));

			findComponents();

			// With a height of 774: the directory/status split goes at 774/3*2 = 516, the
			// remote/local split at 258, both tree/table splits at 1368/4 = 342, and the status
			// pane split at 684.
			int div = this.windowHeight / 3 * 2;
			super.setInteger(this.dirStatusPaneSplit, "divider", div);

			div = this.windowHeight / 3;
			super.setInteger(this.remoteLocalDirPaneSplit, "divider", div);

			div = this.windowWidth / 4;
			super.setInteger(this.remoteDirTreeTableSplit, "divider", div);
			super.setInteger(this.localDirTreeTableSplit, "divider", div);

			div = this.windowWidth / 2;
			super
					.setInteger(this.remoteLocalStatusPaneSplit, "divider",
							div);

			// Both lists and tables start empty, so these calls change nothing at this point;
			// buildUploadDownloadTbl at the end creates the column headers.
			rebuildTransferTable(true);
			rebuildTransferTable(false);

			this.splashScreen = new SplashScreen(this);

			// Disables the remote controls. Reconnect also stays disabled, because no session is
			// known yet.
			disableUnTillConnect(false);

			bindActions();

			resetLocalTree();

			// Local navigation buttons start enabled and remote ones disabled; the local
			// back/forward buttons start disabled because the history is empty.
			updateLocalNavButtons(true);
			updateRemoteNavButtons(false);
			updateLocalNavState();

			// Run here, not on the local worker, which drops the stored view applied below.
			gotoHomeDirLocalAction0();
			// Remote history is empty here, so this disables the remote back and forward buttons.
			checkRemoteNavPaths();

			updateConnectionStatus();

			// Must come before the getters below so that they read the stored settings rather than
			// defaults.
			GlobalOptionsDialog.loadGlobalProperties();

			// A stored view of 1 or 2 picks large or small icons; any other value picks details.
			// viewLocalSelect0 then rebuilds the local table in that view.
			this.localViewMode = GlobalOptionsDialog
					.getDefaultLocalView();
			this.remoteViewMode = GlobalOptionsDialog
					.getDefaultRemoteView();

			if (this.localViewMode == 1)
				viewLocalSelect0("localViewLarge");
			else if (this.localViewMode == 2)
				viewLocalSelect0("localViewSmall");
			else {
				viewLocalSelect0("localViewDetails");
			}
			// viewRemoteSelect is called directly rather than through a worker. While
			// disconnected, it only rebuilds the empty remote table with the header of the chosen
			// view.
			if (this.remoteViewMode == 1)
				viewRemoteSelect("remoteViewLarge");
			else if (this.remoteViewMode == 2)
				viewRemoteSelect("remoteViewSmall");
			else {
				viewRemoteSelect("remoteViewDetails");
			}
			// Applies the stored toolbar and transfer status settings, keeping the View menu check
			// marks in step.
			toogleToolbar(GlobalOptionsDialog.getShowToolBar());
			toogleStatusPane(GlobalOptionsDialog
					.getShowTransferStatusBar());

			buildUploadDownloadTbl();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A new status worker is created and started on each successful connection in doConnection0.
	 */
	private void startTransferStatusWorker() {
		this.transferStatusWorker = new TransferStatusWorker(this);
		this.transferStatusWorker.start();
	}

	/**
	 * Sets the window title, status texts and secure-connection icon from the connection state.
	 * Connected with a known session shows user@label and the protocol with its session properties
	 * as a tooltip; every other case clears the labels and resets the title to the product name.
	 */
	private void updateConnectionStatus() {
		// isConnected may run the lost-connection reset, which calls this method again; by then
		// fileSystem is null, so that inner call takes the disconnected branch.
		if (isConnected()) {
			if (this.currentConnection != null) {
				if (this.mainFrame != null) {
					this.mainFrame.setTitle(currentConnection.getUser()
							+ "@" + currentConnection.getLabel() + " - "
							+ PRODUCT_NAME);
				}
				dispatchEvent(GUIAWTEvent.createSetString(this,
						this.statusLabel, "text", "connected"));
				dispatchEvent(GUIAWTEvent.createSetString(this,
						this.connAtLabel, "text", currentConnection
								.getUser()
								+ "@"
								+ currentConnection.getLabel()));

				StringBuffer buffer = new StringBuffer();

				// The tooltip text starts with the protocol label (0 is SCP, any other value
				// SFTP); a failure to read the session properties is printed and leaves just the
				// label.
				if (getCurrentConnection().getProtocol().intValue() == 0)
					buffer.append("SCP (SSH 1): ");
				else {
					buffer.append("SFTP (SSH 2): ");
				}
				try {
					buffer.append(this.fileSystem.getSessionProperties());
				} catch (IOException e) {
					e.printStackTrace();
				}

				dispatchEvent(GUIAWTEvent.createSetIcon(this,
						this.connTypeLabel, "icon", super.getIcon(
								"/images/secured.png", true)));
				dispatchEvent(GUIAWTEvent
						.createSetString(this, this.connTypeLabel,
								"tooltip", buffer.toString()));
			} else {
				dispatchEvent(GUIAWTEvent.createSetString(this,
						this.statusLabel, "text", "not connected"));
				dispatchEvent(GUIAWTEvent.createSetString(this,
						this.connAtLabel, "text", " "));
				dispatchEvent(GUIAWTEvent.createSetString(this,
						this.connTypeLabel, "tooltip", " "));
				dispatchEvent(GUIAWTEvent.createSetIcon(this,
						this.connTypeLabel, "icon", null));
				if (this.mainFrame != null) {
					this.mainFrame.setTitle(PRODUCT_NAME);
				}
			}
		} else {
			dispatchEvent(GUIAWTEvent.createSetString(this,
					this.statusLabel, "text", "not connected"));
			dispatchEvent(GUIAWTEvent.createSetString(this,
					this.connAtLabel, "text", " "));
			dispatchEvent(GUIAWTEvent.createSetString(this,
					this.connTypeLabel, "tooltip", " "));
			dispatchEvent(GUIAWTEvent.createSetIcon(this,
					this.connTypeLabel, "icon", null));
			if (this.mainFrame != null) {
				this.mainFrame.setTitle(PRODUCT_NAME);
			}
		}
	}

	public void setCurrentConnection(ConnectionSession value) {
		this.currentConnection = value;
	}

	public ConnectionSession getCurrentConnection() {
		return this.currentConnection;
	}

	/**
	 * Every lookup string must match a component name in the parsed resource, spelling included,
	 * so renaming one here without changing the resource leaves that field without its widget.
	 */
	private void findComponents() {
		this.mainContentPane = find("mainSCPContentPane");
		this.menuBar = find("Menubar");
		this.toolBar = find("Toolbar");

		this.mbmFileConnect = find("mbmFileMiConnect");
		this.mbmFileQuickConnect = find("mbmFileMiQuickConnect");
		this.mbmFileReConnect = find("mbmFileMiReConnect");
		this.mbmFileDisconnect = find("mbmFileMiDisConnect");
		this.mbmFileExit = find("mbmFileMiExit");

		this.mbmViewToolBar = find("mbmViewMiToolBar");
		this.mbmViewStatusBar = find("mbmViewMiStatusBar");

		this.mbmToolsGlobalOptions = find("mbmToolsMiGlobalOptions");
		this.mbmToolsCreateKeyPair = find("mbmToolsMiCreateKeyPair");
		this.mbmToolsKnownHostKey = find("mbmToolsMiKnownHostKey");

		this.mbmHelpTopics = find("mbmHelpMiHelpTopics");
		this.mbmHelpWebPage = find("mbmHelpMiOurWebPage");
		this.mbmHelpOrdering = find("mbmHelpMiOrdering");
		this.mbmHelpDownloadLatest = find("mbmHelpMiDownloadLastest");
		this.mbmHelpAbout = find("mbmHelpMiAbout");
		this.mbmHelpLicense = find("mbmHelpMiLicense");

		this.tbbConnect = find("tbbConnect");
		this.tbbQuickConnect = find("tbbQuickConnect");
		this.tbbReConnect = find("tbbReConnect");
		this.tbbDisConnect = find("tbbDisConnect");

		this.dirStatusPaneSplit = find("dirStatusPaneSplit");
		this.dirPane = find("dirPane");
		this.remoteLocalDirPaneSplit = find("remoteLocalDirPaneSplit");
		this.remoteDirTreeTableSplit = find("remoteDirTreeTableSplit");

		this.remoteDirTextField = find("remoteDirTextfeild");
		this.remoteDirGoto = find("remoteDirGoto");
		this.remoteDirTree = find("remoteDirTree");
		this.remoteTBBack = find("remoteTBBack");
		this.remoteTBForward = find("remoteTBForward");
		this.remoteTBUp = find("remoteTBUp");
		this.remoteTBRefresh = find("remoteTBRefresh");
		this.remoteTBHome = find("remoteTBHome");
		this.remoteTBFileCopy = find("remoteTBFileCopy");
		this.remoteTBFileMove = find("remoteTBFileMove");
		this.remoteTBFileDelete = find("remoteTBFileDelete");
		this.remoteTBNewFolder = find("remoteTBNewFolder");
		this.remoteTBFileProperties = find("remoteTBFileProperties");
		this.remoteViewLarge = find("remoteViewLarge");
		this.remoteViewSmall = find("remoteViewSmall");
		this.remoteViewDetails = find("remoteViewDetails");
		this.remoteFilterField = find("remoteTextfeildSearch");
		this.remoteTBSearch = find("remoteTBSearch");

		this.remoteTable = find("remoteTable");
		this.remoteNameHeader = find("remoteTableHeaderName");
		this.remoteSizeHeader = find("remoteTableHeaderSize");
		this.remoteTypeHeader = find("remoteTableHeaderType");
		this.remoteModifiedHeader = find("remoteTableHeaderModified");
		this.remotePermHeader = find("remoteTableHeaderPerm");
		this.remoteOwnerHeader = find("remoteTableHeaderOwner");
		this.remoteGroupHeader = find("remoteTableHeaderGroup");

		this.localDirTreeTableSplit = find("localDirTreeTableSplit");
		this.localDirTextField = find("localDirTextfeild");
		this.localDirGoto = find("localDirGoto");
		this.localDirTree = find("localDirTree");
		this.localTBBack = find("localTBBack");
		this.localTBForward = find("localTBForward");
		this.localTBUp = find("localTBUp");
		this.localTBRefresh = find("localTBRefresh");
		this.localTBHome = find("localTBHome");
		this.localTBFileCopy = find("localTBFileCopy");
		this.localTBFileMove = find("localTBFileMove");
		this.localTBFileDelete = find("localTBFileDelete");
		this.localTBNewFolder = find("localTBNewFolder");
		this.localTBFileProperties = find("localTBFileProperties");
		this.localViewLarge = find("localViewLarge");
		this.localViewSmall = find("localViewSmall");
		this.localViewDetails = find("localViewDetails");
		this.localFilterField = find("localTextfeildSearch");
		this.localTBSearch = find("localTBSearch");

		this.localTable = find("localTable");
		this.localNameHeader = find("localTableHeaderName");
		this.localSizeHeader = find("localTableHeaderSize");
		this.localTypeHeader = find("localTableHeaderType");
		this.localModifiedHeader = find("localTableHeaderModified");

		this.statusPane = find("statusPane");
		this.statusBarPane = find("statusBarPane");
		this.statusLabel = find("statusLabel");
		this.connAtLabel = find("connAtLabel");
		this.connTypeLabel = find("connTypeLabel");
		this.remoteLocalStatusPaneSplit = find("remoteLocalStatusPaneSplit");
		this.uploadsTable = find("uploadsTable");
		this.downloadsTable = find("downloadsTable");
	}

	/**
	 * Wraps doDisconnect0 with the disconnecting flag, so that isConnected treats the drop as
	 * deliberate: it resets the remote side even without a last error and shows no lost-connection
	 * dialog. doDisconnect0 catches everything, so the flag is always cleared afterwards.
	 */
	public void doDisconnect() {
		disconnecting = true;
		doDisconnect0();
		disconnecting = false;
	}

	/**
	 * After disconnect() the isConnected check normally finds the link down, which may already run
	 * isConnected's own reset and clear fileSystem. The block below then clears the remote tree,
	 * table, path, history and transfer lists and updates the buttons and status. fileSystem is
	 * set to null in every case, even after an error.
	 */
	public void doDisconnect0() {
		try {
			if (this.fileSystem != null) {
				this.fileSystem.disconnect();
			}

			if (!(isConnected())) {
				resetRemoteTree();

				// With a null path, the remote table is emptied and gets a fresh header for the
				// current view.
				changeRemoteDirectoryView(null, this.remoteViewMode);

				disableUnTillConnect(false);

				this.activeRemotePath = null;

				updateRemoteNavButtons(false);

				dispatchEvent(GUIAWTEvent.createSetString(this,
						this.remoteDirTextField, "text", ""));

				// A new history object drops every remote path from the previous session.
				this.remotePathStack = new NavigationHistory();

				checkRemoteNavPaths();
				updateLocalNavButtons(true);
				updateConnectionStatus();

				// New, empty lists replace the old ones, so the rebuilds and cleanups below only
				// clear the tables.
				this.pendingUploads = new ArrayList();
				this.pendingDownloads = new ArrayList();

				rebuildTransferTable(true);
				rebuildTransferTable(false);
				cleanupTransferStatus(true);
				cleanupTransferStatus(false);
			}
		} catch (Throwable t) {
			reportError("Disconnect from host had an error", t);
		} finally {
			this.fileSystem = null;
		}
	}

	public RemoteFileSystem getFileSystem() {
		return this.fileSystem;
	}

	/**
	 * Ignored while a remote worker is already running; otherwise starts one with command 13 and
	 * no arguments.
	 */
	public void doConnection() {
		if (!(RemoteCMDProcessWorker.running))
			new RemoteCMDProcessWorker(this, 13, new Object[0])
					.start();
	}

	/**
	 * Returns without connecting when ensureLicensed fails. An existing connection is closed first
	 * without the disconnecting flag. Protocol 0 uses RemoteFileOperations and any other value
	 * uses SftpFileSystem, with a DialogPrompter tied to this window. An IOException from connect
	 * reaches the caller, and if connect returns without a live link, nothing else changes.
	 */
	public void doConnection0() throws IOException {
		if (!(ensureLicensed())) {
			return;
		}

		if (isConnected()) {
			doDisconnect0();
		}

		if (getCurrentConnection().getProtocol().intValue() == 0) {
			DialogPrompter prompter = new DialogPrompter(this);

			this.fileSystem = new RemoteFileOperations(prompter);

			this.fileSystem.connect(getCurrentConnection());
			if (isConnected()) {
				updateConnectionStatus();

				// resetRemoteTree now sees the connection and adds the session node with its "/"
				// child.
				resetRemoteTree();

				disableUnTillConnect(true);

				// Lists the server's home folder, fills the path field and records the folder as
				// the first history entry.
				gotoHomeDirRemoteAction0();

				updateLocalNavButtons(true);

				// The status worker is started only after the tree, buttons and home folder are in
				// place.
				startTransferStatusWorker();
			}
		} else {
			// Same sequence as the protocol 0 branch, using the SFTP file system class.
			DialogPrompter prompter = new DialogPrompter(this);

			this.fileSystem = new SftpFileSystem(prompter);

			this.fileSystem.connect(getCurrentConnection());

			if (isConnected()) {
				updateConnectionStatus();

				resetRemoteTree();

				disableUnTillConnect(true);

				gotoHomeDirRemoteAction0();

				updateLocalNavButtons(true);

				startTransferStatusWorker();
			}
		}
	}

	/**
	 * Each handler is bound by its name and argument list in a string, so renaming or changing the
	 * signature of a method listed here also means changing its string. Tree and view bindings
	 * pass the widget name and the item text as arguments.
	 */
	private void bindActions() {
		super.setMethod(this.mbmViewToolBar, "action", "toogleToolbar(this.selected)", this, this);
		super.setMethod(this.mbmViewStatusBar, "action", "toogleStatusPane(this.selected)", this, this);
		super.setMethod(this.mbmFileConnect, "action", "loadConnectDialog()", this, this);
		super.setMethod(this.mbmFileExit, "action", "exit()", this, this);
		super.setMethod(this.tbbConnect, "action", "loadConnectDialog()", this, this);
		super.setMethod(this.mbmFileQuickConnect, "action", "loadConnectionSessionPropertiesDialog()", this, this);
		super.setMethod(this.tbbQuickConnect, "action", "loadConnectionSessionPropertiesDialog()", this, this);
		super.setMethod(this.mbmFileDisconnect, "action", "doDisconnect()", this, this);
		super.setMethod(this.tbbDisConnect, "action", "doDisconnect()", this, this);
		super.setMethod(this.mbmFileReConnect, "action", "doConnection()", this, this);
		super.setMethod(this.tbbReConnect, "action", "doConnection()", this, this);
		super.setMethod(this.mbmToolsGlobalOptions, "action", "loadGlobalOptsDialog()", this, this);
		super.setMethod(this.mbmToolsCreateKeyPair, "action", "loadKeyGenWizardDialog()", this, this);
		super.setMethod(this.mbmToolsKnownHostKey, "action", "loadKnownHostKeysDialog()", this, this);
		super.setMethod(this.mbmHelpAbout, "action", "loadAboutDialog()", this, this);
		super.setMethod(this.mbmHelpLicense, "action", "loadLicenseDialog()", this, this);
		super.setMethod(this.mbmHelpTopics, "action", "launchHelpAction()", this, this);
		super.setMethod(this.mbmHelpWebPage, "action", "launchBrowserHomePageAction()", this, this);
		super.setMethod(this.mbmHelpOrdering, "action", "launchBrowserOrderingPageAction()", this, this);
		super.setMethod(this.mbmHelpDownloadLatest, "action", "launchBrowserDownloadingPageAction()", this, this);
		super.setMethod(this.localDirTree, "action", "selectActionLocalTree(this.name, item.text)", this, this);
		super.setMethod(this.localDirTree, "perform", "doubleClickLocalTree(this.name, item.text)", this, this);
		super.setMethod(this.localDirTree, "expand", "expandLocalTree(this.name, item.text)", this, this);
		super.setMethod(this.localDirTree, "collapse", "collapseLocalTree(this.name, item.text)", this, this);
		super.setMethod(this.localViewLarge, "action", "viewLocalSelect(this.name)", this, this);
		super.setMethod(this.localViewSmall, "action", "viewLocalSelect(this.name)", this, this);
		super.setMethod(this.localViewDetails, "action", "viewLocalSelect(this.name)", this, this);
		super.setMethod(this.localTBBack, "action", "backLocalAction()", this, this);
		super.setMethod(this.localTBForward, "action", "forwardLocalAction()", this, this);
		super.setMethod(this.localTBUp, "action", "upDirLocalAction()", this, this);
		super.setMethod(this.localTBRefresh, "action", "refreshDirLocalAction()", this, this);
		super.setMethod(this.localTBHome, "action", "gotoHomeDirLocalAction()", this, this);
		super.setMethod(this.localTBFileCopy, "action", "fileCopyLocalAction()", this, this);
		super.setMethod(this.localTBFileMove, "action", "fileMoveLocalAction()", this, this);
		super.setMethod(this.localTBFileDelete, "action", "fileDeleteLocalAction()", this, this);
		super.setMethod(this.localTBNewFolder, "action", "newFolderLocalAction()", this, this);
		super.setMethod(this.localTBFileProperties, "action", "filePropertiesLocalAction()", this, this);
		super.setMethod(this.localDirGoto, "action", "gotoLocalPath()", this, this);
		super.setMethod(this.localTBSearch, "action", "filterLocalTable()", this, this);
		super.setMethod(this.localTable, "perform", "doubleClickLocalTable()", this, this);
		super.setMethod(this.localTable, "action", "selectionChangedLocalTable()", this, this);
		super.setMethod(this.remoteDirTree, "action", "selectActionRemoteTree(this.name, item.text)", this, this);
		super.setMethod(this.remoteDirTree, "perform", "doubleClickRemoteTree(this.name, item.text)", this, this);
		super.setMethod(this.remoteDirTree, "expand", "expandRemoteTree(this.name, item.text)", this, this);
		super.setMethod(this.remoteDirTree, "collapse", "collapseRemoteTree(this.name, item.text)", this, this);
		super.setMethod(this.remoteViewLarge, "action", "viewRemoteSelect(this.name)", this, this);
		super.setMethod(this.remoteViewSmall, "action", "viewRemoteSelect(this.name)", this, this);
		super.setMethod(this.remoteViewDetails, "action", "viewRemoteSelect(this.name)", this, this);
		super.setMethod(this.remoteTBBack, "action", "backRemoteAction()", this, this);
		super.setMethod(this.remoteTBForward, "action", "forwardRemoteAction()", this, this);
		super.setMethod(this.remoteTBUp, "action", "upDirRemoteAction()", this, this);
		super.setMethod(this.remoteTBRefresh, "action", "refreshDirRemoteAction()", this, this);
		super.setMethod(this.remoteTBHome, "action", "gotoHomeDirRemoteAction()", this, this);
		super.setMethod(this.remoteTBFileCopy, "action", "fileCopyRemoteAction()", this, this);
		super.setMethod(this.remoteTBFileMove, "action", "fileMoveRemoteAction()", this, this);
		super.setMethod(this.remoteTBFileDelete, "action", "fileDeleteRemoteAction()", this, this);
		super.setMethod(this.remoteTBNewFolder, "action", "newFolderRemoteAction()", this, this);
		super.setMethod(this.remoteTBFileProperties, "action", "filePropertiesRemoteAction()", this, this);
		super.setMethod(this.remoteDirGoto, "action", "gotoRemotePath()", this, this);
		super.setMethod(this.remoteTBSearch, "action", "filterRemoteTable()", this, this);
		super.setMethod(this.remoteTable, "perform", "doubleClickRemoteTable()", this, this);
		super.setMethod(this.remoteTable, "action", "selectionChangedRemoteTable()", this, this);
		super.setMethod(this.uploadsTable, "perform", "doubleClickUploadsTable()", this, this);
		super.setMethod(this.downloadsTable, "perform", "doubleClickDownloadsTable()", this, this);
		// Local Home is enabled at once because the local side needs no connection.
		super.setIcon(this.localTBHome, "icon", super.getIcon("/images/home-out.png", true));
		super.setBoolean(this.localTBHome, "enabled", true);

		// the restricted mode hides the help, web and exit menu entries
		if (this.restricted) {
			remove(this.mbmHelpTopics);
			remove(this.mbmHelpWebPage);
			remove(this.mbmHelpOrdering);
			remove(this.mbmHelpDownloadLatest);
			remove(this.mbmFileExit);
		}
	}

	/**
	 * Returns the File when the path exists and is not a plain file. A missing or unreadable path
	 * throws FileNotFoundException, and a file throws IOException; for example, a path to
	 * notes.txt throws IOException.
	 */
	public File checkDirectory(String directory) throws IOException {
		File file = new File(directory);

		if (!(file.exists())) {
			throw new FileNotFoundException("Directory "
					+ directory
					+ " does not exist or you do not have permission to access it.");
		}

		if (file.isFile()) {
			throw new IOException(directory + " a file, not a directory.");
		}

		return file;
	}

	/**
	 * Command 13 on the local worker; ignored while one is running.
	 */
	public void gotoLocalPath() {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 13, new Object[0]).start();
	}

	/**
	 * Navigates to the text in the local path field. An empty or null field does nothing, and any
	 * failure is reported in an error dialog without changing the active path or the history.
	 */
	public void gotoLocalPath0() {
		String value = super.getString(this.localDirTextField, "text");
		if ((value == null) || (value.equals(""))) {
			return;
		}
		try {
			// The tree is expanded before checkDirectory checks the path. For a file path, the
			// tree opens down to its folder, then checkDirectory throws, and the active path and
			// history stay as they were.
			expandLocalTreePath(value);

			checkDirectory(value);

			setActiveLocalPath(value);

			if (!(this.localPathStackIndexOffset))
				this.localPathStack.add(value);

			// Refreshes back/forward after the history change; setActiveLocalPath above did so
			// before the path was added.
			updateLocalNavState();
			this.localPathStackIndexOffset = false;
		} catch (Throwable t) {
			reportError("Local go to path navigation failed", t);
		}
	}

	/**
	 * Command 16 on the local worker; ignored while one is running.
	 */
	public void filterLocalTable() {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 16, new Object[0])
					.start();
	}

	/**
	 * Matches the filter as a case-insensitive substring of each row's first cell, so "TXT" keeps
	 * "notes.txt". The first non-empty filter snapshots the full rows, and later filters narrow
	 * from that snapshot rather than from what is shown. An empty filter puts the snapshot back if
	 * there is one. Either way, the rows are sorted again by the header's sorted column.
	 */
	public void filterLocalTable0() {
		String filter = super.getString(this.localFilterField, "text");
		if ((filter == null) || (filter.equals(""))) {
			if (this.localRowsCache != null) {
				dispatchEvent(GUIAWTEvent.createRemoveAll(this,
						this.localTable));
				for (int i = 0; i < this.localRowsCache.length; ++i) {
					dispatchEvent(GUIAWTEvent.createAdd(this,
							this.localTable, this.localRowsCache[i]));
				}
			}
		} else {
			if (this.localRowsCache == null) {
				this.localRowsCache = super.getItems(this.localTable);
			}

			dispatchEvent(GUIAWTEvent.createRemoveAll(this,
					this.localTable));

			for (int i = 0; i < this.localRowsCache.length; ++i) {
				String cellValue = super.getString(super.getItem(
						this.localRowsCache[i], 0), "text");
				if (cellValue.toLowerCase().indexOf(filter.toLowerCase()) == -1)
					continue;
				dispatchEvent(GUIAWTEvent.createAdd(this,
						this.localTable, this.localRowsCache[i]));
			}
		}
		// The name column's parent is the current header, which is what sortAction expects.
		sortAction(super.getParent(this.localNameHeader));
	}

	/**
	 * Command 19 on the remote worker; ignored while one is running.
	 */
	public void filterRemoteTable() {
		if (!(RemoteCMDProcessWorker.running))
			new RemoteCMDProcessWorker(this, 19, new Object[0])
					.start();
	}

	/**
	 * Same filtering as filterLocalTable0, over the remote table and remoteRowsCache.
	 */
	public void filterRemoteTable0() {
		String filter = super.getString(this.remoteFilterField, "text");
		if ((filter == null) || (filter.equals(""))) {
			if (this.remoteRowsCache != null) {
				dispatchEvent(GUIAWTEvent.createRemoveAll(this,
						this.remoteTable));
				for (int i = 0; i < this.remoteRowsCache.length; ++i) {
					dispatchEvent(GUIAWTEvent.createAdd(this,
							this.remoteTable, this.remoteRowsCache[i]));
				}
			}
		} else {
			if (this.remoteRowsCache == null) {
				this.remoteRowsCache = super.getItems(this.remoteTable);
			}

			dispatchEvent(GUIAWTEvent.createRemoveAll(this,
					this.remoteTable));

			for (int i = 0; i < this.remoteRowsCache.length; ++i) {
				String cellValue = super.getString(super.getItem(
						this.remoteRowsCache[i], 0), "text");
				if (cellValue.toLowerCase().indexOf(filter.toLowerCase()) == -1)
					continue;
				dispatchEvent(GUIAWTEvent.createAdd(this,
						this.remoteTable, this.remoteRowsCache[i]));
			}
		}
		sortAction(super.getParent(this.remoteNameHeader));
	}

	/**
	 * Command 12 on the local worker; ignored while one is running.
	 */
	public void filePropertiesLocalAction() {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 12, new Object[0])
					.start();
	}

	/**
	 * Builds File objects by joining each selected row's name to the active folder. With no
	 * selection, the properties dialog gets the active folder itself. A failure to show the dialog
	 * is only printed.
	 */
	public void filePropertiesLocalAction0() {
		File[] files = null;
		Object[] selected = super.getSelectedItems(this.localTable);
		File root = new File(getActiveLocalPath());
		if (selected.length > 0) {
			ArrayList fileList = new ArrayList();
			for (int i = 0; i < selected.length; ++i) {
				String name = super
						.getString(super.getItem(selected[i], 0), "text");

				fileList.add(new File(root.getAbsolutePath() + File.separator
						+ name));
			}

			files = (File[]) fileList.toArray(new File[0]);
		} else {
			files = new File[] { root };
		}

		this.filePropsLocalDialog = new FilePropsLocalDialog(this, files);
		try {
			this.filePropsLocalDialog.show();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Runs on the calling thread without a worker and opens the create-folder dialog for the
	 * active local folder.
	 */
	public void newFolderLocalAction() {
		this.createFolderLocalDialog = new CreateNewFolderLocalDialog(
				this, getActiveLocalPath());
		try {
			this.createFolderLocalDialog.show();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Command 11 on the local worker; ignored while one is running.
	 */
	public void fileDeleteLocalAction() {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 11, new Object[0])
					.start();
	}

	/**
	 * Passes absolute paths of the selected rows to the delete confirmation dialog. Unlike the
	 * remote delete, an empty selection does nothing here.
	 */
	public void fileDeleteLocalAction0() {
		Object[] selected = super.getSelectedItems(this.localTable);
		if (selected.length > 0) {
			File root = new File(getActiveLocalPath());
			ArrayList fileList = new ArrayList();
			for (int i = 0; i < selected.length; ++i) {
				String name = super
						.getString(super.getItem(selected[i], 0), "text");
				fileList.add(new File(root.getAbsolutePath() + File.separator
						+ name).getAbsolutePath());
			}

			String[] files = (String[]) fileList
					.toArray(new String[0]);
			this.confirmDeleteLocalDialog = new ConfirmFileDeleteLocalDialog(
					this, files);
			try {
				this.confirmDeleteLocalDialog.show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void fileMoveLocalAction() {
		fileCopyOrMoveLocalAction(true);
	}

	/**
	 * Prints the stack trace, then shows an error dialog with the message, or with the full stack
	 * trace text when the message is null or empty. Any failure while showing it is only printed,
	 * so the method never throws.
	 */
	private void reportError(String prefix, Throwable e) {
		try {
			e.printStackTrace();

			StringWriter writer = new StringWriter();
			e.printStackTrace(new PrintWriter(writer));

			ErrorDialog errorDialog = null;

			if ((e.getMessage() != null)
					&& (e.getMessage().length() != 0)) {
				errorDialog = new ErrorDialog(this, prefix, e
						.getMessage());
			} else {
				errorDialog = new ErrorDialog(this, prefix, writer
						.toString());
			}

			errorDialog.show();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void fileCopyLocalAction() {
		fileCopyOrMoveLocalAction(false);
	}

	/**
	 * Sources are absolute local paths and the destination is the active remote path. Grouping
	 * works as in fileCopyOrMoveRemoteAction: a group row with one child per file for several
	 * files, and a single type 4 row for one. An empty selection does nothing.
	 */
	public void fileCopyOrMoveLocalAction(boolean isMove) {
		File[] files = null;
		Object[] selected = super.getSelectedItems(this.localTable);
		File root = new File(getActiveLocalPath());

		if (selected.length > 0) {
			ArrayList fileList = new ArrayList();
			TransferJob transferJob = new TransferJob();
			// More than one selected row makes a group entry with an empty name, automatic mode
			// and a fresh id; each file gets its own child entry below.
			if (selected.length > 1) {
				transferJob.fileName = "";
				transferJob.type = TransferJob.TYPE_GROUP_COLLAPSED;
				transferJob.transferMode = TransferJob.MODE_AUTOMATIC;
				transferJob.remoteDirectory = getActiveRemotePath();
				transferJob.localDirectory = getActiveLocalPath();
				transferJob.size = 0L;
				transferJob.transferred = 0L;
				transferJob.id = nextTransferId();

				for (int i = 0; i < selected.length; ++i) {
					String name = super.getString(super.getItem(
							selected[i], 0), "text");
					fileList.add(new File(root.getAbsolutePath()
							+ File.separator + name).getAbsolutePath());

					TransferJob transferRowGrp = new TransferJob();
					transferRowGrp.fileName = name;

					transferRowGrp.type = TransferJob.TYPE_FILE_IN_GROUP;
					// The mode is chosen per file from its extension by detectFileType.
					transferRowGrp.transferMode = detectFileType(name);
					transferRowGrp.remoteDirectory = getActiveRemotePath();
					transferRowGrp.localDirectory = getActiveLocalPath();
					transferRowGrp.size = 0L;
					transferRowGrp.transferred = 0L;
					transferRowGrp.id = nextTransferId();

					transferJob.children.add(transferRowGrp);
				}
			} else {
				String name = super.getString(
						super.getItem(selected[0], 0), "text");
				// A single row makes one file entry carrying its own mode and a fresh id.
				fileList.add(new File(root.getAbsolutePath()
						+ File.separator + name).getAbsolutePath());

				transferJob.fileName = name;
				transferJob.type = TransferJob.TYPE_FILE;
				transferJob.transferMode = detectFileType(name);
				transferJob.remoteDirectory = getActiveRemotePath();
				transferJob.localDirectory = getActiveLocalPath();
				transferJob.size = 0L;
				transferJob.transferred = 0L;
				transferJob.id = nextTransferId();
			}

			String[] sources = (String[]) fileList
					.toArray(new String[0]);

			// The confirm dialogs receive the absolute sources, the active remote folder as
			// destination, and the prepared entry; failures to show them are only printed.
			if (isMove) {
				this.confirmMoveLocalDialog = new ConfirmFileMoveLocalDialog(
						this, sources, getActiveRemotePath(),
						transferJob);
				try {
					this.confirmMoveLocalDialog.show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				this.confirmCopyLocalDialog = new ConfirmFileCopyLocalDialog(
						this, sources, getActiveRemotePath(),
						transferJob);
				try {
					this.confirmCopyLocalDialog.show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Command 17 on the local worker; ignored while one is running.
	 */
	public void showConnectionStatusDialog() {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 17, new Object[0])
					.start();
	}

	public void showConnectionStatusDialog0() {
		this.connectionSessionDialog = new ConnectionSessionDialog(this);
		try {
			this.connectionSessionDialog.show();
		} catch (Throwable t) {
			reportError("Show Connection Status", t);
		}
	}

	/**
	 * Command 9 on the local worker. cleanupTransferStatus also calls it after finished downloads,
	 * and it is skipped whenever a local worker is already busy.
	 */
	public void refreshDirLocalAction() {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 9, new Object[0]).start();
	}

	/**
	 * Lists the active folder again in the current view mode.
	 */
	public void refreshDirLocalAction0() {
		populateLocalTable(getActiveLocalPath(), this.localViewMode);
	}

	/**
	 * Command 8 on the local worker; ignored while one is running.
	 */
	public void upDirLocalAction() {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 8, new Object[0]).start();
	}

	/**
	 * Moves to the parent folder, for example from /home/u/docs to /home/u. When
	 * FileCreator.getParent returns null, as at a drive root, nothing changes.
	 */
	public void upDirLocalAction0() {
		File parent = FileCreator.getParent(new File(getActiveLocalPath()));
		if (parent != null) {
			String value = parent.getAbsolutePath();
			expandLocalTreePath(value);
			setActiveLocalPath(value);
			if (!(this.localPathStackIndexOffset))
				this.localPathStack.add(value);

			updateLocalNavState();
			this.localPathStackIndexOffset = false;
		}
	}

	/**
	 * Creates a license dialog object only to read its serial and never shows it; a null serial
	 * becomes an empty string, which the browser-page actions append as a query parameter.
	 */
	private String getLicenseSerial() {
		this.licenseDialog = new LicenseWizardDialog(this, false);

		String serial = this.licenseDialog.getSerial();
		if (serial == null) {
			serial = "";
		}
		return serial;
	}

	public void launchBrowserHomePageAction() throws IOException {
		BrowserLauncher.openURL("http://vendor.example/?s="
				+ getLicenseSerial());
	}

	public void launchBrowserOrderingPageAction() throws IOException {
		BrowserLauncher.openURL(
				"http://vendor.example/app/RedBirdSFXOrdering/?s="
						+ getLicenseSerial());
	}

	public void launchBrowserDownloadingPageAction() throws IOException {
		BrowserLauncher.openURL(
				"http://vendor.example/app/RedBirdSFXDownloading/?s="
						+ getLicenseSerial());
	}

	/**
	 * Looks up the help set through this class's class loader. When the lookup or construction
	 * fails, it opens the web help page instead and returns; otherwise it shows the help through a
	 * HelpBroker, driven by a synthetic ActionEvent whose source is this window.
	 */
	public void launchHelpAction() throws IOException {
		String helpHS = "red_bird_sfx_help.hs";
		HelpSet hs = null;
		ClassLoader cl = SCPClient.class.getClassLoader();
		try {
			URL hsURL = HelpSet.findHelpSet(cl, helpHS);
			hs = new HelpSet(null, hsURL);
		} catch (Exception ee) {
			ee.printStackTrace();
			System.out.println("HelpSet " + helpHS + " not found");
			BrowserLauncher.openURL(
					"http://vendor.example/app/RedBirdSFXHelp/?s="
							+ getLicenseSerial());
			return;
		}
		HelpBroker hb = hs.createHelpBroker();
		new CSH.DisplayHelpFromSource(hb).actionPerformed(new ActionEvent(
				this, 3, "asd"));
	}

	/**
	 * Sets each local history button from whether the history can move that way.
	 */
	private void updateLocalNavState() {
		if (this.localPathStack.canGoBack())
			setLocalNavIcon(true, "localTBBack");
		else {
			setLocalNavIcon(false, "localTBBack");
		}
		if (this.localPathStack.canGoForward())
			setLocalNavIcon(true, "localTBForward");
		else
			setLocalNavIcon(false, "localTBForward");
	}

	/**
	 * Picks the icon file from the state, for example back-out.png when enabled and
	 * back-disabled.png when not. Any name other than "localTBBack" drives the forward button.
	 */
	private void setLocalNavIcon(boolean enabled, String localTB) {
		String state = "";
		if (!(enabled))
			state = "disabled";
		else {
			state = "out";
		}
		if ("localTBBack".equals(localTB)) {
			dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBBack, "icon",
					super.getIcon("/images/back-" + state + ".png", true)));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBBack, "enabled",
					enabled));
		} else {
			dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBForward, "icon",
					super.getIcon("/images/forward-" + state + ".png", true)));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBForward, "enabled",
					enabled));
		}
	}

	/**
	 * Command 6 on the local worker; ignored while one is running.
	 */
	public void backLocalAction() {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 6, new Object[0]).start();
	}

	/**
	 * Moves back in local history and shows that folder. It stores whether a move happened in
	 * localPathStackIndexOffset, so the next go-to or up-folder does not push a path again.
	 */
	public void backLocalAction0() {
		this.localPathStackIndexOffset = this.localPathStack.canGoBack();
		if (this.localPathStackIndexOffset) {
			String value = this.localPathStack.back();
			expandLocalTreePath(value);
			setActiveLocalPath(value);
		}
	}

	/**
	 * Command 7 on the local worker; ignored while one is running.
	 */
	public void forwardLocalAction() {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 7, new Object[0]).start();
	}

	/**
	 * Mirror of backLocalAction0 for the forward direction.
	 */
	public void forwardLocalAction0() {
		this.localPathStackIndexOffset = this.localPathStack.canGoForward();
		if (this.localPathStackIndexOffset) {
			String value = this.localPathStack.forward();
			expandLocalTreePath(value);
			setActiveLocalPath(value);
		}
	}

	public String getActiveLocalPath() {
		return this.activeLocalPath;
	}

	/**
	 * Sets the active local folder and then the path field, the table listing, the Up button and
	 * the back/forward buttons. Null clears the field and leaves an empty table with a header. It
	 * does not add to history; callers do that.
	 */
	public void setActiveLocalPath(String activeLocalPath) {
		this.activeLocalPath = activeLocalPath;

		if (this.activeLocalPath != null) {
			updateLocalNavButtons(true);
		} else {
			updateLocalNavButtons(false);
		}

		if (this.activeLocalPath == null) {
			dispatchEvent(GUIAWTEvent.createSetString(this, this.localDirTextField,
					"text", ""));
			populateLocalTable(null, this.localViewMode);
		} else {
			dispatchEvent(GUIAWTEvent.createSetString(this, this.localDirTextField,
					"text", this.activeLocalPath));
			populateLocalTable(this.activeLocalPath, this.localViewMode);
		}

		// Up is disabled at a filesystem root returned by listRoots, such as "/", and when no
		// folder is active.
		if ((isLocalRoot(getActiveLocalPath()))
				|| (getActiveLocalPath() == null)) {
			dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBUp, "icon",
					super.getIcon("/images/updir-disabled.png", true)));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBUp, "enabled",
					false));
		} else {
			dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBUp, "icon",
					super.getIcon("/images/updir-out.png", true)));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBUp, "enabled", true));
		}

		updateLocalNavState();
	}

	/**
	 * Switches the remote Up, Refresh, New Folder, filter and Properties controls together. Copy,
	 * move and delete are not set from the argument; they follow the selection rules in the two
	 * selection-button methods.
	 */
	private void updateRemoteNavButtons(boolean enabled)
  {
    String state = "";
    if (!enabled)
      state = "disabled";
    else {
      state = "out";
    }

    dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBUp, "icon",
      super.getIcon("/images/updir-" + state + ".png", true)));
    dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBUp, "enabled", enabled));

    dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBRefresh, "icon",
      super.getIcon("/images/refresh-" + state + ".png", true)));
    dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBRefresh, "enabled", enabled));

    updateRemoteSelectionButtons();
	updateLocalSelectionButtons();

    dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBNewFolder, "icon",
      super.getIcon("/images/mkdir-" + state + ".png", true)));
    dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBNewFolder, "enabled", enabled));

    dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBSearch, "icon",
      super.getIcon("/images/filterFolderResults-" + state + ".png", true)));
    dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBSearch, "enabled", enabled));

    dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteFilterField, "enabled", enabled));

    dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBFileProperties, "icon",
      super.getIcon("/images/fileProperties-" + state + ".png", true)));
    dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBFileProperties, "enabled", enabled));

  }

	/**
	 * Local counterpart of updateRemoteNavButtons over the same kinds of controls.
	 */
	private void updateLocalNavButtons(boolean enabled) {

		String state = "";
		if (!(enabled))
			state = "disabled";
		else {
			state = "out";
		}

		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBUp, "icon",
				super.getIcon("/images/updir-" + state + ".png", true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBUp, "enabled",
				enabled));

		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBRefresh, "icon",
				super.getIcon("/images/refresh-" + state + ".png", true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBRefresh, "enabled",
				enabled));

		updateLocalSelectionButtons();
		updateRemoteSelectionButtons();

		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBNewFolder, "icon",
				super.getIcon("/images/mkdir-" + state + ".png", true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBNewFolder, "enabled",
				enabled));

		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBSearch, "icon",
				super.getIcon("/images/filterFolderResults-" + state + ".png",
						true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBSearch, "enabled",
				enabled));

		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localFilterField, "enabled",
				enabled));

		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBFileProperties, "icon",
				super.getIcon("/images/fileProperties-" + state + ".png", true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBFileProperties,
				"enabled", enabled));
	}

	/**
	 * Command 5 on the local worker with the clicked widget name; ignored while one is running.
	 */
	public void viewLocalSelect(String component) {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 5, new Object[] { component })
					.start();
	}

	/**
	 * Makes the three view buttons behave as a radio group and stores the matching mode. Any name
	 * other than the large or small view names selects details. The table is then rebuilt in the
	 * new view.
	 */
	public void viewLocalSelect0(String component) {
		if ("localViewLarge".equals(component)) {
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localViewLarge,
					"selected", true));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localViewSmall,
					"selected", false));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localViewDetails,
					"selected", false));
			this.localViewMode = 1;
		} else if ("localViewSmall".equals(component)) {
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localViewLarge,
					"selected", false));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localViewSmall,
					"selected", true));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localViewDetails,
					"selected", false));
			this.localViewMode = 2;
		} else {
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localViewLarge,
					"selected", false));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localViewSmall,
					"selected", false));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localViewDetails,
					"selected", true));
			this.localViewMode = 3;
		}

		populateLocalTable(this.activeLocalPath, this.localViewMode);
	}

	/**
	 * Clears the table and the filter snapshot, then builds a new header with the shared column
	 * objects and a 10-wide spacer. Mode 1 uses 36-pixel rows with large icons and names only;
	 * mode 2 uses 20-pixel rows with small icons; mode 3 adds size, type and modified columns. A
	 * null path leaves only the header, and any other mode value leaves the table empty.
	 */
	private void populateLocalTable(String activeLocalPath, int mode) {
		dispatchEvent(GUIAWTEvent.createRemoveAll(this, this.localTable));

		this.localRowsCache = null;

		if (mode == 1) {
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.localTable, "rowHeight",
					36));

			Object header = super.create("header");
            dispatchEvent(GUIAWTEvent.createSetMethod(this, header, "action",
				"sortActionLocal(this)", this, this));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, header, "resizable", true));
			dispatchEvent(GUIAWTEvent.createAdd(this, this.localTable, header));

			// The same column objects are reused for every rebuild, so a header's sort marks carry
			// over from one listing to the next.
			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.localNameHeader));

			Object spaceCol = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, spaceCol, "width", 10));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, spaceCol));

			if (activeLocalPath != null) {
				File[] fileList = FileCreator.listFiles(new File(
						activeLocalPath));

				for (int i = 0; i < fileList.length; ++i) {
					Object row = super.create("row");

					IconEntry entry = null;
					if (fileList[i].isFile()) {
						entry = getExtensionData(fileList[i]
								.getName());
					}
					dispatchEvent(GUIAWTEvent.createAdd(this, this.localTable, row));
					Object cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
							fileList[i].getName()));

					Image icon = getFileNameImage(fileList[i], entry, false);

					if (icon != null)
						dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon", icon));
				}
				// Applies the sort marked on the header's selected column; sortAction returns
				// without change when none is marked.
				sortAction(header);
			}
		} else if (mode == 2) {
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.localTable, "rowHeight",
					20));

			Object header = super.create("header");
            dispatchEvent(GUIAWTEvent.createSetMethod(this, header, "action",
				"sortActionLocal(this)", this, this));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, header, "resizable", true));
			dispatchEvent(GUIAWTEvent.createAdd(this, this.localTable, header));

			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.localNameHeader));

			Object spaceCol = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, spaceCol, "width", 10));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, spaceCol));

			if (activeLocalPath != null) {
				File[] fileList = FileCreator.listFiles(new File(
						activeLocalPath));

				for (int i = 0; i < fileList.length; ++i) {
					Object row = super.create("row");

					IconEntry entry = null;
					if (fileList[i].isFile()) {
						entry = getExtensionData(fileList[i]
								.getName());
					}
					dispatchEvent(GUIAWTEvent.createAdd(this, this.localTable, row));
					Object cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
							fileList[i].getName()));
					Image icon = getFileNameImage(fileList[i], entry, true);

					if (icon != null)
						dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon", icon));
				}
				sortAction(header);
			}
		} else if (mode == 3) {
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.localTable, "rowHeight",
					20));

			Object header = super.create("header");
            dispatchEvent(GUIAWTEvent.createSetMethod(this, header, "action",
				"sortActionLocal(this)", this, this));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, header, "resizable", true));
			dispatchEvent(GUIAWTEvent.createAdd(this, this.localTable, header));

			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.localNameHeader));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.localSizeHeader));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.localTypeHeader));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.localModifiedHeader));

			Object spaceCol = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, spaceCol, "width", 10));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, spaceCol));

			if (activeLocalPath != null) {
				File[] fileList = FileCreator.listFiles(new File(
						activeLocalPath));

				if (fileList == null) {
					return;
				}
				for (int i = 0; i < fileList.length; ++i) {
					IconEntry entry = null;
					if (fileList[i].isFile()) {
						entry = getExtensionData(fileList[i]
								.getName());
					}
					Object row = super.create("row");
					dispatchEvent(GUIAWTEvent.createAdd(this, this.localTable, row));

					Object cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
							fileList[i].getName()));
					Image icon = getFileNameImage(fileList[i], entry, true);

					if (icon != null) {
						dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon", icon));
					}

					cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					String size = "";
					// Only files get a size; folders leave the cell empty.
					if (fileList[i].isFile()) {
						size = SizeUtil.formatSize(fileList[i]
								.length());
					}
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text", size));

					cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
							getDescriptionGridCell(fileList[i], entry)));

					cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					StringBuffer modified = new StringBuffer();

					modified.append(DateUtil.formatDateTime(new Date(
							fileList[i].lastModified())));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
							modified.toString()));
				}
				sortAction(header);
			}
		}
		// Copy, move and delete depend on the selection and the active paths, so they are
		// re-evaluated after each listing.
		updateLocalSelectionButtons();
		updateRemoteSelectionButtons();
	}

	/**
	 * Command 1 on the local worker with the widget name and item text; ignored while one is
	 * running.
	 */
	public void selectActionLocalTree(String component, String itemText) {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 1, new Object[] { component,
					itemText }).start();
	}

	/**
	 * Selecting the top computer node clears the active path. Any other node shows its folder,
	 * taken from the node's name, and adds it to history without checking
	 * localPathStackIndexOffset.
	 */
	public void selectActionLocalTree0(String component, String itemText) {
		Object selectedItem = super.getSelectedItem(this.localDirTree);

		if (selectedItem != null) {
			String value = super.getString(selectedItem, "name");

			if (isLocalComputerRoot(value)) {
				setActiveLocalPath(null);
			} else {
				setActiveLocalPath(value);
				this.localPathStack.add(value);
			}
		} else {
			setActiveLocalPath(null);
		}
	}

	/**
	 * Command 14 on the local worker; ignored while one is running.
	 */
	public void doubleClickLocalTable() {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 14, new Object[0])
					.start();
	}

	/**
	 * Joins the double-clicked row's name to the active folder. A folder is opened by putting its
	 * path in the path field and running gotoLocalPath0, so it is added to history. A file does
	 * nothing, and a name that no longer exists is reported as an error.
	 */
	public void doubleClickLocalTable0() {
		File root = new File(getActiveLocalPath());
		Object selectedItem = super.getSelectedItem(this.localTable);
		if (selectedItem == null) {
			return;
		}
		String name = super.getString(super.getItem(selectedItem, 0),
				"text");

		File value = new File(root.getAbsolutePath() + File.separator + name);
		if (value.exists()) {
			if (!(value.isFile())) {
				dispatchEvent(GUIAWTEvent.createSetString(this, this.localDirTextField,
						"text", value.getAbsolutePath()));
				gotoLocalPath0();
			}

		} else
			reportError("Local folder navigation failed",
					new FileNotFoundException("Directory "
							+ root.getAbsolutePath()
							+ File.separator
							+ name
							+ " does not exist or you do not have permission to access it."));
	}

	/**
	 * Command 2 on the local worker; ignored while one is running.
	 */
	public void doubleClickLocalTree(String component, String value) {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 2, new Object[] { component,
					value }).start();
	}

	/**
	 * Toggles the selected node. Collapsing swaps its children for a placeholder, and expanding
	 * loads its subfolders.
	 */
	public void doubleClickLocalTree0(String component, String value) {
		Object selectedItem = super.getSelectedItem(this.localDirTree);
		if (selectedItem != null) {
			String selectedPath = super.getString(selectedItem, "name");
			if (super.getBoolean(selectedItem, "expanded")) {
				dispatchEvent(GUIAWTEvent.createSetBoolean(this, selectedItem, "expanded",
						false));
				collapseLocalTree0(selectedPath, value);
			} else {
				dispatchEvent(GUIAWTEvent.createSetBoolean(this, selectedItem, "expanded",
						true));
				expandLocalTree0(selectedPath, value);
			}
		}
	}

	/**
	 * Works on the selected node rather than the one clicked, and returns if nothing is selected.
	 * The node is set back to collapsed here, and expandLocalTree0 on the worker replaces its
	 * children and expands it again.
	 */
	public void expandLocalTree(String component, String value) {
		if (!(LocalCMDProcessWorker.running)) {
			Object selectedItem = super.getSelectedItem(this.localDirTree);
			if (selectedItem == null) {
				return;
			}
			super.setBoolean(selectedItem, "expanded", false);
			new LocalCMDProcessWorker(this, 3, new Object[] { component,
					value }).start();
		}
	}

	/**
	 * The computer node rebuilds the whole tree from the filesystem roots. Any other node gets its
	 * subfolders, sorted, as children named by absolute path, each with a placeholder child; files
	 * are left out. A folder that cannot be listed (null) keeps its cleared children and is not
	 * expanded.
	 */
	public void expandLocalTree0(String component, String value) {
		Object selectedItem = super.getSelectedItem(this.localDirTree);
		if (selectedItem != null) {
			String selectedPath = super.getString(selectedItem, "name");
			if (isLocalComputerRoot(selectedPath)) {
				resetLocalTree();
			} else {
				dispatchEvent(GUIAWTEvent.createRemoveAll(this, selectedItem));
				File root = new File(selectedPath);

				File[] fileList = FileCreator.listFiles(root);

				if (fileList == null) {
					return;
				}
				// If FastQSortAlgorithm fails, the error is reported and Arrays.sort does the same
				// ordering, so the tree is still filled. TreeNodeComparator mode 1 is used with
				// File arrays here, 0 with path strings in resetLocalTree and 2 with RemoteFileEntry
				// arrays in expandRemoteTree0.
				try {
					FastQSortAlgorithm.sort(fileList, new TreeNodeComparator(true,
							1));
				} catch (Throwable t) {
					reportError("Local folder tree navigation failed", t);
					sortItems(fileList, new TreeNodeComparator(true, 1));
				}

				for (int i = 0; i < fileList.length; ++i) {
					if (!(fileList[i].isFile())) {
						Object node = addTreeNode(selectedItem, fileList[i]
								.getAbsolutePath(), fileList[i]
								.getName(), "/images/folder.gif");

						// placeholder child so the folder shows as expandable
						addTreeNode(node, "*FAKED*",
								"*FAKED*", "/images/folder.gif");
					}

				}

				// Drive roots keep their drive icon; every other folder switches to the
				// open-folder icon.
				if (!(isLocalRoot(selectedPath))) {
					dispatchEvent(GUIAWTEvent.createSetIcon(this, selectedItem, "icon",
							super.getIcon("/images/openFolder.gif", true)));
				}

				dispatchEvent(GUIAWTEvent.createSetBoolean(this, selectedItem, "expanded",
						true));
			}
		}
	}

	/**
	 * Command 4 on the local worker; ignored while one is running.
	 */
	public void collapseLocalTree(String component, String value) {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 4, new Object[] { component,
					value }).start();
	}

	/**
	 * The computer node rebuilds the whole tree. Any other node keeps one placeholder child, so it
	 * can be expanded again, and gets the closed-folder icon back unless it is a drive root.
	 */
	public void collapseLocalTree0(String component, String value) {
		Object selectedItem = super.getSelectedItem(this.localDirTree);
		if (selectedItem != null) {
			String selectedPath = super.getString(selectedItem, "name");
			if (isLocalComputerRoot(selectedPath)) {
				resetLocalTree();
			} else {
				dispatchEvent(GUIAWTEvent.createRemoveAll(this, selectedItem));

				addTreeNode(selectedItem, "*FAKED*",
						"*FAKED*", "/images/folder.gif");
				if (!(isLocalRoot(selectedPath)))
					dispatchEvent(GUIAWTEvent.createSetIcon(this, selectedItem, "icon",
							super.getIcon("/images/folder.gif", true)));
			}
		}
	}

	/**
	 * Opens the tree down to a folder. It collects the folder and each parent up to the root,
	 * reverses the list so that the root comes first, and for each level selects the matching
	 * node, loads its children and scrolls it into view. For /home/u the levels are /, /home and
	 * /home/u. A path that does not exist does nothing.
	 */
	public void expandLocalTreePath(String path) {
		File file = new File(path);
		if (file.exists())
			if (!(file.isFile())) {
				ArrayList pathComponents = new ArrayList();

				pathComponents.add(file.getAbsolutePath());
				while ((file = FileCreator.getParent(file)) != null) {
					pathComponents.add(file.getAbsolutePath());
				}

				String[] paths = (String[]) pathComponents
						.toArray(new String[0]);

				Tools.reverse(paths);

				for (int i = 0; i < paths.length; ++i) {
					Object curSelectedItem = super
							.getSelectedItem(this.localDirTree);

					// Nodes are found by their "name", which addTreeNode sets to the full path.
					Object foundItem = super.find(this.localDirTree, paths[i]);

					if (curSelectedItem != null) {
						dispatchEvent(GUIAWTEvent.createSetBoolean(this,
								curSelectedItem, "selected", false));
					}
					if (foundItem != null) {
						dispatchEvent(GUIAWTEvent.createSetBoolean(this, foundItem,
								"expanded", true));
						dispatchEvent(GUIAWTEvent.createSetBoolean(this, foundItem,
								"selected", true));
					}

					// expandLocalTree0 works on the selected node, which is why the found node is
					// selected just before.
					expandLocalTree0(paths[i], "");

					// Sets the field directly so that no table listing is made for each level;
					// callers then call setActiveLocalPath once for the final folder.
					this.activeLocalPath = paths[i];

					Object selectedItem = super
							.getSelectedItem(this.localDirTree);

					Rectangle rect = getRectangle(selectedItem, "bounds");

					if ((rect != null) && (selectedItem != null)) {
						dispatchEvent(GUIAWTEvent.createScrollToVisible(this,
								this.localDirTree, rect.x, rect.y, 0,
								rect.height));
					}
				}
			} else {
				// For a file, the tree opens down to its parent folder instead.
				File parentFile = FileCreator.getParent(file);
				expandLocalTreePath(parentFile.getAbsolutePath());
			}
	}

	/**
	 * True only for the label given to the top node in resetLocalTree.
	 */
	private boolean isLocalComputerRoot(String value)
  {
    if ("Local Filing System".equals(value)) {
      return true;
    }
    return false;
  }

	/**
	 * Compares against the absolute path of each root from listRoots, such as "/", so subfolders
	 * and null give false.
	 */
	protected boolean isLocalRoot(String value) {
		File[] roots = FileCreator.listRoots();

		for (int i = 0; i < roots.length; ++i) {
			if (roots[i].getAbsolutePath().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When connected, the tree gets a node named by the session label with a "/" child and a
	 * placeholder under it, so the root can be expanded. Otherwise only an empty-named computer
	 * node remains. Calling isConnected here can run the lost-connection reset.
	 */
	private void resetRemoteTree() {
		dispatchEvent(GUIAWTEvent.createRemoveAll(this, this.remoteDirTree));

		if (isConnected()) {
			Object node = addTreeNode(this.remoteDirTree, getCurrentConnection().getLabel(),
					getCurrentConnection().getLabel(), "/images/mycomputer.gif");

			dispatchEvent(GUIAWTEvent.createSetBoolean(this, node, "expanded", true));

			Object child = addTreeNode(node, "/", "/", "/images/cdrive.gif");

			addTreeNode(child, "*FAKED*", "*FAKED*",
					"/images/cdrive.gif");
		} else {
			Object node = addTreeNode(this.remoteDirTree, "", "", "/images/mycomputer.gif");

			dispatchEvent(GUIAWTEvent.createSetBoolean(this, node, "expanded", true));
		}
	}

	/**
	 * Rebuilds the local tree as the computer node with one child per filesystem root, sorted by
	 * TreeNodeComparator mode 0. Each root gets a placeholder so it shows as expandable.
	 */
	private void resetLocalTree() {
		dispatchEvent(GUIAWTEvent.createRemoveAll(this, this.localDirTree));

		Object node = addTreeNode(this.localDirTree, "Local Filing System",
				"Local Filing System", "/images/mycomputer.gif");

		dispatchEvent(GUIAWTEvent.createSetBoolean(this, node, "expanded", true));

		File[] roots = FileCreator.listRoots();
		ArrayList rootPaths = new ArrayList();

		for (int i = 0; i < roots.length; ++i) {
			rootPaths.add(roots[i].getAbsolutePath());
		}

		String[] paths = (String[]) rootPaths
				.toArray(new String[0]);
		try {
			// If this sort fails, the error is reported and Arrays.sort orders the roots instead.
			FastQSortAlgorithm.sort(paths, new TreeNodeComparator(true, 0));
		} catch (Throwable t) {
			reportError("Local folder tree sort failed", t);
			sortItems(paths, new TreeNodeComparator(true, 0));
		}

		for (int i = 0; i < paths.length; ++i) {
			Object child = addTreeNode(node, paths[i], paths[i],
					"/images/cdrive.gif");
			addTreeNode(child, "*FAKED*",
					"*FAKED*", "/images/cdrive.gif");
		}
	}

	/**
	 * Adds a collapsed child with the given icon. The "name" property holds the path that find and
	 * every tree handler read, and "text" holds the label shown. Placeholders use "*FAKED*" for
	 * both.
	 */
	private Object addTreeNode(Object parent, String path, String name,
			String icon) {
		Object node = super.create("node");

		dispatchEvent(GUIAWTEvent.createAdd(this, parent, node));
		dispatchEvent(GUIAWTEvent.createSetString(this, node, "text", name));
		dispatchEvent(GUIAWTEvent.createSetString(this, node, "name", path));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, node, "expanded", false));
		dispatchEvent(GUIAWTEvent.createSetIcon(this, node, "icon", super.getIcon(icon,
				true)));

		return node;
	}

	/**
	 * Each dialog action builds a new dialog, replacing the previous field value, and reports any
	 * failure to show it in an error dialog.
	 */
	public void loadKeyGenWizardDialog() {
		this.keyGenWizardDialog = new KeyGenWizardDialog(this);
		try {
			this.keyGenWizardDialog.show();
		} catch (Throwable t) {
			reportError("Key generation wizard failed", t);
		}
	}

	public void loadKnownHostKeysDialog() {
		this.knownHostKeysDialog = new KnownHostKeysDialog(this);
		try {
			this.knownHostKeysDialog.show();
		} catch (Throwable t) {
			reportError("Global Option failed", t);
		}
	}

	public void loadGlobalOptsDialog() {
		this.globalOptionsDialog = new GlobalOptionsDialog(this);
		try {
			this.globalOptionsDialog.show();
		} catch (Throwable t) {
			reportError("Global Option failed", t);
		}
	}

	/**
	 * Checks the static validation flag. When no license is validated, it shows the license wizard
	 * and returns false even if the user validates there, so the connection has to be started
	 * again afterwards.
	 */
	private boolean ensureLicensed() {
		this.licenseDialog = new LicenseWizardDialog(this, false);

		if (!(LicenseWizardDialog.isValidatedLicense)) {
			try {
				this.licenseDialog.show();
			} catch (Throwable t) {
				reportError("License Wizard failed", t);
			}
			return false;
		}

		return true;
	}

	public void loadLicenseDialog() {
		this.licenseDialog = new LicenseWizardDialog(this, false);
		try {
			this.licenseDialog.show();
		} catch (Throwable t) {
			reportError("License Wizard failed", t);
		}
	}

	public void loadAboutDialog() {
		this.aboutDialog = new AboutDialog(this);
		try {
			this.aboutDialog.show();
		} catch (Throwable t) {
			reportError("About failed", t);
		}
	}

	public void loadConnectDialog() {
		this.connectionDialog = new ConnectionDialog(this);
		try {
			this.connectionDialog.show();
		} catch (Throwable t) {
			reportError("Connection Sessions failed", t);
		}
	}

	/**
	 * A null second argument opens the properties dialog without an existing session.
	 */
	public void loadConnectionSessionPropertiesDialog() {
		this.sessionPropertiesDialog = new ConnectionSessionPropertiesDialog(
				this, null);
		try {
			this.sessionPropertiesDialog.show();
		} catch (Throwable t) {
			reportError("Connection Sessions properties failed", t);
		}
	}

	/**
	 * Returns the lowercased text after the last dot, or null when there is no dot, the dot is
	 * first or the dot is last. Examples: "a.TXT" gives "txt", "x.tar.gz" gives "gz", ".profile"
	 * and "file." give null.
	 */
	protected static String getExtension(String fileName) {
		String ext = null;
		int i = fileName.lastIndexOf('.');

		if ((i > 0) && (i < fileName.length() - 1)) {
			ext = fileName.substring(i + 1).toLowerCase();
		}

		return ext;
	}

	/**
	 * Returns null for names without an extension. The extension, already lowercase, is tried as
	 * is and then in upper case in the cache; the lowercase retry gives the same key. Any
	 * exception is reported and null is returned.
	 */
	protected IconEntry getExtensionData(String fileName) {
		String ext = getExtension(fileName);
		IconEntry entry = null;

		if (ext == null) {
			return entry;
		}
		try
		{
		  if (this.extensionCache != null) {
		    entry = (IconEntry)this.extensionCache.get(ext);
		    if (entry == null)
		      entry = (IconEntry)this.extensionCache.get(ext.toUpperCase());
		    if (entry == null)
		      entry = (IconEntry)this.extensionCache.get(ext.toLowerCase());
		  } else {
		    entry = IconRegistry.getEntry(ext);
		  }
		} catch (Throwable t) {
		  reportError("File extension data lookup failed", t);
		  entry = null;
		}
		return entry;
	}

	/**
	 * Returns "File Folder" for folders, the registry description for files with an entry, and
	 * "File" for files with no entry or a null description; a null argument gives an empty string.
	 * sortAction's Type pass depends on this "File" text.
	 */
	protected String getDescriptionGridCell(File fileInfo,
			IconEntry entry) {
		String desc = null;

		if (fileInfo != null) {
			desc = "";
			if (fileInfo.isFile()) {
				if (entry == null)
					desc = "File";
				else {
					desc = entry.getDescription();
				}
			}
			else {
				desc = "File Folder";
			}

			if (desc == null) {
				desc = "File";
			}

			return desc;
		}

		return "";
	}

	/**
	 * Same rules as the File version, with isDirectory deciding between folder and file.
	 */
	protected String getDescriptionGridCell(RemoteFileEntry fileInfo,
			IconEntry entry) {
		String desc = null;

		if (fileInfo != null) {
			desc = "";
			if (!(fileInfo.isDirectory())) {
				if (entry == null)
					desc = "File";
				else {
					desc = entry.getDescription();
				}
			}
			else {
				desc = "File Folder";
			}

			if (desc == null) {
				desc = "File";
			}

			return desc;
		}

		return "";
	}

	/**
	 * Folders always get folderclose. Files get the registry icon for the requested size, or
	 * unknown when there is no entry or the icon name is empty. small picks the 16x16 set,
	 * otherwise 32x32.
	 */
	protected Image getFileNameImage(RemoteFileEntry fileInfo,
			IconEntry entry, boolean small) {
		Image img = null;

		if (fileInfo != null) {
			String imageName = "";
			if (!(fileInfo.isDirectory())) {
				if (entry == null) {
					if (small) {
						imageName = "unknown-16x16.png";
					} else
						imageName = "unknown-32x32.png";
				} else if (small)
					imageName = entry.getImage16x16();
				else {
					imageName = entry.getImage32x32();
				}

				if ((imageName == null) || (imageName.equals(""))) {
					if (small) {
						imageName = "unknown-16x16.png";
					} else
						imageName = "unknown-32x32.png";
				}
			}
			else if (small) {
				imageName = "folderclose-16x16.png";
			} else {
				imageName = "folderclose-32x32.png";
			}

			// The icon file name is prefixed with the folder for its size, for example
			// /icons/16x16/unknown-16x16.png.
			if (small) {
				imageName = "/icons/16x16/" + imageName;
				img = super.getIcon(imageName);
			} else {
				imageName = "/icons/32x32/" + imageName;
				img = super.getIcon(imageName);
			}
		}
		return img;
	}

	/**
	 * Same rules as the RemoteFileEntry version, with isFile deciding between file and folder.
	 */
	protected Image getFileNameImage(File fileInfo, IconEntry entry,
			boolean small) {
		Image img = null;

		if (fileInfo != null) {
			String imageName = "";
			if (fileInfo.isFile()) {
				if (entry == null) {
					if (small) {
						imageName = "unknown-16x16.png";
					} else
						imageName = "unknown-32x32.png";
				} else if (small)
					imageName = entry.getImage16x16();
				else {
					imageName = entry.getImage32x32();
				}

				if ((imageName == null) || (imageName.equals(""))) {
					if (small) {
						imageName = "unknown-16x16.png";
					} else
						imageName = "unknown-32x32.png";
				}
			}
			else if (small) {
				imageName = "folderclose-16x16.png";
			} else {
				imageName = "folderclose-32x32.png";
			}

			// Same path building as the RemoteFileEntry version.
			if (small) {
				imageName = "/icons/16x16/" + imageName;
				img = super.getIcon(imageName);
			} else {
				imageName = "/icons/32x32/" + imageName;
				img = super.getIcon(imageName);
			}
		}
		return img;
	}

	/**
	 * Reconnect is always disabled first and then enabled only when a session is known and the
	 * link is down, whatever the argument. Go-to, the remote path field, filter, Home, Disconnect,
	 * the remote tree and the remote table follow the argument.
	 */
	public void disableUnTillConnect(boolean enabled) {
		String state = "";
		if (!(enabled))
			state = "disabled";
		else {
			state = "out";
		}

		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.mbmFileReConnect, "icon",
				super.getIcon("/images/reconnect-disabled.png", true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.mbmFileReConnect, "enabled",
				false));
		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.tbbReConnect, "icon",
				super.getIcon("/images/reconnect-disabled.png", true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.tbbReConnect, "enabled",
				false));

		if ((getCurrentConnection() != null) && (!(isConnected()))) {
			dispatchEvent(GUIAWTEvent.createSetIcon(this, this.mbmFileReConnect, "icon",
					super.getIcon("/images/reconnect-out.png", true)));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.mbmFileReConnect,
					"enabled", true));
			dispatchEvent(GUIAWTEvent.createSetIcon(this, this.tbbReConnect, "icon",
					super.getIcon("/images/reconnect-out.png", true)));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.tbbReConnect, "enabled",
					true));
		}

		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteDirGoto, "icon",
				super.getIcon("/images/goto-" + state + ".png", true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteDirGoto, "enabled",
				enabled));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteDirTextField,
				"enabled", enabled));

		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBSearch, "icon",
				super.getIcon("/images/filterFolderResults-" + state + ".png",
						true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBSearch, "enabled",
				enabled));

		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteFilterField, "enabled",
				enabled));

		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBHome, "icon",
				super.getIcon("/images/home-" + state + ".png", true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBHome, "enabled",
				enabled));

		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.mbmFileDisconnect, "icon",
				super.getIcon("/images/disconnect-" + state + ".png", true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.mbmFileDisconnect, "enabled",
				enabled));

		dispatchEvent(GUIAWTEvent.createSetIcon(this, this.tbbDisConnect, "icon",
				super.getIcon("/images/disconnect-" + state + ".png", true)));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.tbbDisConnect, "enabled",
				enabled));

		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteDirTree, "enabled",
				enabled));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTable, "enabled",
				enabled));
	}

	/**
	 * Keeps the View menu check mark and the toolbar visibility in step.
	 */
	public void toogleToolbar(boolean selected) {
		super.setBoolean(this.mbmViewToolBar, "selected", selected);
		super.setBoolean(this.toolBar, "visible", selected);
	}

	/**
	 * Rebuilds the content pane in a fixed order: menu, toolbar, directories, status bar. Without
	 * the transfer status, the directory pane goes straight into the content pane. With it, the
	 * split is refilled with the directory pane and the status pane, so both states can be
	 * switched back and forth.
	 */
	public void toogleStatusPane(boolean selected) {
		super.setBoolean(this.mbmViewStatusBar, "selected", selected);

		if (!(selected)) {
			super.removeAll(find("mainSCPContentPane"));
			super.add(this.mainContentPane, this.menuBar, -1);
			super.add(this.mainContentPane, this.toolBar, -1);
			super.add(this.mainContentPane, this.dirPane, -1);
			super.add(this.mainContentPane, this.statusBarPane, -1);
		} else {
			super.removeAll(find("mainSCPContentPane"));
			super.add(this.mainContentPane, this.menuBar, -1);
			super.add(this.mainContentPane, this.toolBar, -1);
			super.add(this.mainContentPane, this.dirStatusPaneSplit, -1);

			super.removeAll(this.dirStatusPaneSplit);

			super.add(this.dirStatusPaneSplit, this.dirPane, -1);
			super.add(this.dirStatusPaneSplit, this.statusPane, -1);
			super.add(this.mainContentPane, this.statusBarPane, -1);
		}
	}

	public void exit() {
		System.exit(0);
	}

	/**
	 * Command 18 on the remote worker with the clicked header; ignored while one is running.
	 */
	public void sortActionRemote(Object header) {
		if (!(RemoteCMDProcessWorker.running))
			new RemoteCMDProcessWorker(this, 18, new Object[] { header })
					.start();
	}

	/**
	 * Command 15 on the local worker with the clicked header; ignored while one is running.
	 */
	public void sortActionLocal(Object header) {
		if (!(LocalCMDProcessWorker.running))
			new LocalCMDProcessWorker(this, 15, new Object[] { header })
					.start();
	}

	/**
	 * Sorts the rows of the header's table by the header's selected column. Nothing happens when
	 * that column has no title, or its sort choice is null or "none". Otherwise the rows are
	 * removed, sorted and added back in the new order. If sorting throws, the error is reported
	 * and a plain library sort with the same comparator is tried, without the Type pass.
	 */
	public void sortAction(Object header) {
		if (header == null) {
			return;
		}
		int colNum = getSelectedIndex(header);
		Object selected = getSelectedItem(header);
		if (selected == null) {
			return;
		}
		String colName = super.getString(selected, "text");
		if (colName == null) {
			return;
		}
		if ("".equals(colName)) {
			return;
		}
		String sortOrder = getChoice(selected, "sort");

		if (sortOrder == null) {
			return;
		}
		if (sortOrder == "none") {
			return;
		}
		Object parent = getParent(header);

		if (parent == null) {
			return;
		}
		Object[] column = getItems(parent);
		if (column == null) {
			return;
		}
		dispatchEvent(GUIAWTEvent.createRemoveAll(this, parent));

		// Size and Modified get their own comparator modes; every other title compares as strings.
		int compareMode = FileRowComparator.STR_SORT_TYPE;
		int specialCaseSortType = -1;
		// The column title picks the comparator mode. Type uses the plain comparison first and
		// then the file-type mode on plain files only.
		if (colName.equalsIgnoreCase("Size")) {
			compareMode = FileRowComparator.SIZE_SORT_TYPE;
		} else if (colName.equalsIgnoreCase("Modified")) {
			compareMode = FileRowComparator.DATE_SORT_TYPE;
		} else if (colName.equalsIgnoreCase("Type"))
			specialCaseSortType = FileRowComparator.FILE_TYPE_SORT_TYPE;
		try {
			FastQSortAlgorithm.sort(column, new FileRowComparator(this, colNum,
					sortOrder == "ascent", compareMode));

			// plain files are sorted again by type, keeping folders in place
			if (specialCaseSortType == FileRowComparator.FILE_TYPE_SORT_TYPE) {
				// Only rows whose third cell reads "File" are gathered; the positions of the first
				// and last of them mark the span the sorted rows are written back into.
				ArrayList fileRows = new ArrayList();
				int firstFilePos = -1;
				int lastFilePos = -1;
				for (int i = 0; i < column.length; ++i) {
					if (getString(getItem(column[i], 2), "text")
							.equalsIgnoreCase("File")) {
						fileRows.add(column[i]);
						if (firstFilePos == -1) {
							firstFilePos = i;
						}
						lastFilePos = i;
					}
				}
				Object[] fileArray = fileRows
						.toArray(new Object[0]);
				FastQSortAlgorithm.sort(fileArray, new FileRowComparator(this,
						colNum, sortOrder == "ascent",
						specialCaseSortType));

				int arrayCounter = 0;
				if (firstFilePos > -1)
					for (int i = firstFilePos; i <= lastFilePos; ++i)
						column[i] = fileArray[(arrayCounter++)];
			}
		}
		catch (Throwable t) {
			reportError("Folder sort failed", t);
			try {
				sortItems(column, new FileRowComparator(this, colNum,
						sortOrder == "ascent", compareMode));
			} catch (Throwable tt) {
				tt.printStackTrace();
			}
		}

		for (int i = 0; i < column.length; ++i)
			dispatchEvent(GUIAWTEvent.createAdd(this, parent, column[i]));
	}

	/**
	 * Fallback used when FastQSortAlgorithm fails.
	 */
	private void sortItems(Object[] column, Comparator comparator) {
		Arrays.sort(column, comparator);
	}

	/**
	 * Failures to show the splash screen are only printed.
	 */
	public void showSplashScreen() {
		try {
			this.splashScreen.show();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Starts in non-restricted mode. The splash screen is shown before the main frame is created
	 * with the window size the constructor computed, and the frame reference is stored after
	 * construction.
	 */
	public static void main(String[] args) {
		try {
			boolean deploy = false;
			SCPClient scpClient = new SCPClient(deploy);

			scpClient.showSplashScreen();

			scpClient.mainFrame = new MainFrame(PRODUCT_NAME, scpClient,
					scpClient.windowWidth, scpClient.windowHeight,
					"/images/logoIcon.png");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

  /**
   * Only while connected; command 9 on the remote worker, ignored while one is running.
   */
  public void selectActionRemoteTree(String component, String value)
  {
    if (isConnected())
      if (!(RemoteCMDProcessWorker.running))
        new RemoteCMDProcessWorker(this, 9, new Object[] { component, value }).start();
  }

  /**
   * Shows the selected folder and then adds it to remote history. recordRemoteNavigation adds only
   * while recordRemoteHistory is true, so every caller sets it, calls, and clears it again.
   */
  public void selectActionRemoteTree0(String component, String value)
    throws IOException
  {
    selectActionRemoteTree0b(component, value);

    this.recordRemoteHistory = true;
    recordRemoteNavigation();
    this.recordRemoteHistory = false;
  }

  /**
   * Selecting the session node clears the active path; any other node shows the folder stored in
   * its name. setActiveRemotePath does nothing while disconnected.
   */
  public void selectActionRemoteTree0b(String component, String value)
    throws IOException
  {
    Object selectedItem = super.getSelectedItem(this.remoteDirTree);
    if (selectedItem != null) {
      String finalName = super.getString(selectedItem, "name");

      if (isRemoteConnectionRoot(finalName))
        setActiveRemotePath(null);
      else
        setActiveRemotePath(finalName);
    } else {
      setActiveRemotePath(null);
    }
  }

  /**
   * Gate for recordRemoteNavigation; true only between a caller's set and clear around that call.
   */
  private boolean recordRemoteHistory = false;

  /**
   * Only while connected; starts command 16 on the remote worker without checking whether one is
   * already running.
   */
  public void doubleClickRemoteTree(String component, String value) {
    if (isConnected())
      new RemoteCMDProcessWorker(this, 16, new Object[] { component, value }).start();
  }

  public void doubleClickRemoteTree0(String component, String value)
  {
    if (isConnected()) {
      Object selectedItem = super.getSelectedItem(this.remoteDirTree);
      if (selectedItem != null) {
        String selectedPath = super.getString(selectedItem, "name");
        if (super.getBoolean(selectedItem, "expanded")) {
          dispatchEvent(GUIAWTEvent.createSetBoolean(this, selectedItem, "expanded", false));
          collapseRemoteTree0(selectedPath, value);
        } else {
          dispatchEvent(GUIAWTEvent.createSetBoolean(this, selectedItem, "expanded", true));
          expandRemoteTree0(selectedPath, value);
        }
      }
    }
  }

  /**
   * Only while connected. It works on the selected node, sets it back to collapsed and lets
   * command 17 on the remote worker reload and expand it, without checking whether one is already
   * running.
   */
  public void expandRemoteTree(String component, String value) {
    if (isConnected()) {
      Object selectedItem = super.getSelectedItem(this.remoteDirTree);
      if (selectedItem == null) {
        return;
      }
      super.setBoolean(selectedItem, "expanded", false);
      new RemoteCMDProcessWorker(this, 17, new Object[] { component, value }).start();
    }
  }

  /**
   * Changes into the node's folder on the server and lists it. Subfolders become sorted child
   * nodes with full paths and placeholder children; files are left out. The session node instead
   * rebuilds the whole tree. If the folder differs from the active one, it is also shown in the
   * table. Any failure is reported in an error dialog.
   */
  public void expandRemoteTree0(String component, String value)
  {
    if (isConnected())
      try {
        Object selectedItem = super.getSelectedItem(this.remoteDirTree);
        if (selectedItem != null) {
          String selectedPath = super.getString(selectedItem, "name");
          if (isRemoteConnectionRoot(selectedPath)) {
            resetRemoteTree();
          } else {
            dispatchEvent(GUIAWTEvent.createRemoveAll(this, selectedItem));

            // A node without a name is treated as the root "/".
            if (selectedPath == null) {
              selectedPath = "/";
            }
            String resolvedPath = this.fileSystem.resolvePath(selectedPath);
            // listFiles takes no path, so the change of folder must come first.
            this.fileSystem.changeDirectory(resolvedPath);
            RemoteFileEntry[] fileList = this.fileSystem.listFiles();
            try
            {
              FastQSortAlgorithm.sort(fileList, new TreeNodeComparator(true, 2));
            } catch (Throwable t) {
              reportError("Remote folder tree sort failed", t);
              sortItems(fileList, new TreeNodeComparator(true, 2));
            }

            for (int i = 0; i < fileList.length; ++i) {
              if (fileList[i].isDirectory())
              {
                String fullFilePath;
                // The separator is added only below the root, for example "/" and "etc" give
                // "/etc", while "/home" and "u" give "/home/u".
                if (resolvedPath.equals("/"))
                  fullFilePath = resolvedPath + fileList[i].getFileName();
                else {
                  fullFilePath = resolvedPath + "/" + fileList[i].getFileName();
                }

                Object node = addTreeNode(selectedItem, fullFilePath, fileList[i].getFileName(), "/images/folder.gif");

                addTreeNode(node, "*FAKED*", "*FAKED*", "/images/folder.gif");
              }
            }

            if (!(isRemoteRoot(selectedPath))) {
              dispatchEvent(GUIAWTEvent.createSetIcon(this, selectedItem, "icon",
                super.getIcon("/images/openFolder.gif", true)));
            }
          }

          // The table is listed again only when the expanded folder is not already the active one.
          if (this.activeRemotePath == null) {
            selectActionRemoteTree0b(selectedPath, value);
          }
          else if (!this.activeRemotePath.equals(selectedPath)) {
            selectActionRemoteTree0b(selectedPath, value);
          }

          dispatchEvent(GUIAWTEvent.createSetBoolean(this, selectedItem, "expanded", true));
        }
      } catch (Throwable t) {
        reportError("Remote folder tree navigation failed", t);
      }
  }

  /**
   * False while disconnected; otherwise true only for the session label used as the top node's
   * name.
   */
  private boolean isRemoteConnectionRoot(String value)
  {
    if ((isConnected()) && (getCurrentConnection().getLabel().equals(value))) {
      return true;
    }
    return false;
  }

  /**
   * Only the exact string "/" counts as the remote root.
   */
  protected boolean isRemoteRoot(String value) {
    if ("/".equals(value)) {
      return true;
    }
    return false;
  }

  /**
   * Only while connected; command 11 on the remote worker, without checking whether one is
   * running.
   */
  public void collapseRemoteTree(String component, String value) {
    if (isConnected())
      new RemoteCMDProcessWorker(this, 11, new Object[] { component, value }).start();
  }

  /**
   * The session node rebuilds the tree. Any other folder keeps one placeholder child and, unless
   * it is "/", gets the closed-folder icon back.
   */
  public void collapseRemoteTree0(String component, String value)
  {
    Object selectedItem = super.getSelectedItem(this.remoteDirTree);
    if (selectedItem != null) {
      String selectedPath = super.getString(selectedItem, "name");
      if (isRemoteConnectionRoot(selectedPath)) {
        resetRemoteTree();
      } else {
        dispatchEvent(GUIAWTEvent.createRemoveAll(this, selectedItem));

        addTreeNode(selectedItem, "*FAKED*", "*FAKED*", "/images/folder.gif");
        if (!(isRemoteRoot(selectedPath)))
          dispatchEvent(GUIAWTEvent.createSetIcon(this, selectedItem, "icon", super
            .getIcon("/images/folder.gif", true)));
      }
    }
  }

	/**
	 * Sets the three remote view buttons as a radio group and the matching mode, directly rather
	 * than through events. Any name other than the large or small view names means details. It
	 * returns the button name of the view that was active before, so the caller can undo the
	 * change.
	 */
	private String applyRemoteViewMode(String component) {
		String previousView = "remoteViewDetails";

		if (this.remoteViewMode == 1)
			previousView = "remoteViewLarge";
		else if (this.remoteViewMode == 2)
			previousView = "remoteViewSmall";
		else {
			previousView = "remoteViewDetails";
		}
		if ("remoteViewLarge".equals(component)) {
			super.setBoolean(this.remoteViewLarge, "selected", true);
			super.setBoolean(this.remoteViewSmall, "selected", false);
			super.setBoolean(this.remoteViewDetails, "selected", false);
			this.remoteViewMode = 1;
		} else if ("remoteViewSmall".equals(component)) {
			super.setBoolean(this.remoteViewLarge, "selected", false);
			super.setBoolean(this.remoteViewSmall, "selected", true);
			super.setBoolean(this.remoteViewDetails, "selected", false);
			this.remoteViewMode = 2;
		} else {
			super.setBoolean(this.remoteViewLarge, "selected", false);
			super.setBoolean(this.remoteViewSmall, "selected", false);
			super.setBoolean(this.remoteViewDetails, "selected", true);
			this.remoteViewMode = 3;
		}

		return previousView;
	}

	/**
	 * The mode is applied before the worker starts, so the worker lists in the new view. If a
	 * remote worker is already busy, the previous view is put back. While disconnected, only the
	 * empty table is rebuilt with the new header.
	 */
	public void viewRemoteSelect(String component) {
		String previousView = applyRemoteViewMode(component);

		if (isConnected()) {
			if (!(RemoteCMDProcessWorker.running))
				new RemoteCMDProcessWorker(this, 12, new Object[] { component })
						.start();
			else
				applyRemoteViewMode(previousView);
		} else {
			try {
				changeRemoteDirectoryView(null, this.remoteViewMode);
			} catch (Throwable t) {
				reportError("Remote folder view change failed", t);
			}
		}
	}

	public void viewRemoteSelect0(String component) throws IOException {
		changeRemoteDirectoryView(this.activeRemotePath, this.remoteViewMode);
	}

	/**
	 * Remote counterpart of populateLocalTable. It returns at once while remoteTableEnabled is
	 * false. The details view adds permission, owner and group columns. Rows are listed only when
	 * connected and given a path; otherwise only the header is built.
	 */
	private void changeRemoteDirectoryView(String activePath, int mode)
			throws IOException {
		if (!(this.remoteTableEnabled))
			return;
		dispatchEvent(GUIAWTEvent.createRemoveAll(this, this.remoteTable));

		this.remoteRowsCache = null;

		if (mode == 1) {
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.remoteTable, "rowHeight",
					36));

			Object header = super.create("header");
            dispatchEvent(GUIAWTEvent.createSetMethod(this, header, "action",
				"sortActionRemote(this)", this, this));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, header, "resizable", true));
			dispatchEvent(GUIAWTEvent.createAdd(this, this.remoteTable, header));

			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.remoteNameHeader));

			Object spaceCol = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, spaceCol, "width", 10));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, spaceCol));
			if ((isConnected()) && (activePath != null)) {
				// Each view changes into the resolved folder before listing, because listFiles
				// lists the current server folder.
				String resolvedPath = this.fileSystem.resolvePath(activePath);
				this.fileSystem.changeDirectory(resolvedPath);
				RemoteFileEntry[] fileList = this.fileSystem.listFiles();

				for (int i = 0; i < fileList.length; ++i) {
					Object row = super.create("row");

					IconEntry entry = null;
					if (!(fileList[i].isDirectory())) {
						entry = getExtensionData(fileList[i].getFileName());
					}
					dispatchEvent(GUIAWTEvent.createAdd(this, this.remoteTable, row));

					Object cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text", fileList[i]
							.getFileName()));
					Image icon = getFileNameImage(fileList[i], entry, false);

					if (icon != null)
						dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon", icon));
				}
				sortAction(header);
			}
		} else if (mode == 2) {
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.remoteTable, "rowHeight",
					20));

			Object header = super.create("header");
            dispatchEvent(GUIAWTEvent.createSetMethod(this, header, "action",
				"sortActionRemote(this)", this, this));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, header, "resizable", true));
			dispatchEvent(GUIAWTEvent.createAdd(this, this.remoteTable, header));

			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.remoteNameHeader));
			Object spaceCol = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, spaceCol, "width", 10));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, spaceCol));
			if ((isConnected()) && (activePath != null)) {
				String resolvedPath = this.fileSystem.resolvePath(activePath);
				this.fileSystem.changeDirectory(resolvedPath);
				RemoteFileEntry[] fileList = this.fileSystem.listFiles();

				for (int i = 0; i < fileList.length; ++i) {
					Object row = super.create("row");

					IconEntry entry = null;
					if (!(fileList[i].isDirectory())) {
						entry = getExtensionData(fileList[i].getFileName());
					}
					dispatchEvent(GUIAWTEvent.createAdd(this, this.remoteTable, row));

					Object cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text", fileList[i]
							.getFileName()));
					Image icon = getFileNameImage(fileList[i], entry, true);

					if (icon != null)
						dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon", icon));
				}
				sortAction(header);
			}
		} else if (mode == 3) {
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.remoteTable, "rowHeight",
					20));

			Object header = super.create("header");
            dispatchEvent(GUIAWTEvent.createSetMethod(this, header, "action",
				"sortActionRemote(this)", this, this));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, header, "resizable", true));
			dispatchEvent(GUIAWTEvent.createAdd(this, this.remoteTable, header));

			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.remoteNameHeader));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.remoteSizeHeader));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.remoteTypeHeader));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.remoteModifiedHeader));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.remotePermHeader));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.remoteOwnerHeader));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, this.remoteGroupHeader));

			Object spaceCol = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, spaceCol, "width", 10));
			dispatchEvent(GUIAWTEvent.createAdd(this, header, spaceCol));
			if ((isConnected()) && (activePath != null)) {
				String resolvedPath = this.fileSystem.resolvePath(activePath);
				this.fileSystem.changeDirectory(resolvedPath);
				RemoteFileEntry[] fileList = this.fileSystem.listFiles();

				for (int i = 0; i < fileList.length; ++i) {
					IconEntry entry = null;
					if (!(fileList[i].isDirectory())) {
						entry = getExtensionData(fileList[i].getFileName());
					}
					Object row = super.create("row");
					dispatchEvent(GUIAWTEvent.createAdd(this, this.remoteTable, row));

					Object cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text", fileList[i]
							.getFileName()));
					Image icon = getFileNameImage(fileList[i], entry, true);

					if (icon != null) {
						dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon", icon));
					}

					cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					String size = "";
					if (!(fileList[i].isDirectory())) {
						// Sizes arrive as text. Numeric text is formatted, text that does not
						// parse is shown as it is, and folders leave the cell empty.
						try {
							size = SizeUtil.formatSize(Long
									.parseLong(fileList[i].getSize()));
						} catch (NumberFormatException nfe) {
							size = fileList[i].getSize();
						}
					}

					if (!(fileList[i].isDirectory())) {
						dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text", size));
					}

					cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
							getDescriptionGridCell(fileList[i], entry)));

					cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					StringBuffer modified = new StringBuffer();

					// Entries without a modification date show an empty cell.
					if (fileList[i].getModifiedDate() != null) {
						modified.append(DateUtil.formatDateTime(new Date(
								fileList[i].getModifiedDate().getTime())));
					}
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
							modified.toString()));

					cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
							fileList[i].getModeString()));

					cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
							fileList[i].getOwner()));

					cell = super.create("cell");
					dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
					dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
							fileList[i].getGroup()));
				}
				sortAction(header);
			}
		}

		updateRemoteSelectionButtons();
		updateLocalSelectionButtons();
	}

	/**
	 * Only while connected and no remote worker is running; command 4.
	 */
	public void backRemoteAction() {
		if ((isConnected()) && (!(RemoteCMDProcessWorker.running)))
			new RemoteCMDProcessWorker(this, 4, new Object[0]).start();
	}

	/**
	 * Remote mirror of backLocalAction0: it opens the tree to the folder, then shows it, and
	 * leaves remotePathStackIndexOffset set to whether a move happened.
	 */
	public void backRemoteAction0() throws IOException {
		this.remotePathStackIndexOffset = this.remotePathStack.canGoBack();
		if (this.remotePathStackIndexOffset) {
			String value = this.remotePathStack.back();
			expandRemoteTreePath(value);
			setActiveRemotePath(value);
		}
	}

	/**
	 * Only while connected and no remote worker is running; command 3.
	 */
	public void forwardRemoteAction() {
		if ((isConnected()) && (!(RemoteCMDProcessWorker.running)))
			new RemoteCMDProcessWorker(this, 3, new Object[0]).start();
	}

	public void forwardRemoteAction0() throws IOException {
		this.remotePathStackIndexOffset = this.remotePathStack.canGoForward();
		if (this.remotePathStackIndexOffset) {
			String value = this.remotePathStack.forward();

			expandRemoteTreePath(value);

			setActiveRemotePath(value);
		}
	}

	/**
	 * Does nothing while disconnected, not even clearing the field. Otherwise it stores the path,
	 * updates the buttons and path field, and lists the folder unless remoteTableEnabled is off.
	 * Null clears the field and table. It does not add to history.
	 */
	public void setActiveRemotePath(String activeRemotePath) throws IOException {
		if (isConnected()) {
			this.activeRemotePath = activeRemotePath;

			if (activeRemotePath != null)
				updateRemoteNavButtons(true);
			else {
				updateRemoteNavButtons(false);
			}
			if (this.activeRemotePath == null) {
				dispatchEvent(GUIAWTEvent.createSetString(this, this.remoteDirTextField,
						"text", ""));
				changeRemoteDirectoryView(null, this.remoteViewMode);
			} else {
				dispatchEvent(GUIAWTEvent.createSetString(this, this.remoteDirTextField,
						"text", this.activeRemotePath));
				changeRemoteDirectoryView(this.activeRemotePath,
						this.remoteViewMode);
			}

			if (!(isRemoteRoot(getActiveRemotePath()))
					&& (getActiveRemotePath() != null)) {
				dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBUp, "icon",
						super.getIcon("/images/updir-out.png", true)));
				dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBUp, "enabled",
						true));
			}

			// The root "/" or no path disables Up; any other path enables it. This check sets the
			// final state.
			if ((isRemoteRoot(getActiveRemotePath()))
					|| (getActiveRemotePath() == null)) {
				dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBUp, "icon",
						super.getIcon("/images/updir-disabled.png", true)));
				dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBUp, "enabled",
						false));
			} else {
				dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBUp, "icon",
						super.getIcon("/images/updir-out.png", true)));
				dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBUp, "enabled",
						true));
			}

			checkRemoteNavPaths();
		}
	}

	public String getActiveRemotePath() {
		return this.activeRemotePath;
	}

	/**
	 * Only while connected and no remote worker is running; command 1.
	 */
	public void upDirRemoteAction() {
		if ((isConnected()) && (!(RemoteCMDProcessWorker.running)))
			new RemoteCMDProcessWorker(this, 1, new Object[0]).start();
	}

	/**
	 * Finds the parent folder on the server by appending "../" and resolving, for example
	 * "/home/u" becomes "/home/u/../" before resolvePath. A null or empty active path goes to the
	 * home folder, and "/" stays as it is. The table is disabled while the tree and path are
	 * updated, then listed once, and the result is added to history. Errors are reported.
	 */
	public void upDirRemoteAction0() {
		String value = "";
		try {
			if (getActiveRemotePath() != null) {
				this.remoteTableEnabled = false;
				if (getActiveRemotePath().equals(""))
					value = getFileSystem().getHomeDirectory();
				else {
					value = getActiveRemotePath();
					int dirLen = value.length();
					if (dirLen > 1) {
						// A path ending in '/' gets no second slash.
						if (value.charAt(dirLen - 1) == '/')
							value = value + "../";
						else {
							value = value + "/../";
						}
						// changeDirectory runs before resolvePath, so a parent that cannot be
						// entered throws before the path is changed.
						getFileSystem().changeDirectory(value);

						value = getFileSystem().resolvePath(value);
					}
				}

			} else {
				value = getFileSystem().getHomeDirectory();
			}

			expandRemoteTreePath(value);
			setActiveRemotePath(value);

			checkRemoteNavPaths();

			this.remotePathStackIndexOffset = false;

			this.remoteTableEnabled = true;
			if (this.activeRemotePath == null)
				changeRemoteDirectoryView(null, this.remoteViewMode);
			else {
				changeRemoteDirectoryView(this.activeRemotePath,
						this.remoteViewMode);
			}

			this.recordRemoteHistory = true;
			recordRemoteNavigation();
			this.recordRemoteHistory = false;
		} catch (Throwable t) {
			reportError("Remote up folder navigation failed", t);
		} finally {
			// The table is re-enabled even when navigation fails, so later listings are not
			// blocked.
			this.remoteTableEnabled = true;
		}
	}

	/**
	 * Command 2 on the remote worker, ignored while one is running; it checks no connection here.
	 */
	public void refreshDirRemoteAction() {
		if (!(RemoteCMDProcessWorker.running))
			new RemoteCMDProcessWorker(this, 2, new Object[0]).start();
	}

	public void refreshDirRemoteAction0() throws IOException {
		changeRemoteDirectoryView(getActiveRemotePath(), this.remoteViewMode);
	}

	/**
	 * Returns text mode when the extension ends with any listed suffix and binary mode otherwise.
	 * Names without an extension are binary. Because the match is a suffix match, "xhtml" counts
	 * as text, and "zip" or "Makefile" give binary.
	 */
	private int detectFileType(String value) {
		String ext = getExtension(value);
		if (ext == null) {
			return TransferJob.MODE_BINARY;
		}

		String[] asciiExtensions = { "html", "htm", "txt", "php", "cgi", "c",
				"cpp", "h", "pas", "bas", "tex", "pl", "htaccess", "xtml",
				"css", "cfg", "ini", "sh", "xml", "cnf", "conf" };
		for (int i = 0; i < asciiExtensions.length; ++i) {
			if (ext.endsWith(asciiExtensions[i])) {
				return TransferJob.MODE_TEXT;
			}
		}
		return TransferJob.MODE_BINARY;
	}

	public void fileCopyRemoteAction() {
		fileCopyOrMoveRemoteAction(false);
	}

	/**
	 * Paths are joined without doubling the slash at the root. A multiple selection makes a group
	 * row (type 1, transferMode 3) holding one child row (type 3) per file; a single
	 * selection makes one type 4 row. The confirm dialog receives both the source paths and the
	 * row.
	 */
	public void fileCopyOrMoveRemoteAction(boolean isMove) {
		String[] files = null;
		Object[] selected = super.getSelectedItems(this.remoteTable);
		String root = getActiveRemotePath();
		if (selected.length > 0)
			try {
				ArrayList fileList = new ArrayList();
				TransferJob transferJob = new TransferJob();
				if (selected.length > 1) {
					transferJob.fileName = "";
					transferJob.type = TransferJob.TYPE_GROUP_COLLAPSED;
					transferJob.transferMode = TransferJob.MODE_AUTOMATIC;
					transferJob.remoteDirectory = getActiveRemotePath();
					transferJob.localDirectory = getActiveLocalPath();
					transferJob.size = 0L;
					transferJob.transferred = 0L;
					transferJob.id = nextTransferId();

					for (int i = 0; i < selected.length; ++i) {
						String name = super.getString(super.getItem(
								selected[i], 0), "text");

						// Joins without doubling the separator, so "/" and "a" give "/a" and
						// "/home" and "a" give "/home/a".
						fileList.add(root
								+ (root.equals("/") ? "" : "/") + name);

						TransferJob transferRowGrp = new TransferJob();
						transferRowGrp.fileName = name;

						transferRowGrp.type = TransferJob.TYPE_FILE_IN_GROUP;
						transferRowGrp.transferMode = detectFileType(name);
						transferRowGrp.remoteDirectory = getActiveRemotePath();
						transferRowGrp.localDirectory = getActiveLocalPath();
						transferRowGrp.size = 0L;
						transferRowGrp.transferred = 0L;
						transferRowGrp.id = nextTransferId();

						transferJob.children.add(transferRowGrp);
					}
				} else {
					String name = super.getString(super.getItem(selected[0],
							0), "text");

					fileList.add(root + (root.equals("/") ? "" : "/") + name);

					transferJob.fileName = name;
					transferJob.type = TransferJob.TYPE_FILE;
					transferJob.transferMode = detectFileType(name);
					transferJob.remoteDirectory = getActiveRemotePath();
					transferJob.localDirectory = getActiveLocalPath();
					transferJob.size = 0L;
					transferJob.transferred = 0L;
					transferJob.id = nextTransferId();
				}

				files = (String[]) fileList
						.toArray(new String[0]);

				// Showing the dialog can throw; any failure, including one from building the
				// entries, is reported.
				if (isMove) {
					this.confirmMoveRemoteDialog = new ConfirmFileMoveRemoteDialog(
							this, files, getActiveLocalPath(), transferJob);
					this.confirmMoveRemoteDialog.show();
				} else {
					this.confirmCopyRemoteDialog = new ConfirmFileCopyRemoteDialog(
							this, files, getActiveLocalPath(), transferJob);
					this.confirmCopyRemoteDialog.show();
				}
			} catch (Throwable t) {
				reportError("File download transfer failed", t);
			}
	}

	/**
	 * Does nothing while disconnected. The entry is added to its list, and the matching table is
	 * rebuilt before CopyThread starts with the current file system, so the row is visible when
	 * copying begins. A download rebuilds the downloads table and an upload the uploads table.
	 */
	public void startTransfer(TransferJob job, boolean isMove,
			boolean isDownload) {

		if (isConnected()) {
			if (isDownload)
				this.pendingDownloads.add(job);
			else {
				this.pendingUploads.add(job);
			}
			rebuildTransferTable(!isDownload);
			new CopyThread(this, job, this.fileSystem, isDownload,
					isMove).start();
		}
	}

	public void fileMoveRemoteAction() {
		fileCopyOrMoveRemoteAction(true);
	}

	/**
	 * Called with the paths the user confirmed, and passes true as the second argument to
	 * deleteFiles.
	 */
	protected void remoteDeleteFile(String[] paths) throws IOException {
		this.fileSystem.deleteFiles(paths, true);
	}

	/**
	 * Only while connected and no remote worker is running; command 6.
	 */
	public void fileDeleteRemoteAction() {
		if ((isConnected()) && (!(RemoteCMDProcessWorker.running)))
			new RemoteCMDProcessWorker(this, 6, new Object[0]).start();
	}

	/**
	 * Joins each selected name to the active folder for the confirmation dialog. With nothing
	 * selected, the dialog is given the active folder itself.
	 */
	public void fileDeleteRemoteAction0() throws IOException {
		String[] files = null;
		Object[] selected = super.getSelectedItems(this.remoteTable);
		String root = getActiveRemotePath();

		if (selected.length > 0) {
			ArrayList fileList = new ArrayList();
			for (int i = 0; i < selected.length; ++i) {
				String name = super
						.getString(super.getItem(selected[i], 0), "text");

				fileList.add(root
						+ (root.equals("/") ? "" : "/") + name);
			}

			files = (String[]) fileList
					.toArray(new String[0]);
			this.confirmDeleteRemoteDialog = new ConfirmFileDeleteRemoteDialog(
					this, files);
			this.confirmDeleteRemoteDialog.show();
		} else {
			String[] fs = { root };
			this.confirmDeleteRemoteDialog = new ConfirmFileDeleteRemoteDialog(
					this, fs);
			this.confirmDeleteRemoteDialog.show();
		}
	}

	/**
	 * The new folder's entry starts from a mode string, and the permission setters grant the owner
	 * read, write and execute, and the group and others read. createDirectory receives it with the
	 * path.
	 */
	protected void createNewRemoteFolder(String path) throws IOException {
		RemoteFileEntry file = new RemoteFileEntry(
				"-rwxr--r--", "", "", "", "", new Date(), true);

		file.setOwnerRead(true);
		file.setOwnerWrite(true);
		file.setOwnerExecute(true);
		file.setGroupRead(true);
		file.setOtherRead(true);

		this.fileSystem.createDirectory(path, file);
	}

	/**
	 * Only while connected and no remote worker is running; command 7.
	 */
	public void newFolderRemoteAction() {
		if ((isConnected()) && (!(RemoteCMDProcessWorker.running)))
			new RemoteCMDProcessWorker(this, 7, new Object[0]).start();
	}

	public void newFolderRemoteAction0() throws IOException {
		this.createFolderRemoteDialog = new CreateNewFolderRemoteDialog(
				this, getActiveRemotePath());
		this.createFolderRemoteDialog.show();
	}

	/**
	 * Applies each file's attributes under the new name when one is given, and under the file's
	 * own name otherwise. A rename is made only for a single file whose entry is flagged for a
	 * name update.
	 */
	protected void updatePropertiesRemoteAction(String newRemoteName,
			RemoteFileEntry[] files) throws IOException {
		for (int i = 0; i < files.length; ++i) {
			this.fileSystem.setAttributes(
					newRemoteName == null ? files[i].getFileName()
							: newRemoteName, files[i]);
		}

		if ((files.length == 1) && (files[0].isUpdateFileName())) {
			this.fileSystem.rename(
					newRemoteName == null ? files[0].getFileName()
							: newRemoteName, files[0].getFileName());
		}
	}

	/**
	 * Returns the size sum from the file system, or 0 after reporting any failure.
	 */
	public long sumRemoteDirectory(String directory) {
		try {
			return this.fileSystem.sumDirectorySize(directory);
		} catch (Throwable t) {
			reportError("Remote file size summation failed", t);
		}
		return 0L;
	}

	/**
	 * Only while connected and no remote worker is running; command 8.
	 */
	public void filePropertiesRemoteAction() {
		if ((isConnected()) && (!(RemoteCMDProcessWorker.running)))
			new RemoteCMDProcessWorker(this, 8, new Object[0]).start();
	}

	/**
	 * Looks up each selected row by its full path and, when that throws IOException, by its bare
	 * name. With nothing selected, the dialog shows the active folder's own entry.
	 */
	public void filePropertiesRemoteAction0() throws IOException {
		RemoteFileEntry[] files = null;

		Object[] selected = super.getSelectedItems(this.remoteTable);
		String root = getActiveRemotePath();
		if (selected.length > 0) {
			ArrayList fileList = new ArrayList();
			for (int i = 0; i < selected.length; ++i) {
				String name = super
						.getString(super.getItem(selected[i], 0), "text");

				String fullPath = root + (root.equals("/") ? "" : "/") + name;
				try {
					fileList.add(this.fileSystem.getFileInfo(fullPath));
				} catch (IOException ioe) {
					fileList.add(this.fileSystem.getFileInfoByName(name));
				}

			}

			files = (RemoteFileEntry[]) fileList
					.toArray(new RemoteFileEntry[0]);

			this.filePropsRemoteDialog = new FilePropsRemoteDialog(this,
					files, root);
			this.filePropsRemoteDialog.show();
		} else {
			RemoteFileEntry selectedFile = this.fileSystem.getFileInfo(root);

			files = new RemoteFileEntry[] { selectedFile };

			this.filePropsRemoteDialog = new FilePropsRemoteDialog(this,
					files, root);
			this.filePropsRemoteDialog.show();
		}
	}

	/**
	 * Only while connected and no remote worker is running; command 5.
	 */
	public void gotoRemotePath() {
		if ((isConnected()) && (!(RemoteCMDProcessWorker.running)))
			new RemoteCMDProcessWorker(this, 5, new Object[0]).start();
	}

	/**
	 * Runs gotoRemotePath0b and then records the active folder in history.
	 */
	public void gotoRemotePath0() throws IOException {
		gotoRemotePath0b();

		this.recordRemoteHistory = true;
		recordRemoteNavigation();
		this.recordRemoteHistory = false;
	}

	/**
	 * Goes to the folder typed in the remote path field. An empty field returns at once, and the
	 * finally block still re-enables the table. The table is disabled while the tree and active
	 * path change, and the folder is listed once at the end. It adds nothing to history, so
	 * callers do that.
	 */
	public void gotoRemotePath0b() throws IOException {
		try {
			String value = super.getString(this.remoteDirTextField, "text");
			if ((value == null) || (value.equals(""))) {
				return;
			}
			this.remoteTableEnabled = false;
			expandRemoteTreePath(value);

			setActiveRemotePath(value);

			checkRemoteNavPaths();

			this.remotePathStackIndexOffset = false;

			this.remoteTableEnabled = true;
			if (this.activeRemotePath == null)
				changeRemoteDirectoryView(null, this.remoteViewMode);
			else
				changeRemoteDirectoryView(this.activeRemotePath,
						this.remoteViewMode);
		} finally {
			this.remoteTableEnabled = true;
		}
	}

	/**
	 * A change in either table can affect the other side's copy and move buttons, so both sets are
	 * updated.
	 */
	public void selectionChangedLocalTable() {
		updateLocalSelectionButtons();
		updateRemoteSelectionButtons();
	}

  /**
   * Local delete needs only an active local folder and a selection. Copy and move also need a
   * connection and an active remote folder as destination; otherwise they stay disabled.
   */
  private void updateLocalSelectionButtons()
  {
    Object[] selected = super.getSelectedItems(this.localTable);
    String state = "";
    boolean enabled = false;

    if (this.activeLocalPath != null)
      if (selected.length > 0) {
        state = "out";
        enabled = true;
      } else {
        state = "disabled";
        enabled = false;
      }
    else {
      state = "disabled";
      enabled = false;
    }

    if ((isConnected()) && (this.activeRemotePath != null))
    {
      dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBFileCopy, "icon", super
        .getIcon("/images/fileCopy-" + state + ".png", true)));
      dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBFileCopy, "enabled", enabled));

      dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBFileMove, "icon", super
        .getIcon("/images/fileMove-" + state + ".png", true)));
      dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBFileMove, "enabled", enabled));
    } else {
      dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBFileCopy, "icon", super
        .getIcon("/images/fileCopy-disabled.png", true)));
      dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBFileCopy, "enabled", false));

      dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBFileMove, "icon", super
        .getIcon("/images/fileMove-disabled.png", true)));
      dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBFileMove, "enabled", false));
    }

    dispatchEvent(GUIAWTEvent.createSetIcon(this, this.localTBFileDelete, "icon", super
      .getIcon("/images/fileDelete-" + state + ".png", true)));
    dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.localTBFileDelete, "enabled", enabled));
  }

	public void selectionChangedRemoteTable() {
		updateRemoteSelectionButtons();
		updateLocalSelectionButtons();
	}

  /**
   * Remote copy and move need a connection, both active folders and a selection. Delete needs only
   * a connection and a selection.
   */
  private void updateRemoteSelectionButtons()
  {
    Object[] selected = super.getSelectedItems(this.remoteTable);
    String state = "";
    boolean enabled = false;

    if (isConnected())
    {
      if ((this.activeRemotePath != null) && (this.activeLocalPath != null))
        if (selected.length > 0) {
          state = "out";
          enabled = true;
        } else {
          state = "disabled";
          enabled = false;
        }
      else
      {
        state = "disabled";
        enabled = false;
      }
    }
    else {
      state = "disabled";
      enabled = false;
    }
    dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBFileCopy, "icon", super
      .getIcon("/images/fileCopy-" + state + ".png", true)));
    dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBFileCopy, "enabled", enabled));

    dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBFileMove, "icon", super
      .getIcon("/images/fileMove-" + state + ".png", true)));
    dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBFileMove, "enabled", enabled));

    if ((isConnected()) && (selected.length > 0)) {
      dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBFileDelete, "icon", super
        .getIcon("/images/fileDelete-out.png", true)));
      dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBFileDelete, "enabled", true));
    } else {
      dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBFileDelete, "icon", super
        .getIcon("/images/fileDelete-disabled.png", true)));
      dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBFileDelete, "enabled", false));
    }
  }

	/**
	 * Only while connected and no remote worker is running; command 15.
	 */
	public void doubleClickRemoteTable() {
		if ((isConnected()) && (!(RemoteCMDProcessWorker.running)))
			new RemoteCMDProcessWorker(this, 15, new Object[0]).start();
	}

  /**
   * Joins the double-clicked name to the active folder and looks it up, falling back to the bare
   * name when the path lookup throws IOException. A folder is opened through the path field and
   * gotoRemotePath0b. The active folder is then added to history. Any failure is reported.
   */
  public void doubleClickRemoteTable0()
  {
    try {
      if (isConnected()) {
        String root = getActiveRemotePath();
        Object selectedItem = super.getSelectedItem(this.remoteTable);
        if (selectedItem != null) {
          String name = super.getString(super.getItem(selectedItem, 0), "text");

          String value = root.equals("/") ? root + name : root + "/" + name;

          RemoteFileEntry fileInfo = null;
          try {
            fileInfo = this.fileSystem.getFileInfo(value);
          } catch (IOException ae) {
            fileInfo = this.fileSystem.getFileInfoByName(name);
          }
          if (fileInfo.isDirectory()) {
            dispatchEvent(GUIAWTEvent.createSetString(this, this.remoteDirTextField, "text", value));

            gotoRemotePath0b();
          }

          this.recordRemoteHistory = true;
          recordRemoteNavigation();
          this.recordRemoteHistory = false;
        }
      }
    } catch (Throwable t) {
      reportError("Remote folder navigation failed", t);
    }
  }

	/**
	 * Sets each remote history button from whether the history can move that way.
	 */
	protected void checkRemoteNavPaths() {
		if (this.remotePathStack.canGoBack())
			setRemoteNavIcon(true, "remoteTBBack");
		else {
			setRemoteNavIcon(false, "remoteTBBack");
		}
		if (this.remotePathStack.canGoForward())
			setRemoteNavIcon(true, "remoteTBForward");
		else
			setRemoteNavIcon(false, "remoteTBForward");
	}

	/**
	 * Builds the icon name from the state, as setLocalNavIcon does. Any name other than
	 * "remoteTBBack" drives the forward button.
	 */
	private void setRemoteNavIcon(boolean enabled, String remoteTB) {
		String state = "";
		if (!(enabled))
			state = "disabled";
		else {
			state = "out";
		}
		if ("remoteTBBack".equals(remoteTB)) {
			dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBBack, "icon",
					super.getIcon("/images/back-" + state + ".png", true)));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBBack, "enabled",
					enabled));
		} else {
			dispatchEvent(GUIAWTEvent.createSetIcon(this, this.remoteTBForward, "icon",
					super.getIcon("/images/forward-" + state + ".png", true)));
			dispatchEvent(GUIAWTEvent.createSetBoolean(this, this.remoteTBForward, "enabled",
					enabled));
		}
	}

  /**
   * Opens the remote tree down to a folder, level by level from "/", loading each level's children
   * with expandRemoteTree0 and scrolling the selected node into view. For a file, it recurses on
   * the text before the last slash, with "/" used when there is none. Does nothing while
   * disconnected.
   */
  public void expandRemoteTreePath(String path)
    throws IOException
  {
    if (isConnected())
    {
      String resolvedPath = this.fileSystem.resolvePath(path);

      RemoteFileEntry fileInfo = null;
      try {
        // The info lookup falls back to the unresolved path as a bare name when the resolved one
        // throws IOException.
        fileInfo = this.fileSystem.getFileInfo(resolvedPath);
      } catch (IOException ae) {
        fileInfo = this.fileSystem.getFileInfoByName(path);
      }
      if (fileInfo.isDirectory())
      {
        this.fileSystem.changeDirectory(resolvedPath);

        String[] crumbs = StringSplitter.split(resolvedPath, "/", -1);
        int initialCapacity = crumbs.length == 0 ? 0 : crumbs.length * 2;

        ArrayList pathComponents = new ArrayList(initialCapacity);
        String pathComponent = "/";
        pathComponents.add(pathComponent);

        // After "/", a part is appended directly, and later parts get a "/" first, so the parts
        // home and u give "/", "/home" and "/home/u".
        for (int i = 0; i < crumbs.length; i++) {
          if (!pathComponent.equals("/")) {
            pathComponent = pathComponent + "/";
          }
          pathComponent = pathComponent + crumbs[i];

          pathComponents.add(pathComponent);
        }

        String[] paths = (String[])pathComponents.toArray(new String[pathComponents.size()]);

        for (int i = 0; i < paths.length; i++)
        {
          Object curSelectedItem = super.getSelectedItem(this.remoteDirTree);

          // Nodes are found by the full path in their "name", as set in expandRemoteTree0.
          Object foundItem = super.find(this.remoteDirTree, paths[i]);

          if (curSelectedItem != null) {
            dispatchEvent(GUIAWTEvent.createSetBoolean(this, curSelectedItem, "selected", false));
          }
          if (foundItem != null) {
            dispatchEvent(GUIAWTEvent.createSetBoolean(this, foundItem, "expanded", true));
            dispatchEvent(GUIAWTEvent.createSetBoolean(this, foundItem, "selected", true));
          }

          expandRemoteTree0(paths[i], "");

          // Sets the field directly so that no table listing is made for each level; callers list
          // once afterwards.
          this.activeRemotePath = paths[i];
          Object selectedItem = super.getSelectedItem(this.remoteDirTree);

          Rectangle rect = getRectangle(selectedItem, "bounds");

          if ((rect != null) && (selectedItem != null))
            dispatchEvent(GUIAWTEvent.createScrollToVisible(this, this.remoteDirTree, rect.x, 
              rect.y, 0, rect.height));
        }
      }
      else
      {
        int pos = resolvedPath.lastIndexOf("/");
        if (pos == -1) {
          expandRemoteTreePath("/");
        } else {
          String parent = resolvedPath.substring(0, pos);
          expandRemoteTreePath(parent);
        }
      }
    }
  }

	/**
	 * Stays 0 except while the lost-connection reset in isConnected runs, which stops that reset
	 * from starting again from inside itself.
	 */
	private int lostConnectionResets = 0;

	/**
	 * Returns false when there is no file system or its link is down, and otherwise asks the file
	 * system. A link found down, with a last error or during doDisconnect, triggers a one-time
	 * reset of the remote side, clears fileSystem and, unless disconnecting, shows the error. Many
	 * button updates call this method, so any of them can start that reset.
	 */
	public boolean isConnected() {
		if (this.fileSystem == null) {
			return false;
		}
		if (!(this.fileSystem.isConnected())) {
			// the connection dropped: reset the remote side once
			if ((this.lostConnectionResets == 0)
					&& ((this.fileSystem.getLastError() != null) || (this.disconnecting))) {
				// The counter is raised before the reset because resetRemoteTree and the other
				// calls below call isConnected again; with the counter at 1, those nested calls
				// just return false.
				this.lostConnectionResets += 1;
				resetRemoteTree();
				try {
					changeRemoteDirectoryView(null, this.remoteViewMode);
				} catch (Throwable t) {
					reportError("Remote folder refresh failed", t);
				}

				disableUnTillConnect(false);

				this.activeRemotePath = null;

				updateRemoteNavButtons(false);

				dispatchEvent(GUIAWTEvent.createSetString(this, this.remoteDirTextField,
						"text", ""));

				this.remotePathStack = new NavigationHistory();

				checkRemoteNavPaths();
				updateLocalNavButtons(true);
				updateConnectionStatus();

				// Clears the existing lists in place; doDisconnect0 replaces them with new ones
				// instead.
				this.pendingUploads.clear();
				this.pendingDownloads.clear();

				rebuildTransferTable(true);
				rebuildTransferTable(false);

				// The dialog uses the file system's last error as its message; it is skipped for a
				// deliberate disconnect.
				if (!(this.disconnecting)) {
					try {
						new ErrorDialog(this, "Connection to server lost",
								this.fileSystem.getLastError()).show();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Cleared only after the dialog, which still reads the last error from the file
				// system.
				this.fileSystem = null;

				this.lostConnectionResets = 0;
			}

			return false;
		}

		return this.fileSystem.isConnected();
	}

	/**
	 * Reads the "type-id" name of the row's first cell. Only group rows (type below 3) toggle,
	 * between collapsed (1) and expanded (2), and the table is rebuilt so that an expanded group
	 * lists its children. For example, "1-7" turns entry 7 into an expanded group.
	 */
	public void doubleClickUploadsTable() {
		Object selectedItem = super.getSelectedItem(this.uploadsTable);
		if (selectedItem != null) {
			String transferId = super.getString(super.getItem(selectedItem, 0),

					"name");

			TransferJob transferJob = getTransferRowGrp(transferId, true);

			if ((transferJob != null) && (transferJob.type < 3)) {
				transferJob.type = (transferJob.type == TransferJob.TYPE_GROUP_COLLAPSED ? TransferJob.TYPE_GROUP_EXPANDED : TransferJob.TYPE_GROUP_COLLAPSED);

				// The entry found is already in the list, so this mainly rebuilds the list with
				// the same objects.
				updateTransferRowGrp(transferJob, true);
				rebuildTransferTable(true);
			}
		}
	}

	/**
	 * Same as doubleClickUploadsTable for the downloads table and list.
	 */
	public void doubleClickDownloadsTable() {
		Object selectedItem = super.getSelectedItem(this.downloadsTable);
		if (selectedItem != null) {
			String transferId = super.getString(super.getItem(selectedItem, 0),

					"name");

			TransferJob transferJob = getTransferRowGrp(transferId, false);

			if ((transferJob != null) && (transferJob.type < 3)) {
				transferJob.type = (transferJob.type == TransferJob.TYPE_GROUP_COLLAPSED ? TransferJob.TYPE_GROUP_EXPANDED : TransferJob.TYPE_GROUP_COLLAPSED);

				updateTransferRowGrp(transferJob, false);
				rebuildTransferTable(false);
			}
		}
	}

	/**
	 * Parses the id from the "type-id" name, so "2-15" finds the entry with id 15. Only
	 * top-level entries are searched, so child rows are never returned. Null or empty input, or
	 * any other token count, gives null. A non-numeric id part throws NumberFormatException.
	 */
	public TransferJob getTransferRowGrp(String transferIdRow,
			boolean isUpload) {
		if ((transferIdRow != null) && (transferIdRow.length() != 0))
		{
			String[] transferIdTokens = StringSplitter.split(transferIdRow,
					"-", -1);

			if ((transferIdTokens.length == 2)
					&& (transferIdTokens[1] != null)
					&& (transferIdTokens[1].length() != 0))
			{
				ArrayList list = null;
				if (isUpload)
					list = this.pendingUploads;
				else {
					list = this.pendingDownloads;
				}
				TransferJob[] transferRowGrps = (TransferJob[]) list
						.toArray(new TransferJob[0]);

				for (int i = 0; i < transferRowGrps.length; i++)
					if (transferRowGrps[i].id == Integer
							.parseInt(transferIdTokens[1])) {
						return (TransferJob) list.get(i);
					}
			}
		}
		return null;
	}

	/**
	 * Builds a new list in which each entry with the given id is replaced by the given entry, then
	 * assigns it to the field. The old list object is no longer used here.
	 */
	public void updateTransferRowGrp(TransferJob transferJob,
			boolean isUpload) {
		ArrayList list = null;
		if (isUpload)
			list = this.pendingUploads;
		else {
			list = this.pendingDownloads;
		}
		TransferJob[] transferRowGrps = (TransferJob[]) list
				.toArray(new TransferJob[0]);

		ArrayList updatedTransferGrps = new ArrayList();

		for (int i = 0; i < transferRowGrps.length; ++i) {
			if (transferRowGrps[i].id == transferJob.id)
				updatedTransferGrps.add(transferJob);
			else {
				updatedTransferGrps.add(transferRowGrps[i]);
			}
		}
		if (isUpload)
			this.pendingUploads = updatedTransferGrps;
		else
			this.pendingDownloads = updatedTransferGrps;
	}

	/**
	 * Adds the entry without rebuilding any table; rebuildTransferTable must be called for it to
	 * show.
	 */
	public void addTransferRowGrp(TransferJob transferJob,
			boolean isUpload) {
		if (isUpload)
			this.pendingUploads.add(transferJob);
		else
			this.pendingDownloads.add(transferJob);
	}

	/**
	 * Uses the same "type-id" format as getTransferRowGrp.
	 */
	public void removeTransferRowGrp(String transferIdRow,
			boolean isUpload) {
		if ((transferIdRow != null) && (transferIdRow.length() != 0))
		{
			String[] transferIdTokens = StringSplitter.split(transferIdRow,
					"-", -1);

			if ((transferIdTokens.length == 2)
					&& (transferIdTokens[1] != null)
					&& (transferIdTokens[1].length() != 0))
			{
				ArrayList list = null;
				if (isUpload)
					list = this.pendingUploads;
				else {
					list = this.pendingDownloads;
				}
				TransferJob[] transferRowGrps = (TransferJob[]) list
						.toArray(new TransferJob[0]);

				for (int i = 0; i < transferRowGrps.length; i++) {
					if (transferRowGrps[i].id == Integer
							.parseInt(transferIdTokens[1])) {
						if (isUpload)
							this.pendingUploads.remove(i);
						else
							this.pendingDownloads.remove(i);
					}
				}
			}
		}
	}

	/**
	 * A status of 2 counts as finished. Group rows, type 1 or 2, are finished only when every
	 * child is, and their byte totals become the sums of their children's. Finished uploads
	 * refresh the remote listing and finished downloads refresh the local one; then the entry is
	 * removed from the live list. The loop runs over a copy, so removal does not disturb it.
	 */
	public void cleanupTransferStatus(boolean isUpload) {
		ArrayList list = null;
		if (isUpload)
			list = this.pendingUploads;
		else {
			list = this.pendingDownloads;
		}
		TransferJob[] transferRowGrps = (TransferJob[]) list
				.toArray(new TransferJob[0]);

		for (int i = 0; i < transferRowGrps.length; ++i) {
			// The entry counts as finished unless it, or for a group any of its children, has
			// another status; when several children are unfinished, the last one's status is kept.
			// An empty group counts as finished with totals of 0.
			int state = TransferJob.STATUS_FINISHED;

			if ((TransferJob.TYPE_GROUP_EXPANDED != transferRowGrps[i].type)
					&& (TransferJob.TYPE_GROUP_COLLAPSED != transferRowGrps[i].type)) {
				if (transferRowGrps[i].status != TransferJob.STATUS_FINISHED) {
					state = transferRowGrps[i].status;
				}

			} else {
				TransferJob[] transferRows = (TransferJob[]) transferRowGrps[i].children
						.toArray(new TransferJob[0]);

				long totalSize = 0L;
				long totalCopied = 0L;
				for (int j = 0; j < transferRows.length; ++j) {
					if (transferRows[j].status != TransferJob.STATUS_FINISHED) {
						state = transferRows[j].status;
					}
					// Example: children of 100 bytes with 40 copied and 200 with 200 copied give
					// the group 300 in size and 240 transferred.
					totalSize += transferRows[j].size;
					totalCopied += transferRows[j].transferred;
				}

				transferRowGrps[i].size = totalSize;

				transferRowGrps[i].transferred = totalCopied;
			}

			if (state == TransferJob.STATUS_FINISHED) {
				if (isUpload) {
					// The refresh goes through the remote worker and is skipped while one is busy.
					refreshDirRemoteAction();
					this.pendingUploads.remove(transferRowGrps[i]);
				} else {
					this.pendingDownloads.remove(transferRowGrps[i]);

					refreshDirLocalAction();
				}
			}
		}
	}

	/**
	 * Column objects are created once and reused, with widths 100, 255, 150 and a 10-wide spacer.
	 * Each call clears both transfer tables, including any rows, and gives each one a new header
	 * with those columns.
	 */
	public void buildUploadDownloadTbl() {
		Object header = super.create("header");

		if (this.uploadNameColumn == null) {
			this.uploadNameColumn = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.uploadNameColumn, "width",
					100));
			dispatchEvent(GUIAWTEvent.createSetString(this, this.uploadNameColumn, "text",
					"Filename"));
		}
		if (this.uploadBytesColumn == null) {
			this.uploadBytesColumn = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.uploadBytesColumn, "width",
					255));
			dispatchEvent(GUIAWTEvent.createSetString(this, this.uploadBytesColumn, "text",
					"Bytes Transfered"));
		}
		if (this.uploadPathColumn == null) {
			this.uploadPathColumn = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.uploadPathColumn, "width",
					150));
			dispatchEvent(GUIAWTEvent.createSetString(this, this.uploadPathColumn, "text",
					"Path"));
		}
		if (this.uploadSpacerColumn == null) {
			this.uploadSpacerColumn = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.uploadSpacerColumn, "width",
					10));
		}
		dispatchEvent(GUIAWTEvent.createRemoveAll(this, this.uploadsTable));

		dispatchEvent(GUIAWTEvent.createSetInteger(this, this.uploadsTable, "rowHeight", 20));

		dispatchEvent(GUIAWTEvent.createSetBoolean(this, header, "resizable", true));
		dispatchEvent(GUIAWTEvent.createAdd(this, this.uploadsTable, header));

		dispatchEvent(GUIAWTEvent.createAdd(this, header, this.uploadNameColumn));
		dispatchEvent(GUIAWTEvent.createAdd(this, header, this.uploadBytesColumn));
		dispatchEvent(GUIAWTEvent.createAdd(this, header, this.uploadPathColumn));
		dispatchEvent(GUIAWTEvent.createAdd(this, header, this.uploadSpacerColumn));

		header = super.create("header");

		if (this.downloadNameColumn == null) {
			this.downloadNameColumn = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.downloadNameColumn, "width",
					100));
			dispatchEvent(GUIAWTEvent.createSetString(this, this.downloadNameColumn,
					"text", "Filename"));
		}
		if (this.downloadBytesColumn == null) {
			this.downloadBytesColumn = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.downloadBytesColumn,
					"width", 255));
			dispatchEvent(GUIAWTEvent.createSetString(this, this.downloadBytesColumn,
					"text", "Bytes Transfered"));
		}
		if (this.downloadPathColumn == null) {
			this.downloadPathColumn = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.downloadPathColumn,
					"width", 150));
			dispatchEvent(GUIAWTEvent.createSetString(this, this.downloadPathColumn,
					"text", "Path"));
		}
		if (this.downloadSpacerColumn == null) {
			this.downloadSpacerColumn = super.create("column");
			dispatchEvent(GUIAWTEvent.createSetInteger(this, this.downloadSpacerColumn,
					"width", 10));
		}
		dispatchEvent(GUIAWTEvent.createRemoveAll(this, this.downloadsTable));

		dispatchEvent(GUIAWTEvent.createSetInteger(this, this.downloadsTable, "rowHeight", 20));

		dispatchEvent(GUIAWTEvent.createSetBoolean(this, header, "resizable", true));
		dispatchEvent(GUIAWTEvent.createAdd(this, this.downloadsTable, header));

		dispatchEvent(GUIAWTEvent.createAdd(this, header, this.downloadNameColumn));
		dispatchEvent(GUIAWTEvent.createAdd(this, header, this.downloadBytesColumn));
		dispatchEvent(GUIAWTEvent.createAdd(this, header, this.downloadPathColumn));
		dispatchEvent(GUIAWTEvent.createAdd(this, header, this.downloadSpacerColumn));
	}

	/**
	 * Does nothing when both the list and the table are empty. Otherwise it clears the table and
	 * adds a row for each top-level entry, so a list emptied by cleanup also clears the rows still
	 * shown.
	 */
	public void rebuildTransferTable(boolean isUpload) {
		ArrayList list = null;
		Object table = null;
		int rows = 0;
		if (isUpload) {
			list = this.pendingUploads;
			table = this.uploadsTable;
		} else {
			list = this.pendingDownloads;
			table = this.downloadsTable;
		}

		if (getCount(table) > 0) {
			rows = 1;
		}
		if ((list.size() > 0) || (rows != 0)) {
			TransferJob[] transferRowGrps = (TransferJob[]) list
					.toArray(new TransferJob[0]);

			dispatchEvent(GUIAWTEvent.createRemoveAll(this, table));

			for (int i = 0; i < transferRowGrps.length; i++)
				addTransferRow(isUpload, table, transferRowGrps[i],
						false);
		}
	}

	/**
	 * The first cell's "name" holds "type-id", for example "1-7", which getTransferRowGrp and
	 * removeTransferRowGrp parse back. The row types are: 1 collapsed group, 2 expanded group, 3
	 * file inside a group, 5 and 6 folder rows, and 4 or anything else a single file. lastRow
	 * picks the connector icon that closes the list under a group.
	 */
	private void addTransferRow(boolean remoteSite, Object table, TransferJob transferRow, boolean lastRow) {
		Object row = super.create("row");
		dispatchEvent(GUIAWTEvent.createAdd(this, table, row));

		Object cell = super.create("cell");
		dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
		dispatchEvent(GUIAWTEvent.createSetString(this, cell, "name", transferRow.type
				+ "-" + transferRow.id));

		switch (transferRow.type) {
		case TransferJob.TYPE_GROUP_COLLAPSED:
			// Groups stamp their last update time on every redraw, so their rate and remaining
			// time use the time elapsed since their start.
			transferRow.lastUpdateTime = System.currentTimeMillis();
			dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text", "Multiple Files"));
			dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
					super.getIcon("/images/transfer-mode-multiple.png")));

			break;
		case TransferJob.TYPE_GROUP_EXPANDED:
			transferRow.lastUpdateTime = System.currentTimeMillis();
			dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text", "Multiple Files"));
			dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
					super.getIcon("/images/transfer-mode-multiple-expanded.png")));

			break;
		case TransferJob.TYPE_FILE_IN_GROUP:
			dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text", transferRow.fileName));
			// Child file rows use the transfer mode and folder rows use folderTransferMode to pick
			// a text, binary or automatic icon; the "last" variant closes the list under the
			// group.
			switch (transferRow.transferMode) {
			case TransferJob.MODE_TEXT:
				if (lastRow)
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-txt-last.png")));
				else
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-txt-next.png")));
				break;

			case TransferJob.MODE_BINARY:
				if (lastRow)
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-bin-last.png")));
				else {
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-bin-next.png")));
				}
				break;

			default:
				if (lastRow)
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-aut-last.png")));
				else {
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-aut-next.png")));
				}
			}

			break;
		case TransferJob.TYPE_FOLDER_IN_GROUP:
			dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text", "Folder ( "
					+ transferRow.fileName + " )"));
			switch (transferRow.folderTransferMode) {
			case TransferJob.MODE_TEXT:
				if (lastRow)
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-txt-last.png")));
				else
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-txt-next.png")));
				break;

			case TransferJob.MODE_BINARY:
				if (lastRow)
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-bin-last.png")));
				else {
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-bin-next.png")));
				}
				break;

			default:
				if (lastRow)
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-aut-last.png")));
				else {
					dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
							super
									.getIcon("/images/transfer-mode-aut-next.png")));
				}
			}

			break;
		case TransferJob.TYPE_FOLDER:
			dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text", "Folder ( "
					+ transferRow.fileName + " )"));
			switch (transferRow.folderTransferMode) {
			case TransferJob.MODE_TEXT:
				dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
						super.getIcon("/images/transfer-mode-txt.png")));
				break;

			case TransferJob.MODE_BINARY:
				dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
						super.getIcon("/images/transfer-mode-bin.png")));
				break;

			default:
				dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
						super.getIcon("/images/transfer-mode-aut.png")));
			}

			break;
		case TransferJob.TYPE_FILE:
		default:
			dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text", transferRow.fileName));
			switch (transferRow.transferMode) {
			case TransferJob.MODE_TEXT:
				dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
						super.getIcon("/images/transfer-mode-txt.png")));
				break;

			case TransferJob.MODE_BINARY:
				dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
						super.getIcon("/images/transfer-mode-bin.png")));
				break;

			default:
				dispatchEvent(GUIAWTEvent.createSetIcon(this, cell, "icon",
						super.getIcon("/images/transfer-mode-aut.png")));
			}

		}

		cell = super.create("cell");
		dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
		dispatchEvent(GUIAWTEvent.createSetBoolean(this, cell, "progressEnabled", true));

		// With size 0, this is NaN when nothing has been transferred, which the int cast
		// turns into 0. Otherwise it is Infinity, which the check below clamps to 100. For
		// example, 512 of 2048 bytes gives 25.
		double progress = (double) transferRow.transferred / transferRow.size * 100.0D;

		if (progress > 100.0D) {
			progress = 100.0D;
		}
		// A negative span, when the last update is earlier than the start, counts as 0 for the
		// rate and remaining time.
		long transferTime = transferRow.lastUpdateTime
				- transferRow.startTime;

		if (transferTime < 0L) {
			transferTime = 0L;
		}
		// The int cast drops the fraction, so 33.9 percent shows as 33.
		dispatchEvent(GUIAWTEvent.createSetInteger(this, cell, "value", (int) progress));
		dispatchEvent(GUIAWTEvent.createSetString(this, cell, "valueStr", SizeUtil.formatSize(transferRow.transferred)
				+ " / "
				+ SizeUtil.formatSize(transferRow.size)
				+ " "
				+ SizeUtil.formatRate(transferRow.transferred, transferTime)
				+ " "
				+ SizeUtil.remainingTime(transferRow.size,
						transferRow.transferred, transferTime)));

		cell = super.create("cell");
		dispatchEvent(GUIAWTEvent.createAdd(this, row, cell));
		// remoteSite is true for uploads, so the path column shows the remote folder for uploads
		// and the local folder for downloads; null is shown as an empty cell.
		if (remoteSite)
			dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
					transferRow.remoteDirectory == null ? "" : (transferRow.remoteDirectory.length() == 0 ? ""
							: transferRow.remoteDirectory)));
		else
			dispatchEvent(GUIAWTEvent.createSetString(this, cell, "text",
					transferRow.localDirectory == null ? "" : (transferRow.localDirectory.length() == 0 ? ""
							: transferRow.localDirectory)));
		// an expanded group lists its files right below it
		if (2 == transferRow.type) {
			TransferJob[] childJobs = (TransferJob[]) transferRow.children
					.toArray(new TransferJob[0]);

			// Only the final child is passed lastRow as true.
			for (int i = 0; i < childJobs.length; i++)
				addTransferRow(remoteSite, table,
						childJobs[i], i >= childJobs.length - 1);
		}
	}

	/**
	 * Returns the counter and then increments it, so ids run 0, 1, 2 and so on.
	 */
	private synchronized long nextTransferId() {
		return transferIdCounter++;
	}

	/**
	 * Command 14 on the remote worker, ignored while one is running; the connection is checked in
	 * the 0 method.
	 */
	public void gotoHomeDirRemoteAction() {
		if (!(RemoteCMDProcessWorker.running))
			new RemoteCMDProcessWorker(this, 14, new Object[0])
					.start();
	}

	/**
	 * Adds the active remote folder to history only while recordRemoteHistory is true, and always
	 * refreshes the back and forward buttons.
	 */
	private void recordRemoteNavigation() {
		if (this.recordRemoteHistory) {
			this.remotePathStack.add(this.activeRemotePath);
		}
		checkRemoteNavPaths();
	}

	/**
	 * Does nothing while disconnected. It fills the path field with the server's home folder,
	 * navigates there with gotoRemotePath0b and records it in history; any failure is reported.
	 */
	public void gotoHomeDirRemoteAction0() {
		if (isConnected())
			try {
				String value = this.fileSystem.getHomeDirectory();

				dispatchEvent(GUIAWTEvent.createSetString(this, this.remoteDirTextField,
						"text", value));

				gotoRemotePath0b();

				this.recordRemoteHistory = true;
				recordRemoteNavigation();
				this.recordRemoteHistory = false;
			} catch (Throwable t) {
				reportError("Remote go to home directory failed", t);
			}
	}

  /**
   * Command 10 on the local worker; ignored while one is running.
   */
  public void gotoHomeDirLocalAction()
  {
    if (!(LocalCMDProcessWorker.running))
      new LocalCMDProcessWorker(this, 10, new Object[0]).start();
  }

  public void gotoHomeDirLocalAction0() {
    String value = System.getProperty("user.home");
    String osName = System.getProperty("os.name");
    if ((osName != null) && (osName.toLowerCase().startsWith("win")))
      value = value + File.separatorChar + "Desktop";
    dispatchEvent(GUIAWTEvent.createSetString(this, this.localDirTextField, "text", value));

    gotoLocalPath0();
  }

	// static accessors used by ClientInputHandler

	static MouseEvent setLastMouseEvent(SCPClient client, MouseEvent event) {
		// Returns the event it was given, so the caller can store it and keep using it in one
		// expression.
		client.lastMouseEvent = event;
		return event;
	}

	static Object getLocalTBRefresh(SCPClient client) {
		return client.localTBRefresh;
	}

	static Object getRemoteTBRefresh(SCPClient client) {
		return client.remoteTBRefresh;
	}

	static Object getLocalTBUp(SCPClient client) {
		return client.localTBUp;
	}

	static Object getRemoteTBUp(SCPClient client) {
		return client.remoteTBUp;
	}

	static Object getLocalTBFileDelete(SCPClient client) {
		return client.localTBFileDelete;
	}

	static Object getRemoteTBFileDelete(SCPClient client) {
		return client.remoteTBFileDelete;
	}

	static Object getLocalTBForward(SCPClient client) {
		return client.localTBForward;
	}

	static Object getRemoteTBForward(SCPClient client) {
		return client.remoteTBForward;
	}

	static Object getLocalTBBack(SCPClient client) {
		return client.localTBBack;
	}

	static Object getRemoteTBBack(SCPClient client) {
		return client.remoteTBBack;
	}

	static Object getTbbConnect(SCPClient client) {
		return client.tbbConnect;
	}

	static Object getTbbDisConnect(SCPClient client) {
		return client.tbbDisConnect;
	}

	static Object getTbbQuickConnect(SCPClient client) {
		return client.tbbQuickConnect;
	}

	static Object getTbbReConnect(SCPClient client) {
		return client.tbbReConnect;
	}

	static Object getLocalTBHome(SCPClient client) {
		return client.localTBHome;
	}

	static Object getRemoteTBHome(SCPClient client) {
		return client.remoteTBHome;
	}

	static Object getRemoteTBSearch(SCPClient client) {
		return client.remoteTBSearch;
	}

	static Object getRemoteTable(SCPClient client) {
		return client.remoteTable;
	}

	/**
	 * Returns whatever setFocus reports for the given component; the other requestFocus accessors
	 * below do the same.
	 */
	static boolean requestFocusRemoteTable(SCPClient client, Object component) {
		return client.setFocus(component);
	}

	static Object getRemoteDirTree(SCPClient client) {
		return client.remoteDirTree;
	}

	static boolean requestFocusRemoteTree(SCPClient client, Object component) {
		return client.setFocus(component);
	}

	static Object getLocalTBSearch(SCPClient client) {
		return client.localTBSearch;
	}

	static Object getLocalTable(SCPClient client) {
		return client.localTable;
	}

	static boolean requestFocusLocalTable(SCPClient client, Object component) {
		return client.setFocus(component);
	}

	static Object getLocalDirTree(SCPClient client) {
		return client.localDirTree;
	}

	static boolean requestFocusLocalTree(SCPClient client, Object component) {
		return client.setFocus(component);
	}

	static Object getLocalTBNewFolder(SCPClient client) {
		return client.localTBNewFolder;
	}

	static Object getRemoteTBNewFolder(SCPClient client) {
		return client.remoteTBNewFolder;
	}

	static Object getLocalFilterField(SCPClient client) {
		return client.localFilterField;
	}

	static boolean requestFocusLocalFilter(SCPClient client, Object component) {
		return client.setFocus(component);
	}

	static Object getRemoteFilterField(SCPClient client) {
		return client.remoteFilterField;
	}

	static boolean requestFocusRemoteFilter(SCPClient client, Object component) {
		return client.setFocus(component);
	}

	static Object getLocalTBFileCopy(SCPClient client) {
		return client.localTBFileCopy;
	}

	static Object getRemoteTBFileCopy(SCPClient client) {
		return client.remoteTBFileCopy;
	}

	static Object getLocalTBFileMove(SCPClient client) {
		return client.localTBFileMove;
	}

	static Object getRemoteTBFileMove(SCPClient client) {
		return client.remoteTBFileMove;
	}

	static Object getLocalTBFileProperties(SCPClient client) {
		return client.localTBFileProperties;
	}

	static Object getRemoteTBFileProperties(SCPClient client) {
		return client.remoteTBFileProperties;
	}
}
