// Stand-in for Fabric (io.fabric.sdk.android.Fabric) under its shrunk name: accepts the kits, keeps nothing.
package a.a.a.a;

import android.content.Context;

public class b {
    private static final b instance = new b();

    public static b a(Context context, Object... kits) {
        return instance;
    }
}
