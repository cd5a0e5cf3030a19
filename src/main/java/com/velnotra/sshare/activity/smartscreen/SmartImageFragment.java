/*
 * Shows a local image file, taking its path from the "filePath" argument when the view is created;
 * updateImage lets the activity switch to another file without recreating the fragment.
 */
package com.velnotra.sshare.activity.smartscreen;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.velnotra.sshare.R;
import com.velnotra.sshare.fragment.BusinessFragment;

import java.io.File;

public class SmartImageFragment extends BusinessFragment {
    private static final String TAG = "SmartImageFragment";

    ImageView mImageView;
    File mFile;


    @Override
    protected int getLayoutID() {
        return R.layout.fragment_smart_image;
    }

    @Override
    protected void initView(View rootView) {
        String path = getArguments().getString("filePath");
        mImageView = rootView.findViewById(R.id.iv_smart_image);
        updateImage(path);

    }

    public void updateImage(String path) {

        mFile = new File(path);
        mImageView.setImageURI(Uri.fromFile(mFile));
    }
}
