package com.evveno.util;

import com.evveno.shell.AccessDeniedException;
import com.evveno.shell.SymmetricCipher;
import com.evveno.security.digest.Digest;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class EncryptedProperties
{
    public static final String HASH_KEY = "EncryptedProperties.hash";
    public static final String CIPHER_KEY = "EncryptedProperties.cipher";
    public static final String CONTENTS_KEY = "EncryptedProperties.contents";
    public static final String SIZE_KEY = "EncryptedProperties.size";
    public static final String HEADER_COMMENT = "Sealed with RedBird EncryptedFiles";
    
    public synchronized static String load(InputStream in, String password) throws AccessDeniedException, IOException
    {
        Properties props = new Properties();
        props.load(in);
        String hash = props.getProperty(HASH_KEY);
        String cipher = props.getProperty(CIPHER_KEY);
        String contents = props.getProperty(CONTENTS_KEY);
        String size = props.getProperty(SIZE_KEY);
        if(size == null)
            return decryptLegacy(hash, cipher, contents, password);
        else
            return verifyAndDecrypt(hash, cipher, contents, size, password);
    }
    
    public synchronized static String verifyAndDecrypt(String hash, String cipher, String contents, String size, String password) throws AccessDeniedException, IOException
    {
        if(hash == null && cipher == null && contents == null && size == null)
            return null;
        
        int msgLengthSize = Integer.parseInt(size);
        
        //b64 decode the hash and the contents
        byte[] b64hash = ByteCodec.decode(hash.getBytes());
        byte[] b64contents = ByteCodec.decode(contents.getBytes());
        
        //instantiate the Cipher
        SymmetricCipher c = SymmetricCipher.getInstance(cipher);
        if(c == null)
            throw new IOException("Unknown cipher '"+cipher+"'");
        
        c.setKey(hash + password);
        c.decrypt(b64contents, 0, b64contents, 0, b64contents.length);
        
        byte[] data = new byte[msgLengthSize];
        System.arraycopy(b64contents, 0, data, 0, msgLengthSize);
        
        //calculate MD5 of the contents and check it against the hash
        Digest md5;
        byte[] digest;
        try
        {
            md5 = Digest.getInstance("MD5");
            md5.update(data);
            digest = md5.digest();
        }
        catch(Exception nsae)
        {
            IOException ioe = new IOException("MD5 not implemented, can't generate session-id");
            throw ioe;
        }
        
        for(int i = 0; i < b64hash.length; i++)
        {
            if(b64hash[i] != digest[i])
                throw new AccessDeniedException("Access denied");
        }
        
        //if we got this far then we're good and ready to return contents...
        return new String(data);
    }
    
    public synchronized static void store(OutputStream out, String password, String cipher, String propString) throws IOException
    {
        //the encrypted text looks like this:
        //  length + "AAA" + propString
        //  AAA being our "InsertHere" marker.
        //get our own (reusable instance) of the cipher
        Properties props = new Properties();
        SymmetricCipher c = SymmetricCipher.getInstance(cipher);
        if(c == null)
            throw new IOException("Unknown cipher '"+cipher+"'");
        
        //The resultant properties files will contain the following:
        //EncryptedProperties.hash, EncryptedProperties.cipher,
        //and EncryptedProperties.contents
        
        //Start with the length, the insertHere delimiter, and the plaintext contents
        String unencryptedString = "" + propString.getBytes().length + "AAA" + propString;
        byte[] contents = propString.getBytes();
        
        //1.  Generate the MD5 audit code of the plaintext contents
        Digest audit;
        try
        {
            audit = Digest.getInstance("MD5");
            audit.update(contents);
            contents = audit.digest();
        }
        catch(Exception nsae)
        {
            IOException ioe = new IOException("MD5 not implemented, can't generate session-id");
            throw ioe;
        }
        
        //2.  b64encode the audit
        byte[] b64hash = ByteCodec.encode(contents);
        String hash = new String(b64hash);
        
        //3.  Pad the contents to the cipher block size
        int blockSize = c.getBlockSize();
        int prePadContentsLength = unencryptedString.getBytes().length;
        int length = (prePadContentsLength + (blockSize - prePadContentsLength % blockSize));
        byte[] prePadding = new byte[length];
        System.arraycopy(unencryptedString.getBytes(),0,prePadding,0,unencryptedString.getBytes().length);
        
        //now cipher the padded contents, keyed with the audit and the password
        byte[] afterCipher = new byte[prePadding.length];
        c.setKey(hash + password);
        c.encrypt(prePadding, 0, afterCipher, 0, afterCipher.length);
        
        //then base 64 encode the encrypted contents
        byte[] b64FinalContents = ByteCodec.encode(afterCipher);
        
        props.put(HASH_KEY,new String(b64hash));
        props.put(CIPHER_KEY,cipher);
        props.put(CONTENTS_KEY,new String(b64FinalContents));
        props.save(out, HEADER_COMMENT);
        
        //don't forget to flush the stream
        out.flush();
    }
    
    
    private static synchronized String decryptLegacy(String hash, String cipher, String contents, String password) throws AccessDeniedException, IOException
    {
        if(hash == null && cipher == null && contents == null)
            return null;
        
        //b64 decode the hash and the contents
        byte[] b64hash = ByteCodec.decode(hash.getBytes());
        byte[] b64contents = ByteCodec.decode(contents.getBytes());
        
        //instantiate the Cipher
        SymmetricCipher c = SymmetricCipher.getInstance(cipher);
        if(c == null)
            throw new IOException("Unknown cipher '"+cipher+"'");
        
        c.setKey(hash + password);
        c.decrypt(b64contents, 0, b64contents, 0, b64contents.length);
        
        byte[] InsertHere = "AAA".getBytes();
        int insertHereLoc = ByteArrays.indexOf(b64contents, 0, b64contents.length, InsertHere, 0, InsertHere.length, 0);
        
        //a wrong password leaves no marker, or no length in range before it
        if(insertHereLoc < 0)
            throw new AccessDeniedException("Access denied");
        byte[] encodedLength = new byte[insertHereLoc];
        System.arraycopy(b64contents, 0, encodedLength, 0, insertHereLoc);
        
        int msgLengthSize;
        try
        {
            msgLengthSize = Integer.parseInt(new String(encodedLength));
        }
        catch(NumberFormatException nfe)
        {
            throw new AccessDeniedException("Access denied");
        }
        if(msgLengthSize < 0 || msgLengthSize > b64contents.length - insertHereLoc - InsertHere.length)
            throw new AccessDeniedException("Access denied");
        
        byte[] data = new byte[msgLengthSize];
        System.arraycopy(b64contents, insertHereLoc + InsertHere.length, data, 0, msgLengthSize);
        
        //calculate MD5 of the contents and check it against the hash
        Digest md5;
        byte[] digest;
        try
        {
            md5 = Digest.getInstance("MD5");
            md5.update(data);
            digest = md5.digest();
        }
        catch(Exception nsae)
        {
            IOException ioe = new IOException("MD5 not implemented, can't generate session-id");
            throw ioe;
        }
        
        for(int i = 0; i < b64hash.length; i++)
        {
            if(b64hash[i] != digest[i])
                throw new AccessDeniedException("Access denied");
        }
        
        //if we got this far then we're good and ready to return contents...
        return new String(data);
    }
    
    public static void main(String args[])
    {
            try
            {
                EncryptedProperties.store(new FileOutputStream("C:\\fooprops"),"foobar","SSH2CipherAES/CFB","2.5");
                System.out.println(EncryptedProperties.load(new FileInputStream("C:\\fooprops"),"foobar"));       
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    }    
}
