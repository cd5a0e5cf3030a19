/*
 * Previews one EssFile inside a SmartDocumentFragment and lets the user either leave or choose to
 * send it. The caller fragment starts it with startFilePreviewActivity. Choosing send hands the
 * same EssFile back under RESULT_FILE_PREVIEW_ESSFILE, with PREVIEW_FILE_SEND_CODE as the result
 * code.
 */
package com.velnotra.sshare.activity.smartscreen.fileselect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ess.filepicker.model.EssFile;
import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.activity.smartscreen.SmartDocumentFragment;

public class FilePreviewActivity extends BusinessActivity {
    /**
     * Used as a result code, not a request code; the caller compares resultCode against it.
     */
    public static final int PREVIEW_FILE_SEND_CODE = 8961;
    public static final String RESULT_FILE_PREVIEW_ESSFILE = "preview_essfile";

    EssFile essFile;
    SmartDocumentFragment smartDocumentFragment;

    public static void startFilePreviewActivity(Fragment fragment, EssFile essFile, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), FilePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(RESULT_FILE_PREVIEW_ESSFILE, essFile);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_preview_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initView() {
        // The extra must be present, since getAbsolutePath is called on it at once. The fragment
        // receives only the path, under "filePath".
        essFile = getIntent().getParcelableExtra(RESULT_FILE_PREVIEW_ESSFILE);
        smartDocumentFragment = new SmartDocumentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("filePath", essFile.getAbsolutePath());
        smartDocumentFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.content, smartDocumentFragment).commit();
        // Back finishes without setResult, so the caller sees the default cancelled result and
        // does not send.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_tou_doc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable(RESULT_FILE_PREVIEW_ESSFILE, essFile);
                intent.putExtras(bundle);
                setResult(PREVIEW_FILE_SEND_CODE, intent);
                finish();
            }
        });
    }
}
