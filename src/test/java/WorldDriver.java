import java.util.Random;

import app.math.Collision;
import app.math.DisplayConfig;

/** Jobs 14-17 (level objects, scripts, travel, bosses) by keys and frames in the running game. */
public class WorldDriver extends GameDriver {
    public static String dump() {
        // The hero first, then every sprite still present on layers 0 and 1 with its type,
        // position and state.
        StringBuffer b = new StringBuffer(hero());
        for (int layer = 0; layer < 2; layer++) {
            for (int i = 0; i < sprites().getCount(layer); i++) {
                if (!sprites().isRemoved(layer, i)) {
                    b.append("\n L").append(layer).append('#').append(i).append(" t").append(sprites().getType(layer, i)).append(" x").append(sprites().getX(layer, i))
                            .append(" y").append(sprites().getY(layer, i)).append(" s").append(sprites().getState(layer, i));
                }
            }
        }
        return b.toString();
    }

    /** walks (holding left or right) until the hero's x passes x, at most n frames; returns the frames taken */
    static int walkTo(int x, int n) {
        // Key 3 walks right and key 2 walks left, toward x.
        int k = x > heroX() ? 3 : 2;
        canvas().keyPressed(DEVICE[k]);
        int i = 0;
        // Stops as soon as the hero passes x, so the result equals n only when x was never
        // reached.
        while (i < n && (k == 3 ? heroX() < x : heroX() > x)) {
            frames(1);
            i++;
        }
        canvas().keyReleased(DEVICE[k]);
        // Two frames let the release take effect before waiting for the hero to stand.
        frames(2);
        stand();
        return i;
    }

    /** waits up to 20 frames for the hero to stand (state 0) */
    static void stand() {
        // Layer 2 slot 0 is read here as the hero.
        for (int j = 0; j < 20 && state(2, 0) != 0; j++) {
            frames(1);
        }
        frames(2);
    }

    /** up, then right held in the air until the hero stands; returns the platform it stands on (-1 none) */
    static int jumpRight() {
        // Up is pressed alone for one frame so the jump starts before right is held.
        canvas().keyPressed(DEVICE[0]);
        frames(1);
        canvas().keyReleased(DEVICE[0]);
        canvas().keyPressed(DEVICE[3]);
        frames(2);
        // States 4 to 6 are read as still in the air, for at most 60 frames.
        for (int i = 0; i < 60 && state(2, 0) >= 4 && state(2, 0) <= 6; i++) {
            frames(1);
        }
        canvas().keyReleased(DEVICE[3]);
        frames(5);
        return GameView.scene.platformIndex;
    }

    static int state(int layer, int i) {
        return sprites().getState(layer, i);
    }

    static String msg() {
        return GameView.hud.isMessageShowing() ? "m" + GameView.hud.getMessageType() : "-";
    }

