/*
 * Logging calls whose bodies discard their input, plus a helper that requests garbage collection
 * twice, yielding after each request.
 */
package app.media;

public class Logger {

    public static int count = 0;

    public static void log(String message) {

    }

    public static void logBytes(String message, byte[] array) {
        int i;
        for (i = 0; i < array.length; i++) {

        }
    }

    public static void collectGarbage(String ctx) {
        System.gc();
        Thread.yield();
        System.gc();
        Thread.yield();
    }

    /**
     * Returning the condition lets a call sit inside an if test.
     */
    public static boolean logIf(boolean condition, String message) {
        if (condition) {
            log(message);
        }
        return condition;
    }

}
