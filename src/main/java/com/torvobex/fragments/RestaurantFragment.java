/*
 * Shows one restaurant's page: header details, like and dislike counters, and a flip view that
 * switches between an expandable menu list and an item detail view. The restaurant map must be
 * passed to setRestaurant before onCreateView runs, because view creation reads its id, name, logo
 * and counts straight away. onCreateView normalises the image base path, fills the page through
 * initFragment and initMainPage, shows the loading layout and requests the menu feed. The JSON
 * response fills the list and hides the loading layout. Tapping a child row loads it into the
 * MenuItemView and flips to it; adding to the cart or pressing Back flips back.
 */
package com.torvobex.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.androidquery.AQuery;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.adapters.RestaurantMenuItemsAdapter;
import com.torvobex.data.BaseFormater;
import com.torvobex.data.RestaurantsFormater;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.managers.ConfigManager;
import com.torvobex.managers.FeedLoaderManager;
import com.torvobex.managers.UserManager;
import com.torvobex.utils.Cart;
import com.torvobex.utils.DisplayUtils;
import com.torvobex.views.MenuItemView;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.HashMap;
import java.util.List;

public class RestaurantFragment extends BaseFragment {
    public static final String REST_NAME = "restname";
    public static final String REST_LOGO = "restlogo";
    public static final String REST_ID = "restid";

    /**
     * initMainPage passes this to ConfigManager.getFullPath to build the logo path, so
     * onCreateView must normalise it before initFragment runs.
     */
    private String mImageBasePath = "";
    private HashMap<String, Object> mSelectedItem;
    private ExpandableListView mListview;
    private MenuItemView mMenuItemView;
    private ViewGroup mLoadingLayout;
    private TextView mRestaurantTextView;
    private LayoutInflater mInflater;
    private ImageView mOfferImageView;
    private ViewAnimator mViewAnimator;
    /**
     * This is the same map the caller gave to setRestaurant, not a copy held here, so the counts
     * that updateRestaurantLikesDislikes writes into it are visible to anyone else holding that
     * map.
     */
    private HashMap<String, Object> mRestItem;
    private View mMainView;
    private AQuery maQuery;
    private TextView mItemLikes;
    private TextView mItemDislikes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        mMainView = inflater.inflate(R.layout.fragment_restaurant, null);
        mListview = (ExpandableListView) mMainView.findViewById(R.id.itemsListview);

        mLoadingLayout = (ViewGroup) mMainView.findViewById(R.id.loadingLayout);
        mViewAnimator = (ViewAnimator) mMainView.findViewById(R.id.viewAnimator);

        // The base is made to end in exactly one slash so that ConfigManager.getFullPath gets a
        // directory form. A null or empty base becomes "/". A base such as "img" becomes "img/",
        // and "img/" stays as it is.
        mImageBasePath = ConfigManager.instance().imageBaseURL();

        if (mImageBasePath == null) {
            mImageBasePath = "/";
        }

        if (!mImageBasePath.endsWith("/")) {
            mImageBasePath += "/";
        }

        // Order matters: initFragment needs mRestItem and the views found above, and the loading
        // layout must be visible before the request so the response handler can hide it.
        initFragment(mMainView);
        showLoadingLayout(true);

        // Loads the menu for the id in mRestItem. feedLoadError does nothing, so if the request
        // fails the loading layout stays visible.
        loadItemsForRestaurant(RestaurantsFormater.id(mRestItem));

