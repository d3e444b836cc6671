import java.lang.reflect.Field;
import java.util.Random;

import app.math.DisplayConfig;
import app.math.SpriteManager;
import app.media.SoundPlayer;

/** Drives the running game as a player does: device key events on the canvas, and waits for its frames. */
public class GameDriver {
    /** device key codes of the game's keys 0..18 (DisplayConfig.toGameKey maps them back) */
    static final int[] DEVICE = {-1, -2, -3, -4, -5, '0', '1', '3', '7', '9', '*', '#', -6, -7, '2', '8', '4', '6', '5'};

    /** the running MIDlet, set by the harness */
    public static Object midlet;
    static GameCanvas canvas;

    static SpriteManager sprites() {
        return DisplayConfig.sprites;
    }

    static int heroX() {
        return sprites().getX(DisplayConfig.heroLayer, DisplayConfig.heroIndex);
    }

    static int heroY() {
        return sprites().getY(DisplayConfig.heroLayer, DisplayConfig.heroIndex);
    }

    /** the first live sprite of a type on layer 1, or -1 */
    static int monster(int type) {
        // Only layer 1 is searched; removed sprites are skipped.
        for (int i = 0; i < sprites().getCount(1); i++) {
            if (!sprites().isRemoved(1, i) && sprites().getType(1, i) == type) {
                return i;
            }
        }
        return -1;
    }

    public static GameCanvas canvas() {
        if (canvas == null) {
            // Read by reflection once, then kept.
            canvas = (GameCanvas) field(midlet, "canvas");
        }
        return canvas;
    }

    public static GameController engine() {
        return canvas().engine;
    }

