/*
 * Encodes and decodes the device part of a navigation request as a nano protobuf message with
 * twelve string fields and two int fields. strings() lays the strings out by field number, and
 * writeTo and computeSerializedSize both loop over it, so they count the same fields. mergeFrom
 * maps each tag back to its field and skips unknown ones.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The device part of a navigation request. Strings in fields 1 to 5 (uniqueId, simCountry,
 * networkCountry, locale, operatorName), networkType 6, strings 7 to 11 (manufacturer, model,
 * fingerprint, product, language), sdkInt 12, strings 13 and 14 (hashedImei, reserved). Empty or
 * null strings are left out.
 */
public final class DeviceInfo extends MessageNano {
    public String uniqueId = "";
    public String simCountry = "";
    public String networkCountry = "";
    public String locale = "";
    public String operatorName = "";
    public int networkType = 0;
    public String manufacturer = "";
    public String model = "";
    public String fingerprint = "";
    public String product = "";
    public String language = "";
    public int sdkInt = 0;
    public String hashedImei = "";
    public String reserved = "";

    public DeviceInfo() {
        this.cachedSize = -1;
    }

    // The string fields by number; 6 and 12 are the int fields.
    private String[] strings() {
        return new String[]{uniqueId, simCountry, networkCountry, locale, operatorName, null,
                manufacturer, model, fingerprint, product, language, null, hashedImei, reserved};
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag is the field number shifted left by three, plus the wire type: 48 is field 6
            // varint, 96 is field 12 varint, 114 is field 14 length-delimited.
            switch (tag) {
                case 0: return this;
                case 10: this.uniqueId = input.readString(); break;
                case 18: this.simCountry = input.readString(); break;
                case 26: this.networkCountry = input.readString(); break;
                case 34: this.locale = input.readString(); break;
                case 42: this.operatorName = input.readString(); break;
                case 48: this.networkType = input.readInt32(); break;
                case 58: this.manufacturer = input.readString(); break;
                case 66: this.model = input.readString(); break;
                case 74: this.fingerprint = input.readString(); break;
                case 82: this.product = input.readString(); break;
                case 90: this.language = input.readString(); break;
                case 96: this.sdkInt = input.readInt32(); break;
                case 106: this.hashedImei = input.readString(); break;
                case 114: this.reserved = input.readString(); break;
                default:
                    // An unknown field is skipped; only a false result from parseUnknownField ends
                    // reading early.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        String[] strings = strings();
        // Index i is written as field i + 1; the null slots at indexes 5 and 11 skip fields 6 and
        // 12.
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != null && !strings[i].isEmpty()) {
                output.writeString(i + 1, strings[i]);
            }
        }
        // Both ints are written even when 0, while empty strings are left out.
        output.writeInt32(6, this.networkType);
        output.writeInt32(12, this.sdkInt);
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        String[] strings = strings();
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != null && !strings[i].isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(i + 1, strings[i]);
            }
        }
        // Adds the same two int fields that writeTo writes, keeping the cached size equal to the
        // written length.
        return size + CodedOutputByteBufferNano.computeInt32Size(6, this.networkType)
                + CodedOutputByteBufferNano.computeInt32Size(12, this.sdkInt);
    }
}
