/*
 * Encodes and decodes the navigation list reply as a nano protobuf message: a status int plus two
 * byte arrays. mergeFrom keeps the last value of each field and skips unknown fields. writeTo
 * always writes all three fields, and computeSerializedSize counts the same three.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The navigation list reply: status in field 1, the ApiGroupList bytes in field 2 and their
 * SHA1withRSA signature in field 3.
 */
public final class NavigationResponse extends MessageNano {
    public int status = 0;
    public byte[] payload = WireFormatNano.EMPTY_BYTES;
    public byte[] signature = WireFormatNano.EMPTY_BYTES;

    public NavigationResponse() {
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // 8 is field 1 varint, 18 is field 2 and 26 is field 3, both length-delimited.
            if (tag == 8) {
                this.status = input.readInt32();
            } else if (tag == 18) {
                this.payload = input.readBytes();
            } else if (tag == 26) {
                this.signature = input.readBytes();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Writes all three fields even when status is 0 or the arrays are empty.
        output.writeInt32(1, this.status);
        output.writeBytes(2, this.payload);
        output.writeBytes(3, this.signature);
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        // Sums the same three fields writeTo writes, each empty array still costing its tag and
        // zero length.
        return super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(1, this.status)
                + CodedOutputByteBufferNano.computeBytesSize(2, this.payload)
                + CodedOutputByteBufferNano.computeBytesSize(3, this.signature);
    }
}
