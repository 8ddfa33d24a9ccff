/*
 * Stand-in for the com.ab (AndBase) pull-to-refresh container, written for this project.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical LinearLayout around a list. Pulling down while the list is at its top asks the header
 * listener to refresh; pulling up while it is at its end asks the footer listener to load more. A
 * small text header and footer show the state until onHeaderRefreshFinish / onFooterLoadFinish.
 */
public class AbPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    /** How far a pull must go before releasing it refreshes or loads. */
    private final int triggerDistance;
    private OnHeaderRefreshListener headerListener;
    private OnFooterLoadListener footerListener;
    private boolean pullRefreshEnable = true;
    private boolean loadMoreEnable = true;
    /** A refresh or load is running until its finish method is called. */
    private boolean busy;
    private float downY;
    private int pull = PULL_NONE;

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerView = newIndicator(context);
        footerView = newIndicator(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (50 * getResources().getDisplayMetrics().density);
    }

    private static TextView newIndicator(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children that fill the height share what header and footer leave.
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            if (params.height == LayoutParams.MATCH_PARENT) {
                params.height = 0;
                params.weight = 1;
            }
        }
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        footerListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    /** Ends the refreshing state and hides the header. */
    public void onHeaderRefreshFinish() {
        busy = false;
        headerView.setVisibility(GONE);
    }

    /** Ends the loading state and hides the footer. */
    public void onFooterLoadFinish() {
        busy = false;
        footerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = PULL_NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == PULL_NONE) {
            pull = pullDirection(ev.getY() - downY);
        }
        return pull != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pull == PULL_NONE) {
                    pull = pullDirection(dy);
                }
                showPull(dy);
                break;
            case MotionEvent.ACTION_UP:
                release(dy);
                break;
            case MotionEvent.ACTION_CANCEL:
                pull = PULL_NONE;
                hideIdleIndicators();
                break;
            default:
                break;
        }
        // Also takes ACTION_DOWN when no child did, so the rest of the gesture comes here.
        return true;
    }

    /** Which pull a vertical move of dy starts, given the enable flags and the list position. */
    private int pullDirection(float dy) {
        if (busy) {
            return PULL_NONE;
        }
        View content = content();
        if (dy > touchSlop && pullRefreshEnable && headerListener != null && !canScroll(content, -1)) {
            return PULL_DOWN;
        }
        if (dy < -touchSlop && loadMoreEnable && footerListener != null && !canScroll(content, 1)) {
            return PULL_UP;
        }
        return PULL_NONE;
    }

    /** The first visible child besides header and footer, or null. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView && child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private static boolean canScroll(View content, int direction) {
        if (content instanceof AbsListView) {
            return ((AbsListView) content).canScrollList(direction);
        }
        return content != null && content.canScrollVertically(direction);
    }

    private void showPull(float dy) {
        boolean far = Math.abs(dy) >= triggerDistance;
        if (pull == PULL_DOWN) {
            headerView.setText(far ? "Release to refresh" : "Pull down to refresh");
            headerView.setVisibility(VISIBLE);
        } else if (pull == PULL_UP) {
            footerView.setText(far ? "Release to load more" : "Pull up to load more");
            footerView.setVisibility(VISIBLE);
        }
    }

    private void release(float dy) {
        if (pull == PULL_DOWN && dy >= triggerDistance) {
            busy = true;
            headerView.setText("Refreshing...");
            headerView.setVisibility(VISIBLE);
            headerListener.onHeaderRefresh(this);
        } else if (pull == PULL_UP && -dy >= triggerDistance) {
            busy = true;
            footerView.setText("Loading...");
            footerView.setVisibility(VISIBLE);
            footerListener.onFooterLoad(this);
        } else {
            hideIdleIndicators();
        }
        pull = PULL_NONE;
    }

    private void hideIdleIndicators() {
        if (!busy) {
            headerView.setVisibility(GONE);
            footerView.setVisibility(GONE);
        }
    }
}
