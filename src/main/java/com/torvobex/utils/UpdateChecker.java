/*
 * Asks the server whether a newer build exists and reports it through a listener. checkForUpdates
 * posts "pf" = "a" with the reload flag set. On a "success" status, the "data" string, itself
 * JSON, goes to handleUpdateCheckReturn. That method calls the listener only when the record's
 * platform is "android" and BuildParser reports the server build as newer than the installed
 * version.
 */
package com.torvobex.utils;

import com.torvobex.MainApp;
import com.torvobex.managers.FeedLoaderManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    private static volatile UpdateChecker __instance;
    public static UpdateChecker sharedInstance() {
    	if (__instance == null) {
    		__instance = new UpdateChecker();
    	}
    	return __instance;
    }
    
    private UpdateChecker() {    	
    }

    public interface UpdateCheckerListener {
        public void newVersion(String version, boolean forced, String description);
    }

    /**
     * The listener may be null. A load error, a status other than "success" or a build that is not
     * newer all end without any callback.
     */
    public void checkForUpdates(final UpdateCheckerListener listener) {
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("pf", "a");

        FeedLoaderManager.getInstance().loadJSONFeedPOST(MainApp.mAppConstants.checkForUpdatesURL(), true, postData, null, new FeedLoaderManager.FeedLoaderListener() {

            @Override
            public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList) {
            }

            @Override
            public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData) {
                String strStatus = (String) jsonData.get("status");
                if (strStatus.equals("success")) {
                    String data = (String) jsonData.get("data");
                    handleUpdateCheckReturn(data, listener);
                }
            }

            @Override
            public void feedLoadError(String feedURL, int errorCode, String error) {
            }
        });
    }

    private void handleUpdateCheckReturn(String data, UpdateCheckerListener listener) {
        JSONObject json;
        // A missing key makes getString throw JSONException, which is printed and ends the method
        // before the listener is called.
        try {
            json = new JSONObject(data);
            String version = json.getString("build");
            // A force value of "1" marks the update as forced, and any other number does not.
            Integer force = Integer.parseInt(json.getString("force"));
            String description = json.getString("description_en");
            if (json.getString("platform").equals("android")) {
                BuildParser buildParser = new BuildParser();
                String currentVersion = MainApp.getApplicationVersionNumber(MainApp.appContext());
                boolean bNewer = buildParser.isNewerVersion(currentVersion, version);
                if (listener != null && bNewer)
                    listener.newVersion(version, force==1, description);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
