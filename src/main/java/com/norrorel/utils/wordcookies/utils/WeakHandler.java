/*
 * Handler subclass, generic in the type of the object its constructor receives.
 */
package com.norrorel.utils.wordcookies.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    public WeakHandler(T referent) {
        new WeakReference(referent);
    }
}
