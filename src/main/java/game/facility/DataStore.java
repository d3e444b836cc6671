/*
 * Holds one shared DataTable in a static field so any code can read item data by item id and
 * column. load must run before any getter, and after unload the getters have no table to read.
 */
package game.facility;

import java.io.IOException;

public class DataStore {
  public static DataTable table;
  public static final byte FIELD_0 = (byte) 0;
  public static final byte FIELD_1 = (byte) 1;
  public static final byte FIELD_2 = (byte) 2;
  public static final byte FIELD_3 = (byte) 3;
  public static final byte FIELD_4 = (byte) 4;
  public static final byte FIELD_5 = (byte) 5;
  public static final byte FIELD_6 = (byte) 6;

  /**
   * The flag picks which companion resource is read: a string list for getName or a table of short
   * arrays for getBlob. Only the getter matching that choice has data behind it.
   */
  public static void load(String resource, String textResource, boolean useNames) throws
      IOException {
    table = new DataTable();
    table.load(resource);
    if (useNames) {
      table.loadNames(textResource);
    }
    else {
      table.loadBlobs(textResource);
    }
  }

  public static void unload() {
    table.clear();
    table = null;
  }

  public static int getField(int itemId, int fieldIndex) {
    return table.getCell(itemId, fieldIndex);
  }

  public static String getName(int itemId, int fieldIndex) {
    return table.getName(itemId, fieldIndex);
  }

  public static short[] getBlob(int itemId, int fieldIndex) {
    return table.getBlob(itemId, fieldIndex);
  }

}
