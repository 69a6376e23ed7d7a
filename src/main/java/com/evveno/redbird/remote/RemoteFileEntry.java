package com.evveno.redbird.remote;

import java.util.Date;

/**
 * Represents the attributes of a remote file.
 */
public class RemoteFileEntry
{
	/**
     * Process mode flag: The file is a regular file.
     */
    public static final int REGULAR_FILE = 0100000;

    /**
     * Process mode flag: The file is a directory.
     */
    public static final int DIRECTORY = 040000;

    /**
     * Process mode flag: When the file is executed, set the process's
     * effective user ID to that of the file.
     */
    public static final int SETUID_BIT = 04000;

    /**
     * Process mode flag: When the file is executed, set the process's
     * effective group ID to that of the file.
     */
    public static final int SETGID_BIT = 02000;

    /**
     * Process mode flag: Part of the file "sticky bit" functionality.
     */
    public static final int STICKY_BIT = 01000;

    /**
     * Process mode flag: The owner has read permission.
     */
    public static final int OWNER_READ = 0400;

    /**
     * Process mode flag: The owner has write permission.
     */
    public static final int OWNER_WRITE = 0200;

    /**
     * Process mode flag: The owner has execute permission.
     */
    public static final int OWNER_EXECUTE = 0100;

    /*
     * Process mode flag: Members of the group have read permission.
     */
    public static final int GROUP_READ = 040;

    /**
     * Process mode flag: Members of the group have write permission.
     */
    public static final int GROUP_WRITE = 020;

    /**
     * Process mode flag: Members of the group have execute permission.
     */
    public static final int GROUP_EXECUTE = 010;

    /**
     * Process mode flag: Others may read the file.
     */
    public static final int OTHER_READ = 04;

    /**
     * Process mode flag: Others may write the file.
     */
    public static final int OTHER_WRITE = 02;

    /**
     * Process mode flag: Others may execute the file.
     */
    public static final int OTHER_EXECUTE = 01;
	
	/**
	 * The file name
	 */
	private String fileName;
	
	/**
	 * The mode (permissions) of the file.
	 */
	private int mode;
	
	/**
	 * The size of the file in long human-readable format.
	 */
	private String size;
	
	/**
	 * The name of the group the file resides under.
	 */
	private String group;
	
	/**
	 * The name of the "owner" of the file.
	 */
	private String owner;
	
	/**
	 * The flag indicating whether this file has pending changes.
	 */
	private boolean pendingSave = false;
	
	/**
	 * The pending sync flag.
	 */
	private boolean pendingSync = false;
	
	/**
	 * These flags, with fileType, are what getModeString and getModeCode read. The constructors
	 * fill them from the mode argument.
	 */
	private boolean ownerRead;
	private boolean ownerWrite;
	private boolean ownerExecute;
	private boolean groupRead;
	private boolean groupWrite;
	private boolean groupExecute;
	private boolean otherRead;
	private boolean otherWrite;
	private boolean otherExecute;

	/**
	 * Special bits share the execute slots of the mode string: s/S for setUID and setGID, t/T for
	 * the sticky bit.
	 */
	private boolean setUID;
	private boolean setGID;
	private boolean setStickyBit;

	/**
	 * Holds only file type bits, as a FILE_TYPE_MASK value, or 0 when a 9-character mode string
	 * carried no type character.
	 */
	private int fileType;
	
	private Date accessDate;
	private Date modifiedDate;
	
	/**
	 * The flag that indicates whether the permissions of the file
	 * have been changed.
	 */
	private boolean updatePerms;
	
	/**
	 * The flag that indicates whether the file owner of the file
	 * has been changed.
	 */
	private boolean updateOwner;
	
	/**
	 * The flag that indicates whether the group name of the file
	 * has been changed.
	 */
	private boolean updateGroup;
	
	/**
	 * The flag that indicates whether the access date of the file
	 * has been changed.
	 */
	private boolean updateAccessDate;
	
