package com.evveno.browser;

import ui.ResourceLoader;
import com.evveno.security.digest.Digest;
import com.evveno.security.digest.DigestException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A registry of the extension to icon associations.  In addition to
 * the 32x32 and 16x16 icon images, a description of the file type is
 * available by looking up the extension.
 * 
 * The description, icon image names, and extension are read from the
 * <em>ext.csv</em> file located in the <em>icons</em> resource.
 */
public class IconRegistry {

   /**
    * Shared map from extension to IconEntry. A null value forces a reload from ext.csv on the next
    * access.
    */
   private static Hashtable cache;
   /**
    * Hex MD5 of ext.csv taken when the cache was last filled. Each access compares it with a fresh
    * digest of the file.
    */
   private static String cacheChecksum;

   private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

   /**
    * Returns a map of the icon extensions and icon mapping information,
    * or <code>null</code> if the resource could not be loaded.
    */
   public static Hashtable getEntries() {

      try {
         //////////////////////////////////////////////////////////////////
         // First make certain that the cache is up to date and pristine //
         //////////////////////////////////////////////////////////////////

         if (!isUpToDate()) {
            // Clearing first makes loadEntries build a new table, so lines removed from the file
            // do not linger in the cache.
            cache = null;
            reload();
         }
      } catch (Exception e) {
         // Any read or digest failure reaches the caller only as a null result.
         return null;
      }
      // A copy is returned so callers cannot change the shared cache through it.
      return (Hashtable) cache.clone();
   }

   /**
    * Expresses the given 16 byte array as a hex string.
    */
   private static String toHex(byte[] b) {

      // Only a 16 byte digest such as MD5 is accepted. Any other length yields null.
      if (b.length != 16) {
         return null;
      }
      char[] hex = new char[32];
      int i = 0;
      for (i = 0; i < 16; i++) {
         // Each byte becomes two characters, high nibble first. Masking avoids sign extension, so
         // byte -1 gives "ff" and 0x0A gives "0a".
         int k = b[i] & 0x0F;
         int j = (b[i] & 0xF0) >> 4;
         hex[i * 2] = hexDigits[j];
         hex[i * 2 + 1] = hexDigits[k];
      }
      return new String(hex);
   }

   /**
    * Return the contents of the InputStream.
    */
   private static byte[] readAll(InputStream is) throws IOException {

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int nRead = 0;
      while ((nRead = is.read(buf, 0, buf.length)) != -1) {
         baos.write(buf, 0, nRead);
      }
      // The caller's stream is closed here and must not be read afterwards.
      is.close();
      is = null;
      return baos.toByteArray();
   }

   /**
    * Stores the checksum of the <em>ext.csv</em> resource.
    */
   private static void setChecksum(String checksum) {
      cacheChecksum = checksum;
   }

   /**
    * Returns the stored checksum of the <em>ext.csv</em> resource.
    */
   private static String getChecksum() {
      return cacheChecksum;
   }

   /**
    * Compute the MD5 checksum for the given resource of the <em>icons</em> resource.
    */
   private static String computeChecksum(String resource) throws DigestException, IOException {

      // The resource is read in full a second time, apart from the stream that was parsed.
      InputStream file = ResourceLoader.openResource("icons", resource).getInputStream();
      if (file != null) {
         byte[] digest = Digest.getInstance("MD5").digest(readAll(file));
         String checksum = toHex(digest);
         file.close();
         file = null;
         return checksum;
      }
      return null;
   }

   /**
    * Returns <code>true</code> if the checksum of the cached map of 
    * icon mappings matches the contents of the given resource.
    */
   private static boolean matchesChecksum(String resource) throws DigestException, IOException {
      // The digest is recomputed on every call, so every lookup reads the whole file.
      return computeChecksum(resource).equals(getChecksum());
   }

   /**
    * Loads the cache with the contents of the given <code>InputStream</code>.
    */
   private static void loadEntries(InputStream is) throws IOException {

      // An existing table is reused, so a load merges into it. Callers set cache to null first to
      // get a fresh map.
      if (cache == null) {
         cache = new Hashtable();
      }
      ////////////////////////////////////////////////////////////
      // Read each extension and its icon images as a text line //
      ////////////////////////////////////////////////////////////

      String s = null;
      String extension = null;
      String description = null;
      String image32 = null;
      String image16 = null;

      // Read as ISO-8859-1, one byte per character.
      BufferedReader br = new BufferedReader(new InputStreamReader(is, "8859_1"));

      while (null != (s = br.readLine())) {
         // Fields are extension, description, 32x32 image and 16x16 image. StringTokenizer skips
         // empty fields, so "txt,,a.gif" gives description "a.gif" and no 32x32 image.
         StringTokenizer tokens = new StringTokenizer(s, ",");

         // Reset on each line so a short line leaves missing fields null instead of keeping the
         // previous line's values.
         extension = null;
         description = null;
         image32 = null;
         image16 = null;

         if (tokens.hasMoreTokens()) {
            extension = tokens.nextToken();
         }
         if (tokens.hasMoreTokens()) {
            description = tokens.nextToken();
         }
         if (tokens.hasMoreTokens()) {
            image32 = tokens.nextToken();
         }
         if (tokens.hasMoreTokens()) {
            image16 = tokens.nextToken();
         }
         IconEntry entry = new IconEntry(extension, description, image32, image16);

         // A later line with the same extension replaces an earlier one. A line with no extension
         // (empty, or commas only) is skipped.
         if (extension != null) {
            cache.put(extension, entry);
         }
      }
   }

