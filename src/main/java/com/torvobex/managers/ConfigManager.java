/*
 * Holds the remote configuration. loadConfig fetches the config feed as JSON through
 * FeedLoaderManager, keeps its "data" object and copies "api_server" into MainApp.mAppConstants.
 * The image and server base URLs are read from that object on first use and cached, with one
 * trailing slash removed. Before the feed arrives they come back null, and a null result is not
 * cached, so a later call tries again. getFullPath joins a base URL with a relative path.
 */
package com.torvobex.managers;

import com.torvobex.MainApp;
import com.torvobex.constants.AppConstants;
import com.torvobex.data.BaseFormater;

import java.util.HashMap;
import java.util.List;

public class ConfigManager {
	private static volatile ConfigManager __instance = null;
	private  String mImagePath = null;
	private String mServerURL=null;
	/**
	 * Stays null until the config callback runs, or if the response has no "data" entry; every
	 * getter that reads it checks for null.
	 */
	private HashMap<String, Object> configData = null;
	
	public static ConfigManager instance() {
        if (__instance == null)
        	__instance = new ConfigManager();
        return __instance;
    }
	private ConfigManager()
	{
		
	}
	public void loadConfig()
	{
		if(MainApp.mAppConstants==null)
			MainApp.mAppConstants = new AppConstants();
		
		// The callback runs when the response arrives, or at once if the loader already has this
		// URL cached. Load errors are ignored, so configData simply stays null.
		FeedLoaderManager.getInstance().loadJSONFeed(MainApp.mAppConstants.configURL(), false, new FeedLoaderManager.FeedLoaderListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData) {
				configData = (HashMap<String, Object>)jsonData.get("data");
				MainApp.mAppConstants.setServerURL(BaseFormater.readString(configData, "api_server"));
			}
			
			@Override
			public void feedLoadError(String feedURL, int errorCode, String error) {
				
			}
			
			@Override
			public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList) {
				
			}
		});
	}
	
	
	public String imageBaseURL()
	{
		if(mImagePath==null)
			mImagePath = getImagePath();
		return mImagePath;
	}
	
	public String validatedImageBaseURL() {
		if(mImagePath==null)
			mImagePath = this.getImagePath();
		String imagePath = mImagePath;
		if(imagePath==null)
			imagePath = "/";
		if(!imagePath.endsWith("/"))
      	{
      		imagePath = imagePath + "/";
      	}
		return imagePath;
	}
	private String getImagePath()
	{
		String imagePath = null;
		if(configData!=null)
		{
			imagePath = BaseFormater.readString(configData, "images_host");
		}
		
		  	if(imagePath!=null && imagePath.endsWith("/"))
	      	{
			  	imagePath = imagePath.substring(0, imagePath.length()-1);
	      	}
		return imagePath;
	}
	public String serverBaseURL()
	{
		if(mServerURL==null)
			mServerURL = getServerBaseURL();
		return mServerURL;
	}
	
	private String getServerBaseURL()
	{
		String serverPath = null;
		if(configData!=null)
		{
			serverPath = BaseFormater.readString(configData, "api_server");
		}
		
		  	if(serverPath!=null && serverPath.charAt(serverPath.length()-1) == '/')
		  		serverPath = serverPath.substring(0, serverPath.length()-1);
		  	
		return serverPath;
	}
	
	public static String getFullPath(String basePath, String unfilteredPath) {
		String path = "";
		if(unfilteredPath==null)
			return path;
		if(unfilteredPath.toLowerCase().contains("http://") || unfilteredPath.toLowerCase().contains("https://"))
		{
			path = unfilteredPath;
			return path;
		}
  	  	// The base loses one trailing slash and gets one back only when the path has no leading
  	  	// slash. So "a.com/" + "img.png" and "a.com" + "/img.png" both give "a.com/img.png". A
  	  	// null base returns the path as it is.
  	  	if(basePath!=null && basePath.endsWith("/"))
  	  		basePath = basePath.substring(0, basePath.length()-1);
  	  	if(basePath!=null && !unfilteredPath.startsWith("/"))
  	  	{
  	  		basePath = basePath + "/";
  	  	}
  	  	if(basePath!=null)
  	  		path = basePath+unfilteredPath;
  	  	else
  	  		path = unfilteredPath;
  	  	return path;
	}

	
}
