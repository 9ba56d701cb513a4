/*
 * Resolves a named server address by asking the ConfigManager built on VirgoSDK's context on every
 * call; this shared instance keeps no copy of the result.
 */
package com.taltevel.ads.internal.policy;

import com.taltevel.ads.VirgoSDK;
import com.taltevel.ads.internal.config.ConfigManager;

/**
 * The SDK's server addresses by name, from its settings.
 */
public final class ApiUrlManager {
    private static final ApiUrlManager instance = new ApiUrlManager();

    public static ApiUrlManager getInstance() {
        return instance;
    }

    public String getUrl(String key) {
        return ConfigManager.getInstance(VirgoSDK.getContext()).getUrl(key);
    }
}
