/*
 * Runs a text search in the current area and shows the results as restaurants or as menu items,
 * with a flip view to an item detail pane. onCreateView reads the query from the arguments, opens
 * a loading dialog in initFragment and sends the search. The response or a failure closes the
 * dialog, and a successful response fills the list. mCurrentSearchBy decides both the adapter and
 * what a row tap does: restaurant rows open the restaurant through the activity, while item rows
 * fill the MenuItemView with a restaurant map built from the item and flip to it.
 */
package com.torvobex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.adapters.ItemsAdapter;
import com.torvobex.adapters.RestaurantsAdapter;
import com.torvobex.data.AreaFormater;
import com.torvobex.data.ItemsFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.managers.FeedLoaderManager;
import com.torvobex.utils.Cart;
import com.torvobex.views.MenuItemView;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.HashMap;
import java.util.List;

public class SearchFragment extends BaseFragment {
    private ListView mListview;
    private TextView mAreaName;
    private String mSearchString;


    private LoadingDialog mLoadingDialog;
    private List<HashMap<String, Object>> mSearchList;
    /**
     * A reused restaurant map for the item shown in the detail pane. It is cleared before each
     * fill and on destroy.
     */
    private HashMap<String, Object> mRestData = new HashMap<String, Object>();

    /**
     * Search-by values sent to the server. They also decide which adapter renders the rows and how
     * a row tap is handled.
     */
    private static final String REST_LIST = "rest";
    private static final String ITEMS_LIST = "item";
    private String mCurrentSearchBy;

    private View mMainView;

    private ViewAnimator mViewAnimator;

    private MenuItemView mMenuItemView;

    public static final String SEARCH_STRING = "srch";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set before the search is sent, because searchResultsFromServer and the row click handler
        // both read it.
        mCurrentSearchBy = REST_LIST;

        mMainView = inflater.inflate(R.layout.fragment_search, null);
        mListview = (ListView) mMainView.findViewById(R.id.itemsListview);
        mAreaName = (TextView) mMainView.findViewById(R.id.sectionTitle);

