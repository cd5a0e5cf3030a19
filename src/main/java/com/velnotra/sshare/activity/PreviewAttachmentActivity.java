/*
 * Shows a full-screen preview of one local file and, depending on an integer mode, lets the user
 * send that file to a bound business service. The static start overloads pack the path, extension,
 * host address, mode and optionally the MIME type into intent extras. initView reads them back,
 * wires the back and action buttons, and then opens the file in the TBS reader inside the root
 * frame once that frame has been laid out. Mode 1 hashes the file on the click and passes a
 * DocumentScreenUpload to the service; mode 2 hashes it behind a loading dialog and then sends an
 * UploadTransferFile whose listener drives the progress and success dialogs. The reader is torn
 * down at most once, and the back button, a reader close action, upload completion and a bus
 * message can each end the activity.
 */
package com.velnotra.sshare.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnotra.sshare.R;
import com.velnotra.sshare.data.DocumentScreenUpload;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.UploadTransferFile;
import com.velnotra.sshare.service.transfer.UploadProgressListener;
import com.velnotra.sshare.utils.VolumeUtil;
import com.velnotra.sshare.widget.LoadingDialog;
import com.velnotra.sshare.widget.LoadingDialogExecute;
import com.velnotra.sshare.widget.SendFileBackDialog;
import com.velnotra.sshare.widget.SendFileSuccessDialog;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.codec.digest.DigestUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen preview of one local file through the TBS file reader. Extra actions depend on
 * operateType: 1 screens the document, 2 uploads it as a transfer with progress dialogs, and any
 * other value only previews.
 */
public class PreviewAttachmentActivity extends BusinessActivity {
    private TextView tv_back, tv_tou_doc;
    private FrameLayout mFlRoot;
    private String filePath;

    public String TAG = "PreviewAttachmentActivity";
    /**
     * Set in initView and never reset here, so getInstance returns null until the first initView
     * and afterwards returns whichever instance ran it last, even if that instance has finished.
     */
    private static PreviewAttachmentActivity mInstance;

    /**
     * Created in initView and used only to read the system maximum volume, which is then logged.
     */
    private VolumeUtil volumeUtil;
    private int systemMaxVolume;//系统最大音量
    private String hostAddress;

    String sound_message = "";
    String soundvalue = "";

    public static PreviewAttachmentActivity getInstance() {
        return mInstance;
    }

    private int operateType;
    private String mimeType;

    /**
     * Launches from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set, since a
     * non-activity context cannot start an activity without it. The mode is stored under the key
     * "operteType", and initView reads it back with the same spelling, so both must change
     * together.
     */
    public static void start(Context context, String filePath, String fileExt, String hostAddress, int operateType, String mimeType) {

        Context applicationContext = context.getApplicationContext();
        Intent intent = new Intent(applicationContext, PreviewAttachmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileExt", fileExt);
        intent.putExtra("hostAddress", hostAddress);
        intent.putExtra("operteType", operateType);
        intent.putExtra("mimeType", mimeType);

        applicationContext.startActivity(intent);
    }

    /**
     * Same as the six-argument overload but puts no mimeType extra, so initView reads null and
     * both upload paths set a null type on the TransferFile.
     */
    public static void start(Context context, String filePath, String fileExt, String hostAddress, int operateType) {

        Context applicationContext = context.getApplicationContext();
        Intent intent = new Intent(applicationContext, PreviewAttachmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileExt", fileExt);
        intent.putExtra("hostAddress", hostAddress);
        intent.putExtra("operteType", operateType);

        applicationContext.startActivity(intent);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_attachment;
    }

    @Override
    public void initView() {
        mInstance = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Permits disk and network work on the main thread. The operateType 1 handler hashes the
        // whole file synchronously in the click listener.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // A missing string extra reads as null and a missing mode reads as 0, which falls through
        // to the preview-only branch.
        filePath = getIntent().getStringExtra("filePath");
        hostAddress = getIntent().getStringExtra("hostAddress");
        mimeType = getIntent().getStringExtra("mimeType");
        operateType = getIntent().getIntExtra("operteType", 0);
        String fileExt = getIntent().getStringExtra("fileExt");
        Log.d(TAG, "filePath==" + filePath + "==fileExt==" + fileExt);

        mFlRoot = findViewById(R.id.content);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the document screening session before closing, so the back button always
                // tells the service, whatever operateType is.
                businessServiceBind.endSubmitDocuments();
                finish();
            }
        });
        tv_tou_doc = findViewById(R.id.tv_tou_doc);
        if (operateType == 1) {
            tv_tou_doc.setText("投文件");
            tv_tou_doc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Size comes from file.length(), so a 2 MB file gives 2097152, and a missing
                    // file gives 0 rather than an error.
                    File file = new File(filePath);
                    TransferFile transferFile = new TransferFile();
                    transferFile.setName(file.getName());
                    transferFile.setType(mimeType);
                    transferFile.setPath(filePath);
                    transferFile.setSize(file.length());
                    // Stays null if the stream constructor throws; requireNonNull in finally then
                    // raises a NullPointerException, which the catch-all swallows. The MD5 stays
                    // unset and the upload below still goes out.
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(filePath);
                        transferFile.setMd5(DigestUtils.md5Hex(inputStream));
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    } finally {
                        try {
                            Objects.requireNonNull(inputStream).close();
                        } catch (Exception ignore) {
                        }
                    }

