/*
 * Shows a list of help topics and opens each one in WebviewVideoActivity. initView sets a click
 * listener on each of the eight rows, help_info_1 to help_info_8. Each listener builds a fresh
 * Intent that carries a page address as a string extra under the key WEB_URL, then starts the
 * activity. The screen holds no state beyond its views.
 */
package com.velnotra.sshare.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BaseActivity;
import com.velnotra.sshare.activity.WebviewVideoActivity;

/**
 * 帮助文档  您可参考以下几篇指南或视频文章掌握使用方法。
 */
public class HelpDocumentsActivity extends BaseActivity {

    public String TAG = "HelpDocumentsActivity";

    private LinearLayout ll_back_main;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_document;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initView() {

        // The back row just finishes this activity, returning to the screen that started it.
        ll_back_main = findViewById(R.id.ll_back_main);
        ll_back_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first row opens the page on installing on a PC. Every row repeats the same three
        // steps, so adding a topic means a new view id in activity_help_document plus a listener
        // like this one with its own address.
        findViewById(R.id.help_info_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpDocumentsActivity.this,WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.vendor-docs.example/api/smartlink/how_install_on_pc");
                startActivity(intent);
            }
        });
        // Rows two, three and four all pass the same address, so they open the same page about use
        // on Android.
        findViewById(R.id.help_info_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpDocumentsActivity.this,WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.vendor-docs.example/api/smartlink/using_on_android");
                startActivity(intent);
            }
        });


        findViewById(R.id.help_info_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpDocumentsActivity.this,WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.vendor-docs.example/api/smartlink/using_on_android");
                startActivity(intent);
            }
        });
        findViewById(R.id.help_info_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpDocumentsActivity.this,WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.vendor-docs.example/api/smartlink/using_on_android");
                startActivity(intent);
            }
        });
        // Row five opens a page about a Wi-Fi error.
        findViewById(R.id.help_info_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpDocumentsActivity.this,WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.vendor-docs.example/api/smartlink/a2pc_wifi_error");
                startActivity(intent);
            }
        });
        // Row six opens a page about reverse control.
        findViewById(R.id.help_info_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpDocumentsActivity.this,WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.vendor-docs.example/api/smartlink/revert_control");
                startActivity(intent);
            }
        });
        // Row seven opens a page about audio and video tuning.
        findViewById(R.id.help_info_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpDocumentsActivity.this,WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.vendor-docs.example/api/smartlink/av_tuning");
                startActivity(intent);
            }
        });
        // Row eight opens a page about keeping the PC and the phone on the same Wi-Fi network.
        findViewById(R.id.help_info_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpDocumentsActivity.this,WebviewVideoActivity.class);
                intent.putExtra("WEB_URL","https://www.vendor-docs.example/api/smartlink/pc_phone_same_wifi");
                startActivity(intent);
            }
        });

    }
}
