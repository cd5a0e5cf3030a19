// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview, not served here): a RecyclerView with
// pull-to-refresh, header views, a foot view and a load-more call near the end of the list.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Usable from layouts by its full class name; it reads no custom attributes. */
public class XRecyclerView extends RecyclerView {
    private static final float DRAG_RATE = 3;
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_FIRST = 10002;

    private final ArrowRefreshHeader refreshHeader;
    private final List<View> headerViews = new ArrayList<>();
    private View footView;
    private CustomFooterViewCallBack footerViewCallBack;
    private boolean pullRefreshEnabled = true;
    private int limitNumberToCallLoadMore = 1;
    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new ArrowRefreshHeader(context);
    }

    /** The library picks an animation by style; here the refresh header always shows the platform spinner. */
    public void setRefreshProgressStyle(int style) {
    }

    /** There is no default loading footer here, so the style has nothing to apply to. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        refreshHeader.setArrowImageResource(resId);
    }

    public ArrowRefreshHeader getDefaultRefreshHeaderView() {
        return refreshHeader;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        dataChanged();
    }

    public void addHeaderView(View view) {
        headerViews.add(fullWidth(view));
        dataChanged();
    }

    /** The foot view is the last row, after the adapter's items. */
    public void setFootView(View view, CustomFooterViewCallBack callBack) {
        footView = fullWidth(view);
        footerViewCallBack = callBack;
        dataChanged();
    }

    /** Load more is asked when the list stops within this many rows of its end. */
    public void setLimitNumberToCallLoadMore(int limit) {
        limitNumberToCallLoadMore = limit;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void refreshComplete() {
        refreshHeader.refreshComplete();
    }

    public void destroy() {
        loadingListener = null;
        footerViewCallBack = null;
        headerViews.clear();
        footView = null;
        dataChanged();
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (canPull()) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0 && !refreshHeader.isRefreshing()) {
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (canPull() && refreshHeader.releaseAction()) {
                    loadingListener.onRefresh();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Each idle stop near the end calls onLoadMore again here, while the library sets a
        // loading flag that holds back further calls until loadMoreComplete and also checks its
        // load-more and no-more switches; a StaggeredGridLayoutManager, which the library handles,
        // gets no load-more call here.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || refreshHeader.isRefreshing()
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        if (itemCount > layoutManager.getChildCount()
                && layoutManager.findLastVisibleItemPosition() >= itemCount - limitNumberToCallLoadMore) {
            if (footerViewCallBack != null) {
                footerViewCallBack.onLoadingMore(footView);
            }
            loadingListener.onLoadMore();
        }
    }

    /** Pulling works while the refresh header, the first row, is on screen. */
    private boolean canPull() {
        return pullRefreshEnabled && loadingListener != null && refreshHeader.getParent() != null;
    }

    private void dataChanged() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private static View fullWidth(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** The refresh header and header views, then the adapter's items, then the foot view. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> adapter;

        WrapAdapter(Adapter<ViewHolder> adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + headersCount(), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + headersCount(), itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headersCount(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headersCount(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    for (int i = 0; i < itemCount; i++) {
                        notifyItemMoved(fromPosition + headersCount() + i, toPosition + headersCount() + i);
                    }
                }
            });
        }

        private int refreshCount() {
            return pullRefreshEnabled ? 1 : 0;
        }

        private int headersCount() {
            return refreshCount() + headerViews.size();
        }

        @Override
        public int getItemCount() {
            return headersCount() + adapter.getItemCount() + (footView != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < refreshCount()) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headersCount()) {
                return TYPE_HEADER_FIRST + position - refreshCount();
            }
            int inner = position - headersCount();
            return inner < adapter.getItemCount() ? adapter.getItemViewType(inner) : TYPE_FOOTER;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedViewHolder(footView);
            }
            if (viewType >= TYPE_HEADER_FIRST && viewType - TYPE_HEADER_FIRST < headerViews.size()) {
                return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER_FIRST));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int inner = position - headersCount();
            if (inner >= 0 && inner < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, inner);
            }
        }
    }
}
