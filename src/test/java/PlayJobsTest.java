import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 10-13 (hero, monsters, capture, special skill), by keys and frames on the running MIDlet, then the rules
 * they rest on (the capture roll, the combo and skill charge, damage to the hero). In order: each goes on from the last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {
    /**
     * The phone starts once for the class. NAME_ASCENDING runs job10 to job13, then rule1 to rule3
     * ('j' sorts before 'r'), and each test goes on from the game state the last one left.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("MainMid");
    }

    /**
     * Each call reaches PlayDriver through the MIDlet's class loader, so it shares the game's live
     * classes.
     */
    static Object call(String method) throws Exception {
        return Phone.call("PlayDriver", method);
    }

    @Test
    public void job10HeroWalksJumpsAttacksAndDashes() throws Exception {
        // walk state 1 and stop 0, the camera follows; jump 4 up and back down; air control; fire held chains 13..17;
        // a double tap of '6' dashes (state 2) right for 30 energy
        assertEquals("walk:1true stop:0 camera:true jump:4truetruetrue air:truetrue chain:true dash:2 30true", call("hero"));
    }

    @Test
    public void job11MonstersChaseShootSummonRoamAndDie() throws Exception {
        // a chaser walks up and hurts the hero; the hero's hits take its HP with combo, floating numbers and hit-stop;
        // it dies with coins; the shooter fires, the summoner calls minions (on the surface, they come up to the hero),
        // the flier roams
        assertEquals("chase:true hurt:true hit:true true true true dead:true true shot:true minions:true surface:true near:true flier:true", call("monsters"));
        // a critical hit (a roll under the hero's speed) adds to the tile's damage; a plain one does not
        assertEquals("plain:true critical:true", call("strikes"));
    }

    @Test
    public void job12DashStunsOrbCapturesAllyFights() throws Exception {
        // The hero is in state 12 at the throw; ally counter 6 is 1 once captured.
        assertEquals("stun:true true throw:12 held:true ally:1", call("capture"));
    }

    @Test
    public void job13SkillAtEachLevel() throws Exception {
        // At each level: state 22, enough damage, and stageIndex back to 0 once the level is
        // spent.
        assertEquals("1:22,true,0 2:22,true,0 3:22,true,0 4:22,true,0 ", call("skill"));
    }

    @Test
    public void rule1CaptureRollFollowsLuckOrThePurchase() throws Exception {
        // luckStat 0: the orb breaks (state 9), nothing held; bought sure capture: an ally
        assertEquals("0/false/9 1/true/5", call("captureRoll"));
    }

    @Test
    public void rule2ComboChargesTheUnlockedSkillLevels() throws Exception {
        // 40 hits: level 1; 80 with level 2 locked: stays 1; once unlocked 80/120/160: 2/3/4; the bonus adds 10 a hit
        assertEquals("39/0 40/1 80/1 120/1 80/2 120/3 160/4 bonus:15", call("comboCharge"));
    }

    @Test
    public void rule3HeroDamageAndTheRefillBelowTheHub() throws Exception {
        // 50 - 12 leaves 38 with hurt state 8 and no death; below the hub, 5 HP hit for 12 refills
        // to 100.
        assertEquals("38 8 false | 100 false", call("heroDamage"));
    }
}
