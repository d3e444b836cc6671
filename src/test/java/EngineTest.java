import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        // Runs once for the class, so every test here shares one running MIDlet.
        Phone.start("ProbeMidlet");
    }

    @Test
    public void keysMapAsTouchPadAndMenusExpect() throws Exception {
        // Expected: game keys 0..18 each map to their own index, in order, and one more value
        // follows that the menus expect.
        assertEquals("0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 125", Phone.call("EngineDriver", "keys"));
    }

    @Test
    public void spriteAnimatesMovesAndTakesItsNextAction() throws Exception {
        // steps: frame 0 for 2 ticks, frame 1 for 3 (event 7 on its first tick); moves (-3, -1) a tick facing left
        assertEquals("0/0/97,199 1/7/94,198 1/0/91,197 1/0/88,196 0/0/85,195 0/0/85,195 action 2 finished 1 moved 6",
            Phone.call("EngineDriver", "animate"));
    }

    @Test
    public void handlerAnsweringFalseHoldsTheLastFrameAndIsAskedAgainEachTick() throws Exception {
        // the action ends on tick 5; asked on ticks 5-8 (a minion or flier whose AI chose nothing chooses again)
        assertEquals("1/1 asked 4 then 2", Phone.call("EngineDriver", "hold"));
    }

    @Test
    public void attackBoxMeetsBodyBoxMirroredWhenFacingLeft() throws Exception {
        // The last argument is the facing: at x 75 the boxes meet only with 2, at x 125 only with
        // 3, and y 300 never meets.
        assertEquals("true false", Phone.call("EngineDriver", "collide", 125, 200, 3));
        assertEquals("false false", Phone.call("EngineDriver", "collide", 75, 200, 3));
        assertEquals("true false", Phone.call("EngineDriver", "collide", 75, 200, 2));
        assertEquals("false false", Phone.call("EngineDriver", "collide", 125, 300, 3));
    }

    @Test
    public void keyTransitionsChangeTheHeroAction() throws Exception {
        assertEquals("1,2,-4 0,0 4,true", Phone.call("EngineDriver", "heroKeys"));
    }
}
