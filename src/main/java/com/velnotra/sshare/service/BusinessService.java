/*
 * Runs as a foreground Android service that keeps signaling connections to nearby devices, picks
 * one as the current peer, and drives screen casting, document casting, file transfer and remote
 * control with it. Peers found over mDNS are dialled through a TCP signaling client, while others
 * reach the local TCP signaling server. Both sides report through TcpBusinessListener, which
 * stores each channel in a channel-keyed map and turns incoming requests into pending
 * confirmations that the UI reads and answers through the binder. The status object, the
 * confirmation list and the control flags are shared by both paths, and each change to them is
 * announced on the EventBus. At most one media service exists: accepting a cast makes it a
 * receiving server, a peer's agreement makes it a capturing client, and each switch first releases
 * the previous one.
 */
package com.velnotra.sshare.service;

import android.app.Service;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.velnotra.media.decoder.MediaVideoDecoder;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.application.CastScreenConfig;
import com.velnotra.sshare.application.GeneralMethod;
import com.velnotra.sshare.data.AntiControlAuthority;
import com.velnotra.sshare.data.CancelDocumentScreenTransferFile;
import com.velnotra.sshare.data.CancelTransferFile;
import com.velnotra.sshare.data.CastingData;
import com.velnotra.sshare.data.CastingRequest;
import com.velnotra.sshare.data.CastingResponse;
import com.velnotra.sshare.data.ConnectionDeviceInfo;
import com.velnotra.sshare.data.CounterAccusationRequest;
import com.velnotra.sshare.data.CounterAccusationResponse;
import com.velnotra.sshare.data.CounterControl;
import com.velnotra.sshare.data.CurrentBusinessStatusData;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.DocumentScreenUpload;
import com.velnotra.sshare.data.KeyboardInfo;
import com.velnotra.sshare.data.KeyboardSignaling;
import com.velnotra.sshare.data.RequestConfirmDevice;
import com.velnotra.sshare.data.Resolution;
import com.velnotra.sshare.data.ScreencastFileClose;
import com.velnotra.sshare.data.ScreencastFileRequest;
import com.velnotra.sshare.data.ScreencastFileResponse;
import com.velnotra.sshare.data.TouchInfo;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.TransferFileClose;
import com.velnotra.sshare.data.TransferFileRequest;
import com.velnotra.sshare.data.TransferFileResponse;
import com.velnotra.sshare.data.UploadTransferFile;
import com.velnotra.sshare.data.VideoControl;
import com.velnotra.sshare.data.type.AbilityType;
import com.velnotra.sshare.data.type.CastingResponseType;
import com.velnotra.sshare.data.type.CastingType;
import com.velnotra.sshare.data.type.ConnectionType;
import com.velnotra.sshare.data.type.CounterControlStatus;
import com.velnotra.sshare.data.type.CounterControlType;
import com.velnotra.sshare.data.type.CurrentBusinessStatusType;
import com.velnotra.sshare.data.type.DeviceFindStatus;
import com.velnotra.sshare.data.type.DeviceOsType;
import com.velnotra.sshare.data.type.DeviceType;
import com.velnotra.sshare.data.type.KeyboardType;
import com.velnotra.sshare.data.type.MyAccessibilityServiceStatus;
import com.velnotra.sshare.data.type.RemoteDeviceCounterStatus;
import com.velnotra.sshare.data.type.RemoteDeviceInfoStatusType;
import com.velnotra.sshare.data.type.RequestConfirmStatus;
import com.velnotra.sshare.data.type.RequestConfirmType;
import com.velnotra.sshare.data.type.VideoControlType;
import com.velnotra.sshare.data.type.VideoResolutionType;
import com.velnotra.sshare.service.media.MediaService;
import com.velnotra.sshare.service.media.MediaServiceClient;
import com.velnotra.sshare.service.media.MediaServiceServer;
import com.velnotra.sshare.service.signaling.client.SignalingTcpClient;
import com.velnotra.sshare.service.signaling.server.SignalingTcpServer;
import com.velnotra.sshare.service.transfer.server.ServerTransferFilesHandler;
import com.velnotra.sshare.utils.ServiceNotificationManager;
import com.velnotra.sshare.utils.SettingUtils;
import com.velnotra.sshare.utils.SharePrefConstant;
import com.velnotra.sshare.utils.SharePrefManager;
import com.velnotra.sshare.video.SurfaceTextureHelper;
import com.velnotra.sshare.widget.CustomNoTitleDialog;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOutboundInvoker;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * {@link BusinessService}是与UI层，业务层，Service层的桥梁
 * <p>
 * 该类主要做以下几件事
 * <p>
 * 1.通过{@link BusinessService.BusinessServiceBind}向业务层提供操作方法
 * <p>
 * 2.维护来自{@link SignalingTcpClient}和{@link SignalingTcpServer}的连接，并通过{@link TcpBusinessListener}处理远程设备的信令
 * <p>
 * 3.管理媒体服务和mdns服务
 * <p>
 * {@link BusinessService#currentConnectionDeviceInfo} 表示当前的业务正在与该远程设备进行
 * <p>
 * {@link BusinessService#orientation} 表示设备的屏幕方向
 */
public class BusinessService extends Service {

    private static final String TAG = "BusinessService";
    //业务层连接
    private BusinessServiceBind businessServiceBind;
    //Media线程
    private MediaService mediaService;
    //监听来自远程设备的信令
    private BusinessListener businessListener;
    //无障碍服务
    private MyAccessibilityService myAccessibilityService;
    //与远程设备之间的连接
    private final Map<Channel, ConnectionDeviceInfo> connectionDeviceInfoMap = new HashMap<>();
    //投屏配置信息
    private CastScreenConfig castScreenConfig;
    //当前正在工作的远程设备
    private ConnectionDeviceInfo currentConnectionDeviceInfo;
    //信令服务
    private SignalingTcpServer signalingTcpServer;
    //mdns服务
    private NsdService nsdService;
    //待确认请求列表
    private final List<RequestConfirmDevice<?>> requestConfirmDeviceList = new ArrayList<>();
    //当前服务状态
    private CurrentBusinessStatusData currentBusinessStatusData = new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE);
    //屏幕尺寸
    private final Point point = new Point();
    //横竖屏状态
    public int orientation;
    //投屏对话框
    private CustomNoTitleDialog customNoTitleDialog;
    //屏幕分辨率
    private List<Resolution> resolutionList;
    /**
     * Screen-capture grant stored by the binder and handed to the capture in agreeCastScreen, so
     * it must be set before a peer agrees to our cast request;
     * isMediaProjectionPermissionResultData lets the UI check this first.
     */
    private Intent mMediaProjectionPermissionResultData;
    //是否允许对方控制我方设备
    private boolean counterControl = false;
    //是否正在控制对方设备
    private boolean remoteDeviceCounterControl = false;
    //是否已向对方发起控制请求，等待对方答复
    private boolean counterControlRequested = false;

    /**
     * Only delegates to the superclass and adds no behaviour of its own.
     */
    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        super.registerComponentCallbacks(callback);
    }

    /**
     * Only delegates to the superclass and adds no behaviour of its own.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate() {
        // Startup order matters: the service goes foreground first, the binder and listener exist
        // before the server is created, and mDNS registration waits in the bind listener until the
        // server's port is known. The orientation and real display size must be read before the
        // resolution list and cast config are built from them.
        super.onCreate();
        //设置服务前台化
        startForeground(ServiceNotificationManager.NOTIFICATION_FOREGROUND_ID, ServiceNotificationManager.getNotification(this));
        //创建与业务层沟通的桥梁
        this.businessServiceBind = new BusinessServiceBind();
        //创建监听来自远程设备的信令
        this.businessListener = new TcpBusinessListener();
        //创建信令服务
        createTcpSignalingServer().addListener((ChannelFutureListener) channelFuture -> {
            // The mDNS record advertises the port read back from the bound channel, so peers learn
            // the port the server really listens on.
            InetSocketAddress inetSocketAddress = (InetSocketAddress) channelFuture.channel().localAddress();
            //创建mdns服务
            nsdService = new NsdService(getBaseContext(), getContentResolver(), inetSocketAddress.getPort(), new NsdService.DeviceSearchListener() {
                // Each discovered host is dialled with a new signaling client; if that device is
                // already connected, the duplicate is settled later in connectDeviceInfo.
                @Override
                public void onDeviceConnect(String hostAddress, int port) {
                    //创建信令客户端，来尝试连接信令服务器
                    addDeviceConnect(hostAddress, port, channelFuture -> Log.i(TAG, "通道建立成功"));
                }
            });
            //注册服务
            nsdService.registerService();
        });
        // Read before initResolution, which uses it to decide which axis of the display size
        // counts as horizontal.
        orientation = getResources().getConfiguration().orientation;
        //获取实际屏幕尺寸
        ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);

        // Built once from the size captured above; onConfigurationChanged only updates orientation
        // and never rebuilds this list.
        resolutionList = initResolution();

        // The config is given updateMediaConfig as its callback, and that method acts only while
        // the media service is a capturing client, so config changes on the receiving side have no
        // media effect.
        castScreenConfig = new CastScreenConfig(resolutionList, this::updateMediaConfig);
    }


    /**
     * Always yields the portrait-ordered size: in portrait the real display size is used as is, in
     * landscape its axes are swapped. For example, a 1080x2400 panel read as 2400x1080 in
     * landscape still gives horizontal 1080 and vertical 2400. All four entries share that size
     * and differ only in the resolution type name.
     */
    private List<Resolution> initResolution() {
        int horizontal;
        int vertical;
        List<Resolution> resolutions = new ArrayList<>();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            horizontal = point.x;
            vertical = point.y;
        } else {
            horizontal = point.y;
            vertical = point.x;
        }
        resolutions.add(new Resolution(horizontal, vertical, VideoResolutionType.R_720.name));
        resolutions.add(new Resolution(horizontal, vertical, VideoResolutionType.R_1080.name));
        resolutions.add(new Resolution(horizontal, vertical, VideoResolutionType.R_2K.name));
        resolutions.add(new Resolution(horizontal, vertical, VideoResolutionType.R_4K.name));
        return resolutions;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent itself
     * is never read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        Log.i(TAG, "退出基本业务服务");
        //关闭作为客户端建立的连接
        connectionDeviceInfoMap.values().stream()
                .filter(connectionDeviceInfo -> connectionDeviceInfo.getConnectionType() == ConnectionType.CLIENT)
                .map(ConnectionDeviceInfo::getChannel)
                .collect(Collectors.toList()).forEach(Channel::close);
        connectionDeviceInfoMap.keySet().forEach(ChannelOutboundInvoker::close);
        //移除服务前台化
        stopForeground(STOP_FOREGROUND_REMOVE);
        //关闭信令服务
        signalingTcpServer.close();
        //注销mdns服务
        try {
            // Errors here are swallowed so shutdown finishes; nsdService is still null if the
            // server bind never completed, and the catch absorbs that case too.
            nsdService.logoutNsd();
        } catch (Exception ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return businessServiceBind;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "onRebind");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.i(TAG, "onTrimMemory");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the stored orientation changes; the display point and resolution list keep their
        // onCreate values. A capturing client is pushed the new orientation at once so the
        // outgoing video follows rotation.
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "屏幕位置更新" + newConfig.orientation);
        orientation = newConfig.orientation;
        if (mediaService instanceof MediaServiceClient) {
            updateMediaConfig();
        }
    }

    /**
     * Releases any current media first, then builds a receiving server for the accepted request.
     * An IOException while creating it is rethrown unchecked, and mediaService is then left null
     * because release already cleared it.
     */
    private MediaServiceServer resetToMediaServer(RequestConfirmDevice<CastingRequest> requestScreenCastingDeviceApplication) {
        releaseMedia();
        try {
            mediaService = new MediaServiceServer(requestScreenCastingDeviceApplication);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return (MediaServiceServer) mediaService;
    }

    /**
     * The previous media service is released before anything else so only one exists; the
     * speakerphone is switched on and a capture-thread helper is created for the new client.
     */
    private MediaServiceClient resetToMediaClient(String remoteIp) {
        releaseMedia();
        SurfaceTextureHelper surfaceTextureHelper = initAndOpenScreenShare();
        mediaService = new MediaServiceClient(remoteIp, this, surfaceTextureHelper);
        return (MediaServiceClient) mediaService;
    }

    /**
     * Does nothing unless this device is the sender; pushes the current cast config and
     * orientation to the running capture.
     */
    private void updateMediaConfig() {
        if (mediaService instanceof MediaServiceClient) {
            ((MediaServiceClient) mediaService).changeCapture(castScreenConfig, orientation);
        }
    }


    /**
     * Nulls the field after release so later instanceof checks and a second release see no
     * service.
     */
    private void releaseMedia() {
        if (mediaService != null) {
            mediaService.release();
            mediaService = null;
        }
    }

    /**
     * 创建信令TCP服务
     *
     * @return 注册信令服务
     */
    public ChannelFuture createTcpSignalingServer() {
        // The returned future completes when the bind finishes; onCreate hangs the mDNS
        // registration on it. The binder's getSignalingPort reads the port from this server.
        signalingTcpServer = new SignalingTcpServer(businessListener);
        return signalingTcpServer.bind();
    }

    /**
     * 请求反控
     *
     * @param requestConfirmDevice 远程设备
     */
    private void requestCounterChargeDialog(RequestConfirmDevice<?> requestConfirmDevice) {
        // Agreeing while no accessibility service is attached opens the accessibility settings and
        // shows the same dialog again, so the user is asked until the service is present; only
        // then is control granted. Refusing sends the rejection at once.
        showDialog(String.format("是否允许%s控制您的屏幕？", requestConfirmDevice.getConnectionDeviceInfo().getRemoteDeviceInfo().getDeviceName()),
                "同意",
                "拒绝", () -> {
                    if (!businessServiceBind.isMyAccessibility()) {
                        goAccessibility();
                        requestCounterChargeDialog(requestConfirmDevice);
                        return;
                    }
                    // Removes the request from the pending list (a no-op here, since dialog
                    // requests are never queued), grants control locally and answers on the
                    // current peer's channel.
                    businessServiceBind.allowRemoteCounterControl(requestConfirmDevice);
                }, () -> {
                    businessServiceBind.rejectRemoteCounterControl(requestConfirmDevice);
                });
    }


    /**
     * 添加待确认请求
     *
     * @param requestConfirmDevice 待确认信息
     */
    private void addRequestConfirm(RequestConfirmDevice<?> requestConfirmDevice) {
        // Control confirmations skip the list and go straight to an overlay dialog when overlay
        // permission is granted. Without that permission, and for every other request type, the
        // entry is appended to the pending list and ADD is posted so the UI can show it.
        if (Settings.canDrawOverlays(this) && requestConfirmDevice.getType() == RequestConfirmType.COUNTER_CONTROL_CONFIRMATION) {
            requestCounterChargeDialog(requestConfirmDevice);
            return;
        }
        requestConfirmDeviceList.add(requestConfirmDevice);
        EventBus.getDefault().post(RequestConfirmStatus.ADD);
    }


    /**
     * 显示对话框
     *
     * @param message               显示的信息
     * @param sureText              同意文字
     * @param cancelText            取消文字
     * @param onSureOnclickListener 同意回调
     * @param onCancelOnclickListener  取消回调
     */
    private void showDialog(String message, String sureText, String cancelText,
                            CustomNoTitleDialog.onSureOnclickListener onSureOnclickListener, CustomNoTitleDialog.onCancelOnclickListener onCancelOnclickListener) {
        // The dialog is built on the main looper because callers may run off the main thread. It
        // uses the application context, so it needs an overlay window type:
        // TYPE_APPLICATION_OVERLAY from Android O, TYPE_PHONE on older releases.
        new Handler(Looper.getMainLooper()).post(() -> {
            customNoTitleDialog = new CustomNoTitleDialog(getApplicationContext());
            customNoTitleDialog.setMessage(message);
            customNoTitleDialog.setSureOnclickListener(sureText, onSureOnclickListener);
            customNoTitleDialog.setCancelOnclickListener(cancelText, onCancelOnclickListener);
            Window window = customNoTitleDialog.getWindow();
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
            wl.gravity = Gravity.CENTER;
            if (window != null) {
                window.setAttributes(wl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_PHONE);
                }
            }
            customNoTitleDialog.show();
        });
    }

    /**
     * Only the most recently shown dialog is tracked, so only that one can be dismissed here.
     */
    private void dismissDialog() {
        if (customNoTitleDialog != null) {
            customNoTitleDialog.dismiss();
        }
    }


    /**
     * 注册设备
     *
     * @param ip                   ip地址
     * @param signalingPort        远程端口
     * @param channelFutureListener 监听器
     */
    private void addDeviceConnect(String ip, int signalingPort, ChannelFutureListener channelFutureListener) {
        // Creates a new client for each call; it reports to the same listener as the server, so a
        // connection made from either side ends in connectDeviceInfo.
        ChannelFuture channelFuture = new SignalingTcpClient(businessListener).connect(ip, signalingPort);
        channelFuture.addListener(channelFutureListener);
    }


    /**
     * Built fresh on each call from the system settings; every device type advertises the same
     * five abilities, and only the device type field varies between pad and phone.
     */
    public DeviceInfo createLocalDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(GeneralMethod.getDeviceId(getContentResolver()));
        deviceInfo.setDeviceName(GeneralMethod.getDeviceName(getContentResolver()));
        deviceInfo.setOs(DeviceOsType.ANDROID);
        deviceInfo.setDeviceType(SettingUtils.isPad(getBaseContext()) ? DeviceType.PAD : DeviceType.PHONE);
        deviceInfo.setAbility(Arrays.asList(AbilityType.CAST_SCREEN_CLIENT, AbilityType.CAST_SCREEN_SERVER, AbilityType.FILE_MIRRORING, AbilityType.COUNTER_CONTROL, AbilityType.FILE_TRANSFER));
        return deviceInfo;
    }

    /**
     * Speaker output is forced on before the capture thread helper is created for a new sending
     * session.
     */
    private SurfaceTextureHelper initAndOpenScreenShare() {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(true);
        return SurfaceTextureHelper.create("CaptureThread", null);
    }

    /**
     * Drops the message silently when no peer is selected; callers rely on this instead of
     * checking themselves.
     */
    private void sendMsgCurrentConnectionDeviceInfo(Object data) {
        Optional.ofNullable(currentConnectionDeviceInfo).ifPresent(connectionDeviceInfo -> connectionDeviceInfo.getChannel().writeAndFlush(data));
    }

    /**
     * Reconnects automatically to the stored last device, but only while no peer is selected;
     * switchConnectionDevice then rewrites the stored id with the same value.
     */
    private void lastConnectDevice(ConnectionDeviceInfo connectionDeviceInfo) {
        String lastConnectionDeviceId = SharePrefManager.getString(SharePrefConstant.LAST_CONNECTED_DEVICE_ID, null);
        //如果此刻没有当前设备，且该设备是上次连接的设备，则切换为当前设备
        if (currentConnectionDeviceInfo == null && connectionDeviceInfo.getRemoteDeviceInfo().getDeviceId().equals(lastConnectionDeviceId)) {
            businessServiceBind.switchConnectionDevice(connectionDeviceInfo.getRemoteDeviceInfo());
        }
    }

    /**
     * Shows a system notification only while the app reports it is not in the foreground.
     */
    public void sendNotification(String title, String text) {
        if (!App.getInstance().isFrontDesk()) {
            ServiceNotificationManager.sendNotification(getApplicationContext(), title, text);
        }
    }

    /**
     * Clearing a selected peer also drops both remote-control request flags, releases media and
     * resets the status to NONE; with no peer selected, only the UPDATE event is posted.
     * counterControl, the permission for the peer to control this device, is left unchanged.
     */
    private void initCurrentConnectionDeviceInfo() {
        if (currentConnectionDeviceInfo != null) {
            remoteDeviceCounterControl = false;
            counterControlRequested = false;
            releaseMedia();
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE));
        }
        currentConnectionDeviceInfo = null;
        EventBus.getDefault().post(RemoteDeviceInfoStatusType.UPDATE);
    }


    /**
     * Replaces the whole status object and posts only its type, so subscribers must fetch any
     * attached data through getCurrentBusinessStatusData.
     */
    private void updateCurrentBusinessStatusType(CurrentBusinessStatusData currentBusinessStatusData) {
        this.currentBusinessStatusData = currentBusinessStatusData;
        EventBus.getDefault().post(this.currentBusinessStatusData.getCurrentBusinessStatusType());
        Log.i(TAG, "发送状态变更通知:" + currentBusinessStatusData.getCurrentBusinessStatusType());
    }

    /**
     * 以设备忙拒绝所有待确认的投屏、文件传输和投文档请求
     */
    private void deviceBusy() {
        // Called after accepting a cast, file transfer or document cast. Every other pending
        // request of those three types gets a busy reply on its own channel and leaves the list,
        // while control confirmations and message entries stay.
        List<RequestConfirmDevice<?>> collect = requestConfirmDeviceList.stream()
                .filter(requestConfirmDevice -> {
                    final RequestConfirmType type = requestConfirmDevice.getType();
                    return type == RequestConfirmType.CAST_SCREEN
                            || type == RequestConfirmType.TRANSFER_FILE
                            || type == RequestConfirmType.SCREENCAST_FILE;
                }).collect(Collectors.toList());
        for (RequestConfirmDevice<?> requestConfirmDevice : collect) {
            switch (requestConfirmDevice.getType()) {
                case CAST_SCREEN:
                    sendCastScreenBusy(requestConfirmDevice.getChannel());
                    break;
                case TRANSFER_FILE:
                    sendTransferFileBusy(requestConfirmDevice.getChannel());
                    break;
                case SCREENCAST_FILE:
                    sendScreencastFileBusy(requestConfirmDevice.getChannel());
                    break;
            }
        }
        // Entries are removed only after all replies are sent, using the separate snapshot, so the
        // list is not changed while it is being streamed.
        requestConfirmDeviceList.removeAll(collect);
    }

    /**
     * 3 is the result value both busy replies use; this class sends 0 for agree and 1 for refuse
     * with the same response type.
     */
    private void sendScreencastFileBusy(Channel channel) {
        ScreencastFileResponse screencastFileResponse = new ScreencastFileResponse();
        screencastFileResponse.setResult(3);
        channel.writeAndFlush(screencastFileResponse);
    }

    /**
     * Same busy result value 3 as the document-cast reply; a peer gets it only through deviceBusy.
     */
    private void sendTransferFileBusy(Channel channel) {
        TransferFileResponse transferFileResponse = new TransferFileResponse();
        transferFileResponse.setResult(3);
        channel.writeAndFlush(transferFileResponse);
    }


    /**
     * Port 0 goes with DEVICE_BUSY because no media server was opened for this request.
     */
    private void sendCastScreenBusy(Channel channel) {
        CastingResponse castingResponse = new CastingResponse();
        castingResponse.setType(CastingResponseType.DEVICE_BUSY);
        castingResponse.setPort(0);
        CastingData castingData = new CastingData();
        castingData.setType(CastingType.CASTING_RESPONSE);
        castingData.setData(castingResponse);
        channel.writeAndFlush(castingData);
    }


    /**
     * UI-facing operations; each one reads or changes the service's shared fields, and most of
     * them send over the current peer's channel through sendMsgCurrentConnectionDeviceInfo.
     */
    public class BusinessServiceBind extends Binder {

        /**
         * 获取支持的分辨率列表，提供给用户选择
         *
         * @return 分辨率列表
         */
        public List<Resolution> getResolutions() {
            // Returns the live field, not a copy, so callers see the same list the service holds.
            return resolutionList;
        }

        /**
         * 获取当前业务状态数据
         *
         * @return 业务状态数据
         */
        public CurrentBusinessStatusData getCurrentBusinessStatusData() {
            return currentBusinessStatusData;
        }


        /**
         * 获取所有远程设备列表
         *
         * @return 远程连接设备信息
         */
        public List<DeviceInfo> getRemoteConnectDevice() {
            // Order follows HashMap iteration, so it is not stable between calls.
            return connectionDeviceInfoMap.values().stream()
                    .map(ConnectionDeviceInfo::getRemoteDeviceInfo)
                    .collect(Collectors.toList());
        }

        /**
         * Empty both when no peer is selected and when the selected entry has no remote device
         * info.
         */
        public Optional<DeviceInfo> getCurrentConnectionDeviceInfoOpt() {
            if (currentConnectionDeviceInfo != null) {
                return Optional.ofNullable(currentConnectionDeviceInfo.getRemoteDeviceInfo());
            }
            return Optional.empty();
        }

        public void initCurrentConnectionDeviceInfo() {
            BusinessService.this.initCurrentConnectionDeviceInfo();
        }

        /**
         * 切换当前选中操作的设备
         *
         * @param deviceInfo 连接设备信息
         */
        public void switchConnectionDevice(DeviceInfo deviceInfo) {
            // Matches by reference, not by device id, so the argument must be an object taken from
            // this map, such as one from getRemoteConnectDevice; an unknown device changes
            // nothing. The old selection is cleared first, which releases media and resets the
            // status even when the same device is chosen again, and the new id is saved for
            // lastConnectDevice.
            connectionDeviceInfoMap.values().stream().filter(connectionDeviceInfo -> connectionDeviceInfo.getRemoteDeviceInfo() == deviceInfo)
                    .findAny()
                    .ifPresent(connectionDeviceInfo -> {
                        initCurrentConnectionDeviceInfo();
                        currentConnectionDeviceInfo = connectionDeviceInfo;
                        SharePrefManager.putString(SharePrefConstant.LAST_CONNECTED_DEVICE_ID, currentConnectionDeviceInfo.getRemoteDeviceInfo().getDeviceId());
                        EventBus.getDefault().post(RemoteDeviceInfoStatusType.UPDATE);
                    });
        }

        /**
         * 请求中的投送设备列表
         *
         * @return 待确认设备
         */
        public List<RequestConfirmDevice<?>> getRequestScreenCastingDeviceList() {
            // Returns the live pending list, which both the binder and the listener modify.
            return requestConfirmDeviceList;
        }


        /**
         * 同意传递文件
         *
         * @param requestConfirmDevice 请求传输设备
         */
        public void allowTransferFile(RequestConfirmDevice<TransferFileRequest> requestConfirmDevice) {
            // Order: the request leaves the list, its sender becomes the current peer, a result 0
            // reply carrying an upload listener is sent, and finally every other pending cast,
            // transfer or document request is answered busy.
            removeConfirmDevice(requestConfirmDevice);
            switchConnectionDevice(requestConfirmDevice.getConnectionDeviceInfo().getRemoteDeviceInfo());
            TransferFileResponse transferFileResponse = new TransferFileResponse();
            transferFileResponse.setResult(0);
            transferFileResponse.setUploadStatusListener(new ServerTransferFilesHandler.UploadStatusListener() {
                @Override
                public void requestTransfer(UploadTransferFile uploadTransferFile, ServerTransferFilesHandler.UploadCallBack uploadCallBack) {
                    // Free space is compared with the summed size of every file; for example,
                    // files of 300 MB and 500 MB need 800 MB, so 700 MB free calls
                    // notEnoughStorage and queues a local message instead of a confirmation.
                    if (GeneralMethod.getFreeSpace() < uploadTransferFile.getTransferFiles().stream().mapToLong(TransferFile::getSize).sum()) {
                        uploadCallBack.notEnoughStorage();
                        addRequestConfirm("无法接受文件，设备空间不足，请先清理一些文件");
                        return;
                    }
                    uploadTransferFile.setUploadCallBack(uploadCallBack);
                    // Even with enough space the upload waits for the user: a
                    // LARGE_FILE_CONFIRMATION carrying the callback is queued with the original
                    // channel and peer.
                    RequestConfirmDevice<UploadTransferFile> device = new RequestConfirmDevice<>(RequestConfirmType.LARGE_FILE_CONFIRMATION,
                            requestConfirmDevice.getChannel(),
                            requestConfirmDevice.getConnectionDeviceInfo(),
                            uploadTransferFile);
                    BusinessService.this.addRequestConfirm(device);
                }
            });
            requestConfirmDevice.getChannel().writeAndFlush(transferFileResponse);
            deviceBusy();
        }


        /**
         * 拒绝传递文件
         *
         * @param requestConfirmDevice 请求传输设备
         */
        public void refuseTransferFile(RequestConfirmDevice<TransferFileRequest> requestConfirmDevice) {
            // Does not change the current peer or the status; only the result 1 reply is sent.
            removeConfirmDevice(requestConfirmDevice);
            TransferFileResponse transferFileResponse = new TransferFileResponse();
            transferFileResponse.setResult(1);
            requestConfirmDevice.getChannel().writeAndFlush(transferFileResponse);
        }


        /**
         * 移除设备确认请求
         *
         * @param requestConfirmDevice 待确认信息
         */
        public void removeConfirmDevice(RequestConfirmDevice<?> requestConfirmDevice) {
            // REMOVE is posted even when the request was not in the list.
            requestConfirmDeviceList.remove(requestConfirmDevice);
            EventBus.getDefault().post(RequestConfirmStatus.REMOVE);
        }

        /**
         * 同意对方投送文档
         *
         * @param requestConfirmDevice 待确认的设备请求
         */
        public void allowScreencastFile(RequestConfirmDevice<ScreencastFileRequest> requestConfirmDevice) {
            // Same order as allowTransferFile but without an upload listener: select the sender,
            // reply 0, then answer other pending requests busy.
            removeConfirmDevice(requestConfirmDevice);
            switchConnectionDevice(requestConfirmDevice.getConnectionDeviceInfo().getRemoteDeviceInfo());
            ScreencastFileResponse screencastFileResponse = new ScreencastFileResponse();
            screencastFileResponse.setResult(0);
            requestConfirmDevice.getChannel().writeAndFlush(screencastFileResponse);
            deviceBusy();
        }

        /**
         * 拒绝对方投送文档
         *
         * @param requestConfirmDevice 待确认的设备请求
         */
        public void refuseScreencastFile(RequestConfirmDevice<ScreencastFileRequest> requestConfirmDevice) {
            removeConfirmDevice(requestConfirmDevice);
            ScreencastFileResponse screencastFileResponse = new ScreencastFileResponse();
            screencastFileResponse.setResult(1);
            requestConfirmDevice.getChannel().writeAndFlush(screencastFileResponse);
        }


        /**
         * 同意对方发起的投屏请求
         *
         * @param requestScreenCastConfirmDevice 远程设备
         */
        public void allowRequestCastScreen(RequestConfirmDevice<CastingRequest> requestScreenCastConfirmDevice) {
            // Order matters: the sender is selected first because switchConnectionDevice releases
            // media; only afterwards is the receiving server created, so it survives. The AGREE
            // reply carries the port that server picked.
            removeConfirmDevice(requestScreenCastConfirmDevice);
            switchConnectionDevice(requestScreenCastConfirmDevice.getConnectionDeviceInfo().getRemoteDeviceInfo());
            MediaServiceServer mediaServer = BusinessService.this.resetToMediaServer(requestScreenCastConfirmDevice);
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.ACCEPTING_SCREENCAST));
            int port = mediaServer.getRandomPort();
            CastingResponse castingResponse = new CastingResponse();
            castingResponse.setType(CastingResponseType.AGREE);
            castingResponse.setPort(port);
            CastingData castingData = new CastingData();
            castingData.setType(CastingType.CASTING_RESPONSE);
            castingData.setData(castingResponse);
            requestScreenCastConfirmDevice.getChannel().writeAndFlush(castingData);
            deviceBusy();
        }

        /**
         * 拒绝对方发起的投屏请求
         *
         * @param requestScreenCastConfirmDevice 远程设备
         */
        public void refuseCastScreen(RequestConfirmDevice<CastingRequest> requestScreenCastConfirmDevice, CastingResponseType type) {
            // Always replies REFUSE on the request's own channel; the current peer and status are
            // untouched.
            removeConfirmDevice(requestScreenCastConfirmDevice);
            CastingResponse castingResponse = new CastingResponse();
            castingResponse.setType(CastingResponseType.REFUSE);
            CastingData castingData = new CastingData();
            castingData.setType(CastingType.CASTING_RESPONSE);
            castingData.setData(castingResponse);
            requestScreenCastConfirmDevice.getChannel().writeAndFlush(castingData);
        }

        /**
         * 添加该设备的屏幕录制凭证
         *
         * @param intent 凭证
         */
        public void addMediaProjectionPermissionResultData(Intent intent) {
            // Overwrites any earlier grant; nothing here clears it again.
            mMediaProjectionPermissionResultData = intent;
        }

        /**
         * 设置视频显示窗口
         *
         * @param surfaceView 显示窗口
         */
        public CastingRequest setVideoWindow(SurfaceView surfaceView, MediaVideoDecoder.MediaFormatChanged mediaFormatChanged) {
            // Returns null unless this device is the receiving side; otherwise attaches the
            // surface and returns the CastingRequest the server reports as remote media info.
            Log.i(TAG, "准备设置视频播放器");
            if (BusinessService.this.mediaService instanceof MediaServiceServer) {
                Log.i(TAG, "设置视频播放器");
                MediaServiceServer mediaServiceServer = (MediaServiceServer) BusinessService.this.mediaService;
                mediaServiceServer.setVideoWindow(surfaceView, mediaFormatChanged);
                return mediaServiceServer.getRemoteMediaInfo();
            }
            return null;
        }


        /**
         * 停止投屏
         */
        public void endCasting() {
            // Media is released before CASTING_CLOSE is sent, and the status becomes NONE even
            // when no peer is selected.
            releaseMedia();
            CastingData castingData = new CastingData();
            castingData.setType(CastingType.CASTING_CLOSE);
            sendMsgCurrentConnectionDeviceInfo(castingData);
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE));
        }

        /**
         * 停止投文档
         */
        public void endSubmitDocuments() {
            // Status is reset before the close message is sent; nothing is released because
            // document casting holds no media service.
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE));
            ScreencastFileClose screencastFileClose = new ScreencastFileClose();
            sendMsgCurrentConnectionDeviceInfo(screencastFileClose);
        }


        /**
         * 发送待传输文件信息
         */
        public void transferFile(UploadTransferFile uploadTransferFile) {
            // Sends the file list to the current peer; dropped when none is selected.
            sendMsgCurrentConnectionDeviceInfo(uploadTransferFile);
        }


        /**
         * 请求投屏请求
         *
         * @param sendAudio 是否选择发送音频
         * @return 返回成功操作
         */
        public boolean requestScreencast(boolean sendAudio) {
            // Fails only when no peer is selected. The request carries the raw real display size
            // from onCreate, not an entry of the resolution list, and the audio choice is stored
            // on the App instance.
            if (currentConnectionDeviceInfo != null) {
                App.getInstance().setSendAudio(sendAudio);
                CastingRequest castingRequest = new CastingRequest();
                castingRequest.setWidth(point.x);
                castingRequest.setHeight(point.y);
                CastingData castingData = new CastingData();
                castingData.setType(CastingType.CASTING_REQUEST);
                castingData.setData(castingRequest);
                sendMsgCurrentConnectionDeviceInfo(castingData);
                return true;
            }
            return false;
        }

        /**
         * Returns false when no peer is selected, otherwise sends an empty request and returns
         * true.
         */
        public boolean requestSubmitDocuments() {
            if (currentConnectionDeviceInfo != null) {
                ScreencastFileRequest screencastFileRequest = new ScreencastFileRequest();
                sendMsgCurrentConnectionDeviceInfo(screencastFileRequest);
                return true;
            }
            return false;
        }

        /**
         * Unlike the two requests above it reports nothing back; with no current peer the request
         * is simply dropped.
         */
        public void requestTransferFiles() {
            TransferFileRequest transferFileRequest = new TransferFileRequest();
            sendMsgCurrentConnectionDeviceInfo(transferFileRequest);
        }

        /**
         * Sends the upload to the current peer; dropped when none is selected.
         */
        public void documentScreen(DocumentScreenUpload documentScreenUpload) {
            sendMsgCurrentConnectionDeviceInfo(documentScreenUpload);
        }


        /**
         * Posts UPDATE so the UI can refresh its accessibility state.
         */
        public void addAccessibilityService(MyAccessibilityService myAccessibilityService) {
            BusinessService.this.myAccessibilityService = myAccessibilityService;
            EventBus.getDefault().post(MyAccessibilityServiceStatus.UPDATE);
        }

        /**
         * Losing the accessibility service also withdraws the peer's permission to control this
         * device.
         */
        public void removeAccessibilityService() {
            BusinessService.this.myAccessibilityService = null;
            counterControl = false;
            EventBus.getDefault().post(MyAccessibilityServiceStatus.UPDATE);
        }


        public Optional<MyAccessibilityService> getMyAccessibilityServiceOpt() {
            return Optional.ofNullable(myAccessibilityService);
        }


        /**
         * Touch is forwarded only when the peer has granted us control and counterControl is also
         * set; counterControlFeedback sets both on acceptance.
         */
        public void sendGestureEvent(TouchInfo touchInfo) {
            if (remoteDeviceCounterControl && counterControl) {
                CounterControl<TouchInfo> data = new CounterControl<>();
                data.setType(CounterControlType.TOUCH);
                data.setData(touchInfo);
                sendMsgCurrentConnectionDeviceInfo(data);
            }
        }


        /**
         * Only PC peers receive key events; for them the event is sent only while we hold control,
         * and the keys are logged in either case.
         */
        public void sendKeyboardEvent(KeyboardType action, List<KeyboardInfo> keyboardInfoList) {
            if (BusinessService.this.currentConnectionDeviceInfo.getRemoteDeviceInfo().getDeviceType() != DeviceType.PC) {
                return;
            }
            if (remoteDeviceCounterControl) {
                CounterControl<KeyboardSignaling> data = new CounterControl<>();
                data.setType(CounterControlType.KEYBOARD);
                KeyboardSignaling keyboardSignaling = new KeyboardSignaling();
                keyboardSignaling.setType(action);
                keyboardSignaling.setData(keyboardInfoList);
                data.setData(keyboardSignaling);
                sendMsgCurrentConnectionDeviceInfo(data);
            }
            for (KeyboardInfo keyboardInfo : keyboardInfoList) {
                Log.i(TAG, "键盘信息:" + keyboardInfo.getStr());
            }
        }


        /**
         * Sent only while the peer has granted us control; the int is passed through unchanged.
         */
        public void sendAndroidSystemEvent(int event) {
            if (remoteDeviceCounterControl) {
                CounterControl<Integer> data = new CounterControl<>();
                data.setType(CounterControlType.ANDROID);
                data.setData(event);
                sendMsgCurrentConnectionDeviceInfo(data);
            }
        }

        public CastScreenConfig getCastScreenConfig() {
            return castScreenConfig;
        }

        /**
         * 是否已获取屏幕录制凭证
         */
        public boolean isMediaProjectionPermissionResultData() {
            // True once a grant has been stored, which agreeCastScreen needs.
            return mMediaProjectionPermissionResultData != null;
        }


        /**
         * True while an accessibility service is attached; requestCounterChargeDialog checks this
         * before granting control.
         */
        public boolean isMyAccessibility() {
            return myAccessibilityService != null;
        }


        public boolean isCounterControl() {
            return counterControl;
        }

        /**
         * AntiControlAuthority(0) is pushed only while the status is CASTING; in any other state
         * only the local flag changes.
         */
        public void allowCounterControl() {
            counterControl = true;
            if (currentBusinessStatusData.getCurrentBusinessStatusType() == CurrentBusinessStatusType.CASTING) {
                sendMsgCurrentConnectionDeviceInfo(new AntiControlAuthority(0));
            }
            EventBus.getDefault().post(CounterControlStatus.UPDATE);
        }

        /**
         * Mirrors allowCounterControl: clears the flag and, only while CASTING, sends
         * AntiControlAuthority(1).
         */
        public void rejectCounterAccusation() {
            counterControl = false;
            if (currentBusinessStatusData.getCurrentBusinessStatusType() == CurrentBusinessStatusType.CASTING) {
                sendMsgCurrentConnectionDeviceInfo(new AntiControlAuthority(1));
            }
            EventBus.getDefault().post(CounterControlStatus.UPDATE);
        }


        /**
         * The awaiting flag is set only when a peer is selected, matching
         * sendMsgCurrentConnectionDeviceInfo, which drops the request otherwise;
         * counterControlFeedback accepts a reply only while this flag is set.
         */
        public void requestCounterCharge() {
            CounterAccusationRequest counterAccusationRequest = new CounterAccusationRequest();
            if (currentConnectionDeviceInfo != null) {
                counterControlRequested = true;
            }
            sendMsgCurrentConnectionDeviceInfo(counterAccusationRequest);
        }


        /**
         * Removes the pending entry, grants locally (which also pushes AntiControlAuthority(0)
         * while CASTING), then answers 0 on the current peer's channel rather than on the
         * request's own channel.
         */
        public void allowRemoteCounterControl(RequestConfirmDevice<?> requestConfirmDevice) {
            removeConfirmDevice(requestConfirmDevice);
            allowCounterControl();
            CounterAccusationResponse counterAccusationResponse = new CounterAccusationResponse(0);
            sendMsgCurrentConnectionDeviceInfo(counterAccusationResponse);
        }

        /**
         * Reject path of the same sequence: remove, revoke locally, then answer 1 to the current
         * peer.
         */
        public void rejectRemoteCounterControl(RequestConfirmDevice<?> requestConfirmDevice) {
            removeConfirmDevice(requestConfirmDevice);
            rejectCounterAccusation();
            CounterAccusationResponse counterAccusationResponse = new CounterAccusationResponse(1);
            sendMsgCurrentConnectionDeviceInfo(counterAccusationResponse);
        }


        /**
         * True while the peer lets this device control it.
         */
        public boolean getRemoteDeviceCounterControl() {
            return remoteDeviceCounterControl;
        }


        /**
         * Only the local flag is cleared and an event posted; nothing is sent to the peer.
         */
        public void turnOffRemoteCounterControl() {
            remoteDeviceCounterControl = false;
            EventBus.getDefault().post(RemoteDeviceCounterStatus.UPDATE);
        }


        /**
         * Blank text is ignored; otherwise a REJECT_MESSAGE entry without a channel is queued like
         * any other confirmation.
         */
        public void addRequestConfirm(String message) {
            if (StringUtils.isBlank(message)) {
                return;
            }
            RequestConfirmDevice<?> confirmDevice = new RequestConfirmDevice<>(RequestConfirmType.REJECT_MESSAGE, message);
            BusinessService.this.addRequestConfirm(confirmDevice);
        }

        /**
         * Sends the close to the current peer and resets the status even when no peer is selected.
         */
        public void transferFileClose() {
            sendMsgCurrentConnectionDeviceInfo(new TransferFileClose());
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE));
        }

        /**
         * Reads the port from the server created in onCreate.
         */
        public Integer getSignalingPort() {
            return BusinessService.this.signalingTcpServer.getPort();
        }

        /**
         * Lets the UI dial a host directly, using the same path as mDNS discovery.
         */
        public void addDeviceConnect(String ip, int signalingPort, ChannelFutureListener channelFutureListener) {
            BusinessService.this.addDeviceConnect(ip, signalingPort, channelFutureListener);
        }


        /**
         * Sent to the current peer only; the local status is not changed here.
         */
        public void cancelTransport() {
            sendMsgCurrentConnectionDeviceInfo(new CancelTransferFile());
        }

        /**
         * Sent to the current peer only; the local status is not changed here.
         */
        public void cancelDocumentScreenTransferFile() {
            sendMsgCurrentConnectionDeviceInfo(new CancelDocumentScreenTransferFile());
        }

        /**
         * No-op unless this device is the capturing side.
         */
        public void closeSendAudio() {
            if (mediaService instanceof MediaServiceClient) {
                ((MediaServiceClient) mediaService).closeSendAudio();
            }
        }


        /**
         * No-op unless this device is the capturing side.
         */
        public void openSendAudio() {
            if (mediaService instanceof MediaServiceClient) {
                ((MediaServiceClient) mediaService).openSendAudio();
            }
        }


        /**
         * START and SEEK_TO carry a position, while PAUSE and COMPLETE carry only the id.
         */
        public void videoStart(int position, String id) {
            VideoControl videoControl = new VideoControl();
            videoControl.setId(id);
            videoControl.setType(VideoControlType.START);
            videoControl.setData(position);
            sendMsgCurrentConnectionDeviceInfo(videoControl);
        }


        public void videoPause(String id) {
            VideoControl videoControl = new VideoControl();
            videoControl.setId(id);
            videoControl.setType(VideoControlType.PAUSE);
            sendMsgCurrentConnectionDeviceInfo(videoControl);
        }


        public void seekTo(int position, String id) {
            VideoControl videoControl = new VideoControl();
            videoControl.setId(id);
            videoControl.setType(VideoControlType.SEEK_TO);
            videoControl.setData(position);
            sendMsgCurrentConnectionDeviceInfo(videoControl);
        }


        public void videoComplete(String id) {
            VideoControl videoControl = new VideoControl();
            videoControl.setId(id);
            videoControl.setType(VideoControlType.COMPLETE);
            sendMsgCurrentConnectionDeviceInfo(videoControl);

        }


        /**
         * Exposes the service's overlay dialog so the UI can show one without an activity.
         */
        public void showDialog(String message, String sureText, String cancelText, CustomNoTitleDialog.onSureOnclickListener onSureOnclickListener, CustomNoTitleDialog.onCancelOnclickListener onCancelOnclickListener) {
            BusinessService.this.showDialog(message, sureText, cancelText, onSureOnclickListener, onCancelOnclickListener);
        }

    }


    /**
     * 监听来自Android和PC端的指令
     */
    public class TcpBusinessListener implements BusinessListener {
        @Override
        public DeviceInfo getDeviceInfo() {
            // Built fresh on every call, so setting changes show up in the next handshake.
            return createLocalDeviceInfo();
        }

        /**
         * Registers a finished handshake. When the same device id is already in the map, for
         * example one connection dialled by us and one accepted from the peer, exactly one entry
         * survives.
         */
        @Override
        public void connectDeviceInfo(ConnectionType connectionType, DeviceInfo localDeviceInfo, DeviceInfo remoteDeviceInfo, Channel channel) {
            ConnectionDeviceInfo newConnectionDeviceInfo = new ConnectionDeviceInfo();
            newConnectionDeviceInfo.setConnectionType(connectionType);
            newConnectionDeviceInfo.setDeviceInfo(localDeviceInfo);
            newConnectionDeviceInfo.setRemoteDeviceInfo(remoteDeviceInfo);
            newConnectionDeviceInfo.setChannel(channel);
            // Lookup, replacement and insertion all happen under the map lock so two handshakes
            // for one device cannot both be inserted.
            synchronized (connectionDeviceInfoMap) {
                Optional<ConnectionDeviceInfo> optionalConnectionDeviceInfo = connectionDeviceInfoMap.values().stream()
                        .filter(existConnectionDeviceInfo -> {
                            return existConnectionDeviceInfo.getRemoteDeviceInfo().getDeviceId().equals(remoteDeviceInfo.getDeviceId());
                        }).findAny();
                if (optionalConnectionDeviceInfo.isPresent()) {
                    ConnectionDeviceInfo existConnectionDeviceInfo = optionalConnectionDeviceInfo.get();
                    Long existConnectionTime = existConnectionDeviceInfo.getRemoteDeviceInfo().getConnectionTime();
                    Long newConnectionTime = remoteDeviceInfo.getConnectionTime();
                    //如果重复连接的连接时间相差超过5秒(5000ms)就关闭这次连接
                    if (Math.abs(existConnectionTime - newConnectionTime) > 5000) {
                        channel.close();
                        Log.i(TAG, String.format("重复设备建立连接并超过5000ms,设备名:%s", remoteDeviceInfo.getDeviceName()));
                        return;
                    }
                    ConnectionDeviceInfo removeConnectionDeviceInfo;
                    // The entry with the larger random-number sum survives, and ties go to the new
                    // connection. The losing channel is closed here only when this side is the
                    // CLIENT. When the existing entry wins, the new channel never enters the map
                    // and the existing entry is what reaches lastConnectDevice.
                    if (existConnectionDeviceInfo.getRandomNumberSum() > newConnectionDeviceInfo.getRandomNumberSum()) {
                        if (connectionType == ConnectionType.CLIENT) {
                            newConnectionDeviceInfo.getChannel().close();
                        }
                        newConnectionDeviceInfo = existConnectionDeviceInfo;
                    } else {
                        if (connectionType == ConnectionType.CLIENT) {
                            existConnectionDeviceInfo.getChannel().close();
                        }
                        // The loser is swapped out for the new channel key; if it was the current
                        // peer, the selection is cleared so lastConnectDevice can select the same
                        // device again on its new channel.
                        removeConnectionDeviceInfo = connectionDeviceInfoMap.remove(existConnectionDeviceInfo.getChannel());
                        connectionDeviceInfoMap.put(channel, newConnectionDeviceInfo);
                        if (currentConnectionDeviceInfo == removeConnectionDeviceInfo) {
                            BusinessService.this.initCurrentConnectionDeviceInfo();
                        }
                    }
                    // UPDATE rather than ADD because the device was already listed.
                    EventBus.getDefault().post(DeviceFindStatus.UPDATE);
                } else {
                    connectionDeviceInfoMap.put(channel, newConnectionDeviceInfo);
                    EventBus.getDefault().post(DeviceFindStatus.ADD);
                }
                // Runs for new, replacing and surviving entries alike, still inside the lock.
                lastConnectDevice(newConnectionDeviceInfo);
            }
        }

        /**
         * Only the map removal is locked. When the channel belonged to the current peer, the
         * selection and its media are reset and any open dialog is dismissed; pending requests
         * tied to that peer entry are dropped. DeviceFindStatus.REMOVE is posted even when the
         * channel was not in the map.
         */
        @Override
        public void removeDeviceInfo(ConnectionType connectionType, DeviceInfo
                localDeviceInfo, DeviceInfo remoteDeviceInfo, Channel channel) {
            ConnectionDeviceInfo removeConnectionDeviceInfo;
            synchronized (connectionDeviceInfoMap) {
                removeConnectionDeviceInfo = connectionDeviceInfoMap.remove(channel);
            }
            if (removeConnectionDeviceInfo != null) {
                if (currentConnectionDeviceInfo == removeConnectionDeviceInfo) {
                    initCurrentConnectionDeviceInfo();
                    dismissDialog();
                }
                List<RequestConfirmDevice<?>> collectRequestConfirmDeviceList = requestConfirmDeviceList.stream()
                        .filter(requestConfirmDevice -> requestConfirmDevice.getConnectionDeviceInfo() == removeConnectionDeviceInfo)
                        .collect(Collectors.toList());
                requestConfirmDeviceList.removeAll(collectRequestConfirmDeviceList);
                EventBus.getDefault().post(RequestConfirmStatus.REMOVE);
            }
            EventBus.getDefault().post(DeviceFindStatus.REMOVE);
        }

        /**
         * The request is stored with its own channel so the later reply goes back to the requester
         * even if another peer is selected meanwhile. The notification appears only while the app
         * is in the background, and the entry is queued through addRequestConfirm.
         */
        @Override
        public void requestScreencast(Channel channel, CastingRequest castingRequest) {
            ConnectionDeviceInfo connectionDeviceInfo = connectionDeviceInfoMap.get(channel);
            RequestConfirmDevice<CastingRequest> requestConfirmDevice = new RequestConfirmDevice<>(RequestConfirmType.CAST_SCREEN, channel, connectionDeviceInfo, castingRequest);
            sendNotification("请求投屏", connectionDeviceInfo.getRemoteDeviceInfo().getDeviceName() + "向您发起投屏请求");
            BusinessService.this.addRequestConfirm(requestConfirmDevice);
        }

        /**
         * Same flow as a cast request, queued as SCREENCAST_FILE so deviceBusy can later answer it
         * busy.
         */
        @Override
        public void requestToSubmitDocuments(Channel channel, ScreencastFileRequest screencastFileRequest) {
            ConnectionDeviceInfo connectionDeviceInfo = connectionDeviceInfoMap.get(channel);
            RequestConfirmDevice<ScreencastFileRequest> requestConfirmDevice = new RequestConfirmDevice<>(RequestConfirmType.SCREENCAST_FILE, channel, connectionDeviceInfo, screencastFileRequest);
            sendNotification("请求投文档", connectionDeviceInfo.getRemoteDeviceInfo().getDeviceName() + "向您发起投文档请求");
            BusinessService.this.addRequestConfirm(requestConfirmDevice);
        }


        /**
         * Same flow as a cast request, queued as TRANSFER_FILE; allowTransferFile answers it.
         */
        @Override
        public void requestFileTransfer(Channel channel, TransferFileRequest transferFileRequest) {
            ConnectionDeviceInfo connectionDeviceInfo = connectionDeviceInfoMap.get(channel);
            RequestConfirmDevice<TransferFileRequest> requestConfirmDevice = new RequestConfirmDevice<>(RequestConfirmType.TRANSFER_FILE, channel, connectionDeviceInfo, transferFileRequest);
            sendNotification("请求文件传输", connectionDeviceInfo.getRemoteDeviceInfo().getDeviceName() + "向您发起文件传输请求");
            BusinessService.this.addRequestConfirm(requestConfirmDevice);
        }


        /**
         * The peer accepted our transfer request, so the status becomes TRANSFER_FILE.
         */
        @Override
        public void agreeTransferFile(Channel channel) {
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.TRANSFER_FILE));
        }

        /**
         * The file list travels inside the status object; subscribers get it from
         * getCurrentBusinessStatusData.
         */
        @Override
        public void screencastDocumentDisplay(List<TransferFile> list) {
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.DOCUMENT_DISPLAY, list));
        }

        /**
         * The peer accepted our document request, so the status becomes DOCUMENT.
         */
        @Override
        public void agreeScreencastFile(Channel channel) {
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.DOCUMENT));
        }

        /**
         * Resets the status and queues a message naming the peer looked up by channel.
         */
        @Override
        public void refuseScreencastFile(Channel channel) {
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE));
            ConnectionDeviceInfo connectionDeviceInfo = connectionDeviceInfoMap.get(channel);
            String message = connectionDeviceInfo.getRemoteDeviceInfo().getDeviceName() + "拒绝了您的投屏请求";
            RequestConfirmDevice<String> confirmDevice = new RequestConfirmDevice<>(RequestConfirmType.REJECT_MESSAGE, channel, connectionDeviceInfo, message);
            BusinessService.this.addRequestConfirm(confirmDevice);
        }

        /**
         * Injected only when this device allows control and the accessibility service is attached;
         * below Android O the event is only logged.
         */
        @Override
        public void simulationTouch(TouchInfo touchInfo) {
            if (counterControl && myAccessibilityService != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    myAccessibilityService.controlScreen(touchInfo);
                } else {
                    Log.i(TAG, "不支持控制");
                }
            }
        }

        /**
         * Same guards as simulationTouch: permission flag, attached service and Android O or
         * later.
         */
        @Override
        public void androidSystemEvent(Integer androidSystemEvent) {
            if (counterControl && myAccessibilityService != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    myAccessibilityService.systemEvent(androidSystemEvent);
                } else {
                    Log.i(TAG, "不支持控制");
                }
            }
        }


        /**
         * The peer may control this device only while we are casting: outside CASTING it is
         * answered 1 at once; while casting, 0 is sent if permission is already given, otherwise
         * the user is asked through addRequestConfirm, as an overlay dialog or a pending entry.
         */
        @Override
        public void requestCounterCharge(Channel channel) {
            ConnectionDeviceInfo connectionDeviceInfo = connectionDeviceInfoMap.get(channel);
            if (currentBusinessStatusData.getCurrentBusinessStatusType() == CurrentBusinessStatusType.CASTING) {
                if (counterControl) {
                    CounterAccusationResponse counterAccusationResponse = new CounterAccusationResponse();
                    counterAccusationResponse.setResult(0);
                    channel.writeAndFlush(counterAccusationResponse);
                } else {
                    RequestConfirmDevice<CounterControl<?>> confirmDevice = new RequestConfirmDevice<>(RequestConfirmType.COUNTER_CONTROL_CONFIRMATION, channel, connectionDeviceInfo, null);
                    BusinessService.this.addRequestConfirm(confirmDevice);
                }
            } else {
                CounterAccusationResponse counterAccusationResponse = new CounterAccusationResponse();
                counterAccusationResponse.setResult(1);
                channel.writeAndFlush(counterAccusationResponse);
            }
        }


        /**
         * A reply counts only if we asked and it arrives on the current peer's channel; stale or
         * foreign replies are dropped. Acceptance sets both flags because sendGestureEvent needs
         * both, while refusal queues a message and leaves both flags as they were.
         */
        @Override
        public void counterControlFeedback(Channel channel, CounterAccusationResponse counterAccusationResponse) {
            if (!counterControlRequested || currentConnectionDeviceInfo == null
                    || currentConnectionDeviceInfo.getChannel() != channel) {
                return;
            }
            counterControlRequested = false;
            if (counterAccusationResponse.getResult() == 0) {
                remoteDeviceCounterControl = true;
                counterControl = true;
            } else {
                ConnectionDeviceInfo connectionDeviceInfo = connectionDeviceInfoMap.get(channel);
                String message = connectionDeviceInfo.getRemoteDeviceInfo().getDeviceName() + "已拒绝您的控制请求。";
                RequestConfirmDevice<String> requestConfirmDevice = new RequestConfirmDevice<>(RequestConfirmType.REJECT_MESSAGE, channel, connectionDeviceInfo, message);
                BusinessService.this.addRequestConfirm(requestConfirmDevice);
            }
            EventBus.getDefault().post(CounterControlStatus.UPDATE);
            EventBus.getDefault().post(RemoteDeviceCounterStatus.UPDATE);
        }

        /**
         * 0 grants control of the peer; any other value revokes it and also clears counterControl.
         */
        @Override
        public void antiControlAuthority(Channel channel, AntiControlAuthority antiControlAuthority) {
            if (antiControlAuthority.getResult() == 0) {
                remoteDeviceCounterControl = true;
            } else {
                remoteDeviceCounterControl = false;
                counterControl = false;
            }
            EventBus.getDefault().post(CounterControlStatus.UPDATE);
            EventBus.getDefault().post(RemoteDeviceCounterStatus.UPDATE);
        }

        /**
         * mDNS is unregistered, channels that report not open are closed under the map lock, and
         * registration runs again 3000 ms later on a new Timer's thread.
         */
        @Override
        public void initNsdService() {
            nsdService.logoutNsd();
            synchronized (connectionDeviceInfoMap) {
                for (Channel channel : connectionDeviceInfoMap.keySet()) {
                    if (!channel.isOpen()) {
                        channel.close();
                    }
                }
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    nsdService.registerService();
                }
            }, 3000);
        }


        /**
         * Only resets the status to NONE; the channel argument is not used.
         */
        @Override
        public void closeTransferFile(Channel channel) {
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE));
        }
        /**
         * Posted to the EventBus unchanged for subscribers to handle.
         */
        @Override
        public void videoControl(VideoControl videoControl) {
            EventBus.getDefault().post(videoControl);
        }


        /**
         * Drops only CAST_SCREEN entries from that channel; REMOVE is posted even when nothing
         * matched.
         */
        @Override
        public void cancelScreencast(Channel channel) {
            List<RequestConfirmDevice<?>> collectRequestConfirmDeviceList = requestConfirmDeviceList.stream()
                    .filter(requestConfirmDevice -> requestConfirmDevice.getChannel() == channel)
                    .filter(requestConfirmDevice -> requestConfirmDevice.getType() == RequestConfirmType.CAST_SCREEN)
                    .collect(Collectors.toList());
            requestConfirmDeviceList.removeAll(collectRequestConfirmDeviceList);
            EventBus.getDefault().post(RequestConfirmStatus.REMOVE);
        }


        /**
         * Ignored if the channel is unknown. Order: rebuild as a capturing client for the peer's
         * host, start the stream to the port from its reply, hand the stored projection grant to
         * the capture, apply config and orientation, then start capturing and mark the status
         * CASTING.
         */
        @Override
        public void agreeCastScreen(Channel channel, int port) {
            ConnectionDeviceInfo connectionDeviceInfo = connectionDeviceInfoMap.get(channel);
            if (connectionDeviceInfo != null) {
                MediaServiceClient mediaServiceClient = BusinessService.this.resetToMediaClient(connectionDeviceInfo.getRemoteDeviceInfo().getHostAddress());
                mediaServiceClient.startScreenShare(connectionDeviceInfo.getRemoteDeviceInfo().getHostAddress(), port, castScreenConfig, orientation);
                //初始化屏幕共享
                mediaServiceClient.videoStream.initializeCapture(mMediaProjectionPermissionResultData, new MediaProjection.Callback() {
                    // Revocation is only logged; media and status stay as they are.
                    @Override
                    public void onStop() {
                        Log.d("CallActivity", "User revoked permission to capture the screen.");
                    }
                });
                updateMediaConfig();
                mediaServiceClient.startCapture();
                updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.CASTING));
            }
        }


        /**
         * Resets the status and queues a message naming the peer looked up by channel.
         */
        @Override
        public void refuseToCastScreen(Channel channel) {
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE));
            ConnectionDeviceInfo connectionDeviceInfo = connectionDeviceInfoMap.get(channel);
            String message = connectionDeviceInfo.getRemoteDeviceInfo().getDeviceName() + "拒绝了您的投屏请求";
            RequestConfirmDevice<String> confirmDevice = new RequestConfirmDevice<>(RequestConfirmType.REJECT_MESSAGE, channel, connectionDeviceInfo, message);
            BusinessService.this.addRequestConfirm(confirmDevice);
        }


        /**
         * Resets the status and queues a fixed message about the peer's storage.
         */
        @Override
        public void remoteDeviceOutOfMemory(Channel channel) {
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE));
            ConnectionDeviceInfo connectionDeviceInfo = connectionDeviceInfoMap.get(channel);
            RequestConfirmDevice<String> confirmDevice = new RequestConfirmDevice<>(RequestConfirmType.REJECT_MESSAGE, channel, connectionDeviceInfo, "无法传输文件，对方设备空间不足");
            BusinessService.this.addRequestConfirm(confirmDevice);
        }


        /**
         * Only a message is queued; the status is not reset here.
         */
        @Override
        public void deviceBusy(Channel channel) {
            ConnectionDeviceInfo connectionDeviceInfo = connectionDeviceInfoMap.get(channel);
            String message = connectionDeviceInfo.getRemoteDeviceInfo().getDeviceName() + "设备忙，请稍后再试";
            RequestConfirmDevice<String> confirmDevice = new RequestConfirmDevice<>(RequestConfirmType.REJECT_MESSAGE, channel, connectionDeviceInfo, message);
            BusinessService.this.addRequestConfirm(confirmDevice);
        }

        /**
         * The peer ended the cast, so local media is released and the status set to NONE without
         * replying.
         */
        @Override
        public void turnOffScreenCasting() {
            Log.d(TAG, "对方关闭投屏");
            releaseMedia();
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE));
        }

        /**
         * Only resets the status; nothing is sent back.
         */
        @Override
        public void closeSubmissionDocument() {
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE));
        }

        /**
         * Resets the status and queues a message naming the peer.
         */
        @Override
        public void refuseTransferFile(Channel channel) {
            updateCurrentBusinessStatusType(new CurrentBusinessStatusData(CurrentBusinessStatusType.NONE));
            ConnectionDeviceInfo connectionDeviceInfo = connectionDeviceInfoMap.get(channel);
            String message = connectionDeviceInfo.getRemoteDeviceInfo().getDeviceName() + "拒绝了您的传输请求";
            RequestConfirmDevice<String> confirmDevice = new RequestConfirmDevice<>(RequestConfirmType.REJECT_MESSAGE, channel, connectionDeviceInfo, message);
            BusinessService.this.addRequestConfirm(confirmDevice);
        }
    }

    /**
     * 打开无障碍服务
     */
    protected void goAccessibility() {
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK; if the accessibility
        // settings screen cannot be opened, the general settings screen is opened instead.
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            e.printStackTrace();
        }
    }
}
