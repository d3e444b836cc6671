// Stand-in for the SMS billing SDK (phone-billing / SMS charging) that the game was built with; it charges nothing and answers every purchase unpaid.
import javax.microedition.midlet.MIDlet;

public class SettingsPanel {
    // set only by a test's own call (setPaid); nothing in the game, no key, setting or resource sets it
    private static boolean paid = false;

    // the SDK's set-up: its credentials, its .smc2/.smt2 billing files, the service phone (gck), the demo flag and the
    // size of its own screens; the stand-in has no SDK behind it, so there is nothing to set up
    public void init(MIDlet midlet, String userName, String passwd, String smcFileName, String smtFileName,
                     String gck, boolean isNotDemo, int gcz, int flag, int width, int height) {
    }

    // asks the SDK to charge for purchase entry `entry` (ShopScreen's purchase dialog); true when it was paid
    public boolean pay(int entry) {
        return paid;
    }

    // for tests only
    static void setPaid(boolean value) {
        paid = value;
    }
}
