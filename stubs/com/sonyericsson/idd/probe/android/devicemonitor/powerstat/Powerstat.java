// Stand-in for the IDD power-state protocol classes of the device (not available here): the
// ShutDown and BootComplete messages, with only what IddData uses (parseFrom). Their fields are
// read by no one here, so they hold none; unknown fields are skipped, so a whole Event parses.
// Written in the protobuf-2.3.0 lite style of Crash.java.
package com.sonyericsson.idd.probe.android.devicemonitor.powerstat;

/**
 * Holder for the ShutDown and BootComplete messages that the power-state probe logs.
 */
public final class Powerstat {

  private Powerstat() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Logged when the phone shuts down.
   */
  public static final class ShutDown extends
      com.google.protobuf.GeneratedMessageLite {
    // Use ShutDown.newBuilder() to construct.
    private ShutDown() {
      initFields();
    }
    private ShutDown(boolean noInit) {}

    private static final ShutDown defaultInstance;
    public static ShutDown getDefaultInstance() {
      return defaultInstance;
    }

    public ShutDown getDefaultInstanceForType() {
      return defaultInstance;
    }

    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Only the byte[] form of parseFrom exists in this stub. Lite classes generated by protoc
     * 2.3.0 also have ByteString, InputStream, CodedInputStream and delimited forms, each with and
     * without an ExtensionRegistryLite, so callers of those forms will not compile against it.
     */
    public static ShutDown parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(ShutDown prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ShutDown, Builder> {
      private ShutDown result;

      // Construct using ShutDown.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new ShutDown();
        return builder;
      }

      protected ShutDown internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new ShutDown();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public ShutDown getDefaultInstanceForType() {
        return ShutDown.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public ShutDown build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private ShutDown buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public ShutDown buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        ShutDown returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(ShutDown other) {
        return this;
      }

      /**
       * Every field is unknown here and skipped; malformed input still fails.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }
    }

    static {
      defaultInstance = new ShutDown(true);
      Powerstat.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * Logged when the phone has booted.
   */
  public static final class BootComplete extends
      com.google.protobuf.GeneratedMessageLite {
    // Use BootComplete.newBuilder() to construct.
    private BootComplete() {
      initFields();
    }
    private BootComplete(boolean noInit) {}

    private static final BootComplete defaultInstance;
    public static BootComplete getDefaultInstance() {
      return defaultInstance;
    }

    public BootComplete getDefaultInstanceForType() {
      return defaultInstance;
    }

    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * As with ShutDown, only the byte[] form of parseFrom is present here. protoc's lite output
     * also generates the ByteString, stream and delimited forms.
     */
    public static BootComplete parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(BootComplete prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          BootComplete, Builder> {
      private BootComplete result;

      // Construct using BootComplete.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new BootComplete();
        return builder;
      }

      protected BootComplete internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new BootComplete();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public BootComplete getDefaultInstanceForType() {
        return BootComplete.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public BootComplete build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private BootComplete buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public BootComplete buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        BootComplete returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(BootComplete other) {
        return this;
      }

      /**
       * Every field is unknown here and skipped; malformed input still fails.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }
    }

    static {
      defaultInstance = new BootComplete(true);
      Powerstat.internalForceInit();
      defaultInstance.initFields();
    }
  }


  public static void internalForceInit() {}
}
