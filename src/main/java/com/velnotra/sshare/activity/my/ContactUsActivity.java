/*
 * Shows the contact page with a back row and a fixed version label.
 */
package com.velnotra.sshare.activity.my;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BaseActivity;

public class ContactUsActivity extends BaseActivity {
	
	private LinearLayout ll_back_main;
	private TextView tv_app_version;

	public String TAG = "ContactUsActivity";
	
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_contact_us;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void initView() {

		ll_back_main = findViewById(R.id.ll_back_main);
		tv_app_version = findViewById(R.id.tv_app_version);
		ll_back_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This label is a literal matching the one on the About screen, so both need the same edit
		// when the version changes.
		tv_app_version.setText("v1.8.7");
	}
	
	

}
