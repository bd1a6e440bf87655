/*
 * A ListView that adds its own pull-down refresh header plus a second header panel, and runs a
 * small state machine over touch events. A gesture is measured only once the list is at its top.
 * While the user pulls, the header's top padding follows half the finger distance, and the state
 * switches between pull and release-to-refresh depending on whether that distance passed the
 * header height. On release the state either becomes refreshing, with the header fully open and
 * the listener called, or goes back to done. onRefreshComplete resets the state and stamps the
 * time, and changeHeaderView draws each settled state.
 */
package com.dorlevel.futc.homework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 可下拉刷新的 ListView。
 * <p>
 * 顶部有两个头：第 0 行是下拉刷新头；第 1 行是资源详情面板 {@link #getLinear()}（标题、封面、
 * 下载进度、mp3 播放条、评论输入），不需要它的界面调 {@link #setGone()} 去掉。
 * 列表在顶端时向下拉，拉过刷新头的高度后松手即进入刷新并回调 {@link OnRefreshListener#onRefresh()}，
 * 数据回来后由调用者 {@link #onRefreshComplete()} 收起刷新头。
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * DONE hides the header, PULL_TO_REFRESH and RELEASE_TO_REFRESH occur mid-gesture, and
     * REFRESHING keeps the header open until onRefreshComplete.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /** 手指移动距离与刷新头下移距离之比，拉起来有阻尼感 */
    private static final int RATIO = 2;

    private View headView;
    private TextView tipsView;
    private TextView updatedView;
    private ProgressBar progressBar;
    /**
     * Measured once in init; every header padding is an offset from this height.
     */
    private int headHeight;

    private View linear;

    private OnRefreshListener refreshListener;
    private int state = DONE;
    /** 本次手势是否从列表顶端开始计量 */
    private boolean recording;
    /**
     * The y where the measured part of the current gesture began, in this view's coordinates.
     */
    private int startY;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        headView = inflater.inflate(R.layout.pull_to_refresh_list_view_header, this, false);
        tipsView = (TextView) headView.findViewById(R.id.pull_to_refresh_list_view_tips);
        updatedView = (TextView) headView.findViewById(R.id.pull_to_refresh_list_view_updated);
        progressBar = (ProgressBar) headView.findViewById(R.id.pull_to_refresh_list_view_progress);
        // Unspecified specs measure the header at its natural size before layout, so its height is
        // known for hiding it.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        // A negative top padding equal to its height pushes the header content above the list top,
        // out of sight.
        headView.setPadding(0, -headHeight, 0, 0);
        // Not selectable, so taps on it are not item clicks; adapter positions in item callbacks
        // count the headers (two, or one after setGone).
        addHeaderView(headView, null, false);

        linear = inflater.inflate(R.layout.pull_to_refresh_list_view_linear, this, false);
        addHeaderView(linear, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** 资源详情面板（列表第 1 行的头） */
    public View getLinear() {
        return linear;
    }

    /** 去掉资源详情面板，列表只剩下拉刷新头这一个头 */
    public void setGone() {
        removeHeaderView(linear);
    }

    /** 刷新完成：收起刷新头并记下更新时间 */
    public void onRefreshComplete() {
        state = DONE;
        updatedView.setText("最近更新:"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        changeHeaderView();
    }

    /**
     * Row 0 is visible and its top edge is not scrolled above the list padding; an empty list
     * counts as at top.
     */
    private boolean atTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        return first == null || first.getTop() >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (atTop()) {
                    recording = true;
                    startY = y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list starts measuring once the list reaches the top, so
                // scrolling up into the top turns into a pull.
                if (!recording && atTop()) {
                    recording = true;
                    startY = y;
                }
                if (recording && state != REFRESHING) {
                    // Example: header 120 px, finger 300 px down gives offset 150 ≥ 120, so
                    // release-to-refresh with padding 30; at 200 px, offset 100 means
                    // pull-to-refresh with padding -20.
                    int offset = (y - startY) / RATIO;
                    if (offset > 0) {
                        state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                        tipsView.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
                        headView.setPadding(0, offset - headHeight, 0, 0);
                        // Keeps the list on its first row while the header grows, and returning
                        // true stops ListView from scrolling on the same move.
                        setSelection(0);
                        return true;
                    } else if (state != DONE) {
                        state = DONE;
                        changeHeaderView();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recording = false;
                // Only a gesture that actually pulled the header is consumed here; any other
                // ACTION_UP reaches ListView as a normal tap or scroll end.
                if (state == RELEASE_TO_REFRESH || state == PULL_TO_REFRESH) {
                    if (state == RELEASE_TO_REFRESH) {
                        state = REFRESHING;
                        changeHeaderView();
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        } else {
                            // Without a listener the refresh closes at once.
                            onRefreshComplete();
                        }
                    } else {
                        state = DONE;
                        changeHeaderView();
                    }
                    // 这次手势是下拉，不能让 ListView 把抬起当成点了某一行
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void changeHeaderView() {
        if (state == REFRESHING) {
            // Zero padding shows the header at full height for the whole refresh.
            headView.setPadding(0, 0, 0, 0);
            progressBar.setVisibility(View.VISIBLE);
            tipsView.setText("正在刷新...");
        } else {
            headView.setPadding(0, -headHeight, 0, 0);
            progressBar.setVisibility(View.GONE);
            tipsView.setText("下拉刷新");
        }
    }
}
