/*
 * Top-level message of the verified payload: a repeated list of ApiGroup in field 1, parsed and
 * written in the same way as ApiGroup's endpoints.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ApiGroupList extends MessageNano {
    /**
     * Defaults to the shared empty array, so a payload with no field-1 records yields zero groups
     * rather than null.
     */
    public ApiGroup[] groups = ApiGroup.emptyArray();

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 10) {
                // Groups in one run are allocated together; a later, separate run of tag 10 grows
                // the array again by copying.
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                int i = this.groups == null ? 0 : this.groups.length;
                ApiGroup[] newArray = new ApiGroup[arrayLength + i];
                if (i != 0) {
                    System.arraycopy(this.groups, 0, newArray, 0, i);
                }
                // All groups except the last consume the following tag inside the loop, so the
                // outer readTag picks up after the last group.
                while (i < newArray.length - 1) {
                    newArray[i] = new ApiGroup();
                    input.readMessage(newArray[i]);
                    input.readTag();
                    i++;
                }
                newArray[i] = new ApiGroup();
                input.readMessage(newArray[i]);
                this.groups = newArray;
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public ApiGroupList() {
        this.cachedSize = -1;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Each non-null group is written as a length-prefixed field-1 message, matching the nulls
        // that the size computation skips.
        if (this.groups != null && this.groups.length > 0) {
            for (int i = 0; i < this.groups.length; i++) {
                ApiGroup element = this.groups[i];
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
        if (this.groups != null && this.groups.length > 0) {
            for (int i = 0; i < this.groups.length; i++) {
                ApiGroup element = this.groups[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        return size;
    }
}
