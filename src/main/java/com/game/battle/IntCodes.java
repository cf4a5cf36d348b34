/*
 * Holds int, byte and short constants: several ascending counters, six single-bit values and a few
 * small negative values, with no methods, all inlined into readers at compile time.
 */
package com.game.battle;

public interface IntCodes {
  /**
   * This INT_1 is 0, while ByteCodes.INT_1 holds another value. A class implementing both
   * interfaces gets a compile error on the bare name INT_1 because the reference is ambiguous, so
   * it must write IntCodes.INT_1.
   */
  public static final int INT_1 = 0;
  public static final int INT_2 = 0;
  public static final int INT_3 = 1;
  public static final int INT_4 = 2;
  public static final int INT_5 = 1;
  public static final int INT_6 = 2;
  public static final int INT_7 = 3;
  public static final int INT_8 = 4;
  public static final int INT_9 = 0;
  public static final int INT_10 = 1;
  public static final int INT_11 = 2;
  public static final int INT_12 = 3;
  public static final int INT_13 = 30;
  /**
   * INT_14 to INT_30 count from 0 to 16. INT_55 to INT_67 carry the count on from 17 to 29, and
   * INT_13 = 30 is the value right after INT_67.
   */
  public static final int INT_14 = 0;
  public static final int INT_15 = 1;
  public static final int INT_16 = 2;
  public static final int INT_17 = 3;
  public static final int INT_18 = 4;
  public static final int INT_19 = 5;
  public static final int INT_20 = 6;
  public static final int INT_21 = 7;
  public static final int INT_22 = 8;
  public static final int INT_23 = 9;
  public static final int INT_24 = 10;
  public static final int INT_25 = 11;
  public static final int INT_26 = 12;
  public static final int INT_27 = 13;
  public static final int INT_28 = 14;
  public static final int INT_29 = 15;
  public static final int INT_30 = 16;
  public static final byte BYTE_1 = 14;
  public static final int INT_31 = 0;
  public static final int INT_32 = 1;
  public static final int INT_33 = 2;
  public static final int INT_34 = 3;
  public static final int INT_35 = 4;
  public static final int INT_36 = 5;
  public static final int INT_37 = 6;
  public static final int INT_38 = 7;
  public static final int INT_39 = 8;
  public static final int INT_40 = 9;
  public static final int INT_41 = 10;
  public static final int INT_42 = 11;
  public static final int INT_43 = 12;
  public static final int INT_44 = 13;
  /**
   * INT_45 to INT_50 are distinct powers of two, from 32 down to 1, each a single bit. They can be
   * combined with | and tested with &: all six together give 63, and INT_47 | INT_50 gives 9.
   */
  public static final int INT_45 = 32;
  public static final int INT_46 = 16;
  public static final int INT_47 = 8;
  public static final int INT_48 = 4;
  public static final int INT_49 = 2;
  public static final int INT_50 = 1;
  public static final byte BYTE_2 = 18;
  public static final int INT_51 = 0;
  public static final int INT_52 = 1;
  public static final int INT_53 = 2;
  public static final int INT_54 = 3;
  public static final byte BYTE_3 = 0;
  public static final byte BYTE_4 = 1;
  /**
   * BYTE_5 and BYTE_7 both hold -1, and BYTE_6 and BYTE_8 both hold -2, so neither pair can be
   * told apart at runtime.
   */
  public static final byte BYTE_5 = -1;
  public static final byte BYTE_6 = -2;
  public static final byte BYTE_7 = -1;
  public static final byte BYTE_8 = -2;
  public static final int INT_55 = 17;
  public static final int INT_56 = 18;
  public static final int INT_57 = 19;
  public static final int INT_58 = 20;
  public static final int INT_59 = 21;
  public static final int INT_60 = 22;
  public static final int INT_61 = 23;
  public static final int INT_62 = 24;
  public static final int INT_63 = 25;
  public static final int INT_64 = 26;
  public static final int INT_65 = 27;
  public static final int INT_66 = 28;
  public static final int INT_67 = 29;
  /**
   * These shorts hold the same bits as INT_45 to INT_50. ShortCodes declares its own SHORT_1 to
   * SHORT_6 with other values, so the declaring type must be written to get the intended one.
   */
  public static final short SHORT_1 = 32;
  public static final short SHORT_2 = 16;
  public static final short SHORT_3 = 8;
  public static final short SHORT_4 = 4;
  public static final short SHORT_5 = 2;
  public static final short SHORT_6 = 1;
  /**
   * BYTE_9 to BYTE_13 count from 0 to 4, and BYTE_14 and BYTE_15 repeat the -1 and -2 of BYTE_5
   * and BYTE_6.
   */
  public static final byte BYTE_9 = 0;
  public static final byte BYTE_10 = 1;
  public static final byte BYTE_11 = 2;
  public static final byte BYTE_12 = 3;
  public static final byte BYTE_13 = 4;
  public static final byte BYTE_14 = -1;
  public static final byte BYTE_15 = -2;
}
