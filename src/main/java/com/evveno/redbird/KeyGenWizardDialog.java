package com.evveno.redbird;

import com.evveno.crypto.keys.GeneratedKeyPair;
import com.evveno.crypto.keys.KeyGenerationException;
import com.evveno.crypto.keys.KeyPairBuilder;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.crypto.keys.params.PrivateKeyParams;
import com.evveno.kex.EncryptedKeyWriter;
import com.evveno.kex.HostKeyParser;
import com.evveno.kex.KeyNotFoundException;
import com.evveno.shell.PrivateKeyWriter;
import com.evveno.shell.PublicKeyFile;
import com.evveno.util.ArcFourRandom;
import com.evveno.util.SeedingRandom;
import com.evveno.util.RedbirdFileStore;
import ui.ResourceLoader;
import ui.ThinletHelper;

import java.io.File;
import java.io.IOException;

/**
 * A five-step key generation wizard. wizardStep runs from 0 to 4 and selects both the panel shown
 * and the handlers bound.
 */
public class KeyGenWizardDialog extends SCPThinDialog {
	
	// Protocol index
	private int protocolIndex = 0;
	
	// Algorithm Index
	private int algoIndex = 0;
		
	// Passphrase 
	private String passphrase = "";
	
	// Repeat passphrase
	private String passphrase2 = "";
	
	// Comment
	private String comment = "";
	
	// Key length
	private String keyLength = "1024";
	
	// Private key location
	private String privateKeyPath = "";
	
	// Public key location
	private String publicKeyPath = "";
		
	// Outer panel
	private Object outerPanel = null;
	
	// Progressbar
	private Object randomProgressBar = null;
	
	// File browser
	private Object fileBrowser = null;
	
	// Key pair
	private GeneratedKeyPair keyPair = null;
	
	// Dialog result
	private int dialogResult = 0;
	
	// Keygenerator label
	private Object keygenLabel = null;

	// Back button
	private Object backButton = null;

	// Next button
	private Object nextButton = null;
	
	// Cancel button
	private Object cancelButton = null;
	private Object panel1;
	private Object panel2;
	private Object panel3;
	private Object panel4;
	private Object panel5;
	private Object rsaChoice;
	private Object dsaChoice;
	
	// What step of the wizard are we on
	private int wizardStep = 0;
	
	public static ArcFourRandom secureRandom;
	
	public static SeedingRandom randomSeed;

	// Seed file kept between runs and the entropy log (null: none) handed to the seeder
	private String seedFile = null;
	private java.io.PrintStream entropyLog = null;

	public KeyGenWizardDialog(ThinletHelper thinlet) {
		super(thinlet, true, "KeyGenWizardDialog.xml", "KeyGenWizardDialog");
	}
	
	/**
	 * Panels are parsed once and reused across shows, so field values persist between visits. The
	 * choice nodes are recreated on every show.
	 */
	public void show() throws IOException {		
		/* Load panels */
		if(panel1 == null) {
			panel1 = ResourceLoader.parseResource(thinlet, "KeyGenWizardPanel1.xml");
		}
		
		if(panel2 == null) {
			panel2 = ResourceLoader.parseResource(thinlet, "KeyGenWizardPanel2.xml");
		}
		
		if(panel3 == null) {
			panel3 = ResourceLoader.parseResource(thinlet, "KeyGenWizardPanel3.xml");
		}
		
		if(panel4 == null) {
			panel4 = ResourceLoader.parseResource(thinlet, "KeyGenWizardPanel4.xml");
		}

		if(panel5 == null) {
			panel5 = ResourceLoader.parseResource(thinlet, "KeyGenWizardPanel5.xml");
		}
		
		/* Load choice nodes */
		rsaChoice = thinlet.create("choice");
		thinlet.setString(rsaChoice, "text", "RSA");
		thinlet.setString(rsaChoice, "name", "RSA");
		
		dsaChoice = thinlet.create("choice");
		thinlet.setString(dsaChoice, "text", "DSA");
		thinlet.setString(dsaChoice, "name", "DSA");

		// Show
		super.show();
	}
	
	/**
	 * Lookup XML Components
	 */
	public void lookUpXMLCompNodes() {
		outerPanel = thinlet.find(dialog, "outer_panel");
		randomProgressBar = thinlet.find(dialog, "randomProgressBar");
		keygenLabel = thinlet.find(dialog, "keygenLabel");
		backButton = thinlet.find(dialog, "btn_BACK");
		nextButton = thinlet.find(dialog, "btn_NEXT");
		cancelButton = thinlet.find(dialog, "btn_CANCEL");
	}
	
