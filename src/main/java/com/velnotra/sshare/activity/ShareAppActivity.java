/*
 * Shows a QR code for a fixed web address, drawn with the app logo decoded from a mipmap resource,
 * and closes when the back row is tapped.
 */
package com.velnotra.sshare.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnotra.sshare.R;
import com.velnotra.sshare.utils.CreateQRBitmp;

public class ShareAppActivity extends BaseActivity {

    public String TAG = "ShareAppActivity";
    @Override
    public void initView() {
        LinearLayout ll_back_main = findViewById(R.id.ll_back_main);
        ll_back_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView iv_share_app_pic = findViewById(R.id.iv_share_app_pic);
        String url = "https://www.appmaker.example/";
        // The bitmap is built once in initView from the address and the decoded logo; the two
        // numbers are passed to CreateQRBitmp unchanged.
        Bitmap qrBitmap = CreateQRBitmp.createQRCodeBitmap(url,
                BitmapFactory.decodeResource(getResources(),R.mipmap.app_logo_img),
                256,64);
        iv_share_app_pic.setImageBitmap(qrBitmap);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_app;
    }

    @Override
    protected void initData() {

    }
}
