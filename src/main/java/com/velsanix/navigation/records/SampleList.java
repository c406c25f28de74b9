// FlatBuffers table (schema: table SampleList { timestamp:long; type:int; items:[Sample]; } root_type SampleList;), in flatc's Java layout

package com.velsanix.navigation.records;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class SampleList extends Table {
  /**
   * The 4 bytes at the buffer position hold the root table's offset, which is added to the
   * position. The call also switches the caller's ByteBuffer to little-endian.
   */
  public static SampleList getRootAsSampleList(ByteBuffer _bb) { return getRootAsSampleList(_bb, new SampleList()); }
  public static SampleList getRootAsSampleList(ByteBuffer _bb, SampleList obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public SampleList __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * timestamp, type and items sit in vtable slots 4, 6 and 8. An unstored scalar reads as 0.
   */
  public long timestamp() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public int type() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public Sample items(int j) { return items(new Sample(), j); }
  /**
   * __vector gives the start of the items vector, and each 4-byte element is a relative offset
   * that __indirect turns into the Sample's position. j is not bounds-checked, so it must stay
   * below itemsLength(). Returns null when there is no vector.
   */
  public Sample items(Sample obj, int j) { int o = __offset(8); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  /**
   * Returns 0 when no items vector was written, so a loop over items does nothing.
   */
  public int itemsLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }

  /**
   * itemsOffset must come from createItemsVector, built before this call, because tables can't
   * nest while one is open.
   */
  public static int createSampleList(FlatBufferBuilder builder,
      long timestamp,
      int type,
      int itemsOffset) {
    builder.startTable(3);
    // The 8-byte timestamp goes in before the 4-byte fields, which keeps alignment padding small.
    SampleList.addTimestamp(builder, timestamp);
    SampleList.addItems(builder, itemsOffset);
    SampleList.addType(builder, type);
    return SampleList.endSampleList(builder);
  }

  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(0, timestamp, 0L); }
  public static void addType(FlatBufferBuilder builder, int type) { builder.addInt(1, type, 0); }
  public static void addItems(FlatBufferBuilder builder, int itemsOffset) { builder.addOffset(2, itemsOffset, 0); }
  /**
   * Elements are pushed from last to first because the builder writes back to front. With offsets
   * [a, b, c], items(0) reads a. Each element is 4 bytes with 4-byte alignment.
   */
  public static int createItemsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endSampleList(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
  /**
   * Writes the root offset that getRootAsSampleList reads back. Pass the offset returned by
   * createSampleList, once, as the last step of the build.
   */
  public static void finish(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
