/*
 * Interprets script bytecode in a fixed pool of slots, each with an instruction pointer, a script
 * and entry, a caller link and 30 private variables. A slot started by runScript or queueScript
 * runs in execute until it ends, yields, calls another entry or reaches a host command. Host
 * commands are either queued for tick to offer to the host through canStart and isDone, or handed
 * over at once by waitForHost in blocking mode. In asynchronous mode a worker thread sweeps the
 * slots and sleeps on the runner's monitor; in synchronous mode tick drives the sweep on the
 * caller's thread.
 */
package game.script;

import java.io.IOException;

public class ScriptRunner implements Runnable {
    int maxScripts;
    ScriptData[] scripts;
    int pending;
    int slotCount = 255;
    boolean enabled = false;
    final int stateIdle = 0;
    final int stateRunning = 1;
    final int stateWaiting = 2;
    final int stateDone = 3;
    final byte stateError = 4;
    /**
     * Per-slot state: 0 idle, 1 running, 2 waiting on a callee or the host; run only executes
     * slots in state 1.
     */
    int[] slotState;
    int[] slotEntry;
    int[] slotIp;
    /**
     * Slot to resume when this slot ends, or 300 for a top-level start.
     */
    int[] slotCaller;
    byte[] slotScript;
    /**
     * Thirty ints per slot: slot s uses indices 30*s to 30*s+29, so register 3 of slot 2 is index
     * 63.
     */
    int[] variables;
    byte[] slotCounter;
    final int maxOperands = 25;
    /**
     * Scratch buffer filled by readOperands and shared by all slots; the next decoded command
     * overwrites it.
     */
    int[] operands;
    int operandCount;
    int queueSize = 255;
    /**
     * Queue entry state: 0 free, 1 newly queued, 3 cancelled, 4 waiting for isDone; tick acts only
     * on 1 and 4.
     */
    int[] queueState;
    int[] queueCommand;
    int[] queueSlot;
    int[] queueOperandCount;
    int[][] queueOperands;
    ScriptHost host;
    boolean synchronous = true;
    protected static String scriptPath = "/script/";
    protected static String stringSuffix = ".str";
    Thread thread;
    boolean running = false;
    public static boolean aborted = false;
    int currentScript;
    /**
     * Static, so every runner instance shares it; run keeps sweeping while it is nonzero.
     */
    static int activeCount = 0;
    /**
     * The queue entry whose operands getQueuedOperand and the argument getters read; tick and
     * waitForHost set it before calling the host.
     */
    int queueIndex;

