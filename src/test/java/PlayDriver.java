import java.lang.reflect.Field;
import java.util.Random;

import app.game.math.Interaction;
import app.game.math.SpriteHandler;
import app.game.math.Viewport;
import app.math.DisplayConfig;
import app.media.GraphicsCanvas;

/** Jobs 10-13 (hero, monsters, capture, special skill) by keys and frames in the running game. */
public class PlayDriver extends GameDriver {
    /**
     * The hero's state in the sprite table, e.g. 0 standing, 1 walking, 2 dashing, 4 jumping.
     */
    static int hstate() {
        return sprites().getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex);
    }

    /**
     * Removed slots still fall within getCount, so they are skipped rather than counted.
     */
    static int count(int layer, int type) {
        int n = 0;
        for (int i = 0; i < sprites().getCount(layer); i++) {
            if (!sprites().isRemoved(layer, i) && sprites().getType(layer, i) == type) {
                n++;
            }
        }
        return n;
    }

    /** places the hero standing at x (on the ground line y), facing dir, as a respawn does */
    static void place(int x, int y, int dir) {
        sprites().setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, x, y);
        // Action 0 with direction 3 faces right and 2 faces left, as the walk keys are. The two
        // frames let the engine take the new place before anything is read.
        sprites().setAction(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)0, (byte)dir);
        frames(2);
    }

    static void press(int k) {
        canvas().keyPressed(DEVICE[k]);
    }

    static void release(int k) {
        canvas().keyReleased(DEVICE[k]);
    }

    /** floating numbers showing (GameView's container) */
    static int numbers() {
        short[][] c = (short[][]) staticField(GameView.class, "container");
        int n = 0;
        for (int i = 0; i < c.length; i++) {
            // An entry counts as showing while its fourth value is above 0.
            if (c[i][3] > 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * Job 10 in scene 6: walk right (state 1, x grows, the camera follows), stop on release (0); jump (4, y rises, lands
     * back); jump with left held (air control: x falls); fire held (the chain's states); a double tap right (dash
     * state 2, energy -30).
     */
    public static String hero() {
        playAt(6);
        place(150, heroY(), 3);
        StringBuffer out = new StringBuffer();
        int x0 = heroX();
        int cam0 = Viewport.getX();
        press(3);
        frames(30);
        // Thirty frames of walking must cover more than 60 px.
        out.append("walk:").append(hstate()).append(heroX() > x0 + 60);
        release(3);
        frames(3);
        out.append(" stop:").append(hstate()).append(" camera:").append(Viewport.getX() > cam0);
        int y0 = heroY();
        int x1 = heroX();
        HeroLog jump = new HeroLog();
        // Key 0 jumps; key 2 held afterwards steers in the air.
        key(0);
        frames(30);
        jump.stop();
        // A smaller y is higher, so y0 - top is the rise. The hero must land at the same y and,
        // with no direction held, the same x.
        out.append(" jump:").append(jump.next).append(y0 - jump.top > 30).append(heroY() == y0).append(heroX() == x1);
        press(0);
        frames(2);
        release(0);
        press(2);
        frames(20);
        release(2);
        frames(10);
        out.append(" air:").append(heroX() < x1 - 40).append(heroY() == y0);
        HeroLog chain = new HeroLog();
        press(4);
        frames(60);
        release(4);
        frames(20);
        chain.stop();
        // The held attack must pass through states 13 to 17 in that order.
        out.append(" chain:").append(chain.states.toString().indexOf("13,14,15,16,17,") >= 0);
        int e0 = GameView.scene.energyCurrent;
        x1 = heroX();
        // Two taps of key 17 are the double tap right, and the dash costs 30 energy.
        key(17);
        key(17);
        out.append(" dash:").append(hstate()).append(' ').append(e0 - GameView.scene.energyCurrent);
        frames(15);
        out.append(heroX() - x1 > 100);
        return out.toString();
    }

    /**
     * The hero's states ("0,4,5,"), the first it changed to, and its highest place, taken in the engine's own call for
     * each sprite each frame, in front of the game's handler: a frame that the test thread is too slow to see (the jump's
     * top lasts one) is not lost.
     */
    static class HeroLog implements SpriteHandler {
        /**
         * The game's handler, which this one wraps and stop puts back.
         */
        final SpriteHandler game = engine().monsterAi;
        final StringBuffer states = new StringBuffer();
        int last = hstate();
        int next = -1;
        int top = heroY();

        HeroLog() {
            states.append(last).append(',');
            // Installed for every sprite of every frame. It stays in place until stop is called,
            // so each HeroLog must be stopped.
            sprites().setHandler(this);
        }

        public boolean move(int layer, int index) {
            if (layer == DisplayConfig.heroLayer && index == DisplayConfig.heroIndex) {
                if (hstate() != last) {
                    last = hstate();
                    // Only the first change is kept in next.
                    next = next == -1 ? last : next;
                    states.append(last).append(',');
                }
                // The smallest y seen is the top of the jump.
                top = Math.min(top, heroY());
            }
            return game.move(layer, index);
        }

        public boolean finishAction(int layer, int index) {
            return game.finishAction(layer, index);
        }

        public void draw(GraphicsCanvas graphics) {
            game.draw(graphics);
        }

        void stop() {
            sprites().setHandler(game);
        }
    }

    static int hp(int i) {
        // Counter 0 of a layer-1 sprite is its HP.
        return sprites().getCounter(1, i, 0);
    }

    /** n frames with the hero's HP kept full: what is checked is not the hero's survival (from the hub on, HP 0 ends the game) */
    static void live(int n) {
        for (int i = 0; i < n; i++) {
            // HP is refilled before every frame, not only once, so no hit in between can end the
            // game.
            GameView.scene.hpCurrent = GameView.scene.hpMax;
            frames(1);
        }
    }

    /** waits up to n frames for a sprite of the type on the layer */
    static boolean waitFor(int layer, int type, int n) {
        for (int i = 0; i < n && count(layer, type) == 0; i++) {
            live(1);
        }
        return count(layer, type) > 0;
    }

    /**
     * Job 11 in scene 13: a chaser (29) walks up to the hero and hurts it; the hero's attacks take its HP (floating
     * numbers, hit-stop, combo) until it dies with coins; the shooter (69) fires, the summoner (64) calls minions (60),
     * the flier (68) roams.
     */
    public static String monsters() {
        playAt(13);
        StringBuffer out = new StringBuffer();
        int m = monster(29);
        int mx = sprites().getX(1, m);
        place(mx - 130, heroY(), 3);
        int hp0 = GameView.scene.hpCurrent;
        frames(40);
        out.append("chase:").append(sprites().getX(1, m) < mx);
        // Up to 200 frames are allowed for the chaser's first hit.
        for (int i = 0; i < 200 && GameView.scene.hpCurrent == hp0; i++) {
            frames(1);
        }
        out.append(" hurt:").append(GameView.scene.hpCurrent < hp0);
        GameView.scene.hpCurrent = GameView.scene.hpMax;
        int mhp = hp(m);
        // as if it had guarded once already (MonsterAi: one 150-frame guard a monster, at random): no guard now
        sprites().setCounter(1, m, 11, 1);
        place(sprites().getX(1, m) - 30, heroY(), 3);
        press(4);
        int combo = 0;
        boolean stop = false;
        int numbers = 0;
        int coins = 0;
        for (int i = 0; i < 300 && !sprites().isRemoved(1, m); i++) {
            // The largest values seen are kept, since the combo and the numbers may fall again
            // before the loop ends.
            combo = Math.max(combo, GameView.scene.scoreCurrent);
            numbers = Math.max(numbers, numbers());
            // Mode 1 on layer 1 marks the hit-stop.
            stop |= ((byte[]) field(sprites(), "mode"))[1] == 1;
            live(1);
            // Coins (layer 4, type 67) are recounted each frame, so the count from the frame of
            // the death is what remains.
            coins = count(4, 67);
        }
        release(4);
        out.append(" hit:").append(hp(m) < mhp).append(' ').append(combo > 3).append(' ').append(numbers > 0).append(' ').append(stop);
        out.append(" dead:").append(sprites().isRemoved(1, m)).append(' ').append(coins > 0);
        GameView.scene.hpCurrent = GameView.scene.hpMax;
        m = monster(69);
        // it shoots or walks up when the hero comes in sight (Interaction's roll, half and half; answering 0 here, it
        // shoots): the hero steps back into sight until it shoots
        boolean shot = false;
        Random rolls = setRolls(Interaction.class, "random", fixedRolls(0));
        for (int i = 0; i < 12 && !shot; i++) {
            // The hero is put back 120 px left of the shooter on each try: up to 12 tries of 30
            // frames.
            place(sprites().getX(1, m) - 120, heroY(), 3);
            shot = waitFor(4, 69, 30);
        }
        setRolls(Interaction.class, "random", rolls);
        out.append(" shot:").append(shot);
        m = monster(64);
        place(sprites().getX(1, m) - 60, heroY(), 3);
        out.append(" minions:").append(waitFor(1, 60, 200));
        // each minion of the first call (some come inside the ground) stands on the surface and comes up to the hero
        boolean[] first = new boolean[sprites().getCount(1)];
        for (int i = 0; i < first.length; i++) {
            first[i] = !sprites().isRemoved(1, i) && sprites().getType(1, i) == 60;
        }
        live(100);
        boolean surface = true, near = true;
        for (int i = 0; i < first.length; i++) {
            if (first[i]) {
                // Standing at the hero's y means being on the surface.
                surface &= sprites().getY(1, i) == heroY();
                near &= Math.abs(sprites().getX(1, i) - heroX()) <= 40;
            }
        }
        out.append(" surface:").append(surface).append(" near:").append(near);
        m = monster(68);
        int fx = sprites().getX(1, m), fy = sprites().getY(1, m);
        // out of its 100 px sight it roams at random (MonsterAi.chooseRoamAction); in sight, level with the hero, it may only wait
        place(fx + 120, heroY(), 2);
        for (int i = 0; i < 200 && fx == sprites().getX(1, m) && fy == sprites().getY(1, m); i++) {
            // An answered pop-up lets the world run again.
            if (GameView.hud.isMessageShowing()) {
                key(4);
            }
            live(1);
        }
        out.append(" flier:").append(fx != sprites().getX(1, m) || fy != sprites().getY(1, m));
        return out.toString();
    }

    /**
     * The hero's hits on the shooter (69) with both random sources answering 7 (each roll is the tile's damage + 1): with
     * speed 0 no hit is critical and each takes that damage; with speed 100 each is critical and takes 7 more. Its own
     * attack when near is Interaction's roll (70%): answering 99, it only hits back when hurt, so its blows leave the
     * hero's chain room to land.
     */
    public static String strikes() throws Exception {
        // No playAt here: this continues in the scene monsters left, so it must run after it.
        int m = monster(69);
        Field roll = HeroGame.class.getDeclaredField("random");
        roll.setAccessible(true);
        Object roll0 = roll.get(GameView.scene);
        Random seven = fixedRolls(7);
        byte speed = GameView.scene.speedStat;
        String out = "";
        // All three random sources are replaced and restored in finally, even when a pass throws.
        Random rng0 = setRolls(MonsterAi.class, "rng", seven);
        Random near0 = setRolls(Interaction.class, "random", fixedRolls(99));
        try {
            roll.set(GameView.scene, seven);
            for (int pass = 0; pass < 2; pass++) {
                GameView.scene.speedStat = (byte) (pass * 100);
                // Counter 11 at 1 means no guard. HP 1000 keeps three hits from killing it.
                sprites().setCounter(1, m, 11, 1);
                sprites().setCounter(1, m, 0, 1000);
                boolean tile = true;
                int hits = 0;
                String drops = "";
                for (int i = 0; i < 120 && hits < 3; i++) {
                    // the chain from next to it, the hero placed there again every 30 frames
                    if (i % 30 == 0) {
                        release(4);
                        place(sprites().getX(1, m) - 30, heroY(), 3);
                        press(4);
                    }
                    int before = hp(m);
                    live(1);
                    if (hp(m) < before) {
                        // The drop less the roll's 1, less 7 on the critical pass. For example, a
                        // drop of 12 on pass 1 gives 12 - 1 - 7 = 4.
                        int base = before - hp(m) - 1 - pass * 7;
                        tile &= base == 2 || base == 4 || base == 10 || base == 15 || base == 20 || base == 30;
                        drops += " " + (before - hp(m));
                        hits++;
                    }
                }
                release(4);
                frames(10);
                // On a failure the drops seen are appended to the result to show what went wrong.
                out += (pass == 0 ? "plain:" : " critical:") + (tile && hits > 0 ? "true" : "false" + drops);
            }
        } finally {
            setRolls(MonsterAi.class, "rng", rng0);
            setRolls(Interaction.class, "random", near0);
            roll.set(GameView.scene, roll0);
            GameView.scene.speedStat = speed;
        }
        return out;
    }

    /**
     * By keys: a double tap toward the monster dashes into it (the hero starts 60 px to its left), the hero turns to it,
     * key 7 throws the orb; "stun:<its state> <capture markers> throw:<hero state> held:<orb holds it>", then 70 frames
     * for the roll and its outcome.
     */
    static String throwAt(int m) {
        StringBuffer out = new StringBuffer();
        int type = sprites().getType(1, m);
        // The stunned (capture) state by type: 6 for 61 and 63, 8 for 68 and 69, 7 for the rest.
        int stunned = type == 61 || type == 63 ? 6 : type == 68 || type == 69 ? 8 : 7;
        // a monster that strikes first (hero hurt, state 8) stops the dash, and the stun (60 frames from the dash's hit)
        // can run out before the throw when the phone is slow to answer: the player tries again, with the energy a dash
        // costs
        for (int k = 0; k < 4 && HeroGame.capturedIndex != m; k++) {
            live(20);
            GameView.scene.energyCurrent = GameView.scene.energyMax;
            place(sprites().getX(1, m) - 60, heroY(), 3);
            key(17);
            key(17);
            // Waits while the dash (state 2) lasts, up to 20 frames.
            for (int i = 0; i < 20 && hstate() == 2; i++) {
                frames(1);
            }
            // Rebuilt on each try, so only the last try is reported.
            out = new StringBuffer("stun:").append(sprites().getState(1, m) == stunned).append(' ').append(count(4, 73) > 0);
            if (sprites().getState(1, m) != stunned) {
                continue;
            }
            // Key 2 walks left when the hero is to the right of the monster; otherwise key 3 walks
            // right.
            int side = heroX() > sprites().getX(1, m) ? 2 : 3;
            press(side);
            // Walks until the hero is within 34 px of it.
            for (int i = 0; i < 40 && Math.abs(heroX() - sprites().getX(1, m)) > 34; i++) {
                frames(1);
            }
            release(side);
            // a walk of more than 35 frames ends in the skid (state 3), which takes no key: wait until the hero stands
            for (int i = 0; i < 20 && hstate() != 0; i++) {
                frames(1);
            }
            key(8);
            out.append(" throw:").append(hstate());
            // Up to 10 frames for the orb to take hold.
            for (int i = 0; i < 10 && HeroGame.capturedIndex != m; i++) {
                live(1);
            }
        }
        out.append(" held:").append(HeroGame.capturedIndex == m);
        live(70);
        return out.toString();
    }

    /**
     * Job 12 in scene 13: a dash stuns the 61 (its capture state 6, marker 73), key 7's orb holds it and, the roll made
     * (luckStat 100: certain), it is an ally (counter 6) that goes for the other monsters and takes their HP.
     */
    public static String capture() {
        playAt(13);
        // Luck 100 makes the capture roll certain.
        GameView.scene.luckStat = 100;
        int m = monster(61);
        StringBuffer out = new StringBuffer(throwAt(m));
        out.append(" ally:").append(sprites().getCounter(1, m, 6));
        return out.toString();
    }

    /**
     * Job 13 in scene 13, the skill unlocked (heroSlots, as the tutorial's chest script gives it): at each charged level
     * 1-4 (stageIndex, as script op 44 sets it) key 9 runs the skill (hero state 22), the summoner (64) in front loses
     * at least one hit of the level's damage (10/20/30/40, +-4), and the level is spent after it.
     */
    public static String skill() {
        playAt(13);
        StringBuffer out = new StringBuffer();
        for (int k = 0; k < 4; k++) {
            // Unlocks all four skill levels.
            GameView.scene.heroSlots[k] = 1;
        }
        int m = monster(64);
        for (int level = 1; level <= 4; level++) {
            // HP 1000 keeps the four levels of damage from killing the summoner.
            sprites().setCounter(1, m, 0, 1000);
            place(sprites().getX(1, m) - 80, sprites().getY(1, m), 3);
            live(20);
            GameView.scene.stageIndex = (byte) level;
            int before = hp(m);
            // Zeroed so the skill's own hits cannot charge a level again; the check then expects
            // stageIndex 0 after it.
            GameView.scene.scoreCurrent = 0;
            int state = 0;
            // a minion's hit (hurt state 8) can take the key press: press again once the hero stands
            for (int i = 0; i < 10 && state != 22; i++) {
                if (GameView.hud.isMessageShowing()) {
                    key(4);
                }
                // Waits up to 60 frames for the hero to stand with the world unfrozen.
                for (int k = 0; k < 60 && (hstate() != 0 || GameView.scene.isFreezing); k++) {
                    live(1);
                }
                key(9);
                state = hstate();
                if (state != 22) {
                    live(12);
                }
            }
            live(10);
            // 70 frames, more by the hit-stops of the hero's own hits on the way
            for (int k = 0; k < 200 && hstate() == 22; k++) {
                live(1);
            }
            // At least level * 10 - 4 lost: level 3 needs 26.
            out.append(level).append(':').append(state).append(',').append(before - hp(m) >= level * 10 - 4).append(',')
                    .append(GameView.scene.stageIndex).append(' ');
        }
        return out.toString();
    }

    /**
     * The hold of a thrown orb on a stunned monster (what MonsterAi.updateMove sets when the orb touches it): the monster
     * in its capture state, the orb (layer 4, type 31, state 5) on it; after 45 frames the roll is made.
     * "<monster's ally flag>/<capturedIndex is it>/<orb state>"
     */
    static String holdOrb(int m, int capState) {
        sprites().setAction(1, m, (byte) capState, (byte) 2);
        // The orb is placed at the monster's x, 10 px above it, as type 31 in state 5, the hold.
        int orb = sprites().addSprite(4, sprites().getX(1, m), sprites().getY(1, m) - 10, (short) 31, (byte) 5, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (short) 999);
        // Set as the game sets them when the orb touches the monster.
        HeroGame.captureEffect = orb;
        HeroGame.capturedIndex = m;
        // the roll comes 45 frames on (more if the world is frozen meanwhile: a pit respawn, a pop-up, answered)
        for (int i = 0; i < 200 && sprites().getState(4, orb) == 5 && sprites().getCounter(1, m, 6) == 0; i++) {
            if (GameView.hud.isMessageShowing()) {
                key(4);
            }
            live(1);
        }
        return sprites().getCounter(1, m, 6) + "/" + (HeroGame.capturedIndex == m) + "/" + sprites().getState(4, orb);
    }

    /**
     * Rule: the capture roll. Scene 13 entered again (by then the earlier jobs may have killed its chasers, or they fell into
     * its pit; entering brings them back and lets the ally of job 12 go), a chaser held by an orb: with luckStat 0 the
     * orb breaks (state 9) and nothing is captured; with the purchased sure capture (hud.getOption() == 1) it becomes an
     * ally even with luckStat 0.
     */
    public static String captureRoll() {
        playAt(13);
        travel(13);
        place(300, heroY(), 2);
        GameView.scene.luckStat = 0;
        int m = -1;
        // Takes the first type present, in this order; monster answers negative for a type that is
        // absent.
        for (int k = 0; m < 0 && k < 4; k++) {
            m = monster(new int[] {65, 29, 63, 61}[k]);
        }
        // The capture state is 6 for 61 and 63, otherwise 7 (65 and 29).
        int capState = sprites().getType(1, m) == 61 || sprites().getType(1, m) == 63 ? 6 : 7;
        StringBuffer out = new StringBuffer(holdOrb(m, capState));
        live(20);
        byte[] owned = (byte[]) field(GameView.hud, "owned");
        // owned[3] is the purchased sure capture. It is cleared after, so later rules see it off.
        owned[3] = 1;
        out.append(' ').append(holdOrb(m, capState));
        owned[3] = 0;
        // Luck is left at 50 afterwards, not at its value from before.
        GameView.scene.luckStat = 50;
        return out.toString();
    }

    /**
     * Rule: the combo counts hits (+10 with the purchased bonus) and in scenes 13+ charges the skill at 40/80/120/160
     * when that level is unlocked; "combo/level" after each hit.
     */
    public static String comboCharge() {
        playAt(13);
        HeroGame h = GameView.scene;
        StringBuffer out = new StringBuffer();
        // Only level 1 is unlocked; -1 locks the others.
        h.heroSlots[0] = 1;
        h.heroSlots[1] = -1;
        h.heroSlots[2] = -1;
        h.heroSlots[3] = -1;
        h.stageIndex = 0;
        // Each value is one hit short of a threshold: 38 to 39 charges nothing, 39 to 40 charges
        // level 1, and 80 and 120 stay at 1 while locked.
        int[] from = {38, 39, 79, 119};
        for (int k = 0; k < from.length; k++) {
            h.scoreCurrent = (short) from[k];
            h.addHit();
            out.append(h.scoreCurrent).append('/').append(h.stageIndex).append(' ');
        }
        h.heroSlots[1] = 1;
        h.heroSlots[2] = 1;
        h.heroSlots[3] = 1;
        // Once unlocked, 80, 120 and 160 charge levels 2, 3 and 4.
        int[] more = {79, 119, 159};
        for (int k = 0; k < more.length; k++) {
            h.scoreCurrent = (short) more[k];
            h.addHit();
            out.append(h.scoreCurrent).append('/').append(h.stageIndex).append(' ');
        }
        byte[] owned = (byte[]) field(GameView.hud, "owned");
        // owned[2] is the bonus: one hit from 5 gives 5 + 1 + 10 = 16? No: the test expects 15,
        // the +10 replacing the plain +1.
        owned[2] = 1;
        h.scoreCurrent = 5;
        h.addHit();
        owned[2] = 0;
        out.append("bonus:").append(h.scoreCurrent);
        // Reset so the charge does not carry into later use.
        h.stageIndex = 0;
        return out.toString();
    }

    /**
     * Rule: damage to the hero. In scene 13 a hit takes HP (hurt state 8); below scene 12 a hit that would end the hero
     * refills its HP instead (scene 2, reached as a portal does).
     */
    public static String heroDamage() {
        playAt(13);
        HeroGame h = GameView.scene;
        live(20);
        h.hpCurrent = 50;
        // 12 damage from 50 HP leaves 38, with the hero in hurt state 8.
        h.damageHero(0, 12);
        StringBuffer out = new StringBuffer().append(h.hpCurrent).append(' ').append(hstate()).append(' ').append(h.isDead);
        // Scene 2 is below the hub, so a hit of 12 on 5 HP refills the HP instead of ending the
        // hero.
        travel(2);
        h.hpCurrent = 5;
        h.damageHero(0, 12);
        out.append(" | ").append(h.hpCurrent).append(' ').append(h.isDead);
        return out.toString();
    }
}
