/*
 * Tells the user that a file was received and shows the path it was saved to, with a close icon
 * and a view action. Both actions only forward to FileOptChoiceCallBack; the dialog never
 * dismisses itself.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.sshare.R;

/**
 * 接收文件成功的弹出框
 */
public class ReceiveFileBackDialog extends Dialog {

    private FileOptChoiceCallBack mFileOptChoiceCallBack;
    private TextView tv_look_file1;
    private TextView tv_path;
    private String absolutePath;

    public void setmFileOptChoiceCallBack(FileOptChoiceCallBack mFileOptChoiceCallBack) {
        this.mFileOptChoiceCallBack = mFileOptChoiceCallBack;
    }

    public ReceiveFileBackDialog(Context context,String absolutePath) {
        super(context, R.style.DialogScaleStyle);
        // The path is only read in onCreate, where it is shown verbatim after the label prefix.
        this.absolutePath = absolutePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_receive_file_back);
        setCanceledOnTouchOutside(false);
        tv_look_file1 = findViewById(R.id.tv_look_file1);
        tv_path = findViewById(R.id.tv_path);
        tv_path.setText("文件存放路径：" + absolutePath);
        ImageView iv_close = findViewById(R.id.iv_close);
        //关闭
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback the close icon does nothing and the dialog stays open,
                // because touches outside it are also disabled.
                if (mFileOptChoiceCallBack != null) {
                    mFileOptChoiceCallBack.onCloseUI();
                }
            }
        });

        //查看
        tv_look_file1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFileOptChoiceCallBack != null) {
                    // Opening the file is left wholly to the callback owner, which also decides
                    // whether this dialog stays up.
                    mFileOptChoiceCallBack.onLookFile();
                }
            }
        });
    }


    //取消回调
    public interface FileOptChoiceCallBack {
        void onCloseUI();
        void onLookFile();
    }

}
