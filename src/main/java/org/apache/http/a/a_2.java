package org.apache.http.a;

import com.google.a.a.b;

import java.io.IOException;

import org.apache.http.e_2;

@Deprecated
public abstract interface a_2 {
    /**
     * Implementations return an e_2 or throw IOException or b.a_2.
     */
    public abstract e_2 b()
            throws IOException, b.a_2;
}
