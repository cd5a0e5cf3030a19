/*
 * Shows a local document in a full-screen activity by passing its path to the Tencent TBS file
 * reader, which draws into the root FrameLayout. A foldable right-hand menu offers volume,
 * reverse-control, session-ending and system-key actions through the bound business service.
 * start() launches the activity with a file path extra. initView() then reads that path, binds the
 * views, starts openFile() and wires each menu listener; openFile() delays the reader call until
 * the container has been laid out. Teardown goes through destroyReader(), which a flag limits to
 * one run whether onPause or onDestroy reaches it first. Menu state is kept in public boolean
 * flags, and each toggle flips a flag together with the visibility of its views.
 */
package com.velnotra.sshare.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.velnotra.sshare.R;
import com.velnotra.sshare.SmartConnectMainActivity;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.utils.VolumeUtil;
import com.velnotra.sshare.widget.CustomNoTitleDialog;
import com.velnotra.sshare.widget.seekbar.OnRangeChangedListener;
import com.velnotra.sshare.widget.seekbar.RangeSeekBar;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * 文档预览
 *
 */
public class DocPreviewActivity extends BusinessActivity {

    public String TAG = "DocPreviewActivity";
    private FrameLayout mFlRoot;
    private File file;
    /**
     * Set by destroyReader once the reader is closed, so any later call returns early instead of
     * closing it again.
     */
    private boolean isDestroyed = false;
    private TextView tv_back;
    /**
     * Assigned at the start of initView, so getInstance returns null until an instance has run
     * initView, and after that the most recent one.
     */
    private static DocPreviewActivity mInstance;

    /**
     * 右侧菜单栏
     */
    private LinearLayout ll_open_right_menu_sound;//声音
    private LinearLayout ll_open_right_menu_callup;//呼出分享菜单
    /**
     * 主菜单面板
     */
    private LinearLayout ll_back_main_menu;//返回主页面
    private LinearLayout ll_recent_tasks;
    private LinearLayout ll_main_menu;
    /**
     * 音乐seekbar
     */
    private LinearLayout ll_sound_seek;
    private RangeSeekBar sb_sound_seek;
    /**
     * 反控键
     */
    private LinearLayout ll_fankong;
    private ImageView iv_fankong;
    private VolumeUtil volumeUtil;
    /**
     * Maximum media volume level, read once in initView; the seek bar listener scales its 0-100
     * positions against this value.
     */
    private int systemMaxVolume;
    /**
     * 顶部文档文本框
     */
    private TextView tv_tou_doc;

    public static DocPreviewActivity getInstance(){
        return mInstance;
    }

