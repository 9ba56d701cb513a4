/*
 * Callback for when a shown ad closes; by default onClose does nothing.
 */
package com.taltevel.ads;

public abstract class CloseCallback {
    public void onClose(){};
}
