/*
 * Implements the method-free ViewController interface without adding anything.
 */
package com.taltevel.ads.internal.ui;

public class DefaultViewController implements ViewController {
}
