/*
 * Adds load-more to the pull-to-refresh layout: an upward drag that ends at the bottom of the
 * contained list asks a listener for more data. On first layout it finds its ListView or
 * RecyclerView child and hooks a scroll listener to it, and touch dispatch records the finger's
 * down and latest Y. Both the touch path and the scroll listeners call canLoadMore. That check
 * needs an upward drag past the touch slop, the list at its bottom and no load in progress.
 * loadData then marks loading and calls the listener.
 */
package com.quarivan.easyflashlight.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarivan.easyflashlight.R;

public class SwipeRefreshView extends SwipeRefreshLayout {

    private RecyclerView mRecyclerView;
    private ListView mListView;
    private final View mFooterView;
    /**
     * Guards against starting a second load while one is running; it is set only through
     * setLoading.
     */
    private boolean isLoading;
    private final int mScaledTouchSlop;
    private OnLoadMoreListener mListener;
    /**
     * Minimum adapter count before load-more is allowed; 0 means no minimum.
     */
    private int mItemCount;
    /**
     * Both Y values survive ACTION_UP, so a scroll-state change after the finger lifts still sees
     * the last drag.
     */
    private float mDownY;
    private float mUpY;
    private static final String TAG = "SwipeRefreshView";

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = View.inflate(context, R.layout.view_footer, null);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mScaledTouchSlop = configuration.getScaledTouchSlop();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Children are not attached at construction, so the list is looked up here on layout, once.
        // It follows the refresh spinner, which SwipeRefreshLayout adds as its first child.
        if (mListView == null && mRecyclerView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                    setListViewOnScroll();
                } else if (getChildAt(i) instanceof RecyclerView) {
                    mRecyclerView = (RecyclerView) getChildAt(i);
                    setRecyclerViewOnScroll();

                }
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is compared unmasked, so pointer actions of extra fingers fall through the
        // switch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                Log.i(TAG, "mDownY is " + mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                mUpY = ev.getY();
                // Checked on every move; once loadData sets isLoading, later moves in the same
                // drag fail the check.
                if (canLoadMore()) {
                    loadData();
                }
                break;
            case MotionEvent.ACTION_UP:
                mUpY = ev.getY();
                Log.i(TAG, "mUpY is " + mUpY);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoadMore() {
        //1.是否是上拉状态
        boolean isSlideUp = (mDownY - mUpY) >= mScaledTouchSlop;
        if (isSlideUp) {
            Log.i(TAG, "------->  是上拉状态");
        }
        //2.是否是最后一个条目
        boolean isBottom = false;
        if (mListView != null && mListView.getAdapter() != null) {
            //设置加载数量后
            if (mItemCount > 0) {
                // With mItemCount 20, a count of 20 with last visible position 19 passes. A count
                // of 15 fails even at the bottom, so a short first page never triggers a load.
                isBottom = mListView.getAdapter().getCount() >= mItemCount && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
            } else {
                isBottom = mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
            }
        } else if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            // At the bottom when it cannot scroll further down.
            isBottom = mRecyclerView.getAdapter().getItemCount() >= mItemCount && !mRecyclerView.canScrollVertically(1);
        }
        if (isBottom) {
            Log.i(TAG, "------->  是最后一个条目");
        }
        //3.是否不在加载状态
        boolean isNoLoading = !isLoading;
        if (isNoLoading) {
            Log.i(TAG, "------->  不是正在加载状态");
        }
        boolean ret = isSlideUp && isBottom && isNoLoading;
        Log.i(TAG, "ret is " + ret);
        return ret;
    }

    /**
     * Sets the minimum count that canLoadMore checks for both list kinds.
     */
    public void setItemCount(int itemCount) {
        this.mItemCount = itemCount;
    }

    /**
     * Without a listener nothing happens and isLoading stays false. Loading is set before the
     * callback so that a listener finishing synchronously with setLoading(false) is not
     * overwritten.
     */
    private void loadData() {
        System.out.println("加载数据...");
        if (mListener != null) {
            setLoading(true);
            mListener.onLoadMore();
        }
    }

    /**
     * The footer is shown under a ListView child only. Passing false removes the footer and clears
     * both Y values so the finished drag cannot start another load; the listener must call it after
     * each load.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;

        if (this.isLoading) {
            if (mListView != null) mListView.addFooterView(mFooterView);
        } else {
            if (mListView != null) mListView.removeFooterView(mFooterView);
            mDownY = 0;
            mUpY = 0;
        }
    }

    /**
     * ListView的滑动监听
     */
    private void setListViewOnScroll() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Runs on every scroll-state change, using the Y values last recorded by
                // dispatchTouchEvent.
                if (canLoadMore()) {
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * RecyclerView的滑动监听
     */
    private void setRecyclerViewOnScroll() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // Runs on each state change, so it also fires when a fling settles at the bottom
                // after the finger has lifted.
                if (canLoadMore()) {
                    loadData();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and null disables loading.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
