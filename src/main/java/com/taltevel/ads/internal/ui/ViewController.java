package com.taltevel.ads.internal.ui;

/**
 * Controls the SDK's own ad screens.
 */
public interface ViewController {
}
