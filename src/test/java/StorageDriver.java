/*
 * Saves a short, an int and a byte to a record store, closes it, reopens it and returns the values
 * read back, joined by spaces. A second job reports whether a store exists before and after its
 * first write.
 */
import app.media.RecordStorage;

/** Drives the record store as HeroGame's saveGame / loadGame do. */
public class StorageDriver {
    public static String saveAndReadBack() {
        RecordStorage.createStore("djsave", 300);
        RecordStorage.writeShort(-123);
        RecordStorage.writeInt(987654321);
        RecordStorage.writeByte(-7);
        RecordStorage.closeStore();
        if (!RecordStorage.openStore("djsave")) {
            return "not found";
        }
        // Java evaluates string concatenation left to right, so the reads run in the same order as
        // the writes above.
        String back = RecordStorage.readShort() + " " + RecordStorage.readInt() + " " + RecordStorage.readByte();
        RecordStorage.closeStore();
        return back;
    }

    public static String existsBeforeAndAfterSave() {
        boolean before = RecordStorage.checkStore("probe");
        RecordStorage.createStore("probe", 4);
        RecordStorage.writeInt(1);
        RecordStorage.closeStore();
        return before + " " + RecordStorage.checkStore("probe");
    }
}
