import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: on a landscape screen the game shows the portrait notice and stays paused. */
public class LandscapeJobTest {
    @Test
    public void job01LandscapeShowsThePortraitNoticeAndPauses() throws Exception {
        // 640 wide by 360 high makes the screen landscape.
        Phone.start("MainMid", 640, 360);
        assertEquals("true true", Phone.call("MenuJobsDriver", "landscape"));
        assertEquals("painted false", Phone.call("MenuJobsDriver", "landscapeBeforeEngine"));
    }
}
