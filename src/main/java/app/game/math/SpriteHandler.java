package app.game.math;

import app.media.GraphicsCanvas;

//精灵回调(游戏逻辑通过它接入精灵引擎)
public interface SpriteHandler
{
    //每帧移动/AI, 在应用速度之前调用
    boolean move(int layer, int index);

    //动作播放结束; 返回false时停在最后一帧
    boolean finishAction(int layer, int index);

    //绘制第1层之后调用
    void draw(GraphicsCanvas graphics);
}
