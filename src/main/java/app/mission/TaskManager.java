/*
 * Keeps a fixed table of loaded task entries, a state byte per task id and a small set of active
 * slots with per-slot countdown counters. allocate must run first to size these static arrays.
 * addTask loads an entry and marks it idle, and activate moves an idle task into the next slot.
 * The advance methods and evaluate then decrement or recompute counters and mark tasks done.
 * finishTask or releaseTask frees the slot. saveTasks and loadTasks persist states, entry ids and
 * slot counters in one record.
 */
package app.mission;

import app.media.RecordStorage;
import game.facility.Inventory;

import java.io.IOException;

public class TaskManager {
  public static final byte KIND_START = 0;
  public static final byte KIND_TICK = 1;
  public static final byte KIND_EVENT = 2;
  public static final byte KIND_RANGE = 3;
  public static final byte STATE_NONE = 0;
  public static final byte STATE_IDLE = 1;
  public static final byte STATE_ACTIVE = 2;
  public static final byte STATE_DONE = 3;
  public static final byte STATE_REMOVED = 4;
  /**
   * Filled by countMatches with the slot indices of done tasks in the queried zone and level.
   */
  public static byte[] matchedSlots;
  public static TaskEntry[] tasks;
  /**
   * Indexed by task id. tasks is indexed by entry position, and slotTasks holds entry positions,
   * so the three indexings must not be mixed.
   */
  static byte[] states;
  static short count;
  static int capacity;
  static byte slotCount;
  static byte activeCount;
  static short[] slotTasks;
  /**
   * Countdown per target amount, in the same order as the entry's param pairs. Slots of kind EVENT
   * or RANGE keep null here.
   */
  static short[][] slotParams;
  static String lastLabel;

  public static boolean isFull()
  {
    // Slots fill from index 0 up to activeCount, so no slot is free once activeCount reaches
    // slotCount.
    return slotCount <= activeCount;
  }

  public static boolean inRange(int value, int low, int high) {
    // Half-open range: low is included and high is excluded.
    return (value >= low) && (value < high);
  }

  public static boolean inRect(int x, int y, int left, int right, int top, int bottom) {
    return (inRange(x, left, right)) && (inRange(y, top, bottom));
  }

  public static short readShort(byte lo, byte hi) {
    // Little-endian decode. Masking lo stops sign extension, so lo 0xF0 and hi 0x12 give 0x12F0.
    return (short)((lo & 0xFF | hi << 8 & 0xFF00) & 0xFFFFFFFF);
  }

  public static void clearStates(int n) {
    int i = 0;
    while (i < n) {
      // REMOVED also blocks reuse, because addTask only promotes NONE to IDLE.
      states[i] = STATE_REMOVED;
      i++;
    }
  }

  /**
   * Index is an entry position in tasks, not a task id.
   */
  public static String getTitle(int index) {
    return tasks[index].title;
  }

  public static String getSummary(int index) {
    return tasks[index].summary;
  }

  public static String getHint(int index) {
    return tasks[index].hint;
  }

  public static int getThreshold(int index) {
    return tasks[index].threshold;
  }

