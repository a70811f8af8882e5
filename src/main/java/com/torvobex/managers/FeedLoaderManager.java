/*
 * Fetches JSON feeds keyed by URL, caches each response and passes results to listeners registered
 * for that URL. A load call either answers at once from the cache, or registers its listener and
 * starts a request through ServerHTTPRequest unless one for that URL is already in flight.
 * mLoadingFeeds is what merges concurrent requests into one. When the response arrives it is
 * cached, then each listener for the URL gets either the "items" list or the whole object,
 * depending on which load method started the request. Finally the in-flight mark is cleared.
 * Listeners stay registered after being notified, until removeListener is called or the listener
 * throws.
 */
package com.torvobex.managers;

import android.util.Log;

import com.torvobex.network.ServerHTTPRequest;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedLoaderManager {
	private static final int METHOD_POST = 1;
	private static final int METHOD_GET = 2;
	private static volatile FeedLoaderManager __instance = null;
	/**
	 * Copy-on-write lists let the notify loops remove a throwing listener while they iterate,
	 * without a ConcurrentModificationException.
	 */
	private ConcurrentHashMap<String, CopyOnWriteArrayList<FeedLoaderListener>> mListeners;
	/**
	 * Whole responses by URL. An entry is replaced by a newer response, or removed by clearFeed,
	 * by a reload through loadJSONFeed or loadJSONFeedPOST, or by a load error.
	 */
	private ConcurrentHashMap<String, HashMap<String, Object>> mLoadedFeeds;
	/**
	 * Only whether a key is present is used; the Boolean value is never read.
	 */
	private ConcurrentHashMap<String, Boolean> mLoadingFeeds;

	
	
	public static FeedLoaderManager getInstance() {
       if (__instance == null)
       {
    	   __instance = new FeedLoaderManager();
       }
        return __instance;
    }
	private FeedLoaderManager()
	{
		
		mListeners = new ConcurrentHashMap<String, CopyOnWriteArrayList<FeedLoaderListener>>();
		mLoadedFeeds = new ConcurrentHashMap<String, HashMap<String, Object>>();
		mLoadingFeeds = new ConcurrentHashMap<String, Boolean>();
	}
	
	public void clearFeed(String feedURL)
	{
		if(mLoadedFeeds==null || feedURL==null)
			return;
		if(mLoadedFeeds.containsKey(feedURL))
		{
			mLoadedFeeds.remove(feedURL);
		}	
	}
	
	/**
	 * Stops at the first URL list that holds the listener, so a listener registered for several
	 * URLs stays on the others.
	 */
	public void removeListener(FeedLoaderListener listener)
	{
		for(String feedUrl: mListeners.keySet())
		{
			List<FeedLoaderListener> listenerList = mListeners.get(feedUrl);
			if(listenerList.contains(listener))
			{
				listenerList.remove(listener);
				break;
			}
		}
		
	}
	
	public List<HashMap<String, Object>> feedDataForFeedUrl(String feedURL)
	{
		List<HashMap<String, Object>> jsonList = null;
		HashMap<String, Object> jsonData=null;
		if(feedURL!=null)
		{
			// Returns null while a request for the URL is in flight, even if an older response is
			// cached. It also returns null when the cached object has no "items".
			if(mLoadedFeeds.containsKey(feedURL) && !mLoadingFeeds.containsKey(feedURL))
				jsonData = mLoadedFeeds.get(feedURL);
		
			if(jsonData!=null)
				jsonList =(List<HashMap<String, Object>>) jsonData.get("items");
		}
		return jsonList;
	}
	public HashMap<String, Object> feedJSONDataForFeedUrl(String feedURL)
	{
		HashMap<String, Object> jsonData=null;
		if(feedURL!=null)
		{
			if(mLoadedFeeds.containsKey(feedURL) && !mLoadingFeeds.containsKey(feedURL))
				jsonData = mLoadedFeeds.get(feedURL);
		}
		return jsonData;
	}
	
	/**
	 * With a cached entry and no reload, the listener is called synchronously with the cached
	 * "items" list, which may be null. On reload the old entry is kept until the new response
	 * overwrites it, unlike loadJSONFeed. A GET is started only if none is pending for the URL.
	 */
	public void loadFeed(String feedURL, boolean bReload, FeedLoaderListener listener)
	{
		if(feedURL==null)
			return;
		
		if(mLoadedFeeds.containsKey(feedURL) && !bReload)
		{
			List<HashMap<String, Object>> jsonList = null;
			HashMap<String, Object> jsonData  = mLoadedFeeds.get(feedURL);
			if(jsonData!=null)
				jsonList =(List<HashMap<String, Object>>) jsonData.get("items");
			if(listener!=null)
			{
				listener.feedLoaded(feedURL, jsonList);
			}
		}
		else
		{
			if(listener!=null)
				this.addListener(feedURL, listener);
			if(!mLoadingFeeds.containsKey(feedURL))
			{
				mLoadingFeeds.put(feedURL, true);
				loadFeedInternal(feedURL, null, null, false, METHOD_GET);
			}
		}
	}
	public void loadJSONFeed(String feedURL, boolean bReload, FeedLoaderListener listener)
	{
		if(feedURL==null)
			return;
		
		if(mLoadedFeeds.containsKey(feedURL) && !bReload)
		{
			HashMap<String, Object> jsonData  = mLoadedFeeds.get(feedURL);
			if(listener!=null)
			{
				listener.JSONFeedLoaded(feedURL, jsonData);
			}
		}
		else
		{
       		// Dropping the cached object first means that, until the new response lands,
       		// feedJSONDataForFeedUrl returns null. Other callers during that time are queued as
       		// listeners instead of being served stale data.
       		if(bReload && mLoadedFeeds.containsKey(feedURL))
       		{
       			mLoadedFeeds.remove(feedURL);
       		}	
			if(listener!=null)
				this.addListener(feedURL, listener);
			if(!mLoadingFeeds.containsKey(feedURL))
			{
				mLoadingFeeds.put(feedURL, true);
				loadFeedInternal(feedURL, null, null, true, METHOD_GET);
			}
		}
	}
	
	/**
	 * The cache and in-flight keys are the URL alone. Two POSTs to one URL with different bodies
	 * therefore share one request and one cached response, and the second body is never sent while
	 * the first is pending.
	 */
	public void loadJSONFeedPOST(String feedURL, boolean bReload, HashMap<String, String> postData, HashMap<String, String> headerData, FeedLoaderListener listener)
	{
		if(feedURL==null)
			return;
		
		if(mLoadedFeeds.containsKey(feedURL) && !bReload)
		{
			HashMap<String, Object> jsonData  = mLoadedFeeds.get(feedURL);
			if(listener!=null)
			{
				listener.JSONFeedLoaded(feedURL, jsonData);
			}
		}
		else
		{
       		if(bReload && mLoadedFeeds.containsKey(feedURL))
       		{
       			mLoadedFeeds.remove(feedURL);
       		}		
			if(listener!=null)
				this.addListener(feedURL, listener);
			if(!mLoadingFeeds.containsKey(feedURL))
			{
				mLoadingFeeds.put(feedURL, true);
				loadFeedInternal(feedURL, postData, headerData, true, METHOD_POST);
			}
		}
	}
	
	
	/**
	 * Registering the same listener twice for one URL is ignored, so it is notified only once per
	 * response.
	 */
	private void addListener(String feedURL, FeedLoaderListener listener)
	{
		CopyOnWriteArrayList<FeedLoaderListener> listenerList = null;
		if(!mListeners.containsKey(feedURL))
			listenerList = new CopyOnWriteArrayList<FeedLoaderListener>();
		else
			listenerList = mListeners.get(feedURL);

		if(!listenerList.contains(listener))
			listenerList.add(listener);
		
		mListeners.put(feedURL, listenerList);
	}
	
	
	/**
	 * bJSONObject is fixed by the call that started the request. Listeners that joined through a
	 * different load method still get the callback chosen here.
	 */
	private void loadFeedInternal(String feedURL, HashMap<String, String> postData, HashMap<String, String> headerData, final boolean bJSONObject, int loadingMethod)
	{
		ServerHTTPRequest.HTTPDataReceivedListener listener = new ServerHTTPRequest.HTTPDataReceivedListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void jsonDataReceived(String feedURL, HashMap<String, Object> jsonData) {
				// A missing "items" key gives a null list, which is passed to listeners as it is.
				List<HashMap<String, Object>> jsonList = (List)jsonData.get("items");
				
				mLoadedFeeds.put(feedURL, jsonData);
				if(!bJSONObject)
					notifyListeners(feedURL, jsonList);
				else
					notifyJSONListeners(feedURL, jsonData);
				// The in-flight mark is cleared only after every listener has run. A reload
				// requested from inside a listener for the same URL therefore starts no new
				// request.
				mLoadingFeeds.remove(feedURL);
			}
			
			@Override
			public void dataReceived(String feedURL, String strData) {
			}
			
			@Override
			public void dataError(String feedURL, int errorCode, String error) {
				// Listeners are told first, then both the in-flight mark and any cached copy are
				// dropped, so the next load call fetches again.
				notifyListenersOnError(feedURL, errorCode, error);
				mLoadingFeeds.remove(feedURL);
				mLoadedFeeds.remove(feedURL);
			}
		};
		
		// URLs containing ".html" or ".php" are always sent as POST, even from loadFeed and
		// loadJSONFeed, which pass a null body and null headers.
		if(feedURL.contains(".html") || feedURL.contains(".php") || loadingMethod==METHOD_POST)
		{
			//POST Data
			ServerHTTPRequest.getInstance().JSON_POSTOnThread(feedURL, postData, headerData, listener);
		}
		else
		{
			//GET Data
			ServerHTTPRequest.getInstance().JSON_GETOnThread(feedURL, listener);
		}
	}
	/**
	 * A listener that throws is logged and removed from the URL's list. The copy-on-write loop
	 * keeps iterating over the list as it was at the start, so the remaining listeners are still
	 * called.
	 */
	private void notifyListeners(String feedURL, List<HashMap<String, Object>> dataList)
	{
		if(mListeners.containsKey(feedURL))
		{
			List<FeedLoaderListener> listenersList = mListeners.get(feedURL);
			if(listenersList!=null)
			{
				for(FeedLoaderListener tempListener : listenersList)
				{
					try{
						tempListener.feedLoaded(feedURL, dataList);
					} catch(Exception ex)
					{
						if(ex!=null && ex.getMessage()!=null)
						Log.d("FLM # Lsn ==> ", ex.getMessage());
						listenersList.remove(tempListener);
					}
				}
			}
		}
	}
	
	private void notifyJSONListeners(String feedURL, HashMap<String, Object> dataList)
	{
		if(mListeners.containsKey(feedURL))
		{
			List<FeedLoaderListener> listenersList = mListeners.get(feedURL);
			if(listenersList!=null)
			{
				for(FeedLoaderListener tempListener : listenersList)
				{
					try{
					tempListener.JSONFeedLoaded(feedURL, dataList);
					} catch(Exception ex)
					{
						if(ex!=null && ex.getMessage()!=null)
							Log.d("FLM # Lsn ==> ", ex.getMessage());
							listenersList.remove(tempListener);
					}
				}
			}
		}
	}
	
	private void notifyListenersOnError(String feedURL, int errorCode, String error)
	{
		if(mListeners.containsKey(feedURL))
		{
			List<FeedLoaderListener> listenersList = mListeners.get(feedURL);
			if(listenersList!=null)
			{
				for(FeedLoaderListener tempListener : listenersList)
				{
					try{
					tempListener.feedLoadError(feedURL, errorCode, error);
					} catch(Exception ex)
					{
						if(ex.getMessage()!=null)
							Log.d("FLM # LsnOnError ==> ", ex.getMessage());
						listenersList.remove(tempListener);
					}
				}
			}
		}
	}
	
	
	/**
	 * For each response, only one of feedLoaded or JSONFeedLoaded fires, chosen by the load method
	 * that started the request. feedLoadError fires for any failed load.
	 */
	public interface FeedLoaderListener
	{
		void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList);
		void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData);
		void feedLoadError(String feedURL, int errorCode, String error);
	}
}