   /**
    * Reloads the contents of the <em>ext.csv</em> resource.
    */
   private static void reload() throws DigestException, IOException {

      InputStream is = ResourceLoader.openResource("icons", "ext.csv").getInputStream();
      loadEntries(is);

      is.close();
      is = null;

      ////////////////////////////////////////
      // Store the checksum of the resource // 
      ////////////////////////////////////////

      setChecksum(computeChecksum("ext.csv"));
   }

   /**
    * Checks the <em>ext.csv</em> resource and determines if the cache
    * is populated and up to date.
    */
   private static boolean isUpToDate() throws DigestException, IOException {

      if (cache == null) {
         return false;
      }
      return matchesChecksum("ext.csv");
   }

   /**
    * Returns an array of the extension keys.
    */
   public static String[] getExtensions() throws DigestException, IOException {

      if (!isUpToDate()) {
         cache = null;
         reload();
      }
      // Keys come in Hashtable order, not file order.
      return (String[]) cache.keySet().toArray(new String[0]);
   }

   /**
    * Returns a single entry for the given extension, trying the
    * extension as given, then in upper case, then in lower case.
    */
   public static IconEntry getEntry(String extension) throws DigestException, IOException {

      if (!isUpToDate()) {
         cache = null;
         reload();
      }
      // Exact match first, then upper case, then lower case.
      IconEntry entry = (IconEntry) cache.get(extension);
      if (entry == null) {
         entry = (IconEntry) cache.get(extension.toUpperCase());
      }
      if (entry == null) {
         entry = (IconEntry) cache.get(extension.toLowerCase());
      }
      return entry;
   }

   /**
    * Adds/updates an entry in the cache and the icon registry.
    */
   public static void putEntry(String extension, IconEntry entry) throws DigestException, IOException {

      if (!isUpToDate()) {
         cache = null;
         reload();
      }
      cache.put(extension, entry);
      // The stored checksum is not updated here, so the next access sees the file changed and
      // reloads what was just written.
      save((Hashtable) cache.clone());
   }

   /**
    * Removes the entry with the given extension key from the
    * cache and the icon registry.
    */
   public static void removeEntry(String extension) throws DigestException, IOException {

      if (!isUpToDate()) {
         cache = null;
         reload();
      }
      cache.remove(extension);
      save((Hashtable) cache.clone());
   }

   /**
    * Saves the icon mapping configuration in a given <code>Hashtable</code> 
    * to the <em>ext.csv</em> resource.
    */
   public static void save(Hashtable mappings) throws IOException {

      OutputStream os = null;

      try {
         // Lines are written in Hashtable key order, not the order they were read.
         String[] extensions = (String[]) mappings.keySet().toArray(new String[0]);

         URLConnection conn = ResourceLoader.openResource("icons", "ext.csv");
         conn.setDoOutput(true);
         os = conn.getOutputStream();

         StringBuffer sb = new StringBuffer();

         for (int i = 0; i < extensions.length; i++) {

            IconEntry ie = (IconEntry) mappings.get(extensions[i]);
            // A null field is written as the text "null" by StringBuffer.append.
            sb.append(ie.getExtension()).append(",").append(ie.getDescription()).append(",");
            sb.append(ie.getImage32x32()).append(",").append(ie.getImage16x16());
            sb.append("\n");
         }

         os.write(sb.toString().getBytes("8859_1"));
         os.flush();

      } finally {

         // Closed in finally so the stream is released even when writing fails.
         if (os != null) {
            os.close();
            os = null;
         }
      }
   }

   /**
    * Prints each entry that has a 16x16 image as a line of
    * comma separated values; errors are ignored.
    */
   public static void printEntries(String[] args) {

      try {
         String[] keys = getExtensions();

         for (int i = 0; i < keys.length; i++) {
            IconEntry entry = getEntry(keys[i]);
            String image16x16 = entry.getImage16x16();
            if ((null != image16x16) && !(image16x16.equals(""))) {
               System.out.println(entry.getExtension() + "," + entry.getDescription() + "," + entry.getImage32x32()
                  + "," + entry.getImage16x16());
            }
         }
      } catch (Exception e) {
      }
   } 
}
