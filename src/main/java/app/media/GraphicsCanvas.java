/*
 * Wraps an MIDP Graphics target with its width and height, so callers draw ImageCache frames,
 * strings, shapes and digit-tile numbers through one object. setTarget or fromSheet has to run
 * first, because the drawing and color methods call the stored graphics field directly. resetClip
 * and the full-canvas fills use the stored size. Image drawing goes through drawFrame or
 * drawRegion, which check the sprite and frame index through Logger.logIf before touching
 * graphics.
 */
package app.media;

import javax.microedition.lcdui.Graphics;

public class GraphicsCanvas
{
    /**
     * Values 1, 2, 4, 8, 16 and 32 are single bits to combine with |. ANCHOR_BASELINE's 3 is the
     * center and middle bits together, and ANCHOR_VCENTER and ANCHOR_HCENTER reuse 2 and 1.
     */
    public static final int ANCHOR_NONE = 0; //锚点不对齐
    public static final int ANCHOR_CENTER = 1; //x轴居中
    public static final int ANCHOR_MIDDLE = 2; //y轴居中
    public static final int ANCHOR_BASELINE = 3; //Baseline
    public static final int ANCHOR_LEFT  = 4; //左对齐
    public static final int ANCHOR_RIGHT = 8; // 右对齐
    public static final int ANCHOR_TOP   = 16; //顶部对齐
    public static final int ANCHOR_BOTTOM = 32; //底部对齐
    public static final int ANCHOR_VCENTER = 2; //垂直居中
    public static final int ANCHOR_HCENTER = 1;  //水平居中
    Graphics graphics;
    int width;
    int height;
    TextMetrics font;
    
    //设置绘图目标
    public void setTarget(Graphics graphics, int width, int height)
    {
        this.graphics = graphics;
        this.width = width;
        this.height = height;
    }
    
    //切换字体
    public void setFont(TextMetrics font)
    {
        this.font = font;
        graphics.setFont(font.font);
    }
    
    //返回当前字体
    public TextMetrics getFont()
    {
        return font;
    }

    //返回画布宽度
    public final int getWidth()
    {
        return width;
    }
    
    //返回画布高度
    public final int getHeight()
    {
        return height;
    }
    
    //创建兼容画布
    public static GraphicsCanvas fromSheet(ImageCache sheet)
    {
        GraphicsCanvas gc = new GraphicsCanvas();
        // The canvas draws onto the sheet's first image and takes the sheet's width and height as
        // its size; MIDP allows getGraphics only on a mutable image.
        gc.setTarget(sheet.images[0].getGraphics(), sheet.getWidth(), sheet.getHeight());
        return gc;
    }
    
    //从TImage绘制指定帧图像到指定坐标点
    public void drawFrame(ImageCache sprite, int frame, int gx, int gy, int align)
    {
        // Logger.logIf gates the draw: a null sprite, or a frame outside 0 to getFrameCount() - 1,
        // is logged and nothing is drawn.
        if (Logger.logIf(sprite == null, "图片为空"))
        {
            return;
        }
        if (Logger.logIf(frame < 0 || frame >= sprite.getFrameCount(), sprite.name + " 图块超出索引:" + frame + "/" +  sprite.getFrameCount()))
        {
            return;
        }
        //根据图像尺寸切割图像画面
        graphics.drawImage(sprite.images[frame], gx, gy, align);
    }
    
    //完整区域绘制
    public void drawRegionFull(ImageCache img, int frame, int x, int y, int align, int transform)
    {
        // The source rectangle is the whole frame, from (0, 0) to that frame's own width and
        // height, so img must be non-null here.
        drawRegion(img, frame, x, y, align, transform, 0, 0, img.getFrameWidth(frame), img.getFrameHeight(frame));
    }
    
    public void drawRegionAt(ImageCache sprite, int frame, int gx, int gy, int align, int fromX, int fromY, int areaW, int areaH)
    {
        drawRegion(sprite, frame, gx, gy, align, 0, fromX, fromY, areaW, areaH);
    }

    //绘制第0帧
    public void drawFrameAtOrigin(ImageCache sprite, int gx, int gy, int align)
    {
        drawFrame(sprite, 0, gx, gy, align);
    }

    /**
     * 按指定转换模式绘制完整图像。
     *
     * @param transform  变换模式(TRANS_NONE、TRANS_MIRROR_ROT180、TRANS_MIRROR 等)
     */
    public void drawFrameTransformed(ImageCache sprite, int gx, int gy, int align, int transform)
    {
        drawRegionFull(sprite, 0, gx, gy, align, transform);
    }

    /**
     * 绘制图像中的一个矩形区域，不做坐标变换。
     *
     */
    public void drawFrameRegion(ImageCache sprite, int gx, int gy, int align, int fromX, int fromY, int areaW, int areaH)
    {
        drawRegionAt(sprite, 0, gx, gy, align, fromX, fromY, areaW, areaH);
    }

    /**
     * 使用帧转换从图像中绘制矩形区域。
     *
     * @param transform  变换模式(TRANS_NONE、TRANS_MIRROR_ROT180、TRANS_MIRROR 等)
     */
    public void drawFrameRegionTransformed(ImageCache sprite, int gx, int gy, int align, int transform, int fromX, int fromY, int areaW, int areaH)
    {
        drawRegion(sprite, 0, gx, gy, align, transform, fromX, fromY, areaW, areaH);
    }
    
    //设置颜色
    public void setColor(int rgb)
    {
        graphics.setColor(rgb);
    }

    //设定RGB颜色
    public void setColorRgb(int r, int g, int b)
    {
        graphics.setColor(r, g, b);
    }

