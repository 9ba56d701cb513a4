package com.norrorel.utils.wordcookies.api;

import android.support.v4.app.ad;

import com.google.protobuf.nano.MessageNano;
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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's config server, on 127.0.0.1 over TLS with the certificate that the
 * asset ca.crt.der signed. POST /navi answers a signed navigation list (the key of
 * wordcookies.pem signs it); a GET anywhere answers 405, which the client's probe takes as "up".
 */
public final class ConfigServer {
    public static final int PORT = 18443;
    private static final double KEY = 5.6481325225E06d;

    private final HttpsServer server;
    private final PrivateKey signKey;
    public volatile ApiGroupList list;
    public volatile boolean badSignature;
    public volatile int navigationRequests;
    public volatile NavigationRequest lastRequest;

    public ConfigServer(ApiGroupList list) throws Exception {
        this.list = list;
        signKey = key("sign.key.der");
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        store.load(null, null);
        Certificate cert = CertificateFactory.getInstance("X.509", "SUN").generateCertificate(resource("tls.crt.der"));
        store.setKeyEntry("tls", key("tls.key.der"), new char[0], new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, new char[0]);
        // The first provider's TLS: under Robolectric that is Conscrypt, beside which the JDK's own fails.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** A list of one group that names each api at this server's path of the same name. */
    public static ApiGroupList listOf(String... apiNames) {
        ApiGroup group = new ApiGroup();
        group.endpoints = new ApiEndpoint[apiNames.length];
        for (int i = 0; i < apiNames.length; i++) {
            group.endpoints[i] = new ApiEndpoint();
            group.endpoints[i].apiName = apiNames[i];
            group.endpoints[i].url = "https://127.0.0.1:" + PORT + "/" + apiNames[i];
        }
        ApiGroupList list = new ApiGroupList();
        list.groups = new ApiGroup[]{group};
        return list;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int code = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                reply = new byte[0];
            } else if (exchange.getRequestURI().getPath().equals("/navi")) {
                byte[] body = ad.g.a_2.b(readAll(exchange.getRequestBody()), KEY);
                lastRequest = MessageNano.mergeFrom(new NavigationRequest(), body);
                navigationRequests++;
                NavigationResponse response = new NavigationResponse();
                response.status = 1;
                response.payload = MessageNano.toByteArray(list);
                Signature signer = Signature.getInstance("SHA1withRSA", "SunRsaSign");
                signer.initSign(signKey);
                signer.update(response.payload);
                response.signature = signer.sign();
                if (badSignature) {
                    response.signature[0] ^= 1;
                }
                reply = ad.g.a_2.a(MessageNano.toByteArray(response), KEY);
            } else {
                code = 404;
                reply = new byte[0];
            }
        } catch (Exception e) {
            code = 400;
            reply = new byte[0];
        }
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static PrivateKey key(String name) throws Exception {
        return KeyFactory.getInstance("RSA", "SunRsaSign").generatePrivate(new PKCS8EncodedKeySpec(readAll(resource(name))));
    }

    private static InputStream resource(String name) {
        return ConfigServer.class.getResourceAsStream("/configserver/" + name);
    }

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
