import app.game.math.Interaction;
import app.game.math.SpriteHandler;
import app.math.Collision;
import app.math.DisplayConfig;
import app.media.GraphicsCanvas;
import app.media.ImageCache;
import javax.microedition.lcdui.Image;

/** Drives the map, camera, scenes, Collision and Interaction inside the phone (scenes 0 and 1 of tools/gen_scenes.py). */
public class MapDriver {
    /** Stands in for MonsterAi: terrain for the hero and layer 1, optional push and chase for layer 1. */
    public static class Ai implements SpriteHandler {
        /**
         * Horizontal speed forced onto layer-1 sprites every move while nonzero; 0 leaves their
         * own speed alone.
         */
        int push;
        boolean chase;

        /**
         * Layer 1 sets its speed before Collision.adjust, so adjust sees the chase or push speed.
         * Layer 2 (the hero) goes through Collision.resolve instead. Always returns true.
         */
        public boolean move(int layer, int index) {
            if (layer == 1) {
                if (chase)
                    Interaction.follow(layer, index, DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                if (push != 0)
                    DisplayConfig.sprites.setSpeed(layer, index, (byte)push, (byte)DisplayConfig.sprites.getSpeedY(layer, index));
                Collision.adjust(layer, index);
            } else if (layer == 2)
                Collision.resolve(layer, index);
            return true;
        }

        public boolean finishAction(int layer, int index) {
            // The reaction (the attack that chase() watches for as state 4) only happens while
            // chasing.
            if (layer == 1 && chase)
                Interaction.react(layer, index);
            return true;
        }

        public void draw(GraphicsCanvas g) {
        }
    }

    static Ai ai = new Ai();

    /** Loads a scene into a fresh engine and puts the hero (type 4) at (x, y). */
    static void scene(int id, int heroX, int heroY) throws Exception {
        // The engine is built once per phone run; later scenes reuse it and only clear the stage.
        if (DisplayConfig.sprites == null) {
            ImageCache.setPath("/da/");
            DisplayConfig.init();
            DisplayConfig.initDisplay();
        }
        DisplayConfig.sprites.setHandler(ai);
        // Reset here so a push or chase set by an earlier call does not carry into the next scene.
        ai.push = 0;
        ai.chase = false;
        DisplayConfig.stage.clearStage();
        DisplayConfig.stage.loadScene(id, 0);
        // The hero goes on after loadScene as layer 2, index 0; every later getX(2, 0), follow(2,
        // 0) and setPosition(2, 0, ...) relies on that slot.
        DisplayConfig.sprites.addSprite(2, heroX, heroY, (short)4, (byte)0, (byte)3, (byte)0, (byte)0, (byte)0, (short)0);
        DisplayConfig.view.setClip(0, 0, 360, 360);
        // The hero is held at screen (180, 299), and the camera moves at most 15 px a frame toward
        // it.
        DisplayConfig.view.setAnchorAndStep(180, 299, 15, 15);
        DisplayConfig.view.follow(2, 0);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++)
            DisplayConfig.view.updateView();
    }

    /**
     * A monster dropped in the air and one put with its feet inside the ground (as the summoner's minions come):
     * their bottoms once on the surface, then their right edges after walking into the wall at x 224.
     */
    public static String fallThenWall() throws Exception {
        scene(0, 40, 319);
        // Clears the scene's own monsters, so only the two added below walk and collide.
        DisplayConfig.sprites.releaseLayer(1);
        int m = DisplayConfig.sprites.addSprite(1, 150, 100, (short)63, (byte)0, (byte)3, (byte)0, (byte)0, (byte)0, (short)0);
        // Bottom at 345 lies below the ground top at 320, so this one must be lifted to 319 rather
        // than dropped.
        int sunk = DisplayConfig.sprites.addSprite(1, 100, 345, (short)60, (byte)0, (byte)3, (byte)0, (byte)0, (byte)0, (short)0);
        int y0 = DisplayConfig.sprites.getBottom(1, m);
        frames(60);
        String s = "fell=" + (DisplayConfig.sprites.getBottom(1, m) > y0) + " bottom=" + DisplayConfig.sprites.getBottom(1, m)
            + "," + DisplayConfig.sprites.getBottom(1, sunk);
        // Walks both right into the wall cell starting at x 224, so their right edges stop at 223.
        ai.push = 5;
        frames(30);
        return s + " right=" + DisplayConfig.sprites.getRight(1, m) + "," + DisplayConfig.sprites.getRight(1, sunk) + " bottom=" + DisplayConfig.sprites.getBottom(1, m);
    }

    /** Terrain codes and bits of scene 0: pit cell, ground cell, air; the pit has no floor. */
    public static String pit() throws Exception {
        scene(0, 40, 319);
        // Row 20 of 16 px cells, 3 px in: 323 lies inside the ground row. Column 24 (x 389) is the
        // pit cell.
        int py = 20 * 16 + 3;
        return DisplayConfig.view.getTerrain(24 * 16 + 5, py) + "," + DisplayConfig.view.getTerrain(5, py) + "," + DisplayConfig.view.getTerrain(5, 5)
            + "," + Collision.isBlocked(24 * 16 + 5, py, 2) + "," + Collision.isBlocked(5, py, 2);
    }

