/*
 * Shows a list of offers fetched as a JSON feed and, when an offer is tapped, opens the restaurant
 * whose id matches it. Each onResume calls loadOffers, which shows the loading layout and asks
 * FeedLoaderManager for the offers URL. When the JSON arrives, the loader is hidden and a fresh
 * OffersAdapter is installed over the "offers" array. Views are looked up once in initFragment
 * from the view inflated in onCreateView, so that step must come before any load. A tap reads the
 * row's offer map and searches MainApp.mRestaurantsList for the restaurant with the same id.
 */
package com.torvobex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.adapters.OffersAdapter;
import com.torvobex.data.BaseFormater;
import com.torvobex.data.RestaurantsFormater;
import com.torvobex.managers.FeedLoaderManager;

import java.util.HashMap;
import java.util.List;

//=============================================================================
public class OffersFragment extends BaseFragment {
//=============================================================================
    private static String TAG = "OffersFragment";

    /**
     * Root view inflated in onCreateView; initFragment finds mListview and mLoadingLayout inside
     * it.
     */
    private View mMainview;
    private ListView mListview;
    private ViewGroup mLoadingLayout;
    /**
     * The list last passed to refreshList, replaced whole on each load.
     */
    private List<HashMap<String, Object>> mOffersList;


    //-------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    //-------------------------------------------------------------------------
        mMainview = inflater.inflate(R.layout.fragment_offers, null);
        // Sets mLoadingLayout and mListview, which loadOffers and refreshList use, so it must run
        // before onResume starts a load.
        initFragment(mMainview);

        return mMainview;
    }

    //-------------------------------------------------------------------------
    @Override
    public void onResume() {
    //-------------------------------------------------------------------------
        super.onResume();

        // Runs on every resume, so coming back to this fragment fetches the offers again and
        // rebuilds the adapter.
        loadOffers();

        setHeaderText(getString(R.string.offersString));
    }

    //-------------------------------------------------------------------------
    @Override
    public void onPause() {
    //-------------------------------------------------------------------------
        super.onPause();
    }

    //-------------------------------------------------------------------------
    private void initFragment(View view) {
    //-------------------------------------------------------------------------
        mListview = (ListView) view.findViewById(R.id.offersListview);
        mLoadingLayout = (ViewGroup) view.findViewById(R.id.loadingLayout);

        setHeaderText(getString(R.string.offersString));

        handlePageHeaderClicks(view);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item for the tapped row is the offer map that displayRestaurantForOffer
                // reads its "id" from.
                HashMap<String, Object> offer = (HashMap<String, Object>) parent.getItemAtPosition(position);
                displayRestaurantForOffer(offer);
            }
        });
    }

    //-------------------------------------------------------------------------
    private void loadOffers() {
    //-------------------------------------------------------------------------
        showLoadingLayout(true);
        // The feed address comes from the app-wide constants held by MainApp.
        String url = MainApp.mAppConstants.restaurantsOffersURL();
        // The list comes from the JSON object's "offers" array; a load error only hides the
        // loader, and array results do nothing.
        FeedLoaderManager.getInstance().loadJSONFeed(url, true, new FeedLoaderManager.FeedLoaderListener() {
            @Override
            public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData) {
                // Only the "offers" entry of the response is used; any other keys are ignored.
                List<HashMap<String, Object>> feedGroups = (List<HashMap<String, Object>>)jsonData.get("offers");
                refreshListOnUIThread(feedGroups);
            }

            @Override
            public void feedLoadError(String feedURL, int errorCode, String error) {
                showLoadingLayout(false);
            }

            @Override
            public void feedLoaded(String feedURL, List<HashMap<String, Object>> feedData) {

            }
        });
    }

    //-------------------------------------------------------------------------
    private void refreshListOnUIThread(final List<HashMap<String, Object>> dataList) {
    //-------------------------------------------------------------------------
        try {
            // Any exception from hiding the loader or setting the adapter is printed, and the
            // list keeps its previous contents.
            showLoadingLayout(false);
            // The loader is hidden before the adapter is swapped, so it is gone even when
            // refreshList throws.
            refreshList(dataList);
        }
        catch (Exception e) {e.printStackTrace();}
    }

    //-------------------------------------------------------------------------
    private void refreshList(List<HashMap<String, Object>> dataList) {
    //-------------------------------------------------------------------------
        mOffersList = dataList;
        // A new adapter is built on every load instead of changing the old one's data, so each
        // load replaces all rows.
        OffersAdapter adapter = new OffersAdapter(mActivity, dataList);
        mListview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    //-------------------------------------------------------------------------
    private void showLoadingLayout(boolean bShow) {
    //-------------------------------------------------------------------------
        if (bShow)
            mLoadingLayout.setVisibility(View.VISIBLE);
        else
            mLoadingLayout.setVisibility(View.INVISIBLE);
    }

    //-------------------------------------------------------------------------
    private void displayRestaurantForOffer(HashMap<String, Object> offer) {
    //-------------------------------------------------------------------------
        Integer restID = BaseFormater.readInteger(offer, "id");

        // The offer opens only when its "id" matches a restaurant already in
        // MainApp.mRestaurantsList. If that list is null or has no match, the tap does nothing.
        if (MainApp.mRestaurantsList != null) {
            // Linear search in list order; the return stops at the first match. For example, with
            // offer id 7 and restaurant ids 3, 7, 7, the first entry with id 7 is opened and the
            // later one is never reached.
            for (HashMap<String, Object> rest : MainApp.mRestaurantsList) {
                // restID is unboxed with intValue so the comparison is between two ints.
                if (RestaurantsFormater.id(rest) == restID.intValue()) {
                    mActivity.showRestaurant(rest);
                    return;
                }
            }
        }
    }
}