	/**
	 * Runs when protocol is changed
	 */
	public void protoChanged() {
		// Get protocol index
		protocolIndex = thinlet.getInteger(thinlet.find(dialog, "cb_protocol"), "selected");
		
		// The first protocol only offers RSA
		if(protocolIndex == 0) {
			// Only one choice remains, so the saved index is reset to 0 to stay in range.
			algoIndex = 0;
			
			/* Remove all algorithm choices */
			thinlet.removeAll(thinlet.find(dialog, "cb_algo"));
			
			/* Add RSA choice */
			thinlet.add(thinlet.find(dialog, "cb_algo"), rsaChoice, -1);
		} else {
			/* Remove all algorithm choices */
			thinlet.removeAll(thinlet.find(dialog, "cb_algo"));
			
			/* Add RSA choice */
			thinlet.add(thinlet.find(dialog, "cb_algo"), rsaChoice, -1);
			
			/* Add DSA choice */
			thinlet.add(thinlet.find(dialog, "cb_algo"), dsaChoice, -1);
		}
		
		/* Set selected index */
		thinlet.setInteger(thinlet.find(dialog, "cb_algo"), "selected", algoIndex);
	}
	
	/**
	 * Set action handlers
	 */
	public void setActionHandlers() {
		
		// Set dialog icon
		thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/keygen.png", true));
		
		// Set dialog image
		thinlet.setIcon(keygenLabel, "icon", thinlet.getIcon("/images/keygen-big.png", true));
		
		// Cancel button 
		thinlet.setMethod(thinlet.find(dialog, "btn_CANCEL"), "action", "closeCancel()", dialog, this);	
		
		// Back button
		thinlet.setMethod(thinlet.find(dialog, "btn_BACK"), "action", "back()", dialog, this);
		
		// Next button
		thinlet.setMethod(thinlet.find(dialog, "btn_NEXT"), "action", "next()", dialog, this);
		
		// Handle first panel events
		if(wizardStep == 0) {
			// Set selected protocol index
			thinlet.setInteger(thinlet.find(dialog, "cb_protocol"), "selected", protocolIndex);
				
			// The first protocol only offers RSA
			if(protocolIndex == 0) {
				// Same reset as in protoChanged; it runs each time panel 1 is shown again.
				algoIndex = 0;
				
				/* Remove all algorithm choices */
				thinlet.removeAll(thinlet.find(dialog, "cb_algo"));
				
				/* Add RSA choice */
				thinlet.add(thinlet.find(dialog, "cb_algo"), rsaChoice, -1);
			} else {
				/* Remove all algorithm choices */
				thinlet.removeAll(thinlet.find(dialog, "cb_algo"));
				
				/* Add RSA choice */
				thinlet.add(thinlet.find(dialog, "cb_algo"), rsaChoice, -1);
				
				/* Add DSA choice */
				thinlet.add(thinlet.find(dialog, "cb_algo"), dsaChoice, -1);
			}
			
			/* Set selected algorithm index */
			thinlet.setInteger(thinlet.find(dialog, "cb_algo"), "selected", algoIndex);
				
			// Protocol changed
			thinlet.setMethod(thinlet.find(dialog, "cb_protocol"), "action", "protoChanged()", dialog, this);
			
			/* Disable back button */
			thinlet.setBoolean(backButton, "enabled", false);
			thinlet.setBoolean(nextButton, "enabled", true);
		}
		// Handle second panel events
		else if(wizardStep == 1) {
			
			// Set passphrase
			if(passphrase != null) {
				thinlet.setString(thinlet.find(dialog, "passphrase"), "text", passphrase);
			}
				
			// Set repeated passphrase
			if(passphrase2 != null) {
				thinlet.setString(thinlet.find(dialog, "passphrase2"), "text", passphrase2);
			}
				
			// Set comment
			if(comment != null) {
				thinlet.setString(thinlet.find(dialog, "comment"), "text", comment);
			}
			
			/* Enable back buttons anyway */
			thinlet.setBoolean(backButton, "enabled", true);
			thinlet.setBoolean(nextButton, "enabled", true);
		}
		// Handle third panel events
		else if(wizardStep == 2) {
			// Set key length
			if(keyLength != null) {
				thinlet.setString(thinlet.find(dialog, "keyLength"), "text", keyLength);
			}
			
			/* Enable back buttons */
			thinlet.setBoolean(backButton, "enabled", true);
			thinlet.setBoolean(nextButton, "enabled", true);
			
			/* Initialize variables */
			dialogResult = -1;
			// A pair from an earlier pass is dropped whenever step 2 is shown, so stepping back
			// and forward again generates a new one.
			keyPair = null;
		}
		// Handle forth panel events
		else if(wizardStep == 3) {
			/* Get progressbar */
			randomProgressBar = thinlet.find(dialog, "randomProgressBar");
			// Key generation runs on its own thread, and the worker receives this dialog.
			new Thread(new KeyGenWorker(this)).start();
		}
		// Handle fifth panel events
		else if(wizardStep == 4) {
			// Get file browser and add action to it
			fileBrowser = thinlet.find(dialog, "fileBrowser");
			
			// Get file setting private save value
			String filePrivateSaveString = thinlet.getString(thinlet.find(dialog, "fileLocPrivateKeyTF"), "text");
			
			// Check if file save location has changed if not see if a config directory has to be set instead
			if(filePrivateSaveString == null || filePrivateSaveString.length() == 0) {
				try {
					// Set default private key location
					thinlet.setString(thinlet.find(dialog, "fileLocPrivateKeyTF"), "text", RedbirdFileStore.getConfigDir().toString());
					
					// We want the default public key to be filled out we simulate a private key change 
					pathChanged();
				} catch (IOException e) {
					// On failure the field stays empty and only the stack trace is printed.
					e.printStackTrace();
				}
			}
			
			/* Enable back buttons */
			thinlet.setBoolean(backButton, "enabled", true);
			thinlet.setBoolean(nextButton, "enabled", true);
			
			/* Actions */
			thinlet.setMethod(thinlet.find(dialog, "fileLocPrivateKeyTF"), "action", "pathChanged()", dialog, this);
			thinlet.setMethod(fileBrowser, "action", "fileBrowser()", dialog, this);
			// Repoints the Next button at finished(). setActionHandlers rebinds it to next() at
			// its start on every step, so going back undoes this.
			thinlet.setMethod(nextButton, "action", "finished()", dialog, this);
			
		}
		
	}
	
