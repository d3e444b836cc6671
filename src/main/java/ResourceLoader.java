/*
 * Reads a binary resource into public static fields, then derives the game name, about text, logo
 * background color, isNotDemo and gck from it. Lengths are 16-bit little-endian values decoded by
 * readShort, and strings are decoded as trimmed UTF-8 by readString. In this file, these fields
 * are set only by loadImage and parseHeader.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
   public static String[] gbn;
   public static byte[] gbi;
   public static String gameName;
   public static String aboutText = "";
   public static int logoBgRed = 0;
   public static int logoBgGreen = 0;
   public static int logoBgBlue = 0;
   public static boolean isNotDemo = false;
   public static String gck = "";

   // reads two flag bytes, nine length-prefixed UTF-8 strings and an optional length-prefixed image
   public static Image loadImage(String path) {
      Image image = null;
      int entryCount = 9;
      gbn = new String[entryCount];
      gbi = new byte[2];
      Object owner = new Object();

      try {
         // The plain Object only supplies a Class for getResourceAsStream, so a path starting with
         // '/' is resolved from the classpath root.
         InputStream stream = owner.getClass().getResourceAsStream(path);
         byte[] oneByte = new byte[1];
         stream.read(oneByte);
         gbi[0] = oneByte[0];
         stream.read(oneByte);
         gbi[1] = oneByte[0];

         for(int i = 0; i < entryCount; ++i) {
            byte[] entryBytes = new byte[2];
            stream.read(entryBytes);
            short entryLength = readShort(entryBytes);
            entryBytes = new byte[entryLength];
            stream.read(entryBytes);
            gbn[i] = readString(entryBytes);
            System.out.println("data=" + gbn[i]);
         }

         byte[] imageBytes = new byte[2];
         stream.read(imageBytes);
         // The mask makes the length unsigned: bytes 0x00 0x90 give the short -28672 but a length
         // of 36864. A zero length leaves the returned image null.
         int imageLength = readShort(imageBytes) & 0xffff;
         if (imageLength != 0) {
            imageBytes = new byte[imageLength];
            // readFully waits for every image byte or throws; the catch below then leaves the
            // image null and parseHeader is skipped.
            new DataInputStream(stream).readFully(imageBytes);
            image = Image.createImage(imageBytes, 0, imageBytes.length);
         }

         stream.close();
         imageBytes = null;
         // Runs only after a complete read. Any exception above, or a bad number inside
         // parseHeader, keeps the old derived fields, while gbn and gbi already hold the new
         // arrays.
         parseHeader();
         System.gc();
      } catch (Exception e) {
         System.out.println("LoadData:" + e.toString());
         e.printStackTrace();
      }

      return image;
   }

   /**
    * Uses gbn entries 0, 2, 3, 5, 6, 7 and 8. The about text joins the labels publisher, content
    * provider, service phone and service email with #r markers. Entry 3 fills the phone slot and
    * is also copied to gck. Entries 5 to 7 must be decimal integers, or parseInt throws.
    */
   private static void parseHeader() {
      gameName = gbn[0];
      aboutText = "#r代理发行：#r" + gbn[2] + "#r内容提供：#r示例工作室#r客服电话：" + gbn[3] + "#r客服邮箱：" + gbn[8];
      logoBgRed = Integer.parseInt(gbn[5]);
      logoBgGreen = Integer.parseInt(gbn[6]);
      logoBgBlue = Integer.parseInt(gbn[7]);
      // isNotDemo is true only when the second flag byte is 0.
      if (gbi[1] == 0) {
         isNotDemo = true;
      } else {
         isNotDemo = false;
      }

      gck = gbn[3];
   }

   // little-endian 16-bit value
   public static short readShort(byte[] data) {
      byte offset = 0;
      // data[0] is the low byte and data[1] the high byte, so {0x34, 0x12} gives 0x1234 = 4660. An
      // array shorter than two throws.
      return (short)((short)(data[offset] & 255) | (short)((data[offset + 1] & 255) << 8));
   }

   /**
    * Leading and trailing whitespace and control characters are trimmed off. If decoding fails,
    * the error is printed and the initial empty text is returned.
    */
   public static String readString(byte[] data) {
      String text = "";

      try {
         text = (new String(data, "UTF-8")).trim();
      } catch (Exception e) {
         System.out.println("getString:" + e.toString());
      }

      return text;
   }
}
