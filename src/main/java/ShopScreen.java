import app.math.DisplayConfig;
import app.media.GraphicsCanvas;
import app.media.RecordStorage;
import app.media.SoundPlayer;
import app.media.TextLayout2;
import app.zenbeno.SeuiRenderer;
import game.facility.DataStore;
import game.facility.Inventory;
import game.facility.Upgrades;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/**
 * The in-game HUD (GameView.hud): bars, message box, bag, shop, quick items, prompts, the purchase dialog of
 * GameController's mode 4 and the owned purchases. It also holds the music helpers playMidi / stopMidi.
 */
public class ShopScreen
{
	// screen bounds of the bag and shop panel; GameCanvas maps touches on its bottom corners to the soft keys
	public static int panelX = 20;
	public static int panelY = 20;
	public static int panelWidth = 320;
	public static int panelHeight = 320;
	// set by HeroGame.loadGame; init then restores the bag and the quick slots
	public static boolean dataLoaded = false;
	// the tune loaded now, null when none
	private static String tune = null;

	// the bag; quick slot 0 is the "*" item, slot 1 the "#" item
	public Inventory bag = new Inventory(BAG_SIZE, 2);
	// ui.dat tiles and the ui.bin panels
	public SeuiRenderer uiSprites;
	// the shop's page: 0 the goods to buy, 1 the bag to sell from (HeroGame sets 0 after saving)
	public int shopPage = 0;
	// the shop is open (HeroGame sets it with GameView.state = 2)
	public boolean shopOpen = false;

	private static final int BAG_SIZE = 30;
	private static final int REVIVE_ITEM = 4;
	private static final int GOLD_PACK = 5000;
	private static final int SELL_RATE = 50;
	private static final String[] HELP = {
		"方向键左右移动,上键跳跃,5键攻击。连按两次方向键冲刺。7键投掷法球捕捉被击晕的怪物,9键释放必杀技。"
		+ "*键和#键使用快捷道具,在背包中按*键或#键设置快捷道具。左软键打开菜单,右软键打开背包,在背包中按0键查看状态。"
	};

	private short[][] texts;
	private Upgrades goods;

	// Purchase entries, each charged through the billing stand-in (GameController.settingsPanel):
	// 0 activation of the full game, 1..4 the purchase page's one-time entries (texts 59..62), 5 a gold pack
	// (repeatable, text 63), 6 revive on death at the hub (text 66). owned[0..4] are what entries 0..4 bought,
	// kept in the record store "buy":
	// owned[0] activation: getCursor; owned[1] dash costs no energy: getPriceA, getMode;
	// owned[2] ten points a hit: getPriceB, getBonusMode; owned[3] capture always works and every hit is critical:
	// getPriceC, getOption, getPhase; owned[4] skills kept and helpers unlocked at the hub: getPriceD, getAudioState,
	// getMusicState.
	private byte[] owned = new byte[5];
	// the entry the purchase dialog asks for, -1 when it is closed
	private int dialogEntry = -1;

	private short[] message;
	private byte messageType;
	private TextLayout2 messageLayout = new TextLayout2();
	private boolean inputLocked = false;
	private boolean revivePrompt = false;

	public static void playMidi(String name)
	{
		try {
			// Returning when the same name is already loaded keeps a playing tune from restarting.
			// Turned-off music loads nothing.
			if (!SoundPlayer.isMusicEnabled() || name.equals(tune)) return;
			SoundPlayer.unloadMusic();
			// Cleared before loading, so a failed load leaves no name behind and the next call
			// with the same name tries again.
			tune = null;
			SoundPlayer.loadMusic(name, SoundPlayer.MIDI_MIME);
			tune = name;
			SoundPlayer.setMusicVolume(100);
			SoundPlayer.queueMusic();
		} catch (Exception e) {
			System.out.println("playMidi:" + e.toString());
		}
	}

	public static void stopMidi()
	{
		// Cleared before unloading, so even if the unload throws, the next playMidi loads its tune
		// again.
		tune = null;
		try {
			SoundPlayer.unloadMusic();
		} catch (Exception e) {
			System.out.println("stopMidi:" + e.toString());
		}
	}

