/*
 * Holds process-wide shared state: the application instance and context captured in onCreate, a
 * Jackson ObjectMapper that ignores unknown JSON fields and leaves out null values, and flags for
 * foreground state, audio sending and screen-share playback. init() is a separate step that must
 * run after onCreate; it registers a foreground/background listener that updates isFrontDesk,
 * tries to start the TBS file reader engine while logging any failure, and then installs a shared
 * OkHttp client. The static getters return null until onCreate has run.
 */
package com.velnotra.sshare.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public class App extends Application {
    private static final String TAG = "App";
    private boolean sendAudio = true;
    /**
     * Built when the App object is constructed, so it is ready before onCreate and lives as long
     * as the process.
     */
    private final ObjectMapper objectMapper = initObjectMapper();
    private static Context context;
    private static App mInstance;
    private boolean isFrontDesk = true;
    public static boolean isShareVideoPause;
    public static boolean isOpenScreenShareAudio = true;

    private ObjectMapper initObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return objectMapper;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Storing the instance and context statically is what lets getInstance() and getContext()
        // return non-null values from anywhere after this point.
        mInstance = this;
        App.context = this;
    }


    private void initOKHttp() {

        // Cleartext is in the allowed specs alongside the TLS specs; connect, read and write each
        // time out after 5000 ms.
        final OkHttpClient okHttpClient =
                new OkHttpClient.Builder()
                        .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                        .addInterceptor(new LoggerInterceptor(
                                "SIWI_NET_REQUEST"))
                        .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                        .readTimeout(5000L, TimeUnit.MILLISECONDS)
                        .writeTimeout(5000L, TimeUnit.MILLISECONDS)

                        .sslSocketFactory(createSSLSocketFactory(), systemTrustManager())

                        .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                        .build();

        // Registers the client as the global one used by OkHttpUtils request calls.
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Builds a TLS SSLContext around the platform's default trust manager; any exception leaves
     * the factory null, and that null is what gets returned.
     */
    private static SSLSocketFactory createSSLSocketFactory() {

        SSLSocketFactory sSLSocketFactory = null;

        try {

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{systemTrustManager()},
                    new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {

        }

        return sSLSocketFactory;
    }

    /**
     * Initialising the factory with a null KeyStore loads the platform's default CA store; the
     * first trust manager is taken and cast to X509TrustManager, and a checked security exception
     * is rethrown unchecked.
     */
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }


    public static App getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return App.context;
    }


    /**
     * Order is listener registration, then TBS, then OkHttp; because TBS errors are caught, the
     * HTTP client is installed even when the reader engine fails.
     */
    public void init() {
        ForegroundCallbacks.init(this);
        ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                isFrontDesk = true;
            }

            @Override
            public void onBecameBackground() {
                isFrontDesk = false;
            }
        });


        try {
            initTBS();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        initOKHttp();
    }


    public void initTBS() {
        TbsFileInterfaceImpl.setLicenseKey("YOUR_TBS_LICENSE_KEY");
        // ret stays -1 when the engine is already loaded, so that case takes the failure log
        // branch; only an initEngine return of 0 logs success.
        int ret = -1;
        if (!TbsFileInterfaceImpl.isEngineLoaded()) {
            ret = TbsFileInterfaceImpl.initEngine(this);
        }
        if (ret != 0) {
            Log.d(TAG, "初始化Engine失败 ret = " + ret);
        } else {
            Log.d(TAG, "初始化Engine成功");
        }
    }


    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }


    /**
     * True from construction until the listener first reports the app going to the background.
     */
    public boolean isFrontDesk() {
        return isFrontDesk;
    }


    public boolean isSendAudio() {
        return sendAudio;
    }

    public void setSendAudio(boolean sendAudio) {
        this.sendAudio = sendAudio;
    }
}