	/**
	 * Goes back
	 */
	public void back() {		
		// Handle second panel
		if(wizardStep == 1) {
			// Order matters. The new panel must be attached before lookUpXMLCompNodes, which finds
			// components in the dialog, and setActionHandlers depends on the updated wizardStep.
			thinlet.removeAll(thinlet.find("outer_panel"));
			thinlet.add(thinlet.find("outer_panel"), panel1, -1);
			--wizardStep;
			lookUpXMLCompNodes();
			setActionHandlers();
		}
		// Handle third panel
		else if(wizardStep == 2) {
			thinlet.removeAll(thinlet.find("outer_panel"));
			thinlet.add(thinlet.find("outer_panel"), panel2, -1);
			--wizardStep;
			lookUpXMLCompNodes();
			setActionHandlers();
		}
		// Handle forth panel
		else if(wizardStep == 3) {
			thinlet.removeAll(thinlet.find("outer_panel"));
			thinlet.add(thinlet.find("outer_panel"), panel3, -1);
			--wizardStep;
			lookUpXMLCompNodes();
			setActionHandlers();
		}
		// Handle fifth panel
		else if(wizardStep == 4) {
			// Save paths
			privateKeyPath = thinlet.getString(thinlet.find(dialog, "fileLocPrivateKeyTF"), "text");
			publicKeyPath = thinlet.getString(thinlet.find(dialog, "fileLocPublicKeyTF"), "text");
			
			thinlet.removeAll(thinlet.find("outer_panel"));
			thinlet.add(thinlet.find("outer_panel"), panel4, -1);
			--wizardStep;
			lookUpXMLCompNodes();
			setActionHandlers();			
		}
	}
	