	/**
	 * The flag that indicates whether the modified date of the file
	 * has been changed.
	 */
	private boolean updateModifiedDate;
	
	/**
	 * The flag that indicates whether the filename of the file
	 * has been changed.
	 */
	private boolean updateFileName;
	
    /**
     * File mode mask.
     */
    private static final int FILE_TYPE_MASK = 0170000;

    /**
     * All type codes are octal and sit inside FILE_TYPE_MASK (0170000). For example, 0100000 is
     * 32768 in decimal. Codes the switches below do not list map to '?' and "Unknown".
     */
    private static final int WHITEOUT       = 0160000;
    private static final int DOOR           = 0150000;
    private static final int SOCKET         = 0140000;
    private static final int TYPE_RESERVED_45056    = 0130000;
    private static final int SYMBOLIC_LINK  = 0120000;
    private static final int NETWORK_SPECIAL        = 0110000;
    private static final int REGULAR_TYPE        = 0100000;
    private static final int TYPE_RESERVED_28672    = 0070000;
    private static final int BLOCK_SPECIAL        = 0060000;
    private static final int TYPE_RESERVED_20480   = 0050000;
    private static final int DIRECTORY_TYPE       = 0040000;
    private static final int MULTIPLEXOR_SPECIAL        = 0030000;
    private static final int CHARACTER_SPECIAL        = 0020000;
    private static final int FIFO        = 0010000;
	
	/**
	 * Constructs a RemoteFileEntry (representing a remote file).
	 * @param fileName The file name of the remote file.
	 * @param size The size of the remote file in long human-readable format.
	 * @param group The name of the group the remote file belongs to.
	 * @param owner The name of the "owner" of the remote file.
	 * @param modifiedDate The last modified date of the remote file.
	 * @param pendingSave The flag indicating that remote file has pending changes.
	 */
	public RemoteFileEntry(String mode, String fileName, String size, String group, String owner, Date modifiedDate, boolean pendingSave)
	{
		// Delegates with a null access date.
		this(mode, fileName, size, group, owner, null, modifiedDate, pendingSave);
	}
	
	/**
	 * Constructs a RemoteFileEntry (representing a remote file).
	 * @param fileName The file name of the remote file.
	 * @param size The size of the remote file in long human-readable format.
	 * @param group The name of the group the remote file belongs to.
	 * @param owner The name of the "owner" of the remote file.
	 * @param accessDate The last access date of the remote file.
	 * @param modifiedDate The last modified date of the remote file.
	 * @param pendingSave The flag indicating that remote file has pending changes.
	 */
	public RemoteFileEntry(String mode, String fileName, String size, String group, String owner, Date accessDate, Date modifiedDate, boolean pendingSave)
	{
		//try a numeric mode
		if (isNumeric(mode))
		{
			//set permissions (readable, writeable, executable)
			setModeBits(Integer.parseInt(mode, 8));
		}
		//try a string mode
		else
		{
			//set permissions (readable, writeable, executable)
			parseMode(mode);
		}
		
		// Parsing the mode writes the flag fields directly, not through the setters, so
		// updatePerms is not raised. All update flags start false, and pendingSync keeps its
		// default of false.
		this.fileName = fileName;
		this.size = size;
		this.group = group;
		this.owner = owner;
		this.accessDate = accessDate;
		this.modifiedDate = modifiedDate;
		this.updatePerms = false;
		this.updateOwner = false;
		this.updateGroup = false;
		this.updateAccessDate = false;
		this.updateModifiedDate = false;
		this.updateFileName = false;
		this.pendingSave = pendingSave;
	}
	
