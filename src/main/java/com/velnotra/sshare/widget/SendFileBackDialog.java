/*
 * A progress dialog for an outgoing file transfer. The caller pushes total and sent byte counts
 * through changeProgressBarData, which turns them into a percentage on a bar with a 0 to 100 range
 * and a "remaining" label. The close icon only forwards to FileOptChoiceCallBack.
 */
package com.velnotra.sshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnotra.sshare.R;

/**
 * 发送文件进度弹出框
 */
public class SendFileBackDialog extends Dialog {

    private FileOptChoiceCallBack mFileOptChoiceCallBack;

    private ProgressBar progress_data;
    private TextView tv_progress_data;

    public void setmFileOptChoiceCallBack(FileOptChoiceCallBack mFileOptChoiceCallBack) {
        this.mFileOptChoiceCallBack = mFileOptChoiceCallBack;
    }

    public SendFileBackDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_file_back);
        setCanceledOnTouchOutside(false);
        progress_data = findViewById(R.id.progress_data);
        // Fixes the scale to percent, which is what changeProgressBarData computes.
        progress_data.setMax(100);
        tv_progress_data = findViewById(R.id.tv_progress_data);
        ImageView iv_close = findViewById(R.id.iv_close);
        //关闭
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFileOptChoiceCallBack != null) {
                    mFileOptChoiceCallBack.onCloseUI();
                }
            }
        });
    }

    /**
     * 改变进度条
     * @param allLength 总长度
     * @param size 已传输长度
     */
    public void changeProgressBarData(long allLength, long size){
        // Totals under 100 are skipped and the bar keeps its last value. This also keeps a zero
        // total away from the division below.
        if(allLength < 100){
            return;
        }
        // Multiplying before dividing keeps precision in long arithmetic. For example, with
        // allLength 2000 and size 500, current is 500*100/2000 = 25, so the label reads 75%
        // remaining and the bar shows 25.
        int current = (int)(size*100/allLength);
        tv_progress_data.setText("还有" + (100 -current) + "%传输完成");
        progress_data.setProgress(current);
    }

    //取消回调
    public interface FileOptChoiceCallBack {
        void onCloseUI();
    }

}
