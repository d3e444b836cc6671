/*
 * Runs the game's top-level state machine on the static mode byte: key events, per-frame updates,
 * end-of-frame work and drawing are dispatched by mode to the shared screen, the menu, the play
 * view or the logo sequence. setMode parks the game in the load mode, where advanceLoading runs
 * once per update, leaves the old scene and enters the new one before switching to the target.
 * Mode 0 doubles as the suspended state that pauseGame enters and resumeIfReady leaves. enterPause
 * and exitPause switch the pause mode directly, and block and stripe transition effects are
 * painted over the menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

import app.math.DisplayConfig;
import app.media.GraphicsCanvas;
import app.media.ImageCache;
import app.media.SoundPlayer;
import app.media.TextLayout;
import app.media.TextMetrics;

public class GameController {
   private GameScreen uiScreen;
   public GameCanvas gameCanvas;
   public MenuScreen menuScreen;
   public GameView gamePanel;
   /**
    * Shared by every instance. setMode only ever sets it to the load mode, and only advanceLoading
    * switches it to the target. pauseGame, resumeIfReady, enterPause and exitPause assign it
    * directly.
    */
   public static byte mode;
   /**
    * Mode 0 is both the starting value and the suspended state set by pauseGame, so the same key,
    * update and draw branches serve both.
    */
   static final byte MODE_INIT = 0;
   static final byte MODE_LOAD = 1;
   static final byte MODE_MENU = 2;
   static final byte MODE_PLAY = 3;
   static final byte MODE_PAUSE = 4;
   static final byte MODE_EFFECT = 5;
   MonsterAi monsterAi;
   SettingsPanel settingsPanel;
   private String userName = "111";
   private String passwd = "11";
   private String smcFileName = "dj.smc2";
   private String smtFileName = "dj.smt2";
   private String phoneType = "N73";
   private int gcz = 111;
   private byte logoCount = 0;
   private byte[][] logoColors;
   private ImageCache[] logoImages;
   private String text = "";
   private String textTemp = "";
   private int logoTicks = 0;
   private byte logoIndex = 0;
   private final byte loadDelay = 45;
   public Image firstLogo;
   /**
    * The target mode, the mode being left, the step within the load sequence and the bar value (0
    * to 100); setMode resets them and advanceLoading advances them.
    */
   private byte nextMode;
   private byte loadStep;
   private byte previousMode;
   private byte loadProgress;
   private final byte alphaWin;
   /**
    * Stays false through the first load (the one into the logo mode), so that load draws no
    * progress bar.
    */
   private boolean loadedOnce;
   /**
    * True when the next play entry must build a new GameView. It is cleared after building and set
    * again when play is left for the menu.
    */
   private boolean gamePanelNeeded;
   /**
    * modeBeforeSuspend is saved by pauseGame and restored by resumeIfReady; modeBeforePause is
    * saved by enterPause and restored by exitPause.
    */
   private byte modeBeforeSuspend;
   private byte modeBeforePause;
   /**
    * Set by pauseGame and cleared by resumePending; resumeIfReady restores only while it is false.
    */
   private boolean paused;
   public static final byte PAGE_MAIN = 0;
   public static final byte PAGE_HELP = 1;
   public static final byte PAGE_SETTINGS = 2;
   public static final byte PAGE_ABOUT = 3;
   public static final byte PAGE_EXIT = 4;
   public static final byte PAGE_SCORE = 5;
   public static final byte PAGE_RESULT = 6;
   public static final byte NO_PAGE = -1;
   /**
    * Button labels, in order: confirm, back, yes, no, skip, exit, change.
    */
   public static String[] CHECK_BUTTON_STR = new String[]{"确认", "返回", "是", "否", "跳过", "退出", "变更"};
   public static boolean useFastDraw = true;
   public static final byte EFFECT_IN = 0;
   public static final byte EFFECT_OUT = 1;
   public static final byte EFFECT_HOLD = 2;
   private final byte effectPhaseIn;
   private final byte effectPhaseOut;
   private final byte effectPhaseHold;
   private final byte effectPhaseNone;
   /**
    * effectPhase is -1 when no effect runs, otherwise EFFECT_IN, EFFECT_OUT or EFFECT_HOLD.
    * cellSize is the grid or stripe pitch, and blockSize is the animated square side or the stripe
    * counter.
    */
   private byte effectType;
   private byte effectPhase;
   private int holdColor;
   private byte blockSize;
   private byte cellSize;

   public GameController() {
      this.nextMode = 0;
      this.loadStep = 0;
      this.previousMode = 0;
      this.loadProgress = 0;
      this.alphaWin = 100;
      this.loadedOnce = false;
      this.gamePanelNeeded = true;
      this.modeBeforeSuspend = 0;
      this.modeBeforePause = 0;
      this.paused = false;
      this.effectPhaseIn = 0;
      this.effectPhaseOut = 1;
      this.effectPhaseHold = 2;
      this.effectPhaseNone = -1;
      this.effectType = 0;
      this.effectPhase = -1;
      this.holdColor = 0;
      this.cellSize = 0;
      this.blockSize = 0;
   }

   /**
    * The steps run in order inside one try: the ImageCache path and color table are set before
    * DisplayConfig.init, and the AI handler is attached to DisplayConfig.sprites after init. An
    * exception at any step only prints its trace, so every later step is skipped and fields such
    * as uiScreen or settingsPanel stay null.
    */
   protected void start(GameCanvas canvas) {
      try {
         this.gameCanvas = canvas;
         DisplayConfig.bo = true;
         ImageCache.setPath("/da/");
         ImageCache.loadColorTable("pt.plte");
         System.out.println("sssssss");
         DisplayConfig.init();
         System.out.println("222222");
         this.monsterAi = new MonsterAi();
         System.out.println("333333");
         DisplayConfig.sprites.setHandler(this.monsterAi);
         System.out.println("44444444");
         SoundPlayer.init("", 1);
         System.out.println("5555");
         this.uiScreen = new GameScreen();
         System.out.println("666");
         this.uiScreen.setGame(this);
         System.out.println("7777");
         // Only queues the logo mode, which takes effect once update runs advanceLoading, so the
         // setup below still finishes first. Because mode is still 0 here, previousMode becomes 0
         // and exitScene does nothing.
         this.setMode((byte)5);
         this.settingsPanel = new SettingsPanel();
         int settingsFlag;
         if (DisplayConfig.ld) {
            settingsFlag = 0;
         } else {
            settingsFlag = 1;
         }

         this.settingsPanel.init(canvas.midlet, this.userName, this.passwd, this.smcFileName, this.smtFileName, ResourceLoader.gck, ResourceLoader.isNotDemo, this.gcz, settingsFlag, 360, 360);
         // In hex the colors are 0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF and 0xFF00FF;
         // they are handed to TextLayout together with the canvas font metrics.
         int[] colors = new int[]{0, 16777215, 16711680, 65280, 255, 16711935};
         TextLayout.init(this.getTextMetrics(), colors);
         // Loads the logos last. The ResourceLoader.loadImage call inside also fills the header
         // fields, including the background color of the first logo.
         this.loadResources();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The null checks let this run whatever scenes were built. Afterwards the static color table
    * and DisplayConfig state are cleared as well.
    */
   protected void destroy() {
      if (this.uiScreen != null) {
         this.uiScreen.dispose();
         this.uiScreen = null;
      }

      if (this.menuScreen != null) {
         this.menuScreen.leave();
         this.menuScreen = null;
      }

      if (this.gamePanel != null) {
         this.gamePanel.leave();
         this.gamePanel = null;
      }

      ImageCache.clearColorTable();
      DisplayConfig.release();
   }

   /**
    * Mode 0 and the load mode both forward to uiScreen with the mode, so it can tell them apart.
    * In the logo mode any key skips to the next logo. Menu and play keys go to the scene that
    * enterScene built.
    */
   protected void onKeyPressed(int key) {
      switch(mode) {
      case 0:
         this.uiScreen.onKeyDown(key, mode);
         break;
      case MODE_LOAD:
         this.uiScreen.onKeyDown(key, mode);
         break;
      case MODE_MENU:
         this.menuScreen.handleKey(key);
         break;
      case MODE_PLAY:
         this.gamePanel.keyPressed(key);
         break;
      case MODE_PAUSE:
         this.uiScreen.handleCommand(key);
         break;
      case 5:
         this.skipLogo(key);
      }

   }

   /**
    * Releases and holds go to uiScreen only in mode 0 and the load mode, and to the play view in
    * play. The menu, pause and logo modes ignore them.
    */
   protected void onKeyReleased(int key) {
      switch(mode) {
      case 0:
         this.uiScreen.onKeyUp(key, mode);
         break;
      case MODE_LOAD:
         this.uiScreen.onKeyUp(key, mode);
         break;
      case MODE_PLAY:
         this.gamePanel.keyReleased(key);
      }

   }

   protected void onKeyHeld(int key) {
      switch(mode) {
      case 0:
         this.uiScreen.onKeyHeld(key, mode);
         break;
      case MODE_LOAD:
         this.uiScreen.onKeyHeld(key, mode);
         break;
      case MODE_PLAY:
         this.gamePanel.keyHeld(key);
      }

   }

   public TextMetrics getTextMetrics() {
      return GameCanvas.fontRenderer;
   }

   /**
    * Only mode 0, the load mode and play get per-frame logic here, and advanceLoading runs after
    * uiScreen's update. The logos advance from draw instead.
    */
   protected void update() {
      switch(mode) {
      case 0:
         this.uiScreen.onUpdate(mode);
         break;
      case MODE_LOAD:
         this.uiScreen.onUpdate(mode);
         this.advanceLoading();
         break;
      case MODE_PLAY:
         this.gamePanel.tick();
      }

   }

   protected void endFrame() {
      switch(mode) {
      case 0:
         this.uiScreen.onIdle(mode);
         break;
      case MODE_LOAD:
         this.uiScreen.onIdle(mode);
         break;
      case MODE_PLAY:
         this.gamePanel.checkSceneExit();
      }

      // Runs every frame whatever the mode. A MediaException only prints its trace, so the frame
      // still ends normally.
      try {
         SoundPlayer.startPending();
      } catch (MediaException e) {
         e.printStackTrace();
      }

   }

   protected void draw(GraphicsCanvas g) {
      switch(mode) {
      case 0:
         this.uiScreen.drawPaused(g);
         break;
      case MODE_LOAD:
         // The first load, into the logos, draws nothing; later loads show loadProgress out of
         // 100.
         if (this.loadedOnce) {
            this.uiScreen.drawLoading(g, this.loadProgress, 100);
         }
         break;
      case MODE_MENU:
         this.menuScreen.paint(g);
         // Drawn after the menu so the transition effect covers it.
         this.drawEffect(g);
         break;
      case MODE_PLAY:
         this.gamePanel.paint(g);
         break;
      case MODE_PAUSE:
         this.uiScreen.drawOverlay(g);
         break;
      case 5:
         this.drawLogos(g);
      }

   }

   /**
    * Slot 0 of logoImages stays null because the first logo is firstLogo. ResourceLoader.loadImage
    * catches its own errors, so only the sphinx image load can reach this catch, and it leaves
    * that slot null.
    */
   void loadResources() {
      this.logoCount = 2;
      this.logoImages = new ImageCache[this.logoCount];

      try {
         this.firstLogo = ResourceLoader.loadImage("/dj.dat");
         this.logoImages[1] = ImageCache.loadFromResource("sphinx.dat");
      } catch (IOException e) {
         e.printStackTrace();
         System.out.print("se_loadLogo:" + e.toString());
      }

      // One zeroed color triple per logo. drawLogos passes the triple at index 1 to
      // setColorAndFill.
      this.logoColors = new byte[this.logoCount][3];

      for(int i = 0; i < this.logoColors.length; ++i) {
         for(int j = 0; j < this.logoColors[i].length; ++j) {
            this.logoColors[i][j] = 0;
         }
      }

   }

   /**
    * Drops both logo arrays, so the next drawLogos call rebuilds them through loadResources, which
    * also rereads the header data.
    */
   void releaseResources() {
      if (this.logoImages != null) {
         for(int i = 0; i < this.logoImages.length; ++i) {
            if (this.logoImages[i] != null) {
               this.logoImages[i] = null;
            }
         }

         this.logoImages = null;
      }

      if (this.logoColors != null) {
         for(int i = 0; i < this.logoColors.length; ++i) {
            if (this.logoColors[i] != null) {
               this.logoColors[i] = null;
            }
         }

         this.logoColors = null;
      }

   }

   /**
    * Logo 0 is drawn through GameCanvas.currentGraphics onto a fill in the header background
    * color; logo 1 goes through g with its zeroed color triple. Each call also advances the timer,
    * so timing counts frames drawn.
    */
   private void drawLogos(GraphicsCanvas g) {
      if (this.logoImages == null) {
         this.loadResources();
      }

      if (this.logoIndex < 1) {
         GameCanvas.currentGraphics.setColor(ResourceLoader.logoBgRed, ResourceLoader.logoBgGreen, ResourceLoader.logoBgBlue);
         GameCanvas.currentGraphics.fillRect(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
         GameCanvas.currentGraphics.drawImage(this.firstLogo, DisplayConfig.centerX, DisplayConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
      } else if (this.logoIndex == 1) {
         g.setColorAndFill(this.logoColors[this.logoIndex][0], this.logoColors[this.logoIndex][1], this.logoColors[this.logoIndex][2]);
         g.drawFrameAtOrigin(this.logoImages[1], DisplayConfig.centerX, DisplayConfig.centerY, 3);
      }

      // each logo stays for 45 frames unless a key skips it; after the last one the menu loads
      if (this.logoIndex >= this.logoCount) {
         // Checked before the timer. The draw in which logoIndex has reached 2 paints no logo and
         // hands over to the menu at once. The >= test also covers repeated key skips that push
         // logoIndex past 2.
         this.logoTicks = 0;
         this.logoIndex = 0;
         this.releaseResources();
         this.setMode(MODE_MENU);
      } else if (this.logoTicks < 45) {
         ++this.logoTicks;
      } else if (this.logoIndex < this.logoCount) {
         this.logoTicks = 0;
         ++this.logoIndex;
      }

   }

   /**
    * The key value is not used. Going past the last logo is left to drawLogos, which then queues
    * the menu.
    */
   private void skipLogo(int key) {
      this.logoTicks = 0;
      ++this.logoIndex;
   }

   /**
    * Stops the music and, only from the menu, queues the play mode through setMode, so the change
    * passes through the load steps.
    */
   public void onSuspend() {
      ShopScreen.stopMidi();
      if (mode == MODE_MENU) {
         this.setMode(MODE_PLAY);
      }

   }

   /**
    * Mirror of onSuspend: from play it queues the menu. closePlayScene then sees the menu as the
    * next mode, so it disposes and drops the play view.
    */
   public void onResume() {
      ShopScreen.stopMidi();
      if (mode == MODE_PLAY) {
         this.setMode(MODE_MENU);
      }

   }

   /**
    * Reloads play from play. closePlayScene only disposes the existing view, and initPlayScene
    * reuses it by calling loadScene again because gamePanelNeeded is false.
    */
   public void onFinish() {
      if (mode == MODE_PLAY) {
         this.setMode(MODE_PLAY);
      }

   }

   /**
    * Switches with no load steps and remembers the prior mode for exitPause.
    */
   public void enterPause() {
      this.modeBeforePause = mode;
      mode = MODE_PAUSE;
      ShopScreen.stopMidi();
   }

   /**
    * heldKey is copied into releasedKey before it is overwritten with 125.
    */
   public void releaseKeys() {
      this.gameCanvas.releasedKey = this.gameCanvas.heldKey;
      this.gameCanvas.heldKey = 125;
   }

   public void exitPause() {
      if (mode == MODE_PAUSE) {
         mode = this.modeBeforePause;
         // Music is chosen by stage id. Ids 13–22, 43–53, 62–67, 76–79 and 84–90 (inclusive) play
         // ry.mid, and any other id plays rx.mid; for example, stage 50 gets ry.mid and stage 30
         // gets rx.mid.
         if (DisplayConfig.stage.getStageId() >= 13 && DisplayConfig.stage.getStageId() <= 22 || DisplayConfig.stage.getStageId() >= 43 && DisplayConfig.stage.getStageId() <= 53 || DisplayConfig.stage.getStageId() >= 62 && DisplayConfig.stage.getStageId() <= 67 || DisplayConfig.stage.getStageId() >= 76 && DisplayConfig.stage.getStageId() <= 79 || DisplayConfig.stage.getStageId() >= 84 && DisplayConfig.stage.getStageId() <= 90) {
            ShopScreen.playMidi("ry.mid");
         } else {
            ShopScreen.playMidi("rx.mid");
         }
      }

   }

   public void clearFlag() {
      this.gameCanvas.running = false;
   }

   /**
    * Restores the mode saved by pauseGame only after resumePending has cleared paused, so
    * resumePending must be called first. In any mode but 0 it does nothing.
    */
   public void resumeIfReady() {
      if (!this.paused && mode == 0) {
         mode = this.modeBeforeSuspend;
      }

   }

   /**
    * Scene changes go through here. The current mode becomes previousMode, the load counters reset
    * and mode becomes the load mode, so the switch happens over the next updates, not inside this
    * call.
    */
   private void setMode(byte target) {
      this.previousMode = mode;
      this.nextMode = target;
      this.loadStep = 0;
      this.loadProgress = 0;
      mode = MODE_LOAD;
   }

   /**
    * Only the menu and play targets build anything; other targets, such as the logo mode, are
    * entered with no setup.
    */
   private void enterScene(byte scene) {
      switch(scene) {
      case MODE_MENU:
         this.menuScreen = new MenuScreen();
         this.menuScreen.enter(this);
         break;
      case MODE_PLAY:
         this.initPlayScene();
      }

   }

   /**
    * What leaving play does depends on nextMode (see closePlayScene), so nextMode must already be
    * set, as setMode does.
    */
   private void exitScene(byte scene) {
      switch(scene) {
      case MODE_MENU:
         if (this.menuScreen != null) {
            this.menuScreen.leave();
            this.menuScreen = null;
         }
         break;
      case MODE_PLAY:
         this.closePlayScene();
      }

   }

   /**
    * Adds only while the sum stays below 90; otherwise the whole amount is ignored rather than
    * capped. From 80, adding 5 gives 85, but adding 10 leaves 80. A repaint is requested only when
    * the value changes.
    */
   public void addProgress(int amount) {
      if (this.loadProgress + amount < 90) {
         this.loadProgress += amount;
         this.refresh();
      }

   }

   private void refresh() {
      this.gameCanvas.requestRepaint();
   }

   // loading steps: stop music, leave the old scene, enter the new one, then fill the progress bar
   private void advanceLoading() {
      if (this.loadStep == 0) {
         ShopScreen.stopMidi();
         this.loadStep = 1;
      } else if (this.loadStep == 1) {
         this.exitScene(this.previousMode);
         System.gc();
         this.loadStep = 2;
      } else if (this.loadStep == 2) {
         this.enterScene(this.nextMode);
         System.gc();
         this.loadStep = 3;
      } else if (this.loadStep == 3) {
         // Each step-3 frame adds 10 here plus the 1 below. Starting from 3, the values run 14, 25
         // and so on to 91, and the ninth frame reaches 101, sets step 4 and is clamped to 100.
         this.loadProgress += 10;
         if (this.loadProgress >= 100) {
            this.loadStep = 4;
         }
      } else if (this.loadProgress >= 100 && this.loadStep == 4) {
         mode = this.nextMode;
         if (!this.loadedOnce) {
            this.loadedOnce = true;
         }
      }

      // Runs on every step, including the switching frame, and the clamp holds the bar at 100.
      ++this.loadProgress;
      if (this.loadProgress > 100) {
         this.loadProgress = 100;
      }

   }

   /**
    * The first play entry, or the first after returning from the menu, builds a GameView, enters
    * it and loads its scene. Later play-to-play loads only call loadScene on the kept view.
    */
   private void initPlayScene() {
      if (this.gamePanelNeeded) {
         this.gamePanel = new GameView();
         this.gamePanel.enter(this);
         System.out.println("sef_Init(this)");
         this.gamePanel.loadScene();
         System.out.println("sef_SwitchSceneLoad()");
         this.gamePanelNeeded = false;
      } else {
         this.gamePanel.loadScene();
      }

   }

   /**
    * Going to the menu disposes, leaves and drops the view and marks a new one as needed.
    * Reloading play only disposes it and keeps the object for initPlayScene. Other targets leave
    * it untouched.
    */
   private void closePlayScene() {
      if (this.nextMode == MODE_MENU) {
         if (this.gamePanel != null) {
            this.gamePanel.dispose();
            this.gamePanel.leave();
            this.gamePanel = null;
         }

         this.gamePanelNeeded = true;
      } else if (this.nextMode == MODE_PLAY && this.gamePanel != null) {
         this.gamePanel.dispose();
      }

   }

   /**
    * Only the load, menu and play modes are saved and swapped for mode 0. In the pause, logo or
    * already suspended mode only the music stops, so a repeated call keeps the first saved mode.
    */
   protected void pauseGame() {
      switch(mode) {
      case MODE_LOAD:
         this.modeBeforeSuspend = mode;
         mode = 0;
         this.paused = true;
         break;
      case MODE_MENU:
         this.modeBeforeSuspend = mode;
         mode = 0;
         this.paused = true;
         break;
      case MODE_PLAY:
         this.modeBeforeSuspend = mode;
         mode = 0;
         this.paused = true;
      }

      ShopScreen.stopMidi();
   }

   /**
    * Clears the flag so the next resumeIfReady can restore the saved mode.
    */
   protected void resumePending() {
      if (this.paused) {
         this.paused = false;
      }

   }

   /**
    * Clips to the button area first, so both buttons are drawn inside it. A button byte of -1, the
    * NO_PAGE value, skips that side.
    */
   public void drawButtons(GraphicsCanvas g, byte leftButton, byte rightButton, int x, int y, int width, int height) {
      g.setClip(x, y, width, height);
      if (leftButton != -1) {
         this.drawButton(g, leftButton, true, x, y, width, height);
      }

      if (rightButton != -1) {
         this.drawButton(g, rightButton, false, x, y, width, height);
      }

   }

   private void drawButton(GraphicsCanvas g, byte button, boolean left, int x, int y, int width, int height) {
      if (useFastDraw) {
         if (left) {
            this.uiScreen.drawLeftButton(g, button, x, y, width, height);
         } else {
            this.uiScreen.drawRightButton(g, button, x, y, width, height);
         }
      } else if (left) {
         this.uiScreen.drawLeftButton(g, button, x, y, width, height);
      } else {
         this.uiScreen.drawRightButton(g, button, x, y, width, height);
      }

   }

   /**
    * Starting either direction resets cellSize and blockSize for the chosen type. Type 0 keeps the
    * old sizes, since its first frame ends the effect.
    */
   public void startEffectIn(byte type, int color) {
      this.effectType = type;
      this.holdColor = color;
      this.effectPhase = EFFECT_IN;
      this.resetEffectIn(this.effectType);
   }

   public void startEffectOut(byte type, int color) {
      this.effectType = type;
      this.holdColor = color;
      this.effectPhase = EFFECT_OUT;
      this.resetEffectOut(this.effectType);
   }

   /**
    * EFFECT_HOLD counts as active. After an out effect, the hold color keeps filling the menu
    * every frame until a new in effect starts.
    */
   public boolean isEffectActive() {
      return this.effectPhase != -1;
   }

   /**
    * Called only from the menu's draw, so effects advance one step per menu frame and stall in any
    * other mode.
    */
   private void drawEffect(GraphicsCanvas g) {
      switch(this.effectPhase) {
      case EFFECT_IN:
         this.drawEffectIn(g);
         break;
      case EFFECT_OUT:
         this.drawEffectOut(g);
         break;
      case EFFECT_HOLD:
         this.drawEffectHold(g);
      }

   }

   private void drawEffectIn(GraphicsCanvas g) {
      switch(this.effectType) {
      case 0:
         this.finishEffectIn(g);
         break;
      case 1:
         this.drawBlocksIn(g);
         break;
      case 2:
         this.drawStripesIn(g);
      }

   }

   private void drawEffectOut(GraphicsCanvas g) {
      switch(this.effectType) {
      case 0:
         this.finishEffectOut(g);
         break;
      case 1:
         this.drawBlocksOut(g);
         break;
      case 2:
         this.drawStripesOut(g);
      }

   }

   private void drawEffectHold(GraphicsCanvas g) {
      g.fillWithColor(this.holdColor);
   }

   private void resetEffectIn(int type) {
      switch(this.effectType) {
      case 1:
         this.cellSize = 16;
         this.blockSize = 16;
         break;
      case 2:
         this.cellSize = 16;
         this.blockSize = 32;
      }

   }

   private void resetEffectOut(int type) {
      switch(this.effectType) {
      case 1:
         this.cellSize = 16;
         this.blockSize = 0;
         break;
      case 2:
         this.cellSize = 16;
         this.blockSize = 0;
      }

   }

   /**
    * Type 0 has no animation. The in effect ends on its first frame and tells uiScreen it is
    * shown; the out effect fills with holdColor and goes straight to hold.
    */
   private void finishEffectIn(GraphicsCanvas g) {
      this.effectPhase = -1;
      this.uiScreen.onShow();
   }

   private void finishEffectOut(GraphicsCanvas g) {
      g.fillWithColor(this.holdColor);
      this.effectPhase = EFFECT_HOLD;
      this.uiScreen.onHide();
   }

   /**
    * Draws a square of side blockSize centred in each 16-pixel cell, and the <= bounds add one
    * extra column and row to cover any remainder. With blockSize 16 the square's x is col × 16,
    * which fills the cell exactly. blockSize shrinks 16, 14 and so on to 0, so the effect ends
    * after 9 frames, when it drops to -2.
    */
   private void drawBlocksIn(GraphicsCanvas g) {
      for(int col = 0; col <= g.getWidth() / this.cellSize; ++col) {
         for(int row = 0; row <= g.getHeight() / this.cellSize; ++row) {
            g.fillRect(this.cellSize / 2 + col * this.cellSize - this.blockSize / 2, this.cellSize / 2 + row * this.cellSize - this.blockSize / 2, this.blockSize, this.blockSize);
         }
      }

      this.blockSize -= 2;
      if (this.blockSize < 0) {
         this.effectPhase = -1;
         this.uiScreen.onShow();
      }

   }

   /**
    * Mirror of drawBlocksIn: the squares grow 0, 2 and so on to 16 over 9 frames. Once 16 becomes
    * 18 the phase goes to hold and uiScreen is told it is hidden.
    */
   private void drawBlocksOut(GraphicsCanvas g) {
      for(int col = 0; col <= g.getWidth() / this.cellSize; ++col) {
         for(int row = 0; row <= g.getHeight() / this.cellSize; ++row) {
            g.fillRect(this.cellSize / 2 + col * this.cellSize - this.blockSize / 2, this.cellSize / 2 + row * this.cellSize - this.blockSize / 2, this.blockSize, this.blockSize);
         }
      }

      this.blockSize += 2;
      if (this.blockSize > this.cellSize) {
         this.effectPhase = EFFECT_HOLD;
         this.uiScreen.onHide();
      }

   }

   /**
    * Stripe i sits at x = width − (i+1) × 16, spans the full height, is blockSize − i wide and is
    * drawn only while blockSize − 8 > i. With blockSize 20, stripes 0 to 11 show; stripe 0 is 20
    * wide and runs 4 pixels past the right edge, and stripe 11 is 9 wide. blockSize falls from 32
    * by one per frame, so the effect ends after 32 frames.
    */
   private void drawStripesIn(GraphicsCanvas g) {
      for(int i = 0; i < g.getWidth() / this.cellSize; ++i) {
         if (this.blockSize - (this.cellSize >> 1) > i) {
            g.fillRect(g.getWidth() - i * this.cellSize - this.cellSize, 0, this.blockSize - i, g.getHeight());
         }
      }

      --this.blockSize;
      if (this.blockSize <= 0) {
         this.effectPhase = -1;
         this.uiScreen.onShow();
      }

   }

   /**
    * Mirror of drawStripesIn: blockSize climbs from 0 and the effect holds once it reaches 32
    * (cellSize << 1), after 32 frames. For the first 9 frames (blockSize 0 to 8) no stripe passes
    * the test.
    */
   private void drawStripesOut(GraphicsCanvas g) {
      for(int i = 0; i < g.getWidth() / this.cellSize; ++i) {
         if (this.blockSize - (this.cellSize >> 1) > i) {
            g.fillRect(g.getWidth() - i * this.cellSize - this.cellSize, 0, this.blockSize - i, g.getHeight());
         }
      }

      ++this.blockSize;
      if (this.blockSize >= this.cellSize << 1) {
         this.effectPhase = EFFECT_HOLD;
         this.uiScreen.onHide();
      }

   }
}
