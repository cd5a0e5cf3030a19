/*
 * Lets the user pick documents, pictures or videos to send to the connected device, and shows that
 * device's name and address plus the local network name. Once the business service binds, the
 * current connection's device info fills the name and IP labels. Each of the three selection rows
 * opens SenderFilesActivity with its FileType. The screen closes itself when the remote device
 * changes or the business status becomes none, and destroying it ends document submission through
 * the service bind.
 */
package com.velnotra.sshare.activity.smartscreen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.type.FileType;
import com.velnotra.sshare.data.type.NetworkStatus;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.utils.NetUtils;
import com.velnotra.sshare.utils.NetWorkUtil;

import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

public class DocumentScreenShareActivity extends BusinessActivity {

    private static final String TAG = "DocumentScreenShare";

    private TextView tv_device_name;

    @Override
    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind businessServiceBind) {
        super.businessServiceBindSuccess(businessServiceBind);
        // With no current connection the Optional is empty, so all three labels keep their layout
        // text and nothing is cleared.
        businessServiceBind.getCurrentConnectionDeviceInfoOpt().ifPresent(deviceInfo -> {
            tv_device_ip.setText(deviceInfo.getHostAddress());
            tv_device_name.setText(deviceInfo.getDeviceName());
            // 获取当前设备名
            tv_local_device_name.setText(deviceInfo.getDeviceName());
        });
    }


    private TextView tv_tips;
    private TextView tv_address_name;

    @Override
    public void initView() {
        tv_device_name = findViewById(R.id.tv_devicename);
        findViewById(R.id.ll_share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_tips.setVisibility(View.GONE);
                finish();
            }
        });

        final TextView tv_select_file = findViewById(R.id.tv_select_file);//选择文档按钮
        final TextView tv_select_picture = findViewById(R.id.tv_select_picture);//选择图片按钮
        tv_tips = findViewById(R.id.tv_tips);
        final TextView tv_cancel_share_screen = findViewById(R.id.tv_cancel_share_screen);//确定按钮
        final TextView tv_select_video = findViewById(R.id.tv_select_video);//选择视频按钮
        // All three choice buttons are forced visible and enabled whatever the layout defaults
        // are, so every file type can be chosen.
        tv_select_file.setVisibility(View.VISIBLE);
        tv_select_picture.setVisibility(View.VISIBLE);
        tv_select_video.setVisibility(View.VISIBLE);
        tv_select_file.setEnabled(true);
        tv_select_picture.setEnabled(true);
        tv_select_video.setEnabled(true);

        tv_cancel_share_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button only hides the tips view and leaves the screen open, unlike the back
                // row, which also finishes.
                tv_tips.setVisibility(View.GONE);
            }
        });


        findViewById(R.id.ll_select_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenderFilesActivity.jumpSenderFilesActivity(DocumentScreenShareActivity.this, FileType.DOCUMENT);
            }
        });

        findViewById(R.id.ll_select_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenderFilesActivity.jumpSenderFilesActivity(DocumentScreenShareActivity.this, FileType.IMAGE);
            }
        });

        findViewById(R.id.ll_select_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenderFilesActivity.jumpSenderFilesActivity(DocumentScreenShareActivity.this, FileType.VIDEO);
            }
        });
        // These views must be looked up before loadNetInfo() and before the service bind callback
        // writes to them. Otherwise setText would hit null fields.
        tv_device_ip = findViewById(R.id.tv_device_ip);
        tv_local_device_name = findViewById(R.id.tv_local_device_name);
        tv_address_name = findViewById(R.id.tv_address_name);
        loadNetInfo();

        tv_local_device_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the name when tapped rather than from the label. With no current
                // connection it falls back to an empty string, and that empty clip is still copied
                // and the success toast still shown.
                Optional<String> deviceNameOpt = businessServiceBind.getCurrentConnectionDeviceInfoOpt().map(DeviceInfo::getDeviceName);
                String deviceName = deviceNameOpt.orElse("");
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData nameClip = ClipData.newPlainText(null, deviceName);
                clipboardManager.setPrimaryClip(nameClip);
                Toast.makeText(DocumentScreenShareActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static final int FILE_CODE = 0x84;
    private TextView tv_local_device_name;
    private TextView tv_device_ip;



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

       @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(), so the service bind must still be usable here. Leaving the
        // screen by any path ends the current document submission.
        businessServiceBind.endSubmitDocuments();

    }


    /**
     * Chooses the network label: APN type 0 shows the not-connected text, enabled Wi-Fi shows the
     * SSID, and anything else shows the wired-connection text. When getNetworkStatus reports
     * NETWORK_NONE no branch runs and the label keeps its layout text.
     */
    private void loadNetInfo() {
        if (NetUtils.getNetworkStatus(this) != NetworkStatus.NETWORK_NONE) {
            if (NetUtils.getAPNType(this) == 0) {
                tv_address_name.setText("未连接网络");
            } else {
                if (NetUtils.isWifiEnabled(App.getContext())) {
                    String wifiName = NetWorkUtil.getWifiName(this);
                    // Strips the literal "<unknown ssid>" placeholder, so an unreadable SSID shows
                    // as an empty label instead of that text.
                    wifiName = wifiName.replace("<unknown ssid>", "");
                    tv_address_name.setText(wifiName);
                    // A one-shot re-read: the Timer fires once, 3000 ms later, on its own thread.
                    // runOnUiThread moves the setText onto the UI thread, the only thread allowed
                    // to change views.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override//在这里面执行主线的代码
                                public void run() {
                                    String wifiName = NetWorkUtil.getWifiName(DocumentScreenShareActivity.this);
                                    wifiName = wifiName.replace("<unknown ssid>", "");
                                    tv_address_name.setText(wifiName);
                                }
                            });
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(timerTask, 3000);
                } else {
                    tv_address_name.setText("有线连接");
                }
            }
        }
    }


    /**
     * Any change of remote device closes this screen after the base handling has run.
     */
    @Override
    protected void updateRemoteDevice() {
        super.updateRemoteDevice();
        finish();
    }

    /**
     * Closes the screen once the business status becomes none, after the base handling.
     */
    @Override
    protected void currentBusinessStatusNone() {
        super.currentBusinessStatusNone();
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_document_screenshare;
    }

    @Override
    protected void initData() {

    }
}
