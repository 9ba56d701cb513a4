package com.norrorel.utils.wordcookies.utils;

/**
 * some class not allow proguard.
 */
public interface EscapeProguard {
}
