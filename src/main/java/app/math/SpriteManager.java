/*
 * Keeps every sprite in 8 layers of fixed slots, one parallel array per field, plus per-type
 * frame, action and preset tables that are filled in from outside. addSprite takes a slot from the
 * layer's IndexPool, resets its counters and starts an action. update walks each layer in pool
 * order: it calls the handler's move, adds velocity to position, then steps the animation, asking
 * the handler's finishAction when an action ends. drawLayer walks the same order, subtracts the
 * camera position read from DisplayConfig.view and loads sprite sheets on first use. Collision
 * boxes come from the current frame's data and are mirrored when the direction is 2.
 */
package app.math;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.game.math.SpriteHandler;
import app.media.GraphicsCanvas;
import app.media.ImageCache;
import app.media.IndexPool;

//精灵管理器: 8层, 每层固定槽位; 动作/帧/速度/计数器/碰撞框
//别名: DisplayConfig.sprites(MonsterAi) / TileMap(HeroGame,GameView) / tileMap(ScriptRunner,GameController)
public class SpriteManager
{
    static final int LAYERS = 8;
    /**
     * Slot count of each layer; the largest, 64, sets the size of the order and drawOrder buffers,
     * so no layer may exceed it.
     */
    static final short[] CAPACITY = {64, 32, 4, 16, 64, 16, 32, 16};
    static final int TYPES = 74;
    static final int COUNTERS = 16;
    static final int FRAME_SIZE = 14; //锚点x,y + 3个框(x,y,w,h)
    static final int TRANS_SIZE = 6; //动作,事件,键,方向 -> 新动作,新方向

    //类型数据(由DisplayConfig.initDisplay载入)
    short[][] frames = new short[TYPES][]; //每帧14个值
    /**
     * Step s of a row sits at 4+s*3 (frame), 4+s*3+1 (duration in updates) and 4+s*3+2 (event),
     * and row[3] is the number of steps.
     */
    short[][][] actions = new short[TYPES][][]; //vx,vy,下一动作,步数,(帧,时长,事件)*
    short[][][] transitions = new short[TYPES][][];
    short[][] presets = new short[TYPES][]; //计数器0,1,2,4的初值
    ImageCache[] sheets = new ImageCache[TYPES];
    /**
     * Set on the first load attempt for a type, so a sheet that failed to load is not tried again
     * on every draw.
     */
    boolean[] sheetTried = new boolean[TYPES];

    //每层
    IndexPool[] pools = new IndexPool[LAYERS];
    byte[] mode = new byte[LAYERS];
    int[] used = new int[LAYERS]; //用过的最大槽位+1
    /**
     * Filled by snapshot; update and drawLayer each have their own buffer.
     */
    short[] order = new short[64]; //更新用
    short[] drawOrder = new short[64]; //绘制用

    //每个槽位
    boolean[][] alive = new boolean[LAYERS][];
    /**
     * True while a sprite rests on the last step of a finished action; advance skips it until
     * setFrame, setAction or setNextAction clears the flag.
     */
    boolean[][] held = new boolean[LAYERS][];
    short[][] type = new short[LAYERS][];
    short[][] id = new short[LAYERS][];
    byte[][] action = new byte[LAYERS][];
    /**
     * Action queued for the end of the current one; -1 means none.
     */
    byte[][] next = new byte[LAYERS][];
    byte[][] dir = new byte[LAYERS][];
    byte[][] p1 = new byte[LAYERS][];
    byte[][] p2 = new byte[LAYERS][];
    byte[][] p3 = new byte[LAYERS][];
    int[][] step = new int[LAYERS][];
    /**
     * Updates spent on the current step, compared against the step's duration in advance.
     */
    int[][] tick = new int[LAYERS][];
    /**
     * Event of the current step: set by setFrame and cleared by the next advance or by a frozen
     * update, so callers see it for one frame.
     */
    int[][] event = new int[LAYERS][];
    /**
     * Bumped by every setAction, so advance can tell whether finishAction switched the sprite to
     * another action.
     */
    int[][] serial = new int[LAYERS][];
    int[][] x = new int[LAYERS][];
    int[][] y = new int[LAYERS][];
    int[][] vx = new int[LAYERS][];
    int[][] vy = new int[LAYERS][];
    int[][][] counters = new int[LAYERS][][];

    /**
     * May be null: then update skips move and drawLayer skips draw, and every action end counts as
     * a go-ahead.
     */
    SpriteHandler handler;

