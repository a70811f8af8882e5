/*
 * Inflates the main header and passes taps on its menu icon, cart icon and logo to a single
 * registered listener, and it shows the cart count in a badge text view. The badge view is looked
 * up together with the click wiring, and both steps are skipped in the layout editor.
 */
package com.torvobex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvobex.R;

public class MainHeaderLayout extends LinearLayout {

	private TextView mCartTextView;
	/**
	 * Only one listener is held, so addListener replaces any earlier one, and clicks made before
	 * one is set are ignored.
	 */
	private onMainHeaderListener mListener;
	
	public interface onMainHeaderListener{
		public void menuIconClicked();
		public void cartIconClicked();
		public void headerTextClicked();
	}
	
	public MainHeaderLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public MainHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public MainHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	
	private void initLayout(Context context){
		ViewGroup view = (ViewGroup)inflate(context, R.layout.main_header_layout, null);
		
		LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
		
		if( params == null)
			params = new LayoutParams(LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT);
		
		addView(view, params);
		
		if(!isInEditMode())
			handleViewClicks(view);
	}
	
	public void addListener(onMainHeaderListener listener){
		mListener = listener;
	}

	
	/**
	 * Zero hides the badge but keeps its space, because INVISIBLE is used rather than GONE, and
	 * the count text is set either way. This needs mCartTextView, which is assigned only outside
	 * edit mode.
	 */
	public void setCartItems(int items){
		if( items == 0 )
			mCartTextView.setVisibility(View.INVISIBLE);
		else
			mCartTextView.setVisibility(View.VISIBLE);
		
		mCartTextView.setText("" + items);
	}
	
	private void handleViewClicks(ViewGroup view){
		
		mCartTextView = (TextView)view.findViewById(R.id.cartItemTextView);
		
		view.findViewById(R.id.menuImageView).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if( mListener != null )
					mListener.menuIconClicked();
			}
		});
		
		view.findViewById(R.id.cartImageView).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if( mListener != null )
					mListener.cartIconClicked();
			}
		});
		
		view.findViewById(R.id.headerLogo).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if( mListener != null )
					mListener.headerTextClicked();
			}
		});
	}
	
}
