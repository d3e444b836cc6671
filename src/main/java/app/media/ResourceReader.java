/*
 * Reads typed values from a classpath resource through a DataInputStream. open must come before
 * any read, and close ends the stream. Shorts and ints are built by ColorPacker using the static
 * bigEndian flag, which is false unless changed. Two variable-length integer forms feed the string
 * readers, and readLine splits text on CR and LF.
 */
package app.media;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourceReader {
    private static int kindZero = 0;
    private static int kindOne = 1;
    private static int kindTwo = 2;
    static boolean bigEndian = false;
    private DataInputStream input;

    public static String[] loadStrings(String[] dest, String filePath, boolean hasPrefixedCount) throws IOException {
        String[] result = dest;
        ResourceReader reader = new ResourceReader();
        reader.open(filePath);
        int count;
        if (hasPrefixedCount) {
            count = Integer.parseInt(reader.readLine());
            Logger.log("strlen:" + count);
            if (count > 0) {
                result = new String[count];
                for (int i = 0; i < count; i++) {
                    result[i] = reader.readLine();
                    Logger.log(result[i]);
                }
            }
        } else {
            count = reader.readVarShort();
            Logger.log("strlen:" + count);
            if (count > 0) {
                result = new String[count];
                for (int i = 0; i < count; i++) {
                    result[i] = reader.readPrefixedString();
                    Logger.log(result[i]);
                }
            }
        }
        reader.close();
        reader = null;
        return result;
    }

    /**
     * Any stream left open is closed first, so one reader can be reused for several files.
     */
    public void open(String resourcePath) throws IOException {
        if (this.input != null) {
            this.input.close();
            this.input = null;
        }
        this.input = new DataInputStream(getClass().getResourceAsStream(resourcePath));
    }


    public void close() throws IOException {
        if (this.input != null) {
            this.input.close();
            this.input = null;
        }
    }

    /**
     * Reads and discards count bytes; kind is not used. readFully throws EOFException when fewer
     * bytes remain, so a skip never falls short silently.
     */
    private void readBlock(int count, int kind) throws IOException {
        byte[] buffer = new byte[count];
        this.input.readFully(buffer);
        buffer = null;
    }


    public void skipBytes(int byteCount) throws IOException {
        readBlock(byteCount, kindTwo);
    }


    public byte[] readBytes(byte[] dest, int start, int length) throws IOException {
        this.input.readFully(dest, start, length);
        return dest;
    }


    /**
     * Returns null for a count of zero or less. Each element is var-short encoded.
     */
    public short[] readShorts(int count) throws IOException {
        if (count > 0) {
            short[] shorts = new short[count];
            for (int i = 0; i < count; i++)
                shorts[i] = readVarShort();
            return shorts;
        }
        return null;
    }


    public byte[] readByteArray(int count) throws IOException {
        if (count > 0) {
            byte[] bytes = new byte[count];
            this.input.readFully(bytes, 0, count);
            return bytes;
        }
        return null;
    }

    public byte readByte() throws IOException {
        byte[] buffer = new byte[1];
        this.input.readFully(buffer);
        return buffer[0];
    }

    public short readUnsignedByte() throws IOException {
        return (short) ColorPacker.unsignedByte(readByte());
    }

    public short readShort() throws IOException {
        return ColorPacker.packShort(readByte(), readByte(), bigEndian);
    }

    public int readInt() throws IOException {
        return ColorPacker.packInt(readByte(), readByte(), readByte(), readByte(), bigEndian);
    }

    // 低 7 位在首字节；首字节大于 127 且次字节不为 0/1 时拼接次字节
    public int readCompactInt() throws IOException {
        short b = readUnsignedByte();
        if (b > 127) {
            int highPart = readUnsignedByte();
            if (highPart == 0 || highPart == 1) {
                return b;
            }
            return (b & 0x7F) | highPart << 7;
        }
        return b;
    }

    // 首字节为负时读第二字节，次字节符号位表示负数
    public short readVarShort() throws IOException {
        byte b = readByte();
        if (b < 0) {
            byte next = readByte();
            short result = (short) (((next & 0x7F) << 7 | b & 0x7F));
            if (next < 0) {
                return (short) (-result);
            }
            return result;
        }
        return b;
    }

    /**
     * The largest compact value, 127 | 255 << 7 = 32767, still fits in a short.
     */
    public short readVarInt() throws IOException {
        return (short) readCompactInt();
    }


    /**
     * Length counts bytes read, space bytes included, but spaces are dropped before UTF-8
     * decoding, so the 3 bytes of "a b" give "ab".
     */
    public String readString(int length) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (int i = 0; i < length; i++) {
            byte b = readByte();
            if (b != 32)
                buffer.write(b);
        }
        byte[] data = buffer.toByteArray();
        buffer.reset();
        buffer.close();
        buffer = null;
        return new String(data, "UTF-8");
    }


    public String readPrefixedString() throws IOException {
        int count = readCompactInt();
        return readString(count);
    }

    /**
     * Returns null only when the stream ends before any byte of the line. CR or LF ends a line
     * once a non-space byte has been seen; otherwise the terminator is skipped. For a CR LF pair,
     * the LF left behind is skipped at the start of the next call.
     */
    public String readLine() throws IOException {
        byte lastByte = -1;
        boolean onlyWhitespace = true;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        while (true) {
            if (lastByte == -1) {
                lastByte = (byte) this.input.read();
                if (lastByte == -1) return null;
            } else {
                lastByte = (byte) this.input.read();
            }
            if (lastByte != -1) {
                if (lastByte == 10 || lastByte == 13) {
                    if (!onlyWhitespace) break;
                    lastByte = -1;
                    continue;
                }
                if (lastByte != 32) onlyWhitespace = false;
                buffer.write(lastByte);
                continue;
            }
            break;
        }
        byte[] data = buffer.toByteArray();
        buffer.reset();
        buffer.close();
        buffer = null;
        String line = new String(data, "UTF-8");
        data = null;
        return line;
    }

}
