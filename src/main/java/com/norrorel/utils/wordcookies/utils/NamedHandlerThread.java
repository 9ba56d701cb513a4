/*
 * HandlerThread that only forwards its name to the superclass constructor.
 */
package com.norrorel.utils.wordcookies.utils;

import android.os.HandlerThread;

public final class NamedHandlerThread extends HandlerThread {
    public NamedHandlerThread(String name) {
        super(name);
    }
}
