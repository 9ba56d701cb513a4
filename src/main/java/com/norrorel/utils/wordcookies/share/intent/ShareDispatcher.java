package com.norrorel.utils.wordcookies.share.intent;

import android.app.Activity;
import android.content.pm.ResolveInfo;

public abstract class ShareDispatcher {

    protected ShareDispatcher() {}

    protected abstract ShareDispatcher handler();
    protected abstract ShareTaskFactory createFactory(ResolveInfo resolveInfo);

    /**
     * Returns -2 when the handler's createFactory yields null. Otherwise it returns the executed
     * task's code. Note that create takes imagePath before title, unlike this method.
     */
    protected final int dispatch(Activity activity,ResolveInfo resolveInfo , String title , String text , String imagePath ,String website){
        ShareTaskFactory factory = handler().createFactory(resolveInfo);
        return factory == null ? -2 : ShareTaskFactory.create(activity , resolveInfo , imagePath , title , text , website).execute();
    }

}
