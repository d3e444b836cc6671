package app.media;

import java.io.IOException;

//Trigonometric table
public class TrigTable {

    /**
     * 90 unsigned entries for 0-89 degrees, each sine scaled by 2^scaleBits.
     */
    static byte[] table;//trigonometry value table
    /**
     * Must match the table's scale: results at 90 and 270 degrees use it, table entries do not.
     */
    static byte scaleBits = 8;//scaling factor -- (8th power of 2)
    public static final byte typeInt = 0;//array type
    public static final byte typeShort = 1;
    public static final byte typeByte = 2;


    //Get absolute value
    public static final int abs(int num) {
        return Math.abs(num);
    }

    //Return the index position of the number in arr
    public static short indexOf(short[] arr, int num) {
        // The first match wins; a null array or no match gives -1.
        if (arr == null)return -1;
        for (short i = 0; i < arr.length; i++) {
            if (arr[i] == num) {
                return i;
            }
        }
        return -1;
    }

    //Load trigonometric table
    public static void loadTable(String fileName) throws IOException {
        ResourceReader resourceReader = new ResourceReader();

        resourceReader.open(fileName);
        table = new byte[90];
        table = resourceReader.readBytes(table, 0, 90);
        resourceReader.close();
        resourceReader = null;
    }

    //Clear trigonometric table
    public static void clearTable() {
        if (table != null) {
            table = null;
        }
    }

    //SIN sine
    public static int sine(int angle) {
        // Every angle gives 0 until loadTable has run.
        if (table == null) {
            return 0;
        }
        if (angle < 0) {
            // Brings negative angles into range: -30 gives -30 + 360 = 330, which then returns
            // -sine(30); -360 gives 360, which becomes 0 below.
            angle = angle % 360 + 360;
        }
        int degrees = angle % 360;
        if (degrees == 0 || degrees == 180) {
            return 0;
        } else if (degrees < 90) {
            return ColorPacker.unsignedByte(table[degrees]);//0~90 degrees, directly look up the table to calculate
        } else if (degrees == 90) {
            // 256 does not fit in an unsigned byte, so 90 degrees is not in the table.
            return 1 << scaleBits;//1*2^8
        } else if (degrees < 180) {
            return sine(180 - degrees);//Angle 90~180 degrees
        } else if (degrees < 270) {
            return -sine(degrees - 180);//Angle 180--270
        } else if (degrees == 270) {
            return -(1 << scaleBits);//-1*2^8
        } else {
            return -sine(360 - degrees);//Angle 270 to 360
        }
    }

    //COS cosine
    public static int cosine(int angle) {
        // cosine(100) becomes sine(-10), which maps to 350 and returns -sine(10).
        return sine(90 - angle);//Calculate cosine, just call the sine function
    }

    //Fill an array with numbers. Quickly initialize an array
    public static Object fillTable(Object array, int len, int value, byte type) {
        // type must match the array's runtime type, and any unknown type is treated as byte. len
        // must not exceed the array length; a len of 0 leaves the array unchanged.
        int step;
        int copyLen;
        int next;
        // Doubling fill: write one element, then copy the filled prefix after itself. For len 5:
        // set [0], copy 1 element to 1, copy 2 to 2, then the last 1 to 4. Source and target never
        // overlap because step is at most copyLen.
        for (step = 1, copyLen = 0, next = 1; copyLen < len; ) {
            if (step == 1) {//The first time you must initialize
                switch (type) {
                    case typeInt:
                        ((int[]) array)[copyLen] = value;
                        break;
                    case typeShort:
                        ((short[]) array)[copyLen] = (short) value;
                        break;
                    default: //typeByte
                        ((byte[]) array)[copyLen] = (byte) value;
                        break;
                }
            } else {
                System.arraycopy(array, 0, array, copyLen, step);
            }
            copyLen = next;
            step = copyLen;
            next = copyLen + step;
            if (next >= len) {
                step = len - copyLen;
                next = len;
            }
        }
        return array;
    }

}
