import app.math.DisplayConfig;
import app.media.RecordStorage;
import app.media.SoundPlayer;

/** Jobs 1-6 and 9 (start, main menu, new game, continue, settings, help and about, pause) by keys. */
public class MenuJobsDriver extends GameDriver {
    /**
     * start() runs once per phone run. startUp sets this too, so ready() never starts a second
     * time.
     */
    static boolean started;

    static void ready() {
        if (!started) {
            start();
            started = true;
        }
        // Mode 3 is play (see pause and saveAndContinue), so a test left in play goes back to the
        // menu first.
        if (GameController.mode == 3) {
            backToMenu();
        }
        // Every menu test begins from the main menu page, 5.
        waitPage(5);
    }

    public static String startUp() {
        started = true;
        return start();
    }

    public static String moveAndSelect() {
        ready();
        // Key 3 moves right and key 2 moves left; two lefts from item 1 wrap to the last item.
        key(3);
        int right = menuItem();
        key(2);
        key(2);
        int wrapped = menuItem();
        choose(4);
        int page = menuPage();
        key(13);
        return right + " " + wrapped + " " + page + " " + menuPage();
    }

    public static String settings() {
        ready();
        choose(3);
        int page = menuPage();
        key(12);
        boolean off = SoundPlayer.isMusicEnabled();
        // Key 12 toggles music, so a second press must restore the first value.
        key(12);
        boolean on = SoundPlayer.isMusicEnabled();
        key(13);
        return page + " " + off + " " + on + " " + menuPage();
    }

    public static String helpAndAbout() {
        ready();
        choose(4);
        // The list is read by reflection to see whether the help page scrolls.
        app.media.TextLayout list = (app.media.TextLayout) field(engine().menuScreen, "menuList");
        String help = menuPage() + ":" + list.canScrollDown();
        key(13);
        choose(5);
        String about = menuPage() + "";
        key(13);
        return help + " " + about + " " + menuPage();
    }

    public static String continueWithoutSave() {
        ready();
        choose(1);
        int page = menuPage();
        key(13);
        return RecordStorage.checkStore("djsave") + " " + page + " " + menuPage();
    }

    public static String newGameWithoutSave() {
        ready();
        return newGame();
    }

    /** hides and shows the game as the phone does, then "press 5 to continue" */
    public static String pause() {
        // Reuses the game already in play; a new game starts only when not playing.
        if (GameController.mode != 3) {
            ready();
            newGame();
        }
        // The phone hides the MIDlet (pauseApp) and then shows it (showNotify). The mode must read
        // 0 in between, and key 18 ("5") returns it to 3.
        canvas().midlet.pauseApp();
        frames(3);
        int paused = GameController.mode;
        canvas().showNotify();
        frames(3);
        key(18);
        frames(2);
        return paused + " " + GameController.mode;
    }

    /** in play: saves with changed stats and place, goes to the main menu, then Continue */
    public static String saveAndContinue() {
        if (GameController.mode != 3) {
            ready();
            newGame();
        }
        // Moves the hero and changes its HP, so the save holds a place and stats unlike a fresh
        // game.
        hold(3, 8);
        frames(10);
        GameView.scene.hpCurrent = 77;
        GameView.scene.saveGame();
        String saved = hero();
        backToMenu();
        choose(1);
        waitPage(-1);
        return saved + " | " + hero();
    }

    public static String newGameOverSave() {
        ready();
        choose(0);
        int warning = menuPage();
        key(13);
        return RecordStorage.checkStore("djsave") + " " + warning + " " + menuPage();
    }

    /** on a landscape screen: the notice is shown, and the game stands still (no menu) even after keys */
    public static String landscape() {
        frames(20);
        int mode = GameController.mode;
        key(18);
        frames(60);
        // True only if no key left the mode unchanged, and that mode is not 2.
        return canvas().landscapePaused + " " + (GameController.mode == mode && mode != 2);
    }

    /** a canvas painted in landscape before its game thread has made the engine: the notice, no pause yet */
    public static String landscapeBeforeEngine() {
        GameCanvas fresh = new GameCanvas((MainMid) midlet);
        // A NullPointerException comes back as "crashed" rather than failing the call.
        try {
            fresh.paint(javax.microedition.lcdui.Image.createImage(640, 360).getGraphics());
        } catch (NullPointerException e) {
            return "crashed";
        }
        return "painted " + fresh.landscapePaused;
    }

    /**
     * Job 6's help text: fresh TextLayouts 320 wide (not the menu's, so a throw cannot stop the game loop); drawn
     * without a throw (true): a tag cut off at the end, "#", "#c", "#s1"; drawn alike ("same") or not ("differ"): an
     * outline closed by "#s12" as by "#n", page 2 of "帮#r助" one line high as "助".
     */
    public static String helpText() {
        // Page 2 is compared in a box exactly one line high.
        int line = GameCanvas.fontRenderer.lineHeight;
        return (ScriptDriver.pixels(new app.media.TextLayout(), "帮助#", 320, 200, 0) != null)
                + " " + (ScriptDriver.pixels(new app.media.TextLayout(), "帮助#c", 320, 200, 0) != null)
                + " " + (ScriptDriver.pixels(new app.media.TextLayout(), "帮助#s1", 320, 200, 0) != null)
                + " " + ScriptDriver.same(ScriptDriver.pixels(new app.media.TextLayout(), "#s12帮#s12助", 320, 200, 0),
                        ScriptDriver.pixels(new app.media.TextLayout(), "#s12帮#n助", 320, 200, 0))
                + " " + ScriptDriver.same(ScriptDriver.pixels(new app.media.TextLayout(), "帮#r助", 320, line, 1),
                        ScriptDriver.pixels(new app.media.TextLayout(), "助", 320, line, 0));
    }
}
