/*
 * Fetches the app config feed at startup, stores the server URL it carries, starts the offers
 * singleton and then moves to MainActivity. initActivity first asks LocManager about location and
 * then calls loadConfig. A failed load shows an error dialog whose OK calls loadConfig again, so
 * the screen stays until a JSON config arrives.
 */
package com.torvobex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.constants.AppConstants;
import com.torvobex.data.BaseFormater;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.managers.FeedLoaderManager;
import com.torvobex.managers.LocManager;
import com.torvobex.utils.Offers;

import java.util.HashMap;
import java.util.List;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_layout);
		initActivity();
	}
	
	private void initActivity()
	{
		// Get Current Location
		getCurrentLocation();
        loadConfig();
	}
	
	private void loadConfig()
    {
		// Each attempt, including every retry from the error dialog, replaces the shared
		// MainApp.mAppConstants with a fresh instance before reading its config URL.
		MainApp.mAppConstants = new AppConstants();
        FeedLoaderManager.getInstance().loadJSONFeed(MainApp.mAppConstants.configURL(),false,new FeedLoaderManager.FeedLoaderListener() {
			// Only a JSON object result moves on to the main screen. A load error says so, and its
			// OK asks again with a new listener, so this one goes; array results take no action.
			@Override
			public void feedLoadError(String feedURL, int errorCode, String errorText) {
				FeedLoaderManager.getInstance().removeListener(this);
				new MessageDialog(SplashActivity.this).displayMessage(getString(R.string.connectionErrorString), getString(R.string.okString), null, true, new MessageDialog.DialogListener() {
					@Override
					public boolean dialogResponse(int action, DialogInterface dialog) {
						loadConfig();
						return true;
					}
				});
			}
			
			@Override
			public void feedLoaded(String feedURL, List<HashMap<String, Object>> arrayData) {
				
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData) {
				// Populate config details
				HashMap<String, Object> data = (HashMap<String, Object>) jsonData.get("data");
				// The settings sit under the top-level "data" key, and its "api_server" entry is
				// stored on the shared constants.
				MainApp.mAppConstants.setServerURL(BaseFormater.readString(data, "api_server"));
				// Start loading offers
				Offers.sharedInstance();
				
				// Posting to the main looper keeps the finish-and-launch step on the main thread,
				// whichever thread delivers JSONFeedLoaded.
				Handler handler = new Handler(getMainLooper());
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Go to home screen
						readyToLaunch();
					}
				});
			}
		});
    }
	
	private void getCurrentLocation()
	{
		LocManager.instance().canGetLocation();
	}
	
	private void readyToLaunch()
	{
		finish();
		Intent api = new Intent(SplashActivity.this,MainActivity.class);
		// Copies the extras this activity was started with onto the MainActivity intent.
		api.putExtras(getIntent());
		startActivity(api);
	}
}
