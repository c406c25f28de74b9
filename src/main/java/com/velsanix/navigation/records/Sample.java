// FlatBuffers table (schema: table Sample { minor:int; major:int; mac:string; rss:int; }), in flatc's Java layout

package com.velsanix.navigation.records;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public final class Sample extends Table {
  /**
   * Points this accessor at the table that starts at _i in _bb. __assign returns this, so one
   * object can be reused for many tables.
   */
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public Sample __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Each getter looks up its field by vtable slot: 4, 6, 8 and 10 for fields 0 to 3. An offset of
   * 0 means the field was not stored, so the default 0 is returned, or null for mac.
   */
  public int minor() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int major() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * The field holds a relative offset that __string follows to the string data stored elsewhere in
   * the buffer.
   */
  public String mac() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public int rss() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  /**
   * macOffset must come from builder.createString before this call, because a string can't be
   * written while a table is open.
   */
  public static int createSample(FlatBufferBuilder builder,
      int minor,
      int major,
      int macOffset,
      int rss) {
    builder.startTable(4);
    // Add order does not move the fields, since each slot comes from the index passed to addInt or
    // addOffset.
    Sample.addRss(builder, rss);
    Sample.addMac(builder, macOffset);
    Sample.addMajor(builder, major);
    Sample.addMinor(builder, minor);
    return Sample.endSample(builder);
  }

  /**
   * A value equal to the default 0 is not stored unless the builder forces defaults, so a zero rss
   * reads back through the default branch.
   */
  public static void addMinor(FlatBufferBuilder builder, int minor) { builder.addInt(0, minor, 0); }
  public static void addMajor(FlatBufferBuilder builder, int major) { builder.addInt(1, major, 0); }
  public static void addMac(FlatBufferBuilder builder, int macOffset) { builder.addOffset(2, macOffset, 0); }
  public static void addRss(FlatBufferBuilder builder, int rss) { builder.addInt(3, rss, 0); }
  public static int endSample(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
