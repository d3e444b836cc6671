/*
 * Static helpers join two or four bytes into a short or int in big- or little-endian order, and
 * widen a signed byte or short to its unsigned int value. Each byte is masked before it is
 * shifted, so a negative byte cannot spread its sign bits into the rest of the result.
 */
package app.media;

//字节转换工具类
public class ColorPacker
{
    public static final byte ZERO_BYTE = 0x00;
    public static final short ZERO_SHORT = 0x00;
    
    //BYTE转SHORT
    public static short packShort(byte byte0, byte byte1, boolean bigEndian)
    {
        short value;
        if(bigEndian)
        {
            // In big-endian order byte0 is the high byte, so bytes 0x12 and 0x34 give 0x1234.
            value = (short)(byte1 & 0x00FF | (byte0 << 8) &0xFF00);
        }
        else
        {
            value = (short)(byte0 & 0x00FF | (byte1 << 8) &0xFF00);
        }
        return value;
    }
    
    //byte转Integer
    public static int packInt(byte byte0, byte byte1, byte byte2, byte byte3, boolean bigEndian)
    {
        if(bigEndian)
        {
            return (byte3&0xFF) | ((byte2 << 8) &0xFF00) | ((byte1 << 16) &0xFF0000) | ((byte0 << 24) &0xFF000000);
        }
        return (byte0&0xFF) | ((byte1 << 8) &0xFF00) | ((byte2 << 16) &0xFF0000) | ((byte3 << 24) &0xFF000000);
    }
    
    //无符号byte
    public static int unsignedByte(byte value)
    {
        int uvalue = value;
        if (uvalue < 0)
        {
            uvalue += 256;
        }
        return uvalue;
    }
    
    //无符号short
    public static int unsignedShort(short value)
    {
        int uvalue = value;
        if (value < 0)
        {
            uvalue += 65536;
        }
        return uvalue;
    }
}
