// Stand-in for XRecyclerView's ArrowRefreshHeader (not served here): the pull-to-refresh row at the top of the list.
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Its height follows the pull; it shows arrow, spinner and state text, and the last refresh time if asked. */
public class ArrowRefreshHeader extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_RELEASE_TO_REFRESH = 1;
    static final int STATE_REFRESHING = 2;
    static final int STATE_DONE = 3;

    private final LinearLayout content;
    private final ImageView arrow;
    private final ProgressBar progress;
    private final TextView status;
    private final TextView time;
    private boolean refreshTimeVisible;
    private long lastRefreshTime;
    private int state = -1;
    private ValueAnimator animator;

    ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        arrow = new ImageView(context);
        progress = new ProgressBar(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        status = new TextView(context);
        time = new TextView(context);
        time.setVisibility(GONE);
        texts.addView(status);
        texts.addView(time);
        content.addView(arrow);
        content.addView(progress, new LayoutParams(padding * 2, padding * 2));
        content.addView(texts);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    public void setRefreshTimeVisible(boolean visible) {
        refreshTimeVisible = visible;
        setState(state);
    }

    void setArrowImageResource(int resId) {
        arrow.setImageResource(resId);
    }

    int getVisibleHeight() {
        return getLayoutParams().height;
    }

    boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Grows or shrinks with the pull. */
    void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > contentHeight() ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** On release: true if the pull went far enough to start a refresh. */
    boolean releaseAction() {
        boolean start = state == STATE_RELEASE_TO_REFRESH;
        if (start) {
            setState(STATE_REFRESHING);
        }
        smoothScrollTo(state == STATE_REFRESHING ? contentHeight() : 0);
        return start;
    }

    void refreshComplete() {
        lastRefreshTime = System.currentTimeMillis();
        setState(STATE_DONE);
        postDelayed(() -> smoothScrollTo(0), 200);
    }

    private int contentHeight() {
        content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return content.getMeasuredHeight();
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = Math.max(height, 0);
        setLayoutParams(params);
        if (params.height == 0 && state == STATE_DONE) {
            setState(STATE_NORMAL);
        }
    }

    private void smoothScrollTo(int height) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getVisibleHeight(), height).setDuration(300);
        animator.addUpdateListener(a -> setVisibleHeight((Integer) a.getAnimatedValue()));
        animator.start();
    }

    private void setState(int newState) {
        state = newState;
        arrow.setVisibility(state <= STATE_RELEASE_TO_REFRESH ? VISIBLE : GONE);
        // The arrow flips at once here, while the library's header turns it with a short rotate
        // animation.
        arrow.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        progress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        status.setText(state == STATE_NORMAL ? "下拉刷新" : state == STATE_RELEASE_TO_REFRESH ? "释放立即刷新"
                : state == STATE_REFRESHING ? "正在刷新..." : "刷新完成");
        time.setVisibility(refreshTimeVisible && lastRefreshTime > 0 ? VISIBLE : GONE);
        if (lastRefreshTime > 0) {
            time.setText("上次更新时间：" + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(lastRefreshTime)));
        }
    }
}
