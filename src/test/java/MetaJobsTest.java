import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 18-25 by keys and pointer events on the running MIDlet; each test goes on from the state the one
 * before left (names sort in play order: letter, then the job's number).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MetaJobsTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("MainMid");
    }

    static Object call(String method) throws Exception {
        return Phone.call("MetaDriver", method);
    }

    @Test
    public void a18SavePointSavesToTheRecordStoreAndContinueReadsItBack() throws Exception {
        // at the save point of scene 5: OK asks (portalState 0), OK saves (message 56, the "djsave" record);
        // back to the menu, Continue: the same scene, place and HP
        assertEquals("at:true prompt:0 message:56 record:true same:true", call("savePoint"));
    }

    @Test
    public void b19InGameMenuResumesTogglesMusicShowsHelpAndGoesBackToTheMenu() throws Exception {
        assertEquals("open:1 resume:0 music:1 false true help:2 back:3 menu:5", call("inGameMenu"));
    }

    @Test
    public void c21ShopNpcBuysRefusesWithoutGoldAndSells() throws Exception {
        // 250 gold: two of item 0 (50) and one of item 2 (50); item 1 (150) refused (message 43); one item 0 sold for 25
        assertEquals("at:62 shop:2 bought:100 2 1 refused:43 0 sold:125 1 closed:0", call("shop"));
    }

    @Test
    public void d20BagBrowsesAssignsTheHashSlotAndHashUsesIt() throws Exception {
        // the bag on item 0, right to item 2, "#" sets it on slot 1, "0" the status page; in play "#" uses it (+30 energy)
        assertEquals("bag:1 0 next:2 slot:2 status:3 play:00 energy:40 left:0", call("bag"));
    }

    @Test
    public void e22PurchasesAtTheHubAreRefusedByTheBillingStandIn() throws Exception {
        // the activation gate on arrival, the in-game menu's purchase page (entry 1) and the portal's activation: each a
        // mode-4 dialog refused (message 49); nothing owned, the portal does not take the hero away
        assertEquals("gate:true mode:4 refused:49 3 active:0 page:4 mode:4 refused:49 dash:0 portal:4 refused:49 scene:12 active:0",
                call("purchases"));
    }

    @Test
    public void f22PaidByTheTestThePortalOpensAndTravels() throws Exception {
        // Goes on at the hub from e22; the bought activation lets the portal ask, then travel to
        // scene 13.
        assertEquals("paid:50 active:1 ask:0 scene:13", call("paidPortal"));
    }

    @Test
    public void g23KillReachingTheGoalPopsTheAchievementWithItsReward() throws Exception {
        // 99 of 100 kills of type 63 counted; the hero's attack kills one: pop-up (type 120), energy max +5, title row 0
        assertEquals("dead:true count:100 shown:true type:120 reward:5 title:0", call("achievement"));
    }

    @Test
    public void h23AchievementCountPopsOnceAndRewardsOnce() throws Exception {
        // 19 kills: no pop-up and no reward. The 20th: pop-up and +5. The 21st: neither again.
        // With all rows done, title 14 and +35.
        assertEquals("19:false 0 20:true 5 21:false 5 all:14 35", call("achievementCounts"));
    }

    @Test
    public void i24HpRunningOutOffersReviveAndRefusedEndsInGameOver() throws Exception {
        // Drawn while still in play, because gameOver ends at the main menu.
        String centred = (String) call("revivePromptCentred"); // drawn in play, asserted below, after the game over
        // with a revive item: the prompt (menuState 2), OK uses it (message 47); without: the revive purchase (mode 4),
        // paid by the test revives, refused (message 49) shows the game-over screen; a key goes to the main menu
        assertEquals("prompt:2 used:0 47 hp:100 dead:false offer:4 paid:50 hp:100 dead:false offer:4 refused:49 dead:true screen:true menu:5",
                call("gameOver"));
        // the revive prompt's text, its '?' half-width, centred by its drawn width
        assertEquals("same", centred);
    }

    @Test
    public void j25TouchKeypadAndTheBagPanelsSoftKeyCorner() throws Exception {
        assertEquals("bag:1 closed:0 menu:1 back:0", call("touch"));
    }
}