	/**
	 * Constructs a RemoteFileEntry (representing a remote file).
	 * @param fileName The file name of the remote file.
	 * @param size The size of the remote file in long human-readable format.
	 * @param group The name of the group the remote file belongs to.
	 * @param owner The name of the "owner" of the remote file.
	 * @param accessDate The last access date of the remote file.
	 * @param modifiedDate The last modified date of the remote file.
	 * @param updatePerms The flag indicating whether the permissions of the file have been changed.
	 * @param updateOwner The flag indicating whether the file owner of the file has been changed.
	 * @param updateGroup The flag indicating whether the group name of the file has been changed.
	 * @param updateAccessDate The flag indicating whether the access date of the file has been changed.
	 * @param updateModifiedDate The flag indicating whether the modified date of the file has been changed.
	 * @param updateFileName The flag indicating whether the filename of the file has been changed.
	 * @param pendingSave The flag indicating that remote file has pending changes.
	 * @param pendingSync The pending sync flag.
	 */
	public RemoteFileEntry(String mode, String fileName, String size, String group, String owner, Date accessDate, Date modifiedDate, boolean updatePerms, boolean updateOwner, boolean updateGroup, boolean updateAccessDate, boolean updateModifiedDate, boolean updateFileName, boolean pendingSave, boolean pendingSync)
	{
		//try a numeric mode
		if (isNumeric(mode))
		{
			//set permissions (readable, writeable, executable)
			setModeBits(Integer.parseInt(mode, 8));
		}
		//try a string mode
		else
		{
			//set permissions (readable, writeable, executable)
			parseMode(mode);
		}
		
		// Unlike the other constructors, every update flag and both pending flags come from the
		// arguments.
		this.fileName = fileName;
		this.size = size;
		this.group = group;
		this.owner = owner;
		this.accessDate = accessDate;
		this.modifiedDate = modifiedDate;
		this.updatePerms = updatePerms;
		this.updateOwner = updateOwner;
		this.updateGroup = updateGroup;
		this.updateAccessDate = updateAccessDate;
		this.updateModifiedDate = updateModifiedDate;
		this.updateFileName = updateFileName;
		this.pendingSave = pendingSave;
		this.pendingSync = pendingSync;
	}
	
	/**
	 * Sets the permissions mode of the file.
	 */
	public void setMode(int mode)
	{
		// mode is only set here. The constructors decode the mode into fileType and the flags
		// instead, so getMode returns 0 until this is called. getModeString and getModeCode do not
		// read this value, and setting it does not raise updatePerms.
		this.mode = mode;
	}
	
	/**
	 * Gets the permissions mode of the file.
	 */
	public int getMode()
	{
		return mode;
	}

	/**
	 * Returns the flag indicating whether this file has pending changes.
	 */
	public boolean isPendingSave()
	{
		return pendingSave;
	}
	
	/**
	 * Sets the size of the file in long human-readable format (ex. 1K, 2M, 2G).
	 * @param size The size of the file in long human-readable format (ex. 1K, 2M, 2G).
	 */
	public void setSize(String size)
	{
		// Changing the size raises no update flag.
		this.size = size;
	}
	
	/**
	 * Returns the size of the file in long human-readable format (ex. 1K, 2M, 2G).
	 */
	public String getSize()
	{
		return size;
	}
	
	/**
	 * Returns whether the permissions of the file have been changed.
	 */
	public boolean isUpdatePerms()
	{
		return updatePerms;
	}
	
	/**
	 * Returns whether the file owner of the file has been changed.
	 */
	public boolean isUpdateOwner()
	{
		return updateOwner;
	}
	
	/**
	 * Returns whether the group name of the file has been changed.
	 */
	public boolean isUpdateGroup()
	{
		return updateGroup;
	}
	
	/**
	 * Returns whether the filename of the file has been changed.
	 */
	public boolean isUpdateFileName()
	{
		return updateFileName;
	}
	
	/**
	 * Returns whether the modified date of the file has been changed.
	 */
	public boolean isUpdateModifiedDate()
	{
		return updateModifiedDate;
	}
	
	/**
	 * Returns whether the access date of the file has been changed.
	 */
	public boolean isUpdateAccessDate()
	{
		return updateAccessDate;
	}
	
