/*
 * Runs a two-step phone change inside a full-screen dialog that belongs to a
 * SecurityCheckActivity. On creation it reads the stored login token, starts a countdown and asks
 * the server to send a code to the current phone. The code typed into the first panel is exchanged
 * for a new token, which replaces the stored one and reveals the second panel. In the second panel
 * the user requests a code for a new number, and the bind request carries that code, the token and
 * the number; success finishes the host activity. One CountDownTimeUtil field is shared by every
 * code request, so each path that starts a timer replaces it, and closing or detaching cancels
 * whichever timer it then holds.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.WebviewVideoActivity;
import com.velnotra.sshare.activity.my.SecurityCheckActivity;
import com.velnotra.sshare.data.NetworkLianOuBase;
import com.velnotra.sshare.data.UpdateTokenResponse;
import com.velnotra.sshare.data.type.SendChannelType;
import com.velnotra.sshare.data.type.VerificationCodeSceneType;
import com.velnotra.sshare.service.NetworkService;
import com.velnotra.sshare.utils.CountDownTimeUtil;
import com.velnotra.sshare.utils.SharePrefManager;

import okhttp3.Call;

/**
 * Holds both panels, ll_login_select and ll_phone_login, in one layout and moves between them only
 * by changing their visibility.
 */
public class UpdateUserPhoneDialog extends Dialog {

    private Context context;
    /**
     * Code sent to the current phone, typed in the first panel; et_code_number holds the code for
     * the new number in the second panel.
     */
    private EditText et_check_code_number;
    private TextView tv_check_code_time;
    private TextView tv_check_code_login;
    /**
     * Single slot for the active countdown; each new timer overwrites it, so cancel calls reach
     * only the last one stored.
     */
    private CountDownTimeUtil mCountDownTimeUtil;
    private String userPhone;
    private EditText et_phone_number;
    private EditText et_code_number;
    /**
     * Token passed to the current-phone send, the token exchange and the bind call; read from the
     * LOGIN_TOKEN preference at start and replaced after the current-phone code is accepted.
     */
    private String loginToken;
    private CheckBox check_look_xieyi;
    private TextView agreement_one;
    private TextView agreement_two;

    /**
     * Host screen, finished once the new phone is bound.
     */
    private SecurityCheckActivity activity;

