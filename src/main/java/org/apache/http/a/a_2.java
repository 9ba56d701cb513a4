package org.apache.http.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

import org.apache.http.e_2;

@Deprecated
public abstract interface a_2 {
    /**
     * Implementations return an e_2 or throw IOException or OutOfSpaceException.
     */
    public abstract e_2 b()
            throws IOException, CodedOutputByteBufferNano.OutOfSpaceException;
}
