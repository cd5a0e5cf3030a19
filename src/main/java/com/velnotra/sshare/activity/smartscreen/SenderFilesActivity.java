/*
 * Lets the user pick an image, video or document, uploads it through the bound business service,
 * and then shows it in a fragment under a floating control window. The flow runs from selectFile
 * to a picker, then onActivityResult, then a sendFile overload that builds a TransferFile.
 * setFileMd5 hashes the file behind a loading dialog, and sendFile(TransferFile) uploads it; its
 * listener shows progress and calls initFragment when the upload is done. initFragment reopens the
 * floating window, whose back button calls selectFile again, so the user can keep sending files of
 * the type fixed by the launching intent. The window's expanded panel folds itself 3 seconds after
 * opening, through a shared handler and runnable.
 */
package com.velnotra.sshare.activity.smartscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ess.filepicker.model.EssFile;
import com.hjq.window.EasyWindow;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnotra.sshare.R;
import com.velnotra.sshare.SmartConnectMainActivity;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.activity.smartscreen.fileselect.FileSelectActivity;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.DocumentScreenUpload;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.type.FileType;
import com.velnotra.sshare.data.type.RoleType;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.service.transfer.UploadProgressListener;
import com.velnotra.sshare.widget.CustomNoTitleDialog;
import com.velnotra.sshare.widget.GlideEngine;
import com.velnotra.sshare.widget.LoadingDialog;
import com.velnotra.sshare.widget.LoadingDialogExecute;
import com.velnotra.sshare.widget.SendFileBackDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

public class SenderFilesActivity extends BusinessActivity {
    private static final String TAG = "DocumentPreviewActivity";
    FrameLayout mSenderFileContainer;
    private RelativeLayout rl_button;
    private TextView iv_back;
    private TextView tv_xtoast_change_audio;
    private LinearLayout ll_1, ll_main;
    private LinearLayout rl_ll_tips;
    Handler handler = new Handler();
    CustomNoTitleDialog customNoTitleDialog;
    /**
     * Auto-fold action, the same as the collapse branch of updateGlobalWindow: it hides the
     * expanded panel ll_1 so only the rounded tip bar keeps a background. autoFold posts it, and
     * cancelFold and pauseFold remove it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ll_1.setVisibility(View.GONE);
            ll_main.setBackgroundResource(R.color.transparent);
            rl_ll_tips.setBackgroundResource(R.drawable.xtoast_bg_radiu_10);
        }
    };

    /**
     * Sends the FileType's int code as the "fileType" extra, which initData reads back to choose
     * the picker and fragment.
     */
    public static void jumpSenderFilesActivity(Context context, FileType fileType) {
        Intent intent = new Intent(context, SenderFilesActivity.class);
        intent.putExtra("fileType", fileType.type);
        context.startActivity(intent);
    }

    SmartImageFragment smartImageFragment;
    SmartVideoFragment smartVideoFragment;
    SmartDocumentFragment smartDocumentFragment;

    private FileType fileType;
    private File mSenderFile;
    public static final int PHOTO_CODE = 124;
    public static final int VIDEO_CODE = 125;

    /**
     * Called once an upload has finished, with the local path of the file that was sent. Image and
     * video fragments are created on the first call and reused through updateImage or updateVideo
     * after that. Setting mSenderFile marks that something is on screen, and onActivityResult uses
     * this to decide whether a cancelled pick closes the activity.
     */
    public void initFragment(String path) {
        mSenderFile = new File(path);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        switch (fileType) {
            case IMAGE:
                if (smartImageFragment == null) {
                    smartImageFragment = new SmartImageFragment();
                    smartImageFragment.setArguments(bundle);
                    // The bundle's path is read only by the new fragment's initView; later files
                    // reach it through updateImage.
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_sender_file_container, smartImageFragment).commit();
                }else{
                    smartImageFragment.updateImage(path);
                }
                break;
            case VIDEO:

                if (smartVideoFragment == null) {
                    smartVideoFragment = new SmartVideoFragment(RoleType.CLIENT);
                    smartVideoFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_sender_file_container, smartVideoFragment).commit();
                }else{
                    smartVideoFragment.updateVideo(path);
                }

