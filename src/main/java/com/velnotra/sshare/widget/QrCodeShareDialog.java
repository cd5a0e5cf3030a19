/*
 * Shows a QR code that encodes this device's id, its access point address and a port, and fills in
 * a label describing the current network link. The constructor collects the address data right
 * away. onCreate then serializes that data to JSON with the application-wide ObjectMapper and
 * draws it as a QR bitmap with the app logo passed in. The close icon only forwards to
 * QrCodeShareCallBack and never dismisses the dialog, so the owner of the callback decides when it
 * closes.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnotra.sshare.R;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.application.GeneralMethod;
import com.velnotra.sshare.data.LocalAddressData;
import com.velnotra.sshare.data.type.NetworkStatus;
import com.velnotra.sshare.utils.CreateQRBitmp;
import com.velnotra.sshare.utils.NetUtils;
import com.velnotra.sshare.utils.NetWorkUtil;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 二维码分享消息提示类
 */
public class QrCodeShareDialog extends Dialog {

    private static final String TAG = "QrCodeShareDialog";

    private Context mContext;

    private AppCompatActivity activity;

    /**二维码对应图片相关信息*/
    private InetAddress localAddress;
    /**
     * The payload the QR code carries once serialized: the device id from the content resolver, a
     * one-element address list and the port.
     */
    private LocalAddressData localAddressData;
    private Integer port;

    private TextView tv_current_wifi_info;

    private QrCodeShareCallBack mQrCodeShareCallBack;

    public void setmQrCodeShareCallBack(QrCodeShareCallBack mQrCodeShareCallBack) {
        this.mQrCodeShareCallBack = mQrCodeShareCallBack;
    }

    /**
     * The activity is kept for the UI-thread post and the Wi-Fi name lookups in loadNetInfo; the
     * port is copied into localAddressData.
     */
    public QrCodeShareDialog(Context context, AppCompatActivity activity,Integer port) {
        super(context, R.style.DialogScaleStyle);
        this.mContext = context;
        this.activity = activity;
        this.port = port;
        //获取二维码数据
        localAddress = NetUtils.getAPLocalIp();
        localAddressData = new LocalAddressData();
        localAddressData.setDeviceId(GeneralMethod.getDeviceId(mContext.getContentResolver()));
        // The list always holds exactly this one address. A null from getAPLocalIp would throw
        // NullPointerException here, before the dialog is ever shown.
        localAddressData.setAddressList(Collections.singletonList(localAddress.getHostAddress()));
        localAddressData.setPort(port);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qrcode_show);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        ImageView iv_close = findViewById(R.id.iv_close);
        LinearLayout ll_show_code = findViewById(R.id.ll_show_code);
        ImageView iv_code_img = findViewById(R.id.iv_code_img);
        tv_current_wifi_info = findViewById(R.id.tv_current_wifi_info);
        ObjectMapper mapper = App.getInstance().getObjectMapper();
        String codeStr = "";
        try {
            // The exception is swallowed, so codeStr keeps its initial value and the QR image is
            // still drawn.
            codeStr = mapper.writeValueAsString(localAddressData);
        } catch (JsonProcessingException e) {
        }
        iv_code_img.setImageBitmap(CreateQRBitmp.createQRCodeBitmap(codeStr,
                BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.app_logo_img), 400, 55));
        //取消事件
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open after this tap unless the callback itself dismisses it.
                if (mQrCodeShareCallBack != null) {
                    mQrCodeShareCallBack.onCloseUI();
                }
            }
        });
        loadNetInfo();
    }

    /**
     * Fills in the Wi-Fi label. When getNetworkStatus reports NETWORK_NONE the label is left as
     * the layout sets it.
     */
    private void loadNetInfo(){
        // There are four outcomes: no network leaves the label as it is, APN type 0 shows "未连接",
        // Wi-Fi enabled shows the SSID, and anything else is labelled as a wired link.
        boolean isNetConnect = NetUtils.getNetworkStatus(mContext) != NetworkStatus.NETWORK_NONE;
        if(isNetConnect){
            if(NetUtils.getAPNType(mContext) == 0){
                tv_current_wifi_info.setText("Wi-Fi：未连接");
            }else if (NetUtils.isWifiEnabled(App.getContext())){
                // Any literal "<unknown ssid>" text is removed, so when that placeholder comes
                // back the label shows only the prefix.
                String name = NetWorkUtil.getWifiName(activity).replace("<unknown ssid>", "");
                tv_current_wifi_info.setText("Wi-Fi：" + name);
                NetWorkUtil.getWIFISSID(activity);
                // Re-reads the Wi-Fi name once, 3000 ms later, in case it was not yet known on the
                // first read. java.util.Timer runs its task on its own background thread, so the
                // TextView update is posted back through runOnUiThread.
                TimerTask task  = new TimerTask(){
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                String name = NetWorkUtil.getWifiName(activity).replace("<unknown ssid>", "");
                                tv_current_wifi_info.setText("Wi-Fi：" + name);
                                NetWorkUtil.getWIFISSID(activity);
                            }
                        });
                    }
                };
                Timer timer  = new Timer();
                timer.schedule(task, 3000);
            }else {
                tv_current_wifi_info.setText("Wi-Fi：有线连接");
            }
        }
    }

    //取消回调
    public interface QrCodeShareCallBack {
        void onCloseUI();
    }

}
