/*
 * Lists the restaurants for one area and subarea and opens a restaurant when a row is tapped. The
 * area pair comes from the fragment arguments, or from MainApp's current area and subarea when
 * there are no arguments. Each onResume shows the loading layout and posts the request again. A
 * successful response is stored in MainApp.mRestaurantsList and bound through RestaurantsAdapter,
 * while an error only hides the loading layout.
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
import com.torvobex.managers.FeedLoaderManager;
import com.torvobex.utils.Cart;
import com.torvobex.utils.TorvobexSettings;

import java.util.HashMap;
import java.util.List;

public class RestaurantsFragment extends BaseFragment {
    private ListView mListview;
    private ViewGroup mLoadingLayout;
    private TextView mSectionTextView;
    private int mAreaID;
    private int mSubareaID;
    private View mMainView;
    /**
     * Argument keys read in onCreateView to choose the area and subarea.
     */
    public static final String REST_AREA_ID = "areaid";
    public static final String REST_SUBAREA_ID = "subareaid";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mMainView = inflater.inflate(R.layout.fragment_restaurants, null);
        mListview = (ListView) mMainView.findViewById(R.id.itemsListview);
        mLoadingLayout = (ViewGroup) mMainView.findViewById(R.id.loadingLayout);


        Bundle bundle = getArguments();

        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without these keys request
            // area 0 and subarea 0.
            mAreaID = bundle.getInt(REST_AREA_ID);
            mSubareaID = bundle.getInt(REST_SUBAREA_ID);
        } else {
            mAreaID = AreaFormater.id(MainApp.mCurrentArea);
            mSubareaID = MainApp.mSubareaID;
        }

        initFragment(mMainView);

        return mMainView;
    }


    /**
     * The request is sent on every resume, not only when the view is created, so returning to this
     * screen asks for the list again.
     */
    @Override
    public void onResume() {
        super.onResume();
        showLoadingLayout(true);
        loadRestaurantsForArea(mAreaID, mSubareaID);

    }

    @Override
    public void updateCartItems() {
        super.updateCartItems();

        int count = Cart.getInstance().getCartItemsCount();
        updateCartBadge(mMainView, count);

    }

    private void showLoadingLayout(boolean bShow) {
        if (bShow)
            mLoadingLayout.setVisibility(View.VISIBLE);
        else
            mLoadingLayout.setVisibility(View.INVISIBLE);

    }

    private void initFragment(View view) {

        setHeaderText(getString(R.string.restaurantsString));

        handlePageHeaderClicks(view);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View itemView, int position,
                                    long id) {
                HashMap<String, Object> restItem = (HashMap<String, Object>) adapter.getItemAtPosition(position);
                // The tapped row's map goes to the activity unchanged, and
                // RestaurantFragment.setRestaurant can use it as its restaurant record.
                mActivity.showRestaurant(restItem);
            }
        });

    }


    /**
     * Posts the ids as form strings and sends the access token as a header. An area id of -1 is
     * sent as "0", so area -1 with subarea 3 posts area_id "0" and subarea_id "3".
     */
    private void loadRestaurantsForArea(Integer areaID, Integer subareaid) {

        HashMap<String, String> postData = new HashMap<String, String>();
        HashMap<String, String> headerData = new HashMap<String, String>();

        headerData.put("accesstoken", TorvobexSettings.getAccessToken());

        if (areaID == -1)
            areaID = 0;

        postData.put("area_id", areaID.toString());
        postData.put("subarea_id", subareaid.toString());


        String url = MainApp.mAppConstants.restaurantsInAreaURL();
        // MainApp.bReloadRestaurants is cleared only after a successful load, so every later
        // request passes false until other code sets it again.
        FeedLoaderManager.getInstance().loadJSONFeedPOST(url, MainApp.bReloadRestaurants, postData, headerData, new FeedLoaderManager.FeedLoaderListener() {

            @Override
            public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList) {

            }

            @Override
            public void feedLoadError(String feedURL, int errorCode, String error) {
                showLoadingLayout(false);
            }

            @Override
            public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData) {
                MainApp.bReloadRestaurants = false;
                refreshLoadedData((List<HashMap<String, Object>>) jsonData.get("items"));
            }
        });
    }

    /**
     * Publishes the list through MainApp.mRestaurantsList before binding it, so the shared list
     * and the adapter hold the same list.
     */
    private void refreshLoadedData(List<HashMap<String, Object>> dataList) {
        MainApp.mRestaurantsList = dataList;
        showLoadingLayout(false);

        RestaurantsAdapter adapter = new RestaurantsAdapter(this.mActivity, dataList);
        mListview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


}
