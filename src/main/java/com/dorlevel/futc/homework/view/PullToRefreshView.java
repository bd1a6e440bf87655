/*
 * A vertical LinearLayout that inserts a refresh header at index 0, hidden by a negative top
 * margin, and pulls it down when the user drags downward while the inner list, grid or ScrollView
 * is at its top. onInterceptTouchEvent takes over the gesture once a downward move passes the
 * touch slop with the content at its top. From then on, onTouchEvent sets the header margin from
 * half the finger distance and tracks pull versus release state. Releasing past the header height
 * enters refreshing and calls the listener, which must call onHeaderRefreshComplete to close the
 * header; releasing earlier just closes it.
 */
package com.dorlevel.futc.homework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

/**
 * 下拉刷新容器（纵向 LinearLayout）：布局里放列表/网格，本类在最上方加一个藏起来的刷新头。
 * 内容已滚到顶端时向下拉会拉出刷新头，拉过其高度后松手即进入刷新并回调
 * {@link OnHeaderRefreshListener#onHeaderRefresh(PullToRefreshView)}；数据回来后由调用者
 * {@link #onHeaderRefreshComplete(CharSequence)} 收起刷新头。
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * DONE is hidden, PULL_TO_REFRESH and RELEASE_TO_REFRESH occur during a drag, and REFRESHING
     * stays open until onHeaderRefreshComplete.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /** 手指移动距离与刷新头下移距离之比 */
    private static final int RATIO = 2;

    private View headerView;
    private TextView tipsView;
    private TextView updatedView;
    private ProgressBar progressBar;
    private int headerHeight;

    private OnHeaderRefreshListener headerRefreshListener;
    private int state = DONE;
    /**
     * Smallest move the system treats as a drag; smaller downward moves stay with the children as
     * taps.
     */
    private final int touchSlop;
    /**
     * Raw screen y of the last ACTION_DOWN; raw coordinates don't shift when the header moves the
     * children.
     */
    private int downY;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_view_header, this, false);
        tipsView = (TextView) headerView.findViewById(R.id.pull_to_refresh_view_tips);
        updatedView = (TextView) headerView.findViewById(R.id.pull_to_refresh_view_updated);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_view_progress);
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // The height is fixed from the measurement, and the header is then moved by its margin
        // rather than resized.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A negative margin equal to the height places the header just above the container top,
        // out of sight.
        params.topMargin = -headerHeight;
        addView(headerView, 0, params);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerRefreshListener = listener;
    }

    /** 刷新头上显示的更新时间文字 */
    public void setLastUpdated(CharSequence lastUpdated) {
        updatedView.setText(lastUpdated);
    }

    /** 刷新完成：显示新的更新时间并收起刷新头 */
    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        setLastUpdated(lastUpdated);
        state = DONE;
        changeHeader(-headerHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Both handlers use raw y, so the down position stored here matches the moves seen later
        // in onTouchEvent.
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child, which gets
                // ACTION_CANCEL; later moves come to onTouchEvent. Upward moves and moves during a
                // refresh never intercept.
                if (state != REFRESHING && y - downY > touchSlop && contentAtTop()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                // Claiming DOWN keeps the gesture coming here when no child consumed it, for
                // example a touch on the header or on empty space.
                return true;
            case MotionEvent.ACTION_MOVE:
                // During a refresh, moves are ignored and fall through to LinearLayout's own
                // handling.
                if (state == REFRESHING) {
                    break;
                }
                // Clamped at 0 so dragging above the start leaves the header fully hidden.
                // Example: header 100 px, finger 260 px down gives offset 130, release-to-refresh
                // with margin 30; at 120 px, offset 60 means pull with margin -40.
                int offset = Math.max(0, (y - downY) / RATIO);
                state = offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                changeHeader(offset - headerHeight);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE_TO_REFRESH) {
                    state = REFRESHING;
                    changeHeader(0);
                    if (headerRefreshListener != null) {
                        headerRefreshListener.onHeaderRefresh(this);
                    } else {
                        // Without a listener the refresh closes at once and keeps the current
                        // update text.
                        onHeaderRefreshComplete(updatedView.getText());
                    }
                } else if (state == PULL_TO_REFRESH) {
                    state = DONE;
                    changeHeader(-headerHeight);
                }
                // UP and CANCEL are consumed in every state, including DONE and REFRESHING, so
                // they never reach super.
                return true;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    /** 放刷新头的上边距并按状态更新提示 */
    private void changeHeader(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        if (state == REFRESHING) {
            tipsView.setText("正在刷新...");
        } else if (state == RELEASE_TO_REFRESH) {
            tipsView.setText("松开刷新");
        } else {
            tipsView.setText("下拉刷新");
        }
    }

    /** 内容（布局中的第一个列表/网格或 ScrollView）是否已滚到顶端 */
    private boolean contentAtTop() {
        // Without any list, grid or ScrollView inside, the content counts as at top, so any
        // downward drag past the slop pulls.
        View content = findContent(this);
        if (content instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) content;
            if (list.getFirstVisiblePosition() != 0) {
                return false;
            }
            View first = list.getChildAt(0);
            // Row 0 is showing with its top not scrolled under the padding; an empty adapter view
            // counts as at top.
            return first == null || first.getTop() >= list.getPaddingTop();
        }
        if (content instanceof ScrollView) {
            return content.getScrollY() == 0;
        }
        return true;
    }

    private View findContent(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Skips the header so its own views are never taken as content.
            if (child == headerView) {
                continue;
            }
            // Depth-first in child order, and a matched view is not searched further, so the first
            // match in layout order wins.
            if (child instanceof AdapterView || child instanceof ScrollView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findContent((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