   /**
    * Static, so it changes the paths for every later ScriptData load in any runner; scripts that
    * are already loaded are unaffected.
    */
   public static void setPaths(String path, String suffix) {
      scriptPath = null;
      stringSuffix = null;
      scriptPath = path;
      stringSuffix = suffix;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public synchronized void stop() {
      // Clearing running before notifying means the worker, once it regains the monitor, leaves
      // run instead of waiting again. clearState then drops every array, so the runner cannot be
      // used after this.
      this.running = false;
      if (!this.synchronous) {
         this.notify();
      }

      this.clearState();
      activeCount = 0;
   }

   public ScriptRunner(ScriptHost host, boolean synchronous, int maxScripts, int slotCount, int queueSize) {
      this.maxScripts = maxScripts;
      this.scripts = new ScriptData[this.maxScripts];
      this.slotCount = slotCount;
      this.queueSize = queueSize;
      this.slotState = new int[this.slotCount];
      this.slotEntry = new int[this.slotCount];
      this.slotIp = new int[this.slotCount];
      this.slotCaller = new int[this.slotCount];
      this.variables = new int[this.slotCount * 30];
      this.slotScript = new byte[this.slotCount];
      this.slotCounter = new byte[this.slotCount];
      this.operands = new int[maxOperands];
      this.queueState = new int[this.queueSize];
      this.queueCommand = new int[this.queueSize];
      this.queueSlot = new int[this.queueSize];
      this.queueOperandCount = new int[this.queueSize];
      this.queueOperands = new int[this.queueSize][maxOperands];
      this.host = host;
      this.synchronous = synchronous;
      this.running = true;
      if (!this.synchronous) {
         activeCount = 0;
         this.thread = new Thread(this);
         this.thread.start();
      }
   }

   public void loadScript(String name, boolean useStrings) throws IOException {
      // Scans in order and stops at the first empty index, loading there, or at a script with the
      // same name, loading nothing. Names after the first empty index are not compared, and a full
      // array with no match loads nothing.
      for (int i = 0; i < this.maxScripts; i++) {
         if (this.scripts[i] == null) {
            this.scripts[i] = new ScriptData(name, useStrings);
            return;
         }

         if (this.scripts[i].name.equals(name)) {
            return;
         }
      }
   }

   void releaseScript(int index) {
      this.scripts[index].release();
      this.scripts[index] = null;
   }

   public void unloadScript(String name) {
      int index = 0;

      // Releases only the first script whose name matches; with no match the loop returns without
      // any change.
      while (true) {
         if (index < this.maxScripts) {
            if (this.scripts[index] == null || !this.scripts[index].name.equals(name)) {
               index++;
               continue;
            }

            if (this.scripts[index].name.equals(name)) {
               this.releaseScript(index);
            }
         }

         return;
      }
   }

   public void unloadAll() {
      // Slot and queue states are cleared first, so no slot is left pointing at a script that is
      // about to be released.
      this.reset();

      for (int i = 0; i < this.maxScripts; i++) {
         if (this.scripts[i] != null) {
            this.releaseScript(i);
         }
      }
   }

   private synchronized void wakeUp() {
      if (!this.synchronous) {
         this.notify();
      }
   }

   public synchronized void reset() {
      // Frees every queue entry and idles every slot without touching loaded scripts, then zeroes
      // the shared count.
      int queue = 0;

      while (true) {
         if (queue < this.queueSize) {
            if (this.queueState[queue] != 0) {
               this.queueState[queue] = 0;
            }

            queue++;
            continue;
         }

         for (int slot = 0; slot < this.slotCount; slot++) {
            if (this.slotState[slot] != stateIdle) {
               this.slotState[slot] = stateIdle;
            }
         }

         activeCount = 0;
         return;
      }
   }

   void clearState() {
      if (this.scripts != null) {
         for (int i = 0; i < this.scripts.length; i++) {
            if (this.scripts[i] != null) {
               this.scripts[i].release();
               this.scripts[i] = null;
            }
         }

         this.scripts = null;
      }

      if (this.slotState != null) {
         this.slotState = null;
      }

      if (this.slotEntry != null) {
         this.slotEntry = null;
      }

      if (this.slotIp != null) {
         this.slotIp = null;
      }

      if (this.slotCaller != null) {
         this.slotCaller = null;
      }

      if (this.variables != null) {
         this.variables = null;
      }

      if (this.operands != null) {
         this.operands = null;
      }

      if (this.queueState != null) {
         this.queueState = null;
      }

      if (this.queueCommand != null) {
         this.queueCommand = null;
      }

      if (this.queueSlot != null) {
         this.queueSlot = null;
      }

      if (this.queueOperandCount != null) {
         this.queueOperandCount = null;
      }

      if (this.queueOperands != null) {
         for (int i = 0; i < this.queueSize; i++) {
            if (this.queueOperands[i] != null) {
               this.queueOperands[i] = null;
            }
         }

         this.queueOperands = null;
      }

      if (this.slotCounter != null) {
         this.slotCounter = null;
      }

      System.gc();
   }

   // Claims a free slot for the given script entry; caller 300 means no parent slot.
   synchronized void spawnSlot(int script, int entry, int caller, boolean immediate) {
      // Takes the first idle slot; if no slot is idle, nothing changes. Only top-level starts
      // execute or wake the worker here; a slot started by a call just becomes running and is
      // picked up by the next sweep of run.
      for (int slot = 0; slot < this.slotCount; slot++) {
         if (this.slotState[slot] == stateIdle) {
            this.slotEntry[slot] = entry;
            this.slotIp[slot] = this.scripts[script].jumpTargets[entry];
            this.slotState[slot] = stateRunning;
            this.slotScript[slot] = (byte)script;
            this.slotCounter[slot] = this.scripts[script].operandTypes[entry];
            activeCount++;
            this.slotCaller[slot] = caller;
            if (caller == 300) {
               if (immediate) {
                  // Runs on the caller's thread with blocking set, so host commands go through
                  // waitForHost; the slot is forced idle afterwards, whatever state execute left.
                  this.execute(slot, true);
                  this.slotState[slot] = stateIdle;
               } else {
                  this.wakeUp();
               }
            }

            return;
         }
      }
   }

   public void runScript(String name) {
      int entry = -1;
      int script = -1;

      // Uses the first loaded script whose name table contains the name; unknown names are
      // ignored.
      for (int i = 0; i < this.maxScripts; i++) {
         if (this.scripts[i] != null) {
            entry = this.scripts[i].indexOf(name);
            if (entry != -1) {
               script = i;
               break;
            }
         }
      }

      if (entry != -1 && script != -1) {
         // Cleared first so that an earlier abortAll does not end this blocking run at its first
         // host command.
         aborted = false;
         this.spawnSlot(script, entry, 300, true);
      }
   }

   public void queueScript(String name) {
      int entry = -1;
      int script = -1;

      for (int i = 0; i < this.maxScripts; i++) {
         if (this.scripts[i] != null) {
            entry = this.scripts[i].indexOf(name);
            if (entry != -1) {
               script = i;
               break;
            }
         }
      }

      if (entry != -1 && script != -1) {
         // Not executed here: in asynchronous mode the worker is woken, and in synchronous mode
         // the slot runs on the next tick.
         this.spawnSlot(script, entry, 300, false);
      }
   }

   public int getOperand(int index) {
      int value = 0;

      // Reads the operands of the most recently decoded command; an index outside the buffer
      // prints the exception and returns 0.
      try {
         value = this.operands[index];
      } catch (Exception e) {
         e.printStackTrace();
      }

      return value;
   }

   public String getStringOperand(int index) {
      // The operand is an index into a text table, taken from currentScript, unlike getStringArg,
      // which uses the script of the queued entry's slot.
      int textIndex = this.getQueuedOperand(index);
      return this.scripts[this.currentScript].texts[textIndex];
   }

   public short[] getTextOperand(int index) {
      int textIndex = this.getQueuedOperand(index);
      return this.scripts[this.currentScript].shortTexts[textIndex];
   }

   public int getQueuedOperand(int index) {
      int value = 0;

      try {
         // Reads the operands saved with queue entry queueIndex, so the value is meaningful during
         // a host callback from tick or waitForHost.
         value = this.queueOperands[this.queueIndex][index];
      } catch (Exception e) {
         e.printStackTrace();
         e.printStackTrace();
      }

      return value;
   }

   public String getStringArg(int index) {
      int textIndex = this.getQueuedOperand(index);
      byte script = this.slotScript[this.queueSlot[this.queueIndex]];
      return this.scripts[script].texts[textIndex];
   }

   public short[] getTextArg(int index) {
      int textIndex = this.getQueuedOperand(index);
      byte script = this.slotScript[this.queueSlot[this.queueIndex]];
      return this.scripts[script].shortTexts[textIndex];
   }

   /**
    * Only the blocking path checks this flag, right after each host command, and ends that execute
    * call.
    */
   public static void abortAll() {
      aborted = true;
   }

   // Interprets the slot's bytecode until it ends, yields to the host or calls another entry.
   private void execute(int slot, boolean blocking) {
      int target = 0;
      int command = 0;
      this.currentScript = this.slotScript[slot];

      try {
         while (true) {
            byte opcode = this.readByte(slot);
            // Byte -1 ends the slot: the caller slot, if any, is set running again before this
            // slot is freed.
            if (opcode == -1) {
               if (this.slotCaller[slot] != 300) {
                  this.slotState[this.slotCaller[slot]] = stateRunning;
                  activeCount++;
               }

               this.finishSlot(slot);
               return;
            }

            if (opcode == 5) {
               byte subOp = this.readByte(slot);
               // Subcode 21 yields: the slot stays running with its pointer past this byte, so the
               // next sweep resumes from here; subcodes not listed below consume only their own
               // byte.
               if (subOp == 21) {
                  return;
               }

               if (subOp == 20) {
                  this.slotCounter[slot]++;
               } else if (subOp == 19) {
                  // Subcodes 19, 6, 8 and 9 are absolute jumps to a 32-bit code offset.
                  target = this.readInt32(slot);
                  this.slotIp[slot] = target;
               } else if (subOp == 11) {
                  // Assignment: scope 1 writes a variable shared by the whole script, and scope 2
                  // writes one of this slot's 30; any other scope reads no value.
                  byte scope = this.readByte(slot);
                  byte reg = this.readByte(slot);
                  if (scope == 1) {
                     this.scripts[this.slotScript[slot]].scriptVariables[reg] = this.readValue(slot);
                  } else if (scope == 2) {
                     this.variables[reg + slot * 30] = this.readValue(slot);
                  }
               } else if (subOp == 18) {
                  // The value comes from the host: the byte after the register is skipped, and the
                  // following command and operands are passed to resolveValue.
                  byte scope = this.readByte(slot);
                  byte reg = this.readByte(slot);
                  this.readByte(slot);
                  int hostCommand = this.readOperands(slot);
                  if (scope == 1) {
                     this.scripts[this.slotScript[slot]].scriptVariables[reg] = this.host.resolveValue(hostCommand);
                  } else if (scope == 2) {
                     this.variables[reg + slot * 30] = this.host.resolveValue(hostCommand);
                  }
               } else if (subOp == 5) {
                  // When the condition holds, the 4-byte target is skipped and execution falls
                  // through; otherwise, including for unknown comparison codes, it jumps.
                  if (this.evalCondition(slot)) {
                     this.readInt32(slot);
                  } else {
                     target = this.readInt32(slot);
                     this.slotIp[slot] = target;
                  }
               } else if (subOp == 6) {
                  target = this.readInt32(slot);
                  this.slotIp[slot] = target;
               } else if (subOp == 7) {
                  if (this.evalCondition(slot)) {
                     this.readInt32(slot);
                  } else {
                     target = this.readInt32(slot);
                     this.slotIp[slot] = target;
                  }
               } else if (subOp == 8) {
                  target = this.readInt32(slot);
                  this.slotIp[slot] = target;
               } else if (subOp == 9) {
                  target = this.readInt32(slot);
                  this.slotIp[slot] = target;
               } else if (subOp == 10) {
                  break;
               }
            } else if (opcode == 4) {
               command = this.readOperands(slot);
               // readOperands returns a signed byte, so adding 256 maps -56 to command 200,
               // keeping commands in the range 0 to 255.
               if (command < 0) {
                  command += 256;
               }

               // The non-blocking path hands the command to the queue and returns; tick resumes
               // the slot once the host accepts or finishes it.
               if (!blocking) {
                  this.enqueue(slot, command);
                  return;
               }

               this.waitForHost(slot, command);
               if (aborted) {
                  return;
               }
            }
         }

         // Call: suspend this slot and start the called entry with this slot as caller.
         byte entry = this.readByte(slot);
         // The entry is a signed byte in the same script. activeCount drops because the caller is
         // no longer runnable, and the callee's end raises it again.
         this.slotState[slot] = stateWaiting;
         activeCount--;
         this.spawnSlot(this.slotScript[slot], entry, slot, false);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public synchronized void run() {
      try {
         // Each sweep executes every running slot once, and sweeps repeat while activeCount is
         // nonzero. At 0 a synchronous caller returns, while the worker waits on the monitor until
         // it is notified.
         while (true) {
            if (this.running) {
               for (int slot = 0; slot < this.slotCount; slot++) {
                  if (this.slotState[slot] != stateIdle && this.slotState[slot] != stateWaiting && this.slotState[slot] == stateRunning) {
                     this.execute(slot, false);
                  }
               }

               if (activeCount != 0) {
                  continue;
               }

               if (!this.synchronous) {
                  try {
                     if (this.running) {
                        this.wait();
                        continue;
                     }
                  } catch (InterruptedException e) {
                     continue;
                  }
               }
            }

            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void finishSlot(int slot) {
      this.slotState[slot] = stateIdle;
      activeCount--;
   }

   // Reads a value: 1 = script variable, 2 = slot variable, 6 = immediate.
   private int readValue(int slot) {
      // Any other kind yields 0 after consuming only the kind byte; register numbers are signed
      // bytes.
      byte kind = this.readByte(slot);
      int value = 0;
      if (kind == 1) {
         byte reg = this.readByte(slot);
         value = this.scripts[this.slotScript[slot]].scriptVariables[reg];
      } else if (kind == 2) {
         byte reg = this.readByte(slot);
         value = this.variables[reg + 30 * slot];
      } else if (kind == 6) {
         value = this.readInt32(slot);
      }

      return value;
   }

   private boolean evalCondition(int slot) {
      // Reads a comparison byte, then two values; codes 12 to 17 mean >, <, >=, <=, == and !=, so
      // code 13 with values 2 and 5 returns true.
      byte op = this.readByte(slot);
      int left = this.readValue(slot);
      int right = this.readValue(slot);
      switch (op) {
         case 12:
            if (left > right) {
               return true;
            }

            return false;
         case 13:
            if (left < right) {
               return true;
            }

            return false;
         case 14:
            if (left >= right) {
               return true;
            }

            return false;
         case 15:
            if (left <= right) {
               return true;
            }

            return false;
         case 16:
            if (left == right) {
               return true;
            }

            return false;
         case 17:
            if (left != right) {
               return true;
            }

            return false;
         default:
            return false;
      }
   }

   private int readOperands(int slot) {
      // Reads a command byte, then a 32-bit byte length for the operand block, so a length of 12
      // gives 3 operands. More than 25 operands overruns the buffer, and execute's catch ends that
      // call.
      byte command = this.readByte(slot);
      this.operandCount = this.readInt32(slot) / 4;

      for (int i = 0; i < this.operandCount; i++) {
         this.operands[i] = this.readInt32(slot);
      }

      return command;
   }

   private int readInt32(int slot) {
      int value = this.scripts[this.slotScript[slot]].readInt(this.slotIp[slot]);
      this.slotIp[slot] += 4;
      return value;
   }

   private byte readByte(int slot) {
      byte value = this.scripts[this.slotScript[slot]].getByte(this.slotIp[slot]);
      this.slotIp[slot]++;
      return value;
   }

   private void enqueue(int slot, int command) {
      // Claims the first free entry, marks the slot waiting and copies the operands, since the
      // shared buffer is reused. If every entry is in use, nothing is recorded and the slot stays
      // running, so its next execution continues after this command.
      for (int entry = 0; entry < this.queueSize; entry++) {
         if (this.queueState[entry] == 0) {
            this.slotState[slot] = stateWaiting;
            activeCount--;
            this.queueSlot[entry] = slot;
            this.queueCommand[entry] = command;
            this.queueOperandCount[entry] = this.operandCount;

            for (int i = 0; i < this.operandCount; i++) {
               this.queueOperands[entry][i] = this.operands[i];
            }

            this.queueState[entry] = 1;
            return;
         }
      }
   }

   void cancelScript(String name) {
      int entry = -1;
      int script = -1;

      for (int i = 0; i < this.maxScripts; i++) {
         if (this.scripts[i] != null) {
            entry = this.scripts[i].indexOf(name);
            if (entry != -1) {
               script = i;
               break;
            }
         }
      }

      // Cancels only the first queue entry whose slot runs this entry of the first script
      // containing the name.
      if (entry != -1 && script != -1) {
         this.cancelQueuedEntry(script, entry);
      }
   }

   void cancelQueued() {
      // tick neither resumes nor frees state-3 entries, so their slots stay waiting until reset.
      for (int i = 0; i < this.queueSize; i++) {
         if (this.queueState[i] != 0) {
            this.queueState[i] = 3;
         }
      }
   }

   void cancelQueuedEntry(int script, int entry) {
      for (int i = 0; i < this.queueSize; i++) {
         if (this.queueState[i] != 0
            && this.slotScript[this.queueSlot[i]] == script
            && this.slotEntry[this.queueSlot[i]] == entry) {
            this.queueState[i] = 3;
            break;
         }
      }
   }

   public void releaseCurrent() {
      // Works on the slot of queue entry queueIndex, so it applies during a host callback from
      // tick; resumeQueued then finds the null script and leaves the slot idle.
      int slot = this.queueSlot[this.queueIndex];
      this.releaseScript(this.slotScript[slot]);
      this.finishSlot(slot);
   }

   void resumeQueued(int entry) {
      int slot = this.queueSlot[entry];
      this.queueState[entry] = 0;
      // A slot whose script was released meanwhile stays idle, so execute never reads a null
      // script.
      if (this.scripts[this.slotScript[slot]] == null) {
         this.slotState[slot] = stateIdle;
      } else {
         this.slotState[slot] = stateRunning;
      }

      activeCount++;
      this.wakeUp();
   }

   // Runs pending slots in synchronous mode and hands queued commands to the host.
   public synchronized void tick() {
      if (this.running) {
         // Pending slots run first on this thread, so the commands they queue are offered to the
         // host in this same tick.
         if (this.synchronous && activeCount > 0) {
            this.run();
         }

         for (int i = 0; i < this.queueSize; i++) {
            if (this.queueState[i] != 0 && this.queueState[i] != 2) {
               this.queueIndex = i;
               int command = this.queueCommand[i];
               if (command < 0) {
                  command += 256;
               }

               // A new entry is offered once with canStart. If it is refused, the entry moves to
               // state 4 and isDone is polled on each later tick until it returns true.
               if (this.queueState[i] == 1) {
                  if (this.host.canStart(command)) {
                     this.resumeQueued(i);
                  } else {
                     this.queueState[i] = 4;
                  }
               } else if (this.queueState[i] == 4 && this.host.isDone(command)) {
                  this.resumeQueued(i);
               }
            }
         }
      }
   }

   private void waitForHost(int slot, int command) {
      for (int entry = 0; entry < this.queueSize; entry++) {
         // The first free entry serves only as storage for the operands the host reads. Its state
         // stays 0, so tick never sees it and it is free again afterwards; if no entry is free,
         // the host is not called.
         if (this.queueState[entry] == 0) {
            this.slotState[slot] = stateWaiting;
            this.queueSlot[entry] = slot;
            this.queueCommand[entry] = command;
            this.queueOperandCount[entry] = this.operandCount;

            for (int i = 0; i < this.operandCount; i++) {
               this.queueOperands[entry][i] = this.operands[i];
            }

            int savedIndex = this.queueIndex;
            this.queueIndex = entry;
            // isDone is called once, only when canStart refuses. Its result is ignored and the
            // slot continues either way, with queueIndex restored for any outer callback.
            if (!this.host.canStart(command)) {
               this.host.isDone(command);
            }

            this.slotState[slot] = stateRunning;
            this.queueIndex = savedIndex;
            break;
         }
      }
   }
}
