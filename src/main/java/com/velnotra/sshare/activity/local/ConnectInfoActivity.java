/*
 * Shows the screen used while this device is casting to a remote peer: the peer's IP and name,
 * plus buttons to toggle audio sending, pause the share, end casting and open settings. Once the
 * business service binds and the status is CASTING, it opens a floating EasyWindow bar with the
 * same controls and a counter-control toggle, or first asks for overlay permission, which onResume
 * picks up when the user returns. Labels on both the activity and the bar are driven by shared App
 * state (isSendAudio, isShareVideoPause), and the bar's TextViews stay null until showGlobalWindow
 * runs, so each update method checks for them. One handler polls Wi-Fi RSSI for the bar's signal
 * icon, and another folds the expanded bar after three seconds without a tap.
 */
package com.velnotra.sshare.activity.local;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.window.EasyWindow;
import com.velnotra.sshare.R;
import com.velnotra.sshare.SmartConnectMainActivity;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.activity.my.SettingsActivity;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.type.CounterControlStatus;
import com.velnotra.sshare.data.type.CurrentBusinessStatusType;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.utils.ViewManager;
import com.velnotra.sshare.widget.CustomNoTitleDialog;
import com.velnotra.sshare.widget.FloatWindowManager;

import java.util.Optional;

public class ConnectInfoActivity extends BusinessActivity {


    private static final String TAG = "ConnectInfoActivity";

    /**
     * Passed to startActivityForResult in reconfirmDialog and matched again in onActivityResult,
     * so both sites must use this constant.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 126;

    /**
     * Flipped by taps on rl_ll_tips or ll_1, but updateGlobalWindow decides what to do from ll_1's
     * visibility, not from this flag.
     */
    public boolean is_SHow = true;

    private ViewManager viewManager;

    /**
     * Holds only the most recent dialog built by reconfirmDialog, so cancelXToast can dismiss it;
     * each new confirmation replaces the reference.
     */
    private CustomNoTitleDialog customNoTitleDialog;

    private TextView tv_change_audio;

    private TextView tv_stop_share;

    private TextView tv_local_device_name;

    private TextView tv_local_device_ip;






    /**
     * All three isRequest…Dialog hooks return false, opting this screen out of whatever the base
     * class gates on them.
     */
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

