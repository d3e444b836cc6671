package app.math;

import app.media.GraphicsCanvas;
import app.media.ImageCache;
import app.media.ResourceReader;
import java.io.IOException;

// Tile map of 16 px cells, the camera and the per-frame world tick.
// Reached as DisplayConfig.view, world, rules and flags (one object).
public class GameMap {
    /**
     * Cell lookups divide pixels by shifting right 4, so this must stay 16 unless those shifts
     * change too.
     */
    public static final int CELL = 16;

    public boolean needsRedraw;

    int cols;
    int rows;
    byte[] tiles;   // tile set frame + 1, 0 = nothing drawn
    byte[] codes;   // terrain code: 0 empty, 1 ground, 5 pit
    byte[] bits;    // collision bits: 1 ceiling, 2 floor, 4/8 walls, 0x20 landing, 0x80 boss wall
    ImageCache tileSet;

    // screen viewport
    int clipX;
    int clipY;
    int viewW = 360;
    int viewH = 360;
    // camera: base position, followed sprite or scroll target, step, anchor, shake
    int camX;
    int camY;
    int viewX;
    int viewY;
    int followLayer = -1;
    int followIndex;
    int targetX;
    int targetY;
    int stepX = 15;
    int stepY = 15;
    int anchorX = 180;
    int anchorY = 299;
    int shakeAmp;
    int shakeTicks;
    boolean snap = true;

    // reads a map: cols, rows, tile set name, then 3 bytes a cell (tile, code, bits)
    void load(ResourceReader in) throws IOException {
        cols = in.readVarShort();
        rows = in.readVarShort();
        String name = in.readPrefixedString();
        // The file stores the three arrays interleaved, 3 bytes a cell in row order: cell i is at
        // bytes 3i, 3i+1, 3i+2.
        int n = cols * rows;
        byte[] cells = in.readByteArray(n * 3);
        tiles = new byte[n];
        codes = new byte[n];
        bits = new byte[n];
        for (int i = 0; i < n; i++) {
            tiles[i] = cells[i * 3];
            codes[i] = cells[i * 3 + 1];
            bits[i] = cells[i * 3 + 2];
        }
        // A tile set with the same name is kept across loads; a different name drops the old one
        // before the new one is read.
        if (tileSet != null && !tileSet.isNamed(name)) {
            tileSet.reset();
            tileSet = null;
        }
        // An empty name leaves no tile set, and drawBackdrop then draws nothing.
        if (tileSet == null && name.length() > 0)
            tileSet = ImageCache.loadFromResource(name);
        // The first updateView after a load jumps the camera to its target instead of scrolling
        // there.
        snap = true;
    }

    void release() {
        // With cols 0, bitsAt reports wall bits for every x and getTerrain reports 0 everywhere.
        cols = 0;
        rows = 0;
        tiles = null;
        codes = null;
        bits = null;
        if (tileSet != null)
            tileSet.reset();
        tileSet = null;
    }

    // collision bits of the cell at a pixel; outside the map sideways counts as wall
    int bitsAt(int px, int py) {
        // Beyond the left or right edge both wall bits are set, which is 12; above or below the
        // map nothing is set, so sprites can pass through.
        if (px < 0 || px >= cols * CELL)
            return 4 | 8;
        if (py < 0 || py >= rows * CELL)
            return 0;
        // Masked because bytes are signed: 0x82 would read as -126, and bit tests against 0x80
        // need 130.
        return bits[(py >> 4) * cols + (px >> 4)] & 0xFF;
    }

    // terrain code of the cell at a pixel: 0 empty, 1 ground, 5 pit
    public int getTerrain(int px, int py) {
        if (px < 0 || py < 0 || px >= cols * CELL || py >= rows * CELL)
            return 0;
        return codes[(py >> 4) * cols + (px >> 4)];
    }

    public int getMapWidth() {
        // An empty map still reports 6, never 0.
        return Math.max(cols * CELL, 6);
    }

    public int getMapHeight() {
        return Math.max(rows * CELL, 6);
    }

    public int getHeight() {
        return getMapHeight();
    }

