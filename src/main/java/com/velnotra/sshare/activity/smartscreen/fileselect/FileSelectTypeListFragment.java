/*
 * One tab of the document picker: lists files of a single type through an EssMimeTypeCollection
 * loader and reloads when the sort order changes. Loading starts lazily, and results arrive in
 * onFileLoad. Previewing opens FilePreviewActivity; when it returns with its send code, the file
 * is passed to sendFile. sendFile sets the host activity's result and finishes it. EventBus
 * registration happens in initUI and is undone in onDestroy.
 */
package com.velnotra.sshare.activity.smartscreen.fileselect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ess.filepicker.BaseFileFragment;
import com.ess.filepicker.loader.EssMimeTypeCollection;
import com.ess.filepicker.model.EssFile;
import com.ess.filepicker.model.FileScanSortChangedEvent;
import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.smartscreen.fileselect.adapter.FileListSmartAdapter;
import com.velnotra.sshare.activity.smartscreen.fileselect.adapter.FilesListSmartInterface;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FileSelectTypeListFragment extends BaseFileFragment implements BaseQuickAdapter.OnItemClickListener,
        EssMimeTypeCollection.EssMimeTypeCallbacks, FilesListSmartInterface {

    private final static int FILE_REQUEST_PREVIEW_CODE = 8962;
    private static final String ARG_FileType = "ARG_FileType";
    private static final String ARG_Loader_Id = "ARG_Loader_Id";
    private static final String ARG_IsSingle = "mIsSingle";
    private static final String ARG_MaxCount = "mMaxCount";
    private static final String ARG_SortType = "mSortType";

    private FileListSmartAdapter mAdapter;
    private EssMimeTypeCollection mMimeTypeCollection;
    private RecyclerView mRecyclerView;
    private String mFileType;

    /**
     * Set when a sort change arrives while another tab is current; consumed the next time this tab
     * becomes visible.
     */
    private boolean mSortTypeHasChanged = false;

    private int mSortType;
    //文件类别的Loader Id
    private int mLoaderId;

    /**
     * The collection is created at construction so it already exists when initUI calls its
     * onCreate.
     */
    public FileSelectTypeListFragment() {
        mMimeTypeCollection = new EssMimeTypeCollection();
    }

    /**
     * isSingle and maxCount go into the arguments, but onCreate reads back only the file type,
     * sort type and loader id.
     */
    public static FileSelectTypeListFragment newInstance(String fileType,
                                                         boolean isSingle,
                                                         int maxCount,
                                                         int sortType,
                                                         int loaderId) {
        FileSelectTypeListFragment fragment = new FileSelectTypeListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FileType, fileType);
        args.putBoolean(ARG_IsSingle, isSingle);
        args.putInt(ARG_MaxCount, maxCount);
        args.putInt(ARG_SortType, sortType);
        args.putInt(ARG_Loader_Id, loaderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_file_type_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: a null file type and zero for sort
        // type and loader id.
        if (getArguments() != null) {
            mFileType = getArguments().getString(ARG_FileType);
            mSortType = getArguments().getInt(ARG_SortType);
            mLoaderId = getArguments().getInt(ARG_Loader_Id);
        }
    }

    @Override
    protected void lazyLoad() {
        mMimeTypeCollection.load(mFileType, mSortType, mLoaderId);
    }

    @Override
    protected void initUI(View root) {
        // The collection is bound to the host activity and this callback before any load. The
        // loading layout stays as the empty view until onFileLoad replaces the data.
        mMimeTypeCollection.onCreate(getActivity(), this);
        EventBus.getDefault().register(this);
        mRecyclerView = root.findViewById(R.id.rcv_file_list_scan);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FileListSmartAdapter(new ArrayList<>(), this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.loading_layout);
        mAdapter.setOnItemClickListener(this);
        super.initUI(root);
    }

    /**
     * Every tab receives each sort event and stores the new sort type. Only the tab whose loader
     * id equals currentItem + 3 reloads at once; for example, currentItem 2 reloads loader 5, the
     * PPT tab. The others defer the reload through the flag.
     */
    @Subscribe
    public void onFreshSortType(FileScanSortChangedEvent sortChangedEvent) {
        mSortType = sortChangedEvent.getSortType();
        if (mLoaderId == sortChangedEvent.getCurrentItem() + 3) {
            mMimeTypeCollection.load(mFileType, mSortType, mLoaderId);
        } else {
            mSortTypeHasChanged = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only after the first load (lazyLoad covers the first display) and only with a
        // pending sort change. It clears the list and shows the loading view before reloading with
        // the stored sort type.
        if (getUserVisibleHint() && !isFirstLoad && mSortTypeHasChanged) {
            mSortTypeHasChanged = false;
            mAdapter.setNewData(new ArrayList<EssFile>());
            mAdapter.setEmptyView(R.layout.loading_layout);
            mMimeTypeCollection.load(mFileType, mSortType, mLoaderId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mMimeTypeCollection.onDestroy();
    }

    @Override
    public void onFileReset() {
    }

    @Override
    public void onFileLoad(List<EssFile> fileList) {
        Log.i("TAG", "size --> " + fileList.size());
        mAdapter.setNewData(fileList);
        mRecyclerView.scrollToPosition(0);
        if (fileList.isEmpty()) {
            mAdapter.setEmptyView(R.layout.empty_file_list);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果是文件预览，就把预览后的文件回调出去
        if (requestCode == FILE_REQUEST_PREVIEW_CODE) {
            if (resultCode == FilePreviewActivity.PREVIEW_FILE_SEND_CODE) {
                if (data != null) {
                    if (data.getParcelableExtra(FilePreviewActivity.RESULT_FILE_PREVIEW_ESSFILE) != null) {
                        EssFile essFile = data.getParcelableExtra(FilePreviewActivity.RESULT_FILE_PREVIEW_ESSFILE);
                        // The file is sent after a one-second delay on the main thread, if the
                        // picker is still open then; the activity finishes when it runs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    sendFile(essFile);
                                }
                            }
                        }, 1000);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void previewFile(EssFile essFile) {
        FilePreviewActivity.startFilePreviewActivity(this, essFile, FILE_REQUEST_PREVIEW_CODE);
    }

    @Override
    public void sendFile(EssFile essFile) {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(FileSelectActivity.RESULT_FILE_SELECT_KEY, essFile);
        result.putExtras(bundle);
        getActivity().setResult(FileSelectActivity.FILE_SELECT_CODE, result);
        getActivity().finish();
    }
}