    /**
     * Called with the bound service; fills the peer labels, then either builds the floating bar or
     * leaves for the main screen. onResume calls it again after overlay permission is granted.
     */
    @Override
    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind businessServiceBind) {
        Optional<DeviceInfo> deviceInfoOpt = businessServiceBind.getCurrentConnectionDeviceInfoOpt();
        // Both default to empty strings, so without a current device the labels show their prefix
        // followed by nothing.
        String hostAddress = "",deviceName = "";
        if (deviceInfoOpt.isPresent()){
            DeviceInfo deviceInfo = deviceInfoOpt.get();
            hostAddress = deviceInfo.getHostAddress();
            deviceName = deviceInfo.getDeviceName();
        }
        tv_local_device_ip.setText(String.format("对方网络IP：%s",hostAddress));
        tv_local_device_name.setText(String.format("对方设备名称：%s",deviceName));
        if (businessServiceBind.getCurrentBusinessStatusData().getCurrentBusinessStatusType() == CurrentBusinessStatusType.CASTING){
            // Without overlay permission the floating window cannot be drawn. The user is sent to
            // grant it instead; onResume refreshes the widgets once it is granted.
            boolean overlayPermission = FloatWindowManager.getInstance().checkPermission(this);
            if (overlayPermission){
                showGlobalWindow(getApplication());
                // These updates run after showGlobalWindow because they write into the overlay's
                // TextViews, which are only looked up there.
                updateShareVideoPause();
                updateSendAudio();
                updateCounterControlStatus();
                if (viewManager != null) {
                    viewManager.showFloatBall();
                }
            }else {
                FloatWindowManager.getInstance().applyPermission(this);
            }
        }else {
            startActivity(new Intent(this, SmartConnectMainActivity.class));
            finish();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_info;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initView() {
        // Kept for the float ball shown in businessServiceBindSuccess; the activity's
        // WindowManager is passed along with the application.
        viewManager = ViewManager.getInstance(getApplication(), getWindowManager());
        tv_change_audio = findViewById(R.id.tv_change_audio);
        tv_stop_share = findViewById(R.id.tv_stop_share);
        tv_local_device_name = findViewById(R.id.tv_local_device_name);
        tv_local_device_ip = findViewById(R.id.tv_local_device_ip);
        TextView gotoSettingView = findViewById(R.id.tv_goto_setting);
        TextView closeShareView = findViewById(R.id.tv_close_share);

        // Reads the current audio state from App, asks the service to flip it, then redraws both
        // buttons; businessServiceBind must already be bound when the user taps.
        tv_change_audio.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance().isSendAudio()){
                    businessServiceBind.closeSendAudio();
                }else {
                    businessServiceBind.openSendAudio();
                }
                updateSendAudio();
            }
        });

        tv_stop_share.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause flag is a static on App, shared with the bar's pause button, so both
                // buttons always show the same state.
                App.isShareVideoPause = !App.isShareVideoPause;
                updateShareVideoPause();
            }
        });

        closeShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCasting();
            }
        });

        gotoSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConnectInfoActivity.this, SettingsActivity.class));
            }
        });

        // The first signal poll runs three seconds after setup; the runnable then reschedules
        // itself every two seconds until onDestroy removes it.
        mSignalStrengthHandlerTimer.postDelayed(mSignalStrengthRunnableTimer, 3000);
    }


    /**
     * Nothing happens until the user confirms: the confirm path shows a thank-you toast, ends
     * casting in the service, finishes and tears down the bar and dialog. The cancel path does
     * nothing.
     */
    private void endCasting() {
        reconfirmDialog("是否要断开投屏？","确定","取消",() -> {
            Toast.makeText(getApplication(), "本次投屏结束，感谢使用", Toast.LENGTH_SHORT).show();
            businessServiceBind.endCasting();
            finish();
            cancelXToast();
        },() -> {

        });
    }



    /**
     * Writes the same text and icon to the activity button and, when the bar exists, to its copy.
     * setBounds is required because setCompoundDrawables draws a drawable at its own bounds, which
     * are empty until set.
     */
    private void updateSendAudio() {
        if (App.getInstance().isSendAudio()){
            tv_change_audio.setText("声音:关");
            Drawable drawable = getResources().getDrawable(R.mipmap.share_audio_close_three);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_change_audio.setCompoundDrawables(null,drawable,null,null);
            if (tv_xtoast_change_audio!=null){
                tv_xtoast_change_audio.setText("声音:关");
                Drawable drawable1 = getResources().getDrawable(R.mipmap.share_audio_close_three);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tv_xtoast_change_audio.setCompoundDrawables(null,drawable1,null,null);
            }
        }else {
            tv_change_audio.setText("声音:开");
            Drawable drawable = getResources().getDrawable(R.mipmap.xtoast_audio_img_three);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_change_audio.setCompoundDrawables(null,drawable,null,null);
            if (tv_xtoast_change_audio!=null){
                tv_xtoast_change_audio.setText("声音:开");
                Drawable drawable1 = getResources().getDrawable(R.mipmap.xtoast_audio_img_three);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tv_xtoast_change_audio.setCompoundDrawables(null,drawable1,null,null);
            }
        }

    }

    /**
     * Same pattern as updateSendAudio: paused shows the resume text and start icon, and running
     * shows the pause text and icon, on both buttons.
     */
    private void updateShareVideoPause() {
        if (App.isShareVideoPause){
            tv_stop_share.setText("继续投屏");
            Drawable drawable = getResources().getDrawable(R.mipmap.share_start_img_two);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_stop_share.setCompoundDrawables(null,drawable,null,null);
            if (tv_xtoast_pause_share!=null){
                tv_xtoast_pause_share.setText("继续投屏");
                Drawable drawable1 = getResources().getDrawable(R.mipmap.share_start_img_two);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tv_xtoast_pause_share.setCompoundDrawables(null,drawable1,null,null);
            }
        }else {
            tv_stop_share.setText("投屏悬停");
            Drawable drawable = getResources().getDrawable(R.mipmap.share_pause_img_two);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_stop_share.setCompoundDrawables(null,drawable,null,null);
            if (tv_xtoast_pause_share!=null){
                tv_xtoast_pause_share.setText("投屏悬停");
                Drawable drawable1 = getResources().getDrawable(R.mipmap.share_pause_img_two);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tv_xtoast_pause_share.setCompoundDrawables(null,drawable1,null,null);
            }
        }
    }

    @Override
    public void onCounterControlStatusUpdate(CounterControlStatus counterControlStatus) {
        super.onCounterControlStatusUpdate(counterControlStatus);
    }

    /**
     * The no-toast variant, used when labels are refreshed from state rather than from a user tap.
     */
    @Override
    public void updateCounterControlStatus() {
        updateCounterControlStatus(false);
    }

    public void updateCounterControlStatus(boolean toast) {
        // Without the overlay there is no button to label (and no button that asks for a toast).
        if (tv_xtoast_fankong == null) {
            return;
        }
        // Counts as active only when counter control is granted and isMyAccessibility also holds;
        // if either is false, the label takes the other branch.
        boolean counterControlActive = businessServiceBind.isCounterControl() && businessServiceBind.isMyAccessibility();
        Optional<DeviceInfo> deviceInfoOpt = businessServiceBind.getCurrentConnectionDeviceInfoOpt();
        // An absent device yields an empty name, so the toast below still formats.
        String deviceName = deviceInfoOpt.map(DeviceInfo::getDeviceName).orElse("");
        if (counterControlActive){
            tv_xtoast_fankong.setText("允许反控:关");
            Drawable drawable = getResources().getDrawable(R.mipmap.control_img_uncheck_one);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_xtoast_fankong.setCompoundDrawables(null,drawable,null,null);
        }else {
            tv_xtoast_fankong.setText("允许反控:开");
            Drawable drawable = getResources().getDrawable(R.mipmap.control_img_check_one);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_xtoast_fankong.setCompoundDrawables(null,drawable,null,null);
        }
        if (toast) {
            // The toast wording follows isCounterControl alone, not the accessibility check used
            // for the label.
            Toast.makeText(this, businessServiceBind.isCounterControl() ? String.format("已授权%s反控权限", deviceName) : String.format("已取消%s反控权限", deviceName), Toast.LENGTH_SHORT).show();
        }
    }

    private TextView tv_xtoast_change_audio;
    private TextView tv_xtoast_fankong;
    private TextView tv_xtoast_pause_share;

    /**
     * References into the floating bar, set in showGlobalWindow after show(); before that they are
     * null.
     */
    private LinearLayout ll_main,ll_1,rl_ll_tips;

    /**
     * Posts the fold runnable; created with the activity, on the thread that constructs it.
     */
    Handler handler = new Handler();

    private ImageView iv_signal_strength;


    /**
     * Closes every existing EasyWindow first, so repeated calls from businessServiceBindSuccess do
     * not stack bars. Without overlay permission it returns with the bar's views still null. Each
     * control's handler ends with pauseFold, which restarts the three-second fold timer so the bar
     * stays open while in use.
     */
    public void showGlobalWindow(Application application){
        EasyWindow.cancelAll();
        //判断是否获取权限
        if (!Settings.canDrawOverlays(this)) {
            return;
        }

        EasyWindow<?> easyWindow = EasyWindow.with(application);
        easyWindow.setContentView(R.layout.window_phone1);
        easyWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Tapping either the tips strip or the expanded row toggles the bar between folded and
        // expanded.
        easyWindow.setOnClickListener(R.id.rl_ll_tips, (easyWindow1, view) -> {
            is_SHow = !is_SHow;
            updateGlobalWindow();
        });
        easyWindow.setOnClickListener(R.id.ll_1, (easyWindow1, view) -> {
            is_SHow = !is_SHow;
            updateGlobalWindow();
        });
        // endCasting only opens the confirmation dialog, so pauseFold keeps the bar open behind
        // it.
        easyWindow.setOnClickListener(R.id.tv_xtoast_close_share, (easyWindow1, view) -> {
            endCasting();
            pauseFold();
        });
        easyWindow.setOnClickListener(R.id.tv_xtoast_change_audio, (easyWindow1, view) -> {
            if (App.getInstance().isSendAudio()){
                businessServiceBind.closeSendAudio();
            }else {
                businessServiceBind.openSendAudio();
            }
            updateSendAudio();
            pauseFold();
        });

        easyWindow.setOnClickListener(R.id.tv_xtoast_fankong, (easyWindow1, view) -> {
            // Without the accessibility service the user is sent to enable it and nothing else
            // changes. Granting happens at once, while revoking goes through a service dialog
            // first; both refresh the label with a toast.
            if (!businessServiceBind.isMyAccessibility()){
                goAccessibility();
                return;
            }
            if (!businessServiceBind.isCounterControl()){
                businessServiceBind.allowCounterControl();
                updateCounterControlStatus(true);
            }else {
                businessServiceBind.showDialog("关闭允许反控，将取消对方操控本机的权限","确定", "取消", () -> {
                    businessServiceBind.rejectCounterAccusation();
                    updateCounterControlStatus(true);
                }, () -> {
                });
            }
            pauseFold();
        });

        easyWindow.setOnClickListener(R.id.tv_xtoast_pause_share, (easyWindow1, view) -> {
            App.isShareVideoPause = !App.isShareVideoPause;
            updateShareVideoPause();
            pauseFold();
        });

        // show() must come before the findViewById calls below, which look views up in the shown
        // window.
        easyWindow.show();

        rl_ll_tips = easyWindow.findViewById(R.id.rl_ll_tips);
        ll_1 = easyWindow.findViewById(R.id.ll_1);
        ll_main = easyWindow.findViewById(R.id.ll_main);
        iv_signal_strength = easyWindow.findViewById(R.id.iv_signal_strength);
        tv_xtoast_fankong = easyWindow.findViewById(R.id.tv_xtoast_fankong);
        tv_xtoast_pause_share = easyWindow.findViewById(R.id.tv_xtoast_pause_share);
        tv_xtoast_change_audio = easyWindow.findViewById(R.id.tv_xtoast_change_audio);
        // The first call after building sets the initial state: if the layout starts with ll_1
        // visible, the bar opens folded; otherwise it opens expanded and folds after three
        // seconds.
        updateGlobalWindow();

    }

    /**
     * Cancels any pending fold first, so a timer from an earlier expand cannot fire twice or
     * collapse a bar that was just reopened. Expanding shows ll_1, moves the rounded background to
     * ll_main and schedules a fold; folding reverses the backgrounds.
     */
    private void updateGlobalWindow(){
        cancelFold();
        if (ll_1.getVisibility()==View.VISIBLE){
            ll_1.setVisibility(View.GONE);
            ll_main.setBackgroundResource(R.color.transparent);
            rl_ll_tips.setBackgroundResource(R.drawable.xtoast_bg_radiu_10);
        }else {
            ll_1.setVisibility(View.VISIBLE);
            ll_main.setBackgroundResource(R.drawable.xtoast_bg_radiu);
            rl_ll_tips.setBackgroundResource(R.color.transparent);
            autoFold();
        }
    }
    private void autoFold(){
        handler.postDelayed(runnable,3000);
    }
    private void cancelFold(){
        handler.removeCallbacks(runnable);
    }
    /**
     * Removing before posting keeps at most one fold pending, so three seconds always count from
     * the last tap.
     */
    private void pauseFold(){
        handler.removeCallbacks(runnable);
        autoFold();
    }
    /**
     * Does the same as the fold branch of updateGlobalWindow, without touching is_SHow.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ll_1.setVisibility(View.GONE);
            ll_main.setBackgroundResource(R.color.transparent);
            rl_ll_tips.setBackgroundResource(R.drawable.xtoast_bg_radiu_10);
        }
    };


    Handler mSignalStrengthHandlerTimer = new Handler();
    Runnable mSignalStrengthRunnableTimer = new Runnable() {
        @Override
        public void run() {
            WifiManager wm = (WifiManager) ConnectInfoActivity.this.getSystemService(Context.WIFI_SERVICE);
            // Each RSSI band maps to an icon. For example, -60 and -75 both give two bars and -90
            // gives one. Readings exactly on -50, -70 or -80, at or below -100, or at 0 and above,
            // match no branch and leave the icon unchanged.
            int rssi = wm.getConnectionInfo().getRssi();
            if ((rssi > -50) && (rssi < 0)) {
                // iv_signal_strength is null until the bar is built, so early polls only
                // reschedule.
                if (iv_signal_strength!=null){
                    iv_signal_strength.setImageResource(R.mipmap.signal_strength_three);
                }
            } else if ((rssi > -70) && (rssi < -50)) {
                if (iv_signal_strength!=null){
                    iv_signal_strength.setImageResource(R.mipmap.signal_strength_two);
                }
            } else if ((rssi > -80) && (rssi < -70)) {
                if (iv_signal_strength!=null){
                    iv_signal_strength.setImageResource(R.mipmap.signal_strength_two);
                }
            } else if ((rssi > -100) && (rssi < -80)) {
                if (iv_signal_strength!=null) {
                    iv_signal_strength.setImageResource(R.mipmap.signal_strength_one);
                }
            }

            //每轮询一次，间隔是2*1000=2000
            mSignalStrengthHandlerTimer.postDelayed(this, 2000);
        }
    };




    /**
     * The dialog is built on the application context, so it must be shown as an overlay window. On
     * API 23 and above without permission, it opens the overlay settings page instead of showing,
     * and onActivityResult retries endCasting if permission was granted there.
     */
    private void reconfirmDialog(String text, String textSure, String textCancel, CustomNoTitleDialog.onSureOnclickListener onSureOnclickListener, CustomNoTitleDialog.onCancelOnclickListener onCancelOnclickListener) {
        customNoTitleDialog = new CustomNoTitleDialog(getApplicationContext());
        customNoTitleDialog.setMessage(text);
        customNoTitleDialog.setSureOnclickListener(textSure, onSureOnclickListener);
        customNoTitleDialog.setCancelOnclickListener(textCancel, onCancelOnclickListener);
        Window window = customNoTitleDialog.getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        if (window != null) {
            window.setAttributes(layoutParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_REQUEST_CODE);
            } else {
                // API 26 and above require TYPE_APPLICATION_OVERLAY for app overlays; older levels
                // use TYPE_SYSTEM_ALERT.
                window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                customNoTitleDialog.show();
            }
        } else {
            // Before API 23 overlays need no runtime permission.
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            customNoTitleDialog.show();
        }
    }



    @Override
    protected void updateAccessibilityService() {
        super.updateAccessibilityService();
        // A change in the accessibility service changes counterControlActive, so the bar's label
        // is redrawn.
        updateCounterControlStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the overlay permission page: the bar can be shown now.
        if (businessServiceBind != null && tv_xtoast_fankong == null && FloatWindowManager.getInstance().checkPermission(this)) {
            // Once the bar exists, tv_xtoast_fankong is non-null, so later resumes do not rebuild
            // it; replaying the bind callback also rewrites the peer labels.
            businessServiceBindSuccess(businessServiceBind);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling signal poll so it no longer runs against this destroyed
        // activity.
        mSignalStrengthHandlerTimer.removeCallbacks(mSignalStrengthRunnableTimer);
    }

    /**
     * With no business status left, every floating window, float ball and the dialog are closed
     * before the activity finishes.
     */
    @Override
    protected void currentBusinessStatusNone() {
        super.currentBusinessStatusNone();
        EasyWindow.cancelAll();
        ViewManager.hideAll();
        cancelXToast();
        finish();
    }

    /**
     * A change of remote device ends this screen; the base class handles the rest.
     */
    @Override
    protected void updateRemoteDevice() {
        super.updateRemoteDevice();
        cancelXToast();
        finish();
    }

    /**
     * Closes all EasyWindows, dismisses the last confirmation dialog if one was built, and drops
     * any pending fold so the runnable does not touch views of a closed bar.
     */
    private void cancelXToast(){
        EasyWindow.cancelAll();
        if(customNoTitleDialog!=null){
            customNoTitleDialog.dismiss();
        }
        cancelFold();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the overlay settings page opened by reconfirmDialog are handled; if
        // permission is now granted, the end-casting confirmation is offered again.
        if(OVERLAY_PERMISSION_REQUEST_CODE == requestCode){
            if(Settings.canDrawOverlays(getApplicationContext())){
                endCasting();
            }
        }

    }
}
