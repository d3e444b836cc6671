/*
 * Runs the in-game screen: enter builds the scene, HUD, script overlay and audio, loads the digit
 * and cloud images and picks background music from the scene id, and leave releases them again.
 * Key, tick, exit-check and paint calls dispatch first on menuState (play, pause menu, prompt,
 * status) and, during play, on state (world, bag panel, shop panel). A scene change has two
 * phases: checkExit sets exitPending, drawTransition grows black squares each frame until
 * flashLevel reaches 16 and then calls controller.onFinish, and loadScene places the hero, reloads
 * scripts, clouds and blocks and clears exitPending so the squares shrink away. Floating numbers
 * live in a static fixed-size slot table that addNumber fills and drawNumbers ages once per
 * painted frame. Every other method dereferences the objects enter creates, so enter must complete
 * first.
 */
import app.math.Constants;
import app.math.DisplayConfig;
import app.media.GraphicsCanvas;
import app.media.ImageCache;
import app.media.SoundPlayer;
import app.media.TextLayout;
import app.media.TextLayout2;

import java.io.IOException;
import java.util.Random;

public class GameView 
{
	public static final boolean debugEnabled = true;
	/**
	 * Play sub-state read by paintScene, tickScene and handleGameKey: 0 draws and runs the world,
	 * 1 shows the bag panel, 2 shows the shop panel; the MODE_ constants below share these values.
	 */
	public static byte state = 0;
	public static final byte MODE_NORMAL = 0;
	public static final byte MODE_ALT = 1;
	public static final byte MODE_THIRD = 2;
	
	/**
	 * Shared statically with other classes; set in enter and nulled in leave.
	 */
	public static HeroGame scene;
	public static GameController controller;
	/**
	 * Selects which handler receives keys and paints: 0 play, 1 pause menu, 2 HUD prompt, 3 HUD
	 * status. tick and checkSceneExit act only in 0, so the world and scripts stand still in the
	 * other modes.
	 */
	public static byte menuState = 0;
	public static final byte OPTION_NONE = 0;
	public static final byte OPTION_ONE = 1;
	public static final byte OPTION_TWO = 2;
	public static final byte OPTION_THREE = 3;
	
	/**
	 * Set at the end of enter so the next loadScene skips its reload, because enter has already
	 * loaded the scene, scripts, clouds and blocks; that call then only sets the camera and clears
	 * exitPending.
	 */
	private boolean skipFrame = false;
	/**
	 * Highlighted row of the pause menu list; handleMenuKey wraps it within menuItemCount.
	 */
	private byte cursor = 0;
	/**
	 * Page inside the pause menu: 0 list, 1 music toggle, 2 help text, 3 back confirmation, 4 buy
	 * list.
	 */
	private byte subMode = 0;
	
	/**
	 * Script runner whose scriptReader is ticked in tickScene; in play it sees keys before the
	 * scene does.
	 */
	public static ScriptRunner overlay;

	/**
	 * Digit strips for drawNumber, which treats each image as ten equal-width cells and shows
	 * digit d by shifting the strip left d cells, so cell 0 is at the left edge.
	 */
	public static ImageCache bigNumberImage;
	public static ImageCache smallNumberImage;
	/**
	 * Cloud images picked by a cloud row's kind field through CLOUD_ONE to CLOUD_FOUR in
	 * drawClouds.
	 */
	public static ImageCache yunImageOne;
	public static ImageCache yunImageTwo;
	public static ImageCache yunImageThree;
	public static ImageCache yunImageFour;
	public static ImageCache iconImage;
	
	public static AudioController effects;
	
	public static ShopScreen hud;

	public final byte MAX_CLOUDS=10;
	public final byte CLOUD_FIELDS=4;
	public final byte CLOUD_ONE=0;
	public final byte CLOUD_TWO=1;
	public final byte CLOUD_THREE=2;
	public final byte CLOUD_FOUR=3;
	/**
	 * One row per cloud: [0] image kind or -1 for an empty row, [1] x and [2] y in map
	 * coordinates, [3] leftward speed in pixels per painted frame.
	 */
	public int clouds[][]=new int[MAX_CLOUDS][CLOUD_FIELDS];
	/**
	 * Number of rows drawClouds visits; setupClouds sets it to 5 or 8, never above MAX_CLOUDS.
	 */
	public byte cloudCount=MAX_CLOUDS;
	public Random random=new Random();
	
	/**
	 * Becomes true only at the end of a successful enter; loadScene requires it before locking
	 * input on scene 12.
	 */
	public boolean sceneReady = false;
	
	/**
	 * Set by checkExit and cleared by loadScene. While true, world keys stop reaching the scene,
	 * hero states 1 and 2 are reset to 0, and drawTransition grows the black squares.
	 */
	private boolean exitPending = false;
	/**
	 * Side length in pixels of the transition squares, from 0 to 16. Starting at 16 makes a newly
	 * entered scene begin fully covered and uncover over 16 frames.
	 */
	private short flashLevel = 16;
	
	private void loadImages()
	{
		// The loads share one try, so the first failure prints a message and leaves that image and
		// every later one in the list unloaded.
		try {
			yunImageOne=ImageCache.loadFromResource("yun3.dat");
			yunImageTwo=ImageCache.loadFromResource("yun4.dat");
			yunImageThree=ImageCache.loadFromResource("yun1.dat");
			yunImageFour=ImageCache.loadFromResource("yun2.dat");
			bigNumberImage=ImageCache.loadFromResource("num2.dat");
			smallNumberImage=ImageCache.loadFromResource("num1.dat");
			iconImage=ImageCache.loadFromResource("tubiao.dat");
			
		} catch (Exception e) {
			System.out.println("InitImage:"+ e.toString()); 
		}	
		
	}

