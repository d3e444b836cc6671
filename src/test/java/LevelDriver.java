import app.game.math.SpriteHandler;
import app.math.Collision;
import app.math.DisplayConfig;
import app.media.GraphicsCanvas;
import app.media.ImageCache;
import java.io.InputStream;

/** Walks the scene set of tools/gen_scenes.py inside the phone: every scene, its objects, its exits and portals. */
public class LevelDriver {
    /** Stands in for HeroGame.moveHeroStep: terrain for the hero only. */
    static class Ai implements SpriteHandler {
        public boolean move(int layer, int index) {
            // Only the hero is held by terrain; other sprites move without collision.
            if (layer == DisplayConfig.heroLayer)
                Collision.resolve(layer, index);
            return true;
        }

        public boolean finishAction(int layer, int index) {
            return true;
        }

        public void draw(GraphicsCanvas g) {
        }
    }

    /** GameView.loadScene's arrival points for a portal or script trip: scene, hero y (hero x 48). */
    static final int[][] ARRIVAL = {{12, 335}, {13, 303}, {23, 351}, {33, 319}, {46, 303}, {54, 319}, {62, 303}, {68, 335},
        {76, 303}, {80, 335}, {84, 335}};

    static void init() throws Exception {
        // The display is set up once per run; the handler is replaced on every call.
        if (DisplayConfig.sprites == null) {
            ImageCache.setPath("/da/");
            DisplayConfig.init();
            DisplayConfig.initDisplay();
        }
        DisplayConfig.sprites.setHandler(new Ai());
    }

    /** Empties every layer and spawns the hero as HeroGame.initGame does (layer 2, type 4, at x, y). */
    static void hero(int x, int y) {
        DisplayConfig.stage.clearStage();
        DisplayConfig.heroIndex = (byte)DisplayConfig.sprites.addSprite(2, x, y, (short)4, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (short)0);
    }

    /** After 60 ticks: does the hero stand (state 0) with its feet just above a floor cell? */
    static boolean settles() {
        int h = DisplayConfig.heroIndex;
        // State and speed are reset so the hero starts the 60 ticks still.
        DisplayConfig.sprites.setState(2, h, (byte)0);
        DisplayConfig.sprites.setSpeed(2, h, (byte)0, (byte)0);
        for (int i = 0; i < 60; i++)
            DisplayConfig.view.updateView();
        int x = DisplayConfig.sprites.getX(2, h);
        int bottom = DisplayConfig.sprites.getBottom(2, h);
        // Standing on ground means the cell just below the feet is blocked and the feet's own cell
        // is not.
        return DisplayConfig.sprites.getState(2, h) == 0 && Collision.isBlocked(x, bottom + 1, 2) && !Collision.isBlocked(x, bottom, 2);
    }

    static boolean shipped(int id) throws Exception {
        InputStream in = LevelDriver.class.getResourceAsStream("/scene" + id + ".bin");
        // Only whether the file exists matters; the stream is closed at once.
        if (in != null)
            in.close();
        return in != null;
    }

    /** A new game: the hero spawned at (0, 0), then scene 0 loaded (GameView.enter's order); "state,onFloor" after the fall. */
    public static String newGame() throws Exception {
        init();
        hero(0, 0);
        DisplayConfig.stage.loadScene(0, 0);
        for (int i = 0; i < 60; i++)
            DisplayConfig.view.updateView();
        int x = DisplayConfig.sprites.getX(2, DisplayConfig.heroIndex);
        int bottom = DisplayConfig.sprites.getBottom(2, DisplayConfig.heroIndex);
        return DisplayConfig.sprites.getState(2, DisplayConfig.heroIndex) + "," + Collision.isBlocked(x, bottom + 1, 2);
    }

    /**
     * Every shipped scene as "id:objects>targets": objects = sprites placed with a body box (a type with data), targets =
     * the scenes its exits (found by probing every cell) and portals (types 50-53, p1) load, each followed by "!" when
     * the hero does not come to stand on ground there (exit: the exit's place; portal: GameView's arrival point).
     */
    public static String tour() throws Exception {
        init();
        StringBuffer out = new StringBuffer();
        // Ids 0..90 are probed; a scene without a shipped file is skipped.
        for (int id = 0; id <= 90; id++) {
            if (!shipped(id))
                continue;
            hero(0, 0);
            DisplayConfig.stage.loadScene(id, 0);
            int w = DisplayConfig.view.getMapWidth();
            int h = DisplayConfig.view.getMapHeight();
            int objects = 0;
            StringBuffer portals = new StringBuffer();
            for (int l = 0; l < 8; l++)
                for (int i = 0; l != 2 && i < DisplayConfig.sprites.getCount(l); i++) {
                    // Sprites without a body box (right not past left) are not counted.
                    if (DisplayConfig.sprites.isRemoved(l, i) || DisplayConfig.sprites.getRight(l, i) <= DisplayConfig.sprites.getLeft(l, i))
                        continue;
                    objects++;
                    int t = DisplayConfig.sprites.getType(l, i);
                    if (l == 0 && t >= 50 && t <= 53)
                        portals.append(DisplayConfig.sprites.getTargetIndex(l, i)).append(',');
                }
            out.append(out.length() > 0 ? " " : "").append(id).append(':').append(objects).append('>');
            // exits: one probe point for each exit index
            int[] seen = new int[16];
            int exits = 0;
            for (int x = 8; x < w; x += 16)
                for (int y = 8; y < h; y += 16) {
                    int e = DisplayConfig.stage.findExit(x, y);
                    // Each exit index 0..15 is tried once; indices outside that range are ignored.
                    if (e < 0 || e >= seen.length || seen[e] != 0)
                        continue;
                    seen[e] = 1;
                    // The scene is loaded fresh for each exit, and findExit is called again to
                    // pick that exit before the stage resets.
                    hero(0, 0);
                    DisplayConfig.stage.loadScene(id, 0);
                    DisplayConfig.stage.findExit(x, y);
                    DisplayConfig.stage.resetStage();
                    DisplayConfig.stage.updateStage();
                    out.append(exits++ > 0 ? "," : "").append(DisplayConfig.stage.getStageId()).append(settles() ? "" : "!");
                    // Reloads the source scene so that probing goes on over its map.
                    DisplayConfig.stage.loadScene(id, 0);
                }
            // portals: the target loads and the hero arrives where GameView.loadScene puts it
            String[] targets = portals.toString().split(",");
            for (int k = 0; k < targets.length; k++) {
                if (targets[k].length() == 0)
                    continue;
                int t = Integer.parseInt(targets[k]);
                // Stays -1 when the target has no arrival entry; that target is marked "!".
                int y = -1;
                for (int a = 0; a < ARRIVAL.length; a++)
                    if (ARRIVAL[a][0] == t)
                        y = ARRIVAL[a][1];
                hero(48, y);
                DisplayConfig.stage.loadScene(t, 0);
                // settles() runs only when an arrival y was found.
                out.append(exits++ > 0 ? "," : "").append(t).append(y >= 0 && settles() ? "" : "!");
            }
        }
        return out.toString();
    }
}