        return mMainView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainActivity. Because onAttach runs before onCreateView, mActivity is set before
        // initFragment and initMainPage use it.
        mActivity = (MainActivity) activity;
        maQuery = new AQuery(mActivity);
        mInflater = LayoutInflater.from(mActivity);
    }

    /**
     * Must be called before the fragment's view is created. A null map here reaches the
     * RestaurantsFormater calls in onCreateView.
     */
    public void setRestaurant(HashMap<String, Object> restItem) {
        mRestItem = restItem;
    }

    /**
     * INVISIBLE keeps the loading layout's space in the layout, whereas GONE would release it.
     */
    private void showLoadingLayout(boolean bShow) {
        if (bShow)
            mLoadingLayout.setVisibility(View.VISIBLE);
        else
            mLoadingLayout.setVisibility(View.INVISIBLE);

    }


    private void initFragment(View view) {
        mItemLikes = (TextView) view.findViewById(R.id.restItemLikes);
        mItemDislikes = (TextView) view.findViewById(R.id.restItemDislikes);

        setHeaderText(RestaurantsFormater.name(mRestItem));

        mRestaurantTextView = (TextView) view.findViewById(R.id.restaurantName);
        mRestaurantTextView.setText(RestaurantsFormater.name(mRestItem));

        // Concatenating with an empty string turns the int count into text, so a count of 12 shows
        // as "12".
        mItemLikes.setText("" + RestaurantsFormater.likes(mRestItem));
        mItemDislikes.setText("" + RestaurantsFormater.dislikes(mRestItem));


        initMainPage(view);

        handlePageHeaderClicks(view);

        mListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A restaurant flagged closed (value 1) only shows a toast. The detail view is not
                // filled and the flip does not happen.
                if (RestaurantsFormater.closed(mRestItem) == 1) {
                    ToastMessage.displayMessage(mActivity, R.string.restCurrentlyClosedErrorString);
                } else {

                    RestaurantMenuItemsAdapter exAdapter = (RestaurantMenuItemsAdapter) parent.getExpandableListAdapter();

                    // The group is the menu section and the child is the tapped item. Both are
                    // passed to MenuItemView so it can show the item in the context of its section
                    // and restaurant.
                    HashMap<String, Object> menuItem = (HashMap<String, Object>) exAdapter.getGroup(groupPosition);
                    HashMap<String, Object> item = (HashMap<String, Object>) exAdapter.getChild(groupPosition, childPosition);

                    mMenuItemView.updateItemsDetails(mRestItem, menuItem, item, null, "", mMainView);
                    displayItemsDetails();
                }


                // Returning false tells the list that the click was not consumed.
                return false;
            }
        });


        // Called after the list exists and mActivity is set, because the indicator bounds are
        // computed from the display width and converted through mActivity.
        updateGroupIndicator();


        mItemLikes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 1 records a like and the dislike handler below sends 0. The server's reply
                // updates both counters.
                setUserLikeDislike(1);

            }
        });

        mItemDislikes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setUserLikeDislike(0);

            }
        });


    }


    private void updateGroupIndicator() {
        Drawable group_indicator = getResources().getDrawable(R.drawable.group_indicator);
        mListview.setGroupIndicator(group_indicator);

        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // setIndicatorBoundsRelative exists only from JELLY_BEAN_MR2 onward, so older versions use
        // setIndicatorBounds. Both calls place the indicator between the converted 50 and 10
        // values measured in from the right edge of the screen width.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mListview.setIndicatorBounds(width - DisplayUtils.GetDipsFromPixel(mActivity, 50),
                    width - DisplayUtils.GetDipsFromPixel(mActivity, 10));
        } else {
            mListview.setIndicatorBoundsRelative(width - DisplayUtils.GetDipsFromPixel(mActivity, 50),
                    width - DisplayUtils.GetDipsFromPixel(mActivity, 10));
        }

    }

    /**
     * Sends the vote for the restaurant's id. On success the new counts come from "likesCount" and
     * "dislikesCount" in the reply. The error callback is empty, so the counters on screen stay as
     * they were.
     */
    private void setUserLikeDislike(int like) {
        UserManager.getInstance().restLikeDislike(RestaurantsFormater.id(mRestItem), like, new UserManager.UserManagerListener() {

            @Override
            public void success(Object data) {
                HashMap<String, Object> hashdata = (HashMap<String, Object>) data;

                int clike = BaseFormater.readInteger(hashdata, "likesCount");
                int cdislike = BaseFormater.readInteger(hashdata, "dislikesCount");
                updateRestaurantLikesDislikes(clike, cdislike);

            }

            @Override
            public void error(int error) {

            }
        });

    }

    /**
     * Writes the counts into mRestItem under "likes" and "dislikes" and then reads them back
     * through RestaurantsFormater. The labels therefore show whatever that formatter derives from
     * those keys.
     */
    private void updateRestaurantLikesDislikes(int clike, int cdislike) {
        mRestItem.put("likes", clike);
        mRestItem.put("dislikes", cdislike);

        // Any exception while setting the labels is caught and dropped, and the map keeps the new
        // counts either way.
        try {
            mItemLikes.setText("" + RestaurantsFormater.likes(mRestItem));
            mItemDislikes.setText("" + RestaurantsFormater.dislikes(mRestItem));
        } catch (Exception ex) {

        }
    }


    private void initMainPage(View view) {
        mMenuItemView = (MenuItemView) view.findViewById(R.id.menuItemView);


        ImageView im = (ImageView) view.findViewById(R.id.restLogo);
        // The same logo path feeds both the header logo and the details logo below.
        String imagePath = ConfigManager.getFullPath(mImageBasePath, RestaurantsFormater.logo(mRestItem));
        new AQuery(mActivity).id(im).image(imagePath, true, true);

        ImageView im1 = (ImageView) view.findViewById(R.id.restDetailsLogo);
        new AQuery(mActivity).id(im1).image(imagePath, true, true);


        TextView tx = (TextView) view.findViewById(R.id.restDetailsName);
        tx.setText(RestaurantsFormater.name(mRestItem));


        double minCharge = RestaurantsFormater.minimumCharge(mRestItem);
        // Double.toString always gives a decimal, so a minimum charge of 50 shows as "50.0 EGP".
        String minChargeStr = Double.toString(minCharge) + " EGP";


        String workingHours = RestaurantsFormater.openingMin(mRestItem);
        // A delivery duration of 45 shows as "45 min".
        String deliveryTime = Integer.toString(RestaurantsFormater.deliveryDuration(mRestItem)) + " min";


        TextView minChargeTx = (TextView) view.findViewById(R.id.minCharge);
        minChargeTx.setText(minChargeStr);

        TextView restDeliveryTimeTx = (TextView) view.findViewById(R.id.restDeliveryTime);
        restDeliveryTimeTx.setText(deliveryTime);

        TextView workingHoursTx = (TextView) view.findViewById(R.id.workingHours);
        workingHoursTx.setText(workingHours);

        // The pay-online block is visible only when the flag equals 1. Any other value hides it
        // but keeps its space.
        if (RestaurantsFormater.payOnline(mRestItem) == 1)
            view.findViewById(R.id.payOnLineLayout).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.payOnLineLayout).setVisibility(View.INVISIBLE);


        // After an item is added, the cart badge is refreshed, the view flips back to the menu
        // list and a confirmation toast is shown.
        mMenuItemView.setListener(new MenuItemView.MenuItemListener() {

            @Override
            public void menuItemAddedToCart(HashMap<String, Object> item) {
                updateCartItems();
                displayItemsList();
                ToastMessage.displayMessage(mActivity, R.string.ItemAddedToCart);

            }

        });


    }

    /**
     * Runs the base class update first, then sets the badge in this fragment's own view to the
     * current cart item count.
     */
    @Override
    public void updateCartItems() {
        super.updateCartItems();

        int count = Cart.getInstance().getCartItemsCount();
        updateCartBadge(mMainView, count);

    }


    /**
     * Flips from the menu list to the item detail pane, which is child 1 of the animator, as
     * handleBackKey checks.
     */
    private void displayItemsDetails() {
        AnimationFactory.flipTransition(mViewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
    }


    private void displayItemsList() {
        AnimationFactory.flipTransition(mViewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT);
    }

    /**
     * The URL is built from the restaurant id. Only JSONFeedLoaded acts, passing the "items" list
     * from the response to refreshLoadedData.
     */
    private void loadItemsForRestaurant(int restaurantID) {
        String url = MainApp.mAppConstants.itemsForRestaurantURL(restaurantID);

        FeedLoaderManager.getInstance().loadJSONFeed(url, true, new FeedLoaderManager.FeedLoaderListener() {


            @Override
            public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList) {

            }

            @Override
            public void feedLoadError(String feedURL, int errorCode, String error) {
            }

            @Override
            public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData) {

                refreshLoadedData((List<HashMap<String, Object>>) jsonData.get("items"));
            }
        });
    }

    /**
     * Hides the loading layout first, so it is hidden even when building the adapter throws. Such
     * an exception is caught and leaves the list without new data.
     */
    private void refreshLoadedData(List<HashMap<String, Object>> dataList) {

        showLoadingLayout(false);

        try {
            RestaurantMenuItemsAdapter adapter = new RestaurantMenuItemsAdapter(this.getActivity(), dataList);
            mListview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }

    }


    /**
     * When the detail pane (child 1) is showing, Back flips to the list and returns true to
     * consume the key. Otherwise it returns false so the caller handles Back.
     */
    @Override
    public boolean handleBackKey() {
        if (mViewAnimator != null && mViewAnimator.getDisplayedChild() == 1) {
            displayItemsList();

            return true;
        }

        return false;
    }

}
