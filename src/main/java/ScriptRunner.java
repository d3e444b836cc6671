/*
 * Hosts a game.script.ScriptRunner interpreter, turning numbered script opcodes into camera,
 * sprite, HUD and scene changes. canStart runs an opcode and returns whether the script may move
 * on at once. Where a listed case can return false, a matching isDone case tests the condition
 * that ends the wait, and resolveValue turns value codes into live game numbers. Dialogue,
 * caption, key-prompt, wait and repeat state is set in canStart and cleared by handleKey,
 * reduceWait, opcodes or isDone. draw paints the dialogue panel and caption from that same state.
 */
import app.math.DisplayConfig;
import app.math.MathUtil;
import app.media.GraphicsCanvas;
import app.media.ImageCache;
import app.media.TextLayout2;
import game.script.ScriptHost;

import java.io.IOException;

public class ScriptRunner implements ScriptHost {
    /**
     * These three sizes are passed to the interpreter's constructor in this order.
     */
    final byte maxScripts = 5;

    final byte slotCount = 5;

    final byte queueSize = 5;

    game.script.ScriptRunner scriptReader;

    ImageCache portraits;

    private boolean paused = false;

    private GameView host;

    public boolean menuKeysLocked = false;

    /**
     * -1 means no limit. Opcode 50 sets it from operand 0, and opcode 51 resets it to -1.
     */
    public int rightLimit = -1;

    /**
     * -1 while no dialogue is open. Opcode 20 stores the speaker number, and handleKey sets it
     * back to -1 after the last page, which is what isDone 20 waits for.
     */
    private byte speaker = -1;

    /**
     * -1 hides the caption and 0 shows it. Opcode 37 sets 0 and opcode 38 sets -1.
     */
    private byte captionState = -1;

    /**
     * Counts drawCaption calls since the last page change; a page turns once it passes 30.
     */
    private byte animTimer = 0;

    private TextLayout2 textBox = new TextLayout2();

    /**
     * -1 when no key prompt is pending. Opcode 36 stores the prompt kind, and handleKey or opcode
     * 40 clears it.
     */
    private byte keyPrompt = -1;

    /**
     * Loaded by opcode 39 and lowered by reduceWait. isDone 39 succeeds only when it is exactly 0.
     */
    private byte waitTimer = 0;

    /**
     * Loaded by opcode 19 and decremented on each isDone 19 check.
     */
    private short repeatCount = 0;

    /**
     * Set by opcode 23 and cleared by opcode 24.
     */
    private boolean autoPlay = false;

    /**
     * Only opcode 43 changes it: operand 0 makes it true and any other value makes it false.
     */
    private boolean visible = true;

    public byte frameCounter = 0;

    private byte blinkCounter = 0;

