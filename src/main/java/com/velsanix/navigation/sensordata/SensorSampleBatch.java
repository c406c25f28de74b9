// FlatBuffers table (schema: table SensorSampleBatch { timestamp:long; type:int; samples:[SensorSampleTable]; } root_type SensorSampleBatch;), in flatc's Java layout

package com.velsanix.navigation.sensordata;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class SensorSampleBatch extends Table {
  /**
   * Reads the root offset from the 4 bytes at the buffer position and sets the caller's ByteBuffer
   * to little-endian. The obj variant reuses an existing accessor instead of allocating one.
   */
  public static SensorSampleBatch getRootAsSensorSampleBatch(ByteBuffer _bb) { return getRootAsSensorSampleBatch(_bb, new SensorSampleBatch()); }
  public static SensorSampleBatch getRootAsSensorSampleBatch(ByteBuffer _bb, SensorSampleBatch obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public SensorSampleBatch __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Slots 4, 6 and 8 hold timestamp, type and the samples vector. A field left out of the buffer
   * reads as 0 or 0L.
   */
  public long timestamp() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public int type() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public SensorSampleTable samples(int j) { return samples(new SensorSampleTable(), j); }
  /**
   * __indirect follows element j's relative offset, 4 bytes apart from the vector start, to its
   * SensorSampleTable. With no vector this returns null, and j beyond samplesLength() is not
   * checked.
   */
  public SensorSampleTable samples(SensorSampleTable obj, int j) { int o = __offset(8); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int samplesLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }

  /**
   * samplesOffset must already exist, from createSamplesVector, and every sample table must be
   * finished before the vector is made, since nothing can be built while this table is open.
   */
  public static int createSensorSampleBatch(FlatBufferBuilder builder,
      long timestamp,
      int type,
      int samplesOffset) {
    builder.startTable(3);
    // The long timestamp is added first so the 8-byte value is placed before the 4-byte offset and
    // int, which avoids padding between them.
    SensorSampleBatch.addTimestamp(builder, timestamp);
    SensorSampleBatch.addSamples(builder, samplesOffset);
    SensorSampleBatch.addType(builder, type);
    return SensorSampleBatch.endSensorSampleBatch(builder);
  }

  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(0, timestamp, 0L); }
  public static void addType(FlatBufferBuilder builder, int type) { builder.addInt(1, type, 0); }
  /**
   * The int stored here is an offset to the vector, not a count. Passing 0, the default, leaves
   * the field out, so samplesLength() reads 0.
   */
  public static void addSamples(FlatBufferBuilder builder, int samplesOffset) { builder.addOffset(2, samplesOffset, 0); }
  /**
   * Pushes the offsets in reverse because the builder fills the buffer from its end. For data [s0,
   * s1], s1 goes in first and samples(0) returns s0.
   */
  public static int createSamplesVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endSensorSampleBatch(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
  /**
   * Records the root offset that getRootAsSensorSampleBatch expects. It must be the final step,
   * after createSensorSampleBatch returns.
   */
  public static void finish(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
