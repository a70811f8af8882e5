/*
 * Shows the items of one section of the current area as a list under a header image, and flips to
 * a detail view when an item is tapped. The section id, name and image path come from the fragment
 * arguments. onCreateView builds the views, opens the loading dialog and requests the section's
 * items feed, whose "items" list fills the list adapter and the count label. A ViewAnimator holds
 * the list and the details view, with details as child 1. A tap fills the shared mRestData map for
 * MenuItemView, and adding to the cart refreshes the badge and flips back to the list.
 */
package com.torvobex.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.adapters.ItemsAdapter;
import com.torvobex.data.AreaFormater;
import com.torvobex.data.ItemsFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.managers.ConfigManager;
import com.torvobex.managers.FeedLoaderManager;
import com.torvobex.utils.Cart;
import com.torvobex.views.MenuItemView;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.HashMap;
import java.util.List;

public class SectionsFragment extends BaseFragment {
    /**
     * Argument keys read in onCreateView: the id must be put as an int and the name and image as
     * strings, because getInt and getString read them by type.
     */
    public static final String SECTION_NAME = "secname";
    public static final String SECTION_ID = "secid";
    public static final String SECTION_IMAGE = "secimage";

    private String mSectionImage;

    private TextView mSectionTextView;
    private TextView mItemsCountTextView;

    private int mSectionID;
    private String mSectionName;
    /**
     * Offset sent in the items URL; nothing in this class assigns it, so the request uses 0.
     */
    private int mStartFrom;

    //-------------------------------------------------------------------
    // variable section
    //-------------------------------------------------------------------
    private ListView mListview;
    private LoadingDialog mLoadingDialog;
    private AQuery maQuery;
    /**
     * One map reused for every tap: it is cleared and refilled before each details update, so
     * MenuItemView always receives this same object.
     */
    private HashMap<String, Object> mRestData = new HashMap<String, Object>();
    private MenuItemView mMenuItemView;
    private ViewAnimator mViewAnimator;
    private View mMainView;
    //-------------------------------------------------------------------

