/*
 * Serves as a generic protobuf nano message: subclasses' setters put values into one map keyed by
 * field number, writeTo and computeSerializedSize walk that map in ascending number order and pick
 * the encoding from each value's runtime type, and mergeFrom parses bytes back into the same map
 * by wire type. A field holding a list is written as one field per element, all with the same
 * number.
 */
package com.taltevel.ads.internal.network.protocol;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A protocol message kept as its fields by number; the setters of the messages name the numbers.
 */
abstract class FieldMessage extends MessageNano {
    /**
     * A TreeMap keeps iteration ordered by field number, so writing and size computation visit
     * fields in the same order and the output has ascending tags.
     */
    private final TreeMap<Integer, Object> fields = new TreeMap<>();

    final void set(int number, Object value) {
        fields.put(number, value);
    }

    @SuppressWarnings("unchecked")
    final void add(int number, Object value) {
        // A single value already under this number is dropped and replaced by an empty list, so
        // mixing set and add on one number keeps only the added values; mergeFrom removes and
        // re-adds the old value first so that it is kept.
        if (!(fields.get(number) instanceof List)) {
            fields.put(number, new ArrayList<Object>());
        }
        ((List<Object>) fields.get(number)).add(value);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        for (Map.Entry<Integer, Object> field : fields.entrySet()) {
            for (Object value : values(field.getValue())) {
                int n = field.getKey();
                if (value instanceof String) {
                    output.writeString(n, (String) value);
                } else if (value instanceof Boolean) {
                    output.writeBool(n, (Boolean) value);
                } else if (value instanceof Integer) {
                    output.writeInt32(n, (Integer) value);
                } else if (value instanceof Long) {
                    output.writeInt64(n, (Long) value);
                } else if (value instanceof Float) {
                    output.writeFloat(n, (Float) value);
                } else if (value instanceof byte[]) {
                    output.writeBytes(n, (byte[]) value);
                } else {
                    // Any other value is taken as a nested message; a value of some other type
                    // fails here with ClassCastException.
                    output.writeMessage(n, (MessageNano) value);
                }
            }
        }
    }

    @Override
    protected int computeSerializedSize() {
        // Must match writeTo branch for branch, because the nano runtime sizes the output buffer
        // from this total before writing.
        int size = 0;
        for (Map.Entry<Integer, Object> field : fields.entrySet()) {
            for (Object value : values(field.getValue())) {
                int n = field.getKey();
                if (value instanceof String) {
                    size += CodedOutputByteBufferNano.computeStringSize(n, (String) value);
                } else if (value instanceof Boolean) {
                    size += CodedOutputByteBufferNano.computeBoolSize(n, (Boolean) value);
                } else if (value instanceof Integer) {
                    size += CodedOutputByteBufferNano.computeInt32Size(n, (Integer) value);
                } else if (value instanceof Long) {
                    size += CodedOutputByteBufferNano.computeInt64Size(n, (Long) value);
                } else if (value instanceof Float) {
                    size += CodedOutputByteBufferNano.computeFloatSize(n, (Float) value);
                } else if (value instanceof byte[]) {
                    size += CodedOutputByteBufferNano.computeBytesSize(n, (byte[]) value);
                } else {
                    size += CodedOutputByteBufferNano.computeMessageSize(n, (MessageNano) value);
                }
            }
        }
        return size;
    }

    /** Wire types: varints (0) are kept as Long, length-delimited (2) as bytes, 32-bit (5) as float. */
    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            int n = WireFormatNano.getTagFieldNumber(tag);
            Object value;
            // As a result values do not round-trip to their types: a field set as Boolean true
            // reads back as Long 1, and a string or nested message reads back as its raw byte
            // array.
            switch (tag & 7) {
                case 0:
                    value = input.readInt64();
                    break;
                case 2:
                    value = input.readBytes();
                    break;
                case 5:
                    value = input.readFloat();
                    break;
                default:
                    // Other wire types, such as 64-bit fixed values, are skipped and leave no
                    // entry.
                    input.skipField(tag);
                    continue;
            }
            Object old = fields.get(n);
            // The first occurrence is stored as a single value and a second turns it into a list,
            // so reading field 5 with "a" then "b" yields a two-element list of their byte arrays
            // in that order.
            if (old == null) {
                set(n, value);
            } else {
                if (!(old instanceof List)) {
                    fields.remove(n);
                    add(n, old);
                }
                add(n, value);
            }
        }
        return this;
    }

    private static List<?> values(Object value) {
        // Wraps a single value in a one-element list so the write and size loops treat single and
        // repeated fields alike.
        return value instanceof List ? (List<?>) value : Collections.singletonList(value);
    }
}
