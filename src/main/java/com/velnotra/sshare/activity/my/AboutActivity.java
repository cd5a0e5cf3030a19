/*
 * Shows the app's About screen and runs an on-demand update check. initView wires rows that open
 * the contact page, the share page and two web pages, writes fixed version labels, and binds the
 * update row to checkVerson. checkVerson posts a fixed JSON device profile to an update endpoint
 * through AllenVersionChecker. Its response callback parses the reply into the appFileUrl,
 * appVersionCode and description fields and returns UIData only when the server offers a newer
 * build. The library then shows the dialog built by createCustomDialog, whose text is that UIData
 * content.
 */
package com.velnotra.sshare.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenliu.versionchecklib.callback.OnCancelListener;
import com.allenliu.versionchecklib.core.http.HttpHeaders;
import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BaseDialog;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.activity.ShareAppActivity;
import com.velnotra.sshare.activity.WebviewVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BusinessActivity {
	
	private LinearLayout ll_back_main;

	public String TAG = "AboutActivity";
	
	String netVersionName = "";
	
	/**
	 * isForceUpdate is read only in createCustomDialog: when true the dialog hides its cancel
	 * button and cannot be cancelled.
	 */
	boolean isForceUpdate = false;
	
	/**
	 * These three fields hold the last parsed update reply and survive between checks, so a reply
	 * missing one key keeps that key's value from the previous check.
	 */
	private String appFileUrl= "";
	private int appVersionCode = 0;
	private String description = "";
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	public void initView() {
		ll_back_main = findViewById(R.id.ll_back_main);
		ll_back_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.rl_contect_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, ContactUsActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.rl_share_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, ShareAppActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.agreement_one).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both agreement rows open the same web view activity and differ only in the
				// WEB_URL extra: the service protocol page here and the privacy policy page below.
				Intent intent = new Intent(AboutActivity.this, WebviewVideoActivity.class);
				intent.putExtra("WEB_URL","https://www.app-vendor.example/api/smartlink/service_protocol");
				startActivity(intent);
			}
		});

		findViewById(R.id.agreement_two).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, WebviewVideoActivity.class);
				intent.putExtra("WEB_URL","https://www.app-vendor.example/api/smartlink/privacy_policy");
				startActivity(intent);
			}
		});
		
		// Both version labels are fixed strings, not read from the package, so keep them in step
		// with versionName and the 10142 build number in checkVerson.
		TextView tv_app_version_num = findViewById(R.id.tv_app_version_num);
		tv_app_version_num.setText("最新版1.8.7");
		
		TextView tv_app_version = findViewById(R.id.tv_app_version);
		tv_app_version.setText("v1.8.7");

		
		findViewById(R.id.rl_screen_quality).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVerson();
			}
		});
	}
	
	@Override
	protected void initData() {
		
	}

	private void checkVerson() {
		HttpHeaders headers = new HttpHeaders();
		HttpParams params = new HttpParams();
		
		// Every value is a fixed literal rather than read from the device, so the server sees the
		// same profile from any install. The two build-number keys use 10142, the same constant
		// the reply handler compares against.
		params.put("androidApi", 0);
		
		params.put("androidId", "com.velnotra.sshare");
		params.put("appPackageName", "com.velnotra.sshare");
		
		params.put("appVersionCode", 10142);
		params.put("brand", "string");
		params.put("deviceId", "1234567");
		params.put("deviceType", "pad");
		
		params.put("imei", "123456789");
		params.put("imsi", "12345678");
		params.put("ip", "192.168.237.198");
		params.put("ipv6", "192.168.237.198");
		
		params.put("mac", "11:22:33:44:66:88:99");
		params.put("manufacturer", "xiaomi");
		params.put("mediaKey", "YOUR_MEDIA_KEY");
		params.put("model", "xiaomi");
		
		params.put("oaid", "123456567");
		params.put("osLang", "android");
		params.put("osVersion", "10");
		params.put("packageName", "com.velnotra.sshare");
		
		params.put("screenDpi", 1.5);
		params.put("screenHeight", 1920);
		params.put("screenOrientation", "portrait");
		params.put("screenWidth", 1080);
		
		params.put("ua", "string");
		params.put("versionCode", 10142);
		params.put("versionName", "1.8.7");
		
		DownloadBuilder builder = AllenVersionChecker
				.getInstance()
				.requestVersion()
				.setHttpHeaders(headers)
				.setRequestUrl("https://appstore.app-vendor.example/appstore-api/ota/v1/checkUpdate")
				.setRequestParams(params)
				.setRequestMethod(HttpRequestMethod.POSTJSON)
				.request(new RequestVersionListener() {
					@Override
					public UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result) {
						// 返回 null 表示不需要更新
						try {
							JSONObject reply = new JSONObject(result);
							int code = reply.getInt("code");
							String jsonMessage = reply.getString("message");

							// The reply counts only when code is 0 and message equals this exact
							// success text; any other code or text skips both the dialog and the
							// toast.
							if (code==0&&jsonMessage.equals("执行成功")) {
								Log.d(TAG, "jsonMessage===" + reply.toString());
								if (reply.has("data")) {
									JSONObject jsonObject = reply.getJSONObject("data");
									if (jsonObject != null) {
										if (jsonObject.has("appFileUrl")) {
											appFileUrl = jsonObject.getString("appFileUrl");
										}
										if (jsonObject.has("appVersionCode")) {
											appVersionCode = jsonObject.getInt("appVersionCode");
										}
										if (jsonObject.has("description")) {
											description = jsonObject.getString("description");
										}
										Log.d(TAG, "appFileUrl===" + appFileUrl + "==appVersionCode==" + appVersionCode + "==description==" + description);

										// Only a strictly newer build opens the dialog. With the
										// installed 10142, a reply of 10150 returns UIData
										// carrying appFileUrl and description, while 10142 or
										// lower returns null with no toast.
										if (appVersionCode > 10142) {
											return createUIData(appFileUrl + "", description);
										}
									}

								} else {
									// 1.实例化Toast
									Toast toast =  new Toast(AboutActivity.this);
									// 2.实例化TextView
									TextView tv = new TextView(AboutActivity.this);
									// 3.设置背景，文字内容，颜色，内边距
									tv.setBackgroundResource(R.drawable.toast_bg);
									// Only a successful reply with no data key reaches this toast.
									// The custom TextView lets it use the toast_bg background and
									// black text.
									tv.setTextColor(Color.BLACK);
									tv.setText("已是最新版本");
									tv.setPadding(100,20,100,20);
									// 4.设置toast显示的位置  靠下
									toast.setGravity(Gravity.BOTTOM,0,50);
									// 5.设置toast显示的View
									toast.setView(tv);
									// 6.显示Toast
									toast.show();

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					public void onRequestVersionFailure(String message) {
						// A failed request is only logged; the user sees no message.
						Log.e(TAG, "get version failed:"+message);
					}
				});
		// The dialog listener is registered before executeMission starts the check.
		builder.setCustomVersionDialogListener(createCustomDialog(appVersionCode+""));
		builder.executeMission(this);
		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel() {
				Log.d(TAG, "onCancel====");
			}
		});
	}

	/**
	 * Returns the factory the library calls to build its update dialog. The message comes from
	 * versionBundle.getContent(), which is the description that createUIData placed in UIData.
	 */
	private CustomVersionDialogListener createCustomDialog(final String param) {
		return (context, versionBundle) -> {
			BaseDialog baseDialog = new BaseDialog(context, R.style.CommonDialogStyle, R.layout.dialog_version);

			TextView tv_msg = baseDialog.findViewById(R.id.tv_msg);
			tv_msg.setText(versionBundle.getContent());
			baseDialog.setCanceledOnTouchOutside(false);
			TextView tvTitle = baseDialog.findViewById(R.id.tv_versionname);
			tvTitle.setVisibility(View.GONE);
			TextView tvCancel = baseDialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
			TextView tvInstall = baseDialog.findViewById(R.id.versionchecklib_version_dialog_commit);
			// Install gets the first focus. Each button scales to 1.1 while focused and back to
			// 1.0 when it loses focus, so the current choice stays visible during key navigation.
			tvInstall.requestFocus();
			if (isForceUpdate) {
				tvCancel.setVisibility(View.GONE);
				baseDialog.setCancelable(false);
			} else {
				tvCancel.setVisibility(View.VISIBLE);
			}
			// 设置焦点
			tvCancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						tvCancel.animate().scaleX(1.1f).scaleY(1.1f).translationZ(1).start();
					} else {
						tvCancel.animate().scaleX(1.0f).scaleY(1.0f).translationZ(1).start();
					}
				}
			});
			// 设置焦点
			tvInstall.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						tvInstall.animate().scaleX(1.1f).scaleY(1.1f).translationZ(1).start();
					} else {
						tvInstall.animate().scaleX(1.0f).scaleY(1.0f).translationZ(1).start();
					}
				}
			});

			return baseDialog;
		};
	}
	
	/**
	 * Wraps the download URL and text into the UIData the library uses for the download and the
	 * dialog body.
	 */
	private UIData createUIData(String url, String content) {
		UIData uiData = UIData.create();
		uiData.setDownloadUrl(url);
		uiData.setContent(content);
		return uiData;
	}
}
