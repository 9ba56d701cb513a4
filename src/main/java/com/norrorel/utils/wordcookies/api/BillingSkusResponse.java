/*
 * Encodes and decodes the billing_skus reply as a nano protobuf message. checkKey is one string,
 * and each field-2 tag adds one ItemInfo to items in wire order. writeTo and computeSerializedSize
 * count the same fields, so the cached size matches the bytes written.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * The billing_skus reply: checkKey (the package the catalogue is issued for) in field 1 and the
 * items, a repeated ItemInfo, in field 2.
 */
public final class BillingSkusResponse extends MessageNano {
    public String checkKey = "";
    public ItemInfo[] items = ItemInfo.emptyArray();

    public BillingSkusResponse() {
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
                // A repeated field 1 overwrites the value, so the last checkKey on the wire wins.
                this.checkKey = input.readString();
            } else if (tag == 18) {
                // Each field-2 tag appends a new ItemInfo and parses the nested bytes into it;
                // three tags give three items.
                this.items = Arrays.copyOf(this.items, this.items.length + 1);
                this.items[this.items.length - 1] = new ItemInfo();
                input.readMessage(this.items[this.items.length - 1]);
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // checkKey is written even when empty, so the output always contains field 1.
        output.writeString(1, this.checkKey);
        for (ItemInfo item : this.items) {
            output.writeMessage(2, item);
        }
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeStringSize(1, this.checkKey);
        for (ItemInfo item : this.items) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, item);
        }
        return size;
    }
}
