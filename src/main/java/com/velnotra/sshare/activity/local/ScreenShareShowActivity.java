/*
 * Displays a screen cast received through the bound business service and sends the user's input
 * back to the sending device. Once the service binds, the activity checks that a cast is being
 * accepted and hands its SurfaceView to the video decoder. It then sizes that view to the video's
 * aspect ratio within the window and turns touches into pointer events scaled into video pixels. A
 * side menu offers system-key events, media volume, reverse control and ending the cast; its
 * actions call pauseFold, which restarts a three-second timer that closes the menu through a
 * shared Handler and runnable. Callbacks from the base activity refresh the reverse-control
 * indicator, or close the screen when the business state ends or the remote device changes.
 */
package com.velnotra.sshare.activity.local;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.gson.Gson;
import com.velnotra.media.decoder.MediaVideoDecoder;
import com.velnotra.sshare.R;
import com.velnotra.sshare.SmartConnectMainActivity;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.bean.MouseMoveAntiControlBean;
import com.velnotra.sshare.data.CastingRequest;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.KeyboardInfo;
import com.velnotra.sshare.data.PointerChangeInfo;
import com.velnotra.sshare.data.TouchInfo;
import com.velnotra.sshare.data.type.CurrentBusinessStatusType;
import com.velnotra.sshare.data.type.DeviceOsType;
import com.velnotra.sshare.data.type.DeviceType;
import com.velnotra.sshare.data.type.KeyboardType;
import com.velnotra.sshare.data.type.RequestConfirmStatus;
import com.velnotra.sshare.data.type.ShortKeyType;
import com.velnotra.sshare.data.type.TouchType;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.utils.DisplayUtil;
import com.velnotra.sshare.utils.KeyboardEditText;
import com.velnotra.sshare.utils.VolumeUtil;
import com.velnotra.sshare.widget.CustomNoTitleDialog;
import com.velnotra.sshare.widget.seekbar.OnRangeChangedListener;
import com.velnotra.sshare.widget.seekbar.RangeSeekBar;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * 投屏页面
 */
public class ScreenShareShowActivity extends BusinessActivity {

    static final String TAG = "ScreenShareShowActivity";

    private ImageView iv_goto_home, iv_goto_back, iv_goto_all, iv_control, iv_fankong;
    private ImageView iv_ll_open_right, iv_sound_img;
    private ImageView btn_fankong;
    private LinearLayout ll_control, ll_open_right_menu_sound, ll_sound_seek, ll_fankong;
    LinearLayout ll_open_right_menu;
    private LinearLayout ll_open_right_menu_callup;
    private RangeSeekBar sb_sound_seek;

    private SurfaceView remoteSurfaceView;
    private LinearLayout ll_show_wait_ui;
    private KeyboardEditText et_inPut;
    /**
     * Ratios of video pixels to view pixels, written only when a media format is known; until then
     * they keep Java's default of 0, so touches scale every coordinate to 0.
     */
    private double widthCoefficient, heightCoefficient;
    private int windowWidth, windowHeight;//屏幕宽高
    private LinearLayout ll_fankong_ing;
    /**
     * floatingWindowIsShow is the open state of the side menu; counterControlButtonStatusUpdate
     * renders from it and the fold runnable resets it to false.
     */
    public boolean reverseControlKeysHidden = true, systemKeysFolded = true, floatingWindowIsShow = false, soundSeekHidden = true;
    public boolean isReverseControlOpen = true;
    private Button btn_append_device;
    private Button btn_end_call;

    private LinearLayout ll_input;
    private View key_view;
    private RelativeLayout fl_root;
    private VolumeUtil volumeUtil;
    /**
     * Upper end of the media volume scale, read once in initView and used to map slider values
     * onto that scale.
     */
    private int systemMaxVolume;
    private LinearLayout ll_back_main_menu, ll_main_menu;
    private LinearLayout ll_recent_tasks;


