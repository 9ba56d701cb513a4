package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.MessageNano;
import com.norrorel.utils.wordcookies.utils.RequestCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's config server, on 127.0.0.1 over TLS with the certificate that the
 * asset ca.crt.der signed. POST /navi answers a signed navigation list (the key of
 * wordcookies.pem signs it), which always names billing_skus; POST /billing_skus answers the items
 * of the groups asked from its own catalogue below, with the request's package as checkKey; a GET
 * anywhere answers 405, which the client's probe takes as "up".
 */
public final class ConfigServer {
    /**
     * listOf builds every URL from this fixed port, so creating a second server while one is
     * running fails to bind.
     */
    public static final int PORT = 18443;
    /**
     * Used both to decrypt the /navi request and to encrypt its reply, so the two directions share
     * one value.
     */
    private static final double KEY = 5.6481325225E06d;
    /**
     * Group, productId, priority, coins, discount, popularType, active; all "inapp", pictureId the
     * row's number. gold1 gives 600 coins where the shipped billing_skus_default.json gives 500.
     */
    private static final Object[][] CATALOGUE = {
            {"1", "gold1", 1, 600, 1f, 0, true}, {"1", "gold2", 2, 1200, 1f, 0, true},
            {"1", "gold3", 3, 3500, 0.2f, 1, true}, {"1", "gold4", 4, 8000, 0.3f, 0, true},
            {"1", "gold5", 5, 18000, 0.4f, 2, true}, {"2", "no_ads", 0, 0, 1f, 0, true},
            {"3", "free", 7, 50, 1f, 0, false}};

    private final HttpsServer server;
    private final PrivateKey signKey;
    /**
     * Read afresh on each /navi request, so a list that a test swaps in takes effect on the next
     * navigation call.
     */
    public volatile ApiGroupList list;
    /**
     * While set, each /navi reply flips the lowest bit of the signature's first byte, so the
     * signature no longer matches the payload.
     */
    public volatile boolean badSignature;
    /**
     * Incremented only after the request has decrypted and parsed, so a request that fails before
     * that point is not counted.
     */
    public volatile int navigationRequests;
    /**
     * The most recent decrypted request, kept so tests can check what the client sent.
     */
    public volatile NavigationRequest lastRequest;

    /**
     * Loads the signing key, builds an in-memory PKCS12 keystore that holds the TLS key and
     * certificate under an empty password, and starts listening at once. A missing resource or a
     * port already in use makes construction throw.
     */
    public ConfigServer(ApiGroupList list) throws Exception {
        this.list = list;
        signKey = key("sign.key.der");
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        // load(null, null) initialises an empty keystore; setKeyEntry refuses to work on a
        // keystore that has not been loaded.
        store.load(null, null);
        Certificate cert = CertificateFactory.getInstance("X.509", "SUN").generateCertificate(resource("tls.crt.der"));
        // The empty password here must match the one given to kmf.init on the next lines, or the
        // key manager cannot recover the key.
        store.setKeyEntry("tls", key("tls.key.der"), new char[0], new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, new char[0]);
        // The first provider's TLS: under Robolectric that is Conscrypt, beside which the JDK's own fails.
        SSLContext tls = SSLContext.getInstance("TLS");
        // The null trust managers and null random source make init fall back to the provider's
        // defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // One context covers every path, so handle sees all requests, including unknown paths,
        // which it answers with 404.
        server.createContext("/", this::handle);
        server.start();
    }

    /** A list of one group that names each api, and billing_skus, at this server's path of the same name. */
    public static ApiGroupList listOf(String... apiNames) {
        ApiGroup group = new ApiGroup();
        // One extra slot holds billing_skus, so listOf() with no names still gives a group with
        // that one endpoint; listOf("a") gives a, then billing_skus.
        group.endpoints = new ApiEndpoint[apiNames.length + 1];
        for (int i = 0; i <= apiNames.length; i++) {
            group.endpoints[i] = new ApiEndpoint();
            group.endpoints[i].apiName = i < apiNames.length ? apiNames[i] : "billing_skus";
            // The URL path is the api name, and handle serves only /navi and /billing_skus, so any
            // other name answers 404.
            group.endpoints[i].url = "https://127.0.0.1:" + PORT + "/" + group.endpoints[i].apiName;
        }
        ApiGroupList list = new ApiGroupList();
        list.groups = new ApiGroup[]{group};
        return list;
    }

