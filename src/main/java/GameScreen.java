/*
 * Screen behaviour shared through a GameController that setGame must supply first, because the key
 * and draw methods dereference game. Keys 12, 18 and 4 resume the game and restart music chosen
 * from the controller mode and stage id. The draw helpers paint a progress bar, a two-line notice
 * and soft-key labels, and the overlay and command hooks pass on to the shared HUD.
 */
import app.math.DisplayConfig;
import app.media.GraphicsCanvas;

public class GameScreen {
    GameController game;

    protected void setGame(GameController game) {
        this.game = game;
    }

    protected void onEnter() {}

    protected void onKeyDown(int keyCode, int mode) {
        // Only mode 0 is handled; any other mode returns at once.
        if (mode != 0) return;
        if (keyCode == 12 || keyCode == 18 || keyCode == 4) {
            this.game.resumeIfReady();
            // Mode is read after resumeIfReady. Play mode picks a track by stage id: stage 50
            // gives ry.mid and stage 23 gives rx.mid. Menu mode plays mn.mid, and any other mode
            // plays nothing.
            if (GameController.mode == GameController.MODE_PLAY) {
                // these stage ranges use the alternate background music
                if (DisplayConfig.stage.getStageId() >= 13 && DisplayConfig.stage.getStageId() <= 22
                    || DisplayConfig.stage.getStageId() >= 43 && DisplayConfig.stage.getStageId() <= 53
                    || DisplayConfig.stage.getStageId() >= 62 && DisplayConfig.stage.getStageId() <= 67
                    || DisplayConfig.stage.getStageId() >= 76 && DisplayConfig.stage.getStageId() <= 79
                    || DisplayConfig.stage.getStageId() >= 84 && DisplayConfig.stage.getStageId() <= 90) {
                    ShopScreen.playMidi("ry.mid");
                } else {
                    ShopScreen.playMidi("rx.mid");
                }
            } else if (GameController.mode == GameController.MODE_MENU) {
                ShopScreen.playMidi("mn.mid");
            }
        }
    }

    protected void onKeyUp(int keyCode, int mode) {}

    protected void onKeyHeld(int keyCode, int mode) {}

    protected void drawLoading(GraphicsCanvas g, int progress, int total) {
        g.setColorAndFill(0, 0, 0);
        g.setColor(16777215);
        // The track of width total is centred horizontally and is 3 pixels tall. With screenWidth
        // 240 and total 200 it starts at x 20.
        g.fillRect((DisplayConfig.screenWidth - total) / 2, DisplayConfig.screenHeight - 20, total, 3);
        g.setColor(16776960);
        // The fill shares the track's left edge and is progress pixels wide, so progress 50 of 200
        // covers x 20 to 70.
        g.fillRect((DisplayConfig.screenWidth - total) / 2, DisplayConfig.screenHeight - 20, progress, 3);
        g.setColor(16777215);
        g.drawString("\u8bfb\u53d6\u4e2d....\u8bf7\u7a0d\u5019", DisplayConfig.centerX - 1 - this.game.getTextMetrics().measureChar('\u5e2e') * 4, DisplayConfig.screenHeight - 50, 0);
    }

    protected void drawPaused(GraphicsCanvas g) {
        g.setColorAndFill(0, 0, 0);
        g.setColor(16777215);
        g.drawString("\u6682\u505c", DisplayConfig.centerX - this.game.getTextMetrics().measureChar('\u5e2e'), DisplayConfig.centerY - 30, 0);
        // Multiplying before dividing keeps the half width. With a character width of 13 the
        // offset is 65 / 2 = 32, not 13 / 2 * 5 = 30.
        g.drawString("\u63095\u952e\u7ee7\u7eed", DisplayConfig.centerX - this.game.getTextMetrics().measureChar('\u5e2e') * 5 / 2, DisplayConfig.centerY, 0);
    }

    protected void onUpdate(int mode) {}

    protected void onIdle(int mode) {}

    protected void drawLeftButton(GraphicsCanvas g, byte button, int x, int y, int width, int height) {
        g.drawString(GameController.CHECK_BUTTON_STR[button], 15, DisplayConfig.screenHeight - 5, 36);
    }

    protected void drawRightButton(GraphicsCanvas g, byte button, int x, int y, int width, int height) {
        g.drawString(GameController.CHECK_BUTTON_STR[button], DisplayConfig.screenWidth - 15, DisplayConfig.screenHeight - 5, 40);
    }

    protected void dispose() {}

    protected void onShow() {}

    protected void onHide() {}

    protected void drawOverlay(GraphicsCanvas g) {
        GameView.hud.drawHud(g);
    }

    protected void handleCommand(int cmd) {
        GameView.hud.handleKey(cmd);
    }
}
