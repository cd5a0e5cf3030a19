/*
 * Lets the user pick photos, videos or documents and send them to the currently connected device
 * through the bound BusinessService. Photo picks return in onActivityResult, pass a size check in
 * transferFilesDialog, are MD5-hashed under a loading dialog in setFilesMd5, and are handed to the
 * service in transferFiles, whose listener drives a progress dialog. Document picks first pass an
 * all-files-access check, then open a scanner screen with the peer's host address. The shared
 * field transferFiles carries the hashed list from the loading dialog's execute step to its
 * success callback.
 */
package com.velnotra.sshare.activity.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ess.filepicker.model.EssFile;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.activity.SelectFileByScanActivity;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.application.GeneralMethod;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.UploadTransferFile;
import com.velnotra.sshare.data.type.NetworkStatus;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.service.transfer.UploadProgressListener;
import com.velnotra.sshare.utils.NetUtils;
import com.velnotra.sshare.utils.NetWorkUtil;
import com.velnotra.sshare.widget.CustomNoTitleDialog;
import com.velnotra.sshare.widget.GlideEngine;
import com.velnotra.sshare.widget.LoadingDialog;
import com.velnotra.sshare.widget.LoadingDialogExecute;
import com.velnotra.sshare.widget.SendFileBackDialog;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * businessServiceBind, used throughout, is not declared here and comes from the BusinessActivity
 * base class.
 */
public class AppSmartConnActivity extends BusinessActivity {

    /**
     * Filled with the peer's device name once the service binds; tapping it copies that name to
     * the clipboard.
     */
    TextView tv_other_side_device_name;

    private TextView tv_address_name;
    /**
     * Local IP picked by initView and loadNetInfo, and re-read three seconds later when Wi-Fi is
     * in use.
     */
    private InetAddress address;
    /**
     * Request code for the EasyPhotos album, matched in onActivityResult; the settings screen for
     * all-files access uses the literal 132 instead.
     */
    private static final int PHOTO_CODE = 101;
    /**
     * Written in setFilesMd5's execute and read in executeSuccess, so it holds the latest hashed
     * batch.
     */
    List<TransferFile> transferFiles;

    public String TAG = "AppSmartConnActivity";

    private static final int REQUEST_CODE_CHOOSE = 23;

