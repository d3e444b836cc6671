/*
 * Holds one compiled script loaded from resources: entry names, a binary section with the variable
 * count, entry jump targets, per-entry counter seeds, line numbers and bytecode, and one table of
 * texts. The constructor loads the names, then the binary section, then the texts, building each
 * path from ScriptRunner's static path and suffix. While interpreting, the runner reads bytes and
 * 32-bit values by code offset. When the script is unloaded, release drops the arrays.
 */
package game.script;

import app.math.MathUtil;
import app.media.TextLayout2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class ScriptData {
   int[] scriptVariables;
   int[] jumpTargets;
   String[] strings;
   String name;
   byte[] code;
   String[] texts;
   short[][] shortTexts;
   byte tag;
   byte flag;
   int[] lineNumbers;
   byte[] operandTypes;
   boolean loaded = false;

   /**
    * Linear search for an entry name. It returns the position, which is also the index into
    * jumpTargets and operandTypes, or -1 when the name is absent. Null entries in strings are
    * skipped because equals is called on the key.
    */
   protected int indexOf(String key) {
      for (int i = 0; i < this.strings.length; i++) {
         if (key.equals(this.strings[i])) {
            return i;
         }
      }

      return -1;
   }

   protected int getLineNumber(int index) {
      return this.lineNumbers[index];
   }

   protected byte getByte(int offset) {
      return this.code[offset];
   }

   // Big-endian 32-bit value from the code buffer.
   protected int readInt(int offset) {
      // Masking each byte with 255 stops sign extension, so bytes 0, 0, 1, -1 give 256 + 255 = 511
      // rather than a negative value.
      return (this.code[offset] & 255) << 24
         | (this.code[offset + 1] & 255) << 16
         | (this.code[offset + 2] & 255) << 8
         | this.code[offset + 3] & 255;
   }

   /**
    * Drops the references to the loaded arrays and the name; afterwards indexOf and the read
    * methods would fail on null arrays.
    */
   protected void release() {
      if (this.scriptVariables != null) {
         this.scriptVariables = null;
      }

      if (this.jumpTargets != null) {
         this.jumpTargets = null;
      }

      if (this.strings != null) {
         for (int i = 0; i < this.strings.length; i++) {
            if (this.strings[i] != null) {
               this.strings[i] = null;
            }
         }

         this.strings = null;
      }

      if (this.name != null) {
         this.name = null;
      }

      if (this.code != null) {
         this.code = null;
      }

      if (this.texts != null) {
         for (int i = 0; i < this.texts.length; i++) {
            if (this.texts[i] != null) {
               this.texts[i] = null;
            }
         }

         this.texts = null;
      }

      if (this.lineNumbers != null) {
         this.lineNumbers = null;
      }

      if (this.operandTypes != null) {
         this.operandTypes = null;
      }
   }

   void loadStrings(String path) throws IOException {
      this.strings = MathUtil.loadStrings(this.strings, path, true);
   }

   void loadScript(String path) throws IOException {
      InputStream in = this.getClass().getResourceAsStream(path);
      DataInputStream data = new DataInputStream(in);
      // The binary layout is read in this order: one signed byte for the script-variable count, an
      // int entry count, that many jump targets, that many ints for operandTypes, an int line
      // count with its ints, then an int code length and the code bytes.
      this.scriptVariables = new int[data.readByte()];
      int entryCount = data.readInt();
      this.jumpTargets = new int[entryCount];

      for (int i = 0; i < entryCount; i++) {
         this.jumpTargets[i] = data.readInt();
      }

      this.operandTypes = new byte[entryCount];
      // Values are stored one index later than they are read: the i-th value goes to index i+1,
      // index 0 is forced to 0, and the last value is read only to keep the stream aligned. An
      // entry count of zero fails here with an index error.
      this.operandTypes[0] = 0;

      for (int i = 0; i < entryCount; i++) {
         if (i != entryCount - 1) {
            this.operandTypes[i + 1] = (byte)data.readInt();
         } else {
            data.readInt();
         }
      }

      int lineCount = data.readInt();
      this.lineNumbers = new int[lineCount];

      for (int i = 0; i < lineCount; i++) {
         this.lineNumbers[i] = data.readInt();
      }

      int codeLength = data.readInt();
      this.code = new byte[codeLength];
      data.read(this.code, 0, codeLength);
      in.close();
      in = null;
      data = null;
   }

   protected ScriptData(String name, boolean useStrings) throws IOException {
      this.name = name;
      this.loadStrings(new StringBuffer().append(ScriptRunner.scriptPath).append(name).append(".stn").toString());
      this.loadScript(new StringBuffer().append(ScriptRunner.scriptPath).append(name).append(".sct").toString());
      // useStrings decides which single text table is filled; with the default path, the name
      // intro and the suffix .str, the texts come from /script/intro.str.
      if (useStrings) {
         this.texts = MathUtil.loadStrings(
            this.texts, new StringBuffer().append(ScriptRunner.scriptPath).append(name).append(ScriptRunner.stringSuffix).toString(), true
         );
      } else {
         this.shortTexts = TextLayout2.loadCharTable(new StringBuffer().append(ScriptRunner.scriptPath).append(name).append(ScriptRunner.stringSuffix).toString());
      }
   }
}
