package cn.jpush.protocol;

import com.google.protobuf.jpush.c;

/**
 * The PushMessage protobuf: 1 msgId (int64), 2 payload, 3 description (bytes), 4 flags (int32),
 * 5 extra (bytes). bitField marks the set fields with the builder's bits: 1 msgId, 2 payload,
 * 4 description, 8 flags, 16 extra.
 */
public final class PushMessage {
    /**
     * Every field stays at its initial value and bitField is 0, so every has* call and
     * isInitialized return false on this shared instance.
     */
    private static final PushMessage DEFAULT_INSTANCE = new PushMessage();

    // Written by PushMessageBuilder.buildPartial.
    long msgId;
    c payload = c.a;
    c description = c.a;
    int flags;
    c extra = c.a;
    int bitField;

    private PushMessage() {
    }

    PushMessage(PushMessageBuilder builder) {
    }

    public static PushMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PushMessageBuilder newBuilder() {
        return new PushMessageBuilder();
    }

    /**
     * A push message is complete once it has its id.
     */
    public boolean isInitialized() {
        return hasMsgId();
    }

    public boolean hasMsgId() {
        // Each has* tests one bit of bitField, not the field's value. A field holding its default
        // value still counts as set when its bit is on.
        return (bitField & 1) == 1;
    }

    public long getMsgId() {
        return msgId;
    }

    public boolean hasPayload() {
        return (bitField & 2) == 2;
    }

    public c getPayload() {
        return payload;
    }

    public boolean hasDescription() {
        return (bitField & 4) == 4;
    }

    public c getDescription() {
        return description;
    }

    public boolean hasFlags() {
        return (bitField & 8) == 8;
    }

    public int getFlags() {
        return flags;
    }

    public boolean hasExtra() {
        return (bitField & 16) == 16;
    }

    public c getExtra() {
        return extra;
    }
}
