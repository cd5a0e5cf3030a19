/*
 * Lets the user browse local documents on six tabbed pages, one per file type, and act on a picked
 * file by previewing it, projecting it to the remote host, or sharing it by file transfer.
 * initView reads the host address and operation type from the launching intent, then builds one
 * FileTypeListFragment per type inside a ViewPager tied to a TabLayout. Picks arrive as
 * FileScanFragEvent objects at the EventBus subscriber onFragSelectFile, which branches on the
 * event type. Both send paths hash the file with MD5 behind a LoadingDialog before giving a
 * descriptor to businessServiceBind; sharing then shows progress and success dialogs.
 */
package com.velnotra.sshare.activity;

import android.content.Intent;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ess.filepicker.activity.FileTypeListFragment;
import com.ess.filepicker.adapter.FragmentPagerAdapter;
import com.ess.filepicker.model.EssFile;
import com.ess.filepicker.model.FileScanActEvent;
import com.ess.filepicker.model.FileScanFragEvent;
import com.google.android.material.tabs.TabLayout;
import com.velnotra.sshare.R;
import com.velnotra.sshare.data.DocumentScreenUpload;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.UploadTransferFile;
import com.velnotra.sshare.service.transfer.UploadProgressListener;
import com.velnotra.sshare.widget.CustomNoTitleDialog;
import com.velnotra.sshare.widget.LoadingDialog;
import com.velnotra.sshare.widget.LoadingDialogExecute;
import com.velnotra.sshare.widget.SendFileBackDialog;
import com.velnotra.sshare.widget.SendFileSuccessDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.codec.digest.DigestUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Of the page-change callbacks, only onPageSelected does any work.
 */
public class SelectFileByScanActivity extends BusinessActivity implements ViewPager.OnPageChangeListener{
    public String TAG = "SelectFileByScanActivity";
    private static final int TRANSFER_FILES = 3;
    /**
     * Set in initView, so getInstance returns the most recently initialized instance, or null
     * before any has been initialized.
     */
    private static SelectFileByScanActivity mInstance;
    /**
     * Its size drives the count shown in the menu title and the value posted in FileScanActEvent,
     * and the count menu item returns it as the activity result.
     */
    private final ArrayList<EssFile> mSelectedFileList = new ArrayList();
    /**
     * Replaced in initView by the intent extra, which becomes null when the extra is absent.
     */
    private String hostAddress = "";
    /**
     * Defaults to 0 when the intent carries no operation type; it is passed on to each fragment
     * and to the preview screen.
     */
    private int operateType;
    private MenuItem mCountMenuItem;

    public SelectFileByScanActivity() {
    }

    public static SelectFileByScanActivity getInstance() {
        return mInstance;
    }

    protected int getLayoutId() {
        return R.layout.activity_select_file_by_scan;
    }

