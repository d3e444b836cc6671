import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Test harness: runs a MIDlet in-process in MicroEmulator (headless, 360x640, records in memory)
 * and reaches the game's classes through the MIDlet's own class loader.
 */
public final class Phone {
    /**
     * The one running MIDlet, shared by every call: start sets it, and destroyed, load and call
     * read it.
     */
    private static MIDlet midlet;

    private Phone() {
    }

    /** Starts MicroEmulator with the MIDlet class (once per JVM) and returns the running MIDlet. */
    public static MIDlet start(String midletClass) throws Exception {
        return start(midletClass, 360, 640);
    }

    /** The same on a screen of the given size. */
    public static synchronized MIDlet start(final String midletClass, final int width, final int height) throws Exception {
        // The emulator runs once per JVM, so a later start returns the first MIDlet whatever class
        // or screen size is asked for.
        if (midlet != null) {
            return midlet;
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--resizableDevice", "" + width, "" + height, midletClass});
            }
        }, "microemulator");
        // A daemon thread, so the emulator does not keep the JVM alive after the tests end.
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 30000;
        // Waits until the current MIDlet is the requested class, not just any MIDlet. It polls
        // every 20 ms and gives up after 30 s.
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == null
                || !midlet.getClass().getName().equals(midletClass)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("MIDlet " + midletClass + " did not start");
            }
            Thread.sleep(20);
        }
        return midlet;
    }

    /** Waits up to 10 s for the MIDlet to be destroyed (the phone goes back to its launcher); true if it was. */
    public static boolean destroyed() throws Exception {
        // 2000 polls of 5 ms make the 10 s wait.
        for (int i = 0; i < 2000 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(5);
        }
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Loads a test-side class through the MIDlet's class loader, so it shares the game's classes. */
    public static Class load(String className) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(className);
    }

    /**
     * Calls a public static method of a driver class loaded through the MIDlet's class loader; a driver's
     * public static field {@code midlet} is given the running MIDlet first.
     */
    public static Object call(String className, String method, Object... args) throws Exception {
        Class driver = load(className);
        try {
            driver.getField("midlet").set(null, midlet);
        } catch (NoSuchFieldException e) {
            // a driver that does not need the MIDlet
        }
        Method[] methods = driver.getMethods();
        for (int i = 0; i < methods.length; i++) {
            // The first public method with that name and argument count is called. Overloads of
            // the same arity are not told apart by parameter type.
            if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == args.length) {
                return methods[i].invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }
}
