/**
 * Byte constants, laid out as runs of indices that each count up from zero.
 */
class ByteConstants {

	/**
	 * Single-valued group fixed at 0. Every group without a numeric suffix holds 0, so all such
	 * names compare equal to one another and to the first member of any run. Each field is static
	 * final with a constant initializer, so the compiler copies the value into every class that
	 * reads it. After changing a value here, those classes must be recompiled as well.
	 */
	public static final byte GROUP_01 = 0;

	/**
	 * First of an eight-member run, 0 through 7. In every run the suffix equals the value, so a
	 * run's size is its last value plus one: 7 + 1 = 8 here.
	 */
	public static final byte GROUP_02_0 = 0;

	public static final byte GROUP_02_1 = 1;

	public static final byte GROUP_02_2 = 2;

	public static final byte GROUP_02_3 = 3;

	public static final byte GROUP_02_4 = 4;

	public static final byte GROUP_02_5 = 5;

	public static final byte GROUP_02_6 = 6;

	/**
	 * Last member of its run. A table with one slot per member of this run needs GROUP_02_7 + 1 =
	 * 8 elements, and index 8 would be out of bounds.
	 */
	public static final byte GROUP_02_7 = 7;

	/**
	 * Starts the longest run, 0 through 73, which has 74 members. Because it restarts at 0,
	 * GROUP_03_n equals GROUP_02_n for every n up to 7. Nothing in the value shows which group it
	 * came from, so code that receives only the byte must know the group from context.
	 */
	public static final byte GROUP_03_0 = 0;

	public static final byte GROUP_03_1 = 1;

	public static final byte GROUP_03_2 = 2;

	public static final byte GROUP_03_3 = 3;

	public static final byte GROUP_03_4 = 4;

	public static final byte GROUP_03_5 = 5;

	public static final byte GROUP_03_6 = 6;

	public static final byte GROUP_03_7 = 7;

	public static final byte GROUP_03_8 = 8;

	public static final byte GROUP_03_9 = 9;

	public static final byte GROUP_03_10 = 10;

	public static final byte GROUP_03_11 = 11;

	public static final byte GROUP_03_12 = 12;

	public static final byte GROUP_03_13 = 13;

	public static final byte GROUP_03_14 = 14;

	public static final byte GROUP_03_15 = 15;

	public static final byte GROUP_03_16 = 16;

	public static final byte GROUP_03_17 = 17;

	public static final byte GROUP_03_18 = 18;

	public static final byte GROUP_03_19 = 19;

	public static final byte GROUP_03_20 = 20;

	public static final byte GROUP_03_21 = 21;

	public static final byte GROUP_03_22 = 22;

	public static final byte GROUP_03_23 = 23;

	public static final byte GROUP_03_24 = 24;

	public static final byte GROUP_03_25 = 25;

	public static final byte GROUP_03_26 = 26;

	public static final byte GROUP_03_27 = 27;

	public static final byte GROUP_03_28 = 28;

	public static final byte GROUP_03_29 = 29;

	public static final byte GROUP_03_30 = 30;

	public static final byte GROUP_03_31 = 31;

	public static final byte GROUP_03_32 = 32;

	public static final byte GROUP_03_33 = 33;

	public static final byte GROUP_03_34 = 34;

	public static final byte GROUP_03_35 = 35;

	public static final byte GROUP_03_36 = 36;

	public static final byte GROUP_03_37 = 37;

	public static final byte GROUP_03_38 = 38;

	public static final byte GROUP_03_39 = 39;

	public static final byte GROUP_03_40 = 40;

	public static final byte GROUP_03_41 = 41;

	public static final byte GROUP_03_42 = 42;

	public static final byte GROUP_03_43 = 43;

	public static final byte GROUP_03_44 = 44;

	public static final byte GROUP_03_45 = 45;

	public static final byte GROUP_03_46 = 46;

	public static final byte GROUP_03_47 = 47;

	public static final byte GROUP_03_48 = 48;

	public static final byte GROUP_03_49 = 49;

	public static final byte GROUP_03_50 = 50;

	public static final byte GROUP_03_51 = 51;

	public static final byte GROUP_03_52 = 52;

	public static final byte GROUP_03_53 = 53;

