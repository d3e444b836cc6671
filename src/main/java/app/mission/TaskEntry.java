/*
 * Holds one task definition decoded from a binary resource. load finds the task's record through
 * an offset table, and readFrom decodes fixed fields and then a params array whose layout depends
 * on kind. TaskManager stores these entries and reads their fields and params.
 */
package app.mission;

import app.media.ResourceReader;

import java.io.IOException;

class TaskEntry
{
  public int taskId;
  public byte kind;
  public String title;
  public byte priority;
  public short threshold;
  public short zone;
  public byte level;
  public short code;
  public String summary;
  /**
   * For kinds START and TICK, params holds pairs of key and target amount. For kind RANGE it holds
   * five values, which TaskManager reads as key, sub-key, centre x, centre y and half-width. Other
   * kinds leave it null.
   */
  public short[] params;
  public String hint;
  public byte flag;
  public String tag;

  public void reset()
  {
    if (params != null) {
      for (int i = 0; i < params.length; i++);
    }
  }

  public void clear()
  {
    if (title != null)
      title = null;
    if (summary != null)
      summary = null;
    if (params != null)
      params = null;
    if (hint != null)
      hint = null;
    if (tag != null)
      tag = null;
  }

  public void readFrom(ResourceReader reader, int unused) throws IOException
  {
    title = reader.readPrefixedString();
    kind = reader.readByte();
    zone = reader.readShort();
    level = reader.readByte();
    code = reader.readShort();
    tag = reader.readPrefixedString();
    // The marker "n" in the data means no tag, so getEndKey and getFinishKey then return null.
    if (tag.equals("n")) tag = null;
    summary = reader.readPrefixedString();
    hint = "none";
    priority = reader.readByte();
    flag = reader.readByte();

    if (kind == TaskManager.KIND_START || kind == TaskManager.KIND_TICK) {
      byte count = reader.readByte();
      // The pair count comes from a single signed byte, and each pair takes two slots: count 3
      // gives a 6-element array.
      params = new short[count * 2];
      for (int i = 0; i < count; i++) {
        params[(i * 2)] = reader.readShort();
        params[(i * 2 + 1)] = reader.readByte();
      }
    } else if (kind == TaskManager.KIND_RANGE) {
      params = new short[5];
      params[0] = reader.readByte();
      params[1] = reader.readByte();
      params[2] = reader.readShort();
      params[3] = reader.readShort();
      params[4] = reader.readByte();
    }
  }

  // The resource starts with a short followed by a table of 4-byte offsets; seek to this entry's record.
  public void load(String resource, int id) throws Exception {
    taskId = id;
    ResourceReader reader = new ResourceReader();
    reader.open(resource);
    int totalCount = reader.readShort();
    reader.skipBytes(4 * id);
    int offset = reader.readInt();
    // After the 2-byte header, the skipped 4*id bytes and the 4-byte offset, the reader sits at
    // 4*id+6. The remaining skip therefore treats offset as absolute from the resource start. For
    // example, id 3 with offset 100 puts the reader at 18 and skips 82.
    reader.skipBytes(offset - (4 * id + 2 + 4));
    readFrom(reader, taskId);
    reader.close();
    reader = null;
  }

  public TaskEntry() {
  }
}
