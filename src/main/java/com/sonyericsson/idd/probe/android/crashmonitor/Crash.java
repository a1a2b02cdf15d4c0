/*
 * Defines a compact crash record for protocol buffers lite: a CrashSource enum naming the kind of
 * crash, and a CrashInfoCompact message holding a required source plus an optional timestamp and
 * process name. Messages are built through a Builder that mutates one private CrashInfoCompact and
 * hands it over on build, after which that builder cannot produce another. Parsing runs through
 * Builder.mergeFrom, which reads tags from a CodedInputStream and calls the setters. buildParsed
 * then rejects any message lacking a source. Serialization writes only fields whose has-flag is
 * set, in field-number order, and caches the byte size.
 */
package com.sonyericsson.idd.probe.android.crashmonitor;

public final class Crash {

  private Crash() {}
  /**
   * Takes no action, because the message declares no extensions, so the registry is left as it is.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Each constant carries its position (index) and its wire number (value); the wire numbers are 1
   * to 6 and then 255 for OTHER.
   */
  public enum CrashSource
      implements com.google.protobuf.Internal.EnumLite {
    SYSTEM_RESTART(0, 1),
    SUBSYSTEM(1, 2),
    NATIVE_APP(2, 3),
    JAVA_SYSTEM_APP(3, 4),
    JAVA_DATA_APP(4, 5),
    JAVA_ANR(5, 6),
    OTHER(6, 255)
    ;

    public final int getNumber() { return value; }

    /**
     * Maps a wire number back to its constant; e.g. 4 gives JAVA_SYSTEM_APP and 255 gives OTHER,
     * while any unlisted number such as 0 or 7 gives null, which the parser treats as unknown and
     * skips.
     */
    public static CrashSource valueOf(int value) {
      switch (value) {
        case 1: return SYSTEM_RESTART;
        case 2: return SUBSYSTEM;
        case 3: return NATIVE_APP;
        case 4: return JAVA_SYSTEM_APP;
        case 5: return JAVA_DATA_APP;
        case 6: return JAVA_ANR;
        case 255: return OTHER;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CrashSource>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * The protobuf runtime resolves enum numbers through this lookup; it delegates to valueOf, so
     * it returns null for the same unlisted numbers.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<CrashSource>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CrashSource>() {
            public CrashSource findValueByNumber(int number) {
              return CrashSource.valueOf(number);
            }
          };

    private final int index;
    private final int value;

    private CrashSource(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  /**
   * One crash report; each field pairs a value with a has-flag, and only flagged fields are
   * serialized or merged.
   */
  public static final class CrashInfoCompact extends
      com.google.protobuf.GeneratedMessageLite {
    // Use CrashInfoCompact.newBuilder() to construct.
    private CrashInfoCompact() {
      initFields();
    }
    /**
     * Skips initFields so the static default instance can be created before the outer class is
     * initialized; the static block below runs initFields afterwards.
     */
    private CrashInfoCompact(boolean noInit) {}

    private static final CrashInfoCompact defaultInstance;
    public static CrashInfoCompact getDefaultInstance() {
      return defaultInstance;
    }

    public CrashInfoCompact getDefaultInstanceForType() {
      return defaultInstance;
    }

    // required CrashSource source = 1;
    public static final int SOURCE_FIELD_NUMBER = 1;
    /**
     * Set only through Builder.setSource; isInitialized requires it, so it decides whether build
     * and parse succeed.
     */
    private boolean hasSource;
    private CrashSource source_;
    public boolean hasSource() { return hasSource; }
    public CrashSource getSource() { return source_; }

    // optional uint64 timestamp = 2;
    public static final int TIMESTAMP_FIELD_NUMBER = 2;
    private boolean hasTimestamp;
    private long timestamp_ = 0L;
    public boolean hasTimestamp() { return hasTimestamp; }
    public long getTimestamp() { return timestamp_; }

    // optional string process_name = 3;
    public static final int PROCESS_NAME_FIELD_NUMBER = 3;
    private boolean hasProcessName;
    private String processName_ = "";
    public boolean hasProcessName() { return hasProcessName; }
    public String getProcessName() { return processName_; }

    /**
     * Gives source the non-null value SYSTEM_RESTART while hasSource stays false, so getSource
     * never returns null on an unset message.
     */
    private void initFields() {
      source_ = CrashSource.SYSTEM_RESTART;
    }
    /**
     * Only the required source is checked; a message with a timestamp and a process name but no
     * source is not initialized.
     */
    public final boolean isInitialized() {
      if (!hasSource) return false;
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the memoized size before writing; the writes themselves do not read it.
      getSerializedSize();
      if (hasSource()) {
        output.writeEnum(1, getSource().getNumber());
      }
      if (hasTimestamp()) {
        output.writeUInt64(2, getTimestamp());
      }
      if (hasProcessName()) {
        output.writeString(3, getProcessName());
      }
    }

    /**
     * -1 marks the size as not yet computed; once stored it is returned on every later call
     * without being recomputed.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Each present field adds its tag plus its encoded value; e.g. a source of OTHER (255) takes
      // one tag byte and a two-byte varint, 3 bytes in all, while JAVA_ANR (6) takes 2.
      if (hasSource()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, getSource().getNumber());
      }
      if (hasTimestamp()) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(2, getTimestamp());
      }
      if (hasProcessName()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getProcessName());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static CrashInfoCompact parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Every parseFrom variant merges into a fresh builder and finishes with buildParsed, so
      // input lacking field 1 fails with InvalidProtocolBufferException instead of returning a
      // partial message.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static CrashInfoCompact parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static CrashInfoCompact parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static CrashInfoCompact parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static CrashInfoCompact parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static CrashInfoCompact parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one length-prefixed message, returning null rather than throwing when
     * mergeDelimitedFrom reports that the stream held no further message.
     */
    public static CrashInfoCompact parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static CrashInfoCompact parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static CrashInfoCompact parseFrom(com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static CrashInfoCompact parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(CrashInfoCompact prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Owns one mutable CrashInfoCompact in result; setters write straight into its fields, and
     * buildPartial nulls result when handing it over, so each builder yields one message.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          CrashInfoCompact, Builder> {
      private CrashInfoCompact result;

      // Construct using CrashInfoCompact.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new CrashInfoCompact();
        return builder;
      }

      protected CrashInfoCompact internalGetResult() {
        return result;
      }

      public Builder clear() {
        // result is null only after build or buildPartial, so this check refuses to clear a
        // builder that has already handed over its message.
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new CrashInfoCompact();
        return this;
      }

      public Builder clone() {
        // Copies into a fresh builder only the fields whose has-flag is set in result.
        return create().mergeFrom(result);
      }

      public CrashInfoCompact getDefaultInstanceForType() {
        return CrashInfoCompact.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public CrashInfoCompact build() {
        // When result is already null, the check is skipped and buildPartial throws
        // IllegalStateException instead.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      /**
       * Parse-path variant: a missing source becomes an InvalidProtocolBufferException, the
       * checked exception the parseFrom methods declare.
       */
      private CrashInfoCompact buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public CrashInfoCompact buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // The builder gives up its reference, so later setters on this builder cannot alter the
        // returned message.
        CrashInfoCompact returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(CrashInfoCompact other) {
        // The default instance has no fields set, so merging it would change nothing; the identity
        // comparison skips the work.
        if (other == CrashInfoCompact.getDefaultInstance()) return this;
        // Fields unset in other leave this builder's values untouched, so merging overlays values
        // rather than replacing the whole message.
        if (other.hasSource()) {
          setSource(other.getSource());
        }
        if (other.hasTimestamp()) {
          setTimestamp(other.getTimestamp());
        }
        if (other.hasProcessName()) {
          setProcessName(other.getProcessName());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // A tag is the field number shifted left three bits plus the wire type: 8 is field 1 as
          // a varint, 16 is field 2 as a varint, and 26 is field 3 length-delimited (3*8+2).
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 means the input has ended.
            case 0:
              return this;
            default: {
              // Unknown fields are skipped; a false return ends this message, as at an end-group
              // tag.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            case 8: {
              int rawValue = input.readEnum();
              CrashSource value = CrashSource.valueOf(rawValue);
              // An unlisted enum number is dropped, so source stays unset and buildParsed rejects
              // the message unless another occurrence of field 1 sets a known value.
              if (value != null) {
                setSource(value);
              }
              break;
            }
            case 16: {
              setTimestamp(input.readUInt64());
              break;
            }
            case 26: {
              setProcessName(input.readString());
              break;
            }
          }
        }
      }


      // required CrashSource source = 1;
      public boolean hasSource() {
        return result.hasSource();
      }
      public CrashSource getSource() {
        return result.getSource();
      }
      /**
       * Null is rejected because an unset field is expressed by hasSource, not by a null value.
       */
      public Builder setSource(CrashSource value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasSource = true;
        result.source_ = value;
        return this;
      }
      public Builder clearSource() {
        // Restores the same default that initFields gives, keeping getSource non-null.
        result.hasSource = false;
        result.source_ = CrashSource.SYSTEM_RESTART;
        return this;
      }

      // optional uint64 timestamp = 2;
      public boolean hasTimestamp() {
        return result.hasTimestamp();
      }
      public long getTimestamp() {
        return result.getTimestamp();
      }
      /**
       * Any long is accepted; uint64 values above Long.MAX_VALUE travel as negative longs with the
       * same bits.
       */
      public Builder setTimestamp(long value) {
        result.hasTimestamp = true;
        result.timestamp_ = value;
        return this;
      }
      public Builder clearTimestamp() {
        result.hasTimestamp = false;
        result.timestamp_ = 0L;
        return this;
      }

      // optional string process_name = 3;
      public boolean hasProcessName() {
        return result.hasProcessName();
      }
      public String getProcessName() {
        return result.getProcessName();
      }
      public Builder setProcessName(String value) {
        if (value == null) { 
    throw new NullPointerException();
  }
        result.hasProcessName = true;
        result.processName_ = value;
        return this;
      }
      public Builder clearProcessName() {
        result.hasProcessName = false;
        // Resets to the default instance's value, so cleared and never-set fields read the same.
        result.processName_ = getDefaultInstance().getProcessName();
        return this;
      }
    }

    static {
      // The default instance is created without initFields, then the outer class is initialized,
      // then its fields are filled; its has-flags all stay false.
      defaultInstance = new CrashInfoCompact(true);
      Crash.internalForceInit();
      defaultInstance.initFields();
    }
  }


  /**
   * Empty; calling it only makes the JVM initialize the Crash class before the default instance's
   * fields are set.
   */
  public static void internalForceInit() {}
}
