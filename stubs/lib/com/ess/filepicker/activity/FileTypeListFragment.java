// Stand-in for the ess file picker's FileTypeListFragment (com.ess.filepicker, the fork with operateType; not served here).
// Lists the device's files of one type (views built in code) and posts each row's preview or send/share choice as a FileScanFragEvent.
package com.ess.filepicker.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ess.filepicker.BaseFileFragment;
import com.ess.filepicker.loader.EssMimeTypeCollection;
import com.ess.filepicker.model.EssFile;
import com.ess.filepicker.model.FileScanFragEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTypeListFragment extends BaseFileFragment implements EssMimeTypeCollection.EssMimeTypeCallbacks {
    private static final String ARG_FILE_TYPE = "fileType";
    private static final String ARG_SORT_TYPE = "sortType";
    private static final String ARG_LOADER_ID = "loaderId";
    private static final String ARG_OPERATE_TYPE = "operateType";
    private static final int EVENT_PREVIEW = 1;
    private static final int EVENT_CAST = 2;
    private static final int EVENT_SHARE = 3;

    private final EssMimeTypeCollection collection = new EssMimeTypeCollection();
    private final List<EssFile> files = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView emptyView;

    /**
     * operateType 1 offers casting each file as a document, 2 sharing (transferring) it; every row
     * can be previewed. isSingle and maxCount bound a multiple choice, which these rows do not make:
     * each choice acts on one file.
     */
    public static FileTypeListFragment newInstance(String fileType, boolean isSingle, int maxCount, int sortType,
                                                   int loaderId, int operateType) {
        FileTypeListFragment fragment = new FileTypeListFragment();
        // Unlike the picker's own fragment, which keeps isSingle and maxCount in its arguments for
        // its choice limits, this stub drops both.
        Bundle args = new Bundle();
        args.putString(ARG_FILE_TYPE, fileType);
        args.putInt(ARG_SORT_TYPE, sortType);
        args.putInt(ARG_LOADER_ID, loaderId);
        args.putInt(ARG_OPERATE_TYPE, operateType);
        fragment.setArguments(args);
        return fragment;
    }

    /** The views are built in code (onCreateView), so there is no layout. */
    @Override
    public int getFragmentLayout() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        ListView list = new ListView(requireContext());
        adapter = new FileAdapter();
        list.setAdapter(adapter);
        root.addView(list);
        emptyView = new TextView(requireContext());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("加载中…");
        root.addView(emptyView);
        list.setEmptyView(emptyView);
        initUI(root);
        return root;
    }

    @Override
    protected void initUI(View root) {
        collection.onCreate(getActivity(), this);
        super.initUI(root);
    }

    @Override
    protected void lazyLoad() {
        Bundle args = requireArguments();
        collection.load(args.getString(ARG_FILE_TYPE), args.getInt(ARG_SORT_TYPE), args.getInt(ARG_LOADER_ID));
    }

    @Override
    public void onDestroyView() {
        collection.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onFileLoad(List<EssFile> fileList) {
        files.clear();
        files.addAll(fileList);
        emptyView.setText("没有文件");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileReset() {
        files.clear();
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public EssFile getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EssFile essFile = files.get(position);
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView label = new TextView(parent.getContext());
            File file = essFile.getFile();
            label.setText(essFile.getName() + "\n" + Formatter.formatFileSize(parent.getContext(), file.length())
                    + "  " + DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            addChoice(row, "预览", essFile, EVENT_PREVIEW);
            int operateType = requireArguments().getInt(ARG_OPERATE_TYPE);
            if (operateType == 1) {
                addChoice(row, "投文件", essFile, EVENT_CAST);
            } else if (operateType == 2) {
                addChoice(row, "共享", essFile, EVENT_SHARE);
            }
            return row;
        }

        private void addChoice(LinearLayout row, String label, EssFile essFile, int eventType) {
            Button button = new Button(row.getContext());
            button.setText(label);
            button.setFocusable(false);
            button.setOnClickListener(v -> EventBus.getDefault().post(new FileScanFragEvent(essFile, true, eventType)));
            row.addView(button);
        }
    }
}
