// A small working stand-in for the aphidmobile flip view library (not served by any registry): it
// shows one adapter page at a time, full size, and a swipe along its orientation flips to the
// next or previous page; pages change at once, with no 3D flip drawn.
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

public class FlipViewController extends AdapterView<Adapter>
{
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	private final int mOrientation;
	private final int mTouchSlop;
	private Adapter mAdapter;
	private View mPageView;
	private int mPageIndex;
	private float mDownPosition;

	private final DataSetObserver mObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			showPage(mPageIndex);
		}

		@Override
		public void onInvalidated()
		{
			showPage(mPageIndex);
		}
	};

	public FlipViewController(Context context, int flipOrientation)
	{
		super(context);
		mOrientation = flipOrientation;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter)
	{
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		// A new adapter's views are not reused for the old one's.
		removeAllViewsInLayout();
		mPageView = null;
		showPage(0);
	}

	@Override
	public View getSelectedView()
	{
		return mPageView;
	}

	// Flips to the page at once; an index outside the adapter is ignored.
	@Override
	public void setSelection(int position)
	{
		if (mAdapter != null && position >= 0 && position < mAdapter.getCount() && position != mPageIndex)
			showPage(position);
	}

	@Override
	public int getSelectedItemPosition()
	{
		return mPageIndex;
	}

	// The shown page is a live view, so redrawing it is enough.
	public void refreshPage(int pageIndex)
	{
		if (pageIndex == mPageIndex && mPageView != null)
			mPageView.invalidate();
	}

	public void refreshAllPages()
	{
		showPage(mPageIndex);
	}

	// Reads the page from the adapter, reusing the shown view, clamped to the adapter's pages.
	private void showPage(int index)
	{
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		mPageIndex = Math.max(0, Math.min(index, count - 1));
		View old = mPageView;
		mPageView = count == 0 ? null : mAdapter.getView(mPageIndex, old, this);
		if (mPageView != old)
		{
			if (old != null)
				removeViewInLayout(old);
			if (mPageView != null)
			{
				LayoutParams params = mPageView.getLayoutParams();
				addViewInLayout(mPageView, 0, params != null ? params : generateDefaultLayoutParams(), true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (mPageView != null)
			mPageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mPageView != null)
			mPageView.layout(0, 0, right - left, bottom - top);
	}

	private float position(MotionEvent event)
	{
		return mOrientation == VERTICAL ? event.getY() : event.getX();
	}

	// Takes over a touch once it moves past the slop along the flip axis, so taps still reach the page.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			mDownPosition = position(event);
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(position(event) - mDownPosition) > mTouchSlop;
	}

	// A swipe up (or left) shows the next page, down (or right) the previous one.
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			mDownPosition = position(event);
		else if (event.getActionMasked() == MotionEvent.ACTION_UP)
		{
			float delta = position(event) - mDownPosition;
			if (delta < -mTouchSlop)
				setSelection(mPageIndex + 1);
			else if (delta > mTouchSlop)
				setSelection(mPageIndex - 1);
		}
		return true;
	}
}
