/*
 * Holds byte and int compile-time constants plus one jagged int table, groupTable, with no
 * methods. Many byte constants come in position/value pairs whose values restate entries of
 * groupTable rows, so a pair and its table entry must be edited together. Every field is a
 * constant variable, so the compiler copies each value into the classes that read it, and those
 * classes must be recompiled after a value changes.
 */
package com.game.battle;

public interface ByteCodes {
  /**
   * BYTE_16 to BYTE_23 count from 9 to 16, one step per name. BYTE_24 and BYTE_25 then repeat 12
   * and 13, the values of BYTE_19 and BYTE_20, so names with equal values cannot both be case
   * labels in one switch.
   */
  public static final byte BYTE_16 = 9;
  public static final byte BYTE_17 = 10;
  public static final byte BYTE_18 = 11;
  public static final byte BYTE_19 = 12;
  public static final byte BYTE_20 = 13;
  public static final byte BYTE_21 = 14;
  public static final byte BYTE_22 = 15;
  public static final byte BYTE_23 = 16;
  public static final byte BYTE_24 = 12;
  public static final byte BYTE_25 = 13;
  public static final int INT_1 = 1073807360;
  public static final byte BYTE_26 = 0;
  public static final byte BYTE_27 = 1;
  public static final byte BYTE_28 = 3;
  public static final byte BYTE_29 = -1;
  public static final byte BYTE_30 = 0;
  public static final byte BYTE_31 = -1;
  public static final byte BYTE_32 = 0;
  public static final byte BYTE_33 = 5;
  public static final byte BYTE_34 = 1;
  public static final byte BYTE_35 = 29;
  public static final byte BYTE_36 = 0;
  public static final byte BYTE_37 = 7;
  public static final byte BYTE_38 = 1;
  public static final byte BYTE_39 = 8;
  public static final byte BYTE_40 = 2;
  public static final byte BYTE_41 = 10;
  public static final byte BYTE_42 = 3;
  public static final byte BYTE_43 = 11;
  public static final byte BYTE_44 = 4;
  public static final byte BYTE_45 = 13;
  /**
   * From here to BYTE_55 the names form position/value pairs that restate groupTable row 6 in
   * order. For example, BYTE_42 = 3 is followed by BYTE_43 = 11, and groupTable[6][3] is 11.
   */
  public static final byte BYTE_46 = 5;
  public static final byte BYTE_47 = 12;
  public static final byte BYTE_48 = 6;
  public static final byte BYTE_49 = 9;
  public static final byte BYTE_50 = 7;
  public static final byte BYTE_51 = 14;
  public static final byte BYTE_52 = 8;
  public static final byte BYTE_53 = 15;
  public static final byte BYTE_54 = 9;
  public static final byte BYTE_55 = 1;
  public static final byte BYTE_56 = 0;
  public static final byte BYTE_57 = 30;
  public static final byte BYTE_58 = 1;
  public static final byte BYTE_59 = 36;
  public static final byte BYTE_60 = 2;
  public static final byte BYTE_61 = 6;
  public static final byte BYTE_62 = 0;
  public static final byte BYTE_63 = 0;
  public static final byte BYTE_64 = 0;
  public static final byte BYTE_65 = 18;
  public static final byte BYTE_66 = 1;
  public static final byte BYTE_67 = 19;
  public static final byte BYTE_68 = 2;
  public static final byte BYTE_69 = 20;
  public static final byte BYTE_70 = 3;
  public static final byte BYTE_71 = 27;
  public static final byte BYTE_72 = 4;
  public static final byte BYTE_73 = 21;
  /**
   * BYTE_64 to BYTE_85 restate positions 0 to 10 of groupTable row 3 in the same way: BYTE_70 = 3
   * pairs with BYTE_71 = 27, which matches groupTable[3][3].
   */
  public static final byte BYTE_74 = 5;
  public static final byte BYTE_75 = 22;
  public static final byte BYTE_76 = 6;
  public static final byte BYTE_77 = 23;
  public static final byte BYTE_78 = 7;
  public static final byte BYTE_79 = 28;
  public static final byte BYTE_80 = 8;
  public static final byte BYTE_81 = 24;
  public static final byte BYTE_82 = 9;
  public static final byte BYTE_83 = 25;
  public static final byte BYTE_84 = 10;
  public static final byte BYTE_85 = 26;
  public static final byte BYTE_86 = 11;
  public static final byte BYTE_87 = 39;
  public static final byte BYTE_88 = 35;
  public static final byte BYTE_89 = 3;
  public static final byte BYTE_90 = 34;
  public static final byte BYTE_91 = 4;
  public static final byte BYTE_92 = 2;
  public static final byte BYTE_93 = 5;
  public static final byte BYTE_94 = 31;
  public static final byte BYTE_95 = 0;
  public static final byte BYTE_96 = 16;
  public static final byte BYTE_97 = 1;
  public static final byte BYTE_98 = 17;
  public static final byte BYTE_99 = 0;
  public static final byte BYTE_100 = 37;
  public static final byte BYTE_101 = 1;
  public static final byte BYTE_102 = 38;
  public static final byte BYTE_103 = 0;
  public static final byte BYTE_104 = 41;
  /**
   * BYTE_96 and BYTE_98 restate row 10 {16, 17}, and BYTE_100 and BYTE_102 restate row 11 {37,
   * 38}. BYTE_104, BYTE_106, BYTE_108, BYTE_110 and BYTE_112 each follow a 0 and give the single
   * entry of rows 12, 13, 14, 4 and 15.
   */
  public static final byte BYTE_105 = 0;
  public static final byte BYTE_106 = 45;
  public static final byte BYTE_107 = 0;
  public static final byte BYTE_108 = 37;
  public static final byte BYTE_109 = 0;
  public static final byte BYTE_110 = 40;
  public static final byte BYTE_111 = 0;
  public static final byte BYTE_112 = 43;
  public static final byte BYTE_113 = 0;

  /**
   * Has seventeen rows of differing length, indexed 0 to 16. Rows 7 and 8 are empty, so
   * groupTable[7][0] throws ArrayIndexOutOfBoundsException and callers must check the row length
   * first. final fixes only the outer reference: the elements stay writable, and every user of the
   * interface shares the same arrays.
   */
  public static final int groupTable[][] = new int[][] {

      { 3, -1 },
      { -1 },
      new int[] { 5, 6 },
      new int[] { 18, 19, 20, 27, 21, 22, 23, 28, 24, 25, 26, 29 },
      new int[] { 40 },
      new int[] { 0 },
      new int[] { 7, 8, 10, 11, 13, 12, 9, 14, 15, 1 },
      new int[] {},
      new int[] {},
      new int[] { 30, 36, 35, 34, 2, 31 },
      new int[] { 16, 17 },
      new int[] { 37, 38 },
      new int[] { 41 },
      new int[] { 45 },
      new int[] { 37 },
      new int[] { 43 },
      new int[] { 39 }
  };

}
