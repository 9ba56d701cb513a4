/*
 * Supplies a ViewController each time createController is called.
 */
package com.taltevel.ads.internal.ui;

public interface ViewFactory {
    ViewController createController();
}
