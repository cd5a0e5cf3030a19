/*
 * Shows the bound phone number and lets the user start changing it. initView reads the login token
 * and the number passed in the USER_PHONE extra. Each onResume asks the server for the user info
 * and, on code 0, replaces phone and the label with the server's value. Tapping the change row
 * opens a dialog that forwards the current number to SecurityCheckActivity.
 */
package com.velnotra.sshare.activity.my;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.data.NetworkLianOuBase;
import com.velnotra.sshare.data.User;
import com.velnotra.sshare.service.NetworkService;
import com.velnotra.sshare.utils.SharePrefManager;
import com.velnotra.sshare.widget.UpdatePhoneDialog;

import okhttp3.Call;

public class AccountSecurityActivity extends BusinessActivity {

	private LinearLayout ll_back_main;
	private TextView tv_user_phone;
	private String loginToken;

	public String TAG = "AccountSecurityActivity";

	/**
	 * Holds the last activity whose initView ran; getInstance returns null until the first
	 * initView.
	 */
	private static AccountSecurityActivity mInstance;

	public static AccountSecurityActivity getInstance() {
		return mInstance;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_account_security;
	}

	@Override
	protected void initData() {

	}

	private String phone;

	@Override
	protected void onResume() {
		super.onResume();
		// The fetch repeats on every resume, so a number changed on a later screen shows up here
		// on return.
		NetworkService.getLianOuUserInfo(loginToken, new NetworkService.LianOuNetworkCallBack<User>() {
			@Override
			public void onResponse(NetworkLianOuBase<User> response) {
				// On a non-zero code, or an error, phone keeps its previous value, the number the
				// my-info page passed in.
				if (response.getCode() == 0) {
					phone = response.getData().getPhone();
					tv_user_phone.setText(phone);
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {

			}
		});
	}

	@Override
	public void initView() {

		mInstance = this;

		// An empty string is used when no token has been stored.
		loginToken = SharePrefManager.getString("LOGIN_TOKEN", "");
		phone = getIntent().getStringExtra("USER_PHONE");

		ll_back_main = findViewById(R.id.ll_back_main);
		ll_back_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_user_phone = findViewById(R.id.tv_user_phone);

		findViewById(R.id.rl_update_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the fetch succeeds, phone is the number the my-info page passed in.
				showUpdatePhoneDialog(phone);
			}
		});
	}

	/**
	 * phoneNumber is fixed when the dialog opens, so the number shown and the number sent to
	 * SecurityCheckActivity match even if a fetch updates phone while the dialog is open.
	 */
	private void showUpdatePhoneDialog(final String phoneNumber) {
		Log.d(TAG, "ScreenShareMainActivity-showPCScreenShare");
		UpdatePhoneDialog updatePhoneDialog = new UpdatePhoneDialog(AccountSecurityActivity.this);
		updatePhoneDialog.setTitle("修改绑定的手机号");
		updatePhoneDialog.setMessage("当前绑定的手机号为：" + phoneNumber);
		updatePhoneDialog.setYesOnclickListener(getResources().getString(R.string.upload_info), new UpdatePhoneDialog.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				Intent intent = new Intent(AccountSecurityActivity.this, SecurityCheckActivity.class);
				intent.putExtra("USER_PHONE", phoneNumber);
				startActivity(intent);
				// The dialog is dismissed after the next screen starts, so it is gone when the
				// user comes back.
				updatePhoneDialog.dismiss();
			}
		});
		updatePhoneDialog.setNoOnclickListener(getResources().getString(R.string.cancel1), new UpdatePhoneDialog.onNoOnclickListener() {
			@Override
			public void onNoClick() {
				updatePhoneDialog.dismiss();
			}
		});
		updatePhoneDialog.show();
		updatePhoneDialog.initFocus(true);
	}

}
