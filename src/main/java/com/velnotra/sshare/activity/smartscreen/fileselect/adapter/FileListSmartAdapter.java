/*
 * Binds each EssFile to a list row and passes the row's two button taps to the
 * FilesListSmartInterface given at construction, which decides what preview and send do.
 */
package com.velnotra.sshare.activity.smartscreen.fileselect.adapter;

import android.text.format.Formatter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ess.filepicker.model.EssFile;
import com.velnotra.sshare.R;

import java.util.List;

/**
 * 文件列表：每行显示文件名和大小，带“预览”和“投屏”两个按钮
 */
public class FileListSmartAdapter extends BaseQuickAdapter<EssFile, BaseViewHolder> {

    private final FilesListSmartInterface filesListSmartInterface;

    public FileListSmartAdapter(List<EssFile> data, FilesListSmartInterface filesListSmartInterface) {
        super(R.layout.item_file_list_smart, data);
        this.filesListSmartInterface = filesListSmartInterface;
    }

    @Override
    protected void convert(BaseViewHolder helper, EssFile item) {
        // The size is read from the file on disk at bind time, so 1536 bytes shows as about 1.5
        // kB. Each bind sets new listeners for the current item, so a recycled row acts on the
        // right file.
        helper.setText(R.id.tv_item_file_name, item.getName())
                .setText(R.id.tv_item_file_desc, Formatter.formatFileSize(helper.itemView.getContext(), item.getFile().length()))
                .setOnClickListener(R.id.tv_item_file_preview, view -> filesListSmartInterface.previewFile(item))
                .setOnClickListener(R.id.tv_item_file_send, view -> filesListSmartInterface.sendFile(item));
    }
}