    /**
     * Calls super first so the base class finishes its binding work before the current connection
     * is read; with no connected device the Optional is empty and the label keeps its layout text.
     */
    @Override
    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind businessServiceBind) {
        super.businessServiceBindSuccess(businessServiceBind);
        businessServiceBind.getCurrentConnectionDeviceInfoOpt()
                .ifPresent(deviceInfo -> tv_other_side_device_name.setText(deviceInfo.getDeviceName()));
    }


    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_smart_conn;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    /**
     * Null or empty selections do nothing.
     */
    private void transferFilesDialog(ArrayList<Photo> photos) {
        if (photos != null && photos.size() != 0) {
            // Byte sizes are summed, then integer-divided twice, so the result is whole megabytes
            // rounded down.
            long totalSizeMB =
                    photos.stream().mapToLong(photo -> photo.size).sum() / 1024 / 1024;
            // Strict comparison: 1,074,790,400 bytes is 1025 MB and shows the warning, while
            // exactly 1024 MB goes straight to hashing. Cancel leaves the selection unsent.
            if (totalSizeMB > 1024) {
                //提示文件过大，时间较长
                CustomNoTitleDialog customNoTitleDialog = new CustomNoTitleDialog(AppSmartConnActivity.this);
                customNoTitleDialog.setMessage("文件内存过大，传输时间可能较长");
                customNoTitleDialog.setSureOnclickListener("继续", new CustomNoTitleDialog.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        Toast.makeText(AppSmartConnActivity.this, "准备传输中，请稍后", Toast.LENGTH_SHORT).show();
                        setFilesMd5(photos);
                    }
                });
                customNoTitleDialog.setCancelOnclickListener("取消", new CustomNoTitleDialog.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                    }
                });
                customNoTitleDialog.show();
            } else {
                setFilesMd5(photos);
            }
        }
    }

    /**
     * Hashing reads every file, so it runs inside the LoadingDialog's execute. Any exception, such
     * as from an unreadable path, returns false, which triggers executeFailure and reopens the
     * album with the same settings as initView so the user can pick again.
     */
    private void setFilesMd5(ArrayList<Photo> photos) {
        if (photos != null && photos.size() != 0) {
            LoadingDialogExecute loadingDialogExecute = new LoadingDialogExecute() {
                @Override
                public boolean execute() {
                    try {
                        // Copies name, size, type and path from each Photo and adds its MD5; the
                        // list keeps the picker's order.
                        transferFiles = photos.stream().map(photo -> {
                            TransferFile transferFile = new TransferFile();
                            transferFile.setName(photo.name);
                            transferFile.setSize(photo.size);
                            transferFile.setType(photo.type);
                            transferFile.setPath(photo.path);
                            transferFile.setMd5(GeneralMethod.getMD5(new File(photo.path)));
                            return transferFile;
                        }).collect(Collectors.toList());
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                }

                @Override
                public void executeSuccess() {
                    transferFiles(transferFiles);
                }

                @Override
                public void executeFailure() {
                    Toast.makeText(AppSmartConnActivity.this, "文件读取失败，重新选择", Toast.LENGTH_SHORT).show();
                    EasyPhotos.createAlbum(AppSmartConnActivity.this, false, true, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.huantansheng.easyphotos.demo.fileprovider")
                            .setCount(99)//参数说明：最大可选数
                            .setPuzzleMenu(false)//参数说明：是否显示拼图
                            .setVideo(true)
                            .start(PHOTO_CODE);//请求码
                }
            };
            new LoadingDialog(this, loadingDialogExecute).start();
        }
    }

    /**
     * Wraps the list for the bound service and shows progress in a dialog; all listener callbacks
     * post to the UI thread.
     */
    private void transferFiles(List<TransferFile> list) {
        UploadTransferFile uploadTransferFile = new UploadTransferFile();
        uploadTransferFile.setTransferFiles(list);
        uploadTransferFile.setUploadProgressListener(new UploadProgressListener() {

            // Assigned only inside onStart's UI runnable; onProgress, onDone and onDiscontinue use
            // it, so they rely on onStart having run first.
            SendFileBackDialog sendFileBackDialog;

            @Override
            public void onStart(int fileCount) {
                runOnUiThread(() -> {
                    sendFileBackDialog = new SendFileBackDialog(
                            AppSmartConnActivity.this);
                    // The cancel choice asks the service to stop the transport before closing the
                    // dialog.
                    sendFileBackDialog.setmFileOptChoiceCallBack(() -> {
                        businessServiceBind.cancelTransport();
                        sendFileBackDialog.dismiss();
                    });
                    sendFileBackDialog.show();
                });
            }

            @Override
            public void onProgress(int fileCount, int fileNumber, long totalSize, long sentSize) {
                runOnUiThread(() -> sendFileBackDialog.changeProgressBarData(totalSize, sentSize));
            }


            @Override
            public void onDone(List<TransferFile> list) {
                runOnUiThread(() -> {
                    sendFileBackDialog.cancel();
                    // After closing the progress dialog, reports a success message back through
                    // the service.
                    businessServiceBind.addRequestConfirm("传输成功");
                    Toast.makeText(AppSmartConnActivity.this, "传输完成!", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onDiscontinue() {
                runOnUiThread(() -> sendFileBackDialog.cancel());
            }

            @Override
            public void cancel() {
                runOnUiThread(() -> Toast.makeText(AppSmartConnActivity.this, "对方取消传输",
                        Toast.LENGTH_SHORT).show());
            }

            @Override
            public void transmissionRefused(int missResultCodeType) {
                String msg = "无法传输文件，对方设备空间不足";
                // Type 1 selects the refusal message; any other value keeps the storage-full
                // message.
                if (missResultCodeType == 1) {
                    msg = "对方拒绝传输";
                }
                // The copy is needed because msg is reassigned, and a lambda may capture only
                // effectively final locals.
                String notice = msg;
                runOnUiThread(() -> {
                CustomNoTitleDialog customNoTitleDialog = new CustomNoTitleDialog(AppSmartConnActivity.this);
                customNoTitleDialog.setMessage(notice);
                customNoTitleDialog.setSureOnclickListener(getResources().getString(R.string.sure1), new CustomNoTitleDialog.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        customNoTitleDialog.dismiss();
                    }
                });
                customNoTitleDialog.show();
                // Called after show so the dialog ends up with only the confirm button.
                customNoTitleDialog.hideCancelView();
                });
            }


        });
        // Hands the wrapped list and its listener to the service; the callbacks above arrive from
        // there.
        businessServiceBind.transferFile(uploadTransferFile);
    }

    @Override
    public void initView() {
        Log.i(TAG, "initView");
        LinearLayout ll_back_main = findViewById(R.id.ll_back_main);//返回
        LinearLayout ll_share_picture = findViewById(R.id.ll_share_picture);//选照片
        LinearLayout ll_share_docture = findViewById(R.id.ll_share_docture);//选择文档

        /*返回*/
        ll_back_main.setOnClickListener(view -> AppSmartConnActivity.this.finish());

        ll_share_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick");
                // The album allows up to 99 items including video, with no puzzle menu; results
                // come back under PHOTO_CODE.
                EasyPhotos.createAlbum(AppSmartConnActivity.this, false, true, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.huantansheng.easyphotos.demo.fileprovider")
                        .setCount(99)//参数说明：最大可选数
                        .setPuzzleMenu(false)//参数说明：是否显示拼图
                        .setVideo(true)
                        .start(PHOTO_CODE);//请求码
            }
        });

        ll_share_docture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Documents go through the permission check instead of opening the scanner
                // directly.
                getPermissions();

            }
        });


        // Address is set here only when the network check passes; loadNetInfo may overwrite it
        // right after.
        if (NetUtils.isNetworkConnected(this)) {
            address = NetUtils.getAPLocalIp();
        }

        tv_other_side_device_name = findViewById(R.id.tv_other_side_device_name);
        tv_address_name = findViewById(R.id.tv_address_name);

        loadNetInfo();

        // Copies the current peer name, or an empty string when no connection is present.
        tv_other_side_device_name.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, businessServiceBind.getCurrentConnectionDeviceInfoOpt()
                    .map(DeviceInfo::getDeviceName).orElse(""));
            clipboard.setPrimaryClip(clipData);
            Toast.makeText(this, "复制成功！", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * On Android 11 (R) and later, if all-files access is granted, opens SelectFileByScanActivity
     * with the peer's host address (empty when none) and operate type 2. Otherwise it opens this
     * package's system settings page under request code 132, and onActivityResult continues from
     * there. Below R it opens the scanner directly.
     */
    private void getPermissions() {
        String hostAddress = businessServiceBind.getCurrentConnectionDeviceInfoOpt()
                .map(DeviceInfo::getHostAddress).orElse("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                Intent intent = new Intent(AppSmartConnActivity.this, SelectFileByScanActivity.class);
                intent.putExtra("HOSTADDRESS", hostAddress);
                intent.putExtra("OPERATE_TYPE", 2);
                startActivity(intent);
            } else {
                Toast.makeText(AppSmartConnActivity.this, "为了正常使用APP，需要申请以下权限", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 132);
            }
        } else {
            Intent intent = new Intent(AppSmartConnActivity.this, SelectFileByScanActivity.class);
            intent.putExtra("HOSTADDRESS", hostAddress);
            intent.putExtra("OPERATE_TYPE", 2);
            startActivity(intent);
        }
    }

    @Override
    protected void updateRemoteDevice() {
        super.updateRemoteDevice();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "MainActivity destroy");
        businessServiceBind.transferFileClose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode===" + requestCode + "==resultCode==" + resultCode);
        if (requestCode == REQUEST_CODE_CHOOSE) {
            ArrayList<EssFile> essFiles = data.<EssFile>getParcelableArrayListExtra("extra_result_selection");
            if (essFiles != null) {
                StringBuilder sb = new StringBuilder();
                for (EssFile f : essFiles) {
                    sb.append(f.getMimeType()).append(" | ").append(f.getName()).append("\n\n");
                }
            }
        }

        if (requestCode == PHOTO_CODE) {
            // Null data or a missing result extra, as when picking is cancelled, skips the
            // transfer; the extra is read twice, once to test and once to pass on.
            if (data != null && data.getParcelableArrayListExtra("keyOfEasyPhotosResult") != null) {
                transferFilesDialog(data.getParcelableArrayListExtra("keyOfEasyPhotosResult"));
            }
        }

        else if (requestCode == 132 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Opens the scanner with the same extras getPermissions sends, so both paths give it
            // the same input.
            if (Environment.isExternalStorageManager()) {
                String hostAddress = businessServiceBind.getCurrentConnectionDeviceInfoOpt()
                        .map(DeviceInfo::getHostAddress).orElse("");
                Intent intent = new Intent(this, SelectFileByScanActivity.class);
                intent.putExtra("HOSTADDRESS", hostAddress);
                intent.putExtra("OPERATE_TYPE", 2);
                startActivity(intent);
            } else {
                Toast.makeText(this,
                        getString(R.string.rationale_location_contacts), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(AppSmartConnActivity.this, "您的手机投屏权限拒绝!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Picks the label and address by connection type. APN type 0 shows the not-connected text;
     * enabled Wi-Fi shows the SSID with "<unknown ssid>" removed and schedules a refresh; anything
     * else uses the local IP with a wired label. With no network at all, nothing changes.
     */
    private void loadNetInfo() {
        NetworkStatus netWorkState = NetUtils.getNetworkStatus(this);

        if (netWorkState != NetworkStatus.NETWORK_NONE) {

            if (NetUtils.getAPNType(this) == 0) {
                tv_address_name.setText("未连接网络");

            } else if (NetUtils.isWifiEnabled(App.getContext())) {
                address = NetUtils.getWirelessIp();
                // Removing the placeholder makes an unknown SSID show as an empty label.
                String wifiName = NetWorkUtil.getWifiName(this).replace("<unknown ssid>", "");
                tv_address_name.setText(wifiName);
                // A one-shot refresh after 3000 ms reads the Wi-Fi IP and SSID again. It posts to
                // the UI thread because Timer runs its task on its own thread.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                address = NetUtils.getWirelessIp();
                                String wifiName = NetWorkUtil.getWifiName(AppSmartConnActivity.this).replace("<unknown ssid>", "");
                                tv_address_name.setText(wifiName);
                            }
                        });
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 3 * 1000);

            } else {
                address = NetUtils.getLocalIp();
                tv_address_name.setText("有线连接");
            }
        }
    }

    /**
     * All three hooks return false, so this screen answers no to the base class's file-transfer
     * and screen-cast dialog queries.
     */
    @Override
    protected boolean isRequestFileTransferDialog() {
        return false;
    }

    @Override
    protected boolean isRequestScreencastDocumentDialog() {
        return false;
    }

    @Override
    protected boolean isRequestScreencastDialog() {
        return false;
    }
}
