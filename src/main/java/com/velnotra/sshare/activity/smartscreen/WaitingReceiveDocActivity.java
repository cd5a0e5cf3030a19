/*
 * Screen shown while a smart screen share waits to receive a document. Once the business service
 * binds, it shows the current connection's device name and IP. Its buttons can end the share and
 * close this screen, ask for confirmation through the back path, or flip the shared audio flag. It
 * also closes itself when BusinessActivity reports a remote device update or a "none" business
 * status. It answers false to the base class's three request-dialog hooks.
 */
package com.velnotra.sshare.activity.smartscreen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotra.sshare.R;
import com.velnotra.sshare.SmartConnectMainActivity;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.widget.CustomNoTitleDialog;

public class WaitingReceiveDocActivity extends BusinessActivity {

    private static final String TAG = "WaitingReceiveDoc";

    private TextView tv_change_audio;
    private TextView tv_local_device_name;
    private TextView tv_local_device_ip;
    private TextView tv_stop_share;


    @Override
    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind serviceBind) {
        super.businessServiceBindSuccess(serviceBind);

        // Each lookup falls back to an empty string when there is no current connection device
        // info, so the labels then show only their prefix text.
        String remoteDeviceName = serviceBind.getCurrentConnectionDeviceInfoOpt().map(DeviceInfo::getDeviceName).orElse("");
        String remoteDeviceIp = serviceBind.getCurrentConnectionDeviceInfoOpt().map(DeviceInfo::getHostAddress).orElse("");


        // The tv_local_device_* views are filled with the remote device's name and host address.
        tv_local_device_name.setText("对方设备名称：" + remoteDeviceName);
        tv_local_device_ip.setText("对方网络IP：" + remoteDeviceIp);
    }



    @Override
    public void initView() {
        tv_change_audio = findViewById(R.id.tv_change_audio);
        TextView tv_close_share = findViewById(R.id.tv_close_share);
        tv_stop_share = findViewById(R.id.tv_stop_share);

        tv_local_device_name = findViewById(R.id.tv_local_device_name);
        tv_local_device_ip = findViewById(R.id.tv_local_device_ip);

        // Close shows a toast, ends document submission and resets the current connection device
        // info. It then finishes only this activity, whereas confirming in onBackPressed restarts
        // the main screen in a cleared task.
        tv_close_share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(WaitingReceiveDocActivity.this, "本次投屏结束，感谢使用", Toast.LENGTH_SHORT).show();
                        businessServiceBind.endSubmitDocuments();
                        businessServiceBind.initCurrentConnectionDeviceInfo();
                        finish();
                    }
                }
        );

        // Stop goes through onBackPressed so that the same confirmation dialog is shown.
        tv_stop_share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );

        tv_change_audio.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // App.isOpenScreenShareAudio is a static flag shared across the app; each
                        // tap inverts it and swaps the label and the top drawable to match.
                        // setBounds is required because setCompoundDrawables draws with the bounds
                        // already set, and an unbounded drawable has zero size.
                        if (App.isOpenScreenShareAudio) {
                            tv_change_audio.setText("声音:关");
                            Drawable drawable = getResources().getDrawable(R.mipmap.share_audio_close_three);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tv_change_audio.setCompoundDrawables(null, drawable, null, null);

                            App.isOpenScreenShareAudio = false;
                        } else {
                            tv_change_audio.setText("声音:开");
                            Drawable drawable = getResources().getDrawable(R.mipmap.xtoast_audio_img_three);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tv_change_audio.setCompoundDrawables(null, drawable, null, null);

                            App.isOpenScreenShareAudio = true;
                        }
                    }
                }
        );
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wait_receive_document;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * super is never called, so back never closes this screen directly. Only "确定" ends submission
     * and starts SmartConnectMainActivity with NEW_TASK|CLEAR_TASK, which drops this activity and
     * the rest of its task; the cancel listener does nothing.
     */
    @Override
    public void onBackPressed() {
        CustomNoTitleDialog customNoTitleDialog = new CustomNoTitleDialog(WaitingReceiveDocActivity.this);
        customNoTitleDialog.setMessage("是否结束智慧投屏");
        customNoTitleDialog.setSureOnclickListener("确定", new CustomNoTitleDialog.onSureOnclickListener() {
            @Override
            public void onSureClick() {
                businessServiceBind.endSubmitDocuments();

                Intent intent = new Intent(WaitingReceiveDocActivity.this, SmartConnectMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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


    /**
     * A remote device update from the base class closes this screen.
     */
    @Override
    protected void updateRemoteDevice() {
        super.updateRemoteDevice();
        finish();
    }


    @Override
    protected void currentBusinessStatusNone() {
        super.currentBusinessStatusNone();
        finish();
    }

    @Override
    protected boolean isRequestFileTransferDialog() {
        return false;
    }

    @Override
    protected boolean isRequestScreencastDialog() {
        return false;
    }

    @Override
    protected boolean isRequestScreencastDocumentDialog() {
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
