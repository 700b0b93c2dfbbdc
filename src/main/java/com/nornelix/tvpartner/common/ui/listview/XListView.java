/*
 * Adds a pull-to-refresh header and a load-more footer to ListView. While the list is at its top,
 * onTouchEvent grows the header by the finger's travel divided by 1.8. On release it either locks
 * the header at the threshold and calls onRefresh, or collapses it; stopRefresh ends that state.
 * The footer calls onLoadMore on a tap, or when scrolling goes idle with the footer showing after
 * an upward drag, and mPullLoading blocks repeats until stopLoadMore. Scroll events come to the
 * view itself and are passed on to any listener set through setOnScrollListener.
 */
package com.nornelix.tvpartner.common.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down header (one header row, position 0) that calls onRefresh when
 * released past its height, and a footer that calls onLoadMore when tapped or when an upward
 * scroll stops with the footer in view.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this. A 90 px drag grows the header by (int)(90 / 1.8) = 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;
	/**
	 * -1 means no gesture is being tracked. After up or cancel, the next event reseeds from its
	 * own Y, so even a MOVE with no DOWN starts with delta 0.
	 */
	private float mLastY = -1;
	/**
	 * Records whether the finger last moved up. onScrollStateChanged loads more only after such
	 * drags, which scroll the list toward the footer.
	 */
	private boolean mScrolledUp;

	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * 60 dp in pixels; at density 2.0 it is 120 px. It is the release point for refresh and the
	 * locked height while refreshing.
	 */
	private int mHeaderThreshold;
	private boolean mPullRefreshing;

	private TextView mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls super because this class overrides setOnScrollListener to store the caller's
		// listener rather than replace itself.
		super.setOnScrollListener(this);
		mHeaderThreshold = (int) (60 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		// Starts at height 0, so nothing shows. setHeaderHeight changes this LayoutParams height,
		// while the outer wrapper stays in the list at position 0.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, mHeaderThreshold / 4, 0, mHeaderThreshold / 4);
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The footer is the last row, so getLastVisiblePosition() == getCount() - 1 means the
		// footer is on screen.
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Only the flag and the visibility change; a tap on the visible footer loads regardless of
		// scroll direction.
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// An upward drag while the header is open can compute a negative height, which is clamped
		// to 0.
		if (height < 0) {
			height = 0;
		}
		mHeaderContent.getLayoutParams().height = height;
		mHeaderContent.requestLayout();
	}

	private void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		// Called without a null check, so setXListViewListener must come before the footer can be
		// tapped or scrolled to.
		mListViewListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A zero move keeps the previous direction instead of resetting it.
			if (deltaY != 0) {
				mScrolledUp = deltaY < 0;
			}
			// Resizing needs no refresh running and the header row at the top. The header must
			// already be open, so upward moves can shrink it, or the finger must be moving down.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mHeaderThreshold ? "松开刷新" : "下拉刷新");
				// Keeps the list pinned to its top while the header changes size.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// With a threshold of 120, releasing at 130 starts a refresh and releasing at 100
				// collapses the header.
				if (getHeaderHeight() > mHeaderThreshold) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setHeaderHeight(mHeaderThreshold);
					mListViewListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event always reaches ListView too, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading needs every condition here: an idle scroll, loading enabled, an upward last
		// drag, no refresh in progress, and the footer as the last visible row.
		if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && mScrolledUp
				&& !mPullRefreshing && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