    //设定565格式颜色
    public void setColorRgb565(short color)
    {
        // Each shift moves a field to the low bits and each mask keeps the top bits of an 8-bit
        // channel. For 0x07E0, g is 0x3F and (0x3F << 2) & 0xFC is 252, while r and b are 0,
        // giving pure green.
        int r = color >> 11;
        int g = color >> 5;
        int b = color;
        setColorRgb((r << 3) & 0xF8, (g << 2) & 0xFC, (b << 3) & 0xF8);
    }
    
    //剪切
    public void setClip(int x, int y, int w, int h)
    {
        graphics.setClip(x, y, w, h);
    }
    
    //重置剪切区
    public void resetClip()
    {
        setClip(0, 0, width, height);
    }
    
    //绘制线条
    public void drawLine(int x0, int y0, int x1, int y1)
    {
        graphics.drawLine(x0, y0, x1, y1);
    }
    
    //绘制矩形框
    public void drawRect(int x, int y, int w, int h)
    {
        graphics.drawRect(x, y, w, h);
    }
    
    //填充矩形
    public void fillRect(int x, int y, int w, int h)
    {
        graphics.fillRect(x, y, w, h);
    }
    
    //绘制字符串
    public void drawString(String text, int tx, int ty, int align)
    {
        graphics.drawString(text, tx, ty, align);
    }
    
    //描边的文字
    public void drawStringOutlined(String text, int tx, int ty, int align)
    {
        // Four copies shifted one pixel left, right, down and up form an outline; the centre copy
        // is left to the caller.
        drawString(text, tx - 1, ty, align);
        drawString(text, tx + 1, ty, align);
        drawString(text, tx, ty + 1, align);
        drawString(text, tx, ty - 1, align);
    }
    
    //设置颜色并填充背景
    public void setColorAndFill(int r, int g, int b)
    {
        setColorRgb(r, g, b);
        fillRect(0, 0, width, height);
    }

    //填充背景
    public void fillWithColor(int color)
    {
        setColor(color);
        fillRect(0, 0, width, height);
    }

    /** 获取当前颜色 */
    public int getColor()
    {
        return graphics.getColor();
    }
    
    //绘制RGB数据
    public void drawRgb(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
    {
        graphics.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
    }

    //根据锚点偏移 X 坐标，供 ANCHOR_RIGHT / ANCHOR_HCENTER 使用
    public static int alignToAnchor(int x, int w, int align, int centerAnchor, int endAnchor)
    {
        // End alignment wins when both bits are set; otherwise center subtracts half the width.
        // For x = 100 and w = 40, end gives 60, center gives 80 and neither gives 100. Passing
        // ANCHOR_MIDDLE and ANCHOR_BOTTOM applies the same rule to y.
        if ((align & endAnchor) == endAnchor)
        {
            x -= w;
        }
        else if ((align & centerAnchor) == centerAnchor)
        {
            x -= w >> 1;
        }
        return x;
    }

    //绘制数字
    public int drawNumber(int num, ImageCache sprite, int align, int w, int h, int tx, int ty, int anchor)
    {
        // A negative number keeps its '-' in the text, and drawStringTiles draws it with frame 0
        // when it comes first.
        return drawStringTiles(new StringBuffer(String.valueOf(num)).toString(), sprite, align, w, h, tx, ty, anchor);
    }
    
    //按数字图块绘制字符串，返回总宽度
    public int drawStringTiles(String text, ImageCache sprite, int align, int w, int h, int tx, int ty, int anchor)
    {
        char[] digits = text.toCharArray();
        //digitIndex：数字下标，控制其从第几个位置开始读取图片中的数字
        int digitIndex = 0;
        int offsetX = 0;
        if (w == 0)
        {
            w = sprite.getWidth();
        }
        // Width is the character count times the cell width: "123" with w = 10 is 30, so
        // ANCHOR_RIGHT at tx = 100 starts the first cell at 70.
        int totalWidth = digits.length * w;
        if (h == 0)
        {
            h = sprite.getHeight();
        }
        int sx = alignToAnchor(tx, totalWidth, anchor, ANCHOR_HCENTER, ANCHOR_RIGHT);
        int sy = alignToAnchor(ty, h, anchor, ANCHOR_MIDDLE, ANCHOR_BOTTOM);
        int drawX = sx;

        for (int i = 0; i < digits.length; i++)
        {
            if (digits[i] >= '0' && digits[i] <= '9')
            {
                // A character outside 0 to 9 keeps the previous digitIndex, which starts at 0, and
                // still takes one cell.
                digitIndex = digits[i] - '0';
            }
            //一个单元w
            offsetX = (w - sprite.getFrameWidth(digitIndex)) >> 1;
            int offsetY = (h - sprite.getFrameHeight(digitIndex)) >> 1;
            drawFrame(sprite, digitIndex, drawX + offsetX, sy + offsetY, 0);
            drawX += w;
        }
        return totalWidth;
    }
    
    //从图像中绘制矩形区域并可应用变换
    public void drawRegion(ImageCache sprite, int frame, int gx, int gy, int align, int transform, int fromX, int fromY, int areaW, int areaH)
    {
        if (Logger.logIf(sprite == null, "图片为空"))
        {
            return;
        }
        if (Logger.logIf(frame < 0 || frame >= sprite.getFrameCount(), sprite.name + " 图块超出索引:" + frame + "/" +  sprite.getFrameCount()))
        {
            return;
        }
        graphics.drawRegion(sprite.images[frame], fromX, fromY, areaW, areaH, transform, gx, gy, align);
    }
}