	/**
	 * Goes to next step
	 */
	public void next() {
		// Handle first panel
		if(wizardStep == 0) {
			// Save values
			protocolIndex = thinlet.getInteger(thinlet.find(dialog, "cb_protocol"), "selected");
			algoIndex = thinlet.getInteger(thinlet.find(dialog, "cb_algo"), "selected");
			
			// Open panel2
			thinlet.removeAll(thinlet.find("outer_panel"));
			// Same order as in back(): attach the panel, change the step, then look up nodes and
			// rebind handlers.
			thinlet.add(thinlet.find("outer_panel"), panel2, -1);
			++wizardStep;
			lookUpXMLCompNodes();
			setActionHandlers();
		}
		// Handle second panel
		else if(wizardStep == 1) {
			// Save values
			passphrase = thinlet.getString(thinlet.find(dialog, "passphrase"), "text");
			passphrase2 = thinlet.getString(thinlet.find(dialog, "passphrase2"), "text");
			comment = thinlet.getString(thinlet.find(dialog, "comment"), "text");
			
			// Passphrase's must match
			if(!passphrase2.equals(passphrase)) {
				// Show error
				showError("Passphrase did not match please retype them!");
			} else {			
				thinlet.removeAll(thinlet.find("outer_panel"));
				thinlet.add(thinlet.find("outer_panel"), panel3, -1);
				++wizardStep;
				lookUpXMLCompNodes();
				setActionHandlers();
			}
		}
		// Handle third panel
		else if(wizardStep == 2) {
			// Get key length
			keyLength = thinlet.getString(thinlet.find(dialog, "keyLength"), "text");
			// The text must parse as an int, and the accepted range is 512 to 2048 bits inclusive.
			// generateKeyPair parses it again and depends on this check having passed.
			int key;
			try {
				key = Integer.parseInt(keyLength);
			} catch(NumberFormatException e) {
				showError("Key length must be a number between 512 and 2048 bits!");
				return;
			}
			
			if(key > 2048) {
				// Show error
				showError("Key length to long, must between 512 and 2048 bits!");
			} else if(key < 512) {
				// Show error
				showError("Key length to small, must between 512 and 2048 bits!");
			} else {
				// Open panel 4
				thinlet.removeAll(thinlet.find("outer_panel"));
				thinlet.add(thinlet.find("outer_panel"), panel4, -1);
				++wizardStep;
				lookUpXMLCompNodes();
				setActionHandlers();
			}
		}
		// Handle forth panel
		else if(wizardStep == 3) {
			// Open panel 5
			thinlet.removeAll(thinlet.find("outer_panel"));
			thinlet.add(thinlet.find("outer_panel"), panel5, -1);
			++wizardStep;
			lookUpXMLCompNodes();
			setActionHandlers();
			
			// Restore the saved key paths
			thinlet.setString(thinlet.find(dialog, "fileLocPrivateKeyTF"), "text", privateKeyPath);
			thinlet.setString(thinlet.find(dialog, "fileLocPublicKeyTF"), "text", publicKeyPath);
		}
	}
	
	/**
	 * Paths changed
	 */
	public void pathChanged() {
		// Get private key path
		String privateKeyPath = thinlet.getString(thinlet.find(dialog, "fileLocPrivateKeyTF"), "text");
		if(privateKeyPath == null || privateKeyPath.equals("")) {
			return;
		}
		
		// Get file
		File file = new File(privateKeyPath);
		// A path that does not exist yet is taken as the private key file name itself. Only an
		// existing directory gets a generated file name.
		if(!file.exists()) {
			thinlet.setString(thinlet.find(dialog, "fileLocPublicKeyTF"), "text", privateKeyPath + ".pub");
		} else if(file.isDirectory()) {
			// Check if private key path is a directory if it is then change path
			if(!privateKeyPath.endsWith("" + File.separatorChar)) {
				privateKeyPath = privateKeyPath + File.separatorChar;
			}
			
			// Create key location
			String keyLoc = privateKeyPath + "identity" + (protocolIndex + 1);
			
			// Set public key path
			thinlet.setString(thinlet.find(dialog, "fileLocPublicKeyTF"), "text", keyLoc + ".pub");
			
			// Set private key path
			thinlet.setString(thinlet.find(dialog, "fileLocPrivateKeyTF"), "text", keyLoc);
		} else {
			thinlet.setString(thinlet.find(dialog, "fileLocPublicKeyTF"), "text", privateKeyPath + ".pub");
		}
		
		// Set paths
		this.privateKeyPath = thinlet.getString(thinlet.find(dialog, "fileLocPrivateKeyTF"), "text");
		this.publicKeyPath = thinlet.getString(thinlet.find(dialog, "fileLocPublicKeyTF"), "text"); 
	}
	
