package com.evveno.kex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maintains a list of known hosts and their trusted public keys.
 */

public class KnownHosts
{
	/**
	 * Every trimmed line, comments included, is kept so saveToFile writes them back; addHost and
	 * removeHost change only this list, never hostKeys.
	 */
	ArrayList lines = new ArrayList();
	InputStream input;
	
	String hostName;
	String keyType;
	boolean hasError = false;
	
	com.evveno.crypto.key.PublicKey publicKey;
	boolean loaded = false;
	HashMap hostKeys = new HashMap();
	
	/**
	 * Loads the KnownHost file into memory indexing hostnames and keys.
	 * 
	 * @param input Stream to deserialise known hosts from
	 * @throws HostKeyException If reading the stream fails.
	 */
	
	public KnownHosts(InputStream input) throws HostKeyException
	{
		try
		{
			String line;
			this.input = input;
			
			BufferedReader br = 
				new BufferedReader(
					new InputStreamReader(
						input));
			
			while((line = br.readLine()) != null)
			{
				line = line.trim();
				
				lines.add(line);
				
				// Ignore empty line or comment #...
				
				if(line.equals("") || line.charAt(0) == '#')
					continue;
					
				// The host is the text before the first space and the rest is the key entry; a
				// line with no space is ignored.
				int s = line.indexOf(' ');
				
				if(s > 0)
				{
					String host = line.substring(0, s);
					InputStream in = 
						new ByteArrayInputStream(
							line.substring(s+1).getBytes());
					
					// A line that fails to parse is logged and skipped, and loading continues with
					// the next line.
					try
					{
						HostKeyParser parser = new HostKeyParser();
					    parser.parse(in);	
						
						keyType = parser.getKeyType();		
						HostKeyInfo info = HostKeyInfo.forType(keyType);
						info.setPublicKey(parser.getPublicKey());
						
						// A later line for the same host replaces the earlier entry.
						hostKeys.put(host, 
							new String[] { keyType, new String(com.evveno.util.ByteCodec.encode(info.getEncoded())) });
					}
					catch(Throwable t)
					{
						t.printStackTrace();
					}
				}
			}
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
			
			throw new HostKeyException(
				"Known Host Lookup failed on read!");
		}
		finally
		{
			// The caller's stream is closed whether reading succeeded or not.
			if(input != null)
				try
				{
					input.close();
				}
				catch(IOException ie)
				{
					ie.printStackTrace();
				}
		}
		
		// Only this constructor sets loaded, so getHostKeys returns null for a single-host
		// instance.
		loaded = true;
	}
	
	/**
	 * Loads the KnownHost file into memory for a specific host name.
	 * 
	 * @param input Stream to deserialise known hosts from
	 * @param hostName Host whose key is looked up
	 * @throws HostKeyException If reading the stream fails.
	 */
	
	public KnownHosts(InputStream input, String hostName) throws HostKeyException
	{
		try
		{
			String line;
			this.input = input;
			
			BufferedReader br = 
				new BufferedReader(
					new InputStreamReader(
						input));
		
			while((line = br.readLine()) != null)
			{
				line = line.trim();
				
				lines.add(line);
				
				// Ignore empty line or comment #...
				
				if(line.equals("") || line.charAt(0) == '#')
					continue;
				
				int s = line.indexOf(' ');
				
				// Every matching line is parsed; the last one that parses supplies the key, and
				// hasError stays true once any match fails.
				if((s > 0) && line.substring(0, s).equals(hostName))
				{		
					InputStream in = 
						new ByteArrayInputStream(
							line.substring(s+1).getBytes());
					
					try
					{
						HostKeyParser parser = new HostKeyParser();
					    parser.parse(in);	
						
						keyType = parser.getKeyType();		
						publicKey = parser.getPublicKey();
					}
					catch(Throwable t)
					{
						t.printStackTrace();
						hasError = true;
					}
				}
			}
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
			
			throw new HostKeyException(
				"Known Host Lookup failed on read!");
		}
		finally
		{
			if(input != null)
				try
				{
					input.close();
				}
				catch(IOException ie)
				{
					ie.printStackTrace();
				}
		}
	}
	
