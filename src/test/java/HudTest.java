/*
 * Runs HUD checks in one MainMid game, which the class setup takes through the menu into a new
 * game once. Tests share that game and run in name order: b1's refused purchase must come before
 * b2's, whose unlock persists, and c1, which saves and goes back to the menu, runs last.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issues 6 and 7: the HUD in play (music, bag, quick items, save, messages, shop) and purchases through the billing stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HudTest {
    @BeforeClass
    public static void play() throws Exception {
        Phone.start("MainMid");
        Phone.call("GameDriver", "start");
        Phone.call("GameDriver", "newGame");
    }

    @Test
    public void a1TuneLoadsOnceAndStops() throws Exception {
        assertEquals("loaded:true same:true stopped:true off:true", Phone.call("HudDriver", "tune"));
    }

    @Test
    public void a2PickedUpItemLandsInTheBagAndTheQuickKeyUsesIt() throws Exception {
        // The driver sets hp to 10 before the "*" key, so 40 means the item added 30; using it
        // empties the quick slot to -1.
        assertEquals("bag:1 state:1 slot:0 state:0 hp:40 left:0 slot:-1", Phone.call("HudDriver", "quickItem"));
    }

    @Test
    public void a3MessageShowsAndTheKeyClosesIt() throws Exception {
        assertEquals("shown:true type:56 after:false", Phone.call("HudDriver", "message"));
    }

    @Test
    public void a4ShopTakesGoldAndGivesTheItemAndRefusesWithoutGold() throws Exception {
        // At price 50, 100 gold buys two and the third is refused; the last buy fills the bag's
        // one free place, giving 30/30.
        assertEquals("gold:50 items:1 gold:0 items:2 refused:true gold:0 items:2 last:30/30 items:1 state:0", Phone.call("HudDriver", "shop"));
    }

    @Test
    public void b1PurchaseIsRefusedAndNothingUnlocks() throws Exception {
        assertEquals("mode:4 mode:3 owned:0 dash:0 kept:0", Phone.call("HudDriver", "purchase", Boolean.FALSE));
    }

    @Test
    public void b2PaidByTheTestThePurchaseUnlocksAndPersists() throws Exception {
        assertEquals("mode:4 mode:3 owned:1 dash:1 kept:1", Phone.call("HudDriver", "purchase", Boolean.TRUE));
    }

    @Test
    public void c1BagAndQuickSlotsComeBackAfterTheSaveIsLoaded() throws Exception {
        assertEquals("items:3 slot:2 gold:123", Phone.call("HudDriver", "saveAndContinue"));
    }
}