    public ScriptRunner(GameView host) {
        this.host = host;
        this.scriptReader = new game.script.ScriptRunner(this, false, maxScripts, slotCount, queueSize);
        // setPaths is static, so the folder and extension apply to every interpreter instance.
        game.script.ScriptRunner.setPaths("/script/", ".str");
        try {
            // On IOException the trace is printed and portraits stays null, yet drawDialogue draws
            // portrait frames from it.
            this.portraits = ImageCache.loadFromResource("tou.dat");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void dispose() {
        // Stops the interpreter before dropping references. The other methods dereference these
        // fields, so none should run afterwards.
        this.scriptReader.stop();
        this.scriptReader = null;
        this.portraits = null;
        this.host = null;
    }

    public int resolveValue(int code) {
        // Each case reads its arguments from the queued operands. For example, code 30 with
        // operands 2 and 5 returns MathUtil.randomBetween(2, 5).
        switch (code) {
            case 30:
                return MathUtil.randomBetween(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
            case 31:
                return DisplayConfig.sprites.getX(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
            case 32:
                return DisplayConfig.sprites.getY(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
            case 33:
                return DisplayConfig.sprites.getState(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
            case 34:
                return DisplayConfig.sprites.getDirection(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
            case 45:
                return GameView.scene.stageIndex;
        }
        // A code with no case is returned as is, so a plain number such as 7 resolves to 7.
        return code;
    }

    public boolean isDone(int code) {
        int tIndex;
        switch (code) {

            case 20:
                if (this.speaker != -1) return false;
                return true;

            case 19:
                // The decrement comes before the test, so a count of 3 gives false, false, then
                // true on the third check.
                this.repeatCount = (short)(this.repeatCount - 1);
                if (this.repeatCount == 0) return true;
                return false;

            case 39:
                if (this.waitTimer != 0) return false;
                return true;

            case 52:
                if (DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == 0) return true;
                // otherwise falls through to the operand comparison
            case 55:
                if (DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == this.scriptReader.getQueuedOperand(0)) return true;
                return false;

            case 46:
                if (!GameView.hud.isBusy()) return true;
                return false;

            case 36:
                if (this.keyPrompt != -1) return false;
                return true;
            case 0:
            case 1:
            case 4:
                return DisplayConfig.view.isReady();
            case 41:
                tIndex = DisplayConfig.sprites.getX(DisplayConfig.heroLayer, DisplayConfig.heroIndex);
                int threshold = this.scriptReader.getQueuedOperand(0);
                int compareMode = this.scriptReader.getQueuedOperand(1);
                // Mode 0 ends when the hero X exceeds the threshold and mode 1 when it drops
                // below. With threshold 100, X 101 ends mode 0 but X 100 does not. Any other mode
                // never ends.
                if (compareMode == 0 && tIndex > threshold
                    || compareMode == 1 && tIndex < threshold)
                    return true;
                return false;
            case 49:
                tIndex = DisplayConfig.sprites.findSprite(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
                int qNow = DisplayConfig.sprites.getCounter(this.scriptReader.getQueuedOperand(0), tIndex, 0);
                int qEnd = DisplayConfig.sprites.getCounter(this.scriptReader.getQueuedOperand(0), tIndex, 1);
                // A negative current counter counts as 0, so the percentage is never negative.
                if (qNow < 0) qNow = 0;
                // Integer percentage: 30 of 120 gives 25, which ends the wait when operand 2 is 25
                // or more, unless the hero state is 22. qEnd must be nonzero, or the division
                // throws ArithmeticException.
                int pct = qNow * 100 / qEnd;
                if (pct <= this.scriptReader.getQueuedOperand(2) && DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) != 22)
                    return true;
                return false;
        }
        return false;
    }

    public boolean canStart(int code) {
        // Only opcodes 0, 1 and 4 assign this. It is also the result for codes with no case, which
        // is false.
        boolean resumeNow = false;
        int tIndex;
        switch (code) {
            case 18:
                this.scriptReader.releaseCurrent();
                return true;
            case 13:
                tIndex = DisplayConfig.sprites.findSprite(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
                // A missing sprite (-1) is left alone, and the opcode still completes.
                if (tIndex != -1) DisplayConfig.sprites.removeSprite(this.scriptReader.getQueuedOperand(0), tIndex, true);
                return true;
            case 1:
                // Operand 0 picks how operand 1 moves the view. 0 adds to Y, 1 subtracts from Y, 2
                // subtracts from X and 3 adds to X. Any other value leaves the view in place.
                if (this.scriptReader.getQueuedOperand(0) == 1) {
                    DisplayConfig.view.setPosition(DisplayConfig.view.getX(), DisplayConfig.view.getY() - this.scriptReader.getQueuedOperand(1));
                } else if (this.scriptReader.getQueuedOperand(0) == 2) {
                    DisplayConfig.view.setPosition(DisplayConfig.view.getX() - this.scriptReader.getQueuedOperand(1), DisplayConfig.view.getY());
                } else if (this.scriptReader.getQueuedOperand(0) == 0) {
                    DisplayConfig.view.setPosition(DisplayConfig.view.getX(), this.scriptReader.getQueuedOperand(1) + DisplayConfig.view.getY());
                } else if (this.scriptReader.getQueuedOperand(0) == 3) {
                    DisplayConfig.view.setPosition(DisplayConfig.view.getX() + this.scriptReader.getQueuedOperand(1), DisplayConfig.view.getY());
                }
                // Operand 2 equal to 1 lets the script continue at once. Any other value returns
                // false, so isDone 1 waits for view.isReady; opcodes 0 and 4 follow the same rule.
                resumeNow = (this.scriptReader.getQueuedOperand(2) == 1);
                return resumeNow;
            case 0:
                DisplayConfig.view.setPosition(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
                resumeNow = (this.scriptReader.getQueuedOperand(2) == 1);
                return resumeNow;
            case 3:
                DisplayConfig.view.setScrollStep(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
                return true;

            case 5:
                int group = this.scriptReader.getQueuedOperand(0);
                tIndex = this.scriptReader.getQueuedOperand(1);
                // Group 2 uses operand 1 directly as the index; other groups translate it with
                // findSprite.
                if (group != 2) tIndex = DisplayConfig.sprites.findSprite(group, this.scriptReader.getQueuedOperand(1));
                DisplayConfig.view.follow(group, tIndex);
                return true;
            case 7:
                DisplayConfig.view.stopFollowing();
                return true;
            case 2:
                DisplayConfig.view.setAnchor(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
                return true;

            case 4:
                tIndex = DisplayConfig.sprites.findSprite(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
                resumeNow = (this.scriptReader.getQueuedOperand(2) == 1);
                // Group 2 follows heroLayer and heroIndex instead of the looked-up sprite.
                if (this.scriptReader.getQueuedOperand(0) == 2) {
                    DisplayConfig.view.followWithStep(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 12, 12);
                } else {
                    DisplayConfig.view.followWithStep(this.scriptReader.getQueuedOperand(0), tIndex, 12, 12);
                }
                return resumeNow;

            case 10:
                if (this.scriptReader.getQueuedOperand(0) == 2) {
                    DisplayConfig.sprites.setPosition(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1), this.scriptReader.getQueuedOperand(2), this.scriptReader.getQueuedOperand(3));
                } else {
                    tIndex = DisplayConfig.sprites.findSprite(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
                    System.out.println("tIndex======" + tIndex);
                    System.out.println("Value=" + this.scriptReader.getQueuedOperand(0) + ",Value2=" + this.scriptReader.getQueuedOperand(1) + ",Value3=" + this.scriptReader.getQueuedOperand(2) + ",Value4=" + this.scriptReader.getQueuedOperand(3));
                    DisplayConfig.sprites.setPosition(this.scriptReader.getQueuedOperand(0), tIndex, this.scriptReader.getQueuedOperand(2), this.scriptReader.getQueuedOperand(3));
                }
                return true;

            case 12:
                // On the hero layer operand 1 is used as the index directly, while other layers
                // look it up first.
                if (this.scriptReader.getQueuedOperand(0) == DisplayConfig.heroLayer) {
                    tIndex = this.scriptReader.getQueuedOperand(1);
                } else {
                    tIndex = DisplayConfig.sprites.findSprite(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
                }

                DisplayConfig.sprites.setState(this.scriptReader.getQueuedOperand(0), tIndex, (byte)this.scriptReader.getQueuedOperand(2));
                return true;
            case 11:
                if (this.scriptReader.getQueuedOperand(0) == DisplayConfig.heroLayer) {
                    tIndex = this.scriptReader.getQueuedOperand(1);
                } else {
                    tIndex = DisplayConfig.sprites.findSprite(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
                }

                DisplayConfig.sprites.setDirection(this.scriptReader.getQueuedOperand(0), tIndex, (byte)this.scriptReader.getQueuedOperand(2));
                return true;

            case 6:
                DisplayConfig.view.playEffect(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1), this.scriptReader.getQueuedOperand(2), this.scriptReader.getQueuedOperand(3));
                return true;

            case 20:
                this.speaker = (byte)this.scriptReader.getQueuedOperand(0);
                this.textBox.clearText();
                // Text wraps 20 pixels narrower than the screen, matching the 10-pixel inset
                // layoutPage uses in drawDialogue. Returning false holds the script until
                // handleKey closes the dialogue.
                this.textBox.setText(this.scriptReader.getTextArg(2), DisplayConfig.screenWidth - 20, 40, false, -2);
                return false;
            case 37:
                // Resetting animTimer gives the first caption page 31 drawCaption calls. The
                // script is not held, and opcode 38 hides the caption.
                this.captionState = 0;
                this.animTimer = 0;
                this.textBox.clearText();
                this.textBox.setText(this.scriptReader.getTextArg(0), DisplayConfig.screenWidth - 20, 50, false, -2);
                return true;
            case 38:
                this.captionState = -1;
                return true;
            case 47:
                this.paused = true;
                return true;
            case 48:
                this.paused = false;
                return true;

            case 52:
                if (DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) != 0) return false;
                return true;
            case 53:
                // The pause and HUD phase 0 start only when the menu is not the parent and the HUD
                // cursor is 0. The opcode completes either way.
                if (MenuScreen.menu != MenuScreen.parent && GameView.hud.getCursor() == 0) {
                    GameView.controller.enterPause();
                    GameView.hud.startPhase(0, 0);
                }
                return true;
            case 54:
                GameView.scene.equipSlot = (byte)this.scriptReader.getQueuedOperand(0);
                return true;
            case 55:
                if (DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex) == this.scriptReader.getQueuedOperand(0)) return true;
                return false;
            case 23:
                // Keys 2 and 3 are released on the host before autoPlay is turned on.
                this.host.keyReleased(2);
                this.host.keyReleased(3);
                this.autoPlay = true;
                return true;
            case 24:
                this.autoPlay = false;
                return true;
            case 19:
                this.repeatCount = (short)this.scriptReader.getQueuedOperand(0);
                return false;

            case 36:
                this.keyPrompt = (byte)this.scriptReader.getQueuedOperand(0);
                // Adds a group 4 sprite at the hero's X, 15 pixels above its head Y, and passes
                // the prompt kind from operand 0 as a byte argument.
                DisplayConfig.sprites.addSprite(4, DisplayConfig.sprites.getX(DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.getHeadY(DisplayConfig.heroLayer, DisplayConfig.heroIndex) - 15, (short)66, (byte)this.scriptReader.getQueuedOperand(0), (byte)3, (byte)99, (byte)0, (byte)0, (short)0);
                return false;

            case 41:
                // Opcodes 41 and 49 do nothing when started; their conditions are tested only in
                // isDone.
                return false;
            case 49:
                return false;

            case 39:
                // Loaded with 10 and reduced by 2 per reduceWait call, it reads 8, 6, 4, 2, 0, and
                // the fifth call ends the wait.
                this.waitTimer = (byte)this.scriptReader.getQueuedOperand(0);
                return false;

            case 40:
                this.keyPrompt = -1;
                return true;

            case 8:
                // Operands map out of order: 0 is the group, 3 and 4 are the position, 1 is the
                // short argument and 5 to 9 are byte fields. Operand 2 is cut to a byte before
                // widening, so 200 becomes -56.
                DisplayConfig.sprites.addSprite(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(3), this.scriptReader.getQueuedOperand(4), (short)this.scriptReader.getQueuedOperand(1), (byte)this.scriptReader.getQueuedOperand(5), (byte)this.scriptReader.getQueuedOperand(6), (byte)this.scriptReader.getQueuedOperand(7), (byte)this.scriptReader.getQueuedOperand(8), (byte)this.scriptReader.getQueuedOperand(9), (short)(byte)this.scriptReader.getQueuedOperand(2));
                return true;

            case 50:
                this.rightLimit = this.scriptReader.getQueuedOperand(0);
                return true;
            case 51:
                this.rightLimit = -1;
                return true;

            case 42:
                GameView.hud.bag.addItems(this.scriptReader.getQueuedOperand(0), this.scriptReader.getQueuedOperand(1));
                return true;

            case 44:
                // Writes the byte that value code 45 in resolveValue reads back.
                GameView.scene.stageIndex = (byte)this.scriptReader.getQueuedOperand(0);
                return true;

            case 46:
                GameView.hud.showMessage((byte)this.scriptReader.getQueuedOperand(0), this.scriptReader.getTextArg(1));
                // Holds the script until isDone 46 finds the HUD no longer busy.
                return false;

            case 35:
                // Operand -1 resumes the controller. Any other value becomes the scene event state
                // and sets hasEvent.
                if (this.scriptReader.getQueuedOperand(0) == -1) {
                    GameView.controller.onResume();
                } else {
                    if (this.scriptReader.getQueuedOperand(0) == 12 && this.scriptReader.getQueuedOperand(0) == 12) {
                        // For event 12, key sequence slots 4 to 7 are filled or set to -1
                        // depending on the HUD audio state. All four hero slots become 1 only when
                        // the music state is 1, and HP and energy are refilled to their maxima.
                        if (GameView.hud.getAudioState() == 1) {
                            GameView.scene.keySequence[4] = 17;
                            GameView.scene.keySequence[5] = 18;
                            GameView.scene.keySequence[6] = 19;
                            GameView.scene.keySequence[7] = 20;
                        } else {
                            GameView.scene.keySequence[4] = -1;
                            GameView.scene.keySequence[5] = -1;
                            GameView.scene.keySequence[6] = -1;
                            GameView.scene.keySequence[7] = -1;
                        }
                        if (GameView.hud.getMusicState() == 1) {
                            GameView.scene.heroSlots[0] = 1;
                            GameView.scene.heroSlots[1] = 1;
                            GameView.scene.heroSlots[2] = 1;
                            GameView.scene.heroSlots[3] = 1;
                        }
                        GameView.scene.hpCurrent = GameView.scene.hpMax;
                        GameView.scene.energyCurrent = GameView.scene.energyMax;
                    }
                    GameView.scene.eventState = (byte)this.scriptReader.getQueuedOperand(0);

                    GameView.scene.hasEvent = true;
                }
                return true;

            case 43:
                if (this.scriptReader.getQueuedOperand(0) == 0) {
                    this.visible = true;
                } else {
                    this.visible = false;
                }
                return true;

            case 56:
                if (this.scriptReader.getQueuedOperand(0) == 1) {
                    this.menuKeysLocked = true;
                } else {
                    this.menuKeysLocked = false;
                }
                return true;
        }
        return resumeNow;
    }

    public int getRightLimit() {
        return this.rightLimit;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void tick() {
        this.frameCounter = (byte)(this.frameCounter + 1);
        // Counts 0 to 100, then wraps to 0 on the next call, well inside the byte range.
        if (this.frameCounter > 100) this.frameCounter = 0;
    }

    private void drawDialogue(GraphicsCanvas g) {
        tick();
        // A 70-pixel panel along the bottom edge, drawn with alpha arguments 150 and 255.
        GameView.effects.setSize(DisplayConfig.screenWidth, 70);
        GameView.effects.setAlpha(150, 255);
        GameView.effects.draw(g, 0, DisplayConfig.screenHeight - 70, DisplayConfig.screenWidth, 70);
        // Speaker 0 draws portrait frame 0 at the left, and speakers 1 and 5 draw frames 1 and 2
        // against the right edge, each resting on the panel top. Any other speaker draws no
        // portrait.
        switch (this.speaker) {
            case 0:
                g.drawFrame(this.portraits, 0, 0, DisplayConfig.screenHeight - 70 - this.portraits.getFrameHeight(0), 0);
                break;
            case 1:
                g.drawFrame(this.portraits, 1, DisplayConfig.screenWidth - this.portraits.getFrameWidth(1), DisplayConfig.screenHeight - 70 - this.portraits.getFrameHeight(1), 0);
                break;
            case 5:
                g.drawFrame(this.portraits, 2, DisplayConfig.screenWidth - this.portraits.getFrameWidth(2), DisplayConfig.screenHeight - 70 - this.portraits.getFrameHeight(2), 0);
                break;
        }
        GameView.hud.uiSprites.drawFrameSlots(g, 6, 0, DisplayConfig.screenHeight - 70, DisplayConfig.screenWidth, 70);
        g.setColorRgb(255, 255, 255);
        this.textBox.layoutPage(g, 10, DisplayConfig.screenHeight - 60);
        this.blinkCounter = (byte)(this.blinkCounter + 1);
        // The counter wraps at 100, a multiple of 4, so the two-tick pattern continues unbroken
        // across the wrap.
        if (this.blinkCounter > 99) this.blinkCounter = 0;
        // alternate the "continue" icon frame every two ticks
        if (this.blinkCounter % 4 < 2) {
            DisplayConfig.drawIcon(g, 66, 0, DisplayConfig.screenWidth - 15, DisplayConfig.screenHeight - 15, false);
        } else {
            DisplayConfig.drawIcon(g, 66, 10, DisplayConfig.screenWidth - 15, DisplayConfig.screenHeight - 15, false);
        }
    }

    private void drawCaption(GraphicsCanvas g) {
        this.animTimer = (byte)(this.animTimer + 1);
        // The page turns on the call that lifts the timer to 31, then the count restarts.
        if (this.animTimer > 30) {
            this.textBox.nextPage();
            this.animTimer = 0;
        }
        GameView.effects.setSize(DisplayConfig.screenWidth, 70);
        GameView.effects.setAlpha(150, 255);
        // The panel top sits 45 pixels above centre, and the text starts 10 pixels inside it.
        GameView.effects.draw(g, 0, DisplayConfig.centerY - 45, DisplayConfig.screenWidth, 70);
        GameView.hud.uiSprites.drawFrameSlots(g, 6, 0, DisplayConfig.centerY - 45, DisplayConfig.screenWidth, 70);
        g.setColorRgb(255, 255, 255);
        this.textBox.layoutPage(g, 10, DisplayConfig.centerY - 45 + 10);
    }

    public void reduceWait(byte delta) {
        // Plain byte subtraction with no clamp.
        this.waitTimer = (byte)(this.waitTimer - delta);
    }

    public void draw(GraphicsCanvas g) {
        // Dialogue is drawn first, so when both are active the caption lies on top.
        if (this.speaker != -1) drawDialogue(g);
        if (this.captionState != -1) drawCaption(g);
    }

    public byte getSpeaker() {
        return this.speaker;
    }

    public void handleKey(int key) {
        // Keys 5 and 13 turn a dialogue page, or close the dialogue on its last page by setting
        // speaker to -1.
        if (this.speaker != -1 && (key == 5 || key == 13)) {
            if (this.textBox.hasMoreLines()) {
                this.textBox.nextPage();
            } else {
                this.speaker = -1;
            }
        }
        // Prompt kinds 2 and 4 each clear on one pair of keys and then return. Kind 6 clears on 3
        // or 17 and also reaches the final check, and kind 5 goes straight to it. -1 and any other
        // kind return with nothing cleared.
        switch (this.keyPrompt) {

            case 5:
                break;
            case 6:
                if (key == 3 || key == 17)
                    this.keyPrompt = -1;
                break;
            default:
                return;

            case 2:
                if (key != 0 && key != 14) return;
                this.keyPrompt = -1;
                return;

            case 4:
                if (key != 2 && key != 16) return;
                this.keyPrompt = -1;
                return;

        }

        // Reached only for prompt kinds 5 and 6, where key 4 or 18 clears the prompt.
        if (key == 4 || key == 18) this.keyPrompt = -1;
    }

    public byte getKeyPrompt() {
        return this.keyPrompt;
    }

    public boolean hasDialogueOrAutoPlay() {
        // True while a dialogue is open or auto play is on.
        return (this.speaker != -1 || this.autoPlay);
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }
}
