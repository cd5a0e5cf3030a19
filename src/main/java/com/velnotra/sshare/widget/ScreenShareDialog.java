/*
 * A full-screen confirmation shown before screen sharing starts, with a checkbox that chooses
 * whether audio is shared. The choice is kept only in openScreenShareAudio, which is reset to true
 * on each onCreate and passed to onSureClick. Cancel notifies the callback and then dismisses;
 * confirm only notifies, so closing after a confirm is left to the caller. The title can be set
 * before or after the views exist through setTitleText.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnotra.sshare.R;

/**
 * 发起投屏提示弹出框
 */
public class ScreenShareDialog extends Dialog {

    private TextView tv_title;
    private String mContentText;
    private TextView tv_cancel;
    private TextView tv_sure;
    private CheckBox check_open_audio;
    private boolean openScreenShareAudio = true;

    public void setmClickSureCallBack(clickSureCallBack mClickSureCallBack) {
        this.mClickSureCallBack = mClickSureCallBack;
    }

    private clickSureCallBack mClickSureCallBack;

    public ScreenShareDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_success_claim);
        // Called after setContentView so the window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv_title = findViewById(R.id.tv_title);
        // Applies any title stored before onCreate. If setTitleText was never called, mContentText
        // is null and is passed to setText as is.
        setTitleText(mContentText);
        check_open_audio = findViewById(R.id.check_open_audio);
        // The box is checked before the listener is attached, so this initial state fires no
        // listener and matches openScreenShareAudio's default of true.
        check_open_audio.setChecked(true);
        check_open_audio.setText("开启投屏声音");
        check_open_audio.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isChecked()) {
                check_open_audio.setText("开启投屏声音");
                openScreenShareAudio = true;
            } else {
                check_open_audio.setText("关闭投屏声音");
                openScreenShareAudio = false;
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
                // The dialog is not dismissed here; the caller receives the audio flag and handles
                // closing.
                mClickSureCallBack.onSureClick(openScreenShareAudio);
            }
        });
    }

    /**
     * Stores the text so a call made before onCreate is applied once tv_title exists, and returns
     * this for chaining.
     */
    public ScreenShareDialog setTitleText(String contentText) {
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
        void onSureClick(boolean hasAudio);
    }
}
