/*
 * Defines three Protocol Buffers lite message types and their builders. LogMessage is a record of
 * Log and LogPriority enum values, tvSec and tvNsec numbers, pid, tid, tag and msg strings and an
 * optional List. List is a repeated sequence of Field. Field is a name with an int64 or string
 * value, a DataUnit and an optional nested List, so Field and List can nest into trees. Each
 * message is filled by its Builder, which writes straight into one private result object and hands
 * that object over once, on build or buildPartial. Parsing drives the same Builder setters from
 * wire tags, and writeTo emits only fields whose has flag is set, in field-number order, using
 * sizes cached by getSerializedSize.
 */
package com.sonyericsson.idd.probe.android.idd.system_logging;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;

import java.util.Collections;

/**
 * Holder for the message classes with no instance state; the private constructor keeps it from
 * being instantiated.
 */
public final class IddSystemLogging {
    private IddSystemLogging() {}
    /**
     * No extensions are declared for these messages, so the given registry is left unchanged;
     * callers may still pass a registry to the parse methods.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
    /**
     * Record message whose only required field is log. Every other field is optional and tracked
     * by its own has flag, so an explicitly set default, for example tvSec 0, is distinguishable
     * from an unset field and is still written to the wire.
     */
    public static final class LogMessage extends
            GeneratedMessageLite {
        // Use LogMessage.newBuilder() to construct.
        private LogMessage() {
            // Fills the object-typed fields with their defaults so that getters on a fresh builder
            // result never return null.
            initFields();
        }
        /**
         * Leaves log_, priority_ and list_ null; used only for the default instance, whose static
         * block calls initFields afterwards.
         */
        private LogMessage(boolean noInit) {}

        /**
         * Shared instance with no field set. mergeFrom compares against it by identity to skip
         * work, and the string clear methods read their defaults from it.
         */
        private static final LogMessage defaultInstance;
        public static LogMessage getDefaultInstance() {
            return defaultInstance;
        }

        public LogMessage getDefaultInstanceForType() {
            return defaultInstance;
        }

        /** Enum fields */
        public enum Log implements Internal.EnumLite {
            /**
             * The first constructor argument is the constant's position and the second its wire
             * number; Log numbers start at 1, so wire value 0 maps to no constant.
             */
            RADIO(0, 1),
            MAIN(1, 2),
            EVENTS(2, 3),
            SYSTEM(3, 4),
            ;

            /**
             * Returns the wire number, not the position; for example MAIN gives 2 while its
             * position is 1.
             */
            public final int getNumber() { return value; }

            /**
             * Maps a wire number back to a constant and returns null for numbers outside 1 to 4,
             * so the parser can drop values it does not know.
             */
            public static Log valueOf(int value) {
                switch (value) {
                    case 1: return RADIO;
                    case 2: return MAIN;
                    case 3: return EVENTS;
                    case 4: return SYSTEM;
                    default: return null;
                }
            }

            /**
             * Exposes the number-to-constant lookup in the form the protobuf runtime expects for
             * enum types.
             */
            public static Internal.EnumLiteMap<Log>
                    internalGetValueMap() {
                return internalValueMap;
            }
            /**
             * Stateless lookup that delegates to valueOf, so it shares the null result for unknown
             * numbers.
             */
            private static Internal.EnumLiteMap<Log>
                    internalValueMap =
                        new Internal.EnumLiteMap<Log>() {
                            public Log findValueByNumber(int number) {
                                return Log.valueOf(number);
                            }
                        };

            private final int index;
            private final int value;
            /**
             * Both arguments come from the constant list above; value is what getNumber returns
             * and what goes on the wire.
             */
            private Log(int index, int value) {
                this.index = index;
                this.value = value;
            }
        }

        /**
         * Priority levels whose wire numbers equal their positions, 0 through 8; UNKNOWN, number
         * 0, is also what priority_ holds while the field is unset.
         */
        public enum LogPriority implements Internal.EnumLite {
            UNKNOWN(0, 0),
            DEFAULT(1, 1),
            VERBOSE(2, 2),
            DEBUG(3, 3),
            INFO(4, 4),
            WARN(5, 5),
            ERROR(6, 6),
            FATAL(7, 7),
            SILENT(8, 8),
            ;

            public final int getNumber() { return value; }

            /**
             * Returns null for any number outside 0 to 8, such as 9 or -1; the parser then ignores
             * the value and priority keeps its earlier state.
             */
            public static LogPriority valueOf(int value) {
                switch (value) {
                    case 0: return UNKNOWN;
                    case 1: return DEFAULT;
                    case 2: return VERBOSE;
                    case 3: return DEBUG;
                    case 4: return INFO;
                    case 5: return WARN;
                    case 6: return ERROR;
                    case 7: return FATAL;
                    case 8: return SILENT;
                    default: return null;
                }
            }

            public static Internal.EnumLiteMap<LogPriority>
                    internalGetValueMap() {
                return internalValueMap;
            }
            private static Internal.EnumLiteMap<LogPriority>
                    internalValueMap =
                        new Internal.EnumLiteMap<LogPriority>() {
                            public LogPriority findValueByNumber(int number) {
                                return LogPriority.valueOf(number);
                            }
                        };

            private final int index;
            private final int value;
            private LogPriority(int index, int value) {
                this.index = index;
                this.value = value;
            }
        }

        /**
         * Field numbers used in the wire tags: a tag is the field number shifted left by three
         * bits plus the wire type, so field 1 as a varint gives tag 8.
         */
        public static final int LOG_FIELD_NUMBER = 1;
        /**
         * Set only through the builder. When false, getLog returns the RADIO default, writeTo
         * omits the field and isInitialized fails.
         */
        private boolean hasLog;
        public boolean hasLog() { return hasLog; }
        /**
         * Null only on the default instance, before its static block runs initFields.
         */
        private com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.Log log_;
        public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.Log getLog() {
            return log_;
        }

        public static final int TV_SEC_FIELD_NUMBER = 2;
        private boolean hasTvSec;
        public boolean hasTvSec() { return hasTvSec; }
        /**
         * Held as a Java int but written and read as uint32, so values above 2147483647 appear
         * negative; an unsigned 3000000000 reads back as -1294967296.
         */
        private int tvSec_ = 0;
        public int getTvSec() { return tvSec_; }

        public static final int TV_NSEC_FIELD_NUMBER = 3;
        private boolean hasTvNsec;
        public boolean hasTvNsec() { return hasTvNsec; }
        /**
         * Written as int64, so a negative value such as -1 takes ten varint bytes plus one tag
         * byte, eleven in all.
         */
        private long tvNsec_ = 0L;
        public long getTvNsec() { return tvNsec_; }

        public static final int PRIORITY_FIELD_NUMBER = 4;
        private boolean hasPriority;
        public boolean hasPriority() { return hasPriority; }
        /**
         * Defaults to UNKNOWN through initFields; hasPriority tells whether that value was
         * actually set or parsed.
         */
        private com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.LogPriority priority_;
        public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.LogPriority getPriority() {
            return priority_;
        }

        public static final int PID_FIELD_NUMBER = 5;
        private boolean hasPid;
        public boolean hasPid() { return hasPid; }
        /**
         * Like tvSec_, stored signed and encoded as uint32; a pid of 1000 costs three bytes, one
         * for the tag and two for the varint.
         */
        private int pid_ = 0;
        public int getPid() { return pid_; }

        public static final int TID_FIELD_NUMBER = 6;
        private boolean hasTid;
        public boolean hasTid() { return hasTid; }
        /**
         * Same uint32 encoding and size rule as pid_.
         */
        private int tid_ = 0;
        public int getTid() { return tid_; }

        public static final int TAG_FIELD_NUMBER = 7;
        private boolean hasTag;
        public boolean hasTag() { return hasTag; }
        /**
         * Never null: setTag rejects null, and clearTag restores the default instance's value.
         */
        private String tag_ = "";
        public String getTag() { return tag_; }

        public static final int MSG_FIELD_NUMBER = 8;
        private boolean hasMsg;
        public boolean hasMsg() { return hasMsg; }
        /**
         * Same null and clearing rules as tag_; written with tag 66, field 8 with wire type 2.
         */
        private String msg_ = "";
        public String getMsg() { return msg_; }

        public static final int LIST_FIELD_NUMBER = 9;
        private boolean hasList;
        public boolean hasList() { return hasList; }
        /**
         * Defaults to List's shared default instance rather than null, so getList always returns a
         * usable object; hasList, not this reference, decides whether the field is written.
         */
        private com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List list_;
        public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List getList() {
            return list_;
        }

        /**
         * Assigns the non-primitive defaults RADIO, UNKNOWN and the empty List; strings and
         * numbers get theirs from field initializers.
         */
        private void initFields() {
            log_ = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.Log.RADIO;
            priority_ = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.LogPriority.UNKNOWN;
            list_ = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.getDefaultInstance();
        }
        /**
         * Only the required log field is checked; the nested List is not inspected, which holds up
         * because List and Field always report initialized.
         */
        public final boolean isInitialized() {
            if (!hasLog) return false;
            return true;
        }

        /**
         * Emits each set field in ascending field-number order; unset fields cost nothing on the
         * wire.
         */
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            // Computes and caches this message's size, and through computeMessageSize the nested
            // List and Field sizes, before any byte is written, so writeMessage can take the
            // nested length prefix from the cache.
            getSerializedSize();
            if (hasLog()) {
                output.writeEnum(1, getLog().getNumber());
            }
            if (hasTvSec()) {
                output.writeUInt32(2, getTvSec());
            }
            if (hasTvNsec()) {
                output.writeInt64(3, getTvNsec());
            }
            if (hasPriority()) {
                output.writeEnum(4, getPriority().getNumber());
            }
            if (hasPid()) {
                output.writeUInt32(5, getPid());
            }
            if (hasTid()) {
                output.writeUInt32(6, getTid());
            }
            if (hasTag()) {
                output.writeString(7, getTag());
            }
            if (hasMsg()) {
                output.writeString(8, getMsg());
            }
            if (hasList()) {
                output.writeMessage(9, getList());
            }
        }

