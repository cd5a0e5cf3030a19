/*
 * A confirm dialog whose buttons dismiss it first and only then call the listener set for that
 * button, if one is set. Callers supply the message, may relabel either button, and may hide the
 * cancel button to leave a single-button notice. Views are looked up once in the constructor, so
 * the setters work before or after show().
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velnotra.sshare.R;

/**
 * 无标题提示框：一条消息，确定与取消两个按钮，点击任一按钮后自行关闭
 */
public class CustomNoTitleDialog extends Dialog {

    private final TextView tvMessage;
    private final TextView tvSure;
    private final TextView tvCancel;
    private onSureOnclickListener sureOnclickListener;
    private onCancelOnclickListener cancelOnclickListener;

    public CustomNoTitleDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        // The layout is set in the constructor rather than in onCreate, so the final view fields
        // below are non-null as soon as construction ends.
        setContentView(R.layout.dialog_custom_no_title);
        setCanceledOnTouchOutside(false);
        tvMessage = findViewById(R.id.tv_message);
        tvSure = findViewById(R.id.tv_sure);
        tvCancel = findViewById(R.id.tv_cancel);
        // dismiss() comes before the callback, so a listener that opens another dialog or finishes
        // the activity runs after this one has closed.
        tvSure.setOnClickListener(view -> {
            dismiss();
            if (sureOnclickListener != null) {
                sureOnclickListener.onSureClick();
            }
        });
        tvCancel.setOnClickListener(view -> {
            dismiss();
            if (cancelOnclickListener != null) {
                cancelOnclickListener.onCancelClick();
            }
        });
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    /**
     * A null text keeps the layout's label; a null listener still lets the button close the
     * dialog.
     */
    public void setSureOnclickListener(String text, onSureOnclickListener listener) {
        if (text != null) {
            tvSure.setText(text);
        }
        sureOnclickListener = listener;
    }

    public void setCancelOnclickListener(String text, onCancelOnclickListener listener) {
        if (text != null) {
            tvCancel.setText(text);
        }
        cancelOnclickListener = listener;
    }

    public void hideCancelView() {
        tvCancel.setVisibility(View.GONE);
    }

    public interface onSureOnclickListener {
        void onSureClick();
    }

    public interface onCancelOnclickListener {
        void onCancelClick();
    }
}