	/**
	 * Static so initDisplay runs once per process even when enter is called again for a new game.
	 */
	static boolean displayInitialized = false;
	protected void enter(GameController ctrl) 
	{ 
		// The clip and view anchor are set before the scene loads, so the first scene is laid out
		// against the full screen.
		controller = ctrl; 
		DisplayConfig.view.setClip(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
		DisplayConfig.view.setAnchorAndStep(DisplayConfig.centerX, DisplayConfig.screenHeight-61, 15, 15);
		try {

			if (!displayInitialized) {
				DisplayConfig.initDisplay();
				displayInitialized = true;
			}

			hud = new ShopScreen();
			// The scene must exist and be initialised before the stage loads, because its
			// eventState picks the scene to load.
			scene = new HeroGame();

			scene.initGame();

			hud.init(this);
			DisplayConfig.stage.loadScene(scene.eventState, 0);
			DisplayConfig.view.needsRedraw = false;
			// Images and clouds come after the stage load; setupClouds reads the scene id and map
			// size from the loaded view.
			loadImages();
			setupClouds(0);
		
			// The overlay must exist before loadSceneScripts, which uses its scriptReader.
			overlay = new ScriptRunner(this); 
			effects=new AudioController();

			// Monsters chase in every scene except scene 1; loadScene repeats this after each
			// scene change.
			if (DisplayConfig.stage.getSceneId()!=1) MonsterAi.chasing=true;
			else MonsterAi.chasing=false;    
			loadSceneScripts();
			skipFrame = true; 
		
			scene.initLevelBlocks();
			sceneReady = true;
			// Scene ids 13–22, 43–53, 62–67, 76–79 and 84–90 play ry.mid and all others rx.mid;
			// for example scene 50 gives ry.mid and scene 30 gives rx.mid. The same table appears
			// in loadScene and the music toggle, so all three must change together.
			if(DisplayConfig.stage.getSceneId()>=13&&DisplayConfig.stage.getSceneId()<=22||
					DisplayConfig.stage.getSceneId()>=43&&DisplayConfig.stage.getSceneId()<=53||
					DisplayConfig.stage.getSceneId()>=62&&DisplayConfig.stage.getSceneId()<=67||
					DisplayConfig.stage.getSceneId()>=76&&DisplayConfig.stage.getSceneId()<=79||
					DisplayConfig.stage.getSceneId()>=84&&DisplayConfig.stage.getSceneId()<=90)
			{
				ShopScreen.playMidi("ry.mid");
			}else
			{
				ShopScreen.playMidi("rx.mid");
			}

		} catch (IOException e) {

			// A failed load is only printed; the remaining setup is skipped and sceneReady stays
			// false.
			e.printStackTrace();
		}
	
	}   

	protected void leave() 
	{ 
		// Each resource created in enter is dereferenced here, so leave expects enter to have
		// completed.
		scene.releaseResources();
		scene = null;
		DisplayConfig.stage.clearStage();
		controller = null;
		overlay.dispose();
		overlay=null; 	
		
		bigNumberImage.reset();
		bigNumberImage=null;
		smallNumberImage.reset();
		smallNumberImage=null;
		yunImageOne.reset();
		yunImageOne=null;
		yunImageTwo.reset();
		yunImageTwo=null;
		yunImageThree.reset();
		yunImageThree=null;
		yunImageFour.reset();
		yunImageFour=null;
		iconImage.reset();
		iconImage=null;
		effects.release();
		effects=null;
		hud.release();
		hud=null;
		
		// enter does not recreate clouds or random, so after leave this instance cannot run
		// setupClouds or drawClouds again.
		clouds = null;
		random = null;
		
	}   

	protected void loadScene() 
	{   
		// The skip is consumed once; the camera follow and exitPending reset below still run.
		if(skipFrame){
			skipFrame = false;
		}
		else{
			try {
				// An event moves to scene eventState with the hero at a fixed spawn point;
				// otherwise updateStage moves on by its own rules and the hero's state is reset to
				// 0.
				if(scene.hasEvent)
				{			
					// Each listed event puts the hero at x 48 with its own y, e.g. event 23 gives
					// (48, 351); any other event id keeps the hero's current position.
					switch(scene.eventState)
							{
							case 12:DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 48, 335);break;
									
							case 13:DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 48, 303);break;
							case 23:DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 48, 351);break;						
							case 33:DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 48, 319);break;
							case 46:DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 48, 303);break;
							case 54:DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 48, 319);break;
							case 62:DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 48, 303);break;
							case 68:DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 48, 335);break;					
							case 76:DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 48, 303);break;
							case 80:DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 48, 335);break;	
							case 84:DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, 48, 335);break;
						    
							}
							DisplayConfig.stage.loadScene(scene.eventState,0);
								
							// Cleared so checkExit no longer flags an exit on the strength of this
							// event.
							scene.hasEvent=false;
				}
				else
				{
					DisplayConfig.stage.updateStage();
					DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex,(byte)0);
					System.out.println("MapId==="+DisplayConfig.stage.getSceneId());	
					
				}
				
				// Floating numbers from the previous scene are dropped before the new scene is
				// shown.
				resetNumbers();
				loadSceneScripts();
				setupClouds(0);	
				scene.initLevelBlocks();
				hud.closeMessage();
				
				if (DisplayConfig.stage.getSceneId()!=1) MonsterAi.chasing=true;
				else MonsterAi.chasing=false;
				// On scene 12, once enter has completed and the menu state matches, the HUD locks
				// input unless the scene asked to skip it; handleGameKey then sends world keys to
				// hud.handleShopKey. The skip flag is cleared on every reload, so it covers a
				// single scene change.
				if(MenuScreen.menuEntered&&MenuScreen.menu==MenuScreen.now&&DisplayConfig.stage.getSceneId()==12&&sceneReady)    //大关开始玩家不能移动
				{
					if (!scene.skipInputLock) {
						hud.lockInput();
					}
				}
				scene.skipInputLock=false;
			} catch (IOException e) {
				// A failed reload is only printed; music selection and camera follow still run.
				e.printStackTrace();
			}
			if(DisplayConfig.stage.getSceneId()>=13&&DisplayConfig.stage.getSceneId()<=22||
					DisplayConfig.stage.getSceneId()>=43&&DisplayConfig.stage.getSceneId()<=53||
					DisplayConfig.stage.getSceneId()>=62&&DisplayConfig.stage.getSceneId()<=67||
					DisplayConfig.stage.getSceneId()>=76&&DisplayConfig.stage.getSceneId()<=79||
					DisplayConfig.stage.getSceneId()>=84&&DisplayConfig.stage.getSceneId()<=90)
			{
				ShopScreen.playMidi("ry.mid");
			}else
			{
				ShopScreen.playMidi("rx.mid");
			}
	
		}
		
		// Runs on both paths, including the skipped one, so the camera follows the hero on layer 2
		// after every call.
		DisplayConfig.view.follow(2, DisplayConfig.heroIndex);
	
		// Clearing this lets drawTransition shrink flashLevel back to 0 and uncover the new scene.
		exitPending = false;
		
	}  
	
	protected void dispose() 
	{ 
		// Every sprite layer except layer 2, the layer the camera follows, is released before the
		// stage is reset.
		for (int i=0;i< DisplayConfig.sprites.layerCount();i++){
			if(i!=2)
			DisplayConfig.sprites.releaseLayer(i);
		}
		
		DisplayConfig.stage.resetStage();
	}   
	  
	protected void keyPressed(int keyCode) 
	{  
		switch(menuState){
			// menuState 0 goes to play input, 1 to the pause menu, 2 and 3 to HUD prompt and
			// status handlers.
			case OPTION_NONE:handleGameKey(keyCode);
				break;
			case OPTION_ONE:
				handleMenuKey(keyCode);
				break;
			case OPTION_TWO:
				hud.handlePrompt(keyCode);
				break;
			case OPTION_THREE:
				hud.handleStatusKey(keyCode);
				break;
		}
	} 
	
	protected void keyReleased(int keyCode) 
	{    
		// Releases reach code only in play and in the pause menu; other modes ignore them.
		switch (menuState) {
		case OPTION_NONE:
			handleKeyRelease(keyCode);
			break;
		case OPTION_ONE:
			onOverlayKey(keyCode);
			break;
		}
	}
	
	protected void keyHeld(int keyCode) 
	{  
		switch(menuState){
		case OPTION_NONE:handleKeyHeld(keyCode);
			break;
		case OPTION_ONE:
			onPanelKey(keyCode);
			break;
		}
	}
	
	protected void tick() 
	{    
		// Only play mode advances scripts, the view and monster rage.
		switch (menuState) {
		case OPTION_NONE:
			tickScene();
			break;
		}
	}
	
	protected void checkSceneExit() 
	{    
		switch (menuState) {
		case OPTION_NONE: 
			checkExit();
			break;
		}
	}
	
	protected void paint(GraphicsCanvas canvas) 
	{
		switch(menuState)
		{
		case OPTION_NONE:paintScene(canvas);
			break;
		case OPTION_ONE:
		
			// The menu is drawn first and the HUD layers after it, so the message box ends up on
			// top.
			paintMenu(canvas);
			hud.paintSubPanel(canvas);
			hud.paintPrompt(canvas);
			hud.paintMessage(canvas);
		
			break;
		case OPTION_THREE:
			hud.paintStatus(canvas);
			break;
		}
	}
	
	protected void paintScene(GraphicsCanvas canvas)
	{
		// State 0 paints the full world back to front: backdrop, layers 5, 0 and 1, the freeze
		// effect, layers 3, 4 and 6, floating numbers, clouds, HUD, overlay and object dialogue.
		switch (state) 
		{
		case 0:
			
			// Reset on every painted play frame.
			HeroGame.actionTarget=-1;//清除连击
			//绘制背景
			canvas.setColorAndFill(255, 255, 255);
			DisplayConfig.view.drawBackdrop(canvas);
			
			// During an exit, hero states 1 and 2 are forced back to 0.
			if(exitPending&&(DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex)==1||DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex)==2))
			{
				DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex,(byte)0);
			}			
			// Hero state 22 starts the same view effect that large numbers trigger, fills the
			// screen black on even roundTicks and white on odd ones (tick 4 black, tick 5 white),
			// and hides layers 5 and 0 and the clouds.
			if(DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex)==22)
			{
				DisplayConfig.view.playEffect((byte)2, (byte)0, (byte)6, (short)5);
				if(HeroGame.roundTicks%2==0)
					canvas.setColorRgb(0,0,0);
				else
					canvas.setColorRgb(0xff,0xff,0xff);
				canvas.fillRect(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);	
			}
			if (DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex)!=22)
			{
				DisplayConfig.sprites.drawLayer(5,canvas);
				DisplayConfig.sprites.drawLayer(0, canvas);	
			}
			
				DisplayConfig.sprites.drawLayer(1, canvas);
				scene.updateFreeze(canvas);
				DisplayConfig.sprites.drawLayer(3, canvas);
				DisplayConfig.sprites.drawLayer(4, canvas);
				DisplayConfig.sprites.drawLayer(6, canvas);
				drawNumbers(canvas);//绘制分数
				
			
				if (DisplayConfig.sprites.getState(DisplayConfig.heroLayer, DisplayConfig.heroIndex)!=22)
				drawClouds(canvas);
				
			
			
				hud.paintHud(canvas);	//绘制底层UI	
				overlay.draw(canvas);	
				scene.drawObjectDialogue(canvas);
				break;
		// The bag and shop panels draw over a world repaint from paintHud, which has no numbers,
		// clouds or overlay.
		case 1:
			paintHud(canvas);
			hud.paintBag(canvas);
			break;
		case 2:
			paintHud(canvas);		
			hud.paintShopPanel(canvas);	
			hud.paintShopList(canvas);
			break;
		}
		
		// These run after every state, so prompts, messages, monster drawing, combo, game-over and
		// layer 7 sit above any panel.
		hud.paintSubPanel(canvas);
		hud.paintPrompt(canvas);
		hud.paintMessage(canvas);	
		controller.monsterAi.draw(canvas);
		scene.drawCombo(canvas);//绘制效果
		scene.drawGameOver(canvas);
		DisplayConfig.sprites.drawLayer(7, canvas);
		
		// Drawn last so the transition squares cover everything, including the HUD.
		drawTransition(canvas);
	}
	
	/**
	 * World repaint behind the bag and shop panels, in the same layer order as play state 0.
	 */
	private void paintHud(GraphicsCanvas canvas)
	{
		DisplayConfig.view.drawBackdrop(canvas);	
		
		DisplayConfig.sprites.drawLayer(5,canvas);
		DisplayConfig.sprites.drawLayer(0, canvas);	
		DisplayConfig.sprites.drawLayer(1, canvas);
		scene.updateFreeze(canvas);
		DisplayConfig.sprites.drawLayer(3, canvas);
		DisplayConfig.sprites.drawLayer(4, canvas);
		DisplayConfig.sprites.drawLayer(6, canvas);
		
		
		hud.paintHud(canvas);		
	}
	
	protected void tickScene()
	{
		// Scripts advance in every play sub-state; only state 0 also updates the view and monster
		// rage.
		overlay.scriptReader.tick();

		switch (state)
		{
		case 0:
		
			// Reset once per tick.
			HeroGame.comboCount=0;
			DisplayConfig.view.updateView();
			
			MonsterAi.tickRage();
			
			break;
		}
		
	}
	
	/**
	 * Flags an exit when an event is pending or the hero's position is on an exit (findExit
	 * returns something other than -1); once set it stays set until loadScene.
	 */
	protected void checkExit()
	{if(scene.hasEvent||DisplayConfig.stage.findExit(DisplayConfig.sprites.getX(DisplayConfig.heroLayer, DisplayConfig.heroIndex), DisplayConfig.sprites.getY(DisplayConfig.heroLayer, DisplayConfig.heroIndex))!=-1)
	exitPending = true;
	}
	
	protected void handleGameKey(int keyCode) 
	{ 	
		// Key priority: an open HUD message consumes the key, then an active dialogue or auto-play
		// overlay, and only then the current play sub-state.
		if(hud.handleMessageKey(keyCode))return;
		
		if(overlay.hasDialogueOrAutoPlay( ))
		{
			overlay.handleKey(keyCode);
		}
		else {
			if(state == 0)
			{
				// While the scene is dead, any key calls controller.onResume.
				if(scene.isDead)controller.onResume();
				else{
				// The overlay also sees the key first in normal play; the scene gets it only when
				// no exit is pending.
				overlay.handleKey(keyCode);
				if (exitPending) return;
				// The input lock set in loadScene sends scene-12 keys to the shop handler.
				if (hud.isInputLocked() && DisplayConfig.stage.getSceneId()==12) {
					hud.handleShopKey(keyCode);
				} else {
					scene.handleKey(keyCode);
				}
				}
			}
			else if(state==1){hud.handleKey(keyCode);
				}
			else if(state==2)
			{
				// A move key that returns true is consumed; any other key goes to the trade
				// handler.
				if(hud.handleShopMoveKey(keyCode))return;
				hud.handleShopTradeKey(keyCode);
			}
		}
	}   
	
	protected void handleKeyRelease(int keyCode)
	{
		// Soft keys never reach the scene on release, and no key does while a dialogue or
		// auto-play is active.
		if(!overlay.hasDialogueOrAutoPlay()&&keyCode!=DisplayConfig.softKeyLeft&&keyCode!=DisplayConfig.softKeyRight){
		scene.keyReleased(keyCode);
		}
	}
	
	protected void handleKeyHeld(int keyCode)
	{
		if(!overlay.hasDialogueOrAutoPlay()&&keyCode!=DisplayConfig.softKeyLeft&&keyCode!=DisplayConfig.softKeyRight)
		scene.keyHeld(keyCode);
	}
	
	/**
	 * Held keys in the pause menu have no effect.
	 */
	protected void onPanelKey(int keyCode)
	{}
	protected void paintMenu(GraphicsCanvas canvas)
	{
		//画背景
		hud.uiSprites.drawFrameSlots(canvas, 0, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
		
		 // Recomputed on every paint (4 rows for the parent menu, otherwise 5); handleMenuKey
		 // recomputes it the same way before moving the cursor, so both agree.
		 if(MenuScreen.menu==MenuScreen.parent)
		  	menuItemCount = 4;
		 else
			 menuItemCount = 5;
	     
	   
		  
		switch(subMode)
		{
		case OPTION_NONE:	
			//画界面
			short rowHeight = 0;
			short x = 0;
			short top = 0;
			byte[] frames = null;
			// Every label is a row of frames as wide as frame 83, centred by count; with
			// screenWidth 240 and frameWidth 20 a four-frame label starts at (240 − 80) / 2 = 80.
			short frameWidth=(short)hud.uiSprites.getTileSet().getFrameWidth(83);
			if(DisplayConfig.stage.getSceneId()<12)
			{
				// Scenes below 12 use the four-row list whatever menu is active.
				menuItemCount = 4;
				 rowHeight = (short)hud.uiSprites.getTileSet().getFrameHeight(83);
				 rowHeight = (short)(rowHeight + 10);
				 // Rows are a frame tall plus 10 px and the block is centred; with frame height 20
				 // and screen height 320, rowHeight is 30 and top is (320 − 120) / 2 = 100.
				 top = (short) ((DisplayConfig.screenHeight - (rowHeight*menuItemCount))/2);
				 for(int i=0;i < menuItemCount;i++)
				 {
					switch(i)
					{
						case 0:frames = new byte[]{85,86,83,84};x=(short) ((DisplayConfig.screenWidth - frameWidth*4)/2);  break;	
						case 1:frames = new byte[]{87,88};x=(short) ((DisplayConfig.screenWidth - frameWidth*2)/2);break;	
						case 2:frames = new byte[]{91,92};x=(short) ((DisplayConfig.screenWidth - frameWidth*2)/2);break;	
						case 3:frames = new byte[]{106,107,108,109,110};x=(short) ((DisplayConfig.screenWidth - frameWidth*5)/2);break;	
					}
					for(int j = 0;j < frames.length;j++){
						canvas.drawFrame(hud.uiSprites.getTileSet(), frames[j], x + (j * frameWidth), top + (i * rowHeight), 0);
					}
				  if(i == cursor){
					// Frame 56 marks the cursor row 25 px left of the label.
					canvas.drawFrame(hud.uiSprites.getTileSet(), 56, x -25, top + (i * rowHeight), 0);
				  }
				}
			}else
			{
			     rowHeight = (short)hud.uiSprites.getTileSet().getFrameHeight(83);
				 rowHeight = (short)(rowHeight + 10);
				 // From scene 12 on, the centring leaves room for one extra row.
				 top = (short) ((DisplayConfig.screenHeight - (rowHeight*(menuItemCount + 1)))/2);
				 if(MenuScreen.menu==MenuScreen.parent)
				 {
					 for(int i=0;i < menuItemCount;i++)
					 {
						switch(i)
						{
							case 0:frames = new byte[]{85,86,83,84};x=(short) ((DisplayConfig.screenWidth - frameWidth*4)/2);  break;	
							case 1:frames = new byte[]{87,88};x=(short) ((DisplayConfig.screenWidth - frameWidth*2)/2);break;	
							case 2:frames = new byte[]{91,92};x=(short) ((DisplayConfig.screenWidth - frameWidth*2)/2);break;	
							case 3:frames = new byte[]{106,107,108,109,110};x=(short) ((DisplayConfig.screenWidth - frameWidth*5)/2);break;	
						}
						for(int j = 0;j < frames.length;j++){
							canvas.drawFrame(hud.uiSprites.getTileSet(), frames[j], x + (j * frameWidth), top + (i * rowHeight), 0);
						}
					  if(i == cursor){
						canvas.drawFrame(hud.uiSprites.getTileSet(), 56, x -25, top + (i * rowHeight), 0);
					  }
					}
				}else
				{
					// The non-parent menu adds a row 0 for buying and shifts the other rows down
					// by one; handleMenuKey's confirm mapping shifts the same way.
					for(int i = 0;i < menuItemCount;i++){
						switch(i){
						case 0:	frames = new byte[]{83,84,98,99};x=(short) ((DisplayConfig.screenWidth - frameWidth*4)/2);  break;	
						case 1:	frames = new byte[]{85,86,83,84};x=(short) ((DisplayConfig.screenWidth - frameWidth*4)/2);  break;	
						case 2:frames = new byte[]{87,88};x=(short) ((DisplayConfig.screenWidth - frameWidth*2)/2);break;	
						case 3:frames = new byte[]{91,92};x=(short) ((DisplayConfig.screenWidth - frameWidth*2)/2);break;	
						case 4:frames = new byte[]{106,107,108,109,110};x=(short) ((DisplayConfig.screenWidth - frameWidth*5)/2);break;	
						}
						for(int j = 0;j < frames.length;j++){
							canvas.drawFrame(hud.uiSprites.getTileSet(), frames[j], x + (j * frameWidth), top + (i * rowHeight), 0);
						}
					  if(i == cursor){
						canvas.drawFrame(hud.uiSprites.getTileSet(), 56, x -25, top + (i * rowHeight), 0);
					  }
					}
				}
			}
			canvas.setColorRgb(255, 255, 255);//culoare normala
			controller.drawButtons(canvas, (byte)0, (byte)1, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
			break;
		case OPTION_ONE:
			canvas.setColorRgb(255, 255, 255);//culoare normala
			
			// The text and the on/off value are positioned using the width of a single reference
			// character; which value shows follows SoundPlayer's music flag.
			canvas.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", DisplayConfig.centerX - controller.getTextMetrics().measureChar('帮')*3, DisplayConfig.centerY - 30, 0);
			if(!SoundPlayer.isMusicEnabled()){
			
				canvas.drawString("\u5173", DisplayConfig.centerX - controller.getTextMetrics().measureChar('帮')/2, DisplayConfig.centerY, 0);
		
			}else{
			
				canvas.drawString("\u5f00", DisplayConfig.centerX - controller.getTextMetrics().measureChar('帮')/2, DisplayConfig.centerY, 0);
			
			}
			controller.drawButtons(canvas, (byte)6, (byte)1, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
			break;
		case OPTION_TWO:
			canvas.setColorRgb(255, 255, 255);//culoare normala
			canvas.drawString("\u5e2e\u52a9", DisplayConfig.centerX - controller.getTextMetrics().measureChar('帮'), 10, 0);
			// Each arrow is shown only when the help layout has a page in that direction.
			if(helpView.canScrollDown()){
				canvas.drawString(">", DisplayConfig.screenWidth - controller.getTextMetrics().measureString(">") - 5, DisplayConfig.screenHeight/2 - 10, 0);
			}
			if(helpView.canScrollUp()){
				canvas.drawString("<", 5, DisplayConfig.screenHeight/2 - 10, 0);
			}
	        //画说明内容
			helpView.layout(canvas, 20, 40);
			controller.drawButtons(canvas, (byte)-1, (byte)1, -1, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
			break;
		//返回主菜单
		case OPTION_THREE:
			canvas.setColorRgb(255, 255, 255);//culoare normala
			canvas.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", DisplayConfig.centerX - controller.getTextMetrics().measureChar('帮')*7/2, DisplayConfig.centerY - 30, 0);
			canvas.setColorRgb(255, 255, 255);//culoare normala
			controller.drawButtons(canvas, (byte)0, (byte)1, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
			break;
		//购买
		case 4:
			// Buy rows are HUD texts 59 to 59 + menuSize − 1, 20 px apart and centred; with
			// menuSize 5 and screen height 320 the first row is at 110 and menuIndex 2 places the
			// marker at 150.
			canvas.setColorRgb(255, 255, 255);//culoare normala
			for(int i = 0;i < menuSize;i++){
				TextLayout2.drawString(canvas, hud.getText(59 + i),(DisplayConfig.screenWidth - 56)/2 ,(DisplayConfig.screenHeight - 20*menuSize)/2 + i*20, 0);
			}
			canvas.drawFrame(hud.uiSprites.getTileSet(), 56, (DisplayConfig.screenWidth - 56)/2 - 25, (DisplayConfig.screenHeight - 20*menuSize)/2 + menuIndex*20, 0);
		    
			canvas.setColorRgb(255, 255, 255);//culoare normala
			
			controller.drawButtons(canvas, (byte)0, (byte)1, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
			break;
		}
	}

	/**
	 * Cursor and row count of the buy list on subMode 4.
	 */
	private byte menuIndex = 0;
	private byte menuSize = 5;
	protected void handleMenuKey(int keyCode)
	{
		// An open HUD message takes every key until it closes.
		if(hud.isMessageShowing()){
			hud.handleMessageKey(keyCode);
			return;
		}
		  switch (subMode)
	         {
	          case OPTION_NONE:	
	        	if(DisplayConfig.stage.getSceneId()<12)
				{
					menuItemCount = 4;
				}else{
					 if(MenuScreen.menu==MenuScreen.parent)
					  	menuItemCount = 4;
					 else
						 menuItemCount = 5;
				}
	        	  if(keyCode == 0)
	      			{
	        		    // Key 0 moves up and key 1 down, wrapping: from row 0 the cursor goes to
	        		    // menuItemCount − 1, e.g. row 3 with four rows, and from the last row back
	        		    // to 0.
	        		    cursor = (byte) (--cursor < 0 ? menuItemCount - 1 : cursor);
	      			}
	        	  else if(keyCode == 1)
	     	       {
	        		cursor = (byte) (++cursor > menuItemCount - 1 ? 0 : cursor); 
	        	  }	  else if ((keyCode == 12) ||(keyCode == 4))
	        		  {//确定
	        		  // Keys 12 and 4 confirm, and the row-to-action mapping must follow the same
	        		  // layout paintMenu chose for this scene and menu.
	        		  if(DisplayConfig.stage.getSceneId()<12)
						{
	        			  switch( cursor)
	        			  {
	        			  case 0:menuState = OPTION_NONE;break;//返回
			        	  case 1:subMode = OPTION_ONE;break;//设置
			        	  // The help layout is cleared and refilled, sized to the screen minus 40
			        	  // by minus 80, before the page is shown, so paging starts from the first
			        	  // page.
			        	  case 2:subMode = OPTION_TWO;helpView.clearLayout();helpView.setText(hud.getHelpText(OPTION_NONE), DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 80, false, 0);break;//帮助
			        	  case 3:
			        		  subMode = OPTION_THREE;//返回主菜单
			        		  break;
	        			  }
	        		  }else
						{
	        				 if(MenuScreen.menu==MenuScreen.parent)
						         {
	        					  switch( cursor)
			        			  {
			        			  case 0:menuState = OPTION_NONE;break;//返回
					        	  case 1:subMode = OPTION_ONE;break;//设置
					        	  case 2:subMode = OPTION_TWO;helpView.clearLayout();helpView.setText(hud.getHelpText(OPTION_NONE), DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 80, false, 0);break;//帮助
					        	  case 3:
					        		  subMode = OPTION_THREE;//返回主菜单
					        		  break;
			        			  }
	        				 }else
						         {
	        					  switch( cursor)
			        			  {
	        					 // Opening the buy list always starts at its first row.
	        					 case 0:menuIndex=0;subMode=4;break;//购买
			        			  case 1:menuState = OPTION_NONE;break;//返回
					        	  case 2:subMode = OPTION_ONE;break;//设置
					        	  case 3:subMode = OPTION_TWO;helpView.clearLayout();helpView.setText(hud.getHelpText(OPTION_NONE), DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 80, false, 0);break;//帮助
					        	  case 4:
					        		  subMode = OPTION_THREE;//返回主菜单
					        		  break;
			        			  }
	        				 } 
						}
	        		  }
	        	  else if(keyCode == 13)
	        	  {
	        		  // Key 13 on the list leaves the menu and returns to play.
	        		  menuState = OPTION_NONE;
	        		   }
	        	  break;
	          case OPTION_ONE:
	   		       if ((keyCode == 12) ||(keyCode == 4))
	   			   {
	   				   	// Turning music on restarts the track using the same scene table as enter;
	   				   	// turning it off stops MIDI playback.
	   				   	SoundPlayer.setMusicEnabled(!SoundPlayer.isMusicEnabled());
	   	 
	   	 	 if (SoundPlayer.isMusicEnabled())
	   				{  
	   					if(DisplayConfig.stage.getSceneId()>=13&&DisplayConfig.stage.getSceneId()<=22||
	   							DisplayConfig.stage.getSceneId()>=43&&DisplayConfig.stage.getSceneId()<=53||
	   							DisplayConfig.stage.getSceneId()>=62&&DisplayConfig.stage.getSceneId()<=67||
	   							DisplayConfig.stage.getSceneId()>=76&&DisplayConfig.stage.getSceneId()<=79||
	   							DisplayConfig.stage.getSceneId()>=84&&DisplayConfig.stage.getSceneId()<=90)
	   					{
	   						ShopScreen.playMidi("ry.mid");
	   					}else
	   					{
	   						ShopScreen.playMidi("rx.mid");
	   					}
	   	   
	   					}else{
	   					 ShopScreen.stopMidi();
	   	    			    }
	   				     }else if (keyCode == 13)
	   					   {
	   				    	 subMode = OPTION_NONE;//返回主菜单
	   				    	 }
	   		          break;
	          case OPTION_TWO:
	        	  // Key 3 pages forward and key 2 back, each only when a page exists in that
	        	  // direction; 13 returns to the list.
	        	  if(keyCode == 3){
	        		  if(helpView.canScrollDown()){
	      				helpView.nextPage();
	        	  	 }
	        		}else if(keyCode == 2){
	        		   if(helpView.canScrollUp()){
		        		  helpView.previousPage();
	        		   }
	        	  }else if(keyCode == 13){
	        		  subMode = OPTION_NONE;//返回主菜单
	        	  }
	        	 break;
	          case OPTION_THREE:
	        	  if((keyCode == 12) || (keyCode == 4)){
	        		  // Confirming calls controller.onResume and returns to play; key 13 goes back
	        		  // to the list instead.
	        		  controller.onResume();
	        		  menuState = OPTION_NONE;
	        	     }else if(keyCode == 13){
	        		  subMode = OPTION_NONE;//返回主菜单
	        	  }
	        	  break;
	          case 4:
	        	  // The buy cursor wraps, so key 0 on row 0 gives menuSize − 1, which is 4.
	        	  if(keyCode == 0){
	              	 menuIndex--;
	              	 if(menuIndex < 0){
	              		menuIndex = (byte) (menuSize  - 1);
	              	 }
	              }else if(keyCode == 1){
	              	 menuIndex++;
	              	 if(menuIndex > menuSize - 1){
	              		menuIndex = 0;
	              	 }
	              }else if((keyCode == 12) || (keyCode == 4)){
	            	  switch(menuIndex){            	 
	                  // Rows 0 to 3 buy only when their price getter returns 0, then pause the
	                  // controller and call buyItem(0, row + 1); a nonzero value shows message 64
	                  // instead.
	                  case 0:
	               	   if(hud.getPriceA() != 0){
	               		  hud.showMessage((byte)64,null);
	               	   }else{
	               		   controller.enterPause();
	                          hud.buyItem(0, 1);
	                  	  }
	                    break;
	                 case 1:
	               	   if(hud.getPriceB() != 0){
	               		  hud.showMessage((byte)64,null);
	               	   }else{
	               		   controller.enterPause();
	                          hud.buyItem(0, 2);
	               	   }
	                  break;
	                 case 2:
	            	   if(hud.getPriceC() != 0){
	            		  hud.showMessage((byte)64,null);
	            	   }else{
	            		   controller.enterPause();
	                          hud.buyItem(0, 3);
	                  }
	                  break;
	                 case 3:
	            	   if(hud.getPriceD() != 0){
	            		 hud.showMessage((byte)64,null);
	                   }else{
	                	   controller.enterPause(); 
	                          hud.buyItem(0, 4);
	                  }
	                  break;
	                 case 4:
	               	  // Row 4 buys only while gold is below 999999; otherwise message 64 is shown.
	               	  if(hud.bag.getGold() < 999999){
	               		  controller.enterPause(); 
	                         hud.buyItem(0, 5);
	                   }else{
	                    	hud.showMessage((byte)64,null);
	                    }
	            	   break;
	            	  }
	        	  }else if(keyCode == 13){
	        		  subMode = OPTION_NONE;//返回主菜单
	                  }
	        	  break;
	         }
	}
	
	/**
	 * Key releases in the pause menu have no effect.
	 */
	protected void onOverlayKey(int keyCode)
	{}
	
	public void loadSceneScripts(){
		try{
		System.out.println("SEGame.mScene.se_getSceneUid()=="+DisplayConfig.stage.getSceneId());
		
			// Only the listed scenes change scripts: the reader is reset, "sc" plus (id + 1) is
			// loaded and "scr" plus (id + 1) is queued, so scene 12 loads sc13 and queues scr13
			// while scene 3 loads only sc4. Any other scene leaves the reader as it was.
			if(DisplayConfig.stage.getSceneId()<6||DisplayConfig.stage.getSceneId()==11||DisplayConfig.stage.getSceneId()==12||DisplayConfig.stage.getSceneId()==32||DisplayConfig.stage.getSceneId()==43||DisplayConfig.stage.getSceneId()==45||DisplayConfig.stage.getSceneId()==61||DisplayConfig.stage.getSceneId()==75||DisplayConfig.stage.getSceneId()==90)
			{
				overlay.scriptReader.reset();
				overlay.scriptReader.loadScript("sc"+(DisplayConfig.stage.getSceneId()+1),false);
			
				if(DisplayConfig.stage.getSceneId()!=3)overlay.scriptReader.queueScript("scr"+(DisplayConfig.stage.getSceneId()+1));
			
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Size of the floating-number table below.
	 */
	private static final byte maxCount = 15;//最大个数
	private static final byte numberFields = 5;
	private static final byte SHOW_TIME = 10;//停留时间
	//帮助信息
	private TextLayout2 helpPanel = new TextLayout2();
	private TextLayout helpView = new TextLayout();
	private byte menuItemCount = 4;
	private static final byte MENU_MAIN = 0;
	  private static final byte MENU_MUSIC = 1;
	  private static final byte MENU_HELP= 2;
	  private static final byte MENU_BACK= 3;
	  private static final byte MENU_EXIT= 4;
	/**
	 * One row per floating number: [0] value, [1] x, [2] y, [3] frames left, with 0 meaning free,
	 * [4] size flag, where 1 selects the large digits.
	 */
	private static short container[][] = new short[maxCount][numberFields];
	public static void resetNumbers(){
		try{
		for(int i=0;i<maxCount;i++)
		{
			container[i][0]=0;
			container[i][1]=0;
			container[i][2]=0;
			container[i][3]=0;
			container[i][4]=0;
		}
	} catch (Exception e) {
		System.out.println("AddNum:"+ e.toString());
	}
	}

	/**
	 * Fills the first slot whose timer has run out; when all 15 are busy the number is dropped. x
	 * and y are narrowed to short.
	 */
	public static void addNumber(short num, int x, int y,int size){
		try {
			for(int i=0;i<maxCount;i++)
			{
				if(container[i][3] <= 0)
				{
					container[i][0] = num;
					container[i][1] = (short)x;
					container[i][2] = (short)y;
					container[i][3] = SHOW_TIME;
					container[i][4]=(short)size;
					
					// Large numbers also start a view effect.
					if(size==1)DisplayConfig.view.playEffect((byte)2, (byte)0, (byte)6, (short)5);
					
					break;
				}
			}
		} catch (Exception e) {
			System.out.println("AddNum:"+ e.toString());
		}
	}
	
	private static void drawNumbers(GraphicsCanvas canvas)
	{	
		for(int i=0;i<maxCount;i++)
		{
			// The timer drops before drawing, and the number rises 5 px per elapsed frame: on the
			// first frame 9 is left and y − 5 is drawn, on the last frame 0 is left and y − 50 is
			// drawn, after which the slot is free again.
			if(container[i][3] > 0){
				container[i][3]--;
				
				if(container[i][4]==1)drawNumber(canvas,bigNumberImage,container[i][0],container[i][1],container[i][2] - (SHOW_TIME - container[i][3]) * 5);
				
				else drawNumber(canvas,smallNumberImage,container[i][0],container[i][1],container[i][2] - (SHOW_TIME - container[i][3]) * 5);
			}
		}	
	}
	
	private static void drawNumber(GraphicsCanvas canvas,ImageCache image,int value,int pX,int pY)
	{
		// The digit string is centred on pX; with a 100 px strip each cell is 10 px, so 42 starts
		// at pX − 10 and the 4 is drawn by clipping to that cell and placing the strip at startX −
		// 40.
		String number = String.valueOf(value);
		byte imageWidth = (byte)(image.getWidth()/10);
		int startX =pX - imageWidth*number.length()/2;//start x
		byte digit;
		//显示数字在屏幕上
		for(int i=0;i<number.length();i++)
			{
				digit = 0;
				if(!number.substring(i,i+1).equals("")) digit = (byte)Integer.parseInt(number.substring(i,i+1));
				canvas.setClip(startX+imageWidth*i, pY, imageWidth,image.getHeight());
				canvas.drawFrameAtOrigin(image, startX+imageWidth*i- imageWidth*digit, pY, 0);
			}
		
		// The clip goes back to the full screen so later drawing is not cut to the last digit
		// cell.
		canvas.setClip(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);//重置
 	}

	private void drawClouds(GraphicsCanvas canvas)
	{
		int imageWidth=0;
		byte sceneId=DisplayConfig.stage.getSceneId();
		// The scenes that get cloudMode −1 in setupClouds have no clouds, so drawing is skipped.
		if(sceneId>=13&&sceneId<=22||sceneId>=46&&sceneId<=53||sceneId>=62&&sceneId<=67||sceneId>=76&&sceneId<=79)return;
		//绘制彩云
		for(int i=0;i<cloudCount;i++)
		{
			if(clouds[i][0]!=-1)
			{
				switch(clouds[i][0])
				{
				// Clouds are stored in map coordinates and shifted by the camera when drawn.
				case CLOUD_ONE:canvas.drawFrameAtOrigin(yunImageOne, clouds[i][1] - Constants.getCameraX(), clouds[i][2]- Constants.getCameraY(),0); imageWidth=yunImageOne.getWidth();break;
				case CLOUD_TWO:canvas.drawFrameAtOrigin(yunImageTwo, clouds[i][1] - Constants.getCameraX(), clouds[i][2]- Constants.getCameraY(),0); imageWidth=yunImageTwo.getWidth();break;
				case CLOUD_THREE:canvas.drawFrameAtOrigin(yunImageThree, clouds[i][1] - Constants.getCameraX(), clouds[i][2]- Constants.getCameraY(),0); imageWidth=yunImageThree.getWidth();break;
				case CLOUD_FOUR:canvas.drawFrameAtOrigin(yunImageFour,  clouds[i][1] - Constants.getCameraX(), clouds[i][2]- Constants.getCameraY(),0); imageWidth=yunImageFour.getWidth();break;
					
				}
				// Each painted frame moves the cloud left by its speed.
				clouds[i][1] -=  clouds[i][3];
				
				
				
				// Once the cloud is fully past the left map edge it respawns past the right edge,
				// between map width and twice map width, in the top half, at speed 1 to 3; with
				// width 40 that happens when x first drops below −40.
				if (clouds[i][1]+imageWidth<0)
				{
					clouds[i][2]=Math.abs(random.nextInt()%(DisplayConfig.view.getMapHeight()/2));
					clouds[i][1]=DisplayConfig.view.getMapWidth()+ Math.abs(random.nextInt()%DisplayConfig.view.getMapWidth());
					clouds[i][3]=Math.abs(random.nextInt()%3)+1;
					
				}
			}
		}
		
	}
	private void drawTransition(GraphicsCanvas canvas)
	{
		// One 16 px cell per step plus one extra column and row, so the grid covers any leftover
		// edge.
		int columns = (DisplayConfig.screenWidth / 16) + 1;
		int rows = (DisplayConfig.screenHeight / 16) + 1;
		if(exitPending)
		{
			// While an exit is pending the squares grow 1 px per frame; starting from 0 the screen
			// is covered after 16 frames.
			if(flashLevel < 16)
				flashLevel ++;
			else 
			{
				if(SoundPlayer.isMusicEnabled()){
					ShopScreen.stopMidi();
				}
				// At full cover music stops, maxLevel is raised to the current scene if higher,
				// and controller.onFinish is called on every frame that still finds exitPending
				// set.
				if(DisplayConfig.stage.getSceneId() > scene.maxLevel)scene.maxLevel = DisplayConfig.stage.getSceneId();
				controller.onFinish();
			}
		}
		else 	if(!exitPending && flashLevel > 0)
			flashLevel --;	
		if(flashLevel > 0)
		for(int row = 0; row < rows; row++)
		{
			for(int col = 0; col < columns; col++)
			{   
				canvas.setColorRgb(0, 0, 0);
				// Each square starts at its cell's top-left corner, so a flashLevel of 16 closes
				// every gap.
				canvas.fillRect(col*16, row*16, flashLevel,flashLevel);		        
			}
		}  	
	}
	private void setupClouds(int field) 
	{
			// Later checks override earlier ones: −1 means no clouds, 0 means five clouds, and 1
			// or 2 mean eight; for example scene 45 gets 2 and scene 30 gets 1.
			int cloudMode=0;
			byte sceneId=DisplayConfig.stage.getSceneId();
			
			if(sceneId>=13&&sceneId<=22||sceneId>=46&&sceneId<=53||sceneId>=62&&sceneId<=67||sceneId>=76&&sceneId<=79)cloudMode=-1;
			if(sceneId<13||sceneId>=33&&sceneId<=42||sceneId>=54&&sceneId<=61||sceneId>=80&&sceneId<=83)cloudMode=0;
			if(sceneId>=23&&sceneId<=32||sceneId>=68&&sceneId<=75)cloudMode=1;
			if(sceneId>=43&&sceneId<=45||sceneId>=84) cloudMode=2;
			if(cloudMode==0)
			{
				cloudCount=5;
			}else
			{
				cloudCount=8;
			}
			// All ten rows are marked empty first, so rows beyond cloudCount, and every row in
			// mode −1, fail drawClouds' kind check.
			for (int i=0;i<MAX_CLOUDS;i++)
			{	clouds[i][0]=-1;
				clouds[i][1]=-1;
				clouds[i][2]=-1;
				clouds[i][3]=-1;
			}
			if (cloudMode!=-1)
			{
				for (int i=0;i<cloudCount;i++)
			{				
					// In modes 0 and 1 the first five rows are kinds 0 or 1 in the top half; rows
					// 5 to 7 are kinds 2 or 3 in a band ending at 5/6 of map height, e.g. y from
					// 401 to 500 on a 600 px map. Mode 2 uses kinds 2 or 3 at any height.
					if(cloudMode<2)
					{
						if(i<5)
						{
							clouds[i][0]=Math.abs(random.nextInt()%2);	
							clouds[i][2]=Math.abs(random.nextInt()%(DisplayConfig.view.getMapHeight()/2));
						}
						else
						{
							clouds[i][0]=Math.abs(random.nextInt()%2)+2;
							clouds[i][2]=DisplayConfig.view.getMapHeight()/6*5-Math.abs(random.nextInt()%(DisplayConfig.view.getMapHeight()/6));
						}
					}else
					{
						clouds[i][0]=Math.abs(random.nextInt()%2)+2;
						clouds[i][2]=Math.abs(random.nextInt()%DisplayConfig.view.getMapHeight());
					}
				
				// Math.abs of a remainder gives 0 to n − 1, so x falls anywhere across the map and
				// the speed is 1 to 3.
				clouds[i][1]=Math.abs(random.nextInt()%DisplayConfig.view.getMapWidth());
				clouds[i][3]=Math.abs(random.nextInt()%3)+1;//1-3
			}
			
		}
	}		
}
