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

  public void readFrom(ResourceReader a, int unused) throws IOException
  {
    title = a.readPrefixedString();
    kind = a.readByte();
    zone = a.readShort();
    level = a.readByte();
    code = a.readShort();
    tag = a.readPrefixedString();
    if (tag.equals("n")) tag = null;
    summary = a.readPrefixedString();
    hint = "none";
    priority = a.readByte();
    flag = a.readByte();

    int pos = 0;
    if (kind == TaskManager.KIND_START || kind == TaskManager.KIND_TICK) {
      byte count = a.readByte();
      params = new short[count * 2];
      for (int i = 0; i < count; i++) {
        params[(i * 2)] = a.readShort();
        params[(i * 2 + 1)] = a.readByte();
      }
    } else if (kind == TaskManager.KIND_RANGE) {
      params = new short[5];
      params[0] = a.readByte();
      params[1] = a.readByte();
      params[2] = a.readShort();
      params[3] = a.readShort();
      params[4] = a.readByte();
    }
  }

  // The resource starts with a short followed by a table of 4-byte offsets; seek to this entry's record.
  public void load(String a, int b) throws Exception {
    taskId = b;
    ResourceReader reader = new ResourceReader();
    reader.open(a);
    int totalCount = reader.readShort();
    reader.skipBytes(4 * b);
    int offset = reader.readInt();
    reader.skipBytes(offset - (4 * b + 2 + 4));
    readFrom(reader, taskId);
    reader.close();
    reader = null;
  }

  public TaskEntry() {
  }
}
