/*
 * Carries a pair of int32 values, startIndex and endIndex, as fields 1 and 2 of a protocol buffer
 * message. Both are written even when zero, so the computed size matches the bytes produced.
 */
package com.norrorel.utils.wordcookies.data.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Range extends MessageNano
{

    public static Range[] emptyArray()
    {
        if(EMPTY == null)
            synchronized(InternalNano.LAZY_INIT_LOCK)
            {
                if(EMPTY == null)
                    EMPTY = new Range[0];
            }
        return EMPTY;
    }

    /**
     * A cachedSize of -1 tells MessageNano the size has not been computed, so it is worked out on
     * first request.
     */
    public Range()
    {
        startIndex = 0;
        endIndex = 0;
        cachedSize = -1;
    }

    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException
    {
        output.writeInt32(1, startIndex);
        output.writeInt32(2, endIndex);
        super.writeTo(output);
    }

    protected int computeSerializedSize()
    {
        int size = super.computeSerializedSize();
        return size + CodedOutputByteBufferNano.computeInt32Size(1, startIndex) + CodedOutputByteBufferNano.computeInt32Size(2, endIndex);
    }

    public MessageNano mergeFrom(CodedInputByteBufferNano input)
        throws IOException
    {
        while(true)
        {
        int tag = input.readTag();
        switch(tag)
        {
        default:
            if(WireFormatNano.parseUnknownField(input, tag))
                continue;
            // fall through

        case 0:
            return this;

        // Tag 8 is field 1 with varint wire type, (1 << 3) | 0, and tag 16 is field 2. A later
        // occurrence overwrites the earlier value.
        case 8:
            startIndex = input.readInt32();
            break;

        case 16:
            endIndex = input.readInt32();
            break;
        }
        }
    }

    private static volatile Range EMPTY[];
    public int startIndex;
    public int endIndex;
}
