/*
 * Common base for the app's fragments hosted in MainActivity. It routes taps on the shared page
 * header to MainActivity navigation. On every resume it refreshes the header's title, user and
 * location labels and the cart count, then reports the top back-stack entry's name as a screen
 * view. Subclasses call handlePageHeaderClicks with their root view and setHeaderText during
 * setup; the stored title is applied on resume or refreshHeader, not at once. updateCartItems,
 * handleBackKey and the two status hooks do nothing here, for subclasses to override.
 */
package com.torvobex.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.data.AreaFormater;
import com.torvobex.managers.AnalyticsManager;
import com.torvobex.utils.TorvobexSettings;
import com.torvobex.views.PagesHeaderLayout;

public class BaseFragment extends Fragment
{
    /**
     * Set by a cast in onAttach, so a host activity of any other type fails with
     * ClassCastException.
     */
    protected MainActivity mActivity;
    private PagesHeaderLayout mHeaderLayout;
    private String mHeadeText;


    /**
     * Default false means the back key was not consumed by this fragment.
     */
    public boolean handleBackKey() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (MainActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both steps read current global state, so a page shows sign-in, area and cart changes
        // made elsewhere while it was hidden.
        updateCartItems();
        updateHeaderText();

        String fragmentName = getActiveFragmentName();

        // Nothing is tracked when the back stack is empty or its top entry has no name.
        if (fragmentName != null) {
            AnalyticsManager.instance().trackScreen(fragmentName);
        }
    }

    public void handleGPSStatusChanged(String provider, boolean bStatus) {
    }

    public void handleNetworkStateChanged(String provider, boolean bStatus) {
    }

    /**
     * The header is found and stored here; without this call mHeaderLayout stays null and
     * updateHeaderText does nothing.
     */
    protected void handlePageHeaderClicks(View parentView) {
        mHeaderLayout = (PagesHeaderLayout)parentView.findViewById(R.id.pagesHeaderLayout);

        if (mHeaderLayout != null) {
            mHeaderLayout.addListener(new PagesHeaderLayout.onPageHeaderListener() {
                @Override
                public void menuIconClicked() {
                    mActivity.toggleDrawer();
                }
                @Override
                public void cartIconClicked() {
                    mActivity.showCartPage();
                }
                @Override
                public void searchTextClicked(String searchString) {
                    mActivity.showSearchFragment(searchString);
                }
                @Override
                public void locationIconClicked() {
                    mActivity.showSelectAreaFragment();
                }
                @Override
                public void locationTextClicked() {
                    mActivity.showSelectAreaFragment();
                }
                @Override
                public void usernameClicked() {
                    // A non-empty access token counts as signed in, so a tap opens the profile,
                    // otherwise the default sign-in page.
                    if (TorvobexSettings.getAccessToken().length() > 0) {
                        mActivity.showProfile();
                    }
                    else {
                        mActivity.showSignin(SigninFragment.SHOW_DEFAULT);
                    }
                }
            });
        }
    }

    protected void setHeaderText(String text) {
        mHeadeText = text;
    }

    /**
     * Labels: the first name when signed in, else the sign-in string; the area name when
     * MainApp.mCurrentArea is set, else the no-location string. Exceptions, such as getString on a
     * detached fragment, are caught here.
     */
    private void updateHeaderText() {
        try {
            if (mHeaderLayout != null) {
                mHeaderLayout.setHeaderText(mHeadeText);

                String username = getString(R.string.signInString);

                if (TorvobexSettings.getAccessToken().length() > 0) {
                    username = TorvobexSettings.getFirstName();
                }

                mHeaderLayout.setUsernameLabel(username);

                String locationLabel = getString(R.string.noLocationSetString);

                if (MainApp.mCurrentArea != null) {
                    locationLabel = AreaFormater.name(MainApp.mCurrentArea);
                }

                mHeaderLayout.setLocationLabel(locationLabel);
            }
        }catch(Exception e) {
        }
    }

    /**
     * Empty hook called from onResume and refreshHeader; subclasses showing a cart count override
     * it.
     */
    public void updateCartItems() {
    }

    /**
     * Looks up the header afresh in the given view instead of using mHeaderLayout; a null view or
     * a missing header does nothing.
     */
    protected void updateCartBadge(View parentView, int badgeCount) {
        if (parentView != null) {
            PagesHeaderLayout hLayout = (PagesHeaderLayout)parentView.findViewById(R.id.pagesHeaderLayout);

            if (hLayout != null) {
                hLayout.setCartItems(badgeCount);
            }
        }
    }

    /**
     * Re-applies the cart count and header labels outside onResume, in the same order.
     */
    public void refreshHeader() {
        updateCartItems();
        updateHeaderText();
    }

    /**
     * Depends on mActivity, so it is valid only after onAttach; it returns null for an empty back
     * stack.
     */
    public String getActiveFragmentName() {
        String name = null;

        if (mActivity.getSupportFragmentManager().getBackStackEntryCount() != 0)
        {
            name = mActivity.getSupportFragmentManager().getBackStackEntryAt(mActivity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        }

        return name;
    }
}
