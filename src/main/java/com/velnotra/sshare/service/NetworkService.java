/*
 * Client for the user-centre account API. Each public method puts its request fields in a map and
 * hands it to post. post serialises the map with the app's ObjectMapper, adds a token header when
 * one is given, and enqueues the call on OkHttp's shared client. The reply body is parsed as
 * NetworkLianOuBase wrapping the method's data type, and both results and errors reach the
 * callback through a main-looper Handler. lianOuFeedback first reads and Base64-encodes its files
 * on a new thread, then posts the same way.
 */
package com.velnotra.sshare.service;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garrario.usercenter.http.IoUtils;
import com.garrario.usercenter.http.LucConfig;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.NetworkLianOuBase;
import com.velnotra.sshare.data.UpdateTokenResponse;
import com.velnotra.sshare.data.User;
import com.velnotra.sshare.data.UserLoginResponse;
import com.velnotra.sshare.data.type.SendChannelType;
import com.velnotra.sshare.data.type.VerificationCodeSceneType;
import com.velnotra.sshare.utils.UploadProgressListener;
import com.zhy.http.okhttp.OkHttpUtils;

import org.apache.commons.codec.binary.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 账号服务接口：每个请求以 JSON 发往用户中心，结果在主线程回调
 */
public class NetworkService {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Every callback is posted through this handler, so callers receive results on the main thread
     * and may update UI directly.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * In onError, call is null when the failure happened before any request was sent, and id is
     * always 0 in this class.
     */
    public interface LianOuNetworkCallBack<T> {
        void onResponse(NetworkLianOuBase<T> response);

        void onError(Call call, Exception e, int id);
    }

    public static void sendLianOuPhoneCode(String phone, VerificationCodeSceneType scene, LianOuNetworkCallBack<Object> callBack) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("scene", scene);
        post(LucConfig.SEND_VERIFY_CODE, null, body, Object.class, callBack);
    }

    public static void lianOuLogin(String phone, String code, LianOuNetworkCallBack<UserLoginResponse> callBack) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("verifyCode", code);
        body.put("type", 1);
        post(LucConfig.LOGIN, null, body, UserLoginResponse.class, callBack);
    }

    public static void getLianOuUserInfo(String token, LianOuNetworkCallBack<User> callBack) {
        // Requests that need only the token still send a body, the empty map serialised as a JSON
        // object.
        post(LucConfig.GET_INFO, token, new HashMap<>(), User.class, callBack);
    }

    public static void lianOuLogOut(String token, LianOuNetworkCallBack<Object> callBack) {
        post(LucConfig.LOGOUT, token, new HashMap<>(), Object.class, callBack);
    }

    public static void updateLianOUUserInfo(String token, String avatar, String avatarType, LianOuNetworkCallBack<Object> callBack) {
        Map<String, Object> body = new HashMap<>();
        body.put("avatar", avatar);
        body.put("avatarType", avatarType);
        post(LucConfig.UPDATE, token, body, Object.class, callBack);
    }

    public static void destroyLianOuUser(String token, LianOuNetworkCallBack<Object> callBack) {
        // These endpoints are built from LucConfig.url plus a path, not from a LucConfig constant
        // like the ones above.
        post(LucConfig.url + "/user/v1/destroy", token, new HashMap<>(), Object.class, callBack);
    }

    public static void sendLianOuUserVerifyCode(String token, SendChannelType channel, LianOuNetworkCallBack<Object> callBack) {
        Map<String, Object> body = new HashMap<>();
        body.put("channel", channel);
        post(LucConfig.url + "/user/v1/sendUserVerifyCode", token, body, Object.class, callBack);
    }

    public static void getLianOuUpdateToken(String code, String token, LianOuNetworkCallBack<UpdateTokenResponse> callBack) {
        Map<String, Object> body = new HashMap<>();
        body.put("verifyCode", code);
        post(LucConfig.url + "/user/v1/updateToken", token, body, UpdateTokenResponse.class, callBack);
    }

    public static void bindPhoneLianOu(String code, String token, String phone, int type, LianOuNetworkCallBack<Object> callBack) {
        Map<String, Object> body = new HashMap<>();
        body.put("verifyCode", code);
        body.put("phone", phone);
        body.put("type", type);
        post(LucConfig.url + "/user/v1/bindPhone", token, body, Object.class, callBack);
    }

    /**
     * 意见反馈：文字、联系电话和图片（Base64）一起上传，每读完一个文件报告一次进度
     */
    public static void lianOuFeedback(String content, String phone, ArrayList<File> files, UploadProgressListener progressListener,
                                      LianOuNetworkCallBack<Object> callBack) {
        // Reading and encoding the files is blocking I/O, so it runs on a new thread; post only
        // enqueues the request, and the thread then ends.
        new Thread(() -> {
            Map<String, Object> body = new HashMap<>();
            body.put("content", content);
            body.put("phone", phone);
            List<Map<String, String>> pictures = new ArrayList<>();
            // The total comes from file lengths before any reading, so progress is done out of
            // total. For example, files of 300 and 700 bytes report (300, 1000) and then (1000,
            // 1000). progressListener is called on this background thread, not the main thread. An
            // empty list reports no progress and sends an empty files list.
            long total = 0;
            long done = 0;
            for (File file : files) {
                total += file.length();
            }
            try {
                for (File file : files) {
                    Map<String, String> picture = new HashMap<>();
                    picture.put("name", file.getName());
                    try (FileInputStream in = new FileInputStream(file)) {
                        // Each file is read fully into memory and encoded as one Base64 string,
                        // which is about a third larger than the file.
                        picture.put("data", Base64.encodeBase64String(IoUtils.read(in)));
                    }
                    pictures.add(picture);
                    done += file.length();
                    progressListener.onProgress(done, total);
                }
            } catch (IOException e) {
                // A single unreadable file aborts the whole feedback: nothing is sent, and onError
                // gets a null call.
                MAIN.post(() -> callBack.onError(null, e, 0));
                return;
            }
            body.put("files", pictures);
            // Feedback is sent without a token header.
            post(LucConfig.url + "/user/v1/feedback", null, body, Object.class, callBack);
        }).start();
    }

    private static <T> void post(String url, String token, Map<String, Object> body, Class<T> dataType, LianOuNetworkCallBack<T> callBack) {
        ObjectMapper objectMapper = App.getInstance().getObjectMapper();
        Request.Builder request = new Request.Builder().url(url);
        if (token != null) {
            request.header("token", token);
        }
        try {
            request.post(RequestBody.create(JSON, objectMapper.writeValueAsString(body)));
        } catch (IOException e) {
            // JsonProcessingException extends IOException, so a body that cannot be serialised is
            // reported here and no request is made.
            MAIN.post(() -> callBack.onError(null, e, 0));
            return;
        }
        // T is erased at runtime, so the full NetworkLianOuBase<dataType> type is built explicitly
        // for Jackson; with Object.class the data keeps whatever generic shape Jackson gives it.
        JavaType type = objectMapper.getTypeFactory().constructParametricType(NetworkLianOuBase.class, dataType);
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callBack.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The HTTP status is not checked: any body is parsed, and a null or unparsable
                    // body goes to onError through the catch.
                    NetworkLianOuBase<T> result = objectMapper.readValue(response.body().string(), type);
                    MAIN.post(() -> callBack.onResponse(result));
                } catch (Exception e) {
                    MAIN.post(() -> callBack.onError(call, e, 0));
                } finally {
                    // Closing in finally releases the connection whether or not parsing succeeded.
                    response.close();
                }
            }
        });
    }
}
