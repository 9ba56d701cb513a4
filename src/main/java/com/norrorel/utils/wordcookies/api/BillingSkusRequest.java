/*
 * Encodes and decodes the billing_skus request as a nano protobuf message. Reading adds one group
 * for each field-1 tag and merges each field-2 tag into a single AppInfo, created on first use.
 * writeTo and computeSerializedSize walk the same fields in the same order, so the cached size
 * matches the output.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * The billing_skus request: the catalogue groups asked, a repeated string in field 1, and appInfo
 * in field 2.
 */
public final class BillingSkusRequest extends MessageNano {
    public String[] groups = WireFormatNano.EMPTY_STRING_ARRAY;
    public AppInfo appInfo;

    public BillingSkusRequest() {
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 10) {
                // The array grows by one for each tag, so reading n groups makes n copies; the
                // order on the wire is kept.
                this.groups = Arrays.copyOf(this.groups, this.groups.length + 1);
                this.groups[this.groups.length - 1] = input.readString();
            } else if (tag == 18) {
                // A second field-2 tag merges into the existing AppInfo rather than replacing it,
                // so a later value overrides an earlier one field by field.
                if (this.appInfo == null) {
                    this.appInfo = new AppInfo();
                }
                input.readMessage(this.appInfo);
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        for (String group : this.groups) {
            // Every group is written, empty strings included, unlike AppInfo, which leaves out
            // empty strings.
            output.writeString(1, group);
        }
        if (this.appInfo != null) {
            output.writeMessage(2, this.appInfo);
        }
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        for (String group : this.groups) {
            size += CodedOutputByteBufferNano.computeStringSize(1, group);
        }
        // A null appInfo is left out of the message entirely, both here and in writeTo.
        if (this.appInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.appInfo);
        }
        return size;
    }
}
