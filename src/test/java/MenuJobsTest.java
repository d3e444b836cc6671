import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1-6 and 9, by keys on the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("MainMid");
    }

    static Object call(String method) throws Exception {
        return Phone.call("MenuJobsDriver", method);
    }

    @Test
    public void job01StartShowsLogosPromptTitleAndMenu() throws Exception {
        // Must run first: it is the call that starts the game, and ready() relies on it.
        assertEquals("logo:5 prompt:2 music:true title:4 menu:5", call("startUp"));
    }

    @Test
    public void job02MenuMovesAndWrapsAndSelects() throws Exception {
        // right to item 1, left twice wraps to the last of 7 items, OK on item 4 opens help (7), back to the menu (5)
        assertEquals("1 6 7 5", call("moveAndSelect"));
    }

    @Test
    public void job04ContinueWithoutSaveAsksForNewGame() throws Exception {
        assertEquals("false 18 5", call("continueWithoutSave"));
    }

    @Test
    public void job05SettingsTurnsMusicOffAndOn() throws Exception {
        assertEquals("6 false true 5", call("settings"));
    }

    @Test
    public void job06HelpPagesAndAboutGoBack() throws Exception {
        assertEquals("7:true 8 5", call("helpAndAbout"));
        // TextLayout: tags cut off at the end ("#", "#c", "#s1") draw, an outline closed by "#s12", page 2 one line high
        assertEquals("true true true same same", call("helpText"));
    }

    @Test
    public void job07NewGameWithoutSaveShowsIntroThenPlaysSceneZero() throws Exception {
        assertEquals("12 scene:0", call("newGameWithoutSave"));
    }

    @Test
    public void job08PausedByThePhoneResumesWithFive() throws Exception {
        assertEquals("0 3", call("pause"));
    }

    @Test
    public void job09ContinueResumesTheSave() throws Exception {
        String[] both = ((String) call("saveAndContinue")).split(" \\| ");
        assertEquals(both[0], both[1]);
    }

    @Test
    public void job10NewGameOverASaveWarnsFirst() throws Exception {
        // The store exists because job 09 saved.
        assertEquals("true 17 5", call("newGameOverSave"));
    }
}
