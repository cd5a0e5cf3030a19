/*
 * A sign-out confirmation whose layout is set up in onCreate, so its views exist only once the
 * dialog is first shown. Neither button dismisses the dialog; both only forward to the callback,
 * which has to close it itself.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velnotra.sshare.R;

import org.apache.commons.lang3.StringUtils;

/**
 * 退出登录提示弹出框
 */
public class LoginOutTipsDialog extends Dialog {

    private final String phone;

    private LoginOutTipsTipsCallBack mLoginOutTipsTipsCallBack;

    /**
     * Can be set at any time before a click, since the click handlers read the field when tapped;
     * with none set, both buttons do nothing.
     */
    public void setmLoginOutTipsTipsCallBack(LoginOutTipsTipsCallBack mLoginOutTipsTipsCallBack) {
        this.mLoginOutTipsTipsCallBack = mLoginOutTipsTipsCallBack;
    }

    public LoginOutTipsDialog(Context context, String phone) {
        super(context, R.style.DialogScaleStyle);
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_out_tips);
        setCanceledOnTouchOutside(false);
        // A null or blank phone leaves the layout's default message; otherwise the number is
        // placed inside the question.
        if (StringUtils.isNotBlank(phone)) {
            TextView tvMessage = findViewById(R.id.tv_message);
            tvMessage.setText("退出当前账号 " + phone + "？");
        }
        //取消事件
        findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            if (mLoginOutTipsTipsCallBack != null) {
                mLoginOutTipsTipsCallBack.onCloseUI();
            }
        });
        //确认事件
        findViewById(R.id.tv_goto).setOnClickListener(view -> {
            if (mLoginOutTipsTipsCallBack != null) {
                mLoginOutTipsTipsCallBack.onGotoUI();
            }
        });
    }

    //取消回调
    public interface LoginOutTipsTipsCallBack {
        void onCloseUI();

        void onGotoUI();
    }
}