	/**
	 * Runs file browser task
	 */
	public void fileBrowser() {
		new Thread(new PrivateKeyBrowseTask(this)).start();
	}
	
	/**
	 * Finished
	 */
	public void finished() {
		// Save paths
		privateKeyPath = thinlet.getString(thinlet.find(dialog, "fileLocPrivateKeyTF"), "text");
		publicKeyPath = thinlet.getString(thinlet.find(dialog, "fileLocPublicKeyTF"), "text");
		
		// Save key pair
		try {
			// Get parent to private key file
			File parentFile = new File(privateKeyPath).getParentFile();
			// getParentFile returns null for a bare name with no separator, such as identity1.
			if(parentFile == null) {
				showError("Key Pair Save Failed for reason :\n " + "Parent directory does not exist");
				return;
			}
			
			// Check and create folder if it doesn't exist
			if(!createDirAndCheckExistance(parentFile)) {
				showError("Key Pair Save Failed for reason :\n " + "Parent directory could not be created");
				return;
			}
									
			// Check again if it's a directory
			if(!parentFile.isDirectory()) {
				showError("Key Pair Save Failed for reason :\n " + "Parent directory is a file and not a directory");
				return;
			}
			
			// Save key pair
			saveKeyPair(keyPair, passphrase, privateKeyPath,  publicKeyPath, comment, true, protocolIndex);
		} catch(Throwable e) {
			// After a thrown error the dialog still closes below. The early returns above leave it
			// open so the path can be corrected.
			e.printStackTrace();
			if(e.getMessage() != null) {
				showError("Key Pair Save Failed for reason :\n " + e.getMessage());
			} else {
				showError("Key Pair Save Failed for reason :\n " + "Unknown Reason!");
			}
		}
		
		// Close dialog
		close();
	}
	
	/**
	 * Creates directory and checks if it exists
	 * 
	 * @param dir directory to create
	 * @return directory was created or not
	 */
	public boolean createDirAndCheckExistance(File dir) {
		boolean success = false;
		
		// if it doesn't exist then try creating it
		if(!dir.exists()) {
			// mkdirs also creates missing ancestors, and existence is checked again after it.
			if(dir.mkdirs() && dir.exists()) {
				success = true;
			}
		} else {
			success = true;
		}
		
		return success;
	}
	
	/**
	 * Cancel dialog
	 */
	public void closeCancel() {
		// Do not allow cancelling once the result is set to 1
		if(dialogResult == 1) {
			return;
		}
		// Set dialog result
		dialogResult = -1;
		
		// Close
		close();
	}
	
