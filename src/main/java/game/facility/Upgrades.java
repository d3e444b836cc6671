/*
 * Shop list of item ids read from a resource, shown through the GridBase grid and filter, with
 * prices taken from DataStore column 3 and scaled by a percentage multiplier. buy and sell change
 * gold and items directly, while hasEnoughGold and canStore are the separate checks.
 */
package game.facility;

import app.media.ResourceReader;

import java.io.IOException;

public class Upgrades extends GridBase {

  short itemCount;
  short[] itemIds;

  int getValue(int index) {
    return DataStore.getField(this.itemIds[index], 0);
  }

  int getSize() {
    return this.itemCount;
  }

  /**
   * The resource holds a short count followed by that many short item ids. A count of 0 leaves
   * itemIds null.
   */
  public Upgrades(String resource) throws IOException {
    ResourceReader r = new ResourceReader();
    r.open(resource);
    this.itemCount = r.readShort();
    if (this.itemCount > 0) {
      this.itemIds = new short[this.itemCount];
      for (int i = 0; i < this.itemCount; i++) {
        this.itemIds[i] = r.readShort();
      }
    }
    r.close();
    r = null;
    reset();
  }

  public void release() {
    if (this.itemIds != null) {
      this.itemIds = null;
    }
    reset();
  }

  public int getCount() {
    return this.itemCount;
  }

  /**
   * Price 50, quantity 3 and multiplier 150 give 50 * 3 * 150 / 100 = 225 gold needed.
   */
  public boolean hasEnoughGold(int qty, int multiplier) {
    if (Inventory.gold >= qty * DataStore.getField(getCurrentId(), 3) *
        multiplier / 100) {
      return true;
    }
    return false;
  }

  public boolean canStore(Inventory inventory, int quantity) {
    if (inventory.checkStorage(getCurrentId(), quantity) > 0) {
      return true;
    }
    return false;
  }

  public void buy(Inventory inventory, int quantity, int multiplier) {
    inventory.addGold( -(quantity * DataStore.getField(getCurrentId(), 3) *
                         multiplier / 100));
    inventory.addItems(getCurrentId(), quantity);
  }

  /**
   * The sale price uses the inventory's selected item, not the shop's, and consume removes from
   * that selected stack.
   */
  public void sell(Inventory inventory, int quantity, int multiplier) {
    inventory.addGold(quantity * DataStore.getField(inventory.getCurrentId(), 3) *
                      multiplier / 100);
    inventory.consume(quantity);
  }

  public int getCurrentId() {
    return this.itemIds[currentResolvedIndex()];
  }

  public int getIdAt(int col, int row) {
    int index = resolveIndex(col + row * this.columns);
    if (index >= 0 && index < this.itemCount) {
      return this.itemIds[index];
    }
    return -1;
  }

}
