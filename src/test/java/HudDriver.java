import java.lang.reflect.Field;

import app.media.SoundPlayer;
import game.facility.DataStore;

/** Drives the HUD (GameView.hud) in the running game, with GameDriver's keys. */
public class HudDriver {
    static Object tunePlayer() throws Exception {
        Field f = SoundPlayer.class.getDeclaredField("players");
        f.setAccessible(true);
        // Slot 0 of players holds the tune's player.
        return ((Object[]) f.get(null))[0];
    }

    /** the menu's tune, asked again, then stopped; then asked with the music off */
    public static String tune() throws Exception {
        SoundPlayer.setMusicEnabled(true);
        ShopScreen.playMidi("mn.mid");
        Object first = tunePlayer();
        // Asking for the same tune again must give back the same player rather than load it again.
        ShopScreen.playMidi("mn.mid");
        Object again = tunePlayer();
        ShopScreen.stopMidi();
        Object stopped = tunePlayer();
        SoundPlayer.setMusicEnabled(false);
        ShopScreen.playMidi("rx.mid");
        Object off = tunePlayer();
        // Music is switched back on so later tests run with it.
        SoundPlayer.setMusicEnabled(true);
        return "loaded:" + (first != null) + " same:" + (first == again) + " stopped:" + (stopped == null) + " off:" + (off == null);
    }

    /** closes the messages the scene's script shows, so that keys reach the bag and the hero */
    static void quiet() {
        for (int i = 0; i < 20; i++) {
            GameDriver.frames(3);
            if (GameView.hud.isMessageShowing()) {
                GameDriver.key(4);
            }
        }
    }

    /** an item picked up (as MonsterAi does), set on the "*" slot in the bag, used by the "*" key in play
     *  (each key is tried a few times: the first scene's script may take a key for its own prompt) */
    public static String quickItem() {
        ShopScreen hud = GameView.hud;
        // Emptied first so that the count starts at zero: bag:1 means the one item just added.
        hud.bag.purgeType(0);
        hud.bag.addItems(0, 1);
        quiet();
        String seen = "bag:" + hud.bag.getTotalOf(0);
        // Key 13 opens the bag (state 1); the tries are bounded because the scene's script may
        // take a key.
        for (int i = 0; i < 10 && GameView.state != 1; i++) {
            GameDriver.key(13);
        }
        seen += " state:" + GameView.state;
        for (int i = 0; i < 30 && hud.bag.getCurrentId() != 0; i++) {
            GameDriver.key(3);
        }
        for (int i = 0; i < 5 && hud.bag.getSlotValue(0) != 0; i++) {
            // '*' (key 10) puts the selected item on slot 0.
            GameDriver.key(10);
        }
        seen += " slot:" + hud.bag.getSlotValue(0);
        for (int i = 0; i < 10 && GameView.state != 0; i++) {
            GameDriver.key(13);
        }
        // hp is lowered to 10 so that using the item shows as a change.
        GameView.scene.hpCurrent = 10;
        for (int i = 0; i < 5 && GameView.scene.hpCurrent == 10; i++) {
            GameDriver.key(10);
        }
        return seen + " state:" + GameView.state + " hp:" + GameView.scene.hpCurrent + " left:" + hud.bag.getTotalOf(0)
                + " slot:" + hud.bag.getSlotValue(0);
    }

    /** saved with items, gold and a quick slot, back to the menu, continued: the bag and the slots come back */
    public static String saveAndContinue() {
        ShopScreen hud = GameView.hud;
        hud.bag.purgeType(2);
        hud.bag.addItems(2, 3);
        hud.bag.setSlotValue(1, 2);
        hud.bag.setGold(123);
        GameView.scene.saveGame();
        // Gold is zeroed after the save, so 123 can only come back from the save.
        hud.bag.setGold(0);
        // This leads to the music prompt (page 2); 12 and 4 then pass it and the title, as in
        // start().
        GameView.controller.onResume();
        GameDriver.waitPage(2);
        GameDriver.key(12);
        GameDriver.key(4);
        GameDriver.choose(1);
        GameDriver.waitPage(-1);
        GameDriver.frames(5);
        // Read again, because continuing may put a new HUD in GameView.hud.
        hud = GameView.hud;
        return "items:" + hud.bag.getTotalOf(2) + " slot:" + hud.bag.getSlotValue(1) + " gold:" + hud.bag.getGold();
    }

    /** a message shows; OK closes it */
    public static String message() {
        quiet();
        GameView.hud.showMessage((byte)56, null);
        String seen = "shown:" + GameView.hud.isMessageShowing() + " type:" + GameView.hud.getMessageType();
        GameDriver.key(4);
        return seen + " after:" + GameView.hud.isMessageShowing();
    }

    /** the shop, opened as HeroGame does at object 62, with 100 gold: two of the first goods (price 50), then refused;
     *  its keys are given as GameView.handleGameKey gives them in state 2 (the first scene's script may take real keys) */
    public static String shop() {
        ShopScreen hud = GameView.hud;
        hud.bag.purgeType(0);
        hud.bag.setGold(100);
        quiet();
        GameView.state = 2;
        // The shop is opened by setting state 2 and shopOpen directly.
        hud.shopOpen = true;
        shopKey(4);
        String seen = "gold:" + hud.bag.getGold() + " items:" + hud.bag.getTotalOf(0);
        shopKey(4);
        seen += " gold:" + hud.bag.getGold() + " items:" + hud.bag.getTotalOf(0);
        shopKey(4);
        seen += " refused:" + hud.isMessageShowing() + " gold:" + hud.bag.getGold() + " items:" + hud.bag.getTotalOf(0);
        hud.handleMessageKey(4);
        // one free slot left in the bag: the goods take it
        hud.bag.purgeType(0);
        // Fills the bag with stacks of item 2 until one slot is free; the loop also stops when
        // addItems refuses.
        while (hud.bag.getCount() < hud.bag.getCapacity() - 1 && hud.bag.addItems(2, DataStore.getField(2, 5))) {
        }
        hud.bag.setGold(50);
        shopKey(4);
        seen += " last:" + hud.bag.getCount() + "/" + hud.bag.getCapacity() + " items:" + hud.bag.getTotalOf(0);
        if (hud.isMessageShowing()) {
            hud.handleMessageKey(4);
        }
        hud.bag.purgeType(2);
        // Key 13 leaves the shop; the test expects state 0 after it.
        shopKey(13);
        return seen + " state:" + GameView.state;
    }

    static void shopKey(int key) {
        // A key goes to the trade handler only when the move handler did not take it.
        if (!GameView.hud.handleShopMoveKey(key)) {
            GameView.hud.handleShopTradeKey(key);
        }
    }

    /** purchase entry 1 as the purchase page asks for it (mode 4, the HUD's dialog), confirmed with OK */
    public static String purchase(boolean paid) {
        SettingsPanel.setPaid(paid);
        try {
            GameView.controller.enterPause();
            GameView.hud.buyItem(0, 1);
            String seen = "mode:" + GameController.mode;
            GameDriver.key(4);
            seen += " mode:" + GameController.mode + " owned:" + GameView.hud.getPriceA() + " dash:" + GameView.hud.getMode();
            GameDriver.key(4);
            // A new ShopScreen reads the stored state, so getPriceA shows whether the purchase was
            // kept.
            ShopScreen fresh = new ShopScreen();
            fresh.init(null);
            return seen + " kept:" + fresh.getPriceA();
        } finally {
            // Reset here even on failure, so later tests start unpaid.
            SettingsPanel.setPaid(false);
        }
    }
}
