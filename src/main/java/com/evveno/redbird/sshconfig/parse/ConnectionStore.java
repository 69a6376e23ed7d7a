package com.evveno.redbird.sshconfig.parse;

import com.evveno.dictionary.FileCharScanner;
import com.evveno.dictionary.StringScanner;
import com.evveno.redbird.config.ConnectionSession;
import com.evveno.shell.AccessDeniedException;
import com.evveno.util.EncryptedProperties;
import com.evveno.util.RedbirdFileStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeMap;

/**
 * Keeps connection entries in a static TreeMap keyed by Integer and writes the whole set,
 * encrypted, to "redbird.conf" after every change. All state is static, so there is one store per
 * class loader.
 */
public class ConnectionStore
{
	//the shared cipher key
	private static byte[] cipherKey = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '!' };
	
	//the tree of connection entries
	private static TreeMap entries = new TreeMap();
	
	/**
	 * The last identifier assigned to an entry.
	 */
	private static int nextId = 0;
	
	/**
	 * The entry leaves the map before the save and stays removed if save throws.
	 */
	public static void removeEntry(Integer key) throws IOException
	{
		entries.remove(key);
		save();
	}
	
	public static void putEntry(Integer key, ConnectionSession entry) throws IOException
	{
		/*
		 * If the key is "-1", this indicates that a new entry is being added,
		 * so create a new key that is 1 higher.
		 */
		Integer realKey = key;
		Object previous = null;
		
		if (key.intValue() == -1)
		{
			// nextId is bumped before the save, so a failed add still uses up the number. With
			// nextId 2 the new key is 3.
			nextId++;
			realKey = new Integer(nextId);
			
			entries.put(realKey, entry);
		}
		else
		{
			previous = entries.put(key, entry);
		}
		
		// On failure the entry under realKey, which for a new entry is the key just generated, is
		// removed, or an updated entry gets its previous value back.
		try
		{
			save();
		}
		catch (IOException ioe)
		{
			/*
			 * An exception occurred trying to save, so undo the change.
			 */
			if (previous != null)
			{
				entries.put(realKey, previous);
			}
			else
			{
				entries.remove(realKey);
			}
			throw ioe;
		}
	}
	
	/**
	 * Reloads from disk on each call, then returns the static map itself rather than a copy.
	 */
	public static TreeMap getEntries() throws IOException
	{
		load();
		
		return entries;
	}
	
	public static void setEntries(TreeMap map) throws IOException
	{
		/*
		 * ONLY non-null values are valid.
		 */
		if (map != null)
		{
			// With 3 entries nextId becomes 3, so the next new entry gets key 4.
			nextId = map.size();
			
			ConnectionStore.entries = map;
		}
		
		// A null map still causes the current entries to be saved. If the save fails, the store is
		// emptied and nextId set to 0, whatever they held before.
		try
		{
			save();
		}
		catch (IOException ioe)
		{
			entries = new TreeMap();
			nextId = 0;
			
			throw ioe;
		}
	}
	
	/**
	 * Entries are written in ascending key order and parsed first, so text the parser rejects is
	 * not written.
	 */
	private static void save() throws IOException
	{
		OutputStream out = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try
		{
			int i = 0;
			ConnectionSession session = null;
			
			/*
			 * Serialize ConnectionSession objects into a format that the parser
			 * understands.
			 */
			ConnectionSession[] sessions = (ConnectionSession[]) entries.values().toArray(new ConnectionSession[0]);
			
			for (i=0; i < sessions.length; i++)
			{
				session = sessions[i];
				
				baos.write(session.serialize().getBytes());
			}
			
			/*
			 * Now, parse the serialized data so that any parse errors
			 * are caught before the configuration is saved.
			 */
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			
			ConfigLexer cl = new ConfigLexer();
			GrammarTables rts = new GrammarTables();
			FileCharScanner cc = new FileCharScanner(bais,false);
			ConfigTokens tkns = new ConfigTokens(cl,cc);
			ConfigParserActions cpa = new ConfigParserActions(rts,tkns);
			
			cpa.parse();
			
			if (cpa.hasMatched() || cpa.isDone())
			{
				throw new IOException(cpa.errors.toString());
			}
			
			// The file is opened only after the parse check, so a rejected configuration leaves
			// the existing file as it was.
			out = RedbirdFileStore.openOutputStream("redbird.conf");
			
			/*
			 * Now, store the new, encrypted and ready to save value
			 */
			EncryptedProperties.store(out, new String(cipherKey), "SSHBlowfish", new String(baos.toByteArray()));
		}
		finally
		{
			// Close errors are printed, not thrown, so the save still returns normally.
			try
			{
				if (out != null)
				{
					out.flush();
					out.close();
				}
			}
			catch (IOException ioe)
			{
				//error when closing stream - print stack trace for debugging
				ioe.printStackTrace();
			}
		}
	}
	
	/**
	 * A missing file or a null stored value leaves the in-memory map unchanged.
	 */
	private static void load() throws IOException
	{
		InputStream in = null;
		
		try
		{
			//open a stream to the configuration file
			in = RedbirdFileStore.openInputStream("redbird.conf");
	
			//has the configuration file been created yet?
			if (in != null)
			{
				try
				{
					//load the encrypted property from the file
					String data = EncryptedProperties.load(in, new String(cipherKey));
					
					//was any data stored?
					if (data != null)
					{
						//set stream to return raw configuration data
						ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());
						
						ConfigLexer cl = new ConfigLexer();
						GrammarTables rts = new GrammarTables();
						FileCharScanner cc = new FileCharScanner(bais,false);
						ConfigTokens tkns = new ConfigTokens(cl,cc);
						ConfigParserActions cpa = new ConfigParserActions(rts,tkns);
						
						cpa.parse();

						// The throw comes before the map is cleared, so a file that fails to parse
						// leaves the current entries in place.
						if (cpa.hasMatched() || cpa.isDone())
						{
							throw new IOException(cpa.errors.toString());
						}
						
						ConnectionSession[] entries = (ConnectionSession[]) cpa.connections.toArray(new ConnectionSession[0]);
						
						ConnectionStore.entries.clear();
						
						int i=0;
						ConnectionSession entry;
						
						for (i=0; i<entries.length; i++)
						{
							entry = entries[i];
							
							// Loaded keys are renumbered 0 to n-1 in parse order. With 3 entries
							// nextId ends at 2 and the next new key is 3.
							ConnectionStore.entries.put(new Integer(i), entry);
							
							ConnectionStore.nextId = i;
						}
					}
				}
				catch (AccessDeniedException ade)
				{
					//rethrow as an IOException
					throw new IOException(ade.getMessage());
				}
			}
		}
	   finally
	   {
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException ioe)
			{
				//error when closing stream - print stack trace for debugging
				ioe.printStackTrace();
			}
	   }
	}
	
    /**
     * Takes raw configuration data and "validates" it by running the parser
     * over the data.
     * @param data String The raw configuration data to validate.
     * @throws IOException Throws an IOException if the raw configuration data was invalid
     * (containing invalid syntax according to the parser).
     */
    public static void validateData(String data) throws IOException
    {
		// Runs the same parser as load and save without touching the stored entries.
		ConfigLexer cl = new ConfigLexer();
		GrammarTables rts = new GrammarTables();
		//set stream to return raw configuration data
		StringScanner dataIn = new StringScanner(data);
		ConfigTokens tkns = new ConfigTokens(cl,dataIn);
		ConfigParserActions cpa = new ConfigParserActions(rts,tkns);
		
		cpa.parse();
		
		if (cpa.hasMatched() || cpa.isDone())
		{
			throw new IOException(cpa.errors.toString());
		}
    }
    
    /**
     * Tries to convert a String to a number.
     * @param value String The string to check.
     */
    public static void checkNumber(String value)
    {
		try
		{
		   	//try to convert the string to a number
		   	Double.valueOf(value);
		}
		catch (NumberFormatException nfe)
		{
			//invalid numbers are ignored
		}
    }
    
    public static void parseLine(String value)
    {
		HostOrIpLexer hostOrlexer = new HostOrIpLexer();
		LexerTables rts = new LexerTables();
		
		//set stream to return raw configuration data
		StringScanner dataIn = new StringScanner(value);
		
		HostOrIpParser lexer = new HostOrIpParser(hostOrlexer, dataIn);
		HostOrIpChecker checker = new HostOrIpChecker(rts, lexer);
		
		//run parser
		checker.parse();
		
		if (checker.hasMatched())
		{
		}
		
		if (checker.isDone())
		{
		}
	}
}
