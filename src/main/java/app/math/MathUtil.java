/*
 * Static helpers for random numbers, clamping, range and rectangle tests, and division with
 * power-of-two shortcuts, plus a string-table loader built on ResourceReader. The methods do not
 * depend on each other's state; the only shared state is the public Random that every random
 * helper draws from.
 */
package app.math;

import app.media.Logger;
import app.media.ResourceReader;
import java.io.IOException;
import java.util.Random;

public class MathUtil {
    public static Random random = new Random();


    /**
     * The result runs from smaller up to but not including smaller plus the gap. For (3, 7),
     * randomBelow(4) gives -3..3, and its absolute value 0..3, so the result is 3..6.
     */
    public static int randomBetween(int smaller, int larger) {
        if (smaller == larger) return smaller;
        return smaller + Math.abs(randomBelow(Math.abs(larger - smaller)));
    }

    /**
     * This returns the signed remainder of a random int, so the result spans -(limit-1) to
     * limit-1. A limit of 0 returns 0 instead of dividing by zero.
     */
    public static int randomBelow(int limit) {
        if (limit == 0) return 0;
        return random.nextInt() % limit;
    }

    public static int nextRandom() {
        return random.nextInt();
    }

    // 读取字符串表：数量来自首行文本或变长短整型
    public static String[] loadStrings(String[] dest, String filePath, boolean hasPrefixedCount) throws IOException {
        // When the count is zero or less, the caller's array comes back unchanged.
        String[] result = dest;
        ResourceReader input = new ResourceReader();
        input.open(filePath);
        int count;
        if (hasPrefixedCount) {
            count = Integer.parseInt(input.readLine());
            Logger.log("strlen:" + count);
            if (count > 0) {
                result = new String[count];
                for (int i = 0; i < count; i++) {
                    result[i] = input.readLine();
                    Logger.log(result[i]);
                }
            }
        } else {
            count = input.readVarShort();
            Logger.log("strlen:" + count);
            if (count > 0) {
                result = new String[count];
                for (int i = 0; i < count; i++) {
                    result[i] = input.readPrefixedString();
                    Logger.log(result[i]);
                }
            }
        }
        input.close();
        input = null;
        return result;
    }


    /**
     * This keeps the sign and caps the size: (-9, 5) gives -5, while (3, 5) gives 3.
     */
    public static int clampMagnitude(int value, int limit) {
        if (Math.abs(value) > limit) {
            return value < 0 ? -limit : limit;
        }
        return value;
    }

    public static int clampDifference(int value, int base, int limit) {
        return clampMagnitude(value - base, limit);
    }

    public static boolean inRange(int value, int start, int end) {
        if ((value >= start) && (value < end)) return true;
        return false;
    }

    /**
     * This returns delta when base plus delta stays in [start, end). Otherwise it returns a move
     * from base toward the crossed bound, capped at step. With base 10, delta 15, range 0..20 and
     * step 4, the sum 25 is out, so it returns 20 - 10 = 10 capped to 4.
     */
    public static int clampOffset(int base, int delta, int start, int end, int step) {
        int t = base + delta;
        if (inRange(t, start, end))
            return delta;
        else {
            if (t <= start)
                return clampDifference(start, base, step);
            else
                return clampDifference(end, base, step);
        }
    }

    public static int clampOffset(int base, int start, int end, int step) {
        return clampOffset(base, 0, start, end, step);
    }

    /**
     * Adding divisor - 1 first rounds up: (7, 4, true) gives 10 / 4 = 2, while (7, 4, false) gives
     * 1.
     */
    public static int ceilDivide(int value, int divisor, boolean ceil) {
        int result = value;
        if (ceil) {
            result += divisor;
            result--;
        }
        return result / divisor;
    }

    public static int clampIndex(int value, int low, int high) {
        if (value < low) return low;
        if (value >= high) return high - 1;
        return value;
    }

    /**
     * The right and bottom edges are exclusive.
     */
    public static boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        if (px < rx) return false;
        if (px >= rx + rw) return false;
        if (py < ry) return false;
        if (py >= ry + rh) return false;
        return true;
    }

    /**
     * For non-negative values the shifts equal plain division, for example 100 >> 4 = 6 = 100 /
     * 16. A divisor of 0 yields 0.
     */
    public static int divideShift(int value, int divisor) {
        if (divisor == 0) return 0;
        if (divisor == 16) return value >> 4;
        if (divisor == 32) return value >> 5;
        if (divisor == 8) return value >> 3;
        return value / divisor;
    }


    public static int modShift(int value, int divisor) {
        if (divisor == 0) return 0;
        // Masking with divisor - 1 gives the remainder for non-negative values, for example 100 &
        // 15 = 4.
        if (divisor == 16) return value & (16 - 1);
        if (divisor == 32) return value & (32 - 1);
        if (divisor == 8) return value & (8 - 1);
        return value % divisor;
    }


}
