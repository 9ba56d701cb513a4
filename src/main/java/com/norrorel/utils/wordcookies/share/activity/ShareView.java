/*
 * Receives the loaded share targets, or null when the share picture couldn't be saved.
 */
package com.norrorel.utils.wordcookies.share.activity;

import android.content.pm.ResolveInfo;

import java.util.List;

interface ShareView{
    void showApps(List<ResolveInfo> apps);
}
