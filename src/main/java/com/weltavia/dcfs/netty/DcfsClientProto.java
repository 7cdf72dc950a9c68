/*
 * Defines two protobuf messages and two enums in the netty proto package, plus the file descriptor
 * behind their reflection. ResizeResource carries an update direction, a memory amount and a core
 * count. ClientMsg carries a message kind, an optional timestamp, container and task identifiers,
 * and a one-of slot that holds either a TaskState number or a nested ResizeResource. Bytes become
 * messages through each class's static PARSER, which runs a tag-switch constructor, and messages
 * become bytes through writeTo and getSerializedSize, which skip proto3 default values. Builders
 * hold mutable field copies and produce immutable messages, and the static block at the end must
 * run before any descriptor-based access.
 */
package com.weltavia.dcfs.netty;

import shaded.com.google.protobuf.AbstractMessageLite;
import shaded.com.google.protobuf.Timestamp;
import shaded.com.google.protobuf.TimestampOrBuilder;

public final class DcfsClientProto {
  /**
   * Private so the outer class serves only as a holder for the nested types and the static
   * descriptor state.
   */
  private DcfsClientProto() {}
  /**
   * The file declares no extensions, so there is nothing to add to the registry and the body stays
   * empty.
   */
  public static void registerAllExtensions(shaded.com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Widens the full registry to its lite base type and delegates, so both overloads register the
   * same set of extensions, which is none.
   */
  public static void registerAllExtensions(
      shaded.com.google.protobuf.ExtensionRegistry registry) {
    // The cast selects the lite overload; without it the call would resolve to this same method
    // and recurse without end.
    registerAllExtensions(
        (shaded.com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Read-only view shared by ResizeResource and its Builder, so callers can read the three fields
   * from either one without building a message first.
   */
  public interface ResizeResourceOrBuilder extends
      // @@protoc_insertion_point(interface_extends:netty.ResizeResource)
      shaded.com.google.protobuf.MessageOrBuilder {

    /**
     * <code>.netty.UpdateType updateType = 1;</code>
     * @return The enum numeric value on the wire for updateType.
     */
    int getUpdateTypeValue();
    /**
     * <code>.netty.UpdateType updateType = 1;</code>
     * @return The updateType.
     */
    UpdateType getUpdateType();

    /**
     * <code>int64 memory = 2;</code>
     * @return The memory.
     */
    long getMemory();

    /**
     * <code>int32 vcore = 3;</code>
     * @return The vcore.
     */
    int getVcore();
  }
  /**
   * <p>Protobuf type {@code netty.ResizeResource}</p>
   */
  public  static final class ResizeResource extends
      shaded.com.google.protobuf.GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:netty.ResizeResource)
      ResizeResourceOrBuilder {
  /**
   * ResizeResource is immutable once constructed: its fields are assigned only by the parsing
   * constructor or by Builder.buildPartial, which lets the size and hash caches below stay valid.
   */
  private static final long serialVersionUID = 0L;
    // Use ResizeResource.newBuilder() to construct.
    private ResizeResource(shaded.com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Used for DEFAULT_INSTANCE and as the first step of parsing; updateType_ 0 is INCREASE, and
     * memory_ and vcore_ keep the Java default of 0, matching the proto3 defaults.
     */
    private ResizeResource() {
      updateType_ = 0;
    }

    /**
     * Returns a fresh empty message for the protobuf runtime to fill; the parameter is not read.
     */
    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      return new ResizeResource();
    }

    @Override
    public final shaded.com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads fields one tag at a time until end of input; each tag is the field number shifted left
     * by three bits, or-ed with the wire type. Fields may arrive in any order, and a repeated
     * scalar field keeps its last value.
     */
    private ResizeResource(
        shaded.com.google.protobuf.CodedInputStream input,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      this();
      // The registry is required even though this message has no extensions, because the
      // unknown-field handling below passes it on.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      shaded.com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          shaded.com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 when the input or the current length limit is used up, which the
          // case 0 branch turns into the end of the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 8 is field 1 with wire type 0 (1 << 3 | 0). The raw number is stored without
            // checking it against UpdateType, so a number such as 7 survives a parse-and-write
            // round trip and reads back as UNRECOGNIZED.
            case 8: {
              int rawValue = input.readEnum();

              updateType_ = rawValue;
              break;
            }
            // Tag 16 is field 2 as a varint (2 << 3 | 0); readInt64 accepts negative values as
            // well.
            case 16: {

              memory_ = input.readInt64();
              break;
            }
            // Tag 24 is field 3 as a varint (3 << 3 | 0).
            case 24: {

              vcore_ = input.readInt32();
              break;
            }
            // Tags for other field numbers are saved into unknownFields so they are written back
            // out unchanged; parseUnknownField returns false on an end-group tag, which stops the
            // loop.
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (shaded.com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the half-filled message so a caller can still reach the fields read before the
        // error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped in the protocol exception type, so callers of this
        // constructor only see InvalidProtocolBufferException.
        throw new shaded.com.google.protobuf.InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even the partial message attached to an
        // exception has its unknown fields frozen into an immutable set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final shaded.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return DcfsClientProto.internal_static_netty_ResizeResource_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DcfsClientProto.internal_static_netty_ResizeResource_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DcfsClientProto.ResizeResource.class, Builder.class);
    }

    /**
     * Field number constants, also used as inputs to hashCode; field 1 produces the wire tag 8
     * seen in the parser.
     */
    public static final int UPDATETYPE_FIELD_NUMBER = 1;
    private int updateType_;
    /**
     * <code>.netty.UpdateType updateType = 1;</code>
     * @return The enum numeric value on the wire for updateType.
     */
    @Override
    public int getUpdateTypeValue() {
      return updateType_;
    }
    /**
     * <code>.netty.UpdateType updateType = 1;</code>
     * @return The updateType.
     */
    @Override
    public UpdateType getUpdateType() {
      // valueOf returns null for numbers outside 0..1, and that null becomes UNRECOGNIZED; for a
      // raw value of 7 this returns UNRECOGNIZED while getUpdateTypeValue returns 7.
      @SuppressWarnings("deprecation")
      UpdateType result = UpdateType.valueOf(updateType_);
      return result == null ? UpdateType.UNRECOGNIZED : result;
    }

    public static final int MEMORY_FIELD_NUMBER = 2;
    private long memory_;
    /**
     * <code>int64 memory = 2;</code>
     * @return The memory.
     */
    @Override
    public long getMemory() {
      return memory_;
    }

    public static final int VCORE_FIELD_NUMBER = 3;
    private int vcore_;
    /**
     * <code>int32 vcore = 3;</code>
     * @return The vcore.
     */
    @Override
    public int getVcore() {
      return vcore_;
    }

    /**
     * Cache of isInitialized: -1 means not yet checked, 1 true, 0 false. This message has no
     * required fields, so the check always stores 1.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(shaded.com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Proto3 omits fields equal to their default, so INCREASE (number 0), a memory of 0 and a
      // vcore of 0 produce no bytes; a message with only INCREASE set serializes to the same bytes
      // as an empty one.
      if (updateType_ != UpdateType.INCREASE.getNumber()) {
        output.writeEnum(1, updateType_);
      }
      if (memory_ != 0L) {
        output.writeInt64(2, memory_);
      }
      if (vcore_ != 0) {
        output.writeInt32(3, vcore_);
      }
      // Unknown fields go last so data from fields this class does not know survives a parse and
      // write.
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // memoizedSize is -1 until the first call; caching is sound because the fields cannot change
      // after construction.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // The skip conditions must match writeTo exactly or the computed size will not match the
      // bytes written. Example: DECREASE, memory 1024, vcore 4 gives 2 + 3 + 2 = 7 bytes, since
      // 1024 needs an 11-bit, two-byte varint after its one-byte tag.
      if (updateType_ != UpdateType.INCREASE.getNumber()) {
        size += shaded.com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, updateType_);
      }
      if (memory_ != 0L) {
        size += shaded.com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, memory_);
      }
      if (vcore_ != 0) {
        size += shaded.com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, vcore_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      // Same reference means equal, with no field comparison needed.
      if (obj == this) {
       return true;
      }
      // A non-ResizeResource argument falls back to the base class comparison instead of failing
      // the cast below.
      if (!(obj instanceof DcfsClientProto.ResizeResource)) {
        return super.equals(obj);
      }
      DcfsClientProto.ResizeResource other = (DcfsClientProto.ResizeResource) obj;

      // Compares the raw enum numbers, so two different unrecognized numbers are unequal even
      // though both read as UNRECOGNIZED.
      if (updateType_ != other.updateType_) return false;
      if (getMemory()
          != other.getMemory()) return false;
      if (getVcore()
          != other.getVcore()) return false;
      // Unknown fields count too: two messages with the same three fields but different unknown
      // data are not equal.
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // 0 marks the hash as not computed; a hash that truly comes out as 0 is simply recomputed on
      // each call with the same result.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Mixes in the descriptor, then each field's number and value, then the unknown fields;
      // every field that equals compares must feed in here, so equal messages hash the same.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + UPDATETYPE_FIELD_NUMBER;
      hash = (53 * hash) + updateType_;
      hash = (37 * hash) + MEMORY_FIELD_NUMBER;
      // Internal.hashLong folds the 64-bit memory value into an int so both halves affect the
      // hash.
      hash = (53 * hash) + shaded.com.google.protobuf.Internal.hashLong(
          getMemory());
      hash = (37 * hash) + VCORE_FIELD_NUMBER;
      hash = (53 * hash) + getVcore();
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * All parseFrom overloads hand off to PARSER; the in-memory forms report bad data as
     * InvalidProtocolBufferException, while the stream forms below go through parseWithIOException
     * so plain I/O errors surface as IOException.
     */
    public static DcfsClientProto.ResizeResource parseFrom(
        java.nio.ByteBuffer data)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DcfsClientProto.ResizeResource parseFrom(
        java.nio.ByteBuffer data,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DcfsClientProto.ResizeResource parseFrom(
        shaded.com.google.protobuf.ByteString data)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DcfsClientProto.ResizeResource parseFrom(
        shaded.com.google.protobuf.ByteString data,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DcfsClientProto.ResizeResource parseFrom(byte[] data)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DcfsClientProto.ResizeResource parseFrom(
        byte[] data,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DcfsClientProto.ResizeResource parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DcfsClientProto.ResizeResource parseFrom(
        java.io.InputStream input,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from one stream.
     */
    public static DcfsClientProto.ResizeResource parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static DcfsClientProto.ResizeResource parseDelimitedFrom(
        java.io.InputStream input,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static DcfsClientProto.ResizeResource parseFrom(
        shaded.com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DcfsClientProto.ResizeResource parseFrom(
        shaded.com.google.protobuf.CodedInputStream input,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * toBuilder on the default instance takes the short path and returns an empty Builder.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(DcfsClientProto.ResizeResource prototype) {
      // The prototype is copied by merging, so only its non-default fields are set on the new
      // builder.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // The default instance has no non-default fields, so merging it would be wasted work.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * A builder created with a parent reports its changes to that parent, which keeps an enclosing
     * builder's cached state in step when this one is nested inside it.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * <p>Protobuf type {@code netty.ResizeResource}</p>
     */
    public static final class Builder extends
        shaded.com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:netty.ResizeResource)
        DcfsClientProto.ResizeResourceOrBuilder {
      public static final shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return DcfsClientProto.internal_static_netty_ResizeResource_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return DcfsClientProto.internal_static_netty_ResizeResource_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                DcfsClientProto.ResizeResource.class, DcfsClientProto.ResizeResource.Builder.class);
      }

      // Construct using DcfsClientProto.ResizeResource.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (shaded.com.google.protobuf.GeneratedMessageV3
                .alwaysUseFieldBuilders) {
        }
      }
      /**
       * Resets each field to its proto3 default; super.clear resets the state held by the base
       * builder.
       */
      @Override
      public Builder clear() {
        super.clear();
        updateType_ = 0;

        memory_ = 0L;

        vcore_ = 0;

        return this;
      }

      @Override
      public shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return DcfsClientProto.internal_static_netty_ResizeResource_descriptor;
      }

      @Override
      public DcfsClientProto.ResizeResource getDefaultInstanceForType() {
        return DcfsClientProto.ResizeResource.getDefaultInstance();
      }

      /**
       * build only differs from buildPartial by the isInitialized check, which never fails here
       * since the message has no required fields.
       */
      @Override
      public DcfsClientProto.ResizeResource build() {
        DcfsClientProto.ResizeResource result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public DcfsClientProto.ResizeResource buildPartial() {
        // buildPartial copies the three primitive fields into a new message, so later setter calls
        // on this builder do not affect messages already built.
        DcfsClientProto.ResizeResource result = new DcfsClientProto.ResizeResource(this);
        result.updateType_ = updateType_;
        result.memory_ = memory_;
        result.vcore_ = vcore_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder setField(
          shaded.com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          shaded.com.google.protobuf.Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          shaded.com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          shaded.com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          shaded.com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      /**
       * A ResizeResource argument takes the field-by-field merge below; any other message type
       * goes to the base class's descriptor-based merge.
       */
      @Override
      public Builder mergeFrom(shaded.com.google.protobuf.Message other) {
        if (other instanceof DcfsClientProto.ResizeResource) {
          return mergeFrom((DcfsClientProto.ResizeResource)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Only non-default fields of other overwrite this builder, so merging can never reset a
       * field to 0. Example: this builder has memory 512 and vcore 2; merging memory 0 and vcore 8
       * gives memory 512 and vcore 8.
       */
      public Builder mergeFrom(DcfsClientProto.ResizeResource other) {
        // The default instance has nothing to merge, and returning early also skips onChanged.
        if (other == DcfsClientProto.ResizeResource.getDefaultInstance()) return this;
        if (other.updateType_ != 0) {
          setUpdateTypeValue(other.getUpdateTypeValue());
        }
        if (other.getMemory() != 0L) {
          setMemory(other.getMemory());
        }
        if (other.getVcore() != 0) {
          setVcore(other.getVcore());
        }
        // Unknown fields from other are added to the ones this builder already holds.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses a whole message and merges it in; on a parse error the partial message is merged in
       * the finally block before the exception is rethrown, so the builder may hold some fields
       * from the bad input.
       */
      @Override
      public Builder mergeFrom(
          shaded.com.google.protobuf.CodedInputStream input,
          shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        DcfsClientProto.ResizeResource parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (DcfsClientProto.ResizeResource) e.getUnfinishedMessage();
          // unwrapIOException rethrows the underlying IOException when the parse error was caused
          // by one, otherwise the protocol exception itself.
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Builder fields mirror the message's fields and start at the same defaults.
       */
      private int updateType_ = 0;
      /**
       * <code>.netty.UpdateType updateType = 1;</code>
       * @return The enum numeric value on the wire for updateType.
       */
      @Override
      public int getUpdateTypeValue() {
        return updateType_;
      }
      /**
       * <code>.netty.UpdateType updateType = 1;</code>
       * @param value The enum numeric value on the wire for updateType to set.
       * @return This builder for chaining.
       */
      public Builder setUpdateTypeValue(int value) {
        
        // The raw number is not checked, so any int is accepted and reads back as UNRECOGNIZED if
        // it is not 0 or 1.
        updateType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>.netty.UpdateType updateType = 1;</code>
       * @return The updateType.
       */
      @Override
      public UpdateType getUpdateType() {
        @SuppressWarnings("deprecation")
        UpdateType result = UpdateType.valueOf(updateType_);
        return result == null ? UpdateType.UNRECOGNIZED : result;
      }
      /**
       * <code>.netty.UpdateType updateType = 1;</code>
       * @param value The updateType to set.
       * @return This builder for chaining.
       */
      public Builder setUpdateType(UpdateType value) {
        // A null enum is rejected; passing UNRECOGNIZED fails too, at getNumber on the next step,
        // since that constant has no wire number.
        if (value == null) {
          throw new NullPointerException();
        }
        
        updateType_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>.netty.UpdateType updateType = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearUpdateType() {
        
        // 0 is INCREASE, the proto3 default, so a cleared field is not written.
        updateType_ = 0;
        onChanged();
        return this;
      }

      private long memory_ ;
      /**
       * <code>int64 memory = 2;</code>
       * @return The memory.
       */
      @Override
      public long getMemory() {
        return memory_;
      }
      /**
       * <code>int64 memory = 2;</code>
       * @param value The memory to set.
       * @return This builder for chaining.
       */
      public Builder setMemory(long value) {
        
        // Any long is accepted; a negative value takes the full ten bytes as a varint on the wire.
        memory_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>int64 memory = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearMemory() {
        
        memory_ = 0L;
        onChanged();
        return this;
      }

      private int vcore_ ;
      /**
       * <code>int32 vcore = 3;</code>
       * @return The vcore.
       */
      @Override
      public int getVcore() {
        return vcore_;
      }
      /**
       * <code>int32 vcore = 3;</code>
       * @param value The vcore to set.
       * @return This builder for chaining.
       */
      public Builder setVcore(int value) {
        
        // Negative values are accepted and, being sign-extended to 64 bits, also take ten varint
        // bytes on the wire.
        vcore_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>int32 vcore = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearVcore() {
        
        vcore_ = 0;
        onChanged();
        return this;
      }
      @Override
      public final Builder setUnknownFields(
          final shaded.com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final shaded.com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:netty.ResizeResource)
    }

    // @@protoc_insertion_point(class_scope:netty.ResizeResource)
    private static final DcfsClientProto.ResizeResource DEFAULT_INSTANCE;
    static {
      // The shared all-default instance, returned wherever an unset ResizeResource is read, for
      // example by ClientMsg.getResizeResource.
      DEFAULT_INSTANCE = new DcfsClientProto.ResizeResource();
    }

    public static DcfsClientProto.ResizeResource getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Every parse entry point ends up in this parser's parsePartialFrom, which runs the
     * tag-reading constructor; AbstractParser supplies the byte-array, buffer and stream overloads
     * on top of it.
     */
    private static final shaded.com.google.protobuf.Parser<ResizeResource>
        PARSER = new shaded.com.google.protobuf.AbstractParser<ResizeResource>() {
      @Override
      public ResizeResource parsePartialFrom(
          shaded.com.google.protobuf.CodedInputStream input,
          shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws shaded.com.google.protobuf.InvalidProtocolBufferException {
        return new ResizeResource(input, extensionRegistry);
      }
    };

    public static shaded.com.google.protobuf.Parser<ResizeResource> parser() {
      return PARSER;
    }

    @Override
    public shaded.com.google.protobuf.Parser<ResizeResource> getParserForType() {
      return PARSER;
    }

    @Override
    public DcfsClientProto.ResizeResource getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read-only view of ClientMsg shared by the message and its Builder.
   */
  public interface ClientMsgOrBuilder extends
      // @@protoc_insertion_point(interface_extends:netty.ClientMsg)
      shaded.com.google.protobuf.MessageOrBuilder {

    /**
     * <code>.netty.ClientMsg.msgType type = 1;</code>
     * @return The enum numeric value on the wire for type.
     */
    int getTypeValue();
    /**
     * <code>.netty.ClientMsg.msgType type = 1;</code>
     * @return The type.
     */
    ClientMsg.msgType getType();

    /**
     * <code>.google.protobuf.Timestamp time = 2;</code>
     * @return Whether the time field is set.
     */
    boolean hasTime();
    /**
     * <code>.google.protobuf.Timestamp time = 2;</code>
     * @return The time.
     */
    Timestamp getTime();
    /**
     * <code>.google.protobuf.Timestamp time = 2;</code>
     */
    TimestampOrBuilder getTimeOrBuilder();

    /**
     * <code>string containerId = 3;</code>
     * @return The containerId.
     */
    String getContainerId();
    /**
     * <code>string containerId = 3;</code>
     * @return The bytes for containerId.
     */
    shaded.com.google.protobuf.ByteString
        getContainerIdBytes();

    /**
     * <code>string taskId = 4;</code>
     * @return The taskId.
     */
    String getTaskId();
    /**
     * <code>string taskId = 4;</code>
     * @return The bytes for taskId.
     */
    shaded.com.google.protobuf.ByteString
        getTaskIdBytes();

    /**
     * <code>.netty.TaskState taskStatus = 5;</code>
     * @return Whether the taskStatus field is set.
     */
    boolean hasTaskStatus();
    /**
     * <code>.netty.TaskState taskStatus = 5;</code>
     * @return The enum numeric value on the wire for taskStatus.
     */
    int getTaskStatusValue();
    /**
     * <code>.netty.TaskState taskStatus = 5;</code>
     * @return The taskStatus.
     */
    TaskState getTaskStatus();

    /**
     * <code>.netty.ResizeResource resizeResource = 6;</code>
     * @return Whether the resizeResource field is set.
     */
    boolean hasResizeResource();
    /**
     * <code>.netty.ResizeResource resizeResource = 6;</code>
     * @return The resizeResource.
     */
    ResizeResource getResizeResource();
    /**
     * <code>.netty.ResizeResource resizeResource = 6;</code>
     */
    ResizeResourceOrBuilder getResizeResourceOrBuilder();

    /**
     * Reports which member of the data one-of, taskStatus or resizeResource, is set, if either.
     */
    public ClientMsg.DataCase getDataCase();
  }
  /**
   * <p>Protobuf type {@code netty.ClientMsg}</p>
   */
  public  static final class ClientMsg extends
      shaded.com.google.protobuf.GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:netty.ClientMsg)
      ClientMsgOrBuilder {
  /**
   * ClientMsg is immutable once constructed; the data one-of is kept as dataCase_ plus data_,
   * where data_ holds a boxed Integer for taskStatus (case 5) or a ResizeResource (case 6).
   */
  private static final long serialVersionUID = 0L;
    // Use ClientMsg.newBuilder() to construct.
    private ClientMsg(shaded.com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Strings start empty and time_ null means no timestamp; dataCase_ starts at 0, so no one-of
     * member is set.
     */
    private ClientMsg() {
      type_ = 0;
      containerId_ = "";
      taskId_ = "";
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      return new ClientMsg();
    }

    @Override
    public final shaded.com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Tag-reading constructor for ClientMsg; the loop, unknown-field handling and error handling
     * work as in ResizeResource's parsing constructor.
     */
    private ClientMsg(
        shaded.com.google.protobuf.CodedInputStream input,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      shaded.com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          shaded.com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 8 is field 1 as a varint; the raw type number is kept even if msgType has no
            // constant for it.
            case 8: {
              int rawValue = input.readEnum();

              type_ = rawValue;
              break;
            }
            // Tag 18 is field 2 with wire type 2, length-delimited (2 << 3 | 2). When the
            // timestamp occurs twice in the input, the second is merged into the first instead of
            // replacing it.
            case 18: {
              shaded.com.google.protobuf.Timestamp.Builder subBuilder = null;
              if (time_ != null) {
                subBuilder = time_.toBuilder();
              }
              time_ = input.readMessage(shaded.com.google.protobuf.Timestamp.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(time_);
                time_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 26 is field 3, length-delimited; readStringRequireUtf8 throws on bytes that are
            // not valid UTF-8, as proto3 string fields require.
            case 26: {
              String s = input.readStringRequireUtf8();

              containerId_ = s;
              break;
            }
            // Tag 34 is field 4, read the same way as containerId.
            case 34: {
              String s = input.readStringRequireUtf8();

              taskId_ = s;
              break;
            }
            // Tag 40 is field 5 as a varint; setting case 5 discards any resizeResource read
            // earlier, since the one-of keeps only the last member seen.
            case 40: {
              int rawValue = input.readEnum();
              dataCase_ = 5;
              data_ = rawValue;
              break;
            }
            // Tag 50 is field 6, length-delimited. A second resizeResource is merged into an
            // earlier one, but if taskStatus came before it, subBuilder stays null and the nested
            // message simply replaces it.
            case 50: {
              DcfsClientProto.ResizeResource.Builder subBuilder = null;
              if (dataCase_ == 6) {
                subBuilder = ((DcfsClientProto.ResizeResource) data_).toBuilder();
              }
              data_ =
                  input.readMessage(DcfsClientProto.ResizeResource.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom((DcfsClientProto.ResizeResource) data_);
                data_ = subBuilder.buildPartial();
              }
              // The case is set only after the read, so the check at the top of this branch still
              // sees the member that was set before.
              dataCase_ = 6;
              break;
            }
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (shaded.com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new shaded.com.google.protobuf.InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final shaded.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return DcfsClientProto.internal_static_netty_ClientMsg_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DcfsClientProto.internal_static_netty_ClientMsg_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DcfsClientProto.ClientMsg.class, Builder.class);
    }

    /**
     * Protobuf enum {@code netty.ClientMsg.msgType}
     */
    public enum msgType
        implements shaded.com.google.protobuf.ProtocolMessageEnum {
      /**
       * <code>CHANNEL_ACTIVE = 0;</code>
       */
      CHANNEL_ACTIVE(0),
      /**
       * <code>RESPONSE_HEARTBEAT = 1;</code>
       */
      RESPONSE_HEARTBEAT(1),
      /**
       * <code>SEND_TASK_STATE = 2;</code>
       */
      SEND_TASK_STATE(2),
      /**
       * <code>REQUEST_CONTAINER_RESIZE = 3;</code>
       */
      REQUEST_CONTAINER_RESIZE(3),
      /**
       * Stands for any wire number not listed above; its -1 is never written, because getNumber
       * throws for it.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <code>CHANNEL_ACTIVE = 0;</code>
       */
      public static final int CHANNEL_ACTIVE_VALUE = 0;
      /**
       * <code>RESPONSE_HEARTBEAT = 1;</code>
       */
      public static final int RESPONSE_HEARTBEAT_VALUE = 1;
      /**
       * <code>SEND_TASK_STATE = 2;</code>
       */
      public static final int SEND_TASK_STATE_VALUE = 2;
      /**
       * <code>REQUEST_CONTAINER_RESIZE = 3;</code>
       */
      public static final int REQUEST_CONTAINER_RESIZE_VALUE = 3;


      /**
       * Throws for UNRECOGNIZED, which is why setType cannot store that constant.
       */
      public final int getNumber() {
        if (this == UNRECOGNIZED) {
          throw new IllegalArgumentException(
              "Can't get the number of an unknown enum value.");
        }
        return value;
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static msgType valueOf(int value) {
        // Same lookup as forNumber, kept as a second name for it.
        return forNumber(value);
      }

      /**
       * @param value The numeric wire value of the corresponding enum entry.
       * @return The enum associated with the given numeric wire value.
       */
      public static msgType forNumber(int value) {
        // Returns null for numbers outside 0..3; callers such as getType turn that null into
        // UNRECOGNIZED.
        switch (value) {
          case 0: return CHANNEL_ACTIVE;
          case 1: return RESPONSE_HEARTBEAT;
          case 2: return SEND_TASK_STATE;
          case 3: return REQUEST_CONTAINER_RESIZE;
          default: return null;
        }
      }

      public static shaded.com.google.protobuf.Internal.EnumLiteMap<msgType>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lets the protobuf runtime map wire numbers to constants without reflection.
       */
      private static final shaded.com.google.protobuf.Internal.EnumLiteMap<
          msgType> internalValueMap =
            new shaded.com.google.protobuf.Internal.EnumLiteMap<msgType>() {
              public msgType findValueByNumber(int number) {
                return msgType.forNumber(number);
              }
            };

      public final shaded.com.google.protobuf.Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        if (this == UNRECOGNIZED) {
          throw new IllegalStateException(
              "Can't get the descriptor of an unrecognized enum value.");
        }
        // ordinal() indexes the descriptor's value list, which works only while the constants are
        // declared in descriptor order with UNRECOGNIZED last and excluded by the check above.
        return getDescriptor().getValues().get(ordinal());
      }
      public final shaded.com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final shaded.com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptor() {
        // msgType is the first enum nested in the ClientMsg descriptor, hence index 0.
        return DcfsClientProto.ClientMsg.getDescriptor().getEnumTypes().get(0);
      }

      /**
       * Cached once because values() returns a new array on each call.
       */
      private static final msgType[] VALUES = values();

      public static msgType valueOf(
          shaded.com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        // Rejects descriptors that belong to another enum type, since their indexes mean different
        // constants.
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        // An index of -1 maps to UNRECOGNIZED; every other index selects the constant at that
        // position in VALUES.
        if (desc.getIndex() == -1) {
          return UNRECOGNIZED;
        }
        return VALUES[desc.getIndex()];
      }

      private final int value;

      private msgType(int value) {
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:netty.ClientMsg.msgType)
    }

    /**
     * Together these hold the data one-of: dataCase_ is 0 when unset, 5 for taskStatus or 6 for
     * resizeResource, and data_ is null, an Integer or a ResizeResource to match.
     */
    private int dataCase_ = 0;
    private Object data_;
    /**
     * Each case's number equals the field number of its member, and DATA_NOT_SET uses 0.
     */
    public enum DataCase
        implements shaded.com.google.protobuf.Internal.EnumLite,
        AbstractMessageLite.InternalOneOfEnum {
      TASKSTATUS(5),
      RESIZERESOURCE(6),
      DATA_NOT_SET(0);
      private final int value;
      private DataCase(int value) {
        this.value = value;
      }
      /**
       * @param value The number of the enum to look for.
       * @return The enum associated with the given number.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static DataCase valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null for any number other than 5, 6 or 0.
       */
      public static DataCase forNumber(int value) {
        switch (value) {
          case 5: return TASKSTATUS;
          case 6: return RESIZERESOURCE;
          case 0: return DATA_NOT_SET;
          default: return null;
        }
      }
      public int getNumber() {
        return this.value;
      }
    };

    /**
     * dataCase_ is only ever assigned 0, 5 or 6 in this class, so the lookup never yields null
     * here.
     */
    public DataCase
    getDataCase() {
      return DataCase.forNumber(
          dataCase_);
    }

    public static final int TYPE_FIELD_NUMBER = 1;
    private int type_;
    /**
     * <code>.netty.ClientMsg.msgType type = 1;</code>
     * @return The enum numeric value on the wire for type.
     */
    @Override
    public int getTypeValue() {
      return type_;
    }
    /**
     * <code>.netty.ClientMsg.msgType type = 1;</code>
     * @return The type.
     */
    @Override
    public msgType getType() {
      // Unknown raw numbers come back as UNRECOGNIZED, while getTypeValue still exposes the number
      // itself.
      @SuppressWarnings("deprecation")
      msgType result = msgType.valueOf(type_);
      return result == null ? msgType.UNRECOGNIZED : result;
    }

    public static final int TIME_FIELD_NUMBER = 2;
    private shaded.com.google.protobuf.Timestamp time_;
    /**
     * <code>.google.protobuf.Timestamp time = 2;</code>
     * @return Whether the time field is set.
     */
    @Override
    public boolean hasTime() {
      // Presence of a message-typed field is tracked by null, so hasTime can tell an unset
      // timestamp from a zero one.
      return time_ != null;
    }
    /**
     * <code>.google.protobuf.Timestamp time = 2;</code>
     * @return The time.
     */
    @Override
    public shaded.com.google.protobuf.Timestamp getTime() {
      // Never returns null: an unset timestamp reads as the default instance, so callers need
      // hasTime to spot the difference.
      return time_ == null ? shaded.com.google.protobuf.Timestamp.getDefaultInstance() : time_;
    }
    /**
     * <code>.google.protobuf.Timestamp time = 2;</code>
     */
    @Override
    public shaded.com.google.protobuf.TimestampOrBuilder getTimeOrBuilder() {
      return getTime();
    }

    public static final int CONTAINERID_FIELD_NUMBER = 3;
    /**
     * Holds either a String or a ByteString; each getter converts to the form it needs and caches
     * it, and volatile makes the swapped form visible to other threads reading the same message.
     */
    private volatile Object containerId_;
    /**
     * <code>string containerId = 3;</code>
     * @return The containerId.
     */
    @Override
    public String getContainerId() {
      // Example: after getContainerIdBytes has cached a ByteString, this call decodes it as UTF-8
      // and stores the String, so the next call returns it directly.
      Object ref = containerId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        shaded.com.google.protobuf.ByteString bs = 
            (shaded.com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        containerId_ = s;
        return s;
      }
    }
    /**
     * <code>string containerId = 3;</code>
     * @return The bytes for containerId.
     */
    @Override
    public shaded.com.google.protobuf.ByteString
        getContainerIdBytes() {
      // Encodes once and stores the ByteString, so repeated writeTo and getSerializedSize calls do
      // not re-encode the string.
      Object ref = containerId_;
      if (ref instanceof String) {
        shaded.com.google.protobuf.ByteString b = 
            shaded.com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        containerId_ = b;
        return b;
      } else {
        return (shaded.com.google.protobuf.ByteString) ref;
      }
    }

    public static final int TASKID_FIELD_NUMBER = 4;
    private volatile Object taskId_;
    /**
     * <code>string taskId = 4;</code>
     * @return The taskId.
     */
    @Override
    public String getTaskId() {
      Object ref = taskId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        shaded.com.google.protobuf.ByteString bs = 
            (shaded.com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        taskId_ = s;
        return s;
      }
    }
    /**
     * <code>string taskId = 4;</code>
     * @return The bytes for taskId.
     */
    @Override
    public shaded.com.google.protobuf.ByteString
        getTaskIdBytes() {
      Object ref = taskId_;
      if (ref instanceof String) {
        shaded.com.google.protobuf.ByteString b = 
            shaded.com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        taskId_ = b;
        return b;
      } else {
        return (shaded.com.google.protobuf.ByteString) ref;
      }
    }

    public static final int TASKSTATUS_FIELD_NUMBER = 5;
    /**
     * <code>.netty.TaskState taskStatus = 5;</code>
     * @return Whether the taskStatus field is set.
     */
    @Override
    public boolean hasTaskStatus() {
      // True only while the one-of holds taskStatus, even when its value is 0 (ACCEPTED), so
      // unlike the plain fields a zero status still counts as present.
      return dataCase_ == 5;
    }
    /**
     * <code>.netty.TaskState taskStatus = 5;</code>
     * @return The enum numeric value on the wire for taskStatus.
     */
    @Override
    public int getTaskStatusValue() {
      if (dataCase_ == 5) {
        // data_ holds a boxed Integer whenever the case is 5, which makes this cast hold.
        return (Integer) data_;
      }
      // 0 is returned both when resizeResource is the current member and when nothing is set.
      return 0;
    }
    /**
     * <code>.netty.TaskState taskStatus = 5;</code>
     * @return The taskStatus.
     */
    @Override
    public TaskState getTaskStatus() {
      if (dataCase_ == 5) {
        @SuppressWarnings("deprecation")
        TaskState result = TaskState.valueOf(
            (Integer) data_);
        return result == null ? TaskState.UNRECOGNIZED : result;
      }
      // An unset status reads as ACCEPTED, the same as one explicitly set to ACCEPTED; only
      // hasTaskStatus tells them apart.
      return TaskState.ACCEPTED;
    }

    public static final int RESIZERESOURCE_FIELD_NUMBER = 6;
    /**
     * <code>.netty.ResizeResource resizeResource = 6;</code>
     * @return Whether the resizeResource field is set.
     */
    @Override
    public boolean hasResizeResource() {
      return dataCase_ == 6;
    }
    /**
     * <code>.netty.ResizeResource resizeResource = 6;</code>
     * @return The resizeResource.
     */
    @Override
    public DcfsClientProto.ResizeResource getResizeResource() {
      if (dataCase_ == 6) {
         return (DcfsClientProto.ResizeResource) data_;
      }
      // Returns the shared empty ResizeResource when taskStatus or nothing is set, never null.
      return DcfsClientProto.ResizeResource.getDefaultInstance();
    }
    /**
     * <code>.netty.ResizeResource resizeResource = 6;</code>
     */
    @Override
    public DcfsClientProto.ResizeResourceOrBuilder getResizeResourceOrBuilder() {
      if (dataCase_ == 6) {
         return (DcfsClientProto.ResizeResource) data_;
      }
      return DcfsClientProto.ResizeResource.getDefaultInstance();
    }

    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(shaded.com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // A type of CHANNEL_ACTIVE (number 0) is not written, matching the proto3 default rule.
      if (type_ != ClientMsg.msgType.CHANNEL_ACTIVE.getNumber()) {
        output.writeEnum(1, type_);
      }
      // The timestamp is written whenever present, even if all its fields are zero, because
      // presence here is tracked by null.
      if (time_ != null) {
        output.writeMessage(2, getTime());
      }
      // Empty strings are skipped; checking emptiness through the bytes getter may cache the
      // ByteString form, which writeString accepts as readily as a String.
      if (!getContainerIdBytes().isEmpty()) {
        shaded.com.google.protobuf.GeneratedMessageV3.writeString(output, 3, containerId_);
      }
      if (!getTaskIdBytes().isEmpty()) {
        shaded.com.google.protobuf.GeneratedMessageV3.writeString(output, 4, taskId_);
      }
      // One-of members are written whenever selected, even with value 0, so a taskStatus of
      // ACCEPTED still takes two bytes: the tag 40 and the value 0.
      if (dataCase_ == 5) {
        output.writeEnum(5, (Integer) data_);
      }
      if (dataCase_ == 6) {
        output.writeMessage(6, (DcfsClientProto.ResizeResource) data_);
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      // Must apply the same conditions as writeTo. Example: type SEND_TASK_STATE costs 2 bytes,
      // taskId "t1" costs 4 (tag, length, two bytes) and taskStatus RUNNING costs 2, for a total
      // of 8.
      size = 0;
      if (type_ != ClientMsg.msgType.CHANNEL_ACTIVE.getNumber()) {
        size += shaded.com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, type_);
      }
      if (time_ != null) {
        size += shaded.com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, getTime());
      }
      if (!getContainerIdBytes().isEmpty()) {
        size += shaded.com.google.protobuf.GeneratedMessageV3.computeStringSize(3, containerId_);
      }
      if (!getTaskIdBytes().isEmpty()) {
        size += shaded.com.google.protobuf.GeneratedMessageV3.computeStringSize(4, taskId_);
      }
      if (dataCase_ == 5) {
        size += shaded.com.google.protobuf.CodedOutputStream
          .computeEnumSize(5, (Integer) data_);
      }
      if (dataCase_ == 6) {
        size += shaded.com.google.protobuf.CodedOutputStream
          .computeMessageSize(6, (DcfsClientProto.ResizeResource) data_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof DcfsClientProto.ClientMsg)) {
        return super.equals(obj);
      }
      DcfsClientProto.ClientMsg other = (DcfsClientProto.ClientMsg) obj;

      // Fields are compared in number order; the raw type numbers are compared, not the mapped
      // enum constants.
      if (type_ != other.type_) return false;
      // Presence must match first, so an unset time differs from a time explicitly set to zero.
      if (hasTime() != other.hasTime()) return false;
      if (hasTime()) {
        if (!getTime()
            .equals(other.getTime())) return false;
      }
      if (!getContainerId()
          .equals(other.getContainerId())) return false;
      if (!getTaskId()
          .equals(other.getTaskId())) return false;
      // Both messages must select the same one-of member before the selected values are compared.
      if (!getDataCase().equals(other.getDataCase())) return false;
      switch (dataCase_) {
        case 5:
          if (getTaskStatusValue()
              != other.getTaskStatusValue()) return false;
          break;
        case 6:
          if (!getResizeResource()
              .equals(other.getResizeResource())) return false;
          break;
        case 0:
        default:
      }
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Mixes the descriptor, then each field number and value in order; time and the one-of
      // contribute only when set, in line with equals.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + TYPE_FIELD_NUMBER;
      hash = (53 * hash) + type_;
      if (hasTime()) {
        hash = (37 * hash) + TIME_FIELD_NUMBER;
        hash = (53 * hash) + getTime().hashCode();
      }
      hash = (37 * hash) + CONTAINERID_FIELD_NUMBER;
      hash = (53 * hash) + getContainerId().hashCode();
      hash = (37 * hash) + TASKID_FIELD_NUMBER;
      hash = (53 * hash) + getTaskId().hashCode();
      // Only the selected one-of member adds to the hash, together with its field number, so a
      // message with a taskStatus of 0 hashes differently from one with nothing set.
      switch (dataCase_) {
        case 5:
          hash = (37 * hash) + TASKSTATUS_FIELD_NUMBER;
          hash = (53 * hash) + getTaskStatusValue();
          break;
        case 6:
          hash = (37 * hash) + RESIZERESOURCE_FIELD_NUMBER;
          hash = (53 * hash) + getResizeResource().hashCode();
          break;
        case 0:
        default:
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static DcfsClientProto.ClientMsg parseFrom(
        java.nio.ByteBuffer data)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DcfsClientProto.ClientMsg parseFrom(
        java.nio.ByteBuffer data,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DcfsClientProto.ClientMsg parseFrom(
        shaded.com.google.protobuf.ByteString data)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DcfsClientProto.ClientMsg parseFrom(
        shaded.com.google.protobuf.ByteString data,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DcfsClientProto.ClientMsg parseFrom(byte[] data)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DcfsClientProto.ClientMsg parseFrom(
        byte[] data,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DcfsClientProto.ClientMsg parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DcfsClientProto.ClientMsg parseFrom(
        java.io.InputStream input,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static DcfsClientProto.ClientMsg parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static DcfsClientProto.ClientMsg parseDelimitedFrom(
        java.io.InputStream input,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static DcfsClientProto.ClientMsg parseFrom(
        shaded.com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DcfsClientProto.ClientMsg parseFrom(
        shaded.com.google.protobuf.CodedInputStream input,
        shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return shaded.com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(DcfsClientProto.ClientMsg prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // As for ResizeResource, the default instance skips the merge because it has nothing to
      // copy.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * <p>Protobuf type {@code netty.ClientMsg}</p>
     */
    public static final class Builder extends
        shaded.com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:netty.ClientMsg)
        DcfsClientProto.ClientMsgOrBuilder {
      public static final shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return DcfsClientProto.internal_static_netty_ClientMsg_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return DcfsClientProto.internal_static_netty_ClientMsg_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                DcfsClientProto.ClientMsg.class, DcfsClientProto.ClientMsg.Builder.class);
      }

      // Construct using DcfsClientProto.ClientMsg.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (shaded.com.google.protobuf.GeneratedMessageV3
                .alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        // Resets every field, including the nested time builder and the one-of, to its default.
        super.clear();
        type_ = 0;

        // Both branches leave time unset; the second also drops the nested builder, so a later
        // getTimeBuilder starts a fresh one.
        if (timeBuilder_ == null) {
          time_ = null;
        } else {
          time_ = null;
          timeBuilder_ = null;
        }
        containerId_ = "";

        taskId_ = "";

        dataCase_ = 0;
        data_ = null;
        return this;
      }

      @Override
      public shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return DcfsClientProto.internal_static_netty_ClientMsg_descriptor;
      }

      @Override
      public DcfsClientProto.ClientMsg getDefaultInstanceForType() {
        return DcfsClientProto.ClientMsg.getDefaultInstance();
      }

      @Override
      public DcfsClientProto.ClientMsg build() {
        DcfsClientProto.ClientMsg result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public DcfsClientProto.ClientMsg buildPartial() {
        // Copies the current field values into a new message; the timestamp comes from the nested
        // builder when one is in use, since time_ is null then.
        DcfsClientProto.ClientMsg result = new DcfsClientProto.ClientMsg(this);
        result.type_ = type_;
        if (timeBuilder_ == null) {
          result.time_ = time_;
        } else {
          result.time_ = timeBuilder_.build();
        }
        result.containerId_ = containerId_;
        result.taskId_ = taskId_;
        // data_ is copied only for the case it belongs to, so a stale object cannot leak into the
        // message under the wrong case.
        if (dataCase_ == 5) {
          result.data_ = data_;
        }
        if (dataCase_ == 6) {
          // While a nested resize builder exists it holds the value and data_ is null, so build()
          // takes a snapshot from it.
          if (resizeResourceBuilder_ == null) {
            result.data_ = data_;
          } else {
            result.data_ = resizeResourceBuilder_.build();
          }
        }
        // The case is copied last, after data_ has been filled to match it.
        result.dataCase_ = dataCase_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder setField(
          shaded.com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          shaded.com.google.protobuf.Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          shaded.com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          shaded.com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          shaded.com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(shaded.com.google.protobuf.Message other) {
        if (other instanceof DcfsClientProto.ClientMsg) {
          return mergeFrom((DcfsClientProto.ClientMsg)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Non-default plain fields of other overwrite this builder, a set timestamp is merged field
       * by field, and the one-of is handled by case below.
       */
      public Builder mergeFrom(DcfsClientProto.ClientMsg other) {
        if (other == DcfsClientProto.ClientMsg.getDefaultInstance()) return this;
        if (other.type_ != 0) {
          setTypeValue(other.getTypeValue());
        }
        if (other.hasTime()) {
          mergeTime(other.getTime());
        }
        if (!other.getContainerId().isEmpty()) {
          // The raw reference is copied as is, in either String or ByteString form, since both are
          // immutable.
          containerId_ = other.containerId_;
          onChanged();
        }
        if (!other.getTaskId().isEmpty()) {
          taskId_ = other.taskId_;
          onChanged();
        }
        // A taskStatus in other overwrites whatever member this builder holds; a resizeResource is
        // merged into an existing one; DATA_NOT_SET leaves this builder's one-of as it is.
        switch (other.getDataCase()) {
          case TASKSTATUS: {
            setTaskStatusValue(other.getTaskStatusValue());
            break;
          }
          case RESIZERESOURCE: {
            mergeResizeResource(other.getResizeResource());
            break;
          }
          case DATA_NOT_SET: {
            break;
          }
        }
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public Builder mergeFrom(
          shaded.com.google.protobuf.CodedInputStream input,
          shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Same parse-then-merge behavior as the ResizeResource builder: fields read before an
        // error are merged in before the exception propagates.
        DcfsClientProto.ClientMsg parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (DcfsClientProto.ClientMsg) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * The builder keeps its own one-of state, laid out the same way as in the message.
       */
      private int dataCase_ = 0;
      private Object data_;
      public DataCase
          getDataCase() {
        return DataCase.forNumber(
            dataCase_);
      }

      /**
       * Drops whichever member is set in data_ and marks the builder changed.
       */
      public Builder clearData() {
        dataCase_ = 0;
        data_ = null;
        onChanged();
        return this;
      }


      private int type_ = 0;
      /**
       * <code>.netty.ClientMsg.msgType type = 1;</code>
       * @return The enum numeric value on the wire for type.
       */
      @Override
      public int getTypeValue() {
        return type_;
      }
      /**
       * <code>.netty.ClientMsg.msgType type = 1;</code>
       * @param value The enum numeric value on the wire for type to set.
       * @return This builder for chaining.
       */
      public Builder setTypeValue(int value) {
        
        // The raw number is not checked; values outside 0..3 read back as UNRECOGNIZED.
        type_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>.netty.ClientMsg.msgType type = 1;</code>
       * @return The type.
       */
      @Override
      public msgType getType() {
        @SuppressWarnings("deprecation")
        msgType result = msgType.valueOf(type_);
        return result == null ? msgType.UNRECOGNIZED : result;
      }
      /**
       * <code>.netty.ClientMsg.msgType type = 1;</code>
       * @param value The type to set.
       * @return This builder for chaining.
       */
      public Builder setType(msgType value) {
        // Null is rejected; UNRECOGNIZED is rejected too, by getNumber on the next step.
        if (value == null) {
          throw new NullPointerException();
        }
        
        type_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>.netty.ClientMsg.msgType type = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearType() {
        
        type_ = 0;
        onChanged();
        return this;
      }

      /**
       * The timestamp lives either in time_ or in timeBuilder_, never both at once:
       * getTimeFieldBuilder moves the value into the nested builder and nulls time_.
       */
      private shaded.com.google.protobuf.Timestamp time_;
      private shaded.com.google.protobuf.SingleFieldBuilderV3<
          shaded.com.google.protobuf.Timestamp, shaded.com.google.protobuf.Timestamp.Builder, shaded.com.google.protobuf.TimestampOrBuilder> timeBuilder_;
      /**
       * <code>.google.protobuf.Timestamp time = 2;</code>
       * @return Whether the time field is set.
       */
      public boolean hasTime() {
        // Either holder counts as present, so calling getTimeBuilder alone makes hasTime return
        // true.
        return timeBuilder_ != null || time_ != null;
      }
      /**
       * <code>.google.protobuf.Timestamp time = 2;</code>
       * @return The time.
       */
      public shaded.com.google.protobuf.Timestamp getTime() {
        if (timeBuilder_ == null) {
          return time_ == null ? shaded.com.google.protobuf.Timestamp.getDefaultInstance() : time_;
        } else {
          return timeBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.Timestamp time = 2;</code>
       */
      public Builder setTime(shaded.com.google.protobuf.Timestamp value) {
        // The plain path rejects null itself; once a nested builder exists, the value is handed to
        // it instead.
        if (timeBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          time_ = value;
          onChanged();
        } else {
          timeBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Timestamp time = 2;</code>
       */
      public Builder setTime(
          shaded.com.google.protobuf.Timestamp.Builder builderForValue) {
        if (timeBuilder_ == null) {
          // The given builder is built now, so later changes to it do not reach this message.
          time_ = builderForValue.build();
          onChanged();
        } else {
          timeBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Timestamp time = 2;</code>
       */
      public Builder mergeTime(shaded.com.google.protobuf.Timestamp value) {
        // An existing timestamp is merged field by field, while an absent one simply adopts the
        // value. Example: existing seconds 10 and nanos 5, merging seconds 20 with nanos 0 gives
        // seconds 20 and nanos 5.
        if (timeBuilder_ == null) {
          if (time_ != null) {
            time_ =
              shaded.com.google.protobuf.Timestamp.newBuilder(time_).mergeFrom(value).buildPartial();
          } else {
            time_ = value;
          }
          onChanged();
        } else {
          timeBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Timestamp time = 2;</code>
       */
      public Builder clearTime() {
        // With a nested builder in use, the builder itself is dropped, so a Timestamp.Builder
        // returned earlier by getTimeBuilder no longer affects this message.
        if (timeBuilder_ == null) {
          time_ = null;
          onChanged();
        } else {
          time_ = null;
          timeBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Timestamp time = 2;</code>
       */
      public shaded.com.google.protobuf.Timestamp.Builder getTimeBuilder() {
        
        // Marks the builder changed and forces a nested builder into existence, which makes the
        // timestamp present from now on.
        onChanged();
        return getTimeFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.Timestamp time = 2;</code>
       */
      public shaded.com.google.protobuf.TimestampOrBuilder getTimeOrBuilder() {
        if (timeBuilder_ != null) {
          return timeBuilder_.getMessageOrBuilder();
        } else {
          return time_ == null ?
              shaded.com.google.protobuf.Timestamp.getDefaultInstance() : time_;
        }
      }
      /**
       * <code>.google.protobuf.Timestamp time = 2;</code>
       */
      private shaded.com.google.protobuf.SingleFieldBuilderV3<
          shaded.com.google.protobuf.Timestamp, shaded.com.google.protobuf.Timestamp.Builder, shaded.com.google.protobuf.TimestampOrBuilder> 
          getTimeFieldBuilder() {
        // Created lazily and seeded with the current timestamp, or the default one when none is
        // set.
        if (timeBuilder_ == null) {
          timeBuilder_ = new shaded.com.google.protobuf.SingleFieldBuilderV3<
              shaded.com.google.protobuf.Timestamp, shaded.com.google.protobuf.Timestamp.Builder, shaded.com.google.protobuf.TimestampOrBuilder>(
                  getTime(),
                  getParentForChildren(),
                  isClean());
          // From here on the nested builder is the only holder of the timestamp.
          time_ = null;
        }
        return timeBuilder_;
      }

      /**
       * Same dual String or ByteString storage as the message, starting as the empty string.
       */
      private Object containerId_ = "";
      /**
       * <code>string containerId = 3;</code>
       * @return The containerId.
       */
      public String getContainerId() {
        Object ref = containerId_;
        if (!(ref instanceof String)) {
          shaded.com.google.protobuf.ByteString bs =
              (shaded.com.google.protobuf.ByteString) ref;
          String s = bs.toStringUtf8();
          containerId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string containerId = 3;</code>
       * @return The bytes for containerId.
       */
      public shaded.com.google.protobuf.ByteString
          getContainerIdBytes() {
        Object ref = containerId_;
        if (ref instanceof String) {
          shaded.com.google.protobuf.ByteString b = 
              shaded.com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          containerId_ = b;
          return b;
        } else {
          return (shaded.com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>string containerId = 3;</code>
       * @param value The containerId to set.
       * @return This builder for chaining.
       */
      public Builder setContainerId(
          String value) {
        // Null is rejected; an empty string is allowed and means the field is unset.
        if (value == null) {
    throw new NullPointerException();
  }
  
        containerId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string containerId = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearContainerId() {
        
        // Resets to the default instance's value, the empty string.
        containerId_ = getDefaultInstance().getContainerId();
        onChanged();
        return this;
      }
      /**
       * <code>string containerId = 3;</code>
       * @param value The bytes for containerId to set.
       * @return This builder for chaining.
       */
      public Builder setContainerIdBytes(
          shaded.com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // The bytes must be valid UTF-8, so the String getter can always decode them; invalid input
  // throws here instead of at read time.
  checkByteStringIsUtf8(value);
        
        containerId_ = value;
        onChanged();
        return this;
      }

      private Object taskId_ = "";
      /**
       * <code>string taskId = 4;</code>
       * @return The taskId.
       */
      public String getTaskId() {
        Object ref = taskId_;
        if (!(ref instanceof String)) {
          shaded.com.google.protobuf.ByteString bs =
              (shaded.com.google.protobuf.ByteString) ref;
          String s = bs.toStringUtf8();
          taskId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string taskId = 4;</code>
       * @return The bytes for taskId.
       */
      public shaded.com.google.protobuf.ByteString
          getTaskIdBytes() {
        Object ref = taskId_;
        if (ref instanceof String) {
          shaded.com.google.protobuf.ByteString b = 
              shaded.com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          taskId_ = b;
          return b;
        } else {
          return (shaded.com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>string taskId = 4;</code>
       * @param value The taskId to set.
       * @return This builder for chaining.
       */
      public Builder setTaskId(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  
        taskId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string taskId = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearTaskId() {
        
        // Resets to the default instance's empty string, after which the field is no longer
        // written.
        taskId_ = getDefaultInstance().getTaskId();
        onChanged();
        return this;
      }
      /**
       * <code>string taskId = 4;</code>
       * @param value The bytes for taskId to set.
       * @return This builder for chaining.
       */
      public Builder setTaskIdBytes(
          shaded.com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Same UTF-8 requirement as setContainerIdBytes.
  checkByteStringIsUtf8(value);
        
        taskId_ = value;
        onChanged();
        return this;
      }

      /**
       * <code>.netty.TaskState taskStatus = 5;</code>
       * @return Whether the taskStatus field is set.
       */
      @Override
      public boolean hasTaskStatus() {
        return dataCase_ == 5;
      }
      /**
       * <code>.netty.TaskState taskStatus = 5;</code>
       * @return The enum numeric value on the wire for taskStatus.
       */
      @Override
      public int getTaskStatusValue() {
        if (dataCase_ == 5) {
          return ((Integer) data_).intValue();
        }
        return 0;
      }
      /**
       * <code>.netty.TaskState taskStatus = 5;</code>
       * @param value The enum numeric value on the wire for taskStatus to set.
       * @return This builder for chaining.
       */
      public Builder setTaskStatusValue(int value) {
        // Selecting taskStatus replaces whatever resizeResource was set; buildPartial then ignores
        // any nested resize builder, because it reads that builder only when the case is 6.
        dataCase_ = 5;
        data_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>.netty.TaskState taskStatus = 5;</code>
       * @return The taskStatus.
       */
      @Override
      public TaskState getTaskStatus() {
        if (dataCase_ == 5) {
          @SuppressWarnings("deprecation")
          TaskState result = TaskState.valueOf(
              (Integer) data_);
          return result == null ? TaskState.UNRECOGNIZED : result;
        }
        return TaskState.ACCEPTED;
      }
      /**
       * <code>.netty.TaskState taskStatus = 5;</code>
       * @param value The taskStatus to set.
       * @return This builder for chaining.
       */
      public Builder setTaskStatus(TaskState value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Stores the wire number, boxed, the same way the parser does.
        dataCase_ = 5;
        data_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>.netty.TaskState taskStatus = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearTaskStatus() {
        // Does nothing unless taskStatus is the current member, so it never clears a
        // resizeResource.
        if (dataCase_ == 5) {
          dataCase_ = 0;
          data_ = null;
          onChanged();
        }
        return this;
      }

      private shaded.com.google.protobuf.SingleFieldBuilderV3<
          DcfsClientProto.ResizeResource, DcfsClientProto.ResizeResource.Builder, DcfsClientProto.ResizeResourceOrBuilder> resizeResourceBuilder_;
      /**
       * <code>.netty.ResizeResource resizeResource = 6;</code>
       * @return Whether the resizeResource field is set.
       */
      @Override
      public boolean hasResizeResource() {
        return dataCase_ == 6;
      }
      /**
       * <code>.netty.ResizeResource resizeResource = 6;</code>
       * @return The resizeResource.
       */
      @Override
      public DcfsClientProto.ResizeResource getResizeResource() {
        // When a nested builder exists it holds the live value, so the message is read from it;
        // otherwise data_ is used.
        if (resizeResourceBuilder_ == null) {
          if (dataCase_ == 6) {
            return (DcfsClientProto.ResizeResource) data_;
          }
          return DcfsClientProto.ResizeResource.getDefaultInstance();
        } else {
          if (dataCase_ == 6) {
            return resizeResourceBuilder_.getMessage();
          }
          return DcfsClientProto.ResizeResource.getDefaultInstance();
        }
      }
      /**
       * <code>.netty.ResizeResource resizeResource = 6;</code>
       */
      public Builder setResizeResource(DcfsClientProto.ResizeResource value) {
        // Replaces whichever member was set; the case is switched to 6 on both paths.
        if (resizeResourceBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          data_ = value;
          onChanged();
        } else {
          resizeResourceBuilder_.setMessage(value);
        }
        dataCase_ = 6;
        return this;
      }
      /**
       * <code>.netty.ResizeResource resizeResource = 6;</code>
       */
      public Builder setResizeResource(
          DcfsClientProto.ResizeResource.Builder builderForValue) {
        if (resizeResourceBuilder_ == null) {
          data_ = builderForValue.build();
          onChanged();
        } else {
          resizeResourceBuilder_.setMessage(builderForValue.build());
        }
        dataCase_ = 6;
        return this;
      }
      /**
       * <code>.netty.ResizeResource resizeResource = 6;</code>
       */
      public Builder mergeResizeResource(DcfsClientProto.ResizeResource value) {
        if (resizeResourceBuilder_ == null) {
          // Merges only into an existing, non-default resizeResource; otherwise the value is
          // adopted as is. Example: existing memory 512 and vcore 2, merging vcore 4 gives memory
          // 512 and vcore 4.
          if (dataCase_ == 6 &&
              data_ != DcfsClientProto.ResizeResource.getDefaultInstance()) {
            data_ = DcfsClientProto.ResizeResource.newBuilder((DcfsClientProto.ResizeResource) data_)
                .mergeFrom(value).buildPartial();
          } else {
            data_ = value;
          }
          onChanged();
        } else {
          // With a nested builder, merging happens only if resizeResource is already the member;
          // otherwise the value replaces the builder's content.
          if (dataCase_ == 6) {
            resizeResourceBuilder_.mergeFrom(value);
          } else {
            resizeResourceBuilder_.setMessage(value);
          }
        }
        dataCase_ = 6;
        return this;
      }
      /**
       * <code>.netty.ResizeResource resizeResource = 6;</code>
       */
      public Builder clearResizeResource() {
        // Clears only when resizeResource is the current member; a set taskStatus is left alone.
        if (resizeResourceBuilder_ == null) {
          if (dataCase_ == 6) {
            dataCase_ = 0;
            data_ = null;
            onChanged();
          }
        } else {
          if (dataCase_ == 6) {
            dataCase_ = 0;
            data_ = null;
          }
          // The nested builder is emptied but kept for later use.
          resizeResourceBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>.netty.ResizeResource resizeResource = 6;</code>
       */
      public DcfsClientProto.ResizeResource.Builder getResizeResourceBuilder() {
        // Switches the one-of to resizeResource even when taskStatus was set. Example: after
        // setTaskStatus(RUNNING), calling this makes hasTaskStatus return false.
        return getResizeResourceFieldBuilder().getBuilder();
      }
      /**
       * <code>.netty.ResizeResource resizeResource = 6;</code>
       */
      @Override
      public DcfsClientProto.ResizeResourceOrBuilder getResizeResourceOrBuilder() {
        // Reads from the nested builder only while resizeResource is the selected member.
        if ((dataCase_ == 6) && (resizeResourceBuilder_ != null)) {
          return resizeResourceBuilder_.getMessageOrBuilder();
        } else {
          if (dataCase_ == 6) {
            return (DcfsClientProto.ResizeResource) data_;
          }
          return DcfsClientProto.ResizeResource.getDefaultInstance();
        }
      }
      /**
       * <code>.netty.ResizeResource resizeResource = 6;</code>
       */
      private shaded.com.google.protobuf.SingleFieldBuilderV3<
          DcfsClientProto.ResizeResource, DcfsClientProto.ResizeResource.Builder, DcfsClientProto.ResizeResourceOrBuilder> 
          getResizeResourceFieldBuilder() {
        // Created lazily; when another member or none is set, it is seeded with the empty default
        // message instead of the current data_.
        if (resizeResourceBuilder_ == null) {
          if (!(dataCase_ == 6)) {
            data_ = DcfsClientProto.ResizeResource.getDefaultInstance();
          }
          resizeResourceBuilder_ = new shaded.com.google.protobuf.SingleFieldBuilderV3<
              DcfsClientProto.ResizeResource, DcfsClientProto.ResizeResource.Builder, DcfsClientProto.ResizeResourceOrBuilder>(
                  (DcfsClientProto.ResizeResource) data_,
                  getParentForChildren(),
                  isClean());
          // While the case is 6, the nested builder is the only holder and data_ stays null.
          data_ = null;
        }
        // Every call selects resizeResource and marks the builder changed, even when the nested
        // builder already existed.
        dataCase_ = 6;
        onChanged();;
        return resizeResourceBuilder_;
      }
      @Override
      public final Builder setUnknownFields(
          final shaded.com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final shaded.com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:netty.ClientMsg)
    }

    // @@protoc_insertion_point(class_scope:netty.ClientMsg)
    private static final DcfsClientProto.ClientMsg DEFAULT_INSTANCE;
    static {
      // The shared all-default ClientMsg, whose fields are all unset.
      DEFAULT_INSTANCE = new DcfsClientProto.ClientMsg();
    }

    public static DcfsClientProto.ClientMsg getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Parses each ClientMsg through the tag-reading constructor; AbstractParser adds the other
     * input forms on top of it.
     */
    private static final shaded.com.google.protobuf.Parser<ClientMsg>
        PARSER = new shaded.com.google.protobuf.AbstractParser<ClientMsg>() {
      @Override
      public ClientMsg parsePartialFrom(
          shaded.com.google.protobuf.CodedInputStream input,
          shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws shaded.com.google.protobuf.InvalidProtocolBufferException {
        return new ClientMsg(input, extensionRegistry);
      }
    };

    public static shaded.com.google.protobuf.Parser<ClientMsg> parser() {
      return PARSER;
    }

    @Override
    public shaded.com.google.protobuf.Parser<ClientMsg> getParserForType() {
      return PARSER;
    }

    @Override
    public DcfsClientProto.ClientMsg getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Protobuf enum {@code netty.TaskState}
   */
  public enum TaskState
      implements shaded.com.google.protobuf.ProtocolMessageEnum {
    /**
     * <code>ACCEPTED = 0;</code>
     */
    ACCEPTED(0),
    /**
     * <code>RUNNING = 1;</code>
     */
    RUNNING(1),
    /**
     * <code>FAILED = 2;</code>
     */
    FAILED(2),
    /**
     * <code>KILLED = 3;</code>
     */
    KILLED(3),
    /**
     * <code>FINISHED = 4;</code>
     */
    FINISHED(4),
    /**
     * <code>REJECTED = 5;</code>
     */
    REJECTED(5),
    /**
     * Stands for task status numbers outside 0..5; getNumber throws for it, so it is never
     * written.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>ACCEPTED = 0;</code>
     */
    public static final int ACCEPTED_VALUE = 0;
    /**
     * <code>RUNNING = 1;</code>
     */
    public static final int RUNNING_VALUE = 1;
    /**
     * <code>FAILED = 2;</code>
     */
    public static final int FAILED_VALUE = 2;
    /**
     * <code>KILLED = 3;</code>
     */
    public static final int KILLED_VALUE = 3;
    /**
     * <code>FINISHED = 4;</code>
     */
    public static final int FINISHED_VALUE = 4;
    /**
     * <code>REJECTED = 5;</code>
     */
    public static final int REJECTED_VALUE = 5;


    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static TaskState valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static TaskState forNumber(int value) {
      // Returns null for numbers outside 0..5; getTaskStatus maps that null to UNRECOGNIZED.
      switch (value) {
        case 0: return ACCEPTED;
        case 1: return RUNNING;
        case 2: return FAILED;
        case 3: return KILLED;
        case 4: return FINISHED;
        case 5: return REJECTED;
        default: return null;
      }
    }

    public static shaded.com.google.protobuf.Internal.EnumLiteMap<TaskState>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final shaded.com.google.protobuf.Internal.EnumLiteMap<
        TaskState> internalValueMap =
          new shaded.com.google.protobuf.Internal.EnumLiteMap<TaskState>() {
            public TaskState findValueByNumber(int number) {
              return TaskState.forNumber(number);
            }
          };

    public final shaded.com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      if (this == UNRECOGNIZED) {
        throw new IllegalStateException(
            "Can't get the descriptor of an unrecognized enum value.");
      }
      // Relies on the constants being declared in descriptor order, with UNRECOGNIZED last and
      // excluded by the check above.
      return getDescriptor().getValues().get(ordinal());
    }
    public final shaded.com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final shaded.com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // TaskState is the file's first top-level enum, so index 0; UpdateType follows at index 1.
      return DcfsClientProto.getDescriptor().getEnumTypes().get(0);
    }

    private static final TaskState[] VALUES = values();

    public static TaskState valueOf(
        shaded.com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      // VALUES is in declaration order, so a descriptor index selects the matching constant
      // directly.
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private TaskState(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:netty.TaskState)
  }

  /**
   * Protobuf enum {@code netty.UpdateType}
   */
  public enum UpdateType
      implements shaded.com.google.protobuf.ProtocolMessageEnum {
    /**
     * <code>INCREASE = 0;</code>
     */
    INCREASE(0),
    /**
     * <code>DECREASE = 1;</code>
     */
    DECREASE(1),
    /**
     * Stands for update type numbers other than 0 and 1; it has no wire number of its own.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>INCREASE = 0;</code>
     */
    public static final int INCREASE_VALUE = 0;
    /**
     * <code>DECREASE = 1;</code>
     */
    public static final int DECREASE_VALUE = 1;


    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static UpdateType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static UpdateType forNumber(int value) {
      // Returns null for any number but 0 or 1; the getUpdateType methods map that null to
      // UNRECOGNIZED.
      switch (value) {
        case 0: return INCREASE;
        case 1: return DECREASE;
        default: return null;
      }
    }

    public static shaded.com.google.protobuf.Internal.EnumLiteMap<UpdateType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final shaded.com.google.protobuf.Internal.EnumLiteMap<
        UpdateType> internalValueMap =
          new shaded.com.google.protobuf.Internal.EnumLiteMap<UpdateType>() {
            public UpdateType findValueByNumber(int number) {
              return UpdateType.forNumber(number);
            }
          };

    public final shaded.com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      if (this == UNRECOGNIZED) {
        throw new IllegalStateException(
            "Can't get the descriptor of an unrecognized enum value.");
      }
      return getDescriptor().getValues().get(ordinal());
    }
    public final shaded.com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final shaded.com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // UpdateType is the second top-level enum in the file descriptor, hence index 1.
      return DcfsClientProto.getDescriptor().getEnumTypes().get(1);
    }

    private static final UpdateType[] VALUES = values();

    public static UpdateType valueOf(
        shaded.com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private UpdateType(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:netty.UpdateType)
  }

  /**
   * Descriptors and accessor tables for both messages, assigned once in the static block below;
   * the messages' descriptor lookups and reflection-based field access read them from here.
   */
  private static final shaded.com.google.protobuf.Descriptors.Descriptor
    internal_static_netty_ResizeResource_descriptor;
  private static final 
    shaded.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_netty_ResizeResource_fieldAccessorTable;
  private static final shaded.com.google.protobuf.Descriptors.Descriptor
    internal_static_netty_ClientMsg_descriptor;
  private static final 
    shaded.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_netty_ClientMsg_fieldAccessorTable;

  public static shaded.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned exactly once, in the static block that follows.
   */
  private static  shaded.com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized description of the whole file, split into string chunks; it has to agree with
    // the classes above in message, field and enum order.
    String[] descriptorData = {
      "\n\020DcfsClient.proto\022\005netty\032\037google/protob" +
      "uf/timestamp.proto\"V\n\016ResizeResource\022%\n\n" +
      "updateType\030\001 \001(\0162\021.netty.UpdateType\022\016\n\006m" +
      "emory\030\002 \001(\003\022\r\n\005vcore\030\003 \001(\005\"\315\002\n\tClientMsg" +
      "\022&\n\004type\030\001 \001(\0162\030.netty.ClientMsg.msgType" +
      "\022(\n\004time\030\002 \001(\0132\032.google.protobuf.Timesta" +
      "mp\022\023\n\013containerId\030\003 \001(\t\022\016\n\006taskId\030\004 \001(\t\022" +
      "&\n\ntaskStatus\030\005 \001(\0162\020.netty.TaskStateH\000\022/" +
      "\n\016resizeResource\030\006 \001(\0132\025.netty.ResizeRes" +
      "ourceH\000\"h\n\007msgType\022\022\n\016CHANNEL_ACTIVE\020\000\022\026" +
      "\n\022RESPONSE_HEARTBEAT\020\001\022\023\n\017SEND_TASK_STAT" +
      "E\020\002\022\034\n\030REQUEST_CONTAINER_RESIZE\020\003B\006\n\004dat" +
      "a*Z\n\tTaskState\022\014\n\010ACCEPTED\020\000\022\013\n\007RUNNING\020" +
      "\001\022\n\n\006FAILED\020\002\022\n\n\006KILLED\020\003\022\014\n\010FINISHED\020\004\022" +
      "\014\n\010REJECTED\020\005*(\n\nUpdateType\022\014\n\010INCREASE\020" +
      "\000\022\014\n\010DECREASE\020\001B&\n\023com.nlab.dcfs.nettyB\017D" +
      "cfsClientProtob\006proto3"
    };
    // The Timestamp file is passed as a dependency because ClientMsg's time field refers to its
    // message type.
    descriptor = shaded.com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new shaded.com.google.protobuf.Descriptors.FileDescriptor[] {
          shaded.com.google.protobuf.TimestampProto.getDescriptor(),
        });
    // Message types are indexed in declaration order: ResizeResource first, ClientMsg second.
    internal_static_netty_ResizeResource_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names are the camel-case field names used to find each accessor method by reflection;
    // they follow field number order.
    internal_static_netty_ResizeResource_fieldAccessorTable = new
      shaded.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_netty_ResizeResource_descriptor,
        new String[] { "UpdateType", "Memory", "Vcore", });
    internal_static_netty_ClientMsg_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // The final "Data" entry names the one-of, letting reflection reach its case and clear
    // methods.
    internal_static_netty_ClientMsg_fieldAccessorTable = new
      shaded.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_netty_ClientMsg_descriptor,
        new String[] { "Type", "Time", "ContainerId", "TaskId", "TaskStatus", "ResizeResource", "Data", });
    // Calling the Timestamp descriptor getter makes sure that class has finished its own static
    // setup.
    shaded.com.google.protobuf.TimestampProto.getDescriptor();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
