import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The map, camera, scenes, Collision and Interaction (scenes 0 and 1 from tools/gen_scenes.py). */
public class MapTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        // One phone for the whole class: the scenes share one engine, which MapDriver.scene builds
        // only the first time.
        Phone.start("ProbeMidlet");
    }

    @Test
    public void spriteFallsOrRisesToTheSurfaceAndStopsAtAWall() throws Exception {
        // ground top at y 320, wall cell column 14 starts at x 224
        assertEquals("fell=true bottom=319,319 right=223,223 bottom=319", Phone.call("MapDriver", "fallThenWall"));
    }

    @Test
    public void pitCellReadsFive() throws Exception {
        // Pit code 5, ground 1, air 0. The pit is not blocked, so it has no floor; the ground cell
        // is.
        assertEquals("5,1,0,false,true", Phone.call("MapDriver", "pit"));
    }

    @Test
    public void cameraFollowsTheHeroInsideTheMap() throws Exception {
        // map 640x368, view 360x360, hero held at screen (180, 299), 15 px a frame
        assertEquals("0,8 step=15 at=150 end=280,8", Phone.call("MapDriver", "camera"));
    }

    @Test
    public void exitLoadsItsSceneAndPlacesTheHero() throws Exception {
        // Exit 0 loads scene 1 and puts the hero at 40, 319, with one live type-63 monster. A
        // point away from the exit gives -1.
        assertEquals("0 scene=1 hero=40,319 monsters=1 none=-1", Phone.call("MapDriver", "exit"));
    }

    @Test
    public void chasingMonsterClosesInAndAttacks() throws Exception {
        // scene 1: the monster starts 300 px from the hero; it attacks (react) within 50 px
        int gap = ((Integer) Phone.call("MapDriver", "chase")).intValue();
        // Also above 0, so the monster attacked before passing the hero.
        assertTrue("gap " + gap, gap > 0 && gap <= 50);
    }

    @Test
    public void mapIsDrawnThroughTheCamera() throws Exception {
        // ground tile colour (120, 80, 40) at the ground row, nothing drawn in the air
        assertEquals("785028,ffffff", Phone.call("MapDriver", "draw"));
    }

    @Test
    public void heroJumpsAndLandsBackOnTheGround() throws Exception {
        assertEquals("rose=true state=0 bottom=319", Phone.call("MapDriver", "jump"));
    }
}
