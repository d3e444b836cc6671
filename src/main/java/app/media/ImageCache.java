/*
 * Loads multi-frame images from ".dat" resources into an Image array per instance. ARGB palettes
 * are held in a static colorTable shared by every instance, so loadColorTable must run before any
 * indexed frame is built. The name field records which file an instance holds, so repeating a load
 * of the same name does nothing. A second path keeps raw indexed frame bytes in static numbered
 * slots (initMemory, then loadIntoMemory); decodeFrame later turns one stored frame into an Image
 * in an instance whose array was sized with allocImages.
 */
package app.media;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageCache {
    static final byte KIND_ZERO = 0;
    static final byte KIND_ONE = 1;
    static final byte KIND_TWO = 2;
    static final byte KIND_THREE = 3;
    /**
     * This prefix is prepended to file names by loadColorTable, load, loadFromResource and
     * loadIntoMemory.
     */
    static String path = "/da/";
    /**
     * Indexed as [table][colorIndex], and each entry is a packed ARGB int.
     */
    static int[][] colorTable;
    /**
     * Indexed as [slot][frame]; each frame's bytes follow the layout described above decodeFrame.
     */
    private static byte[][][] frameData;
    /**
     * Set by findFreeSlot; it is -1 when every slot is taken.
     */
    private static int freeSlot = 0;
    protected Image[] images;
    String name;

    public ImageCache() {
        this.name = null;
    }

    public static void setPath(String pathName) {
        path = pathName;
    }


    public void allocImages(int count) {
        this.images = new Image[count];
    }


    public boolean isImageNull(int index) {
        if (this.images[index] == null)
            return true;
        return false;
    }


    /**
     * The file holds one unsigned byte with the table count. Each table then has an unsigned color
     * count, where 0 means 256, followed by three bytes (red, green, blue) per color. A table
     * count of 0 leaves any earlier colorTable in place.
     */
    public static void loadColorTable(String filename) throws IOException {
        ResourceReader reader = new ResourceReader();
        reader.open(path + filename);
        short tableCount = reader.readUnsignedByte();
        if (tableCount == 0)
            Logger.log("颜色表数量为:0");
        else {
            Logger.log("颜色表数量为:" + tableCount);
        }
        if (tableCount > 0) {
            colorTable = new int[tableCount][];
            for (int tableIndex = 0; tableIndex < tableCount; tableIndex++) {
                short colorCount = reader.readUnsignedByte();
                if (colorCount == 0)
                    colorCount = 256;
                colorTable[tableIndex] = new int[colorCount];
                for (int colorIndex = 0; colorIndex < colorCount; colorIndex++) {
                    short red = reader.readUnsignedByte();
                    short green = reader.readUnsignedByte();
                    short blue = reader.readUnsignedByte();
                    int alpha = 255;
                    // 品红色作为透明色
                    if (red == 255 && green == 0 && blue == 255)
                        alpha = 0;
                    // Packing example: red 16, green 32, blue 48 gives 0xFF102030, while magenta
                    // gives 0x00FF00FF.
                    colorTable[tableIndex][colorIndex] = alpha << 24 | red << 16 | green << 8 | blue;
                }
            }
        }
        reader.close();
        reader = null;
    }

    public static void clearColorTable() {
        if (colorTable != null) {
            for (int tableIndex = 0; tableIndex < colorTable.length; tableIndex++)
                colorTable[tableIndex] = null;
            colorTable = null;
        }
    }

    /**
     * Frame 0 stands for the whole set, so it must be loaded.
     */
    public final int getHeight() {
        return this.images[0].getHeight();
    }

    public final int getWidth() {
        return this.images[0].getWidth();
    }

    public final int getFrameHeight(int index) {
        return this.images[index].getHeight();
    }

    public final int getFrameWidth(int index) {
        return this.images[index].getWidth();
    }

    public final int getFrameCount() {
        return this.images.length;
    }

    /**
     * A null name never matches, so an instance that was reset or interrupted mid-load always
     * reloads.
     */
    public boolean isNamed(String name) {
        if (this.name == null) {
            return false;
        }
        return this.name.equals(name);
    }

    public void reset() {
        this.name = null;
        releaseImages();
    }

    void releaseImages() {
        if (this.images != null) {
            for (int frameIndex = 0; frameIndex < this.images.length; frameIndex++) {
                this.images[frameIndex] = null;
            }
            this.images = null;
        }
    }


    /**
     * Alpha processing is on, so the zero-alpha entries from the palette become transparent
     * pixels.
     */
    static Image createImageFromPixels(Image dest, int[] rgbData, int width, int height) {
        Image img;
        if (dest == null) {
            img = Image.createRGBImage(rgbData, width, height, true);
        } else {
            img = Image.createRGBImage(rgbData, width, height, true);
        }
        return img;
    }

    /**
     * The layout is a short frame count, then for each frame a var-short width and height followed
     * by four bytes per pixel. Existing frames are kept and not re-read. The array is only rebuilt
     * when the frame count changes.
     */
    void readRgbFrames(ResourceReader reader, boolean[] loadFlags) throws IOException {
        boolean loadFrame = true;
        short frameCount = reader.readShort();
        if (this.images == null) {
            this.images = new Image[frameCount];
        } else if (this.images.length != frameCount) {
            releaseImages();
            this.images = new Image[frameCount];
        }
        for (int frame = 0; frame < frameCount; frame++) {
            short width = reader.readVarShort();
            short height = reader.readVarShort();
            int pixelCount = width * height;
            // A null loadFlags loads every frame. Otherwise the flags need at least frameCount
            // entries.
            if (loadFlags != null) loadFrame = loadFlags[frame];
            if (this.images[frame] == null && loadFrame) {
                int[] pixels = new int[pixelCount];
                for (int pixelIndex = 0; pixelIndex < pixelCount; pixelIndex++) {
                    // The bytes arrive as alpha, red, green, blue, and Java evaluates the reads
                    // left to right. The masks strip the sign extension of each byte.
                    pixels[pixelIndex] = reader.readByte() << 24 & 0xFF000000 | reader.readByte() << 16 & 0xFF0000 | reader.readByte() << 8 & 0xFF00 | reader.readByte() & 0xFF;
                }
                this.images[frame] = createImageFromPixels(this.images[frame], pixels, width, height);
                pixels = null;
                Logger.log("create Image:" + frame);
            } else {
                // A false flag drops a frame that is already loaded. In every non-loading case the
                // pixel bytes are still consumed so the next frame header is read from the right
                // place, for example 800 bytes for a 10x20 frame.
                if (!loadFrame && this.images[frame] != null) {
                    this.images[frame] = null;
                    Logger.log("delete Image:" + frame);
                } else {

                    Logger.log("skip Image:" + frame);
                }
                reader.skipBytes(pixelCount * 4);
            }
        }

    }

    /**
     * Each frame carries one leading palette byte and then one unsigned color index per pixel.
     * Every index must fall inside the chosen colorTable entry.
     */
    void readIndexedFrames(ResourceReader reader, boolean[] loadFlags) throws IOException {
        boolean loadFrame = true;
        short frameCount = reader.readShort();
        if (this.images == null) {
            this.images = new Image[frameCount];
        } else if (this.images.length != frameCount) {
            releaseImages();
            this.images = new Image[frameCount];
        }
        for (int frame = 0; frame < frameCount; frame++) {
            short width = reader.readVarShort();
            short height = reader.readVarShort();
            int pixelCount = width * height;
            if (loadFlags != null) loadFrame = loadFlags[frame];
            if (this.images[frame] == null && loadFrame) {
                int[] pixels = new int[pixelCount];
                byte paletteIndexByte = reader.readByte();
                // The palette byte is halved, so a byte value of 6 selects table 3.
                int paletteIndex = paletteIndexByte >> 1;
                for (int pixelIndex = 0; pixelIndex < pixelCount; pixelIndex++) {
                    int colorIndex = reader.readUnsignedByte();
                    pixels[pixelIndex] = colorTable[paletteIndex][colorIndex];
                }
                this.images[frame] = createImageFromPixels(this.images[frame], pixels, width, height);
                pixels = null;
            } else {
                if (!loadFrame && this.images[frame] != null) {
                    this.images[frame] = null;
                    Logger.log("delete Image:" + frame);
                } else {

                    Logger.log("skip Image:" + frame);
                }
                // One extra byte covers the palette byte in front of the indices.
                reader.skipBytes(pixelCount + 1);
            }
        }

    }

    void loadDatFile(String filePath, boolean[] loadFlags) throws IOException {
        ResourceReader reader = new ResourceReader();
        reader.open(filePath);
        int magic = reader.readInt();
        String format = reader.readPrefixedString();
        // The else pairs with the inner if, so both formats require the header value 400. Any
        // other header or format reads nothing further.
        if (magic == 400) if (format.equals("SEPNG8")) readIndexedFrames(reader, loadFlags);
        else if (format.equals("SEPNG24")) readRgbFrames(reader, loadFlags);
        reader.close();
        reader = null;
    }

    /**
     * The name is cleared before reading, so an exception leaves the instance unnamed and a retry
     * reloads it. Paths without ".dat" read nothing but are still recorded as loaded. The stored
     * name is the path without the prefix.
     */
    public void load(String filePath, boolean[] loadFlags) throws IOException {
        if (isNamed(filePath)) return;
        this.name = null;
        if (filePath.indexOf(".dat") != -1) loadDatFile(path + filePath, loadFlags);
        this.name = filePath;
    }

    /**
     * Image.createImage(width, height) gives a mutable image for drawing into. The name stays
     * null.
     */
    public static ImageCache createBlank(int width, int height) {
        ImageCache cache = new ImageCache();
        cache.images = new Image[1];
        cache.images[0] = Image.createImage(width, height);
        return cache;
    }


    public static ImageCache loadFromResource(String resourcePath) throws IOException {
        Logger.log("se_loadImage:" + resourcePath);
        ImageCache cache = new ImageCache();
        // loadFrom compares against and then stores the prefixed path, so this name is replaced
        // once loading ends.
        cache.name = resourcePath;
        cache.loadFrom(path + resourcePath);
        return cache;
    }


    public static ImageCache createFromFile(String filePath) throws IOException {
        ImageCache cache = new ImageCache();
        cache.name = filePath;
        cache.images = new Image[1];
        // The resource name is used as given, without the path prefix.
        cache.images[0] = Image.createImage(filePath);
        return cache;
    }

    /**
     * Unlike load, this takes a full path and never uses load flags.
     */
    public void loadFrom(String filePath) throws IOException {
        if (isNamed(filePath))
            return;
        this.name = null;
        if (filePath.indexOf(".dat") != -1)
            loadDatFile(filePath, null);
        this.name = filePath;
    }

    /**
     * The size is the number of files that can be held at once. This must be called before
     * loadIntoMemory, and it discards any earlier slot table.
     */
    public static void initMemory(int size) {
        frameData = new byte[size][][];
        freeSlot = 0;
    }

    public static void releaseMemory() {
        if (frameData != null) {
            for (int slotIndex = 0; slotIndex < frameData.length; slotIndex++) {
                if (frameData[slotIndex] != null) {
                    for (int frameIndex = 0; frameIndex < frameData[slotIndex].length; frameIndex++) {
                        frameData[slotIndex][frameIndex] = null;
                    }
                    frameData[slotIndex] = null;
                }
            }
            frameData = null;
        }
    }

    /**
     * This takes the lowest empty slot.
     */
    protected static void findFreeSlot() {
        freeSlot = -1;
        for (int slotIndex = 0; slotIndex < frameData.length; slotIndex++) {
            if (frameData[slotIndex] == null) {
                freeSlot = slotIndex;
                return;
            }
        }
    }

    /**
     * Emptying a slot lets findFreeSlot reuse it. Images already decoded from the slot are not
     * affected.
     */
    public static void releaseSlot(int slot) {
        if (frameData[slot] != null) {
            for (int frameIndex = 0; frameIndex < frameData[slot].length; frameIndex++) {
                frameData[slot][frameIndex] = null;
            }
            frameData[slot] = null;
        }
    }

    // 帧数据布局：[0] 调色板字节，[1] 宽，[2] 高，其后为颜色索引
    public void decodeFrame(int slot, int frameIndex) {
        // The instance needs an images array with more than frameIndex entries, and colorTable
        // must hold the palette named by the first byte. The stored bytes stay in the slot, so a
        // frame can be decoded again after its Image is dropped.
        int[] rgbPixels = new int[frameData[slot][frameIndex].length - 3];
        int pixelIndex = 0;
        int pixelOffset = 0;
        byte paletteIndexByte = frameData[slot][frameIndex][0];
        int paletteIndex = paletteIndexByte >> 1;
        byte widthByte = frameData[slot][frameIndex][1];
        byte heightByte = frameData[slot][frameIndex][2];
        // Width and height are unsigned bytes, so a stored -56 means 200.
        short imageWidth = (widthByte < 0) ? (short) (widthByte + 256) : (short) widthByte;
        short imageHeight = (heightByte < 0) ? (short) (heightByte + 256) : (short) heightByte;
        for (pixelOffset = 3; pixelOffset < frameData[slot][frameIndex].length; pixelOffset++) {
            byte colorIndexByte = frameData[slot][frameIndex][pixelOffset];
            int colorIndex = (colorIndexByte < 0) ? (colorIndexByte + 256) : colorIndexByte;
            rgbPixels[pixelIndex++] = colorTable[paletteIndex][colorIndex];
        }
        images[frameIndex] = createImageFromPixels(images[frameIndex], rgbPixels, imageWidth, imageHeight);
    }


    /**
     * The file holds a short frame count. Each frame then has width, height and palette bytes
     * followed by width*height index bytes, for example 203 stored bytes for a 20x10 frame.
     * Returns {slot, frameCount}.
     */
    public static int[] loadIntoMemory(String filePath) {
        short frameCount = 0;
        int[] result = new int[2];
        ResourceReader reader = new ResourceReader();
        try {
            reader.open(path + filePath);
            findFreeSlot();
            frameCount = reader.readShort();
            // With every slot in use, freeSlot is -1 and this store throws. The catch below then
            // logs the error, and the result reports slot -1.
            frameData[freeSlot] = new byte[frameCount][];
            for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
                byte widthByte = reader.readByte();
                byte heightByte = reader.readByte();
                byte paletteIndexByte = reader.readByte();
                int dataLength = ColorPacker.unsignedByte(widthByte) * ColorPacker.unsignedByte(heightByte) + 3;
                frameData[freeSlot][frameIndex] = new byte[dataLength];
                // The palette byte is moved to the front to match the stored layout, although the
                // file gives it third.
                frameData[freeSlot][frameIndex][0] = paletteIndexByte;
                frameData[freeSlot][frameIndex][1] = widthByte;
                frameData[freeSlot][frameIndex][2] = heightByte;
                for (int byteIndex = 3; byteIndex < dataLength; byteIndex++) {
                    frameData[freeSlot][frameIndex][byteIndex] = reader.readByte();
                }
            }
            reader.close();
            reader = null;
        } catch (Exception e) {
            Logger.log("LoadImageIntoMemory Err: " + e.toString() + ", File Name=" + filePath);
            try {
                reader.close();
            } catch (IOException closeError) {
            }
        }
        result[0] = freeSlot;
        result[1] = frameCount;
        return result;
    }

}
