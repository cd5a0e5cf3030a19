package com.garrario.usercenter.data.login;

import com.garrario.usercenter.data.CommonData;
import com.garrario.usercenter.http.LucConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the user centre to send a verification code to a phone. Synchronous: call it off the main
 * thread.
 */
public class SendVerifyCodeApi {

    private static final SendVerifyCodeApi INSTANCE = new SendVerifyCodeApi();

    public static SendVerifyCodeApi getInstance() {
        return INSTANCE;
    }

    /**
     * Never returns null: a network or parse failure comes back with code -1 and its message.
     */
    public CommonData sendVerifyCode(String phone) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        return JsonPost.post(LucConfig.SEND_VERIFY_CODE, body, CommonData.class);
    }
}