    /**
     * The activity is started from the application context, which has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is needed for startActivity to be accepted.
     */
    public static void  start(Context context, String filePath, String fileExt){
        Context applicationContext = context.getApplicationContext();
        Intent intent = new Intent(applicationContext, DocPreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileExt", fileExt);
        applicationContext.startActivity(intent);
    }

    @Override
    public void initView() {
        // Set before the blank-path check, so an instance that finishes at once is still what
        // getInstance returns.
        mInstance = this;
        if (null != getSupportActionBar()) {
            getSupportActionBar().hide();
        }
        //宽泛策略
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);

        String filePath = getIntent().getStringExtra("filePath");
        // A missing, empty or whitespace-only path closes the activity, and the return stops the
        // rest of setup from running without a file.
        if (StringUtils.isBlank(filePath)) {
            finish();
            return;
        }
        file = new File(filePath);
        volumeUtil = new VolumeUtil(this);
        //获取系统最大声音
        systemMaxVolume = volumeUtil.getSystemMaxVolume();
        Log.d(TAG,"systemMaxVolume==="+systemMaxVolume);
        mFlRoot = findViewById(R.id.content);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tou_doc = findViewById(R.id.tv_tou_doc);
        tv_tou_doc.setVisibility(View.GONE);
        // openFile uses mFlRoot, so this call must come after that lookup; the reader itself opens
        // later from a posted Runnable.
        openFile(file);
        Log.d(TAG,"systemMaxVolume==="+systemMaxVolume);
        LinearLayout ll_open_right_menu = findViewById(R.id.ll_open_right_menu);
        iv_ll_open_right = findViewById(R.id.iv_ll_open_right);
        ll_open_right_menu_sound = findViewById(R.id.ll_open_right_menu_sound);
        ll_open_right_menu_callup = findViewById(R.id.ll_open_right_menu_callup);
        ll_back_main_menu = findViewById(R.id.ll_back_main_menu);
        ll_main_menu = findViewById(R.id.ll_main_menu);
        ll_recent_tasks = findViewById(R.id.ll_recent_tasks);
        ll_sound_seek =  findViewById(R.id.ll_sound_seek);
        sb_sound_seek = findViewById(R.id.sb_sound_seek);
        ll_fankong = findViewById(R.id.ll_fankong);
        iv_fankong = findViewById(R.id.iv_fankong);
        // Hidden to match rightMenuFolded, which starts as true; the first toggle click shows it
        // along with the other menu items.
        ll_fankong.setVisibility(View.GONE);//默认隐藏按钮
        iv_sound_img = findViewById(R.id.iv_sound_img);

        /**
         * 点击右侧菜单图标 切换菜单
         */
        ll_open_right_menu.setOnClickListener(v -> {
            // rightMenuFolded true means the menu is currently collapsed; each click flips both the
            // visibility of every item and the flag, so the flag must stay in step with the views.
            if (!rightMenuFolded){
                iv_ll_open_right.setImageResource(R.mipmap.open_right_menu_img);
                ll_open_right_menu_sound.setVisibility(View.GONE);
                ll_open_right_menu_callup.setVisibility(View.GONE);
                ll_fankong.setVisibility(View.GONE);
                ll_back_main_menu.setVisibility(View.GONE);
                ll_recent_tasks.setVisibility(View.GONE);
                ll_main_menu.setVisibility(View.GONE);
                rightMenuFolded = true;
            }else {
                iv_ll_open_right.setImageResource(R.mipmap.close_right_menu_img);
                ll_open_right_menu_sound.setVisibility(View.VISIBLE);
                ll_open_right_menu_callup.setVisibility(View.VISIBLE);
                ll_back_main_menu.setVisibility(View.VISIBLE);
                ll_main_menu.setVisibility(View.VISIBLE);
                ll_recent_tasks.setVisibility(View.VISIBLE);
                ll_fankong.setVisibility(View.VISIBLE);
                rightMenuFolded = false;
            }
        });
        /**
         * 呼出分享菜单,弹出分享选择窗口
         */
        ll_open_right_menu_callup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopWindow(v);
            }
        });

        /**
         * 反控权限切换
         */
        ll_fankong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If reverse control is already on, a click only turns it off; otherwise the user
                // must confirm a request to the connected device first.
                if (businessServiceBind.getRemoteDeviceCounterControl()) {
                    Toast.makeText(DocPreviewActivity.this, "反控已开启！", Toast.LENGTH_SHORT).show();
                    businessServiceBind.turnOffRemoteCounterControl();
                } else {
                    // An empty name is used when there is no connection info, so the dialog
                    // message still formats.
                    String currentConnectionDeviceName = businessServiceBind.getCurrentConnectionDeviceInfoOpt()
                            .map(DeviceInfo::getDeviceName)
                            .orElse("");
                    final CustomNoTitleDialog dialog = new CustomNoTitleDialog(DocPreviewActivity.this);
                    dialog.setMessage(String.format("是否请求%s屏幕的操作权限？", currentConnectionDeviceName));
                    dialog.setSureOnclickListener("确定", new CustomNoTitleDialog.onSureOnclickListener() {
                        @Override
                        public void onSureClick() {
                            businessServiceBind.requestCounterCharge();
                        }
                    });
                    // The cancel handler is empty, so cancelling sends no request to the service.
                    dialog.setCancelOnclickListener("取消", new CustomNoTitleDialog.onCancelOnclickListener() {
                        @Override
                        public void onCancelClick() {

                        }
                    });
                    dialog.show();
                }
            }
        });

        /**
         * 声音调节按钮 - 点击进度条
         */
        ll_open_right_menu_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // soundSeekHidden false means the seek bar is showing; this click hides it, mutes media
                // and resets the bar to 0, while the opposite branch only shows the bar again and
                // leaves the volume at 0.
                if (!soundSeekHidden ){
                    ll_sound_seek.setVisibility(View.GONE);
                    iv_sound_img.setImageResource(R.mipmap.right_menu_sound_close);
                    volumeUtil.setMediaVolume(0);//静音
                    sb_sound_seek.setProgress(0);//进度条置0
                    soundSeekHidden = true;
                }else {
                    ll_sound_seek.setVisibility(View.VISIBLE);
                    iv_sound_img.setImageResource(R.mipmap.right_menu_sound);
                    soundSeekHidden = false;
                }
            }
        });

        /**
         * 监听进度RangeSeek  的变化
         */
        sb_sound_seek.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                Log.d(TAG,"进度=="+"leftValue="+leftValue+"=="+"rightValue=="+rightValue);
                // leftValue is a 0-100 seek position scaled to the system maximum, e.g. leftValue
                // 50 with systemMaxVolume 15 gives 50*15/100 = 7.5, truncated to level 7.
                int level = ((int) (leftValue * systemMaxVolume / 100));//按进度百分比换算的音量等级
                // isFromUser is not checked, so every reported change sets the media volume,
                // whatever caused it.
                volumeUtil.setMediaVolume(level);
            }
            /**
             * 滑动停止和开始的方法
             * @param view
             * @param isLeft
             */
            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) { }
            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) { }
        });

        /**
         * 返回主菜单
         */
        ll_back_main_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends event code 1 through the bound business service; the home button below
                // sends code 0 instead.
                businessServiceBind.sendAndroidSystemEvent(1);
            }
        });

        /**
         * 最近任务列表栏
         */
        ll_recent_tasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a toast; this handler does not switch tasks.
                Toast.makeText(DocPreviewActivity.this,"点击转到最近任务列表！",Toast.LENGTH_SHORT).show();
            }
        });

        /**
         * 返回首页
         */
        ll_main_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                businessServiceBind.sendAndroidSystemEvent(0);
            }
        });
    }

    /**
     * Builds the argument Bundle for the TBS reader and opens the reader inside mFlRoot. The
     * callback closes this activity when the reader reports action 7000 with a Bundle whose typeId
     * is 1.
     */
    private void openFile(File file) {
        final ITbsReaderCallback callback = new ITbsReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
                Log.d(TAG, "actionType=" + actionType + "，args=" + args + "，result=" + result);
                if (7000 == actionType) {
                    if ((args instanceof Bundle)) {
                        //获取左上角关闭页面的点击事件 typeId =1
                        if (1 == ((Bundle) args).getInt("typeId")) {
                            DocPreviewActivity.this.finish();
                        }
                    }
                }
            }
        };
        // The extension is the part after the last dot. For example, "report.v2.docx" splits into
        // [report, v2, docx], which gives "docx". A name with no dot gives back the whole name.
        String[] fileNameStr = file.getName().split("\\.");
        final Bundle arg = new Bundle();
        arg.putString("filePath", file.getAbsolutePath());
        arg.putString("fileExt", fileNameStr[fileNameStr.length-1]);
        // The reader's scratch files go under the app's external files subdirectory named temp.
        String tempPathString = getExternalFilesDir("temp").getAbsolutePath();
        arg.putString("tempPath", tempPathString);

        // Posting delays the call until after the pending layout pass, so getHeight returns the
        // measured container height rather than 0.
        mFlRoot.post(new Runnable() {
            @Override
            public void run() {
                int height = mFlRoot.getHeight();
                arg.putInt("set_content_view_height", height);
                int ret = TbsFileInterfaceImpl.getInstance().openFileReader(DocPreviewActivity.this, arg, callback, mFlRoot);
                Log.d(TAG, "ret==" + ret);
            }
        });
    }


    /**
     * Clears the container and closes the reader. The isDestroyed flag makes repeat calls do
     * nothing, so closeFileReader runs at most once per activity.
     */
    private void destroyReader() {
        if (isDestroyed) {
            return;
        }
        mFlRoot.removeAllViews();
        TbsFileInterfaceImpl.getInstance().closeFileReader();
        isDestroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the activity is finishing, the reader is released here, before onDestroy; the later
        // call from onDestroy then returns at once.
        if (isFinishing()) {
            destroyReader();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyReader();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_doc_preview;
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Reads the display's full pixel size after the change, for example after a rotation, and
        // passes it to the reader so it can resize its content.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        TbsFileInterfaceImpl.getInstance().onSizeChanged(width, height);
    }
    @Override
    protected void currentBusinessStatusNone() {
        // Closes the preview when this BusinessActivity hook is invoked.
        finish();
    }
    @Override
    protected void updateRemoteDevice() {
        // Runs the base class handling first, then closes the preview.
        super.updateRemoteDevice();
        finish();
    }
    /**
     * 声音调节按钮
     */
    String sound_message = "";
    String soundvalue = "";
    private ImageView iv_sound_img;
    /**
     * 右侧菜单开关图标
     */
    private ImageView iv_ll_open_right;
    public  boolean reverseControlKeysHidden = true;
    public  boolean systemKeysFolded = true;
    public  boolean rightMenuFolded = true;//右侧菜单展示默认true
    public  boolean soundSeekHidden = true;//声音按钮默认展示true

    /**
     * 弹出结束投屏选择框
     * @param v
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPopWindow(View v) {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwin_layout, null, false);
        // Inflates a popup with two buttons, anchored to the clicked menu item: btnWeb ends the
        // session and returns to the main screen, and btnWap only dismisses the popup.
        Button btnWeb = contentView.findViewById(R.id.btn_web);
        Button btnWap =  contentView.findViewById(R.id.btn_wap);
        btnWeb.requestFocus();//实现焦点
        // Each button switches between the highlighted and default backgrounds as focus moves, so
        // the focused choice stays visible during key navigation.
        btnWeb.setOnFocusChangeListener(((view, hasFocus) -> {
            if (hasFocus) {
                btnWeb.setBackground(AppCompatResources
                        .getDrawable(this, R.drawable.bg_net_name));
            } else {
                btnWeb.setBackground(AppCompatResources
                        .getDrawable(this, R.drawable.bg_net_name_default));
            }
        }));
        btnWap.setOnFocusChangeListener(((view, hasFocus) -> {
            if (hasFocus) {
                btnWap.setBackground(AppCompatResources
                        .getDrawable(this, R.drawable.bg_net_name));
            } else {
                btnWap.setBackground(AppCompatResources
                        .getDrawable(this, R.drawable.bg_net_name_default));
            }
        }));

        // The final true makes the popup focusable, so its buttons can take key focus.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch continue to normal dispatch instead of being consumed
        // here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {//如果要让外部可点击
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The ColorDrawable gives the window a background, and colour 0 keeps that background
        // fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The -400 pixel vertical offset moves the popup up from its default place just below the
        // anchor.
        popupWindow.showAsDropDown(v, 0, -400);
        /**
         * 结束投屏
         */
        btnWeb.setOnClickListener(view -> {
            // Ends the session through the service, dismisses the popup, opens the main activity
            // and then finishes this preview.
            Toast.makeText(this, "本次投屏结束,感谢使用", Toast.LENGTH_SHORT).show();
            businessServiceBind.endCasting();
            popupWindow.dismiss();
            startActivity(new Intent(DocPreviewActivity.this, SmartConnectMainActivity.class));
            finish();
        });
        /**
         * 关闭弹窗
         */
        btnWap.setOnClickListener(view -> {
            popupWindow.dismiss();

        });
    }

}
