package com.velnotra.sshare.activity;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog whose content is the given layout, set at once so its views can be looked up after construction.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
