/*
 * Runs the per-tick behaviour of every non-hero sprite through the SpriteHandler callbacks: move
 * updates one sprite at (layer, index) and dispatches by layer, while finishAction decides what
 * happens when that sprite's current action ends. Regular monsters on layer 1 share updateMove,
 * attackNpc, chooseAttack and finishMonsterAction, each called with that type's own state numbers.
 * Three boss types have their own update and finish pairs. A capture chain links a layer 4 effect
 * to a layer 1 monster through HeroGame.captureEffect and HeroGame.capturedIndex; findTargetSlot
 * and advanceTarget then pick the monsters the captured one is driven against. Shared mutable
 * state lives in the static rng, chasing and rageTimer fields, and in the beam rectangle that
 * updateBoss1 writes and draw reads.
 */
import game.facility.DataStore;
import app.math.Collision;
import app.math.DisplayConfig;
import app.game.math.Interaction;
import app.game.math.SpriteHandler;
import app.game.math.Viewport;
import app.media.GraphicsCanvas;

import java.util.Random;

public class MonsterAi implements SpriteHandler {
    public static final byte ACTION_IDLE = 0;
    public static final byte ACTION_MOVE = 1;
    public static final byte ACTION_ATTACK = 2;
    public static final byte ACTION_DASH = 3;
    public static final byte ACTION_HIT = 4;
    public static final byte ACTION_STAGGER = 5;
    public static final byte ACTION_RECOVER = 6;
    public static final byte ACTION_STUN = 7;
    public static final byte ACTION_GUARD = 8;
    public static final byte ACTION_DODGE = 9;
    public static final byte ACTION_WAIT = 10;
    public static final byte ACTION_SPECIAL_A = 11;
    public static final byte ACTION_SPECIAL_B = 12;
    public static final byte ACTION_SPECIAL_C = 13;
    /**
     * ACTION_DEATH is the only one of these ids the methods below use: it is the second boss's
     * death state, 14, in updateBoss2 and finishBoss2.
     */
    public static final byte ACTION_DEATH = 14;
    /**
     * 0xa0 is 160. Bosses 1, 2 and 3 add one to counter 5 per tick and pick a new attack once it
     * reaches this value, so they attack roughly every 160 ticks while idle.
     */
    private static final short ATTACK_COOLDOWN = 0xa0;
    /**
     * 0x96 is 150 x units. Bosses 1 and 2 walk toward a hero who is farther than this; for boss 2,
     * a hero between 100 and 150 away triggers its ranged state 7.
     */
    private static final short FAR_RANGE = 0x96;
    private static final byte TRACK_STATE = 2;
    private static final byte HIT_CHANCE = 0x46;
    /**
     * The type 67 pickup homing toward the hero moves at most 10 units per axis per tick. Larger
     * gaps are clamped to plus or minus this value.
     */
    private static final byte STEP_LIMIT = 0xa;
    /**
     * Shared by every instance and by the static helpers. nextInt() % n keeps the sign of
     * nextInt(), so a raw remainder spans -(n-1)..n-1. Rolls not wrapped in Math.abs are therefore
     * skewed toward the lower branch.
     */
    private static Random rng = new Random ();
    private static final byte MAX_CHAIN = 5;
    /**
     * Layer 1 indices of up to MAX_CHAIN monsters, ordered by findTargetSlot, that the captured
     * monster is sent after. The value -1 marks an empty entry.
     */
    private int targets[] = new int[MAX_CHAIN];
    /**
     * Position in targets that the captured monster currently chases, or -1 when there is none.
     * findTargetSlot sets it to 0 once a target is found. advanceTarget moves it forward past
     * removed entries and sets it to -1 after the last slot.
     */
    private byte targetSlot = 0;
    private byte aggression = 100;
    /**
     * Written into the captured monster's counter 7 when a capture succeeds. updateMove counts
     * that counter down, so it sets how long the monster stays captured.
     */
    private short captureFrames = 800;
    /**
     * Screen-space beam rectangle and style, recomputed by updateBoss1 on every tick the first
     * boss is in state 5 or 6, and painted by draw through drawBeam. beamStyle is 0 or 1 during
     * beam frames and -1 outside them.
     */
    int beamX = 0;
    int beamY = 0;
    int beamWidth = 0;
    int beamHeight = 0;
    byte beamStyle = 0;
    /**
     * Static and shared by all monsters. updateMove sets it when the hero, in state 2, strikes a
     * monster outside its combo states. From then on types 29, 61, 63, 65 and 69 follow, strike
     * and react to the hero. Within this class it is only ever set to true.
     */
    public static boolean chasing = false;
    /**
     * Ticks left of the sprite mode set by setRage. onHeroStrike starts it at 2 and tickRage
     * counts it down, restoring mode 0 when it reaches 0.
     */
    private static byte rageTimer = 0;

