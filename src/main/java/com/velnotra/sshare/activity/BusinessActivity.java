package com.velnotra.sshare.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.velnotra.sshare.activity.app.AppSmartConnActivity;
import com.velnotra.sshare.activity.local.ConnectInfoActivity;
import com.velnotra.sshare.activity.local.ScreenShareShowActivity;
import com.velnotra.sshare.activity.smartscreen.DocumentScreenShareActivity;
import com.velnotra.sshare.activity.smartscreen.ReceivingFilesActivity;
import com.velnotra.sshare.activity.smartscreen.WaitingReceiveDocActivity;
import com.velnotra.sshare.data.CastingRequest;
import com.velnotra.sshare.data.ConnectionDeviceInfo;
import com.velnotra.sshare.data.RequestConfirmDevice;
import com.velnotra.sshare.data.ScreencastFileRequest;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.TransferFileRequest;
import com.velnotra.sshare.data.UploadTransferFile;
import com.velnotra.sshare.data.type.CastingResponseType;
import com.velnotra.sshare.data.type.CounterControlStatus;
import com.velnotra.sshare.data.type.CurrentBusinessStatusType;
import com.velnotra.sshare.data.type.MyAccessibilityServiceStatus;
import com.velnotra.sshare.data.type.RemoteDeviceCounterStatus;
import com.velnotra.sshare.data.type.RemoteDeviceInfoStatusType;
import com.velnotra.sshare.data.type.RequestConfirmStatus;
import com.velnotra.sshare.data.type.RequestConfirmType;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.service.transfer.UploadProgressListener;
import com.velnotra.sshare.widget.CustomNoTitleDialog;
import com.velnotra.sshare.widget.ReceiveFileBackDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.List;

/**
 * A screen bound to {@link BusinessService}: turns the service's events into hooks, opens the screen of each new
 * business state and asks the user about each pending request.
 */
public abstract class BusinessActivity extends BaseActivity {

    /** The screen in front; only it opens screens and shows request dialogs. */
    private static BusinessActivity front;

