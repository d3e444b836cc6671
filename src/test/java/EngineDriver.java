import app.game.math.SpriteHandler;
import app.math.DisplayConfig;
import app.math.SpriteManager;
import app.media.GraphicsCanvas;

/** Drives the sprite engine (app.math.DisplayConfig / SpriteManager) with the test type 0 and the hero type 4. */
public class EngineDriver implements SpriteHandler {
    /**
     * These fields are static and shared, so start resets them for every scenario.
     */
    static int finished;
    static int moved;
    static boolean answer;

    public boolean move(int layer, int index) {
        moved++;
        // update ignores this return value; the call is only counted.
        return true;
    }

    public boolean finishAction(int layer, int index) {
        finished++;
        // Whether the action may go on to its next action; tests flip it to hold a sprite on its
        // last frame.
        return answer;
    }

    public void draw(GraphicsCanvas graphics) {
    }

    static SpriteManager start() throws Exception {
        DisplayConfig.init();
        // Type data comes from initDisplay, so it must run before sprites are added.
        DisplayConfig.initDisplay();
        DisplayConfig.sprites.setHandler(new EngineDriver());
        finished = 0;
        moved = 0;
        answer = true;
        return DisplayConfig.sprites;
    }

    /** Game keys for the device codes up, down, left, right, fire, 0 1 3 7 9 * #, soft left/right, 2 8 4 6 5, and 'a'. */
    public static String keys() {
        int[] codes = {-1, -2, -3, -4, -5, '0', '1', '3', '7', '9', '*', '#', -6, -7, '2', '8', '4', '6', '5', 'a'};
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < codes.length; i++) {
            b.append(i == 0 ? "" : " ").append(DisplayConfig.toGameKey(codes[i]));
        }
        return b.toString();
    }

    /** Type 0 action 1 (2 + 3 ticks, event 7 on step 1, vx 3 vy -1, then action 2), facing left, 6 ticks:
     *  per tick "frame/event/x,y" after the update, then the action and the finishAction count. */
    public static String animate() throws Exception {
        SpriteManager s = start();
        // Facing left (2) turns the action's vx 3 into -3, so x reads 97, 94, 91, 88, 85 and y
        // 199, 198, 197, 196, 195 over the first five ticks.
        int i = s.addSprite(4, 100, 200, (short) 0, (byte) 1, (byte) 2, (byte) 0, (byte) 0, (byte) 0, (short) 5);
        StringBuffer b = new StringBuffer();
        for (int t = 0; t < 6; t++) {
            // Event 7 shows only on tick 2, when step 1 begins. On tick 5 step 1's 3 ticks end,
            // finishAction is asked and action 2 starts.
            s.update();
            b.append(s.getFrame(4, i)).append('/').append(s.getFrameChange(4, i)).append('/')
                .append(s.getX(4, i)).append(',').append(s.getY(4, i)).append(' ');
        }
        return b.append("action ").append(s.getState(4, i)).append(" finished ").append(finished)
            .append(" moved ").append(moved).toString();
    }

    /** Type 0 action 1 facing left, the handler answering false at its end for 8 ticks, then true:
     *  "action/frame" and how often it was asked while held, then the action it takes. */
    public static String hold() throws Exception {
        SpriteManager s = start();
        answer = false;
        int i = s.addSprite(4, 100, 200, (short) 0, (byte) 1, (byte) 2, (byte) 0, (byte) 0, (byte) 0, (short) 5);
        for (int t = 0; t < 8; t++) {
            // From tick 5 on, the answer false leaves the sprite on action 1's last step, and it
            // is asked again on ticks 5 to 8.
            s.update();
        }
        String held = s.getState(4, i) + "/" + s.getFrame(4, i) + " asked " + finished;
        answer = true;
        // With true, the row's default next action 2 is taken on this update.
        s.update();
        return held + " then " + s.getState(4, i);
    }

    /** collides(a, box 1, b, box 2) for an attacker a (type 0, attack pose) at x 100 and a target b at bx,
     *  a facing right (3) or left (2); also b's attack against a's body. */
    public static String collide(int bx, int by, int aDir) throws Exception {
        SpriteManager s = start();
        int a = s.addSprite(1, 100, 200, (short) 0, (byte) 3, (byte) aDir, (byte) 0, (byte) 0, (byte) 0, (short) 1);
        int b = s.addSprite(1, bx, by, (short) 0, (byte) 0, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (short) 2);
        // a's attack box mirrors about x 100 when it faces left, so which side of a b must be on
        // to be hit depends on aDir.
        return s.collides(1, a, (byte) 1, 1, b, (byte) 2) + " " + s.collides(1, b, (byte) 1, 1, a, (byte) 2);
    }

    /** The hero (type 4, layer 2) after key events: press left, release left, press up. */
    public static String heroKeys() throws Exception {
        SpriteManager s = start();
        int h = s.addSprite(2, 100, 300, (short) 4, (byte) 0, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (short) 0);
        // No update runs between these events, so each reading shows only what the event handler
        // itself changed.
        DisplayConfig.dispatchEvent(DisplayConfig.eventKeyPress, 2, 2, h);
        String walk = s.getState(2, h) + "," + s.getDirection(2, h) + "," + s.getSpeedX(2, h);
        DisplayConfig.dispatchEvent(DisplayConfig.eventKeyRelease, 2, 2, h);
        String stop = s.getState(2, h) + "," + s.getSpeedX(2, h);
        DisplayConfig.dispatchEvent(DisplayConfig.eventKeyPress, 0, 2, h);
        return walk + " " + stop + " " + s.getState(2, h) + "," + (s.getSpeedY(2, h) < 0);
    }
}