    public void stop() {
        // A delay of 0 closes at once, without waiting for exchanges that are still running.
        server.stop(0);
    }

    /**
     * Each branch sets code and reply. Any exception from decrypting, parsing or signing turns
     * into 400 with an empty body. On all these paths the response is sent after the try.
     */
    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int code = 200;
        try {
            // Any method other than POST answers 405 before the path is checked, so a GET to an
            // unknown path gives 405, not 404.
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                reply = new byte[0];
            } else if (exchange.getRequestURI().getPath().equals("/navi")) {
                // The body arrives encrypted with KEY and only becomes a NavigationRequest after
                // it is decrypted.
                byte[] body = RequestCipher.decrypt(readAll(exchange.getRequestBody()), KEY);
                lastRequest = MessageNano.mergeFrom(new NavigationRequest(), body);
                navigationRequests++;
                NavigationResponse response = new NavigationResponse();
                response.status = 1;
                // The signature covers exactly these serialized bytes of list.
                response.payload = MessageNano.toByteArray(list);
                Signature signer = Signature.getInstance("SHA1withRSA", "SunRsaSign");
                signer.initSign(signKey);
                signer.update(response.payload);
                response.signature = signer.sign();
                if (badSignature) {
                    // Flipping one bit keeps the signature's length and leaves the payload
                    // untouched, but breaks verification.
                    response.signature[0] ^= 1;
                }
                // The whole response, signature included, is encrypted with the same key as the
                // request.
                reply = RequestCipher.encrypt(MessageNano.toByteArray(response), KEY);
            } else if (exchange.getRequestURI().getPath().equals("/billing_skus")) {
                // Unlike /navi, this exchange is plain protobuf with no RequestCipher layer in
                // either direction.
                reply = MessageNano.toByteArray(catalogue(MessageNano.mergeFrom(new BillingSkusRequest(), readAll(exchange.getRequestBody()))));
            } else {
                code = 404;
                reply = new byte[0];
            }
        } catch (Exception e) {
            code = 400;
            reply = new byte[0];
        }
        // A length of -1 tells HttpExchange there is no body; 0 would instead mean a chunked body
        // of unknown length.
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Walks CATALOGUE in row order and keeps the rows whose group appears in request.groups. The
     * items therefore follow the table's order, not the request's: groups {"2","1"} gives gold1 to
     * gold5, then no_ads.
     */
    private static BillingSkusResponse catalogue(BillingSkusRequest request) {
        List<ItemInfo> items = new ArrayList<>();
        for (int i = 0; i < CATALOGUE.length; i++) {
            Object[] row = CATALOGUE[i];
            if (Arrays.asList(request.groups).contains(row[0])) {
                ItemInfo item = new ItemInfo();
                item.name = (String) row[1];
                item.description = item.name;
                item.label = "inapp";
                // The casts follow the row layout: priority goes into count, coins into index,
                // discount into weight, popularType into status and active into enabled.
                item.count = (Integer) row[2];
                item.index = (Integer) row[3];
                item.weight = (Float) row[4];
                item.status = (Integer) row[5];
                item.enabled = (Boolean) row[6];
                // A one-based row number, so gold1 is 1 and free is 7.
                item.flags = i + 1;
                items.add(item);
            }
        }
        BillingSkusResponse response = new BillingSkusResponse();
        response.checkKey = request.appInfo.packageName;
        response.items = items.toArray(new ItemInfo[0]);
        return response;
    }

    /**
     * Reads a PKCS#8 DER RSA private key from the /configserver/ resources.
     */
    private static PrivateKey key(String name) throws Exception {
        return KeyFactory.getInstance("RSA", "SunRsaSign").generatePrivate(new PKCS8EncodedKeySpec(readAll(resource(name))));
    }

    private static InputStream resource(String name) {
        return ConfigServer.class.getResourceAsStream("/configserver/" + name);
    }

    /**
     * Copies the stream in 4 KB chunks until read reports nothing more, then closes it, so callers
     * must not use the stream afterwards.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