    /**
     * userPhone is used only in the sent-code message and is never sent to the server here.
     */
    public UpdateUserPhoneDialog(Context context,
                                 String userPhone,
                                 SecurityCheckActivity activity) {
        super(context, R.style.DialogScaleStyle);
        this.context = context;
        this.userPhone = userPhone;
        this.activity = activity;
        // The back key may close the dialog but a touch outside may not; neither path runs the
        // close button's cancel, which onDetachedFromWindow handles instead.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_user_phone);
        // The dialog window fills the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // An empty default stands for a missing token, and the start-up send below is skipped in
        // that case.
        loginToken = SharePrefManager.getString("LOGIN_TOKEN","");

        ImageView iv_close_dialog = findViewById(R.id.iv_close_dialog);
        // Cancels the countdown before dismissing so no timer keeps running after the close.
        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCountDownTimeUtil != null) {
                    mCountDownTimeUtil.cancel();
                }
                dismiss();
            }
        });

        LinearLayout ll_login_select = findViewById(R.id.ll_login_select);
        LinearLayout ll_phone_login = findViewById(R.id.ll_phone_login);
        TextView tv_phone_login = findViewById(R.id.tv_phone_login);
        TextView tv_login = findViewById(R.id.tv_login);
        // The bind button starts disabled and greyed; the watcher below enables it once the
        // new-number field holds any text.
        tv_login.setEnabled(false);
        tv_login.setBackground(context.getDrawable(R.drawable.user_phone_unlogin_bg));
        et_phone_number = findViewById(R.id.et_phone_number);
        et_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A null sequence counts as empty. Any non-empty text, even spaces, enables the
                // button, because trimming and validation happen only in the click handler.
                int length = charSequence == null ? 0 : charSequence.length();
                if (length == 0) {
                    tv_login.setEnabled(false);
                    tv_login.setBackground(context.getDrawable(R.drawable.user_phone_unlogin_bg));
                } else {
                    tv_login.setEnabled(true);
                    tv_login.setBackground(context.getDrawable(R.drawable.user_phone_login_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_code_number = findViewById(R.id.et_code_number);
        et_check_code_number = findViewById(R.id.et_check_code_number);
        // This watcher touches tv_check_code_login, which is assigned a few lines below; the field
        // must be set before any text reaches this box or the callback meets null.
        et_check_code_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int length = charSequence == null ? 0 : charSequence.length();
                if (length == 0) {
                    tv_check_code_login.setEnabled(false);
                    tv_check_code_login.setBackground(context.getDrawable(R.drawable.user_phone_unlogin_bg));
                } else {
                    tv_check_code_login.setEnabled(true);
                    tv_check_code_login.setBackground(context.getDrawable(R.drawable.user_phone_login_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tv_check_code_time = findViewById(R.id.tv_check_code_time);
        tv_check_code_login = findViewById(R.id.tv_check_code_login);
        check_look_xieyi = findViewById(R.id.check_look_xieyi1);


        TextView tv_show_user_phone = findViewById(R.id.tv_show_user_phone);
        tv_show_user_phone.setText("验证码已发送至" + userPhone);
        // The countdown starts before the send request, and it runs even when no token is found
        // and nothing is sent.
        mCountDownTimeUtil = new CountDownTimeUtil(tv_check_code_time);
        mCountDownTimeUtil.runTimer();
        if ( !TextUtils.isEmpty(loginToken)) {
            NetworkService.sendLianOuUserVerifyCode(loginToken, SendChannelType.PHONE, new NetworkService.LianOuNetworkCallBack<Object>() {
                @Override
                public void onResponse(NetworkLianOuBase<Object> response) {
                    if (response.getCode() == 0) {
                        Toast.makeText(context, "发送验证码成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(getContext(), "服务请求错误，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getContext(), "无法获取用户状态，请重写启动尝试", Toast.LENGTH_SHORT).show();
        }


        agreement_one=findViewById(R.id.agreement_one);
        agreement_two=findViewById(R.id.agreement_two);

        // Both agreement links open WebviewVideoActivity with a fixed address passed in the
        // WEB_URL extra.
        agreement_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, WebviewVideoActivity.class);
                intent.putExtra("WEB_URL", "https://www.vendor.example/api/smartlink/service_protocol");
                context.startActivity(intent);
            }
        });

        agreement_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, WebviewVideoActivity.class);
                intent.putExtra("WEB_URL", "https://www.vendor.example/api/user_center/login_privacy_policy");
                context.startActivity(intent);
            }
        });

        // Switches to the new-number panel once the agreement box is checked, without calling the
        // token exchange, so loginToken keeps the value read at start.
        tv_phone_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!check_look_xieyi.isChecked()){
                    Toast.makeText(context, "请先阅读并勾选同意协议在进行下一步操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                ll_login_select.setVisibility(View.GONE);
                ll_phone_login.setVisibility(View.VISIBLE);
            }
        });
        // Exchanges the current-phone code for a new token. A code of only spaces trims to empty
        // and gets the prompt toast with no request sent.
        tv_check_code_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String checkCode = et_check_code_number.getText().toString().trim();
                if (!TextUtils.isEmpty(checkCode)) {
                    NetworkService.getLianOuUpdateToken(checkCode, loginToken, new NetworkService.LianOuNetworkCallBack<UpdateTokenResponse>() {
                        @Override
                        public void onResponse(NetworkLianOuBase<UpdateTokenResponse> response) {
                            // On success the panels switch, the new token replaces both the field
                            // and the stored preference, and the current-phone countdown stops.
                            // Any non-zero code is reported as a wrong code rather than with the
                            // server's message.
                            if(response.getCode() == 0) {
                                Toast.makeText(context, "验证通过！", Toast.LENGTH_SHORT).show();
                                ll_login_select.setVisibility(View.GONE);
                                ll_phone_login.setVisibility(View.VISIBLE);
                                // 保存新的loginToken
                                loginToken = response.getData().getToken();
                                SharePrefManager.putString("LOGIN_TOKEN", response.getData().getToken());
                                if (mCountDownTimeUtil != null) {
                                    mCountDownTimeUtil.cancel();
                                }
                            }else{
                                Toast.makeText(context, "验证码错误！请重新输入", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(context, "服务请求错误，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(context, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The countdown view itself acts as the resend button for the current phone.
        tv_check_code_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the start-up send, no empty-token check is made before this request.
                NetworkService.sendLianOuUserVerifyCode(loginToken, SendChannelType.PHONE, new NetworkService.LianOuNetworkCallBack<Object>() {
                    @Override
                    public void onResponse(NetworkLianOuBase<Object> response) {
                        if (response.getCode()==0) {
                            Toast.makeText(getContext(), "发送验证码成功！", Toast.LENGTH_SHORT).show();
                            // A new timer on the same view starts only after the server accepts,
                            // and it becomes the one that later cancel calls reach.
                            mCountDownTimeUtil = new CountDownTimeUtil(tv_check_code_time);
                            mCountDownTimeUtil.runTimer();
                        }else{
                            Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), "服务请求错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // Requests a code for the new number; nothing is sent until the trimmed text passes
        // isMobileNumber.
        TextView tv_get_code = findViewById(R.id.tv_get_code);
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = et_phone_number.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (isMobileNumber(phone)) {
                    // Uses the CHECK_PHONE scene and no token, and the countdown that follows runs
                    // on tv_get_code itself.
                    NetworkService.sendLianOuPhoneCode(phone, VerificationCodeSceneType.CHECK_PHONE, new NetworkService.LianOuNetworkCallBack<Object>() {
                        @Override
                        public void onResponse(NetworkLianOuBase<Object> response) {
                            if (response.getCode()==0) {
                                Toast.makeText(getContext(), "发送验证码成功！", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Unlike the current-phone resend, this countdown restarts even when
                            // the server rejects the request, since it runs after both branches.
                            // A first-number countdown still running is cancelled first.
                            if (mCountDownTimeUtil != null) {
                                mCountDownTimeUtil.cancel();
                            }
                            mCountDownTimeUtil = new CountDownTimeUtil(tv_get_code);
                            mCountDownTimeUtil.runTimer();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(getContext(), "服务请求错误，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Repeats the agreement check, then validates in order: empty number, number format, empty
        // code. Only the first failing check shows a toast, so an empty number with an empty code
        // reports only the number.
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!check_look_xieyi.isChecked()){
                    Toast.makeText(context, "请先阅读并勾选同意协议在进行下一步操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                String phone = et_phone_number.getText().toString().trim();
                String code = et_code_number.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!isMobileNumber(phone)) {
                    Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // Sends loginToken as it stands now: the exchanged token if the first-panel
                    // check passed, otherwise the one read at start.
                    NetworkService.bindPhoneLianOu(code, loginToken, phone, 1,
                            new NetworkService.LianOuNetworkCallBack<Object>() {
                                @Override
                                public void onResponse(NetworkLianOuBase<Object> response) {
                                    if(response.getCode() == 0) {
                                        // Success ends the flow by finishing the host activity; a
                                        // non-zero code shows the server's own message instead.
                                        activity.finish();
                                    }else{
                                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Toast.makeText(context, "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });
    }

    /**
     * Returns true only for an 11-character string made of one of the listed three-character
     * prefixes followed by exactly eight digits. For example 13812345678 matches (138, then
     * 12345678), 15412345678 fails because the 15 prefix excludes a third character 4, and
     * 1381234567 fails with only seven trailing digits. Null or empty input returns false before
     * the regex runs.
     */
    public boolean isMobileNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            String telRegex = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147)|(145))\\d{8}$";
            return phoneNumber.matches(telRegex);
        } else {
            return false;
        }
    }

    /**
     * Runs when the dialog window is detached, which also covers a close by the back key, and
     * stops whichever timer the field holds at that moment.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCountDownTimeUtil != null) {
            mCountDownTimeUtil.cancel();
        }
    }
}
