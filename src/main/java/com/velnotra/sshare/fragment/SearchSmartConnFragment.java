/*
 * Lists the remote devices known to the bound business service and starts a sharing action on the
 * one the user taps. The list is read from businessServiceBind.getRemoteConnectDevice() when the
 * service binds and again 1.5 seconds after each pull-to-refresh. updateDevices passes it through
 * getDeviceList, which keeps only devices whose abilities suit sourcePath. A tap hands the chosen
 * device to selectDevice, which makes it the service's current device and then, by sourcePath,
 * closes the host activity, asks for screen-capture consent and a cast dialog, or shows a confirm
 * dialog for document mirroring or file transfer. setSourcePath should be called before devices
 * are shown, because any value other than the four known strings yields an empty list.
 */
package com.velnotra.sshare.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.my.HelpDocumentsActivity;
import com.velnotra.sshare.adapter.SearchDeviceInfoAdapter;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.type.AbilityType;
import com.velnotra.sshare.data.type.NetworkStatus;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.utils.NetUtils;
import com.velnotra.sshare.utils.NetWorkUtil;
import com.velnotra.sshare.widget.ScreenShareDialog;
import com.velnotra.sshare.widget.ShareDocumentDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class SearchSmartConnFragment extends BusinessFragment {
    private static final String TAG = "SearchSmartConn";
    private XRecyclerView xrecy_list;
    private SearchDeviceInfoAdapter mAdapter;
    /**
     * Loading frames shown in the list header while a search runs. onRefresh starts them looping,
     * and updateDevices stops them and rewinds to the first frame so the next start begins
     * cleanly.
     */
    private AnimationDrawable animationDrawable;
    private InetAddress address;
    private TextView tv_wifi_info;
    private ImageView av_locading_view;
    /**
     * Request code for the screen-capture consent intent; onActivityResult ignores results that
     * carry any other code.
     */
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 1;
    /**
     * Holds one of CHANGE_LINK, LOCAL_SMART_CONN, SMART_SHARE_DOCUMENTS or APP_SMART_CONN. It
     * picks both the ability filter in getDeviceList and the branch taken in selectDevice; null or
     * any other value matches neither.
     */
    private String sourcePath;
    private TextView tv_help;
    private RelativeLayout rl_help_tips;
    private LinearLayout ll_help_contect_tips;
    private LinearLayout ll_devices_list;
    private LinearLayout ll_no_wifi_state;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initView(View rootView) {
        Point outPoint = new Point();
        Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getRealSize(outPoint);
        ll_no_wifi_state = rootView.findViewById(R.id.ll_no_wifi_state);
        TextView tv_setting_wifi = rootView.findViewById(R.id.tv_setting_wifi);
        ll_devices_list = rootView.findViewById(R.id.ll_devices_list);
        xrecy_list = rootView.findViewById(R.id.xrecy_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        xrecy_list.setLayoutManager(layoutManager);
        xrecy_list.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        xrecy_list.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        xrecy_list.setArrowImageView(R.mipmap.iconfont_downgrey);
        xrecy_list.getDefaultRefreshHeaderView().setVisibility(View.GONE);
        mAdapter = new SearchDeviceInfoAdapter(getContext());

        xrecy_list.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);

        //添加头部和尾部
        View header = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_header, (ViewGroup) rootView.findViewById(android.R.id.content), false);
        final TextView tv_address_name = header.findViewById(R.id.tv_address_name);
        tv_wifi_info = header.findViewById(R.id.tv_wifi_info);
        av_locading_view = header.findViewById(R.id.av_locading_view);
        tv_wifi_info.setVisibility(View.GONE);
        av_locading_view.setVisibility(View.VISIBLE);
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_drawable);
        av_locading_view.setImageDrawable(animationDrawable);
        xrecy_list.addHeaderView(header);
        //底部尾部提示
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_footer, (ViewGroup) rootView.findViewById(android.R.id.content), false);
        TextView tv_hideview_tips = footer.findViewById(R.id.tv_hideview_tips);
        tv_help = footer.findViewById(R.id.tv_help);
        rl_help_tips = footer.findViewById(R.id.rl_help_tips);
        ll_help_contect_tips = footer.findViewById(R.id.ll_help_contect_tips);
        // Both the help link and the footer hint open the same help screen.
        tv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), HelpDocumentsActivity.class));
            }
        });
        tv_hideview_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), HelpDocumentsActivity.class));
            }
        });
        TextView tip_one = footer.findViewById(R.id.tip_one);
        SpannableString span = new SpannableString("1.请在投屏接收端设备上安装并打开莲偶智联");
        // Span offsets are character indices with an exclusive end. This string is 21 characters
        // long, so 12 to 21 colours its last nine characters blue.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#1677FF")), 12,
                21, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tip_one.setText(span);
        TextView tip_two = footer.findViewById(R.id.tip_two);
        SpannableString span2 = new SpannableString("2.请确认投屏双端在同一个Wi-Fi网络下");
        // Here 10 to 20 colours ten characters and leaves the final character of the 21-character
        // string plain.
        span2.setSpan(new ForegroundColorSpan(Color.parseColor("#1677FF")), 10,
                20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tip_two.setText(span2);
        TextView tip_three = footer.findViewById(R.id.tip_three);
        SpannableString span3 = new SpannableString("3.可以尝试重启双端投屏软件，再重新搜索投屏");
        // Here 6 to 14 colours eight characters and stops just before the full-width comma at
        // index 14.
        span3.setSpan(new ForegroundColorSpan(Color.parseColor("#1677FF")), 6,
                14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tip_three.setText(span3);
        xrecy_list.setFootView(footer, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {
            }
        });

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        xrecy_list.setLimitNumberToCallLoadMore(2);

        xrecy_list.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                tv_wifi_info.setVisibility(View.GONE);
                av_locading_view.setVisibility(View.VISIBLE);
                animationDrawable.setOneShot(false);
                animationDrawable.start();
                if (xrecy_list != null) {
                    xrecy_list.refreshComplete();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<DeviceInfo> remoteConnectDevice = businessServiceBind.getRemoteConnectDevice();
                        updateDevices(remoteConnectDevice);
                    }
                }, 1500);
            }

            @Override
            public void onLoadMore() {
                Log.e("aaaaa", "call onLoadMore");
            }
        });
        mAdapter.setListener(new SearchDeviceInfoAdapter.OnRecyclerViewClickListener() {

            @Override
            public void onRecycleItemClick(SearchDeviceInfoAdapter.ViewHolder vh, int position) {
                List<DeviceInfo> deviceList = getDeviceList(businessServiceBind.getRemoteConnectDevice());
                selectDevice(deviceList.get(position));
            }
        });
        xrecy_list.setAdapter(mAdapter);


        // With no network the label keeps its layout text. If getAPNType returns 0, the label
        // shows Wi-Fi as not connected. With Wi-Fi enabled it shows the network name, or a
        // tap-to-fetch prompt when the SSID contains "unknown ssid". With Wi-Fi disabled it shows
        // a wired connection.
        NetworkStatus connectionType = NetUtils.getNetworkStatus(getActivity());
        if (connectionType != NetworkStatus.NETWORK_NONE) {
            if (NetUtils.getAPNType(getActivity()) == 0) {
                tv_address_name.setText("Wi-Fi：未连接");
            } else {
                if (NetUtils.isWifiEnabled(App.getContext())) {
                    tv_address_name.setText("Wi-Fi：" + NetWorkUtil.getWifiName(getActivity()));
                    String ssid = NetWorkUtil.getWIFISSID(getActivity());
                    if (ssid.contains("unknown ssid")) {
                        tv_address_name.setText("Wi-Fi：" + "点击获取网络名称");
                    }
                } else {
                    tv_address_name.setText("Wi-Fi：" + "有线连接");
                }
            }
        }

        // The label's tap opens location settings, which pairs with the tap-to-fetch prompt above.
        // If no activity can handle that intent, a toast says the device lacks location service
        // instead.
        tv_address_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "该设备不支持位置服务", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The link in the no-network panel opens system Wi-Fi settings directly, without first
        // checking that an activity resolves the intent.
        tv_setting_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent wifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifi);
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_search_smart_conn;
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkStatus connectionType = NetUtils.getNetworkStatus(Objects.requireNonNull(getContext()));
        if (connectionType != NetworkStatus.NETWORK_NONE) {
            ll_devices_list.setVisibility(View.VISIBLE);
            ll_no_wifi_state.setVisibility(View.GONE);
        } else {
            ll_devices_list.setVisibility(View.GONE);
            ll_no_wifi_state.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns a new fragment whose sourcePath is still null; the caller must set it with
     * setSourcePath.
     */
    public static SearchSmartConnFragment getInstance() {
        return new SearchSmartConnFragment();
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "MainActivity destroy");
        if (xrecy_list != null) {
            xrecy_list.destroy();
            xrecy_list = null;
        }
    }

    /**
     * A tapped device, or one connected from the scan tab, becomes the current device; sourcePath
     * then decides what follows.
     */
    public void selectDevice(DeviceInfo deviceInfo) {
        // The switch happens before any branch runs, so cancelling a later dialog still leaves the
        // service pointing at the new device.
        businessServiceBind.switchConnectionDevice(deviceInfo);
        if ("CHANGE_LINK".equals(sourcePath)) {
            // For CHANGE_LINK the switch itself is the whole action, so the host activity is
            // closed if the fragment is still attached.
            Optional.ofNullable(getActivity()).ifPresent(Activity::finish);
        } else if ("LOCAL_SMART_CONN".equals(sourcePath)) {
            // Capture consent is asked only once. If the service already holds the projection
            // result data, the cast dialog opens directly; otherwise the system prompt runs first
            // and onActivityResult opens the dialog.
            if (businessServiceBind.isMediaProjectionPermissionResultData()) {
                requestScreencastDialog();
            } else {
                startScreenCapture();
            }
        } else if ("SMART_SHARE_DOCUMENTS".equals(sourcePath)) {
            // Only the confirm button sends a request to the service. The cancel callback is
            // empty, so declining leaves the device switched but starts nothing.
            final ShareDocumentDialog shareDocumentDialog = new ShareDocumentDialog(getContext());
            shareDocumentDialog.setmClickSureCallBack(new ShareDocumentDialog.clickSureCallBack() {
                @Override
                public void onSureClick() {
                    businessServiceBind.requestSubmitDocuments();
                    shareDocumentDialog.cancel();
                }

                @Override
                public void onCancelClick() {
                }
            });
            shareDocumentDialog.setTitleText(String.format("是否向%s发起投屏申请？", deviceInfo.getDeviceName()));
            shareDocumentDialog.show();
        } else if ("APP_SMART_CONN".equals(sourcePath)) {
            final ShareDocumentDialog shareDocumentDialog = new ShareDocumentDialog(getContext());
            shareDocumentDialog.setmClickSureCallBack(new ShareDocumentDialog.clickSureCallBack() {
                @Override
                public void onSureClick() {
                    businessServiceBind.requestTransferFiles();
                    shareDocumentDialog.cancel();
                }

                @Override
                public void onCancelClick() {
                }
            });
            shareDocumentDialog.setTitleText(String.format("是否要传输文件给%s？", deviceInfo.getDeviceName()));
            shareDocumentDialog.show();
        }
    }

    private void startScreenCapture() {
        // Builds the system consent intent for screen capture; its outcome comes back to
        // onActivityResult under CAPTURE_PERMISSION_REQUEST_CODE.
        final Intent intent = ((MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        startActivityForResult(intent, CAPTURE_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode===" + requestCode + "==resultCode==" + resultCode);
        // The result data is stored only when the user grants consent and the SDK is above P, that
        // is API 29 or later. On older versions a toast reports the system is too old and nothing
        // is stored, so the next tap asks for consent again.
        if (requestCode == CAPTURE_PERMISSION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    businessServiceBind.addMediaProjectionPermissionResultData(data);
                    requestScreencastDialog();
                } else {
                    Toast.makeText(getContext(), "系统版本过低，不支持投屏操作！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "您的手机投屏权限拒绝!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * For CHANGE_LINK a device stays if it has any one of the three abilities; each other source
     * requires its single ability. For example, a device with only FILE_TRANSFER appears under
     * CHANGE_LINK and APP_SMART_CONN but not under the other two. Any other sourcePath returns a
     * new empty list. devices must not be null.
     */
    public List<DeviceInfo> getDeviceList(List<DeviceInfo> devices) {
        if ("CHANGE_LINK".equals(sourcePath)) {//更换连接
            return devices.stream().filter(e ->
                    e.getAbility().contains(AbilityType.CAST_SCREEN_SERVER) || e.getAbility().contains(AbilityType.FILE_MIRRORING) || e.getAbility().contains(AbilityType.FILE_TRANSFER))
                    .collect(Collectors.toList());
        } else if ("LOCAL_SMART_CONN".equals(sourcePath)) {//本机智联
            return devices.stream().filter(e -> e.getAbility().contains(AbilityType.CAST_SCREEN_SERVER)).collect(Collectors.toList());
        } else if ("SMART_SHARE_DOCUMENTS".equals(sourcePath)) {//智联分享展示文档
            return devices.stream().filter(e -> e.getAbility().contains(AbilityType.FILE_MIRRORING)).collect(Collectors.toList());
        } else if ("APP_SMART_CONN".equals(sourcePath)) {//APP智联
            return devices.stream().filter(e -> e.getAbility().contains(AbilityType.FILE_TRANSFER)).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    @Override
    protected void updateDevices(List<DeviceInfo> devices) {
        // The animation is stopped only if it is running, then reset to frame 0 so the header does
        // not freeze mid-animation.
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
        List<DeviceInfo> deviceList = this.getDeviceList(devices);
        tv_wifi_info.setVisibility(View.VISIBLE);
        av_locading_view.setVisibility(View.GONE);
        mAdapter.setDataList(deviceList);
        // The empty state follows the filtered list, so devices that all lack the ability of the
        // sourcePath show the help tips too.
        if (deviceList.isEmpty()) {
            tv_wifi_info.setText("未搜到可投屏设备？下拉重新搜索");
            tv_help.setVisibility(View.GONE);
            rl_help_tips.setVisibility(View.VISIBLE);
            ll_help_contect_tips.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } else {
            tv_wifi_info.setText("下拉可重新搜索");
            tv_help.setVisibility(View.VISIBLE);
            rl_help_tips.setVisibility(View.GONE);
            ll_help_contect_tips.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind businessServiceBind) {
        super.businessServiceBindSuccess(businessServiceBind);
        updateDevices(businessServiceBind.getRemoteConnectDevice());
    }

    private void requestScreencastDialog() {
        // Does nothing when the service has no current device. Otherwise the dialog's confirm
        // button passes the user's sound choice to requestScreencast and then closes the dialog.
        businessServiceBind.getCurrentConnectionDeviceInfoOpt().ifPresent(deviceInfo -> {
            ScreenShareDialog screenShareDialog = new ScreenShareDialog(getContext());
            screenShareDialog.setmClickSureCallBack(new ScreenShareDialog.clickSureCallBack() {
                @Override
                public void onSureClick(boolean isSupportSound) {
                    businessServiceBind.requestScreencast(isSupportSound);
                    screenShareDialog.cancel();
                }

                @Override
                public void onCancelClick() {
                }
            });
            screenShareDialog.setTitleText(String.format("是否向%s发起投屏申请？", deviceInfo.getDeviceName()));
            screenShareDialog.show();
        });
    }
}
