/*
 * Shows a file received from the connected device in a fragment chosen by its type, and offers a
 * right-side menu and exit controls. jumpIntent builds the launch intent. initData and every later
 * onNewIntent read the "filePath" and optional "fileType" extras and put a video, image or
 * document fragment into the container. The right menu folds itself 3000 ms after the last
 * interaction through a single Handler runnable. The popup exit and the back dialog both end
 * document submission; the popup path also resets connection info and returns to
 * SmartConnectMainActivity.
 */
package com.velnotra.sshare.activity.smartscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velnotra.sshare.R;
import com.velnotra.sshare.SmartConnectMainActivity;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.data.type.FileType;
import com.velnotra.sshare.data.type.RoleType;
import com.velnotra.sshare.widget.CustomNoTitleDialog;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * 接收文件
 */
public class ReceivingFilesActivity extends BusinessActivity {

    FrameLayout mReceivingContainer;

    // 当前投屏文件
    File mReceivingFile;


    /**
     * Resolved again for each intent: from the "fileType" extra when present, otherwise from the
     * file itself.
     */
    private FileType fileType;

    /**
     * Created on the activity's thread. runnable, autoFold, cancelFold and pauseFold all share
     * this one Handler.
     */
    Handler handler = new Handler();


    View btnBack;//返回
    View btnCloseTcp;//退出智慧投屏
    View btnSwitchMenu;//选择菜单
    ImageView ivSwitchRightMenu;//选择菜单的箭头
    View rlRightMenu;//网址对话框，退出投屏


    /**
     * Folds the right menu by restoring the open-arrow icon and hiding the menu. It is only ever
     * posted with a 3000 ms delay.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ivSwitchRightMenu.setImageResource(R.mipmap.open_right_menu_img);
            rlRightMenu.setVisibility(View.GONE);
        }
    };

    /**
     * mimeType is expected to start with a type segment followed by "/", for example "video/x.mp4"
     * gives "video". A non-blank mimeType without "/" makes indexOf return -1, and substring then
     * throws. When no type is resolved, the "fileType" extra is left out and the receiver falls
     * back to the file itself.
     */
    public static void jumpIntent(Context context, String mimeType, String path) {
        FileType fileType = null;
        if (StringUtils.isNotBlank(mimeType)) {
            String type = mimeType.substring(0, mimeType.indexOf("/"));
            fileType = FileType.transformFileType(type);
        }
        Intent intent = new Intent(context, ReceivingFilesActivity.class);
        if (fileType != null) {
            intent.putExtra("fileType", fileType.type);
        }
        intent.putExtra("filePath", path);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        mReceivingContainer = findViewById(R.id.fl_receiving_container);
        btnSwitchMenu = findViewById(R.id.btn_switch_right_menu);
        ivSwitchRightMenu = findViewById(R.id.iv_switch_right_menu);
        rlRightMenu = findViewById(R.id.rl_right_menu);
        btnBack = findViewById(R.id.btn_back);
        // The back button starts hidden, so its click listener from initEvent cannot be reached by
        // touch while it stays GONE.
        btnBack.setVisibility(View.GONE);
        btnCloseTcp = findViewById(R.id.btn_close_tcp);
        // Opens the exit popup anchored on this button and restarts the fold countdown.
        btnCloseTcp.setOnClickListener(view -> {
            initPopWindow(view);
            pauseFold();
        });

        initEvent();
        // onNewIntent reads mFragmentManager, so it must be assigned before initData delivers the
        // first intent.
        mFragmentManager = getSupportFragmentManager();
    }


    private FragmentManager mFragmentManager;
    private SmartVideoFragment smartVideoFragment;
    private SmartImageFragment smartImageFragment;
    private SmartDocumentFragment smartDocumentFragment;

