/*
 * Shows the privacy menu and routes each row to another screen. The back row closes this activity,
 * one row opens RightsListControlActivity, and four rows each open WebviewVideoActivity with a
 * fixed page address in the "WEB_URL" extra. All listeners are attached in initView. initData does
 * nothing, and getLayoutId names the layout that every findViewById here searches.
 */
package com.velnotra.sshare.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.activity.WebviewVideoActivity;

public class PrivacyActivity extends BusinessActivity {
    public String TAG = PrivacyActivity.class.getSimpleName();

    private LinearLayout ll_back_main;
    @Override
    public void initView() {

        ll_back_main = findViewById(R.id.ll_back_main);
        ll_back_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // finish() removes this screen from the back stack, so the user returns to
                // whichever activity started it.
                finish();
            }
        });



        findViewById(R.id.rl_got_rights_list_control).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the screen that shows each permission group's status and links to the
                // system settings page.
                startActivity(new Intent(PrivacyActivity.this, RightsListControlActivity.class));
            }
        });



        findViewById(R.id.privacy_protocol).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PrivacyActivity.this, WebviewVideoActivity.class);
                intent.putExtra("WEB_URL", "https://www.vendor-docs.example/api/smartlink/privacy_protocol");
                // Only this row passes a "title" extra. The other three rows pass just the
                // address, so their heading depends on how WebviewVideoActivity handles an absent
                // "title".
                intent.putExtra("title", "服务协议");
                startActivity(intent);
            }
        });

        findViewById(R.id.privacy_protect).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PrivacyActivity.this, WebviewVideoActivity.class);
                intent.putExtra("WEB_URL", "https://www.vendor-docs.example/api/smartlink/privacy_protect");
                startActivity(intent);
            }
        });

        //个人信息收集清单
        findViewById(R.id.personal_info_collection_list).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PrivacyActivity.this, WebviewVideoActivity.class);
                intent.putExtra("WEB_URL", "https://www.vendor-docs.example/api/smartlink/personal_info_collection_list");
                startActivity(intent);
            }
        });

        //第三方SDK个人信息共享清单
        findViewById(R.id.third_party_info_share_list).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PrivacyActivity.this, WebviewVideoActivity.class);
                intent.putExtra("WEB_URL", "https://www.vendor-docs.example/api/smartlink/third_party_info_share_list");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id used in initView. If one is missing, findViewById
        // returns null and the following setOnClickListener call throws.
        return R.layout.activity_privacy;
    }

}
