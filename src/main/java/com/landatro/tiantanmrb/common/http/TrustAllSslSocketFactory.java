/*
 * Provides an httpclient SSL socket factory whose no-argument createSocket takes sockets from a
 * TLS SSLContext set up with the platform's default key and trust managers. The parent is built
 * from the key store passed in, which is empty when created through the static
 * createTrustAllFactory. createTrustAllFactory builds that store and the factory, logs any failure
 * and returns null in that case.
 */
package com.landatro.tiantanmrb.common.http;

import android.util.Log;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

/**
 * 创建一个使用系统默认证书校验的SSL工厂
 */
public class TrustAllSslSocketFactory extends SSLSocketFactory {

    private static final String TAG = "SSLTrustAllSocketFactory";

    /**
     * Set by the constructor. It stays null if getting or initializing the TLS context failed,
     * because that exception is only logged.
     */
    private SSLContext sslContext;

    public TrustAllSslSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        try {
            // Null key managers, trust managers and random source make init fall back to the
            // platform defaults.
            sslContext = SSLContext.getInstance("TLS");

            // 使用系统默认的证书校验
            sslContext.init(null, null, null);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * Only this overload is replaced; the parent's other createSocket methods stay as inherited.
     */
    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    public static SSLSocketFactory createTrustAllFactory() {
        SSLSocketFactory sf = null;
        try {
            // 不导入证书
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A null stream creates an empty store, so no certificates are imported into the
            // parent factory.
            trustStore.load(null, null);
            sf = new TrustAllSslSocketFactory(trustStore);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
        return sf;
    }

}
