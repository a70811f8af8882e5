/*
 * Inflates the footer layout into this view and turns a tap on its call icon, its call text or the
 * enclosing call layout into a direct phone call to the call-center number from the app constants.
 */
package com.torvobex.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvobex.MainApp;
import com.torvobex.R;

public class FooterLayout extends LinearLayout {

	public FooterLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public FooterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public FooterLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	
	private void initLayout(Context context){
		ViewGroup view = (ViewGroup)inflate(context, R.layout.footer_layout, null);
		
		// A view inflated with no parent carries no layout params, so the MATCH_PARENT fallback is
		// used in that case.
		LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
		
		if( params == null)
			params = new LayoutParams(LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT);
		
		addView(view, params);
		handleViewClicks(view);
	}
	
	private void handleViewClicks(ViewGroup view){
		view.findViewById(R.id.callImageView).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callClicked();
			}
		});
		
		view.findViewById(R.id.callTextView).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callClicked();
			}
		});
		
		view.findViewById(R.id.callLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callClicked();
			}
		});
	}
	
	/**
	 * ACTION_CALL starts the call without a dialer confirmation and needs the CALL_PHONE
	 * permission; the number is used exactly as given after "tel:".
	 */
	private void callClicked(){
		String url = "tel:" + MainApp.mAppConstants.callCenterPhoneNumber();
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
		getContext().startActivity(intent);
	}
	
}
