/*
 * Turns touches into a scroll offset and the offset into attached rows. Drags reach the
 * GestureDetector, whose callbacks move mScrollX through scrollToX, and flings run on a Scroller
 * that computeScroll reads on each draw; either way a layout is requested. onLayout detaches every
 * row, walks all adapter positions measuring each one, and attaches only those that overlap the
 * view. mScrollX, mMaxScrollX and mFirstPosition are shared by the gesture, layout and tap code,
 * and mMaxScrollX is known only after a layout has run.
 */
package com.et.fundoospace.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list whose rows stand side by side and scroll sideways. Rows come from a ListAdapter; only the
 * rows inside the view's width are attached, the others are kept for reuse. A tap on a row that
 * does not handle it itself goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels scrolled past the left edge of the first row, kept within 0..mMaxScrollX.
	 */
	private int mScrollX;
	private int mMaxScrollX;
	/**
	 * Adapter position of child 0; visible rows are attached in position order, so child i shows
	 * position mFirstPosition + i.
	 */
	private int mFirstPosition;
	private float mDownX;
	private boolean mIsDragging;
	private final int mTouchSlop;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Detached rows passed back to the adapter as convert views, taken from the head and returned
	 * to the tail.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();

	private final DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// The offset is kept; the next layout rebuilds the rows from the new data and clamps
			// the offset if the content got narrower.
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Offset and pool are dropped, so the next layout starts again from the first row.
			reset();
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so a finger moving left by 30
				// takes an offset of 100 to 130 before clamping.
				scrollToX((int) (mScrollX + distanceX));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a finger moving right must lower the offset;
				// invalidate starts the draws that call computeScroll.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect frame = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(frame);
					if (frame.contains((int) e.getX(), (int) e.getY())) {
						// For example, with mFirstPosition 3 the third child (i = 2) is position
						// 5.
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Clearing the pool keeps rows built by the old adapter from being handed to the new one
		// as convert views.
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the row at position is the first one shown. */
	@Override
	public void setSelection(int position) {
		int x = 0;
		// With every row 100 wide, position 3 gives x = 300; the loop stops at the row count, so a
		// position past the end asks for the full width and is clamped.
		for (int i = 0; mAdapter != null && i < position && i < mAdapter.getCount(); i++) {
			x += rowWidth(i);
		}
		// Before the first layout mMaxScrollX is 0, so this lands on 0.
		scrollToX(x);
	}

	private void reset() {
		removeAllViewsInLayout();
		mRecycled.clear();
		mScroller.forceFinished(true);
		mScrollX = 0;
		mMaxScrollX = 0;
		mFirstPosition = 0;
	}

	private void scrollToX(int x) {
		// With mMaxScrollX 300, x = 350 becomes 300 and x = -20 becomes 0.
		mScrollX = Math.max(0, Math.min(x, mMaxScrollX));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Wraps the height of the tallest row unless a height is given.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null) {
			// Each row is borrowed from the pool and put back, so measuring leaves no child
			// attached; rows 40 and 60 tall with padding 8 and 8 give 76, and an AT_MOST limit of
			// 70 cuts that to 70.
			int height = 0;
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View row = obtainRow(i);
				measureRow(row, heightMeasureSpec);
				height = Math.max(height, row.getMeasuredHeight());
				mRecycled.add(row);
			}
			height += getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every child goes to the pool first, so each row of this pass comes through obtainRow,
		// often as the same view.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int width = right - left;
		int height = bottom - top;
		int heightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);

		int total = 0;
		int count = mAdapter.getCount();
		// Starting past the last position means a pass with no visible row leaves mFirstPosition
		// at the count.
		mFirstPosition = count;
		for (int position = 0; position < count; position++) {
			View row = obtainRow(position);
			measureRow(row, heightSpec);
			int rowLeft = getPaddingLeft() + total - mScrollX;
			int rowRight = rowLeft + row.getMeasuredWidth();
			total += row.getMeasuredWidth();
			// With no padding, rows 100 wide, mScrollX 150 and width 200, row 0 spans -150..-50
			// and is skipped, rows 1 to 3 are attached, row 4 at 250 is skipped, and
			// mFirstPosition becomes 1.
			if (rowRight > 0 && rowLeft < width) {
				if (position < mFirstPosition) {
					mFirstPosition = position;
				}
				// Index -1 appends, keeping child order equal to position order, and the final
				// true attaches the row without asking for another layout.
				addViewInLayout(row, -1, row.getLayoutParams(), true);
				row.layout(rowLeft, getPaddingTop(), rowRight, getPaddingTop() + row.getMeasuredHeight());
			} else {
				mRecycled.add(row);
			}
		}
		// Five rows 100 wide in a view 200 wide with no padding give 300.
		mMaxScrollX = Math.max(0, total + getPaddingLeft() + getPaddingRight() - width);
		// The rows were just placed with the old offset; the clamped value takes effect only in
		// another layout, which is posted so it runs after this pass.
		if (mScrollX > mMaxScrollX) {
			mScrollX = mMaxScrollX;
			post(new Runnable() {

				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private View obtainRow(int position) {
		// An empty pool gives null, so the adapter must then build a new view.
		View convert = mRecycled.poll();
		View row = mAdapter.getView(position, convert, this);
		// When the adapter ignores the offered view, that view goes back to the pool.
		if (row != convert && convert != null) {
			mRecycled.add(convert);
		}
		// measureRow reads width and height from the params, so each row needs some.
		if (row.getLayoutParams() == null) {
			row.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		return row;
	}

	private void measureRow(View row, int heightSpec) {
		LayoutParams params = row.getLayoutParams();
		// Only a positive width is enforced; WRAP_CONTENT and MATCH_PARENT both let the row take
		// its own width.
		int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// A row with MATCH_PARENT height under an EXACTLY 80 spec is measured exactly 80 tall;
		// otherwise the size passes as a hint with mode UNSPECIFIED.
		int childHeightSpec = params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec),
						MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY && params.height == LayoutParams.MATCH_PARENT
								? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
		row.measure(widthSpec, childHeightSpec);
	}

	private int rowWidth(int position) {
		View row = obtainRow(position);
		// The full view height is passed here, padding included, and the row returns to the pool
		// afterwards.
		measureRow(row, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		mRecycled.add(row);
		return row.getMeasuredWidth();
	}

	@Override
	public void computeScroll() {
		// scrollToX clamps each fling step; postInvalidate keeps draws coming until the Scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			if (!mScroller.isFinished()) {
				postInvalidate();
			}
		}
	}

	/** Takes the gesture from the rows once the finger has moved sideways by more than the slop. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mIsDragging = false;
				// The down is fed here because a child may take it, and the detector needs the
				// down to report the scrolls and flings that follow.
				mGesture.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					// Once this returns true, the rest of the gesture goes to onTouchEvent.
					mIsDragging = true;
				}
				break;
			default:
				break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
