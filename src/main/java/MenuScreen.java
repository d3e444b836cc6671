/*
 * Runs the title-and-menu part of the game as a byte state machine. The host drives it: `enter`
 * loads text and images and sets the first state, `paint` draws the screen for the current
 * `state`, and `handleKey` moves between states or calls back into the host. Static fields hold
 * the menu layout (`menu`, `isIconGame`) and one shared `AudioController`, so they outlive any
 * single instance. `leave` releases the resources, so `enter` must run again before the next
 * `paint` or `handleKey`.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.math.DisplayConfig;
import app.media.GraphicsCanvas;
import app.media.ImageCache;
import app.media.RecordStorage;
import app.media.SoundPlayer;
import app.media.TextLayout;
import app.zenbeno.SeuiRenderer;

public class MenuScreen {
	GameController host;
	/**
	 * Current screen; holds one of the code* constants below and selects the branch in both
	 * `paint` and `handleKey`.
	 */
	private byte state = 0;
	
	private final byte codeInit = 0;
	private final byte codePressCopyright = 1;
	private final byte codePressSound = 2;
	private final byte codeGame = 3;
	private final byte codePressanykey = 4;
	private final byte codeMenuMain = 5;
	private final byte codeSoundToggle = 6;
	private final byte codeHelp = 7;
	private final byte codeAbout = 8;
	private final byte codeMoregame = 9;
	private final byte codeNosave = 10;
	private final byte codeExit = 11;
	private final byte codeStory = 12;
	private final byte codePlaceholder = 13;
	private final byte codeReserved = 14;
	private final byte codeLogo = 15;
	private final byte codeExtra = 16;
	
	private final byte  codeSave=17;
	private final byte  codeLoad=18;
	
	private static boolean firstRun = true;
	/**
	 * Sprite sheets loaded in `enter`; `menuSheet` supplies the 23x23 tile background of the title
	 * and menu screens.
	 */
	private ImageCache menuSheet,dataSheet,soundSheet;
	private SeuiRenderer resources;
	/**
	 * Shared paged text box, refilled with different text by each screen that shows prose (help,
	 * about, story, save prompts).
	 */
	private TextLayout menuList = new TextLayout();
	public static AudioController audio;
	/**
	 * Layout selectors compared with `menu`: `parent` selects the 6-item menu, `now` selects the
	 * 7- or 9-item menu.
	 */
	public static byte parent = 0;
	public static byte now = 1;
	public static byte sound = 2;
	public static byte icon = 3;
	public static byte menu = now;
	public static boolean isIconGame = false;
	/**
	 * Number of entries the selection wraps over; the default of 6 matches the `parent` layout,
	 * and `enter` raises it for the `now` layout.
	 */
	public byte maxMenu = 6;
	private int pageIndex = 0;
	private int orderindex = 0;
	/**
	 * Static, so the `AudioController` is built and initialised once per run even when `enter` is
	 * called many times.
	 */
	private static boolean initDone = false;
	private static boolean ready = false;
	private byte menuIndex = 0;
	static boolean menuEntered = false;
	Image moreImage = null;
	private short score = 0;
	private byte blinkTimer = 0;
	private byte animTimer = 0;
	private String[] texts;
	                                                                                           	
	/**
	 * Must run before `paint` or `handleKey`, because those use `host`, `resources`, the sheets
	 * and `texts` that are set here.
	 */
	protected void enter(GameController host) {
		
		this.host = host;
		firstRun = false;
		menuEntered = true;
		if (!initDone) 
		{
			
			// A failure building or initialising audio is only logged, and initialisation is still
			// marked done, so it is not retried.
			try {
				audio = new AudioController();
				audio.init(DisplayConfig.screenWidth, DisplayConfig.screenHeight);
			} catch (Exception e) {
				System.out.println(new StringBuffer()
						.append("sef_Init:").append(e.toString()).toString());
			}
            initDone=true;
        }     
        
		 if (firstRun) {
			state = codePressCopyright;
			menuList.clearLayout();
			menuList
					.setText(
							"您正在使用的应用程序由示例工作室开发，"+
                        "并拥有其全部知识产权和版权。此应用程序为演示版本，只提供于合作伙伴演示使用，"+
                        "任何未经本公司授权的传播和使用行为，本公司都将追究其相关的法律责任。",
							DisplayConfig.screenWidth - 20,
							DisplayConfig.screenHeight - 60, false, 0);		
			
			firstRun = false;
		} else {
			
			state = codePressSound;
			
		}
        
		// A new renderer on every entry, since `leave` resets it and drops the reference.
		resources = new SeuiRenderer();
        try {  
        	// Strings load first and catch their own errors; a failure in any of the four loads
        	// below leaves the remaining sheets unloaded, because they share one catch.
        	loadStringData("/menuword.dat");
        	resources.load("ui.dat", "/ui.bin");
        	menuSheet = ImageCache.loadFromResource("menu.dat");
        	dataSheet = ImageCache.loadFromResource("datu.dat");
        	soundSheet=ImageCache.loadFromResource("sm.dat");
        	moreImage = Image.createImage("/more.png");
        	
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (menu == now) {

			// 9 entries when `isIconGame` is set, otherwise 7, matching the number of cases for
			// each layout in `drawMenuItems` and `handleMenuKey`.
			maxMenu = (byte) (isIconGame ? 9 : 7);
		}     
        menuEntered = true;
       
	}

	/**
	 * After this, `resources` is null, so drawing before the next `enter` would throw.
	 */
	protected void leave() {
			host = null;
			resources.reset();
			resources = null;
			texts=null;
			soundSheet=null;
	}
    
	
    /**
     * Draws the soft-key plate in the bottom-left corner, or the bottom-right one when
     * `DisplayConfig.flipped` is set. The plate is tile 13 drawn twice at 20-pixel steps, with
     * icon 48 on top.
     */
    public void drawSoftKeys(GraphicsCanvas canvas) {
        if (DisplayConfig.flipped) {
        	canvas.drawRegionFull(resources.getTileSet(), 13, DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 24, 0, 2);
        	canvas.drawFrame(resources.getTileSet(), 13, DisplayConfig.screenWidth - 20, DisplayConfig.screenHeight - 24, 0);
        	canvas.drawFrame(resources.getTileSet(), 48, DisplayConfig.screenWidth - 34, DisplayConfig.screenHeight - 19, 0);
        }
        else 
        {
        	canvas.drawRegionFull(resources.getTileSet(), 13, 0, DisplayConfig.screenHeight - 24, 0, 2);
            canvas.drawFrame(resources.getTileSet(), 13, 20, DisplayConfig.screenHeight - 24, 0);
            canvas.drawFrame(resources.getTileSet(), 48, 8, DisplayConfig.screenHeight - 19, 0);
        }
	}
    
    /**
     * Same plate as `drawSoftKeys` but with icon 47 and the corners swapped, so calling both fills
     * both bottom corners.
     */
    public void drawSoftKeysInverse(GraphicsCanvas canvas) {
        if (!DisplayConfig.flipped) {
        	canvas.drawRegionFull(resources.getTileSet(), 13, DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 24, 0, 2);
            canvas.drawFrame(resources.getTileSet(), 13, DisplayConfig.screenWidth - 20, DisplayConfig.screenHeight - 24, 0);
            canvas.drawFrame(resources.getTileSet(), 47, DisplayConfig.screenWidth - 34, DisplayConfig.screenHeight - 19, 0);
        } else {
        	canvas.drawRegionFull(resources.getTileSet(), 13, 0, DisplayConfig.screenHeight - 24, 0, 2);
            canvas.drawFrame(resources.getTileSet(), 13, 20, DisplayConfig.screenHeight - 24, 0);
            canvas.drawFrame(resources.getTileSet(), 47, 8, DisplayConfig.screenHeight - 19, 0);
        }
    }
  
    private void drawCopyright(GraphicsCanvas g) {
		drawBackdrop(g, false);
		// Centres the title by moving left half its width. With 4 glyphs of one CJK width w, that
		// is w*2; the same rule gives *3 for six glyphs and *5/2 for five.
		g.drawString("版权信息", DisplayConfig.centerX - host.getTextMetrics().measureChar('帮')*2, 10, 0);
		menuList.layout(g, 10, 40);
		host.drawButtons(g, (byte) 0, (byte) 5, 0, 0, DisplayConfig.screenWidth,
				DisplayConfig.screenHeight);
	}

    private void drawSoundSetting(GraphicsCanvas canvas) {
		drawBackdrop(canvas, false);
		 canvas.drawString("是否开启音乐", DisplayConfig.centerX - host.getTextMetrics().measureChar('帮')*3,
					DisplayConfig.centerY-30, 0);
		 host.drawButtons(canvas, (byte) 2, (byte)3, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
	}

    
    /**
     * Title screen: the tile background plus a blinking prompt drawn with a one-pixel black
     * outline.
     */
    private void drawPressAnyKey(GraphicsCanvas g) {	   		
		g.setColorAndFill(0, 0, 0);
		g.setColorRgb(255, 255, 255);
		// `i` is the row and `j` the column; frame 23*i+j goes at (j*16, i*16), which covers
		// 368x368 pixels with frames 0..528.
		for (int i = 0; i < 23; i++) {
			for (int j = 0; j < 23; j++) {
					g.drawFrame(menuSheet, 23 * i + j, j * 16,i * 16, 0);
			}
		}
		g.setColorRgb(0, 0, 0);
		// Counts 0..10 and wraps, so the prompt is hidden on counts 0, 3, 6 and 9, which is 4
		// frames of every 11.
		blinkTimer++;
		if (blinkTimer > 10) {
			blinkTimer = 0;
		}
		if (blinkTimer % 3 != 0) {
			// Four black copies offset by one pixel left, right, up and down, then the white copy
			// on top, give the outline.
			g.setColorRgb(0, 0, 0);
			g.drawString("按任意键开始", DisplayConfig.centerX - 1 - host.getTextMetrics().measureChar('帮')*5 / 2,
					DisplayConfig.screenHeight - 40, 0);
			g.drawString("按任意键开始", DisplayConfig.centerX + 1 - host.getTextMetrics().measureChar('帮')*5 / 2,
					DisplayConfig.screenHeight - 40, 0);
			g.drawString("按任意键开始", DisplayConfig.centerX - host.getTextMetrics().measureChar('帮')*5 / 2, DisplayConfig.screenHeight
					- 40 - 1, 0);
			g.drawString("按任意键开始", DisplayConfig.centerX - host.getTextMetrics().measureChar('帮')*5 / 2, DisplayConfig.screenHeight
					- 40 + 1, 0);
			g.setColorRgb(255, 255, 255);
			g.drawString("按任意键开始", DisplayConfig.centerX - host.getTextMetrics().measureChar('帮')*5 / 2, DisplayConfig.screenHeight
					- 40, 0);
		}
	}

	/**
	 * Shows the highlighted entry as a row of tile frames chosen by `menu`, `isIconGame` and
	 * `menuIndex`, framed by two arrows that bob outward.
	 */
	private void drawMenuItems(GraphicsCanvas g) {
		g.setColorAndFill(0, 0, 0);
		g.setColorRgb(255, 255, 255);
		for (int i = 0; i < 23; i++) {
			for (int j = 0; j < 23; j++) {
					g.drawFrame(menuSheet, 23 * i + j, j * 16, i * 16, 0);
			}
		}
		g.drawFrameAtOrigin(menuSheet, 0,0, 0);
		// tile frames that spell the label of the highlighted item
		byte[] labelFrames = null;
		
		if (menu == parent) {
			switch (menuIndex) {
			case 0:
				labelFrames = new byte[3];
				labelFrames[0] = 82;
				labelFrames[1] = 83;
				labelFrames[2] = 84;
				break;
			case 1:
				labelFrames = new byte[4];
				labelFrames[0] = 85;
				labelFrames[1] = 86;
				labelFrames[2] = 83;
				labelFrames[3] = 84;
				break;
			case 2:
				labelFrames = new byte[4];
				labelFrames[0] = 83;
				labelFrames[1] = 84;
				labelFrames[2] = 91;
				labelFrames[3] = 92;
				break;
			case 3:
				labelFrames = new byte[4];
				labelFrames[0] = 83;
				labelFrames[1] = 84;
				labelFrames[2] = 87;
				labelFrames[3] = 88;
				break;
			case 4:
				labelFrames = new byte[4];
				labelFrames[0] = 89;
				labelFrames[1] = 90;
				labelFrames[2] = 83;
				labelFrames[3] = 84;
				break;
			case 5:
				labelFrames = new byte[4];
				labelFrames[0] = 93;
				labelFrames[1] = 94;
				labelFrames[2] = 83;
				labelFrames[3] = 84;
				break;
			}
		} else if (menu == now) {
			if (isIconGame) {
				switch (menuIndex) {
				case 0:
					labelFrames = new byte[3];
					labelFrames[0] = 82;
					labelFrames[1] = 83;
					labelFrames[2] = 84;
					break;
				case 1:
					labelFrames = new byte[4];
					labelFrames[0] = 85;
					labelFrames[1] = 86;
					labelFrames[2] = 83;
					labelFrames[3] = 84;
					break;
				case 2:
					labelFrames = new byte[3];
					labelFrames[0] = 95;
					labelFrames[1] = 104;
					labelFrames[2] = 105;
					break;
				case 3:
					labelFrames = new byte[4];
					labelFrames[0] = 100;
					labelFrames[1] = 101;
					labelFrames[2] = 102;
					labelFrames[3] = 103;
					break;
				case 4:
					labelFrames = new byte[4];
					labelFrames[0] = 83;
					labelFrames[1] = 84;
					labelFrames[2] = 87;
					labelFrames[3] = 88;
					break;
				case 5:
					labelFrames = new byte[5];
					labelFrames[0] = 95;
					labelFrames[1] = 83;
					labelFrames[2] = 84;
					labelFrames[3] = 96;
					labelFrames[4] = 97;
					break;
				case 6:
					labelFrames = new byte[4];
					labelFrames[0] = 83;
					labelFrames[1] = 84;
					labelFrames[2] = 91;
					labelFrames[3] = 92;
					break;
				case 7:
					labelFrames = new byte[4];
					labelFrames[0] = 89;
					labelFrames[1] = 90;
					labelFrames[2] = 83;
					labelFrames[3] = 84;
					break;
				case 8:
					labelFrames = new byte[4];
					labelFrames[0] = 93;
					labelFrames[1] = 94;
					labelFrames[2] = 83;
					labelFrames[3] = 84;
					break;
				}

			} else {
				switch (menuIndex) {
				case 0:
					labelFrames = new byte[3];
					labelFrames[0] = 82;
					labelFrames[1] = 83;
					labelFrames[2] = 84;
					break;
				case 1:
					labelFrames = new byte[4];
					labelFrames[0] = 85;
					labelFrames[1] = 86;
					labelFrames[2] = 83;
					labelFrames[3] = 84;
					break;
				case 3:
					labelFrames = new byte[4];
					labelFrames[0] = 83;
					labelFrames[1] = 84;
					labelFrames[2] = 87;
					labelFrames[3] = 88;
					break;
				case 4:
					labelFrames = new byte[4];
					labelFrames[0] = 83;
					labelFrames[1] = 84;
					labelFrames[2] = 91;
					labelFrames[3] = 92;	
					break;
				case 5:
					labelFrames = new byte[4];
					labelFrames[0] = 89;
					labelFrames[1] = 90;
					labelFrames[2] = 83;
					labelFrames[3] = 84;
					break;
				case 6:
					labelFrames = new byte[4];
					labelFrames[0] = 93;
					labelFrames[1] = 94;
					labelFrames[2] = 83;
					labelFrames[3] = 84;
					break;
				}
			}
		}
		// Centres a 130-pixel block made of the 80-pixel label area and 25+25 for the arrows; for
		// width 240, left = 55.
		int left = (DisplayConfig.screenWidth - 50 - 80) / 2;
		int y = DisplayConfig.screenHeight - 25 - 10;
		int spacing = 16;
		// Cycles 0..6, so each arrow shifts by animTimer/2, which is 0 to 3 pixels away from the
		// label.
		animTimer++;
		if (animTimer > 6) {
			animTimer = 0;
		}
		g.drawFrame(resources.getTileSet(), 81, left
				- animTimer / 2, y, 0);
		g.drawRegionFull(resources.getTileSet(), 81,
				left + 80 + 25 + animTimer / 2,
				y, 0, 2);
		y = DisplayConfig.screenHeight - 17;
		// Entry 2 of the non-parent layouts shows the `more.png` image instead of tile frames. It
		// draws through `GameCanvas.currentGraphics` after resetting the clip to the full screen.
		if (menuIndex == 2 && menu != parent) {
			GameCanvas.currentGraphics.setClip(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
        	GameCanvas.currentGraphics.drawImage(moreImage, DisplayConfig.screenWidth/2, y + 3, Graphics.TOP
                    | Graphics.HCENTER);
		} else {
			// Every index below `maxMenu` has a frame list or takes the image branch above, so
			// `labelFrames` is non-null here as long as `menuIndex` stays in range.
			for (int j = 0; j < labelFrames.length; j++) {
				// Spacing is 26 for 3 frames and 20 for 4; a 5-frame label keeps the initial 16.
				if(labelFrames.length==3){
					spacing=26;
				} else if(labelFrames.length==4){
					spacing=20;
				}
					// Each 16-pixel frame is centred in its slot and bottom-aligned on `y`. For 3
					// frames with left 55, x = 80 + j*26 + 5, giving 85, 111 and 137.
					g.drawFrame(resources.getTileSet(), labelFrames[j],left + 25 + j
									* spacing
									+ (spacing - 16)
									/ 2, y - resources.getTileSet().getFrameHeight(labelFrames[j]), 0);
			}
		}
	}

	private void drawMoreGames(GraphicsCanvas g) {		
		drawBackdrop(g, false);
		g.setColor(0);
		g.fillRect(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
		g.setColor(0xffffff);
		g.drawString("更多游戏",DisplayConfig.screenWidth/2, 5, Graphics.TOP | Graphics.HCENTER);
		// The second `ResourceLoader.gbn` entry is shown here and is also passed to
		// `platformRequest` in `handleMoreGamesKey`.
		g.drawString("请访问：" + ResourceLoader.gbn[1], DisplayConfig.screenWidth/2,
				DisplayConfig.screenHeight/2, Graphics.TOP | Graphics.HCENTER);
		g.drawLine(DisplayConfig.screenWidth/2 - 40, 30, DisplayConfig.screenWidth/2 + 40, 30);
		
		host.drawButtons(g, (byte) 0, (byte) 1, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
	}
	
	
	private void drawNoSave(GraphicsCanvas canvas) {
		
		drawBackdrop(canvas, true);
		canvas.drawString("无存档", DisplayConfig.centerX
				- host.getTextMetrics().measureChar('帮') * 3 / 2, 10, 0);
		host.drawButtons(canvas, (byte) -1, (byte) 1, 0, 0, DisplayConfig.screenWidth,
				DisplayConfig.screenHeight);
	}

    private void drawExitConfirm(GraphicsCanvas canvas) {
        drawBackdrop(canvas, false);
        canvas.drawString("是否退出", DisplayConfig.centerX - host.getTextMetrics().measureChar('帮')*2, DisplayConfig.centerY, 0);
        host.drawButtons(canvas, (byte) 0, (byte) 1, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
    }


    
	private void drawStory(GraphicsCanvas canvas) {
		drawBackdrop(canvas, false);
		menuList.paint(canvas, 10, 10, -1, 0, true);
		host.drawButtons(canvas, (byte) -1, (byte) 4, 0, 0, DisplayConfig.screenWidth,
				DisplayConfig.screenHeight);
	}
	
	private void drawSaveScreen(GraphicsCanvas canvas) {
		drawBackdrop(canvas, false);
		menuList.layout(canvas, 20, 20);
		host.drawButtons(canvas, (byte) 0, (byte) 1, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
	}

	private void drawLoadScreen(GraphicsCanvas canvas) {
	
		drawBackdrop(canvas, false);
		menuList.layout(canvas, 20, 20);
		host.drawButtons(canvas, (byte) 0, (byte) 1, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
	}
    

	/**
	 * States with no case here, such as `codeInit` and `codeReserved`, draw nothing.
	 */
	protected void paint(GraphicsCanvas canvas) {
		switch (state) {
		case codePressCopyright:
			drawCopyright(canvas);
			break;
			
		case codePressSound:
			drawSoundSetting(canvas);
			break;
			
		case codeGame:
			drawEmpty(canvas);
			break;
		case codePressanykey:
			drawPressAnyKey(canvas);
			break;
		case codeMenuMain:
			drawMenuItems(canvas);
			break;			
		case codeMoregame:
			drawMoreGames(canvas);
			break;
		case codeSoundToggle:
			drawSoundToggle(canvas);
			break;
		case codeHelp:
			drawHelp(canvas);
			break;
		case codeAbout:
			drawAbout(canvas);
			break;
		case codeNosave:
			drawNoSave(canvas);
			break;
		case codeExit:
			drawExitConfirm(canvas);
			break;
		
		case codeStory:
			drawStory(canvas);
			break;
		case codePlaceholder:
			drawNone(canvas);
			break;	
		case codeLogo:
			drawPlaceholder(canvas);
			break;
		case codeSave:
			drawSaveScreen(canvas);
		    break;
		case codeLoad:
		    drawLoadScreen(canvas);
		    break;
		}
		
	}

	
	/**
	 * Shows the current music flag as one glyph and draws both soft-key corners. Key 12 toggles
	 * the flag and key 13 goes back.
	 */
	private void drawSoundToggle(GraphicsCanvas g) {
		drawBackdrop(g, true);
		g.setColorRgb(255, 255, 255);
		g.drawString("是否开启音乐", DisplayConfig.centerX
				- host.getTextMetrics().measureChar('帮') * 3, DisplayConfig.centerY-30, 0);
		if (SoundPlayer.isMusicEnabled()) {
			g.drawString("开", DisplayConfig.centerX,DisplayConfig.centerY, 0);
		} else {
			g.drawString("关", DisplayConfig.centerX,DisplayConfig.centerY, 0);
		}
		drawSoftKeys( g);
		drawSoftKeysInverse(g);
	}

	private void drawEmpty(GraphicsCanvas g) {
		
	}

	private void drawPlaceholder(GraphicsCanvas g) {
		
	}

	private void drawAbout(GraphicsCanvas g) {
		drawBackdrop(g, true);
		g.setColorRgb(255, 255, 255);
		g.drawString("关于", DisplayConfig.centerX
				- host.getTextMetrics().measureChar('帮'), 20, 0);
		// The text is laid out before the arrows are tested, so the arrows reflect this frame's
		// page.
		menuList.layout(g, 20, 40);
		if (menuList.canScrollDown()) {
			g.drawString(">>",
					DisplayConfig.screenWidth - host.getTextMetrics().measureString(">>") - 5,
					DisplayConfig.screenHeight / 2 - 10, 0);
		}
		if (menuList.canScrollUp()) {
			g.drawString("<<", 5, DisplayConfig.screenHeight / 2 - 10, 0);
		}
		drawSoftKeys(g);
	}

	private void drawNone(GraphicsCanvas g) {
		
	}

	private void drawHelp(GraphicsCanvas g) {
		drawBackdrop(g, true);
		g.setColorRgb(255, 255, 255);
		g.drawString("帮助", DisplayConfig.centerX
				- host.getTextMetrics().measureChar('帮'), 20, 0);
		if (menuList.canScrollDown()) {
			g.drawString(">",
					DisplayConfig.screenWidth - host.getTextMetrics().measureString(">") - 5,
					DisplayConfig.screenHeight / 2 - 10, 0);
		}
		if (menuList.canScrollUp()) {
			g.drawString("<", 5, DisplayConfig.screenHeight / 2 - 10, 0);
		}
		menuList.layout(g, 20, 40);
		drawSoftKeys(g);
	}

	/**
	 * Keys 12 and 13 act as confirm and back on most screens; keys 2 and 3 move up and down in
	 * lists and pages.
	 */
	protected void handleKey(int keyCode) {
		switch (state) {
		case codePressCopyright:
			if (keyCode == 12) {
				state = codePressSound;
			} else if (keyCode == 13) {
				host.clearFlag();
			}
			break;	
			
		case codePressSound:
			// Either answer stores the music choice and moves on to the title prompt; other keys
			// leave the state unchanged.
			if (keyCode == 12) {
				
				state = codePressanykey;
			    SoundPlayer.setMusicEnabled(true);
			} else if (keyCode == 13) {
				SoundPlayer.setMusicEnabled(false);
				System.out.println(new StringBuffer()
				  		.append("===111111111===").append(keyCode).toString());
			    state = codePressanykey;
			    System.out.println(new StringBuffer()
				  		.append("===222222222===").append(keyCode).toString());
			}
			System.out.println(new StringBuffer()
			  		.append("======").append(keyCode).toString());
			// Runs for every key in this state, including keys that change nothing.
			ShopScreen.playMidi("mn.mid");
			break;
			
		case codeGame:
			// Leaves this state only when `score` is above 50 and key 13 is pressed.
			if (score > 50 && keyCode == 13) {
				state = codePressanykey;
			}
			break;
		case codePressanykey:
			returnToMenu(keyCode);
			break;
		case codeMenuMain:
			handleMenuKey(keyCode);
			break;	
		case codeMoregame:
			handleMoreGamesKey(keyCode);
			break;
		case codeSoundToggle:
			handleSoundToggleKey(keyCode);
			break;
		case codeHelp:
			handleHelpKey(keyCode);
			break;
		case codeAbout:
			handleAboutKey(keyCode);
			break;
		case codeNosave:
			handleNoSaveKey(keyCode);
			break;
		case codeExit:
			handleExitConfirmKey(keyCode);
			break;
		case codeStory:
			handleStoryKey(keyCode);
			break;
		case codePlaceholder:
			handleNone(keyCode);
			break;
		case codeSave:
			handleSaveKey(keyCode);
			break;
		case codeLoad:
			handleLoadKey(keyCode);
			break;
		}
	}

	// keys 2 and 3 move the selection, 12, 4 and 18 confirm it
	private void handleMenuKey(int keyCode) {
		if (keyCode == 2) {
			// Wraps at both ends: with `maxMenu` 7, going up from 0 gives -1, which becomes 6, and
			// going down from 6 gives 7, which becomes 0.
			menuIndex = --menuIndex < 0 ? (byte) (maxMenu - 1) : menuIndex;
		} else if (keyCode == 3) {
			menuIndex = ++menuIndex > (byte) (maxMenu - 1) ? (byte) 0 : menuIndex;
		} else if (keyCode == 12 || keyCode == 4 || keyCode == 18) {
			if (menu == parent) {
				switch (menuIndex) {
				case 0:
					// With an existing "djsave" store, new game first loads it and shows prompt
					// `texts[16]`; the `break` inside the `if` leaves the switch. Without a store
					// it goes straight to the story.
					if (RecordStorage.checkStore("djsave")) {
						RecordStorage.load();
						state = codeSave;
						menuList.reset();
						menuList.setText(texts[16], DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 40, false, 0);
						break;
					}
					state = codeStory;
					menuList.reset();
					// The story text uses the wider area and the paged mode (true, with page
					// height screenHeight - 40), unlike the other texts.
					menuList.setText(texts[13], DisplayConfig.screenWidth - 20, DisplayConfig.screenHeight - 40, true,
							DisplayConfig.screenHeight - 40);
					HeroGame.loadedFlag = false;
					break;
				case 1:
					// Without a save, continue shows `texts[15]`. With one, it sets
					// `HeroGame.loadedFlag`, loads the record and hands control to the host.
					if (!RecordStorage.checkStore("djsave")) {
						HeroGame.loadedFlag = false;
						state = codeLoad;
						menuList.clearLayout();
						menuList.setText(texts[15], DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 80, false, 0);
						break;
					}
					HeroGame.loadedFlag = true;
					RecordStorage.load();
					host.onSuspend();
					break;
				case 2:
					state = codeHelp;
					menuList.clearLayout();
					// `texts` must hold at least 17 entries, since indices 0, 13, 14, 15 and 16
					// are used here.
					menuList.setText(texts[0], DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 80, false, 0);
					break;
				case 3:
					state = codeSoundToggle;
					break;
				case 4:
					state = codeAbout;
					menuList.clearLayout();
					menuList.setText(texts[14], DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 80, false, 0);
					break;
				case 5:
					state = codeExit;
					break;
				}
			} else if (menu == now) {
				// The 9-entry layout has no cases for entries 2 and 3, so confirming those leaves
				// the state unchanged.
				if (isIconGame) {
					switch (menuIndex) {
					case 0:
						if (RecordStorage.checkStore("djsave")) {
							RecordStorage.load();
							state = codeSave;
							menuList.reset();
							menuList.setText(texts[16], DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 40, false, 0);
							break;
						}
						state = codeStory;
						menuList.reset();
						menuList.setText(texts[13], DisplayConfig.screenWidth - 20, DisplayConfig.screenHeight - 40, true,
								DisplayConfig.screenHeight - 40);
						HeroGame.loadedFlag = false;
						break;
					case 1:
						if (!RecordStorage.checkStore("djsave")) {
							HeroGame.loadedFlag = false;
							state = codeLoad;
							menuList.clearLayout();
							menuList.setText(texts[15], DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 80, false, 0);
							break;
						}
						HeroGame.loadedFlag = true;
						RecordStorage.load();
						host.onSuspend();
						break;
					case 4:
						state = codeSoundToggle;
						break;
					case 5:
						state = codeExtra;
						break;
					case 6:
						state = codeHelp;
						menuList.clearLayout();
						menuList.setText(texts[0], DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 80, false, 0);
						break;
					case 7:
						state = codeAbout;
						menuList.clearLayout();
						menuList.setText(texts[14], DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 80, false, 0);
						break;
					case 8:
						state = codeExit;
						break;
					}
				} else {
					switch (menuIndex) {
					case 0:
						if (RecordStorage.checkStore("djsave")) {
							RecordStorage.load();
							state = codeSave;
							menuList.reset();
							menuList.setText(texts[16], DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 40, false, 0);
							break;
						}
						state = codeStory;
						menuList.reset();
						menuList.setText(texts[13], DisplayConfig.screenWidth - 20, DisplayConfig.screenHeight - 40, true,
								DisplayConfig.screenHeight - 40);
						HeroGame.loadedFlag = false;
						break;
					case 1:
						if (!RecordStorage.checkStore("djsave")) {
							HeroGame.loadedFlag = false;
							state = codeLoad;
							menuList.clearLayout();
							menuList.setText(texts[15], DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 80, false, 0);
							break;
						}
						HeroGame.loadedFlag = true;
						RecordStorage.load();
						host.onSuspend();
						break;
					case 2:
						state = codeMoregame;
						break;
					case 3:
						state = codeSoundToggle;
						break;
					case 4:
						state = codeHelp;
						menuList.clearLayout();
						menuList.setText(texts[0], DisplayConfig.screenWidth - 40, DisplayConfig.screenHeight - 80, false, 0);
						break;
					case 5:
						state = codeAbout;
						menuList.clearLayout();
						// This layout takes the about text from `ResourceLoader.aboutText` instead
						// of `texts[14]`; string concatenation turns a null value into the text
						// "null" rather than throwing.
						menuList.setText("" + ResourceLoader.aboutText, DisplayConfig.screenWidth - 40,
								DisplayConfig.screenHeight - 80, false, 0);
						break;
					case 6:
						state = codeExit;
						break;
					}
				}
			}
		}
	}

	/**
	 * Every key replays "mn.mid" after handling. Turning music off stops the current MIDI first.
	 */
	private void handleSoundToggleKey(int keyCode) {
		if(keyCode==12){
			SoundPlayer.setMusicEnabled(!SoundPlayer.isMusicEnabled());
			if (SoundPlayer.isMusicEnabled() == false) {
				ShopScreen.stopMidi();
			}
		}else if(keyCode==13){
			 
			 state = codeMenuMain;
		}
		ShopScreen.playMidi("mn.mid");	
	}

	private void handleAboutKey(int keyCode) {
		// Key 3 or 12 pages forward and key 2 pages back, each only when a page exists in that
		// direction.
		if (keyCode == 12 || keyCode == 3) {
			if (menuList.canScrollDown()) {
				menuList.nextPage();
			}
		} else if (keyCode == 2) {
			if (menuList.canScrollUp()) {
				menuList.previousPage();
			}
		} else if (keyCode == 13) {
		
			state = codeMenuMain;
		}
	}

	private void handleNoSaveKey(int keyCode) {
		
		if(keyCode==13){
		
			state = codeMenuMain;
		}
	}

	private void handleExitConfirmKey(int keyCode) {
		if (keyCode == 12) {
			host.clearFlag();
		} else if (keyCode == 13) {

			state = codeMenuMain;
		}
	}
	
	private void handleStoryKey(int keyCode) {
		if(keyCode==13){
			host.onSuspend();
		}
	}
    
	private void handleNone(int keyCode) {
		
	}
	
	/**
	 * Confirm asks the platform to open the `gbn[1]` address, then ends the MIDlet whether or not
	 * the request succeeded.
	 */
	private void handleMoreGamesKey(int keyCode) {
		if (keyCode == 12) {
			try {
				host.gameCanvas.midlet.platformRequest(ResourceLoader.gbn[1]);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			host.gameCanvas.midlet.notifyDestroyed();
		} else if (keyCode == 13) {
			state = codeMenuMain;
		}

	}
	
	private void handleHelpKey(int keyCode) {
		
		if (keyCode == 3) {
			if (menuList.canScrollDown()) {
				menuList.nextPage();
			}
		} else if (keyCode == 2) {
			if (menuList.canScrollUp()) {
				menuList.previousPage();
			}
		} else if(keyCode == 13) {
		
				state = codeMenuMain;
		}
	}

	/**
	 * Both prompt screens go back to the menu on key 13 or start the story on a confirm key,
	 * clearing `HeroGame.loadedFlag`.
	 */
	private void handleSaveKey(int keyCode) {
		if (keyCode == 13) {
			state = codeMenuMain;
		} else if (keyCode == 12 || keyCode == 4 || keyCode == 18) {
			state = codeStory;
			menuList.reset();
			menuList.setText(texts[13], DisplayConfig.screenWidth - 20, DisplayConfig.screenHeight - 40, true,
					DisplayConfig.screenHeight - 40);
			HeroGame.loadedFlag = false;
		}
	}

	private void handleLoadKey(int keyCode) {
		if (keyCode == 13) {
			state = codeMenuMain;
		} else if (keyCode == 12 || keyCode == 4 || keyCode == 18) {
			state = codeStory;
			menuList.reset();
			menuList.setText(texts[13], DisplayConfig.screenWidth - 20, DisplayConfig.screenHeight - 40, true,
					DisplayConfig.screenHeight - 40);
			HeroGame.loadedFlag = false;
		}
	}
	
	/**
	 * Any key on the title prompt opens the main menu; the key code is ignored.
	 */
	private void returnToMenu(int keyCode) {
		
		state = codeMenuMain;
		
	}	
	
	
    /**
     * With `colored` set, draws the resource backdrop over the whole screen; otherwise fills black
     * and leaves white as the current colour for text.
     */
    private void drawBackdrop(GraphicsCanvas canvas, boolean colored) {
        if (colored) {
            resources.drawFrameSlots(canvas, 0, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
        } else {
            canvas.setColorAndFill(0, 0, 0);
            canvas.setColorRgb(255, 255, 255);
        }
    }

	
	/**
	 * Reads a 2-byte count, then for each entry a 2-byte length followed by that many UTF-8 bytes,
	 * both little-endian. Any exception is logged and leaves `texts` as it was, or partly filled
	 * if the read fails midway.
	 */
	private void loadStringData(String file) {
		DataInputStream is = null;
		byte[] buf = null;
		int len = 0;
		Object obj = new Object();
		try {
			is = new DataInputStream(obj.getClass().getResourceAsStream(file));
			buf = new byte[2];
			is.readFully(buf);
			// Signed, so counts and lengths above 32767 come out negative and the array allocation
			// throws into the catch.
			short count = readShort(buf);
			
			texts = new String[count];
			int k = 0;
			for (int i = 0; i < count; i++) {
				buf = new byte[2];				
				is.readFully(buf);
				len = readShort(buf);				
				byte[] bytes = new byte[len];				
				is.readFully(bytes);				
				texts[k] = getString(bytes);
				System.out.println("data="+texts[k]);
				k++;
			}
			is.close();
			buf = null;
			is = null;
			
			System.gc();
		} catch (Exception e) {
			System.out
					.println(new StringBuffer().append("LoadData:").append(
							e.toString()).toString());
			e.printStackTrace();
		}
	}
	/**
	 * Combines the first byte as the low half and the second as the high half; bytes {0x05, 0x01}
	 * give 0x0105 = 261.
	 */
	private short readShort(byte[] data) {
		int i = 0;
		return (short) ((short) (data[i] & 0xff) | (short) ((data[i + 1] & 0xff) << 8));
	}
	// byte转换成string以及去掉首尾空格
	private String getString(byte[] data) {
		// Returns "" if decoding fails, so the caller stores an empty entry instead of null.
		String str = "";
		try {
			str = new String(data, "UTF-8");
			str=str.trim();
		} catch (Exception e) {
			System.out.println(new StringBuffer()
					.append("getString:").append(e.toString()).toString());
		}
		return str;
	}
	
}
