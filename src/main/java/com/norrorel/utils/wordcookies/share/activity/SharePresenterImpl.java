/*
 * Bridges the share screen and AppLoader through the support LoaderManager: start creates or
 * reuses the loader and forces a load, and onLoadFinished hands the result to the view. manager
 * and value come from ShareHolder and are set here; destroy clears them.
 */
package com.norrorel.utils.wordcookies.share.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Preconditions;

import com.norrorel.utils.wordcookies.share.holder.ShareHolder;

import java.util.List;

final class SharePresenterImpl extends ShareHolder<ShareView> implements LoaderManager.LoaderCallbacks, SharePresenter {

    private PackageManager packageManager;

    private Context context;
    private Intent shareIntent;

    SharePresenterImpl(Context context ,PackageManager packageManager,LoaderManager loadManager, ShareView view){
        this.context = Preconditions.checkNotNull(context);
        this.packageManager = Preconditions.checkNotNull(packageManager);
        this.manager = Preconditions.checkNotNull(loadManager);

        if (view == null) {
            throw new NullPointerException(String.valueOf("A view can not be null"));
        }
        this.value = view;
        this.shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
    }

    @Override
    public Loader<List<ResolveInfo>> onCreateLoader(int id, Bundle args) {
        return new AppLoader(context , packageManager , shareIntent);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<ResolveInfo> apps = (List<ResolveInfo>) data;
        value.showApps(apps);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void start() {
        // AppLoader does not start itself in onStartLoading, so forceLoad is what runs
        // loadInBackground; the id must match the one destroy removes.
        manager.initLoader(4113, null, this).forceLoad();
    }

    @Override
    public void destroy() {
        manager.destroyLoader(4113);
        manager.destroyLoader(4114);
        // References are dropped so the finished activity is not held; a callback arriving later
        // would find value null.
        context = null;
        value = null;
        manager = null;
    }
}
