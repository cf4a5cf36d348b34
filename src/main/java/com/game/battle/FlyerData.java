/*
 * Loads five tables from the resource /bin/flyer.bin into static arrays, in a fixed order: a
 * three-short table, a fourteen-short table, a five-short table, a byte table and a second
 * three-short table. Every table starts with a big-endian short count of groups, and each group
 * starts with a short count of entries, so the reading order must match the file exactly. Any
 * exception is printed and stops loading, leaving the later tables unassigned. The stream is
 * closed in every case where it was opened.
 */
package com.game.battle;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

public class FlyerData {
  //three shorts per entry
  static short[][][] tableA;

  //fourteen shorts per entry
  static short[][][] tableB;
  //five shorts per entry
  static short[][][] tableC;
  //byte values, two per counted pair
  static short[][] byteTable;
  //three shorts per entry
  static short[][][] tableD;

  /**
   * Each entry is five consecutive shorts. A negative count makes the array allocation throw
   * NegativeArraySizeException, which loadData catches.
   */
  private static short[][][] readFiveShortTable(DataInputStream dataInputStream) throws
      IOException {
    short callbackCount = dataInputStream.readShort();
    short[][][] result = new short[callbackCount][][];
    for (int i = 0; i < callbackCount; i++) {
      short stepCount = dataInputStream.readShort();
      short[][] thisPoints = new short[stepCount][];
      for (int s = 0; s < stepCount; s++) {
        thisPoints[s] = new short[] {
            dataInputStream.readShort(), dataInputStream.readShort(),
            dataInputStream.readShort(), dataInputStream.readShort(),
            dataInputStream.readShort()};
      }
      result[i] = thisPoints;
    }
    return result;
  }

  /**
   * Each group's count is doubled, so a count of 3 reads six signed bytes, each widened to a
   * short. Because result[i] is assigned inside the inner loop, a group whose count is 0 leaves
   * its slot null.
   */
  private static short[][] readByteBlocks(DataInputStream dataInputStream) throws
      IOException {
    short triggerCount = dataInputStream.readShort();
    short[][] result = new short[triggerCount][];
    for (int i = 0; i < triggerCount; i++) {
      int values = dataInputStream.readShort();
      int valueCount = values << 1;
      short[] thisValues = new short[valueCount];
      for (int z = 0; z < valueCount; z++) {
        thisValues[z] = (short) dataInputStream.readByte();
        result[i] = thisValues;
      }
    }
    return result;
  }

  /**
   * Reads the same layout as readThreeShortTable, and prints an empty line to standard output for
   * every entry read.
   */
  private static short[][][] readThreeShortTableLogged(DataInputStream
      dataInputStream) throws IOException {
    short animCount = dataInputStream.readShort();
    short[][][] result = new short[animCount][][];
    for (int i = 0; i < animCount; i++) {
      short descCount = dataInputStream.readShort();
      short[][] thisDesc = new short[descCount][];
      for (int j = 0; j < descCount; j++) {
        System.out.println("");
        thisDesc[j] = new short[] {dataInputStream.readShort(), dataInputStream.
                           readShort(),
                           dataInputStream.readShort()};
      }
      result[i] = thisDesc;
    }
    return result;
  }

  public static void loadData() {
    InputStream inputStream = null;
    try {
      //bin/flyer.bin
      inputStream = MIDPHelper.b(
            "".getClass(), "/bin/flyer.bin");
      DataInputStream dataIn = new DataInputStream(inputStream);

      tableA = readThreeShortTable(dataIn);
      tableB = readAngleTable(dataIn);
      tableC = readFiveShortTable(dataIn);
      byteTable = readByteBlocks(dataIn);
      tableD = readThreeShortTableLogged(dataIn);
    }
    catch (Exception ex) {
      // Failures are only printed; callers get no signal and must cope with tables that were not
      // assigned.
      ex.printStackTrace();
    }
    finally {
      // The stream is null if opening failed, so it is checked before close. A failure during
      // close is ignored.
      if (inputStream != null) {
        try {
          inputStream.close();
        }
        catch (IOException ex) {
        }
      }
    }
  }

  private static short[][][] readThreeShortTable(DataInputStream dataInputStream) throws
      IOException {
    short animCount = dataInputStream.readShort();
    short[][][] result = new short[animCount][][];
    for (int i = 0; i < animCount; i++) {
      short stepCount = dataInputStream.readShort();
      short[][] thisPoints = new short[stepCount][];
      for (int s = 0; s < stepCount; s++) {
        thisPoints[s] = new short[] {dataInputStream.readShort(), dataInputStream.
                           readShort(),
                           dataInputStream.readShort()};
      }
      result[i] = thisPoints;
    }
    return result;
  }

  /**
   * Entries are fourteen shorts. The fifth is read as degrees and rewritten before the rest of the
   * entry is read.
   */
  private static short[][][] readAngleTable(DataInputStream dataInputStream) throws
      IOException {
    short angleCount = dataInputStream.readShort();
    short[][][] result = new short[angleCount][][];
    for (int a = 0; a < angleCount; a++) {
      short flyerCount = dataInputStream.readShort();
      short[][] thisFlyer = new short[flyerCount][];
      for (int f = 0; f < flyerCount; f++) {
        short[] flyerData = new short[14];
        flyerData[0] = dataInputStream.readShort();
        flyerData[1] = dataInputStream.readShort();
        flyerData[2] = dataInputStream.readShort();
        flyerData[3] = dataInputStream.readShort();
        flyerData[4] = dataInputStream.readShort();
        // degrees are converted to a 256-step angle
        if (flyerData[4] < 0) {
          // A negative angle is moved up by 360 once, so -90 becomes 270.
          flyerData[4] = (short) (flyerData[4] + 360);
        }
        // Integer division maps degrees onto 256 steps and reverses direction: 90 gives 256 - 64 =
        // 192, 270 gives 256 - 192 = 64, and 0 gives 256, one past 255.
        flyerData[4] = (short) (256 - (flyerData[4] * 256 / 360));
        flyerData[5] = dataInputStream.readShort();
        flyerData[6] = dataInputStream.readShort();
        flyerData[7] = dataInputStream.readShort();
        flyerData[8] = dataInputStream.readShort();
        flyerData[9] = dataInputStream.readShort();
        flyerData[10] = dataInputStream.readShort();
        flyerData[11] = dataInputStream.readShort();
        flyerData[12] = dataInputStream.readShort();
        flyerData[13] = dataInputStream.readShort();
        thisFlyer[f] = flyerData;
      }
      result[a] = thisFlyer;
    }
    return result;
  }


}
