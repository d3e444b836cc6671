/** Jobs 7 and 8: "more games" opens its address and quits; Exit confirms and quits. */
public class LeaveJobsDriver extends GameDriver {
    public static String moreGames() {
        start();
        choose(2);
        int page = menuPage();
        // Read before the key, because that key ends the MIDlet.
        String address = ResourceLoader.gbn[1];
        quitKey(12);
        return page + " " + address;
    }

    public static String exit() {
        start();
        choose(6);
        int page = menuPage();
        key(13);
        int back = menuPage();
        choose(6);
        quitKey(12);
        return page + " " + back;
    }


    /** the key that ends the MIDlet: its frames are not waited for */
    static void quitKey(int gameKey) {
        canvas().keyPressed(DEVICE[gameKey]);
        // A fixed sleep instead of frames, because the MIDlet ends on this key.
        sleep(300);
        canvas().keyReleased(DEVICE[gameKey]);
    }
}
