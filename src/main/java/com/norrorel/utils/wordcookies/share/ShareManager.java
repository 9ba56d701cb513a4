/*
 * Single shared dispatcher that sends the share content to a chosen app. getInstance builds it
 * lazily under a class lock, handler points dispatch back at that one instance, and createFactory
 * refuses targets without activity info, which dispatch reports as -2.
 */
package com.norrorel.utils.wordcookies.share;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.norrorel.utils.wordcookies.share.intent.ShareDispatcher;
import com.norrorel.utils.wordcookies.share.intent.ShareTaskFactory;

public class ShareManager extends ShareDispatcher {

    private static ShareManager instance = null;

    private ShareManager(){}
    public static ShareManager getInstance(){
        if(instance == null){
            synchronized (ShareManager.class) {
                if(instance == null){
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected final ShareDispatcher handler() {
        return instance;
    }

    @Override
    protected final ShareTaskFactory createFactory(ResolveInfo resolveInfo) {
        // A ResolveInfo for a non-activity component has a null activityInfo; returning null here
        // makes dispatch give -2.
        ActivityInfo info = resolveInfo.activityInfo;
        if(info == null){
            return null;
        }
        return new ShareTaskFactory();
    }

    public final int shareApp(Activity activity,ResolveInfo resolveInfo,String title,String text,String imagePath ,String website){
        // Arguments go in the order dispatch declares: title, text, then imagePath.
        return super.dispatch(activity,resolveInfo,title,text,imagePath,website);
    }

}
