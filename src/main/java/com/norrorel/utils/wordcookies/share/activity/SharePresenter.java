/*
 * Lifecycle the share screen drives: start after showing its dialog, destroy in onDestroy.
 */
package com.norrorel.utils.wordcookies.share.activity;

interface SharePresenter{
    void start();
    void destroy();
}