	public void init(GameView view)
	{
		try {
			// RGB palette for TextLayout2's colour codes: black, white, red, green, blue, magenta.
			TextLayout2.configure(new int[] {0, 16777215, 16711680, 65280, 255, 16711935}, 0, 0);
			DataStore.load("/item.dat", "/itemname.dat", false);
			texts = TextLayout2.loadCharTable("/hudword.dat");
			uiSprites = new SeuiRenderer();
			uiSprites.load("ui.dat", "/ui.bin");
			goods = new Upgrades("/shop.dat");
			goods.init(1, 8, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		bag.init(5, 4, false);
		try {
			// A missing record store gives a fresh zeroed array, so every purchase reads as not
			// owned.
			owned = RecordStorage.readRecord("buy");
		} catch (RecordStoreException e) {
			owned = new byte[5];
		}
		// The flag is consumed here, so only the first init after a load restores the bag. Every
		// other init starts the bag with no gold.
		if (dataLoaded) {
			dataLoaded = false;
			try {
				bag.loadBag(0);
				bag.loadSlots(0);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		} else {
			bag.setGold(0);
		}
	}

	public void release()
	{
		closeMessage();
		if (uiSprites != null) uiSprites.reset();
		uiSprites = null;
		if (goods != null) goods.release();
		goods = null;
	}

	/**
	 * Only the prompt, the lock and the shop are reset. An open purchase dialog or message box
	 * stays as it is.
	 */
	public void resetLevel()
	{
		revivePrompt = false;
		inputLocked = false;
		shopOpen = false;
		shopPage = 0;
	}

	// ---- texts

	public short[] getText(int id)
	{
		return texts[id];
	}

	/**
	 * With one side null the other array is returned itself, not a copy. Both null gives null.
	 */
	public short[] concatText(short[] a, short[] b)
	{
		if (a == null) return b;
		if (b == null) return a;
		short[] joined = new short[a.length + b.length];
		System.arraycopy(a, 0, joined, 0, a.length);
		System.arraycopy(b, 0, joined, a.length, b.length);
		return joined;
	}

	public short[] join(short[] a, short[] b)
	{
		return concatText(a, b);
	}

	// the in-game help page
	public String getHelpText(int page)
	{
		return HELP[page];
	}

	// ---- message box

	public void showMessage(byte type, short[] text)
	{
		messageType = type;
		// With no text the type doubles as the text id: showMessage((byte)43, null) shows
		// texts[43].
		message = text != null ? text : getText(type);
		messageLayout.clearText();
		// Wraps to screenWidth - 60, 300 px at the default 360. Text starts at x 30 in a box from
		// 20 to screenWidth - 20, which leaves 10 px on each side.
		messageLayout.setText(message, DisplayConfig.screenWidth - 60, 52, false, 0);
	}

	public boolean isMessageShowing()
	{
		return message != null;
	}

	public boolean isBusy()
	{
		return isMessageShowing();
	}

	public int getMessageType()
	{
		return messageType;
	}

	// while a message shows it takes every key; OK or back turns its page or closes it
	public boolean handleMessageKey(int key)
	{
		if (message == null) return false;
		// 4 is fire, 12 and 13 the soft keys, 18 the "5" key (DisplayConfig.toGameKey).
		if (key == 4 || key == 12 || key == 13 || key == 18) {
			if (messageLayout.hasMoreLines()) messageLayout.nextPage();
			else closeMessage();
		}
		// Any other key is swallowed while the box shows, so nothing under it reacts.
		return true;
	}

	public void closeMessage()
	{
		message = null;
		messageLayout.clearText();
	}

	public void paintMessage(GraphicsCanvas g)
	{
		if (message == null) return;
		// Centred vertically: (360 - 72) / 2 = 144 at the default height.
		int y = (DisplayConfig.screenHeight - 72) / 2;
		uiSprites.drawFrameSlots(g, 0, 20, y, DisplayConfig.screenWidth - 40, 72);
		g.setColor(16777215);
		messageLayout.layoutPage(g, 30, y + 10);
	}

	// ---- always-on HUD: life and energy bars, gold

	public void paintHud(GraphicsCanvas g)
	{
		HeroGame scene = GameView.scene;
		if (scene == null) return;
		drawBar(g, 8, 6, scene.hpCurrent, scene.hpMax, 14692400);
		drawBar(g, 8, 16, scene.energyCurrent, scene.energyMax, 3170528);
		g.setColor(16776960);
		g.drawString(String.valueOf(bag.getGold()), DisplayConfig.screenWidth - 8, 4, 24);
	}

	private void drawBar(GraphicsCanvas g, int x, int y, int value, int max, int color)
	{
		g.setColor(0);
		g.fillRect(x, y, 102, 8);
		g.setColor(color);
		// The fill is clamped to 0..max and scaled to 100 px inside the 102 px frame with a 1 px
		// border. For example, 30 of 120 gives 25 px. A max of 0 draws an empty bar without
		// dividing.
		if (max > 0) g.fillRect(x + 1, y + 1, Math.max(0, Math.min(value, max)) * 100 / max, 6);
	}

	// the panel of the bag and the shop, with its title and soft keys
	private void drawPanel(GraphicsCanvas g, int title, int left, int right)
	{
		uiSprites.drawFrameSlots(g, 0, panelX, panelY, panelWidth, panelHeight);
		g.setColor(16777215);
		TextLayout2.drawString(g, getText(title), panelX + 16, panelY + 12, 0);
		TextLayout2.drawString(g, getText(36), panelX + panelWidth - 120, panelY + 12, 0);
		g.drawString(String.valueOf(bag.getGold()), panelX + panelWidth - 16, panelY + 10, 24);
		if (left >= 0) TextLayout2.drawString(g, getText(left), panelX + 10, panelY + panelHeight - 18, 0);
		TextLayout2.drawString(g, getText(right), panelX + panelWidth - 36, panelY + panelHeight - 18, 0);
	}

	private boolean hasCurrent()
	{
		return bag.getPosition() < bag.getLimit();
	}

	// moves a grid cursor: up, down, left, right
	private boolean moveCursor(game.facility.GridBase grid, int key)
	{
		switch (key) {
		// Up and down step a whole row (columns entries); left and right step one entry.
		case 0: grid.rewind(grid.columns); return true;
		case 1: grid.advance(grid.columns); return true;
		case 2: grid.rewind(1); return true;
		case 3: grid.advance(1); return true;
		}
		return false;
	}

	// ---- the bag (GameView.state 1)

	public void openBag()
	{
		bag.setFilter(-1);
		// Rebuilds the 5-wide grid every time, because the shop's sell page re-inits the same bag
		// as a single column (handleShopMoveKey).
		bag.init(5, 4, false);
	}

	public void paintBag(GraphicsCanvas g)
	{
		drawPanel(g, 34, 41, 42);
		for (int row = 0; row < bag.rows; row++) {
			for (int col = 0; col < bag.columns; col++) {
				int x = panelX + 20 + col * 58;
				int y = panelY + 40 + row * 44;
				g.setColor(col == bag.getColumn() && row == bag.getRow() ? 16776960 : 8421504);
				g.drawRect(x, y, 52, 40);
				int id = bag.getIdAt(col, row);
				// An empty cell gets only its frame: no icon, amount or slot mark.
				if (id < 0) continue;
				g.drawFrame(GameView.iconImage, DataStore.getField(id, 4), x + 2, y + 2, 0);
				g.setColor(16777215);
				g.drawString(String.valueOf(bag.getAmountAt(col, row)), x + 50, y + 24, 24);
				// Marks the cell with text 45 or 46 when its item sits in quick slot 0 or 1.
				for (int s = 0; s < 2; s++) {
					if (bag.getSlotValue(s) == id) TextLayout2.drawString(g, getText(45 + s), x + 28, y + 2, 0);
				}
			}
		}
		if (hasCurrent()) {
			int id = bag.getCurrentId();
			TextLayout2.drawString(g, DataStore.getBlob(id, 1), panelX + 20, panelY + 230, 0);
			TextLayout2.drawString(g, getText(39), panelX + 20, panelY + 250, 0);
			g.drawString(String.valueOf(DataStore.getField(id, 3)), panelX + 60, panelY + 248, 0);
		}
	}

	// mode 4: the purchase dialog; otherwise the bag's keys
	public void handleKey(int key)
	{
		if (dialogEntry >= 0) {
			// Only the OK keys reach pay(). Back closes with asked false, so no refusal message
			// shows, though entry 6 still dies.
			if (key == 4 || key == 12 || key == 18) closeDialog(GameView.controller.settingsPanel.pay(dialogEntry), true);
			else if (key == 13) closeDialog(false, false);
			return;
		}
		if (moveCursor(bag, key)) return;
		if (key == 4 || key == 12 || key == 18) {
			// One unit is consumed only when useItem applied an effect. Items with no life or
			// energy fields stay in the bag.
			if (hasCurrent() && useItem(bag.getCurrentId())) bag.consume(1);
		} else if (key == 10 || key == 11) {
			// "*" (10) sets slot 0, "#" (11) sets slot 1.
			if (hasCurrent()) bag.assignSlot(key - 10);
		} else if (key == 5) {
			GameView.menuState = 3;
		} else if (key == 13) {
			GameView.state = 0;
		}
	}

	// the effect of a usable item: fields 7 and 8 of the item table restore life and energy
	public boolean useItem(int id)
	{
		int hp = DataStore.getField(id, 7);
		int energy = DataStore.getField(id, 8);
		HeroGame scene = GameView.scene;
		// && binds first: no effect at all, or no scene, returns false.
		if (hp == 0 && energy == 0 || scene == null) return false;
		// Both stats are capped at their maximum.
		scene.hpCurrent = (short)Math.min(scene.hpMax, scene.hpCurrent + hp);
		scene.energyCurrent = (short)Math.min(scene.energyMax, scene.energyCurrent + energy);
		return true;
	}

	// ---- the hero's status page (GameView.menuState 3), opened from the bag with "0"

	public void paintStatus(GraphicsCanvas g)
	{
		HeroGame scene = GameView.scene;
		g.setColor(0);
		g.fillRect(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
		drawPanel(g, 85, -1, 42);
		// The order must match the labels texts 79..84.
		int[] values = {scene.hpCurrent, scene.energyCurrent, scene.attackPower, scene.defensePower, scene.speedStat, scene.bestScore};
		for (int i = 0; i < values.length; i++) {
			TextLayout2.drawString(g, getText(79 + i), panelX + 40, panelY + 50 + i * 30, 0);
			g.drawString(String.valueOf(values[i]), panelX + 140, panelY + 48 + i * 30, 0);
		}
	}

	public void handleStatusKey(int key)
	{
		if (key == 4 || key == 12 || key == 13 || key == 18) GameView.menuState = 0;
	}

	// ---- the shop (GameView.state 2): its goods from /shop.dat, bought and sold for the bag's gold

	public void paintShopPanel(GraphicsCanvas g)
	{
		drawPanel(g, 35, shopPage == 0 ? 37 : 38, 42);
		TextLayout2.drawString(g, getText(37), panelX + 100, panelY + 12, 0);
		TextLayout2.drawString(g, getText(38), panelX + 150, panelY + 12, 0);
		g.setColor(16776960);
		// The box sits 2 px left of the active tab's label (100 or 150).
		g.drawRect(panelX + (shopPage == 0 ? 98 : 148), panelY + 10, 28, 16);
	}

	public void paintShopList(GraphicsCanvas g)
	{
		game.facility.GridBase list = shopPage == 0 ? (game.facility.GridBase)goods : bag;
		for (int row = 0; row < list.rows; row++) {
			// Both lists are single columns, so the row indexes column 0. The first empty row ends
			// the list.
			int id = shopPage == 0 ? goods.getIdAt(0, row) : bag.getIdAt(0, row);
			if (id < 0) break;
			int y = panelY + 40 + row * 30;
			g.setColor(row == list.getRow() ? 16776960 : 16777215);
			TextLayout2.drawString(g, DataStore.getBlob(id, 1), panelX + 30, y, 0);
			int price = DataStore.getField(id, 3);
			// Sell price is price * 50 / 100, truncated: 75 sells for 37.
			g.drawString(String.valueOf(shopPage == 0 ? price : price * SELL_RATE / 100), panelX + 200, y - 2, 0);
			if (shopPage == 1) g.drawString("x" + bag.getAmountAt(0, row), panelX + 260, y - 2, 0);
		}
	}

	// moves in the list; left and right change page
	public boolean handleShopMoveKey(int key)
	{
		if (key == 2 || key == 3) {
			// Left is the buy page, right the sell page. Both grids are re-inited as one column of
			// eight, so the cursor starts over on either page.
			shopPage = key == 2 ? 0 : 1;
			goods.init(1, 8, false);
			bag.setFilter(-1);
			bag.init(1, 8, false);
			return true;
		}
		if (key == 0 || key == 1) return moveCursor(shopPage == 0 ? (game.facility.GridBase)goods : bag, key);
		return false;
	}

	// OK buys or sells one, back closes the shop
	public void handleShopTradeKey(int key)
	{
		if (key == 4 || key == 12 || key == 18) {
			if (shopPage == 1) {
				if (hasCurrent()) goods.sell(bag, 1, SELL_RATE);
			} else if (goods.getPosition() < goods.getCount()) {
				// Gold is checked before bag space, so a buyer short of both sees message 43.
				if (!goods.hasEnoughGold(1, 100)) showMessage((byte)43, null);
				else if (!goods.canStore(bag, 1)) showMessage((byte)44, null);
				else goods.buy(bag, 1, 100);
			}
		} else if (key == 13) {
			closeShop();
		}
	}

	public void closeShop()
	{
		// The page resets even when the shop was not open; only an open shop changes
		// GameView.state.
		shopPage = 0;
		if (!shopOpen) return;
		shopOpen = false;
		GameView.state = 0;
		MonsterAi.setRage((byte)0);
	}

	// ---- death at the hub with a revive item in the bag: a yes/no prompt (GameView.menuState 2)

	public int reviveItemCount()
	{
		return bag.getTotalOf(REVIVE_ITEM);
	}

	public void openRevivePrompt()
	{
		revivePrompt = true;
	}

	// GameView.paint has no menuState-2 branch: the frame that shows the prompt stays on screen while it waits
	public void paintPrompt(GraphicsCanvas g)
	{
		if (!revivePrompt) return;
		drawDialog(g, getText(51));
		// menuState is set while painting, so the prompt takes keys only after it has been drawn
		// once.
		GameView.menuState = 2;
	}

	public void handlePrompt(int key)
	{
		if (key == 4 || key == 12 || key == 18) {
			bag.takeItems(REVIVE_ITEM, 1);
			showMessage((byte)47, null);
		} else if (key == 13) {
			die();
		} else {
			// Any other key leaves the prompt open.
			return;
		}
		revivePrompt = false;
		GameView.menuState = 0;
	}

	private void die()
	{
		GameView.scene.isDead = true;
		GameView.scene.deathTimer = 1;
		DisplayConfig.sprites.setState(DisplayConfig.heroLayer, DisplayConfig.heroIndex, (byte)9);
	}

	private void drawDialog(GraphicsCanvas g, short[] text)
	{
		int y = (DisplayConfig.screenHeight - 80) / 2;
		uiSprites.drawFrameSlots(g, 0, 20, y, DisplayConfig.screenWidth - 40, 80);
		g.setColor(16777215);
		TextLayout2.drawString(g, text, DisplayConfig.centerX, y + 20, 1);
		TextLayout2.drawString(g, getText(37), 30, y + 56, 0);
		TextLayout2.drawString(g, getText(42), DisplayConfig.screenWidth - 56, y + 56, 0);
	}

	// ---- the hub at stage 12 starts locked until the activation is bought or declined

	public void lockInput()
	{
		// Locks only while the activation (owned[0]) has not been bought.
		if (getCursor() == 0) inputLocked = true;
	}

	public boolean isInputLocked()
	{
		return inputLocked;
	}

	public void handleShopKey(int key)
	{
		if (key == 4 || key == 12 || key == 18) {
			inputLocked = false;
			// OK opens the purchase dialog for entry 0 through selectItem, which enters mode 4
			// first. Back just unlocks.
			selectItem(0, 0);
		} else if (key == 13) {
			inputLocked = false;
		}
	}

	public void paintSubPanel(GraphicsCanvas g)
	{
		if (inputLocked) drawDialog(g, getText(86));
	}

	// the soft keys under an object's dialogue (HeroGame.drawObjectDialogue)
	public void paintSoftKeys(GraphicsCanvas g)
	{
		GameView.controller.drawButtons(g, (byte)0, (byte)1, 0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
	}

	// ---- purchases (GameController mode 4)

	// opens the purchase dialog for an entry; the caller has entered mode 4 (GameController.enterPause)
	public void buyItem(int page, int entry)
	{
		// The page is not used; only the entry matters.
		dialogEntry = entry;
	}

	public void startPhase(int page, int entry)
	{
		buyItem(page, entry);
	}

	// as buyItem, for callers that have not entered mode 4
	public void selectItem(int page, int entry)
	{
		GameView.controller.enterPause();
		buyItem(page, entry);
	}

	public void drawHud(GraphicsCanvas g)
	{
		if (dialogEntry < 0) return;
		g.setColor(0);
		g.fillRect(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
		// Text of the entry: 0 is 65, 6 is 66, others 58 + entry, so 1..4 are 59..62 and 5 is 63.
		// Entry 3 gives 61.
		int name = dialogEntry == 0 ? 65 : dialogEntry == 6 ? 66 : 58 + dialogEntry;
		drawDialog(g, concatText(concatText(getText(48), getText(name)), new short[] {63}));
	}

	// the billing stand-in answered: an accepted purchase unlocks its flag (kept in the record store) or gives its goods;
	// a refused or declined revive lets the heroine die
	private void closeDialog(boolean paid, boolean asked)
	{
		int entry = dialogEntry;
		// Cleared first, so handleKey and drawHud treat the dialog as closed from here on.
		dialogEntry = -1;
		if (paid) {
			// Entries 0..4 persist as flags, and 5 adds gold. A paid 6 adds nothing, but skipping
			// the else branch keeps the heroine alive.
			if (entry < owned.length) {
				owned[entry] = 1;
				// The whole array is written each time, so the record always holds all five flags.
				RecordStorage.saveRecord("buy", owned, owned.length);
			} else if (entry == 5) {
				bag.addGold(GOLD_PACK);
			}
			showMessage((byte)50, null);
		} else {
			if (asked) showMessage((byte)49, null);
			if (entry == 6) die();
		}
		// Always leaves mode 4, whatever the answer, pairing the enterPause that opened the
		// dialog.
		GameView.controller.exitPause();
	}

	public int getCursor()
	{
		return owned[0];
	}

	public int getPriceA()
	{
		return owned[1];
	}

	public int getMode()
	{
		return owned[1];
	}

	public int getPriceB()
	{
		return owned[2];
	}

	public int getBonusMode()
	{
		return owned[2];
	}

	public int getPriceC()
	{
		return owned[3];
	}

	public int getOption()
	{
		return owned[3];
	}

	public int getPhase()
	{
		return owned[3];
	}

	public int getPriceD()
	{
		return owned[4];
	}

	public int getAudioState()
	{
		return owned[4];
	}

	public int getMusicState()
	{
		return owned[4];
	}
}
