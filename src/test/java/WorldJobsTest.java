import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 14-17 (level objects, scripts, travel, bosses), by keys and frames on the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("MainMid");
    }

    static String call(String method, Object... args) throws Exception {
        // Every driver job returns its trace as a String.
        return (String) Phone.call("WorldDriver", method, args);
    }

    @Test
    public void t1Job15NewGameRunsScr1DialoguesCameraPromptThenFreesIt() throws Exception {
        // wait 15, a left-portrait dialogue, the camera to x 280, a right-portrait one, the camera back to the hero,
        // a third dialogue, the fire prompt (answered: the hero attacks), and the set unloaded
        assertEquals("scene:0 waited:true say:0@0 say:1@280 say:1@0 prompt:5 attack:13 freed:true", call("scr1"));
    }

    @Test
    public void t2Job14LevelObjectsInSceneThirtyThree() throws Exception {
        // an opened chest gives nothing more, also after a save and Continue; the platforms are reached by jumps
        assertEquals("gate:0 on switch gate:2 off gate:0"
                + " | chest:2 bag1:1 m99 again:bag1:1 - saved:m56 continued chest:2 bag1:1 -"
                + " | barrier blocks:true refused:m57 0 chest2:2 bag74:1 opened:1 bag74:0 passed:true"
                + " | platform:5 y:286 platform:6 y:266 | rock:2 hurt:15 | pit fell:true hurt:5 back:true | carried:true y:true"
                + " | coin:+10 drop:bag12:1", call("levelObjects"));
    }

    @Test
    public void t3Job16NewGameWalksSceneZeroToOneThenExitAndHubPortal() throws Exception {
        // from a new game, scene 0 by keys alone: over its wall and its pit to the exit
        assertEquals("scene:0 x:96 y:319 hp:100 to scene:1 x:40 y:319 hp:100"
                + " | tune:rx.mid exit:scene:45 x:40 y:319 hp:100 tune:ry.mid max:33"
                + " | hub tune:rx.mid portal51:0 m99 portal asks purchase:4/0 paid:1 m50 asks to go:0 to:13"
                + " | scene:13 x:48 y:303 hp:100 tune:ry.mid", call("travelExitAndPortal"));
    }

    @Test
    public void t4Job17BossThreeFightsDiesAndBossendRuns() throws Exception {
        // scene 11: hits land both ways; with its HP set to 1, a strike kills it and its bossend dialogue comes
        assertEquals("boss:48 hit:true hurt:true dead:true bossend:true", call("fight", 11));
    }

    @Test
    public void t5Job17BossOneDazedByADashTakesHitsDiesAndBossendRuns() throws Exception {
        // scene 45: a dash dazes it (its guard state), so strikes land; its beam and blows hurt the hero
        assertEquals("boss:46 hit:true hurt:true dead:true bossend:true", call("fight", 45));
    }

    @Test
    public void t6Job17BossTwoStunnedByItsFireballLosesAThirdPerKeySequence() throws Exception {
        // scene 61: each fireball struck back stuns it; 4, 6, then 8 shown keys take 1500 -> 1000 -> 500 -> 0; bossend
        assertEquals("boss:47 hp:1500 stun K4 hp:1000 stun K6 hp:500 stun K8 hp:0 bossend:true", call("fireballs"));
    }
}