	public void setOwnerRead(boolean ownerRead)
	{
	    // Each permission setter raises updatePerms, even when the new value equals the old one.
	    // No method here clears it once it is raised.
	    this.ownerRead = ownerRead;
	    updatePerms = true;
	}
	
	public boolean isOwnerRead()
	{
	    return ownerRead;
	}
	
	public void setOwnerWrite(boolean ownerWrite)
	{
	    this.ownerWrite = ownerWrite;
	    updatePerms = true;
	}

	public boolean isOwnerWrite()
	{
	    return ownerWrite;
	}

	public void setOwnerExecute(boolean ownerExecute)
	{
	    this.ownerExecute = ownerExecute;
	    updatePerms = true;
	}

	public boolean isOwnerExecute()
	{
	    return ownerExecute;
	}

	public void setGroupRead(boolean groupRead)
	{
	    this.groupRead = groupRead;
	    updatePerms = true;
	}

	public boolean isGroupRead()
	{
	    return groupRead;
	}

	public void setGroupWrite(boolean groupWrite)
	{
	    this.groupWrite = groupWrite;
	    updatePerms = true;
	}

	public boolean isGroupWrite()
	{
	    return groupWrite;
	}

	public void setGroupExecute(boolean groupExecute)
	{
	    this.groupExecute = groupExecute;
	    updatePerms = true;
	}

	public boolean isGroupExecute()
	{
	    return groupExecute;
	}

	public void setOtherRead(boolean otherRead)
	{
	    this.otherRead = otherRead;
	    updatePerms = true;
	}

	public boolean isOtherRead()
	{
	    return otherRead;
	}

	public void setOtherWrite(boolean otherWrite)
	{
	    this.otherWrite = otherWrite;
	    updatePerms = true;
	}

	public boolean isOtherWrite()
	{
	    return otherWrite;
	}

	public void setOtherExecute(boolean otherExecute)
	{
	    this.otherExecute = otherExecute;
	    updatePerms = true;
	}

	public boolean isOtherExecute()
	{
	    return otherExecute;
	}
	
	public void setSetUID(boolean setUID)
	{
		this.setUID = setUID;
		updatePerms = true;
	}
	
	public boolean isSetUID()
	{
		return setUID;
	}
	
	public void setSetGID(boolean setGID)
	{
		this.setGID = setGID;
		updatePerms = true;
	}
	
	public boolean isSetGID()
	{
		return setGID;
	}
	
	public void setSetStickyBit(boolean setStickyBit)
	{
		this.setStickyBit = setStickyBit;
		updatePerms = true;
	}
	
	public boolean isStickyBit()
	{
		return setStickyBit;
	}
	
	public void setAccessDate(Date accessDate)
	{
		// Each attribute setter raises its own update flag. Null values are stored as given.
		this.accessDate = accessDate;
		
		updateAccessDate = true;
	}
	
	public Date getAccessDate()
	{
		return accessDate;
	}
	
	public void setModifiedDate(Date modifiedDate)
	{
		this.modifiedDate = modifiedDate;
		
		updateModifiedDate = true;
	}
	
	public Date getModifiedDate()
	{
		return modifiedDate;
	}
	
	/** The listing the entry was parsed from: 0 tab, 1 ISO ls, 2 plain ls (DirListParser). */
	private int listingFormat;

	public void setListingFormat(int listingFormat)
	{
		this.listingFormat = listingFormat;
	}

	public void setFileName(String file)
	{
		this.fileName = file;
		
		updateFileName = true;
	}

	public String getFileName()
	{
		return fileName;
	}
	
	public void setGroup(String group)
	{
		this.group = group;
		
		updateGroup = true;
	}
	
	public String getGroup()
	{
		return group;
	}
	
	public void setOwner(String owner)
	{
		this.owner = owner;
		
		updateOwner = true;
	}
	
	public String getOwner()
	{
		return owner;
	}
	
