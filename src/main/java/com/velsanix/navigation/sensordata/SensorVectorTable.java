// FlatBuffers table (schema: table SensorVectorTable { x:float; y:float; z:float; }), in flatc's Java layout

package com.velsanix.navigation.sensordata;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public final class SensorVectorTable extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public SensorVectorTable __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * x, y and z use slots 4, 6 and 8. A component that was not stored reads as 0.0f.
   */
  public float x() { int o = __offset(4); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float y() { int o = __offset(6); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float z() { int o = __offset(8); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }

  /**
   * Must be called while no other table is open. The returned offset is what
   * SensorSampleTable.addVector takes.
   */
  public static int createSensorVectorTable(FlatBufferBuilder builder,
      float x,
      float y,
      float z) {
    builder.startTable(3);
    // Components are added z, y, x, but each lands in the slot given by its index, so the order
    // does not change what the getters read.
    SensorVectorTable.addZ(builder, z);
    SensorVectorTable.addY(builder, y);
    SensorVectorTable.addX(builder, x);
    return SensorVectorTable.endSensorVectorTable(builder);
  }

  /**
   * A component equal to 0.0f is skipped unless defaults are forced, and reads back as 0.0f
   * through the default branch.
   */
  public static void addX(FlatBufferBuilder builder, float x) { builder.addFloat(0, x, 0.0f); }
  public static void addY(FlatBufferBuilder builder, float y) { builder.addFloat(1, y, 0.0f); }
  public static void addZ(FlatBufferBuilder builder, float z) { builder.addFloat(2, z, 0.0f); }
  public static int endSensorVectorTable(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
