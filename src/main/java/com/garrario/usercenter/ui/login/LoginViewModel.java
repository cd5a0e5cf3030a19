/*
 * Holds the login screen's state as LiveData fields that the fragment observes. Button state is
 * computed synchronously, while the send-code and login requests run in AsyncTasks. Each task
 * calls the API in doInBackground and publishes in onPostExecute on the main thread, where
 * setValue is allowed. A result code of 0 counts as success.
 */
package com.garrario.usercenter.ui.login;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrario.usercenter.data.CommonData;
import com.garrario.usercenter.data.login.LoginApi;
import com.garrario.usercenter.data.login.LoginData;
import com.garrario.usercenter.data.login.SendVerifyCodeApi;

public class LoginViewModel extends ViewModel {

    private final String TAG = "LoginViewModel";

    public MutableLiveData<String> loginToast = new MutableLiveData<>();

    public MutableLiveData<Boolean> loginButtonEnable = new MutableLiveData<>();

    public MutableLiveData<Float> loginButtonAlpha = new MutableLiveData<>();

    public MutableLiveData<Integer> loginVerifyCodeTime = new MutableLiveData<>();

    public MutableLiveData<LoginData> loginResult = new MutableLiveData<>();

    /**
     * 监听手机号和验证码改变
     *
     * @param phone 手机号
     * @param code  验证码
     */
    public void loginDataChanged(String phone, String code) {
        // Example: any phone with an empty code disables the button at alpha 0.4, and both
        // non-empty enable it at full opacity.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            loginButtonEnable.setValue(false);
            loginButtonAlpha.setValue(0.4f);
        } else {
            loginButtonEnable.setValue(true);
            loginButtonAlpha.setValue(1f);
        }
    }

    /**
     * 发送验证码
     *
     * @param phone 手机号
     */
    public void sendVerifyCode(final String phone) {
        new AsyncTask<String, Void, CommonData>() {
            @Override
            protected CommonData doInBackground(String... strings) {
                // The phone is captured from the final parameter; execute passes no arguments.
                return SendVerifyCodeApi.getInstance().sendVerifyCode(phone);
            }

            @Override
            protected void onPostExecute(CommonData commonData) {
                if (commonData.getCode() == 0) {
                    loginToast.setValue("发送成功");
                    // 120 reaches the fragment's observer, which starts a 120-second countdown on
                    // the send-code button.
                    loginVerifyCodeTime.setValue(120);
                } else {
                    // Failures show the server's message and start no countdown.
                    loginToast.setValue(commonData.getMessage());
                }
            }
        }.execute();
    }

    /**
     * 登录请求
     *
     * @param phone     手机号
     * @param type      服务类型
     * @param signature 密码或者验证码
     */
    public void login(final String phone, final int type, final String signature) {
        new AsyncTask<String, Void, CommonData<LoginData>>() {
            @Override
            protected CommonData<LoginData> doInBackground(String... strings) {
                // type decides which slot carries signature: 1 puts it fourth, 2 puts it fifth and
                // any other value puts it third, with empty strings elsewhere. For example,
                // login(p, 1, "1234") sends request(p, 1, "", "1234", "").
                if (type == 1) {
                    return LoginApi.getInstance().request(phone, type, "", signature, "");
                } else if (type == 2) {
                    return LoginApi.getInstance().request(phone, type, "", "", signature);
                }
                return LoginApi.getInstance().request(phone, type, signature, "", "");
            }

            @Override
            protected void onPostExecute(CommonData<LoginData> commonData) {
                if (commonData.getCode() == 0) {
                    Log.i(TAG, commonData.toString());
                    Log.i(TAG, commonData.getData().toString());
                    // Publishes the data before the toast; the fragment's observer then stores its
                    // token and navigates away.
                    loginResult.setValue(commonData.getData());
                    loginToast.setValue("登录成功");
                } else {
                    loginToast.setValue(commonData.getMessage());
                }
            }
        }.execute();
    }
}