    /**
     * Every per-slot array is sized once, to its layer's capacity, and never grows; only
     * releaseLayer replaces a pool.
     */
    public SpriteManager()
    {
        for (int l = 0; l < LAYERS; l++)
        {
            int n = CAPACITY[l];
            pools[l] = new IndexPool(CAPACITY[l]);
            alive[l] = new boolean[n];
            held[l] = new boolean[n];
            type[l] = new short[n];
            id[l] = new short[n];
            action[l] = new byte[n];
            next[l] = new byte[n];
            dir[l] = new byte[n];
            p1[l] = new byte[n];
            p2[l] = new byte[n];
            p3[l] = new byte[n];
            step[l] = new int[n];
            tick[l] = new int[n];
            event[l] = new int[n];
            serial[l] = new int[n];
            x[l] = new int[n];
            y[l] = new int[n];
            vx[l] = new int[n];
            vy[l] = new int[n];
            counters[l] = new int[n][COUNTERS];
        }
    }

    //槽位是否合法(已删除的槽位仍可读)
    boolean valid(int layer, int index)
    {
        return layer >= 0 && layer < LAYERS && index >= 0 && index < CAPACITY[layer];
    }

    public void setHandler(SpriteHandler handler)
    {
        this.handler = handler;
    }

    //---------------- 增删 ----------------

    //添加精灵, 返回槽位, 满了返回-1
    public int addSprite(int layer, int px, int py, short spriteType, byte act, byte direction, byte param1, byte param2, byte param3, short spriteId)
    {
        // A layer is full when its pool holds as many indices as its capacity; the caller gets -1
        // and nothing is changed.
        if (layer < 0 || layer >= LAYERS || pools[layer].getSize() >= pools[layer].getCapacity())
        {
            return -1;
        }
        int i = pools[layer].acquireEnd(IndexPool.SELECT_TAIL);
        // used only grows here; only releaseLayer lowers it, so loops bounded by getCount also
        // visit removed slots.
        if (i + 1 > used[layer])
        {
            used[layer] = i + 1;
        }
        alive[layer][i] = true;
        type[layer][i] = spriteType;
        id[layer][i] = spriteId;
        p1[layer][i] = param1;
        p2[layer][i] = param2;
        p3[layer][i] = param3;
        x[layer][i] = px;
        y[layer][i] = py;
        // Slots are reused, so counters left by an earlier sprite are cleared before the presets
        // are applied.
        int[] c = counters[layer][i];
        for (int k = 0; k < COUNTERS; k++)
        {
            c[k] = 0;
        }
        // A type outside 0..73, or one with no presets, keeps all counters at zero; preset[3] goes
        // to counter 4, and counter 3 stays zero.
        short[] preset = spriteType >= 0 && spriteType < TYPES ? presets[spriteType] : null;
        if (preset != null)
        {
            c[0] = preset[0];
            c[1] = preset[1];
            c[2] = preset[2];
            c[4] = preset[3];
        }
        // Called last because it sets velocity from the action data and resets step, tick, held
        // and the queued action that the slot's earlier occupant left behind.
        setAction(layer, i, act, direction);
        return i;
    }

    public void removeSprite(int layer, int index, boolean remove)
    {
        if (!valid(layer, index) || !alive[layer][index])
        {
            return;
        }
        // The alive check above makes a second removal return early, so the pool gets each index
        // back only once; the slot's fields stay readable.
        alive[layer][index] = false;
        pools[layer].release((short) index);
    }

    public boolean isRemoved(int layer, int index)
    {
        return !valid(layer, index) || !alive[layer][index];
    }

    //槽位遍历上界(含已删除的槽位)
    public int getCount(int layer)
    {
        return layer >= 0 && layer < LAYERS ? used[layer] : 0;
    }

    public int layerCount()
    {
        return LAYERS;
    }

    public void releaseLayer(int layer)
    {
        for (int i = 0; i < CAPACITY[layer]; i++)
        {
            alive[layer][i] = false;
        }
        // A fresh pool makes every index free again; the slot arrays keep their old values, but
        // with alive false they are skipped and reported as removed.
        pools[layer] = new IndexPool(CAPACITY[layer]);
        used[layer] = 0;
    }