    public void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        viewW = w;
        viewH = h;
    }

    // where the followed sprite sits on screen, and the scroll step
    public void setAnchorAndStep(int ax, int ay, int sx, int sy) {
        setAnchor(ax, ay);
        setScrollStep(sx, sy);
    }

    public void setAnchor(int ax, int ay) {
        anchorX = ax;
        anchorY = ay;
    }

    // the camera's scroll step a frame
    public void setScrollStep(int sx, int sy) {
        stepX = sx;
        stepY = sy;
    }

    // follow a sprite
    public void follow(int layer, int index) {
        followLayer = layer;
        followIndex = index;
    }

    public void stopFollowing() {
        followLayer = -1;
        // The target becomes the current position, so the camera stops where it is instead of
        // finishing a scroll.
        targetX = camX;
        targetY = camY;
    }

    // scroll the camera (its top-left) to a world point, stop following
    public void setPosition(int x, int y) {
        followLayer = -1;
        targetX = x;
        targetY = y;
    }

    // scroll to a sprite at the given step, then keep it in view
    public void followWithStep(int layer, int index, int sx, int sy) {
        follow(layer, index);
        setScrollStep(sx, sy);
    }

    // has the camera reached its target
    public boolean isReady() {
        // Compared against the clamped target, because camX and camY only ever take clamped
        // values.
        return camX == clampX(targetX) && camY == clampY(targetY);
    }

    public void playEffect(int kind, int unused, int amplitude, int ticks) {
        shakeAmp = amplitude;
        shakeTicks = ticks;
    }

    public int getX() {
        return viewX;
    }

    public int getY() {
        return viewY;
    }

    // the view's size (Viewport, Constants)
    public int getViewWidth() {
        return viewW;
    }

    public int getViewHeight() {
        return viewH;
    }

    int clampX(int x) {
        // A map narrower than the view pins the camera at 0: 20 cols is 320 px, 320 - 360 = -40,
        // clamped to 0. With 40 cols (640 px) the camera's x runs from 0 to 280.
        return Math.max(0, Math.min(x, cols * CELL - viewW));
    }

    int clampY(int y) {
        return Math.max(0, Math.min(y, rows * CELL - viewH));
    }

    // the one per-frame engine call: sprites, then the camera
    public void updateView() {
        // Sprites move first, so the camera follows their positions from this frame.
        DisplayConfig.sprites.update();
        // If the followed sprite has been removed, the target keeps its last value.
        if (followLayer >= 0 && !DisplayConfig.sprites.isRemoved(followLayer, followIndex)) {
            // Subtracting the anchor puts the sprite at (anchorX, anchorY) on screen; the defaults
            // 180, 299 fit the default 360x360 view.
            targetX = DisplayConfig.sprites.getX(followLayer, followIndex) - anchorX;
            targetY = DisplayConfig.sprites.getY(followLayer, followIndex) - anchorY;
        }
        int tx = clampX(targetX);
        int ty = clampY(targetY);
        // snap is set by load, so a new map never scrolls in from the old camera position.
        if (snap) {
            camX = tx;
            camY = ty;
            snap = false;
        } else {
            // MathUtil.clampMagnitude is given the remaining distance and the step.
            camX += MathUtil.clampMagnitude(tx - camX, stepX);
            camY += MathUtil.clampMagnitude(ty - camY, stepY);
        }
        // Shake only offsets viewX and viewY; camX and camY are untouched, so the view returns to
        // the camera when the shake ends.
        viewX = camX;
        viewY = camY;
        if (shakeTicks > 0) {
            shakeTicks--;
            // The shaken view is clamped again, so it never shows past the map edge.
            viewX = clampX(camX + MathUtil.randomBetween(-shakeAmp, shakeAmp));
            viewY = clampY(camY + MathUtil.randomBetween(-shakeAmp, shakeAmp));
        }
    }

    // draw the visible cells through the camera
    public void drawBackdrop(GraphicsCanvas g) {
        if (tileSet == null)
            return;
        int c0 = Math.max(viewX >> 4, 0);
        int r0 = Math.max(viewY >> 4, 0);
        // viewX + viewW - 1 is the last visible pixel. For example, viewX 40 and viewW 360 give
        // columns 2 to 24, cut to cols - 1.
        int c1 = Math.min((viewX + viewW - 1) >> 4, cols - 1);
        int r1 = Math.min((viewY + viewH - 1) >> 4, rows - 1);
        for (int r = r0; r <= r1; r++)
            for (int c = c0; c <= c1; c++) {
                // Stored values are frame + 1, masked so values above 127 stay positive; 0 leaves
                // the cell undrawn.
                int t = tiles[r * cols + c] & 0xFF;
                if (t > 0)
                    g.drawFrame(tileSet, t - 1, clipX + c * CELL - viewX, clipY + r * CELL - viewY, 0);
            }
    }
}
