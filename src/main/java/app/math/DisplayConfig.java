/*
 * Static engine facade: screen size and centre, the hero's layer and slot, the key codes, and the
 * sprite manager, map and stage shared by the rest of the game. init must run before initDisplay,
 * because initDisplay writes each sprite type's presets, frames, actions and transitions into the
 * manager init creates. dispatchEvent then reads those transition tables to turn a key event into
 * a new action or direction for one sprite. release drops all three objects, after which
 * dispatchEvent and drawSprite do nothing.
 */
package app.math;

import java.io.IOException;
import java.io.InputStream;

import app.media.GraphicsCanvas;
import game.facility.DataTable;

//引擎门面: 屏幕尺寸, 按键, 精灵管理器/地图/场景的静态入口
public class DisplayConfig
{
    //---------------- 屏幕(setSize重算) ----------------
    public static int screenWidth = 360;
    public static int screenHeight = 360;
    public static int centerX = 180;
    public static int centerY = 180;
    public static boolean layoutDirty = true;

    //---------------- 主角精灵(层, 槽位) ----------------
    public static byte heroLayer = 2;
    public static byte heroIndex = 0;

    //---------------- 按键 ----------------
    public static byte softKeyLeft = 12; //左软键: 游戏内菜单; 不交给主角的松开/按住处理
    public static int softKeyRight = 13;
    public static final int eventKeyPress = 1; //按下(HeroGame.handleKey)
    public static final int eventKeyRelease = 2; //松开(HeroGame.queueKey)
    public static final int eventKeyHeld = 3; //按住, 每帧(HeroGame.queueAction)

    //---------------- 无读者的标志 ----------------
    public static boolean flipped = false;
    public static boolean bo = false;
    public static boolean ld = false;
    public static boolean lastTileFlag = false;
    public static boolean tilesDirty = false;

    //---------------- 子对象: 精灵管理器, 地图与镜头, 场景 ----------------
    public static SpriteManager sprites;
    public static GameMap view;
    public static Stage stage;

    /**
     * The centre is half the size, truncated: 240x320 gives centerX 120 and centerY 160, and a
     * width of 241 also gives 120.
     */
    public static void setSize(int w, int h)
    {
        screenWidth = w;
        screenHeight = h;
        centerX = w / 2;
        centerY = h / 2;
    }

    //设备键码 -> 游戏键码, 未知为125
    public static int toGameKey(int keyCode)
    {
        // Several device codes can share one game key: -6, -21 and 21 all give 12. Any code not
        // listed, such as '6'-less gaps like '2' being mapped but other letters not, falls to 125.
        switch (keyCode)
        {
            case -1: return 0;
            case -2: return 1;
            case -3: return 2;
            case -4: return 3;
            case -5: return 4;
            case '0': return 5;
            case '1': return 6;
            case '3': return 7;
            case '7': return 8;
            case '9': return 9;
            case '*': return 10;
            case '#': return 11;
            case -6: case -21: case 21: return 12;
            case -7: case -22: case 22: return 13;
            case '2': return 14;
            case '8': return 15;
            case '4': return 16;
            case '6': return 17;
            case '5': return 18;
            default: return 125;
        }
    }

    //按键事件按精灵类型的按键转换表切换动作(第一个匹配的规则)
    public static void dispatchEvent(int event, int key, int layer, int index)
    {
        if (sprites == null || sprites.isRemoved(layer, index))
        {
            return;
        }
        int t = sprites.getType(layer, index);
        // A type outside 0..TYPES-1, or one whose file was never loaded, has no table, so the
        // event is ignored.
        short[][] table = t >= 0 && t < SpriteManager.TYPES ? sprites.transitions[t] : null;
        if (table == null)
        {
            return;
        }
        byte act = sprites.getState(layer, index);
        byte dir = sprites.getDirection(layer, index);
        for (int k = 0; k < table.length; k++)
        {
            short[] r = table[k];
            // Rules are tried in file order and the first match wins, so an earlier wildcard row
            // (action -1, direction 0) hides later, more specific rows for the same event and key.
            if ((r[0] == -1 || r[0] == act) && r[1] == event && r[2] == key && (r[3] == 0 || r[3] == dir))
            {
                byte newAct = r[4] < 0 ? act : (byte) r[4];
                byte newDir = r[5] == 0 ? dir : (byte) r[5];
                // When the rule keeps the current action, only the direction is written, so
                // setAction is not called for the action already playing.
                if (newAct == act)
                {
                    sprites.setDirection(layer, index, newDir);
                }
                else
                {
                    sprites.setAction(layer, index, newAct, newDir);
                }
                return;
            }
        }
    }

