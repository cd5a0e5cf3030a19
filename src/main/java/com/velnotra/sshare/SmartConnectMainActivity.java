/*
 * Main screen of the app: it starts BusinessService, shows the local device name, the current
 * network label and the connected remote device, and sends each feature tile through a
 * business-status check and the remote device's abilities. Depending on those, a tile opens a
 * confirmation dialog, the system screen-capture consent flow, or LocalSmartConnActivity for
 * choosing a device. Handlers that need the bound service check businessServiceBind for null and
 * show a toast instead. Network changes arrive as EventBus messages and refresh the label through
 * loadNetInfo. onActivityResult continues the screen-capture consent and QR-scan flows, and
 * checkVersion posts an update check whose answer may open a custom update dialog.
 */
package com.velnotra.sshare;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allenliu.versionchecklib.core.http.HttpHeaders;
import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.hjq.window.EasyWindow;
import com.king.zxing.CameraScan;
import com.velnotra.sshare.activity.BaseDialog;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.activity.DocPreviewActivity;
import com.velnotra.sshare.activity.local.ConnectInfoActivity;
import com.velnotra.sshare.activity.my.MyInfoActivity;
import com.velnotra.sshare.activity.search.LocalSmartConnActivity;
import com.velnotra.sshare.activity.search.MyCaptureActivity;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.application.GeneralMethod;
import com.velnotra.sshare.bean.DisplayStatusBean;
import com.velnotra.sshare.bean.NetworkChangeMessage;
import com.velnotra.sshare.bean.UploadFileBean;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.type.AbilityType;
import com.velnotra.sshare.data.type.CurrentBusinessStatusType;
import com.velnotra.sshare.data.type.NetworkStatus;
import com.velnotra.sshare.nsdhelper.NetworkChangeBroadcast;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.utils.NetStateUtil;
import com.velnotra.sshare.utils.NetUtils;
import com.velnotra.sshare.utils.NetWorkUtil;
import com.velnotra.sshare.utils.QrCodeConnect;
import com.velnotra.sshare.utils.ViewManager;
import com.velnotra.sshare.widget.CustomNoTitleDialog;
import com.velnotra.sshare.widget.HelpDialog;
import com.velnotra.sshare.widget.QrCodeShareDialog;
import com.velnotra.sshare.widget.ScreenShareDialog;
import com.velnotra.sshare.widget.ShareDocumentDialog;

import java.net.InetAddress;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that grant and deny results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted and onPermissionsDenied.
 */