  // Record layout: states, per-task presence flag and id, then the active slots with their counters.
  public static void loadTasks(int saveIndex) {
    try {
      String name = new StringBuffer("Tasks").append(saveIndex).toString();
      byte[] data = RecordStorage.readRecord(name);
      int pos = 0;

      for (int i = 0; i < count; i++) {
        states[i] = data[(pos++)];
      }

      for (int i = 0; i < tasks.length; i++) {
        byte flag = data[(pos++)];
        if (flag == 1) {
          tasks[i] = new TaskEntry();
          short taskId = readShort(data[(pos++)], data[(pos++)]);
          tasks[i].load("/mission.dat", taskId);
        }
      }

      activeCount = data[(pos++)];

      for (int i = 0; i < activeCount; i++) {
        slotTasks[i] = readShort(data[(pos++)], data[(pos++)]);
        byte pCount = data[(pos++)];
        // A zero count leaves slotParams[i] as it was, which matches slots that were saved with
        // null counters.
        if (pCount > 0) {
          slotParams[i] = new short[pCount];
          for (int j = 0; j < pCount; j++) {
            slotParams[i][j] = readShort(data[(pos++)], data[(pos++)]);
          }
        }
      }

      data = null;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void saveTasks(int saveIndex) throws Exception {
    int i = 0;
    // Size is summed first so the buffer is allocated once. For example, 10 states and 4 entries
    // with 2 present give 10+2+6. Add 1 for activeCount, then one slot with 3 counters adds 2+1+6,
    // for 28 bytes in total.
    int size = states.length;
    for (i = 0; i < tasks.length; i++) {
      if (tasks[i] == null)
        size++;
      else {
        size += 3;
      }
    }
    size++;
    for (i = 0; i < activeCount; i++) {
      size += 2;
      if (slotParams[i] != null) {
        size++;
        for (int j = 0; j < slotParams[i].length; j++)
          size += 2;
      }
      else
      {
        size++;
      }
    }
    byte[] buf = new byte[size];
    int pos = 0;

    for (i = 0; i < states.length; i++) {
      buf[(pos++)] = states[i];
    }

    for (i = 0; i < tasks.length; i++)
      if (tasks[i] == null) {
        buf[(pos++)] = 0;
      } else {
        buf[(pos++)] = 1;
        // Ids and counters are written low byte first, matching readShort.
        buf[(pos++)] = (byte)(tasks[i].taskId & 0xFF);
        buf[(pos++)] = (byte)(tasks[i].taskId >> 8 & 0xFF);
      }
    buf[(pos++)] = activeCount;

    for (i = 0; i < activeCount; i++) {
      buf[(pos++)] = (byte)(slotTasks[i] & 0xFF);
      buf[(pos++)] = (byte)(slotTasks[i] >> 8 & 0xFF);
      if (slotParams[i] != null) {
        buf[(pos++)] = (byte)slotParams[i].length;
        for (int j = 0; j < slotParams[i].length; j++) {
          buf[(pos++)] = (byte)(slotParams[i][j] & 0xFF);
          buf[(pos++)] = (byte)(slotParams[i][j] >> 8 & 0xFF);
        }
      }
      else {
        buf[(pos++)] = 0;
      }
    }

    String fileName = new StringBuffer("Tasks").append(saveIndex).toString();
    RecordStorage.saveRecord(fileName, buf, size);
    buf = null;
  }

  public static int getActiveCount() {
    return activeCount;
  }

  public static void doNothing() {
  }

  public static String getSlotSummary(int slot) {
    return tasks[slotTasks[slot]].summary;
  }

  public static String getSlotHint(int slot) {
    return tasks[slotTasks[slot]].hint;
  }

  public static int getSlotThreshold(int slot) {
    return tasks[slotTasks[slot]].threshold;
  }

  public static String getSlotTitle(int slot) {
    return tasks[slotTasks[slot]].title;
  }

  public static int getSlotPriority(int slot) {
    return tasks[slotTasks[slot]].priority;
  }

  public static int getSlotKind(int slot) {
    return tasks[slotTasks[slot]].kind;
  }

  public static int getSlotParamCount(int slot) {
    // Only slots of kind START or TICK have a counter array, because activate leaves the others
    // null.
    return slotParams[slot].length;
  }

  public static int getSlotParamKey(int slot, int param) {
    // Even positions of params are item keys and odd positions are target amounts.
    return tasks[slotTasks[slot]].params[(param * 2)];
  }

  public static int getSlotParam3(int slot) {
    return tasks[slotTasks[slot]].params[3];
  }

  public static int getSlotParam2(int slot) {
    return tasks[slotTasks[slot]].params[2];
  }

  public static byte getState(int taskId) {
    return states[taskId];
  }

  public static int getSlotParam1(int slot) {
    return tasks[slotTasks[slot]].params[1];
  }

  public static int getSlotParam0(int slot) {
    return tasks[slotTasks[slot]].params[0];
  }

  public static int getSlotZone(int slot) {
    return tasks[slotTasks[slot]].zone;
  }

  public static int getSlotLevel(int slot) {
    return tasks[slotTasks[slot]].level;
  }

  public static int getSlotRemaining(int slot, int param) {
    // Counters count down from the target, so this returns progress. A target of 5 with counter 2
    // gives 3.
    return tasks[slotTasks[slot]].params[(param * 2 + 1)] - slotParams[slot][param];
  }

  public static int getSlotParamValue(int slot, int param) {
    return tasks[slotTasks[slot]].params[(param * 2 + 1)];
  }

  public static void reset() {
    // After this, allocate must run again before any other method is used, since the arrays are
    // gone.
    if (states != null) states = null;
    if (slotTasks != null) slotTasks = null;
    int i;
    if (slotParams != null) {
      for (i = 0; i < slotParams.length; i++)
        if (slotParams[i] != null) slotParams[i] = null;
      slotParams = null;
    }
    if (tasks != null) {
      for (i = 0; i < tasks.length; i++)
        if (tasks[i] != null) {
          tasks[i].clear();
          tasks[i] = null;
        }
    }
    if (matchedSlots != null) matchedSlots = null;
    count = 0;
    capacity = 0;
    slotCount = 0;
    activeCount = 0;
  }

  public static void clearActive() {
    int i = 0;
    // Only entries and counters are dropped. states keep their values, and stale slotTasks values
    // sit beyond activeCount, where no loop reads them.
    for (i = 0; i < slotParams.length; i++)
      if (slotParams[i] != null) slotParams[i] = null;
    for (i = 0; i < tasks.length; i++)
      if (tasks[i] != null) {
        tasks[i].clear();
        tasks[i] = null;
      }
    activeCount = 0;
  }

  public static void removeIdle() {
    for (int i = 0; i < tasks.length; i++)
      if ((tasks[i] != null) && (states[tasks[i].taskId] == STATE_IDLE)) {
        tasks[i].clear();
        tasks[i] = null;
      }
  }

  public static void allocate(int taskTotal, int entryTotal, int slotTotal)
    throws IOException
  {
    int i = 0;
    count = (short)taskTotal;
    // states is indexed by task id, so every id passed later must be below taskTotal.
    if (count > 0)
      states = new byte[count];
    capacity = entryTotal;
    if (capacity > 0)
      tasks = new TaskEntry[capacity];
    slotCount = (byte)slotTotal;
    if (slotCount > 0)
    {
      slotTasks = new short[slotCount];
      slotParams = new short[slotCount][];
      for (i = 0; i < slotCount; i++)
        slotTasks[i] = -1;
    }
  }

  // Returns minus one minus the index of an entry already holding this id, otherwise the first free index (capacity when full).
  static int findTaskIndex(int taskId) {
    int firstFree = capacity;
    for (int i = 0; i < capacity; i++) {
      if ((tasks[i] != null) && (tasks[i].taskId == taskId)) {
        return -i - 1;
      }
      if ((tasks[i] == null) && (i < firstFree)) {
        firstFree = i;
      }
    }
    // Logged when no free position exists. addTask then sees capacity and returns -1.
    if (firstFree == capacity) {
      System.out.println("error: -------------任务容器满了---------");
    }
    return firstFree;
  }

  public static int addTask(String resource, int taskId) {
    int idx = findTaskIndex(taskId);
    // -1 means the table is full or loading failed. A non-negative result is the entry position.
    if (idx == capacity) return -1;
    if (idx >= 0) {
      tasks[idx] = new TaskEntry();
      try {
        tasks[idx].load(resource, taskId);
      } catch (Exception ex) {
        ex.printStackTrace();
        tasks[idx] = null;
        return -1;
      }
      // Only a fresh task becomes IDLE. A DONE or REMOVED state is kept, so such a task cannot be
      // activated again.
      if (states[taskId] == STATE_NONE) states[taskId] = STATE_IDLE;
      return idx;
    }
    // Decodes findTaskIndex's encoding: an existing entry at 2 comes back as -3, and -(-3)-1 gives
    // 2.
    return -idx - 1;
  }

  public static String getTag(int index) {
    return tasks[index].tag;
  }

  public static void setState(int taskId, byte state) {
    states[taskId] = state;
  }

  public static void activate(int taskId) {
    int i = 0;
    if (states[taskId] == STATE_IDLE) {
      // Nothing happens when all slots are taken or the task has no loaded entry. The state then
      // stays IDLE.
      if (activeCount >= slotTasks.length) return;
      for (i = 0; i < capacity; i++)
        if ((tasks[i] != null) && (tasks[i].taskId == taskId)) {
          slotTasks[activeCount] = (short)i;
          tasks[i].reset();
          break;
        }
      if (i == capacity) return;
      if ((tasks[slotTasks[activeCount]].kind == KIND_START) || (tasks[slotTasks[activeCount]].kind == KIND_TICK))
      {
        slotParams[activeCount] = new short[tasks[slotTasks[activeCount]].params.length / 2];
        // Each counter starts at its target amount, taken from the odd positions. Params {7,3,9,1}
        // give counters {3,1}.
        for (i = 1; i < tasks[slotTasks[activeCount]].params.length; i += 2) {
          slotParams[activeCount][(i / 2)] = tasks[slotTasks[activeCount]].params[i];
        }
      }
      states[taskId] = STATE_ACTIVE;
      // The slot is committed only here, after slotTasks and slotParams for position activeCount
      // are set.
      activeCount = (byte)(activeCount + 1);
    } else {
      doNothing();
    }
  }

  public static int countMatches(Inventory inventory, int zone, int level, int unused) {
    int matches = 0;
    int met = 0;
    for (int i = 0; i < activeCount; i++) {
      int j = slotTasks[i];
      if (j >= 0) {
        // TICK tasks are rechecked against the inventory before counting. A task is done only when
        // every key's total reaches its target, and it falls back to ACTIVE otherwise.
        if (tasks[j].kind == KIND_TICK) {
          met = 1;
          for (int k = 0; k < tasks[j].params.length; k += 2) {
            if (inventory.getTotalOf(tasks[j].params[k]) < tasks[j].params[(k + 1)]) {
              met = 0;
              break;
            }
          }
          if (met != 0)
            states[tasks[j].taskId] = STATE_DONE;
          else {
            states[tasks[j].taskId] = STATE_ACTIVE;
          }
        }
        if ((states[tasks[j].taskId] == STATE_DONE) && 
          (zone == tasks[j].zone) && (level == tasks[j].level))
        {
          matches++;
        }
      }
    }

    if (matches > 0) {
      // The array is replaced only when there is a match. With zero matches the previous array is
      // left as it was.
      if (matchedSlots != null) {
        matchedSlots = null;
      }
      matchedSlots = new byte[matches];
      int pos = 0;

      for (int i = 0; i < activeCount; i++) {
        int j = slotTasks[i];
        if ((j >= 0) && 
          (states[tasks[j].taskId] == STATE_DONE) && 
          (zone == tasks[j].zone) && (level == tasks[j].level))
        {
          matchedSlots[(pos++)] = (byte)i;
          // Stops once the array is full, since the second pass must find the same slots the first
          // pass counted.
          if (pos >= matches) {
            break;
          }
        }
      }
    }
    return matches;
  }

  public static void evaluate(Inventory inventory) {
    int met = 0;
    for (int i = 0; i < activeCount; i++) {
      int j = slotTasks[i];
      if ((j >= 0) && 
        (tasks[j].kind == KIND_TICK)) {
        met = 1;
        for (int k = 0; k < tasks[j].params.length; k += 2) {
          if (inventory.getTotalOf(tasks[j].params[k]) < tasks[j].params[(k + 1)]) {
            met = 0;
            break;
          }
        }
        if (met != 0) {
          states[tasks[j].taskId] = STATE_DONE;

          // Counters mean shortfall, so a met requirement zeroes all of them.
          for (int k = 0; k < slotParams[i].length; k++)
            slotParams[i][k] = 0;
        }
        else {
          states[tasks[j].taskId] = STATE_ACTIVE;

          for (int k = 0; k < tasks[j].params.length; k += 2) {
            // Each counter becomes the current shortfall for its key. A target of 5 with 3 held
            // gives 2, and holding 5 or more gives 0.
            int cnt = inventory.getTotalOf(tasks[j].params[k]);
            if (cnt < tasks[j].params[(k + 1)])
              slotParams[i][(k / 2)] = (short)(tasks[j].params[(k + 1)] - cnt);
            else {
              slotParams[i][(k / 2)] = 0;
            }
          }
        	}
      }
    }
  }

  public static byte checkStatus(int zone, int level, int code) {
    byte result = -1;
    for (int i = 0; i < activeCount; i++) {
      int j = slotTasks[i];
      if (j >= 0)
        if (states[tasks[j].taskId] == STATE_DONE) {
          if ((zone == tasks[j].zone) && (level == tasks[j].level) && 
            (code == tasks[j].code))
          {
            result = 0;
            break;
          }
        }
        else if ((states[tasks[j].taskId] == STATE_ACTIVE) && 
          (zone == tasks[j].zone) && (level == tasks[j].level) && 
          (code == tasks[j].code))
        {
          result = 1;
        }
    }
    return result;
  }

  public static byte checkCode(int code) {
    byte result = -1;
    // Same ranking as checkStatus, but matching on code alone.
    for (int i = 0; i < activeCount; i++) {
      int j = slotTasks[i];
      if (j >= 0)
        if (states[tasks[j].taskId] == STATE_DONE) {
          if (code == tasks[j].code) {
            result = 0;
            break;
          }
        }
        else if ((states[tasks[j].taskId] == STATE_ACTIVE) && 
          (code == tasks[j].code)) {
          result = 1;
        }
    }
    return result;
  }

  /**
   * Only ACTIVE slots whose kind equals the requested kind take part. One call can advance several
   * slots, and it returns the first slot it completes, or -1.
   */
  static int advanceMatch(int kind, int key, int subKey, int x, int y) {
    try {
      for (int i = 0; i < activeCount; i++) {
        int j = slotTasks[i];
        if ((j >= 0) && 
          (states[tasks[j].taskId] == STATE_ACTIVE))
          if (((kind == KIND_START) && (tasks[j].kind == KIND_START)) || ((kind == KIND_TICK) && (tasks[j].kind == KIND_TICK)))
          {
            if (tasks[j].kind == KIND_START) {
              for (int k = 0; k < getSlotParamCount(i); k++);
            }

            if (tasks[j].kind == KIND_TICK) {
              for (int k = 0; k < getSlotParamCount(i); k++);
            }
            for (int k = 0; k < tasks[j].params.length; k += 2) {
              // Every pair whose key matches and whose counter is still positive is decremented. A
              // key listed twice therefore counts down twice.
              if ((key != tasks[j].params[k]) || (slotParams[i][(k / 2)] <= 0)) continue;
              slotParams[i][(k / 2)] = (short)(slotParams[i][(k / 2)] - 1);
              if (slotParams[i][(k / 2)] <= 0) {
                int allDone = 1;
                // The task completes only when all its counters reach zero, not just the one that
                // was decremented.
                for (int m = 0; m < slotParams[i].length; m++)
                  if (slotParams[i][m] > 0) {
                    allDone = 0;
                    break;
                  }
                if (allDone != 0) {
                  markCompleted(i);
                  return i;
                }
              }
            }
          }
          else if ((kind == KIND_EVENT) && (tasks[j].kind == KIND_EVENT))
          {
            if (key == tasks[j].code) {
              markCompleted(i);
              return i;
            } } else if ((kind == KIND_RANGE) && (tasks[j].kind == KIND_RANGE) && 
            (key == tasks[j].params[0]) && 
            (subKey == tasks[j].params[1]) && 
            (inRect(x, y, tasks[j].params[2] - tasks[j].params[4], tasks[j].params[2] + tasks[j].params[4], tasks[j].params[3] - tasks[j].params[4], tasks[j].params[3] + tasks[j].params[4])))
          {
            markCompleted(i);
            return i;
          }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return -1;
  }

  public static int advanceRange(int key, int subKey, int x, int y) {
    return advanceMatch(KIND_RANGE, key, subKey, x, y);
  }

  public static int advanceOnEvent(int code) {
    return advanceMatch(KIND_EVENT, code, 0, 0, 0);
  }

  public static int advanceOnTick(int key) {
    return advanceMatch(KIND_TICK, key, 0, 0, 0);
  }

  public static int advanceOnStart(int key) {
    return advanceMatch(KIND_START, key, 0, 0, 0);
  }

  public static int findSlot(int taskId) {
    // Finds the entry position for the id, then the slot holding that position. Both misses give
    // -1.
    for (int i = 0; i < capacity; i++) {
      if ((tasks[i] != null) && (tasks[i].taskId == taskId)) {
        for (int j = 0; j < activeCount; j++)
          if (slotTasks[j] == i)
            return j;
        return -1;
      }
    }
    return -1;
  }

  public static void completeTask(int taskId) {
    // The task must be in a slot, since markCompleted and finishTask index with the returned slot
    // directly.
    int slot = findSlot(taskId);
    markCompleted(slot);
    finishTask(slot);
  }

  public static void markCompletedById(int taskId) {
    markCompleted(findSlot(taskId));
  }

  public static void markCompleted(int slot) {
    // Only the state changes. The slot and entry stay until finishTask.
    states[tasks[slotTasks[slot]].taskId] = STATE_DONE;
  }

  public static String getEndKey(int slot) {
    if (tasks[slotTasks[slot]].tag == null) return null;
    return new StringBuffer(String.valueOf(tasks[slotTasks[slot]].tag)).append("_end").toString();
  }

  public static int getTaskId(int slot) {
    return tasks[slotTasks[slot]].taskId;
  }

  public static String getFinishKey(int slot) {
    if (tasks[slotTasks[slot]].tag == null) return null;
    return new StringBuffer(String.valueOf(tasks[slotTasks[slot]].tag)).append("_finish").toString();
  }

  /**
   * Puts the task back to IDLE and keeps its entry, so activate can slot it again with fresh
   * counters.
   */
  public static void releaseTask(int slot) {
    states[tasks[slotTasks[slot]].taskId] = STATE_IDLE;
    removeSlot(slot);
  }

  static void removeSlot(int slot) {
    slotTasks[slot] = -1;
    if (slotParams[slot] != null) slotParams[slot] = null;
    // activeCount drops first, so the shift loop stops at the new count. Removing slot 0 of 3
    // moves slots 1 and 2 down to 0 and 1, and position 2 becomes -1.
    activeCount = (byte)(activeCount - 1);

    for (int i = slot; i < activeCount; i++) {
      slotTasks[i] = slotTasks[(i + 1)];
      slotParams[i] = slotParams[(i + 1)];
      slotTasks[(i + 1)] = -1;

      // Array references move rather than get copied, so the old position is nulled to avoid two
      // slots sharing one counter array.
      if (slotParams[(i + 1)] != null) slotParams[(i + 1)] = null;
    }
  }

  public static void finishTask(int slot) {
    // Only a DONE task is finished. Its state becomes REMOVED, which stops addTask and activate
    // from reusing its id.
    if (states[tasks[slotTasks[slot]].taskId] == STATE_DONE) {
      states[tasks[slotTasks[slot]].taskId] = STATE_REMOVED;
      tasks[slotTasks[slot]].clear();
      tasks[slotTasks[slot]] = null;
      removeSlot(slot);
    }
  }
}
