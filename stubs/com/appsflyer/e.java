// Stand-in for AppsFlyer's AppsFlyerConversionListener under its shrunk name.
package com.appsflyer;

import java.util.Map;

public interface e {
    void a(Map<String, String> conversionData);

    void a(String error);
}
