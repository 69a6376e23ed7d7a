/*
 * Holds one file type record: an extension, its description and the names of a 32x32 and a 16x16
 * image, each readable and replaceable through a getter and setter pair, with a one-line text form
 * for display.
 */
package com.evveno.browser;

/**
 * Defines an extension to icon mapping, as well as the
 * description of the file type for that extension.
 */
public class IconEntry {

   String extension;
   String description;
   String image32x32;
   String image16x16;

   /**
    * Stores each argument as given; null values are kept as they are, not replaced by defaults.
    */
   public IconEntry(String extension, String description, String image32x32, String image16x16) {
      this.extension = extension;
      this.description = description;
      this.image32x32 = image32x32;
      this.image16x16 = image16x16;
   }

   public void setExtension(String extension) {
      this.extension = extension;
   }

   public String getExtension() {
      return extension;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getDescription() {
      return description;
   }

   public void setImage32x32(String image) {
      this.image32x32 = image;
   }

   public String getImage32x32() {
      return image32x32;
   }

   public void setImage16x16(String image) {
      this.image16x16 = image;
   }

   public String getImage16x16() {
      return image16x16;
   }

   public String toString() {

      StringBuffer sb = new StringBuffer();
      sb.append("{");
      sb.append("extension = ").append(extension).append(", ");
      sb.append("description = ").append(description).append(", ");
      sb.append("image32x32 = ").append(image32x32).append(", ");
      // A null field is appended as the text null, and the closing newline puts each entry on its
      // own line when several are joined.
      sb.append("image16x16 = ").append(image16x16).append("}\n");

      return sb.toString();
   }
}
