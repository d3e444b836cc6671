/*
 * Treats each table row as a buildable device and checks and pays for building the one under the
 * grid cursor. Column 0 is the category that GridBase filters on, column 1 the item produced,
 * column 2 the gold cost and column 5 how many resource pairs follow. Pairs of resource id and
 * amount start at column 6. build runs every check first and only then changes the inventory.
 */
package game.facility;

import java.io.IOException;

public class Facility
    extends GridBase {
  DataTable table = new DataTable();

  public static final byte FIELD_0 = 0;
  public static final byte FIELD_1 = 1;
  public static final byte FIELD_2 = 2;
  public static final byte FIELD_3 = 3;
  public static final byte FIELD_4 = 4;
  public static final byte FIELD_5 = 5;

  public Facility(String resource) throws
      IOException {
    table.load(resource);
    reset();
  }

  public void release() {
    if (this.table != null) {
      this.table.clear();
      this.table = null;
    }
    reset();
  }

  int getValue(int index) {
    return this.table.getCell(index, 0);
  }

  int getSize() {
    return this.table.cells.length;
  }

  public int getCell(int deviceIndex, int fieldIndex) {
    return this.table.getCell(deviceIndex, fieldIndex);
  }

  /**
   * Pair slot s sits at columns 6 + 2s and 6 + 2s + 1, so slot 1 reads columns 8 and 9.
   */
  public int getResourceAt(int deviceIndex, int slot) {
    return this.table.getCell(deviceIndex, 6 + slot * 2);
  }

  public int getResourceAmountAt(int deviceIndex, int slot) {
    return this.table.getCell(deviceIndex, 6 + slot * 2 + 1);
  }

  public int getCurrentIndex() {
    return currentResolvedIndex();
  }

  public int indexOf(int col, int row) {
    return resolveIndex(col + row * columns);
  }

  /**
   * Each required amount is scaled by quantity and compared with the inventory's total of that
   * item across all stacks. A device whose column 5 is 0 always passes.
   */
  public boolean hasResources(Inventory inventory, int deviceIndex, int quantity) {
    for (int i = 0; i < getCell(deviceIndex, 5); i++) {
      if (getResourceAmountAt(deviceIndex, i) * quantity > inventory.getTotalOf(getResourceAt(deviceIndex, i))) {
        return false;
      }
    }
    return true;
  }

  public void deductResources(Inventory inventory, int deviceIndex, int quantity) {
    for (int i = 0; i < getCell(deviceIndex, 5); i++) {
      inventory.takeItems(getResourceAt(deviceIndex, i), getResourceAmountAt(deviceIndex, i) * quantity);
    }
  }

  /**
   * Cost is a percentage of column 2. Cost 250, quantity 2 and multiplier 80 give 250 * 2 * 80 /
   * 100 = 400 gold, and integer division drops any fraction.
   */
  public boolean hasEnoughGold(Inventory inventory, int deviceIndex, int quantity, int multiplier) {
    if (getCell(deviceIndex, 2) * quantity * multiplier / 100 <= inventory.gold) {
      return true;
    }
    return false;
  }

  public boolean canStore(Inventory inventory, int deviceIndex, int quantity) {
    if (inventory.checkStorage(getCell(deviceIndex, 1), quantity) > 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns 1 for too little gold, 2 for missing resources, 3 when the produced items cannot be
   * stored, and 0 after paying gold, deducting resources and adding items. The first failing check
   * wins, so nothing is spent on a nonzero result.
   */
  public byte build(Inventory inventory, int quantity, int multiplier) {
    int deviceIndex = getCurrentIndex();
    if (!hasEnoughGold(inventory, deviceIndex, quantity, multiplier)) {
      return 1;
    }
    if (!hasResources(inventory, deviceIndex, quantity)) {
      return 2;
    }
    if (!canStore(inventory, deviceIndex, quantity)) {
      return 3;
    }
    inventory.addGold( -getCell(deviceIndex, 2) * quantity * multiplier / 100);
    deductResources(inventory, deviceIndex, quantity);
    inventory.addItems(getCell(deviceIndex, 1), quantity);
    return 0;
  }

  public int getCount() {
    return this.table.cells.length;
  }
}