    protected BusinessService.BusinessServiceBind businessServiceBind;
    private CustomNoTitleDialog requestDialog;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            businessServiceBind = (BusinessService.BusinessServiceBind) service;
            businessServiceBindSuccess(businessServiceBind);
            showRequestConfirm();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        front = this;
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        bindService(new Intent(this, BusinessService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        front = this;
        showRequestConfirm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (front == this) {
            front = null;
        }
        if (requestDialog != null) {
            requestDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
    }

    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind businessServiceBind) {
    }

    /**
     * @return true when the service is in the expected state; otherwise shows msg (when given) and returns false
     */
    protected boolean businessStatusConfirmationAndDialog(CurrentBusinessStatusType expected, String msg) {
        if (businessServiceBind != null
                && businessServiceBind.getCurrentBusinessStatusData().getCurrentBusinessStatusType() == expected) {
            return true;
        }
        if (msg != null) {
            CustomNoTitleDialog dialog = new CustomNoTitleDialog(this);
            dialog.setMessage(msg);
            dialog.setSureOnclickListener("确定", () -> {
            });
            dialog.show();
            dialog.hideCancelView();
        }
        return false;
    }

    protected void goAccessibility() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected boolean isRequestScreencastDialog() {
        return true;
    }

    protected boolean isRequestFileTransferDialog() {
        return true;
    }

    protected boolean isRequestScreencastDocumentDialog() {
        return true;
    }

    protected void updateCounterControlStatus() {
    }

    protected void updateAccessibilityService() {
    }

    protected void updateRemoteDevice() {
    }

    protected void currentBusinessStatusNone() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestScreencastStatusUpdate(RequestConfirmStatus status) {
        showRequestConfirm();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCounterControlStatusUpdate(CounterControlStatus status) {
        updateCounterControlStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteDeviceCounterStatusUpdate(RemoteDeviceCounterStatus status) {
        updateCounterControlStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccessibilityServiceStatusUpdate(MyAccessibilityServiceStatus status) {
        updateAccessibilityService();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteDeviceInfoStatusUpdate(RemoteDeviceInfoStatusType status) {
        if (businessServiceBind != null) {
            updateRemoteDevice();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentBusinessStatusUpdate(CurrentBusinessStatusType type) {
        if (type == CurrentBusinessStatusType.NONE) {
            currentBusinessStatusNone();
            return;
        }
        if (front != this || businessServiceBind == null) {
            return;
        }
        switch (type) {
            case CASTING:
                open(ConnectInfoActivity.class);
                break;
            case ACCEPTING_SCREENCAST:
                open(ScreenShareShowActivity.class);
                break;
            case TRANSFER_FILE:
                open(AppSmartConnActivity.class);
                break;
            case DOCUMENT:
                open(DocumentScreenShareActivity.class);
                break;
            case DOCUMENT_DISPLAY:
                List<TransferFile> files = (List<TransferFile>) businessServiceBind.getCurrentBusinessStatusData().getData();
                for (TransferFile file : files) {
                    ReceivingFilesActivity.jumpIntent(this, file.getType(), file.getAbsolutePath());
                }
                break;
            default:
                break;
        }
    }

    private void open(Class<?> screen) {
        if (!screen.isInstance(this)) {
            startActivity(new Intent(this, screen));
        }
    }

    /**
     * Shows the first pending request this screen takes, one at a time; answering it removes it and shows the next.
     */
    @SuppressWarnings("unchecked")
    private void showRequestConfirm() {
        if (front != this || businessServiceBind == null || isFinishing()
                || (requestDialog != null && requestDialog.isShowing())) {
            return;
        }
        for (RequestConfirmDevice<?> request : businessServiceBind.getRequestScreenCastingDeviceList()) {
            String name = deviceName(request.getConnectionDeviceInfo());
            switch (request.getType()) {
                case CAST_SCREEN:
                    if (!isRequestScreencastDialog()) {
                        continue;
                    }
                    RequestConfirmDevice<CastingRequest> cast = (RequestConfirmDevice<CastingRequest>) request;
                    showRequestDialog(name + "请求向您投屏", "同意", "拒绝",
                            () -> businessServiceBind.allowRequestCastScreen(cast),
                            () -> businessServiceBind.refuseCastScreen(cast, CastingResponseType.REFUSE));
                    return;
                case TRANSFER_FILE:
                    if (!isRequestFileTransferDialog()) {
                        continue;
                    }
                    RequestConfirmDevice<TransferFileRequest> transfer = (RequestConfirmDevice<TransferFileRequest>) request;
                    showRequestDialog(name + "请求向您发送文件", "同意", "拒绝",
                            () -> businessServiceBind.allowTransferFile(transfer),
                            () -> businessServiceBind.refuseTransferFile(transfer));
                    return;
                case SCREENCAST_FILE:
                    if (!isRequestScreencastDocumentDialog()) {
                        continue;
                    }
                    RequestConfirmDevice<ScreencastFileRequest> document = (RequestConfirmDevice<ScreencastFileRequest>) request;
                    showRequestDialog(name + "请求向您投文档", "同意", "拒绝", () -> {
                        businessServiceBind.allowScreencastFile(document);
                        startActivity(new Intent(this, WaitingReceiveDocActivity.class));
                    }, () -> businessServiceBind.refuseScreencastFile(document));
                    return;
                case LARGE_FILE_CONFIRMATION:
                    UploadTransferFile upload = (UploadTransferFile) request.getData();
                    showRequestDialog(name + "向您发送" + upload.getTransferFiles().size() + "个文件，是否接收？", "接收", "拒绝", () -> {
                        businessServiceBind.removeConfirmDevice(request);
                        upload.getUploadCallBack().allow(new ReceiveProgressListener());
                    }, () -> {
                        businessServiceBind.removeConfirmDevice(request);
                        upload.getUploadCallBack().refuse();
                    });
                    return;
                case COUNTER_CONTROL_CONFIRMATION:
                    showRequestDialog(name + "请求反向控制您的设备", "同意", "拒绝",
                            () -> businessServiceBind.allowRemoteCounterControl(request),
                            () -> businessServiceBind.rejectRemoteCounterControl(request));
                    return;
                case REJECT_MESSAGE:
                    showRequestDialog((String) request.getData(), "确定", null,
                            () -> businessServiceBind.removeConfirmDevice(request), null);
                    return;
                default:
                    break;
            }
        }
    }

    private void showRequestDialog(String message, String sureText, String cancelText,
                                   CustomNoTitleDialog.onSureOnclickListener sure, CustomNoTitleDialog.onCancelOnclickListener cancel) {
        requestDialog = new CustomNoTitleDialog(this);
        requestDialog.setMessage(message);
        requestDialog.setSureOnclickListener(sureText, sure);
        requestDialog.setCancelOnclickListener(cancelText, cancel);
        requestDialog.setCancelable(false);
        requestDialog.show();
        if (cancel == null) {
            requestDialog.hideCancelView();
        }
    }

    private static String deviceName(ConnectionDeviceInfo connectionDeviceInfo) {
        return connectionDeviceInfo == null ? "" : connectionDeviceInfo.getRemoteDeviceInfo().getDeviceName();
    }

    /** Tells the user where the accepted files were saved, or that the transfer stopped. */
    private class ReceiveProgressListener implements UploadProgressListener {
        @Override
        public void onStart(int total) {
        }

        @Override
        public void onProgress(int fileSize, int current, long contentSize, long current2Size) {
        }

        @Override
        public void cancel() {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "对方已取消发送", Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onDone(List<TransferFile> transferFileList) {
            String folder = new File(transferFileList.get(0).getAbsolutePath()).getParent();
            runOnUiThread(() -> {
                ReceiveFileBackDialog dialog = new ReceiveFileBackDialog(BusinessActivity.this, folder);
                dialog.setmFileOptChoiceCallBack(new ReceiveFileBackDialog.FileOptChoiceCallBack() {
                    @Override
                    public void onCloseUI() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onLookFile() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            });
        }

        @Override
        public void onDiscontinue() {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "文件传输已中断", Toast.LENGTH_SHORT).show());
        }

        @Override
        public void transmissionRefused(int id) {
        }
    }
}
