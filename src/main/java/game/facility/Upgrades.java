package game.facility;

import app.media.ResourceReader;

import java.io.IOException;

public class Upgrades extends GridBase {

  short levelCount;
  short[] levels;

  int getValue(int index) {
    return DataStore.getField(this.levels[index], 0);
  }

  int getSize() {
    return this.levelCount;
  }

  public Upgrades(String resource) throws IOException {
    ResourceReader r = new ResourceReader();
    r.open(resource);
    this.levelCount = r.readShort();
    if (this.levelCount > 0) {
      this.levels = new short[this.levelCount];
      for (int i = 0; i < this.levelCount; i++) {
        this.levels[i] = r.readShort();
      }
    }
    r.close();
    r = null;
    reset();
  }

  public void release() {
    if (this.levels != null) {
      this.levels = null;
    }
    reset();
  }

  public int getLevelCount() {
    return this.levelCount;
  }

  public boolean hasEnoughGold(int qty, int multiplier) {
    if (Inventory.gold >= qty * DataStore.getField(getCurrentLevel(), 3) *
        multiplier / 100) {
      return true;
    }
    return false;
  }

  public boolean canStore(Inventory inventory, int quantity) {
    if (inventory.checkStorage(getCurrentLevel(), quantity) > 0) {
      return true;
    }
    return false;
  }

  public void buy(Inventory inventory, int quantity, int multiplier) {
    inventory.addGold( -(quantity * DataStore.getField(getCurrentLevel(), 3) *
                         multiplier / 100));
    inventory.addItems(getCurrentLevel(), quantity);
  }

  public void sell(Inventory inventory, int quantity, int multiplier) {
    inventory.addGold(quantity * DataStore.getField(inventory.getCurrentId(), 3) *
                      multiplier / 100);
    inventory.consume(quantity);
  }

  public int getCurrentLevel() {
    return this.levels[currentResolvedIndex()];
  }

  public int getLevelAt(int col, int row) {
    int index = resolveIndex(col + row * this.columns);
    if (index >= 0 && index < this.levelCount) {
      return this.levels[index];
    }
    return -1;
  }

}
