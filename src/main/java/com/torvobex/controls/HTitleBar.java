/*
 * Horizontally scrolling strip of single-line text titles, with at most one title shown as
 * selected at a time. setTitles builds one TextView per string inside a single horizontal
 * LinearLayout, tags each view with its index and selects the first. Taps arrive in onClick, which
 * restyles the old and new titles and then reports the text, the index and a repeat-tap flag to
 * every registered listener. The selected view, the container and the style fields are shared by
 * all methods. The style setters affect only titles built or restyled after they are called, so
 * they belong before setTitles.
 */
package com.torvobex.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvobex.R;
import com.torvobex.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class HTitleBar extends HorizontalScrollView implements View.OnClickListener
{
	// Callback Listener //
    public interface HTitleBarListener
    {
        public void titleClicked(HTitleBar titleBar, String title, int position, Boolean bAlreadyClicked);
    }

    /**
     * Registered listeners in registration order; the list also serves as the lock for adding,
     * removing and notifying.
     */
    private ArrayList<HTitleBarListener> mListenerArray;

	// private //
    private int mBackgroundColor = Color.TRANSPARENT;

    private Typeface mSelectedTextFont;
    private Typeface mTextFont;

    /**
     * Shown under the selected title as its bottom compound drawable.
     */
    private Drawable mSelectionDrawable;

    private int mTextSelectedColor;
    private int mTextUnselectedColor;
    private int mTextSize;

    /**
     * Container padding in pixels, applied once when the container is first created.
     */
    private int mPaddingLeft = 20;
    private int mPaddingTop = 2;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 2;

    private LinearLayout mLinearLayoutContainer;
    /**
     * The currently selected title; its tag holds its index in the titles array.
     */
    private View mSelectedView;
    private String[] mTitlesArray;
    /**
     * Title count from the last setTitles call, read back through getmItemCount.
     */
    private int mItemCount;

	public HTitleBar(Context context)
	{
		super(context);
		initControl(context);
	}

	public HTitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initControl(context);
	}

	public HTitleBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initControl(context);
	}

	/**
	 * The text size is read only when titles are built by a later setTitles call, while the two
	 * colors are also read each time a title is selected or deselected.
	 */
	public void setTextProp(int selectedTextColor, int unSelectedTextColor, int textSize)
	{
		mTextSelectedColor = selectedTextColor;
		mTextUnselectedColor = unSelectedTextColor;
		mTextSize = textSize;
	}

    /**
     * Also colors the inner container when it already exists, so the bar and the strip of titles
     * stay the same color.
     */
    @Override
	public void setBackgroundColor(int color)
    {
        mBackgroundColor = color;
        super.setBackgroundColor(color);
        if (mLinearLayoutContainer != null)
        {
            mLinearLayoutContainer.setBackgroundColor(color);
        }
    }

	public void setSelectionDrawable(Drawable drawable)
	{
		mSelectionDrawable = drawable;
	}

	/**
	 * Rebuilds the strip from a copy of the array, so later changes to the caller's array have no
	 * effect. The container is reused with its old titles dropped, then re-added with
	 * addViewInLayout, which adds it without asking for a layout pass. The first title is then
	 * selected with nothing to deselect, because the old views are gone. For an empty array,
	 * getChildAt(0) is null and selectTitle ignores it.
	 */
	public void setTitles(String[] arrayTitles)
	{
		mTitlesArray = Arrays.copyOf(arrayTitles, arrayTitles.length);
		removeAllViews();
		creatLinearLayout();
		createControls();
		ViewGroup.LayoutParams layoutParams = mLinearLayoutContainer.getLayoutParams();
        mSelectedView = null;
		addViewInLayout(mLinearLayoutContainer, 0, layoutParams, true);
        mLinearLayoutContainer.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        mSelectedView = mLinearLayoutContainer.getChildAt(0);
		requestLayout();
		selectTitle((TextView)mSelectedView);
        mItemCount = arrayTitles.length;
	}

    /**
     * Adds the listener unless it is already registered, so duplicates are ignored; the result is
     * true in every case.
     */
    public Boolean addListener(HTitleBarListener listener)
    {
        Boolean bRet = true;
        try
        {
            synchronized (mListenerArray)
            {
                if (!mListenerArray.contains(listener))
                {
                    mListenerArray.add(listener);
                }
            }

        } catch (Exception e)
        {
        }

        return bRet;
    }

    /**
     * Returns true when the listener was not registered; otherwise it returns the result of the
     * list removal.
     */
    public Boolean removeListener(HTitleBarListener listener)
    {
        Boolean bRet = true;
        try
        {
            synchronized (mListenerArray)
            {
                if (mListenerArray.contains(listener))
                {
                    bRet = mListenerArray.remove(listener);
                }
            }

        } catch (Exception e)
        {
        }

        return bRet;
    }

	/**
	 * Reads the index that createControls stored as the tag of the selected title.
	 */
	public int getSelectedItemPosition()
	{
		return (Integer)mSelectedView.getTag();
	}

	/**
	 * A position at or beyond the child count, or one equal to the current selection, changes
	 * nothing. Otherwise the new title is styled as selected before the old one is styled plain.
	 */
	public void setSelectedItemAtPosition(int position)
	{
        if (position < mLinearLayoutContainer.getChildCount())
        {
            View view = mLinearLayoutContainer.getChildAt(position);
            if (mSelectedView != view)
            {
                selectTitle((TextView) view);
                deselectTitle((TextView) mSelectedView);
                mSelectedView = view;
            }
        }
	}

	/**
	 * Returns null for positions at or beyond the number of titles.
	 */
	public View getViewAtPosition(int position)
	{
		return (position >= mLinearLayoutContainer.getChildCount() ? null : mLinearLayoutContainer.getChildAt(position));
	}
	
	public int getmItemCount()
    {
        return mItemCount;
    }

	/**
	 * Setup shared by the three constructors: default colors, text size 16 and the selector
	 * drawable. In the layout editor three sample titles are shown and the asset fonts are not
	 * loaded; at runtime both fonts are loaded here.
	 */
	private void initControl(Context context)
	{
        mListenerArray = new ArrayList<HTitleBarListener>();
		mSelectionDrawable = getResources().getDrawable(R.drawable.titlebar_title_selector);
		mTextSelectedColor = Color.BLACK;
		mTextUnselectedColor = 0xFF999999;
		mTextSize = 16;
		mSelectedView = null;
		mTitlesArray = null;

		setHorizontalScrollBarEnabled(false);
		
		// Check if we are in Edit mode //
        if (this.isInEditMode())
		{
			String [] array = {"Item 1", "Item 2", "Item 3"};
			setTitles(array);
		}
		else
		{
			// Load the Font from Assets //
			mSelectedTextFont = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf");
			mTextFont = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Bold.ttf");
		}
	}
	
	/**
	 * Creates the container on the first call, with its padding, background and vertical
	 * centering; on later calls it empties the existing container and returns it.
	 */
	private LinearLayout creatLinearLayout()
	{
		if (mLinearLayoutContainer == null)
		{
			mLinearLayoutContainer = new LinearLayout(getContext());
			// The width wraps the titles so the strip can grow wider than the bar and scroll,
			// while the height fills the bar.
			LayoutParams lyoutparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mLinearLayoutContainer.setLayoutParams(lyoutparams);
			mLinearLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
			mLinearLayoutContainer.setGravity(Gravity.CENTER_VERTICAL);
			mLinearLayoutContainer.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            mLinearLayoutContainer.setBackgroundColor(mBackgroundColor);
		}
		else
		{
			mLinearLayoutContainer.removeAllViews();
		}
		
		return mLinearLayoutContainer;
	}
	
	/**
	 * Adds one title per string in array order and tags it with its index, which onClick and
	 * getSelectedItemPosition read back; it does nothing while no titles are set.
	 */
	private void createControls()
	{
		if (mTitlesArray != null)
		{
			for (int i = 0; i < mTitlesArray.length; ++i)
			{
				View v = createTitle(mTitlesArray[i]);
				v.setTag(i);
				mLinearLayoutContainer.addView(v);
                v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			}
		}
	}
	
	/**
	 * Builds a plain, unselected title with 12dp side margins and this bar as its click listener.
	 * The text is measured with no width limit and the width is fixed at that value plus 20
	 * pixels; for example, text measuring 80 px becomes a 100 px title.
	 */
	private View createTitle(String title)
	{
		TextView tv = new TextView(getContext());
		tv.setTypeface(mTextFont);
		tv.setPadding(0, 0, 0, 0);
		tv.setTextColor(mTextUnselectedColor);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(mTextSize);
		tv.setSingleLine();

        // Subpixel text positioning //
        tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);  
		params.setMargins((int) DisplayUtils.convertDpToPixel(12, getContext()), 0, (int) DisplayUtils.convertDpToPixel(12, getContext()), 0);
		
		tv.setOnClickListener(this);
		tv.setLayoutParams(params);
		tv.setText(title);
        tv.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        int width = tv.getMeasuredWidth() + 20;
        tv.setWidth(width);
		return tv;
	}

	/**
	 * Captures the title's current width before the font, color, 7dp top padding and bottom
	 * drawable change, then pins that width again, so selecting a title does not resize it or
	 * shift the strip.
	 */
	private void selectTitle(TextView tv)
	{
		if (tv != null)
		{
            tv.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            int width = tv.getMeasuredWidth();
            tv.setTypeface(mSelectedTextFont);
			tv.setTextColor(mTextSelectedColor);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mSelectionDrawable);
			tv.setPadding(0, (int) DisplayUtils.convertDpToPixel(7, getContext()), 0, 0);
            tv.setWidth(width);
		}
	}
	
	/**
	 * Mirror of selectTitle: restores the plain font and color and removes the drawable and
	 * padding while keeping the captured width. A null view is ignored.
	 */
	private void deselectTitle(TextView tv)
	{
		if (tv != null)
		{
            tv.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            int width = tv.getMeasuredWidth();
            tv.setTypeface(mTextFont);
			tv.setTextColor(mTextUnselectedColor);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			tv.setPadding(0, 0, 0, 0);
            tv.setWidth(width);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * A tap on the selected title only reports it, with bAlreadyClicked set to true; a tap on
	 * another title moves the selection first. In both cases the title text and its tag index go
	 * to the listeners.
	 */
	@Override
	public void onClick(View v)
	{
        boolean bAlreadyClicked = false;
		if (mSelectedView == v)
        {
            bAlreadyClicked = true;
        }
        else
        {
            selectTitle((TextView)v);
            deselectTitle((TextView) mSelectedView);
            mSelectedView = v;
        }

        notifyListenersOnClicked(((TextView)v).getText().toString(), (Integer) v.getTag(), bAlreadyClicked);

	}

    /**
     * Notify all listeners that a title was clicked
     */
    private void notifyListenersOnClicked(String title, int position, boolean bAlreadyClicked)
    {
        // Listeners run one after another on the calling thread while the list lock is held.
        synchronized (mListenerArray)
        {
            for (HTitleBarListener listener : mListenerArray)
            {
                listener.titleClicked(this,title,position,bAlreadyClicked);
            }
        }
    }

}
