// FlatBuffers table (schema: table SensorSampleTable { timestamp:long; vector:SensorVectorTable; }), in flatc's Java layout

package com.velsanix.navigation.sensordata;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public final class SensorSampleTable extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  /**
   * Has no one-call create helper: build with startSensorSampleTable, addTimestamp, addVector and
   * endSensorSampleTable. The vector table must be created before starting, since tables can't
   * nest while open.
   */
  public SensorSampleTable __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public long timestamp() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public SensorVectorTable vector() { return vector(new SensorVectorTable()); }
  /**
   * Slot 6 holds a relative offset to a nested SensorVectorTable, followed with __indirect.
   * Returns null when no vector was added.
   */
  public SensorVectorTable vector(SensorVectorTable obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }

  /**
   * Reserves two field slots: timestamp at index 0 and vector at index 1.
   */
  public static void startSensorSampleTable(FlatBufferBuilder builder) { builder.startTable(2); }
  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(0, timestamp, 0L); }
  public static void addVector(FlatBufferBuilder builder, int vectorOffset) { builder.addOffset(1, vectorOffset, 0); }
  /**
   * The returned offset is what goes into the int array given to
   * SensorSampleBatch.createSamplesVector.
   */
  public static int endSensorSampleTable(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
