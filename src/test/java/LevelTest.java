import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The scene set of tools/gen_scenes.py loads, spawns its objects and links up; a new game starts on ground. */
public class LevelTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("ProbeMidlet");
    }

    @Test
    public void everySceneLoadsSpawnsItsObjectsAndLeadsToShippedScenesOnGround() throws Exception {
        // id:objects>exit and portal targets; "!" would mark a target where the hero does not land on ground
        assertEquals("0:0>1 1:1>2 2:1>3 3:2>4 4:2>5 5:1>6 6:0>7 7:0>8 8:0>9 9:0>10 10:0>11 11:1>12 12:2>13,33"
            + " 13:7>33 33:12>45 45:1>61 61:1>12", Phone.call("LevelDriver", "tour"));
    }

    @Test
    public void newGameHeroFallsOntoTheGroundOfSceneZero() throws Exception {
        // "0,true": the hero is in state 0 with a floor cell under its feet.
        assertEquals("0,true", Phone.call("LevelDriver", "newGame"));
    }
}
