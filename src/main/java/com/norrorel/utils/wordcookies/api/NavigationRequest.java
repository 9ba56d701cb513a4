/*
 * Encodes and decodes the navigation list request as a nano protobuf message. Field 1 holds an
 * AppInfo and field 2 a DeviceInfo. On reading, each is created on its first tag and merged into
 * on later ones. On writing, a null part is left out, and computeSerializedSize applies the same
 * null checks, so the cached size matches the output.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The navigation list request: appInfo in field 1 and deviceInfo in field 2.
 */
public final class NavigationRequest extends MessageNano {
    public AppInfo appInfo;
    public DeviceInfo deviceInfo;

    public NavigationRequest() {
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
                // A repeated field 1 merges into the same AppInfo, so a later value overrides an
                // earlier one field by field.
                if (this.appInfo == null) {
                    this.appInfo = new AppInfo();
                }
                input.readMessage(this.appInfo);
            } else if (tag == 18) {
                if (this.deviceInfo == null) {
                    this.deviceInfo = new DeviceInfo();
                }
                input.readMessage(this.deviceInfo);
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A request built with only one of the two parts set still encodes; the missing part is
        // simply absent on the wire.
        if (this.appInfo != null) {
            output.writeMessage(1, this.appInfo);
        }
        if (this.deviceInfo != null) {
            output.writeMessage(2, this.deviceInfo);
        }
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        // computeMessageSize includes the nested message's length prefix, matching what
        // writeMessage writes.
        int size = super.computeSerializedSize();
        if (this.appInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.appInfo);
        }
        if (this.deviceInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.deviceInfo);
        }
        return size;
    }
}