                break;
            case DOCUMENT:
                // Unlike image and video, each document call creates another SmartDocumentFragment
                // and adds it to the container.
                smartDocumentFragment = new SmartDocumentFragment();
                smartDocumentFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_sender_file_container, smartDocumentFragment).commit();
                break;
        }
        // Reopens the floating window, because showGlobalWindow first cancels every existing
        // EasyWindow, including the one from the previous file.
        showToast();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sender_doucuments;
    }

    @Override
    protected void initData() {
        int fileTypeInt = getIntent().getIntExtra("fileType", -1);
        fileType = FileType.transformFileType(fileTypeInt);
        // Opens the picker as soon as the file type is known; no floating window exists yet, so
        // updateGlobalWindow returns at once.
        selectFile();
    }


    @Override
    public void initView() {
        mSenderFileContainer = findViewById(R.id.fl_sender_file_container);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void showToast() {
        showGlobalWindow();
    }

    public void showGlobalWindow() {
        // Cancelling all windows first keeps a single floating window, even when initFragment runs
        // once per sent file.
        EasyWindow.cancelAll();
        EasyWindow<?> easyWindow = EasyWindow.with(this);
        easyWindow.setContentView(R.layout.easy_window_smart)
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP)
                .setOnClickListener(R.id.rl_button, (easyWindow1, view) -> {
                    updateGlobalWindow();
                })
                .setOnClickListener(R.id.tv_xtoast_back, (easyWindow12, view) -> {
                    selectFile();
                })
                .setOnClickListener(R.id.tv_xtoast_close_share, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        // On confirm, it tells the service to end document submission, closes the
                        // window, goes to the main screen and finishes this activity; cancel does
                        // nothing.
                        reconfirmDialog("是否要断开投屏?",
                                "确定", "取消",
                                () -> {
                                    Toast.makeText(SenderFilesActivity.this, "本次投屏结束，感谢使用", Toast.LENGTH_SHORT).show();
                                    EasyWindow.cancelAll();
                                    businessServiceBind.endSubmitDocuments();
                                    startActivity(new Intent(SenderFilesActivity.this, SmartConnectMainActivity.class));
                                    finish();
                                },
                                () -> {

                                });
                    }
                })
                .setOnClickListener(R.id.tv_xtoast_change_audio, (easyWindow12, view) -> {
                    // Flips the global App.isOpenScreenShareAudio flag and sets the label and top
                    // icon to match. setBounds is needed because setCompoundDrawables draws with
                    // the drawable's own bounds. pauseFold then restarts the 3-second countdown so
                    // the panel stays open after the tap.
                    if (App.isOpenScreenShareAudio) {
                        tv_xtoast_change_audio.setText("声音:关");
                        Drawable drawable = getResources().getDrawable(R.mipmap.share_audio_close_three);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_xtoast_change_audio.setCompoundDrawables(null, drawable, null, null);
                        App.isOpenScreenShareAudio = false;
                    } else {
                        tv_xtoast_change_audio.setText("声音:开");
                        Drawable drawable = getResources().getDrawable(R.mipmap.xtoast_audio_img_three);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_xtoast_change_audio.setCompoundDrawables(null, drawable, null, null);
                        App.isOpenScreenShareAudio = true;
                    }
                    pauseFold();
                });
        easyWindow.show();
        // These lookups run after show(); the fields are shared with the runnable and
        // updateGlobalWindow and point at the newest window's views.
        rl_ll_tips = easyWindow.findViewById(R.id.rl_ll_tips);
        iv_back = easyWindow.findViewById(R.id.iv_back);
        // The title text takes the file type's name.
        iv_back.setText(String.format("您正在投屏%s", fileType.name));
        rl_button = easyWindow.findViewById(R.id.rl_button);
        ll_1 = easyWindow.findViewById(R.id.ll_1);
        ll_main = easyWindow.findViewById(R.id.ll_main);

        tv_xtoast_change_audio = easyWindow.findViewById(R.id.tv_xtoast_change_audio);

        // Toggles the new window's panel according to ll_1's visibility as inflated from the
        // layout.
        updateGlobalWindow();

    }

    @Override
    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind businessServiceBind) {
        super.businessServiceBindSuccess(businessServiceBind);

    }

    @Override
    protected void updateRemoteDevice() {
        super.updateRemoteDevice();
        cancelXToast();
        finish();
    }

    private void cancelXToast() {
        EasyWindow.cancelAll();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending fold means the runnable no longer runs on the window's views after
        // the activity is gone.
        super.onDestroy();
        cancelFold();
    }

    /**
     * Toggles the expanded panel. If the panel is visible it collapses with no timer. If it is
     * hidden it expands and schedules a fold in 3000 ms. ll_1 is null until showGlobalWindow has
     * run, for example on the first selectFile, so nothing happens then.
     */
    private void updateGlobalWindow() {

        if (ll_1 == null) {
            return;
        }

        // Any earlier scheduled fold is dropped first, so an old timer cannot collapse the panel
        // just after it was reopened.
        cancelFold();
        if (ll_1.getVisibility() == View.VISIBLE) {
            ll_1.setVisibility(View.GONE);
            ll_main.setBackgroundResource(R.color.transparent);
            rl_ll_tips.setBackgroundResource(R.drawable.xtoast_bg_radiu_10);
        } else {
            ll_1.setVisibility(View.VISIBLE);
            ll_main.setBackgroundResource(R.drawable.xtoast_bg_radiu);
            rl_ll_tips.setBackgroundResource(R.color.transparent);
            //3s后自动收起
            autoFold();
        }
    }

    private void autoFold() {
        handler.postDelayed(runnable, 3000);
    }

    private void cancelFold() {
        handler.removeCallbacks(runnable);
    }

    /**
     * Restarts the 3-second fold countdown from now, keeping at most one fold pending.
     */
    private void pauseFold() {
        handler.removeCallbacks(runnable);
        autoFold();
    }

    /**
     * 再次弹窗确认
     *
     * @param title          提示内容
     * @param sureTxt        确认按钮的文本
     * @param cancelTxt      取消按钮的文本
     * @param sureListener   确认按钮的监听
     * @param cancelListener 取消按钮的监听
     */
    private void reconfirmDialog(String title, String sureTxt, String cancelTxt, CustomNoTitleDialog.onSureOnclickListener sureListener, CustomNoTitleDialog.onCancelOnclickListener cancelListener) {
        // Each call builds a new dialog and overwrites the field.
        customNoTitleDialog = new CustomNoTitleDialog(this);
        customNoTitleDialog.setMessage(title);
        customNoTitleDialog.setSureOnclickListener(sureTxt, sureListener);
        customNoTitleDialog.setCancelOnclickListener(cancelTxt, cancelListener);
        Window dialogWindow = customNoTitleDialog.getWindow();
        // Fresh LayoutParams with only gravity set replace the dialog window's attributes to
        // centre it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        if (dialogWindow != null) {
            dialogWindow.setAttributes(params);
        }
        customNoTitleDialog.show();
    }

    @Override
    protected void currentBusinessStatusNone() {
        super.currentBusinessStatusNone();
        cancelXToast();
        Intent intent = new Intent(SenderFilesActivity.this, SmartConnectMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {

        CustomNoTitleDialog dialog = new CustomNoTitleDialog(this);
        dialog.setMessage("是否结束智慧投屏");
        dialog.setSureOnclickListener("确定", () -> {
            businessServiceBind.endSubmitDocuments();
            Intent intent = new Intent(SenderFilesActivity.this, SmartConnectMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        dialog.setCancelOnclickListener("取消", () -> {/*取消*/});
        dialog.show();
    }

    /**
     * Copies the picked Photo's name, size, MIME type and path into a TransferFile before hashing.
     */
    private void sendFile(Photo photo) {
        TransferFile transferFile = new TransferFile();
        transferFile.setName(photo.name);
        transferFile.setSize(photo.size);
        transferFile.setType(photo.type);
        transferFile.setPath(photo.path);
        setFileMd5(transferFile);
    }

    private void sendFile(EssFile essFile) {
        TransferFile transferFile = new TransferFile();
        File file = essFile.getFile();
        transferFile.setName(file.getName());
        // The type is "document/" plus the picker's MIME type, so application/pdf becomes
        // document/application/pdf.
        transferFile.setType("document/" + essFile.getMimeType());
        transferFile.setPath(essFile.getAbsolutePath());
        transferFile.setSize(file.length());
        setFileMd5(transferFile);
    }

    /**
     * LoadingDialog runs execute, which stores the MD5 hex of the whole file contents on the
     * TransferFile. An IOException returns false, which shows a read-failure toast and reopens the
     * picker. true leads on to the upload.
     */
    private void setFileMd5(TransferFile transferFile) {
        LoadingDialogExecute executor = new LoadingDialogExecute() {
            @Override
            public boolean execute() {
                try (FileInputStream inputStream = new FileInputStream(transferFile.getPath())) {
                    transferFile.setMd5(DigestUtils.md5Hex(inputStream));
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    return false;
                }
                return true;
            }

            @Override
            public void executeSuccess() {
                // Overload resolution picks sendFile(TransferFile), the upload step.
                sendFile(transferFile);
            }

            @Override
            public void executeFailure() {
                Toast.makeText(SenderFilesActivity.this, "文件读取失败，重新选择", Toast.LENGTH_SHORT).show();
                selectFile();
            }
        };
        new LoadingDialog(this, executor).start();
    }

    /**
     * Wraps the file in a DocumentScreenUpload with a progress listener and hands it to the
     * service. Each callback moves to the UI thread before touching dialogs or fragments.
     */
    private void sendFile(TransferFile transferFile) {
        DocumentScreenUpload documentScreenUpload = new DocumentScreenUpload();
        documentScreenUpload.setTransferFile(transferFile);
        documentScreenUpload.setUploadProgressListener(new UploadProgressListener() {
            // Created in onStart and used by onProgress and onDone, which rely on onStart having
            // run first.
            SendFileBackDialog sendFileBackDialog;

            @Override
            public void onStart(int fileCount) {
                runOnUiThread(() -> {
                    sendFileBackDialog = new SendFileBackDialog(SenderFilesActivity.this);
                    // Cancelling in the progress dialog stops the transfer in the service, closes
                    // the dialog and reopens the picker.
                    sendFileBackDialog.setmFileOptChoiceCallBack(() -> {
                        businessServiceBind.cancelDocumentScreenTransferFile();
                        sendFileBackDialog.dismiss();
                        selectFile();

                    });
                    sendFileBackDialog.show();
                });
            }

            @Override
            public void onProgress(int fileCount, int fileNumber, long totalSize, long sentSize) {
                runOnUiThread(() -> sendFileBackDialog.changeProgressBarData(totalSize, sentSize));
            }

            @Override
            public void onDone(List<TransferFile> transferFiles) {
                runOnUiThread(() -> {
                    sendFileBackDialog.cancel();
                    // Shows the enclosing method's local path, not an entry from the transferFiles
                    // list.
                    initFragment(transferFile.getPath());
                });
            }

            @Override
            public void onDiscontinue() {

            }

            @Override
            public void cancel() {
            }

            @Override
            public void transmissionRefused(int code) {
            }
        });
        businessServiceBind.documentScreen(documentScreenUpload);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Photo and video picks share one result path, since both come from EasyPhotos.
            case PHOTO_CODE:
            case VIDEO_CODE:
                // Only the first selected item is sent, and an empty list returns without doing
                // anything.
                if (data != null && data.<Photo>getParcelableArrayListExtra("keyOfEasyPhotosResult") != null) {
                    ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                    if (photos != null) {
                        if (photos.size() == 0) {
                            return;
                        }
                    }
                    Photo photo = photos.get(0);

                    Log.d(TAG, "url====" + photo.path);
                    sendFile(photo);

                } else if (mSenderFile == null) {
                    finish();
                }
                break;
            case FileSelectActivity.FILE_SELECT_CODE:
                // As in the photo branch, an empty document selection closes the activity only
                // while no file is on screen.
                if (data == null || data.getParcelableExtra("keyOfFileSelectResult") == null) {
                    if (mSenderFile == null) {
                        finish();
                    }
                } else {
                    EssFile file = data.getParcelableExtra("keyOfFileSelectResult");
                    sendFile(file);
                }
                break;
        }
    }

    /**
     * Updates the floating window's panel first, then launches the picker for fileType. The result
     * comes back to onActivityResult under PHOTO_CODE, VIDEO_CODE or FILE_SELECT_CODE.
     */
    public void selectFile() {
        updateGlobalWindow();
        switch (fileType) {
            case IMAGE:
                EasyPhotos.createAlbum(this, false, true, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.huantansheng.easyphotos.demo.fileprovider")
                        .start(PHOTO_CODE);
                break;
            case VIDEO:
                // Same album as the image case, but filter("video") limits it to videos and the
                // result comes back under VIDEO_CODE.
                EasyPhotos.createAlbum(this, false, true, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.huantansheng.easyphotos.demo.fileprovider")
                        .filter("video")
                        .start(VIDEO_CODE);
                break;
            case DOCUMENT:
                FileSelectActivity.startSelectDocsActivityForResult(SenderFilesActivity.this);
                break;
        }

    }

}
