/*
 * Encodes and decodes the app part of a request as a nano protobuf message; BillingSkusRequest and
 * NavigationRequest both embed it. mergeFrom reads tags until the input ends or a field cannot be
 * parsed. writeTo writes the non-empty strings by field number, then the platform int.
 * computeSerializedSize counts the same fields as writeTo, so the size the library caches matches
 * the bytes written.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The app part of a navigation request. Fields 1 to 6: channel, packageName, signatureHash,
 * platform, versionName, apkMd5. Empty or null strings are left out.
 */
public final class AppInfo extends MessageNano {
    public String channel = "";
    public String packageName = "";
    public String signatureHash = "";
    public int platform = 0;
    public String versionName = "";
    public String apkMd5 = "";

    public AppInfo() {
        // -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Each tag is the field number shifted left by three, plus the wire type: 10 is field
            // 1 length-delimited, 32 is field 4 varint, 50 is field 6 length-delimited.
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.channel = input.readString();
                    break;
                case 18:
                    this.packageName = input.readString();
                    break;
                case 26:
                    this.signatureHash = input.readString();
                    break;
                case 32:
                    this.platform = input.readInt32();
                    break;
                case 42:
                    this.versionName = input.readString();
                    break;
                case 50:
                    this.apkMd5 = input.readString();
                    break;
                default:
                    // Unknown fields are skipped; when parseUnknownField returns false (an
                    // end-group tag), reading stops and keeps what was read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Slot 3 is null, so index i + 1 is always the field number; field 4 is the platform int,
        // written below.
        String[] strings = {channel, packageName, signatureHash, null, versionName, apkMd5};
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != null && !strings[i].isEmpty()) {
                output.writeString(i + 1, strings[i]);
            }
        }
        // Unlike empty strings, platform is written even when 0, and it comes after field 6, so
        // the fields are not in number order on the wire.
        output.writeInt32(4, this.platform);
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        String[] strings = {channel, packageName, signatureHash, null, versionName, apkMd5};
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != null && !strings[i].isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(i + 1, strings[i]);
            }
        }
        // Must count exactly the fields writeTo writes, or the length prefix is wrong when this
        // message is nested in another.
        return size + CodedOutputByteBufferNano.computeInt32Size(4, this.platform);
    }
}
