/*
 * An adapter-backed view that lays out adapter items as equal-size tiles, row by row from the
 * left, wrapping when the next tile would pass the right edge. A DataSetObserver marks the data
 * dirty and requests layout; onLayout then pushes every child onto a reuse stack, detaches them
 * and refills from the adapter, offering popped views back as convertView. Touches no child
 * consumes go to a GestureDetector, whose tap and long-press callbacks hit-test children and
 * report the index to the item listeners. setTileSize must be given non-zero values before layout.
 */
package com.torvobex.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.torvobex.R;

import java.util.Stack;

public class FixedTilesLayout extends AdapterView<ListAdapter> {

    protected GestureDetector mGestureDestector;
    protected ListAdapter mAdapter;
    /**
     * Set by setAdapter and the observer, cleared by onLayout after rebuilding; the observer and
     * onLayout access it under this view's monitor.
     */
    private boolean mDataChanged = false;
    private int mHeightMeasureSpec;
    private int mWidthMeasureSpec;
    private OnItemClickListener mOnItemClickedListener;
    private int mTileHeight;
    private int mTileWidth;
    private Stack<View> mRecycledViewList;

    private OnItemLongClickListener mOnItemLongClickedListener;
    /**
     * Adapter position of the first tile fillViews places; reset() returns it to 0.
     */
    private int mCurrentIndex = 0;
    /**
     * While true, long presses are ignored; single taps still go through.
     */
    private boolean mFlipping = false;

    public FixedTilesLayout(Context context) {
        super(context);
        init(context);
    }

    public FixedTilesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FixedTilesLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setFlippingOn() {
        this.mFlipping = true;
    }

    public void setFlippingOff() {
        this.mFlipping = false;
    }

    public void setTileSize(int width, int height) {
        mTileHeight = height;
        mTileWidth = width;
    }

    private void init(Context context) {
        mGestureDestector = new GestureDetector(context, mOnGestureListener);
        mRecycledViewList = new Stack<View>();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's observer is removed first so its later changes can't mark this view
        // dirty.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            adapter.getViewTypeCount();
            mAdapter.registerDataSetObserver(mDataObserver);
        }