    /** waits for n frames of the game loop (from its start, or until it ends) */
    public static void frames(int n) {
        GameCanvas c = canvas();
        long seen = c.frameStartTime;
        // The time limit grows with the count: 20 s plus 200 ms a frame, so 10 frames get 22 s.
        long end = System.currentTimeMillis() + 20000 + n * 200L;
        // The loop stops once the game loop ends; before the first frame (frameStartTime 0) it
        // keeps waiting instead of returning at once.
        while (n > 0 && (c.running || c.frameStartTime == 0)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the game loop stopped");
            }
            sleep(2);
            // At most one frame is counted per 2 ms poll, so the call waits at least n frames,
            // maybe more.
            if (c.frameStartTime != seen) {
                seen = c.frameStartTime;
                n--;
            }
        }
    }

    /** a press and release of a game key */
    public static void key(int gameKey) {
        canvas().keyPressed(DEVICE[gameKey]);
        // Two frames with the key down let the loop see it held; a press released within one frame
        // could pass unseen.
        frames(2);
        canvas().keyReleased(DEVICE[gameKey]);
        frames(2);
    }

    /** holds a game key down for n frames */
    public static void hold(int gameKey, int n) {
        canvas().keyPressed(DEVICE[gameKey]);
        frames(n);
        canvas().keyReleased(DEVICE[gameKey]);
        frames(2);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** a random source each of whose rolls answers value */
    static Random fixedRolls(final int value) {
        // Only nextInt() is fixed; nextInt(int) and the other Random methods still draw random
        // values.
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /**
     * gives a random source of the game (a static field: MonsterAi.rng, the monsters' and bosses' choices of act, their
     * damage and drops; Interaction.random, a melee monster's attack when near) to rolls; returns the one it had
     */
    static Random setRolls(Class owner, String name, Random rolls) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            // The old source is returned so the caller can put it back after the test.
            Random was = (Random) f.get(null);
            f.set(null, rolls);
            return was;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Object staticField(Class owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MenuScreen's page, or -1 when the menu is not up */
    public static int menuPage() {
        MenuScreen menu = engine() == null ? null : engine().menuScreen;
        // Mode 2 is the menu; state is a Byte, read by reflection.
        return GameController.mode == 2 && menu != null ? ((Byte) field(menu, "state")).intValue() : -1;
    }

    public static int menuItem() {
        return ((Byte) field(engine().menuScreen, "menuIndex")).intValue();
    }

    /** waits up to 30 s for the menu page (or, with page -1, for play: GameController mode 3) */
    public static void waitPage(int page) {
        long end = System.currentTimeMillis() + 30000;
        // With page -1 it waits for play: mode 3 with a scene loaded.
        while (page >= 0 ? menuPage() != page : !(GameController.mode == 3 && GameView.scene != null)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no page " + page + ", mode " + GameController.mode + " page " + menuPage());
            }
            sleep(5);
        }
        frames(2);
    }

    /** from the start: the logos (skipped by keys), the loading bar, the music prompt (yes), the title, the menu */
    public static String start() {
        StringBuffer seen = new StringBuffer();
        long end = System.currentTimeMillis() + 30000;
        // Waits for the logos (mode 5) but does not throw after 30 s; the mode it reached is
        // recorded in the result.
        while (GameController.mode != 5 && System.currentTimeMillis() < end) {
            sleep(2);
        }
        seen.append("logo:").append(GameController.mode);
        // Two OK presses skip both logos.
        key(4);
        key(4);
        waitPage(2);
        seen.append(" prompt:").append(menuPage());
        // The left soft key answers the music prompt.
        key(12);
        seen.append(" music:").append(SoundPlayer.isMusicEnabled()).append(" title:").append(menuPage());
        key(4);
        seen.append(" menu:").append(menuPage());
        return seen.toString();
    }

    /** moves the main menu's selection to the item, then selects it with OK */
    public static void choose(int item) {
        waitPage(5);
        // Game key 3 steps the selection until it reaches the item.
        while (menuItem() != item) {
            key(3);
        }
        key(4);
    }

    /** a new game from the main menu: the intro (or the overwrite warning, confirmed), then play */
    public static String newGame() {
        choose(0);
        String pages = "" + menuPage();
        // Page 17 shows only when a save would be overwritten; OK confirms it.
        if (menuPage() == 17) {
            key(4);
            pages += " " + menuPage();
        }
        // Key 13 skips the intro.
        key(13);
        waitPage(-1);
        frames(10);
        settle(400);
        return pages + " scene:" + DisplayConfig.stage.getSceneId();
    }

    /**
     * in play: travels to a scene as a portal or script op 35 does (HeroGame's eventState and hasEvent, then
     * GameView's fade and GameController.onFinish), waits for it and answers its entry script
     */
    public static String travel(int sceneId) {
        // A scene id in eventState plus hasEvent starts the same fade and load a portal does.
        GameView.scene.eventState = (byte) sceneId;
        GameView.scene.hasEvent = true;
        long end = System.currentTimeMillis() + 30000;
        while (!(GameController.mode == 3 && !GameView.scene.hasEvent && DisplayConfig.stage.getSceneId() == sceneId)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no scene " + sceneId + ": " + hero());
            }
            sleep(5);
        }
        frames(5);
        settle(400);
        return hero();
    }

    /** from the start of the MIDlet: the menu, a new game, then the scene */
    public static String playAt(int sceneId) {
        if (GameController.mode != 3) {
            start();
            newGame();
        }
        return sceneId == DisplayConfig.stage.getSceneId() ? hero() : travel(sceneId);
    }

    /** from the main menu: Continue, then play */
    static void resume() {
        choose(1);
        waitPage(-1);
        frames(5);
        settle(400);
    }

    /** closes the HUD message showing, with OK; the message's type or -1 */
    static int closeMessage() {
        int type = GameView.hud.isMessageShowing() ? GameView.hud.getMessageType() : -1;
        for (int i = 0; i < 5 && GameView.hud.isMessageShowing(); i++) {
            key(4);
        }
        return type;
    }

    /** in play: answers the scene script's dialogues and key prompts until no script set is loaded (at most n frames) */
    public static void settle(int n) {
        // Prompt n is answered with promptKeys[n]: prompt 2 with key 0, 4 with 2, 5 with 18, 6
        // with 3.
        int[] promptKeys = {-1, -1, 0, -1, 2, 18, 3};
        for (int i = 0; i < n; i++) {
            ScriptRunner overlay = GameView.overlay;
            // Auto-play dialogues advance by themselves; only the others need key 13.
            if (overlay.hasDialogueOrAutoPlay() && !overlay.isAutoPlay()) {
                key(13);
            } else if (overlay.getKeyPrompt() > 0 && overlay.getKeyPrompt() < promptKeys.length) {
                key(promptKeys[overlay.getKeyPrompt()]);
            } else if (!scriptLoaded()) {
                return;
            } else {
                frames(1);
            }
        }
    }

    static boolean scriptLoaded() {
        Object[] sets = (Object[]) field(GameView.overlay.scriptReader, "scripts");
        for (int i = 0; i < sets.length; i++) {
            if (sets[i] != null) {
                return true;
            }
        }
        return false;
    }

    /** in play: the in-game menu's last item, back to the main menu */
    public static void backToMenu() {
        key(12);
        // Key 1 moves the cursor while the in-game menu is up (menuState 1), until it sits on the
        // last item.
        while (GameView.menuState == 1 && menuItemInGame() != lastInGameItem()) {
            key(1);
        }
        // OK chooses the item and OK confirms; then the music prompt and title are passed as in
        // start().
        key(4);
        key(4);
        waitPage(2);
        key(12);
        key(4);
        waitPage(5);
    }

    static int menuItemInGame() {
        return ((Byte) field(engine().gamePanel, "cursor")).intValue();
    }

    static int lastInGameItem() {
        // Below scene 12, or while MenuScreen.menu is the parent, the in-game menu has 3 items;
        // otherwise 4.
        return DisplayConfig.stage.getSceneId() < 12 || MenuScreen.menu == MenuScreen.parent ? 3 : 4;
    }

    public static String hero() {
        return "scene:" + DisplayConfig.stage.getSceneId() + " x:" + DisplayConfig.sprites.getX(DisplayConfig.heroLayer, DisplayConfig.heroIndex)
                + " y:" + DisplayConfig.sprites.getY(DisplayConfig.heroLayer, DisplayConfig.heroIndex) + " hp:" + GameView.scene.hpCurrent;
    }
}