                    DocumentScreenUpload upload = new DocumentScreenUpload();
                    upload.setTransferFile(transferFile);
                    // Only onDone acts, closing the preview once screening completes. Start,
                    // progress, interruption, cancel and refusal are ignored, so this mode shows
                    // no progress UI.
                    upload.setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onStart(int fileCount) {

                        }

                        @Override
                        public void onProgress(int fileCount, int fileNumber, long totalSize, long sentSize) {

                        }

                        @Override
                        public void onDone(List<TransferFile> list) {
                            finish();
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

                    businessServiceBind.documentScreen(upload);
                }
            });
        } else if (operateType == 2) {
            tv_tou_doc.setText("投文件");
            tv_tou_doc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the same TransferFile as mode 1 but defers hashing and sending to
                    // setFileMd5, which runs them behind a loading dialog.
                    File file = new File(filePath);
                    TransferFile transferFile = new TransferFile();
                    transferFile.setName(file.getName());
                    transferFile.setType(mimeType);
                    transferFile.setPath(filePath);
                    transferFile.setSize(file.length());
                    setFileMd5(transferFile);//Invokes sendFile method
                }
            });
        }
        volumeUtil = new VolumeUtil(this);
        //获取系统最大音量
        systemMaxVolume = volumeUtil.getSystemMaxVolume();
        Log.d(TAG, "systemMaxVolume===" + systemMaxVolume);

        // Runs after operateType has been handled, so the action button is wired before the reader
        // loads.
        openFile(filePath,fileExt);
    }

    private void openFile(String filePath, String ext) {
        // Actions other than 7000 are only logged. getInt returns 0 when typeId is absent, so a
        // 7000 action without that key never closes the activity.
        final ITbsReaderCallback callback = new ITbsReaderCallback() {

            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
                Log.d(TAG, "actionType=" + actionType + "，args=" + args + "，result=" + result);
                // Close the activity when the reader reports a close action of type 1
                if (7000 == actionType.intValue()) {
                    if (args instanceof Bundle) {
                        int typeId = ((Bundle) args).getInt("typeId");
                        if (1 == typeId) {
                            finish();
                        }
                    }
                }
            }
        };
        final Bundle param = new Bundle();
        param.putString("filePath", filePath);
        param.putString("fileExt", ext);
        param.putString("tempPath", getExternalFilesDir("temp").getAbsolutePath());
        // Posting defers the open until the frame has been laid out, so getHeight returns the
        // measured height instead of 0 and the reader is given the container's real height.
        mFlRoot.post(new Runnable() {
            @Override
            public void run() {
                int height = mFlRoot.getHeight();
                param.putInt("set_content_view_height",height);//设置地页面高度
                // The return code is only logged; nothing here reacts to a nonzero value.
                int ret = TbsFileInterfaceImpl.getInstance().openFileReader(PreviewAttachmentActivity.this, param, callback, mFlRoot);
                Log.d(TAG, "ret==" + ret);
            }
        });

    }

    /**
     * The isDestroyed guard means the reader is closed at most once. When finishing, onPause tears
     * it down and the later onDestroy call returns early.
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
        // Tearing down while finishing releases the reader before onDestroy, which can arrive
        // later. A pause without finishing keeps the document open.
        if (isFinishing()) {
            destroyReader();
        }
    }

    /**
     * Starts false and is set only by destroyReader, which reads it before this declaration.
     */
    private boolean isDestroyed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyReader();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reports the full display size in pixels, not the frame's size, so after a rotation the
        // reader receives, for example, 1920 by 1080 instead of 1080 by 1920.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        TbsFileInterfaceImpl.getInstance().onSizeChanged(w, h);
    }

    /**
     *
     *获取文件MD5值
     * @param file
     */
    private void setFileMd5(TransferFile file) {
        // execute does the hashing and returns whether it succeeded, and executeSuccess continues
        // to sendFile. executeFailure simply returns, so a failed hash leaves the user on the
        // preview with nothing sent and no message.
        LoadingDialogExecute loadingDialogExecute = new LoadingDialogExecute() {
            @Override
            public boolean execute() {
                // An IOException maps to false, which triggers executeFailure.
                try (FileInputStream inputStream = new FileInputStream(file.getPath())) {
                    // md5Hex reads the stream to its end and yields 32 lowercase hex characters.
                    // Try-with-resources closes the stream whether hashing succeeds or fails.
                    file.setMd5(DigestUtils.md5Hex(inputStream));
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }

            @Override
            public void executeSuccess() {
                sendFile(file);
            }

            @Override
            public void executeFailure() {
                return;
            }
        };
        new LoadingDialog(this, loadingDialogExecute).start();
    }

    private void sendFile(TransferFile file) {
        UploadTransferFile uploadTransferFile = new UploadTransferFile();
        // singletonList wraps just this one file, so the transfer carries exactly the previewed
        // file.
        uploadTransferFile.setTransferFiles(Collections.singletonList(file));
        uploadTransferFile.setUploadProgressListener(new UploadProgressListener() {
            // Created in onStart on the UI thread. onProgress, onDone and onDiscontinue assume it
            // exists, so they rely on onStart arriving first.
            SendFileBackDialog sendFileBackDialog;

            @Override
            public void onStart(int fileCount) {
                runOnUiThread(()->{
                    sendFileBackDialog = new SendFileBackDialog(PreviewAttachmentActivity.this);
                    // The dialog's choice callback only dismisses the dialog; nothing here stops
                    // the transfer itself.
                    sendFileBackDialog.setmFileOptChoiceCallBack(()->{sendFileBackDialog.dismiss();});
                    sendFileBackDialog.show();
                });
            }

            @Override
            public void onProgress(int fileCount, int fileNumber, long totalSize, long sentSize) {
                // Each update posts a UI task that passes both byte counts unchanged to the
                // dialog, for example totalSize 1000 and sentSize 250.
                runOnUiThread(()->{
                    sendFileBackDialog.changeProgressBarData(totalSize, sentSize);});
            }

            @Override
            public void onDone(List<TransferFile> list) {
                runOnUiThread(()->{
                    // Cancelling the progress dialog before showing the success dialog keeps only
                    // one dialog on screen. The activity finishes when the success dialog is
                    // dismissed, not when the transfer ends.
                    sendFileBackDialog.cancel();
                    SendFileSuccessDialog sendFileSuccessDialog = new SendFileSuccessDialog(PreviewAttachmentActivity.this);
                    sendFileSuccessDialog.show();
                    sendFileSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                });
            }

            @Override
            public void onDiscontinue() {
                // An interrupted transfer only removes the progress dialog and keeps the preview
                // open, unlike onDone.
                runOnUiThread(()->{sendFileBackDialog.cancel();});
            }

            @Override
            public void cancel() {

            }

            @Override
            public void transmissionRefused(int code) {
            }
        });
        // Hands the upload to the bound service; from here on the listener above drives the
        // dialogs.
        businessServiceBind.transferFile(uploadTransferFile);
    }

    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(path);
        if (TextUtils.isEmpty(type)) {
            type = "application/octet-stream";
        }
        return type;
    }

    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception ignored) {
        }
        return ssfFactory;
    }

    /**
     * Receives every String posted on the event bus, on the main thread. Only the exact text
     * "DOCUMENT_SHARE_END" ends the preview, and other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseMessage(String message) {
        if ("DOCUMENT_SHARE_END".equals(message)) {
            // The subscriber already runs on the main thread, so runOnUiThread calls finish at
            // once rather than queueing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
