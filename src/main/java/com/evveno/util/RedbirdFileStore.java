package com.evveno.util;

import util.FileCreator;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import ui.ResourceLoader;

/**
 * Keeps files under user.home/.redbird. Each lookup tries the local directory first, then
 * ResourceLoader, then opens or creates the file directly.
 */
public class RedbirdFileStore 
{
	
	// names of files to open
	public static final String LICENSE_FILE_NAME = "redbird.lic";
	public static final String PROPERTIES_FILE_NAME = "redbird.properties";
	public static final String CONF_FILE_NAME = "redbird.conf";
	public static final String KNOWN_HOSTS_FILE_NAME = "known_hosts";
	public static final String KNOWN_HOSTS2_FILE_NAME = "known_hosts2";
        
	/**
	 * Returns the directory where the configuration files are stored. 
	 * @return configuration files directory
	 */
	public static File getConfigDir() throws IOException
	{
            String userHome = System.getProperty("user.home");

            InputStream is = null;
    	
            try
            {
                // first check if we can open from the local config directory
                is = RedbirdFileStore.openLocalInputStream(CONF_FILE_NAME);
                // openLocalInputStream creates the directory and an empty file when missing. It
                // returns null only when user.home does not exist or the directory cannot be made.
                if( is != null )
                {
                    // local config directory works.
                    return ( new File(userHome + File.separatorChar + ".redbird" + File.separatorChar ) );
                }

                File confDir = null;
                try
                {
                    URLConnection urlConn = ResourceLoader.openResource(userHome + File.separatorChar + ".redbird" + File.separatorChar, CONF_FILE_NAME);
                    is = urlConn.getInputStream();
                    
                    if( is != null)
                    {
                        confDir = new File(userHome + File.separatorChar + ".redbird" + File.separatorChar );
                        if (confDir.exists()) return confDir;
                    }
                }
                catch (FileNotFoundException e)
                {
                    // try from home directory
                    File homeDirectory = new File(userHome);
                    confDir = new File(homeDirectory, ".redbird");
                    confDir.mkdir();
                    File f = new File(confDir, CONF_FILE_NAME);
                    is = new FileInputStream(f);
                }

                if( is == null ) throw new FileNotFoundException(CONF_FILE_NAME);
                return confDir;
            }
            finally
            {
                try 
                { 
                    // The stream only shows that the configuration file can be opened; it is
                    // closed here, and the caller gets the directory.
                    if( is != null ) is.close(); 
                } 
                catch( IOException e ) { e.printStackTrace(); }
            }
	}
    
    /**
	 * Opens a local (user.home+.redbird) file and if cannot be opened return null
	 * @return file input stream for local file or null
	 */
	private static InputStream openLocalInputStream( String fileName) throws IOException
	{
		String userHome = System.getProperty("user.home");
		InputStream is = null;
		File homeDirectory = new File(userHome);
		if(homeDirectory.exists())
		{
			File confDir = new File(homeDirectory, ".redbird");
			if( !confDir.exists() ) confDir.mkdir();
			if( confDir.exists() )
			{
				File f = new File(confDir, fileName);		
				// Creating an empty file means a first read sees an empty stream rather than
				// FileNotFoundException.
				if( !f.exists() ) f.createNewFile();
                                
                                is = new FileInputStream(f);
			}
		}
		
		return is;
	}
	
    /**
	 * Returns a local (user.home+.redbird) file, creating it if needed
	 * @return local file or null
	 */
	private static File getLocalFile( String fileName ) throws IOException
	{
		String userHome = System.getProperty("user.home");
		File f = null;
		File homeDirectory = new File(userHome);
		if(homeDirectory.exists())
		{
			File confDir = new File(homeDirectory, ".redbird");
			if( !confDir.exists() ) confDir.mkdir();
			if( confDir.exists() )
			{
				f = new File(confDir, fileName);		
				// After this line the file exists, so null is returned only when user.home is
				// missing or the directory could not be made.
				if( !f.exists() ) f.createNewFile();
			}
		}		
		return f;
	}
	
