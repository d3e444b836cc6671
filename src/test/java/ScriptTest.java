import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        // All tests here share one phone started once for the class, so state left by one test is
        // seen by the next.
        Phone.start("ProbeMidlet");
    }

    @Test
    public void everySetLoadsAndItsEntriesFreeTheirSlot() throws Exception {
        // the sets GameView.loadSceneScripts opens (scenes below 6, 11, 12, 32, 43, 45, 61, 75, 90); each entry
        // frees its set (op 18), except a boss scene's entry: its set stays loaded for "bossend", which frees it
        String all = (String) Phone.call("ScriptDriver", "runAll", "sc1 sc2 sc3 sc5 sc6 sc13 sc33 sc44 sc76 sc91 sc4 sc12 sc46 sc62");
        String[] lines = all.split("\n");
        // One line per set named in the argument, in the same order.
        assertEquals(all, 14, lines.length);
        assertTrue(all, all.indexOf("no glyph") < 0); // every text's codes have glyphs in the font
        // The first ten are plain entries. set.substring(2) turns "sc13" into "13", so the entry
        // checked is "scr13"; no '|' means no second entry ran.
        for (int i = 0; i < 10; i++) {
            String set = lines[i].substring(0, lines[i].indexOf(':'));
            assertTrue(all, lines[i].startsWith(set + ": scr" + set.substring(2) + " => ")
                && lines[i].endsWith(" 18 [unloaded]") && lines[i].indexOf('|') < 0);
        }
        // scene 3: "scr4", which MonsterAi starts on touching an object, gives the skill level
        assertTrue(all, lines[10].matches("sc4: scr4 => 44\\(1\\) 20\\(1,0,0\\)\"\\d+ glyphs\" 18 \\[unloaded\\]"));
        // The last three are the boss sets: the entry leaves the set loaded, then "bossend" shows
        // its dialogue and frees it.
        for (int i = 11; i < 14; i++) {
            String set = lines[i].substring(0, lines[i].indexOf(':'));
            assertTrue(all, lines[i].matches(set + ": scr" + set.substring(2) + " => [^|]*\\[loaded\\] \\| bossend => "
                + "20\\(0,0,\\d\\)\"\\d+ glyphs\" .*18 \\[unloaded\\]"));
        }
        // a .stn whose last name has no line break after it still gives that name
        assertEquals("scr1 bossend", Phone.call("ScriptDriver", "entries", "nonl"));
    }

    @Test
    public void newGameScriptShowsDialoguePromptAndCamera() throws Exception {
        // The leading space lets the patterns below, which all start with a space, match the first
        // op too.
        String trace = " " + Phone.call("ScriptDriver", "run", "sc1", "scr1");
        assertTrue(trace, trace.matches(".* 20\\(0,0,0\\)\"\\d\\d glyphs\" .*")); // dialogue, left portrait, its text in the font
        assertTrue(trace, trace.indexOf(" 19(") >= 0); // wait
        assertTrue(trace, trace.indexOf(" 0(280,0,0)") >= 0); // camera away, waiting till it is there
        // The return to the hero must come after the move away; the line above proves the move is
        // present.
        assertTrue(trace, trace.indexOf(" 4(2,0,0) 5(2,0)") > trace.indexOf(" 0(280,0,0)")); // back to the hero
        assertTrue(trace, trace.indexOf(" 36(5) 40") >= 0); // key prompt for fire
        assertTrue(trace, trace.endsWith(" 18 [unloaded]"));
    }

    @Test
    public void dialogueBoxTextKeepsSpacesTagsAndPages() throws Exception {
        // TextLayout2: a space after a word, an outline closed by "#s12", page 2 one line high, a '#' ending the text
        assertEquals("same same same true", Phone.call("ScriptDriver", "textBox"));
    }
}
