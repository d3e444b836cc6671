/*
 * Starts the phone once for the class, then runs each StorageDriver job through Phone.call and
 * checks the string it returns: saved values read back unchanged, and a store reported only after
 * it is written.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("ProbeMidlet");
    }

    @Test
    public void savedValuesReadBack() throws Exception {
        assertEquals("-123 987654321 -7", Phone.call("StorageDriver", "saveAndReadBack"));
    }

    @Test
    public void storeExistsOnlyAfterItIsWritten() throws Exception {
        assertEquals("false true", Phone.call("StorageDriver", "existsBeforeAndAfterSave"));
    }
}