	public static final byte GROUP_03_54 = 54;

	public static final byte GROUP_03_55 = 55;

	public static final byte GROUP_03_56 = 56;

	public static final byte GROUP_03_57 = 57;

	public static final byte GROUP_03_58 = 58;

	public static final byte GROUP_03_59 = 59;

	public static final byte GROUP_03_60 = 60;

	public static final byte GROUP_03_61 = 61;

	public static final byte GROUP_03_62 = 62;

	public static final byte GROUP_03_63 = 63;

	/**
	 * 64 is the first value in the class above 63, so from this member on the run needs seven
	 * bits.
	 */
	public static final byte GROUP_03_64 = 64;

	public static final byte GROUP_03_65 = 65;

	public static final byte GROUP_03_66 = 66;

	public static final byte GROUP_03_67 = 67;

	public static final byte GROUP_03_68 = 68;

	public static final byte GROUP_03_69 = 69;

	public static final byte GROUP_03_70 = 70;

	public static final byte GROUP_03_71 = 71;

	public static final byte GROUP_03_72 = 72;

	/**
	 * Highest value in the class, 73. A byte constant may go up to 127, so this run could grow by
	 * 54 more members before overflowing. Writing 128 would not compile without a cast, and with a
	 * cast it would wrap to -128.
	 */
	public static final byte GROUP_03_73 = 73;

	/**
	 * Starts four single-valued groups in a row, GROUP_04 through GROUP_07, each 0.
	 */
	public static final byte GROUP_04 = 0;

	public static final byte GROUP_05 = 0;

	public static final byte GROUP_06 = 0;

	public static final byte GROUP_07 = 0;

	/**
	 * Start of a forty-member run, 0 through 39, since 39 + 1 = 40. A switch whose case labels mix
	 * names from different runs fails to compile when two labels share a value. GROUP_08_5 and
	 * GROUP_03_5, for example, are both 5.
	 */
	public static final byte GROUP_08_0 = 0;

	public static final byte GROUP_08_1 = 1;

	public static final byte GROUP_08_2 = 2;

	public static final byte GROUP_08_3 = 3;

	public static final byte GROUP_08_4 = 4;

	public static final byte GROUP_08_5 = 5;

	public static final byte GROUP_08_6 = 6;

	public static final byte GROUP_08_7 = 7;

	public static final byte GROUP_08_8 = 8;

	public static final byte GROUP_08_9 = 9;

	public static final byte GROUP_08_10 = 10;

	public static final byte GROUP_08_11 = 11;

	public static final byte GROUP_08_12 = 12;

	public static final byte GROUP_08_13 = 13;

	public static final byte GROUP_08_14 = 14;

	public static final byte GROUP_08_15 = 15;

	public static final byte GROUP_08_16 = 16;

	public static final byte GROUP_08_17 = 17;

	public static final byte GROUP_08_18 = 18;

	public static final byte GROUP_08_19 = 19;

	public static final byte GROUP_08_20 = 20;

	public static final byte GROUP_08_21 = 21;

	public static final byte GROUP_08_22 = 22;

	public static final byte GROUP_08_23 = 23;

	public static final byte GROUP_08_24 = 24;

	public static final byte GROUP_08_25 = 25;

	public static final byte GROUP_08_26 = 26;

	public static final byte GROUP_08_27 = 27;

	public static final byte GROUP_08_28 = 28;

	public static final byte GROUP_08_29 = 29;

	public static final byte GROUP_08_30 = 30;

	public static final byte GROUP_08_31 = 31;

	public static final byte GROUP_08_32 = 32;

	public static final byte GROUP_08_33 = 33;

	public static final byte GROUP_08_34 = 34;

	public static final byte GROUP_08_35 = 35;

	public static final byte GROUP_08_36 = 36;

	public static final byte GROUP_08_37 = 37;

	public static final byte GROUP_08_38 = 38;

	/**
	 * Last of the forty; a table indexed by this run needs length GROUP_08_39 + 1 = 40.
	 */
	public static final byte GROUP_08_39 = 39;

	/**
	 * Five single-valued groups follow, GROUP_09 through GROUP_13, all 0.
	 */
	public static final byte GROUP_09 = 0;

	public static final byte GROUP_10 = 0;

