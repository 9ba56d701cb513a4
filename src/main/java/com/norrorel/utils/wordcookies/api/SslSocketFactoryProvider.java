/*
 * Builds one process-wide provider whose key store holds a single CA certificate read from the app
 * assets. It hands out TLS socket factories whose trust managers use that certificate as their
 * only anchor. If loading the certificate fails, the key store stays null and every later
 * createSocketFactory call throws rather than using default trust. The Volley queue and
 * ApiClient's reachability probe both use these factories.
 */
package com.norrorel.utils.wordcookies.api;

import android.content.Context;

import com.norrorel.utils.wordcookies.App;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class SslSocketFactoryProvider {
    private static SslSocketFactoryProvider instance;
    private KeyStore keyStore;

    /**
     * Created on the first call with App.getInstance() as context; later calls return that same
     * instance.
     */
    public static SslSocketFactoryProvider getInstance() {
        if (instance == null) {
            instance = new SslSocketFactoryProvider(App.getInstance());
        }
        return instance;
    }

    // Builds a key store that trusts only the bundled CA certificate.
    private SslSocketFactoryProvider(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getAssets().open("ca.crt.der"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            this.keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password creates an empty key store, which must
            // happen before any entry can be set.
            this.keyStore.load(null, null);
            this.keyStore.setCertificateEntry("ca", ca);
        } catch (Exception e) {
            e.printStackTrace();
            this.keyStore = null;
        }
    }

    public final SSLSocketFactory createSocketFactory() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (this.keyStore == null) {
            throw new RuntimeException("No KeyStore");
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A fresh trust manager set and SSLContext are built on every call, and no key managers
        // are given, so no client certificate is offered.
        tmf.init(this.keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}