    //-------------------------------------------------------------------
    // Fragment Life Cycle
    //-------------------------------------------------------------------
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.fragment_sections, null);
        mListview = (ListView) mMainView.findViewById(R.id.itemsListview);
        // mActivity is already set here because onAttach runs before onCreateView.
        mLoadingDialog = new LoadingDialog(mActivity);
        mViewAnimator = (ViewAnimator) mMainView.findViewById(R.id.viewAnimator);
        mMenuItemView = (MenuItemView) mMainView.findViewById(R.id.menuItemView);

        // With no arguments, the fields keep their defaults: id 0, and a null name and image path.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mSectionID = bundle.getInt(SECTION_ID);
            mSectionName = bundle.getString(SECTION_NAME);
            mSectionImage = bundle.getString(SECTION_IMAGE);
        }

        maQuery = new AQuery(mActivity);
        initFragment(mMainView);
        // The dialog is dismissed in refreshLoadedData, once the "items" list has arrived, or when
        // the load fails.
        showLoadingLayout(true);
        // Uses the area stored in MainApp at creation time; a later area change does not reload
        // this list.
        loadItemsForSection(AreaFormater.id(MainApp.mCurrentArea), mSectionID, mStartFrom);

        return mMainView;
    }

    @Override
    public void updateCartItems() {
        super.updateCartItems();

        // The count comes from the Cart singleton, so the badge reflects items added from any
        // screen.
        int itemsCount = Cart.getInstance().getCartItemsCount();
        updateCartBadge(mMainView, itemsCount);
    }

    private void setSectionImage(View fragment) {
        ImageView imageView;
        imageView = (ImageView) fragment.findViewById(R.id.sectionImageView);
        String basePath;
        basePath = ConfigManager.instance().imageBaseURL();
        // The image URL is the configured image base URL joined with the section's image path from
        // the arguments.
        String fullPath = ConfigManager.getFullPath(basePath, mSectionImage);

        BitmapAjaxCallback bitmapAjaxCallback = new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm,
                                    AjaxStatus status) {
                // Puts the fetched bitmap on the same view that made the request.
                maQuery.id(iv).image(bm);
            }

            @Override
            public void failure(int code, String errorMsg) {
                super.failure(code, errorMsg);
            }

        };

        // Memory and file caching are both on, and 0 is passed for the target width and fallback
        // resource; the scale type is set right after the request starts.
        maQuery.id(imageView).image(fullPath, true, true, 0, 0, bitmapAjaxCallback);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a MainActivity.
        mActivity = (MainActivity) activity;
    }
    //-------------------------------------------------------------------


    //-------------------------------------------------------------------
    // UI Update
    //-------------------------------------------------------------------
    private void showLoadingLayout(boolean bShow) {
        // true opens the loading dialog and false dismisses it; both the error path and
        // refreshLoadedData pass false.
        if (bShow) {
            mLoadingDialog.displayLoading();
        } else {
            mLoadingDialog.dismissDialog();
        }
    }

    private void displayItemsDetails() {
        AnimationFactory.flipTransition(mViewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
    }

    private void displayItemsList() {
        // Called both by handleBackKey and after an item is added to the cart.
        AnimationFactory.flipTransition(mViewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT);
    }
    //-------------------------------------------------------------------

    //-------------------------------------------------------------------
    // Overrides
    //-------------------------------------------------------------------
    private void initFragment(View v) {
        setHeaderText(mSectionName);
        mSectionTextView = (TextView) v.findViewById(R.id.sectionTitle);
        mItemsCountTextView = (TextView) v.findViewById(R.id.itemsCount);
        // Shows only the section name until the items arrive; refreshLoadedData then puts the
        // count in front of it.
        mItemsCountTextView.setText(mSectionName);
        // The title line shows the current area's name, not the section's.
        mSectionTextView.setText(AreaFormater.name(MainApp.mCurrentArea));
        setSectionImage(v);
        handlePageHeaderClicks(v);

        //-------------------------------------------------------------------
        //  set listeners
        //-------------------------------------------------------------------
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mRestData.clear();
                // The cast needs each row that ItemsAdapter returns to be a HashMap of strings to
                // objects.
                HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getItemAtPosition(position);

                // Copies the logo, id and Arabic and English names read by ItemsFormater from the
                // tapped item.
                mRestData.put("logo", ItemsFormater.restLogo(item));
                mRestData.put("id", ItemsFormater.restID(item));
                mRestData.put("name_ar", ItemsFormater.restNameAR(item));
                mRestData.put("name_en", ItemsFormater.restNameEN(item));

                // Passes the restaurant map, the tapped item and the root view; the other
                // arguments are null or empty here.
                mMenuItemView.updateItemsDetails(mRestData, null, item, null, "", mMainView);
                displayItemsDetails();
            }
        });
        mMenuItemView.setListener(new MenuItemView.MenuItemListener() {
            @Override
            public void menuItemAddedToCart(HashMap<String, Object> item) {
                // The badge is refreshed before the flip back, so the list shows the new count.
                updateCartItems();
                displayItemsList();
            }
        });
        //-------------------------------------------------------------------
    }

    public boolean handleBackKey() {
        // Child 1 is the details view: back returns to the list and consumes the key, while on the
        // list it returns false so the caller handles back.
        if (mViewAnimator.getDisplayedChild() == 1) {
            displayItemsList();
            return true;
        }

        return false;
    }
    //-------------------------------------------------------------------

    //-------------------------------------------------------------------
    // Data Loader
    //-------------------------------------------------------------------
    private void loadItemsForSection(int AreaId, int sectionId, int startFrom) {
        // An area id of -1 is sent as 0.
        if (AreaId == -1) {
            AreaId = 0;
        }

        String URL = MainApp.mAppConstants.itemsInSectionURL(AreaId, sectionId, startFrom);
        FeedLoaderManager.getInstance().loadJSONFeed(URL, true, new FeedLoaderManager.FeedLoaderListener() {
            @Override
            public void feedLoaded(String feedURL, List<HashMap<String, Object>> areasList) {
            }

            @Override
            public void feedLoadError(String feedURL, int errorCode,
                                      String errorStr) {
                // On failure only the dialog goes away; the list stays empty and the label keeps
                // the bare section name.
                showLoadingLayout(false);
            }

            @Override
            public void JSONFeedLoaded(String feedURL, HashMap<String, Object> feedJSONObject) {
                // The feed must hold a list of maps under "items".
                refreshLoadedDataOnUIThread((List<HashMap<String, Object>>) feedJSONObject.get("items"));
            }
        });
    }

    private void refreshLoadedDataOnUIThread(final List<HashMap<String, Object>> items) {
        // Runs refreshLoadedData on the calling thread and prints any exception it throws instead
        // of passing it on.
        try {
            refreshLoadedData(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshLoadedData(List<HashMap<String, Object>> items) {
        showLoadingLayout(false);
        // For example, 12 items in section "Drinks" shows "12 Drinks". A null "items" throws here,
        // after the dismiss above, and the caller prints it.
        mItemsCountTextView.setText(items.size() + " " + mSectionName);

        try {
            // A new adapter is built for each load, replacing any earlier list.
            ItemsAdapter itemsAdapter = new ItemsAdapter(mActivity, items);
            mListview.setAdapter(itemsAdapter);
            itemsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //-------------------------------------------------------------------
}
