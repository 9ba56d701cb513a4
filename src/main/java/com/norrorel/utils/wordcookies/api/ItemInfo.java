/*
 * Holds one record of nine scalar fields (three strings, four ints, a boolean and a float) and
 * converts it to and from the protobuf wire format through the nano runtime's MessageNano hooks.
 * mergeFrom reads tagged fields until the input ends. writeTo emits all nine fields in
 * field-number order. computeSerializedSize must add up the same nine fields, so that the length
 * the runtime precomputes matches the bytes writeTo produces. emptyArray hands out one shared
 * zero-length array for callers that need an empty list of these records.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ItemInfo extends MessageNano
{
    public String name;
    public boolean enabled;
    public String description;
    public int count;
    public String label;
    public float weight;
    public int flags;
    public int index;
    public int status;
    /**
     * Created lazily by emptyArray; volatile so that a thread passing the unlocked null check
     * still sees the fully built array.
     */
    private static volatile ItemInfo[] emptyCache;

    public static ItemInfo[] emptyArray()
    {
        if (emptyCache == null)
        {
            synchronized (InternalNano.LAZY_INIT_LOCK)
            {
                // The second check under the lock stops two threads that both saw null from each
                // creating their own array.
                if (emptyCache == null)
                {
                    emptyCache = new ItemInfo[0];
                }
            }
        }
        return emptyCache;
    }

    public ItemInfo()
    {
        this.name = "";
        this.weight = 0.0F;
        this.count = 0;
        this.description = "";
        this.enabled = false;
        this.label = "";
        this.index = 0;
        this.status = 0;
        this.flags = 0;
        // -1 marks the serialized size as not yet computed, so the runtime calls
        // computeSerializedSize before relying on it.
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws IOException
    {
        for (;;)
        {
            // Each tag is the field number shifted left three bits plus the wire type: 10 =
            // (1<<3)|2 is field 1 length-delimited, 21 = (2<<3)|5 is field 2 as fixed 32-bit, and
            // 24 = (3<<3)|0 is field 3 as a varint.
            int tag = input.readTag();
            switch (tag)
            {
                default:
                    // An unknown tag is skipped and the loop goes on; when parseUnknownField
                    // returns false, control falls through to case 0 and parsing stops with
                    // whatever has been read so far.
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                // readTag returns 0 at the end of the input.
                case 0:
                    return this;
                case 10:
                    this.name = input.readString();
                    break;
                case 21:
                    // The float travels as four little-endian bytes, so its raw bits are read and
                    // reinterpreted rather than converted numerically.
                    this.weight = Float.intBitsToFloat(input.readRawLittleEndian32());
                    break;
                case 24:
                    this.count = input.readInt32();
                    break;
                case 34:
                    this.description = input.readString();
                    break;
                case 40:
                    this.enabled = input.readBool();
                    break;
                case 50:
                    this.label = input.readString();
                    break;
                case 56:
                    this.index = input.readInt32();
                    break;
                case 64:
                    this.status = input.readInt32();
                    break;
                case 72:
                    // As the last case this needs no break; the loop simply reads the next tag.
                    this.flags = input.readInt32();
                }
            }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output)
            throws IOException
    {
        // Every field is written, defaults included, so even an all-default record produces bytes;
        // the field numbers here must match the tags decoded in mergeFrom.
        output.writeString(1, this.name);
        output.writeFloat(2, this.weight);
        output.writeInt32(3, this.count);
        output.writeString(4, this.description);
        output.writeBool(5, this.enabled);
        output.writeString(6, this.label);
        output.writeInt32(7, this.index);
        output.writeInt32(8, this.status);
        output.writeInt32(9, this.flags);
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize()
    {
        // Each term mirrors one write in writeTo; adding a field to one method without the other
        // makes the precomputed length disagree with the written bytes.
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
        size += CodedOutputByteBufferNano.computeFloatSize(2, this.weight);
        size += CodedOutputByteBufferNano.computeInt32Size(3, this.count);
        size += CodedOutputByteBufferNano.computeStringSize(4, this.description);
        size += CodedOutputByteBufferNano.computeBoolSize(5, this.enabled);
        size += CodedOutputByteBufferNano.computeStringSize(6, this.label);
        size += CodedOutputByteBufferNano.computeInt32Size(7, this.index);
        size += CodedOutputByteBufferNano.computeInt32Size(8, this.status);
        size += CodedOutputByteBufferNano.computeInt32Size(9, this.flags);
        return size;
    }
}