    //按脚本id查找, 没有返回-1
    public int findSprite(int layer, int spriteId)
    {
        // Linear scan up to the used bound; with duplicate ids the lowest live slot wins.
        for (int i = 0; i < getCount(layer); i++)
        {
            if (alive[layer][i] && id[layer][i] == spriteId)
            {
                return i;
            }
        }
        return -1;
    }

    //层模式: 0运行, 1冻结(只调用move, 仍绘制)
    public void setMode(int layer, byte layerMode)
    {
        mode[layer] = layerMode;
    }

    //---------------- 动作与动画 ----------------

    short[] actionRow(int layer, int index)
    {
        int t = type[layer][index];
        int a = action[layer][index];
        // Null when the type is out of range, the type has no action table, or the action number
        // has no row; callers then treat the sprite as having no steps and no speed.
        if (t < 0 || t >= TYPES || actions[t] == null || a < 0 || a >= actions[t].length)
        {
            return null;
        }
        return actions[t][a];
    }

    public int getType(int layer, int index)
    {
        return valid(layer, index) ? type[layer][index] : 0;
    }

    public byte getState(int layer, int index)
    {
        return valid(layer, index) ? action[layer][index] : 0;
    }

    //换动作, 保持方向
    public void setState(int layer, int index, byte act)
    {
        if (valid(layer, index))
        {
            setAction(layer, index, act, dir[layer][index]);
        }
    }

    //换动作和方向: 从第0步开始, 清除排队动作, 速度取动作数据(方向决定vx符号)
    public void setAction(int layer, int index, byte act, byte direction)
    {
        if (!valid(layer, index))
        {
            return;
        }
        action[layer][index] = act;
        dir[layer][index] = direction;
        next[layer][index] = -1;
        // setAction bumps serial on every call, even one that restarts the same action.
        serial[layer][index]++;
        short[] row = actionRow(layer, index);
        // Example: row speed 3 gives vx -3 when facing 2 and vx 3 for any other direction; vy is
        // taken as is.
        vx[layer][index] = row == null ? 0 : direction == 2 ? -row[0] : row[0];
        vy[layer][index] = row == null ? 0 : row[1];
        setFrame(layer, index, (byte) 0);
    }

    //排队下一动作(当前动作结束时换)
    public void setNextAction(int layer, int index, byte act)
    {
        if (valid(layer, index))
        {
            next[layer][index] = act;
            held[layer][index] = false;
        }
    }

    //从第n步重新播放
    public void setFrame(int layer, int index, byte n)
    {
        if (!valid(layer, index))
        {
            return;
        }
        short[] row = actionRow(layer, index);
        step[layer][index] = n;
        tick[layer][index] = 0;
        held[layer][index] = false;
        // Step n at or past the step count gives event 0.
        event[layer][index] = row != null && n < row[3] ? row[4 + n * 3 + 2] : 0;
    }

    public int getFrame(int layer, int index)
    {
        if (!valid(layer, index))
        {
            return 0;
        }
        short[] row = actionRow(layer, index);
        int s = step[layer][index];
        // A step outside the row, or a missing row, falls back to frame 0.
        return row != null && s < row[3] ? row[4 + s * 3] : 0;
    }

    public int getFrameTick(int layer, int index)
    {
        return valid(layer, index) ? tick[layer][index] : 0;
    }

    //步事件: 只在进入该步后的第一帧非0
    public int getFrameChange(int layer, int index)
    {
        return valid(layer, index) ? event[layer][index] : 0;
    }

    //当前步序号
    public int getStep(int layer, int index)
    {
        return valid(layer, index) ? step[layer][index] : 0;
    }

    public byte getDirection(int layer, int index)
    {
        return valid(layer, index) ? dir[layer][index] : 0;
    }

    //改方向; 左右互换时水平速度反向
    public void setDirection(int layer, int index, byte direction)
    {
        if (!valid(layer, index))
        {
            return;
        }
        byte old = dir[layer][index];
        // Only a swap between 2 and 3 flips vx; a change to or from any other direction keeps the
        // horizontal speed.
        if ((old == 2 && direction == 3) || (old == 3 && direction == 2))
        {
            vx[layer][index] = -vx[layer][index];
        }
        dir[layer][index] = direction;
    }

    //---------------- 位置与速度 ----------------

    public int getX(int layer, int index)
    {
        return valid(layer, index) ? x[layer][index] : 0;
    }

    public int getY(int layer, int index)
    {
        return valid(layer, index) ? y[layer][index] : 0;
    }

