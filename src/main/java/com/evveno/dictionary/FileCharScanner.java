package com.evveno.dictionary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
* Reads a text stream into the CharScanner buffer.
* When detectBom is set, characters are read as two bytes and a leading
* 0xFF 0xFE or 0xFE 0xFF byte order mark selects the byte order and is skipped.
* Otherwise every byte is read as one character.
*/
public class FileCharScanner extends CharScanner {
    public File file;
    public FileInputStream fileStream;
    public PushbackInputStream pushbackStream;
    /**
     * Ensures the byte order mark check runs only on the first readChar.
     */
    public boolean firstRead;
    public boolean detectBom;
    public boolean bigEndian;
    public int readCount = 0;
    
    /**
    * @param fileName path of the file to read
    * @param detectBom read double-byte characters and detect a byte order mark
    */
    public FileCharScanner(String fileName, boolean detectBom) throws FileNotFoundException {
        firstRead = true;
        this.detectBom = detectBom;
        // When true, readDoubleByte puts the first byte in the low eight bits. Example: bytes 0x41
        // 0x00 give 'A'.
        bigEndian = true;
        file = new File(fileName);
        fileStream = new FileInputStream(file);
        pushbackStream = new PushbackInputStream(fileStream);
    }
    
    public FileCharScanner(InputStream inputStream, boolean detectBom) {
        firstRead = true;
        this.detectBom = detectBom;
        bigEndian = true;
        pushbackStream = new PushbackInputStream(inputStream);
    }
    
    /**
    * Reads one byte from the input stream, stores in first eight low bits of char.
    */
    public boolean readRawByte() {
        int b0;
        
        try {
            // -1 marks end of stream. An I/O exception also returns false, so it cannot be told
            // apart from end of input.
            if ((b0 = pushbackStream.read()) == -1) {
                return false;
            }
            // read() yields 0-255, so the char holds an unsigned byte.
            currentChar = (char)b0;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
    * Reads two consecutive bytes from the stream and stores in the char, respecting the endianness.
    */
    public boolean readDoubleByte() {
        char b0;
        // If the second byte is missing, false is returned and the first byte is lost.
        if (!readRawByte()) { return false; }
	b0 = currentChar;
	if (!readRawByte()) { return false; }
        
        if (bigEndian) {
            currentChar = (char)((currentChar<<8) | b0);
        }else {
            currentChar = (char)((b0<<8) | currentChar);
        }
        return true;
    }
    
    /**
    * Reads the next character, checking for a byte order mark on the first read.
    */
    public boolean readChar() {
        char b0;
        
        if (firstRead && detectBom) {
            firstRead = false;
            if (!readRawByte()) { return false; }
	    b0 = currentChar;
	    if (!readRawByte()) { return false; }
            // A mark is consumed here, and the first real character is returned in its place.
            if ((b0 == 0xff) && (currentChar == 0xfe)) {
                bigEndian = true;
                return readDoubleByte();
            }else if ((b0 == 0xfe) && (currentChar == 0xff)) {
                bigEndian = false;
                return readDoubleByte();
            }else {
                // Two non-mark bytes form one char with the second byte high. Example: 0xFF 0x41
                // gives 0x41FF.
                currentChar = (char)((currentChar<<8) | b0);
                return true;
            }
        }else if (detectBom) {
            // After the first read, every character takes two bytes.
            return readDoubleByte();               // Assume double byte chars
        }else {
            return readRawByte();
        }
    }
}
