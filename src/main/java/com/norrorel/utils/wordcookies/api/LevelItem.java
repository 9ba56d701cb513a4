/*
 * Stands for one node of a LevelPack with no known fields: mergeFrom skips every field until the
 * input ends, so a parsed item holds nothing. emptyArray gives one shared zero-length array,
 * created once.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One node of a LevelPack. Its fields are not known, so every field is skipped on reading.
 */
public final class LevelItem extends MessageNano {
    /**
     * volatile makes a fully built array visible to threads that read it without taking the lock.
     */
    private static volatile LevelItem[] emptyCache;

    public static LevelItem[] emptyArray() {
        if (emptyCache == null) {
            // Locks on the nano library's shared lock and checks again inside it, so two racing
            // threads still create only one array.
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new LevelItem[0];
                }
            }
        }
        return emptyCache;
    }

    public LevelItem() {
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Stops at the end of input, or when parseUnknownField returns false.
            if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
