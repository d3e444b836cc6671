/*
 * Loads a jagged table of short cells from a resource, plus either a string list or a table of
 * short arrays that the cells index into. getName and getBlob read a cell and use its value as the
 * index into that list.
 */
package game.facility;

import app.math.MathUtil;
import app.media.ResourceReader;
import app.media.TextLayout2;

import java.io.IOException;

public class DataTable {
  String[] names;
  short[][] cells;
  short[][] blobs;

  public void clear() {
    if (this.names != null) {
      for (int j = 0; j < this.names.length; j++) {
        if (this.names[j] != null) {
          this.names[j] = null;
        }
      }
      this.names = null;
    }
    if (this.blobs != null) {
      for (int j = 0; j < this.blobs.length; j++) {
        if (this.blobs[j] != null) {
          this.blobs[j] = null;
        }
      }
      this.blobs = null;
    }
    if (this.cells != null) {
      for (int i = 0; i < this.cells.length; i++) {
        if (this.cells[i] != null) {
          this.cells[i] = null;
        }
      }
      this.cells = null;
    }
  }

  public void loadBlobs(String resource) throws IOException {
    this.blobs = TextLayout2.loadCharTable(resource);
  }

  public void loadNames(String resource) throws IOException {
    this.names = MathUtil.loadStrings(this.names, resource, true);
  }

  /**
   * The first variable-length short is the row count. Each row then gives its stored length, which
   * is one more than its cell count. A stored 4 yields 3 cells, and a stored 0 or 1 leaves that
   * row null.
   */
  public void load(String resource) throws IOException {
    ResourceReader r = new ResourceReader();
    r.open(resource);
    short len = r.readVarShort();
    this.cells = new short[len][];
    for (int i = 0; i < len; i++) {
      int rowSize = r.readVarShort() - 1;
      if (rowSize > 0) {
        this.cells[i] = new short[rowSize];
        for (int col = 0; col < rowSize; col++) {
          this.cells[i][col] = r.readVarShort();
        }
      }
    }
    r.close();
    r = null;
  }

  public int getCell(int row, int fieldIndex) {
    return (this.cells[row][fieldIndex]);
  }

  /**
   * The cell holds an index into names, not the name itself. So a row must be loaded with names,
   * not blobs, for this to work.
   */
  public String getName(int row, int fieldIndex) {
    return this.names[ (this.cells[row][fieldIndex])];
  }

  public short[] getBlob(int row, int fieldIndex) {
    return this.blobs[ (this.cells[row][fieldIndex])];
  }

}