    /**
     * Runs when the business service is bound; the activity stays only if the service reports that
     * a cast is being accepted, and then wires video output and touch forwarding through the bind
     * object.
     */
    @Override
    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind businessServiceBind) {
        super.businessServiceBindSuccess(businessServiceBind);

        CurrentBusinessStatusType currentBusinessStatusType = businessServiceBind.getCurrentBusinessStatusData().getCurrentBusinessStatusType();
        // Any other status sends the user back to the main screen; the return keeps the video
        // window and touch listener from being registered on a finishing activity.
        if (currentBusinessStatusType != CurrentBusinessStatusType.ACCEPTING_SCREENCAST) {
            startActivity(new Intent(this, SmartConnectMainActivity.class));
            finish();
            return;
        }
        // Renders the side menu in its current state, which reads device info through the bind.
        counterControlButtonStatusUpdate();

        // The decoder draws into remoteSurfaceView; the callback reacts to its format changes and
        // teardown, and the returned request carries the initial size of the cast.
        CastingRequest castingRequest = businessServiceBind.setVideoWindow(remoteSurfaceView, new MediaVideoDecoder.MediaFormatChanged() {
            @Override
            public void mediaFormatChanged(MediaFormat mediaFormat) {
                // With a known format the view is fitted inside the full window and the touch
                // coefficients are recomputed, then the waiting overlay is hidden.
                updateSurfaceViewWidthHeight(windowWidth, windowHeight, mediaFormat);
                ll_show_wait_ui.setVisibility(View.GONE);
            }

            @Override
            public void destroyed() {
                // The waiting overlay comes back when the decoder goes away, until the next format
                // change hides it again.
                ll_show_wait_ui.setVisibility(View.VISIBLE);
            }
        });
        // Initial sizing uses the request's width and height directly with no format, so the
        // coefficients are not touched here.
        updateSurfaceViewWidthHeight(castingRequest.getWidth(), castingRequest.getHeight(), null);

        remoteSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            // Gesture counter shared by all events of this listener; it starts at 0.
            private AtomicInteger id = new AtomicInteger(0);

            @Override
            public boolean onTouch(View v, MotionEvent me) {
                int id = this.id.get();
                // Despite the name, this is the event's timestamp in milliseconds of uptime, sent
                // in the pointer's duration field.
                long duration = me.getEventTime();
                // Scales view coordinates into video pixels; with widthCoefficient 0.6667, a touch
                // at x = 960 in the view is sent as 640.
                float x = (float) (me.getX() * widthCoefficient);
                float y = (float) (me.getY() * heightCoefficient);
                TouchType touchType;
                // getAction() is compared unmasked, so only the three single-pointer actions map
                // to a type; ACTION_CANCEL and secondary pointer actions give null and send
                // nothing.
                switch (me.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchType = TouchType.DOWN;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchType = TouchType.MOVE;
                        break;
                    case MotionEvent.ACTION_UP:
                        touchType = TouchType.UP;
                        // Incrementing after the current id was read keeps the DOWN, MOVEs and UP
                        // of one gesture on the same id, and the next gesture gets the next one; a
                        // cancelled gesture does not advance it.
                        this.id.incrementAndGet();
                        break;
                    default:
                        touchType = null;
                        break;
                }

                if (touchType != null) {
                    PointerChangeInfo pointerChangeInfo = new PointerChangeInfo();
                    pointerChangeInfo.setId(id);
                    pointerChangeInfo.setX(x);
                    pointerChangeInfo.setY(y);
                    pointerChangeInfo.setDuration(duration);

                    TouchInfo touchInfo = new TouchInfo();
                    touchInfo.setTouchType(touchType);
                    touchInfo.setPointerChangeInfo(pointerChangeInfo);
                    Log.i(TAG, touchInfo.toString());
                    businessServiceBind.sendGestureEvent(touchInfo);
                }

                // Consuming every event keeps the surface receiving the MOVE and UP events that
                // follow a DOWN.
                return true;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isRequestScreencastDialog() {
        return false;
    }

    @Override
    protected boolean isRequestScreencastDocumentDialog() {
        return false;
    }

    @Override
    protected boolean isRequestFileTransferDialog() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_share_show;
    }

    @Override
    public void initView() {
        // The window's pixel size is the area the video is fitted into on each format change.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
        Log.d(TAG, "is_pad===" + DisplayUtil.isPad(this));
        this.remoteSurfaceView = findViewById(R.id.RemoteSurfaceView);
        ll_show_wait_ui = findViewById(R.id.ll_show_wait_ui);
        // The waiting overlay stays visible until the decoder reports its first format.
        ll_show_wait_ui.setVisibility(View.VISIBLE);
        TextView logcatView = findViewById(R.id.LogcatView);
        TextView videoInfoView = findViewById(R.id.video_info);

        btn_fankong = findViewById(R.id.btn_fankong);
        iv_goto_home = findViewById(R.id.iv_goto_home);
        iv_goto_back = findViewById(R.id.iv_goto_back);
        iv_goto_all = findViewById(R.id.iv_goto_all);
        iv_control = findViewById(R.id.iv_control);
        ll_control = findViewById(R.id.ll_control);

        ImageView btn_xuanzhuan = findViewById(R.id.btn_xuanzhuan);

        ll_open_right_menu = findViewById(R.id.ll_open_right_menu);
        iv_ll_open_right = findViewById(R.id.iv_ll_open_right);
        ll_open_right_menu_sound = findViewById(R.id.ll_open_right_menu_sound);
        // The sound and reverse-control items start hidden; reverse control's item is shown by
        // counterControlButtonStatusUpdate when the menu opens for a device that is not iOS.
        ll_open_right_menu_sound.setVisibility(View.GONE);
        ll_open_right_menu_callup = findViewById(R.id.ll_open_right_menu_callup);
        ll_sound_seek = findViewById(R.id.ll_sound_seek);
        sb_sound_seek = findViewById(R.id.sb_sound_seek);
        ll_fankong = findViewById(R.id.ll_fankong);
        iv_fankong = findViewById(R.id.iv_fankong);
        ll_fankong.setVisibility(View.GONE);
        iv_sound_img = findViewById(R.id.iv_sound_img);
        ll_fankong_ing = findViewById(R.id.ll_fankong_ing);

        ll_input = findViewById(R.id.ll_input);
        fl_root = findViewById(R.id.share_root_layout);

        volumeUtil = new VolumeUtil(this);
        systemMaxVolume = volumeUtil.getSystemMaxVolume();
        ll_back_main_menu = findViewById(R.id.ll_back_main_menu);
        ll_main_menu = findViewById(R.id.ll_main_menu);
        ll_recent_tasks = findViewById(R.id.ll_recent_tasks);

        btn_append_device = findViewById(R.id.btn_append_device);
        btn_append_device.setVisibility(View.GONE);
        btn_append_device.requestFocus();
        // Each focus change swaps between two backgrounds so the focused state shows; the end-call
        // button below uses the same pattern.
        btn_append_device.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                btn_append_device.setBackground(AppCompatResources.getDrawable(this, R.mipmap.append_device_default));
            } else {
                btn_append_device.setBackground(AppCompatResources.getDrawable(this, R.mipmap.append_device));
            }
        });
        btn_end_call = findViewById(R.id.btn_end_call);
        btn_end_call.setVisibility(View.GONE);
        btn_end_call.requestFocus();
        btn_end_call.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                btn_end_call.setBackground(AppCompatResources.getDrawable(this, R.mipmap.close_share));
            } else {
                btn_end_call.setBackground(AppCompatResources.getDrawable(this, R.mipmap.close_share_img));
            }
        });
        btn_end_call.setOnClickListener(this::initPopWindow);
        // reverseControlKeysHidden true means reverse-control buttons are off. It starts true, so the first press
        // turns them on. Each press flips it.
        btn_fankong.setOnClickListener((view) -> {

            // Turning reverse control off hides the arrow and all three system keys together.
            if (!reverseControlKeysHidden) {
                btn_fankong.setImageResource(R.mipmap.fankongz_uncheck_img);
                isReverseControlOpen = false;

                iv_goto_home.setVisibility(View.GONE);
                iv_goto_back.setVisibility(View.GONE);
                iv_goto_all.setVisibility(View.GONE);
                iv_control.setVisibility(View.GONE);
                ll_control.setVisibility(View.GONE);
                reverseControlKeysHidden = true;
            } else {

                // Turning it on shows only the arrow in its open image; systemKeysFolded is left
                // unchanged here, so the next arrow press acts on whatever value it held before.
                btn_fankong.setImageResource(R.mipmap.fankongz_check_img);

                iv_goto_home.setVisibility(View.GONE);
                iv_goto_back.setVisibility(View.GONE);
                iv_goto_all.setVisibility(View.GONE);
                ll_control.setVisibility(View.VISIBLE);
                iv_control.setVisibility(View.VISIBLE);

                iv_control.setImageResource(R.mipmap.fankong_jiantou_open_img);
                reverseControlKeysHidden = false;
            }


        });
        ll_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1.使EditText触发一次焦点事件，才能弹出输入法键盘
                et_inPut.setFocusable(true);
                et_inPut.setFocusableInTouchMode(true);
                et_inPut.requestFocus();
                //2.调用系统api，弹出输入法键盘
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The soft keyboard is toggled only when the input method manager reports itself
                // active.
                if (inputManager.isActive()) {
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Keeps the side menu open for another three seconds after this interaction.
                pauseFold();
            }
        });
        // systemKeysFolded true means the home, back and all-tasks keys are collapsed and only the arrow
        // shows. Each press flips the state.
        ll_control.setOnClickListener((view) -> {
            if (!systemKeysFolded) {

                iv_goto_home.setVisibility(View.GONE);
                iv_goto_back.setVisibility(View.GONE);
                iv_goto_all.setVisibility(View.GONE);
                ll_control.setVisibility(View.VISIBLE);
                iv_control.setVisibility(View.VISIBLE);
                iv_control.setImageResource(R.mipmap.fankong_jiantou_open_img);
                systemKeysFolded = true;
            } else {

                iv_goto_home.setVisibility(View.VISIBLE);
                iv_goto_back.setVisibility(View.VISIBLE);
                iv_goto_all.setVisibility(View.VISIBLE);
                ll_control.setVisibility(View.VISIBLE);
                iv_control.setVisibility(View.VISIBLE);
                iv_control.setImageResource(R.mipmap.fankong_jiantou_close_img);

                systemKeysFolded = false;
            }

        });

        btn_xuanzhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        /**
         * 主页键：构造事件并打印日志
         */
        iv_goto_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "iv_goto_home=====");
                // Builds a remote-assistance bean with result type 8 and a zero position and
                // writes its Gson JSON to the log; the back and all-tasks keys below do the same
                // with types 9 and 10.
                MouseMoveAntiControlBean mouseMoveAntiCon = new MouseMoveAntiControlBean();
                mouseMoveAntiCon.setType("remote-assistance");
                MouseMoveAntiControlBean.Result result = new MouseMoveAntiControlBean.Result();
                result.setType("8");
                result.setX(0);
                result.setY(0);
                mouseMoveAntiCon.setResult(result);
                Log.d(TAG, "mouseMoveAntiControl==8="+new Gson().toJson(mouseMoveAntiCon));
            }
        });

        /**
         * 返回键：构造事件并打印日志
         */
        iv_goto_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "iv_goto_back=====");

                MouseMoveAntiControlBean mouseMoveAntiCon = new MouseMoveAntiControlBean();
                mouseMoveAntiCon.setType("remote-assistance");
                MouseMoveAntiControlBean.Result result = new MouseMoveAntiControlBean.Result();
                result.setType("9");
                result.setX(0);
                result.setY(0);
                mouseMoveAntiCon.setResult(result);
                Log.d(TAG, "mouseMoveAntiControl==9="+new Gson().toJson(mouseMoveAntiCon));
            }
        });

        /**
         * 多任务键：构造事件并打印日志
         */
        iv_goto_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "iv_goto_all=====");

                MouseMoveAntiControlBean mouseMoveAntiCon = new MouseMoveAntiControlBean();
                mouseMoveAntiCon.setType("remote-assistance");
                MouseMoveAntiControlBean.Result result = new MouseMoveAntiControlBean.Result();
                result.setType("10");
                result.setX(0);
                result.setY(0);
                mouseMoveAntiCon.setResult(result);
                Log.d(TAG, "mouseMoveAntiControl==10="+new Gson().toJson(mouseMoveAntiCon));
            }
        });


        // Toggles the side menu. Opening it restarts the fold, so a fold queued by an earlier
        // opening cannot close it early.
        ll_open_right_menu.setOnClickListener((view) -> {

            // XOR with true flips the flag; it has to change before
            // counterControlButtonStatusUpdate, which renders from it.
            floatingWindowIsShow ^= true;
            counterControlButtonStatusUpdate();
            // Closing does not cancel a pending fold; when that fold fires it only sets the flag
            // to false again and re-renders the closed menu.
            if (floatingWindowIsShow) {
                pauseFold();
            }

        });

        ll_open_right_menu_callup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the end-cast popup anchored to this item and restarts the fold timer.
                initPopWindow(view);
                pauseFold();
            }
        });
        // soundSeekHidden true means the slider is hidden. Hiding it also mutes media volume and resets
        // the slider to 0, while showing it leaves the volume unchanged.
        ll_open_right_menu_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!soundSeekHidden) {
                    ll_sound_seek.setVisibility(View.GONE);
                    iv_sound_img.setImageResource(R.mipmap.right_menu_sound_close);
                    // Muting writes 0 straight to the media volume instead of going through the
                    // slider listener.
                    volumeUtil.setMediaVolume(0);
                    sb_sound_seek.setProgress(0.0f);
                    soundSeekHidden = true;
                } else {
                    ll_sound_seek.setVisibility(View.VISIBLE);
                    iv_sound_img.setImageResource(R.mipmap.right_menu_sound);
                    soundSeekHidden = false;
                }

                pauseFold();
            }
        });
        sb_sound_seek.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                Log.d(TAG, "进度==leftValue=" + leftValue + "==rightValue==" + rightValue);
                // Maps a 0-100 slider value to a media volume. For example, 50 with a system
                // maximum of 15 gives (int)(7.5) = 7.
                int newVolume = (int) (leftValue * systemMaxVolume / 100.0f);
                // Truncation sends small slider values to volume 0; with a maximum of 15, any
                // value below about 6.67 gives 0.
                volumeUtil.setMediaVolume(newVolume);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        /**
         * 回到主菜单
         */
        ll_back_main_menu.setOnClickListener((view) -> {
            // Each of the three system items sends its own code through the bind, 1 here, 2 for
            // recent tasks and 0 for the main menu, and restarts the fold timer.
            businessServiceBind.sendAndroidSystemEvent(1);
            pauseFold();
        });
        /**
         * 最近任务
         */
        ll_recent_tasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                businessServiceBind.sendAndroidSystemEvent(2);
                pauseFold();
            }
        });
        /**
         * 主菜单
         */
        ll_main_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                businessServiceBind.sendAndroidSystemEvent(0);
                pauseFold();
            }
        });

        /**
         * 反向控制;或者取消反向控制
         */
        ll_fankong.setOnClickListener((view) -> {
            // The fold timer restarts before any branch, including the one that only opens a
            // dialog.
            pauseFold();
            // When the remote device allows reverse control, this item toggles it directly: an
            // active session is ended through rejectCounterAccusation and an inactive one is
            // started through allowCounterControl.
            if (businessServiceBind.getRemoteDeviceCounterControl()) {
                if (businessServiceBind.isCounterControl()) {
                    businessServiceBind.rejectCounterAccusation();

                } else {
                    businessServiceBind.allowCounterControl();
                }
            } else {
                // Without that permission the user is asked to request it; with no current device
                // info the name in the message falls back to an empty string.
                String deviceName = businessServiceBind.getCurrentConnectionDeviceInfoOpt().map(DeviceInfo::getDeviceName).orElse("");
                CustomNoTitleDialog customNoTitleDialog = new CustomNoTitleDialog(this);
                customNoTitleDialog.setMessage(String.format("是否请求%s屏幕的操作权限？", deviceName));
                customNoTitleDialog.setSureOnclickListener("确定", new CustomNoTitleDialog.onSureOnclickListener() {

                    @Override
                    public void onSureClick() {

                        // Only the confirm button sends the request; cancel closes the dialog with
                        // no call.
                        businessServiceBind.requestCounterCharge();
                    }

                });
                customNoTitleDialog.setCancelOnclickListener("取消", new CustomNoTitleDialog.onCancelOnclickListener() {

                    @Override
                    public void onCancelClick() {
                    }

                });
                customNoTitleDialog.show();
            }
        });

        btn_end_call.setVisibility(View.GONE);
        btn_end_call.requestFocus();
        btn_append_device.setVisibility(View.GONE);
    }

    /**
     * Renders the side menu from floatingWindowIsShow: the toggle icon and end-cast item follow
     * the flag, and the other items are chosen from the current device's OS and type.
     */
    private void counterControlButtonStatusUpdate() {
        if (floatingWindowIsShow) {
            iv_ll_open_right.setImageResource(R.mipmap.close_right_menu_img);
            ll_open_right_menu_callup.setVisibility(View.VISIBLE);
            // With no current device info, only the icon and end-cast item change and the other
            // items keep whatever visibility they had.
            businessServiceBind.getCurrentConnectionDeviceInfoOpt().ifPresent((deviceInfo) -> {
                // Reverse control is offered for any OS other than iOS.
                if (deviceInfo.getOs() == DeviceOsType.IOS) {
                    ll_fankong.setVisibility(View.GONE);
                } else {
                    ll_fankong.setVisibility(View.VISIBLE);
                }
                // PC targets get none of the three system-key items; other device types get all
                // three. The input item is hidden in both cases.
                if (deviceInfo.getDeviceType() == DeviceType.PC) {
                    ll_input.setVisibility(View.GONE);
                    ll_main_menu.setVisibility(View.GONE);
                    ll_back_main_menu.setVisibility(View.GONE);
                    ll_recent_tasks.setVisibility(View.GONE);
                } else {
                    ll_input.setVisibility(View.GONE);
                    ll_main_menu.setVisibility(View.VISIBLE);
                    ll_back_main_menu.setVisibility(View.VISIBLE);
                    ll_recent_tasks.setVisibility(View.VISIBLE);
                }
            });
        } else {
            iv_ll_open_right.setImageResource(R.mipmap.open_right_menu_img);
            // Closing hides every menu item, leaving only the toggle itself with its open image.
            ll_open_right_menu_callup.setVisibility(View.GONE);
            ll_fankong.setVisibility(View.GONE);
            ll_back_main_menu.setVisibility(View.GONE);
            ll_recent_tasks.setVisibility(View.GONE);
            ll_main_menu.setVisibility(View.GONE);
            ll_input.setVisibility(View.GONE);
        }
    }

    /**
     * Created while the activity is constructed, so the Handler belongs to the main thread and the
     * fold runnable may update views.
     */
    Handler handler = new Handler();
    /**
     * One shared instance lets cancelFold remove exactly the fold that autoFold posted.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            floatingWindowIsShow = false;
            counterControlButtonStatusUpdate();

        }
    };

    /**
     * 自动收折
     */
    private void autoFold() {
        // Posts with a 3000 ms delay; a second post without a removal first would leave two folds
        // queued.
        handler.postDelayed(runnable, 3000);
    }

    /**
     * 关闭自动收折
     */
    private void cancelFold() {
        handler.removeCallbacks(runnable);
    }

    /**
     * Remove then post restarts the countdown: a click at 0 s and another at 2 s close the menu at
     * 5 s, not 3 s.
     */
    private void pauseFold() {
        cancelFold();
        autoFold();
    }

    /**
     * Clears the input field, forwards each keyboard callback from it as a keyboard event with one
     * entry, and starts watching global layout to detect the soft keyboard.
     */
    private void editTextOnChanged() {
        // With no input field nothing is registered.
        if (et_inPut == null) {
            return;
        }
        et_inPut.setText("");
        et_inPut.addKeyboardListener(((keyboardType, str) -> {
            KeyboardInfo keyboardInfo = new KeyboardInfo();
            keyboardInfo.setStr(str);
            businessServiceBind.sendKeyboardEvent(keyboardType, Collections.singletonList(keyboardInfo));
        }));


        final View decorView = getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::onGlobalLayout;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 键盘弹起回调事件
     */
    int rootViewVisibleHeight = 0;

    /**
     * Infers the soft keyboard from changes in the visible window height, with
     * rootViewVisibleHeight as the last settled height; the first callback only records it.
     */
    private void onGlobalLayout() {
        final View decorView = getWindow().getDecorView();
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        final int visibleHeight = r.height();
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight;
            return;
        }
        // An unchanged height means no keyboard change.
        if (rootViewVisibleHeight == visibleHeight) {
            return;
        }
        int keyboardH = rootViewVisibleHeight - visibleHeight;
        // A shrink of more than 200 px counts as the keyboard opening: from 2340 to 1500 gives
        // keyboardH 840, which becomes the shortcut bar's bottom margin, and 1500 becomes the new
        // baseline.
        if (rootViewVisibleHeight - visibleHeight > 200) {
            rootViewVisibleHeight = visibleHeight;
            showAViewOverKeyBoard(true, keyboardH);
            return;
        }

        // A growth of more than 200 px counts as closing; keyboardH is then negative, but the hide
        // path never reads the margin. Changes of 200 px or less leave the baseline untouched.
        if (visibleHeight - rootViewVisibleHeight > 200) {
            rootViewVisibleHeight = visibleHeight;
            showAViewOverKeyBoard(false, keyboardH);
        }

    }

    /**
     * Shows or hides the shortcut bar, pinned to the bottom of fl_root above the keyboard.
     */
    private void showAViewOverKeyBoard(boolean show, int bottomMargin) {
        if (show) {
            // The bar is inflated and its buttons built once; later shows only change visibility,
            // so its bottom margin stays at the keyboard height seen the first time.
            if (this.key_view == null) {
                this.key_view = View.inflate(this, R.layout.shortcut_key, null);
                initShortKeyButtons();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = bottomMargin;
                fl_root.addView(this.key_view, layoutParams);
            }
            this.key_view.setVisibility(View.VISIBLE);
        } else {
            // Hiding before the first show finds no bar and does nothing.
            if (this.key_view != null) {
                this.key_view.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds one button per ShortKeyType constant, in declaration order, inside the horizontal
     * strip of the shortcut bar.
     */
    private void initShortKeyButtons() {
        LinearLayout linearButtons = key_view.findViewById(R.id.linearButtons);
        HorizontalScrollView scrollView = key_view.findViewById(R.id.horizontalScrollView);


        for (ShortKeyType shortKeyType : ShortKeyType.values()) {
            Button button = new Button(this);
            button.setText(shortKeyType.name);
            button.setOnClickListener(v -> {
                // A press sends all of the constant's values, in array order, as one combination
                // keyboard event.
                List<KeyboardInfo> keyboardInfos = Arrays.stream(shortKeyType.values).map(value -> {
                    KeyboardInfo keyboardInfo = new KeyboardInfo();
                    keyboardInfo.setStr(value);
                    return keyboardInfo;
                }).collect(Collectors.toList());

                businessServiceBind.sendKeyboardEvent(KeyboardType.COMBINATION_HEALTH, keyboardInfos);
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 16 on each side, not scaled by density.
            layoutParams.setMargins(16, 0, 16, 0);
            linearButtons.addView(button, layoutParams);
        }

        // Posting waits until the strip has been laid out, so the scroll to the left edge applies
        // to the final content width.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_LEFT);
            }
        });
    }


    /**
     * 更新SurfaceView宽高，按视频宽高比调整尺寸并计算触摸坐标换算系数
     *
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param format    视频宽高配置
     */
    private void updateSurfaceViewWidthHeight(int maxWidth, int maxHeight, MediaFormat format) {
        // Sizes the surface from maxWidth and maxHeight; with a format it first fits the video
        // into that box, then sets the touch coefficients from video size over view size.
        ViewGroup.LayoutParams layoutParams = remoteSurfaceView.getLayoutParams();
        if (format != null) {
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);

            // Video smaller in both directions grows until one side meets the box, picked by the
            // larger gap in pixels rather than by ratio.
            if (width < maxWidth && height < maxHeight) {
                int diffWidth = maxWidth - width;
                int diffHeight = maxHeight - height;
                if (diffWidth > diffHeight) {
                    // Window 1920x1080 and video 1280x720: gaps 640 and 360, so width becomes 1280
                    // * 360 / 720 + 1280 = 1920 and height stays 1080.
                    maxWidth = (int) (width * ((double) diffHeight / height)) + width;
                } else {
                    maxHeight = (int) (height * ((double) diffWidth / width)) + height;
                }
            } else if (width > maxWidth && height < maxHeight) {
                // Too wide only: height shrinks in the same ratio as width. Window 1080x2340 and
                // video 1920x1080 give 1080 - 840 / 1920 * 1080 = 607.5, truncated to 607.
                maxHeight = (int) (height - (double) (width - maxWidth) / width * height);
            } else if (height > maxHeight && width < maxWidth) {
                // Too tall only: width shrinks by the share of height that overflows, keeping the
                // aspect ratio.
                maxWidth = width - (int) (width * ((double) (height - maxHeight) / height));
            } else if (height > maxHeight && width > maxWidth) {
                int diffWidth = width - maxWidth;
                int diffHeight = height - maxHeight;

                // Too large both ways: the side with the larger pixel overflow keeps the box size
                // and the other shrinks in proportion.
                if (diffWidth > diffHeight) {
                    maxHeight = height - (int) (height * ((double) diffWidth / width));
                } else {
                    maxWidth = width - (int) (width * ((double) diffHeight / height));
                }
            }

            // Coefficients are video size over fitted size: 1280 / 1920 = 0.6667 in the first
            // example. When a side equals the box no branch runs, so video 1920x1080 in a
            // 1920x1200 window keeps the box and gives heightCoefficient 1080 / 1200 = 0.9.
            widthCoefficient = (double) width / (double) maxWidth;
            heightCoefficient = (double) height / (double) maxHeight;
        }
        layoutParams.width = maxWidth;
        layoutParams.height = maxHeight;

        // requestLayout makes the new size take effect on the next layout pass.
        remoteSurfaceView.setLayoutParams(layoutParams);
        remoteSurfaceView.requestLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending fold so the runnable cannot run against a destroyed activity's
        // views.
        cancelFold();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestScreencastStatusUpdate(RequestConfirmStatus status) {
        super.onRequestScreencastStatusUpdate(status);

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; only the confirm button ends the cast and finishes, while
        // cancel keeps the cast running.
        CustomNoTitleDialog customNoTitleDialog = new CustomNoTitleDialog(this);
        customNoTitleDialog.setMessage("是否结束投屏");
        customNoTitleDialog.setSureOnclickListener("确定", new CustomNoTitleDialog.onSureOnclickListener() {

            @Override
            public void onSureClick() {
                businessServiceBind.endCasting();
                finish();
            }

        });
        customNoTitleDialog.setCancelOnclickListener("取消", new CustomNoTitleDialog.onCancelOnclickListener() {

            @Override
            public void onCancelClick() {
            }

        });
        customNoTitleDialog.show();
    }

    /**
     * 初始化弹窗
     */
    private void initPopWindow(View view) {

        // Builds the end-cast confirmation popup anew on each call; btn_web confirms and btn_wap
        // dismisses.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwin_layout, null, false);

        Button btn_web = contentView.findViewById(R.id.btn_web);
        Button btn_wap = contentView.findViewById(R.id.btn_wap);

        btn_web.requestFocus();
        btn_web.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                btn_web.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_net_name));
            } else {

                btn_web.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_net_name_default));
            }
        });

        btn_wap.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                btn_wap.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_net_name));
            } else {

                btn_wap.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_net_name_default));
            }
        });
        // The true argument makes the popup focusable, so it takes focus and key input while
        // shown.
        PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        popupWindow.setTouchInterceptor((v, motionEvent) -> false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Drops down from the anchor, shifted 400 px upward.
        popupWindow.showAsDropDown(view, 0, -400);


        // Confirming ends the cast, resets the current device info, dismisses the popup and
        // returns to the main screen.
        btn_web.setOnClickListener((v) -> {
            Toast.makeText(this, "本次投屏结束,感谢使用", Toast.LENGTH_SHORT).show();
            businessServiceBind.endCasting();
            businessServiceBind.initCurrentConnectionDeviceInfo();
            popupWindow.dismiss();
            startActivity(new Intent(this, SmartConnectMainActivity.class));
            finish();
        });
        btn_wap.setOnClickListener((v) -> {
            popupWindow.dismiss();
        });
    }

    /**
     * 反向控制UI状态更新
     */
    @Override
    protected void updateCounterControlStatus() {
        // The icon and the in-progress banner follow the service's reverse-control state each time
        // the base activity calls this.
        if (businessServiceBind.isCounterControl()) {
            iv_fankong.setImageResource(R.mipmap.right_menu_fankong_close);
            ll_fankong_ing.setVisibility(View.VISIBLE);
        } else {
            iv_fankong.setImageResource(R.mipmap.right_menu_fankong);
            ll_fankong_ing.setVisibility(View.GONE);
        }
    }

    @Override
    protected void currentBusinessStatusNone() {
        super.currentBusinessStatusNone();
        Log.i(TAG, "页面状态变更，跳转回主界面");
        // When the business state becomes none, the screen closes after the base handling.
        finish();
    }

    @Override
    protected void updateRemoteDevice() {
        super.updateRemoteDevice();
        // A change of remote device also closes this screen after the base handling.
        finish();
    }
}