	public static final byte GROUP_11 = 0;

	public static final byte GROUP_12 = 0;

	public static final byte GROUP_13 = 0;

	/**
	 * Four-member run, 0 to 3. GROUP_17 and GROUP_25 have the same shape, so their members are
	 * pairwise equal, for example GROUP_14_2 == GROUP_17_2 == GROUP_25_2 == 2.
	 */
	public static final byte GROUP_14_0 = 0;

	public static final byte GROUP_14_1 = 1;

	public static final byte GROUP_14_2 = 2;

	public static final byte GROUP_14_3 = 3;

	public static final byte GROUP_15 = 0;

	/**
	 * Two-member run holding 0 and 1, the same shape as GROUP_28 and GROUP_40.
	 */
	public static final byte GROUP_16_0 = 0;

	public static final byte GROUP_16_1 = 1;

	public static final byte GROUP_17_0 = 0;

	public static final byte GROUP_17_1 = 1;

	public static final byte GROUP_17_2 = 2;

	public static final byte GROUP_17_3 = 3;

	/**
	 * Seven single-valued groups in a row, GROUP_18 through GROUP_24, all 0.
	 */
	public static final byte GROUP_18 = 0;

	public static final byte GROUP_19 = 0;

	public static final byte GROUP_20 = 0;

	public static final byte GROUP_21 = 0;

	public static final byte GROUP_22 = 0;

	public static final byte GROUP_23 = 0;

	public static final byte GROUP_24 = 0;

	public static final byte GROUP_25_0 = 0;

	public static final byte GROUP_25_1 = 1;

	public static final byte GROUP_25_2 = 2;

	public static final byte GROUP_25_3 = 3;

	/**
	 * Two single-valued groups, GROUP_26 and GROUP_27, both 0, sit between the four-member
	 * GROUP_25 and the two-member GROUP_28.
	 */
	public static final byte GROUP_26 = 0;

	public static final byte GROUP_27 = 0;

	public static final byte GROUP_28_0 = 0;

	public static final byte GROUP_28_1 = 1;

	/**
	 * Four more single-valued groups, GROUP_29 through GROUP_32, each 0.
	 */
	public static final byte GROUP_29 = 0;

	public static final byte GROUP_30 = 0;

	public static final byte GROUP_31 = 0;

	public static final byte GROUP_32 = 0;

	/**
	 * Sixteen-member run, 0 to 15, since 15 + 1 = 16; GROUP_68 and GROUP_69 have the same length.
	 */
	public static final byte GROUP_33_0 = 0;

	public static final byte GROUP_33_1 = 1;

	public static final byte GROUP_33_2 = 2;

	public static final byte GROUP_33_3 = 3;

	public static final byte GROUP_33_4 = 4;

	public static final byte GROUP_33_5 = 5;

	public static final byte GROUP_33_6 = 6;

	public static final byte GROUP_33_7 = 7;

	public static final byte GROUP_33_8 = 8;

	public static final byte GROUP_33_9 = 9;

	public static final byte GROUP_33_10 = 10;

	public static final byte GROUP_33_11 = 11;

	public static final byte GROUP_33_12 = 12;

	public static final byte GROUP_33_13 = 13;

	public static final byte GROUP_33_14 = 14;

	public static final byte GROUP_33_15 = 15;

	/**
	 * Twelve-member run, 0 to 11.
	 */
	public static final byte GROUP_34_0 = 0;

	public static final byte GROUP_34_1 = 1;

	public static final byte GROUP_34_2 = 2;

	public static final byte GROUP_34_3 = 3;

	public static final byte GROUP_34_4 = 4;

	public static final byte GROUP_34_5 = 5;

	public static final byte GROUP_34_6 = 6;

	public static final byte GROUP_34_7 = 7;

	public static final byte GROUP_34_8 = 8;

	public static final byte GROUP_34_9 = 9;

	public static final byte GROUP_34_10 = 10;

	public static final byte GROUP_34_11 = 11;

	/**
	 * Eleven-member run, 0 to 10; 10 + 1 = 11 slots if used as indices.
	 */
	public static final byte GROUP_35_0 = 0;

	public static final byte GROUP_35_1 = 1;

	public static final byte GROUP_35_2 = 2;