    static void place(int x, int y) {
        sprites().setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, x, y);
        frames(3);
        // Waits until state 0 or 7, at most 30 frames.
        for (int j = 0; j < 30 && state(2, 0) != 0 && state(2, 0) != 7; j++) {
            frames(1);
        }
        frames(2);
    }

    /** job 15: a new game's scene 0 runs scr1; returns what was seen in order */
    public static String scr1() {
        // start() runs only outside mode 3, so a game already in play is reused.
        if (GameController.mode != 3) {
            start();
        }
        choose(0);
        if (menuPage() == 17) {
            key(4);
        }
        key(13);
        waitPage(-1);
        StringBuffer b = new StringBuffer("scene:" + DisplayConfig.stage.getSceneId());
        int waited = 0;
        // Ends once the script set is unloaded, or after 800 steps.
        for (int i = 0; i < 800 && scriptLoaded(); i++) {
            ScriptRunner overlay = GameView.overlay;
            if (overlay.getSpeaker() != -1) {
                // Recorded once, before the first dialogue; true when at least 14 frames passed,
                // as the script waits 15.
                if (b.indexOf("say") < 0) {
                    b.append(" waited:").append(waited >= 14);
                }
                // The camera's x with each speaker, e.g. "say:1@280" while it is away.
                b.append(" say:").append(overlay.getSpeaker()).append("@").append(DisplayConfig.view.getX());
                key(13);
            } else if (overlay.getKeyPrompt() > 0) {
                b.append(" prompt:").append(overlay.getKeyPrompt());
                key(4);
                // The hero's state right after the prompt is answered; the test expects the attack
                // state 13.
                b.append(" attack:").append(state(2, 0));
            } else {
                frames(1);
                waited++;
            }
        }
        b.append(" freed:").append(!scriptLoaded());
        return b.toString();
    }

    static String tune() {
        // Read by reflection from ShopScreen's static field.
        return (String) staticField(ShopScreen.class, "tune");
    }

    static String bag(int item) {
        return "bag" + item + ":" + GameView.hud.bag.getTotalOf(item);
    }

    /**
     * job 14 in scene 33: the switch opens the gate while stood on, the chest gives its item, the barrier refuses
     * without item 74 and opens with it (from the other chest), a platform holds the hero, the moving platform
     * carries the hero, the rock falls and hurts, the pit costs HP and respawns the hero, an item drop and a coin
     */
    public static String levelObjects() {
        playAt(33);
        StringBuffer b = new StringBuffer();
        b.append("gate:").append(state(0, 0));
        walkTo(120, 100);
        b.append(" on switch gate:").append(state(0, 0));
        walkTo(200, 100);
        b.append(" off gate:").append(state(0, 0));
        key(4);
        // A first opening: state 2, one item 1 in the bag, and a message.
        b.append(" | chest:").append(state(0, 2)).append(" ").append(bag(1)).append(" ").append(msg());
        key(4);
        stand();
        key(4);
        // A second try on the opened chest adds nothing and shows no message.
        b.append(" again:").append(bag(1)).append(" ").append(msg());
        // saved at the save point (slot 3), then Continue: the chest stays opened and empty
        walkTo(280, 100);
        key(4);
        key(4);
        b.append(" saved:m").append(closeMessage());
        // Back to the menu and Continue, so the chest is checked as the save left it.
        backToMenu();
        resume();
        walkTo(200, 100);
        key(4);
        b.append(" continued chest:").append(state(0, 2)).append(" ").append(bag(1)).append(" ").append(msg());
        // the barrier (slot 10): fire shows its text, fire again tries it
        place(1060, 319);
        walkTo(1140, 40);
        // Walking is capped at 40 frames, so a hero short of 1120 was stopped by the barrier.
        b.append(" | barrier blocks:").append(heroX() < 1120);
        key(4);
        key(4);
        b.append(" refused:").append(msg()).append(" ").append(state(0, 10));
        // Closes the refusal before fetching item 74 from the second chest.
        key(4);
        place(1000, 319);
        key(4);
        b.append(" chest2:").append(state(0, 9)).append(" ").append(bag(74));
        key(4);
        walkTo(1140, 40);
        key(4);
        key(4);
        // Opening takes item 74 from the bag, so the count drops back to 0.
        b.append(" opened:").append(state(0, 10)).append(" ").append(bag(74));
        walkTo(1180, 40);
        b.append(" passed:").append(heroX() >= 1180);
        // platforms by keys: from the ground onto 11 (slot 5), along it, from it onto 28 (slot 6)
        place(400, 319);
        b.append(" | platform:").append(jumpRight()).append(" y:").append(heroY());
        walkTo(476, 20);
        b.append(" platform:").append(jumpRight()).append(" y:").append(heroY());
        // the rock (slot 8) falls when the hero passes under it
        int hp = GameView.scene.hpCurrent;
        place(700, 319);
        frames(40);
        b.append(" | rock:").append(state(0, 8)).append(" hurt:").append(hp - GameView.scene.hpCurrent);
        // the pit: walking left off the ground's edge at 928 into the hole (the moving platform waits at its left end)
        place(960, 319);
        hp = GameView.scene.hpCurrent;
        int fell = 0;
        canvas().keyPressed(DEVICE[2]);
        // Left is held until the scene freezes, at most 60 frames.
        for (int i = 0; i < 60 && !GameView.scene.isFreezing; i++) {
            frames(1);
            // y grows downward, so the largest y seen above 319 proves the hero fell below the
            // ground line.
            fell = Math.max(fell, heroY());
        }
        canvas().keyReleased(DEVICE[2]);
        // 45 frames for the respawn.
        frames(45);
        b.append(" | pit fell:").append(fell > 319).append(" hurt:").append(hp - GameView.scene.hpCurrent).append(" back:").append(heroX() > 928 && heroY() == 319);
        // the moving platform (layer 1 slot 0): the hero dropped on it goes where it goes
        place(sprites().getX(1, 0), 300);
        frames(15);
        int from = heroX();
        int platformFrom = sprites().getX(1, 0);
        frames(10);
        int moved = heroX() - from;
        int platformMoved = sprites().getX(1, 0) - platformFrom;
        // Carried means the hero moved and stayed within 6 px of the platform's own movement; y
        // may exceed 319 by 2.
        b.append(" | carried:").append(moved != 0 && Math.abs(moved - platformMoved) <= 6).append(" y:").append(heroY() <= 321);
        // an item drop and a coin, as a dying monster leaves them (MonsterAi.finishMonsterAction's calls)
        place(300, 319);
        int gold = GameView.hud.bag.getGold();
        // An item drop at x 360, picked up by walking to 380; the byte 12 is the item counted by
        // bag(12).
        sprites().addSprite(4, 360, 319, (short) 72, (byte) 0, (byte) 3, (byte) 12, (byte) 0, (byte) 0, (short) 0);
        // A coin at x 240 near the hero at 300; 30 frames let it reach the hero.
        sprites().addSprite(4, 240, 300, (short) 67, (byte) 0, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (short) 999);
        frames(30);
        b.append(" | coin:+").append(GameView.hud.bag.getGold() - gold);
        walkTo(380, 40);
        b.append(" drop:").append(bag(12));
        return b.toString();
    }

    /**
     * job 16 from a new game, by keys alone: right along scene 0; where the hero is stopped (the wall) or the ground
     * ends before it (the pit), up, then right pressed in the air; until its exit loads scene 1
     */
    static String walkSceneZero() {
        // From play, the open message is closed before returning to the menu, since the new game
        // starts there.
        if (GameController.mode == 3) {
            closeMessage();
            backToMenu();
        } else {
            start();
        }
        newGame();
        String from = hero();
        canvas().keyPressed(DEVICE[3]);
        for (int i = 0, stopped = 0, last = -1; i < 600 && DisplayConfig.stage.getSceneId() == 0; i++) {
            frames(1);
            // Counts frames in a row with state 0 or 1 and no change in x.
            stopped = state(2, 0) <= 1 && heroX() == last ? stopped + 1 : 0;
            last = heroX();
            // Jumps after more than two stuck frames (the wall), or while walking with no ground
            // 24 px ahead (the pit).
            if (stopped > 2 || state(2, 0) == 1 && !Collision.isBlocked(heroX() + 24, heroY() + 1, 2)) {
                canvas().keyPressed(DEVICE[0]);
                frames(2);
                canvas().keyReleased(DEVICE[0]);
                // Right is pressed again after the up tap, so the jump carries forward.
                canvas().keyPressed(DEVICE[3]);
            }
        }
        canvas().keyReleased(DEVICE[3]);
        waitPlay(1);
        return from + " to " + hero();
    }

    /**
     * job 16: a new game's scene 0 walked by keys to scene 1; the exit at scene 33's right end to scene 45, its music;
     * the hub's portal 50 to scene 13
     */
    public static String travelExitAndPortal() {
        StringBuffer b = new StringBuffer(walkSceneZero());
        travel(33);
        b.append(" | tune:").append(tune());
        // Near the right end, then right is held up to 200 frames until the scene changes.
        place(1200, 319);
        canvas().keyPressed(DEVICE[3]);
        for (int i = 0; DisplayConfig.stage.getSceneId() == 33 && i < 200; i++) {
            frames(1);
        }
        canvas().keyReleased(DEVICE[3]);
        waitPlay(45);
        b.append(" exit:").append(hero()).append(" tune:").append(tune()).append(" max:").append(GameView.scene.maxLevel);
        travel(12);
        b.append(" | hub tune:").append(tune()).append(" portal51:").append(state(0, 1)).append(" ").append(msg());
        key(18);
        key(13); // declines the activation the hub asks for on arrival
        walkTo(200, 100);
        frames(2);
        key(18);
        b.append(" portal asks purchase:").append(GameController.mode).append("/").append(field(GameView.hud, "dialogEntry"));
        // Counts as paid so the portal purchase goes through.
        SettingsPanel.setPaid(true);
        key(18);
        b.append(" paid:").append(GameView.hud.getCursor()).append(" ").append(msg());
        key(18);
        frames(2);
        key(18);
        b.append(" asks to go:").append(GameView.scene.portalState).append(" to:").append(GameView.scene.eventState);
        key(18);
        waitPlay(13);
        b.append(" | ").append(hero()).append(" tune:").append(tune());
        // Unpaid again, so later calls start as before.
        SettingsPanel.setPaid(false);
        return b.toString();
    }

    static void waitPlay(int sceneId) {
        // A 20-second wall-clock limit, then a failure naming where the hero is.
        long end = System.currentTimeMillis() + 20000;
        // Play means mode 3, a scene present, no event pending and the stage on sceneId.
        while (!(GameController.mode == 3 && GameView.scene != null && !GameView.scene.hasEvent && DisplayConfig.stage.getSceneId() == sceneId)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no scene " + sceneId + ": " + hero());
            }
            sleep(5);
        }
        frames(3);
    }
    static int boss() {
        for (int i = 0; i < sprites().getCount(1); i++) {
            int t = sprites().getType(1, i);
            // Boss types are 46 to 48 on layer 1; the first one not removed is taken.
            if (!sprites().isRemoved(1, i) && t >= 46 && t <= 48) {
                return i;
            }
        }
        return -1;
    }

    static int bossHp() {
        // Counter 0 of the boss is read as its HP.
        return sprites().getCounter(1, boss(), 0);
    }

    /**
     * one step of a fight: close in and strike (a shown dialogue or message is answered); boss 1 counters most strikes
     * unless a dash has dazed it first (its guard state 8), so the hero dashes at it then
     */
    static void strike() {
        int j = boss();
        // 3 (right) when the boss is to the right of the hero, else 2.
        int toward = heroX() < sprites().getX(1, j) ? 3 : 2;
        if (GameView.hud.isMessageShowing()) {
            key(4);
        } else if (sprites().getType(1, j) == 46 && state(1, j) != 8) {
            if (state(2, 0) > 1) {
                frames(1);
            } else if (Math.abs(heroX() - sprites().getX(1, j)) < 120 && (toward == 2 || heroX() < 440)) { // no dash into the exit
                // Two presses toward it make the dash.
                key(toward);
                key(toward);
                frames(12);
            } else {
                walkTo(sprites().getX(1, j), 10);
            }
        } else if (Math.abs(heroX() - sprites().getX(1, j)) > 50 || Math.abs(heroX() - sprites().getX(1, j)) < 20) {
            // Keeps 20 to 50 px away, stopping 35 px on the side toward x 320: a boss at 200 is
            // approached at 235.
            walkTo(sprites().getX(1, j) + (sprites().getX(1, j) < 320 ? 35 : -35), 10);
        } else if (sprites().getDirection(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == toward) {
            key(4);
        } else if (state(2, 0) <= 1) {
            key(toward); // turns to face it
        } else {
            frames(1);
        }
    }

    /** waits up to n frames for the boss's "bossend" dialogue (a shown message is answered); answers it; returns whether it came */
    static boolean bossend(int n) {
        for (int i = 0; i < n; i++) {
            if (GameView.overlay.getSpeaker() != -1) {
                settle(400);
                return true;
            } else if (GameView.hud.isMessageShowing()) {
                key(4);
            } else {
                frames(1);
            }
        }
        return false;
    }

    /**
     * job 17, bosses 1 (scene 45) and 3 (scene 11): strikes by keys until the boss has lost HP and hurt the hero; then,
     * with its HP set to 1, until it dies (300 strikes at most each); returns what was seen
     */
    public static String fight(int scene) {
        playAt(scene);
        place(40, 319);
        // dying is job 24's: the hero, rested after each strike, is also given room for the hits it takes between rests
        short hpMax = GameView.scene.hpMax;
        // Raised so the HP topped up after each strike is 10000; restored at the end.
        GameView.scene.hpMax = 10000;
        int hp = bossHp();
        boolean hurt = false;
        // Until the boss has lost HP and the hero has been hurt, at most 300 strikes.
        for (int i = 0; i < 300 && (bossHp() == hp || !hurt); i++) {
            hurt |= hitAndHeal();
        }
        StringBuffer b = new StringBuffer("boss:" + sprites().getType(1, boss()) + " hit:" + (bossHp() < hp) + " hurt:" + hurt);
        // With HP 1, one landed strike kills it.
        sprites().setCounter(1, boss(), 0, 1);
        for (int i = 0; i < 300 && GameView.overlay.getSpeaker() == -1; i++) {
            hitAndHeal();
        }
        // The dialogue is already shown, so one step answers it.
        b.append(" dead:").append(bossHp() <= 0).append(" bossend:").append(bossend(1));
        GameView.scene.hpMax = hpMax;
        // Refilled to the restored maximum, whatever was lost.
        GameView.scene.hpCurrent = hpMax;
        return b.toString();
    }

    /** a strike; the hero is kept alive (dying is job 24's) and rested; returns whether the hero was hurt meanwhile */
    static boolean hitAndHeal() {
        int before = GameView.scene.hpCurrent;
        strike();
        boolean hurt = GameView.scene.hpCurrent < before || GameView.scene.hpCurrent == GameView.scene.hpMax && before < GameView.scene.hpMax;
        // Refilled after every strike so the hero does not die mid-fight.
        GameView.scene.hpCurrent = GameView.scene.hpMax;
        GameView.scene.energyCurrent = GameView.scene.energyMax;
        return hurt;
    }

    /**
     * job 17, boss 2 (scene 61), three rounds: with its attack timer due and the hero 80 px before it, it throws a
     * fireball that the hero strikes back, which stuns it ("stun"); the hero walks up and presses the shown keys (K and
     * their count), each sequence taking a third of its HP; after the third it dies and its bossend dialogue comes.
     * Its choice of throw is a roll (MonsterAi.updateBoss2: most often the fireball that cannot be struck back), so for
     * the fight every roll of MonsterAi answers 50: within reach it throws the one that can.
     */
    public static String fireballs() {
        playAt(61);
        // MonsterAi's rng is swapped for one that always answers 50; finally restores it even if a
        // round throws.
        Random rolls = setRolls(MonsterAi.class, "rng", fixedRolls(50));
        try {
            return fireballRounds();
        } finally {
            setRolls(MonsterAi.class, "rng", rolls);
        }
    }

    static String fireballRounds() {
        place(40, 319);
        int j = boss();
        StringBuffer b = new StringBuffer("boss:" + sprites().getType(1, j) + " hp:" + bossHp());
        for (int round = 0; round < 3; round++) {
            // Up to 16 tries a round, until the boss is in state 8.
            for (int tries = 0; tries < 16 && state(1, j) != 8; tries++) {
                // Waits, up to 200 frames, until both boss and hero are in state 0 or 1.
                for (int i = 0; i < 200 && (state(1, j) > 1 || state(2, 0) > 1); i++) {
                    frames(1);
                }
                // 80 px from the boss on the side toward x 320.
                int x = sprites().getX(1, j) + (sprites().getX(1, j) < 320 ? 80 : -80);
                int toward = x < sprites().getX(1, j) ? 3 : 2;
                if (sprites().getDirection(DisplayConfig.heroLayer, DisplayConfig.heroIndex) != toward) {
                    // Turns toward the boss and retries, without placing or timing anything this
                    // try.
                    key(toward);
                    continue;
                }
                GameView.scene.hpCurrent = GameView.scene.hpMax;
                sprites().setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, x, 319);
                // Counter 5 set so its attack timer is due.
                sprites().setCounter(1, j, 5, 159);
                for (int i = 0; i < 60 && state(1, j) != 8; i++) {
                    // Strikes when the boss is in state 3 or a fireball is coming, and only while
                    // the hero is in state 0 or 1.
                    if ((state(1, j) == 3 || fireball(10)) && state(2, 0) <= 1) {
                        key(4);
                    } else {
                        frames(1);
                    }
                }
            }
            b.append(state(1, j) == 8 && HeroGame.actionMode != -1 ? " stun" : " -");
            int presses = 0;
            // actionMode 1 asks for the next shown key; the count becomes "K".
            for (int i = 0; i < 400 && HeroGame.actionMode != -1; i++) {
                if (HeroGame.actionMode == 1) {
                    key(GameView.scene.queueActionKey());
                    presses++;
                } else {
                    frames(1);
                }
            }
            frames(3);
            b.append(" K").append(presses).append(" hp:").append(bossHp());
        }
        b.append(" bossend:").append(bossend(250));
        return b.toString();
    }

    /** a fireball (layer 4, type 47) on its way to the hero (state 10) or sent back (state 11) */
    static boolean fireball(int state) {
        for (int i = 0; i < sprites().getCount(4); i++) {
            // Counts only live sprites of type 47 on layer 4 in the given state.
            if (!sprites().isRemoved(4, i) && sprites().getType(4, i) == 47 && state(4, i) == state) {
                return true;
            }
        }
        return false;
    }
}
