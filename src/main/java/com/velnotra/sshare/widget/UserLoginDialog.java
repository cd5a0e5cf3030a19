/*
 * Bottom-anchored login dialog that signs a user in with a phone number and a verification code.
 * onCreate wires every view. The agreement checkbox must be ticked before the phone panel opens
 * and again before login is sent. The get-code button validates the number and asks the server for
 * a code, and the login button validates once more and calls the login service. On success the
 * response is posted on EventBus, its token is saved in shared preferences and the dialog closes,
 * while the countdown field is shared by the code callback, the close button and
 * onDetachedFromWindow.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.WebviewVideoActivity;
import com.velnotra.sshare.data.NetworkLianOuBase;
import com.velnotra.sshare.data.UserLoginResponse;
import com.velnotra.sshare.data.type.VerificationCodeSceneType;
import com.velnotra.sshare.service.NetworkService;
import com.velnotra.sshare.utils.CountDownTimeUtil;
import com.velnotra.sshare.utils.SharePrefManager;

import org.greenrobot.eventbus.EventBus;

public class UserLoginDialog extends Dialog {

    private static final String TAG = "UserLoginDialog";
    /**
     * Kept for toasts, drawables, starting the web activity and looking up the input method
     * service.
     */
    private Context context;
    private EditText et_phone_number;
    private EditText et_code_number;
    private CheckBox check_look_xieyi;
    private TextView agreement_one,agreement_two;
    /**
     * Stays null until the first code request gets a response, which is why every cancel checks
     * for null first.
     */
    private CountDownTimeUtil mCountDownTimeUtil;

    public UserLoginDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_login);
        // Applied after setContentView so the window spans the full width with content height and
        // sits at the bottom of the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        ImageView iv_close_dialog =  findViewById(R.id.iv_close_dialog);
        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the countdown before closing so it does not keep updating the code button.
                if (mCountDownTimeUtil != null){
                    mCountDownTimeUtil.cancel();
                }
                dismiss();
            }
        });

        LinearLayout ll_login_select = findViewById(R.id.ll_login_select);
        LinearLayout ll_phone_login = findViewById(R.id.ll_phone_login);
        TextView tv_phone_login = findViewById(R.id.tv_phone_login);
        TextView tv_wx_login = findViewById(R.id.tv_wx_login);
        TextView tv_get_code = findViewById(R.id.tv_get_code);
        et_phone_number = findViewById(R.id.et_phone_number);
        et_code_number = findViewById(R.id.et_code_number);

        //本软件许可及服务协议
        agreement_one = findViewById(R.id.agreement_one);
        //隐私权政策
        agreement_two = findViewById(R.id.agreement_two);
        check_look_xieyi = findViewById(R.id.check_look_xieyi);

        TextView tv_login = findViewById(R.id.tv_login);
        agreement_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebviewVideoActivity.class);
                // Opens the service agreement page in the in-app web activity; the second link
                // below does the same for the privacy policy.
                intent.putExtra("WEB_URL","https://www.provider.example/api/smartlink/service_protocol");
                context.startActivity(intent);
            }
        });

        agreement_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.provider.example/api/user_center/login_privacy_policy");
                context.startActivity(intent);
            }
        });
        tv_phone_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking the agreement is required even to reach the phone form, and the login
                // click checks it again.
                if (!check_look_xieyi.isChecked()){
                    Toast.makeText(context,"请先阅读并勾选同意协议在进行下一步操作！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Swaps the choice panel for the phone form inside the same dialog, with no new
                // window.
                ll_login_select.setVisibility(View.GONE);
                ll_phone_login.setVisibility(View.VISIBLE);
            }
        });

        // Starts disabled; only the phone field's text watcher below turns it on.
        tv_login.setEnabled(false);
        tv_login.setBackground(context.getDrawable(R.drawable.user_phone_unlogin_bg));

        tv_wx_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,"微信授权登录!",Toast.LENGTH_SHORT).show();
            }
        });

        // Hidden here, so its toast listener cannot fire while the view stays GONE.
        tv_wx_login.setVisibility(View.GONE);

        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so surrounding spaces neither fail the pattern check nor reach the
                // server.
                String phone =et_phone_number.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    Toast.makeText(context,"请输入手机号",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isMobileNumber(phone)) {
                    Toast.makeText(context,"请输入正确手机号",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Requested with the CHECK_PHONE scene; the result comes back through the callback
                // below.
                NetworkService.sendLianOuPhoneCode(phone, VerificationCodeSceneType.CHECK_PHONE,
                        new NetworkService.LianOuNetworkCallBack<Object>(){

                            @Override
                            public void onResponse(NetworkLianOuBase<Object> result) {
                                // A code of 0 is treated as success; any other code shows the
                                // server's own message.
                                if (result.getCode() == 0) {
                                    Toast.makeText(getContext(), "发送验证码成功！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                //倒计时
                                mCountDownTimeUtil = new CountDownTimeUtil(tv_get_code);
                                // Runs for every server response, failures included, but not from
                                // onError, so after a network error the button can be tapped again
                                // at once.
                                mCountDownTimeUtil.runTimer();
                            }

                            @Override
                            public void onError(okhttp3.Call call, Exception e, int id) {
                                Toast.makeText(getContext(), "服务请求错误，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs before validation, so the keyboard is hidden even when a check fails.
                hideKeyboard();
                if (!check_look_xieyi.isChecked()){
                    Toast.makeText(context,"请先阅读并勾选同意协议在进行下一步操作",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same checks as the code request, in the same order, then the code field must be
                // non-empty.
                String phone =et_phone_number.getText().toString().trim();
                String code =et_code_number.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    Toast.makeText(context,"请输入手机号",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isMobileNumber(phone)) {
                    Toast.makeText(context,"请输入正确手机号",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(code)){
                    Toast.makeText(context,"请输入验证码",Toast.LENGTH_SHORT).show();
                    return;
                }

                NetworkService.lianOuLogin(phone, code, new NetworkService.LianOuNetworkCallBack<UserLoginResponse>() {
                    @Override
                    public void onResponse(NetworkLianOuBase<UserLoginResponse> result) {
                        if (result.getCode() == 0) {
                            // If the data is absent the dialog stays open and no message is shown.
                            result.getDataOpt().ifPresent( data -> {
                                EventBus.getDefault().post(data);
                                // Stored under LOGIN_TOKEN, the key other code reads the token by.
                                SharePrefManager.putString("LOGIN_TOKEN", data.getToken());
                                dismiss();
                            });
                        }else {
                            Toast.makeText(context,result.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        // Network failures are only logged; the user gets no toast and the dialog
                        // stays open.
                        Log.e(TAG,e.getMessage(),e);
                    }
                });
            }
        });

        et_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the phone field drives the button, so it can be enabled with an empty code;
                // the click handler catches that case.
                int length = charSequence == null ? 0 : charSequence.length();
                if(length ==0){
                    tv_login.setEnabled(false);
                    tv_login.setBackground(context.getDrawable(R.drawable.user_phone_unlogin_bg));
                }else{
                    tv_login.setEnabled(true);
                    tv_login.setBackground(context.getDrawable(R.drawable.user_phone_login_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips the hide call when no input method is active.
        if (mInputMethodManager.isActive())
            mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 判断是否是手机号
     */
    public boolean isMobileNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return false;
        // Needs one of the listed three-digit prefixes followed by exactly eight digits, eleven
        // characters in all: 13812345678 passes through 13[0-9], while 12812345678 fails because
        // no branch starts with 12, and a leading +86 fails because of the ^ anchor.
        String telRegex = "^((13[0-9])|(15[^4])|(18[0-9])|(19[0-9])|(17[0-8])|(147)|(145))\\d{8}$";
        return phoneNumber.matches(telRegex);
    }

    @Override
    public void onDetachedFromWindow() {
        // Called by the framework as the window goes away, after the dialog is dismissed.
        super.onDetachedFromWindow();
        // Stops a running countdown however the dialog goes away: login, back or a touch outside.
        if (mCountDownTimeUtil != null) {
            mCountDownTimeUtil.cancel();
        }
    }
}