	public static final byte GROUP_35_3 = 3;

	public static final byte GROUP_35_4 = 4;

	public static final byte GROUP_35_5 = 5;

	public static final byte GROUP_35_6 = 6;

	public static final byte GROUP_35_7 = 7;

	public static final byte GROUP_35_8 = 8;

	public static final byte GROUP_35_9 = 9;

	public static final byte GROUP_35_10 = 10;

	/**
	 * Three-member run, 0 to 2, the same shape as GROUP_37, GROUP_49, GROUP_60, GROUP_61 and
	 * GROUP_63.
	 */
	public static final byte GROUP_36_0 = 0;

	public static final byte GROUP_36_1 = 1;

	public static final byte GROUP_36_2 = 2;

	public static final byte GROUP_37_0 = 0;

	public static final byte GROUP_37_1 = 1;

	public static final byte GROUP_37_2 = 2;

	/**
	 * GROUP_38 and GROUP_39 are single-valued and both 0.
	 */
	public static final byte GROUP_38 = 0;

	public static final byte GROUP_39 = 0;

	public static final byte GROUP_40_0 = 0;

	public static final byte GROUP_40_1 = 1;

	/**
	 * Eight single-valued groups in a row, GROUP_41 through GROUP_48, all 0.
	 */
	public static final byte GROUP_41 = 0;

	public static final byte GROUP_42 = 0;

	public static final byte GROUP_43 = 0;

	public static final byte GROUP_44 = 0;

	public static final byte GROUP_45 = 0;

	public static final byte GROUP_46 = 0;

	public static final byte GROUP_47 = 0;

	public static final byte GROUP_48 = 0;

	public static final byte GROUP_49_0 = 0;

	public static final byte GROUP_49_1 = 1;

	public static final byte GROUP_49_2 = 2;

	/**
	 * Seventeen-member run, 0 to 16; GROUP_73 has the same length, so GROUP_50_16 == GROUP_73_16.
	 */
	public static final byte GROUP_50_0 = 0;

	public static final byte GROUP_50_1 = 1;

	public static final byte GROUP_50_2 = 2;

	public static final byte GROUP_50_3 = 3;

	public static final byte GROUP_50_4 = 4;

	public static final byte GROUP_50_5 = 5;

	public static final byte GROUP_50_6 = 6;

	public static final byte GROUP_50_7 = 7;

	public static final byte GROUP_50_8 = 8;

	public static final byte GROUP_50_9 = 9;

	public static final byte GROUP_50_10 = 10;

	public static final byte GROUP_50_11 = 11;

	public static final byte GROUP_50_12 = 12;

	public static final byte GROUP_50_13 = 13;

	public static final byte GROUP_50_14 = 14;

	public static final byte GROUP_50_15 = 15;

	public static final byte GROUP_50_16 = 16;

	/**
	 * Fifteen-member run, 0 to 14, matched in length by GROUP_65 and GROUP_67.
	 */
	public static final byte GROUP_51_0 = 0;

	public static final byte GROUP_51_1 = 1;

	public static final byte GROUP_51_2 = 2;

	public static final byte GROUP_51_3 = 3;

	public static final byte GROUP_51_4 = 4;

	public static final byte GROUP_51_5 = 5;

	public static final byte GROUP_51_6 = 6;

	public static final byte GROUP_51_7 = 7;

	public static final byte GROUP_51_8 = 8;

	public static final byte GROUP_51_9 = 9;

	public static final byte GROUP_51_10 = 10;

	public static final byte GROUP_51_11 = 11;

	public static final byte GROUP_51_12 = 12;

	public static final byte GROUP_51_13 = 13;

	public static final byte GROUP_51_14 = 14;

	/**
	 * Six-member run, 0 to 5, matched in length by GROUP_62.
	 */
	public static final byte GROUP_52_0 = 0;

	public static final byte GROUP_52_1 = 1;

	public static final byte GROUP_52_2 = 2;

	public static final byte GROUP_52_3 = 3;

	public static final byte GROUP_52_4 = 4;

	public static final byte GROUP_52_5 = 5;

	public static final byte GROUP_53 = 0;

	/**
	 * First of six consecutive two-member runs, GROUP_54 through GROUP_59, each holding 0 and 1.
	 */
	public static final byte GROUP_54_0 = 0;