	/**
	 * Creates a HashMap of all host keys and there associated 
	 * encoded key data. The values of the HashMap will always
	 * return a String[] containing the key type and the encoded
	 * base64 public key representation.
	 * 
	 * @return A HashMap or NULL if not all hosts were loaded
	 */
	
	public HashMap getHostKeys()
	{
		if(!loaded)
			return null;
		
		return hostKeys;
	}
	
	/**
	 * Check presence of error.
	 * 
	 * @return true if the host's key could not be parsed
	 */
	
	public boolean hasError()
	{
		return hasError;
	}
	
	/**
	 * Get the current key data as a Base64 MIME encoded String.
	 */
	
	public String getEncodedKey()
	throws KeyNotFoundException, HostKeyException
	{
		// Null when no line for the host parsed, or when the all-hosts constructor was used.
		if(publicKey==null)
			return null;
		
		HostKeyInfo pub;
		pub = HostKeyInfo.forType(keyType);		
		pub.setPublicKey(publicKey);
	
		return new String(com.evveno.util.ByteCodec.encode(pub.getEncoded()));
	}
	
	public com.evveno.crypto.key.PublicKey getPublicKey()
	{
		return publicKey;
	}
	
	/**
	 * Adds the Public key and its associated Address to the known hosts.
	 * @param publicKey Public Key of host to add
	 * @param address Address (IP) of host to add
	 * @throws KeyNotFoundException If the key could not be found
	 * @throws HostKeyException On any invalid host key data.
	 */
	 
	public void addHost(com.evveno.crypto.key.PublicKey publicKey, String address)
	throws KeyNotFoundException, HostKeyException
	{
		publicKey.check();
		
		InetAddress ia = null;
		String result = null;
		
		if(address==null || address.length()==0)
			throw new HostKeyException(
				"Host Address is required '" + address + "'!");
		else try
		{
			ia = InetAddress.getByName(address);
		}
		catch(UnknownHostException ue)
		{
			throw new HostKeyException(
				"Unknown Host Address '" + address + "'!");
		}
		
		// The key string is built with the resolved host name, then prefixed by the address
		// exactly as given, which is what removeHost matches against.
		HostKeyParser parser = new HostKeyParser(
			publicKey, "", ia.getHostName());
			
		result = parser.toKeyString(false).trim();
		result = address + " " + result;
		
		lines.add(result);
	}
	
	/**
	 * Removes the host keys whose address is exactly the given one.
	 * @param host Host name or address to remove
	 */
	
	public void removeHost(String host)
	{
		ArrayList kept = new ArrayList(lines.size());
		String[] hostLines = (String[])lines.toArray(new String[0]);
		
		for(int i=0;i<hostLines.length;i++)
		{
			if(hostLines[i] != null
				&& !hostLines[i].startsWith(host + " "))
				kept.add(hostLines[i]);
		}
		
		lines = kept;
	}
	
	/**
	 * Save the known hosts list to the specified file.
	 */
	
	public void saveToFile(File file) throws HostKeyException
	{
		FileWriter fw = null;
		BufferedWriter bw= null;
		
		try
		{
			// FileWriter replaces the whole previous content of the file.
			fw = new FileWriter(file);
			bw = new BufferedWriter(fw);
			
			String[] hostLines = (String[])lines.toArray(new String[0]);
			
			for(int i=0;i<hostLines.length;i++)
				if(hostLines[i] != null)
				{
					bw.write(hostLines[i], 0, hostLines[i].length());
					bw.newLine();
				}
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
			
			throw new HostKeyException(
				"Known Host Save to file failed on write!");
		}
		finally
		{
			if(bw != null)
				try
				{
					// Buffered lines are flushed before closing so none are lost.
					bw.flush();
					bw.close();
					bw = null;
				}
				catch(IOException ie)
				{
					ie.printStackTrace();
				}
			
			if(fw != null)
				try
				{
					fw.close();
					fw = null;
				}
				catch(IOException ie)
				{
					ie.printStackTrace();
				}
		}
	}
}
