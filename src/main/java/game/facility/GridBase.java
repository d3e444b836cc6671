/*
 * Scrollable grid of columns by rows over a list supplied by subclasses through getSize and
 * getValue. The selected position is offset (first visible entry) plus cursor (cell within the
 * visible page). An optional filter keeps only entries whose getValue equals the filter value, and
 * mapIndex turns a position back into a list index. init must set the grid size before navigating,
 * since getColumn and getRow divide by columns.
 */
package game.facility;

public abstract class GridBase {
  public byte columns;
  public byte rows;
  short offset = 0;
  short cursor = 0;
  public byte filter = -1;
  short[] filterIndices;
  short filterCount;
  boolean cyclic;

  abstract int getSize();
  abstract int getValue(int index);

  public int getColumn() {
    return this.cursor % this.columns;
  }

  public int getRow() {
    return this.cursor / this.columns;
  }

  public int toIndex(int col, int row) {
    return col + row * this.columns;
  }

  public void init(int columnCount, int rowCount, boolean isCyclic) {
    this.columns = (byte) columnCount;
    this.rows = (byte) rowCount;
    this.offset = 0;
    this.cursor = 0;
    cyclic = isCyclic;
  }

  protected void reset() {
    if (this.filterIndices != null) {
      this.filterIndices = null;
    }
    this.filterCount = 0;
    this.filter = -1;
  }

  /**
   * Moves the cursor back within the page when it can, otherwise scrolls the page back. If neither
   * fits, the selection returns to the very first entry.
   */
  public void rewind(int n) {
    if (this.cursor >= n) {
      this.cursor -= n;
    }
    else if (this.offset > n) {
      this.offset -= n;
    }
    else {
      this.offset = this.cursor = 0;
    }
  }

  /**
   * Take 4 columns and 3 rows (12 cells), 20 entries, offset 0 and cursor 10: advancing 4 scrolls
   * to offset 4, since cursor 14 would leave the page. From offset 8 and cursor 10, the same step
   * passes the end when not cyclic, so the last cell is selected: cursor 11, offset 8, position
   * 19. A list shorter than a page does not move at the end.
   */
  public void advance(int n) {
    int total = this.columns * this.rows;
    int lim = limit();
    if ( (this.offset + this.cursor + n) >= lim && cyclic == false) {
      // we're at the end, so don't go over
      if (total <= lim) {
        this.cursor = (short) (total - 1);
        this.offset = (short) (lim - total);
      }
    }
    else {
      if ( (this.cursor + n) < total) {
        this.cursor += n;
      }
      else {
        this.offset += n;
      }
    }
  }

  protected int offsetBy(int cell) {
    return this.offset + cell;
  }

  protected int resolveIndex(int cell) {
    return mapIndex(offsetBy(cell));
  }

  /**
   * Without a filter the position is the list index. With one, positions past the matching count
   * give -1.
   */
  protected int mapIndex(int index) {
    if (this.filter == -1) {
      return index;
    }
    if (this.filterCount != 0 && index < this.filterCount) {
      return this.filterIndices[index];
    }
    return -1;
  }

  public int getPosition() {
    return this.offset + this.cursor;
  }

  protected int currentResolvedIndex() {
    return mapIndex(getPosition());
  }

  protected int limit() {
    if (this.filter == -1) {
      return getSize();
    }
    return this.filterCount;
  }

  /**
   * Counts matches in one pass and fills the index array in a second, so the array is exactly
   * filterCount long. The selection is reset to the start.
   */
  public void setFilter(int v) {
    this.filter = (byte) v;
    this.offset = this.cursor = 0;
    if (this.filterIndices != null) {
      this.filterIndices = null;
    }
    this.filterCount = 0;
    if (this.filter >= 0) {
      for (int i = 0; i < getSize(); i++) {
        if (getValue(i) == v) {
          this.filterCount++;
        }
      }
      if (this.filterCount > 0) {
        this.filterIndices = new short[this.filterCount];
        int ptr = 0;
        for (int i = 0; i < getSize(); i++) {
          if (getValue(i) == v) {
            this.filterIndices[ptr++] = (short) i;
          }
        }
      }
    }
  }
}
