package com.norrorel.utils.wordcookies.share.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.ad;
import android.support.v4.app.x;
import android.support.v4.content.f;

import com.norrorel.utils.wordcookies.share.holder.ShareHolder;

import java.util.List;

/**
 * Presenter that passes the loaded share targets to its view. The view is required.
 */
final class SharePresenterImpl extends ShareHolder<ShareView> implements x.a_2, SharePresenter {

    private PackageManager packageManager;

    private Context context;
    private Intent shareIntent;

    SharePresenterImpl(Context context ,PackageManager packageManager,x loadManager, ShareView view){
        this.context = ad.g.a_2.a(context);
        this.packageManager = ad.g.a_2.a(packageManager);
        this.manager = ad.g.a_2.a(loadManager);

        // A null view fails here, at construction, not later when results arrive.
        if (view == null) {
            throw new NullPointerException(String.valueOf("A view can not be null"));
        }
        this.value = view;
        // Matches activities that accept ACTION_SEND with any image type. AppLoader queries with
        // this intent.
        this.shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
    }

    @Override
    public f<List<ResolveInfo>> a() {
        return new AppLoader(context , packageManager , shareIntent);
    }

    @Override
    public void a(Object data) {
        // A null list is passed through unchanged. ShareView treats it as the image being
        // unavailable.
        List<ResolveInfo> apps = (List<ResolveInfo>) data;
        value.showApps(apps);
    }

    @Override
    public void start() {
        manager.a(this).g();
    }

    @Override
    public void destroy() {
        manager.a(4113);
        manager.a(4114);
        // References are cleared so no later result can reach the destroyed view.
        context = null;
        value = null;
        manager = null;
    }
}
