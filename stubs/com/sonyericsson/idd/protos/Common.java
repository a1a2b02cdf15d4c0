// Stand-in for the IDD protocol classes of the device (not available here): the Events container
// and its Event message, with only the fields and methods that IddData and the tests use. Written
// in the protobuf-2.3.0 lite style of Crash.java.
package com.sonyericsson.idd.protos;

/**
 * Holder for the Event message and the Events container that an IDD file holds.
 */
public final class Common {

  private Common() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * One logged event: its name (such as "LogMessage" or "CrashInfoCompact"), its time in
   * milliseconds and the serialized message of that name as payload. Nothing is required.
   */
  public static final class Event extends
      com.google.protobuf.GeneratedMessageLite {
    // Use Event.newBuilder() to construct.
    private Event() {
      initFields();
    }
    private Event(boolean noInit) {}

    private static final Event defaultInstance;
    public static Event getDefaultInstance() {
      return defaultInstance;
    }

    public Event getDefaultInstanceForType() {
      return defaultInstance;
    }

    // optional string name = 1;
    public static final int NAME_FIELD_NUMBER = 1;
    private boolean hasName;
    private String name_ = "";
    public boolean hasName() { return hasName; }
    public String getName() { return name_; }

    // optional uint64 timestamp = 2;
    public static final int TIMESTAMP_FIELD_NUMBER = 2;
    private boolean hasTimestamp;
    private long timestamp_ = 0L;
    public boolean hasTimestamp() { return hasTimestamp; }
    public long getTimestamp() { return timestamp_; }

    // optional bytes payload = 3;
    public static final int PAYLOAD_FIELD_NUMBER = 3;
    private boolean hasPayload;
    private com.google.protobuf.ByteString payload_ = com.google.protobuf.ByteString.EMPTY;
    public boolean hasPayload() { return hasPayload; }
    public com.google.protobuf.ByteString getPayload() { return payload_; }

    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasName()) {
        output.writeString(1, getName());
      }
      if (hasTimestamp()) {
        output.writeUInt64(2, getTimestamp());
      }
      if (hasPayload()) {
        output.writeBytes(3, getPayload());
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (hasName()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getName());
      }
      if (hasTimestamp()) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(2, getTimestamp());
      }
      if (hasPayload()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getPayload());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Only the byte[] form of parseFrom exists in this stub. Lite classes generated by protoc
     * 2.3.0 also have ByteString, InputStream, CodedInputStream and delimited forms, with and
     * without an extension registry.
     */
    public static Event parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Event prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Event, Builder> {
      private Event result;

      // Construct using Event.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new Event();
        return builder;
      }

      protected Event internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new Event();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public Event getDefaultInstanceForType() {
        return Event.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public Event build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private Event buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public Event buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        Event returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(Event other) {
        if (other == Event.getDefaultInstance()) return this;
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasTimestamp()) {
          setTimestamp(other.getTimestamp());
        }
        if (other.hasPayload()) {
          setPayload(other.getPayload());
        }
        return this;
      }

      /**
       * Tag 10 is field 1 (string), 16 field 2 (varint), 26 field 3 (bytes); others are skipped.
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
            case 10: {
              setName(input.readString());
              break;
            }
            case 16: {
              setTimestamp(input.readUInt64());
              break;
            }
            case 26: {
              setPayload(input.readBytes());
              break;
            }
          }
        }
      }


      // optional string name = 1;
      public boolean hasName() {
        return result.hasName();
      }
      public String getName() {
        return result.getName();
      }
      /**
       * This builder has only has, get and set for each field. protoc's lite output also gives
       * each optional field a clear method, clearName, clearTimestamp and clearPayload, and none
       * of them exist here.
       */
      public Builder setName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasName = true;
        result.name_ = value;
        return this;
      }

      // optional uint64 timestamp = 2;
      public boolean hasTimestamp() {
        return result.hasTimestamp();
      }
      public long getTimestamp() {
        return result.getTimestamp();
      }
      public Builder setTimestamp(long value) {
        result.hasTimestamp = true;
        result.timestamp_ = value;
        return this;
      }

      // optional bytes payload = 3;
      public boolean hasPayload() {
        return result.hasPayload();
      }
      public com.google.protobuf.ByteString getPayload() {
        return result.getPayload();
      }
      public Builder setPayload(com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasPayload = true;
        result.payload_ = value;
        return this;
      }
    }

    static {
      defaultInstance = new Event(true);
      Common.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * The content of one IDD file: its events in logged order.
   */
  public static final class Events extends
      com.google.protobuf.GeneratedMessageLite {
    // Use Events.newBuilder() to construct.
    private Events() {
      initFields();
    }
    private Events(boolean noInit) {}

    private static final Events defaultInstance;
    public static Events getDefaultInstance() {
      return defaultInstance;
    }

    public Events getDefaultInstanceForType() {
      return defaultInstance;
    }

    // repeated Event events = 1;
    public static final int EVENTS_FIELD_NUMBER = 1;
    private java.util.List<Event> events_ =
      java.util.Collections.emptyList();
    public java.util.List<Event> getEventsList() {
      return events_;
    }
    public int getEventsCount() { return events_.size(); }
    public Event getEvents(int index) {
      return events_.get(index);
    }

    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      for (Event element : getEventsList()) {
        output.writeMessage(1, element);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      for (Event element : getEventsList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, element);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Only the byte[] form of parseFrom is present here, unlike protoc's lite output, which also
     * generates the ByteString, stream and delimited forms.
     */
    public static Events parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Events prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Events, Builder> {
      private Events result;

      // Construct using Events.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new Events();
        return builder;
      }

      protected Events internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new Events();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public Events getDefaultInstanceForType() {
        return Events.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public Events build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private Events buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Wraps a filled event list as unmodifiable; the shared empty list needs no wrapping.
       */
      public Events buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        if (result.events_ != java.util.Collections.EMPTY_LIST) {
          result.events_ =
            java.util.Collections.unmodifiableList(result.events_);
        }
        Events returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(Events other) {
        if (other == Events.getDefaultInstance()) return this;
        if (!other.events_.isEmpty()) {
          if (result.events_.isEmpty()) {
            result.events_ = new java.util.ArrayList<Event>();
          }
          result.events_.addAll(other.events_);
        }
        return this;
      }

      /**
       * Tag 10 is field 1, length-delimited: each occurrence appends one Event.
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
            case 10: {
              Event.Builder subBuilder = Event.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addEvents(subBuilder.buildPartial());
              break;
            }
          }
        }
      }


      // repeated Event events = 1;
      public java.util.List<Event> getEventsList() {
        return java.util.Collections.unmodifiableList(result.events_);
      }
      public int getEventsCount() {
        return result.getEventsCount();
      }
      /**
       * Only the two addEvents forms exist for the repeated field in this stub. protoc's lite
       * output also generates setEvents by index, addAllEvents and clearEvents for it.
       */
      public Builder addEvents(Event value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.events_.isEmpty()) {
          result.events_ = new java.util.ArrayList<Event>();
        }
        result.events_.add(value);
        return this;
      }
      public Builder addEvents(Event.Builder builderForValue) {
        if (result.events_.isEmpty()) {
          result.events_ = new java.util.ArrayList<Event>();
        }
        result.events_.add(builderForValue.build());
        return this;
      }
    }

    static {
      defaultInstance = new Events(true);
      Common.internalForceInit();
      defaultInstance.initFields();
    }
  }


  public static void internalForceInit() {}
}
