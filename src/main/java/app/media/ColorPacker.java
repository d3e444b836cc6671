package app.media;

//字节转换工具类
public class ColorPacker
{
    public static final byte ZERO_BYTE = (byte) 0x00;
    public static final short ZERO_SHORT = (short) 0x00;
    
    //BYTE转SHORT
    public static short packShort(byte lowByte, byte highByte, boolean bigEndian)
    {
        short rgb;
        if(bigEndian)
        {
            rgb = (short)(highByte & 0x00FF | (lowByte << 8) &0xFF00);
        }
        else
        {
            rgb = (short)(lowByte & 0x00FF | (highByte << 8) &0xFF00);
        }
        return rgb;
    }
    
    //byte转Integer
    public static int packInt(byte lowByte, byte highByte, byte byte2, byte byte3, boolean bigEndian)
    {
        if(bigEndian)
        {
            return (byte3&0xFF) | ((byte2 << 8) &0xFF00) | ((highByte << 16) &0xFF0000) | ((lowByte << 24) &0xFF000000);
        }
        return (lowByte&0xFF) | ((highByte << 8) &0xFF00) | ((byte2 << 16) &0xFF0000) | ((byte3 << 24) &0xFF000000);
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
