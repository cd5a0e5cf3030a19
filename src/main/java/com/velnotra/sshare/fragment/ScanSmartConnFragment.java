/*
 * Runs a camera scanner only while the page is both resumed and the visible page. onResume or
 * setUserVisibleHint starts it, and a pause or hiding the page releases it. A decoded code goes
 * with the service binder to QrCodeConnect; if that takes it, the camera stops, and once the
 * device connects, connected passes it on to each SearchSmartConnFragment in the same fragment
 * manager.
 */
package com.velnotra.sshare.fragment;

import android.Manifest;
import android.view.View;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.king.zxing.CameraScan;
import com.king.zxing.DefaultCameraScan;
import com.velnotra.sshare.R;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.utils.QrCodeConnect;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 扫码智联：页面可见且有相机权限时扫描对方二维码，连接后按来源继续（同搜索页点选设备）
 */
public class ScanSmartConnFragment extends BusinessFragment implements CameraScan.OnScanResultCallback {

    private String sourcePath;
    private PreviewView previewView;
    private CameraScan cameraScan;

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
        // Any one of these makes start a no-op: a scanner already running, a view not yet
        // inflated, a hidden page, or no camera permission. Nothing here asks for permission, so
        // once it is granted the scanner starts on the next resume or visibility change.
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
        // Scanning goes on after a blank or unknown code; it stops while a scanned device is
        // being connected.
        if (businessServiceBind != null
                && QrCodeConnect.connect(getContext(), businessServiceBind, result.getText(), this::connected)) {
            stopCamera();
        }
        return true;
    }

    /**
     * 扫到的设备连接后，与在搜索页点选该设备一样按 sourcePath 继续
     */
    private void connected(DeviceInfo deviceInfo) {
        // Every SearchSmartConnFragment among the sibling fragments gets the device, so one must
        // sit in the same parent fragment manager for the scan to lead anywhere.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof SearchSmartConnFragment) {
                ((SearchSmartConnFragment) fragment).selectDevice(deviceInfo);
            }
        }
    }
}
