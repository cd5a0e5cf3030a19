/*
 * A help dialog built entirely in its constructor; its single confirm button only dismisses it.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;

import com.velnotra.sshare.R;

/**
 * 使用帮助弹出框
 */
public class HelpDialog extends Dialog {

    public HelpDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
        setContentView(R.layout.dialog_help);
        findViewById(R.id.tv_sure).setOnClickListener(view -> dismiss());
    }
}
