/*
 * Keeps one record-store archive at a time as a static byte buffer with a shared read/write
 * cursor. openStore loads record 1 of a named store for reading, and createStore allocates a blank
 * buffer of fixed size for writing. The read and write methods then advance position through that
 * buffer, so values must be read back in the same order and widths they were written. closeStore
 * writes the buffer back only in create mode, then clears the session.
 */
package app.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Data Storage system
 */
public class RecordStorage {
    /**
     * Set by openStore; closeStore does not save in this mode.
     */
    static final byte MODE_READ = 1;
    /**
     * Set by createStore; closeStore saves the buffer in this mode.
     */
    static final byte MODE_CREATE = 2;

    /**
     * Cursor shared by every read and write method. It is reset to 0 when a store is opened,
     * created or closed.
     */
    static int position;
    static byte[] buffer;
    static String storeName;
    static byte mode;
    //Check if the data structure is correct, read the data from the archive to verify
    public static boolean checkStore(String recordName) {
        try {
            // The record is read only to prove that the store and record 1 exist, and is then
            // discarded.
            buffer = readRecord(recordName);
            position = 0;
            buffer = null;
            System.gc();
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    //Nothing to pre-read: checkStore has verified the archive and HeroGame.loadGame reads it itself
    public static void load() {}

    public static boolean openStore(String recordName) {
        if (buffer != null) {
            // Any buffer that is already open is dropped without being saved.
            Logger.log("\u5b58\u6863\u6587\u4ef6\u5df2\u7ecf\u88ab\u6253\u5f00,\u5173\u95ed\u5b58\u6863,\u5f00\u65b0\u5b58\u6863");
            buffer = null;
        }
        mode = MODE_READ;
        RecordStorage.storeName = recordName;
        position = 0;
        try {
            buffer = readRecord(storeName);
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    public static void createStore(String recordName, int size) {
        if (buffer != null) {
            Logger.log("\u5b58\u6863\u6587\u4ef6\u5df2\u7ecf\u88ab\u6253\u5f00,\u5173\u95ed\u5b58\u6863,\u5efa\u7acb\u65b0\u5b58\u6863");
            buffer = null;
        }
        mode = MODE_CREATE;
        RecordStorage.storeName = recordName;
        System.gc();
        // The size must cover every byte written later; a write past it throws
        // ArrayIndexOutOfBoundsException.
        buffer = new byte[size];
        position = 0;
    }

    public static void closeStore() {
        if (mode == MODE_CREATE) {
            // The whole buffer is saved, so any unwritten tail stays as zero bytes.
            saveRecord(storeName, buffer, buffer.length);
        }
        buffer = null;
        storeName = null;
        position = 0;
        System.gc();
    }

    public static int readInt() {
        // Java evaluates arguments left to right, so the four bytes are consumed in buffer order
        // and position advances by 4.
        return ColorPacker.packInt(buffer[position++], buffer[position++], buffer[position++], buffer[position++], false);
    }

    public static short readShort() {
        return ColorPacker.packShort(buffer[position++], buffer[position++], false);
    }

    public static byte readByte() {
        return buffer[position++];
    }

    public static int readUnsignedByte() {
        return ColorPacker.unsignedByte(readByte());
    }

    /**
     * Inverse of writeVarInt. For 300, the stored bytes are 172 and 2: 172 > 127, so length = (172
     * & 127) | (2 << 7) = 44 | 256 = 300.
     */
    public static int readVarInt() throws IOException {
        int length = readUnsignedByte();
        if (length > 127) {
            int highPart = readUnsignedByte();
            if (highPart != 0 && highPart != 1) {
                length &= '\177';
                length |= highPart << 7;
            }
        }

        return length;
    }

    public static String readString() throws IOException {
        int length = readVarInt();
        return readFixedString(length);
    }

    public static String readFixedString(int length) throws IOException {
        ByteArrayOutputStream dataout = new ByteArrayOutputStream();

        for (int i = 0; i < length; ++i) {
            byte data = readByte();
            // Space bytes are skipped, so padding spaces vanish from the result.
            if (data != ' ') {
                dataout.write(data);
            }
        }

        byte[] strBuffer = dataout.toByteArray();
        dataout.reset();
        dataout.close();
        return new String(strBuffer, "UTF-8");
    }

    public static void readBytes(byte[] dest, int offset, int length) {
        System.arraycopy(RecordStorage.buffer, position, dest, offset, length);
        position += length;
    }

    public static void writeInt(int data) {
        // Little-endian: the low byte comes first.
        buffer[position++] = (byte) (data & 255);
        buffer[position++] = (byte) (data >> 8 & 255);
        buffer[position++] = (byte) (data >> 16 & 255);
        buffer[position++] = (byte) (data >> 24 & 255);
    }

    public static void writeShort(int data) {
        buffer[position++] = (byte) (data & 255);
        buffer[position++] = (byte) (data >> 8 & 255);
    }

    public static void writeByte(int data) {
        buffer[position++] = (byte) (data & 255);
    }

    public static void writeBytes(byte[] data, int offset, int length) {
        System.arraycopy(data, offset, buffer, position, length);
        position += length;
    }

    public static void writeVarInt(int data) {
        if (data < 128) {
            writeByte(data);
        } else {
            // Values of 128 and up take two bytes, with the high bit of the first byte marking the
            // second. Only values below 32768 round-trip through readVarInt.
            writeByte(data & 255 | 128);
            writeByte(data >> 7 & 255);
        }

    }

    public static void writeString(String str) {
        writeFixedString(str, str.length());
    }

    public static void writeFixedString(String str, int length) {
        final char[] charData = str.toCharArray();
        writeVarInt(length);

        for (int i = 0; i < length; ++i) {
            if (i < charData.length) {
                // Only the low 8 bits of each char are stored. Strings shorter than length are
                // padded with zero bytes.
                writeByte(charData[i]);
            } else {
                writeByte(0);
            }
        }

    }

    public static byte[] readRecord(String name) throws RecordStoreException {
        byte[] data = null;
        RecordStore rs = RecordStore.openRecordStore(name, false);
        // The archive always lives in record id 1.
        data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    public static void saveRecord(String name, byte[] data, int size) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            // A new store gets record 1 added here, and setRecord then writes the same data again.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, size);
            }

            rs.setRecord(1, data, 0, size);
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
            // On failure the store is closed and the method returns quietly, so the caller cannot
            // tell the save was lost.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException closeError) {
                }
            }
            return;
        }
    }
}
