import javax.microedition.midlet.MIDlet;

/** An empty MIDlet for tests of library code that needs the phone but not the game. */
public class ProbeMidlet extends MIDlet {
    /**
     * The lifecycle methods are empty: the MIDlet only has to be current so library code has a
     * phone.
     */
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