	/**
	 * Opens an input stream for a file in the file store.
	 * @param fileName - name of file to open
	 * @return InputStream for file
	 */
	public static InputStream openInputStream(String fileName) throws IOException
	{
		InputStream is = null;
		String userHome = System.getProperty("user.home");
		
		// first check if we can open from the local config directory
		is = RedbirdFileStore.openLocalInputStream(fileName);
		if( is != null )
		{
			// local file works.  send them the stream
			return is;
		}
		
		try
		{
                        URLConnection urlConn = ResourceLoader.openResource(userHome + File.separatorChar + ".redbird" + File.separatorChar, fileName);
                        urlConn.setDoInput(true);
                        is = urlConn.getInputStream();
		}
		catch (FileNotFoundException e)
                {
			// try from home directory
			File homeDirectory = new File(userHome);
			File configDir = new File(homeDirectory, ".redbird");
			configDir.mkdir();
			File f = new File(configDir, fileName);
			try
			{
				is = new FileInputStream(f);
			}
			catch( FileNotFoundException fe )
			{
				// create file and try again
                            FileCreator.createFile(f);
				is = new FileInputStream(f);
			}
                }

		// The caller owns the returned stream and must close it.
		if( is == null ) throw new FileNotFoundException(fileName);
		return is;
	}
        
		
	/**
	 * Returns a file in the file store.
	 * @param fileName
	 * @return file
	 */
	public static File getFile( String fileName) throws IOException
	{
		File file = null;
		String userHome = System.getProperty("user.home");
		
		// first check if we can open from the local config directory
		file = RedbirdFileStore.getLocalFile(fileName);
		// getLocalFile creates the file when absent, so the later branches run only when the local
		// directory is unusable.
		if( file != null )
		{
			// local file found
			return file;
		}
		
		try
		{
			URLConnection urlConn = ResourceLoader.openResource(userHome + File.separatorChar + ".redbird" + File.separatorChar, fileName);
			urlConn.setDoInput(true);
			InputStream is = urlConn.getInputStream();
			if( is != null)
			{
				// The stream is opened only to show that the resource is readable, and it is
				// closed at once.
				try{ is.close(); } catch( IOException e ) { }
				file = new File(userHome + File.separatorChar + ".redbird" + File.separatorChar, fileName);
				return file;
			}
		}
		catch (FileNotFoundException e) 
		{
			// try from home directory
			InputStream is = null;
			File homeDirectory = new File(userHome);
			File configDir = new File(homeDirectory, ".redbird");
			configDir.mkdir();
			File f = new File(configDir, fileName);
			try
			{
				is = new FileInputStream(f);
			}
			catch( FileNotFoundException fe )
			{
				// create file and try again
                            FileCreator.createFile(f);
				is = new FileInputStream(f);
			}
			
			if( is != null)
			{
				try{ is.close(); } catch( IOException ex ) { }
				return f;
			}
		}

		// Reached only when the resource yields a null stream without throwing.
		throw new FileNotFoundException(fileName);
	}
	
	
	/**
	 * Returns output stream for file in file store.
	 * @param fileName - name of file to write to
	 * @return OutputStream for file
	 */
	public static OutputStream openOutputStream(String fileName) throws IOException
	{
		OutputStream os = null;
		String userHome = System.getProperty("user.home");
		
		// first check if we can open local
		File file = getLocalFile(fileName);
		if( file != null )
		{
			// FileOutputStream replaces any existing contents of the file.
			os = new FileOutputStream(file);
			return os;
		}
		
		try
		{
			URLConnection urlConn = ResourceLoader.openResource(userHome + File.separatorChar + ".redbird" + File.separatorChar, fileName);
			urlConn.setDoOutput(true);
			os = urlConn.getOutputStream();
		}
		catch (FileNotFoundException e) 
		{
			// try from home directory
			File homeDirectory = new File(userHome);
			File configDir = new File(homeDirectory, ".redbird");
			configDir.mkdir();
			File f = new File(configDir, fileName);				
			os = new FileOutputStream(f);
		}
		
		if( os == null ) throw new FileNotFoundException(fileName);
		
		return os;
	}
}
