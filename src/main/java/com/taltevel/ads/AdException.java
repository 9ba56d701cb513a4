package com.taltevel.ads;

/**
 * A failed load. Codes: 10000 network, 20000 placement policy, 30000 ad network or adapter.
 */
public class AdException extends Exception {
    public int errorCode;

    public AdException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public AdException(String message) {
        super(message);
    }

    public AdException(Throwable cause) {
        super(cause);
    }
}
