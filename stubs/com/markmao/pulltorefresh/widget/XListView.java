// Stand-in for the XListView pull-to-refresh library's list (no registry serves it): a ListView
// whose footer asks for the next page when the user scrolls to the end or taps it.
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	private TextView footer;
	private IXListViewListener listener;
	private boolean loadEnable;
	private boolean loading;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setText("Load more");
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 30, 0, 30);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setOnScrollListener(this);
	}

	/** false removes the footer and stops asking for pages. */
	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		if (enable && getFooterViewsCount() == 0)
			addFooterView(footer, null, false);
		else if (!enable)
			removeFooterView(footer);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("Load more");
	}

	private void startLoadMore() {
		if (!loadEnable || loading || listener == null)
			return;
		loading = true;
		footer.setText("Loading...");
		listener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1)
			startLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onLoadMore();
	}
}
