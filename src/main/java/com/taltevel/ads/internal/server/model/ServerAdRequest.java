/*
 * Bundles client info, device info, device ids and the wanted ad count into one request body, set
 * through plain setters or the public fields.
 */
package com.taltevel.ads.internal.server.model;

import com.alibaba.fastjson.JSON;
import com.taltevel.ads.internal.utils.DeviceInfo;
import com.taltevel.ads.internal.utils.ClientInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of an offer request.
 */
public final class ServerAdRequest {
    public ClientInfo clientInfo;
    public DeviceInfo deviceInfo;
    public PsDevInfo psDevInfo;
    public int adCount;

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setPsDevInfo(PsDevInfo psDevInfo) {
        this.psDevInfo = psDevInfo;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public JSONObject toJsonObject() throws JSONException {
        // Serialises this object with fastjson and parses the text again with org.json, so the
        // result holds what fastjson finds in the public fields and getters, with null values left
        // out by fastjson's default.
        return new JSONObject(JSON.toJSONString(this));
    }
}
