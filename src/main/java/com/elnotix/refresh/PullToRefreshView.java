/*
 * Vertical LinearLayout that wraps an AdapterView child and adds a header and a footer text bar
 * after inflation. onInterceptTouchEvent takes over a vertical drag once it passes the touch slop
 * while the list is at its top or bottom and the matching listener is set. onTouchEvent then
 * updates the bar text and, on a release past threshold, calls the listener and enters REFRESHING.
 * In that state nothing is intercepted until the caller's complete method resets it to IDLE.
 */
package com.elnotix.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个列表：列表在顶部时下拉、在底部时上拉，拉过一段距离松开即通知监听者刷新或加载更多，
 * 直到调用 onHeaderRefreshComplete / onFooterRefreshComplete。
 */
public class PullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3;
	private final TextView header, footer;
	/**
	 * touchSlop is the platform's minimum drag before a move counts as a scroll; threshold is how
	 * far a pull must go to trigger.
	 */
	private final int touchSlop, threshold;
	private AdapterView<?> list;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private int state = IDLE;
	private float downY;
	private String lastUpdated = "";

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels: at density 2.0 that is 120 px.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = bar(context);
		footer = bar(context);
	}

	private static TextView bar(Context context) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 20, 0, 20);
		t.setVisibility(GONE);
		return t;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children are AdapterViews, the last one wins. With none, list stays null and
		// both edge checks report true.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				list = (AdapterView<?>) getChildAt(i);
			}
		}
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	private boolean atTop() {
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		// Counts as the top only when the first item is shown and its top has not scrolled above
		// the list's top padding.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean atBottom() {
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (state == REFRESHING) {
			return false;
		}
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true hands this event and the following ones to onTouchEvent instead of
			// the list.
			return startPull(e.getY() - downY);
		}
		return false;
	}

	/** Whether a move of dy starts a pull: down at the list's top, up at its bottom. */
	private boolean startPull(float dy) {
		// The move must exceed touchSlop so that small jitter does not start a pull. A pull state
		// that is already set is kept and still reported.
		if (dy > touchSlop && headerListener != null && atTop()) {
			state = PULL_DOWN;
		} else if (dy < -touchSlop && footerListener != null && atBottom()) {
			state = PULL_UP;
		}
		return state == PULL_DOWN || state == PULL_UP;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dy = e.getY() - downY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves can arrive here without the intercept step when no child took the down event,
			// so a pull may also start here.
			if (state == IDLE) {
				startPull(dy);
			}
			if (state == PULL_DOWN) {
				header.setVisibility(VISIBLE);
				// With a threshold of 120 px, dy 130 shows the release text, and dy 80 shows the
				// pull text with lastUpdated appended.
				header.setText(dy >= threshold ? "松开刷新" : "下拉刷新" + lastUpdated);
			} else if (state == PULL_UP) {
				footer.setVisibility(VISIBLE);
				footer.setText(-dy >= threshold ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean released = e.getAction() == MotionEvent.ACTION_UP;
			if (state == PULL_DOWN && released && dy >= threshold) {
				state = REFRESHING;
				header.setText("正在刷新...");
				headerListener.onHeaderRefresh(this);
			} else if (state == PULL_UP && released && -dy >= threshold) {
				state = REFRESHING;
				footer.setText("正在加载...");
				footerListener.onFooterRefresh(this);
			} else {
				state = IDLE;
				header.setVisibility(GONE);
				footer.setVisibility(GONE);
			}
			return true;
		}
		return false;
	}

	public void onHeaderRefreshComplete(String lastUpdated) {
		// null clears the timestamp line; otherwise the timestamp is put on a new line under the
		// pull text.
		this.lastUpdated = lastUpdated == null ? "" : "\n最近更新：" + lastUpdated;
		header.setVisibility(GONE);
		state = IDLE;
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(GONE);
		state = IDLE;
	}
}