    /**
     * Return a file mode character that applies to the
     * passed in mode.
     * @param mode file mode as an int.
     * @return char a file mode character.
     */
    private static char fileTypeChar(int mode) {
        // Only the type bits are compared. Unlisted codes, including 0 and the reserved ones, give
        // '?'.
        char ch = '?';

        switch(mode & FILE_TYPE_MASK) {
            case REGULAR_TYPE:
                ch = '-';
                break;
            case WHITEOUT:
                ch = 'w';
                break;
            case DOOR:
                ch = 'D';
                break;
            case SOCKET:
                ch = 's';
                break;
            case SYMBOLIC_LINK:
                ch = 'l';
                break;
            case NETWORK_SPECIAL:
                ch = 'n';
                break;
            case BLOCK_SPECIAL:
                ch = 'b';
                break;
            case CHARACTER_SPECIAL:
                ch = 'c';
                break;
            case FIFO:
                ch = 'p';
                break;
            case DIRECTORY_TYPE:
                ch = 'd';
                break;
            case MULTIPLEXOR_SPECIAL:
                ch = 'm';
                break;
        }

        return ch;
    }
    
    /**
     * Return a file type that corresponds to a file mode character.
     * @param ch a file mode character
     * @return int file type corresponding to file mode character.
     */
    private static int fileTypeFromChar(char ch) {
        // Both '-' and 'f' mean a regular file. Any other character, including '?', gives 0170000,
        // which fileTypeChar maps back to '?' and getModeCode writes as 170000.
        int type = 0170000;

        switch(ch) {
            case 'w':
                type = WHITEOUT;
                break;
            case 'D':
                type = DOOR;
                break;
            case 's':
                type = SOCKET;
                break;
            case 'l':
                type = SYMBOLIC_LINK;
                break;
            case 'n':
                type = NETWORK_SPECIAL;
                break;
            case 'b':
                type = BLOCK_SPECIAL;
                break;
            case 'c':
                type = CHARACTER_SPECIAL;
                break;
            case 'p':
                type = FIFO;
                break;
            case 'd':
                type = DIRECTORY_TYPE;
                break;
            case 'm':
                type = MULTIPLEXOR_SPECIAL;
                break;
            case '-':
            case 'f':
                type = REGULAR_TYPE;
                break;
        }

        return type;
    }
    
    /**
     * Return mode as a style string. (ie. "rwx", etc.)
     */
    public String getModeString()
    {
        // Produces 10 characters: the type character, then the owner, group and other triples. An
        // execute slot shows a set special bit as lowercase s or t when execute is also set, and
        // as uppercase S or T when it is not.
        StringBuffer buff = new StringBuffer(9);
        
        buff.append(fileTypeChar(fileType));
        
        //owner
        if (ownerRead)
        {
        	buff.append('r');
        }
        else
        {
        	buff.append('-');                    	
        }
        
        if (ownerWrite)
        {
        	buff.append('w');
        }
        else
        {
        	buff.append('-');                    	
        }
        
        // The combined case must be tested before either flag alone, or s would never be produced.
        if ((setUID & ownerExecute))
        {
        	buff.append('s');
        }
        else if (ownerExecute)
        {
        	buff.append('x');  
        }
        else if (setUID)
        {
        	buff.append('S');                    	
        }
        else
        {
        	buff.append('-');                    	
        }

        //group
        if (groupRead)
        {
        	buff.append('r');                    	
        }
        else
        {
        	buff.append('-');                    	
        }
        
        if (groupWrite)
        {
        	buff.append('w');                    	
        }
        else
        {
        	buff.append('-');                    	
        }
        
        if ((setGID & groupExecute))
        {
        	buff.append('s');
        }
        else if (groupExecute)
        {
        	buff.append('x');  
        }
        else if (setGID)
        {
        	buff.append('S');                    	
        }
        else
        {
        	buff.append('-');                    	
        }

        //everyone else
        if (otherRead)
        {
        	buff.append('r');                    	
        }
        else
        {
        	buff.append('-');                    	
        }
        
        if (otherWrite)
        {
        	buff.append('w');                    	
        }
        else
        {
        	buff.append('-');                    	
        }
        
        if ((setStickyBit & otherExecute))
        {
        	buff.append('t');
        }
        else if (otherExecute)
        {
        	buff.append('x');  
        }
        else if (setStickyBit)
        {
        	buff.append('T');                    	
        }
        else
        {
        	buff.append('-');                    	
        }
        
        return buff.toString();
    }
    