	public static final byte GROUP_54_1 = 1;

	public static final byte GROUP_55_0 = 0;

	public static final byte GROUP_55_1 = 1;

	public static final byte GROUP_56_0 = 0;

	public static final byte GROUP_56_1 = 1;

	public static final byte GROUP_57_0 = 0;

	public static final byte GROUP_57_1 = 1;

	public static final byte GROUP_58_0 = 0;

	public static final byte GROUP_58_1 = 1;

	public static final byte GROUP_59_0 = 0;

	public static final byte GROUP_59_1 = 1;

	public static final byte GROUP_60_0 = 0;

	public static final byte GROUP_60_1 = 1;

	public static final byte GROUP_60_2 = 2;

	public static final byte GROUP_61_0 = 0;

	public static final byte GROUP_61_1 = 1;

	public static final byte GROUP_61_2 = 2;

	public static final byte GROUP_62_0 = 0;

	public static final byte GROUP_62_1 = 1;

	public static final byte GROUP_62_2 = 2;

	public static final byte GROUP_62_3 = 3;

	public static final byte GROUP_62_4 = 4;

	public static final byte GROUP_62_5 = 5;

	public static final byte GROUP_63_0 = 0;

	public static final byte GROUP_63_1 = 1;

	public static final byte GROUP_63_2 = 2;

	/**
	 * Nine-member run, 0 to 8, the only run of that length.
	 */
	public static final byte GROUP_64_0 = 0;

	public static final byte GROUP_64_1 = 1;

	public static final byte GROUP_64_2 = 2;

	public static final byte GROUP_64_3 = 3;

	public static final byte GROUP_64_4 = 4;

	public static final byte GROUP_64_5 = 5;

	public static final byte GROUP_64_6 = 6;

	public static final byte GROUP_64_7 = 7;

	public static final byte GROUP_64_8 = 8;

	public static final byte GROUP_65_0 = 0;

	public static final byte GROUP_65_1 = 1;

	public static final byte GROUP_65_2 = 2;

	public static final byte GROUP_65_3 = 3;

	public static final byte GROUP_65_4 = 4;

	public static final byte GROUP_65_5 = 5;

	public static final byte GROUP_65_6 = 6;

	public static final byte GROUP_65_7 = 7;

	public static final byte GROUP_65_8 = 8;

	public static final byte GROUP_65_9 = 9;

	public static final byte GROUP_65_10 = 10;

	public static final byte GROUP_65_11 = 11;

	public static final byte GROUP_65_12 = 12;

	public static final byte GROUP_65_13 = 13;

	public static final byte GROUP_65_14 = 14;

	/**
	 * Single-valued group between two fifteen-member runs; it is 0, equal to GROUP_65_0 and
	 * GROUP_67_0.
	 */
	public static final byte GROUP_66 = 0;

	public static final byte GROUP_67_0 = 0;

	public static final byte GROUP_67_1 = 1;

	public static final byte GROUP_67_2 = 2;

	public static final byte GROUP_67_3 = 3;

	public static final byte GROUP_67_4 = 4;

	public static final byte GROUP_67_5 = 5;

	public static final byte GROUP_67_6 = 6;

	public static final byte GROUP_67_7 = 7;

	public static final byte GROUP_67_8 = 8;

	public static final byte GROUP_67_9 = 9;

	public static final byte GROUP_67_10 = 10;

	public static final byte GROUP_67_11 = 11;

	public static final byte GROUP_67_12 = 12;

	public static final byte GROUP_67_13 = 13;

	public static final byte GROUP_67_14 = 14;

	public static final byte GROUP_68_0 = 0;

	public static final byte GROUP_68_1 = 1;

	public static final byte GROUP_68_2 = 2;

	public static final byte GROUP_68_3 = 3;

	public static final byte GROUP_68_4 = 4;

	public static final byte GROUP_68_5 = 5;

	public static final byte GROUP_68_6 = 6;

	public static final byte GROUP_68_7 = 7;

	public static final byte GROUP_68_8 = 8;

	public static final byte GROUP_68_9 = 9;

	public static final byte GROUP_68_10 = 10;

	public static final byte GROUP_68_11 = 11;

