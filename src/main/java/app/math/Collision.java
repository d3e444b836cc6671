package app.math;

// Terrain against the map's collision bits: 1 ceiling, 2 floor, 4 wall met moving left,
// 8 wall met moving right, 0x20 landing surface, 0x80 boss wall.
public class Collision {
    static final int GRAVITY = 2;
    static final int FALL_MAX = 15;

    // does the cell at pixel (x, y) have any of the mask bits
    public static boolean isBlocked(int x, int y, int mask) {
        return (DisplayConfig.view.bitsAt(x, y) & mask) != 0;
    }

    public static void adjust(int layer, int index) {
        resolve(layer, index);
    }

    // clips the sprite's pending motion (vx, vy, applied after this tick's move) at walls, floors,
    // ceilings and the map's edges, and pulls it down while nothing is under its feet
    public static void resolve(int layer, int index) {
        SpriteManager s = DisplayConfig.sprites;
        GameMap map = DisplayConfig.view;
        if (map.cols == 0 || s.isRemoved(layer, index))
            return;
        int left = s.getLeft(layer, index);
        int right = s.getRight(layer, index);
        int top = s.getTop(layer, index);
        int bottom = s.getBottom(layer, index);
        int vx = s.getSpeedX(layer, index);
        int vy = s.getSpeedY(layer, index);
        int type = s.getType(layer, index);
        // feet inside the ground (a minion summoned below its summoner's feet): set onto its surface
        for (; vy >= 0 && floorAt(left, right, bottom); top--, bottom--)
            s.setPosition(layer, index, s.getX(layer, index), s.getY(layer, index) - 1);
        if (vx < 0) {
            // Cells are 16 px (>> 4). Columns crossed by the move are scanned nearest first, and
            // the move stops flush with the first wall. left 37, vx -10, wall in column 1: vx = 32
            // - 37 = -5.
            for (int c = (left >> 4) - 1; c >= (left + vx) >> 4; c--)
                if (wallAt(c, top, bottom, 4)) {
                    vx = (c + 1) * GameMap.CELL - left;
                    break;
                }
        } else if (vx > 0) {
            for (int c = (right >> 4) + 1; c <= (right + vx) >> 4; c++)
                if (wallAt(c, top, bottom, 8)) {
                    // Stops one pixel short of the wall's column: right 40, vx 10, wall in column
                    // 3: vx = 48 - 1 - 40 = 7.
                    vx = c * GameMap.CELL - 1 - right;
                    break;
                }
        }
        int width = map.cols * GameMap.CELL;
        int height = map.rows * GameMap.CELL;
        // Keeps the box inside 0..width - 1.
        if (left + vx < 0)
            vx = -left;
        else if (right + vx >= width)
            vx = width - 1 - right;
        left += vx;
        right += vx;
        // types 21 (moving platform) and 68 (flier) keep their height
        if (type != 21 && type != 68 && !floorAt(left, right, bottom + 1))
            vy = Math.min(vy + GRAVITY, FALL_MAX);
        // The speed before floor clipping, so only a downward or level move counts as landing.
        int fall = vy;
        if (vy > 0) {
            for (int r = (bottom >> 4) + 1; r <= (bottom + vy) >> 4; r++)
                if (floorAt(left, right, r * GameMap.CELL)) {
                    // Stops the feet one pixel above the floor row.
                    vy = r * GameMap.CELL - 1 - bottom;
                    break;
                }
            if (bottom + vy >= height)
                vy = Math.max(0, height - 1 - bottom);
        } else if (vy < 0) {
            for (int r = (top >> 4) - 1; r >= (top + vy) >> 4; r--)
                if (((map.bitsAt(left, r * GameMap.CELL) | map.bitsAt(right, r * GameMap.CELL)) & 1) != 0) {
                    vy = (r + 1) * GameMap.CELL - top;
                    break;
                }
            if (top + vy < 0)
                vy = Math.min(0, -top);
        }
        if (layer == DisplayConfig.heroLayer && index == DisplayConfig.heroIndex) {
            // the hero lands (airborne states 4, 5, 6, 21 -> 0) or starts to fall (0, 1, 3 -> 6)
            byte state = s.getState(layer, index);
            // On the ground when a floor lies right under the feet after this move, or at the
            // map's bottom row.
            boolean ground = vy >= 0 && (floorAt(left, right, bottom + vy + 1) || bottom + vy >= height - 1);
            if (ground && fall >= 0 && (state == 4 || state == 5 || state == 6 || state == 21)) {
                s.setState(layer, index, (byte)0);
                // Landing drops horizontal speed.
                vx = 0;
            } else if (!ground && (state == 0 || state == 1 || state == 3))
                s.setState(layer, index, (byte)6);
        }
        s.setSpeed(layer, index, (byte)vx, (byte)vy);
    }

    // a wall with the mask bits in column c anywhere between the rows of top and bottom
    static boolean wallAt(int c, int top, int bottom, int mask) {
        for (int r = top >> 4; r <= bottom >> 4; r++)
            if ((DisplayConfig.view.bitsAt(c * GameMap.CELL, r * GameMap.CELL) & mask) != 0)
                return true;
        return false;
    }

    // a floor under either foot at row pixel py
    static boolean floorAt(int left, int right, int py) {
        return ((DisplayConfig.view.bitsAt(left, py) | DisplayConfig.view.bitsAt(right, py)) & 2) != 0;
    }
}