    public static void init()
    {
        // Each call builds fresh objects; initDisplay before this would fail on the null sprites.
        sprites = new SpriteManager();
        view = new GameMap();
        stage = new Stage();
    }

    //载入精灵类型 /sp<N>.bin (DataTable格式):
    //行0 帧数,动作数,转换数,HP,最大HP,接触伤害,金币; 每帧一行 锚点x,y,框0/1/2的x,y,w,h;
    //每动作一行 vx,vy,下一动作(-1循环,-2停住),步数,(帧,时长,事件)*; 每转换一行 动作(-1任意),事件,键,方向(0任意),新动作(-1不变),新方向(0不变)
    public static void initDisplay() throws IOException
    {
        for (int t = 0; t < SpriteManager.TYPES; t++)
        {
            String name = "/sp" + t + ".bin";
            // The stream only probes whether the resource exists; it is closed at once because
            // DataTable.load opens the file by name itself.
            InputStream in = DisplayConfig.class.getResourceAsStream(name);
            if (in == null)
            {
                continue;
            }
            in.close();
            DataTable table = new DataTable();
            table.load(name);
            int frameCount = table.getCell(0, 0);
            int actionCount = table.getCell(0, 1);
            int transitionCount = table.getCell(0, 2);
            // Only columns 3..6 of the header row are kept; the three counts are used just to size
            // the arrays below.
            sprites.presets[t] = new short[] {(short) table.getCell(0, 3), (short) table.getCell(0, 4), (short) table.getCell(0, 5), (short) table.getCell(0, 6)};
            short[] frames = new short[frameCount * SpriteManager.FRAME_SIZE];
            for (int f = 0; f < frames.length; f++)
            {
                // Frames are flattened: index f reads row 1 + f / FRAME_SIZE, column f %
                // FRAME_SIZE, so frame n's fields start at n * FRAME_SIZE.
                frames[f] = (short) table.getCell(1 + f / SpriteManager.FRAME_SIZE, f % SpriteManager.FRAME_SIZE);
            }
            sprites.frames[t] = frames;
            // The file's rows are read strictly in order: header, all frames, all actions, then
            // all transitions, with row carried from one loop into the next.
            int row = 1 + frameCount;
            sprites.actions[t] = new short[actionCount][];
            for (int a = 0; a < actionCount; a++, row++)
            {
                // The length comes from the step count in column 3: an action with 2 steps holds 4
                // + 2 * 3 = 10 values.
                short[] action = new short[4 + table.getCell(row, 3) * 3];
                for (int k = 0; k < action.length; k++)
                {
                    action[k] = (short) table.getCell(row, k);
                }
                sprites.actions[t][a] = action;
            }
            sprites.transitions[t] = new short[transitionCount][SpriteManager.TRANS_SIZE];
            for (int r = 0; r < transitionCount; r++, row++)
            {
                for (int k = 0; k < SpriteManager.TRANS_SIZE; k++)
                {
                    sprites.transitions[t][r][k] = (short) table.getCell(row, k);
                }
            }
            table.clear();
        }
    }

    public static void release()
    {
        sprites = null;
        view = null;
        stage = null;
    }

    //不经镜头画某类型的一帧(屏幕坐标)
    public static void drawSprite(GraphicsCanvas g, int spriteType, int frameId, int x, int y, boolean flipH)
    {
        if (sprites != null)
        {
            sprites.drawFrame(g, spriteType, frameId, x, y, flipH);
        }
    }

    public static void drawIcon(GraphicsCanvas g, int spriteType, int frameId, int x, int y, boolean flipH)
    {
        drawSprite(g, spriteType, frameId, x, y, flipH);
    }
}
