/*
 * Launch screen that lets the user into the app only once they have agreed to the privacy terms.
 * initData checks a stored flag and goes straight to the main screen if it is set. Otherwise it
 * shows a PrivacyPolicyDialog whose three links open pages in WebviewVideoActivity and whose
 * buttons either close this screen or record consent and continue.
 */
package com.velnotra.sshare.activity;

import android.content.Intent;

import com.velnotra.sshare.R;
import com.velnotra.sshare.SmartConnectMainActivity;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.utils.SharePrefManager;
import com.velnotra.sshare.utils.rom.LogUtil;
import com.velnotra.sshare.widget.PrivacyPolicyDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Lets only the first sure click store consent and start the main screen, so repeated taps do
     * not launch it twice.
     */
    private AtomicBoolean goMain = new AtomicBoolean(true);


    @Override
    public void initView() {

    }

    @Override
    protected void initData() {
        boolean agreePrivacy = SharePrefManager.getBoolean("agreePrivacy", false);
        if(agreePrivacy){
            gotoMainActivity();
            return;
        }
        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(this, new PrivacyPolicyDialog.PrivacyPolicyDialogClick() {
            @Override
            public void userAgreementClick() {
                // Only this link also passes a title extra.
                Intent intent = new Intent(SplashActivity.this, WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.appmaker.example/api/smartlink/privacy_protocol");
                intent.putExtra("title","服务协议");
                startActivity(intent);
            }

            @Override
            public void privacyPolicyClick() {
                Intent intent = new Intent(SplashActivity.this, WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.appmaker.example/api/smartlink/privacy_protect");
                startActivity(intent);
            }

            @Override
            public void thirdPartyListClick() {
                Intent intent = new Intent(SplashActivity.this, WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.appmaker.example/api/smartlink/third_party_info_share_list");
                startActivity(intent);
            }

            @Override
            public void cancelClick() {
                LogUtil.d("click=cancelClick");
                // Finishes without storing the flag, so the dialog appears again on the next
                // launch.
                finish();
            }

            @Override
            public void sureClick() {
                if (goMain.get()) {
                    goMain.set(false);
                    // The flag is stored before navigating, so later launches skip the dialog.
                    SharePrefManager.putBoolean("agreePrivacy", true);
                    gotoMainActivity();
                }
            }
        });
        privacyPolicyDialog.show();
    }

    private void gotoMainActivity() {
        // App initialization runs only here, so it happens only once consent is stored or was
        // already on record.
        App.getInstance().init();
        Intent intent = new Intent(this, SmartConnectMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }
}
