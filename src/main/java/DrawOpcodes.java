/**
 * 绘制操作码常量集合
 * 操作码值范围：0-56
 */
public class DrawOpcodes {
   /**
    * Each constant's value equals the number in its name, so the 57 values run from 0 to 56 with
    * no gaps. An array of length 57 indexed by an opcode therefore covers every one of them, and a
    * switch can use the values directly as bytes.
    */
   public static final byte DRAW_OP_0 = 0;
   public static final byte DRAW_OP_1 = 1;
   public static final byte DRAW_OP_2 = 2;
   public static final byte DRAW_OP_3 = 3;
   public static final byte DRAW_OP_4 = 4;
   public static final byte DRAW_OP_5 = 5;
   public static final byte DRAW_OP_6 = 6;
   public static final byte DRAW_OP_7 = 7;
   public static final byte DRAW_OP_8 = 8;
   public static final byte DRAW_OP_9 = 9;
   public static final byte DRAW_OP_10 = 10;
   public static final byte DRAW_OP_11 = 11;
   public static final byte DRAW_OP_12 = 12;
   public static final byte DRAW_OP_13 = 13;
   public static final byte DRAW_OP_14 = 14;
   public static final byte DRAW_OP_15 = 15;
   public static final byte DRAW_OP_16 = 16;
   public static final byte DRAW_OP_17 = 17;
   public static final byte DRAW_OP_18 = 18;
   public static final byte DRAW_OP_19 = 19;
   public static final byte DRAW_OP_20 = 20;
   public static final byte DRAW_OP_21 = 21;
   public static final byte DRAW_OP_22 = 22;
   public static final byte DRAW_OP_23 = 23;
   public static final byte DRAW_OP_24 = 24;
   public static final byte DRAW_OP_25 = 25;
   public static final byte DRAW_OP_26 = 26;
   public static final byte DRAW_OP_27 = 27;
   public static final byte DRAW_OP_28 = 28;
   public static final byte DRAW_OP_29 = 29;
   public static final byte DRAW_OP_30 = 30;
   public static final byte DRAW_OP_31 = 31;
   public static final byte DRAW_OP_32 = 32;
   public static final byte DRAW_OP_33 = 33;
   public static final byte DRAW_OP_34 = 34;
   public static final byte DRAW_OP_35 = 35;
   public static final byte DRAW_OP_36 = 36;
   public static final byte DRAW_OP_37 = 37;
   public static final byte DRAW_OP_38 = 38;
   public static final byte DRAW_OP_39 = 39;
   public static final byte DRAW_OP_40 = 40;
   public static final byte DRAW_OP_41 = 41;
   public static final byte DRAW_OP_42 = 42;
   public static final byte DRAW_OP_43 = 43;
   public static final byte DRAW_OP_44 = 44;
   public static final byte DRAW_OP_45 = 45;
   public static final byte DRAW_OP_46 = 46;
   public static final byte DRAW_OP_47 = 47;
   public static final byte DRAW_OP_48 = 48;
   public static final byte DRAW_OP_49 = 49;
   public static final byte DRAW_OP_50 = 50;
   public static final byte DRAW_OP_51 = 51;
   public static final byte DRAW_OP_52 = 52;
   public static final byte DRAW_OP_53 = 53;
   public static final byte DRAW_OP_54 = 54;
   public static final byte DRAW_OP_55 = 55;
   /**
    * 56 is the last value. A byte constant holds at most 127. A literal of 128 or more would not
    * compile here without a cast, and with a cast it would wrap to a negative value, so 128 would
    * become -128.
    */
   public static final byte DRAW_OP_56 = 56;
}
