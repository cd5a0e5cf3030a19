/*
 * A generic confirm and cancel dialog. The title, message and button labels are held as strings so
 * their setters work before or after creation. onCreate runs initView to find the views, then
 * initData to copy the stored strings onto them, then initEvent to wire the buttons; this order
 * matters because the later steps use the views the first one finds. Each button calls its
 * listener, if any, and then dismisses the dialog.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnotra.sshare.R;

/**
 * 确认/取消提示弹出框
 */
public class UpdatePhoneDialog extends Dialog {
    /**
     * A null label means the layout's own text for that view is kept.
     */
    String yesStr;
    String noStr;
    String titleStr;
    String messageStr;
    TextView title;
    TextView message;
    TextView positiveButton;
    TextView negativeButton;
    private onNoOnclickListener noOnclickListener;
    private onYesOnclickListener yesOnclickListener;

    public UpdatePhoneDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_phone);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        title = findViewById(R.id.tv_title);
        message = findViewById(R.id.tv_message);
        positiveButton = findViewById(R.id.positiveButton);
        negativeButton = findViewById(R.id.negativeButton);
        positiveButton.setFocusable(true);
        negativeButton.setFocusable(true);
        // The positive button starts with focus, so key navigation lands on confirm by default.
        positiveButton.requestFocus();
    }

    private void initData() {
        // The title and message are made visible only when text was supplied; otherwise their
        // layout visibility is kept.
        if (titleStr != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(titleStr);
        }
        if (messageStr != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(messageStr);
        }
        if (yesStr != null) {
            positiveButton.setText(yesStr);
        }
        if (noStr != null) {
            negativeButton.setText(noStr);
        }
    }

    private void initEvent() {
        //设置确定按钮被点击后，向外界提供监听
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog as showing.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
                dismiss();
            }
        });
        //设置取消按钮被点击后，向外界提供监听
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
                dismiss();
            }
        });
    }

    /**
     * A String argument selects this overload over Dialog's setTitle(CharSequence), so the text
     * goes to the layout's tv_title rather than to the window title. Before onCreate it is only
     * stored, and initData applies it later.
     */
    public void setTitle(String title) {
        titleStr = title;
        if (this.title != null && titleStr != null) {
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(titleStr);
        }
    }

    public void setMessage(String message) {
        messageStr = message;
        if (this.message != null && messageStr != null) {
            this.message.setVisibility(View.VISIBLE);
            this.message.setText(messageStr);
        }
    }

    /**
     * Does nothing before onCreate, because the buttons are still null then.
     */
    public void initFocus(boolean isPositiveButtonFocus) {
        if (positiveButton == null)
            return;
        if (negativeButton == null)
            return;
        if (isPositiveButtonFocus) {
            positiveButton.requestFocus();
        } else {
            negativeButton.requestFocus();
        }
    }

    /**
     * A null label keeps any earlier label, but the listener is always replaced, so passing null
     * as the listener clears it.
     */
    public void setNoOnclickListener(String str, onNoOnclickListener noOnclickListener) {
        if (str != null) {
            noStr = str;
        }
        if (noStr != null && negativeButton != null) {
            negativeButton.setText(noStr);
        }
        this.noOnclickListener = noOnclickListener;
    }

    public void setYesOnclickListener(String str, onYesOnclickListener yesOnclickListener) {
        if (str != null) {
            yesStr = str;
        }
        if (yesStr != null && positiveButton != null) {
            positiveButton.setText(yesStr);
        }
        this.yesOnclickListener = yesOnclickListener;
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

}