public class SmartConnectMainActivity extends BusinessActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "SmartConnect_Main";
    /**
     * Only read by createCustomDialog. When true, the update dialog hides its cancel button and
     * cannot be dismissed with back.
     */
    boolean isForceUpdate = false;
    /**
     * appFileUrl, appVersionCode and description are overwritten from the update response in
     * checkVersion, and only for keys that the response actually contains.
     */
    private String appFileUrl = "";
    private int appVersionCode = 0;
    private String description = "";
    /**
     * Request code for MyCaptureActivity. The scan result is handled under this code in
     * onActivityResult.
     */
    public final static int QR_REQUEST_CODE = 111;
    /**
     * Request code for the system screen-capture consent intent started by startScreenCapture.
     */
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 1;

    /**
     * Camera-permission request code used before scanning. It differs from RC_APP_PERM (125), so
     * onPermissionsGranted opens the scanner only for this request.
     */
    private static final int SCAN_QR_CODE_REQUEST_CODE = 500;

    /**
     * Created and registered in initView and unregistered in onDestroy. The null check there
     * covers the case where initView never ran.
     */
    private NetworkChangeBroadcast networkChangeBroadcast;

    /**
     * Kept in a field so that onResume can dismiss a QR dialog that is still open when the user
     * comes back to this screen.
     */
    private QrCodeShareDialog qrCodeShareDialog;

    /**
     * Local address from the most recent lookup in initView or loadNetInfo: the AP address, the
     * wireless address or the wired address, depending on the branch taken.
     */
    private InetAddress address;


    private String newLocalAddress;
    private String newServerAddress;


    /**
     * The whole set is checked at once by hasAppPermissions and requested together by
     * loadAppPermissions under RC_APP_PERM.
     */
    private static final String[] APP_PERMISSION = {
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Assigned in initUIView. onStart, updateRemoteDevice and loadNetInfo write to these views, so
     * they must be looked up before those run.
     */
    private TextView tv_local_device_name;
    private TextView tv_address_name;
    private TextView tv_other_side_device_name;

    /**
     * Runs once the service is bound. It fills in the remote device name, and if a cast is already
     * in progress it goes straight to ConnectInfoActivity.
     */
    @Override
    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind businessServiceBind) {
        this.updateRemoteDevice();
        if (businessServiceBind.getCurrentBusinessStatusData().getCurrentBusinessStatusType() == CurrentBusinessStatusType.CASTING) {
            Intent intent = new Intent(this, ConnectInfoActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initData() {
        loadAppPermissions();
        Log.i(TAG, "页面启动绑定服务");
        Intent intent = new Intent(SmartConnectMainActivity.this, BusinessService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }


    @Override
    public void initView() {
        initUIView();
        // When there is no connection, address is left unchanged and only a toast is shown.
        boolean netStart = NetUtils.isNetworkConnected(this);
        Log.d(TAG, "netStatus===" + netStart);
        if (netStart) {
            address = NetUtils.getAPLocalIp();
        } else {
            Toast.makeText(this, "设备没有连接网络", Toast.LENGTH_SHORT).show();
        }

        //注册网络状态广播
        networkChangeBroadcast = new NetworkChangeBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver listens for CONNECTIVITY_ACTION for as long as the activity lives, which is
        // why onDestroy must unregister it.
        this.registerReceiver(networkChangeBroadcast, intentFilter);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The name is read again on every onStart, so a rename made on another screen appears when
        // the user returns.
        String deviceName = GeneralMethod.getDeviceName(this.getContentResolver());
        tv_local_device_name.setText(deviceName);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkChangeBroadcast != null) {
            this.unregisterReceiver(networkChangeBroadcast);
        }
        // Closes every EasyWindow floating window and hides everything ViewManager tracks, so no
        // overlay outlives this activity.
        this.cancelFloatingWindows();
    }



    /**
     * 未通过业务状态确认时回到桌面，而不是关闭页面
     */
    @Override
    public void onBackPressed() {
        if (!businessStatusConfirmationAndDialog(CurrentBusinessStatusType.NONE, null)) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        } else {
            super.onBackPressed();
        }
    }

    private void cancelFloatingWindows() {
        // 关闭所有悬浮窗口
        EasyWindow.cancelAll();
        // 关闭所有
        ViewManager.hideAll();
    }

    @Override
    protected void updateRemoteDevice() {
        // Shows an empty name when the service reports no connected device. businessServiceBind
        // must already be bound when this runs.
        String deviceName = businessServiceBind.getCurrentConnectionDeviceInfoOpt().map(DeviceInfo::getDeviceName).orElse("");
        tv_other_side_device_name.setText(deviceName);
    }

    @AfterPermissionGranted(RC_APP_PERM)
    public void loadAppPermissions() {
        if (!hasAppPermissions()) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_contacts),
                    RC_APP_PERM, APP_PERMISSION);
        }
    }

    private static final int RC_APP_PERM = 125;

    private boolean hasAppPermissions() {
        return EasyPermissions.hasPermissions(this, APP_PERMISSION);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Whatever the request code, loadNetInfo runs once on the UI thread after a 500 ms
        // one-shot Timer. Values such as the Wi-Fi name, which the platform hides without location
        // permission, can then be read again once a grant has been given.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        TimerTask netCheckTimer = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    loadNetInfo();
                });
            }
        };
        new Timer().schedule(netCheckTimer, 500);
    }


    /**
     * Does nothing when no device is connected. Confirming passes the dialog's boolean to
     * requestScreencast and closes the dialog; cancelling does nothing.
     */
    private void requestScreencastDialog() {
        businessServiceBind.getCurrentConnectionDeviceInfoOpt().ifPresent((deviceInfo) -> {
            ScreenShareDialog screenShareDialog = new ScreenShareDialog(this);
            screenShareDialog.setmClickSureCallBack(new ScreenShareDialog.clickSureCallBack() {
                @Override
                public void onSureClick(boolean state) {
                    businessServiceBind.requestScreencast(state);
                    screenShareDialog.cancel();
                }

                @Override
                public void onCancelClick() {
                }

            });
            String titleText = String.format("是否向%s发起投屏申请？", deviceInfo.getDeviceName());
            screenShareDialog.setTitleText(titleText);
            screenShareDialog.show();
        });
    }

    /**
     * Offered when the connected device lacks the ability a tile needs. "Switch device" first
     * clears the current connection in the service, then opens the device picker with
     * sourcePathValue as SOURCE_PATH.
     */
    public void functionPopUpsAreNotSupported(String message, String sourcePathValue) {
        CustomNoTitleDialog customNoTitleDialog = new CustomNoTitleDialog(this);
        customNoTitleDialog.setMessage(message);
        customNoTitleDialog.setSureOnclickListener("切换设备", new CustomNoTitleDialog.onSureOnclickListener() {
            @Override
            public void onSureClick() {
                //断开设备连接
                businessServiceBind.initCurrentConnectionDeviceInfo();
                jumpLocalSmartConnActivity(sourcePathValue);
            }
        });
        customNoTitleDialog.setCancelOnclickListener("取消", new CustomNoTitleDialog.onCancelOnclickListener() {
            @Override
            public void onCancelClick() {
            }
        });
        customNoTitleDialog.show();
    }

    private void initUIView() {
        //设备连接
        this.findViewById(R.id.ll_local_smart_conn).setOnClickListener((v) -> {
            if (businessServiceBind == null) {
                Toast.makeText(this, "设备发现服务启动中，请稍后再试！", Toast.LENGTH_SHORT).show();
                return;
            }
            // A cast already in progress takes priority over every other check.
            // FLAG_ACTIVITY_SINGLE_TOP reuses ConnectInfoActivity if it is already on top instead
            // of stacking a new instance.
            if (businessServiceBind.getCurrentBusinessStatusData().getCurrentBusinessStatusType() == CurrentBusinessStatusType.CASTING) {
                Intent intent = new Intent(this, ConnectInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent);
                return;
            }
            // Continues only when businessStatusConfirmationAndDialog, given NONE and this
            // message, returns true.
            if (businessStatusConfirmationAndDialog(CurrentBusinessStatusType.NONE, "暂时无法使用本地智联，请稍后再试")) {
                Optional<DeviceInfo> currentConnectionDeviceInfoOpt = businessServiceBind.getCurrentConnectionDeviceInfoOpt();
                if (currentConnectionDeviceInfoOpt.isPresent()) {
                    DeviceInfo deviceInfo = currentConnectionDeviceInfoOpt.get();
                    // The remote device must offer CAST_SCREEN_SERVER. Otherwise the user is
                    // offered a switch to another device.
                    if (!deviceInfo.getAbility().contains(AbilityType.CAST_SCREEN_SERVER)) {
                        String message = String.format("%s不支持接受本地智联服务", deviceInfo.getDeviceName());
                        functionPopUpsAreNotSupported(message, "LOCAL_SMART_CONN");
                        return;
                    }
                    // If screen-capture consent is already stored in the service, the request
                    // dialog opens directly. Otherwise the system consent screen comes first, and
                    // onActivityResult opens the dialog after consent.
                    if (businessServiceBind.isMediaProjectionPermissionResultData()) {
                        requestScreencastDialog();
                    } else {
                        startScreenCapture();
                    }
                    return;
                }
                // With no device connected, the picker opens and carries this tile's source path.
                jumpLocalSmartConnActivity("LOCAL_SMART_CONN");
            }
        });

        // Same gate order as the local tile: service bound, status check, then ability. This tile
        // needs FILE_TRANSFER, and confirming its dialog calls requestTransferFiles.
        this.findViewById(R.id.ll_app_smart_conn).setOnClickListener((v) -> {
            if (businessServiceBind == null) {
                Toast.makeText(this, "设备发现服务启动中，请稍后再试！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (businessStatusConfirmationAndDialog(CurrentBusinessStatusType.NONE, "暂时无法使用应用智联，请稍后再试")) {
                Optional<DeviceInfo> currentConnectionDeviceInfoOpt = businessServiceBind.getCurrentConnectionDeviceInfoOpt();
                if (currentConnectionDeviceInfoOpt.isPresent()) {
                    DeviceInfo deviceInfo = currentConnectionDeviceInfoOpt.get();
                    if (!deviceInfo.getAbility().contains(AbilityType.FILE_TRANSFER)) {
                        String message = String.format("%s不支持应用智联服务", deviceInfo.getDeviceName());
                        functionPopUpsAreNotSupported(message, "APP_SMART_CONN");
                        return;
                    }
                    ShareDocumentDialog shareDocumentDialog = new ShareDocumentDialog(this);
                    shareDocumentDialog.setmClickSureCallBack(new ShareDocumentDialog.clickSureCallBack() {

                        @Override
                        public void onSureClick() {
                            businessServiceBind.requestTransferFiles();
                            shareDocumentDialog.cancel();
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                    String titleText = String.format("是否要传输文件给%s？", deviceInfo.getDeviceName());
                    shareDocumentDialog.setTitleText(titleText);
                    shareDocumentDialog.show();
                    return;
                }
                jumpLocalSmartConnActivity("APP_SMART_CONN");
            }
        });
        //我的信息
        this.findViewById(R.id.ll_my_info).setOnClickListener((v) -> {
            Intent intent = new Intent(this, MyInfoActivity.class);
            intent.putExtra("SOURCE_PATH", "local_smart_conn");
            startActivity(intent);
        });

        tv_local_device_name = this.findViewById(R.id.tv_local_device_name);
        tv_address_name = this.findViewById(R.id.tv_address_name);
        tv_other_side_device_name = this.findViewById(R.id.tv_other_side_device_name);
        // Tapping the remote device name switches devices, but only when no business is active.
        // The same check guards the tv_other_side_device label further down.
        tv_other_side_device_name.setOnClickListener((v) -> {
            if (businessStatusConfirmationAndDialog(CurrentBusinessStatusType.NONE, "无法断开设备，请关闭当前业务后再次切换")) {
                jumpLocalSmartConnActivity("CHANGE_LINK");
            }

        });

        //智慧投屏
        this.findViewById(R.id.ll_smart_share_documents).setOnClickListener((view) -> {
            if (businessServiceBind == null) {
                Toast.makeText(this, "设备发现服务启动中，请稍后再试！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (businessStatusConfirmationAndDialog(CurrentBusinessStatusType.NONE, "暂时无法使用智慧投屏，请稍后再试")) {
                Optional<DeviceInfo> currentConnectionDeviceInfoOpt = businessServiceBind.getCurrentConnectionDeviceInfoOpt();
                if (currentConnectionDeviceInfoOpt.isPresent()) {
                    DeviceInfo deviceInfo = currentConnectionDeviceInfoOpt.get();
                    if (!deviceInfo.getAbility().contains(AbilityType.FILE_MIRRORING)) {
                        String message = String.format("%s不支持智慧投屏事件", deviceInfo.getDeviceName());
                        functionPopUpsAreNotSupported(message, "SMART_SHARE_DOCUMENTS");
                        return;
                    }
                    ShareDocumentDialog shareDocumentDialog = new ShareDocumentDialog(this);
                    shareDocumentDialog.setmClickSureCallBack(new ShareDocumentDialog.clickSureCallBack() {

                        @Override
                        public void onSureClick() {
                            businessServiceBind.requestSubmitDocuments();
                            shareDocumentDialog.cancel();
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                    String titleText = String.format("是否向%s发起投屏申请？", deviceInfo.getDeviceName());
                    shareDocumentDialog.setTitleText(titleText);
                    shareDocumentDialog.show();
                    return;
                }
                jumpLocalSmartConnActivity("SMART_SHARE_DOCUMENTS");
            }
        });
        //显示二维码
        this.findViewById(R.id.ll_show_device_qrcode).setOnClickListener((view) -> {
            if (businessServiceBind == null) {
                Toast.makeText(this, "设备发现服务启动中，请稍后再试！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Without a connection a one-button warning appears. hideCancelView is called after
            // show, so only the confirm button remains.
            if (!NetStateUtil.isConn(this)) {
                CustomNoTitleDialog customNoTitleDialog = new CustomNoTitleDialog(this);
                customNoTitleDialog.setMessage("当前网络异常，请查看网络状态");
                customNoTitleDialog.setSureOnclickListener(getResources().getString(R.string.sure1), new CustomNoTitleDialog.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        customNoTitleDialog.dismiss();

                    }
                });
                customNoTitleDialog.show();
                customNoTitleDialog.hideCancelView();
                return;
            }
            // The QR code carries the service's signaling port. It is built only after the
            // connectivity check.
            qrCodeShareDialog = new QrCodeShareDialog(SmartConnectMainActivity.this, SmartConnectMainActivity.this, businessServiceBind.getSignalingPort());
            // The dialog's own callback dismisses it.
            qrCodeShareDialog.setmQrCodeShareCallBack(() -> qrCodeShareDialog.dismiss());
            qrCodeShareDialog.show();
        });
        //扫码连接
        this.findViewById(R.id.ll_scan_device_qrcode).setOnClickListener((view) -> {
            // Without camera permission the request is made and the click ends here. Once
            // permission is granted, onPermissionsGranted opens the scanner instead.
            if (!EasyPermissions.hasPermissions(SmartConnectMainActivity.this, Manifest.permission.CAMERA)) {
                EasyPermissions.requestPermissions(this,
                        "扫描二维码需要相机权限",
                        SCAN_QR_CODE_REQUEST_CODE,
                        Manifest.permission.CAMERA);
                return;
            }
            Intent intent = new Intent(SmartConnectMainActivity.this, MyCaptureActivity.class);
            startActivityForResult(intent, QR_REQUEST_CODE);
        });

        // Sets the first network label. It must run after tv_address_name has been looked up
        // above.
        loadNetInfo();

        // An update check is sent every time the views are set up.
        checkVersion();

        tv_local_device_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the displayed device name as plain text with a null label.
                ClipData clip = ClipData.newPlainText(null, tv_local_device_name.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(SmartConnectMainActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
            }

        });

        this.findViewById(R.id.tv_other_side_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (businessStatusConfirmationAndDialog(CurrentBusinessStatusType.NONE, "无法断开设备，请关闭当前业务后再次切换")) {
                    jumpLocalSmartConnActivity("CHANGE_LINK");
                }

            }
        });


        this.findViewById(R.id.ll_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpDialog helpDialog = new HelpDialog(SmartConnectMainActivity.this);
                helpDialog.show();
            }
        });
    }

    /**
     * Every picker launch goes through here. The SOURCE_PATH values used are LOCAL_SMART_CONN,
     * APP_SMART_CONN, SMART_SHARE_DOCUMENTS and CHANGE_LINK.
     */
    private void jumpLocalSmartConnActivity(String sourcePath) {
        //切换远程设备连接
        Intent intent = new Intent(this, LocalSmartConnActivity.class);
        intent.putExtra("SOURCE_PATH", sourcePath);
        startActivity(intent);
    }

    /**
     * When getNetworkStatus reports NETWORK_NONE, neither the label nor address changes. Wi-Fi
     * shows the SSID and stores the wireless IP. Any other connected type is shown as wired and
     * stores the local IP.
     */
    private void loadNetInfo() {
        NetworkStatus networkStatus = NetUtils.getNetworkStatus(this);
        if (networkStatus != NetworkStatus.NETWORK_NONE) {
            int apnType = NetUtils.getAPNType(this);

            // A type of 0 from getAPNType is treated as having no connection, even when
            // getNetworkStatus reported a network.
            if (apnType == 0) {
                tv_address_name.setText("未连接网络");
            } else {
                //判断是否wifi
                if (NetUtils.isWifiEnabled(App.getContext())) {
                    address = NetUtils.getWirelessIp();
                    // Removing the literal "<unknown ssid>" leaves an empty label when the SSID
                    // cannot be read.
                    String wifiName = NetWorkUtil.getWifiName(this).replace("<unknown ssid>", "");
                    tv_address_name.setText(wifiName);

                    // The return value is discarded.
                    NetWorkUtil.getWIFISSID(this);
                    // Both the SSID and the IP are read again after a 3000 ms one-shot Timer, so
                    // values that were not ready on the first read still reach the label.
                    TimerTask netCheckTimer = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    address = NetUtils.getWirelessIp();
                                    String wifiName = NetWorkUtil.getWifiName(SmartConnectMainActivity.this).replace("<unknown ssid>", "");
                                    tv_address_name.setText(wifiName);

                                    NetWorkUtil.getWIFISSID(SmartConnectMainActivity.this);


                                }
                            });
                        }
                    };
                    new Timer().schedule(netCheckTimer, 3000);
                } else {
                    // Any connected type that is not Wi-Fi ends up here and is given the wired
                    // label.
                    address = NetUtils.getLocalIp();
                    tv_address_name.setText("有线连接");
                }


            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume once a QR dialog has been created. The field is never cleared, so
        // dismiss is called even on a dialog that is already closed.
        if (qrCodeShareDialog != null) {
            qrCodeShareDialog.dismiss();
        }
    }

    /**
     * 网络变化监听
     *
     * @param networkChangeMessage 网路变化实体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChangeMessage(NetworkChangeMessage networkChangeMessage) {
        // Type 1 reloads the full network info. Type -1 shows the no-network label and writes it
        // again 2000 ms later. Every other type just shows the no-network label.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int type = networkChangeMessage.getNetworkType();
                Log.d(TAG, "networkType===" + type);
                switch (type) {
                    case -1:
                        tv_address_name.setText("未连接网络");
                        TimerTask netCheckTimer = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_address_name.setText("未连接网络");
                                    }
                                });
                            }
                        };
                        new Timer().schedule(netCheckTimer, 2000);
                        break;
                    case 1:
                        loadNetInfo();
                        break;
                    default:
                        tv_address_name.setText("未连接网络");
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadFileMessage(UploadFileBean uploadFileBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The MIME type is read but not used.
                uploadFileBean.getFileMimeType();
                String fileType = uploadFileBean.getFileType();

                // Only "uploadfile" events open a preview. The URL must contain a dot, and the
                // text after the last dot is passed as the file type. For example, "a.pdf"
                // gives "pdf".
                if ("uploadfile".equals(fileType)) {
                    if (uploadFileBean.getFileUrl().contains(".")) {
                        String ext = uploadFileBean.getFileUrl().substring(uploadFileBean.getFileUrl().lastIndexOf('.') + 1);
                        Log.d(TAG, "urlStr===" + ext);
                        Log.d(TAG, "uploadFileBean==" + uploadFileBean.getFileUrl());
                        // Any open preview is finished first, so only one DocPreviewActivity is
                        // shown at a time.
                        if (DocPreviewActivity.getInstance() != null) {
                            DocPreviewActivity.getInstance().finish();
                        }
                        DocPreviewActivity.start(SmartConnectMainActivity.this, uploadFileBean.getFileUrl(), ext);
                    }
                }
            }
        });
    }

    /**
     * 启动投屏开关界面
     */
    private void startScreenCapture() {
        // Opens the system consent screen for capturing the display. The answer comes back to
        // onActivityResult under CAPTURE_PERMISSION_REQUEST_CODE.
        MediaProjectionManager mProjectionManager = (MediaProjectionManager) getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), CAPTURE_PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAPTURE_PERMISSION_REQUEST_CODE: {
                // A refusal or a back press (any result other than RESULT_OK) does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    // 如果用户同意捕获屏幕数据，就建立连接
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        businessServiceBind.addMediaProjectionPermissionResultData(data);
                        requestScreencastDialog();
                    } else {
                        Toast.makeText(this, "系统版本过低，不支持投屏操作！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case QR_REQUEST_CODE: {
                // A cancelled scan or empty result yields blank content, and nothing further is
                // done. Text that is not a device code is reported. The scanned device is reused
                // when already connected, otherwise each address in the payload is dialed; the
                // cast step follows on this thread once its device info has arrived.
                QrCodeConnect.connect(this, businessServiceBind, CameraScan.parseScanResult(data), deviceInfo -> {
                    // The scanned device becomes the service's current connection before the same
                    // consent-then-dialog step used by the local tile.
                    businessServiceBind.switchConnectionDevice(deviceInfo);
                    if (businessServiceBind.isMediaProjectionPermissionResultData()) {
                        requestScreencastDialog();
                    } else {
                        startScreenCapture();
                    }
                });
                break;
            }
        }
    }

    /**
     * Posts JSON with fixed field values. currentVersionCode (10142) is sent as both
     * appVersionCode and versionCode, and it is also the threshold the response is compared
     * against. The callback returns UIData only when code is 0, the message matches the expected
     * success text, data is present and the server version is higher. Example: a server
     * appVersionCode of 10150 gives a dialog; 10142 gives null and no toast.
     */
    private void checkVersion() {
        // 1、设置headers
        HttpHeaders headers = new HttpHeaders();

        // 2、设置参数
        HttpParams params = new HttpParams();
        // androidApi is always sent as 0.
        Integer androidApi = 0;
        params.put("androidApi", androidApi);
        params.put("androidId", "com.velnotra.sshare");
        params.put("appPackageName", "com.velnotra.sshare");
        Integer currentVersionCode = 10142;
        params.put("appVersionCode", currentVersionCode);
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
        int screenHeight = 1920;
        params.put("screenHeight", screenHeight);
        params.put("screenOrientation", "portrait");
        int screenWidth = 1080;
        params.put("screenWidth", screenWidth);
        params.put("ua", "string");
        params.put("versionCode", currentVersionCode);
        params.put("versionName", "1.8.7");

        DownloadBuilder builder = AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setHttpHeaders(headers)
                .setRequestUrl("https://updates.example/appstore-api/ota/v1/checkUpdate")
                .setRequestParams(params)
                .setRequestMethod(HttpRequestMethod.POSTJSON)
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result) {
                        //定制UI数据，如果不想自定义UI，可以返回null。注意！如果要显示信息必须有升级地址，如果配置了自定义UI，则只用返回downloadut数据。
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            if (code == 0) {
                                if (message.equals("执行成功")) {
                                    // The up-to-date toast appears only when the response has no
                                    // data object, not when the server's version is merely equal
                                    // or lower.
                                    if (jsonObject.has("data")) {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        if (data.has("appFileUrl")) {
                                            appFileUrl = data.getString("appFileUrl");
                                        }
                                        // If appVersionCode is missing, the field keeps its
                                        // earlier value, which starts at 0 and so never passes the
                                        // comparison below.
                                        if (data.has("appVersionCode")) {
                                            appVersionCode = data.getInt("appVersionCode");
                                        }
                                        if (data.has("description")) {
                                            description = data.getString("description");
                                        }
                                        Log.d(TAG, "appFileUrl===" + appFileUrl + "==appVersionCode==" + appVersionCode + "==description==" + description);

                                        // An update UI is returned only when the server's version
                                        // code is greater than the one sent as appVersionCode.
                                        // Returning null shows nothing.
                                        if (appVersionCode > currentVersionCode) {
                                            return createUIData(appFileUrl + "", description);
                                        }
                                    } else {
                                        Toast.makeText(SmartConnectMainActivity.this, "已经是最新版本了！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the method falls through to
                            // return null, so no dialog appears.
                            Log.e(TAG, e.getMessage(), e);
                        }
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                        Log.e(TAG, "get version failed:" + message);
                    }
                });
        // The custom dialog listener is set on the builder before executeMission starts the check.
        builder.setCustomVersionDialogListener(createCustomDialog(appVersionCode + ""));
        builder.executeMission(this);
        builder.setOnCancelListener(() -> Log.d(TAG, "onCancel===="));

    }

    /**
     * 自定义版本更新提示弹窗
     */
    private CustomVersionDialogListener createCustomDialog(String newVersionCode) {
        // Builds the update dialog from R.layout.dialog_version. Its text is versionBundle's
        // content, which is the description passed to createUIData. The version-name view is
        // hidden.
        return (context, versionBundle) -> {
            BaseDialog baseDialog = new BaseDialog(context, R.style.CommonDialogStyle, R.layout.dialog_version);
            TextView textView = baseDialog.findViewById(R.id.tv_msg);

            textView.setText(versionBundle.getContent());
            // Touching outside never closes the dialog, whatever isForceUpdate is.
            baseDialog.setCanceledOnTouchOutside(false);

            TextView tv_versionname = baseDialog.findViewById(R.id.tv_versionname);
            tv_versionname.setVisibility(View.GONE);
            TextView buttonCancel = baseDialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
            TextView buttonOk = baseDialog.findViewById(R.id.versionchecklib_version_dialog_commit);
            // The OK button starts with focus, so the scale animation below marks it as the
            // default choice for focus-based navigation.
            buttonOk.requestFocus();
            if (isForceUpdate) {
                buttonCancel.setVisibility(View.GONE);
                baseDialog.setCancelable(false);
            } else {
                buttonCancel.setVisibility(View.VISIBLE);
            }

            // A focused button grows to 1.1 times its size and returns to 1 when focus leaves.
            // translationZ stays at 1 in both states.
            buttonCancel.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    buttonCancel.animate().scaleX(1.1f)
                            .scaleY(1.1f)
                            .translationZ(1)
                            .start();
                } else {
                    buttonCancel.animate().scaleX(1)
                            .scaleY(1)
                            .translationZ(1)
                            .start();
                }
            });
            buttonOk.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    buttonOk.animate().scaleX(1.1f)
                            .scaleY(1.1f)
                            .translationZ(1)
                            .start();
                } else {
                    buttonOk.animate().scaleX(1)
                            .scaleY(1)
                            .translationZ(1)
                            .start();
                }
            });
            return baseDialog;
        };
    }


    /**
     * 构建版本更新提示数据
     */
    private UIData createUIData(String downloadUrl, String content) {
        // The download URL and the content text are what createCustomDialog and the library read
        // back later.
        UIData uiData = UIData.create();
        uiData.setDownloadUrl(downloadUrl);
        uiData.setContent(content);
        return uiData;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayStatusBeanMessage(DisplayStatusBean displayStatusBean) {
        // Only logs the info type; no state or view changes.
        Log.d(TAG, "onDisplayStatusBeanMessage-info_type=" + displayStatusBean.getInfo_type());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the scanner's camera request opens MyCaptureActivity here. Grants for RC_APP_PERM
        // are handled by @AfterPermissionGranted on loadAppPermissions.
        if (requestCode == SCAN_QR_CODE_REQUEST_CODE) {
            //跳转Activity
            Intent intent = new Intent(this, MyCaptureActivity.class);
            startActivityForResult(intent, QR_REQUEST_CODE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == SCAN_QR_CODE_REQUEST_CODE) {
            // A dialog appears only when the camera permission is permanently denied. After an
            // ordinary denial nothing is shown, and tapping the scan tile asks again.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                CustomNoTitleDialog customNoTitleDialog = new CustomNoTitleDialog(this);
                customNoTitleDialog.setMessage("扫描二维码需要相机权限");
                customNoTitleDialog.setSureOnclickListener("前往设置", new CustomNoTitleDialog.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        // 跳转到应用设置界面，让用户手动开启权限
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: URI with this app's package name opens its own details page
                        // in system settings.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
                customNoTitleDialog.setCancelOnclickListener("取消", new CustomNoTitleDialog.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                    }
                });
                customNoTitleDialog.show();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout that holds every view ID looked up in initUIView.
        return R.layout.activity_smart_connect_main;
    }
}
