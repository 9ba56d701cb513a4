/*
 * Holds the share inputs as public fields; execute runs the share and returns a status code.
 */
package com.norrorel.utils.wordcookies.share.intent;

import android.app.Activity;

public abstract class ShareTask {

    public String imagePath;
    public Activity activity;
    public String title;
    public String text;

    public abstract int execute();


}
