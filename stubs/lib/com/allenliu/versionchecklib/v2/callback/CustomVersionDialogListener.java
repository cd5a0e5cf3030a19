// Stand-in for versionchecklib's v2 CustomVersionDialogListener (not served here): builds the update dialog.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {
    /** The dialog must hold views with the ids versionchecklib_version_dialog_commit and _cancel. */
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