    public void setPosition(int layer, int index, int px, int py)
    {
        if (valid(layer, index))
        {
            x[layer][index] = px;
            y[layer][index] = py;
        }
    }

    //设置速度(每帧累加到位置)
    public void setSpeed(int layer, int index, byte speedX, byte speedY)
    {
        if (valid(layer, index))
        {
            vx[layer][index] = speedX;
            vy[layer][index] = speedY;
        }
    }

    public void setSpeedX(int layer, int index, byte speedX)
    {
        if (valid(layer, index))
        {
            vx[layer][index] = speedX;
        }
    }

    public int getSpeedX(int layer, int index)
    {
        return valid(layer, index) ? vx[layer][index] : 0;
    }

    public int getSpeedY(int layer, int index)
    {
        return valid(layer, index) ? vy[layer][index] : 0;
    }

    //---------------- 参数与计数器 ----------------

    public byte getTargetIndex(int layer, int index)
    {
        return valid(layer, index) ? p1[layer][index] : 0;
    }

    public byte getRank(int layer, int index)
    {
        return valid(layer, index) ? p2[layer][index] : 0;
    }

    public short getParam3(int layer, int index)
    {
        return valid(layer, index) ? p3[layer][index] : 0;
    }

    public int getCounter(int layer, int index, int k)
    {
        // A counter number outside 0..15 reads as 0, and setCounter ignores it.
        return valid(layer, index) && k >= 0 && k < COUNTERS ? counters[layer][index][k] : 0;
    }

    public void setCounter(int layer, int index, int k, int value)
    {
        if (valid(layer, index) && k >= 0 && k < COUNTERS)
        {
            counters[layer][index][k] = value;
        }
    }

    //---------------- 碰撞框 ----------------

    //框k(0头/地形, 1攻击, 2身体)的一项: 0左 1上 2右 3下 4x偏移 5y偏移 6宽 7高; 面向左时镜像; 0号框为空时用身体框
    int box(int layer, int index, int k, int part)
    {
        if (!valid(layer, index))
        {
            return 0;
        }
        // A type outside 0..73 reads type 0's frame table; when that table is missing or too short
        // for the frame, the box stays all zeros.
        short[] f = frames[type[layer][index] < 0 || type[layer][index] >= TYPES ? 0 : type[layer][index]];
        int base = getFrame(layer, index) * FRAME_SIZE;
        int bx = 0, by = 0, bw = 0, bh = 0;
        if (f != null && base + FRAME_SIZE <= f.length)
        {
            // Box 0's width slot is f[base+4]; when it is 0, the body box (2) is used instead.
            if (k == 0 && f[base + 4] == 0)
            {
                k = 2;
            }
            bx = f[base + 2 + k * 4];
            by = f[base + 3 + k * 4];
            bw = f[base + 4 + k * 4];
            bh = f[base + 5 + k * 4];
        }
        // Facing left mirrors the box around the sprite's x: offset 4 with width 10 becomes -14,
        // so the box spans x-14..x-4 in place of x+4..x+14.
        if (dir[layer][index] == 2)
        {
            bx = -bx - bw;
        }
        switch (part)
        {
            case 0: return x[layer][index] + bx;
            case 1: return y[layer][index] + by;
            case 2: return x[layer][index] + bx + bw;
            case 3: return y[layer][index] + by + bh;
            case 4: return bx;
            case 5: return by;
            case 6: return bw;
            default: return bh;
        }
    }

    public int getLeft(int layer, int index)
    {
        return box(layer, index, 2, 0);
    }

    public int getRight(int layer, int index)
    {
        return box(layer, index, 2, 2);
    }

    public int getTop(int layer, int index)
    {
        return box(layer, index, 2, 1);
    }

    public int getBottom(int layer, int index)
    {
        return box(layer, index, 2, 3);
    }

    //身体框y偏移
    public int bodyOffsetY(int layer, int index)
    {
        return box(layer, index, 2, 5);
    }

    //身体框高
    public int heightOf(int layer, int index)
    {
        return box(layer, index, 2, 7);
    }

    //身体框宽
    public int width(int layer, int index)
    {
        return box(layer, index, 2, 6);
    }

    //身体框x偏移(已镜像)
    public int bodyOffsetX(int layer, int index)
    {
        return box(layer, index, 2, 4);
    }

    public int edgeLeft(int layer, int index)
    {
        return box(layer, index, 0, 0);
    }

    public int edgeRight(int layer, int index)
    {
        return box(layer, index, 0, 2);
    }