        // mActivity is set in onAttach, which runs before onCreateView, so the dialog gets a
        // context.
        mLoadingDialog = new LoadingDialog(mActivity);
        mViewAnimator = (ViewAnimator) mMainView.findViewById(R.id.viewAnimator);
        mMenuItemView = (MenuItemView) mMainView.findViewById(R.id.menuItemView);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Bundle.getString returns null for a missing key. Without arguments, mSearchString
            // stays null and is passed on to the URL builder.
            mSearchString = bundle.getString(SEARCH_STRING);
        }


        initFragment(mMainView);

        // Sends the search with the current area's id, the query and the current search-by value.
        searchResultsFromServer(AreaFormater.id(MainApp.mCurrentArea), mSearchString, mCurrentSearchBy);

        return mMainView;
    }


    @Override
    public void updateCartItems() {
        super.updateCartItems();

        int count = Cart.getInstance().getCartItemsCount();
        updateCartBadge(mMainView, count);

    }


    private void displayItemsDetails() {
        AnimationFactory.flipTransition(mViewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
    }


    private void displayItemsList() {
        AnimationFactory.flipTransition(mViewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRestData.clear();
    }


    private void initFragment(View view) {

        setHeaderText(getString(R.string.searchResultString));
        // The loading dialog opens before the request starts. It is dismissed when the response
        // arrives or the request fails.
        mLoadingDialog.displayAnyMessage(getString(R.string.searchingString));

        handlePageHeaderClicks(view);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View itemView, int position, long id) {


                // compareTo returns 0 only for equal text, so only the ITEMS_LIST value routes
                // taps to the detail pane. Every other value opens a restaurant.
                if (mCurrentSearchBy.compareTo(ITEMS_LIST) == 0) {
                    displayItemsView(adapter, position);
                } else {
                    HashMap<String, Object> restItem = (HashMap<String, Object>) adapter.getItemAtPosition(position);
                    mActivity.showRestaurant(restItem);
                }


            }
        });


        // After an item is added to the cart, the badge is refreshed and the view flips back to
        // the result list. No toast is shown here.
        mMenuItemView.setListener(new MenuItemView.MenuItemListener() {

            @Override
            public void menuItemAddedToCart(HashMap<String, Object> item) {
                updateCartItems();
                displayItemsList();

            }
        });


    }

    /**
     * Builds the restaurant context from the item's own fields (logo, id and both names) because
     * an item result has no separate restaurant record. The menu group is passed as null.
     */
    private void displayItemsView(AdapterView<?> adapter, int position) {
        mRestData.clear();
        HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItemAtPosition(position);


        mRestData.put("logo", ItemsFormater.restLogo(item));
        mRestData.put("id", ItemsFormater.restID(item));
        mRestData.put("name_ar", ItemsFormater.restNameAR(item));
        mRestData.put("name_en", ItemsFormater.restNameEN(item));


        mMenuItemView.updateItemsDetails(mRestData, null, item, null, "", mMainView);

        displayItemsDetails();
    }

    private void displatRestaurantMenu() {

    }

    /**
     * An area id of -1 is searched as 0. The search-by value is final so the callback can pass it
     * to refreshLoadedDataOnUIThread to pick the adapter.
     */
    private void searchResultsFromServer(int areaID, String searchString, final String search_by) {
        if (areaID == -1) areaID = 0;

        String url = MainApp.mAppConstants.searchURL(areaID, searchString, search_by);

        // Unlike the restaurant list request, this call passes false as the second argument of
        // loadJSONFeed.
        FeedLoaderManager.getInstance().loadJSONFeed(url, false, new FeedLoaderManager.FeedLoaderListener() {

            @Override
            public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData) {

                // Results are read from "result" only when status equals "success". Any other
                // status closes the dialog and leaves the list unchanged.
                String status = (String) jsonData.get("status");
                int code = (Integer) jsonData.get("code");

                if (status.compareTo("success") == 0) {
                    // The list is kept in mSearchList as well as being bound to the list view.
                    mSearchList = (List<HashMap<String, Object>>) jsonData.get("result");

                    refreshLoadedDataOnUIThread(mSearchList, search_by);
                } else {
                    mLoadingDialog.dismissDialog();
                }


            }

            @Override
            public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList) {

            }

            @Override
            public void feedLoadError(String feedURL, int errorCode, String error) {
                mLoadingDialog.dismissDialog();
            }
        });
    }


    /**
     * Dismisses the dialog first and then fills the list on the calling thread. An exception from
     * either step is caught and dropped, so the list keeps its earlier content.
     */
    private void refreshLoadedDataOnUIThread(final List<HashMap<String, Object>> dataList, final String type) {

        try {
            mLoadingDialog.dismissDialog();
            refreshLoadedData(dataList, type);

        } catch (Exception ex) {

        }

    }


    private void refreshLoadedData(List<HashMap<String, Object>> dataList, String type) {

        if (dataList != null) {
            // type is compared by reference, so ItemsAdapter is used only when the ITEMS_LIST
            // constant itself is passed. Any other string, including REST_LIST, gets
            // RestaurantsAdapter. A null list leaves the view unchanged.
            if (type == ITEMS_LIST) {
                ItemsAdapter adapter = new ItemsAdapter(this.mActivity, dataList);
                mListview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                RestaurantsAdapter adapter = new RestaurantsAdapter(this.mActivity, dataList);
                mListview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public boolean handleBackKey() {
        // Child 1 is the item detail pane. Back from there flips to the list and returns true to
        // consume the key, while Back from the list returns false.
        if (mViewAnimator.getDisplayedChild() == 1) {
            displayItemsList();

            return true;
        }

        return false;
    }

}
