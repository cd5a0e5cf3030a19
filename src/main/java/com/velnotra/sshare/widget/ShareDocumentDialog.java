/*
 * A full-screen confirmation before sharing a document, with a checkbox for screen-share audio.
 * Unlike ScreenShareDialog, the audio choice is read from and written to the static
 * App.isOpenScreenShareAudio. The setting therefore carries over to later dialogs and to any code
 * that reads that field, and onSureClick passes no flag. Cancel notifies the callback and then
 * dismisses; confirm only notifies.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnotra.sshare.R;
import com.velnotra.sshare.application.App;

/**
 * 分享文档提示弹出框
 */
public class ShareDocumentDialog extends Dialog {

    private TextView tv_title;
    private String mContentText;
    private TextView tv_cancel;
    private TextView tv_sure;
    private CheckBox check_open_audio;

    public void setmClickSureCallBack(clickSureCallBack mClickSureCallBack) {
        this.mClickSureCallBack = mClickSureCallBack;
    }

    private clickSureCallBack mClickSureCallBack;

    public ShareDocumentDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_document);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv_title = findViewById(R.id.tv_title);
        setTitleText(mContentText);
        check_open_audio = findViewById(R.id.check_open_audio);
        // The checkbox is set from the shared flag before the listener is attached, so this
        // initial state does not write back to App.
        if (App.isOpenScreenShareAudio) {
            check_open_audio.setChecked(true);
            check_open_audio.setText("开启投屏声音");
        } else {
            check_open_audio.setChecked(false);
            check_open_audio.setText("关闭投屏声音");
        }
        check_open_audio.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isChecked()) {
                check_open_audio.setText("开启投屏声音");
                // Each toggle changes the app-wide setting at once, even if the user then cancels.
                App.isOpenScreenShareAudio = true;
            } else {
                check_open_audio.setText("关闭投屏声音");
                App.isOpenScreenShareAudio = false;
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            //取消
            if(mClickSureCallBack != null) {
                mClickSureCallBack.onCancelClick();
            }
            // Cancel always closes the dialog, even when no callback is set.
            dismiss();
        });
        findViewById(R.id.tv_sure).setOnClickListener(view -> {
            //确认投屏
            if(mClickSureCallBack != null) {
                // The dialog is not dismissed on confirm; the caller must close it.
                mClickSureCallBack.onSureClick();
            }
        });
    }

    /**
     * Stores the text so a call made before onCreate takes effect once tv_title exists, and
     * returns this for chaining.
     */
    public ShareDocumentDialog setTitleText(String contentText) {
        this.mContentText = contentText;
        if (tv_title != null) {
           tv_title.setText(contentText);
        }
        return this;
    }

    /**
     * 回调
     */
    public interface clickSureCallBack {
        void onCancelClick();
        void onSureClick();
    }
}