    /**
     * Return mode as a string of octal digits (ie. "100644").
     */
    public String getModeCode()
    {
		// The result is a decimal number whose digits read like the octal mode. Each digit is at
		// most 4+2+1 = 7, so the additions never carry. A regular file with rw-r--r-- gives
		// 100000+400+200+40+4 = 100644.
		int code = 0;
		
		switch(fileType & FILE_TYPE_MASK)
		{
		    case FIFO:
		        code += 10000;
		        break;
		    case CHARACTER_SPECIAL:
		        code += 20000;
		        break;
		    case MULTIPLEXOR_SPECIAL:
		        code += 30000;
		        break;
		    case DIRECTORY_TYPE:
		        code += 40000;
		        break;
		    case BLOCK_SPECIAL:
		        code += 60000;
		        break;
		    case REGULAR_TYPE:
		        code += 100000;
		        break;
		    case NETWORK_SPECIAL:
		        code += 110000;
		        break;
		    case SYMBOLIC_LINK:
		        code += 120000;
		        break;
		    case SOCKET:
		        code += 140000;
		        break;
		    case DOOR:
		        code += 150000;
		        break;
		    case WHITEOUT:
		        code += 160000;
		        break;
		    // Unknown types, including fileType 0 and 0170000, contribute 170000.
		    default:
		    	code += 170000;
		        break;
		} 
		
		// Owner, group and other bits add 400/200/100, 40/20/10 and 4/2/1. The special bits add
		// 4000, 2000 and 1000 in the thousands digit.
		if (ownerRead)
		{
			code += 400;
		}
		
		if (ownerWrite)
		{
			code += 200;
		}
		
		if (ownerExecute)
		{
			code += 100;
		}
		
		if (setUID)
			code += 4000;
		
		if (groupRead)
			code += 40;
		
		if (groupWrite)
			code += 20;
		
		if (groupExecute)
			code += 10;
		
		if (setGID)
			code += 2000;
		
		if (otherRead)
			code += 4;
		
		if (otherWrite)
			code += 2;
		
		if (otherExecute)
			code += 1;
		
		if (setStickyBit)
			code += 1000;
		
		return code+"";
    }
    
    /**
     * Sets the file type and the permission flags from a numeric mode.
     * @param mode file mode as an int.
     */
    private void setModeBits(int mode)
    {
		// Going through the type character keeps only recognised type codes, and anything else
		// becomes 0170000. Mode 0100755 gives fileType 0100000 with rwxr-xr-x. A numeric mode with
		// no type bits, such as "644", therefore gets 0170000, while a 9-character string leaves
		// fileType at 0.
		fileType = RemoteFileEntry.fileTypeFromChar(RemoteFileEntry.fileTypeChar(mode));
		
		// Each flag tests a single octal bit, so the special bits (07000) and permission bits
		// (0777) are read independently of the type.
		setUID = ((mode & SETUID_BIT) != 0);
		setGID = ((mode & SETGID_BIT) != 0);
		setStickyBit = ((mode & STICKY_BIT) != 0);
		ownerRead = ((mode & OWNER_READ) != 0);
		ownerWrite = ((mode & OWNER_WRITE) != 0);
		ownerExecute = ((mode & OWNER_EXECUTE) != 0);
		groupRead = ((mode & GROUP_READ) != 0);
		groupWrite = ((mode & GROUP_WRITE) != 0);
		groupExecute = ((mode & GROUP_EXECUTE) != 0);
		otherRead = ((mode & OTHER_READ) != 0);
		otherWrite = ((mode & OTHER_WRITE) != 0);
		otherExecute = ((mode & OTHER_EXECUTE) != 0);
    }
    
