/*
 * Bag of item stacks held in parallel arrays of ids, amounts and optional per-stack short arrays,
 * with the first count entries in use and capacity as the hard limit. DataStore supplies per-item
 * data: column 0 is the category used by the grid filter, column 5 the stack limit and column 6
 * the number of extra values each stack carries. Gold is static, so every Inventory shares it.
 * Quick slots hold item ids or -1. Bag and quick slots can each be saved to and loaded from
 * RecordStorage records keyed by name and index.
 */
package game.facility;

import app.media.ColorPacker;
import app.media.RecordStorage;

import javax.microedition.rms.RecordStoreException;

public class Inventory
    extends GridBase {
  short capacity;
  short count;
  short[] ids;
  short[] amounts;
  short[][] subValues;
  short[] slotValues;
  byte slotCount;

  /**
   * Static, so the instance setters and addGold below change the one value shared by all
   * inventories and by Upgrades.
   */
  public static int gold;

  int getValue(int index) {
    return DataStore.getField(this.ids[index], 0);
  }

  int getSize() {
    return this.count;
  }

  public int getGold() {
    return gold;
  }

  public void setGold(int gold) {
    this.gold = gold;
  }

  /**
   * Negative results are clamped to 0, so spending more than is held empties the purse rather than
   * going below zero.
   */
  public void addGold(int amount) {
    this.gold += amount;
    if (this.gold < 0) {
      this.gold = 0;
    }
  }

  /**
   * The record is the slot count byte followed by each slot value as low byte then high byte, so 3
   * slots take 7 bytes.
   */
  public void saveSlots(int index) {
    int len = 1 + this.slotCount * 2;
    byte[] rec = new byte[len];
    int ptr = 0;
    rec[ptr++] = this.slotCount;
    for (int i = 0; i < this.slotCount; i++) {
      rec[ptr++] = (byte) (this.slotValues[i] & 0xff);
      rec[ptr++] = (byte) (this.slotValues[i] >> 8 & 0xff);
    }
    RecordStorage.saveRecord(new StringBuffer().append("fast").append(index).
                      toString(), rec, len);
    rec = null;
  }

  /**
   * Reads the record written by saveSlots, combining each pair of bytes in the order they were
   * stored. It then clears slots that point at items no longer held. slotValues must already be
   * long enough for the stored count.
   */
  public void loadSlots(int index) throws
      RecordStoreException {
    byte[] rec = RecordStorage.readRecord(new StringBuffer().append("fast").
                                          append(index).toString());
    int ptr = 0;
    this.slotCount = rec[ptr++];
    for (int i = 0; i < this.slotCount; i++) {
      this.slotValues[i] = ColorPacker.packShort(rec[ptr++], rec[ptr++], false);
    }
    clearEmptySlots();
    rec = null;
  }

  /**
   * Layout is 4 bytes of gold and 2 of count, low byte first. Then each stack has 2 bytes of id, 2
   * bytes of amount, 1 length byte and 2 bytes per extra value. Two stacks where one has 3 extra
   * values need 6 + 10 + 6 = 22 bytes.
   */
  public void saveBag(int index) {
    int len = 6 + count * 5;
    for (int i = 0; i < this.count; i++) {
      if (this.subValues[i] != null) {
        len += this.subValues[i].length * 2;
      }
    }

    byte[] rec = new byte[len];
    int ptr = 0;

    rec[ptr++] = (byte) (this.gold & 0xff);
    rec[ptr++] = (byte) (this.gold >> 8 & 0xff);
    rec[ptr++] = (byte) (this.gold >> 16 & 0xff);
    rec[ptr++] = (byte) (this.gold >> 24 & 0xff);
    rec[ptr++] = (byte) (this.count & 0xff);
    rec[ptr++] = (byte) (this.count >> 8 & 0xff);

    for (int i = 0; i < this.count; i++) {

      rec[ptr++] = (byte) (this.ids[i] & 0xff);
      rec[ptr++] = (byte) (this.ids[i] >> 8 & 0xff);
      rec[ptr++] = (byte) (this.amounts[i] & 0xff);
      rec[ptr++] = (byte) (this.amounts[i] >> 8 & 0xff);

      if (this.subValues[i] != null) {
        rec[ptr++] = (byte) this.subValues[i].length;
        for (int ii = 0; ii < this.subValues[i].length; ii++) {
          rec[ptr++] = (byte) (this.subValues[i][ii] & 0xff);
          rec[ptr++] = (byte) (this.subValues[i][ii] >> 8 & 0xff);
        }
      }
      else {
        rec[ptr++] = 0;
      }
    }

    RecordStorage.saveRecord(new StringBuffer().append("bag").append(index).
                      toString(), rec, len);
    rec = null;
  }

  /**
   * Reads the saveBag layout back into the existing arrays, which must hold at least the stored
   * count of stacks.
   */
  public void loadBag(int index) throws
      RecordStoreException {
    byte[] rec = RecordStorage.readRecord(new StringBuffer().append("bag").
                                          append(index).toString());
    int ptr = 0;
    this.gold = ColorPacker.packInt(rec[ptr++], rec[ptr++], rec[ptr++],
                                    rec[ptr++], false);
    this.count = ColorPacker.packShort(rec[ptr++], rec[ptr++], false);

    for (int i = 0; i < this.count; i++) {
      this.ids[i] = ColorPacker.packShort(rec[ptr++], rec[ptr++], false);
      this.amounts[i] = ColorPacker.packShort(rec[ptr++], rec[ptr++], false);

      byte len = rec[ptr++];
      if (len > 0) {
        if (this.subValues[i] != null) {
          this.subValues[i] = null;
        }
        this.subValues[i] = new short[len];
        for (int ii = 0; ii < len; ii++) {
          this.subValues[i][ii] = ColorPacker.packShort(rec[ptr++], rec[ptr++],
              false);
        }
      }
    }
    rec = null;
  }

  /**
   * A slotCount of 0 leaves slotValues null. The slot loops still work because they run slotCount
   * times.
   */
  public Inventory(int capacity, int slotCount) {
    this.capacity = (short) capacity;
    this.slotCount = (byte) slotCount;
    if (slotCount > 0) {
      this.slotValues = new short[this.slotCount];
    }
    reinitialize();
  }

  /**
   * Drops all stacks and allocates fresh arrays of capacity length, marks every quick slot empty
   * with -1, and clears the filter, which also resets offset and cursor.
   */
  public void reinitialize() {
    releaseArrays();
    this.ids = new short[this.capacity];
    this.amounts = new short[this.capacity];
    this.subValues = new short[this.capacity][];
    for (int i = 0; i < this.slotCount; i++) {
      this.slotValues[i] = -1;
    }
    this.count = 0;
    setFilter( -1);
  }

  public void releaseArrays() {
    if (this.ids != null) {
      this.ids = null;
    }
    if (this.amounts != null) {
      this.amounts = null;
    }
    if (this.subValues != null) {
      for (int i = 0; i < this.subValues.length; i++) {
        if (this.subValues[i] != null) {
          this.subValues[i] = null;
        }
      }
      this.subValues = null;
    }
    reset();
  }

  public int getSlotValue(int slot) {
    return this.slotValues[slot];
  }

  public int getItemTotal(int slot) {
    return getTotalOf(this.slotValues[slot]);
  }

  public void assignSlot(int slot) {
    this.slotValues[slot] = (short) getCurrentId();
  }

  public void setSlotValue(int slot, int value) {
    this.slotValues[slot] = (short) value;
  }

  /**
   * A slot is emptied only when it names an item (value 0 or more) whose total across all stacks
   * is 0 or less.
   */
  protected void clearEmptySlots() {
    for (int s = 0; s < this.slotCount; s++) {
      if (this.slotValues[s] >= 0 && getItemTotal(s) <= 0) {
        this.slotValues[s] = -1;
      }
    }
  }

  /**
   * After a removal the list may end before the selected position, so the selection steps back one
   * entry. Quick slots are then checked against the new totals.
   */
  void normalize() {
    if (getPosition() >= limit()) {
      rewind(1);
    }
    clearEmptySlots();
  }

  public boolean consume(int quantity) {
    boolean success = consumeAt(quantity);
    normalize();
    return success;
  }

  public void dropCurrent() {
    removeCurrent();
    normalize();
  }

  public boolean takeItems(int type, int quantity) {
    boolean success = removeItems(type, quantity);
    normalize();
    return success;
  }

  public void purgeType(int type) {
    removeAllOfType(type);
    normalize();
  }

  public int getLimit() {
    return limit();
  }

  public int getCapacity() {
    return this.capacity;
  }

  public int getCount() {
    return this.count;
  }

  public int getCurrentId() {
    return this.ids[currentResolvedIndex()];
  }

  public int getCurrentAmount() {
    return this.amounts[currentResolvedIndex()];
  }

  public int getCurrentSubValue(int slot) {
    return this.subValues[currentResolvedIndex()][slot];
  }

  public int getSubValue(int index, int slot) {
    return this.subValues[index][slot];
  }

  public void setCurrentSubValue(int slot, int value) {
    this.subValues[currentResolvedIndex()][slot] = (short) value;
  }

  public void setSubValue(int index, int slot, int value) {
    this.subValues[index][slot] = (short) value;
  }

  public void setCurrentSlot(int itemId, int qty) {
    setSlot(currentResolvedIndex(), itemId, qty);
  }

  /**
   * When column 6 of the item is positive, the stack gets a fresh zeroed array of that many extra
   * values, replacing any earlier one at this index.
   */
  public void setSlot(int index, int itemId, int qty) {
    this.ids[index] = (short) itemId;
    this.amounts[index] = (short) qty;
    if (DataStore.getField(itemId, 6) > 0) {
      this.subValues[index] = null;
      this.subValues[index] = new short[DataStore.getField(itemId, 6)];
    }
  }

  /**
   * Writes into index count, so count must already be below capacity, which addItems ensures
   * through checkStorage.
   */
  protected void appendSlot(int itemId, int quantity) {
    setSlot(this.count, itemId, quantity);
    this.count++;
  }

  /**
   * Maps a grid cell to a list index through the scroll offset and filter. Cells beyond the list,
   * or filtered out, give -1.
   */
  public int getIdAt(int col, int row) {
    int index = resolveIndex(col + row * this.columns);
    if (index >= 0 && index < this.count) {
      return this.ids[index];
    }
    return -1;
  }

  public int getAmountAt(int col, int row) {
    int index = resolveIndex(col + row * this.columns);
    if (index >= 0 && index < this.count) {
      return this.amounts[index];
    }
    return -1;
  }

  protected void removeCurrent() {
    removeAt(currentResolvedIndex());
  }

  /**
   * Shifts every later stack down one place, copying each extra-value array into a new array, and
   * nulls the freed last entry. The removed stack's data is overwritten by the shift.
   */
  protected void removeAt(int index) {
    if (this.count > 0) {
      this.count--;
      this.amounts[index] = 0;
      for (int i = index; i < this.count; i++) {
        this.ids[i] = this.ids[i + 1];
        this.amounts[i] = this.amounts[i + 1];
        if (this.subValues[i] != null) {
          this.subValues[i] = null;
        }
        if (this.subValues[i + 1] != null) {
          this.subValues[i] = new short[this.subValues[i + 1].length];
          System.arraycopy(this.subValues[i + 1], 0, this.subValues[i], 0,
                           this.subValues[i + 1].length);
          this.subValues[i + 1] = null;
        }
      }
      this.subValues[this.count] = null;
    }
  }

  /**
   * Asking for more than the stack holds still removes the whole stack but returns false. An exact
   * amount removes it, and a smaller one just lowers the amount.
   */
  protected boolean consumeFromSlot(int index, int quantity) {
    if (this.amounts[index] < quantity) {
      removeAt(index);
      return false;
    }

    if (this.amounts[index] == quantity) {
      removeAt(index);
    }
    else {
      this.amounts[index] -= quantity;
    }
    return true;
  }

  /**
   * Takes from the last matching stacks first. With stacks of 10 and 4, removing 6 removes the 4
   * stack leaving 2 to take, then the 10 stack drops to 8 and true is returned. If the total is
   * short, every stack of the type is removed and false is returned.
   */
  protected boolean removeItems(int type, int quantity) {
    int toRemove = getTotalOf(type);
    boolean hadEnough = true;
    if (toRemove < quantity) {
      hadEnough = false;
    }
    else {
      toRemove = quantity;
    }
    for (int j = this.count - 1; j >= 0; j--) {
      if (this.ids[j] == type) {
        if (toRemove < this.amounts[j]) {
          this.amounts[j] -= toRemove;
          return hadEnough;
        }
        toRemove -= this.amounts[j];
        removeAt(j);
      }
    }
    return hadEnough;
  }

  /**
   * Walks backward so removeAt's shifting never skips an unvisited stack.
   */
  protected void removeAllOfType(int type) {
    for (int j = this.count - 1; j >= 0; j--) {
      if (this.ids[j] == type) {
        removeAt(j);
      }
    }
  }

  protected boolean consumeAt(int quantity) {
    return consumeFromSlot(currentResolvedIndex(), quantity);
  }

  public int getTotalOf(int type) {
    int total = 0;
    for (int i = 0; i < this.count; i++) {
      if (this.ids[i] == type) {
        total += this.amounts[i];
      }
    }
    return total;
  }

  /**
   * Column 5 is the stack limit. Returns 0 when the items cannot fit, 1 when they need only new
   * stacks, and 2 when existing stacks take some or all of them. With limit 10, a stack of 7 and
   * amount 5, the stack absorbs 3, leaving 2, which needs one new stack; with room for it the
   * result is 2.
   */
  public byte checkStorage(int type, int amount) {
    int qty = amount;
    if (DataStore.getField(type, 5) > 1) { // stackable
      for (int i = 0; i < this.count; i++) {
        if (this.ids[i] == type) {
          if (DataStore.getField(type, 5) > this.amounts[i]) {
            qty -= DataStore.getField(type, 5) - this.amounts[i];
          }
        }
        if (qty <= 0) {
          return 2; // has space
        }
      }
    }
    if (this.count >= this.capacity) {
      return 0; // inventory full
    }
    int extra = qty / DataStore.getField(type, 5);
    if (qty % DataStore.getField(type, 5) != 0) {
      extra++;
    }
    if (this.count + extra > this.capacity) {
      return 0; // inventory full
    }

    if (qty == amount) {
      return 1; // only new(s) needed
    }
    return 2; // has space
  }

  /**
   * Fills partial stacks first when checkStorage reported room there, then appends full stacks and
   * one stack for the remainder. With the numbers above, the stack of 7 becomes 10 and a new stack
   * of 2 is appended.
   */
  public boolean addItems(int type, int quantity) {
    byte result = checkStorage(type, quantity);
    if (result == 0) {
      return false;
    }

    int qty = quantity;
    if (result == 2) { // has space
      for (int i = 0; i < this.count; i++) {
        if (this.ids[i] == type) {
          if (DataStore.getField(type, 5) > this.amounts[i]) {
            if (this.amounts[i] + qty <= DataStore.getField(type, 5)) {
              this.amounts[i] += qty;
              return true;
            }
            qty -= DataStore.getField(type, 5) - this.amounts[i];
            this.amounts[i] = (short) DataStore.getField(type, 5);
          }
        }
      }
    }

    int fullStacks = qty / DataStore.getField(type, 5);
    for (int i = 0; i < fullStacks; i++) {
      appendSlot(type, DataStore.getField(type, 5));
    }
    int remainder = qty % DataStore.getField(type, 5);
    if (remainder != 0) {
      appendSlot(type, remainder);
    }
    return true;
  }
}
