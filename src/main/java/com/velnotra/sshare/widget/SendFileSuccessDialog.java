/*
 * A success notice for a sent file that closes itself, either from its done button or from a touch
 * outside; it reports nothing back to the caller.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnotra.sshare.R;

/**
 * 发送文件成功提示类
 */
public class SendFileSuccessDialog extends Dialog {


    private TextView tv_done;


    public SendFileSuccessDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_file_success);
        // Unlike the other transfer dialogs, a touch outside closes this one.
        setCanceledOnTouchOutside(true);
        tv_done = findViewById(R.id.tv_done);
        //返回事件
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendFileSuccessDialog.this.dismiss();
            }
        });
    }

}