    /**
     * Shows the file of each later intent (the first one comes through initData). setIntent keeps
     * getIntent() pointing at the latest file. A missing "filePath" extra makes new File(null) throw.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        String filePath = getIntent().getStringExtra("filePath");
        mReceivingFile = new File(filePath);
        // Example: jumpIntent with "image/png" stores the image type code here. With a blank
        // mimeType the extra is absent, -1 comes back, and the type is derived from the File.
        int fileTypeInt = getIntent().getIntExtra("fileType", -1);
        if (fileTypeInt == -1) {
            fileType = FileType.transformFileType(mReceivingFile);
        } else {
            fileType = FileType.transformFileType(Integer.valueOf(fileTypeInt));
        }

        Bundle arguments = new Bundle();
        arguments.putString("filePath", filePath);

        // Whatever fragment sits in the container decides add versus replace: add for the first
        // file, replace afterwards. The container therefore holds one fragment at a time.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.fl_receiving_container);

        switch (fileType) {
            case VIDEO:
                // A fresh fragment is built for every intent, even when the type matches the one
                // already shown, and the field keeps only the latest instance. Video fragments are
                // created with the SERVER role.
                smartVideoFragment = new SmartVideoFragment(RoleType.SERVER);
                smartVideoFragment.setArguments(arguments);
                if (fragment == null) {
                    mFragmentManager.beginTransaction().add(R.id.fl_receiving_container, smartVideoFragment).commit();
                } else {
                    mFragmentManager.beginTransaction().replace(R.id.fl_receiving_container, smartVideoFragment).commit();
                }
                break;

            case IMAGE:
                smartImageFragment = new SmartImageFragment();
                smartImageFragment.setArguments(arguments);
                if (fragment == null) {
                    mFragmentManager.beginTransaction().add(R.id.fl_receiving_container, smartImageFragment).commit();
                } else {
                    mFragmentManager.beginTransaction().replace(R.id.fl_receiving_container, smartImageFragment).commit();
                }
                break;

            case DOCUMENT:
                smartDocumentFragment = new SmartDocumentFragment();
                smartDocumentFragment.setArguments(arguments);
                if (fragment == null) {
                    mFragmentManager.beginTransaction().add(R.id.fl_receiving_container, smartDocumentFragment).commit();
                } else {
                    mFragmentManager.beginTransaction().replace(R.id.fl_receiving_container, smartDocumentFragment).commit();
                }
                break;

            // A type outside these three leaves the container unchanged, still showing the
            // previous file's fragment.
            default:
                break;
        }
    }

    private void initEvent() {
        btnSwitchMenu.setOnClickListener(view -> {
            // Closing hides the menu at once. Opening swaps the arrow and restarts the fold
            // countdown, so an open menu folds itself 3000 ms later unless touched again. A fold
            // still pending after a manual close only re-applies the closed state.
            if (rlRightMenu.getVisibility() == View.VISIBLE) {
                ivSwitchRightMenu.setImageResource(R.mipmap.open_right_menu_img);
                rlRightMenu.setVisibility(View.GONE);
            } else {
                ivSwitchRightMenu.setImageResource(R.mipmap.close_right_menu_img);
                rlRightMenu.setVisibility(View.VISIBLE);
                pauseFold();
            }
        });

        btnBack.setOnClickListener(view -> {
            onBackPressed();
            pauseFold();
        });
    }

    private void autoFold() {
        handler.postDelayed(runnable, 3000);
    }

    private void cancelFold() {
        handler.removeCallbacks(runnable);
    }

    /**
     * Removing first keeps at most one fold pending. The 3000 ms countdown therefore restarts from
     * the latest interaction rather than firing early from an older one.
     */
    private void pauseFold() {
        handler.removeCallbacks(runnable);
        autoFold();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_receiving_document;
    }

    @Override
    protected void initData() {
        // The launching intent goes through the same path as later ones, so the first file and
        // every following file are shown the same way.
        onNewIntent(getIntent());
    }

    @Override
    protected void currentBusinessStatusNone() {
        // Closes directly without calling the base implementation.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending fold so the runnable cannot touch views after the activity is
        // destroyed.
        cancelFold();
    }

    private void initPopWindow(View v) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwin_layout, null, false);
        Button btn_web = contentView.findViewById(R.id.btn_web);
        Button btn_wap = contentView.findViewById(R.id.btn_wap);
        //设置默认获取焦点
        btn_web.requestFocus();
        // Each button swaps its background as focus moves, so the highlighted drawable follows
        // whichever of the two holds focus.
        btn_web.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                btn_web.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_net_name));
            } else {
                btn_web.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_net_name_default));
            }
        });
        btn_wap.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                btn_wap.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_net_name));
            } else {
                btn_wap.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_net_name_default));
            }
        });


        // The final true makes the popup focusable, so it takes key focus while shown.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor((view, motionEvent) -> {
            // 这里如果返回true的话，touch事件将被拦截
            return false;
        });


        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置PopupWindow显示的位置，相对于锚点视图的偏移
        popupWindow.showAsDropDown(v, 0, -400);


        btn_web.setOnClickListener(view -> {
            // Ends the session in this order: end submission, reset current device info, dismiss
            // the popup before finish so no window outlives the activity, then open the main
            // screen.
            Toast.makeText(ReceivingFilesActivity.this, "本次投屏结束,感谢使用", Toast.LENGTH_SHORT).show();
            businessServiceBind.endSubmitDocuments();
            businessServiceBind.initCurrentConnectionDeviceInfo();
            popupWindow.dismiss();
            startActivity(new Intent(ReceivingFilesActivity.this, SmartConnectMainActivity.class));
            finish();
        });
        // The second button only closes the popup; the session continues.
        btn_wap.setOnClickListener(view -> {
            popupWindow.dismiss();
        });

    }


    @Override
    public void onBackPressed() {

        // Replaces the default back behavior, so the system back key never leaves directly. Only
        // the confirm choice ends submission and finishes; cancel does nothing.
        CustomNoTitleDialog customNoTitleDialog = new CustomNoTitleDialog(this);
        customNoTitleDialog.setMessage("是否结束智慧投屏");
        customNoTitleDialog.setSureOnclickListener("确定", () -> {
            businessServiceBind.endSubmitDocuments();
            this.finish();
        });
        customNoTitleDialog.setCancelOnclickListener("取消", () -> {
        });
        customNoTitleDialog.show();
    }

}
