/*
 * Protobuf nano message with two string fields, apiName as field 1 and url as field 2, both
 * defaulting to empty. Tags 10 and 18 are those field numbers shifted left three bits plus wire
 * type 2, which marks length-delimited data.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ApiEndpoint extends MessageNano {
    private static volatile ApiEndpoint[] emptyCache;
    public String apiName = "";
    public String url = "";

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 0 means the input is exhausted.
            if (tag == 0) {
                return this;
            }
            if (tag == 10) {
                this.apiName = input.readString();
            } else if (tag == 18) {
                this.url = input.readString();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    /**
     * Returns a shared zero-length array, created once with double-checked locking on the volatile
     * field under the protobuf lazy-init lock, and used as the default for repeated fields.
     */
    public static ApiEndpoint[] emptyArray() {
        if (emptyCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new ApiEndpoint[0];
                }
            }
        }
        return emptyCache;
    }

    public ApiEndpoint() {
        // -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Both strings are always written, even when empty.
        output.writeString(1, this.apiName);
        output.writeString(2, this.url);
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        return (super.computeSerializedSize() + CodedOutputByteBufferNano.computeStringSize(1, this.apiName)) + CodedOutputByteBufferNano.computeStringSize(2, this.url);
    }
}
