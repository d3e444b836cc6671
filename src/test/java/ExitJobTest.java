import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8, Exit: the confirm page, back with the right soft key, then yes quits the MIDlet. */
public class ExitJobTest {
    @Test
    public void job08ExitConfirmsAndQuits() throws Exception {
        Phone.start("MainMid");
        // 11 is the confirm page; key 13 backs out to the main menu, page 5, before Exit is chosen
        // again and confirmed.
        assertEquals("11 5", Phone.call("LeaveJobsDriver", "exit"));
        assertEquals(true, Phone.destroyed());
    }
}