    private void parseMode(String modeStr)
    {
    	// Only lengths 10 (with a type character) and 9 (without) are read. Any other length
    	// leaves every flag false and fileType 0.
    	int len = modeStr.length();
    	char[] modeChars = new char[len];
    	
        modeStr.getChars(0, len, modeChars, 0);
    	
    	//some mode strings omit the leading file type character
    	//file type prefix
	    if (len == 10)
	    {
	    	//set file type
	    	fileType = fileTypeFromChar(modeChars[0]);
	    	//set permissions
	        parseModeChars(modeChars);
	    }
	    //no file type prefix
		else if (len == 9)
		{
		    parseModeChars(modeChars);
		}
    }
    
    private void parseModeChars(char[] modeChars)
    {
        // adder shifts every index down by one when the type character is missing, so 1-adder is
        // the owner read slot in both layouts. In "rwxr-xr-x" that is index 0.
        int adder = 0;
        
        if (modeChars.length == 9)
        {
        	adder = 1;
        }
        
    	//owner permissions
    	if ('r' == modeChars[1-adder])
    	{
    		ownerRead = true;
    	}
    	
    	if ('w' == modeChars[2-adder])
    	{
    		ownerWrite = true;
    	}
    	
    	if ('x' == modeChars[3-adder])
    	{
    		ownerExecute = true;
    	}
    	
    	// An uppercase S or T sets only the special bit. A lowercase s or t also sets execute,
    	// which matches getModeString.
    	if ('S' == modeChars[3-adder])
    	{
    		setUID = true;
    	}
    	
    	if ('s' == modeChars[3-adder])
    	{
    		setUID = true;
    		ownerExecute = true;
    	}
    	
    	//group permissions
    	if ('r' == modeChars[4-adder])
    	{
    		groupRead = true;
    	}
    	
    	if ('w' == modeChars[5-adder])
    	{
    		groupWrite = true;
    	}
    	
    	if ('x' == modeChars[6-adder])
    	{
    		groupExecute = true;
    	}
    	
    	if ('S' == modeChars[6-adder])
    	{
    		setGID = true;
    	}
    	
    	if ('s' == modeChars[6-adder])
    	{
    		setGID = true;
    		groupExecute = true;
    	}
    	
    	//other permissions
    	if ('r' == modeChars[7-adder])
    	{
    		otherRead = true;
    	}
    	
    	if ('w' == modeChars[8-adder])
    	{
    		otherWrite = true;
    	}
    	
    	if ('x' == modeChars[9-adder])
    	{
    		otherExecute = true;
    	}
    	
    	if ('T' == modeChars[9-adder])
    	{
    		setStickyBit = true;
    	}
    	
    	if ('t' == modeChars[9-adder])
    	{
    		setStickyBit = true;
    		otherExecute = true;
    	}
    }
    
    /**
     * Returns the file type name.
     */
    public String getFileTypeName()
    {
    	return fileTypeName(fileType);
    }
    
    /**
     * Determines if this RemoteFileEntry is a directory or not.
     */
    public boolean isDirectory()
    {
	    // Decided through the type character, so only DIRECTORY_TYPE counts.
	    if ('d' == fileTypeChar(fileType))
	    {
	    	return true;
	    }
	    
	    return false;
    }
    
