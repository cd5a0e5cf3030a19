/*
 * Full-screen QR scanner built on DefaultCameraScan over a PreviewView. initView wires the back
 * button and calls initUI, which starts the camera. onDestroy releases the camera before the
 * activity is torn down. Each decoded result goes to onScanResultCallback, whose return value is
 * isContinuousScan.
 */
package com.velnotra.sshare.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.camera.view.PreviewView;

import com.google.zxing.Result;
import com.king.zxing.CameraScan;
import com.king.zxing.DefaultCameraScan;
import com.king.zxing.ViewfinderView;
import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BaseActivity;

public class MyCaptureActivity extends BaseActivity implements CameraScan.OnScanResultCallback
{


    /**
     * CameraScan
     */
    private CameraScan mCameraScan;

    private PreviewView previewView;

    /**
     * 扫描区域View
     */
    private ViewfinderView viewfinderView;

    /**
     * 闪关灯控件
     */
    private View ivFlash;

    private boolean isContinuousScan;

    private Toast toast;

    @Override
    public void initView() {
        // Back returns RESULT_OK with an empty bundle, so the caller gets an OK result that
        // carries no scan data.
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        initUI();
    }

    protected int getLayoutId() {
        return R.layout.my_camera;
    }

    @Override
    protected void initData() {
    }

    private void initUI() {
        previewView = findViewById(R.id.previewView);
        viewfinderView = findViewById(R.id.viewfinderView);
        ivFlash = findViewById(R.id.ivFlash);
        // The flash control is hidden and is never made visible in this class.
        ivFlash.setVisibility(View.INVISIBLE);
        // Nothing in this class sets the flag to true, so results are never toasted and false is
        // always returned.
        isContinuousScan = false;
        mCameraScan = new DefaultCameraScan(this, previewView);
        mCameraScan.setOnScanResultCallback(this)
                   .setNeedAutoZoom(true)
                   .setNeedTouchZoom(true)
                   .setVibrate(true)
                   .startCamera();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the camera is freed while the activity still exists.
        mCameraScan.release();
        super.onDestroy();
    }


    @Override
    public boolean onScanResultCallback(Result result) {
        //检测连续扫描
        if (isContinuousScan) {
            showToast(result.getText());
        }
        // Returning false leaves the result to CameraScan's default handling instead of handling
        // it here.
        return isContinuousScan;
    }

    /**
     * Reuses a single Toast, so rapid results replace the shown text instead of queueing new
     * toasts.
     */
    private void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(this, text,Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(text);
        }
        toast.show();
    }
}
