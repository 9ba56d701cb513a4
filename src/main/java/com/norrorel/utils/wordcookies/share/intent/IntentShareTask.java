/*
 * Starts the task's intent from the task's activity and reports a status: 0 when started, -3 when
 * a text field is null or the activity is null, finishing or destroyed, and -4 when no app can
 * handle the intent.
 */
package com.norrorel.utils.wordcookies.share.intent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

public final class IntentShareTask extends ShareTask{

    protected Intent intent;

    @Override
    public int execute() {
        int ret = 0;
        boolean success = true;
        if(imagePath == null || title == null || text == null){
            success = false;
        }else{
            if(activity == null || activity.isFinishing()){
                success = false;
            }else{
                // isDestroyed exists only from API 17, so older devices skip that check.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()){
                    success = false;
                }
            }
        }
        if(!success){
            ret = -3;
        }else{
            try{
                activity.startActivity(intent);
                ret = 0;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ret = -4;
            }
        }
        return ret;
    }

}
