/*
 * Accumulates the five values of a PushMessage (msgId, payload, description, flags and extra)
 * through setters, by merging another PushMessage, or by reading tagged fields from a d parser,
 * then produces the message with buildPartial or build. Every write path sets the matching bit in
 * bitField, and buildPartial carries those bits into the message so its has-checks report which
 * values were supplied. build adds an isInitialized check on top of buildPartial. copy, c, d and
 * clone all produce a fresh builder through buildPartial followed by mergeFrom.
 */
package cn.jpush.protocol;

import com.google.protobuf.jpush.b;
import com.google.protobuf.jpush.c;
import com.google.protobuf.jpush.d;
import com.google.protobuf.jpush.g;
import com.google.protobuf.jpush.i;
import com.google.protobuf.jpush.l;
import com.google.protobuf.jpush.m;

public final class PushMessageBuilder extends i {
    /**
     * Presence bits are 1 for msgId, 2 for payload, 4 for description, 8 for flags and 16 for
     * extra. Bits are only ever set, never cleared, so after setMsgId and setFlags this holds 1|8
     * = 9.
     */
    private int bitField;
    /**
     * Unset c values start as c.a, and buildPartial copies them whatever the presence bit says.
     */
    private c payload = c.a;
    private int flags;
    private c description = c.a;
    private long msgId;
    private c extra = c.a;

    PushMessageBuilder() {
    }

    // Reads tagged fields until the end of input or a tag that cannot be skipped.
    private PushMessageBuilder mergeFromStream(d parser, g extensionRegistry) {
        while (true) {
            int tag = parser.a();
            // A repeated tag overwrites the earlier value, so the last occurrence in the input
            // wins.
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.bitField = 1 | this.bitField;
                    this.msgId = parser.b();
                    break;
                case 18:
                    this.bitField = 2 | this.bitField;
                    this.payload = parser.d();
                    break;
                case 26:
                    this.bitField = 4 | this.bitField;
                    this.description = parser.d();
                    break;
                case 32:
                    this.bitField = 8 | this.bitField;
                    this.flags = parser.c();
                    break;
                case 42:
                    this.bitField = 16 | this.bitField;
                    this.extra = parser.d();
                    break;
                default:
                    if (parser.b(tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    private PushMessageBuilder copy() {
        // buildPartial always returns a new object, so the identity check in mergeFrom never skips
        // it and every present field is copied into the new builder.
        return new PushMessageBuilder().mergeFrom(buildPartial());
    }

    public final PushMessage build() {
        PushMessage result = buildPartial();
        // A message failing isInitialized is not returned; an m is thrown instead and the builder
        // keeps its state.
        if (result.isInitialized()) {
            return result;
        }
        throw new m();
    }

    public final PushMessageBuilder setFlags(int value) {
        this.bitField |= 8;
        this.flags = value;
        return this;
    }

    public final PushMessageBuilder setMsgId(long value) {
        this.bitField |= 1;
        this.msgId = value;
        return this;
    }

    public final PushMessageBuilder mergeFrom(PushMessage other) {
        // This is an identity comparison, so merging the shared default instance is a no-op.
        // Otherwise only fields whose has-check is true overwrite this builder, and absent fields
        // keep their current values.
        if (other != PushMessage.getDefaultInstance()) {
            if (other.hasMsgId()) {
                setMsgId(other.getMsgId());
            }
            if (other.hasPayload()) {
                setPayload(other.getPayload());
            }
            if (other.hasDescription()) {
                setDescription(other.getDescription());
            }
            if (other.hasFlags()) {
                setFlags(other.getFlags());
            }
            if (other.hasExtra()) {
                setExtra(other.getExtra());
            }
        }
        return this;
    }

    public final PushMessageBuilder setPayload(c value) {
        // Null is rejected before the bit is set, so a failed call leaves both bitField and
        // payload unchanged.
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField |= 2;
        this.payload = value;
        return this;
    }

    @Override
    public final b a(d input, g extensionRegistry) {
        // Both a and b parse through mergeFromStream and return this same builder.
        return mergeFromStream(input, extensionRegistry);
    }

    public final PushMessage buildPartial() {
        // bits mirrors bitField one-for-one. For example, bitField 22 (2|4|16) starts bits at 1,
        // drops it to 0 because bit 1 is clear, then adds 2, 4 and 16, giving 22 again.
        int bits = 1;
        PushMessage result = new PushMessage(this);
        int from_bitField = this.bitField;
        if ((from_bitField & 1) != 1) {
            bits = 0;
        }
        result.msgId = this.msgId;
        if ((from_bitField & 2) == 2) {
            bits |= 2;
        }
        result.payload = this.payload;
        if ((from_bitField & 4) == 4) {
            bits |= 4;
        }
        result.description = this.description;
        if ((from_bitField & 8) == 8) {
            bits |= 8;
        }
        result.flags = this.flags;
        int to_bitField = (from_bitField & 16) == 16 ? bits | 16 : bits;
        result.extra = this.extra;
        result.bitField = to_bitField;
        return result;
    }

    public final PushMessageBuilder setDescription(c value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField |= 4;
        this.description = value;
        return this;
    }

    @Override
    public final l b(d input, g extensionRegistry) {
        return mergeFromStream(input, extensionRegistry);
    }

    public final PushMessageBuilder setExtra(c value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField |= 16;
        this.extra = value;
        return this;
    }

    @Override
    public final i c() {
        // c, d and clone each return a separate builder from copy, so later setters on one do not
        // change the other's fields.
        return copy();
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final b d() {
        return copy();
    }
}