	/**
	 * Shows error
	 */
	private void showError(String error) {
		// Any failure of the error dialog itself is only printed, so callers continue their own
		// flow.
		try {
			ErrorDialog errorDialog = new ErrorDialog(thinlet, "Key generation failed", error);
			errorDialog.show();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Generates a key pair
	 * 
	 * @param secureRandom secure random source
	 * @return generated key pair
	 * @throws KeyGenerationException
	 */
	private GeneratedKeyPair generateKeyPair(ArcFourRandom secureRandom) throws KeyGenerationException {
		
		// Set algorithm
		String algo = "RSA";
		
		// DSA is only available for the second protocol
		if(protocolIndex == 1) {
			// DSA is chosen only for protocol index 1 with algorithm index 1. Every other
			// combination yields RSA.
			if(algoIndex == 1) {
				algo = "DSA";
			}
		}
		
		// Get key length
		int keyLengthInt = Integer.parseInt(keyLength);
		
		// Create builder and init
		KeyPairBuilder kpb = KeyPairBuilder.forAlgorithm(algo);
		kpb.init(keyLengthInt, secureRandom);
		
		// Generate and build
		return kpb.build();
	}
	
	/**
	 * The seeder is created lazily once and shared by every dialog. The method is synchronized so
	 * that two first calls cannot build two seeders.
	 */
	public synchronized static SeedingRandom randomSeed() {
		if (randomSeed == null)
			randomSeed = new SeedingRandom("/dev/random", "/dev/urandom");
		return randomSeed;
	}
	
	public static void initSeedGenerator() {
		
		SeedingRandom seeder = randomSeed();
	        
	    if (secureRandom == null) {
	      // On first use the generator is seeded from 20 seed bytes before the rekey below.
	      byte[] bits = seeder.readSeed(20, false);
	      secureRandom = new ArcFourRandom(new RandomBytesStream(bits));
	    } else {
	      // availableBits() counts bits; dividing by 8 gives whole bytes, capped at 20 below. For
	      // example 100 bits give 12 bytes, while 400 bits give 50 and are cut to 20. Under 8
	      // bits, nothing is mixed in.
	      int availableBytes = seeder.availableBits() / 8;
	      if (availableBytes > 0)
	        secureRandom.fillBytes(seeder.readEntropy((availableBytes > 20) ? 20 : availableBytes));
	    } 
	    // The generator is rekeyed with a fresh 20-byte seed on every call, so each secureRandom()
	    // caller gets a newly keyed stream, not only the first caller.
	    secureRandom.setKey(seeder.readSeed(20));
	}
	
	/**
	 * This method is synchronized on the class, so seeding and rekeying through it cannot
	 * interleave. initSeedGenerator is public but holds no lock of its own.
	 */
	public synchronized static ArcFourRandom secureRandom() {
		initSeedGenerator();
		return secureRandom;
	}
	
	/** Saves key pair */
	  protected static void saveKeyPair(GeneratedKeyPair keyPair, String keyPassPhrase, String privateKeySavePath, String publicKeySavePath,  String keyComment, boolean overwriteOnDisk, int protocolType) throws KeyNotFoundException, IOException {
		  
	    String versionSuffix = null;
	    Object hostKeyPublicLocal = null;
	    if (versionSuffix == null)
	      versionSuffix = SCPClient.VER_RED_BIRD_SFX;
	    // Protocol 0 only ever generates RSA (see generateKeyPair). The private key is cast to
	    // PrivateKeyParams, so any other key type here throws ClassCastException.
	    if (protocolType == 0) {
	      /* Convert key */
	      PrivateKeyParams privParams = (PrivateKeyParams)keyPair.getPrivateKey();
	      
	      /* Save key */
	      PrivateKeyWriter.write(secureRandom(), privParams, keyPassPhrase, privateKeySavePath, keyComment);
	      PublicKeyFile publicKey = new PublicKeyFile("", keyComment, privParams.getPublicValue(), privParams.getParams());
	      publicKey.save(publicKeySavePath);
	      publicKey.toString();
	    } else {
	    	// The parser is built before versionSuffix and keyComment may be nulled below. The
	    	// public key file therefore always keeps the suffix and comment, even when the private
	    	// key drops them.
	    	HostKeyParser parser = new HostKeyParser(keyPair.getPublicKey(), versionSuffix, keyComment);
	    	// Without a passphrase the private key is written without version and comment
	    	if (keyPassPhrase == null || keyPassPhrase.length() == 0) {
	    		versionSuffix = null;
	    		keyComment = null;
	    	} 
	    	EncryptedKeyWriter writer = new EncryptedKeyWriter(keyPair, versionSuffix, keyComment);
	    	writer.write(privateKeySavePath, secureRandom(), keyPassPhrase);
	    	parser.save(publicKeySavePath, !overwriteOnDisk);
	    } 
	  }

	/*
	 * Accessors KeyGenWorker and PrivateKeyBrowseTask call: the dialog's thinlet, dialog root,
	 * progress bar, key pair and state (dialogResult: 1 while a key is being generated).
	 */
	static int getState(KeyGenWizardDialog d) { return d.dialogResult; }
	static void setState(KeyGenWizardDialog d, int state) { d.dialogResult = state; }
	static void setKeyPair(KeyGenWizardDialog d, GeneratedKeyPair pair) { d.keyPair = pair; }
	static GeneratedKeyPair generateKeyPair(KeyGenWizardDialog d, ArcFourRandom rnd) throws KeyGenerationException { return d.generateKeyPair(rnd); }
	static void showError(KeyGenWizardDialog d, String error) { d.showError(error); }
	static Object getProgressBar(KeyGenWizardDialog d) { return d.randomProgressBar; }
	static ThinletHelper getThinlet(KeyGenWizardDialog d) { return d.thinlet; }
	static Object getDialog(KeyGenWizardDialog d) { return d.dialog; }
	static java.io.PrintStream getEntropyLog(KeyGenWizardDialog d) { return d.entropyLog; }
	static String getSeedFile(KeyGenWizardDialog d) throws IOException {
		if (d.seedFile == null)
			d.seedFile = new File(RedbirdFileStore.getConfigDir(), "randseed").getPath();
		return d.seedFile;
	}
}
