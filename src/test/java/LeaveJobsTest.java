import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Job 7, "more games": the address is shown, OK asks the phone to open it and the MIDlet quits. */
public class LeaveJobsTest {
    static String request = "";

    @Test
    public void job07MoreGamesOpensTheAddressAndQuits() throws Exception {
        // Added before the phone starts, so it records what the phone shows when asked to open the
        // address; request is static and accumulates.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                request += title + text;
            }
        });
        Phone.start("MainMid");
        Object result = Phone.call("LeaveJobsDriver", "moreGames");
        assertEquals("9 http://game.example.com/more", result);
        assertEquals(true, Phone.destroyed());
        // The text the phone showed must contain the address.
        assertEquals(true, request.indexOf("http://game.example.com/more") >= 0);
    }
}
