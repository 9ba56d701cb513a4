// Stand-in for AppsFlyer's AppsFlyerLib under its shrunk name: accepts the calls, keeps nothing.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class f {
    private static final f instance = new f();

    public static f a() {
        return instance;
    }

    public static void a(e listener) {
    }

    public void a(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
