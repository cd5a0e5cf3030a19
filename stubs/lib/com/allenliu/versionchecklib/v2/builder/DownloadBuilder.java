// Stand-in for versionchecklib's v2 DownloadBuilder (not served here): sends the version request, offers the
// update in the caller's dialog and downloads the new package into the app's external files (or cache) dir.
//
// Setting: the Java system property "versionchecklib.baseUrl" (e.g. "http://127.0.0.1:8080"), when set,
// replaces the scheme, host and port of the request URL and of the download URL, so both go to that server.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.allenliu.versionchecklib.callback.OnCancelListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class DownloadBuilder {
    public static final String BASE_URL_PROPERTY = "versionchecklib.baseUrl";
    private static final String TAG = "versionchecklib";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final RequestVersionBuilder request;
    private final RequestVersionListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CustomVersionDialogListener customVersionDialogListener;
    private OnCancelListener onCancelListener;

    DownloadBuilder(RequestVersionBuilder request, RequestVersionListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener customVersionDialogListener) {
        this.customVersionDialogListener = customVersionDialogListener;
        return this;
    }

    public DownloadBuilder setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    /** Posts the params as JSON; the reply reaches the listener on the main thread. */
    public void executeMission(Context context) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(pointed(request.requestUrl))
                    .post(RequestBody.create(JSON, new JSONObject(request.params).toString()));
        } catch (IllegalArgumentException e) {
            listener.onRequestVersionFailure(e.getMessage());
            return;
        }
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onRequestVersionFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    String body = r.body().string();
                    if (r.isSuccessful()) {
                        mainHandler.post(() -> onReply(context, body));
                    } else {
                        mainHandler.post(() -> listener.onRequestVersionFailure("HTTP " + r.code()));
                    }
                }
            }
        });
    }

    private void onReply(Context context, String body) {
        UIData uiData = listener.onRequestVersionSuccess(this, body);
        // When no custom dialog listener is set, this stub shows nothing and the offer is dropped,
        // unlike the library, which falls back to its own default update dialog.
        if (uiData == null || customVersionDialogListener == null
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Dialog dialog = customVersionDialogListener.getCustomVersionDialog(context, uiData);
        button(context, dialog, "versionchecklib_version_dialog_commit").setOnClickListener(v -> {
            dialog.dismiss();
            download(context.getApplicationContext(), uiData.getDownloadUrl());
        });
        button(context, dialog, "versionchecklib_version_dialog_cancel").setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> {
            if (onCancelListener != null) {
                onCancelListener.onCancel();
            }
        });
        dialog.show();
    }

    /** The library's own button ids, looked up by name in the app's resources. */
    private static View button(Context context, Dialog dialog, String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        View view = id == 0 ? null : dialog.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("The update dialog has no view with id " + idName);
        }
        return view;
    }

    private void download(Context context, String url) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        HttpUrl httpUrl;
        try {
            httpUrl = pointed(url);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad download url " + url, e);
            toast(context, "下载失败");
            return;
        }
        List<String> segments = httpUrl.pathSegments();
        String name = segments.get(segments.size() - 1);
        File target = new File(dir, name.isEmpty() ? "update.apk" : name);
        File part = new File(dir, target.getName() + ".part");
        CLIENT.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed", e);
                toast(context, "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                        sink.writeAll(r.body().source());
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot write " + target);
                    }
                    Log.i(TAG, "downloaded " + target);
                    // After saving the package, this stub only logs the path and shows a toast,
                    // unlike the library, which goes on to open the installer for the downloaded
                    // package.
                    toast(context, "下载完成");
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private void toast(Context context, String text) {
        mainHandler.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    /** The URL with scheme, host and port replaced by the {@link #BASE_URL_PROPERTY} setting, when set. */
    private static HttpUrl pointed(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return httpUrl;
        }
        HttpUrl baseUrl = HttpUrl.get(base);
        return httpUrl.newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build();
    }
}
