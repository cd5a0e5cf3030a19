package com.velnotra.sshare.fragment;

import android.Manifest;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.camera.view.PreviewView;

import com.google.zxing.Result;
import com.king.zxing.CameraScan;
import com.king.zxing.DefaultCameraScan;
import com.velnotra.sshare.R;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.LocalAddressData;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 扫码智联：页面可见且有相机权限时扫描对方二维码，连接后切换为当前设备
 */
public class ScanSmartConnFragment extends BusinessFragment implements CameraScan.OnScanResultCallback {

    private static final String TAG = "ScanSmartConnFragment";
    private String sourcePath;
    private PreviewView previewView;
    private CameraScan cameraScan;
    private LocalAddressData scanned;

    public static ScanSmartConnFragment getInstance() {
        return new ScanSmartConnFragment();
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_scan_smart_conn;
    }

    @Override
    protected void initView(View rootView) {
        previewView = rootView.findViewById(R.id.previewView);
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            startCamera();
        } else if (!isVisibleToUser) {
            stopCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    private void startCamera() {
        if (cameraScan != null || previewView == null || !getUserVisibleHint()
                || !EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
            return;
        }
        cameraScan = new DefaultCameraScan(this, previewView);
        cameraScan.setOnScanResultCallback(this).setVibrate(true).startCamera();
    }

    private void stopCamera() {
        if (cameraScan != null) {
            cameraScan.release();
            cameraScan = null;
        }
    }

    @Override
    public boolean onScanResultCallback(Result result) {
        String content = result.getText();
        if (StringUtils.isBlank(content) || businessServiceBind == null) {
            return true;
        }
        try {
            scanned = App.getInstance().getObjectMapper().readValue(content, LocalAddressData.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Toast.makeText(getContext(), "无法识别的二维码", Toast.LENGTH_SHORT).show();
            return true;
        }
        stopCamera();
        if (!switchToScanned(businessServiceBind.getRemoteConnectDevice())) {
            for (String address : scanned.getAddressList()) {
                businessServiceBind.addDeviceConnect(address, scanned.getPort(), future -> {
                });
            }
        }
        return true;
    }

    @Override
    protected void updateDevices(List<DeviceInfo> devices) {
        switchToScanned(devices);
    }

    /**
     * 扫到的设备已连接时切换为当前设备并关闭页面
     */
    private boolean switchToScanned(List<DeviceInfo> devices) {
        if (scanned == null) {
            return false;
        }
        for (DeviceInfo deviceInfo : devices) {
            if (deviceInfo.getDeviceId().equals(scanned.getDeviceId())) {
                scanned = null;
                businessServiceBind.switchConnectionDevice(deviceInfo);
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return true;
            }
        }
        return false;
    }
}