	public static final byte GROUP_68_12 = 12;

	public static final byte GROUP_68_13 = 13;

	public static final byte GROUP_68_14 = 14;

	public static final byte GROUP_68_15 = 15;

	public static final byte GROUP_69_0 = 0;

	public static final byte GROUP_69_1 = 1;

	public static final byte GROUP_69_2 = 2;

	public static final byte GROUP_69_3 = 3;

	public static final byte GROUP_69_4 = 4;

	public static final byte GROUP_69_5 = 5;

	public static final byte GROUP_69_6 = 6;

	public static final byte GROUP_69_7 = 7;

	public static final byte GROUP_69_8 = 8;

	public static final byte GROUP_69_9 = 9;

	public static final byte GROUP_69_10 = 10;

	public static final byte GROUP_69_11 = 11;

	public static final byte GROUP_69_12 = 12;

	public static final byte GROUP_69_13 = 13;

	public static final byte GROUP_69_14 = 14;

	public static final byte GROUP_69_15 = 15;

	/**
	 * Twenty-one-member run, 0 to 20, the third longest after GROUP_03 with 74 and GROUP_08 with
	 * 40.
	 */
	public static final byte GROUP_70_0 = 0;

	public static final byte GROUP_70_1 = 1;

	public static final byte GROUP_70_2 = 2;

	public static final byte GROUP_70_3 = 3;

	public static final byte GROUP_70_4 = 4;

	public static final byte GROUP_70_5 = 5;

	public static final byte GROUP_70_6 = 6;

	public static final byte GROUP_70_7 = 7;

	public static final byte GROUP_70_8 = 8;

	public static final byte GROUP_70_9 = 9;

	public static final byte GROUP_70_10 = 10;

	public static final byte GROUP_70_11 = 11;

	public static final byte GROUP_70_12 = 12;

	public static final byte GROUP_70_13 = 13;

	public static final byte GROUP_70_14 = 14;

	public static final byte GROUP_70_15 = 15;

	public static final byte GROUP_70_16 = 16;

	public static final byte GROUP_70_17 = 17;

	public static final byte GROUP_70_18 = 18;

	public static final byte GROUP_70_19 = 19;

	public static final byte GROUP_70_20 = 20;

	/**
	 * Single-valued group, 0, separating the twenty-one-member run from the ten-member GROUP_72.
	 */
	public static final byte GROUP_71 = 0;

	/**
	 * Ten-member run, 0 to 9; its last value plus one gives 10.
	 */
	public static final byte GROUP_72_0 = 0;

	public static final byte GROUP_72_1 = 1;

	public static final byte GROUP_72_2 = 2;

	public static final byte GROUP_72_3 = 3;

	public static final byte GROUP_72_4 = 4;

	public static final byte GROUP_72_5 = 5;

	public static final byte GROUP_72_6 = 6;

	public static final byte GROUP_72_7 = 7;

	public static final byte GROUP_72_8 = 8;

	public static final byte GROUP_72_9 = 9;

	/**
	 * Last run in the class, seventeen members, 0 to 16.
	 */
	public static final byte GROUP_73_0 = 0;

	public static final byte GROUP_73_1 = 1;

	public static final byte GROUP_73_2 = 2;

	public static final byte GROUP_73_3 = 3;

	public static final byte GROUP_73_4 = 4;

	public static final byte GROUP_73_5 = 5;

	public static final byte GROUP_73_6 = 6;

	public static final byte GROUP_73_7 = 7;

	public static final byte GROUP_73_8 = 8;

	public static final byte GROUP_73_9 = 9;

	public static final byte GROUP_73_10 = 10;

	public static final byte GROUP_73_11 = 11;

	public static final byte GROUP_73_12 = 12;

	public static final byte GROUP_73_13 = 13;

	public static final byte GROUP_73_14 = 14;

	public static final byte GROUP_73_15 = 15;

	public static final byte GROUP_73_16 = 16;

	/**
	 * The class ends with four single-valued groups, GROUP_74 through GROUP_77, each 0.
	 */
	public static final byte GROUP_74 = 0;

	public static final byte GROUP_75 = 0;

	public static final byte GROUP_76 = 0;

	public static final byte GROUP_77 = 0;

}
