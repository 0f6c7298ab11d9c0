package com.evvenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.dota.R;

/**
 * ListView with a pull-down header that refreshes and a footer that loads more, by a tap or when
 * a scroll ends at the last row. The header is row 0, so item rows start at position 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private OnXListViewListener listener;
	private View header;
	private TextView headerHint;
	private TextView headerTime;
	private View headerProgress;
	/** Its height is what shows of the header: a list row asked for height 0 takes its full height. */
	private View headerContent;
	private int headerHeight;
	private XListViewFooter footer;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private float lastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_text);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerContent.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerHeight = headerContent.getMeasuredHeight();
		headerContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header);

		footer = new XListViewFooter(context);
		footer.setShown(false);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		setOnScrollListener(this);
	}

	public void setOnXListViewListener(OnXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setShown(enable);
	}

	/**
	 * Shows the refreshing header without calling the listener.
	 */
	public void startRefresh() {
		refreshing = true;
		headerHint.setText(R.string.xlistview_header_hint_loading);
		headerProgress.setVisibility(View.VISIBLE);
		setHeaderHeight(headerHeight);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.xlistview_header_hint_normal);
		headerProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footer.setState(0);
	}

	/**
	 * Ends any refresh or load-more indicator.
	 */
	public void hideLoading() {
		stopRefresh();
		stopLoadMore();
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loadingMore)
			return;
		loadingMore = true;
		footer.setState(2);
		if (listener != null)
			listener.onLoadMore();
	}

	private int headerVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A row may take the down event, so the first move can come without one.
		if (lastY == -1)
			lastY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// At the top, a pull down (or back up) resizes the header at a damped rate.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (headerVisibleHeight() > 0 || dy > 0)) {
				setHeaderHeight(headerVisibleHeight() + (int) (dy / 1.8f));
				headerHint.setText(headerVisibleHeight() > headerHeight
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerVisibleHeight() > 0) {
				if (headerVisibleHeight() > headerHeight) {
					startRefresh();
					if (listener != null)
						listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
			startLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