    /**
     * Return a file type name that a file mode corresponds to.
     * @param mode file mode as an int.
     * @return String a name corresponding to a typeof file represented by mode.
     */
    private static String fileTypeName(int mode)
    {
        // Unlisted codes, including 0 and 0170000, give "Unknown".
        String str = "Unknown";

        switch(mode & FILE_TYPE_MASK)
        {
            case FIFO:
                str = "fifos";
                break;
            case CHARACTER_SPECIAL:
                str = "character special";
                break;
            case MULTIPLEXOR_SPECIAL:
                str = "multiplexor special";
                break;
            case DIRECTORY_TYPE:
                str = "directory";
                break;
            case BLOCK_SPECIAL:
                str = "block special";
                break;
            case REGULAR_TYPE:
                str = "regular file";
                break;
            case NETWORK_SPECIAL:
                str = "network special";
                break;
            case SYMBOLIC_LINK:
                str = "symbolic link";
                break;
            case SOCKET:
                str = "socket";
                break;
            case DOOR:
                str = "door";
                break;
            case WHITEOUT:
                str = "whiteout";
                break;
        } 

        return str;
    }
    
	/**
	 * Determine if a String contains only digits.
	 * @param str String to be tested.
	 * @return boolean where true indicates a String
	 * that contains only digits.
	 */
	private boolean isNumeric(String str) {
		// Reads the default-charset bytes, not chars, and a null string throws
		// NullPointerException here. An empty string counts as numeric. Digits 8 and 9 pass here
		// but make the base-8 parse in the constructors throw NumberFormatException.
		boolean isNumber = true;
		byte[] bytes = str.getBytes();
		
		for(int i = 0; i < bytes.length; i++) {
			if(!Character.isDigit((char)bytes[i])) {
				isNumber = false;
				break;
			}
		}
						
		return isNumber;
	}
	
	public String toString()
	{
		// Prints the mode both as getModeCode and as getModeString. The pending flags are not
		// included.
		return new StringBuffer()
					  .append("fileName: ").append(fileName).append("\n")
					  .append("size: ").append(size).append("\n")
					  .append("group: ").append(group).append("\n")
					  .append("owner: ").append(owner).append("\n")
					  .append("fileTypeName: ").append(getFileTypeName()).append("\n")
					  .append("ModeIntEncoded: ").append(getModeCode()).append("\n")
					  .append("ModeStrEncoded: ").append(getModeString()).append("\n")
					  .append("ownerRead: ").append(ownerRead).append("\n")
					  .append("ownerWrite: ").append(ownerWrite).append("\n")
					  .append("ownerExecute: ").append(ownerExecute).append("\n")
					  .append("groupRead: ").append(groupRead).append("\n")
					  .append("groupWrite: ").append(groupWrite).append("\n")
					  .append("groupExecute: ").append(groupExecute).append("\n")
					  .append("otherRead: ").append(otherRead).append("\n")
					  .append("otherWrite: ").append(otherWrite).append("\n")
					  .append("otherExecute: ").append(otherExecute).append("\n")
					  .append("setUID: ").append(setUID).append("\n")
					  .append("setGID: ").append(setGID).append("\n")
					  .append("setStickyBit: ").append(setStickyBit).append("\n")
					  .append("accessDate: ").append(accessDate).append("\n")
					  .append("modifiedDate: ").append(modifiedDate).append("\n")
					  .append("updatePerms: ").append(updatePerms).append("\n")
					  .append("updateOwner: ").append(updateOwner).append("\n")
					  .append("updateGroup: ").append(updateGroup).append("\n")
					  .append("updateAccessDate: ").append(updateAccessDate).append("\n")
					  .append("updateModifiedDate: ").append(updateModifiedDate).append("\n")
					  .append("updateFileName: ").append(updateFileName).append("\n")
					  .toString();
	}
	
	public static void main(String[] argv)
	{
		// Mode "177666" is octal 0177666. Its type bits (0170000) have no letter, all three
		// special bits are set, and the permissions are 0666. So it prints "?rwSrwSrwT" and code
		// 177666.
		RemoteFileEntry entry = new RemoteFileEntry("177666","test.txt","121313k","rootgrp","root", new Date(), new Date(), false, false, false, false, false, false, true, true);
		
		System.out.println(entry);
	}
}
