/*
 * A prompt shown before a file is sent, with replaceable message text and cancel and go buttons.
 * Both buttons only forward to SendFileTipsCallBack, so the dialog never dismisses itself.
 * setContent works before or after onCreate because the text is kept in a field and applied once
 * the view exists.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnotra.sshare.R;

import org.apache.commons.lang3.StringUtils;

/**
 * 发送文件提示弹出框
 */
public class SendFileTipsDialog extends Dialog {

    /**
     * Set only by setContent and only with non-blank text; when it is blank or unset the layout's
     * own text is kept.
     */
    private String text;

    private TextView tv_share;

    private SendFileTipsCallBack mSendFileTipsCallBack;

    public void setmSendFileTipsCallBack(SendFileTipsCallBack mSendFileTipsCallBack) {
        this.mSendFileTipsCallBack = mSendFileTipsCallBack;
    }

    public SendFileTipsDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_file_tips);
        setCanceledOnTouchOutside(false);
        tv_share = findViewById(R.id.tv_share);
        // Applies text stored by a setContent call made before the dialog was created.
        if (StringUtils.isNotBlank(text)) {
            tv_share.setText(text);
        }
        //取消事件
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSendFileTipsCallBack != null) {
                    mSendFileTipsCallBack.onCloseUI();
                }
            }
        });
        //确认事件
        findViewById(R.id.tv_goto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSendFileTipsCallBack != null) {
                    mSendFileTipsCallBack.onGotoUI();
                }
            }
        });
    }

    public void setContent(String text){
        // Null or blank text is ignored, so the previous message stays in place.
        if (StringUtils.isNotBlank(text)) {
            this.text = text;
            if (null != tv_share) {
                tv_share.setText(text);
            }
        }
    }


    //取消回调
    public interface SendFileTipsCallBack {
        void onCloseUI();
        void onGotoUI();
    }

}
