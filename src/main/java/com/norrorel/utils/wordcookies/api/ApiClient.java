/*
 * Resolves the URL for a named API by posting a description of the app and device to a
 * configuration server, then picking the matching endpoint from the signed reply. The request body
 * is passed through RequestCipher before sending, and the reply is passed back through it before
 * protobuf parsing. A reply is used only when its status is 1 and the SHA1withRSA signature over
 * its payload verifies against a certificate read from the app assets. Every failure, whether
 * network, timeout, parse, signature or no matching name, ends as an empty or null URL, which
 * fetchUrlAsync reports as an unsuccessful callback.
 */
package com.norrorel.utils.wordcookies.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.norrorel.utils.wordcookies.network.ProtobufRequest;
import com.norrorel.utils.wordcookies.network.RequestQueueHolder;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;
import com.norrorel.utils.wordcookies.utils.Md5Utils;
import com.norrorel.utils.wordcookies.utils.RequestCipher;
import com.sleepykitty.wordchoco.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public final class ApiClient {
    /**
     * An API name in this set gets a reachability probe before its URL is returned, instead of the
     * URL being returned directly.
     */
    private static Set<String> retryApiNames = new HashSet<>();

    /**
     * Volley request typed to the navigation messages: it transforms the body and reply through
     * RequestCipher, adds a client time header and replaces the cache lifetime.
     */
    static final class ProtobufApiRequest extends ProtobufRequest {
        @Override
        public final MessageNano parse(byte[] bytes) throws InvalidProtocolBufferNanoException {
            return decodeResponse(bytes);
        }

        @Override
        public final byte[] encode(MessageNano message) {
            return encodeRequest((NavigationRequest) message);
        }

        public ProtobufApiRequest(String url, NavigationRequest request, Response.Listener<NavigationResponse> listener, Response.ErrorListener errorListener) {
            super(url, request, listener, errorListener);
        }

        // Successful responses are cached for 24 hours.
        @Override
        protected final Response<NavigationResponse> parseNetworkResponse(NetworkResponse response) {
            Response<NavigationResponse> result = super.parseNetworkResponse(response);
            if (result == null) {
                // A null result from the parent becomes an error response, so the waiting future
                // fails instead of yielding null.
                result = Response.error(new VolleyError("invalid response"));
            } else if (result.isSuccess()) {
                // The server's cache headers are ignored here: ttl and softTtl both equal now plus
                // 86,400,000 ms, so Volley serves the cached bytes without revalidating until
                // then.
                Cache.Entry cacheEntry = new Cache.Entry();
                cacheEntry.data = response.data;
                cacheEntry.serverDate = System.currentTimeMillis();
                cacheEntry.ttl = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
                cacheEntry.softTtl = cacheEntry.ttl;
                result = Response.success(result.result, cacheEntry);
            }
            return result;
        }

        // The response body is encoded and must be decoded before parsing.
        private static NavigationResponse decodeResponse(byte[] bytes) throws InvalidProtocolBufferNanoException {
            try {
                // An IOException from RequestCipher is rethrown as a protobuf parse error, which
                // ProtobufRequest turns into a ParseError response.
                return MessageNano.mergeFrom(new NavigationResponse(), RequestCipher.decrypt(bytes, 5.6481325225E06d));
            } catch (IOException e) {
                throw new InvalidProtocolBufferNanoException("decrypt fail");
            }
        }

        private byte[] encodeRequest(NavigationRequest navigationRequest) {
            byte[] bytes;
            try {
                // super.encode serializes the message and RequestCipher then transforms the bytes;
                // if that fails, the body sent is empty rather than null.
                bytes = RequestCipher.encrypt(super.encode(navigationRequest), 5.6481325225E06d);
            } catch (IOException e) {
                e.printStackTrace();
                bytes = new byte[0];
            }
            return bytes;
        }

        @Override
        public final Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap();
            // Sends the current wall-clock time in milliseconds as the only custom header.
            headers.put("LBE-ClientTime", String.valueOf(System.currentTimeMillis()));
            return headers;
        }
    }

    /**
     * Called on the main thread; url is null whenever success is false.
     */
    public interface UrlCallback {
        void onUrlResolved(boolean success, String apiName, String url);
    }

    public static String resolveUrl(Context context, String apiName) {
        // Blocks for up to 10 s waiting for the reply, plus any reachability probes, so this
        // belongs off the main thread, as fetchUrlAsync runs it.
        NavigationResponse response = fetchApiGroups(context);
        String url = "";
        if (response != null) {
            url = pickUrl(context, response, apiName);
            Log.d("ApiClient", "pick url apiName " + apiName + " url " + url);
        }
        return url;
    }

    // Resolves the url on a background thread and reports back on the main thread.
    public static void fetchUrlAsync(final Context context, final String apiName, final UrlCallback callback) {
        // The handler is bound to the main looper, so the callback runs on the UI thread whichever
        // thread called this method.
        final Handler handler = new Handler(context.getMainLooper());
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                final String url = ApiClient.resolveUrl(context, apiName);
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (!TextUtils.isEmpty(url)) {
                            callback.onUrlResolved(true, apiName, url);
                        } else {
                            callback.onUrlResolved(false, apiName, null);
                        }
                    }
                });
            }
        };
        // A new thread starts on every call; because fetchApiGroups is synchronized, concurrent
        // calls wait their turn for the network step.
        new Thread(task).start();
    }

    // The payload is only trusted if its signature verifies against the bundled certificate.
    private static String pickUrl(Context context, NavigationResponse response, String apiName) {
        try {
            // Any status other than 1 skips verification and yields an empty string.
            if (response.status == 1) {
                X509Certificate certificate = parseCertificate(context.getAssets().open("wordcookies.pem"));
                byte[] payload = response.payload;
                PublicKey publicKey = certificate.getPublicKey();
                byte[] signature = response.signature;
                // The certificate's key is re-encoded and rebuilt as an RSA key, so a certificate
                // holding a non-RSA key throws and ends in the empty result.
                X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKey.getEncoded());
                PublicKey rsaKey = KeyFactory.getInstance("RSA").generatePublic(spec);
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(rsaKey);
                verifier.update(payload);
                // The signature covers the raw payload bytes, and only those verified bytes are
                // parsed as the API group list.
                if (verifier.verify(signature)) {
                    return findApiUrl(MessageNano.mergeFrom(new ApiGroupList(), response.payload), apiName);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Runs at most one fetch at a time across threads. Each call queues a fresh request, which
     * Volley answers from its cache for 24 hours. Returns null on any failure, including the 10 s
     * timeout.
     */
    private static synchronized NavigationResponse fetchApiGroups(Context context) {
        NavigationResponse result = null;
        try {
            NavigationRequest request = new NavigationRequest();
            // The request describes the app (package, signing hash, APK md5) and the device
            // (identifiers, country, locale, operator, build details).
            request.appInfo = buildClientInfo(context);
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.uniqueId = DeviceUtils.getUniqueId(context);
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telManager.getSimCountryIso();
            // The SIM country is upper-cased only when it comes from the SIM; for example, a SIM
            // reporting "us" gives "US", while no SIM on a de_DE locale gives "DE".
            deviceInfo.simCountry = TextUtils.isEmpty(simCountry) ? Locale.getDefault().getCountry() : simCountry.toUpperCase();
            deviceInfo.networkCountry = telManager.getNetworkCountryIso();
            deviceInfo.locale = context.getResources().getConfiguration().locale.toString();
            deviceInfo.operatorName = telManager.getNetworkOperatorName();
            deviceInfo.networkType = telManager.getNetworkType();
            deviceInfo.manufacturer = Build.MANUFACTURER;
            deviceInfo.model = Build.MODEL;
            deviceInfo.fingerprint = Build.FINGERPRINT;
            deviceInfo.product = Build.PRODUCT;
            deviceInfo.language = Locale.getDefault().getLanguage();
            deviceInfo.sdkInt = Build.VERSION.SDK_INT;
            deviceInfo.hashedImei = DeviceUtils.getHashedImei(context);
            deviceInfo.reserved = "";
            request.deviceInfo = deviceInfo;
            // The future serves as both the success and the error listener, which turns Volley's
            // asynchronous callbacks into the blocking get below.
            RequestFuture<NavigationResponse> future = RequestFuture.newFuture();
            ProtobufApiRequest apiRequest = new ProtobufApiRequest(context.getString(R.string.config_server_url), request, future, future);
            apiRequest.setRetryPolicy(new DefaultRetryPolicy());
            apiRequest.setShouldCache(true);
            // Linking the request lets a cancel on the future also cancel the queued Volley
            // request.
            future.setRequest(apiRequest);
            // getRequestQueue throws if the queue could not be built, and the catch turns that
            // into a null result.
            RequestQueueHolder.getRequestQueue().add(apiRequest);
            result = future.get(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Throws a NullPointerException carrying the message text; findApiUrl uses it so that a
     * missing list, group array or name becomes an exception that pickUrl catches.
     */
    private static <T> T requireNonNull(T obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }

    private static String findApiUrl(ApiGroupList apiGroupList, String apiName) {
        requireNonNull(apiGroupList, "apiGroupList is null");
        requireNonNull(apiGroupList.groups, "group is null");
        requireNonNull(apiName, "api name is null");
        // Endpoints are searched in order across all groups, and the first match that needs no
        // probe, or passes its probe, wins; a probed match that stays down lets the search go on
        // to later entries with the same name.
        for (ApiGroup apiGroup : apiGroupList.groups) {
            if (apiGroup.endpoints != null) {
                for (ApiEndpoint apiEndpoint : apiGroup.endpoints) {
                    if (TextUtils.equals(apiName, apiEndpoint.apiName)) {
                        if (!retryApiNames.contains(apiName)) {
                            return apiEndpoint.url;
                        }
                        // Probe the endpoint up to three times before giving up on it.
                        boolean isServerOK = false;
                        // Each failed probe is followed by a 3 s sleep, so an unreachable endpoint
                        // costs three probes and three sleeps, at least 9 s plus connection
                        // timeouts, before the search continues.
                        for (int i = 0; i < 3 && !(isServerOK = isServerAvailable(apiEndpoint.url)); i++) {
                            SystemClock.sleep(3000);
                        }
                        if (isServerOK) {
                            return apiEndpoint.url;
                        }
                    }
                }
            }
        }
        // Returns null, not an empty string, when no name matches; fetchUrlAsync treats both as
        // failure.
        return null;
    }

    // A 405 reply to the GET probe counts as the server being reachable.
    private static boolean isServerAvailable(String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr.trim());
            conn = (HttpURLConnection) url.openConnection();
            // HTTPS probes use the same CA-restricted socket factory as the Volley queue; if that
            // factory cannot be built, the probe counts as unavailable.
            if (TextUtils.equals("https", url.getProtocol())) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(SslSocketFactoryProvider.getInstance().createSocketFactory());
            }
            // In the worst case a probe waits 15 s to connect and then 10 s for data.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.connect();
            // Any other status, including 200, counts as unavailable.
            if (conn.getResponseCode() == 405) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    public static AppInfo buildClientInfo(Context context) {
        AppInfo clientInfo = new AppInfo();
        // The channel, platform and version name are fixed values sent with every request.
        clientInfo.channel = "B0";
        clientInfo.packageName = context.getPackageName();
        clientInfo.signatureHash = DeviceUtils.getSignatureHash(context);
        clientInfo.platform = 2;
        clientInfo.versionName = "1.0.3224";
        try {
            // If the package lookup or hashing fails, apkMd5 is left unset and the rest of the
            // info is still returned.
            clientInfo.apkMd5 = Md5Utils.md5(new File(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.sourceDir));
        } catch (Exception e) {
        }
        return clientInfo;
    }

    private static X509Certificate parseCertificate(InputStream in) throws IOException, GeneralSecurityException {
        try {
            // The stream is closed whether parsing succeeds or throws.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            in.close();
        }
    }
}