        /**
         * -1 means not yet computed. The cache is never reset, so it relies on the message not
         * changing after its size is first taken.
         */
        private int memoizedSerializedSize = -1;
        /**
         * Sums the tag and payload size of every set field. Example: log MAIN, number 2, costs 1
         * tag byte plus 1 value byte, and tag "abc" costs 1 tag byte, 1 length byte and 3 data
         * bytes, giving 7.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (hasLog()) {
                size += CodedOutputStream
                        .computeEnumSize(1, getLog().getNumber());
            }
            if (hasTvSec()) {
                size += CodedOutputStream
                        .computeUInt32Size(2, getTvSec());
            }
            if (hasTvNsec()) {
                size += CodedOutputStream
                        .computeInt64Size(3, getTvNsec());
            }
            if (hasPriority()) {
                size += CodedOutputStream
                        .computeEnumSize(4, getPriority().getNumber());
            }
            if (hasPid()) {
                size += CodedOutputStream
                        .computeUInt32Size(5, getPid());
            }
            if (hasTid()) {
                size += CodedOutputStream
                        .computeUInt32Size(6, getTid());
            }
            if (hasTag()) {
                size += CodedOutputStream
                        .computeStringSize(7, getTag());
            }
            if (hasMsg()) {
                size += CodedOutputStream
                        .computeStringSize(8, getMsg());
            }
            if (hasList()) {
                size += CodedOutputStream
                        .computeMessageSize(9, getList());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Each parseFrom overload runs a fresh builder over the input and finishes with
         * buildParsed, so input lacking the required log field fails with
         * InvalidProtocolBufferException instead of yielding a partial message.
         */
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }
        /**
         * Reads one length-prefixed message; returns null when mergeDelimitedFrom reports that the
         * stream ended before a message began, letting callers loop until null.
         */
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        /**
         * Every builder starts from a freshly constructed result holding defaults and no has flag
         * set.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }
        public Builder newBuilderForType() {
            return newBuilder();
        }
        /**
         * Copies only the set fields of the prototype; a field unset in the prototype stays unset
         * in the builder.
         */
        public static Builder newBuilder(
                com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        /**
         * The returned builder owns a new result object, so changing it never alters this message.
         */
        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Mutable front for one LogMessage: each setter writes straight into result, and the build
         * methods hand that same object out, after which the builder cannot be used again.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                    com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage, Builder> {
            /**
             * Set by create and clear and nulled by buildPartial; every setter and getter
             * dereferences it.
             */
            private com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage result;
            // Construct using IddSystemLogging.LogMessage.newBuilder()
            private Builder() {}
            /**
             * The only path to a builder with a result; the private constructor alone leaves
             * result null.
             */
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new LogMessage();
                return builder;
            }
            /**
             * Hook the library base class uses to reach the object under construction.
             */
            protected com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage internalGetResult() {
                return result;
            }
            /**
             * Discards every set field by swapping in a fresh result; refused once build has
             * handed result away, because result is then null.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage();
                return this;
            }
            /**
             * Produces an independent builder with the same set fields by merging this builder's
             * current result into a new one.
             */
            public Builder clone() {
                return create().mergeFrom(result);
            }
            public LogMessage getDefaultInstanceForType() {
                return com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.getDefaultInstance();
            }
            public boolean isInitialized() {
                return result.isInitialized();
            }
            /**
             * Checks the required log field and throws UninitializedMessageException when it is
             * missing; when result is already null the check is skipped and buildPartial reports
             * the reuse instead.
             */
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }
            /**
             * Parsing variant of build: the same required-field check, but the failure is
             * converted to InvalidProtocolBufferException so parse methods throw only their
             * declared exception types.
             */
            private com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage buildParsed()
                    throws com.google.protobuf.InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }
            /**
             * Returns result even if log is unset; afterwards the builder holds no result, so a
             * second build or buildPartial throws IllegalStateException.
             */
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage returnMe = result;
                // Dropping the reference keeps later setter calls from mutating a message that has
                // already been handed out.
                result = null;
                return returnMe;
            }
            /**
             * Overwrites this builder's scalar, enum and string fields with each one set in other,
             * and merges list instead of replacing it; fields unset in other are left untouched.
             */
            public Builder mergeFrom(com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage other) {
                // The default instance has no field set, so merging it would change nothing; the
                // identity check skips the work.
                if (other == com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.getDefaultInstance()) return this;
                if (other.hasLog()) {
                    setLog(other.getLog());
                }
                if (other.hasTvSec()) {
                    setTvSec(other.getTvSec());
                }
                if (other.hasTvNsec()) {
                    setTvNsec(other.getTvNsec());
                }
                if (other.hasPriority()) {
                    setPriority(other.getPriority());
                }
                if (other.hasPid()) {
                    setPid(other.getPid());
                }
                if (other.hasTid()) {
                    setTid(other.getTid());
                }
                if (other.hasTag()) {
                    setTag(other.getTag());
                }
                if (other.hasMsg()) {
                    setMsg(other.getMsg());
                }
                if (other.hasList()) {
                    mergeList(other.getList());
                }
                return this;
            }
            /**
             * Reads tag after tag until the input ends or an end-group tag stops
             * parseUnknownField. A scalar field seen twice is overwritten, so the last value wins.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        // readTag returns 0 at the end of the input, which ends this message.
                        case 0:
                            return this;
                        // Tags for fields this message does not know go to the library to be
                        // skipped; a false return marks an end-group tag, which also ends the
                        // message.
                        default: {
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            break;
                        }
                        // Tag 8 is field 1 as a varint. An unknown number such as 7 is dropped, so
                        // if no valid log arrives the message later fails the required-field
                        // check.
                        case 8: {
                            int rawValue = input.readEnum();
                            com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.Log value = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.Log.valueOf(rawValue);
                            if (value != null) {
                                setLog(value);
                            }
                            break;
                        }
                        // Tag 16 is field 2 as a varint, read as uint32 into an int.
                        case 16: {
                            setTvSec(input.readUInt32());
                            break;
                        }
                        // Tag 24 is field 3, read as a signed 64-bit varint.
                        case 24: {
                            setTvNsec(input.readInt64());
                            break;
                        }
                        // Tag 32 is field 4; as with log, numbers valueOf does not know are
                        // ignored and priority keeps its earlier state.
                        case 32: {
                            int rawValue = input.readEnum();
                            com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.LogPriority value = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.LogPriority.valueOf(rawValue);
                            if (value != null) {
                                setPriority(value);
                            }
                            break;
                        }
                        // Tag 40 is field 5, read as uint32.
                        case 40: {
                            setPid(input.readUInt32());
                            break;
                        }
                        // Tag 48 is field 6, read as uint32 like pid.
                        case 48: {
                            setTid(input.readUInt32());
                            break;
                        }
                        // Tag 58 is field 7 with wire type 2, that is 7 times 8 plus 2: a
                        // length-prefixed UTF-8 string.
                        case 58: {
                            setTag(input.readString());
                            break;
                        }
                        // Tag 66 is field 8, decoded the same way as tag.
                        case 66: {
                            setMsg(input.readString());
                            break;
                        }
                        // Tag 74 is field 9, an embedded List message.
                        case 74: {
                            com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.Builder subBuilder = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.newBuilder();
                            // Seeding the sub-builder with the list already read makes repeated
                            // occurrences of field 9 concatenate their Field entries instead of
                            // keeping only the last list.
                            if (hasList()) {
                                subBuilder.mergeFrom(getList());
                            }
                            input.readMessage(subBuilder, extensionRegistry);
                            // buildPartial suffices because List has no required fields to check.
                            setList(subBuilder.buildPartial());
                            break;
                        }
                    }
                }
            }

            public boolean hasLog() {
                return result.hasLog();
            }
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.Log getLog() {
                return result.getLog();
            }
            /**
             * Rejects null so that getLog and writeTo never dereference a null enum, then marks
             * the field present.
             */
            public Builder setLog(com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.Log value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasLog = true;
                result.log_ = value;
                return this;
            }
            /**
             * Restores RADIO and clears the flag, so writeTo omits the field and build fails until
             * log is set again.
             */
            public Builder clearLog() {
                result.hasLog = false;
                result.log_ = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.Log.RADIO;
                return this;
            }

            public boolean hasTvSec() {
                return result.hasTvSec();
            }
            public int getTvSec() {
                return result.getTvSec();
            }
            /**
             * Accepts any int; negative values go out as their unsigned 32-bit equivalent in
             * writeTo.
             */
            public Builder setTvSec(int value) {
                result.hasTvSec = true;
                result.tvSec_ = value;
                return this;
            }
            public Builder clearTvSec() {
                result.hasTvSec = false;
                result.tvSec_ = 0;
                return this;
            }

            public boolean hasTvNsec() {
                return result.hasTvNsec();
            }
            public long getTvNsec() {
                return result.getTvNsec();
            }
            /**
             * Marks tvNsec present; even 0 is then written, costing two bytes.
             */
            public Builder setTvNsec(long value) {
                result.hasTvNsec = true;
                result.tvNsec_ = value;
                return this;
            }
            public Builder clearTvNsec() {
                result.hasTvNsec = false;
                result.tvNsec_ = 0L;
                return this;
            }

            public boolean hasPriority() {
                return result.hasPriority();
            }
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.LogPriority getPriority() {
                return result.getPriority();
            }
            /**
             * Same null rejection and presence marking as setLog.
             */
            public Builder setPriority(com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.LogPriority value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasPriority = true;
                result.priority_ = value;
                return this;
            }
            /**
             * Restores UNKNOWN and clears the flag, so the field is no longer written.
             */
            public Builder clearPriority() {
                result.hasPriority = false;
                result.priority_ = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.LogMessage.LogPriority.UNKNOWN;
                return this;
            }

            public boolean hasPid() {
                return result.hasPid();
            }
            public int getPid() {
                return result.getPid();
            }
            /**
             * Accepts any int; see the uint32 note on pid_.
             */
            public Builder setPid(int value) {
                result.hasPid = true;
                result.pid_ = value;
                return this;
            }
            public Builder clearPid() {
                result.hasPid = false;
                result.pid_ = 0;
                return this;
            }

            public boolean hasTid() {
                return result.hasTid();
            }
            public int getTid() {
                return result.getTid();
            }
            /**
             * Same rules as setPid, for the tid field.
             */
            public Builder setTid(int value) {
                result.hasTid = true;
                result.tid_ = value;
                return this;
            }
            public Builder clearTid() {
                result.hasTid = false;
                result.tid_ = 0;
                return this;
            }

            public boolean hasTag() {
                return result.hasTag();
            }
            public String getTag() {
                return result.getTag();
            }
            /**
             * Rejects null; an empty string is accepted and, once set, is still written as a
             * two-byte field.
             */
            public Builder setTag(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasTag = true;
                result.tag_ = value;
                return this;
            }
            /**
             * Takes the default from the shared default instance, so clearing and never setting
             * leave the same value.
             */
            public Builder clearTag() {
                result.hasTag = false;
                result.tag_ = getDefaultInstance().getTag();
                return this;
            }

            public boolean hasMsg() {
                return result.hasMsg();
            }
            public String getMsg() {
                return result.getMsg();
            }
            /**
             * Same null rule as setTag.
             */
            public Builder setMsg(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasMsg = true;
                result.msg_ = value;
                return this;
            }
            /**
             * Same clearing rule as clearTag.
             */
            public Builder clearMsg() {
                result.hasMsg = false;
                result.msg_ = getDefaultInstance().getMsg();
                return this;
            }

            public boolean hasList() {
                return result.hasList();
            }
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List getList() {
                return result.getList();
            }
            /**
             * Replaces any existing list outright, unlike mergeList, which appends to it.
             */
            public Builder setList(com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasList = true;
                result.list_ = value;
                return this;
            }
            /**
             * Calls build on the given builder, which consumes it; that builder cannot be built
             * again afterwards.
             */
            public Builder setList(
                    com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.Builder builderForValue) {
                result.hasList = true;
                result.list_ = builderForValue.build();
                return this;
            }
            /**
             * Combines value into the current list: when a non-default list is present, a new List
             * is built with the existing entries followed by value's, so 2 existing plus 1
             * incoming gives 3; otherwise value is stored as is.
             */
            public Builder mergeList(com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List value) {
                if (result.hasList() &&
                        result.list_ != com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.getDefaultInstance()) {
                    // newBuilder copies the existing entries into a new builder, so the List
                    // object already stored is left unchanged.
                    result.list_ =
                            com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.newBuilder(result.list_).mergeFrom(
                                    value).buildPartial();
                } else {
                    // With no list yet, or only the empty default, appending would yield value's
                    // entries anyway, so value itself is reused.
                    result.list_ = value;
                }
                result.hasList = true;
                return this;
            }
            /**
             * Points back at List's shared default instance and clears the flag, so getList still
             * returns a non-null empty List.
             */
            public Builder clearList() {
                result.hasList = false;
                result.list_ = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.getDefaultInstance();
                return this;
            }
        }

        static {
            // The default instance is created without defaults, outer-class initialization is
            // forced, and only then does initFields fill in RADIO, UNKNOWN and List's default
            // instance, initializing List on first use.
            defaultInstance = new LogMessage(true);
            com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.internalForceInit();
            defaultInstance.initFields();
        }
    }

    /**
     * Message wrapping a repeated list of Field entries; it has no required fields, so every
     * instance counts as initialized.
     */
    public static final class List extends
            GeneratedMessageLite {
        // Use List.newBuilder() to construct.
        private List() {
            initFields();
        }
        private List(boolean noInit) {}

        private static final List defaultInstance;
        public static List getDefaultInstance() {
            return defaultInstance;
        }

        public List getDefaultInstanceForType() {
            return defaultInstance;
        }

        // repeated Field fields = 1;
        public static final int FIELDS_FIELD_NUMBER = 1;
        /**
         * Either the shared immutable empty list or, after something is added, a builder-owned
         * ArrayList; the add methods test isEmpty and swap in an ArrayList before the first add.
         */
        private java.util.List<com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field> fields_ =
                Collections.emptyList();
        /**
         * On a built message this list is read-only, because buildPartial wraps it.
         */
        public java.util.List<com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field> getFieldsList() {
            return fields_;
        }
        public int getFieldsCount() { return fields_.size(); }
        /**
         * index must lie between 0 and getFieldsCount minus 1; otherwise the underlying list
         * throws IndexOutOfBoundsException.
         */
        public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field getFields(int index) {
            return fields_.get(index);
        }

        /**
         * Nothing to set: the only field already starts as the empty list.
         */
        private void initFields() {
        }
        /**
         * Always true, since List has no required field and its entries never report
         * uninitialized.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Writes every entry as field 1, each length-prefixed, in list order; an empty list writes
         * nothing.
         */
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            getSerializedSize();
            for (com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field element : getFieldsList()) {
                output.writeMessage(1, element);
            }
        }

        private int memoizedSerializedSize = -1;
        /**
         * Each entry costs one tag byte, a length varint and the entry's own size. Example: an
         * entry with name "n", 3 bytes, and intValue 5, 2 bytes, has size 5 and costs 7 in the
         * list, so two such entries give 14.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            for (com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field element : getFieldsList()) {
                size += CodedOutputStream
                        .computeMessageSize(1, element);
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Same parse pattern as LogMessage; since List is always initialized, buildParsed never
         * rejects a decoded list.
         */
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }
        /**
         * Returns null when the stream ends before a length prefix, otherwise one delimited List.
         */
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        public static Builder newBuilder() {
            return Builder.create();
        }
        public Builder newBuilderForType() {
            return newBuilder();
        }
        public static Builder newBuilder(
                com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder for List with the same single-use rule: result is handed out once and then set
         * to null.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                    com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List, Builder> {
            private com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List result;
            // Construct using IddSystemLogging.List.newBuilder()
            private Builder() {}
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new List();
                return builder;
            }
            protected com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List internalGetResult() {
                return result;
            }
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List();
                return this;
            }
            public Builder clone() {
                return create().mergeFrom(result);
            }
            public List getDefaultInstanceForType() {
                return com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.getDefaultInstance();
            }
            public boolean isInitialized() {
                return result.isInitialized();
            }
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }
            private com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List buildParsed()
                    throws com.google.protobuf.InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                // Wraps a builder-owned list so the built message cannot be changed through
                // getFieldsList; the shared empty list is left as is because it is already
                // immutable.
                if (result.fields_ != Collections.EMPTY_LIST) {
                    result.fields_ =
                            Collections.unmodifiableList(result.fields_);
                }
                com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List returnMe = result;
                result = null;
                return returnMe;
            }
            /**
             * Appends other's entries after this builder's own, keeping order and duplicates;
             * nothing happens when other is the default instance or has no entries.
             */
            public Builder mergeFrom(com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List other) {
                if (other == com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.getDefaultInstance()) return this;
                if (!other.fields_.isEmpty()) {
                    // An empty list may be the immutable shared one, so a fresh ArrayList replaces
                    // it before addAll.
                    if (result.fields_.isEmpty()) {
                        result.fields_ = new java.util.ArrayList<com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field>();
                    }
                    result.fields_.addAll(other.fields_);
                }
                return this;
            }
            /**
             * Reads until end of input or an end-group tag; each occurrence of field 1 appends one
             * Field, so entries keep their wire order.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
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
                        // Tag 10 is field 1 with wire type 2: a length-prefixed Field message,
                        // parsed into a new sub-builder and appended.
                        case 10: {
                            com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.Builder subBuilder = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.newBuilder();
                            input.readMessage(subBuilder, extensionRegistry);
                            addFields(subBuilder.buildPartial());
                            break;
                        }
                    }
                }
            }

            // repeated Field fields = 1;
            public java.util.List<com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field> getFieldsList() {
                // Read-only view of the builder's current list object; changes go through the set
                // and add methods.
                return java.util.Collections.unmodifiableList(result.fields_);
            }
            public int getFieldsCount() {
                return result.getFieldsCount();
            }
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field getFields(int index) {
                return result.getFields(index);
            }
            /**
             * Replaces the entry at index, which must already exist; null is rejected.
             */
            public Builder setFields(int index, com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.fields_.set(index, value);
                return this;
            }
            /**
             * Builds the given builder, consuming it, and stores its result at index.
             */
            public Builder setFields(int index,
                    com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.Builder builderForValue) {
                result.fields_.set(index, builderForValue.build());
                return this;
            }
            /**
             * Rejects null, switches an empty list to a fresh ArrayList, then appends, so the
             * first add never touches the shared immutable list.
             */
            public Builder addFields(com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                if (result.fields_.isEmpty()) {
                    result.fields_ = new java.util.ArrayList<com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field>();
                }
                result.fields_.add(value);
                return this;
            }
            /**
             * Same list switch as the other addFields, storing the built result of the given
             * builder.
             */
            public Builder addFields(
                    com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.Builder builderForValue) {
                if (result.fields_.isEmpty()) {
                    result.fields_ = new java.util.ArrayList<com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field>();
                }
                result.fields_.add(builderForValue.build());
                return this;
            }
            /**
             * Ensures a mutable list, then hands the elements to the library's addAll helper,
             * which appends them to result.fields_.
             */
            public Builder addAllFields(
                    Iterable<? extends com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field> values) {
                if (result.fields_.isEmpty()) {
                    result.fields_ = new java.util.ArrayList<com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field>();
                }
                super.addAll(values, result.fields_);
                return this;
            }
            /**
             * Drops all entries by pointing back at the shared empty list; the next add switches
             * to a new ArrayList again.
             */
            public Builder clearFields() {
                result.fields_ = java.util.Collections.emptyList();
                return this;
            }
        }

        static {
            // Same ordering as LogMessage's static block; List's initFields is empty, so only the
            // outer-class initialization has an effect here.
            defaultInstance = new List(true);
            com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.internalForceInit();
            defaultInstance.initFields();
        }
    }

    /**
     * Message for one named entry. None of its fields is required, and it may hold a nested List
     * whose entries are again Field messages, so trees of any depth can be built.
     */
    public static final class Field extends
            GeneratedMessageLite {
        // Use Field.newBuilder() to construct.
        private Field() {
            initFields();
        }
        private Field(boolean noInit) {}

        private static final Field defaultInstance;
        public static Field getDefaultInstance() {
            return defaultInstance;
        }

        public Field getDefaultInstanceForType() {
            return defaultInstance;
        }

        /** Enum fields */
        public enum DataUnit implements Internal.EnumLite {
            /**
             * Units with wire numbers 1 to 6, each one more than its position; NUMBER_OF_OBJECTS
             * is also what unit_ holds while unset.
             */
            NUMBER_OF_OBJECTS(0, 1),
            NUMBER_OF_BYTES(1, 2),
            NUMBER_OF_MILLISECONDS(2, 3),
            NUMBER_OF_ALLOCATIONS(3, 4),
            ID(4, 5),
            PERCENT(5, 6),
            ;

            public final int getNumber() { return value; }

            /**
             * Returns null for numbers outside 1 to 6, including 0, and the parser then drops the
             * value.
             */
            public static DataUnit valueOf(int value) {
                switch (value) {
                    case 1: return NUMBER_OF_OBJECTS;
                    case 2: return NUMBER_OF_BYTES;
                    case 3: return NUMBER_OF_MILLISECONDS;
                    case 4: return NUMBER_OF_ALLOCATIONS;
                    case 5: return ID;
                    case 6: return PERCENT;
                    default: return null;
                }
            }

            public static Internal.EnumLiteMap<DataUnit>
                    internalGetValueMap() {
                return internalValueMap;
            }
            private static Internal.EnumLiteMap<DataUnit>
                    internalValueMap =
                        new Internal.EnumLiteMap<DataUnit>() {
                            public DataUnit findValueByNumber(int number) {
                                return DataUnit.valueOf(number);
                            }
                        };

            private final int index;
            private final int value;
            private DataUnit(int index, int value) {
                this.index = index;
                this.value = value;
            }
        }

        /**
         * Written as field 1 with tag 10 when set; never null, by the same rule as LogMessage's
         * tag.
         */
        public static final int NAME_FIELD_NUMBER = 1;
        private boolean hasName;
        public boolean hasName() { return hasName; }
        private String name_ = "";
        public String getName() { return name_; }

        public static final int INT_VALUE_FIELD_NUMBER = 2;
        private boolean hasIntValue;
        public boolean hasIntValue() { return hasIntValue; }
        /**
         * int64 value; negative numbers cost ten varint bytes plus a tag byte.
         */
        private long intValue_ = 0L;
        public long getIntValue() { return intValue_; }

        public static final int STRING_VALUE_FIELD_NUMBER = 3;
        private boolean hasStringValue;
        public boolean hasStringValue() { return hasStringValue; }
        /**
         * Written with tag 26, field 3 with wire type 2; intValue and stringValue are independent,
         * and when both are set both are written.
         */
        private String stringValue_ = "";
        public String getStringValue() { return stringValue_; }

        public static final int LIST_FIELD_NUMBER = 4;
        private boolean hasList;
        public boolean hasList() { return hasList; }
        /**
         * Defaults to List's shared default instance, so getList never returns null on a built
         * message.
         */
        private com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List list_;
        public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List getList() {
            return list_;
        }

        public static final int UNIT_FIELD_NUMBER = 5;
        private boolean hasUnit;
        public boolean hasUnit() { return hasUnit; }
        /**
         * Defaults to NUMBER_OF_OBJECTS; hasUnit tells whether that value was actually set.
         */
        private com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.DataUnit unit_;
        public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.DataUnit getUnit() {
            return unit_;
        }

        /**
         * Fills the nested-list and unit defaults; string and numeric defaults come from field
         * initializers.
         */
        private void initFields() {
            list_ = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.getDefaultInstance();
            unit_ = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.DataUnit.NUMBER_OF_OBJECTS;
        }
        /**
         * Always true, since no field is required; buildParsed on Field therefore never rejects
         * decoded input.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Writes the set fields in order 1 to 5; the nested list gets its length prefix from the
         * cached size.
         */
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            getSerializedSize();
            if (hasName()) {
                output.writeString(1, getName());
            }
            if (hasIntValue()) {
                output.writeInt64(2, getIntValue());
            }
            if (hasStringValue()) {
                output.writeString(3, getStringValue());
            }
            if (hasList()) {
                output.writeMessage(4, getList());
            }
            if (hasUnit()) {
                output.writeEnum(5, getUnit().getNumber());
            }
        }

        private int memoizedSerializedSize = -1;
        /**
         * Sums each set field's tag and payload. Example: name "n" costs 1 tag, 1 length and 1
         * data byte, 3 in all, and intValue 5 costs 1 tag plus 1 value byte, so the size is 5.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (hasName()) {
                size += CodedOutputStream
                        .computeStringSize(1, getName());
            }
            if (hasIntValue()) {
                size += CodedOutputStream
                        .computeInt64Size(2, getIntValue());
            }
            if (hasStringValue()) {
                size += CodedOutputStream
                        .computeStringSize(3, getStringValue());
            }
            if (hasList()) {
                size += CodedOutputStream
                        .computeMessageSize(4, getList());
            }
            if (hasUnit()) {
                size += CodedOutputStream
                        .computeEnumSize(5, getUnit().getNumber());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Parses one Field from the given source through a fresh builder; decoding errors still
         * throw.
         */
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field parseFrom(ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }
        public static com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        public static Builder newBuilder() {
            return Builder.create();
        }
        public Builder newBuilderForType() {
            return newBuilder();
        }
        public static Builder newBuilder(
                com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder for Field, single-use like the others: after build or buildPartial its result is
         * null.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                    com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field, Builder> {
            private com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field result;
            // Construct using IddSystemLogging.Field.newBuilder()
            private Builder() {}
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new Field();
                return builder;
            }
            protected com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field internalGetResult() {
                return result;
            }
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field();
                return this;
            }
            public Builder clone() {
                return create().mergeFrom(result);
            }
            public Field getDefaultInstanceForType() {
                return com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.getDefaultInstance();
            }
            public boolean isInitialized() {
                return result.isInitialized();
            }
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }
            private com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field buildParsed()
                    throws com.google.protobuf.InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field returnMe = result;
                result = null;
                return returnMe;
            }
            /**
             * Copies every field set in other, replacing name, values and unit, and merging the
             * nested list by appending entries.
             */
            public Builder mergeFrom(com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field other) {
                if (other == com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.getDefaultInstance()) return this;
                if (other.hasName()) {
                    setName(other.getName());
                }
                if (other.hasIntValue()) {
                    setIntValue(other.getIntValue());
                }
                if (other.hasStringValue()) {
                    setStringValue(other.getStringValue());
                }
                if (other.hasList()) {
                    mergeList(other.getList());
                }
                if (other.hasUnit()) {
                    setUnit(other.getUnit());
                }
                return this;
            }
            /**
             * Same tag loop as the other messages; the last occurrence of a scalar field wins, and
             * list occurrences are concatenated.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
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
                        // Tag 10 is field 1, a length-prefixed string.
                        case 10: {
                            setName(input.readString());
                            break;
                        }
                        // Tag 16 is field 2, a signed 64-bit varint.
                        case 16: {
                            setIntValue(input.readInt64());
                            break;
                        }
                        // Tag 26 is field 3, a length-prefixed string.
                        case 26: {
                            setStringValue(input.readString());
                            break;
                        }
                        // Tag 34 is field 4; seeding the sub-builder with the current list appends
                        // repeated occurrences instead of replacing them.
                        case 34: {
                            com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.Builder subBuilder = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.newBuilder();
                            if (hasList()) {
                                subBuilder.mergeFrom(getList());
                            }
                            input.readMessage(subBuilder, extensionRegistry);
                            setList(subBuilder.buildPartial());
                            break;
                        }
                        // Tag 40 is field 5; unknown unit numbers such as 0 or 7 are ignored and
                        // leave unit as it was.
                        case 40: {
                            int rawValue = input.readEnum();
                            com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.DataUnit value = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.DataUnit.valueOf(rawValue);
                            if (value != null) {
                                setUnit(value);
                            }
                            break;
                        }
                    }
                }
            }

            public boolean hasName() {
                return result.hasName();
            }
            public String getName() {
                return result.getName();
            }
            /**
             * Rejects null and marks name present.
             */
            public Builder setName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasName = true;
                result.name_ = value;
                return this;
            }
            /**
             * Restores the default instance's name and clears the flag.
             */
            public Builder clearName() {
                result.hasName = false;
                result.name_ = getDefaultInstance().getName();
                return this;
            }

            public boolean hasIntValue() {
                return result.hasIntValue();
            }
            public long getIntValue() {
                return result.getIntValue();
            }
            /**
             * Marks intValue present; 0 is written too, costing two bytes.
             */
            public Builder setIntValue(long value) {
                result.hasIntValue = true;
                result.intValue_ = value;
                return this;
            }
            public Builder clearIntValue() {
                result.hasIntValue = false;
                result.intValue_ = 0L;
                return this;
            }

            public boolean hasStringValue() {
                return result.hasStringValue();
            }
            public String getStringValue() {
                return result.getStringValue();
            }
            /**
             * Same null rule as setName.
             */
            public Builder setStringValue(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasStringValue = true;
                result.stringValue_ = value;
                return this;
            }
            /**
             * Same clearing rule as clearName.
             */
            public Builder clearStringValue() {
                result.hasStringValue = false;
                result.stringValue_ = getDefaultInstance().getStringValue();
                return this;
            }

            public boolean hasList() {
                return result.hasList();
            }
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List getList() {
                return result.getList();
            }
            /**
             * Replaces the nested list outright; mergeList appends instead.
             */
            public Builder setList(com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasList = true;
                result.list_ = value;
                return this;
            }
            /**
             * Consumes the given builder by building it.
             */
            public Builder setList(
                    com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.Builder builderForValue) {
                result.hasList = true;
                result.list_ = builderForValue.build();
                return this;
            }
            /**
             * Same rule as LogMessage's mergeList: a new List holding existing then incoming
             * entries when a non-default list exists, otherwise value is stored directly.
             */
            public Builder mergeList(com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List value) {
                if (result.hasList() &&
                        result.list_ != com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.getDefaultInstance()) {
                    result.list_ =
                            com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.newBuilder(result.list_).mergeFrom(
                                    value).buildPartial();
                } else {
                    result.list_ = value;
                }
                result.hasList = true;
                return this;
            }
            /**
             * Restores the shared empty List and clears the flag.
             */
            public Builder clearList() {
                result.hasList = false;
                result.list_ = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.List.getDefaultInstance();
                return this;
            }

            public boolean hasUnit() {
                return result.hasUnit();
            }
            public com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.DataUnit getUnit() {
                return result.getUnit();
            }
            /**
             * Rejects null and marks the unit present.
             */
            public Builder setUnit(com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.DataUnit value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasUnit = true;
                result.unit_ = value;
                return this;
            }
            /**
             * Restores NUMBER_OF_OBJECTS and clears the flag.
             */
            public Builder clearUnit() {
                result.hasUnit = false;
                result.unit_ = com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.Field.DataUnit.NUMBER_OF_OBJECTS;
                return this;
            }
        }

        static {
            // Same three-step order as the other static blocks; initFields here reads List's
            // default instance, initializing List if needed.
            defaultInstance = new Field(true);
            com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging.internalForceInit();
            defaultInstance.initFields();
        }
    }



    /**
     * Empty body: calling it forces the JVM to initialize the outer class, which each nested
     * class's static block does before filling in its defaults.
     */
    public static void internalForceInit() {}
}
