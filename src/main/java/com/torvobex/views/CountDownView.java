/*
 * Shows a remaining time as HH:MM:SS in a centred TextView and counts it down once per second.
 * setCountDown replaces any running timer with one for the new value. onLayout starts a timer
 * whenever none exists, and detaching the view cancels it, with mCountDownValue carrying the
 * seconds left across restarts.
 */
package com.torvobex.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CountDownView extends LinearLayout {

	private final static int		BACKGROUND_COLOR 	= 0xFFEEEEEE;
	private final static int		TEXT_COLOR 				= 0xFF202020;
	private final static int		FONTSIZE_SP 			= 24;
	private final static String	THREAD_NAME 			= "CountDown Thread";
	
	private TextView						mCountDownTextView;
	private long 								mCountDownValue = 0;
	private int									mBackgroundColor;
	private int									mTextColor;
	private int									mnFontSize;
	private CountDownTimer 			mCountDownTimer = null;
		
	
	public CountDownView(Context context) {
		super(context);
		initControl(context);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl(context);
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControl(context);
	}

	private void initControl(Context context){
		mBackgroundColor = BACKGROUND_COLOR;
		mTextColor = TEXT_COLOR;
		mnFontSize = FONTSIZE_SP;

		mCountDownTextView = createCountDownTextView(mBackgroundColor, mTextColor, mnFontSize);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mCountDownTextView, params);

		mCountDownTextView.setText(formatCountDownText());
	}

	
	/**
	 * Cancelling first keeps only one timer writing mCountDownValue; a value of 0 gives a timer
	 * with no time to run, so the display ends at 00:00:00.
	 */
	public void setCountDown(int seconds){
		if( mCountDownTimer != null ){
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
			
		mCountDownValue = seconds;
		mCountDownTextView.setText( formatCountDownText() );
		
		startCountDownTimer();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private TextView createCountDownTextView(int backgroundColor, 
			int textColor, int fontSize){

		TextView view = new TextView(getContext());
		view.setTextColor(textColor);
		view.setBackgroundColor(backgroundColor);
		view.setTextSize(fontSize);
		view.setText("");
		
		// Text alignment exists from API 17; older versions centre by gravity instead, and any
		// exception here is ignored, which leaves the text uncentred.
		try {
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				view.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER );
			else
				view.setGravity(Gravity.CENTER_HORIZONTAL);
		}catch(Exception ex){
			
		}
		
		return view;
	}
	
	/**
	 * Hours are not wrapped at 24. For 3725 s the remainder is 125, giving 1 h, 2 min and 5 s, so
	 * the text is "01:02:05", and 360000 s gives "100:00:00".
	 */
	private String formatCountDownText(){
		int remainder = (int) (mCountDownValue % 3600);
		int hrs = (int) (mCountDownValue / 3600);
		int mins = remainder / 60;
		int secs = remainder % 60;
		return String.format("%02d:%02d:%02d", hrs, mins, secs);
	}

	/**
	 * This runs on every layout pass, but startCountDownTimer does nothing while a timer exists,
	 * so it only restarts a stopped count.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		startCountDownTimer();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Off screen the count stands still; the next layout pass starts it again from there.
		if( mCountDownTimer != null ){
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}
	
	/**
	 * The duration comes from the stored seconds, so a restart resumes from the last whole second
	 * reached, not from the value first set.
	 */
	private void startCountDownTimer(){
		if( mCountDownTimer == null ){
			mCountDownTimer = new CountDownTimer( mCountDownValue * 1000,
					1000 ){

				@Override
				public void onTick(long millisUntilFinished) {
					// The whole seconds left, counted up, so the first tick (at the start) keeps
					// the value. The text refresh is posted to the UI thread 100 ms later.
					mCountDownValue = (millisUntilFinished + 999) / 1000;
					postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mCountDownTextView.setText(formatCountDownText());
							}
						}, 100);
				}

				@Override
				public void onFinish() {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
					// The timer may skip the last tick, so the end shows zero itself.
					mCountDownValue = 0;
					mCountDownTextView.setText(formatCountDownText());
				}
			};
			
			mCountDownTimer.start();
		}
	}
}
