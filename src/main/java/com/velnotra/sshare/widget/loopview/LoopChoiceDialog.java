/*
 * Dialog that shows a list of strings in a WheelView and reports the index the user settles on
 * through an optional listener. The constructors store the data and start position, and onCreate
 * hands both to the wheel.
 */
package com.velnotra.sshare.widget.loopview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.velnotra.sshare.R;
import com.velnotra.sshare.widget.WheelView;

import java.util.ArrayList;

public class LoopChoiceDialog extends Dialog {

    private ArrayList<String> loopDatas;
    private Context context;

    private onLoopViewListener mOnLoopViewListener;
    /**
     * Index shown first; the two-argument constructor passes 0.
     */
    private int initPosition;

    /**
     * Read only when a selection ends, so it may be set before or after the dialog is shown.
     */
    public void setmOnLoopViewListener(onLoopViewListener mOnLoopViewListener) {
        this.mOnLoopViewListener = mOnLoopViewListener;
    }

    public LoopChoiceDialog(Context context, ArrayList<String> loopDatas) {
        this(context, loopDatas,0);
    }

    public LoopChoiceDialog(Context context, ArrayList<String> loopDatas,int initPosition) {
        super(context, R.style.DialogScaleStyle);
        this.context = context;
        this.loopDatas = loopDatas;
        this.initPosition = initPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loop_choice);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        WheelView mWheelView = findViewById(R.id.loopView);
        mWheelView.setData(loopDatas);
        mWheelView.setDefault(initPosition);
        mWheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, int pos, String text) {
                // A null or empty item ends the selection without calling the listener.
                if (text == null || text.equals("")) {
                    return;
                }
                mWheelView.getSelectedText();
                if (mOnLoopViewListener != null) {
                    // Reports the position, not the text, so the caller maps it back into the list
                    // it passed in.
                    mOnLoopViewListener.onItemSelected(pos);
                }
            }

        });
    }

    public interface onLoopViewListener {
        void onItemSelected(int pos);
    }
}
