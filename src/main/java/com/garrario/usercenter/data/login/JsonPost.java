package com.garrario.usercenter.data.login;

import com.garrario.usercenter.data.CommonData;
import com.garrario.usercenter.http.GSONUtils;
import com.garrario.usercenter.http.LucConfig;
import com.garrario.usercenter.http.RequestUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Posts a JSON body to the user centre and reads its {code, message, data} reply. Synchronous; never
 * returns null: a network or parse failure comes back with code -1 and its message.
 */
final class JsonPost {

    private JsonPost() {
    }

    static <T> CommonData<T> post(String url, Map<String, Object> body, Type replyType) {
        try {
            String json = RequestUtils.postAsString(url, LucConfig.headers, GSONUtils.toJson(body),
                    RequestUtils.ContentType.JSON);
            CommonData<T> reply = GSONUtils.fromJson(json, replyType);
            return reply != null ? reply : new CommonData<T>(-1, "服务器无响应");
        } catch (Exception e) {
            return new CommonData<>(-1, "请求失败：" + e.getMessage());
        }
    }
}
