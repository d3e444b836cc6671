/*
 * Drives the player hero sprite. It turns key presses into sprite states, runs per-tick movement
 * and effect spawning, applies damage and death, counts combo hits, tracks achievements and chest
 * flags, and saves or loads all of this through RecordStorage. Input arrives through handleKey,
 * keyHeld and keyReleased, which read and set the state of the sprite at DisplayConfig.heroLayer
 * and heroIndex; moveHeroStep then runs updateHero each tick, which reacts to that state and to
 * terrain, platforms, doors and nearby objects. finishHeroAction clears the locks that the input
 * methods and updateHero set, so the next state is handled afresh. Much of the state is public
 * static and outlives any one instance, so resetState and initLevelBlocks put it back by hand.
 * initGame must run first to spawn the hero, and loadGame reads fields in exactly the order
 * saveGame writes them.
 */
import app.math.Collision;
import app.math.Constants;
import app.math.DisplayConfig;
import app.media.GraphicsCanvas;
import app.media.RecordStorage;
import app.media.TextLayout2;
import game.facility.DataStore;

import java.util.Random;

/**
 * One instance holds the hero's stats, input state, combo counter, achievement rows and chest
 * flags. Many control fields are static, so a new instance starts with whatever values the
 * previous one left behind.
 */
public class HeroGame {

    /**
     * Sets the constant tile codes and the starting values of the instance fields, and allocates
     * the achievement, chest and frame tables. It does not spawn the hero sprite; initGame does
     * that.
     */
    public HeroGame()
    {
        tileU = 0;
        tileA = 1;
        tileB = 2;
        tileC = 3;
        tileD = 4;
        tileE = 5;
        tileF = 6;
        tileG = 7;
        tileH = 8;
        tileI = 9;
        tileJ = 10;
        tileK = 11;
        tileL = 12;
        tileM = 13;
        tileN = 14;
        tileO = 15;
        tileP = 4;
        tileQ = 0;
        tileR = 1;
        tileS = 2;
        tileT = 3;
        // Fifteen rows of four shorts. updateAchievement uses column 0 as the done flag, 1 as
        // progress, 2 as the target and 3 as the id matched against incoming events.
        achievementTable = new short[15][4];
        keyLocked = false;
        isPaused = false;
        doorIndex = -1;
        tableSize = 50;
        slotStart = 2;
        slotEnd = 0;
        eventTile = 1;
        // Must come after tableSize is assigned, because the row count is read from it here.
        // Column 0 is the opened flag and column 1 is the chest kind passed to openChest.
        chestTable = new byte[tableSize][2];
        hasEvent = false;
        eventState = 0;
        loadedX = 0;
        loadedY = 0;
        scoreCurrent = 0;
        comboTimer = 0;
        bestScore = 0;
        coinCount = 0;
        shieldTicks = 0;
        stunTicks = 0;
        // resetState puts 11 back, but initGame overrides it with 0 when there is no save to load.
        maxLevel = 11;
        bonusCount = 0;
        flagCount = 0;
        skipInputLock = false;
        isDead = false;
        deathTimer = 0;
        dialogueText = new TextLayout2();
        // Three combo-badge frames. drawCombo indexes them with frameIndex / 2, and frameIndex
        // climbs from 0 to 5, so each frame shows for two draws before the last one holds.
        frameTable = new byte[3];
        frameTable[0] = 30;
        frameTable[1] = 31;
        frameTable[2] = 32;

        frameIndex = 0;
        blinkTimer = 0;
        lastScore = 0;
    }

    /**
     * Spawns the hero, seeds the key sequence and the empty hero slots, clears the chest and
     * achievement tables, resets run state, and then either restores a save or starts fresh. Any
     * exception is printed and swallowed, so the hero may be left half set up.
     */
    public void initGame()
    {
        try
        {
            // heroLayer is set before spawning because every later access to the hero uses this
            // layer together with the returned index.
            DisplayConfig.heroLayer = 2;
            // The spawn result is stored as a byte, so the hero's index in layer 2 must stay below
            // 128.
            DisplayConfig.heroIndex = (byte)DisplayConfig.sprites.spawn(2, 0, 0, (short)4, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (short)0);
            // The first four steps of the confirm-key sequence are hero states 13 to 16. The -1
            // entries end the sequence, and the input methods wrap keyIndex back to 0 when they
            // reach one.
            keySequence[0] = 13;
            keySequence[1] = 14;
            keySequence[2] = 15;
            keySequence[3] = 16;
            keySequence[4] = -1;
            keySequence[5] = -1;
            keySequence[6] = -1;
            keySequence[7] = -1;
            // -1 marks an empty slot. addHit and the key 9 check in handleKey refuse to advance
            // stageIndex past an empty slot.
            heroSlots[0] = -1;
            heroSlots[1] = -1;
            heroSlots[2] = -1;
            heroSlots[3] = -1;
            stageIndex = 0;
            // Both tables must be reset before loadGame runs, because a missing or unreadable save
            // leaves whatever is here in place.
            initChests();
            initAchievementTable();
            killScore = 0;
            captureScore = 0;
            bossScore = 0;
            portalScore = 0;
            comboScore = 0;
            // resetState also sets the point values and maxLevel, so it must come before the load
            // or fresh-start branch that overrides them.
            resetState();
            // loadedFlag is static and is set outside this method. When it is false, maxLevel
            // becomes 0 rather than the 11 that resetState wrote.
            if(loadedFlag)
                loadGame();
            else
            {
                maxLevel = 0;
                bonusCount = 0;
                eventState = 0;
            }
            bonusKeyA = 0;
        }
        catch(Exception e1)
        {
            System.out.println((new StringBuffer()).append("sef_init:").append(e1.toString()).toString());
        }
    }

    /**
     * Plays the death animation once damageHero sets deathTimer to 1. Each call grows the black
     * bars by 16 pixels until deathTimer reaches the larger of centerY and centerX. For example,
     * with centerY 160 and centerX 120 the timer goes 1, 17, 33 and so on to 161, and then stops.
     */
    public void drawGameOver(GraphicsCanvas canvas)
    {
        if(deathTimer > 0)
        {
            // While the bars are still closing, layers 0, 1, 4, 5 and 6 are set to mode 1 on every
            // call. Layer 2, the hero layer, is drawn over the bars so the hero stays visible.
            if(deathTimer < DisplayConfig.centerY || deathTimer < DisplayConfig.centerX)
            {
                deathTimer += 16;
                DisplayConfig.sprites.setMode(1, (byte)1);
                DisplayConfig.sprites.setMode(0, (byte)1);
                DisplayConfig.sprites.setMode(5, (byte)1);
                DisplayConfig.sprites.setMode(4, (byte)1);
                DisplayConfig.sprites.setMode(6, (byte)1);
            }
            canvas.setColorRgb(0, 0, 0);
            // The top bar covers deathTimer rows from y 0, and the bottom bar covers the same
            // height ending at the screen bottom, so the two meet at the centre.
            canvas.fillRect(0, 0, DisplayConfig.screenWidth, deathTimer);
            canvas.fillRect(0, DisplayConfig.screenHeight - deathTimer, DisplayConfig.screenWidth, deathTimer);
            DisplayConfig.sprites.drawLayer(2, canvas);
            canvas.setColorRgb(255, 255, 255);
            // Both lines start three widths of a sample character left of centre, at y 30 and at y
            // 60.
            canvas.drawString("\u59B2\u5DF1\u88AB\u6253\u5012\u4E86", DisplayConfig.centerX - GameView.controller.getTextMetrics().measureChar('\u5E2E') * 3, 30, 0);
            canvas.drawString("\u6E38\u620F\u7ED3\u675F\u4E86\uFF01", DisplayConfig.centerX - GameView.controller.getTextMetrics().measureChar('\u5E2E') * 3, 60, 0);
            canvas.drawRegionFull(GameView.hud.uiSprites.getTileSet(), 13, 0, DisplayConfig.screenHeight - 24, 0, 2);
            canvas.drawFrame(GameView.hud.uiSprites.getTileSet(), 13, 20, DisplayConfig.screenHeight - 24, 0);
            // The flipped flag decides whether frame 47 goes in the bottom-left or the
            // bottom-right corner, 34 pixels in from the right edge.
            if(DisplayConfig.flipped)
                canvas.drawFrame(GameView.hud.uiSprites.getTileSet(), 47, 8, DisplayConfig.screenHeight - 19, 0);
            else
                canvas.drawFrame(GameView.hud.uiSprites.getTileSet(), 47, DisplayConfig.screenWidth - 34, DisplayConfig.screenHeight - 19, 0);
        }
    }

    /**
     * Returns every run-time field to its default: hero stats to 100 HP and 100 energy, every
     * sprite index to -1, every counter and score to 0, stageIndex to 0, and per-category point
     * values to their base numbers. It leaves the achievement, chest, key-sequence and hero-slot
     * tables alone.
     */
    public void resetState()
    {
        moveDirX = 0;
        moveDirY = 0;
        moveCount = 0;
        waitTicks = 0;
        lastKey = 0;
        captureEffect = -1;
        hitMoveIndex = -1;
        comboCount = 0;
        capturedIndex = -1;
        idleTicks = 0;
        stepCount = 0;
        actionMode = -1;
        actionCount = 0;
        actionPhase = 0;
        actionTarget = -1;
        bossPhase = 0;
        roundTicks = 0;
        portalIndex = -1;
        portalState = -1;
        objectLayer = 0;
        platformIndex = -1;
        actionStarted = false;
        savedX = 0;
        savedY = 0;
        lastAction = -1;
        isFreezing = false;
        freezeTicks = 0;
        keyIndex = 0;
        // hpMax, energyMax and the stat bytes are what updateAchievement raises as rewards.
        // Resetting them here drops those gains until loadGame reads them back.
        hpCurrent = 100;
        hpMax = 100;
        energyCurrent = 100;
        energyMax = 100;
        attackPower = 10;
        defensePower = 100;
        speedStat = 10;
        luckStat = 50;
        equipSlot = -1;
        heroClass = -1;
        stageIndex = 0;
        keyLocked = false;
        isPaused = false;
        doorIndex = -1;
        hasEvent = false;
        eventState = 0;
        loadedX = 0;
        loadedY = 0;
        scoreCurrent = 0;
        comboTimer = 0;
        bestScore = 0;
        coinCount = 0;
        shieldTicks = 0;
        stunTicks = 0;
        maxLevel = 11;
        bonusCount = 0;
        flagCount = 0;
        bonusKeyA = 0;
        killScore = 0;
        captureScore = 0;
        bossScore = 0;
        portalScore = 0;
        comboScore = 0;
        // Points awarded per category. addHit adds comboPoints to comboScore each time the combo
        // crosses another hundred.
        killPoints = 1;
        capturePoints = 10;
        bossPoints = 30;
        portalPoints = 2;
        comboPoints = 15;
    }

