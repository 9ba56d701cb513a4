/*
 * Tests ApiClient's URL lookup against a local ConfigServer under Robolectric; the server is built
 * with the names products and levels. Its public fields record requests (lastRequest,
 * navigationRequests) and change its answers (badSignature, list). Volley delivers results on the
 * main looper, so each test idles that looper in a loop while it waits, either for a callback or
 * for a FutureTask running on another thread. The shared request queue's cache is cleared before
 * each test and again wherever a test needs the server to answer afresh.
 */
package com.norrorel.utils.wordcookies.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.protobuf.nano.MessageNano;
import com.norrorel.utils.wordcookies.network.RequestQueueHolder;
import com.norrorel.utils.wordcookies.utils.RequestCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ConfigServer server;

    @Before
    public void startServer() throws Exception {
        server = new ConfigServer(ConfigServer.listOf("products", "levels"));
        // The queue outlives a test; its cache must not answer for the server.
        RequestQueueHolder.getRequestQueue().getCache().clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fetchUrlAsyncReportsTheSignedUrl() throws Exception {
        // got[0] stays null until the callback runs, and that ends the waiting loop below.
        final Object[] got = new Object[2];
        ApiClient.fetchUrlAsync(context, "levels", (success, apiName, url) -> {
            got[0] = success;
            got[1] = url;
        });
        // Waits up to 15 s of real time, idling the main looper so Volley can deliver; on timeout
        // got[0] is still null and the next assertion fails.
        for (long end = System.currentTimeMillis() + 15000; got[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(true, got[0]);
        assertEquals("https://127.0.0.1:" + ConfigServer.PORT + "/levels", got[1]);
        // lastRequest shows the app info that the client sent along with the request.
        assertEquals("B0", server.lastRequest.appInfo.channel);
        assertEquals(context.getPackageName(), server.lastRequest.appInfo.packageName);
    }

    @Test
    public void aBadSignatureOrAnUnknownNameGivesNoUrl() throws Exception {
        // A name that the server's list lacks resolves to null, while a list with a bad signature
        // resolves to an empty string.
        assertNull(resolve("scores"));
        server.badSignature = true;
        // The first lookup left the list in the cache; clearing it makes the next lookup reach the
        // server and see the bad signature.
        RequestQueueHolder.getRequestQueue().getCache().clear();
        assertEquals("", resolve("products"));
    }

    @Test
    public void theListIsCachedForADay() throws Exception {
        resolve("products");
        // The server's list is now empty, yet products still resolves and the server has counted a
        // single navigation request, so the second lookup came from the cache.
        server.list = ConfigServer.listOf();
        assertEquals("https://127.0.0.1:" + ConfigServer.PORT + "/products", resolve("products"));
        assertEquals(1, server.navigationRequests);
    }

    @Test
    public void aBodyThatDoesNotDecodeIsAParseError() throws Exception {
        // The request is built only to call parseNetworkResponse directly, so no network is
        // involved.
        ApiClient.ProtobufApiRequest request = new ApiClient.ProtobufApiRequest("https://127.0.0.1/navi", new NavigationRequest(), null, null);
        // Forty zero bytes do not decode into a response, so parsing yields a ParseError instead
        // of a result.
        Response<NavigationResponse> response = request.parseNetworkResponse(new NetworkResponse(new byte[40]));
        assertFalse(response.isSuccess());
        assertTrue(response.error instanceof ParseError);

        NavigationResponse navigation = new NavigationResponse();
        navigation.status = 1;
        // A well-formed body is the serialized message passed through RequestCipher.encrypt with
        // the numeric argument given here.
        byte[] body = RequestCipher.encrypt(MessageNano.toByteArray(navigation), 5.6481325225E06d);
        response = request.parseNetworkResponse(new NetworkResponse(body));
        assertEquals(1, response.result.status);
        // The cache entry expires about a day after parsing: with a 24 h lifetime and a few
        // milliseconds spent in the test, the remaining time falls between 23 h and 24 h.
        long ttl = response.cacheEntry.ttl - System.currentTimeMillis();
        assertTrue(ttl > TimeUnit.HOURS.toMillis(23) && ttl <= TimeUnit.HOURS.toMillis(24));
    }

    // resolveUrl blocks until Volley delivers on the main looper, so it runs on another thread.
    private String resolve(String apiName) throws Exception {
        FutureTask<String> task = new FutureTask<>(() -> ApiClient.resolveUrl(context, apiName));
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        // get returns resolveUrl's result, or rethrows any exception it threw, wrapped in an
        // ExecutionException.
        return task.get();
    }
}