    public int edgeY(int layer, int index)
    {
        return box(layer, index, 0, 3);
    }

    public int getHeadY(int layer, int index)
    {
        return box(layer, index, 0, 1);
    }

    //框k1与框k2是否重叠
    public boolean collides(int layer1, int index1, byte k1, int layer2, int index2, byte k2)
    {
        // A removed sprite or a box with zero or negative width or height never collides.
        if (isRemoved(layer1, index1) || isRemoved(layer2, index2) || box(layer1, index1, k1, 6) <= 0 || box(layer1, index1, k1, 7) <= 0
            || box(layer2, index2, k2, 6) <= 0 || box(layer2, index2, k2, 7) <= 0)
        {
            return false;
        }
        // Comparisons are strict, so boxes that only touch do not count: a right edge of 20
        // against a left edge of 20 gives no hit.
        return box(layer1, index1, k1, 0) < box(layer2, index2, k2, 2) && box(layer2, index2, k2, 0) < box(layer1, index1, k1, 2)
            && box(layer1, index1, k1, 1) < box(layer2, index2, k2, 3) && box(layer2, index2, k2, 1) < box(layer1, index1, k1, 3);
    }

    //---------------- 每帧更新 ----------------

    //每帧: 运行中的层里每个精灵 move -> 加速度 -> 推进动画 -> 动作结束规则
    //冻结的层(打击停顿, 特技, 游戏结束)只调用move: 不动, 不推进动画, 步事件只在第一帧
    public void update()
    {
        for (int l = 0; l < LAYERS; l++)
        {
            boolean frozen = mode[l] != 0;
            // The pool order is copied before the loop, so move may remove or add sprites without
            // disturbing this pass; sprites added to this layer now are first visited next frame.
            int n = snapshot(l, order);
            for (int k = 0; k < n; k++)
            {
                int i = order[k];
                if (!alive[l][i])
                {
                    continue;
                }
                if (handler != null)
                {
                    handler.move(l, i);
                }
                // Checked again because move may have removed the sprite.
                if (!alive[l][i])
                {
                    continue;
                }
                if (frozen)
                {
                    // A frozen sprite neither moves nor animates; clearing event keeps a step
                    // event from repeating while the layer stays frozen.
                    event[l][i] = 0;
                    continue;
                }
                // Position moves by the velocity before the animation steps, so a new action's
                // speed takes effect from the next update.
                x[l][i] += vx[l][i];
                y[l][i] += vy[l][i];
                advance(l, i);
            }
        }
    }

    //按索引池顺序复制本层活着的槽位
    int snapshot(int layer, short[] into)
    {
        IndexPool pool = pools[layer];
        int n = pool.getSize();
        short i = pool.getHead();
        for (int k = 0; k < n; k++)
        {
            into[k] = i;
            i = pool.getNext(i);
        }
        return n;
    }

    void advance(int layer, int index)
    {
        if (held[layer][index])
        {
            return;
        }
        short[] row = actionRow(layer, index);
        int steps = row == null ? 0 : row[3];
        int s = step[layer][index];
        tick[layer][index]++;
        // With duration 3, setFrame resets tick to 0; the next three updates bring it to 1, 2 and
        // 3, and on the third the step ends.
        if (s < steps && tick[layer][index] < row[4 + s * 3 + 1])
        {
            event[layer][index] = 0;
            return;
        }
        if (s + 1 < steps)
        {
            // A step that is not the last one moves straight to the next step without asking the
            // handler.
            setFrame(layer, index, (byte) (s + 1));
            return;
        }
        //动作结束: 处理器改了动作或删了精灵就不管; 否则排队动作 > 默认下一动作(-1循环, -2停住) ; 返回false停在最后一帧, 下一帧再问处理器
        int before = serial[layer][index];
        // A return of false from finishAction keeps the sprite on the last frame unheld, so the
        // end is reached again and the handler is asked again next update.
        boolean goOn = handler == null || handler.finishAction(layer, index);
        if (!alive[layer][index] || serial[layer][index] != before)
        {
            return;
        }
        int to = next[layer][index];
        // A queued action wins even when finishAction returned false; otherwise row[2] gives the
        // next action, -1 restarts the same one, and a missing row acts as -2.
        if (to < 0 && goOn)
        {
            to = row == null ? -2 : row[2] == -1 ? action[layer][index] : row[2];
        }
        if (to >= 0)
        {
            setState(layer, index, (byte) to);
        }
        else
        {
            // With a stop code (negative) and a go-ahead the sprite is held; without a go-ahead it
            // stays unheld so the handler is asked again next update.
            held[layer][index] = goOn;
            event[layer][index] = 0;
        }
    }

