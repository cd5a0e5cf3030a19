package com.garrario.usercenter.data.login;

import com.garrario.usercenter.data.CommonData;
import com.garrario.usercenter.http.LucConfig;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs a phone in at the user centre and returns its token. Synchronous: call it off the main
 * thread.
 */
public class LoginApi {

    private static final LoginApi INSTANCE = new LoginApi();

    public static LoginApi getInstance() {
        return INSTANCE;
    }

    /**
     * Never returns null: a network or parse failure comes back with code -1 and its message.
     *
     * @param type       which credential is filled: 1 verifyCode, 2 signature, any other password
     * @param password   the password (other types)
     * @param verifyCode the SMS verification code (type 1)
     * @param signature  the credential of type 2
     */
    public CommonData<LoginData> request(String phone, int type, String password, String verifyCode,
                                         String signature) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("type", type);
        body.put("password", password);
        body.put("verifyCode", verifyCode);
        body.put("signature", signature);
        return JsonPost.post(LucConfig.LOGIN, body, new TypeToken<CommonData<LoginData>>() {
        }.getType());
    }
}
