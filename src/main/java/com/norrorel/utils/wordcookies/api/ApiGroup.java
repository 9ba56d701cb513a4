/*
 * Protobuf nano message holding a repeated list of endpoints in field 1. Parsing appends to the
 * existing array, so merging into a non-empty instance keeps earlier endpoints. Serialization
 * writes each non-null endpoint as its own field-1 message, and the size computation skips the
 * same null entries so the two stay consistent.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ApiGroup extends MessageNano {
    private static volatile ApiGroup[] emptyCache;
    /**
     * Defaults to the shared empty array rather than null.
     */
    public ApiEndpoint[] endpoints = ApiEndpoint.emptyArray();

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 10) {
                // Counts how many consecutive field-1 records follow, starting with the current
                // one, without consuming them, so the array grows once per run.
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                int i = this.endpoints == null ? 0 : this.endpoints.length;
                ApiEndpoint[] newArray = new ApiEndpoint[arrayLength + i];
                if (i != 0) {
                    System.arraycopy(this.endpoints, 0, newArray, 0, i);
                }
                // Every element except the last is followed by reading the next tag, which the
                // count guarantees is another 10; the last is read without that step, so the outer
                // loop reads the tag that follows. For example, two existing endpoints and a run
                // of three give a five-slot array: slots 2 and 3 are filled in the loop and slot 4
                // after it.
                while (i < newArray.length - 1) {
                    newArray[i] = new ApiEndpoint();
                    input.readMessage(newArray[i]);
                    input.readTag();
                    i++;
                }
                newArray[i] = new ApiEndpoint();
                input.readMessage(newArray[i]);
                this.endpoints = newArray;
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ApiGroup[] emptyArray() {
        if (emptyCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new ApiGroup[0];
                }
            }
        }
        return emptyCache;
    }

    public ApiGroup() {
        this.cachedSize = -1;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Null entries are skipped, so an array with gaps still serializes.
        if (this.endpoints != null && this.endpoints.length > 0) {
            for (int i = 0; i < this.endpoints.length; i++) {
                ApiEndpoint element = this.endpoints[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.endpoints != null && this.endpoints.length > 0) {
            for (int i = 0; i < this.endpoints.length; i++) {
                ApiEndpoint element = this.endpoints[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        return size;
    }
}
