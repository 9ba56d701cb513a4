package com.taltevel.ads.internal.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Loads the pictures of ads into image views.
 */
public final class NativeImageVolley {
    private static RequestQueue queue;

    public static synchronized void init(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
    }

    /** An ad without a picture leaves the view as it is. */
    public static void load(Uri uri, final ImageView view) {
        if (uri == null || queue == null) {
            return;
        }
        queue.add(new ImageRequest(uri.toString(), view::setImageBitmap, 0, 0, ImageView.ScaleType.CENTER_CROP,
                Bitmap.Config.RGB_565, null));
    }
}