    public void initView() {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        // Permits all StrictMode checks on the main thread, so disk reads there do not trip the
        // thread policy.
        StrictMode.setThreadPolicy(( new StrictMode.ThreadPolicy.Builder()).permitAll().build());
        mInstance = this;
        Intent intent = this.getIntent();
        int tabIndex;
        if (intent != null) {
            hostAddress = intent.getStringExtra("HOSTADDRESS");
            operateType = intent.getIntExtra("OPERATE_TYPE", 0);
        }

        ViewPager viewPager = this.findViewById(R.id.vp_select_file_scan);
        TabLayout tabLayout = this.findViewById(R.id.tabl_select_file_scan);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        findViewById(R.id.ll_back_main).setOnClickListener((View v)->{
            this.finish();
        });

        // The two lists are index-aligned: tab i shows titles[i] and lists files of type
        // mimeTypes[i], so both must keep the same length and order.
        List<String> titles = Arrays.asList("Word", "Excel", "PPT", "TXT", "PDF", "ZIP");
        List<String> mimeTypes = Arrays.asList("DOCX", "XLSX", "PPT", "TXT", "PDF", "ZIP");
        List<Fragment> fragments = new ArrayList();

        // One list page per file type
        for(tabIndex=0; tabIndex<mimeTypes.size(); ++tabIndex) {
            // The fifth argument runs from 3 for the first tab to 8 for the last.
            FileTypeListFragment fragment = FileTypeListFragment.newInstance(mimeTypes.get(tabIndex), true, 1, 2,tabIndex+3, operateType);
            fragments.add(fragment);
        }

        viewPager.setAdapter(new FragmentPagerAdapter(this.getSupportFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
        // With six pages the limit is 5, so every page stays alive and none is rebuilt when
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Event type 1 previews the file, 2 projects it and 3 shares it. A removal event drops the
     * file from the selection. Afterwards the count title and FileScanActEvent are refreshed,
     * except when the large-file dialog returns early.
     */
    @Subscribe
    public void onFragSelectFile(FileScanFragEvent event)
    {
        if (event.isAdd()) {
            int eventType = event.getEventType();
            if(eventType == 1){
                Toast.makeText(this, "预览文件："+event.getSelectedFile().getAbsolutePath(), Toast.LENGTH_SHORT).show();
                String urlStr = event.getSelectedFile().getAbsolutePath();
                // A path with no dot gets the toast but no preview.
                if (urlStr.contains(".")) {
                    // The extension is the text after the last dot of the file name.
                    String ext = urlStr.substring(urlStr.lastIndexOf('.') + 1);
                    Log.d(TAG, "urlStr===" + ext);
                    Log.d(this.TAG, "uploadFileBean==" + urlStr);
                    // Closes any open preview screen first, so only one preview is open at a time.
                    if(PreviewAttachmentActivity.getInstance() != null){
                        PreviewAttachmentActivity.getInstance().finish();
                    }
                    PreviewAttachmentActivity.start(this, urlStr, ext,this.hostAddress,operateType, event.getSelectedFile().getMimeType());
                }
            }else if(eventType == 2){
                Toast.makeText(this, "投文件："+event.getSelectedFile().getAbsolutePath(), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "hostAddress===" + this.hostAddress);
                EssFile richFile = event.getSelectedFile();
                File file = richFile.getFile();
                TransferFile transferFile = new TransferFile();
                transferFile.setName(file.getName());
                transferFile.setType(richFile.getMimeType());
                transferFile.setPath(richFile.getAbsolutePath());
                transferFile.setSize(file.length());
                // The MD5 is computed behind a loading dialog, as on the share path; the upload
                // starts on the UI thread once it is done.
                new LoadingDialog(this, new LoadingDialogExecute() {
                    @Override
                    public boolean execute() {
                        FileInputStream inputStream = null;
                        try {
                            inputStream = new FileInputStream(richFile.getAbsolutePath());
                            transferFile.setMd5(DigestUtils.md5Hex(inputStream));
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage(), e);
                        } finally {
                            try {
                                Objects.requireNonNull(inputStream).close();
                            } catch (Exception e) {
                                // close failures and a missing stream are ignored
                            }
                        }
                        return true;
                    }

                    @Override
                    public void executeSuccess() {
                        // The projection descriptor carries the single TransferFile built above,
                        // and is passed to businessServiceBind.documentScreen.
                        DocumentScreenUpload fileUpload = new DocumentScreenUpload();
                        fileUpload.setTransferFile(transferFile);
                        fileUpload.setUploadProgressListener(new UploadProgressListener() {
                            @Override
                            public void onDone(List<TransferFile> fileList) {
                                String urlStr = event.getSelectedFile().getAbsolutePath();
                                if (urlStr.contains(".")) {
                                    Log.d(TAG, "urlStr===" + urlStr.substring(urlStr.lastIndexOf('.') + 1));
                                    Log.d(TAG, "uploadFileBean==" + urlStr);
                                }
                            }
                            @Override
                            public void onStart(int fileCount) {}
                            @Override
                            public void onProgress(int fileCount, int fileNumber, long totalSize, long sentSize) {}
                            @Override
                            public void cancel() {}
                            @Override
                            public void transmissionRefused(int reason) {}
                            @Override
                            public void onDiscontinue() {}
                        });
                        businessServiceBind.documentScreen(fileUpload);
                    }

                    @Override
                    public void executeFailure() {
                    }
                }).start();
            }
            else if(eventType == 3){
                Toast.makeText(this, "共享文件："+event.getSelectedFile().getAbsolutePath(), Toast.LENGTH_SHORT).show();
                EssFile essFile = event.getSelectedFile();
                File file = essFile.getFile();
                // Integer division in whole megabytes: 1,610,612,736 bytes gives 1536, which asks
                // for confirmation, while exactly 1024 MB does not, since the test is strictly
                // greater.
                long sizeMB = file.length()/1024/1024;
                // Ask for confirmation before sending files larger than 1 GB
                if (sizeMB > 1024){
                    CustomNoTitleDialog customNoTitleDialog = new CustomNoTitleDialog(SelectFileByScanActivity.this);
                    customNoTitleDialog.setMessage("文件内存过大，传输时间可能较长");
                    customNoTitleDialog.setSureOnclickListener("继续", new CustomNoTitleDialog.onSureOnclickListener() {
                        @Override
                        public void onSureClick() {
                            Toast.makeText(SelectFileByScanActivity.this, "准备传输中，请稍后", Toast.LENGTH_SHORT).show();
                            TransferFile transferFile = new TransferFile();
                            transferFile.setName(file.getName());
                            transferFile.setType(essFile.getMimeType());
                            transferFile.setPath(essFile.getAbsolutePath());
                            transferFile.setSize(file.length());
                            // The descriptor is built only after confirmation; the cancel button
                            // does nothing, so nothing is sent.
                            setFileMd5(transferFile);
                        }
                    });
                    customNoTitleDialog.setCancelOnclickListener("取消", new CustomNoTitleDialog.onCancelOnclickListener() {
                        @Override
                        public void onCancelClick() {
                        }
                    });
                    customNoTitleDialog.show();
                    // Returning here skips the count title and FileScanActEvent updates below.
                    return;
                }else{
                    TransferFile transferFile = new TransferFile();
                    transferFile.setName(file.getName());
                    transferFile.setType(essFile.getMimeType());
                    transferFile.setPath(essFile.getAbsolutePath());
                    transferFile.setSize(file.length());
                    setFileMd5(transferFile);
                }


            }
            Log.d("devlog", "event===" + event.getSelectedFile().getAbsolutePath());
        } else {
            // Removal relies on EssFile equality; an entry not in the list leaves it unchanged.
            mSelectedFileList.remove(event.getSelectedFile());
        }
        // The count is formatted together with the fixed value 1; an empty list passes "0" and
        // "1".
        mCountMenuItem.setTitle(String.format(this.getString(R.string.selected_file_count), String.valueOf(this.mSelectedFileList.size()), String.valueOf(1)));
        // Posts one minus the selection size: 1 for an empty list, 0 for one file.
        EventBus.getDefault().post(new FileScanActEvent(1-this.mSelectedFileList.size()));
    }

    @Override
    public void initData() {

    }

    /**
     * Hashes the file on the LoadingDialog task. execute returns false when the file cannot be
     * opened or read, and only executeSuccess calls sendFile, so no transfer starts without an
     * MD5.
     */
    private void setFileMd5(TransferFile transferFile) {
        LoadingDialogExecute loadingDialogExecute = new LoadingDialogExecute() {
            @Override
            public boolean execute() {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(transferFile.getPath());
                    transferFile.setMd5(DigestUtils.md5Hex(inputStream));
                    return true;
                } catch (IOException e) {
                    return false;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            // close failures are ignored
                        }
                    }
                }
            }
            @Override
            public void executeSuccess() {
                sendFile(transferFile);
            }
            @Override
            public void executeFailure() {
            }

        };
        LoadingDialog loadingDialog = new LoadingDialog(this, loadingDialogExecute);
        loadingDialog.start();
    }

    /**
     * Wraps the single file in an UploadTransferFile and hands it to
     * businessServiceBind.transferFile. The listener drives the dialogs, with each callback
     * posting its dialog work through runOnUiThread.
     */
    private void sendFile(TransferFile transferFile) {
        UploadTransferFile transferFileUpload = new UploadTransferFile();
        transferFileUpload.setTransferFiles(Collections.singletonList(transferFile));
        transferFileUpload.setUploadProgressListener(new UploadProgressListener() {
            // Shared by all callbacks; onProgress, onDone or onDiscontinue arriving before the
            // onStart runnable has run would hit null.
            SendFileBackDialog sendFileBackDialog;
            @Override
            public void onStart(int fileCount) {
                SelectFileByScanActivity.this.runOnUiThread(() -> {
                    sendFileBackDialog = new SendFileBackDialog(SelectFileByScanActivity.this);
                    sendFileBackDialog.setmFileOptChoiceCallBack(() -> sendFileBackDialog.dismiss());
                    sendFileBackDialog.show();
                });
            }

            @Override
            public void onProgress(int fileCount, int fileNumber, long totalSize, long sentSize) {
                // Passes the total and sent byte counts straight to the dialog's progress bar.
                SelectFileByScanActivity.this.runOnUiThread(()->sendFileBackDialog.changeProgressBarData(totalSize, sentSize));
            }

            @Override
            public void onDone(List<TransferFile> fileList) {
                SelectFileByScanActivity.this.runOnUiThread(()->{
                    // The progress dialog is closed before the success dialog is shown.
                    sendFileBackDialog.cancel();
                    new SendFileSuccessDialog(SelectFileByScanActivity.this).show();
                });
            }

            @Override
            public void cancel() {

            }

            @Override
            public void transmissionRefused(int reason) {

            }

            @Override
            public void onDiscontinue() {
                SelectFileByScanActivity.this.runOnUiThread(()->sendFileBackDialog.cancel());
            }
        });

        businessServiceBind.transferFile(transferFileUpload);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets mCountMenuItem, which onFragSelectFile uses for every later count update.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.browse_menu, menu);
        this.mCountMenuItem = menu.findItem(R.id.browser_select_count);
        int selectCount = this.mSelectedFileList.size();
        this.mCountMenuItem.setTitle(String.format(this.getString(R.string.selected_file_count), String.valueOf(selectCount), String.valueOf(1)));
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.browser_select_count) {
            // With nothing selected the click is consumed and no result is set.
            if (this.mSelectedFileList.isEmpty()) {
                return true;
            }

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extra_result_selection", this.mSelectedFileList);
            // The activity is not finished here.
            this.setResult(RESULT_OK, intent);
        }

        return true;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {
        // Posts the same value as onFragSelectFile each time the visible page changes.
        EventBus.getDefault().post(new FileScanActEvent(1-this.mSelectedFileList.size()));
    }

    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void updateRemoteDevice() {
        super.updateRemoteDevice();
        finish();
    }
}