    /**
     * Drops the random source and the three tables. rollDamage, damageHero, the input methods, the
     * achievement code and the save code all dereference them, so nothing else on this instance
     * may run afterwards.
     */
    public void releaseResources()
    {
        random = null;
        keySequence = null;
        heroSlots = null;
        achievementTable = null;
    }

    /**
     * Runs one movement tick for the hero. When the hero rides a platform, updateHero already
     * snaps it against walls, so the general collision pass runs only when platformIndex is -1.
     */
    public void moveHeroStep(int layer, int index)
    {
        updateHero(layer, index);
        if(platformIndex == -1)
            Collision.resolve(layer, index);
        // While a type-120 message is up or someone is speaking, the hero's speed is zeroed after
        // collision, so any movement queued this tick is cancelled.
        if(GameView.hud.isMessageShowing() && GameView.hud.getMessageType() == 120 || GameView.overlay.getSpeaker() != -1)
            DisplayConfig.sprites.setSpeed(layer, index, (byte)0, (byte)0);
    }

    /**
     * Runs when the hero's current state finishes. It maps or replaces the follow-up state and
     * then clears keyLocked and actionStarted, so the next key press can queue a step and
     * updateHero reruns its entry logic.
     */
    public void finishHeroAction(int layer, int index)
    {
        byte action = DisplayConfig.sprites.getState(layer, index);
        // Once dead, only layer 2's mode is changed, and the locks stay set so no further sequence
        // step can be queued.
        if(isDead)
        {
            DisplayConfig.sprites.setMode(2, (byte)1);
            return;
        }
        // During the key-prompt phase, finished states 13 to 19 chain into 23 to 29. For example,
        // 15 becomes 25. State 20 has no follow-up.
        if(actionMode != -1 && actionMode == 1 && action >= 13 && action < 20)
            DisplayConfig.sprites.setState(layer, index, (byte)(23 + (action - 13)));
        // State 22 ends the stage power: stageIndex returns to 0 and layer 1 gets back the mode 0
        // that updateHero switched to 1 for the duration.
        if(action == 22)
        {
            stageIndex = 0;
            DisplayConfig.sprites.setMode(1, (byte)0);
        } else
        if(action == 9 && DisplayConfig.view.getTerrain(DisplayConfig.sprites.left(DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.bottom(DisplayConfig.heroLayer, DisplayConfig.heroIndex)) == 0 && DisplayConfig.view.getTerrain(DisplayConfig.sprites.right(DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.bottom(DisplayConfig.heroLayer, DisplayConfig.heroIndex)) == 0)
            DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)6);
        keyLocked = false;
        actionStarted = false;
    }

