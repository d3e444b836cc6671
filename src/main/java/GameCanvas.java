/*
 * Runs the game as a full-screen MIDP canvas with its own loop thread. run() builds the text
 * metrics, the GameController and the painter, then each frame dispatches buffered input, updates
 * the engine, repaints synchronously and ends the frame, padded to at least frameDelay ms. Key and
 * pointer callbacks only write heldKey, pressedKey and releasedKey, which the loop consumes in
 * dispatchInput. paint draws the engine's 360-pixel play area above a keypad image and pauses the
 * engine while the screen is wider than tall. After stop() clears running, the loop destroys the
 * engine and asks the midlet to destroy itself.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import app.math.DisplayConfig;
import app.media.GraphicsCanvas;
import app.media.TextMetrics;
import game.facility.DataStore;

public class GameCanvas extends Canvas implements Runnable
{
    Thread thread = null;
    volatile boolean running = false;
    public MainMid midlet;
    volatile GameController engine = null;
    GraphicsCanvas painter;
    public static TextMetrics fontRenderer;
    /**
     * 125 means no key in all three slots. heldKey is the key currently down; pressedKey and
     * releasedKey are one-shot events that wait for dispatchInput.
     */
    int heldKey = 125;
    int pressedKey = 125;
    int releasedKey = 125;
    /**
     * Set when paint pauses the engine for landscape, so that returning to portrait resumes it
     * once rather than on every repaint.
     */
    boolean landscapePaused = false;
    private Image keyImage;
    public static Graphics currentGraphics;
    long lastFrameTime;
    long frameStartTime;
    /**
     * Minimum frame length in milliseconds; 55 ms caps the loop at about 18 frames a second.
     */
    int frameDelay = 55;
    int frameCount;
    int framesPerSecond;
    int[] colors = new int[]{0,16777215,16711680};

    public GameCanvas(MainMid midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    protected void start()
    {
        // Repeated calls start at most one loop thread. Keys are reset first so no stale event is
        // dispatched on the first frame.
        if(thread == null)
        {
            heldKey = 125;
            pressedKey = 125;
            releasedKey = 125;
            thread = new Thread(this);
            thread.start();
        }
    }

    private int mapKey(int keyCode)
    {
        return DisplayConfig.toGameKey(keyCode);
    }

    /**
     * Maps a tap to a game key code through fixed rectangles, and the first match in the chain
     * wins. For example, (80, 535) gives padY 175: that misses the keys 0, 1, 2 and 3 boxes and
     * lands in the centre key 4 box.
     */
    protected void pointerPressed(int x, int y)
    {
        byte key = -1;
        // the on-screen keypad is drawn below the 360 pixel high play area
        int padY = y - 360;
        if(x >= 7 && x <= 129 && padY >= 21 && padY <= 63)
        {
            key = DisplayConfig.softKeyLeft;
        }
        else if(x >= 231 && x <= 353 && padY >= 21 && padY <= 63)
        {
            key = 13;
        }
        else if(x >= 54 && x <= 108 && padY >= 99 && padY <= 147)
        {
            key = 0;
        }
        else if(x >= 54 && x <= 108 && padY >= 201 && padY <= 249)
        {
            key = 1;
        }
        else if(x >= 6 && x <= 55 && padY >= 147 && padY <= 201)
        {
            key = 2;
        }
        else if(x >= 107 && x <= 152 && padY >= 147 && padY <= 201)
        {
            key = 3;
        }
        else if(x >= 59 && x <= 103 && padY >= 152 && padY <= 196)
        {
            key = 4;
        }
        else if(x >= 155 && x <= 217 && padY >= 89 && padY <= 130)
        {
            key = 6;
        }
        else if(x >= 223 && x <= 285 && padY >= 89 && padY <= 130)
        {
            key = 0;
        }
        else if(x >= 291 && x <= 353 && padY >= 89 && padY <= 130)
        {
            key = 7;
        }
        else if(x >= 155 && x <= 217 && padY >= 132 && padY <= 173)
        {
            key = 2;
        }
        else if(x >= 223 && x <= 285 && padY >= 132 && padY <= 173)
        {
            key = 4;
        }
        else if(x >= 291 && x <= 353 && padY >= 132 && padY <= 173)
        {
            key = 3;
        }
        else if(x >= 155 && x <= 217 && padY >= 175 && padY <= 216)
        {
            key = 8;
        }
        else if(x >= 223 && x <= 285 && padY >= 175 && padY <= 216)
        {
            key = 1;
        }
        else if(x >= 291 && x <= 353 && padY >= 175 && padY <= 216)
        {
            key = 9;
        }
        else if(x >= 223 && x <= 285 && padY >= 218 && padY <= 259)
        {
            key = 5;
        }
        else if(x >= 155 && x <= 217 && padY >= 218 && padY <= 259)
        {
            key = 10;
        }
        else if(x >= 291 && x <= 353 && padY >= 218 && padY <= 259)
        {
            key = 11;
        }
        // In play mode with GameView.state 1 or 2, the bottom 20-pixel strip of the shop panel
        // acts as soft keys. A 36-pixel corner at either end overrides any keypad match.
        if(GameController.mode == GameController.MODE_PLAY && (GameView.state == 1 || GameView.state == 2))
        {
            if(y > ShopScreen.panelY + ShopScreen.panelHeight - 20 && y < ShopScreen.panelY + ShopScreen.panelHeight)
            {
                if(x > ShopScreen.panelX && x < ShopScreen.panelX + 36)
                {
                    key = DisplayConfig.softKeyLeft;
                }
                else if(x > ShopScreen.panelX + ShopScreen.panelWidth - 36 && x < ShopScreen.panelX + ShopScreen.panelWidth)
                {
                    key = 13;
                }
            }
        }
        // A tap outside every region leaves -1, so it records nothing.
        if(key != -1)
        {
            pressedKey = key;
            heldKey = pressedKey;
        }
    }

    protected void pointerReleased(int x, int y)
    {
        // Turns whatever is held into a release event. If nothing is held, releasedKey becomes 125
        // and no release is dispatched.
        if(pressedKey != -1)
        {
            releasedKey = heldKey;
            heldKey = 125;
        }
    }

    private void dispatchInput()
    {
        // Nothing is dispatched until run has created the engine.
        if(engine != null)
        {
            // onKeyHeld is called only on frames with no fresh press, and with 125 when nothing is
            // held.
            if(pressedKey == 125)
            {
                engine.onKeyHeld(heldKey);
            }
            // A release is sent before a press, and each slot is reset to 125 after dispatch so
            // that every event fires exactly once.
            if(releasedKey != 125)
            {
                engine.onKeyReleased(releasedKey);
                releasedKey = 125;
            }
            if(pressedKey != 125)
            {
                engine.onKeyPressed(pressedKey);
                pressedKey = 125;
            }
        }
    }

    protected void keyPressed(int keyCode)
    {
        // Hardware keys go through DisplayConfig.toGameKey, so the engine sees the same codes as
        // for taps.
        pressedKey = mapKey(keyCode);
        heldKey = pressedKey;
    }

    protected void keyReleased(int keyCode)
    {
        releasedKey = mapKey(keyCode);
        heldKey = 125;
    }

    protected void stop()
    {
        // Only clears the flag. The loop finishes its current frame and then tears down.
        running = false;
    }

    protected void paint(Graphics g)
    {
        currentGraphics = g;
        // In landscape it draws only the notice, with anchor 17 (HCENTER | TOP), and pauses the
        // engine once.
        if(getWidth() > getHeight())
        {
            g.setColor(0,0,0);
            g.fillRect(0,0,getWidth(),getHeight());
            g.setColor(255,255,255);
            g.drawString("本游戏仅支持竖屏使用,请切换",getWidth() >> 1,getHeight() >> 1,17);
            if(!landscapePaused && running)
            {
                engine.pauseGame();
                landscapePaused = true;
            }
        }
        else if(running)
        {
            if(landscapePaused)
            {
                engine.resumePending();
                landscapePaused = false;
            }
            // When the layout is flagged dirty, the logical size goes back to 360x360 before the
            // painter is bound.
            if(DisplayConfig.layoutDirty)
            {
                DisplayConfig.setSize(360,360);
                DisplayConfig.layoutDirty = false;
            }
            painter.setTarget(g,DisplayConfig.screenWidth,DisplayConfig.screenHeight);
            painter.setFont(fontRenderer);
            engine.draw(painter);
            // The keypad image sits directly below the play area, at the same y offset that
            // pointerPressed subtracts.
            g.drawImage(keyImage,0,360,0);
            if(GameController.mode == GameController.MODE_PLAY)
            {
                // Widens the clip beyond the screen so that the bag and hero icons can be drawn
                // over the keypad image.
                painter.setClip(-140,0,920,DisplayConfig.screenHeight);
                // A slot value of -1 means the slot is empty. Field 4 of the item's DataStore
                // record is used as the icon frame.
                if(GameView.hud.bag.getSlotValue(1) != -1)
                {
                    painter.drawFrame(GameView.iconImage,DataStore.getField(GameView.hud.bag.getSlotValue(1),4),383,157,0);
                }
                if(GameView.hud.bag.getSlotValue(0) != -1)
                {
                    painter.drawFrame(GameView.iconImage,DataStore.getField(GameView.hud.bag.getSlotValue(0),4),460,232,0);
                }
                int iconId = 41;
                // Stages 1 to 4 choose the icon, and other values keep 41. For example, stageIndex
                // 3 selects 46, which is drawn only if heroSlots[2] is not -1. Stage 0 draws
                // nothing.
                switch(GameView.scene.stageIndex)
                {
                    case 1:
                        iconId = 41;
                        break;
                    case 2:
                        iconId = 42;
                        break;
                    case 3:
                        iconId = 46;
                        break;
                    case 4:
                        iconId = 45;
                        break;
                    default:
                        break;
                }
                if(GameView.scene.stageIndex != 0 && GameView.scene.heroSlots[GameView.scene.stageIndex - 1] != -1)
                {
                    painter.drawFrame(GameView.iconImage,DataStore.getField(iconId,4),400,303,0);
                }
            }
        }
        else
        {
            // Shown until run sets running, which happens after all setup is done.
            g.setColor(0,0,0);
            g.fillRect(-140,0,getWidth() + 280,getHeight());
            g.setColor(16777215);
            g.drawString("游戏初始化中",getWidth() / 2,60,16 | 1);
        }
    }

    public void run()
    {
        System.out.print("启动剩余内存：" + Runtime.getRuntime().freeMemory());
        fontRenderer = new TextMetrics(Font.getFont(0,0,8));
        fontRenderer.autoSize = true;
        fontRenderer.setSizes((byte)16,(byte)12,(byte)8,(byte)20);
        // The engine is assigned before painter and keyImage exist, but paint uses them only once
        // running is true.
        engine = new GameController();
        engine.start(this);
        painter = new GraphicsCanvas();
        try
        {
            keyImage = Image.createImage("/key.png");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        running = true;
        lastFrameTime = System.currentTimeMillis();
        while(running)
        {
            frameStartTime = System.currentTimeMillis();
            dispatchInput();
            engine.update();
            // Runs after update so each frame shows the state it just computed.
            requestRepaint();
            engine.endFrame();
            // Busy-yields until frameDelay has passed since the frame began.
            while(System.currentTimeMillis() - frameStartTime < frameDelay)
            {
                Thread.yield();
            }
            // Publishes the count once a second has elapsed. The frame that closes a window is not
            // itself counted.
            if(System.currentTimeMillis() - lastFrameTime >= 1000)
            {
                framesPerSecond = frameCount;
                frameCount = 0;
                lastFrameTime = System.currentTimeMillis();
            }
            else
            {
                frameCount++;
            }
        }
        // Runs only after stop() has cleared running. engine is set to null so the input and paint
        // paths stop using it.
        engine.destroy();
        engine = null;
        System.out.print("退出剩余内存：" + Runtime.getRuntime().freeMemory());
        try
        {
            midlet.destroyApp(true);
        }
        catch(MIDletStateChangeException e)
        {
            e.printStackTrace();
        }
    }

    protected void requestRepaint()
    {
        repaint();
        // serviceRepaints blocks until paint finishes, so drawing is complete before
        // engine.endFrame runs.
        serviceRepaints();
    }

    protected void hideNotify()
    {
        if(running)
        {
            // A key held while the canvas is hidden becomes a release, so the engine does not keep
            // it down after it resumes.
            releasedKey = heldKey;
            heldKey = 125;
            engine.pauseGame();
        }
    }

    protected void showNotify()
    {
        if(running)
        {
            engine.resumePending();
        }
    }
}