    //---------------- 绘制 ----------------

    //画一层(减去镜头位置, 面向左时镜像); 第1层之后调用处理器的draw
    public void drawLayer(int layer, GraphicsCanvas g)
    {
        // Uses the view position after any shake; with no view the sprites are drawn at world
        // coordinates.
        int camX = DisplayConfig.view == null ? 0 : DisplayConfig.view.getX();
        int camY = DisplayConfig.view == null ? 0 : DisplayConfig.view.getY();
        int n = snapshot(layer, drawOrder);
        for (int k = 0; k < n; k++)
        {
            int i = drawOrder[k];
            // Slots are drawn in pool order, so later entries are painted over earlier ones.
            drawFrame(g, type[layer][i], getFrame(layer, i), x[layer][i] - camX, y[layer][i] - camY, dir[layer][i] == 2);
        }
        if (layer == 1 && handler != null)
        {
            // The handler's drawing lands above layers 0 and 1 and under every higher layer.
            handler.draw(g);
        }
    }

    //按锚点画类型t的第f帧(屏幕坐标)
    void drawFrame(GraphicsCanvas g, int t, int f, int sx, int sy, boolean flip)
    {
        if (t < 0 || t >= TYPES || frames[t] == null || (f + 1) * FRAME_SIZE > frames[t].length)
        {
            return;
        }
        // A sheet is read from sp<type>.dat on the first draw of that type; a failed read is
        // printed and drawing of that type is skipped from then on.
        if (sheets[t] == null && !sheetTried[t])
        {
            sheetTried[t] = true;
            try
            {
                sheets[t] = ImageCache.loadFromResource("sp" + t + ".dat");
            }
            catch (IOException e)
            {
                System.out.println("sprite sheet " + t + ": " + e.toString());
            }
        }
        ImageCache sheet = sheets[t];
        // A frame the sheet does not have is skipped instead of drawn.
        if (sheet == null || sheet.getFrameCount() <= f)
        {
            return;
        }
        int ax = frames[t][f * FRAME_SIZE];
        int ay = frames[t][f * FRAME_SIZE + 1];
        if (flip)
        {
            // Mirroring moves the anchor column: for a frame 30 wide with anchor x 10, the left
            // edge goes to sx-20, so the anchor stays at sx.
            g.drawRegionFull(sheet, f, sx - (sheet.getFrameWidth(f) - ax), sy - ay, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR);
        }
        else
        {
            g.drawFrame(sheet, f, sx - ax, sy - ay, Graphics.TOP | Graphics.LEFT);
        }
    }

    //---------------- 其它调用者的名字 ----------------

    public int spawn(int layer, int px, int py, short spriteType, byte act, byte direction, byte param1, byte param2, byte param3, short spriteId) { return addSprite(layer, px, py, spriteType, act, direction, param1, param2, param3, spriteId); }
    public int objectCount(int layer) { return getCount(layer); }
    public void setState(int layer, int index, byte act, byte direction) { setAction(layer, index, act, direction); }
    public byte dir(int layer, int index) { return getDirection(layer, index); }
    /**
     * These return the sprite's position (its anchor), not the middle of any box.
     */
    public int centerX(int layer, int index) { return getX(layer, index); }
    public int centerY(int layer, int index) { return getY(layer, index); }
    public int dx(int layer, int index) { return getSpeedX(layer, index); }
    public int dy(int layer, int index) { return getSpeedY(layer, index); }
    public byte objectParam(int layer, int index) { return getTargetIndex(layer, index); }
    public byte objectVariant(int layer, int index) { return getRank(layer, index); }
    public int left(int layer, int index) { return getLeft(layer, index); }
    public int right(int layer, int index) { return getRight(layer, index); }
    public int top(int layer, int index) { return getTop(layer, index); }
    public int bottom(int layer, int index) { return getBottom(layer, index); }
    public int getBoxHeight(int layer, int index) { return heightOf(layer, index); }
    public int hitLeft(int layer, int index) { return edgeLeft(layer, index); }
    public int hitRight(int layer, int index) { return edgeRight(layer, index); }
    public int hitTop(int layer, int index) { return getHeadY(layer, index); }
}
