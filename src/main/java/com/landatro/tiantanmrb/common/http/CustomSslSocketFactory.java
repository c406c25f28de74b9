/*
 * Builds an httpclient SSL socket factory from a newly initialized, empty key store of the
 * platform's default type. The static createSocketFactory loads the store and constructs the
 * factory. Any failure is only logged and produces a null return, so callers must check the
 * result.
 */
package com.landatro.tiantanmrb.common.http;

import android.content.Context;
import android.util.Log;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

public class CustomSslSocketFactory extends SSLSocketFactory {

    private static final String TAG = "SSLCustomSocketFactory";

    private static final String DEFAULT_PASSWORD = "123456";

    public CustomSslSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
    }

    public static SSLSocketFactory createSocketFactory(Context context) {

        SSLSocketFactory sf = null;
        try {
            // The stream is never assigned, so load creates an empty store and the close in the
            // finally block is skipped.
            InputStream instr = null;
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                trustStore.load(instr, DEFAULT_PASSWORD.toCharArray());
            } finally {
                if (instr != null) {
                    instr.close();
                }
            }
            // This is reached only if the store loaded. The constructor's checked exceptions fall
            // to the catch below, which leaves sf null.
            sf = new CustomSslSocketFactory(trustStore);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
        return sf;
    }

}