    /**
     * SpriteHandler per-tick callback for one sprite. Layer 1 gets the full monster pipeline:
     * pause check, updateMonster, optional follow, collision and a terrain kill check. Layers 0
     * and 4 go to moveBackground and moveEffect, layer 5 wraps horizontally, and layer 6 homes a
     * follower. It returns true on every path, including after an exception.
     */
    public boolean move (int layer, int index)
    {
        try
        {
            // A freezing scene or GameView.state 1 skips every layer, hero included, without
            // touching speeds.
            if (GameView.scene.isFreezing || GameView.state == 1)
                return true;
            // The hero has its own movement code in GameView.scene; none of the monster logic
            // below applies to it.
            if (layer == DisplayConfig.heroLayer)
            {
                GameView.scene.moveHeroStep (layer, index);
                return true;
            }
            if (layer == 1)
            {
                // && binds tighter than ||, so this reads: overlay paused, or a message of type
                // 120 on screen. In either case the monster is stopped and its AI is not run this
                // tick.
                if (GameView.overlay.isPaused () || GameView.hud.isMessageShowing () && GameView.hud.getMessageType () == 120)
                {
                    DisplayConfig.sprites.setSpeed (layer, index, (byte)0, (byte)0);
                    return true;
                }
                updateMonster (layer, index);
                // Reduces to: this monster is not captured, or it is captured but no capture
                // effect is active. A monster still held by an active capture effect does not
                // follow the hero.
                if (HeroGame.capturedIndex != index || HeroGame.capturedIndex == index && HeroGame.captureEffect == -1)
                {
                    int type = DisplayConfig.sprites.getType (layer, index);
                    // The five follower types chase the hero only after chasing is set, only when
                    // canReact allows it, and never while captured.
                    if ((type == 29 || type == 63 || type == 65 || type == 61 || type == 69) && chasing && HeroGame.capturedIndex != index && canReact (layer, index))
                        Interaction.follow (layer, index, DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                }
                Collision.adjust (layer, index);
                // Type 21 is the moving platform handled in updateMonster and is exempt from the
                // terrain check. Any other monster whose bottom-left point, one unit below its
                // feet, lies on terrain 5 is removed. If it was the captured monster, the capture
                // index is cleared first so nothing keeps pointing at a removed slot.
                if (DisplayConfig.sprites.getType (layer, index) != 21)
                {
                    int tile = DisplayConfig.view.getTerrain (DisplayConfig.sprites.getLeft (layer, index), DisplayConfig.sprites.getBottom (layer, index) + 1);
                    if (tile == 5)
                    {
                        if (HeroGame.capturedIndex == index)
                            HeroGame.capturedIndex = -1;
                        DisplayConfig.sprites.removeSprite (layer, index, true);
                    }
                }
            } else
            if (layer == 0)
            {
                moveBackground (layer, index);
            } else
            if (layer == 4)
            {
                moveEffect (layer, index);
            } else
            if (layer == 5)
            {
                // Types 17, 8 and 9 on layer 5 wrap around the map. Once the left edge passes the
                // map width, x becomes 0. Once the right edge goes below 0, x becomes the map
                // width. With a map 960 wide, a sprite whose left edge reaches 961 reappears at x
                // 0.
                if (DisplayConfig.sprites.getType (layer, index) == 17 || DisplayConfig.sprites.getType (layer, index) == 8 || DisplayConfig.sprites.getType (layer, index) == 9)
                    if (DisplayConfig.sprites.getLeft (layer, index) > DisplayConfig.view.getMapWidth ())
                        DisplayConfig.sprites.setPosition (layer, index, 0, DisplayConfig.sprites.getY (layer, index));
                    else
                    if (DisplayConfig.sprites.getRight (layer, index) < 0)
                        DisplayConfig.sprites.setPosition (layer, index, DisplayConfig.view.getMapWidth (), DisplayConfig.sprites.getY (layer, index));
            } else
            if (layer == 6 && DisplayConfig.sprites.getType (layer, index) == 31 && DisplayConfig.sprites.getState (layer, index) == 7)
                followTarget (layer, index);
            // Runs for every layer after its update, so during a type 120 message or while the
            // overlay has a speaker, all sprites end the tick with zero speed.
            if (GameView.hud.isMessageShowing () && GameView.hud.getMessageType () == 120 || GameView.overlay.getSpeaker () != -1)
                DisplayConfig.sprites.setSpeed (layer, index, (byte)0, (byte)0);
            return true;
        }
        catch (Exception exception)
        {
            // Exceptions from any per-layer update are logged and swallowed. The sprite stays in
            // place and the callback still reports true.
            System.out.println ("se_Move:" + exception.toString ());
            return true;
        }
    }

    /**
     * SpriteHandler callback for when a sprite's action ends. It returns true unless a per-layer
     * finisher asks otherwise: the monster and boss finishers return false after they have already
     * put the sprite into its next state themselves.
     */
    public boolean finishAction (int layer, int index)
    {
        boolean result = true;
        int type = DisplayConfig.sprites.getType (layer, index);
        // Effects are finished before the message and speaker check, so they still expire while
        // dialogue is on screen.
        if (layer == 4)
            return finishEffect (layer, index);
        if (layer == 6)
        {
            // A layer 6 type 31 in state 7 is kept alive by restarting state 7 until followTarget
            // moves it to state 8. Any other layer 6 sprite is removed as soon as its action ends.
            if (type == 31 && DisplayConfig.sprites.getState (layer, index) == 7)
            {
                DisplayConfig.sprites.setState (layer, index, (byte)7);
                return false;
            }
            DisplayConfig.sprites.removeSprite (layer, index, true);
            return result;
        }
        // While a type 120 message or a speaker is shown, hero, monsters and background objects
        // keep their current state until it closes.
        if ((GameView.hud.isMessageShowing () && GameView.hud.getMessageType () == 120 || GameView.overlay.getSpeaker () != -1) && layer != 4)
            return true;
        if (layer == DisplayConfig.heroLayer)
            GameView.scene.finishHeroAction (layer, index);
        else
        if (layer == 1)
        {
            if (GameView.overlay.isPaused ())
                return true;
            result = finishMonster (layer, index);
        } else
        if (layer == 0)
            finishBackground (layer, index);
        return result;
    }

    /**
     * Axis-aligned box test with inclusive edges on every side. Boxes [0,10] and [10,20] on x that
     * overlap on y count as touching because 10 >= 10, while [0,9] and [10,20] do not.
     */
    public static boolean overlaps (int left1, int right1, int top1, int bottom1, int left2, int right2, int top2, int bottom2)
    {
        if (right1 >= left2 && left1 <= right2 && top1 <= bottom2 && bottom1 >= top2)
            return true;
        return false;
    }

    /**
     * Runs the type-specific AI for one layer 1 sprite each tick. Most regular types call
     * updateMove, which handles being hit, guarding, capture and touching the hero, followed by
     * attackNpc, which handles damage from the captured monster and from hero state 22. Bosses 46,
     * 47 and 48 use their own update methods, and type 21 is a platform. Exceptions are logged and
     * swallowed.
     */
    public void updateMonster (int layer, int index)
    {
        try
        {
            DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
            byte state = DisplayConfig.sprites.getState (layer, index);
            int type = DisplayConfig.sprites.getType (layer, index);
            if (GameView.overlay.isPaused ())
                return;
            // The updateMove arguments are this type's state numbers in parameter order: idle,
            // walk, turn, guard, hurt, down, capture, combo start, combo hit, combo end, combo
            // recover and dead. Here they are 0, 1, 4, 6, 2, 3, 7, 10..13 and 14. A value of -1
            // means the type has no such state.
            if (type == 29)
            {
                updateMove (layer, index, 0, 1, 4, 6, 2, 3, 7, 10, 11, 12, 13, 14);
                // While the monster is in state 5, each animation frame change spawns effect type
                // 0x23 on layer 4, 10 units ahead in its facing direction (left when direction is
                // 2) and at its y.
                if (state == 5 && DisplayConfig.sprites.getFrameChange (layer, index) != 0)
                    DisplayConfig.sprites.addSprite (
                        4, DisplayConfig.sprites.getDirection (layer, index) == 2 ? DisplayConfig.sprites.getX (layer, index) - 10 : DisplayConfig.sprites.getX (layer, index) + 10,
                        DisplayConfig.sprites.getY (layer, index), (short)0x23, (byte)0, DisplayConfig.sprites.getDirection (layer, index), (byte)0, (byte)0, (byte)0,
                        (short)999);
                // The hurt, down and combo states given here must match those passed to
                // updateMove, so damage from the captured monster moves this type through the same
                // states as damage from the hero.
                attackNpc (layer, index, 2, 3, 10, 11, 12, 13);
            } else
            if (type == 60)
            {
                // Type 60 deals touch damage through checkContact before updateMove, and it has no
                // guard, combo or dead states (-1).
                checkContact (layer, index);
                updateMove (layer, index, 0, 1, 6, -1, 4, 5, 7, -1, -1, -1, -1, -1);
                attackNpc (layer, index, 4, 5, -1, -1, -1, -1);
            } else
            if (type == 63)
            {
                updateMove (layer, index, 0, 1, 4, 5, 2, 3, 6, 9, 10, 11, 12, 13);
                attackNpc (layer, index, 2, 3, 9, 10, 11, 12);
            } else
            if (type == 64)
            {
                // updateSummoner can switch a type 64 into state 4 or 5 before updateMove reads
                // the state, so a summon or melee start takes effect this same tick.
                updateSummoner (layer, index);
                updateMove (layer, index, 0, 1, 4, 6, 2, 3, 7, 10, 11, 12, 13, 14);
                attackNpc (layer, index, 2, 3, 10, 11, 12, 13);
            } else
            if (type == 65)
            {
                updateMove (layer, index, 0, 1, 4, 6, 2, 3, 7, 10, 11, 12, 13, 14);
                attackNpc (layer, index, 2, 3, 10, 11, 12, 13);
            } else
            if (type == 61)
            {
                updateMove (layer, index, 0, 1, 4, 5, 2, 3, 6, 9, 10, 11, 12, 13);
                attackNpc (layer, index, 2, 3, 9, 10, 11, 12);
            } else
            if (type == 68)
            {
                // updateSight refreshes the hero-nearby flag in counter 3 that chooseRoamAction
                // reads when this type 68's action ends. Its dead state is passed as 0.
                updateSight (layer, index);
                updateMove (layer, index, 0, 1, 6, -1, 4, 5, 8, -1, -1, -1, -1, 0);
                attackNpc (layer, index, 4, 5, -1, -1, -1, -1);
            } else
            if (type == 69)
            {
                // The projectile is spawned before updateMove runs, so it uses the state from the
                // start of this tick. It appears 40 units ahead and 30 above, as effect type 0x45
                // in state 6, which moveEffect handles as the damaging type 69 effect.
                if (DisplayConfig.sprites.getState (layer, index) == 5 && DisplayConfig.sprites.getFrameChange (layer, index) != 0)
                    DisplayConfig.sprites.addSprite (
                        4, DisplayConfig.sprites.getDirection (layer, index) == 2 ? DisplayConfig.sprites.getX (layer, index) - 40 : DisplayConfig.sprites.getX (layer, index) + 40,
                        DisplayConfig.sprites.getY (layer, index) - 30, (short)0x45, (byte)6, DisplayConfig.sprites.getDirection (layer, index), (byte)0, (byte)0,
                        (byte)0, (short)999);
                updateMove (layer, index, 0, 1, 4, 7, 2, 3, 8, 11, 12, 13, 14, 15);
                attackNpc (layer, index, 2, 3, 11, 12, 13, 14);
            } else
            if (type == 46)
            {
                // The first boss only takes damage from the captured monster through attackNpc
                // with hurt state 2 and down state 10. Its combo states are -1, so those
                // transitions are skipped.
                updateBoss1 (layer, index);
                attackNpc (layer, index, 2, 10, -1, -1, -1, -1);
            } else
            if (type == 47)
            {
                updateBoss2 (layer, index);
            } else
            if (type == 48)
            {
                // The third boss runs only while the overlay is visible, so it stays frozen until
                // that condition holds.
                if (GameView.overlay.isVisible ())
                    updateBoss3 (layer, index);
            } else
            if (type == 21)
            {
                // moving platform: carries the hero while standing on it
                if (DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
                {
                    if (DisplayConfig.sprites.getTargetIndex (layer, index) == 3)
                        DisplayConfig.sprites.setCounter (layer, index, 6, 5);
                    else
                    if (DisplayConfig.sprites.getTargetIndex (layer, index) == 2)
                        DisplayConfig.sprites.setCounter (layer, index, 6, -5);
                    DisplayConfig.sprites.setCounter (layer, index, 5, 1);
                }
                // The platform reverses at walls: moving right into a tile blocked with flag 8
                // sets speed -3, and moving left into flag 4 sets +3. After the first bounce it
                // moves at 3 per tick, not 5.
                if (DisplayConfig.sprites.getCounter (layer, index, 6) > 0 && Collision.isBlocked (DisplayConfig.sprites.edgeRight (layer, index), DisplayConfig.sprites.edgeY (layer, index), 8))
                    DisplayConfig.sprites.setCounter (layer, index, 6, -3);
                if (DisplayConfig.sprites.getCounter (layer, index, 6) < 0 && Collision.isBlocked (DisplayConfig.sprites.edgeLeft (layer, index), DisplayConfig.sprites.edgeY (layer, index), 4))
                    DisplayConfig.sprites.setCounter (layer, index, 6, 3);
                // The hero lands on the platform only when no other platform holds the hero.
                // Either the hero is falling (speedY > 0) and its edge is less than 10 below the
                // platform head, or the hero is at rest with its edge at least 10 above the head.
                // With head 200, a falling hero at edge 205 lands, but one at 215 does not.
                if (DisplayConfig.sprites.collides (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2, layer, index, (byte)2))
                {
                    if (GameView.scene.platformIndex == -1 &&
                        (DisplayConfig.sprites.getSpeedY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) > 0 && DisplayConfig.sprites.edgeY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) < DisplayConfig.sprites.getHeadY (layer, index) + 10 || DisplayConfig.sprites.getSpeedY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 0 && DisplayConfig.sprites.edgeY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) + 10 <= DisplayConfig.sprites.getHeadY (layer, index)))
                    {
                        GameView.scene.platformIndex = index;
                        GameView.scene.objectLayer = (byte)layer;
                        // A falling hero is placed so its body ends exactly at the platform head:
                        // y = head - height - bodyOffsetY. It is also put into state 7.
                        if (DisplayConfig.sprites.getSpeedY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) > 0)
                        {
                            DisplayConfig.sprites.setState (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)7);
                            DisplayConfig.sprites.setPosition (
                                DisplayConfig.heroLayer, DisplayConfig.heroIndex, DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex),
                                DisplayConfig.sprites.getHeadY (layer, index) - DisplayConfig.sprites.heightOf (DisplayConfig.heroLayer, DisplayConfig.heroIndex) - DisplayConfig.sprites.bodyOffsetY (
                                    DisplayConfig.heroLayer, DisplayConfig.heroIndex));
                        }
                        // The platform's own state is switched to 3, with the previous state
                        // queued as its next action. Counter 7 marks that someone has stood on it.
                        if (state != 3)
                        {
                            byte previous = DisplayConfig.sprites.getState (layer, index);
                            DisplayConfig.sprites.setState (layer, index, (byte)3);
                            DisplayConfig.sprites.setNextAction (layer, index, previous);
                        }
                        DisplayConfig.sprites.setCounter (layer, index, 7, 1);
                    }
                } else
                if (GameView.scene.platformIndex == index)
                    GameView.scene.platformIndex = -1;
                // The platform only starts moving after the hero has stood on it once (counter 7).
                // It then keeps its current vertical speed and uses counter 6 for horizontal
                // speed.
                if (DisplayConfig.sprites.getCounter (layer, index, 7) != 0)
                    DisplayConfig.sprites.setSpeed (layer, index, (byte)DisplayConfig.sprites.getCounter (layer, index, 6), (byte)DisplayConfig.sprites.getSpeedY (layer, index));
            }
        }
        catch (Exception exception)
        {
            System.out.println ("MIDDLEMOVE:" + exception.toString ());
        }
    }

    /**
     * Chooses the follow-up for a layer 1 sprite whose action just ended. The three numbers passed
     * to finishMonsterAction are the type's capture, down and dead states, matching what
     * updateMove receives. Afterward, the follower types strike or react toward the hero when
     * chasing allows it.
     */
    public boolean finishMonster (int layer, int index)
    {
        int type = DisplayConfig.sprites.getType (layer, index);
        byte state = DisplayConfig.sprites.getState (layer, index);
        boolean result = true;
        if (GameView.overlay.isPaused ())
            return result;
        if (type == 29)
            result = finishMonsterAction (layer, index, 7, 3, 14);
        else
        if (type == 60)
        {
            // Types 60 and 68 pick a fresh movement first and then let finishMonsterAction handle
            // capture and death. They always return false because their next state is already set.
            chooseMinionAction (layer, index);
            finishMonsterAction (layer, index, 7, 5, -1);
            result = false;
        } else
        if (type == 61)
            result = finishMonsterAction (layer, index, 6, 3, 13);
        else
        if (type == 63)
            result = finishMonsterAction (layer, index, 6, 3, 13);
        else
        if (type == 64)
            result = finishMonsterAction (layer, index, 7, 3, 14);
        else
        if (type == 65)
            result = finishMonsterAction (layer, index, 7, 3, 14);
        else
        if (type == 68)
        {
            chooseRoamAction (layer, index);
            finishMonsterAction (layer, index, 8, 5, -1);
            result = false;
        } else
        if (type == 69)
            result = finishMonsterAction (layer, index, 8, 3, 15);
        else
        if (type == 46)
        {
            // A false result from finishBoss1 means it has set the next state. Returning here also
            // skips the strike and react calls below.
            if (!finishBoss1 (layer, index))
                return false;
        } else
        if (type == 47)
            finishBoss2 (layer, index);
        else
        if (type == 48 && GameView.overlay.isVisible ())
            finishBoss3 (layer, index);
        // When one of the follower types finishes attack state 2 while chasing and free to react,
        // Interaction.strike runs for it.
        if ((type == 29 && state == 2 || type == 61 && state == 2 || type == 63 && state == 2 || type == 65 && state == 2 || type == 69 && state == 2) &&
            chasing && canReact (layer, index) && HeroGame.capturedIndex != index)
            Interaction.strike (layer, index);
        // The first clause keeps a captured type 69 out. The clauses after it already exclude
        // every captured monster.
        if ((type != 69 || HeroGame.capturedIndex != index) && (type == 29 || type == 63 || type == 65 || type == 61 || type == 69) && chasing && canReact (layer, index) &&
            HeroGame.capturedIndex != index)
            Interaction.react (layer, index);
        return result;
    }

    /**
     * Per-tick logic for layer 4 effects and pickups. It selects on type and state: item pickups
     * (72), the capture effect (31), boss 2 projectiles (47), markers (66, 73), gold (67), and
     * hazards that damage the hero once per contact. Many branches use counter 5 as a latch that
     * is set on contact and cleared on separation, so damage lands once per touch. Exceptions are
     * logged and swallowed.
     */
    public void moveEffect (int layer, int index)
    {
        try
        {
            int type = DisplayConfig.sprites.getType (layer, index);
            byte state = DisplayConfig.sprites.getState (layer, index);
            if (type == 72)
            {
                // A type 72 item whose point is blocked in all four direction flags (2, 1, 4 and
                // 8) is stuck inside terrain and is discarded.
                if (Collision.isBlocked (DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getY (layer, index), 2) && Collision.isBlocked (DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getY (layer, index), 1) &&
                    Collision.isBlocked (DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getY (layer, index), 4) &&
                    Collision.isBlocked (DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getY (layer, index), 8))
                    DisplayConfig.sprites.removeSprite (layer, index, true);
                else
                if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                {
                    // Counter 13 lets the pickup act once per touch. With storage full
                    // (checkStorage returns 0), message 44 is shown and the item stays. Otherwise
                    // the item whose id is this sprite's target index is added, text 53 joined
                    // with a DataStore entry for that id is shown, and the pickup is removed.
                    if (DisplayConfig.sprites.getCounter (layer, index, 13) == 0)
                    {
                        if (GameView.hud.bag.checkStorage (DisplayConfig.sprites.getTargetIndex (layer, index), 1) == 0)
                            GameView.hud.showMessage ((byte)44, null);
                        else
                        {
                            GameView.hud.bag.addItems (DisplayConfig.sprites.getTargetIndex (layer, index), 1);
                            GameView.hud.showMessage (
                                (byte)99, GameView.hud.join (GameView.hud.getText (53), DataStore.getBlob (DisplayConfig.sprites.getTargetIndex (layer, index), 1)));
                            DisplayConfig.sprites.removeSprite (layer, index, true);
                        }
                        DisplayConfig.sprites.setCounter (layer, index, 13, 1);
                    }
                } else
                {
                    // Clearing the latch once the hero steps away lets a pickup that was refused
                    // for lack of room try again on the next touch.
                    DisplayConfig.sprites.setCounter (layer, index, 13, 0);
                }
            } else
            if (type == 31 && state == 2)
                DisplayConfig.sprites.setPosition (layer, index, DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex));
            else
            if (type == 31 && state == 5)
            {
                // State 5 is a capture effect attached to a monster. Counter 7 counts its ticks,
                // and counter 6 is 0 until the capture roll has been made.
                DisplayConfig.sprites.setCounter (layer, index, 7, DisplayConfig.sprites.getCounter (layer, index, 7) + 1);
                if (DisplayConfig.sprites.getCounter (layer, index, 6) == 0)
                {
                    // The roll happens only on the tick counter 7 equals 40. It fails when
                    // abs(nextInt() % 100), which is 0..99, is at least luckStat and option 1 is
                    // not selected. With luckStat 30, about 70 of 100 rolls fail.
                    if (DisplayConfig.sprites.getCounter (layer, index, 7) >= 40 && DisplayConfig.sprites.getCounter (layer, index, 7) == 40)
                        if (Math.abs (rng.nextInt () % 100) >= GameView.scene.luckStat && GameView.hud.getOption () != 1)
                        {
                            // On failure the effect moves to state 9 and both capture globals are
                            // cleared, which frees the monster.
                            DisplayConfig.sprites.setCounter (layer, index, 7, 0);
                            DisplayConfig.sprites.setState (layer, index, (byte)9);
                            HeroGame.captureEffect = -1;
                            HeroGame.capturedIndex = -1;
                        } else
                        {
                            // On success, findTargetSlot needs capturedIndex still set, because it
                            // scans outward from that slot. The monster's counter 6 = 1 switches
                            // updateMove into its captured branch, and counter 7 = captureFrames
                            // starts the hold timer.
                            HeroGame.captureScore += HeroGame.capturePoints;
                            GameView.scene.updateAchievement (13, DisplayConfig.sprites.getType (layer, index), 1);
                            findTargetSlot ();
                            DisplayConfig.sprites.setCounter (layer, index, 6, 1);
                            DisplayConfig.sprites.setCounter (1, HeroGame.capturedIndex, 6, 1);
                            DisplayConfig.sprites.setCounter (1, HeroGame.capturedIndex, 7, captureFrames);
                        }
                } else
                if (DisplayConfig.sprites.getCounter (layer, index, 7) < 50)
                    DisplayConfig.sprites.setPosition (layer, index, DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getY (layer, index) + 4);
                else
                if (DisplayConfig.sprites.getCounter (layer, index, 7) > 60)
                {
                    // A captured type 68 does not stay captured: monster and effect are removed,
                    // effect type 71 is spawned, and both capture globals are cleared.
                    if (DisplayConfig.sprites.getType (1, HeroGame.capturedIndex) == 68)
                    {
                        DisplayConfig.sprites.removeSprite (1, HeroGame.capturedIndex, true);
                        DisplayConfig.sprites.removeSprite (layer, index, true);
                        DisplayConfig.sprites.addSprite (4, DisplayConfig.sprites.getX (1, HeroGame.capturedIndex), DisplayConfig.sprites.getY (1, HeroGame.capturedIndex), (short)71, (byte)0, (byte)3, (byte)0, (byte)0, (byte)0, (short)0);
                        HeroGame.captureEffect = -1;
                        HeroGame.capturedIndex = -1;
                    } else
                    if (DisplayConfig.sprites.getType (1, HeroGame.capturedIndex) == 64)
                    {
                        // A captured type 64 becomes a type 72 pickup whose target index, the
                        // field the type 72 branch reads as the item id, is 74. The monster and
                        // the effect are removed.
                        DisplayConfig.sprites.addSprite (
                            4, DisplayConfig.sprites.getX (1, HeroGame.capturedIndex), DisplayConfig.sprites.getY (1, HeroGame.capturedIndex), (short)72, (byte)0, (byte)3, (byte)74, (byte)0, (byte)0,
                            (short)0);
                        DisplayConfig.sprites.removeSprite (1, HeroGame.capturedIndex, true);
                        DisplayConfig.sprites.removeSprite (layer, index, true);
                        HeroGame.captureEffect = -1;
                        HeroGame.capturedIndex = -1;
                    } else
                    {
                        // Any other type stays captured: capturedIndex is kept while captureEffect
                        // is cleared. The monster returns to state 0, and a type 31 state 10
                        // marker is placed at its top. From here finishMonsterAction drives it
                        // through driveCaptured.
                        DisplayConfig.sprites.setCounter (layer, index, 7, 0);
                        DisplayConfig.sprites.setCounter (layer, index, 6, 0);
                        DisplayConfig.sprites.removeSprite (layer, index, true);
                        DisplayConfig.sprites.setState (1, HeroGame.capturedIndex, (byte)0);
                        DisplayConfig.sprites.addSprite (4, DisplayConfig.sprites.getX (1, HeroGame.capturedIndex), DisplayConfig.sprites.getTop (1, HeroGame.capturedIndex), (short)31, (byte)10, (byte)3, (byte)0, (byte)0, (byte)0, (short)0);
                        HeroGame.captureEffect = -1;
                    }
                }
                // Removes the effect whenever the capture has not failed (state 9) and no live
                // captured monster remains, for example after that monster was removed by the
                // terrain check in move.
                if (DisplayConfig.sprites.getState (layer, index) != 9 && !DisplayConfig.sprites.isRemoved (layer, index) && (HeroGame.capturedIndex == -1 || HeroGame.capturedIndex != -1 && DisplayConfig.sprites.isRemoved (1, HeroGame.capturedIndex)))
                    DisplayConfig.sprites.removeSprite (layer, index, true);
            } else
            if (type == 31 && state == 10)
            {
                // The state 10 marker rides 20 units above the captured monster's top and is
                // removed once there is no live captured monster.
                if (HeroGame.capturedIndex != -1 && !DisplayConfig.sprites.isRemoved (1, HeroGame.capturedIndex))
                {
                    if (!DisplayConfig.sprites.isRemoved (1, HeroGame.capturedIndex))
                        DisplayConfig.sprites.setPosition (layer, index, DisplayConfig.sprites.getX (1, HeroGame.capturedIndex), DisplayConfig.sprites.getTop (1, HeroGame.capturedIndex) - 20);
                } else
                    DisplayConfig.sprites.removeSprite (layer, index, true);
            } else
            if (type == 69)
            {
                // screenX is the effect's x relative to the viewport. Outside 0..viewport width
                // the effect is removed, but the contact test below still runs on that same tick.
                int screenX = DisplayConfig.sprites.getX (layer, index) - Viewport.getX ();
                if (screenX < 0 || screenX > Viewport.getWidth ())
                    DisplayConfig.sprites.removeSprite (layer, index, true);
                if (DisplayConfig.sprites.collides (layer, index, (byte)1, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                {
                    // A type 69 projectile hurts the hero for 10 once per contact. Counter 5 stays
                    // at 1 until they separate.
                    if (DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
                    {
                        DisplayConfig.sprites.setCounter (layer, index, 5, 1);
                        GameView.scene.damageHero (0, 10);
                    }
                } else
                {
                    DisplayConfig.sprites.setCounter (layer, index, 5, 0);
                }
            } else
            if (type == 31 && state == 3)
                DisplayConfig.sprites.setPosition (
                    layer, index, DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex) + (DisplayConfig.sprites.getDirection (
                        DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 2 ? -5 : 5), DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) - 45);
            else
            if (type == 47)
            {
                // Boss 2's state 10 shot: its target index is the boss's slot on layer 1. It deals
                // 10 damage once per contact with the hero's body (box kind 2). Box kind 1 is the
                // one that deals damage throughout this class, so overlap with the hero's box 1
                // means the hero struck the shot.
                if (state == 10)
                {
                    if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                    {
                        if (DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
                        {
                            addHitEffect (layer, index, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (short)45, (byte)0);
                            GameView.scene.damageHero (0, 10);
                        }
                        DisplayConfig.sprites.setCounter (layer, index, 5, 1);
                    } else
                    {
                        DisplayConfig.sprites.setCounter (layer, index, 5, 0);
                    }
                    int direction = DisplayConfig.sprites.getDirection (layer, index) != 2 ? 2 : 3;
                    // A struck shot is replaced by a state 11 shot flying the other way (direction
                    // 2 becomes 3, and 3 becomes 2), which carries the owner index on to the
                    // reflected projectile.
                    if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)1))
                    {
                        DisplayConfig.sprites.addSprite (4, DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getY (layer, index), (short)47, (byte)11, (byte)direction, (byte)0, DisplayConfig.sprites.getTargetIndex (layer, index), (byte)0, (short)0);
                        DisplayConfig.sprites.removeSprite (layer, index, true);
                        addHitEffect (DisplayConfig.heroLayer, DisplayConfig.heroIndex, layer, index, (short)45, (byte)0);
                    }
                    // The shot only lives while its owner is still in attack state 3 or its
                    // follow-up 4. finishBoss2 moves 3 to 4, and 4 is left alone until the action
                    // changes.
                    byte ownerState = DisplayConfig.sprites.getState (1, DisplayConfig.sprites.getTargetIndex (layer, index));
                    if (ownerState != 3 && ownerState != 4)
                        DisplayConfig.sprites.removeSprite (layer, index, true);
                } else
                if (state == 12)
                {
                    // The state 12 projectile belongs to the owner's attack states 5 and 6 and
                    // hits harder, 15 per contact.
                    if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                    {
                        if (DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
                        {
                            GameView.scene.damageHero (0, 15);
                            addHitEffect (layer, index, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (short)45, (byte)0);
                        }
                        DisplayConfig.sprites.setCounter (layer, index, 5, 1);
                    } else
                    {
                        DisplayConfig.sprites.setCounter (layer, index, 5, 0);
                    }
                    byte ownerState = DisplayConfig.sprites.getState (1, DisplayConfig.sprites.getTargetIndex (layer, index));
                    if (ownerState != 5 && ownerState != 6)
                        DisplayConfig.sprites.removeSprite (layer, index, true);
                } else
                if (state == 11 &&
                    DisplayConfig.sprites.collides (layer, index, (byte)2, 1, DisplayConfig.sprites.getTargetIndex (layer, index), (byte)2))
                {
                    // A reflected shot that reaches its owner increments the owner's counter 6.
                    // The first such hit puts the boss in state 8 and opens a button prompt by
                    // setting the owner's counter 8, which updateBoss2 watches, and resetting
                    // actionMode and actionCount. Any later reflected hit only sends the boss to
                    // state 2.
                    addHitEffect (layer, index, 1, HeroGame.actionTarget, (short)45, (byte)0);
                    DisplayConfig.sprites.setCounter (1, DisplayConfig.sprites.getTargetIndex (layer, index), 6, DisplayConfig.sprites.getCounter (1, DisplayConfig.sprites.getTargetIndex (layer, index), 6) + 1);
                    if (DisplayConfig.sprites.getCounter (1, DisplayConfig.sprites.getTargetIndex (layer, index), 6) == 1)
                    {
                        DisplayConfig.sprites.setState (1, DisplayConfig.sprites.getTargetIndex (layer, index), (byte)8);
                        // The marker is spawned with the first random phase, and actionPhase is
                        // then rolled again. The type 66 target-0 branch below resyncs the
                        // marker's state to the new phase on the next tick.
                        HeroGame.actionPhase = Math.abs (rng.nextInt () % 10);
                        DisplayConfig.sprites.addSprite (
                            4, DisplayConfig.sprites.getX (1, DisplayConfig.sprites.getTargetIndex (layer, index)), DisplayConfig.sprites.getY (1, DisplayConfig.sprites.getTargetIndex (layer, index)) - 60, (short)0x42, (byte)(0 + HeroGame.actionPhase), (byte)3,
                            (byte)0, (byte)0, (byte)0, (short)0);
                        DisplayConfig.sprites.setCounter (1, DisplayConfig.sprites.getTargetIndex (layer, index), 8, 1);
                        HeroGame.actionMode = 0;
                        HeroGame.actionCount = 0;
                        HeroGame.actionPhase = Math.abs (rng.nextInt () % 10);
                        DisplayConfig.tilesDirty = false;
                    } else
                    {
                        DisplayConfig.sprites.setState (1, DisplayConfig.sprites.getTargetIndex (layer, index), (byte)2);
                    }
                    DisplayConfig.sprites.removeSprite (layer, index, true);
                }
            } else
            if (type == 66)
            {
                // Target index 0 is the prompt marker: it tracks HeroGame.actionPhase while its
                // state is under 10 and is removed when actionMode returns to -1. Target index 1
                // is the marker made by the type 32 and 50..57 objects, removed when portalIndex
                // is cleared. Target index 99 floats 15 above the hero's head until no key prompt
                // is shown.
                if (DisplayConfig.sprites.getTargetIndex (layer, index) == 0)
                {
                    if (state < 10)
                    {
                        if (HeroGame.actionMode == -1)
                            DisplayConfig.sprites.removeSprite (layer, index, true);
                        else
                        if (HeroGame.actionPhase != state)
                            DisplayConfig.sprites.setState (layer, index, (byte)HeroGame.actionPhase);
                    }
                } else
                if (DisplayConfig.sprites.getTargetIndex (layer, index) == 1)
                {
                    if (HeroGame.portalIndex == -1)
                        DisplayConfig.sprites.removeSprite (layer, index, true);
                } else
                if (DisplayConfig.sprites.getTargetIndex (layer, index) == 99)
                {
                    DisplayConfig.sprites.setPosition (layer, index, DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.getHeadY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) - 15);
                    if (GameView.overlay.getKeyPrompt () == -1)
                        DisplayConfig.sprites.removeSprite (layer, index, true);
                }
            } else
            if (type == 35)
            {
                // Type 35 only shows hit sparks on the first tick of a contact. Counter 5 counts
                // ticks in contact, and no damage is applied here.
                if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                {
                    if (DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
                        addHitEffect (layer, index, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (short)45, (byte)0);
                    DisplayConfig.sprites.setCounter (layer, index, 5, DisplayConfig.sprites.getCounter (layer, index, 5) + 1);
                } else
                {
                    DisplayConfig.sprites.setCounter (layer, index, 5, 0);
                }
            } else
            if (type == 67)
            {
                // A gold pickup waits 10 ticks, then homes on a point 30 above the hero's y at up
                // to STEP_LIMIT per axis. For x 100 and hero x 130, stepX is -30, clamped to -10,
                // so x becomes 110. Touching the hero removes it and adds 10 gold.
                DisplayConfig.sprites.setCounter (layer, index, 5, DisplayConfig.sprites.getCounter (layer, index, 5) + 1);
                if (DisplayConfig.sprites.getCounter (layer, index, 5) > 10)
                {
                    short stepX = 0;
                    short stepY = 0;
                    if (DisplayConfig.sprites.getX (layer, index) != DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex))
                    {
                        stepX =
                            (short)(DisplayConfig.sprites.getX (layer, index) - DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex));
                        if (Math.abs (stepX) > STEP_LIMIT)
                            if (stepX > 0)
                                stepX = STEP_LIMIT;
                            else
                                stepX = -STEP_LIMIT;
                    }
                    if (DisplayConfig.sprites.getY (layer, index) != DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) - 30)
                    {
                        stepY =
                            (short)(DisplayConfig.sprites.getY (layer, index) -
                                      (DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) - 30));
                        if (Math.abs (stepY) > STEP_LIMIT)
                            if (stepY > 0)
                                stepY = STEP_LIMIT;
                            else
                                stepY = -STEP_LIMIT;
                    }
                    DisplayConfig.sprites.setPosition (layer, index, DisplayConfig.sprites.getX (layer, index) - stepX, DisplayConfig.sprites.getY (layer, index) - stepY);
                    if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                    {
                        DisplayConfig.sprites.removeSprite (layer, index, true);
                        GameView.hud.bag.addGold (10);
                    }
                }
            } else
            if (type == 30 && state == 9)
            {
                // Type 30 state 9 is pinned to the hero and removed once the hero leaves state 30.
                DisplayConfig.sprites.setPosition (layer, index, DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex));
                if (DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex) != 30)
                    DisplayConfig.sprites.removeSprite (layer, index, true);
            } else
            if (type == 48 && state == 5)
            {
                // The state 5 sprite spawned by the third boss's state 4 hurts the hero for 8 once
                // per contact.
                if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                {
                    if (DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
                    {
                        GameView.scene.damageHero (0, 8);
                        DisplayConfig.sprites.setCounter (layer, index, 5, 1);
                    }
                } else
                {
                    DisplayConfig.sprites.setCounter (layer, index, 5, 0);
                }
            } else
            if (type == 73)
                if (DisplayConfig.sprites.getState (1, DisplayConfig.sprites.getTargetIndex (layer, index)) == DisplayConfig.sprites.getRank (layer, index) &&
                    !DisplayConfig.sprites.isRemoved (1, DisplayConfig.sprites.getTargetIndex (layer, index)))
                {
                    // A type 73 marker follows its owner monster only while the owner's state
                    // equals the marker's rank, which is the capture state it was spawned with.
                    // Param3 holds the owner's type and selects the offset. A type 29 at x 200,
                    // top 100, facing 3 puts the marker at x 195 and y 95.
                    short ownerType = DisplayConfig.sprites.getParam3 (layer, index);
                    byte owner = DisplayConfig.sprites.getTargetIndex (layer, index);
                    int ownerX = DisplayConfig.sprites.getX (1, owner);
                    int y = DisplayConfig.sprites.getTop (1, owner) - 10;
                    byte ownerDirection = DisplayConfig.sprites.getDirection (1, owner);
                    int x;
                    if (ownerType == 69 || ownerType == 61)
                    {
                        y -= 10;
                        x = ownerDirection != 2 ? ownerX - 10 : ownerX + 10;
                    } else
                    if (ownerType == 68)
                    {
                        y -= 20;
                        x = ownerDirection != 2 ? ownerX - 5 : ownerX + 5;
                    } else
                    if (ownerType == 29)
                    {
                        y += 5;
                        x = ownerDirection != 2 ? ownerX - 5 : ownerX + 5;
                    } else
                    {
                        x = ownerDirection != 2 ? ownerX - 20 : ownerX + 20;
                    }
                    DisplayConfig.sprites.setPosition (layer, index, x, y);
                } else
                {
                    // The marker is removed once the owner leaves that state or is removed.
                    DisplayConfig.sprites.removeSprite (layer, index, true);
                }
        }
        catch (Exception exception)
        {
            System.out.println ("EFFECTMOVE:" + exception.toString ());
        }
    }

    /**
     * Called when a layer 4 effect's animation ends. The effect is removed unless a case clears
     * remove or returns early. The early returns keep persistent sprites such as pickups, markers
     * and live shots, and the value returned goes back through finishAction.
     */
    public boolean finishEffect (int layer, int index)
    {
        int type = DisplayConfig.sprites.getType (layer, index);
        byte state = DisplayConfig.sprites.getState (layer, index);
        int remove = 1;
        boolean result = true;
        if (type == 31 && state == 2)
        {
            // The state 2 effect is kept while the hero is still in state 2; otherwise
            // hitMoveIndex is cleared and the effect goes.
            if (DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex) != 2)
                HeroGame.hitMoveIndex = -1;
            else
                remove = 0;
        } else
        if (type == 31 && state == 4)
        {
            // A capture effect that ends its state 4 animation without hitting anything frees the
            // capture slot.
            HeroGame.captureEffect = -1;
        } else
        if (type == 31 && state == 5)
        {
            // Attached capture effects are only removed by moveEffect, once the capture resolves.
            remove = 0;
        } else
        if (type == 47)
        {
            // When the state 10 or 12 shot finishes, its owner boss goes back to state 0.
            if (state == 10 || state == 12)
                DisplayConfig.sprites.setState (1, DisplayConfig.sprites.getTargetIndex (layer, index), (byte)0);
            else
            if (state == 11 && (DisplayConfig.sprites.getX (layer, index) - Viewport.getX () >= 0 ||
                                   DisplayConfig.sprites.getDirection (layer, index) != 2) && (DisplayConfig.sprites.getX (layer, index) - Viewport.getX () <= Viewport.getWidth () ||
                                                         DisplayConfig.sprites.getDirection (layer, index) != 3))
                return result;
        } else
        if (type == 66 || type == 67)
            return result;
        else
        if (type == 30 && state == 9)
            return false;
        else
        if (type == 31 && state == 10)
            return true;
        else
        if (type == 72 || type == 73)
            return true;
        if (remove != 0)
            DisplayConfig.sprites.removeSprite (layer, index, true);
        return result;
    }

    /**
     * Per-tick logic for layer 0 objects: falling hazards, doors and their markers, pressure
     * switches and drop-through platforms. Several of these share the scene globals doorIndex,
     * platformIndex and objectLayer, as well as HeroGame.portalIndex, so only one door marker and
     * one platform hold the hero at a time. Exceptions are logged and swallowed.
     */
    public void moveBackground (int layer, int index)
    {
        try
        {
            int type = DisplayConfig.sprites.getType (layer, index);
            byte state = DisplayConfig.sprites.getState (layer, index);
            if (type == 24)
            {
                // Type 24 waits in state 0 until the hero touches it, then takes action 1 in a
                // random direction, 2 or 3, and is removed once it leaves the map.
                if (state == 0)
                {
                    if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                        DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)(Math.abs (rng.nextInt () % 2) + 2));
                } else
                if (state == 1 && (DisplayConfig.sprites.getX (layer, index) < 0 || DisplayConfig.sprites.getX (layer, index) > DisplayConfig.view.getMapWidth () || DisplayConfig.sprites.getY (layer, index) < 0 || DisplayConfig.sprites.getY (layer, index) > DisplayConfig.view.getHeight ()))
                    DisplayConfig.sprites.removeSprite (layer, index, true);
            } else
            if (type == 10)
            {
                if (state == 0)
                {
                    // Type 10 arms when its bottom is above the hero's bottom and the hero is
                    // within 80 on x. finishBackground then moves it from state 1 to 2. In state 2
                    // it deals 15 on the first tick of each contact and is removed once below the
                    // viewport.
                    if (DisplayConfig.sprites.getBottom (layer, index) < DisplayConfig.sprites.getBottom (DisplayConfig.heroLayer, DisplayConfig.heroIndex) && DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex) > DisplayConfig.sprites.getX (layer, index) - 80 && DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex) < DisplayConfig.sprites.getX (layer, index) + 80)
                        DisplayConfig.sprites.setState (layer, index, (byte)1);
                } else
                if (state == 2)
                {
                    if (DisplayConfig.sprites.collides (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2, layer, index, (byte)2))
                    {
                        if (DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
                            GameView.scene.damageHero (0, 15);
                        DisplayConfig.sprites.setCounter (layer, index, 5, DisplayConfig.sprites.getCounter (layer, index, 5) + 1);
                    } else
                    {
                        DisplayConfig.sprites.setCounter (layer, index, 5, 0);
                    }
                    if (DisplayConfig.sprites.getY (layer, index) + DisplayConfig.sprites.bodyOffsetY (layer, index) - Viewport.getY () > Viewport.getHeight ())
                        DisplayConfig.sprites.removeSprite (layer, index, true);
                }
            } else
            if (type == 32)
            {
                // The hero's box is widened by 10 units on each side, so the door triggers
                // slightly before the hero reaches it.
                int margin = 10;
                int heroLeft = DisplayConfig.sprites.getLeft (DisplayConfig.heroLayer, DisplayConfig.heroIndex) - margin;
                int heroTop = DisplayConfig.sprites.getTop (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                int heroRight = DisplayConfig.sprites.getRight (DisplayConfig.heroLayer, DisplayConfig.heroIndex) + margin;
                int heroBottom = DisplayConfig.sprites.getBottom (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                int left = DisplayConfig.sprites.getLeft (layer, index);
                int top = DisplayConfig.sprites.getTop (layer, index);
                int right = DisplayConfig.sprites.getRight (layer, index);
                int bottom = DisplayConfig.sprites.getBottom (layer, index);
                if (DisplayConfig.sprites.getState (layer, index) == 0 &&
                    overlaps (heroLeft, heroRight, heroTop, heroBottom, left, right, top, bottom))
                {
                    // The first door touched claims portalIndex and gets a type 66 target-1 marker
                    // 20 above its head. doorIndex is refreshed on every overlapping tick, even
                    // while another door holds portalIndex.
                    if (HeroGame.portalIndex == -1)
                    {
                        HeroGame.portalIndex = index;
                        GameView.scene.objectLayer = (byte)layer;
                        DisplayConfig.sprites.addSprite (
                            4, DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getHeadY (layer, index) - 20, (short)66, (byte)5, (byte)3, (byte)1, (byte)index, (byte)0, (short)0);
                    }
                    GameView.scene.doorIndex = (byte)index;
                } else
                if (HeroGame.portalIndex == index)
                    HeroGame.portalIndex = -1;
            } else
            if (type == 33)
            {
                int margin = 10;
                int heroLeft = DisplayConfig.sprites.getLeft (DisplayConfig.heroLayer, DisplayConfig.heroIndex) - margin;
                int heroTop = DisplayConfig.sprites.getTop (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                int heroRight = DisplayConfig.sprites.getRight (DisplayConfig.heroLayer, DisplayConfig.heroIndex) + margin;
                int heroBottom = DisplayConfig.sprites.getBottom (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                int left = DisplayConfig.sprites.getLeft (layer, index);
                int top = DisplayConfig.sprites.getTop (layer, index);
                int right = DisplayConfig.sprites.getRight (layer, index);
                int bottom = DisplayConfig.sprites.getBottom (layer, index);
                if (DisplayConfig.sprites.getState (layer, index) == 0 &&
                    overlaps (heroLeft, heroRight, heroTop, heroBottom, left, right, top, bottom))
                    GameView.scene.doorIndex = (byte)index;
                // A type 33 stops a hero above its top (bottom < top) who moves toward it from
                // either side, by undoing this tick's horizontal speed.
                if ((DisplayConfig.sprites.getLeft (DisplayConfig.heroLayer, DisplayConfig.heroIndex) < DisplayConfig.sprites.getLeft (layer, index) && DisplayConfig.sprites.getDirection (DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 3 ||
                     DisplayConfig.sprites.getLeft (DisplayConfig.heroLayer, DisplayConfig.heroIndex) > DisplayConfig.sprites.getLeft (layer, index) &&
                     DisplayConfig.sprites.getDirection (DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 2) && DisplayConfig.sprites.getBottom (DisplayConfig.heroLayer, DisplayConfig.heroIndex) < DisplayConfig.sprites.getTop (layer, index))
                    DisplayConfig.sprites.setPosition (
                        DisplayConfig.heroLayer, DisplayConfig.heroIndex, DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex) - DisplayConfig.sprites.getSpeedX (DisplayConfig.heroLayer, DisplayConfig.heroIndex),
                        DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex));
            } else
            if (type == 50 || type == 51 || type == 52 || type == 53 || type == 54 || type == 56 || type == 57 || type == 62)
            {
                // In stage 12, a type 51 of rank 10 is removed outright.
                if (DisplayConfig.stage.getId () == 12 && type == 51 && DisplayConfig.sprites.getRank (layer, index) == 10)
                {
                    DisplayConfig.sprites.removeSprite (layer, index, true);
                    return;
                }
                // Types 50..53 only act in the stage ids listed; everywhere else they do nothing.
                if ((type == 50 || type == 51 || type == 52 || type == 53) &&
                    DisplayConfig.stage.getId () != 12 && DisplayConfig.stage.getId () != 53 && DisplayConfig.stage.getId () != 32 && DisplayConfig.stage.getId () != 22 && DisplayConfig.stage.getId () != 65 && DisplayConfig.stage.getId () != 67 && DisplayConfig.stage.getId () != 65 && DisplayConfig.stage.getId () != 79 && DisplayConfig.stage.getId () != 83)
                    return;
                if ((type == 50 || type == 51 || type == 52 || type == 53) && state == 1)
                {
                    // A state 1 gate opens (state 0) when its target index is set and at most one
                    // above maxLevel. Its bonus is paid only when its rank exceeds bonusCount, so
                    // each rank pays at most once. The message joins text 67 + rank with text 78.
                    if (DisplayConfig.sprites.getTargetIndex (layer, index) != 0 && DisplayConfig.sprites.getTargetIndex (layer, index) <= GameView.scene.maxLevel + 1)
                    {
                        DisplayConfig.sprites.setState (layer, index, (byte)0);
                        if (GameView.scene.bonusCount < DisplayConfig.sprites.getRank (layer, index))
                        {
                            HeroGame.portalScore += HeroGame.portalPoints;
                            GameView.scene.bonusCount = DisplayConfig.sprites.getRank (layer, index);
                            GameView.hud.showMessage (
                                (byte)99, GameView.hud.join (
                                              GameView.hud.getText (67 + DisplayConfig.sprites.getRank (layer, index)), GameView.hud.getText (78)));
                        }
                    }
                    return;
                }
                if (DisplayConfig.stage.getId () == 12 && DisplayConfig.sprites.getRank (layer, index) == 10)
                    DisplayConfig.sprites.removeSprite (layer, index, true);
                // The hero must be in state 0 or 1 and no more than 10 below this object's bottom.
                // Otherwise a marker held by this object is released.
                if (DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex) != 0 && DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex) != 1
                    || DisplayConfig.sprites.getBottom (DisplayConfig.heroLayer, DisplayConfig.heroIndex) > DisplayConfig.sprites.getBottom (layer, index) + 10)
                {
                    if (HeroGame.portalIndex == index)
                        HeroGame.portalIndex = -1;
                    return;
                }
                if (DisplayConfig.sprites.collides (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2, layer, index, (byte)2))
                {
                    // In stage 3 the first contact queues script scr4. Counter 5 prevents queuing
                    // it again.
                    if (DisplayConfig.stage.getId () == 3 && DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
                    {
                        GameView.overlay.scriptReader.queueScript ("scr4");
                        DisplayConfig.sprites.setCounter (layer, index, 5, 1);
                    }
                    if (DisplayConfig.stage.getId () == 5 && DisplayConfig.sprites.getCounter (layer, index, 5) == 0 && type == 54)
                        DisplayConfig.sprites.setCounter (layer, index, 5, 1);
                    if (HeroGame.portalIndex == -1)
                    {
                        HeroGame.portalIndex = index;
                        GameView.scene.objectLayer = (byte)layer;
                        DisplayConfig.sprites.addSprite (
                            4, DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getY (layer, index) + DisplayConfig.sprites.bodyOffsetY (layer, index) - 20, (short)66, (byte)5, (byte)3, (byte)1, (byte)index, (byte)0,
                            (short)0);
                    }
                    return;
                }
                if (HeroGame.portalIndex == index)
                    HeroGame.portalIndex = -1;
            } else
            if (type == 55)
            {
                // On its first tick a type 55 finds the first type 33 on objectLayer whose param3
                // equals its own target index and stores that slot in counter 6. If no match is
                // found, counter 6 stays 0 and slot 0 is used.
                if (DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
                {
                    DisplayConfig.sprites.setCounter (layer, index, 5, 1);
                    for (int slot = 0; slot < DisplayConfig.sprites.getCount (GameView.scene.objectLayer); slot++)
                    {
                        if (DisplayConfig.sprites.getType (GameView.scene.objectLayer, slot) == 33 &&
                            DisplayConfig.sprites.getTargetIndex (layer, index) == DisplayConfig.sprites.getParam3 (GameView.scene.objectLayer, slot))
                        {
                            DisplayConfig.sprites.setCounter (layer, index, 6, slot);
                            break;
                        }
                    }

                }
                // With neither the hero nor one of nearbyEnemy's monster types on it, the switch
                // rests in state 1 and its linked type 33 is set to state 0.
                if (!DisplayConfig.sprites.collides (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2, layer, index, (byte)2) &&
                    !nearbyEnemy (layer, index))
                {
                    DisplayConfig.sprites.setCounter (layer, index, 8, 0);
                    if (state == 0)
                    {
                        DisplayConfig.sprites.setState (layer, index, (byte)1);
                        DisplayConfig.sprites.setState (GameView.scene.objectLayer, DisplayConfig.sprites.getCounter (layer, index, 6), (byte)0);
                    }
                    return;
                }
                // Reduces to stage 4 with counter 7 still 0. In stage 4 the first press only sets
                // latch counters 7 and 8 and puts the switch in state 0, leaving the linked sprite
                // unchanged.
                if (DisplayConfig.stage.getId () == 4 &&
                    (DisplayConfig.stage.getId () != 4 || DisplayConfig.sprites.getCounter (layer, index, 7) == 0))
                {
                    DisplayConfig.sprites.setState (layer, index, (byte)0);
                    if (DisplayConfig.sprites.getCounter (layer, index, 8) == 0 && DisplayConfig.sprites.getCounter (layer, index, 7) == 0)
                    {
                        DisplayConfig.sprites.setCounter (layer, index, 8, 1);
                        DisplayConfig.sprites.setCounter (layer, index, 7, 1);
                    }
                    return;
                }
                // A pressed switch goes to state 0 and sets its linked type 33 to state 2. This
                // runs only on the tick of the change from 1.
                if (state == 1)
                {
                    DisplayConfig.sprites.setState (layer, index, (byte)0);
                    DisplayConfig.sprites.setState (GameView.scene.objectLayer, DisplayConfig.sprites.getCounter (layer, index, 6), (byte)2);
                }
            } else
            if (type == 12)
            {
                if (state == 0 &&
                    DisplayConfig.sprites.collides (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2, layer, index, (byte)2))
                    DisplayConfig.sprites.setState (layer, index, (byte)1);
            } else
            if (type == 11 || type == 28 || type == 70)
            {
                if (DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
                {
                    if (DisplayConfig.sprites.collides (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2, layer, index, (byte)2))
                    {
                        // Same landing rule as the moving platform, except the hero is placed 3
                        // units lower. platformRelease 1 drops the hero into state 6. Counter 5
                        // then starts a cool-down during which the platform cannot be stood on.
                        if (GameView.scene.platformIndex == -1 &&
                            (DisplayConfig.sprites.getSpeedY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) > 0 && DisplayConfig.sprites.getBottom (DisplayConfig.heroLayer, DisplayConfig.heroIndex) <= DisplayConfig.sprites.getTop (layer, index) + 10 || DisplayConfig.sprites.getSpeedY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 0 && DisplayConfig.sprites.getBottom (DisplayConfig.heroLayer, DisplayConfig.heroIndex) + 10 <= DisplayConfig.sprites.getTop (layer, index)))
                        {
                            GameView.scene.platformIndex = index;
                            GameView.scene.objectLayer = (byte)layer;
                            if (DisplayConfig.sprites.getSpeedY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) > 0)
                            {
                                DisplayConfig.sprites.setState (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)7);
                                DisplayConfig.sprites.setPosition (
                                    DisplayConfig.heroLayer, DisplayConfig.heroIndex, DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex),
                                    DisplayConfig.sprites.getHeadY (layer, index) - DisplayConfig.sprites.heightOf (DisplayConfig.heroLayer, DisplayConfig.heroIndex) - DisplayConfig.sprites.bodyOffsetY (
                                        DisplayConfig.heroLayer, DisplayConfig.heroIndex) + 3);
                            }
                        }
                        if (HeroGame.platformRelease == 1)
                        {
                            DisplayConfig.sprites.setCounter (layer, index, 5, 1);
                            DisplayConfig.sprites.setState (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)6);
                            GameView.scene.platformIndex = -1;
                            HeroGame.platformRelease = -1;
                        }
                    } else
                    if (GameView.scene.platformIndex == index)
                    {
                        GameView.scene.platformIndex = -1;
                        Collision.adjust (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                    }
                } else
                {
                    // During the cool-down, counter 5 counts up and wraps to 0 after exceeding 10,
                    // so the platform ignores the hero for about 10 ticks.
                    if (GameView.scene.platformIndex == index)
                    {
                        Collision.adjust (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                        GameView.scene.platformIndex = -1;
                    }
                    DisplayConfig.sprites.setCounter (layer, index, 5, DisplayConfig.sprites.getCounter (layer, index, 5) + 1);
                    if (DisplayConfig.sprites.getCounter (layer, index, 5) > 10)
                        DisplayConfig.sprites.setCounter (layer, index, 5, 0);
                }
            }
        }
        catch (Exception exception)
        {
            System.out.println ("backMove:" + exception.toString ());
        }
    }

    /**
     * Layer 0 action-end handler. Only an armed type 10 (state 1) is advanced, to its damaging
     * state 2.
     */
    public void finishBackground (int layer, int index)
    {
        int type = DisplayConfig.sprites.getType (layer, index);
        byte state = DisplayConfig.sprites.getState (layer, index);
        if (type == 10 && state == 1)
            DisplayConfig.sprites.setState (layer, index, (byte)2);
    }

    /**
     * Called each tick by updateMove while a monster is captured. It decrements counter 7 a second
     * time (updateMove already did once), so captureFrames 800 lasts about 400 ticks. It then
     * advances targetSlot past up to four removed targets. It does nothing while a capture effect
     * is still attached.
     */
    public void advanceTarget (int layer, int index, int nextState)
    {
        DisplayConfig.sprites.getType (layer, index);
        try
        {
            if (HeroGame.captureEffect != -1)
                return;
            if (DisplayConfig.sprites.getCounter (layer, index, 7) > 0)
            {
                DisplayConfig.sprites.setCounter (layer, index, 7, DisplayConfig.sprites.getCounter (layer, index, 7) - 1);
                // Each step checks the current target. If it was removed, targetSlot moves to the
                // next entry and stops on a live one. Past slot 4, targetSlot becomes -1 unless
                // slot 4 is still live.
                if (targetSlot != -1 && targetSlot <= 4 && targets[targetSlot] != -1)
                {
                    for (int step = 0; step < 4; step++)
                    {
                        if (DisplayConfig.sprites.isRemoved (1, targets[targetSlot]))
                        {
                            if (targetSlot >= 4)
                            {
                                targetSlot = 4;
                                if (targets[targetSlot] != -1 && !DisplayConfig.sprites.isRemoved (1, targets[targetSlot]))
                                    return;
                                targetSlot = -1;
                                return;
                            }
                            targetSlot++;
                            if (targets[targetSlot] != -1 && !DisplayConfig.sprites.isRemoved (1, targets[targetSlot]))
                                return;
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            System.out.println ("SpriteAI:" + exception.toString ());
        }
    }

    /**
     * Fills targets with up to MAX_CHAIN layer 1 monsters standing at the captured monster's
     * height (bottoms differing by less than 5). It searches outward in slot order on both sides
     * of capturedIndex and, each round, takes whichever side's candidate is closer on x. It
     * returns as soon as neither side has a candidate.
     */
    public void findTargetSlot ()
    {
        int i = 0;
        int left = -1;
        int right = -1;
        int x = DisplayConfig.sprites.getX (1, HeroGame.capturedIndex);
        int bottom = DisplayConfig.sprites.getBottom (1, HeroGame.capturedIndex);
        left = HeroGame.capturedIndex - 1;
        right = HeroGame.capturedIndex + 1;
        targetSlot = -1;
        for (i = 0; i < MAX_CHAIN; i++)
            targets[i] = -1;

        for (i = 0; i < MAX_CHAIN; i++)
        {
            if (targets[i] != -1)
                continue;
            if (left != -1)
            {
                // Walks down from left to the first live candidate of a listed type. A match at
                // slot 0 breaks before left is reset, so slot 0 stays usable. Reaching slot 0
                // without a match sets left to -1.
                for (int slot = left; slot >= 0; slot--)
                {
                    if (slot != HeroGame.capturedIndex && !DisplayConfig.sprites.isRemoved (1, slot))
                    {
                        int type = DisplayConfig.sprites.getType (1, slot);
                        if ((type == 29 || type == 61 || type == 63 || type == 64 || type == 65 || type == 68 || type == 68 || type == 69) && DisplayConfig.sprites.getBottom (1, slot) + 5 > bottom &&
                            DisplayConfig.sprites.getBottom (1, slot) - 5 < bottom)
                        {
                            left = slot;
                            break;
                        }
                    }
                    if (slot == 0)
                        left = -1;
                }

            }
            if (right != -1)
            {
                for (int slot = right; slot < DisplayConfig.sprites.getCount (1); slot++)
                {
                    if (slot != HeroGame.capturedIndex && !DisplayConfig.sprites.isRemoved (1, slot))
                    {
                        int type = DisplayConfig.sprites.getType (1, slot);
                        if ((type == 29 || type == 61 || type == 63 || type == 64 || type == 65 || type == 68 || type == 68 || type == 69) && DisplayConfig.sprites.getBottom (1, slot) + 5 > bottom &&
                            DisplayConfig.sprites.getBottom (1, slot) - 5 < bottom)
                        {
                            right = slot;
                            break;
                        }
                    }
                    if (slot == DisplayConfig.sprites.getCount (1) - 1)
                        right = -1;
                }

            }
            if (right > DisplayConfig.sprites.getCount (1) - 1)
                right = -1;
            int leftGap = 0;
            int rightGap = 0;
            if (left >= 0)
                leftGap = x - DisplayConfig.sprites.getX (1, left);
            else
                leftGap = -1;
            if (right >= 0)
                rightGap = DisplayConfig.sprites.getX (1, right) - x;
            else
                rightGap = -1;
            if (leftGap == -1 && rightGap == -1)
                return;
            if (leftGap != -1 && rightGap == -1)
            {
                targets[i] = left;
                targetSlot = 0;
                left--;
                continue;
            }
            if (rightGap != -1 && leftGap == -1)
            {
                targets[i] = right;
                targetSlot = 0;
                right++;
                continue;
            }
            // The closer side wins, and its cursor moves one slot past the chosen monster. With
            // captured x 100, left candidate x 70 (gap 30) and right candidate x 140 (gap 40), the
            // left one is taken.
            if (leftGap < rightGap)
            {
                targets[i] = left;
                targetSlot = 0;
                left--;
            } else
            if (rightGap < leftGap)
            {
                targets[i] = right;
                targetSlot = 0;
                right++;
            }
        }

        if (targetSlot == 0) {}
    }

    /**
     * Per-tick logic of the first boss (type 46). Idle and walking states count down the attack
     * cool-down. States 5 and 6 compute the beam box and apply its damage. Body contact and hero
     * strikes are handled every tick. actionTarget is set so draw can find this boss.
     */
    public void updateBoss1 (int layer, int index)
    {
        try
        {
            byte state = DisplayConfig.sprites.getState (layer, index);
            HeroGame.actionTarget = index;
            // Counter 13 latches the end sequence so the bossend script and score are queued only
            // once. It waits while the hero is in state 22.
            if (DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex) != 22 && state == 10 && DisplayConfig.sprites.getCounter (layer, index, 13) == 0)
            {
                GameView.overlay.scriptReader.queueScript ("bossend");
                HeroGame.bossScore += HeroGame.bossPoints;
                DisplayConfig.sprites.setCounter (layer, index, 13, 1);
            }
            if (state != 0 && state != 1)
            {
                if (state == 5 || state == 6)
                {
                    // beam attack: compute the on-screen beam box from the current frame
                    int frame = DisplayConfig.sprites.getFrame (layer, index);
                    byte direction = DisplayConfig.sprites.getDirection (layer, index);
                    if (frame != 26 && frame != 36)
                    {
                        // Frames 27 and 37 are the wide beam (style 1, height 14); frames 26 and
                        // 36 are the narrow one (style 0, height 12). Frames 27 and 26 sit higher
                        // than 37 and 36 by 30 units. Any other frame clears the box and sets
                        // style -1.
                        if (frame != 27 && frame != 37)
                        {
                            beamX = 0;
                            beamY = 0;
                            beamWidth = 0;
                            beamHeight = 0;
                            beamStyle = -1;
                        } else
                        {
                            beamHeight = 14;
                            if (frame == 27)
                                beamY = DisplayConfig.sprites.getY (layer, index) - Viewport.getY () - 58;
                            else
                                beamY = DisplayConfig.sprites.getY (layer, index) - Viewport.getY () - 28;
                            // Facing left, the beam runs from screen x 0 to 56 left of the boss. A
                            // boss at screen x 150 gives x 0 and width 94. If the boss is far
                            // enough off screen to make that negative, the full width is used.
                            if (direction == 2)
                            {
                                beamX = DisplayConfig.sprites.getX (layer, index) - Viewport.getX () - 56;
                                beamWidth = beamX;
                                beamX = 0;
                                if (beamWidth < 0)
                                    beamWidth = Viewport.getWidth ();
                            } else
                            {
                                // Facing right, the beam starts 55 right of the boss and runs to
                                // the viewport edge. A start beyond the edge makes width negative,
                                // and the full screen is used instead.
                                beamX = DisplayConfig.sprites.getX (layer, index) - Viewport.getX () + 55;
                                beamWidth = Viewport.getWidth () - beamX;
                                if (beamWidth < 0)
                                {
                                    beamX = 0;
                                    beamWidth = Viewport.getWidth ();
                                }
                            }
                            beamStyle = 1;
                        }
                    } else
                    {
                        beamHeight = 12;
                        if (frame == 26)
                            beamY = DisplayConfig.sprites.getY (layer, index) - Viewport.getY () - 57;
                        else
                            beamY = DisplayConfig.sprites.getY (layer, index) - Viewport.getY () - 27;
                        if (direction == 2)
                        {
                            beamX = DisplayConfig.sprites.getX (layer, index) - Viewport.getX () - 56;
                            beamWidth = beamX;
                            if (beamWidth < 0 || beamWidth > Viewport.getWidth ())
                                beamWidth = Viewport.getWidth ();
                            beamX = 0;
                        } else
                        {
                            beamX = DisplayConfig.sprites.getX (layer, index) - Viewport.getX () + 55;
                            beamWidth = Viewport.getWidth () - beamX;
                            if (beamWidth < 0)
                            {
                                beamX = 0;
                                beamWidth = Viewport.getWidth ();
                            }
                        }
                        beamStyle = 0;
                    }
                    // The beam box is converted back to world coordinates for the overlap test.
                    // The hero takes 20 on the first tick inside the beam, counter 6 counts ticks
                    // inside, and leaving the beam resets it.
                    if (frame != 26 && frame != 36 && frame != 27 && frame != 37 || !overlaps (DisplayConfig.sprites.getLeft (DisplayConfig.heroLayer, DisplayConfig.heroIndex),
                            DisplayConfig.sprites.getRight (DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.getTop (DisplayConfig.heroLayer, DisplayConfig.heroIndex),
                            DisplayConfig.sprites.getBottom (DisplayConfig.heroLayer, DisplayConfig.heroIndex), beamX + Viewport.getX (), beamX + beamWidth + Viewport.getX (),
                            beamY + Viewport.getY (), beamY + beamHeight + Viewport.getY ()))
                    {
                        DisplayConfig.sprites.setCounter (layer, index, 6, 0);
                    } else
                    {
                        if (DisplayConfig.sprites.getCounter (layer, index, 6) == 0)
                        {
                            GameView.scene.damageHero (1, 20);
                            addHitEffect (layer, index, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (short)45, (byte)0);
                        }
                        DisplayConfig.sprites.setCounter (layer, index, 6, DisplayConfig.sprites.getCounter (layer, index, 6) + 1);
                    }
                }
            } else
            {
                // Counter 5 is the attack cool-down. Without Math.abs, nextInt() % 100 spans
                // -99..99. The close check (within 60) picks state 7 about 85% of the time. The
                // mid check (within 100) picks state 7 only about 25% of the time. Farther out, %
                // 10 < 5 chooses the beam state 5 about 75% of the time, otherwise 6.
                DisplayConfig.sprites.setCounter (layer, index, 5, DisplayConfig.sprites.getCounter (layer, index, 5) + 1);
                int x = DisplayConfig.sprites.getX (layer, index);
                int heroX = DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                int direction = 2;
                if (heroX < x)
                    direction = 2;
                else
                    direction = 3;
                if (DisplayConfig.sprites.getCounter (layer, index, 5) >= ATTACK_COOLDOWN)
                {
                    if (heroX > x - 60 && heroX < x + 60)
                    {
                        if (rng.nextInt () % 100 <= 70)
                            DisplayConfig.sprites.setAction (layer, index, (byte)7, (byte)direction);
                        else
                            DisplayConfig.sprites.setAction (layer, index, (byte)4, (byte)direction);
                    } else
                    if (heroX > x - 100 && heroX < x + 100)
                    {
                        if (rng.nextInt () % 100 >= 50)
                            DisplayConfig.sprites.setAction (layer, index, (byte)7, (byte)direction);
                        else
                            DisplayConfig.sprites.setAction (layer, index, (byte)4, (byte)direction);
                    } else
                    if (rng.nextInt () % 10 < 5)
                        DisplayConfig.sprites.setAction (layer, index, (byte)5, (byte)direction);
                    else
                        DisplayConfig.sprites.setAction (layer, index, (byte)6, (byte)direction);
                    DisplayConfig.sprites.setCounter (layer, index, 5, 0);
                }
            }
            // The boss's box 1 on the hero's body deals 15 once per contact, with counter 9 as the
            // latch.
            if (DisplayConfig.sprites.collides (layer, index, (byte)1, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
            {
                if (DisplayConfig.sprites.getCounter (layer, index, 9) == 0)
                {
                    GameView.scene.damageHero (1, 15);
                    DisplayConfig.sprites.setCounter (layer, index, 9, 1);
                }
            } else
            {
                DisplayConfig.sprites.setCounter (layer, index, 9, 0);
            }
            // The hero's box 1 on the boss's body. addHit runs on every tick of contact, but
            // counter 7 lets the reaction below happen only on the first tick of each contact.
            if (DisplayConfig.sprites.collides (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)1, layer, index, (byte)2))
            {
                GameView.scene.addHit ();
                if (DisplayConfig.sprites.getCounter (layer, index, 7) == 0)
                {
                    int direction = 2;
                    if (DisplayConfig.sprites.getDirection (DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 2)
                        direction = 3;
                    else
                        direction = 2;
                    // Outside its attack and hit states, a boss struck by a hero in state 2 goes
                    // to state 8. Otherwise, outside those states and 8, about 70% of strikes are
                    // absorbed: state 7 plus a type 49 effect, and no damage.
                    if (state != 4 && state != 5 && state != 6 && state != 15 && state != 16 && state != 11 && state != 12 && state != 13 && state != 14 && DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 2)
                        DisplayConfig.sprites.setAction (layer, index, (byte)8, (byte)direction);
                    else
                    if (state != 8 && state != 4 && state != 5 && state != 6 && state != 15 && state != 16 && state != 11 && state != 12 && state != 13 && state != 14 && Math.abs (rng.nextInt () % 100) < 70)
                    {
                        DisplayConfig.sprites.setAction (layer, index, (byte)7, (byte)direction);
                        addHitEffect (DisplayConfig.heroLayer, DisplayConfig.heroIndex, layer, index, (short)49, (byte)0);
                    } else
                    {
                        // A strike that lands deals a rollDamage value, or with about a 30%
                        // critical chance, that value plus a random amount below rollDamage. The
                        // damage comes off counter 0 before handleBossHit reads it.
                        int critical = Math.abs (rng.nextInt () % 100) < 70 ? 0 : 1;
                        int damage = critical == 0 ? GameView.scene.rollDamage () : GameView.scene.rollDamage () + Math.abs (rng.nextInt () % GameView.scene.rollDamage ());
                        DisplayConfig.sprites.setCounter (layer, index, 0, DisplayConfig.sprites.getCounter (layer, index, 0) - damage);
                        GameView.addNumber (
                            (short)damage, DisplayConfig.sprites.getX (layer, index) - Viewport.getX (), DisplayConfig.sprites.getTop (layer, index) - Viewport.getY (), critical);
                        handleBossHit (
                            layer, index, 4, 5, 6, -1, -1, -1, -1, 2, 10,
                            direction);
                    }
                }
                DisplayConfig.sprites.setCounter (layer, index, 7, DisplayConfig.sprites.getCounter (layer, index, 7) + 1);
            } else
            {
                DisplayConfig.sprites.setCounter (layer, index, 7, 0);
            }
        }
        catch (Exception exception)
        {
            System.out.println ("Boss1AI:" + exception.toString ());
        }
    }

    /**
     * Picks the reaction of a boss that was just damaged. Health at or below 0 sends it to
     * deathState unless it is guarding, countering, recovering or stunned. Otherwise, if it is not
     * already in a hit state, it guards (hero state 15), is stunned (hero state 20), counters
     * (already guarding or countering) or takes hurtState. Passing -1 disables guard, counter,
     * recover and stun.
     */
    public void handleBossHit (
        int layer, int index, int hitLow, int hitMid, int hitHigh, int guardState, int counterState, int recoverState, int stunState, int hurtState, int deathState,
        int direction)
    {
        byte state = DisplayConfig.sprites.getState (layer, index);
        byte heroState = DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
        if (DisplayConfig.sprites.getCounter (layer, index, 0) <= 0)
        {
            GameView.scene.updateAchievement (9, DisplayConfig.sprites.getType (layer, index), 1);
            if (state != guardState && state != counterState && state != recoverState && state != stunState)
                DisplayConfig.sprites.setAction (layer, index, (byte)deathState, (byte)direction);
        } else
        {
            if (state != hitLow && state != hitMid && state != hitHigh && state != stunState && state != hitLow && state != hitMid && state != hitHigh)
                if (heroState == 15 && guardState != -1)
                    DisplayConfig.sprites.setAction (layer, index, (byte)guardState, (byte)direction);
                else
                if (heroState == 20 && stunState != -1)
                    DisplayConfig.sprites.setAction (layer, index, (byte)stunState, (byte)direction);
                else
                if (guardState != -1 && state == guardState || counterState != -1 && state == counterState || recoverState != -1 && state == recoverState)
                    DisplayConfig.sprites.setAction (layer, index, (byte)counterState, (byte)direction);
                else
                    DisplayConfig.sprites.setAction (layer, index, (byte)hurtState, (byte)direction);
            // The spark effect is added even when the boss is already in a hit state. It is
            // skipped only on the death path.
            addHitEffect (DisplayConfig.heroLayer, DisplayConfig.heroIndex, layer, index, (short)45, (byte)0);
        }
    }

    /**
     * Paints the beam rectangle in three passes: a darker outline, a bright fill shifted down one
     * row, then a white core band with darker lines along it. Style 0 fits a 12-high box, with the
     * band at y+5..7 and lines at y+2 and y+10. Style 1 fits 14 high, with a 5-high band and lines
     * at y+2 and y+12.
     */
    public void drawBeam (GraphicsCanvas graphics, int x, int y, int width, int height, byte style)
    {
        graphics.setColorRgb (244, 154, 12);
        graphics.drawRect (x, y, width, height);
        graphics.setColorRgb (255, 234, 3);
        graphics.fillRect (x, y + 1, width + 1, height - 1);
        if (style == 0)
        {
            graphics.setColorRgb (255, 255, 255);
            graphics.fillRect (x, y + 5, width + 1, 3);
            graphics.setColorRgb (244, 154, 12);
            graphics.drawLine (x, y + 2, x + width, y + 2);
            graphics.drawLine (x, y + 10, x + width, y + 10);
        } else
        {
            graphics.setColorRgb (255, 255, 255);
            // Style 1 adds a 12-wide white streak beyond the beam end nearest the boss. A beam
            // starting at x 0 fires left, so the streak goes at its right end; otherwise it goes
            // just left of x.
            if (x == 0)
                graphics.fillRect (x + width, y + 7, 12, 1);
            else
                graphics.fillRect (x - 12, y + 7, 12, 1);
            graphics.fillRect (x, y + 5, width + 1, 5);
            graphics.setColorRgb (244, 154, 12);
            graphics.drawLine (x, y + 2, x + width, y + 2);
            graphics.drawLine (x, y + 12, x + width, y + 12);
        }
    }

    /**
     * Action-end handler of the first boss. Every normal path sets the next state itself and
     * returns false, which makes finishMonster skip strike and react. Only an exception returns
     * true.
     */
    public boolean finishBoss1 (int layer, int index)
    {
        try
        {
            byte state = DisplayConfig.sprites.getState (layer, index);
            int x = DisplayConfig.sprites.getX (layer, index);
            int heroX = DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
            int direction;
            if (heroX < x)
                direction = 2;
            else
                direction = 3;
            // Death is decided only at the end of state 15 or 3. Once in state 10 the boss stays
            // there, and states 11 to 13 all settle into 13.
            if ((state == 15 || state == 3) && DisplayConfig.sprites.getCounter (layer, index, 0) <= 0)
            {
                DisplayConfig.sprites.setState (layer, index, (byte)10);
                return false;
            }
            if (state == 10)
                return false;
            if (state == 11 || state == 12 || state == 13)
            {
                DisplayConfig.sprites.setState (layer, index, (byte)13);
                return false;
            }
            if (state == 7)
            {
                // When state 7 ends, the attack is re-rolled as in updateBoss1, except the mid
                // range uses <= 50, so state 7 is chosen about 75% of the time there.
                if (heroX > x - 60 && heroX < x + 60)
                {
                    if (rng.nextInt () % 100 <= 70)
                    {
                        DisplayConfig.sprites.setAction (layer, index, (byte)7, (byte)direction);
                        return false;
                    }
                    DisplayConfig.sprites.setAction (layer, index, (byte)4, (byte)direction);
                    return false;
                }
                if (heroX > x - 100 && heroX < x + 100)
                {
                    if (rng.nextInt () % 100 <= 50)
                    {
                        DisplayConfig.sprites.setAction (layer, index, (byte)7, (byte)direction);
                        return false;
                    }
                    DisplayConfig.sprites.setAction (layer, index, (byte)4, (byte)direction);
                    return false;
                }
                if (rng.nextInt () % 10 < 5)
                {
                    DisplayConfig.sprites.setAction (layer, index, (byte)5, (byte)direction);
                    return false;
                }
                DisplayConfig.sprites.setAction (layer, index, (byte)6, (byte)direction);
                return false;
            }
            // After state 2 ends, the raw nextInt() % 100 <= 10 picks state 4 about 55% of the
            // time, otherwise idle.
            if (state == 2)
            {
                if (rng.nextInt () % 100 <= 10)
                {
                    DisplayConfig.sprites.setAction (layer, index, (byte)4, (byte)direction);
                    return false;
                }
                DisplayConfig.sprites.setAction (layer, index, (byte)0, (byte)direction);
                return false;
            }
            // State 15 is set to 16 but then overwritten by one of the setAction calls below on
            // the same pass.
            if (state == 15)
                DisplayConfig.sprites.setState (layer, index, (byte)16);
            // Farther than FAR_RANGE, the boss walks toward the hero. Within 30, it takes action 9
            // and queues 9 again. Otherwise, raw > 70 (about 15%) idles and the rest walk.
            if (heroX < x - FAR_RANGE || heroX > x + FAR_RANGE)
            {
                DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)direction);
                return false;
            }
            if (heroX > x - 30 && heroX < x + 30)
            {
                DisplayConfig.sprites.setAction (layer, index, (byte)9, (byte)direction);
                DisplayConfig.sprites.setNextAction (layer, index, (byte)9);
                return false;
            }
            if (rng.nextInt () % 100 > 70)
            {
                DisplayConfig.sprites.setAction (layer, index, (byte)0, (byte)direction);
                return false;
            }
            DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)direction);
            return false;
        }
        catch (Exception exception)
        {
            System.out.println ("Boss1ActionFinish:" + exception.toString ());
            return true;
        }
    }

    /**
     * Per-tick logic of the second boss (type 47). Hero strikes only change its state. Health
     * drops in thirds when the button prompt, opened by a reflected shot, is completed. With no
     * prompt open it paces between walls, fires shots at set animation frames and picks attacks on
     * cool-down.
     */
    public void updateBoss2 (int layer, int index)
    {
        try
        {
            byte state = DisplayConfig.sprites.getState (layer, index);
            HeroGame.actionTarget = index;
            if (DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex) != 22 && state == ACTION_DEATH && DisplayConfig.sprites.getCounter (layer, index, 13) == 0)
            {
                GameView.overlay.scriptReader.queueScript ("bossend");
                HeroGame.bossScore += HeroGame.bossPoints;
                DisplayConfig.sprites.setCounter (layer, index, 13, 1);
            }
            // Counter 8 marks an open prompt. While it is set, nothing else in the update block
            // runs. Once actionMode goes back to -1, both prompt counters are cleared and the
            // result is scored against the press count for the current bossPhase.
            if (DisplayConfig.sprites.getCounter (layer, index, 8) != 0)
            {
                if (HeroGame.actionMode == -1)
                {
                    DisplayConfig.sprites.setCounter (layer, index, 8, 0);
                    DisplayConfig.sprites.setCounter (layer, index, 6, 0);
                    // the prompt was completed when enough presses were made for this phase
                    if (HeroGame.bossPhase == 0 && HeroGame.actionCount == 4 || HeroGame.bossPhase == 1 && HeroGame.actionCount == 6 || HeroGame.bossPhase == 2 && HeroGame.actionCount == 8)
                    {
                        // Phase 2 success sets health to 0 and state 8, which finishBoss2 turns
                        // into ACTION_DEATH. Phase 0 leaves two thirds of counter 1 and phase 1
                        // one third: with counter 1 at 900, that is 600 and then 300. A failed
                        // prompt sends the boss to state 7.
                        if (HeroGame.actionCount == 8)
                        {
                            DisplayConfig.sprites.setCounter (layer, index, 0, 0);
                            GameView.scene.updateAchievement (9, DisplayConfig.sprites.getType (layer, index), 1);
                            DisplayConfig.sprites.setState (layer, index, (byte)8);
                        } else
                        {
                            if (HeroGame.bossPhase == 0)
                                DisplayConfig.sprites.setCounter (layer, index, 0, DisplayConfig.sprites.getCounter (layer, index, 1) / 3 * 2);
                            else
                            if (HeroGame.bossPhase == 1)
                                DisplayConfig.sprites.setCounter (layer, index, 0, DisplayConfig.sprites.getCounter (layer, index, 1) / 3);
                            HeroGame.bossPhase++;
                            HeroGame.actionCount = 0;
                            DisplayConfig.sprites.setState (layer, index, (byte)2);
                        }
                    } else
                    {
                        DisplayConfig.sprites.setState (layer, index, (byte)7);
                    }
                }
            } else
            {
                int frame = DisplayConfig.sprites.getFrame (layer, index);
                int frameTick = DisplayConfig.sprites.getFrameTick (layer, index);
                byte direction = DisplayConfig.sprites.getDirection (layer, index);
                int x = DisplayConfig.sprites.getX (layer, index);
                if (state != 0 && state != 1)
                {
                    if (state == 3)
                    {
                        // States 3, 5 and 7 each release something once, on the tick frame 12 is
                        // at tick 2, 25 units in front. State 3 fires a state 10 shot, state 5 a
                        // state 12 shot (both 30 above and carrying this boss's index), and state
                        // 7 a type 35 effect at its feet.
                        if (frame == 12 && frameTick == 2)
                        {
                            if (direction == 2)
                                x -= 25;
                            else
                                x += 25;
                            int y = DisplayConfig.sprites.getY (layer, index) - 30;
                            DisplayConfig.sprites.addSprite (4, x, y, (short)47, (byte)10, direction, (byte)0, (byte)index, (byte)0,
                                    (short)0);
                        }
                    } else
                    if (state == 5)
                    {
                        if (frame == 12 && frameTick == 2)
                        {
                            if (direction == 2)
                                x -= 25;
                            else
                                x += 25;
                            int y = DisplayConfig.sprites.getY (layer, index) - 30;
                            DisplayConfig.sprites.addSprite (4, x, y, (short)47, (byte)12, direction, (byte)0, (byte)index, (byte)0,
                                    (short)0);
                        }
                    } else
                    if (state == 7)
                    {
                        if (frame == 12 && frameTick == 2)
                        {
                            if (direction == 2)
                                x -= 25;
                            else
                                x += 25;
                            int y = DisplayConfig.sprites.getY (layer, index);
                            DisplayConfig.sprites.addSprite (4, x, y, (short)35, (byte)0, direction, (byte)0, (byte)0, (byte)0, (short)0);
                        }
                        // During state 7 the boss's box 1 on the hero deals 15 once per contact.
                        if (DisplayConfig.sprites.collides (layer, index, (byte)1, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                        {
                            if (DisplayConfig.sprites.getCounter (layer, index, 9) == 0)
                            {
                                GameView.scene.damageHero (0, 15);
                                addHitEffect (layer, index, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (short)45, (byte)0);
                            }
                            DisplayConfig.sprites.setCounter (layer, index, 9, DisplayConfig.sprites.getCounter (layer, index, 9) + 1);
                        } else
                        {
                            DisplayConfig.sprites.setCounter (layer, index, 9, 0);
                        }
                    }
                } else
                if (direction == 2
                    && (Collision.isBlocked (DisplayConfig.sprites.getLeft (layer, index), DisplayConfig.sprites.getTop (layer, index), 4) || DisplayConfig.sprites.getLeft (layer, index) <= 0))
                {
                    DisplayConfig.sprites.setDirection (layer, index, (byte)3);
                    DisplayConfig.sprites.setFrame (layer, index, (byte)0);
                } else
                if (direction == 3 && (Collision.isBlocked (DisplayConfig.sprites.getRight (layer, index), DisplayConfig.sprites.getTop (layer, index), 128)
                    || DisplayConfig.sprites.getRight (layer, index) >= DisplayConfig.view.getMapWidth ()))
                {
                    DisplayConfig.sprites.setDirection (layer, index, (byte)2);
                    DisplayConfig.sprites.setFrame (layer, index, (byte)0);
                } else
                {
                    DisplayConfig.sprites.setCounter (layer, index, 5, DisplayConfig.sprites.getCounter (layer, index, 5) + 1);
                    int bossX = DisplayConfig.sprites.getX (layer, index);
                    int heroX = DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                    int facing;
                    if (heroX < bossX)
                        facing = 2;
                    else
                        facing = 3;
                    // After the cool-down: within 100, raw <= 40 (about 70%) picks state 5, else
                    // 3. Within 150, state 7. Farther out, about 25% of rolls teleport the boss 70
                    // units from the hero on its current side and use state 7; the rest walk.
                    if (DisplayConfig.sprites.getCounter (layer, index, 5) >= ATTACK_COOLDOWN)
                    {
                        if (heroX > bossX - 100 && heroX < bossX + 100)
                        {
                            if (rng.nextInt () % 100 <= 40)
                                DisplayConfig.sprites.setAction (layer, index, (byte)5, (byte)facing);
                            else
                                DisplayConfig.sprites.setAction (layer, index, (byte)3, (byte)facing);
                        } else
                        if (heroX > bossX - FAR_RANGE && heroX < bossX + FAR_RANGE)
                        {
                            DisplayConfig.sprites.setAction (layer, index, (byte)7, (byte)facing);
                        } else
                        if (rng.nextInt () % 100 >= 50)
                        {
                            if (facing == 2)
                                DisplayConfig.sprites.setPosition (layer, index, DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex) + 70,
                                        DisplayConfig.sprites.getY (layer, index));
                            else
                                DisplayConfig.sprites.setPosition (layer, index, DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex) - 70,
                                        DisplayConfig.sprites.getY (layer, index));
                            DisplayConfig.sprites.setAction (layer, index, (byte)7, (byte)facing);
                        } else
                        {
                            DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)facing);
                        }
                        DisplayConfig.sprites.setCounter (layer, index, 5, 0);
                    }
                }
            }
            // Hero strikes call onHeroStrike and handleBossHit only in the listed states. Health
            // is not reduced here; only the prompt outcome above changes counter 0.
            if (DisplayConfig.sprites.collides (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)1, layer, index, (byte)2))
            {
                if (DisplayConfig.sprites.getCounter (layer, index, 7) == 0)
                {
                    int direction;
                    if (DisplayConfig.sprites.getDirection (DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 2)
                        direction = 3;
                    else
                        direction = 2;
                    if (state == 0 || state == 1 || state == 2 || state == 3 || state == 9 || state == 5 || state == 7 || state == 4 || state == 6)
                    {
                        int damage = (Math.abs (rng.nextInt () % 100) < 70 ? 0 : 1) == 0 ? GameView.scene.rollDamage ()
                                : GameView.scene.rollDamage () + Math.abs (rng.nextInt () % GameView.scene.rollDamage ());
                        onHeroStrike ();
                        handleBossHit (layer, index, 3, 5, 7, -1, -1, -1, -1, 2, 14, direction);
                    }
                }
                DisplayConfig.sprites.setCounter (layer, index, 7, DisplayConfig.sprites.getCounter (layer, index, 7) + 1);
            } else
            {
                DisplayConfig.sprites.setCounter (layer, index, 7, 0);
            }
        }
        catch (Exception exception)
        {
            System.out.println ("Boss2AI:" + exception.toString ());
        }
    }

    /**
     * Action-end handler of the second boss. State 8 becomes ACTION_DEATH. Attack states 3 and 5
     * move into their holding states 4 and 6, which keep their shots alive; 4, 6 and 9 are left
     * unchanged. From state 2 it re-picks an attack by range. Any other state, with no prompt
     * open, chooses between walking and idling.
     */
    public void finishBoss2 (int layer, int index)
    {
        try
        {
            byte state = DisplayConfig.sprites.getState (layer, index);
            int x = DisplayConfig.sprites.getX (layer, index);
            int heroX = DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
            if (state == 8)
            {
                DisplayConfig.sprites.setState (layer, index, ACTION_DEATH);
                return;
            }
            if (state != 9)
            {
                if (state == 3)
                {
                    DisplayConfig.sprites.setState (layer, index, (byte)4);
                    return;
                }
                if (state == 5)
                {
                    DisplayConfig.sprites.setState (layer, index, (byte)6);
                    return;
                }
                if (state != 4 && state != 6)
                {
                    if (state == 2)
                    {
                        // Between 100 and 150 away, state 7. Within 100, raw <= 40 picks state 5
                        // about 70% of the time, else 3. Farther than 150, state 2 is left as is.
                        if (heroX > x - FAR_RANGE && heroX < x + FAR_RANGE && (heroX <= x - 100 || heroX >= x + 100))
                        {
                            DisplayConfig.sprites.setState (layer, index, (byte)7);
                            return;
                        }
                        if (heroX > x - 100 && heroX < x + 100)
                        {
                            if (rng.nextInt () % 100 <= 40)
                            {
                                DisplayConfig.sprites.setState (layer, index, (byte)5);
                                return;
                            }
                            DisplayConfig.sprites.setState (layer, index, (byte)3);
                        }
                        return;
                    }
                    if (DisplayConfig.sprites.getCounter (layer, index, 8) == 0)
                    {
                        int direction;
                        if (heroX < x)
                            direction = 2;
                        else
                            direction = 3;
                        // The far check does not return, so a later setAction in this pass
                        // replaces it: about 15% of the time (raw > 70) with idle, otherwise with
                        // walking in the same direction.
                        if (heroX < x - FAR_RANGE || heroX > x + FAR_RANGE)
                            DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)direction);
                        if (heroX > x - 60 && heroX < x + 60)
                        {
                            DisplayConfig.sprites.setAction (layer, index, (byte)1, DisplayConfig.sprites.getDirection (layer, index));
                            return;
                        }
                        if (rng.nextInt () % 100 > 70)
                        {
                            DisplayConfig.sprites.setAction (layer, index, (byte)0, (byte)direction);
                            return;
                        }
                        DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)direction);
                        return;
                    }
                }
                return;
            }
            return;
        }
        catch (Exception exception)
        {
            System.out.println ("Boss2ActionFinish:" + exception.toString ());
            return;
        }
    }

    /**
     * Per-tick logic of the third boss (type 48). It is driven by its state: state 0 counts both
     * cool-downs, states 2 and 3 are melee attacks with spawned effects, and state 4 drops a
     * hazard at the hero. Hero strikes reduce health directly, and attackNpc applies the captured
     * monster's and hero state 22's damage.
     */
    public void updateBoss3 (int layer, int index)
    {
        try
        {
            byte state = DisplayConfig.sprites.getState (layer, index);
            HeroGame.actionTarget = index;
            if (DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex) != 22 && DisplayConfig.sprites.getCounter (layer, index, 0) <= 0
                && DisplayConfig.sprites.getCounter (layer, index, 13) == 0)
            {
                GameView.overlay.scriptReader.queueScript ("bossend");
                HeroGame.bossScore += HeroGame.bossPoints;
                DisplayConfig.sprites.setCounter (layer, index, 13, 1);
            }
            // In stage 11, a counter 1 above 1500 is capped, and health is reset to 1500 as well.
            if (DisplayConfig.stage.getId () == 11 && DisplayConfig.sprites.getCounter (layer, index, 1) > 1500)
            {
                DisplayConfig.sprites.setCounter (layer, index, 1, 1500);
                DisplayConfig.sprites.setCounter (layer, index, 0, 1500);
            }
            if (state == 0)
            {
                DisplayConfig.sprites.setCounter (layer, index, 5, DisplayConfig.sprites.getCounter (layer, index, 5) + 1);
                DisplayConfig.sprites.setCounter (layer, index, 14, DisplayConfig.sprites.getCounter (layer, index, 14) + 1);
                // Only a hero on its left is targeted. Between 60 and 20 left gives state 2,
                // within 20 left or anywhere to the right gives state 4, and between 100 and 60
                // left gives state 3. Farther left does nothing. Counter 14 separately forces
                // state 4 every 205 ticks.
                if (DisplayConfig.sprites.getCounter (layer, index, 5) >= ATTACK_COOLDOWN)
                {
                    DisplayConfig.sprites.setCounter (layer, index, 5, 0);
                    int x = DisplayConfig.sprites.getX (layer, index);
                    int heroX = DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                    if (heroX > x - 60)
                    {
                        if (heroX < x - 20)
                            DisplayConfig.sprites.setState (layer, index, (byte)2);
                        else
                            DisplayConfig.sprites.setState (layer, index, (byte)4);
                    } else
                    if (heroX > x - 100)
                        DisplayConfig.sprites.setState (layer, index, (byte)3);
                }
                if (DisplayConfig.sprites.getCounter (layer, index, 14) >= 205)
                {
                    DisplayConfig.sprites.setState (layer, index, (byte)4);
                    DisplayConfig.sprites.setCounter (layer, index, 14, 0);
                }
            } else
            if (state == 2)
            {
                // State 2 deals 20 once per contact and spawns a type 34 effect 78 left of the
                // boss, facing 3, on each frame change.
                if (DisplayConfig.sprites.collides (layer, index, (byte)1, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                {
                    if (DisplayConfig.sprites.getCounter (layer, index, 6) == 0)
                    {
                        GameView.scene.damageHero (0, 20);
                        addHitEffect (layer, index, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (short)45, (byte)0);
                    }
                    DisplayConfig.sprites.setCounter (layer, index, 6, DisplayConfig.sprites.getCounter (layer, index, 6) + 1);
                } else
                {
                    DisplayConfig.sprites.setCounter (layer, index, 6, 0);
                }
                if (DisplayConfig.sprites.getFrameChange (layer, index) != 0)
                    DisplayConfig.sprites.addSprite (4, DisplayConfig.sprites.getX (layer, index) - 78, DisplayConfig.sprites.getY (layer, index), (short)34, (byte)0, (byte)3,
                            (byte)0, (byte)0, (byte)0, (short)0);
            } else
            if (state == 3)
            {
                int frame = DisplayConfig.sprites.getFrame (layer, index);
                int frameTick = DisplayConfig.sprites.getFrameTick (layer, index);
                int y = DisplayConfig.sprites.getY (layer, index) + 15;
                int x = DisplayConfig.sprites.getX (layer, index) - 17;
                // State 3 spawns one type 35 effect, 17 left and 15 below, when frame 25 reaches
                // tick 10, and deals 15 once per contact.
                if (frame == 25 && frameTick == 10)
                    DisplayConfig.sprites.addSprite (4, x, y, (short)35, (byte)0, (byte)2, (byte)0, (byte)0, (byte)0, (short)0);
                if (DisplayConfig.sprites.collides (layer, index, (byte)1, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                {
                    if (DisplayConfig.sprites.getCounter (layer, index, 6) == 0)
                    {
                        GameView.scene.damageHero (0, 15);
                        addHitEffect (layer, index, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (short)45, (byte)0);
                    }
                    DisplayConfig.sprites.setCounter (layer, index, 6, DisplayConfig.sprites.getCounter (layer, index, 6) + 1);
                } else
                {
                    DisplayConfig.sprites.setCounter (layer, index, 6, 0);
                }
            } else
            if (state == 4 && DisplayConfig.sprites.getFrameChange (layer, index) != 0)
            {
                // State 4 drops a type 48 state 5 hazard at the hero's mid-height on each frame
                // change. moveEffect makes it deal 8 per contact.
                DisplayConfig.sprites.addSprite (4, DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex),
                        DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex) + DisplayConfig.sprites.bodyOffsetY (DisplayConfig.heroLayer, DisplayConfig.heroIndex)
                        + DisplayConfig.sprites.heightOf (DisplayConfig.heroLayer, DisplayConfig.heroIndex) / 2, (short)48, (byte)5, (byte)3, (byte)0,
                        (byte)0, (byte)0, (short)0);
            }
            // A hero strike deals rollDamage (a critical, about 30% of the time, adds a random
            // part) on the first tick of contact, with counter 9 as the latch. addHit runs on
            // every contact tick.
            if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)1))
            {
                GameView.scene.addHit ();
                if (DisplayConfig.sprites.getCounter (layer, index, 9) == 0)
                {
                    int critical = Math.abs (rng.nextInt () % 100) < 70 ? 0 : 1;
                    int damage = critical == 0 ? GameView.scene.rollDamage () : GameView.scene.rollDamage () + Math.abs (rng.nextInt () % GameView.scene.rollDamage ());
                    onHeroStrike ();
                    DisplayConfig.sprites.setCounter (layer, index, 0, DisplayConfig.sprites.getCounter (layer, index, 0) - damage);
                    GameView.addNumber ((short)damage, DisplayConfig.sprites.getX (layer, index) - Viewport.getX (), DisplayConfig.sprites.getTop (layer, index) - Viewport.getY (), critical);
                    if (DisplayConfig.sprites.getCounter (layer, index, 0) <= 0 && DisplayConfig.sprites.getCounter (layer, index, 9) == 0)
                        DisplayConfig.sprites.setCounter (layer, index, 9, 1);
                    addHitEffect (DisplayConfig.heroLayer, DisplayConfig.heroIndex, layer, index, (short)45, (byte)0);
                    DisplayConfig.sprites.setCounter (layer, index, 9, 1);
                }
            } else
            {
                DisplayConfig.sprites.setCounter (layer, index, 9, 0);
            }
            attackNpc (layer, index, 1, -1, -1, -1, -1, -1);
        }
        catch (Exception exception)
        {
            System.out.println ("Boss3AI:" + exception.toString ());
        }
    }

    /**
     * The third boss returns to state 0 when any of its action states 1 to 4 ends. State 0 is the
     * only place it picks attacks.
     */
    public void finishBoss3 (int layer, int index)
    {
        try
        {
            byte state = DisplayConfig.sprites.getState (layer, index);
            if (state == 1 || state == 2 || state == 3 || state == 4)
                DisplayConfig.sprites.setState (layer, index, (byte)0);
        }
        catch (Exception exception)
        {
            System.out.println ("Boss3ActionFinish:" + exception.toString ());
        }
    }

    /**
     * Draws the first boss's beam only while actionTarget is a type 46 on a beam frame. It uses
     * the rectangle from the last updateBoss1 call.
     */
    public void draw (GraphicsCanvas graphics)
    {
        if (HeroGame.actionTarget != -1)
        {
            int type = DisplayConfig.sprites.getType (1, HeroGame.actionTarget);
            if (type == 46)
            {
                int frame = DisplayConfig.sprites.getFrame (1, HeroGame.actionTarget);
                if (frame == 26 || frame == 36 || frame == 27 || frame == 37)
                    drawBeam (graphics, beamX, beamY, beamWidth, beamHeight, beamStyle);
            }
        }
    }

    public void drawBackdrop (GraphicsCanvas graphics, int x, int y)
    {
    }

    public void drawForeground (GraphicsCanvas graphics, int x, int y)
    {
    }

    /**
     * Adds two layer 4 effect sprites of the given type at the target's mid-body. Each gets its
     * own x and y jitter of up to 19 either way, from nextInt() % 20. The starting state is frame
     * or frame + 1 at random, except type 49, which starts at 0.
     */
    public static void addHitEffect (int sourceLayer, int sourceIndex, int layer, int index, short effect, byte frame)
    {
        int start = frame + Math.abs (rng.nextInt () % 2);
        if (effect == 49)
            start = 0;
        try
        {
            DisplayConfig.sprites.addSprite (
                4, DisplayConfig.sprites.getX (layer, index) + rng.nextInt () % 20, DisplayConfig.sprites.getY (layer, index) +
                                                         DisplayConfig.sprites.bodyOffsetY (layer, index) + DisplayConfig.sprites.heightOf (layer, index) / 2 + rng.nextInt () % 20, effect, (byte)start, (byte)3, (byte)0,
                (byte)0, (byte)0, (short)0);
            DisplayConfig.sprites.addSprite (
                4, DisplayConfig.sprites.getX (layer, index) + rng.nextInt () % 20, DisplayConfig.sprites.getY (layer, index) +
                                                         DisplayConfig.sprites.bodyOffsetY (layer, index) + DisplayConfig.sprites.heightOf (layer, index) / 2 + rng.nextInt () % 20, effect, (byte)start, (byte)3, (byte)0,
                (byte)0, (byte)0, (short)0);
        }
        catch (Exception exception)
        {
            System.out.println ("AddTeXiao:" + exception.toString ());
        }
    }

    /**
     * Combat core for regular monsters. The state arguments say where each reaction goes: a hero
     * strike leads to guard, capture, combo or damage, and a capture effect touching a monster in
     * its capture state attaches. The monster's attack box hurts the hero. Counter 6 set to 1
     * switches to the captured countdown. Counter 5 latches hero hits and counter 9 latches hits
     * on the hero, each once per contact.
     */
    public void updateMove (
        int layer, int index, int idleState, int walkState, int turnState, int guardState, int hurtState, int downState, int captureState, int comboStart, int comboHit,
        int comboEnd, int comboRecover, int deadState)
    {
        byte heroState = DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
        int direction = 2;
        byte state = DisplayConfig.sprites.getState (layer, index);
        int type = DisplayConfig.sprites.getType (layer, index);
        // Counter 10 is the remaining guard time. When it runs out, counter 11 is set, and the
        // random guard further down needs counter 11 at 0, so a monster can start that guard at
        // most once.
        if (DisplayConfig.sprites.getCounter (layer, index, 10) > 0)
        {
            DisplayConfig.sprites.setCounter (layer, index, 10, DisplayConfig.sprites.getCounter (layer, index, 10) - 1);
            if (DisplayConfig.sprites.getCounter (layer, index, 10) == 0)
                DisplayConfig.sprites.setCounter (layer, index, 11, 1);
        }
        if (DisplayConfig.sprites.getCounter (layer, index, 6) == 0)
        {
            if (state != deadState &&
                DisplayConfig.sprites.collides (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)1, layer, index, (byte)2))
            {
                // Hero state 12 never hits. The captured monster is also immune to hero strikes.
                if (heroState != 12 && DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
                    if (HeroGame.capturedIndex != index)
                    {
                        DisplayConfig.sprites.setCounter (layer, index, 5, 1);
                        // The monster faces opposite to the hero's facing: direction 3 when the
                        // hero faces 2, and 2 otherwise.
                        if (DisplayConfig.sprites.getDirection (DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 2)
                            direction = 3;
                        if (state != downState)
                        {
                            // A hero in state 2 does not deal damage. Outside the combo states,
                            // the monster enters its capture state, a type 73 marker is attached
                            // once (storing index, capture state and type), and chasing starts.
                            // During a combo it restarts comboStart. Type 60 skips this path.
                            if (heroState == 2 && type != 60)
                            {
                                if (state != comboStart && state != comboHit && state != comboEnd && state != comboRecover)
                                {
                                    DisplayConfig.sprites.setCounter (layer, index, 11, 1);
                                    DisplayConfig.sprites.setCounter (layer, index, 10, 0);
                                    chasing = true;
                                    if (state != captureState)
                                        DisplayConfig.sprites.addSprite (
                                            4, DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getTop (layer, index), (short)73, (byte)0, (byte)3,
                                            (byte)index, (byte)captureState, (byte)type, (short)999);
                                    DisplayConfig.sprites.setAction (layer, index, (byte)captureState, (byte)direction);
                                    addHitEffect (
                                        DisplayConfig.heroLayer, DisplayConfig.heroIndex, layer, index, (short)45,
                                        (byte)0);
                                } else
                                if (state != comboRecover)
                                {
                                    DisplayConfig.sprites.setAction (layer, index, (byte)comboStart, (byte)direction);
                                    addHitEffect (
                                        DisplayConfig.heroLayer, DisplayConfig.heroIndex, layer, index, (short)45,
                                        (byte)0);
                                }
                            } else
                            {
                                // For other hero states, a critical happens when abs(nextInt() %
                                // 100) is below speedStat, or always when the HUD phase is 1. A
                                // critical adds up to one more rollDamage.
                                int critical = Math.abs (rng.nextInt () % 100) < GameView.scene.speedStat ? 1 : 0;
                                if (GameView.hud.getPhase () == 1)
                                    critical = 1;
                                int damage = critical == 0 ? GameView.scene.rollDamage () : GameView.scene.rollDamage () + Math.abs (rng.nextInt () % GameView.scene.rollDamage ());
                                onHeroStrike ();
                                // In stage 1, before chasing has started, every strike is guarded
                                // and deals no damage.
                                if (DisplayConfig.stage.getId () == 1 && !chasing)
                                {
                                    DisplayConfig.sprites.setAction (layer, index, (byte)guardState, (byte)direction);
                                    addHitEffect (DisplayConfig.heroLayer, DisplayConfig.heroIndex, layer, index, (short)49, (byte)0);
                                } else
                                {
                                    // Outside combos, about 9% of strikes (abs roll 91..99) start
                                    // a 150-tick guard, provided neither guard counter is set.
                                    // Inside a combo, the guard is cancelled. Types 68 and 60
                                    // never guard.
                                    if (state != comboStart && state != comboHit && state != comboEnd && state != comboRecover)
                                    {
                                        if (DisplayConfig.sprites.getCounter (layer, index, 10) == 0 &&
                                            DisplayConfig.sprites.getCounter (layer, index, 11) == 0 && Math.abs (rng.nextInt () % 100) > 90)
                                            DisplayConfig.sprites.setCounter (layer, index, 10, 150);
                                    } else
                                    {
                                        DisplayConfig.sprites.setCounter (layer, index, 10, 0);
                                    }
                                    if (type == 68 || type == 60)
                                        DisplayConfig.sprites.setCounter (layer, index, 10, 0);
                                    if (DisplayConfig.sprites.getCounter (layer, index, 10) > 0)
                                    {
                                        DisplayConfig.sprites.setAction (layer, index, (byte)guardState, (byte)direction);
                                        addHitEffect (
                                            DisplayConfig.heroLayer, DisplayConfig.heroIndex, layer, index, (short)49,
                                            (byte)0);
                                    } else
                                    {
                                        DisplayConfig.sprites.setCounter (
                                            layer, index, 0, DisplayConfig.sprites.getCounter (layer, index, 0) - damage);
                                        GameView.addNumber (
                                            (short)damage, DisplayConfig.sprites.getX (layer, index) - Viewport.getX (), DisplayConfig.sprites.getTop (layer, index) -
                                                                                     Viewport.getY (), critical);
                                        chooseAttack (
                                            layer, index, hurtState, downState, comboStart, comboHit, comboEnd, comboRecover, direction);
                                        addHitEffect (
                                            DisplayConfig.heroLayer, DisplayConfig.heroIndex, layer, index, (short)45,
                                            (byte)0);
                                    }
                                }
                            }
                        }
                    }
            } else
            {
                DisplayConfig.sprites.setCounter (layer, index, 5, 0);
            }
            // A flying capture effect (state 4) touching a monster that is in its capture state
            // attaches to it: the effect moves to state 5 and is placed 10 above the monster's
            // body offset, and the monster becomes the captured one. moveEffect then makes the
            // capture roll.
            if (HeroGame.captureEffect != -1 && DisplayConfig.sprites.getState (4, HeroGame.captureEffect) == 4 && state == captureState &&
                DisplayConfig.sprites.collides (4, HeroGame.captureEffect, (byte)2, layer, index, (byte)2))
            {
                DisplayConfig.sprites.setState (4, HeroGame.captureEffect, (byte)5);
                DisplayConfig.sprites.setPosition (4, HeroGame.captureEffect, DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getY (layer, index) +
                                                             DisplayConfig.sprites.bodyOffsetY (layer, index) - 10);
                HeroGame.capturedIndex = index;
            }
            if (DisplayConfig.sprites.collides (DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2, layer, index, (byte)1))
            {
                if (DisplayConfig.sprites.getCounter (layer, index, 9) == 0)
                {
                    // Contact damage depends on type and state: 8 for type 65 in state 5, 15 for
                    // type 29 in state 5 or type 68 in state 7, and the monster's counter 2
                    // otherwise.
                    if (type == 65 && state == 5)
                        GameView.scene.damageHero (0, 8);
                    else
                    if (type == 29 && state == 5 || type == 68 && state == 7)
                        GameView.scene.damageHero (0, 15);
                    else
                        GameView.scene.damageHero (0, DisplayConfig.sprites.getCounter (layer, index, 2));
                }
                DisplayConfig.sprites.setCounter (layer, index, 9, 1);
            } else
            {
                DisplayConfig.sprites.setCounter (layer, index, 9, 0);
            }
        } else
        {
            // While captured, counter 7 counts down; advanceTarget takes one more off it and
            // retargets. Type 69 is instead held in state 0.
            DisplayConfig.sprites.setCounter (layer, index, 7, DisplayConfig.sprites.getCounter (layer, index, 7) - 1);
            if (DisplayConfig.sprites.getCounter (layer, index, 7) > 0)
            {
                if (type == 69)
                    DisplayConfig.sprites.setState (layer, index, (byte)0);
                else
                    advanceTarget (layer, index, downState);
            } else
            {
                // When time runs out, the monster loses all health. It is removed if there is no
                // ground (flag 2) under either foot, otherwise it is put in downState. The capture
                // globals are then cleared.
                if (type != 29 && type != 68)
                    addHitEffect (DisplayConfig.heroLayer, DisplayConfig.heroIndex, layer, index, (short)45, (byte)0);
                else
                    DisplayConfig.sprites.addSprite (4, DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getY (layer, index), (short)71, (byte)0, (byte)3, (byte)0, (byte)0, (byte)0, (short)0);
                DisplayConfig.sprites.setCounter (layer, index, 0, 0);
                if (!Collision.isBlocked (DisplayConfig.sprites.getLeft (layer, index), DisplayConfig.sprites.getBottom (layer, index) + 1, 2) && !Collision.isBlocked (DisplayConfig.sprites.getRight (layer, index), DisplayConfig.sprites.getBottom (layer, index) + 1, 2))
                    DisplayConfig.sprites.removeSprite (layer, index, true);
                else
                    DisplayConfig.sprites.setState (layer, index, (byte)downState);
                HeroGame.capturedIndex = -1;
                DisplayConfig.sprites.setCounter (layer, index, 6, 0);
            }
        }
        // comboCount grows by one on every tick any monster spends in its capture state, not once
        // per capture.
        if (state == captureState)
            HeroGame.comboCount++;
    }

    /**
     * Picks a monster's reaction to a strike that dealt damage. A monster in combo recover ignores
     * it. A dying monster (health <= 0, hero not in state 20) goes down, or into comboEnd from
     * comboStart or comboHit. A monster already in comboEnd stays there. Types 68 and 60 only ever
     * take hurtState.
     */
    public void chooseAttack (int layer, int index, int hurtState, int downState, int comboStart, int comboHit, int comboEnd, int comboRecover, int direction)
    {
        byte heroState = DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
        int type = DisplayConfig.sprites.getType (layer, index);
        byte state = DisplayConfig.sprites.getState (layer, index);
        int health = DisplayConfig.sprites.getCounter (layer, index, 0);
        if (state != comboRecover)
            if (health <= 0 && heroState != 20)
            {
                if (type == 29 || type == 68)
                    DisplayConfig.sprites.addSprite (4, DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getY (layer, index), (short)71, (byte)0, (byte)3, (byte)0, (byte)0, (byte)0, (short)0);
                if (state != comboStart && state != comboHit && state != comboEnd)
                    DisplayConfig.sprites.setAction (layer, index, (byte)downState, (byte)direction);
                else
                if (state == comboStart || state == comboHit)
                    DisplayConfig.sprites.setAction (layer, index, (byte)comboEnd, (byte)direction);
            } else
            if (type != 68 && type != 60)
            {
                // Hero state 15 starts a combo and state 20 jumps to combo recover. Other hero
                // states give hurtState outside a combo and comboHit inside one.
                if (heroState == 15)
                    DisplayConfig.sprites.setAction (layer, index, (byte)comboStart, (byte)direction);
                else
                if (heroState == 20)
                    DisplayConfig.sprites.setAction (layer, index, (byte)comboRecover, (byte)direction);
                else
                if (state != comboStart && state != comboHit && state != comboEnd)
                    DisplayConfig.sprites.setAction (layer, index, (byte)hurtState, (byte)direction);
                else
                    DisplayConfig.sprites.setAction (layer, index, (byte)comboHit, (byte)direction);
            } else
            {
                DisplayConfig.sprites.setAction (layer, index, (byte)hurtState, (byte)direction);
            }
    }

    /**
     * Handles the end of a regular monster's action. It leaves the capture state, drives the
     * captured monster toward its target, or, after a down or dead animation with no health left,
     * pays out drops, score and gold and removes the sprite. It returns false when it has set the
     * next state itself and true otherwise.
     */
    public boolean finishMonsterAction (int layer, int index, int captureState, int downState, int deadState)
    {
        try
        {
            byte state = DisplayConfig.sprites.getState (layer, index);
            int type = DisplayConfig.sprites.getType (layer, index);
            if (state == captureState)
            {
                // A monster whose capture effect is still attached stays in its capture state by
                // restarting it. Otherwise it returns to state 0.
                if (HeroGame.capturedIndex == index)
                {
                    if (HeroGame.captureEffect != -1)
                    {
                        DisplayConfig.sprites.setState (layer, index, state);
                        return false;
                    }
                    DisplayConfig.sprites.setState (layer, index, (byte)0);
                    return false;
                }
                DisplayConfig.sprites.setState (layer, index, (byte)0);
                return false;
            }
            if (HeroGame.capturedIndex == index)
            {
                // Reduces to: targetSlot is set, its entry is not -1, and that monster is not
                // removed. In that case the captured monster is sent at that target; otherwise it
                // wanders (target -1).
                if (targetSlot != -1 && (targetSlot == -1 || targets[targetSlot] != -1)
                    && (targetSlot == -1 || targets[targetSlot] == -1 || !DisplayConfig.sprites.isRemoved (1, targets[targetSlot])))
                {
                    driveCaptured (layer, index, 1, targets[targetSlot]);
                    return false;
                }
                driveCaptured (layer, index, 1, -1);
                return false;
            }
            if ((state == downState || state == deadState) &&
                DisplayConfig.sprites.getCounter (layer, index, 0) <= 0)
            {
                // Drops are rolled by pickDrop but suppressed in stage ids below 12. A drop
                // becomes a type 72 pickup whose target index is the item id.
                int drop = pickDrop (layer, index);
                if (DisplayConfig.stage.getId () < 12)
                    drop = -1;
                if (drop != -1)
                    DisplayConfig.sprites.addSprite (
                        4, DisplayConfig.sprites.getX (layer, index), DisplayConfig.sprites.getY (layer, index), (short)72, (byte)0, (byte)3, (byte)drop, (byte)0, (byte)0,
                        (short)0);
                GameView.scene.updateAchievement (7, DisplayConfig.sprites.getType (layer, index), 1);
                GameView.overlay.reduceWait ((byte)1);
                // Each type 60 that dies gives one unit back to the flagCount budget that
                // updateSummoner spends.
                if (type == 60)
                    GameView.scene.flagCount--;
                DisplayConfig.sprites.removeSprite (layer, index, true);
                HeroGame.killScore +=
                    HeroGame.killPoints;
                if (HeroGame.capturedIndex != index)
                {
                    // Counter 4 is the number of type 67 gold pickups spawned, each offset by up
                    // to 19 on each axis.
                    int count = DisplayConfig.sprites.getCounter (layer, index, 4);
                    for (int n = 0; n < count; n++)
                        DisplayConfig.sprites.addSprite (
                            4, DisplayConfig.sprites.getX (layer, index) + rng.nextInt () % 20, DisplayConfig.sprites.getY (layer, index) +
                                                                     rng.nextInt () % 20, (short)67, (byte)0, (byte)3, (byte)0, (byte)0, (byte)0,
                            (short)999);

                }
            }
        }
        catch (Exception exception)
        {
            System.out.println ("SetChongFaish:" + exception.toString ());
        }
        return true;
    }

    /**
     * True when any live layer 1 monster of type 61, 63, 64, 65, 68 or 69 overlaps this sprite's
     * box 2. The type 55 switch uses it to stay pressed under monsters.
     */
    public boolean nearbyEnemy (int layer, int index)
    {
        for (int slot = 0; slot < DisplayConfig.sprites.getCount (1); slot++)
        {
            int type = DisplayConfig.sprites.getType (1, slot);
            if (!DisplayConfig.sprites.isRemoved (1, slot) &&
                (type == 61 || type == 63 || type == 64 || type == 65 || type == 68 || type == 69) &&
                DisplayConfig.sprites.collides (layer, index, (byte)2, 1, slot, (byte)2))
                return true;
        }

        return false;
    }

    /**
     * Maps each regular type to the capture state it was given elsewhere (29, 64 and 65 use 7; 61
     * and 63 use 6; 68 and 69 use 8). It returns false while the monster is in that state, or
     * while it is captured with the capture effect still attached. Unknown types always return
     * true.
     */
    public boolean canReact (int layer, int index)
    {
        int type = DisplayConfig.sprites.getType (layer, index);
        byte state = DisplayConfig.sprites.getState (layer, index);
        int captureState = -1;
        switch (type)
        {
        case 29:
            captureState = 7;
            break;
        case 61:
            captureState = 6;
            break;
        case 63:
            captureState = 6;
            break;
        case 64:
            captureState = 7;
            break;
        case 65:
            captureState = 7;
            break;
        case 68:
            captureState = 8;
            break;
        case 69:
            captureState = 8;
            break;
        default:
            break;
        }
        if (captureState == -1)
            return true;
        if (state != captureState && (index != HeroGame.capturedIndex || HeroGame.captureEffect == -1))
            return true;
        return false;
    }

    /**
     * Applies two sources of damage to a monster: the captured monster's attack box, and the
     * hero's state 22 attack using layer 6 sprites or a stage-wide pulse. State changes follow the
     * same rules in each case: down on death, otherwise hurt, and inside a combo, comboEnd.
     * Exceptions print the failing index.
     */
    public void attackNpc (int layer, int index, int hurtState, int downState, int comboStart, int comboHit, int comboEnd, int comboRecover)
    {
        try
        {
            int critical = 0;
            if (HeroGame.capturedIndex == index)
                return;
            int type = DisplayConfig.sprites.getType (layer, index);
            // Counter 5, the same latch updateMove uses for hero hits, limits this to once per
            // contact. Damage is the captured monster's counter 2 plus -2..2, replaced by 1..5 if
            // not positive. About 29% of hits are doubled: counter 2 of 6 and an offset of -1 give
            // 5, or 10 as a critical.
            if (HeroGame.capturedIndex != -1 && HeroGame.capturedIndex != index &&
                DisplayConfig.sprites.collides (layer, index, (byte)2, 1, HeroGame.capturedIndex, (byte)1) &&
                DisplayConfig.sprites.getCounter (layer, index, 5) == 0)
            {
                int damage = DisplayConfig.sprites.getCounter (1, HeroGame.capturedIndex, 2) + rng.nextInt () % 3;
                if (damage <= 0)
                    damage = Math.abs (rng.nextInt () % 5) + 1;
                if (Math.abs (rng.nextInt () % 100) > 70)
                {
                    critical = 1;
                    damage += damage;
                }
                addHitEffect (1, HeroGame.capturedIndex, layer, index, (short)45, (byte)0);
                GameView.addNumber (
                    (short)damage, DisplayConfig.sprites.getX (layer, index) - Viewport.getX (), DisplayConfig.sprites.getTop (layer, index) -
                                                             Viewport.getY (), critical);
                // Only a monster that still has health is affected. Health drops first, and then
                // the new value chooses between downState and hurtState.
                if (DisplayConfig.sprites.getCounter (layer, index, 0) > 0)
                {
                    byte current = DisplayConfig.sprites.getState (layer, index);
                    DisplayConfig.sprites.setCounter (
                        layer, index, 0, DisplayConfig.sprites.getCounter (layer, index, 0) - damage);
                    if (current != comboRecover && current != comboStart && current != comboHit && current != comboEnd)
                    {
                        if (DisplayConfig.sprites.getCounter (layer, index, 0) <= 0 && downState != -1)
                        {
                            if (downState != -1)
                                DisplayConfig.sprites.setState (layer, index, (byte)downState);
                        } else
                        if (hurtState != -1)
                            DisplayConfig.sprites.setState (layer, index, (byte)hurtState);
                    } else
                    if (DisplayConfig.sprites.getCounter (layer, index, 0) > 0 && current != comboRecover && comboEnd != -1)
                        DisplayConfig.sprites.setState (layer, index, (byte)comboEnd);
                }
            }
            // Hero state 22. Except in stageIndex 2, a layer 6 sprite's attack box on this monster
            // deals a stage-based hit. Stage index 1..4 gives a base of 10..40, plus -4..4.
            // Regular types latch on counter 5 and the bosses 46..48 on counter 12, and it returns
            // after the first hit.
            if (DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 22)
            {
                if (GameView.scene.stageIndex != 2)
                {
                    for (int slot = 0; slot < DisplayConfig.sprites.getCount (6); slot++)
                    {
                        if (!DisplayConfig.sprites.isRemoved (6, slot)
                            && (GameView.scene.stageIndex != 4 || type == 60 || DisplayConfig.sprites.getSpeedX (layer, index) == 0 || DisplayConfig.sprites.getSpeedY (layer, index) == 0))
                        {
                            if (GameView.scene.stageIndex != 2 && DisplayConfig.sprites.collides (layer, index, (byte)2, 6, slot, (byte)1))
                            {
                                if ((type != 48 && type != 47 && type != 46 || DisplayConfig.sprites.getCounter (layer, index, 12) != 0)
                                    && (type == 48 || type == 47 || type == 46 || DisplayConfig.sprites.getCounter (layer, index, 5) != 0))
                                    return;
                                int baseDamage = 0;
                                if (type != 48 && type != 47 && type != 46)
                                    DisplayConfig.sprites.setCounter (layer, index, 5, 1);
                                else
                                    DisplayConfig.sprites.setCounter (layer, index, 12, 1);
                                if (GameView.scene.stageIndex == 1)
                                    baseDamage = 10;
                                else
                                if (GameView.scene.stageIndex == 2)
                                    baseDamage = 20;
                                else
                                if (GameView.scene.stageIndex == 3)
                                    baseDamage = 30;
                                else
                                if (GameView.scene.stageIndex == 4)
                                    baseDamage = 40;
                                int damage = baseDamage + rng.nextInt () % 5;
                                addHitEffect (1, HeroGame.capturedIndex, layer, index, (short)45, (byte)0);
                                GameView.addNumber (
                                    (short)damage, DisplayConfig.sprites.getX (layer, index) - Viewport.getX (), DisplayConfig.sprites.getTop (layer, index) -
                                                                             Viewport.getY (), critical);
                                if (DisplayConfig.sprites.getCounter (layer, index, 0) > 0)
                                {
                                    byte current = DisplayConfig.sprites.getState (layer, index);
                                    DisplayConfig.sprites.setCounter (
                                        layer, index, 0, DisplayConfig.sprites.getCounter (layer, index, 0) - damage);
                                    if (current != comboRecover && current != comboStart && current != comboHit && current != comboEnd)
                                    {
                                        if (DisplayConfig.sprites.getCounter (layer, index, 0) <= 0 && downState != -1)
                                        {
                                            if (downState != -1)
                                                DisplayConfig.sprites.setState (layer, index, (byte)downState);
                                        } else
                                        if (hurtState != -1)
                                            DisplayConfig.sprites.setState (layer, index, (byte)hurtState);
                                    } else
                                    if (DisplayConfig.sprites.getCounter (layer, index, 0) > 0 && current != comboRecover && comboEnd != -1)
                                        DisplayConfig.sprites.setState (layer, index, (byte)comboEnd);
                                }
                                return;
                            }
                            if (type != 48 && type != 47 && type != 46)
                                DisplayConfig.sprites.setCounter (layer, index, 5, 0);
                            else
                                DisplayConfig.sprites.setCounter (layer, index, 12, 0);
                        }
                    }

                } else
                if (GameView.scene.stageIndex == 2)
                {
                    // In stageIndex 2, every on-screen combat monster loses 20 (plus -4..4) on
                    // each tick where roundTicks is a multiple of 15, without any contact check.
                    if (HeroGame.roundTicks % 15 == 0 && isOnScreen (layer, index))
                    {
                        int damage = 20 + rng.nextInt () % 5;
                        DisplayConfig.sprites.setCounter (
                            layer, index, 0, DisplayConfig.sprites.getCounter (layer, index, 0) - damage);
                        addHitEffect (1, HeroGame.capturedIndex, layer, index, (short)45, (byte)0);
                        GameView.addNumber (
                            (short)damage, DisplayConfig.sprites.getX (layer, index) - Viewport.getX (), DisplayConfig.sprites.getTop (layer, index) -
                                                                     Viewport.getY (), critical);
                        byte current = DisplayConfig.sprites.getState (layer, index);
                        if (current != comboRecover && current != comboStart && current != comboHit && current != comboEnd)
                        {
                            if (DisplayConfig.sprites.getCounter (layer, index, 0) <= 0 && downState != -1)
                            {
                                if (downState != -1)
                                    DisplayConfig.sprites.setState (layer, index, (byte)downState);
                            } else
                            if (hurtState != -1)
                                DisplayConfig.sprites.setState (layer, index, (byte)hurtState);
                        } else
                        if (DisplayConfig.sprites.getCounter (layer, index, 0) > 0 && current != comboRecover && comboEnd != -1)
                            DisplayConfig.sprites.setState (layer, index, (byte)comboEnd);
                    }
                }
            }
        }
        catch (Exception exception)
        {
            System.out.println ("AttackNpcOK=" + exception.toString ());
            System.out.println ("aListIndex===" + index);
        }
    }

    /**
     * True for a live, uncaptured combat monster (bosses 46..48 or regular types) whose box
     * overlaps the screen rectangle 0..screenWidth by 0..screenHeight, edges included. The
     * stage-wide hero state 22 pulse in attackNpc uses it.
     */
    public static boolean isOnScreen (int layer, int index)
    {
        if (DisplayConfig.sprites.isRemoved (layer, index))
            return false;
        if (HeroGame.capturedIndex == index)
            return false;
        int type = DisplayConfig.sprites.getType (layer, index);
        if (type != 46 && type != 47 && type != 48 && type != 29 && type != 60 && type != 61 && type != 63 && type != 64 && type != 65 && type != 68 && type != 69)
            return false;
        int left = DisplayConfig.sprites.getLeft (layer, index) - Viewport.getX ();
        int top = DisplayConfig.sprites.getTop (layer, index) - Viewport.getY ();
        int right = DisplayConfig.sprites.getRight (layer, index) - Viewport.getX ();
        int bottom = DisplayConfig.sprites.getBottom (layer, index) - Viewport.getY ();
        if (right >= 0 && bottom >= 0 && left <= DisplayConfig.screenWidth && top <= DisplayConfig.screenHeight)
            return true;
        else
            return false;
    }

    /**
     * Type 64 behaviour outside its capture, combo and dead states. When the hero enters its zone
     * (within 120 on x, y between 30 less and 150 more than its own) and counter 3 is 0, it
     * attacks a close hero (state 4, within 50 and 10) or summons (state 5). Counter 3 then runs
     * as a cool-down.
     */
    public void updateSummoner (int layer, int index)
    {
        int rangeX = 120;
        int rangeY = 150;
        int heroX = DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
        int heroY = DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
        int x = DisplayConfig.sprites.getX (layer, index);
        int y = DisplayConfig.sprites.getY (layer, index);
        byte state = DisplayConfig.sprites.getState (layer, index);
        if (state != 10 && state != 11 && state != 12 && state != 13 && state != 14 && state != 15 && state != 7)
        {
            if (x - rangeX < heroX && x + rangeX > heroX && y + rangeY > heroY && y - 30 < heroY && DisplayConfig.sprites.getCounter (layer, index, 3) == 0)
            {
                if (x - 50 < heroX && x + 50 > heroX && y + 10 > heroY && y - 10 < heroY)
                {
                    if (heroX < x)
                        DisplayConfig.sprites.setAction (layer, index, (byte)4, (byte)2);
                    else
                        DisplayConfig.sprites.setAction (layer, index, (byte)4, (byte)3);
                } else
                {
                    DisplayConfig.sprites.setState (layer, index, (byte)5);
                }
                DisplayConfig.sprites.setCounter (layer, index, 3, DisplayConfig.sprites.getCounter (layer, index, 3) + 1);
            }
            // The trigger sets counter 3 to 1, and this increment runs on the same tick. It keeps
            // counting until it exceeds 100 and is reset, which gives about 99 ticks of cool-down.
            if (DisplayConfig.sprites.getCounter (layer, index, 3) > 0)
            {
                DisplayConfig.sprites.setCounter (layer, index, 3, DisplayConfig.sprites.getCounter (layer, index, 3) + 1);
                if (DisplayConfig.sprites.getCounter (layer, index, 3) > 100)
                    DisplayConfig.sprites.setCounter (layer, index, 3, 0);
            }
            // Each frame change in state 5 rolls 1..3 type 60 minions placed within 99 on x and 49
            // on y. They are spawned only if the shared flagCount stays at 10 or less, and a roll
            // that would pass 10 spawns none.
            if (DisplayConfig.sprites.getState (layer, index) == 5 && DisplayConfig.sprites.getFrameChange (layer, index) != 0)
            {
                byte count = (byte)(Math.abs (rng.nextInt () % 3) + 1);
                if (GameView.scene.flagCount + count <= 10)
                {
                    GameView.scene.flagCount += count;
                    for (int n = 0; n < count; n++)
                        DisplayConfig.sprites.addSprite (
                            1, DisplayConfig.sprites.getX (layer, index) + rng.nextInt () % 100, DisplayConfig.sprites.getY (layer, index) +
                                                                       rng.nextInt () % 50, (short)60, (byte)0, (byte)3, (byte)0, (byte)0, (byte)0,
                            (short)999);
                }
            }
        }
    }

    /**
     * Type 68 sight check: counter 3 becomes 1 while the hero is within 100 on x and 50 on y, and
     * chooseRoamAction reads it. States 5 and 8 skip the check and keep the last value. In state
     * 7, each frame change fires effect 0x23, 5 ahead and 10 up.
     */
    public void updateSight (int layer, int index)
    {
        byte state = DisplayConfig.sprites.getState (layer, index);
        if (state == 5)
            return;
        if (state == 8)
            return;
        int rangeX = 100;
        int rangeY = 50;
        int heroX = DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
        int heroY = DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
        int x = DisplayConfig.sprites.getX (layer, index);
        int y = DisplayConfig.sprites.getY (layer, index);
        if (heroX > x - rangeX && heroX < x + rangeX && heroY > y - rangeY && heroY < y + rangeY)
            DisplayConfig.sprites.setCounter (layer, index, 3, 1);
        else
            DisplayConfig.sprites.setCounter (layer, index, 3, 0);
        if (state == 7 && DisplayConfig.sprites.getFrameChange (layer, index) != 0)
            DisplayConfig.sprites.addSprite (
                4, DisplayConfig.sprites.getDirection (layer, index) == 2 ? DisplayConfig.sprites.getX (layer, index) - 5 : DisplayConfig.sprites.getX (layer, index) + 5, DisplayConfig.sprites.getY (layer, index) - 10, (short)0x23,
                (byte)0, DisplayConfig.sprites.getDirection (layer, index), (byte)0, (byte)0, (byte)0, (short)999);
    }

    /**
     * Picks a type 68's next action when its action ends, except in states 5 and 8. A hero that
     * was seen (counter 3) and is touching within 20 on x gets state 9 or 1, queued as the next
     * action too. A nearby hero (60 by 15) draws attack 6 or 7 about 69% of the time. Otherwise it
     * steps toward the hero.
     */
    public void chooseRoamAction (int layer, int index)
    {
        byte state = DisplayConfig.sprites.getState (layer, index);
        if (state != 5 && state != 8)
        {
            if (DisplayConfig.sprites.getCounter (layer, index, 3) == 1)
            {
                int rangeX = 60;
                int rangeY = 15;
                int heroX = DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                int heroY = DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                int x = DisplayConfig.sprites.getX (layer, index);
                int y = DisplayConfig.sprites.getY (layer, index);
                // The second collides term repeats the first, so the test reduces to touching with
                // the hero within 20 on x.
                if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2) && (!DisplayConfig.sprites.collides (layer, index, (byte)2,
                        DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2) || heroX >= x - 20 && heroX <= x + 20))
                {
                    if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
                    {
                        int direction;
                        if (heroX < x)
                            direction = 2;
                        else
                            direction = 3;
                        if (rng.nextInt () % 2 == 0)
                        {
                            DisplayConfig.sprites.setAction (layer, index, (byte)9, (byte)direction);
                            DisplayConfig.sprites.setNextAction (layer, index, (byte)9);
                        } else
                        {
                            DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)direction);
                            DisplayConfig.sprites.setNextAction (layer, index, (byte)1);
                        }
                    }
                } else
                {
                    byte chance = (byte)Math.abs (rng.nextInt () % 100);
                    if (heroX > x - rangeX && heroX < x + rangeX && heroY > y - rangeY && heroY < y + rangeY)
                    {
                        if (chance > 30)
                        {
                            int action;
                            if (rng.nextInt () % 2 == 0)
                                action = 6;
                            else
                                action = 7;
                            int direction;
                            if (heroX < x)
                                direction = 2;
                            else
                                direction = 3;
                            DisplayConfig.sprites.setAction (layer, index, (byte)action, (byte)direction);
                        } else
                        {
                            int direction;
                            if (heroX < x)
                                direction = 2;
                            else
                                direction = 3;
                            // Vertical moves come first: state 3 when the hero is more than 10
                            // greater in y, state 2 when more than 10 less. Beyond 60 on x it
                            // walks toward the hero; otherwise it idles facing the hero.
                            if (heroY - 10 > y)
                                DisplayConfig.sprites.setState (layer, index, (byte)3);
                            else
                            if (heroY + 10 < y)
                                DisplayConfig.sprites.setState (layer, index, (byte)2);
                            else
                            if (heroX < x - rangeX)
                                DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)2);
                            else
                            if (heroX > x + rangeX)
                                DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)3);
                            else
                                DisplayConfig.sprites.setAction (layer, index, (byte)0, (byte)direction);
                        }
                    } else
                    {
                        int direction;
                        if (heroX < x)
                            direction = 2;
                        else
                            direction = 3;
                        if (heroY - 10 > y)
                            DisplayConfig.sprites.setState (layer, index, (byte)3);
                        else
                        if (heroY + 10 < y)
                            DisplayConfig.sprites.setState (layer, index, (byte)2);
                        else
                        if (heroX < x - rangeX)
                            DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)2);
                        else
                        if (heroX > x + rangeX)
                            DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)3);
                        else
                            DisplayConfig.sprites.setAction (layer, index, (byte)0, (byte)direction);
                    }
                }
            } else
            {
                // Without sight, it picks one of five moves evenly (abs of % 5 is 0..4): idle,
                // state 2, state 3, or walking left or right.
                switch (Math.abs (rng.nextInt () % 5))
                {
                case 0:
                    DisplayConfig.sprites.setState (layer, index, (byte)0);
                    break;
                case 1:
                    DisplayConfig.sprites.setState (layer, index, (byte)2);
                    break;
                case 2:
                    DisplayConfig.sprites.setState (layer, index, (byte)3);
                    break;
                case 3:
                    DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)2);
                    break;
                case 4:
                    DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)3);
                    break;
                default:
                    break;
                }
            }
            return;
        }
    }

    /**
     * Type 60 touch damage: the hero takes the minion's counter 2 once per contact, latched on
     * counter 3, except while the minion is in state 5.
     */
    private void checkContact (int layer, int index)
    {
        if (DisplayConfig.sprites.getState (layer, index) != 5)
        {
            DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
            DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
            DisplayConfig.sprites.getX (layer, index);
            DisplayConfig.sprites.getY (layer, index);
            if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
            {
                if (DisplayConfig.sprites.getCounter (layer, index, 3) == 0)
                {
                    DisplayConfig.sprites.setCounter (layer, index, 3, 1);
                    GameView.scene.damageHero (0, DisplayConfig.sprites.getCounter (layer, index, 2));
                }
            } else
            {
                DisplayConfig.sprites.setCounter (layer, index, 3, 0);
            }
        }
    }

    /**
     * Called when a type 60's action ends. Ending state 5 removes it. A minion touching the hero
     * keeps its action. Otherwise, about 49% of the time (abs roll 51..99) it moves vertically
     * toward the hero; the rest of the time it walks toward the hero on x. A minion exactly level
     * on the chosen axis changes nothing.
     */
    private void chooseMinionAction (int layer, int index)
    {
        if (DisplayConfig.sprites.getState (layer, index) == 5)
        {
            DisplayConfig.sprites.removeSprite (layer, index, true);
            return;
        }
        int heroX = DisplayConfig.sprites.getX (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
        int heroY = DisplayConfig.sprites.getY (DisplayConfig.heroLayer, DisplayConfig.heroIndex);
        int x = DisplayConfig.sprites.getX (layer, index);
        int y = DisplayConfig.sprites.getY (layer, index);
        if (DisplayConfig.sprites.collides (layer, index, (byte)2, DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2))
            return;
        int direction;
        if (heroX < x)
            direction = 2;
        else
            direction = 3;
        if (Math.abs (rng.nextInt () % 100) > 50)
        {
            if (heroY > y)
                DisplayConfig.sprites.setState (layer, index, (byte)3);
            else
            if (heroY < y)
                DisplayConfig.sprites.setState (layer, index, (byte)2);
        } else
        if (heroX < x)
            DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)2);
        else
        if (heroX > x)
            DisplayConfig.sprites.setAction (layer, index, (byte)1, (byte)3);
    }

    /**
     * Bookkeeping for a hero strike that lands: energy and hit count always grow. Unless the hero
     * is in state 19 or 30, it also starts setRage(1) for two tickRage calls, provided no rage is
     * already running.
     */
    public static void onHeroStrike ()
    {
        GameView.scene.addEnergy (1);
        GameView.scene.addHit ();
        if (DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 19 || DisplayConfig.sprites.getState (DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 30)
            return;
        if (rageTimer == 0)
        {
            rageTimer = 2;
            setRage ((byte)1);
        }
    }

    /**
     * Restores mode 0 on the call where the countdown reaches 0. Once it is 0, further calls do
     * nothing.
     */
    public static void tickRage ()
    {
        if (rageTimer > 0)
        {
            rageTimer--;
            if (rageTimer <= 0)
                setRage ((byte)0);
        }
    }

    /**
     * Applies the same mode to layers 1, 2, 0, 5, 4 and 6 of the sprite set.
     */
    public static void setRage (byte mode)
    {
        DisplayConfig.sprites.setMode (1, mode);
        DisplayConfig.sprites.setMode (2, mode);
        DisplayConfig.sprites.setMode (0, mode);
        DisplayConfig.sprites.setMode (5, mode);
        DisplayConfig.sprites.setMode (4, mode);
        DisplayConfig.sprites.setMode (6, mode);
    }

    /**
     * Chooses the next action of the captured monster at each action end: fall when unsupported,
     * land and re-pick targets, close in on targetIndex and attack it, or wander when there is no
     * target. Type 69 is just reset to state 0. State numbers come from a per-type table.
     */
    public void driveCaptured (int layer, int index, int targetLayer, int targetIndex)
    {
        try
        {
            int type = DisplayConfig.sprites.getType (layer, index);
            if (type == 69)
            {
                DisplayConfig.sprites.setState (layer, index, (byte)0);
                return;
            }
            int x = DisplayConfig.sprites.getX (layer, index);
            int targetX = 0;
            int attackState = 0;
            int walkState = 0;
            int idleState = 0;
            int jumpState = 0;
            int dieState = 0;
            int direction = 0;
            int fallState = 0;
            int landState = 0;
            byte state = DisplayConfig.sprites.getState (layer, index);
            if (targetIndex != -1)
            {
                targetX = DisplayConfig.sprites.getX (targetLayer, targetIndex);
                if (rng.nextInt () % 100 < 50)
                    direction = 2;
                else
                    direction = 3;
            }
            // Types without a case, such as 64 and 68, keep every state number at 0. A state-0
            // sprite then matches dieState and is removed.
            switch (type)
            {
            case 29:
                {
                    idleState = 0;
                    walkState = 1;
                    attackState = 4;
                    jumpState = 8;
                    dieState = 3;
                    fallState = 9;
                    landState = 14;
                    break;
                }
            case 61:
                {
                    idleState = 0;
                    walkState = 1;
                    attackState = 4;
                    jumpState = 7;
                    dieState = 3;
                    fallState = 8;
                    landState = 13;
                    break;
                }
            case 63:
                {
                    idleState = 0;
                    walkState = 1;
                    attackState = 4;
                    jumpState = 7;
                    dieState = 3;
                    fallState = 8;
                    landState = 13;
                    break;
                }
            case 65:
                {
                    idleState = 0;
                    walkState = 1;
                    attackState = 4;
                    jumpState = 8;
                    dieState = 3;
                    fallState = 9;
                    landState = 14;
                    break;
                }
            default:
                break;
            }
            if (state == dieState)
            {
                DisplayConfig.sprites.removeSprite (layer, index, true);
                return;
            }
            // Standing or walking with nothing blocked under either foot (flag 2) starts the fall
            // state.
            if ((state == idleState || state == walkState) && !Collision.isBlocked (DisplayConfig.sprites.getLeft (layer, index), DisplayConfig.sprites.getBottom (layer, index) + 1, 2)
                && !Collision.isBlocked (DisplayConfig.sprites.getRight (layer, index), DisplayConfig.sprites.getBottom (layer, index) + 1, 2))
            {
                DisplayConfig.sprites.setState (layer, index, (byte)fallState);
                return;
            }
            if (state == fallState)
            {
                // A falling monster lands once either foot is over a tile blocked with flag 0x20.
                // findTargetSlot then rebuilds the target list from its new height.
                if (!Collision.isBlocked (DisplayConfig.sprites.getLeft (layer, index), DisplayConfig.sprites.getBottom (layer, index) + 1, 0x20)
                    && !Collision.isBlocked (DisplayConfig.sprites.getRight (layer, index), DisplayConfig.sprites.getBottom (layer, index) + 1, 0x20))
                    return;
                DisplayConfig.sprites.setState (layer, index, (byte)landState);
                findTargetSlot ();
                return;
            }
            if (targetIndex != -1 && !DisplayConfig.sprites.isRemoved (1, targetIndex))
            {
                int facing;
                if (x < targetX)
                    facing = 3;
                else
                    facing = 2;
                // More than 40 away on x it walks toward the target. Within 20 it jumps. Between
                // 20 and 40, about 29% of rolls (abs > 70) split evenly between jump and idle, and
                // the rest attack.
                if (x < targetX - 40)
                    DisplayConfig.sprites.setAction (layer, index, (byte)walkState, (byte)3);
                else
                if (x > targetX + 40)
                    DisplayConfig.sprites.setAction (layer, index, (byte)walkState, (byte)2);
                else
                if (x > targetX - 20 && x < targetX + 20)
                    DisplayConfig.sprites.setAction (layer, index, (byte)jumpState, (byte)facing);
                else
                if (Math.abs (rng.nextInt () % 100) > 70)
                {
                    if (Math.abs (rng.nextInt () % 100) > 50)
                        DisplayConfig.sprites.setAction (layer, index, (byte)jumpState, (byte)facing);
                    else
                        DisplayConfig.sprites.setAction (layer, index, (byte)idleState, (byte)facing);
                } else
                {
                    DisplayConfig.sprites.setAction (layer, index, (byte)attackState, (byte)facing);
                }
            } else
            if (Math.abs (rng.nextInt () % 100) < 70)
            {
                if (Math.abs (rng.nextInt () % 2) == 1)
                    DisplayConfig.sprites.setAction (layer, index, (byte)jumpState, (byte)direction);
                else
                    DisplayConfig.sprites.setAction (layer, index, (byte)walkState, (byte)direction);
            } else
            {
                DisplayConfig.sprites.setAction (layer, index, (byte)idleState, (byte)direction);
            }
        }
        catch (Exception exception)
        {
            System.out.println ("SpriteKZAi:" + exception.toString ());
        }
    }

    /**
     * Moves a layer 6 follower toward its layer 1 target's top at up to 15 units per axis per
     * tick, measured from the follower's vertical centre. It switches from state 7 to 8 on
     * arrival. From x 100 to target 130 the speed is 15; from x 125 it is 5, landing exactly.
     */
    public void followTarget (int layer, int index)
    {
        byte target = DisplayConfig.sprites.getTargetIndex (layer, index);
        int step = 15;
        int x = DisplayConfig.sprites.getX (layer, index);
        int y = DisplayConfig.sprites.getTop (layer, index) + DisplayConfig.sprites.getBoxHeight (layer, index) / 2;
        int targetX = DisplayConfig.sprites.getX (1, target);
        int targetY = DisplayConfig.sprites.getTop (1, target);
        if (x == targetX && y == targetY)
        {
            if (DisplayConfig.sprites.getState (layer, index) == 7)
                DisplayConfig.sprites.setState (layer, index, (byte)8);
            return;
        }
        int dx = 0;
        int dy = 0;
        if (x > targetX)
            if (Math.abs (x - targetX) > step)
                dx = -step;
            else
                dx = targetX - x;
        else
        if (x < targetX)
            if (Math.abs (x - targetX) > step)
                dx = step;
            else
                dx = targetX - x;
        if (y > targetY)
            if (Math.abs (y - targetY) > step)
                dy = -step;
            else
                dy = targetY - y;
        else
        if (y < targetY)
            if (Math.abs (y - targetY) > step)
                dy = step;
            else
                dy = targetY - y;
        DisplayConfig.sprites.setSpeed (layer, index, (byte)dx, (byte)dy);
    }

    /**
     * Maps value (1..100) to a bucket number 0..buckets-1, each 100/buckets wide. With 9 buckets
     * the width is 11: values 1..11 give 0, 45..55 give 4, and 89..100 give 8. The start > 0 and
     * start + width <= 100 checks keep the first and the partial last band from adding extra
     * buckets.
     */
    public int bucketIndex (int value, int buckets)
    {
        int bucket = 0;
        byte width = (byte)(100 / buckets);
        for (int start = 0; start <= 100; start += width)
        {
            if (value < start + 1)
                return bucket;
            if (start + width <= 100 && start > 0)
                bucket++;
        }

        return bucket;
    }

    /**
     * Rolls a layer 4 item drop for a dying monster, returning -1 for none. About half the time it
     * is a shared drop: a quarter of those (roll <= 25) give 48..56, and from the other quarter,
     * roll <= 35 gives 12. Otherwise the drop depends on type, with a chance threshold and a base:
     * type 63 gives 13..14 when roll < 40, and type 29 gives 33..39 when roll < 65. Results above
     * 56 are capped at 56.
     */
    public int pickDrop (int layer, int index)
    {
        int type = DisplayConfig.sprites.getType (layer, index);
        int roll = Math.abs (rng.nextInt () % 100) + 1;
        int drop = -1;
        if (Math.abs (rng.nextInt () % 100) < 50)
        {
            if (Math.abs (rng.nextInt () % 100) < 50)
            {
                if (roll <= 25)
                    drop = 48 + bucketIndex (Math.abs (rng.nextInt () % 100) + 1, 9);
            } else
            if (roll <= 35)
                drop = 12;
        } else
        {
            switch (type)
            {
            case 29:
                if (roll < 65)
                    drop = 29 + bucketIndex (Math.abs (rng.nextInt () % 100) + 1, 7) + 4;
                break;

            case 61:
                if (roll < 55)
                    drop = 18 + bucketIndex (Math.abs (rng.nextInt () % 100) + 1, 5) + 4;
                break;

            case 63:
                if (roll < 40)
                    drop = 9 + bucketIndex (Math.abs (rng.nextInt () % 100) + 1, 2) + 4;
                break;

            case 64:
                if (roll < 50)
                    drop = 14 + bucketIndex (Math.abs (rng.nextInt () % 100) + 1, 4) + 4;
                break;

            case 65:
                if (roll < 45)
                    drop = 11 + bucketIndex (Math.abs (rng.nextInt () % 100) + 1, 3) + 4;
                break;

            case 68:
                if (roll < 70)
                    drop = 36 + bucketIndex (Math.abs (rng.nextInt () % 100) + 1, 8) + 4;
                break;

            case 69:
                if (roll < 60)
                    drop = 23 + bucketIndex (Math.abs (rng.nextInt () % 100) + 1, 6) + 4;
                break;

            default:
                break;
            }
        }
        if (drop > 56)
            drop = 56;
        return drop;
    }

}