    /**
     * Runs the freeze sequence that updateHero starts on terrain 5, and draws the hero layer. On
     * tick 10 the hero jumps back to the last spot recorded on solid ground. Past tick 40 the
     * freeze ends and the scroll step goes back to 15.
     */
    public void updateFreeze(GraphicsCanvas canvas)
    {
        if(isFreezing)
        {
            freezeTicks++;
            if(freezeTicks == 10)
            {
                DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, savedX, savedY);
                DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)0);
            } else
            if(freezeTicks > 40)
            {
                // On tick 41 the counter resets to 0 before the drawing check below, so the hero
                // is drawn again on that same call.
                freezeTicks = 0;
                isFreezing = false;
                DisplayConfig.view.setScrollStep(15, 15);
            }
        }
        // Ticks 1 to 29 hide the hero entirely. Ticks 30 to 39 draw it only on multiples of 3,
        // which are 30, 33, 36 and 39, so it blinks back in. Tick 40 is not drawn.
        if(freezeTicks <= 0 || freezeTicks >= 30)
        {
            if(freezeTicks > 0 && freezeTicks < 40 && freezeTicks % 3 == 0)
                DisplayConfig.sprites.drawLayer(2, canvas);
            else
            if(freezeTicks == 0)
                DisplayConfig.sprites.drawLayer(2, canvas);
        }
    }

    /**
     * Handles one key press. Screen-wide blocks come first, then interaction with a nearby object,
     * then the bag and menu keys, then either the key-prompt phase or normal movement, item and
     * sequence keys. The last step forwards the key as a key-press event.
     */
    public void handleKey(int key)
    {
        byte action = DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex);
        // During a type-120 message, a speaking character or an auto-played dialogue, the key is
        // dropped before any state changes, and no event is dispatched.
        if(GameView.hud.isMessageShowing() && GameView.hud.getMessageType() == 120 || GameView.overlay.getSpeaker() != -1 || GameView.overlay.hasDialogueOrAutoPlay())
            return;
        // Auto-play and GameView states 1 and 2 turn the key into -1. The press still flows
        // through, so lastKey becomes -1 and a -1 event is dispatched, but no key branch matches.
        if(GameView.overlay.isAutoPlay() || GameView.state == 1 || GameView.state == 2)
            key = -1;
        // portalIndex is set while the hero is next to an interactive object. Keys 18, 4 and 12
        // interact with it. Any other key is swallowed while its dialogue is open.
        if(portalIndex != -1)
        {
            if(key == 18 || key == 4 || key == 12)
            {
                if(key == DisplayConfig.softKeyLeft && portalState == -1 && !GameView.overlay.menuKeysLocked)
                {
                    GameView.menuState = 1;
                    if(DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 1)
                        DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)0);
                }
                // With no dialogue open, a confirm opens one, except for one case: an object of
                // type 50 to 53 in state 0, with the menu not at its parent, the HUD cursor at 0,
                // and scene 12. In that case the keys are released and HUD item (0, 0) is
                // selected.
                if(portalState == -1 && (key == 18 || key == 4))
                {
                    if(DisplayConfig.sprites.getType(objectLayer, portalIndex) != 50 && DisplayConfig.sprites.getType(objectLayer, portalIndex) != 51 && DisplayConfig.sprites.getType(objectLayer, portalIndex) != 52 && DisplayConfig.sprites.getType(objectLayer, portalIndex) != 53 || DisplayConfig.sprites.getState(objectLayer, portalIndex) != 0 || MenuScreen.menu == MenuScreen.parent || GameView.hud.getCursor() != 0 || DisplayConfig.stage.getSceneId() != 12)
                    {
                        // openObjectDialogue returns 0 when it laid out text to confirm and -1
                        // when the object was handled at once. A hero in state 1 or 2 is stopped
                        // so it does not keep moving behind the text.
                        portalState = openObjectDialogue();
                        if(DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 2 || DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 1)
                            DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)0);
                        return;
                    } else
                    {
                        GameView.controller.releaseKeys();
                        GameView.hud.selectItem(0, 0);
                    }
                    return;
                }
                // A second confirm while the text is shown runs the object's action and closes the
                // dialogue, whatever that action did.
                if(portalState != -1)
                    runObjectAction();
                portalState = -1;
                return;
            }
            if(key == 13 && portalState == 0)
            {
                portalState = -1;
                return;
            }
            if(portalState != -1)
                return;
        }
        // Keys 8 and 9 are ignored in scenes 0 and 1 and while freezing, and key 9 is ignored in
        // scene 2. Every other key passes this gate.
        if((DisplayConfig.stage.getSceneId() != 0 && DisplayConfig.stage.getSceneId() != 1 && !isFreezing || key != 8 && key != 9) && (DisplayConfig.stage.getSceneId() != 2 || key != 9))
        {
            // Key 13 opens the bag only when no dialogue is open and the menu keys are free. A
            // walking hero, in state 1, is set back to state 0.
            if(key == 13 && portalState == -1 && !GameView.overlay.menuKeysLocked)
            {
                GameView.state = 1;
                GameView.hud.openBag();
                if(DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 1)
                    DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)0);
                return;
            }
            if(key == DisplayConfig.softKeyLeft && portalState == -1 && !GameView.overlay.menuKeysLocked)
            {
                GameView.menuState = 1;
                if(DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 1)
                    DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)0);
            }
            if(portalState != -1)
                return;
            if(actionMode == -1 && stageIndex == 0 && key == 9)
                return;
            // In scenes above 12, key 9 with an empty hero slot for the current stage shows
            // message 81 instead of acting.
            if(key == 9 && stageIndex > 0 && heroSlots[stageIndex - 1] == -1 && DisplayConfig.stage.getSceneId() > 12)
            {
                GameView.hud.showMessage((byte)81, null);
                return;
            }
            if(DisplayConfig.stage.getSceneId() == 12 && (key == 8 || key == 18 || key == 9))
                return;

            // actionMode 0 means the hero is still walking to its target, which updateHero
            // handles, so only mode 1 reacts to keys here.
            if(actionMode != -1)
            {
                if(actionMode == 1)
                {
                    // The pressed key must match the prompt that queueActionKey derives from
                    // actionPhase. Each hit plays state 13 plus the hit count. The phase ends
                    // after 4, 6 or 8 hits for bossPhase 0, 1 or 2. For example, with bossPhase 0
                    // the states run 13, 14, 15, 16 and then the mode returns to -1.
                    if(key == queueActionKey())
                    {
                        DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)(13 + actionCount));
                        actionCount++;
                        if(bossPhase == 0 && actionCount == 4 || bossPhase == 1 && actionCount == 6 || bossPhase == 2 && actionCount == 8)
                        {
                            actionMode = -1;
                            DisplayConfig.lastTileFlag = true;
                        } else
                        {
                            // nextInt may be negative, but the remainder lies between -9 and 9, so
                            // abs gives 0 to 9, the exact range queueActionKey maps.
                            actionPhase = Math.abs(random.nextInt() % 10);
                        }
                    } else
                    {
                        // Any wrong key aborts the whole phase at once, sets lastTileFlag, and
                        // returns the hero to state 0.
                        actionMode = -1;
                        DisplayConfig.lastTileFlag = true;
                        DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)0);
                    }
                }
            } else
            {
                // Key 8 needs at least one combo point and no captured target. Otherwise it is
                // dropped before lastKey is updated.
                if((comboCount <= 0 || capturedIndex != -1) && key == 8)
                    return;
                // Sequence starts and dashes only begin from states 0 and 1. In other states the
                // key still updates lastKey and reaches the item slots and the event dispatch
                // below.
                if(action == 0 || action == 1)
                {
                    if(key != 16 && key != 17 && key != 2 && key != 3)
                    {
                        if(key == 18 || key == 4)
                        {
                            // From state 0 or 1, a confirm always restarts the sequence at its
                            // first entry, state 13 with the default table.
                            if(action == 0 || action == 1)
                            {
                                keyIndex = 0;
                                DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, keySequence[keyIndex]);
                            } else
                            if(action == keySequence[keyIndex] && !keyLocked)
                            {
                                if(keyIndex + 1 <= 7 && !keyLocked)
                                {
                                    if(keySequence[keyIndex + 1] != -1)
                                        keyIndex++;
                                    else
                                        keyIndex = 0;
                                } else
                                if(keyIndex == 7)
                                    keyIndex = 0;
                                DisplayConfig.sprites.setNextAction(DisplayConfig.heroLayer, DisplayConfig.heroIndex, keySequence[keyIndex]);
                                keyLocked = true;
                            }
                        }
                    } else
                    if(DisplayConfig.stage.getSceneId() != 0 && waitTicks > 0 && lastKey == key && (energyCurrent >= 30 || GameView.hud.getMode() == 1 || shieldTicks > 0))
                    {
                        // Double tap in the same direction dashes, costing energy unless shielded
                        waitTicks = 0;
                        if(GameView.hud.getMode() == 0 && shieldTicks <= 0)
                            energyCurrent -= 30;
                        // Keys 3 and 17 dash toward direction 3. Keys 2 and 16 dash toward
                        // direction 2.
                        int dir = 2;
                        if(key == 3 || key == 17)
                            dir = 3;
                        DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)2, (byte)dir);
                    } else
                    {
                        waitTicks = 1;
                    }
                }
                // Keys 10 and 11 use the items bound to quick slots 0 and 1. One unit is removed
                // only when useItem reports success.
                if(key == 10)
                {
                    if(GameView.hud.bag.getSlotValue(0) != -1)
                        if(GameView.hud.useItem(GameView.hud.bag.getSlotValue(0)))
                            GameView.hud.bag.takeItems(GameView.hud.bag.getSlotValue(0), 1);
                } else
                if(key == 11 && GameView.hud.bag.getSlotValue(1) != -1 && GameView.hud.useItem(GameView.hud.bag.getSlotValue(1)))
                    GameView.hud.bag.takeItems(GameView.hud.bag.getSlotValue(1), 1);
                // Recorded for every key that reaches here, so any other key pressed between two
                // taps breaks the double-tap.
                lastKey = key;
                DisplayConfig.dispatchEvent(DisplayConfig.eventKeyPress, key, DisplayConfig.heroLayer, DisplayConfig.heroIndex);
            }
        }
    }

    /**
     * Forwards a key release as an event, unless freezing, a bag or shop state, a type-120
     * message, a speaker, or the scene 12 key block applies.
     */
    public void keyReleased(int key)
    {
        if(isFreezing || GameView.state == 1 || GameView.state == 2)
            return;
        if(GameView.hud.isMessageShowing() && GameView.hud.getMessageType() == 120 || GameView.overlay.getSpeaker() != -1)
            return;
        if(DisplayConfig.stage.getSceneId() == 12 && (key == 8 || key == 18 || key == 9))
            return;
        DisplayConfig.dispatchEvent(DisplayConfig.eventKeyRelease, key, DisplayConfig.heroLayer, DisplayConfig.heroIndex);
    }

    /**
     * Handles a held key each tick. Direction keys set moveDirX for the air states, confirm keys
     * advance the key sequence, and any other key stops horizontal drift. The key is then
     * dispatched as a held-key event.
     */
    public void keyHeld(int key)
    {
        if(portalState != -1 || isFreezing || GameView.state == 1 || GameView.state == 2)
            return;
        if(GameView.hud.isMessageShowing() && GameView.hud.getMessageType() == 120 || GameView.overlay.getSpeaker() != -1)
            return;
        if(DisplayConfig.stage.getSceneId() == 12 && (key == 8 || key == 18 || key == 9))
            return;
        byte action = DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex);
        if(key == 16 || key == 17 || key == 2 || key == 3)
        {
            byte currentAction = DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex);
            // Only in states 4, 5, 6 and 21 does a held direction steer. updateHero applies
            // moveDirX as x speed in the same states. Keys 16 and 2 give -6, and keys 17 and 3
            // give +6.
            if(currentAction == 4 || currentAction == 5 || currentAction == 6 || currentAction == 21)
            {
                if(key == 16 || key == 2)
                    moveDirX = -6;
                else
                    moveDirX = 6;
            }
        } else
        if(key == 18 || key == 12 || key == 4)
        {
            if(action == 0 || action == 1)
            {
                keyIndex = 0;
                DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, keySequence[keyIndex]);
            } else
            if(action == keySequence[keyIndex] && !keyLocked)
            {
                if(keyIndex + 1 <= 7)
                {
                    if(keySequence[keyIndex + 1] != -1)
                        keyIndex++;
                    else
                        keyIndex = 0;
                } else
                if(keyIndex == 7)
                    keyIndex = 0;
                DisplayConfig.sprites.setNextAction(DisplayConfig.heroLayer, DisplayConfig.heroIndex, keySequence[keyIndex]);
                keyLocked = true;
            }
        } else
        {
            // Any key other than a direction or confirm key clears moveDirX. A direction key
            // outside the steering states leaves it unchanged.
            moveDirX = 0;
        }
        DisplayConfig.dispatchEvent(DisplayConfig.eventKeyHeld, key, DisplayConfig.heroLayer, DisplayConfig.heroIndex);
    }

    /**
     * Per-tick logic for the hero sprite at the given layer and index. It spawns effects on
     * entering a state, runs stage powers, drift, door stops, platform carry, target approach,
     * safe-spot recording, hazard freezing and the right limit, and counts down timers. Exceptions
     * are printed and swallowed, so the rest of the tick is skipped.
     */
    public void updateHero(int layer, int index)
    {
        int strike = 0;
        int dirIndex = -1;
        try
        {
            byte action = DisplayConfig.sprites.getState(layer, index);
            int actionStep = DisplayConfig.sprites.getStep(layer, index);
            // Entry effects fire once per state: when the state changes, or when finishHeroAction
            // cleared actionStarted so the same state can fire again.
            if(lastAction != action || !actionStarted)
            {
                // States 13 to 20 each spawn a type-30 effect on layer 4, with variant equal to
                // the state minus 13, at the hero's centre and facing.
                if(action == 13)
                {
                    dirIndex = 0;
                    strike = 1;
                } else
                if(action == 14)
                {
                    dirIndex = 1;
                    strike = 1;
                } else
                if(action == 15)
                {
                    dirIndex = 2;
                    strike = 1;
                } else
                if(action == 16)
                {
                    dirIndex = 3;
                    strike = 1;
                } else
                if(action == 17)
                {
                    dirIndex = 4;
                    strike = 1;
                } else
                if(action == 18)
                {
                    dirIndex = 5;
                    strike = 1;
                } else
                if(action == 19)
                {
                    dirIndex = 6;
                    strike = 1;
                } else
                if(action == 20)
                {
                    dirIndex = 7;
                    strike = 1;
                }
                if(strike == 1)
                    DisplayConfig.sprites.spawn(4, DisplayConfig.sprites.centerX(layer, index), DisplayConfig.sprites.centerY(layer, index), (short)30, (byte)dirIndex, DisplayConfig.sprites.dir(layer, index), (byte)0, (byte)0, (byte)0, (short)999);
                // States 3, 5 and 32 spawn their effect only when entered at animation step 0.
                if(action == 3 && actionStep == 0)
                    DisplayConfig.sprites.spawn(4, DisplayConfig.sprites.centerX(layer, index), DisplayConfig.sprites.centerY(layer, index), (short)31, (byte)0, DisplayConfig.sprites.dir(layer, index), (byte)0, (byte)0, (byte)0, (short)999);
                if((action == 5 || action == 32) && actionStep == 0)
                    DisplayConfig.sprites.spawn(4, DisplayConfig.sprites.centerX(layer, index), DisplayConfig.sprites.centerY(layer, index), (short)36, (byte)0, DisplayConfig.sprites.dir(layer, index), (byte)0, (byte)0, (byte)0, (short)999);
                // The dash state keeps the spawned effect's index in hitMoveIndex.
                if(action == 2)
                    hitMoveIndex = DisplayConfig.sprites.spawn(4, DisplayConfig.sprites.centerX(layer, index), DisplayConfig.sprites.centerY(layer, index), (short)36, (byte)1, DisplayConfig.sprites.dir(layer, index), (byte)0, (byte)0, (byte)0, (short)999);
                if(action == 11)
                    DisplayConfig.sprites.spawn(4, DisplayConfig.sprites.centerX(layer, index), DisplayConfig.sprites.centerY(layer, index), (short)30, (byte)8, DisplayConfig.sprites.dir(layer, index), (byte)0, (byte)0, (byte)0, (short)999);
                if(action == 30)
                    DisplayConfig.sprites.spawn(4, DisplayConfig.sprites.centerX(layer, index), DisplayConfig.sprites.centerY(layer, index), (short)30, (byte)9, DisplayConfig.sprites.dir(layer, index), (byte)0, (byte)0, (byte)0, (short)999);
                if(action == 38)
                    DisplayConfig.sprites.spawn(4, DisplayConfig.sprites.centerX(layer, index), DisplayConfig.sprites.centerY(layer, index), (short)30, (byte)10, DisplayConfig.sprites.dir(layer, index), (byte)0, (byte)0, (byte)0, (short)999);
                // Entering state 22 spawns an effect 45 pixels above the centre, shifted 5 pixels
                // toward the facing side. With stageIndex 1 it also spawns two layer-6 objects
                // facing directions 2 and 3, plus one more effect. Stages 3 and 4 spawn per tick
                // further down.
                if(action == 22)
                {
                    DisplayConfig.sprites.dir(layer, index);
                    int offsetX = 5;
                    if(DisplayConfig.sprites.dir(layer, index) == 2) { offsetX = -5; }
                    DisplayConfig.sprites.spawn(4, DisplayConfig.sprites.centerX(layer,index) + offsetX, DisplayConfig.sprites.centerY(layer, index) - 45, (short)31, (byte)3, DisplayConfig.sprites.dir(layer, index), (byte)0, (byte)0, (byte)0, (short)999);
                    if(stageIndex == 1)
                    {
                        DisplayConfig.sprites.spawn(6, DisplayConfig.sprites.centerX(layer, index), DisplayConfig.sprites.centerY(layer, index), (short)4, (byte)39, (byte)2, (byte)0, (byte)0, (byte)0, (short)999);
                        DisplayConfig.sprites.spawn(6, DisplayConfig.sprites.centerX(layer, index), DisplayConfig.sprites.centerY(layer, index), (short)4, (byte)39, (byte)3, (byte)0, (byte)0, (byte)0, (short)999);
                        DisplayConfig.sprites.spawn(6, DisplayConfig.sprites.centerX(layer, index), DisplayConfig.sprites.centerY(layer, index), (short)30, (byte)11, DisplayConfig.sprites.dir(layer, index), (byte)0, (byte)0, (byte)0, (short)999);
                    } else
                    if(stageIndex == 2 || stageIndex == 3 || stageIndex == 4)
                    { }
                }
                if(lastAction != action)
                    lastAction = action;
                if(!actionStarted)
                    actionStarted = true;
            }
            // waitTicks is the double-tap window that handleKey opens. It counts from 1 up to 11
            // here and then drops to 0.
            if(waitTicks > 0)
            {
                waitTicks++;
                if(waitTicks > 10)
                    waitTicks = 0;
            }
            // In state 12, the first frame change spawns one effect 30 pixels ahead and 50 pixels
            // up. captureEffect keeps its index, which blocks repeats until resetState or
            // initLevelBlocks clears it.
            if(action == 12 && DisplayConfig.sprites.getFrameChange(layer, index) != 0 && captureEffect == -1)
            {
                if(DisplayConfig.sprites.dir(layer, index) == 2)
                    captureEffect = DisplayConfig.sprites.spawn(4, DisplayConfig.sprites.centerX(layer, index) - 30, DisplayConfig.sprites.centerY(layer, index) - 50, (short)31, (byte)4, DisplayConfig.sprites.dir(layer, index), (byte)0, (byte)0, (byte)0, (short)999);
                else
                    captureEffect = DisplayConfig.sprites.spawn(4, DisplayConfig.sprites.centerX(layer, index) + 30, DisplayConfig.sprites.centerY(layer, index) - 50, (short)31, (byte)4, DisplayConfig.sprites.dir(layer, index), (byte)0, (byte)0, (byte)0, (short)999);
            }
            // roundTicks counts ticks spent in state 22 and resets to 0 in any other state. Layer
            // 1 is held at mode 1 until finishHeroAction sets it back.
            if(action == 22)
            {
                DisplayConfig.sprites.dir(layer, index);
                roundTicks++;
                DisplayConfig.sprites.setMode(1, (byte)1);
                if(stageIndex != 1 && stageIndex != 2)
                {
                    if(stageIndex == 3)
                    {
                        if(roundTicks >= 21)
                        {
                            // Stage 3, from tick 21, repeats a 31-tick cycle. At phases 21, 24, 27
                            // and 30 it spawns a pair of effects 10, 40, 70 and 100 pixels either
                            // side of the hero, 20 pixels below its body. For example, roundTicks
                            // 55 gives phase 24, so the pair lands at centre minus 40 and centre
                            // plus 40.
                            int baseY = DisplayConfig.sprites.centerY(layer, index) + DisplayConfig.sprites.bodyOffsetY(layer, index) + DisplayConfig.sprites.heightOf(layer, index) + 20;
                            int phase = roundTicks % 31;
                            if(phase != 0 && (phase % 21 == 0 || phase % 24 == 0 || phase % 27 == 0 || phase % 30 == 0))
                            {
                                int leftX = DisplayConfig.sprites.centerX(layer, index) - 10;
                                if(phase % 24 == 0)
                                {
                                    leftX -= 30;
                                } else
                                if(phase % 27 == 0)
                                {
                                    leftX -= 60;
                                } else
                                if(phase % 30 == 0)
                                {
                                    leftX -= 90;
                                }
                                DisplayConfig.sprites.spawn(6, leftX, baseY, (short)31, (byte)6, (byte)2, (byte)0, (byte)0, (byte)0, (short)999);
                                int rightX = DisplayConfig.sprites.centerX(layer, index) + 10;
                                if(phase % 24 == 0)
                                {
                                    rightX += 30;
                                } else
                                if(phase % 27 == 0)
                                {
                                    rightX += 60;
                                } else
                                if(phase % 30 == 0)
                                {
                                    rightX += 90;
                                }
                                DisplayConfig.sprites.spawn(6, rightX, baseY, (short)31, (byte)6, (byte)3, (byte)0, (byte)0, (byte)0, (short)999);
                            }
                        }
                    } else
                    if(stageIndex == 4 && roundTicks > 30 && roundTicks % 10 == 0)
                    {
                        for(int slot = 0; slot < DisplayConfig.sprites.objectCount(1); slot++)
                            if(MonsterAi.isOnScreen(1, slot))
                            {
                                DisplayConfig.sprites.spawn(6, DisplayConfig.sprites.centerX(layer, index), DisplayConfig.sprites.top(layer, index), (short)31, (byte)7, (byte)3, (byte)slot, (byte)0, (byte)0, (short)999);
                            }
                    }
                }
            } else
            {
                roundTicks = 0;
            }
            // The check runs before moveCount is reset. So on the first tick in state 0 after more
            // than 35 ticks in state 1, the hero switches to state 3.
            if(action == 0 && moveCount > 35)
                DisplayConfig.sprites.setState(layer, index, (byte)3);
            if(action == 1)
                moveCount++;
            else
                moveCount = 0;
            if((action == 4 || action == 5 || action == 6 || action == 21) && moveDirX != 0)
                DisplayConfig.sprites.setSpeed(layer, index, moveDirX, (byte)DisplayConfig.sprites.dy(layer, index));
            // doorIndex names a layer-0 object and holds for a single tick. If the hero's box,
            // shifted by its x speed, would overlap it while facing it, the hero is placed half
            // its width outside the near edge. The scene is then paused and x speed zeroed.
            if(doorIndex != -1)
            {
                byte dx = (byte)DisplayConfig.sprites.dx(layer, index);
                int heroLeft = DisplayConfig.sprites.left(DisplayConfig.heroLayer, DisplayConfig.heroIndex) + dx;
                int heroTop = DisplayConfig.sprites.top(DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                int heroRight = DisplayConfig.sprites.right(DisplayConfig.heroLayer, DisplayConfig.heroIndex) + dx;
                int heroBottom = DisplayConfig.sprites.bottom(DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                int pendLeft = DisplayConfig.sprites.left(0, doorIndex);
                int pendTop = DisplayConfig.sprites.top(0, doorIndex);
                if(MonsterAi.overlaps(heroLeft, heroRight, heroTop, heroBottom, pendLeft, DisplayConfig.sprites.right(0, doorIndex), pendTop, DisplayConfig.sprites.bottom(0, doorIndex)))
                {
                    if(DisplayConfig.sprites.left(DisplayConfig.heroLayer, DisplayConfig.heroIndex) < DisplayConfig.sprites.left(0, doorIndex))
                    {
                        if(DisplayConfig.sprites.dir(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 3)
                        {
                            DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, DisplayConfig.sprites.left(0, doorIndex) - DisplayConfig.sprites.width(DisplayConfig.heroLayer, DisplayConfig.heroIndex) / 2, DisplayConfig.sprites.centerY(DisplayConfig.heroLayer, DisplayConfig.heroIndex));
                            GameView.scene.isPaused = true;
                            DisplayConfig.sprites.setSpeedX(layer, index, (byte)0);
                        }
                    } else
                    if(DisplayConfig.sprites.dir(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 2)
                    {
                        DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, DisplayConfig.sprites.right(0, doorIndex) + DisplayConfig.sprites.width(DisplayConfig.heroLayer, DisplayConfig.heroIndex) / 2, DisplayConfig.sprites.centerY(DisplayConfig.heroLayer, DisplayConfig.heroIndex));
                        GameView.scene.isPaused = true;
                        DisplayConfig.sprites.setSpeedX(layer, index, (byte)0);
                    }
                }
                doorIndex = -1;
            }
            // While carried, the platform's speed is added to the hero's own. This is why
            // moveHeroStep skips the general collision pass and wall cells are checked here
            // instead.
            if(platformIndex != -1)
            {
                DisplayConfig.sprites.setSpeed(layer, index, (byte)(DisplayConfig.sprites.dx(layer, index) + DisplayConfig.sprites.dx(objectLayer, platformIndex)), (byte)(DisplayConfig.sprites.dy(layer, index) + DisplayConfig.sprites.dy(objectLayer, platformIndex)));
                int dxNow = DisplayConfig.sprites.dx(layer, index);
                DisplayConfig.sprites.dy(layer, index);
                int hitLeft = DisplayConfig.sprites.hitLeft(layer, index);
                int hitRight = DisplayConfig.sprites.hitRight(layer, index);
                int hitTop = DisplayConfig.sprites.hitTop(layer, index);
                // Snap against 16-pixel wall cells when the carried movement would enter one
                if(dxNow < 0 && Collision.isBlocked(hitLeft + dxNow, hitTop, 4))
                {
                    // Places the hitbox edge just past the wall cell's right side. For example,
                    // hitLeft 37 gives (37 / 16 + 1) * 16 = 48, so x becomes 48 minus bodyOffsetX
                    // plus 1.
                    DisplayConfig.sprites.setPosition(layer, index, (hitLeft / 16 + 1) * 16 - DisplayConfig.sprites.bodyOffsetX(layer, index) + 1, DisplayConfig.sprites.centerY(layer, index));
                    dxNow = 0;
                }
                // Mirrors the left case against the cell's left edge. For example, hitRight 70
                // gives 70 / 16 * 16 = 64, minus width, minus bodyOffsetX, minus 1.
                if(dxNow > 0 && Collision.isBlocked(hitRight + dxNow, hitTop, 8))
                    DisplayConfig.sprites.setPosition(layer, index, hitRight / 16 * 16 - DisplayConfig.sprites.width(layer, index) - DisplayConfig.sprites.bodyOffsetX(layer, index) - 1, DisplayConfig.sprites.centerY(layer, index));
            }
            // actionMode 0 walks the hero to a point 60 pixels in front of the target on the side
            // it faces, with 10 pixels of tolerance on the far side. Arriving snaps the hero there
            // facing the target and starts the key-prompt phase.
            if(actionMode != -1)
            {
                if(actionMode == 0)
                {
                    int heroCenterX = DisplayConfig.sprites.centerX(layer, index);
                    int targetX = DisplayConfig.sprites.centerX(1, actionTarget);
                    DisplayConfig.sprites.dir(layer, index);
                    byte targetDir = DisplayConfig.sprites.dir(1, actionTarget);
                    int threshold;
                    if(targetDir == 2)
                        threshold = DisplayConfig.sprites.centerX(1, actionTarget) - 60;
                    else
                        threshold = DisplayConfig.sprites.centerX(1, actionTarget) + 60;
                    // Example: a target at x 300 facing direction 2 gives threshold 240. A hero at
                    // 200 is left of 230, so it walks in direction 3. A hero at 235 is inside the
                    // band, so it snaps to 240 facing direction 3.
                    if(heroCenterX < threshold && targetDir == 3 || heroCenterX < threshold - 10 && targetDir == 2 || heroCenterX > threshold && targetDir == 2 || heroCenterX > threshold + 10 && targetDir == 3)
                    {
                        if(heroCenterX < threshold && targetDir == 3 || heroCenterX < threshold - 10 && targetDir == 2)
                            dirIndex = 3;
                        else
                        if(heroCenterX > threshold && targetDir == 2 || heroCenterX > threshold + 10 && targetDir == 3)
                            dirIndex = 2;
                        // The walk state is set only when idle or walking the wrong way, so an
                        // ongoing walk is not restarted each tick.
                        if(DisplayConfig.sprites.getState(layer, index) == 0 || DisplayConfig.sprites.getState(layer, index) == 1 && DisplayConfig.sprites.dir(layer, index) != dirIndex)
                            DisplayConfig.sprites.setState(layer, index, (byte)1, (byte)dirIndex);
                    } else
                    {
                        int newDir;
                        if(heroCenterX < targetX)
                            newDir = 3;
                        else
                            newDir = 2;
                        DisplayConfig.sprites.setPosition(layer, index, threshold, DisplayConfig.sprites.centerY(layer, index));
                        DisplayConfig.sprites.setState(layer, index, (byte)0, (byte)newDir);
                        actionMode = 1;
                    }
                }
            }
            // In states 0, 1 and 2, with terrain 1 one pixel under both bottom corners, the hero's
            // centre is saved. updateFreeze returns the hero here on freeze tick 10.
            if((action == 0 || action == 1 || action == 2) && DisplayConfig.view.getTerrain(DisplayConfig.sprites.left(DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.bottom(DisplayConfig.heroLayer, DisplayConfig.heroIndex) + 1) == 1 && DisplayConfig.view.getTerrain(DisplayConfig.sprites.right(DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.bottom(DisplayConfig.heroLayer, DisplayConfig.heroIndex) + 1) == 1)
            {
                savedX = DisplayConfig.sprites.centerX(DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                savedY = DisplayConfig.sprites.centerY(DisplayConfig.heroLayer, DisplayConfig.heroIndex);
            }
            // Terrain 5 under the left foot slows scrolling to 1, starts the freeze and deals 5
            // damage with hit type 0.
            if(DisplayConfig.view.getTerrain(DisplayConfig.sprites.left(DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.bottom(DisplayConfig.heroLayer, DisplayConfig.heroIndex) + 1) == 5)
            {
                DisplayConfig.view.setScrollStep(1, 1);
                isFreezing = true;
                damageHero(0, 5);
            }
            // An overlay right limit of -1 means no limit. Otherwise x speed is cut when the next
            // step would carry the right edge past it.
            if(GameView.overlay.getRightLimit() != -1 && DisplayConfig.sprites.right(layer, index) + DisplayConfig.sprites.dx(layer, index) > GameView.overlay.getRightLimit())
                DisplayConfig.sprites.setSpeedX(layer, index, (byte)0);
            // Both timers tick down once per updateHero call. A shield makes dashes free, and a
            // stun stops drawCombo's comboTimer from running down.
            if(shieldTicks > 0)
                shieldTicks--;
            if(stunTicks > 0)
                stunTicks--;
        }
        catch(Exception e1)
        {
            System.out.println((new StringBuffer()).append("HeroMove:").append(e1.toString()).toString());
        }
    }

    /**
     * Returns damage for the hero's current state: a base by state plus random.nextInt() % 3,
     * which lies between -2 and 2, with a floor of 1. For example, state 19 has base 4 and a roll
     * of -2 gives 2. An unlisted state has base 0, so a roll of -1 is raised to 1.
     */
    public int rollDamage()
    {
        int damage = 0;
        switch(DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex))
        {
        default:
            break;

        case 2:
            damage = 2;
            break;

        case 13:
        case 14:
        case 15:
        case 16:
            damage = 10;
            break;

        case 17:
            damage = 15;
            break;

        case 18:
            damage = 20;
            break;

        case 11:
            damage = 10;
            break;

        case 19:
            damage = 4;
            break;

        case 20:
            damage = 30;
            break;

        case 30:
            damage = 10;
            break;
        }
        int total = damage + random.nextInt() % 3;
        if(total <= 0)
            total = 1;
        return total;
    }

    /**
     * Applies damage to the hero unless it is in state 22 or already dead. It shows the number and
     * a hit effect, switches to state 8 or 9 for hit types 0 and 1, and handles HP reaching zero.
     */
    public void damageHero(int hitType, int damage)
    {
        if(DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 22)
            return;
        if(isDead)
            return;
        // The floating number is placed relative to Constants.originX and originY, while the hit
        // effect uses raw sprite coordinates. The effect variant is 0 or 1 at random.
        GameView.addNumber((short)damage, DisplayConfig.sprites.centerX(DisplayConfig.heroLayer, DisplayConfig.heroIndex) - Constants.originX(), DisplayConfig.sprites.getHeadY(DisplayConfig.heroLayer, DisplayConfig.heroIndex) - Constants.originY(), 0);
        DisplayConfig.sprites.spawn(4, DisplayConfig.sprites.centerX(DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.getHeadY(DisplayConfig.heroLayer, DisplayConfig.heroIndex), (short)45, (byte)(0 + Math.abs(random.nextInt() % 2)), (byte)3, (byte)0, (byte)0, (byte)0, (short)999);
        if(hitType == 0)
            DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)8);
        else
        if(hitType == 1)
            DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)9);
        hpCurrent -= damage;
        // HP is refilled whenever it drops to 0 or below. Below scene 12 nothing else happens.
        // From scene 12 on, the menu decides between starting the death animation, offering a
        // revive when revive items exist, or releasing keys and selecting HUD item (0, 6).
        if(hpCurrent <= 0)
        {
            if(DisplayConfig.stage.getSceneId() < 12)
            {
                hpCurrent = hpMax;
                return;
            }

            hpCurrent = hpMax;
            if(MenuScreen.menu == MenuScreen.parent)
            {
                if(isDead)
                    return;

                DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)9);
                isDead = true;
                // deathTimer 1 is what makes drawGameOver start closing its bars.
                // updateAchievement also checks it and ignores events once it is above 0.
                deathTimer = 1;
            }
            else
            {
                if(GameView.hud.reviveItemCount() > 0)
                {
                    GameView.hud.openRevivePrompt();
                    return;
                }
                GameView.controller.releaseKeys();
                GameView.hud.selectItem(0, 6);
            }
        }
    }

    /**
     * Maps actionPhase 0 to 9 to the key the player must press next during the key-prompt phase.
     * Any other phase gives -1.
     */
    public int queueActionKey()
    {
        if(actionPhase == 0)
            return 5;
        if(actionPhase == 1)
            return 6;
        if(actionPhase == 2)
            return 14;
        if(actionPhase == 3)
            return 7;
        if(actionPhase == 4)
            return 16;
        if(actionPhase == 5)
            return 18;
        if(actionPhase == 6)
            return 17;
        if(actionPhase == 7)
            return 8;
        if(actionPhase == 8)
            return 15;
        if(actionPhase == 9)
            return 9;
        return -1;
    }

    /**
     * While a dialogue is open it draws the frame, the laid-out text and the soft keys. If the
     * object has gone, with portalIndex -1, it closes the dialogue instead of drawing.
     */
    public void drawObjectDialogue(GraphicsCanvas canvas)
    {
        if(portalState != -1)
            if(portalIndex == -1)
            {
                portalState = -1;
            } else
            {
                GameView.hud.uiSprites.drawFrameSlots(canvas, 0, 50, 100, Constants.screenWidth() - 100, 60);
                canvas.setColorRgb(255, 255, 255);
                dialogueText.layoutPage(canvas, 60, 110);
                GameView.hud.paintSoftKeys(canvas);
            }
    }

    /**
     * Runs the confirmed action of the object whose dialogue is open. Type 32 consumes one item 74
     * to switch the object to state 1, or shows message 57 without it. Type 54 saves and closes
     * the shop. Types 50 to 53 raise hasEvent. Other types do nothing.
     */
    public void runObjectAction()
    {
        int type = DisplayConfig.sprites.getType(objectLayer, portalIndex);
        DisplayConfig.sprites.getState(objectLayer, portalIndex);
        if(type == 32)
        {
            if(GameView.hud.bag.getTotalOf(74) > 0)
            {
                GameView.hud.bag.takeItems(74, 1);
                DisplayConfig.sprites.setState(objectLayer, portalIndex, (byte)1);
            } else
            {
                GameView.hud.showMessage((byte)57, null);
            }

            return;
        }
        if(type == 54)
        {
            // saveGame writes the current stats and the hero's current position, and loadGame puts
            // the hero back there.
            saveGame();
            GameView.hud.shopPage = 0;
            GameView.hud.closeShop();
            GameView.hud.showMessage((byte)56, null);
            return;
        }

        if(type == 50 || type == 51 || type == 52 || type == 53)
            hasEvent = true;
    }

    /**
     * Prepares the interaction for the object at portalIndex and returns the new portalState. It
     * returns 0 when text was laid out and waits for a confirm, and -1 when the object acted at
     * once. Exceptions are printed and 0 is returned.
     */
    public byte openObjectDialogue()
    {
        try
        {
            int type = DisplayConfig.sprites.getType(objectLayer, portalIndex);
            // Type 62 opens the shop directly: GameView.state 2, monster rage 1, and no dialogue.
            if(type == 62)
            {
                GameView.state = 2;
                MonsterAi.setRage((byte)1);
                GameView.hud.shopOpen = true;
                return -1;
            }
            if(type == 33)
            {
                return -1;
            }
            if(type == 32)
            {
                dialogueText.clearText();
                dialogueText.setText(GameView.hud.getText(54), Constants.screenWidth() - 120, 80, false, 2);
                return 0;
            }
            // Outside scene 12, types 50 to 53 fire event 12 at once. In scene 12 the object's own
            // parameter becomes eventState, and its text is entry 67 plus its variant, joined with
            // entry 77.
            if(type == 50 || type == 51 || type == 52 || type == 53)
            {
                if(DisplayConfig.stage.getSceneId() != 12)
                {
                    eventState = 12;
                    hasEvent = true;
                    return -1;
                }

                eventState = DisplayConfig.sprites.objectParam(objectLayer, portalIndex);
                dialogueText.clearText();
                dialogueText.setText(GameView.hud.concatText(GameView.hud.getText(67 + DisplayConfig.sprites.objectVariant(objectLayer, portalIndex)), GameView.hud.getText(77)), Constants.screenWidth() - 120, 80, false, 2);
                return 0;
            }
            if(type == 54)
            {
                dialogueText.clearText();
                dialogueText.setText(GameView.hud.getText(55), Constants.screenWidth() - 120, 80, false, 2);
                return 0;
            }
            // Types 56 and 57 are chests of kind 0 and 1. The object's parameter is the chest slot
            // and its variant is the item id. One item is given and the object is set to state 2,
            // the same state initLevelBlocks restores for opened chests.
            if(type == 56)
            {
                DisplayConfig.sprites.setState(objectLayer, portalIndex, (byte)2);
                openChest(DisplayConfig.sprites.objectParam(objectLayer, portalIndex), 0, DisplayConfig.sprites.objectVariant(objectLayer, portalIndex), 1);
                return -1;
            }
            if(type == 57)
            {
                DisplayConfig.sprites.setState(objectLayer, portalIndex, (byte)2);
                openChest(DisplayConfig.sprites.objectParam(objectLayer, portalIndex), 1, DisplayConfig.sprites.objectVariant(objectLayer, portalIndex), 1);
                return -1;
            } else
            {
                // Any other type returns 0 without new text, so the dialogue shows whatever
                // dialogueText last held.
                return 0;
            }
        }
        catch(Exception e1)
        {
            System.out.println((new StringBuffer()).append("SetObjectString:").append(e1.toString()).toString());
        }
        return 0;
    }

    /**
     * Adds a positive or negative amount and clamps the result to between 0 and energyMax. For
     * example, 90 plus 30 with a maximum of 100 gives 100, and 10 minus 30 gives 0.
     */
    public void addEnergy(int amount)
    {
        energyCurrent += amount;
        if(energyCurrent < 0)
            energyCurrent = 0;
        else
        if(energyCurrent > energyMax)
            energyCurrent = energyMax;
    }

    /**
     * Clears the opened flag only for chests whose kind is 0. Kind-1 chests keep their flag across
     * calls.
     */
    public void initChests()
    {
        try
        {
            for(int i = 0; i < tableSize; i++)
                if(chestTable[i][1] == 0)
                    chestTable[i][0] = 0;

        }
        catch(Exception e1)
        {
            System.out.println((new StringBuffer()).append("InitBX:").append(e1.toString()).toString());
        }
    }

    /**
     * Marks a chest slot opened with its kind, shows message 99 with the item's name, and adds the
     * items to the bag. slot must be below tableSize, 50, or the array write throws.
     */
    public void openChest(int slot, int kind, int itemId, int count)
    {
        chestTable[slot][0] = 1;
        chestTable[slot][1] = (byte)kind;
        GameView.hud.showMessage((byte)99, GameView.hud.concatText(GameView.hud.getText(53), DataStore.getBlob(itemId, 1)));
        GameView.hud.bag.addItems(itemId, count);
    }

    /**
     * Prepares a newly loaded level. Chests already recorded as opened are shown in state 2, and
     * per-level indices, the key-prompt phase, rage, HUD and combo are all reset. The hero returns
     * to state 0.
     */
    public void initLevelBlocks()
    {
        try
        {
            for(int i = 0; i < DisplayConfig.sprites.objectCount(0); i++)
            {
                if(DisplayConfig.sprites.isRemoved(0, i))
                    continue;
                int type = DisplayConfig.sprites.getType(0, i);
                byte slot = DisplayConfig.sprites.objectParam(0, i);
                // The object's parameter indexes chestTable, so every chest object must carry a
                // slot number below tableSize.
                if(type == 56)
                {
                    if(chestTable[slot][0] == 1)
                        DisplayConfig.sprites.setState(0, i, (byte)2);
                } else
                if(type == 57 && chestTable[slot][0] == 1)
                    DisplayConfig.sprites.setState(0, i, (byte)2);
            }

            captureEffect = -1;
            hitMoveIndex = -1;
            comboCount = 0;
            capturedIndex = -1;
            portalIndex = -1;
            platformIndex = -1;
            flagCount = 0;
            // Below scene 12, the confirm sequence is extended with states 17 to 20, so it runs
            // eight steps before wrapping. Otherwise entries 4 to 7 keep whatever they held.
            if(DisplayConfig.stage.getSceneId() < 12)
            {
                keySequence[4] = 17;
                keySequence[5] = 18;
                keySequence[6] = 19;
                keySequence[7] = 20;
            }
            actionMode = -1;
            actionCount = 0;
            actionPhase = 0;
            actionTarget = -1;
            bossPhase = 0;
            portalIndex = -1;
            portalState = -1;
            MonsterAi.setRage((byte)0);
            GameView.hud.resetLevel();
            roundTicks = 0;
            comboTimer = 0;
            scoreCurrent = 0;
            DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)0);
        }
        catch(Exception e1)
        {
            System.out.println((new StringBuffer()).append("InitLevelBX:").append(e1.toString()).toString());
        }
    }

    /**
     * Counts one combo hit, or ten in bonus mode, and restarts the 60-tick combo timer. It credits
     * comboPoints on crossing a hundred and, from scene 13 on, raises stageIndex as score
     * thresholds are met.
     */
    public void addHit()
    {
        comboTimer = 60;
        if(GameView.hud.getBonusMode() == 1)
        {
            scoreCurrent += 10;
        } else
        {
            // A combo starting from 0 resets frameIndex, so drawCombo replays the badge frames
            // from the first.
            if(scoreCurrent == 0)
                frameIndex = 0;
            scoreCurrent++;
        }
        if(blinkTimer <= 0)
            blinkTimer = 9;
        // Compares hundreds digits, so comboScore grows by comboPoints when the combo passes 100,
        // 200 and so on. For example, a bonus hit taking 95 to 105 adds 15.
        if(lastScore / 100 < scoreCurrent / 100)
            comboScore += comboPoints;
        lastScore = scoreCurrent;
        if(DisplayConfig.stage.getSceneId() < 13)
            return;
        // Every 40 hits unlocks the next hero slot that has been filled
        if(stageIndex < 1 && scoreCurrent >= 40 && heroSlots[0] > -1)
            stageIndex = 1;
        else
        if(stageIndex < 2 && scoreCurrent >= 80 && heroSlots[1] > -1)
            stageIndex = 2;
        else
        if(stageIndex < 3 && scoreCurrent >= 120 && heroSlots[2] > -1)
            stageIndex = 3;
        else
        if(stageIndex < 4 && scoreCurrent >= 160 && heroSlots[3] > -1)
            stageIndex = 4;
        if(stageIndex > 4 && heroSlots[3] > -1)
            stageIndex = 4;
    }

    /**
     * Draws the combo badge and digits near the right edge and runs the combo timers once per
     * call. When the timer runs out it records the best combo, reports it as achievement row 11,
     * and clears the combo.
     */
    public void drawCombo(GraphicsCanvas canvas)
    {
        int baseX = DisplayConfig.screenWidth - 60;
        int baseY = 80;
        int spacing = 15;
        if(blinkTimer > 0)
            blinkTimer--;
        // Nothing is drawn once comboTimer is 0. A stun keeps the timer from falling, so the combo
        // stays alive.
        if(comboTimer > 0)
        {
            if(stunTicks <= 0)
                comboTimer--;
            if(frameIndex < 5)
                frameIndex++;
            DisplayConfig.drawSprite(canvas, 66, frameTable[frameIndex / 2], baseX, baseY, false);
            // Digits are right-aligned: with spacing 15 the first digit starts at baseX + 17 - 15
            // * length, plus 2. For example, 123 puts its digits at baseX - 26, - 11 and + 4. They
            // are shaken sideways by blinkTimer % 3, alternating direction on even and odd ticks.
            String digits = String.valueOf(scoreCurrent);
            int digitX = baseX + 17 - spacing * digits.length();
            int digitY = baseY - 18;
            for(int pos = 0; pos < digits.length(); pos++)
            {
                if(blinkTimer % 2 == 0)
                    DisplayConfig.drawSprite(canvas, 66, 20 + Integer.parseInt(digits.substring(pos, pos + 1)), digitX + spacing * pos + 2 + blinkTimer % 3, digitY - 3, false);
                else
                    DisplayConfig.drawSprite(canvas, 66, 20 + Integer.parseInt(digits.substring(pos, pos + 1)), digitX + spacing * pos + 2 - blinkTimer % 3, digitY - 3, false);
            }
            // Rows 10 and 11 in updateAchievement take this best score as their current value.
            if(comboTimer == 0)
            {
                if(scoreCurrent > bestScore)
                    bestScore = scoreCurrent;
                lastScore = 0;
                GameView.scene.updateAchievement(11, -1, bestScore);
                scoreCurrent = 0;
            }
        }
    }

    /**
     * Clears progress and done flags and sets each row's target and matching id. Rows 10 to 14 get
     * id -1 and are reached by row number rather than by id.
     */
    public void initAchievementTable()
    {
        for(int i = 0; i < 15; i++)
        {
            achievementTable[i][0] = 0;
            achievementTable[i][1] = 0;
            switch(i)
            {
            case 0:
                achievementTable[i][2] = 100;
                achievementTable[i][3] = 63;
                break;

            case 1:
                achievementTable[i][2] = 20;
                achievementTable[i][3] = 64;
                break;

            case 2:
                achievementTable[i][2] = 50;
                achievementTable[i][3] = 65;
                break;

            case 3:
                achievementTable[i][2] = 150;
                achievementTable[i][3] = 60;
                break;

            case 4:
                achievementTable[i][2] = 70;
                achievementTable[i][3] = 61;
                break;

            case 5:
                achievementTable[i][2] = 40;
                achievementTable[i][3] = 69;
                break;

            case 6:
                achievementTable[i][2] = 60;
                achievementTable[i][3] = 29;
                break;

            case 7:
                achievementTable[i][2] = 30;
                achievementTable[i][3] = 68;
                break;

            case 8:
                achievementTable[i][2] = 1;
                achievementTable[i][3] = 47;
                break;

            case 9:
                achievementTable[i][2] = 1;
                achievementTable[i][3] = 46;
                break;

            case 10:
                achievementTable[i][2] = 100;
                achievementTable[i][3] = -1;
                break;

            case 11:
                achievementTable[i][2] = 200;
                achievementTable[i][3] = -1;
                break;

            case 12:
                achievementTable[i][2] = 100;
                achievementTable[i][3] = -1;
                break;

            case 13:
                achievementTable[i][2] = 200;
                achievementTable[i][3] = -1;
                break;

            case 14:
                achievementTable[i][2] = 1;
                achievementTable[i][3] = -1;
                break;

            default:
                break;
            }
        }
    }

    /**
     * Records progress for an achievement and, on first completion, grants its stat reward and
     * shows message type 120. That message type also blocks hero input. Events are ignored during
     * the death animation and below scene 12.
     */
    public void updateAchievement(int index, int id, int amount)
    {
        int reached = 0;
        int allDone = 1;
        int row = index;
        short[] text = null;
        short[] separator = {35, 114};
        if(deathTimer > 0)
            return;
        if(DisplayConfig.stage.getSceneId() < 12)
            return;
        // For rows 0 to 9, index is the last row searched. The first row from 0 to index whose id
        // matches gets the amount added, and a hit on its target makes that row the one rewarded.
        // With no match, nothing changes.
        if(row <= 9)
        {
            for(int entry = 0; entry <= row; entry++)
            {
                if(achievementTable[entry][3] == id)
                {
                    achievementTable[entry][1] += amount;
                    if(achievementTable[entry][1] >= achievementTable[entry][2])
                    {
                        reached = 1;
                        row = entry;
                    }
                    break;
                }
            }
        } else
        if(row <= 11)
        {
            // Rows 10 and 11 hold the latest value rather than a running total
            int firstReached = 0;
            // Both rows take the latest value, not a sum. Row 10 unlocks at 100 and row 11 at 200.
            // Each gives one attack point once, and when both unlock in the same call their texts
            // are joined.
            achievementTable[10][1] = (short)amount;
            if(achievementTable[10][0] == 0 && achievementTable[10][1] >= achievementTable[10][2])
            {
                achievementTable[10][0] = 1;
                attackPower++;
                reached = 1;
                text = buildAchievementText(GameView.hud.getText(52), GameView.hud.getText(14), GameView.hud.getText(29), 114);
                firstReached = 1;
                row = 10;
            }
            achievementTable[11][1] = (short)amount;
            if(achievementTable[11][1] >= achievementTable[11][2] && achievementTable[11][0] == 0)
            {
                achievementTable[11][0] = 1;
                attackPower++;
                reached = 1;
                if(firstReached == 1)
                    text = GameView.hud.concatText(text, separator);
                text = GameView.hud.concatText(text, buildAchievementText(GameView.hud.getText(52), GameView.hud.getText(15), GameView.hud.getText(30), 114));
                row = 11;
            }
        } else
        if(row <= 13)
        {
            achievementTable[row][1] += amount;
            if(achievementTable[row][1] >= achievementTable[row][2])
                reached = 1;
        }
        // For rows other than 10 and 11, reaching the target counts only the first time. The done
        // flag is set, or reached is cleared if it was already set, so a reward is never repeated.
        if((row <= 9 || row > 11) && reached == 1)
        {
            if(achievementTable[row][0] == 0)
                achievementTable[row][0] = 1;
            else
                reached = 0;
        }
        if(reached == 1)
        {
            // Completion is judged over rows 0 to 13 only.
            for(int entry = 0; entry < 14; entry++)
            {
                if(achievementTable[entry][0] == 0)
                {
                    allDone = 0;
                    break;
                }
            }
            // Rewards: rows 0 to 3 raise energyMax by 5, rows 4 to 7 raise speed by 1, row 8
            // raises speed and attack by 1, row 9 raises both by 2, and rows 12 and 13 raise
            // attack by 1.
            if(row <= 3)
                energyMax += 5;
            else
            if(row <= 7)
                speedStat++;
            else
            if(row <= 8)
            {
                speedStat++;
                attackPower++;
            } else
            if(row <= 9)
            {
                speedStat += 2;
                attackPower += 2;
            } else
            if(row > 11 && row <= 13)
                attackPower++;
            // Row r uses name text 4 + r and description 19 + r. Rows 10 and 11 built the same
            // entries, 14 and 29 and 15 and 30, above. The all-done bonus uses 18 and 33, which is
            // row 14's pair.
            if(row <= 9 || row > 11)
                text = buildAchievementText(GameView.hud.getText(52), GameView.hud.getText(4 + row), GameView.hud.getText(19 + row), 114);
            if(allDone == 1)
            {
                short[] joined = GameView.hud.concatText(text, separator);
                text = GameView.hud.concatText(joined, buildAchievementText(GameView.hud.getText(52), GameView.hud.getText(18), GameView.hud.getText(33), 114));
                speedStat += 3;
                attackPower += 3;
                energyMax += 30;
                heroClass = 14;
            } else
            {
                heroClass = (byte)row;
            }
            System.out.println((new StringBuffer()).append("Hero=======================").append(heroClass).toString());
            GameView.hud.showMessage((byte)120, text);
        }
    }

    /**
     * Builds a message from the title joined with the name, then a separator, then the part of the
     * description after the first marker value. The description must contain the marker, or
     * indexAfter returns -1 and subArray reads outside the array.
     */
    public short[] buildAchievementText(short[] title, short[] name, short[] description, int marker)
    {
        short[] separator = {35, 114};
        short[] head = GameView.hud.concatText(title, name);
        short[] tail = subArray(description, indexAfter(description, marker));
        short[] body = GameView.hud.concatText(separator, tail);
        return GameView.hud.concatText(head, body);
    }

    /**
     * Copies source from start to its end. start equal to the length gives an empty array.
     */
    public short[] subArray(short[] source, int start)
    {
        int length = source.length - start;
        short[] result = new short[length];
        for(int pos = 0; pos < length; pos++)
            result[pos] = source[start + pos];
        return result;
    }

    /**
     * Returns the position just after the first match. For example, {5, 114, 7} searched for 114
     * gives 2. With no match it returns -1.
     */
    public int indexAfter(short[] source, int value)
    {
        int notFound = -1;
        for(int pos = 0; pos < source.length; pos++)
            if(source[pos] == value)
                return pos + 1;
        return notFound;
    }

    /**
     * Writes the hero's stats, the achievement and chest tables, the hero slots, the combo and
     * score fields, the scene, the position and the category scores into the store named by
     * SAVE_KEY, then saves the bag and its slots. loadGame must read the same fields with the same
     * widths in the same order, and any field added here needs the same change there.
     */
    public void saveGame()
    {
        RecordStorage.createStore(SAVE_KEY, SAVE_SIZE);
        RecordStorage.writeShort(hpCurrent);
        RecordStorage.writeShort(hpMax);
        RecordStorage.writeShort(energyCurrent);
        RecordStorage.writeShort(energyMax);
        RecordStorage.writeByte(attackPower);
        RecordStorage.writeByte(defensePower);
        RecordStorage.writeByte(speedStat);
        RecordStorage.writeByte(luckStat);
        RecordStorage.writeByte(stageIndex);
        RecordStorage.writeByte(equipSlot);
        for(int i = 0; i < 15; i++)
            for(int j = 0; j < 4; j++)
                RecordStorage.writeShort(achievementTable[i][j]);

        for(int i = 0; i < tableSize; i++)
            for(int j = 0; j < 2; j++)
                RecordStorage.writeByte(chestTable[i][j]);

        for(int i = 0; i < heroSlots.length; i++)
        {
            RecordStorage.writeByte(heroSlots[i]);
            System.out.println((new StringBuffer()).append("mHeroBSList=i").append(i).append(",Value=").append(heroSlots[i]).toString());
        }
        RecordStorage.writeShort(scoreCurrent);
        RecordStorage.writeByte(comboTimer);
        RecordStorage.writeShort(bestScore);
        RecordStorage.writeByte(coinCount);
        RecordStorage.writeShort(shieldTicks);
        RecordStorage.writeShort(stunTicks);
        // The scene id written here is read back by loadGame into eventState.
        RecordStorage.writeByte(DisplayConfig.stage.getSceneId());
        RecordStorage.writeInt(DisplayConfig.sprites.centerX(DisplayConfig.heroLayer, DisplayConfig.heroIndex));
        RecordStorage.writeInt(DisplayConfig.sprites.centerY(DisplayConfig.heroLayer, DisplayConfig.heroIndex));
        RecordStorage.writeShort(maxLevel);
        RecordStorage.writeByte(bonusCount);
        RecordStorage.writeInt(bonusKeyA);
        RecordStorage.writeInt(killScore);
        RecordStorage.writeInt(captureScore);
        RecordStorage.writeInt(bossScore);
        RecordStorage.writeInt(portalScore);
        RecordStorage.writeInt(comboScore);
        RecordStorage.writeByte(heroClass);
        RecordStorage.closeStore();
        GameView.hud.bag.saveBag(0);
        GameView.hud.bag.saveSlots(0);
    }

    /**
     * Restores everything saveGame wrote and moves the hero to the saved centre. If the store
     * cannot be opened it returns early, leaving every field as initGame set it. The hero must
     * already be spawned, as initGame ensures.
     */
    public void loadGame()
    {
        if(!RecordStorage.openStore(SAVE_KEY))
            return;
        hpCurrent = RecordStorage.readShort();
        hpMax = RecordStorage.readShort();
        energyCurrent = RecordStorage.readShort();
        energyMax = RecordStorage.readShort();
        attackPower = RecordStorage.readByte();
        defensePower = RecordStorage.readByte();
        speedStat = RecordStorage.readByte();
        luckStat = RecordStorage.readByte();
        stageIndex = RecordStorage.readByte();
        equipSlot = RecordStorage.readByte();
        for(int i = 0; i < 15; i++)
            for(int j = 0; j < 4; j++)
                achievementTable[i][j] = RecordStorage.readShort();

        for(int i = 0; i < tableSize; i++)
            for(int j = 0; j < 2; j++)
                chestTable[i][j] = RecordStorage.readByte();

        for(int i = 0; i < heroSlots.length; i++)
        {
            heroSlots[i] = RecordStorage.readByte();
            System.out.println((new StringBuffer()).append("mHeroBSList=i").append(i).append(",Value=").append(heroSlots[i]).toString());
        }
        scoreCurrent = RecordStorage.readShort();
        comboTimer = RecordStorage.readByte();
        bestScore = RecordStorage.readShort();
        coinCount = RecordStorage.readByte();
        shieldTicks = RecordStorage.readShort();
        stunTicks = RecordStorage.readShort();
        eventState = RecordStorage.readByte();
        loadedX = RecordStorage.readInt();
        loadedY = RecordStorage.readInt();
        maxLevel = RecordStorage.readShort();
        bonusCount = RecordStorage.readByte();
        bonusKeyA = RecordStorage.readInt();
        killScore = RecordStorage.readInt();
        captureScore = RecordStorage.readInt();
        bossScore = RecordStorage.readInt();
        portalScore = RecordStorage.readInt();
        comboScore = RecordStorage.readInt();
        heroClass = RecordStorage.readByte();
        RecordStorage.closeStore();
        ShopScreen.dataLoaded = true;
        DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, loadedX, loadedY);
    }

    public static final byte NONE_STATE = 0;
    public static final byte STATE_ONE = 1;
    public static final byte STATE_TWO = 2;
    public static final byte STATE_THREE = 3;
    public static final byte STATE_FOUR = 4;
    public static final byte STATE_FIVE = 5;

    /**
     * Size passed to createStore for the save record.
     */
    private static final short SAVE_SIZE = 300;
    public static final byte ACTION_LIMIT = 10;
    /**
     * Store name shared by saveGame and loadGame.
     */
    public static final String SAVE_KEY = "djsave";
    public static final byte TURN_LIMIT = 30;
    public static final byte HOLD_LIMIT = 60;
    public static final byte keyCodeD = 10;
    public static final byte HP_LIMIT = 100;
    public static final byte ENERGY_LIMIT = 80;
    /**
     * Horizontal speed set by keyHeld, either -6, 6 or 0, which updateHero applies while the hero
     * is in states 4, 5, 6 or 21.
     */
    public static byte moveDirX = 0;
    public static byte moveDirY = 0;
    public static byte platformRelease = -1;
    public static int moveCount = 0;
    /**
     * Double-tap window: 0 when closed, otherwise the ticks since the first tap, counted up by
     * updateHero.
     */
    public static int waitTicks = 0;
    public static int lastKey = 0;
    /**
     * Sprite index of the single state-12 effect, or -1 when none has been spawned since the last
     * reset.
     */
    public static int captureEffect = -1;
    public static int hitMoveIndex = -1;
    public static int comboCount = 0;
    public static int capturedIndex = -1;
    public static int idleTicks = 0;
    public static int stepCount = 0;
    public static final byte dirNone = 0;
    public static final byte dirRight = 1;
    public static final byte dirUp = 0;
    public static final byte dirDown = 1;
    public static final byte dirLeft = 2;
    public static final byte dirMax = 3;
    /**
     * -1 for no scripted action, 0 while updateHero walks the hero to actionTarget, and 1 while
     * handleKey checks key prompts.
     */
    public static byte actionMode = -1;
    /**
     * Correct prompts so far. handleKey also uses it to pick hero state 13 plus this count.
     */
    public static byte actionCount = 0;
    public static int actionPhase = 0;
    public static int actionTarget = -1;
    /**
     * Selects how many correct prompts end the phase: 4, 6 or 8 for values 0, 1 or 2.
     */
    public static int bossPhase = 0;
    /**
     * Ticks spent in state 22, which time the stage 3 and stage 4 spawns.
     */
    public static byte roundTicks = 0;
    private Random random = new Random();
    /**
     * Index on objectLayer of the object the hero can interact with, or -1. portalState is -1
     * while no dialogue is open and 0 while one waits for a confirm.
     */
    public static int portalIndex = -1;
    public static int portalState = -1;
    public byte objectLayer = 0;
    /**
     * Index on objectLayer of the platform carrying the hero, or -1. While it is set, updateHero
     * adds the platform's speed and moveHeroStep skips collision.
     */
    public int platformIndex = -1;
    /**
     * Cleared by finishHeroAction so updateHero runs its entry effects again even if the state
     * number has not changed.
     */
    private boolean actionStarted = false;
    /**
     * Last centre recorded on solid ground, where updateFreeze puts the hero back.
     */
    private int savedX = 0;
    private int savedY = 0;
    public int lastAction = -1;
    public boolean isFreezing = false;
    public short freezeTicks = 0;
    /**
     * Hero states that confirm presses step through in order, with -1 ending the sequence early.
     * keyIndex is the current position in it.
     */
    public byte[] keySequence = new byte[8];
    public byte keyIndex = 0;
    /**
     * One entry per stage from 1 to 4. -1 means empty, which stops addHit and key 9 from moving to
     * that stage.
     */
    public byte[] heroSlots = new byte[4];
    public short hpCurrent = 100;
    public short hpMax = 100;
    public short energyCurrent = 100;
    public short energyMax = 100;
    public byte attackPower = 10;
    public byte defensePower = 100;
    public byte speedStat = 10;
    public byte luckStat = 50;
    public byte equipSlot = -1;
    public byte heroClass = -1;
    /**
     * Active stage power from 0 to 4. addHit raises it, and finishHeroAction resets it to 0 when
     * state 22 ends.
     */
    public byte stageIndex = 0;
    public final byte tileU;
    public final byte tileA;
    public final byte tileB;
    public final byte tileC;
    public final byte tileD;
    public final byte tileE;
    public final byte tileF;
    public final byte tileG;
    public final byte tileH;
    public final byte tileI;
    public final byte tileJ;
    public final byte tileK;
    public final byte tileL;
    public final byte tileM;
    public final byte tileN;
    public final byte tileO;
    public final byte tileP;
    public final byte tileQ;
    public final byte tileR;
    public final byte tileS;
    public final byte tileT;
    public short[][] achievementTable;
    /**
     * Set when a sequence step has been queued and cleared by finishHeroAction, so one step is
     * queued per action.
     */
    public boolean keyLocked;
    public boolean isPaused;
    /**
     * Layer-0 object checked as a blocking door for one tick, or -1.
     */
    public byte doorIndex;
    /**
     * Number of chest slots. It sizes chestTable and bounds the initChests and save loops.
     */
    public final short tableSize;
    public final byte slotStart;
    public final byte slotEnd;
    public final byte eventTile;
    /**
     * Per-slot pair of opened flag and kind, indexed by the chest object's parameter.
     */
    public byte[][] chestTable;
    public boolean hasEvent;
    /**
     * Event code read elsewhere. openObjectDialogue writes 12 or an object parameter, and loadGame
     * writes the saved scene id.
     */
    public byte eventState;
    public int loadedX;
    public int loadedY;
    /**
     * Current combo, which addHit raises and drawCombo clears when comboTimer runs out. lastScore
     * keeps the previous value so hundreds crossings can be detected.
     */
    public short scoreCurrent;
    /**
     * Ticks left in the current combo, restarted at 60 by every hit.
     */
    public byte comboTimer;
    public short bestScore;
    public byte coinCount;
    public short shieldTicks;
    public short stunTicks;
    public short maxLevel;
    public byte bonusCount;
    public byte flagCount;
    /**
     * Set outside this class; tells initGame whether to call loadGame.
     */
    public static boolean loadedFlag = false;
    public static int bonusKeyA = 0;
    public static int killScore = 0;
    public static int captureScore = 0;
    public static int bossScore = 0;
    public static int portalScore = 0;
    public static int comboScore = 0;
    public static byte killPoints = 1;
    public static byte capturePoints = 10;
    public static byte bossPoints = 30;
    public static byte portalPoints = 2;
    public static byte comboPoints = 15;
    public boolean skipInputLock;
    /**
     * isDead stops damage and sequence follow-ups. deathTimer drives drawGameOver's bars and stays
     * 0 until death.
     */
    boolean isDead;
    short deathTimer;
    public TextLayout2 dialogueText;
    /**
     * Badge animation frames and the position in them, advanced by drawCombo.
     */
    public byte[] frameTable;
    public byte frameIndex;
    /**
     * Shake countdown for the digits, set to 9 by a hit when not already running.
     */
    public byte blinkTimer;
    public short lastScore;
}
