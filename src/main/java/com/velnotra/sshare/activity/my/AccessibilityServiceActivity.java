/*
 * Shows two permission rows whose check boxes mirror the bound BusinessService: the screen-capture
 * grant and the counter-control state. The boxes are not clickable. Tapping a row instead requests
 * screen capture, opens accessibility settings, or toggles counter control.
 * updatePermissionsStatus redraws both boxes when the service binds, on resume, on the
 * accessibility and counter-control callbacks, and after a granted capture.
 */
package com.velnotra.sshare.activity.my;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.service.BusinessService;

public class AccessibilityServiceActivity extends BusinessActivity
{
	public String TAG = "AccessibilityServiceActivity";

	
	private CheckBox check_accessiblity_service_one;
	private CheckBox check_accessiblity_service_two;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_accessiblity_service;
	}
	
	@Override
	protected void initData() {

	}

	@Override
	protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind businessServiceBind) {
		super.businessServiceBindSuccess(businessServiceBind);
		updatePermissionsStatus();
	}

	@Override
	protected void updateAccessibilityService() {
		updatePermissionsStatus();
	}

	@Override
	protected void updateCounterControlStatus() {
		updatePermissionsStatus();
	}

	/**
	 * With no bound service both boxes show unchecked, so the screen never shows a state it cannot
	 * read.
	 */
	private void updatePermissionsStatus(){
		if(businessServiceBind != null){
			check_accessiblity_service_one.setChecked(businessServiceBind.isMediaProjectionPermissionResultData());
			check_accessiblity_service_two.setChecked(businessServiceBind.isCounterControl());
		}else{
			check_accessiblity_service_one.setChecked(false);
			check_accessiblity_service_two.setChecked(false);
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.ll_back_main).setOnClickListener(v -> finish());
		View rl_open_accessiblity_service_one = findViewById(R.id.rl_open_accessiblity_service_one);
		View rl_open_accessiblity_service_two = findViewById(R.id.rl_open_accessiblity_service_two);

		check_accessiblity_service_one = findViewById(R.id.check_accessiblity_service_one);
		check_accessiblity_service_two = findViewById(R.id.check_accessiblity_service_two);
		
		// The boxes are display only; without this a tap would flip a box with no change in the
		// service.
		check_accessiblity_service_one.setClickable(false);
		check_accessiblity_service_two.setClickable(false);

		rl_open_accessiblity_service_one.setOnClickListener(v -> {
			// Like updatePermissionsStatus, a tap before the service binds does nothing.
			if (businessServiceBind == null) {
				return;
			}
			if (!businessServiceBind.isMediaProjectionPermissionResultData()) {
				AccessibilityServiceActivity.this.startScreenCapture();
			}else {
				Toast.makeText(AccessibilityServiceActivity.this, "投屏权限已打开", Toast.LENGTH_SHORT).show();
			}
		});

		rl_open_accessiblity_service_two.setOnClickListener(v -> {
			if (businessServiceBind == null) {
				return;
			}
			// Counter control can be toggled only once the app's accessibility service is on.
			// Until then this row opens the system accessibility settings, and falls back to the
			// main settings screen if that intent throws.
			if(!businessServiceBind.isMyAccessibility()){
				try {
					startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
				} catch (Exception e) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
					e.printStackTrace();
				}
			}else{
				if(businessServiceBind.isCounterControl()){
					businessServiceBind.rejectCounterAccusation();
				}else{
					businessServiceBind.allowCounterControl();
				}
			}
		});
	}
	
	/**
	 * This request code ties the screen-capture prompt's result back to onActivityResult.
	 */
	private static final int CAPTURE_PERMISSION_REQUEST_CODE  = 1;

	private void startScreenCapture() {
		MediaProjectionManager mediaProjectionManager =
				(MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
		startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), CAPTURE_PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode===" + requestCode + "==resultCode==" + resultCode);
		// A denied prompt or any other request code is ignored. The grant reaches the service only
		// above Android 9 (API 28): on API 29 it is stored and the boxes are redrawn, while on API
		// 28 or lower only a toast is shown.
		if (requestCode == CAPTURE_PERMISSION_REQUEST_CODE && resultCode == RESULT_OK) {
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
				businessServiceBind.addMediaProjectionPermissionResultData(data);
				updatePermissionsStatus();
			}else{
				Toast.makeText(AccessibilityServiceActivity.this, "系统版本过低，不支持投屏操作！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updatePermissionsStatus();
	}
}
