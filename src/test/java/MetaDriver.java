import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import app.math.DisplayConfig;
import app.media.SoundPlayer;
import app.media.TextLayout2;

/**
 * Jobs 18-25 (save point, in-game menu, bag, shop, purchases, achievements, game over and revive, touch)
 * by keys, pointer events and frames in the running game.
 */
public class MetaDriver extends GameDriver {
    static HeroGame h() {
        return GameView.scene;
    }

    static ShopScreen hud() {
        return GameView.hud;
    }

    /** walks (right or left held) until the hero's x passes x */
    static void walkTo(int x) {
        // Key 3 walks right, key 2 walks left.
        int k = heroX() < x ? 3 : 2;
        canvas().keyPressed(DEVICE[k]);
        // At most 300 frames, so a blocked walk cannot hang the test.
        for (int i = 0; i < 300 && (k == 3 ? heroX() < x : heroX() > x); i++) {
            frames(1);
        }
        canvas().keyReleased(DEVICE[k]);
        idle();
    }

    /** waits for the hero to stand idle (state 0); first two frames, so that a released walk's stop is played: after
     *  more than 35 frames of walking it passes through action 3 (HeroGame.updateHero), where nothing is taken */
    static void idle() {
        // The two frames let a released walk play its stop before the state is checked.
        frames(2);
        for (int i = 0; i < 60 && sprites().getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) != 0; i++) {
            frames(1);
        }
        frames(3);
    }

    /** places the hero standing at (x, y) facing right */
    static void place(int x, int y) {
        sprites().setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, x, y);
        // Action 0, direction 3: standing, facing right.
        sprites().setAction(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)0, (byte)3);
        frames(4);
    }

    /** the in-game menu's cursor moved to item */
    static void menuTo(int item) {
        // At most six presses of key 1; if the item is never reached, the cursor is left wherever
        // it stands.
        for (int i = 0; i < 6 && menuItemInGame() != item; i++) {
            key(1);
        }
    }

    static int subMode() {
        // The field is a byte, so reflection returns a Byte.
        return ((Byte) field(engine().gamePanel, "subMode")).intValue();
    }

    /** Job 18: the save point of scene 5, by keys (prompt, OK), to the record store; Continue from the menu reads it back */
    public static String savePoint() throws Exception {
        playAt(5);
        walkTo(200);
        h().hpCurrent = 77;
        // Read after walking; -1 means the hero is not at the save point.
        int portal = HeroGame.portalIndex;
        key(4);
        String prompt = "prompt:" + h().portalState;
        key(4);
        String saved = hero();
        String out = "at:" + (portal != -1) + " " + prompt + " message:" + closeMessage()
                + " record:" + (RecordStore.openRecordStore("djsave", false).getNumRecords() > 0);
        backToMenu();
        resume();
        return out + " same:" + saved.equals(hero());
    }

    /** Job 19: the in-game menu (scene below 12: resume, music, help, back to the main menu) by keys */
    public static String inGameMenu() {
        StringBuffer out = new StringBuffer();
        key(12);
        out.append("open:").append(GameView.menuState);
        menuTo(0);
        key(4);
        out.append(" resume:").append(GameView.menuState);
        key(12);
        menuTo(1);
        key(4);
        out.append(" music:").append(subMode());
        key(4);
        out.append(' ').append(SoundPlayer.isMusicEnabled());
        key(4);
        out.append(' ').append(SoundPlayer.isMusicEnabled());
        key(13);
        menuTo(2);
        key(4);
        out.append(" help:").append(subMode());
        key(13);
        menuTo(3);
        key(4);
        out.append(" back:").append(subMode());
        key(4);
        waitPage(2);
        key(12);
        key(4);
        waitPage(5);
        out.append(" menu:").append(menuPage());
        resume();
        return out.toString();
    }

    /** Job 21: the shop NPC of scene 33, by keys: buy, refused without gold, sell, close */
    public static String shop() {
        travel(33);
        // 250 gold gives fixed sums: 2 × 50 + 50 leaves 100, item 1 (150) is refused, and selling
        // one item 0 for 25 makes 125.
        hud().bag.setGold(250);
        walkTo(360);
        StringBuffer out = new StringBuffer("at:" + sprites().getType(0, HeroGame.portalIndex));
        key(4);
        out.append(" shop:" + GameView.state);
        key(4);
        key(4);
        key(1);
        key(1);
        key(4);
        out.append(" bought:").append(hud().bag.getGold()).append(' ').append(hud().bag.getTotalOf(0)).append(' ').append(hud().bag.getTotalOf(2));
        key(0);
        key(4);
        out.append(" refused:").append(closeMessage()).append(' ').append(hud().bag.getTotalOf(1));
        key(3);
        key(4);
        out.append(" sold:").append(hud().bag.getGold()).append(' ').append(hud().bag.getTotalOf(0));
        key(13);
        return out.append(" closed:").append(GameView.state).toString();
    }

    /** Job 20: the bag by keys: browse to the second item, set it on "#", close; "#" in play uses it */
    public static String bag() {
        key(13);
        // Runs after shop (c21 before d20); key 13 opens the bag on item 0.
        StringBuffer out = new StringBuffer("bag:" + GameView.state + " " + hud().bag.getCurrentId());
        key(3);
        out.append(" next:").append(hud().bag.getCurrentId());
        key(11);
        out.append(" slot:").append(hud().bag.getSlotValue(1));
        key(5);
        out.append(" status:").append(GameView.menuState);
        key(13);
        key(13);
        out.append(" play:").append(GameView.state).append(GameView.menuState);
        // Energy is set low so the used item's +30 shows as 40.
        h().energyCurrent = 10;
        key(11);
        return out.append(" energy:").append(h().energyCurrent).append(" left:").append(hud().bag.getTotalOf(2)).toString();
    }

    static int scene() {
        return DisplayConfig.stage.getSceneId();
    }

    /** Job 22: the hub's activation gate on arrival, the purchase page of the in-game menu and the gate at a portal,
     *  all by keys and all refused by the billing stand-in: nothing unlocks, the portal does not open */
    public static String purchases() {
        playAt(12);
        closeMessage();
        StringBuffer out = new StringBuffer("gate:" + hud().isInputLocked());
        key(4);
        out.append(" mode:").append(GameController.mode);
        key(4);
        out.append(" refused:").append(closeMessage()).append(' ').append(GameController.mode).append(" active:").append(hud().getCursor());
        key(12);
        menuTo(0);
        key(4);
        out.append(" page:").append(subMode());
        key(4);
        out.append(" mode:").append(GameController.mode);
        key(4);
        out.append(" refused:").append(closeMessage()).append(" dash:").append(hud().getPriceA());
        key(13);
        key(13);
        walkTo(200);
        key(4);
        out.append(" portal:").append(GameController.mode);
        key(4);
        frames(20);
        return out.append(" refused:").append(closeMessage()).append(" scene:").append(scene()).append(" active:").append(hud().getCursor()).toString();
    }

    /** Job 22, paid by the test: the portal's activation is bought, then the portal asks and takes the hero to scene 13 */
    public static String paidPortal() {
        // Paid only inside this call; finally restores refusal for the tests after it.
        SettingsPanel.setPaid(true);
        try {
            idle();
            key(4);
            key(4);
            String out = "paid:" + closeMessage() + " active:" + hud().getCursor();
            idle();
            key(4);
            out += " ask:" + h().portalState;
            key(4);
            for (int i = 0; i < 200 && scene() != 13; i++) {
                frames(1);
            }
            frames(10);
            return out + " scene:" + scene();
        } finally {
            SettingsPanel.setPaid(false);
        }
    }

    /** Job 23: with 99 of the 100 kills of type 63 counted, the hero kills one by keys: the pop-up and its reward */
    public static String achievement() {
        int m = monster(63);
        // Row 0 count set one short of 100, so the next kill reaches the goal.
        h().achievementTable[0][1] = 99;
        int energy = h().energyMax;
        sprites().setCounter(1, m, 0, 1);
        sprites().setCounter(1, m, 11, 1);
        // 30 px left of the monster, facing it, at the height place() leaves a standing hero.
        place(sprites().getX(1, m) - 30, 303);
        canvas().keyPressed(DEVICE[4]);
        // Attack held until the monster is removed, at most 200 frames.
        for (int i = 0; i < 200 && !sprites().isRemoved(1, m); i++) {
            frames(1);
        }
        canvas().keyReleased(DEVICE[4]);
        frames(2);
        String out = "dead:" + sprites().isRemoved(1, m) + " count:" + h().achievementTable[0][1] + " shown:" + hud().isMessageShowing()
                + " type:" + hud().getMessageType() + " reward:" + (h().energyMax - energy) + " title:" + h().heroClass;
        closeMessage();
        return out;
    }

    /** the achievement counts: 20 kills of type 64 pop the achievement once and give its reward (energy +5) once */
    public static String achievementCounts() {
        int energy = h().energyMax;
        // Row 1 count restarts from 0, so the 20th call is the one that reaches the goal.
        h().achievementTable[1][1] = 0;
        for (int i = 0; i < 19; i++) {
            h().updateAchievement(7, 64, 1);
        }
        String out = "19:" + hud().isMessageShowing() + " " + (h().energyMax - energy);
        h().updateAchievement(7, 64, 1);
        out += " 20:" + (hud().isMessageShowing() && hud().getMessageType() == 120) + " " + (h().energyMax - energy);
        closeMessage();
        h().updateAchievement(7, 64, 1);
        out += " 21:" + hud().isMessageShowing() + " " + (h().energyMax - energy);
        // the other 13 reached: the 20th kill now also gives the all-achievements reward and title 14
        short[] done = new short[14];
        for (int i = 0; i < 14; i++) {
            done[i] = h().achievementTable[i][0];
            h().achievementTable[i][0] = 1;
        }
        byte title = h().heroClass;
        byte speed = h().speedStat;
        byte attack = h().attackPower;
        short energyMax = h().energyMax;
        // Row 1 is reopened one kill short, so the next kill completes it while all others count
        // as done.
        h().achievementTable[1][0] = 0;
        h().achievementTable[1][1] = 19;
        h().updateAchievement(7, 64, 1);
        out += " all:" + h().heroClass + " " + (h().energyMax - energyMax);
        closeMessage();
        for (int i = 0; i < 14; i++) {
            h().achievementTable[i][0] = done[i];
        }
        // Title and stats changed by the all-achievements reward are put back.
        h().heroClass = title;
        h().speedStat = speed;
        h().attackPower = attack;
        h().energyMax = energyMax;
        return out;
    }

    /** drops the hero into the pit of scene 13 (5 damage) */
    static void pit() {
        // The pit does 5 damage, so HP 3 always runs out.
        place(624, 250);
    }

    static void waitFor(int mode, int menuState) {
        for (int i = 0; i < 200 && !(GameController.mode == mode && GameView.menuState == menuState); i++) {
            frames(1);
        }
    }

    /** Job 24 at scene 13: HP runs out with a revive item (the prompt; OK uses it), then without one, paid by the test
     *  (the revive offer revives), then unpaid (refused: the game-over screen; a key goes to the menu) */
    public static String gameOver() {
        // Exactly one revive item, whatever the bag held before.
        hud().bag.purgeType(4);
        hud().bag.addItems(4, 1);
        h().hpCurrent = 3;
        pit();
        // Waits up to 200 frames for the revive prompt (mode 3, menuState 2).
        waitFor(3, 2);
        StringBuffer out = new StringBuffer("prompt:" + GameView.menuState);
        key(4);
        out.append(" used:").append(hud().bag.getTotalOf(4)).append(' ').append(closeMessage()).append(" hp:").append(h().hpCurrent)
                .append(" dead:").append(h().isDead);
        SettingsPanel.setPaid(true);
        try {
            h().hpCurrent = 3;
            pit();
            waitFor(4, 0);
            out.append(" offer:").append(GameController.mode);
            key(4);
            out.append(" paid:").append(closeMessage()).append(" hp:").append(h().hpCurrent).append(" dead:").append(h().isDead);
        } finally {
            SettingsPanel.setPaid(false);
        }
        // Unpaid this time, so the offer is refused and the game-over screen follows.
        h().hpCurrent = 3;
        pit();
        waitFor(4, 0);
        out.append(" offer:").append(GameController.mode);
        key(4);
        frames(20);
        out.append(" refused:").append(closeMessage()).append(" dead:").append(h().isDead).append(" screen:").append(h().deathTimer > 100);
        key(4);
        waitPage(2);
        key(12);
        key(4);
        waitPage(5);
        return out.append(" menu:").append(menuPage()).toString();
    }

    static void touch(int x, int y) {
        canvas().pointerPressed(x, y);
        frames(2);
        canvas().pointerReleased(x, y);
        frames(2);
    }

    /** Job 25 (from the menu, Continue): the keypad's right soft key opens the bag, the bag panel's right soft-key
     *  corner closes it; the keypad's left soft key opens the in-game menu, its right soft key closes it */
    public static String touch() {
        resume();
        // Screen (290, 400) is the right soft key, and (60, 400) below is the left.
        touch(290, 400);
        StringBuffer out = new StringBuffer("bag:" + GameView.state);
        // 18 px in from the right and 10 up from the bottom of the bag panel: its soft-key corner.
        touch(ShopScreen.panelX + ShopScreen.panelWidth - 18, ShopScreen.panelY + ShopScreen.panelHeight - 10);
        out.append(" closed:").append(GameView.state);
        touch(60, 400);
        out.append(" menu:").append(GameView.menuState);
        touch(290, 400);
        return out.append(" back:").append(GameView.menuState).toString();
    }

    /** Job 24's revive prompt text (text 51, its '?' half-width) drawn centred on x 180 as the prompt draws it, and drawn
     *  from 180 less half its measured width: "same" or "differ" */
    public static String revivePromptCentred() {
        short[] t = hud().getText(51);
        Image centred = Image.createImage(360, 60);
        Image left = Image.createImage(360, 60);
        TextLayout2.drawString(ScriptDriver.blank(centred), t, 180, 10, 1);
        // Anchor 0 draws from the left edge, anchor 1 centres; integer halving drops half a pixel
        // on odd widths.
        TextLayout2.drawString(ScriptDriver.blank(left), t, 180 - TextLayout2.measureWidth(t) / 2, 10, 0);
        return ScriptDriver.same(ScriptDriver.pixels(centred), ScriptDriver.pixels(left));
    }
}
