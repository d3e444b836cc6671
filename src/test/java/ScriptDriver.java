import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import app.math.MathUtil;
import app.media.GraphicsCanvas;
import app.media.ResourceReader;
import app.media.TextLayout;
import app.media.TextLayout2;
import game.script.ScriptHost;

/**
 * Test driver for the scene scripts: loads a set from /script/ through the real reader (game.script.ScriptRunner,
 * ScriptData) and runs one entry the way the game does (queueScript, then tick), with a host that records each
 * command and its operands and, like the game's host, unloads the set on op 18.
 */
public class ScriptDriver {
    /** The entry names of a set, as its .stn lists them, joined by spaces. */
    public static String entries(String set) throws Exception {
        String[] names = MathUtil.loadStrings(null, "/script/" + set + ".stn", true);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            b.append(i == 0 ? "" : " ").append(names[i]);
        }
        return b.toString();
    }

    /**
     * For each set named (space-separated), one line: the set, then each entry its .stn lists with the trace of
     * {@link #run}: {@code sc12: scr12 => 20(0,0,0)"..." [loaded] | bossend => ... 18 [unloaded]}. One call for
     * all sets, as Phone.call's reflection fails after some 15 calls (the JDK's generated accessor).
     */
    public static String runAll(String sets) throws Exception {
        StringBuffer b = new StringBuffer();
        String[] names = split(sets);
        for (int i = 0; i < names.length; i++) {
            String[] entries = split(entries(names[i]));
            b.append(names[i]).append(':');
            for (int k = 0; k < entries.length; k++) {
                b.append(k == 0 ? " " : " | ").append(entries[k]).append(" => ").append(run(names[i], entries[k]));
            }
            b.append('\n');
        }
        return b.toString();
    }

    /**
     * Splits on single spaces and drops empty words, so leading, trailing or doubled spaces give
     * nothing.
     */
    private static String[] split(String words) {
        java.util.Vector v = new java.util.Vector();
        int start = 0;
        // i runs up to length, inclusive, so the last word is flushed.
        for (int i = 0; i <= words.length(); i++) {
            if (i == words.length() || words.charAt(i) == ' ') {
                if (i > start) {
                    v.addElement(words.substring(start, i));
                }
                start = i + 1;
            }
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /**
     * Runs the entry of the set and returns the commands it gave, e.g. {@code 20(0,0,0)"12 glyphs" 18}, then
     * {@code [unloaded]} when the set was freed or {@code [loaded]}; {@code [no entry x]} when the set's names
     * lack the entry.
     */
    public static String run(String set, String entry) throws Exception {
        final StringBuffer trace = new StringBuffer();
        final game.script.ScriptRunner[] runner = new game.script.ScriptRunner[1];
        ScriptHost host = new ScriptHost() {
            // Echoes the command, and isDone answers true, so each command finishes at once.
            public int resolveValue(int command) {
                return command;
            }

            public boolean isDone(int command) {
                return true;
            }

            // Every command passes through canStart, so it is traced here. An exception goes into
            // the trace after "!" rather than stopping the run.
            public boolean canStart(int command) {
                try {
                    record(runner[0], command, trace);
                } catch (Exception e) {
                    trace.append("!" + e);
                }
                if (command == 18) {
                    runner[0].releaseCurrent();
                }
                return true;
            }
        };
        runner[0] = new game.script.ScriptRunner(host, false, 5, 5, 5);
        try {
            runner[0].loadScript(set, false);
            // Slot 0 holds the set just loaded; its strings are the entry names.
            Object[] sets = (Object[]) field("scripts").get(runner[0]);
            Field names = sets[0].getClass().getDeclaredField("strings");
            names.setAccessible(true);
            String[] entries = (String[]) names.get(sets[0]);
            int found = -1;
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(entry)) {
                    found = i;
                }
            }
            if (found == -1) {
                return "[no entry " + entry + "]";
            }
            runner[0].queueScript(entry);
            drive(runner[0], trace);
            // Slot 0 is null once op 18 has released the set.
            trace.append(((Object[]) field("scripts").get(runner[0]))[0] == null ? " [unloaded]" : " [loaded]");
        } finally {
            // The runner is stopped in finally, even on the early return for a missing entry.
            runner[0].stop();
        }
        // Trimmed to drop the space that each record puts in front.
        return trace.toString().trim();
    }

    // ticks until no command has come for a while
    private static void drive(game.script.ScriptRunner runner, StringBuffer trace) throws Exception {
        int length = -1;
        int quiet = 0;
        // Stops after 40 ticks without a new trace entry (about 200 ms at 5 ms a tick), or after
        // 1000 ticks at most.
        for (int i = 0; i < 1000 && quiet < 40; i++) {
            runner.tick();
            Thread.sleep(5);
            quiet = trace.length() == length ? quiet + 1 : 0;
            length = trace.length();
        }
    }

    private static Field field(String name) throws Exception {
        Field f = game.script.ScriptRunner.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void record(game.script.ScriptRunner runner, int command, StringBuffer trace) throws Exception {
        Field counts = field("queueOperandCount");
        Field index = field("queueIndex");
        // The operand count of the command at the queue's current index.
        int count = ((int[]) counts.get(runner))[index.getInt(runner)];
        trace.append(' ').append(command);
        if (count > 0) {
            trace.append('(');
            for (int i = 0; i < count; i++) {
                trace.append(i == 0 ? "" : ",").append(runner.getQueuedOperand(i));
            }
            trace.append(')');
        }
        // Which text argument carries the text: argument 2 for op 20, 0 for op 37, 1 for op 46;
        // other ops have none.
        int text = command == 20 ? 2 : command == 37 ? 0 : command == 46 ? 1 : -1;
        if (text >= 0) {
            trace.append('"').append(decode(runner.getTextArg(text))).append('"');
        }
    }

    // a text as its glyph count, or the first code the font /mWord/mWord.dat lacks (TextLayout2 would fail drawing it)
    private static String decode(short[] codes) throws Exception {
        ResourceReader font = new ResourceReader();
        font.open("/mWord/mWord.dat");
        // The font header: a glyph count, one skipped byte, then the first glyph index for codes
        // from 128.
        int glyphs = font.readShort();
        font.readByte();
        int base = font.readByte();
        font.close();
        for (int i = 0; i < codes.length; i++) {
            // Codes under 128 start from 33, so code 65 is glyph 32. Space (32) and newline (10)
            // need no glyph.
            int glyph = codes[i] < 128 ? codes[i] - 33 : codes[i] - 128 + base;
            if (codes[i] != 32 && codes[i] != 10 && (glyph < 0 || glyph >= glyphs)) {
                return "no glyph for " + codes[i];
            }
        }
        return codes.length + " glyphs";
    }

    /**
     * Job 15's dialogue box: TextLayout2, configured as ShopScreen.init does, 340 wide; each: the text drawn alike
     * ("same") or not ("differ"), or drawn without a throw (true): a space after a word, "ab cd" as "abcd"; an outline
     * closed by "#s12" as by "#n"; page 2 of "ab#rcd" one line high as "cd"; a '#' that ends the text.
     */
    public static String textBox() {
        TextLayout2.configure(new int[] {0, 16777215, 16711680, 65280, 255, 16711935}, 0, 0);
        // Each check compares the whole pixel arrays. A drawing that threw is null and so reads
        // "differ".
        return same(pixels(new TextLayout2(), "ab cd", 340, 40, 0), pixels(new TextLayout2(), "abcd", 340, 40, 0))
                + " " + same(pixels(new TextLayout2(), "#s12ab#s12cd", 340, 40, 0), pixels(new TextLayout2(), "#s12ab#ncd", 340, 40, 0))
                + " " + same(pixels(new TextLayout2(), "ab#rcd", 340, 13, 1), pixels(new TextLayout2(), "cd", 340, 13, 0))
                + " " + (pixels(new TextLayout2(), "ab#", 340, 40, 0) != null);
    }

    /**
     * The pixels of a black w x 60 image after white text is drawn on it, or null if drawing threw: s set in layout (a
     * fresh TextLayout, or a TextLayout2 given s's codes) at height h, turned pages pages on, its page drawn at (2, 2)
     * (room for an outline: MicroEmulator's drawRGB throws off the image).
     */
    static int[] pixels(Object layout, String s, int w, int h, int pages) {
        // The image is always 60 px high, whatever h is.
        Image img = Image.createImage(w, 60);
        GraphicsCanvas g = blank(img);
        try {
            if (layout instanceof TextLayout2) {
                TextLayout2 t = (TextLayout2) layout;
                short[] codes = new short[s.length()];
                for (int i = 0; i < codes.length; i++) {
                    codes[i] = (short) s.charAt(i);
                }
                t.setText(codes, w, h, false, 0);
                for (int i = 0; i < pages; i++) {
                    t.nextPage();
                }
                t.layoutPage(g, 2, 2);
            } else {
                TextLayout t = (TextLayout) layout;
                t.setText(s, w, h, false, 0);
                for (int i = 0; i < pages; i++) {
                    t.nextPage();
                }
                t.layout(g, 2, 2);
            }
        } catch (Exception e) {
            return null;
        }
        return pixels(img);
    }

    /** a canvas on the image, filled black, drawing in white */
    static GraphicsCanvas blank(Image img) {
        GraphicsCanvas g = new GraphicsCanvas();
        g.setTarget(img.getGraphics(), img.getWidth(), img.getHeight());
        g.setColor(0);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(0xffffff);
        return g;
    }

    static int[] pixels(Image img) {
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return px;
    }

    /** "same" for two drawings alike, "differ" for unlike ones or a drawing that threw */
    static String same(int[] a, int[] b) {
        return a != null && b != null && Arrays.equals(a, b) ? "same" : "differ";
    }
}
