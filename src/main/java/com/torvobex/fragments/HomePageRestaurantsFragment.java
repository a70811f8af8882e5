/*
 * Lists the promoted restaurants for the user's current area and opens a restaurant when its row
 * is tapped. Each onResume posts a request for the id of the shared MainApp.mCurrentArea, or 0
 * when no area is known. A "success" reply's "rest" array fills a RestaurantsAdapter. When no area
 * is known and a location can be read, onCreateView resolves the area from the coordinates, stores
 * it in MainApp.mCurrentArea and requests the list again with that id. Each load's listener
 * unregisters itself from FeedLoaderManager once a JSON reply or an error arrives.
 */
package com.torvobex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.adapters.RestaurantsAdapter;
import com.torvobex.data.AreaFormater;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.managers.FeedLoaderManager;
import com.torvobex.managers.LocManager;
import com.torvobex.utils.Cart;

import java.util.HashMap;
import java.util.List;

public class HomePageRestaurantsFragment extends BaseFragment
{
    public static final String REST_AREA_ID = "restid";

    private View mMainView;
    private ListView mListview;
    private int mAreaID;
    private ViewGroup mLoadingLayout;
    private TextView mSectionTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mMainView = inflater.inflate(R.layout.fragment_restaurants, null);
        mListview = (ListView) mMainView.findViewById(R.id.itemsListview);
        mLoadingLayout = (ViewGroup) mMainView.findViewById(R.id.loadingLayout);

        getCurrentLocation();

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // A missing REST_AREA_ID key gives 0, and with no arguments at all the field keeps its
            // default of 0.
            mAreaID = bundle.getInt(REST_AREA_ID);
        }

        initFragment(mMainView);
        
        return mMainView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // With no area known yet, 0 is sent as the area id.
        int areaID = 0;
        if (MainApp.mCurrentArea != null)
            areaID = AreaFormater.id(MainApp.mCurrentArea);

        loadHomePageRestaurantsForArea(areaID);
    }

    @Override
    public void updateCartItems()
    {
        super.updateCartItems();

        int count = Cart.getInstance().getCartItemsCount();
        updateCartBadge(mMainView, count);
    }

    private void showLoadingLayout(boolean bShow)
    {
        // INVISIBLE rather than GONE, so the hidden loading layout keeps its space.
        if (bShow)
            mLoadingLayout.setVisibility(View.VISIBLE);
        else
            mLoadingLayout.setVisibility(View.INVISIBLE);
    }

    private void initFragment(View view)
    {
        setHeaderText(getString(R.string.kazaorderpromotedrestaurantsString));
        handlePageHeaderClicks(view);
        
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The row's raw map is handed on unchanged to showRestaurant.
                @SuppressWarnings("unchecked")
				HashMap<String, Object> restItem = (HashMap<String, Object>) adapterView.getItemAtPosition(position);

                mActivity.showRestaurant(restItem);
            }
        });
    }

    @SuppressWarnings("unchecked")
	private void loadHomePageRestaurantsForArea(final int areaID)
    {
        // Shown on every load. The error callback, the non-success branch and refreshLoadedData
        // each hide it again.
        showLoadingLayout(true);

        FeedLoaderManager.getInstance().loadJSONFeedPOST(MainApp.mAppConstants.homePageRestaurants(areaID), false, null, null,
                new FeedLoaderManager.FeedLoaderListener()
                {
                    @Override
                    public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList)
                    {
                    }

                    @Override
                    public void feedLoadError(String feedURL, int errorCode, String error)
                    {
                        showLoadingLayout(false);
                        // The listener unregisters itself after an error, as it does after a JSON
                        // reply; feedLoaded does neither.
                        FeedLoaderManager.getInstance().removeListener(this);
                    }

                    @Override
                    public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData)
                    {
                        String status = (String) jsonData.get("status");
                        int code = (Integer)jsonData.get("code");

                        // Only a status of exactly "success" fills the list. Any other status
                        // hides the loading layout and leaves the previous adapter in place.
                        if (status.compareTo("success") == 0)
                        {
                            List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>) jsonData.get("rest");
                            refreshLoadedDataOnUIThread(dataList);
                        }
                        else
                            showLoadingLayout(false);

                        FeedLoaderManager.getInstance().removeListener(this);
                    }
                });
    }

    private void refreshLoadedDataOnUIThread(final List<HashMap<String, Object>> dataList)
    {
        // Runs refreshLoadedData on the caller's thread; both methods drop exceptions silently.
        try
        {
            refreshLoadedData(dataList);
        } catch (Exception e)
        {
        }
    }

    private void refreshLoadedData(List<HashMap<String, Object>> dataList)
    {
        try
        {
            // Loading is hidden before the adapter is built, so an exception below leaves the
            // spinner off and the list unchanged.
            showLoadingLayout(false);

            RestaurantsAdapter adapter = new RestaurantsAdapter(getActivity(), dataList);
            mListview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e)
        {
        }
    }

    private void getCurrentLocation()
    {
        if (MainApp.mCurrentArea == null && LocManager.instance().canGetLocation())
        {
            final double lat = LocManager.instance().getLatitude();
            final double lng = LocManager.instance().getLongitude();

            //load current area
            FeedLoaderManager.getInstance().loadJSONFeed(MainApp.mAppConstants.areaFromPointURL(lat, lng),
                    true, new FeedLoaderManager.FeedLoaderListener()
                    {
                        @Override
                        public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList)
                        {

                        }

                        @Override
                        public void feedLoadError(String feedURL, int errorCode, String error)
                        {

                        }

                        @Override
                        public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData)
                        {
                            // Only the first area result is stored, but the reload below runs for
                            // every result, using whichever area is stored.
                            if (MainApp.mCurrentArea == null)
                            {
                                MainApp.mCurrentArea = jsonData;

                                // A failure in the toast is swallowed so that the reload after it
                                // still runs.
                                try
                                {
                                    displayUserCurrentArea();
                                } catch (Exception e)
                                {

                                }
                            }
                            // The list was asked for with id 0 while the area was unknown.
                            loadHomePageRestaurantsForArea(AreaFormater.id(MainApp.mCurrentArea));
                        }
                    });
        }
        else if (MainApp.mCurrentArea != null)
        {
           
        }
    }

    private void displayUserCurrentArea()
    {
        String name = AreaFormater.name(MainApp.mCurrentArea);
        ToastMessage.displayMessage(mActivity, getString(R.string.userCurrentAreaString) + " " + name);
    }
}
