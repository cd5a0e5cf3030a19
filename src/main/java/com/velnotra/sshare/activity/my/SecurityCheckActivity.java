package com.velnotra.sshare.activity.my;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BaseActivity;
import com.velnotra.sshare.widget.UpdateUserPhoneDialog;

/**
 * Shows the phone number passed in the "USER_PHONE" extra and opens a dialog to change it.
 */
public class SecurityCheckActivity extends BaseActivity {
    public String TAG = SecurityCheckActivity.class.getSimpleName();

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initView() {

        LinearLayout ll_back_main = findViewById(R.id.ll_back_main);
        ll_back_main.setOnClickListener((View v) -> {
            finish();
        });


        // The extra may be absent. Then a null value is shown and handed to the dialog as is.
        String userPhone = getIntent().getStringExtra("USER_PHONE");

        TextView tv_user_phone = findViewById(R.id.tv_user_phone);
        tv_user_phone.setText(userPhone);

        findViewById(R.id.goto_user_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The activity is passed twice, once as the context and once as a second argument
                // the dialog takes.
                UpdateUserPhoneDialog updateUserPhoneDialog = new UpdateUserPhoneDialog(SecurityCheckActivity.this, userPhone, SecurityCheckActivity.this);
                updateUserPhoneDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void initData() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_security_check;
    }

}