        mDataChanged = true;
        reset();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickedListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickedListener = listener;
    }

    @Override
    public void setSelection(int position) {

    }

    public int getMaxTiles() {
        return 6;
    }

    private void reset() {
        mCurrentIndex = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeightMeasureSpec = heightMeasureSpec;
        mWidthMeasureSpec = widthMeasureSpec;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top,
                                         int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter != null) {
            // New bounds lay the tiles out again too, so the old set goes first.
            if (mDataChanged || changed) {
                recycleAll();
                removeAllViewsInLayout();
                mDataChanged = false;
                changed = true;
            }

            if (changed) {
                fillViews();
            } else {
                // Nothing changed, so tiles keep their positions and are only measured again at
                // the tile size.
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    measureItem(getChildAt(i));
                }
            }
        }
    }

    /**
     * Must run before removeAllViewsInLayout: after removal getChildCount() is 0 and nothing would
     * be kept for reuse.
     */
    private void recycleAll() {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            mRecycledViewList.push(getChildAt(i));
        }
    }

    /**
     * Returns null when the pool is empty, which an adapter takes as a cue to create a new view.
     */
    private View getRecycledView() {
        View view = null;
        if (mRecycledViewList.size() > 0) {
            view = mRecycledViewList.pop();
        }

        return view;
    }

    // Lays tiles out left to right, wrapping to a new row when the next tile would not fit.
    private void fillViews() {

        int dataCount = mAdapter.getCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        // Example with no padding, width 300, tile width 100 and 10px spacing: tile one sits at x
        // 0 and x moves to 110; 110+100 fits, so tile two sits at 110 and x moves to 230; 230+100
        // exceeds 300, so x returns to 0 and y drops a tile height plus vertical spacing, giving
        // two tiles per row.
        for (int index = mCurrentIndex; index < dataCount; index++) {
            View oldView = getRecycledView();
            View view = mAdapter.getView(index, oldView, this);

            measureItem(view);

            // preventRequestLayout is true so adding children from inside onLayout doesn't
            // schedule another layout pass.
            addViewInLayout(view, -1, view.getLayoutParams(), true);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            x = (int) (x + view.getMeasuredWidth() + getResources().getDimension(R.dimen.tilesHorizontalSpacing));
            // The fit test uses the full view width, and a row's first tile is placed at the left
            // padding whether or not it fits.
            if ((x + mTileWidth) > getWidth()) {
                x = getPaddingLeft();
                y = (int) (y + view.getMeasuredHeight() + getResources().getDimension(R.dimen.tilesVerticalSpacing));
            }

        }

    }

    /**
     * Tiles are always measured to exactly mTileWidth by mTileHeight, whatever their params ask;
     * WRAP_CONTENT params are attached only so a view without any has non-null params when added.
     * With the size left at 0, each tile measures 0 by 0.
     */
    protected void measureItem(View view) {

        LayoutParams p = view.getLayoutParams();

        int heightMeasureSpec = 0, widthMeasureSpec = 0;

        if (p == null) {
            p = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mTileHeight, MeasureSpec.EXACTLY);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(mTileWidth, MeasureSpec.EXACTLY);
        view.setLayoutParams(p);
        view.measure(widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Children get the event first; the gesture detector only sees events none of them
        // consumed.
        boolean handled = super.dispatchTouchEvent(ev);

        if (!handled) {

            try {

                handled = handled | mGestureDestector.onTouchEvent(ev);
            } catch (NullPointerException ex) {
                Log.w("FixedTilesLayout", "Exception while calling GestureDetector.onTouchEvent", ex);
            }


        }
        return handled;
    }

    /**
     * Returning true for the down event makes dispatchTouchEvent report it handled, so this view
     * keeps receiving the rest of the gesture and taps and long presses can be detected;
     * subclasses may override it.
     */
    protected boolean onDown(MotionEvent e) {
        return true;
    }

    private DataSetObserver mDataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {

            // Set under the same monitor onLayout holds, so a change can't slip in between
            // onLayout reading and clearing the flag.
            synchronized (FixedTilesLayout.this) {
                mDataChanged = true;
                Log.d("FixedTilesLayout", "Observer Changed");
            }

            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            Log.d("FixedTilesLayout", "Observer invalidated");
            requestLayout();
        }

    };

    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return FixedTilesLayout.this.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            int count = FixedTilesLayout.this.getChildCount();

            int i;

            for (i = 0; i < count; i++) {
                View view = FixedTilesLayout.this.getChildAt(i);

                // The child index is used as the adapter position for getItemId, matching the
                // order fillViews adds tiles when starting at 0.
                if (isEventWithinView(event, view)) {
                    if (mOnItemClickedListener != null) {
                        mOnItemClickedListener.onItemClick(FixedTilesLayout.this,
                                view, i, mAdapter.getItemId(i));
                    }

                    break;
                }
            }
            // True only when the loop stopped on a hit; i equals the child count when no tile
            // contains the tap.
            return i < FixedTilesLayout.this.getChildCount();
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (!FixedTilesLayout.this.mFlipping) {
                int count = FixedTilesLayout.this.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = FixedTilesLayout.this.getChildAt(i);
                    if (isEventWithinView(event, view)) {
                        if (mOnItemLongClickedListener != null) {
                            mOnItemLongClickedListener.onItemLongClick(FixedTilesLayout.this,
                                    view, i, mAdapter.getItemId(i));
                        }
                        break;
                    }
                }
            }
        }

        // Child bounds and the event are both in screen coordinates, so scrolling or offsets of
        // ancestors don't skew the test.
        private boolean isEventWithinView(MotionEvent event, View view) {
            Rect viewRect = new Rect();

            int[] childPosition = new int[2];
            view.getLocationOnScreen(childPosition);
            int left = childPosition[0];
            int right = left + view.getWidth();
            int top = childPosition[1];
            int bottom = top + view.getHeight();

            viewRect.set(left, top, right, bottom);

            return viewRect.contains((int) event.getRawX(),
                    (int) event.getRawY());
        }

    };

}