    /** Camera x/y after the hero stands still, the largest step while it catches up, where it settles, and at the map's right end. */
    public static String camera() throws Exception {
        scene(0, 40, 319);
        // Long enough for the camera to settle. Map height 368 minus view 360 clamps y at 8.
        frames(5);
        String s = DisplayConfig.view.getX() + "," + DisplayConfig.view.getY();
        // With the anchor at 180, the target camera x is 330 - 180 = 150, reached in steps of at
        // most 15.
        DisplayConfig.sprites.setPosition(2, 0, 330, 319);
        int step = 0;
        for (int i = 0; i < 20; i++) {
            int x = DisplayConfig.view.getX();
            frames(1);
            step = Math.max(step, DisplayConfig.view.getX() - x);
        }
        s += " step=" + step + " at=" + DisplayConfig.view.getX();
        // Target 600 - 180 = 420 is clamped to map width minus view, 640 - 360 = 280.
        DisplayConfig.sprites.setPosition(2, 0, 600, 319);
        frames(20);
        return s + " end=" + DisplayConfig.view.getX() + "," + DisplayConfig.view.getY();
    }

    /** The hero walks into scene 0's exit: the scene loaded after resetStage, the hero's place, the objects placed on layer 1. */
    public static String exit() throws Exception {
        scene(0, 620, 319);
        int e = DisplayConfig.stage.findExit(DisplayConfig.sprites.getX(2, 0), DisplayConfig.sprites.getY(2, 0));
        // Everything but the hero's layer 2 is released, so resetStage keeps the hero and just
        // moves it.
        for (int l = 0; l < 8; l++)
            if (l != 2)
                DisplayConfig.sprites.releaseLayer(l);
        DisplayConfig.stage.resetStage();
        DisplayConfig.stage.updateStage();
        int alive = 0;
        for (int i = 0; i < DisplayConfig.sprites.getCount(1); i++)
            if (!DisplayConfig.sprites.isRemoved(1, i) && DisplayConfig.sprites.getType(1, i) == 63)
                alive++;
        return e + " scene=" + DisplayConfig.stage.getStageId() + " hero=" + DisplayConfig.sprites.getX(2, 0) + "," + DisplayConfig.sprites.getY(2, 0)
            + " monsters=" + alive + " none=" + DisplayConfig.stage.findExit(200, 100);
    }

    /** Scene 1's monster (x 400) chases the hero (x 260, within its sight): its x gap when it first attacks (state 4), -1 if it never does. */
    public static int chase() throws Exception {
        scene(1, 260, 319);
        ai.chase = true;
        // Capped at 400 frames; -1 then means no attack was seen.
        for (int i = 0; i < 400; i++) {
            frames(1);
            for (int m = 0; m < DisplayConfig.sprites.getCount(1); m++)
                if (!DisplayConfig.sprites.isRemoved(1, m) && DisplayConfig.sprites.getState(1, m) == 4)
                    return DisplayConfig.sprites.getX(1, m) - DisplayConfig.sprites.getX(2, 0);
        }
        return -1;
    }

    /** Scene 0 drawn through the camera (0, 8) on white: the colours at a ground cell (screen y 315) and in the air, as RGB hex. */
    public static String draw() throws Exception {
        scene(0, 40, 319);
        frames(1);
        // A mutable MIDP image starts filled with white, so undrawn pixels read ffffff.
        Image img = Image.createImage(360, 360);
        GraphicsCanvas g = new GraphicsCanvas();
        g.setTarget(img.getGraphics(), 360, 360);
        DisplayConfig.view.drawBackdrop(g);
        int[] px = new int[2];
        // Screen y 315 plus camera y 8 is map y 323, inside the ground row; screen y 100 is air.
        img.getRGB(px, 0, 1, 5, 315, 1, 1);
        img.getRGB(px, 1, 1, 5, 100, 1, 1);
        // The mask drops alpha, leaving six hex digits or fewer.
        return Integer.toHexString(px[0] & 0xFFFFFF) + "," + Integer.toHexString(px[1] & 0xFFFFFF);
    }

    /** The hero jumps (key up): whether it rose, then its state and bottom 60 frames later. */
    public static String jump() throws Exception {
        scene(0, 100, 319);
        frames(2);
        DisplayConfig.dispatchEvent(DisplayConfig.eventKeyPress, 0, 2, 0);
        // 319 is the standing bottom; top keeps the smallest bottom, and rising means going under
        // 300.
        int top = 319;
        for (int i = 0; i < 60; i++) {
            frames(1);
            top = Math.min(top, DisplayConfig.sprites.getBottom(2, 0));
        }
        return "rose=" + (top < 300) + " state=" + DisplayConfig.sprites.getState(2, 0) + " bottom=" + DisplayConfig.sprites.getBottom(2, 0);
    }
}
