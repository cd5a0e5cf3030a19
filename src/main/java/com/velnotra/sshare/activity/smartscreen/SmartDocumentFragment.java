/*
 * Renders a local document inside the fragment with the TBS file reader, which draws into the
 * doc_content frame. initView reads the "filePath" argument and opens the file; onDestroy clears
 * the frame and closes the reader.
 */
package com.velnotra.sshare.activity.smartscreen;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.velnotra.sshare.R;
import com.velnotra.sshare.fragment.BusinessFragment;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import java.io.File;

public class SmartDocumentFragment extends BusinessFragment {
    public String TAG = "SmartDocumentFragment";
    private Context mContext;
    private FrameLayout mDocRoot;
    private File mFile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;

    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_doc_preview;
    }

    @Override
    protected void initView(View rootView) {
        mDocRoot = rootView.findViewById(R.id.doc_content);
        String path = getArguments().getString("filePath");
        mFile = new File(path);
        openFile(mFile);
    }

    private void openFile(File file) {
        // The callback logs every reader action; only action 7000 with a Bundle argument is looked
        // at.
        ITbsReaderCallback callback = new ITbsReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
                Log.d(TAG, "actionType=" + actionType + "，args=" + args + "，result=" + result);
                switch (actionType) {
                    case 7000:
                        if (args instanceof Bundle) {
                            int typeid = ((Bundle) args).getInt("typeId");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        //加载文档
        String[] arrStr = file.getName().split("\\.");
        final Bundle param = new Bundle();
        param.putString("filePath", file.getAbsolutePath());
        param.putString("fileExt", arrStr[arrStr.length - 1]);
        // The reader is given the app's external "temp" files directory as its working folder.
        param.putString("tempPath", getActivity().getExternalFilesDir("temp").getAbsolutePath());
        // Posting defers the open until after layout, so getHeight returns the measured frame
        // height passed as set_content_view_height instead of 0.
        mDocRoot.post(new Runnable() {
            @Override
            public void run() {
                int height = mDocRoot.getHeight();
                param.putInt("set_content_view_height", height);
                int ret = TbsFileInterfaceImpl.getInstance().openFileReader(mContext, param, callback, mDocRoot);
                Log.d(TAG, "ret==" + ret);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reader's views are removed from the frame before the reader is closed.
        mDocRoot.removeAllViews();
        TbsFileInterfaceImpl.getInstance().closeFileReader();

    }
}
