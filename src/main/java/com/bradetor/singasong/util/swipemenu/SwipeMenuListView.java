/*
 * Wraps any adapter passed to setAdapter in MenuAdapter, which puts each row inside a MenuRow with
 * the menu icons laid out past its right edge. On ACTION_DOWN, startSwipe records which row was
 * hit. A mostly horizontal drag past the touch slop then becomes a swipe, and onTouchEvent scrolls
 * that row by the drag, clamped to the menu width. openPosition records the open row, and
 * closeMenu and getView scroll every other row back to 0.
 */
package com.bradetor.singasong.util.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left under a horizontal drag to show the menu made by the
 * SwipeMenuCreator; at most one row is open at a time.
 */
public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		/**
		 * Returning true keeps the menu open after the tap; false, or no listener at all, closes
		 * it.
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private int touchSlop;
	/**
	 * Where the current gesture went down, in list coordinates.
	 */
	private float downX, downY;
	private boolean swiping;
	private MenuRow touchedRow;
	/**
	 * The row's scroll when the swipe began, so dragging an already open row continues from its
	 * open position.
	 */
	private int startScrollX;
	/**
	 * Adapter position of the row whose menu is open, or INVALID_POSITION when none is open.
	 */
	private int openPosition = INVALID_POSITION;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private void closeMenu() {
		// Only an on-screen row can be scrolled back here. A row that is off screen is reset by
		// getView when shown again, because openPosition is cleared below.
		View row = getChildAt(openPosition - getFirstVisiblePosition());
		if (row != null) {
			row.scrollTo(0, 0);
		}
		openPosition = INVALID_POSITION;
	}

	// Returns true once the gesture has become a horizontal drag on a row.
	private boolean startSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// Outside any row, pointToPosition gives INVALID_POSITION and getChildAt then returns
			// null. In that case, as for a view that is not a MenuRow, touchedRow is null and no
			// swipe can start.
			int position = pointToPosition((int) downX, (int) downY);
			View child = getChildAt(position - getFirstVisiblePosition());
			touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
			// Touching any other row closes the open menu; touching the open row leaves it for the
			// drag to move.
			if (openPosition != INVALID_POSITION && openPosition != position) {
				closeMenu();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A swipe needs a horizontal move larger than both the slop and the vertical move;
			// e.g. with slop 16, dx 30 and dy 10 start one, while dx 30 and dy 40 stay a list
			// scroll.
			if (touchedRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				startScrollX = touchedRow.getScrollX();
				// Stops parent views from taking over the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once startSwipe reports a swipe, intercepting moves the gesture from the row's children
		// to this list's onTouchEvent.
		return startSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture that was not intercepted still reaches here, for example one that went down on
		// the list itself, so the swipe test runs again.
		if (!swiping) {
			if (!startSwipe(ev)) {
				return super.onTouchEvent(ev);
			}
			// The list saw the start of this gesture; it must not turn it into a click.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		// touchedRow is set here, since swiping only becomes true with a touched row.
		int menuWidth = touchedRow.menuView.getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Dragging left increases the scroll; e.g. from a start of 0, a 50 px drag left gives
			// 50, clamped between 0 and the menu width.
			int x = startScrollX - (int) (ev.getX() - downX);
			touchedRow.scrollTo(Math.max(0, Math.min(x, menuWidth)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			// A drag that ends to the left of where it began opens the menu, one to the right
			// closes it.
			if (ev.getX() < downX) {
				touchedRow.scrollTo(menuWidth, 0);
				// Recording the position lets the next ACTION_DOWN on another row close this one,
				// and lets getView keep it open across refreshes.
				openPosition = touchedRow.position;
			} else {
				touchedRow.scrollTo(0, 0);
				if (openPosition == touchedRow.position) {
					openPosition = INVALID_POSITION;
				}
			}
			break;
		}
		return true;
	}

	/**
	 * A row of the wrapped adapter with its menu laid out just past its right edge, shown by
	 * scrolling the row.
	 */
	private class MenuRow extends ViewGroup {
		View content;
		LinearLayout menuView;
		SwipeMenu menu = new SwipeMenu();
		int position;

		MenuRow(View content) {
			super(SwipeMenuListView.this.getContext());
			this.content = content;
			addView(content);
			menuView = new LinearLayout(getContext());
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(item.getIcon());
				final int index = i;
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onMenuItemClickListener == null
								|| !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							closeMenu();
						}
					}
				});
				// Each icon takes the item's width and the row's full height.
				menuView.addView(icon, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Content without layout params is measured at full width and wrapped height.
			LayoutParams params = content.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			content.measure(getChildMeasureSpec(widthMeasureSpec, 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, 0, params.height));
			int height = content.getMeasuredHeight();
			// The menu is as wide as its icons ask and exactly as tall as the content.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// The row reports only the content's size, so the menu lies outside its bounds until
			// the row is scrolled.
			setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
			// Placing the menu at x equal to the row width hides it; scrolling the row by the menu
			// width brings it fully into view.
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), getMeasuredHeight());
		}
	}

	/**
	 * Hands out the wrapped adapter's rows inside MenuRows and passes its changes on.
	 */
	private class MenuAdapter extends BaseAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Passes the wrapped adapter's change notices on, so the list redraws when that
			// adapter's data changes.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		public int getCount() {
			return adapter.getCount();
		}

		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// Passing the view types on keeps a recycled row of one type from being handed to
			// another type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = (MenuRow) convertView;
			// The old MenuRow's content goes back to the wrapped adapter for reuse. If the adapter
			// returns a different view, a new MenuRow is built around it, which also rebuilds its
			// menu.
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null || row.content != content) {
				row = new MenuRow(content);
			}
			// A refresh of the list keeps the open row open.
			if (position != openPosition) {
				row.scrollTo(0, 0);
			}
			// Rows are recycled, so the position is set on each call for the icon click listener
			// and the swipe code.
			row.position = position;
			return row;
		}
	}
}
