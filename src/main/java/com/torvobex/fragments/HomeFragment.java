/*
 * Builds the sections home screen. A vertical FlipViewController is inserted ahead of the sections
 * layout's other children. The section list from the sections URL is shown in it as tiles whose
 * size TilesCalculator derives from the flip view's size and the configured spacing. While the
 * shared MainApp.mCurrentArea is null and a location can be read, it first resolves the area from
 * the coordinates, stores it there and announces it in a toast. If the flip view has no size yet
 * when the sections arrive, a one-shot global layout listener rebuilds the tiles after layout.
 */
package com.torvobex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.aphidmobile.flip.FlipViewController;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.adapters.TilesFlipAdapter;
import com.torvobex.data.AreaFormater;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.managers.FeedLoaderManager;
import com.torvobex.managers.LocManager;
import com.torvobex.utils.Cart;
import com.torvobex.utils.TilesCalculator;

import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment
{
    private View mMainView;
    private ListView mSectionsListview;
    private FlipViewController mFlipView;

    private TilesCalculator mTilesCalc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Runs before inflation; its network callback can fire later and then refreshes the header
        // of the view built below.
        getCurrentLocation();

        mMainView = inflater.inflate(R.layout.fragment_home, null);
        ViewGroup sectionsLayout = (ViewGroup) mMainView.findViewById(R.id.sectionsLayout);
        mSectionsListview = (ListView) mMainView.findViewById(R.id.sectionsListview);

        // Built in code and inserted at index 0 with MATCH_PARENT params, so it sits before any
        // children already in sectionsLayout.
        mFlipView = new FlipViewController(getActivity(), FlipViewController.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        getResources();
        sectionsLayout.addView(mFlipView, 0, params);

        initFragment(mMainView);
        
        return mMainView;
    }

    @Override
    public void updateCartItems()
    {
        super.updateCartItems();

        int count = Cart.getInstance().getCartItemsCount();
        updateCartBadge(mMainView, count);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host activity that is not a MainActivity fails here with ClassCastException.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void initFragment(View view)
    {
        setHeaderText(getString(R.string.sectionsString));
        
        Resources res = getResources();
        // Only the spacing is set here; calculate runs later, once the flip view's size is known.
        mTilesCalc = new TilesCalculator(2, 1);
        mTilesCalc.spacing(res.getDimension(R.dimen.tilesVerticalSpacing),
                res.getDimension(R.dimen.tilesHorizontalSpacing));

        loadSections();
        setAddressOnThread();
        handlePageHeaderClicks(view);
    }

    public void setAddressOnThread()
    {
        // The address lookup runs on a new background thread, and setLocation is then called on
        // that same thread.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                String add = LocManager.instance().getAddressArea(mActivity);
                setLocation(add);
            }
        });
        thread.start();
    }

    @SuppressWarnings("unchecked")
	private void loadSections()
    {
        // Only JSONFeedLoaded acts, reading the "items" array. A failed load leaves the flip view
        // without an adapter and shows no message.
        FeedLoaderManager.getInstance().loadJSONFeed(MainApp.mAppConstants.sectionURL(), false, new FeedLoaderManager.FeedLoaderListener()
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
                List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>) jsonData.get("items");
                refreshLoadedDataOnUIThread(dataList);
            }
        });
    }

    private void getCurrentLocation()
    {
        // With an area already known, its name is reused instead of asking the server again.
        if (MainApp.mCurrentArea == null && LocManager.instance().canGetLocation())
        {
            final double lat = LocManager.instance().getLatitude();
            final double lng = LocManager.instance().getLongitude();

            //load current area
            FeedLoaderManager.getInstance().loadJSONFeed(MainApp.mAppConstants.areaFromPointURL(lat, lng), true,
                    new FeedLoaderManager.FeedLoaderListener()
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
                            // Checked again because another load may have set the shared area in
                            // the meantime; the first result to arrive is kept and later ones are
                            // dropped.
                            if (MainApp.mCurrentArea == null)
                            {
                                MainApp.mCurrentArea = jsonData;

                                displayUserCurrentArea();
                                refreshHeader();
                            }
                        }
                    });
        }
        else if (MainApp.mCurrentArea != null)
        {
            setLocation(AreaFormater.name(MainApp.mCurrentArea));
        }
    }

    private void displayUserCurrentArea()
    {
        String name = AreaFormater.name(MainApp.mCurrentArea);
        ToastMessage.displayMessage(mActivity, getString(R.string.userCurrentAreaString) + " " + name);
    }


    private void setLocation(String location)
    {
    }

    /**
     * Calls refreshLoadedData on the feed callback's thread; the empty catch drops any exception
     * from building the tiles.
     */
    private void refreshLoadedDataOnUIThread(final List<HashMap<String, Object>> dataList)
    {
        try
        {
            refreshLoadedData(dataList);
        }
        catch (Exception e)
        {
        }
    }

    private void refreshLoadedData(List<HashMap<String, Object>> dataList)
    {
        int width = mFlipView.getMeasuredWidth();
        int height = mFlipView.getMeasuredHeight();

        // Before the first layout pass the measured size is zero. A measure with spec 0
        // (UNSPECIFIED, size 0) is tried first. If that still gives zero, a layout listener is
        // registered, and this call still goes on to build an adapter from the zero size.
        if (width == 0 || height == 0)
        {
            //try calling a measure
            mFlipView.measure(0, 0);
            width = mFlipView.getMeasuredWidth();
            height = mFlipView.getMeasuredHeight();

            //still nothing? wait for a layout to be made then reload
            if (width == 0 || height == 0)
            {
                checkForLayoutChange(mFlipView);
            }
        }

        // The float tile sizes are truncated to int for the adapter.
        mTilesCalc.calculate(width, height);
        float tileWidth = mTilesCalc.tileWidth();
        float tileHeight = mTilesCalc.tileHeight();
        TilesFlipAdapter adapter = new TilesFlipAdapter(getActivity(), dataList, (int) tileWidth, (int) tileHeight,
                mFlipView);
        mFlipView.setAdapter(adapter);
    }

    private void checkForLayoutChange(final View view)
    {
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @SuppressLint("NewApi")
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout()
                    {

                        // Uses the laid-out width and height. If either is still zero no reload
                        // happens, but the listener is removed below all the same, so it fires
                        // only once.
                        int width = view.getWidth();
                        int height = view.getHeight();

                        if (width != 0 && height != 0)
                        {
                            // The list is read back from FeedLoaderManager for the sections URL
                            // rather than passed in, and refreshLoadedData then re-reads the
                            // measured size.
                            List<HashMap<String, Object>> dataList = FeedLoaderManager.getInstance()
                                    .feedDataForFeedUrl(MainApp.mAppConstants.sectionURL());
                            refreshLoadedData(dataList);
                        }

                        // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older
                        // systems only have the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        else
                        {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    public void refreshPages()
    {
        // Null until onCreateView has run, so an earlier call does nothing.
        if (mFlipView != null)
            mFlipView.refreshAllPages();
    }
}
