/*
 * A consent dialog that back and outside touches cannot cancel, so the user has to pick one of its
 * two buttons. The three link views call back without closing it; cancel and accept dismiss it
 * before calling back. The click argument is used on every tap, so it must not be null.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;

import com.velnotra.sshare.R;

/**
 * 隐私政策弹出框：三个协议链接，同意与不同意
 */
public class PrivacyPolicyDialog extends Dialog {

    public PrivacyPolicyDialog(Context context, PrivacyPolicyDialogClick click) {
        super(context, R.style.DialogScaleStyle);
        setContentView(R.layout.dialog_privacy_policy);
        setCancelable(false);
        findViewById(R.id.tv_user_agreement).setOnClickListener(view -> click.userAgreementClick());
        findViewById(R.id.tv_privacy_policy).setOnClickListener(view -> click.privacyPolicyClick());
        findViewById(R.id.tv_third_party_list).setOnClickListener(view -> click.thirdPartyListClick());
        findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismiss();
            click.cancelClick();
        });
        findViewById(R.id.tv_sure).setOnClickListener(view -> {
            dismiss();
            click.sureClick();
        });
    }

    public interface PrivacyPolicyDialogClick {
        void userAgreementClick();

        void privacyPolicyClick();

        void thirdPartyListClick();

        void cancelClick();

        void sureClick();
    }
}
