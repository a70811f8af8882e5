/*
 * Builds the drawer and shows Home on first creation, unless the config is missing, in which case
 * it hands over to SplashActivity and stops. Each screen is a fragment that showFragment swaps
 * into fragmentContainer and pushes on the back stack under a name. showHome, popFragment and
 * onBackPressed walk that stack. Drawer clicks map NAV_ ids to the show methods. Network, GPS,
 * sign-in and area changes are passed on to the fragment currently in the container. The static
 * trackOrder and cancelTrackOrder methods set and clear a repeating alarm.
 */
package com.torvobex.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.adapters.NavigationAdapter;
import com.torvobex.constants.AppConstants;
import com.torvobex.data.AreaFormater;
import com.torvobex.data.NavigationItem;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.fragments.AreaFragment;
import com.torvobex.fragments.BaseFragment;
import com.torvobex.fragments.CartFragment;
import com.torvobex.fragments.FavoritesFragment;
import com.torvobex.fragments.ForgotPasswordFragment;
import com.torvobex.fragments.HistoryFragment;
import com.torvobex.fragments.HomeFragment;
import com.torvobex.fragments.HomePageRestaurantsFragment;
import com.torvobex.fragments.LastOrderFragment;
import com.torvobex.fragments.NearByFragment;
import com.torvobex.fragments.OffersFragment;
import com.torvobex.fragments.ProfileFragment;
import com.torvobex.fragments.RestaurantFragment;
import com.torvobex.fragments.RestaurantsFragment;
import com.torvobex.fragments.SearchFragment;
import com.torvobex.fragments.SectionsFragment;
import com.torvobex.fragments.SelectAreaFragment;
import com.torvobex.fragments.SigninFragment;
import com.torvobex.fragments.SigninNoSocialFragment;
import com.torvobex.managers.AnalyticsManager;
import com.torvobex.managers.ConfigManager;
import com.torvobex.managers.FeedLoaderManager;
import com.torvobex.receivers.OrderTrackerAlarmReceiver;
import com.torvobex.data.SectionFormater;
import com.torvobex.utils.TorvobexSettings;
import com.torvobex.utils.UpdateChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts every screen of the app as a fragment, with the navigation drawer and the footer.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Intent extra read by handleIntent: a value of 1 opens the last order, and any other value or
	 * a missing extra (read as 0) is ignored.
	 */
	public static final String DISPLAY_LAST_ORDER = "disp_last_order";
	/**
	 * 60 000 ms is one minute, used both as the first delay and as the repeat period.
	 */
	private static final long TRACK_ORDER_INTERVAL = 60 * 1000;

	/**
	 * Drawer item ids switched on in navItemClicked; the drawer order comes from initDrawer, not
	 * from these numbers, so NAV_AREA_MAP (13) shows fifth.
	 */
	private static final int NAV_HOME = 1;
	private static final int NAV_PROMOTED = 2;
	private static final int NAV_RESTAURANTS = 3;
	private static final int NAV_NEAR_BY = 4;
	private static final int NAV_OFFERS = 5;
	private static final int NAV_FAVORITES = 6;
	private static final int NAV_CART = 7;
	private static final int NAV_LAST_ORDER = 8;
	private static final int NAV_HISTORY = 9;
	private static final int NAV_PROFILE = 10;
	private static final int NAV_LOCATION = 11;
	private static final int NAV_SIGNIN = 12;
	private static final int NAV_AREA_MAP = 13;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Kept so updateSigninMenu can rename this one item in place between sign in and sign out.
	 */
	private NavigationItem mSigninItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MainApp.mAppConstants == null) {
			// Started without Splash (from the order notification, in a new process): Splash loads
			// the config first and hands the extras back.
			startActivity(new Intent(this, SplashActivity.class).putExtras(getIntent()));
			// Returning here keeps the code below from running: loadAreaList would dereference the
			// null mAppConstants.
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		// Lets other code reach this activity through MainApp.mainActivity(); onDestroy clears it
		// again.
		MainApp.setMainActivity(this);

		ConfigManager.instance().loadConfig();
		loadAreaList();
		checkForUpdates();
		initDrawer();

		// On recreation the FragmentManager restores the saved back stack, so Home is pushed and
		// the intent read only on first creation; later intents arrive through onNewIntent.
		if (savedInstanceState == null) {
			showHome();
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsManager.instance().trackApplicationForeground();
	}

	@Override
	protected void onPause() {
		AnalyticsManager.instance().trackApplicationBackground();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points here, so a newer MainActivity that has
		// already registered itself is not unset when an older one is destroyed.
		if (MainApp.mainActivity() == this)
			MainApp.setMainActivity(null);
		super.onDestroy();
	}

	private void handleIntent(Intent intent) {
		if (intent != null && intent.getIntExtra(DISPLAY_LAST_ORDER, 0) == 1)
			showLastOrder();
	}

	private void loadAreaList() {
		// Only a successful array feed replaces MainApp.areaList; errors and JSON-object replies
		// leave it as it was.
		FeedLoaderManager.getInstance().loadFeed(MainApp.mAppConstants.areasURL(AppConstants.CITY_CODE), false, new FeedLoaderManager.FeedLoaderListener() {
			@Override
			public void feedLoaded(String feedURL, List<HashMap<String, Object>> arrayData) {
				MainApp.areaList = arrayData;
			}

			@Override
			public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData) {
			}

			@Override
			public void feedLoadError(String feedURL, int errorCode, String errorText) {
			}
		});
	}

	/**
	 * Tells the user of a newer build; a forced one can only be taken to the store, and the app
	 * closes, so it can't be used until updated.
	 */
	private void checkForUpdates() {
		UpdateChecker.sharedInstance().checkForUpdates(new UpdateChecker.UpdateCheckerListener() {
			@Override
			public void newVersion(String version, final boolean forced, String description) {
				// The message is the new-version line, a newline, then the description; a forced
				// update gets no cancel button.
				new MessageDialog(MainActivity.this).displayMessage(getString(R.string.newVersionString, version) + "\n" + description,
						getString(R.string.updateString), forced ? null : getString(R.string.cancelString), forced, new MessageDialog.DialogListener() {
					@Override
					public boolean dialogResponse(int action, DialogInterface dialog) {
						if (action == MessageDialog.POSITIVE_PRESSED)
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						// Any response to a forced update closes the activity, whether or not the
						// store was opened.
						if (forced)
							finish();
						return true;
					}
				});
			}
		});
	}

	private void initDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		mDrawerList = (ListView) findViewById(R.id.drawerList);

		// The order of adds is the order shown in the drawer.
		List<NavigationItem> items = new ArrayList<NavigationItem>();
		items.add(navItem(NAV_HOME, R.string.sectionsString));
		items.add(navItem(NAV_PROMOTED, R.string.kazaorderpromotedrestaurantsString));
		items.add(navItem(NAV_RESTAURANTS, R.string.restaurantsString));
		items.add(navItem(NAV_NEAR_BY, R.string.nearByString));
		items.add(navItem(NAV_AREA_MAP, R.string.areaMapString));
		items.add(navItem(NAV_OFFERS, R.string.offersString));
		items.add(navItem(NAV_FAVORITES, R.string.favoritiesString));
		items.add(navItem(NAV_CART, R.string.cartString));
		items.add(navItem(NAV_LAST_ORDER, R.string.lastOrderString));
		items.add(navItem(NAV_HISTORY, R.string.historyString));
		// The separator has id 0, which falls to the default branch of navItemClicked, so tapping
		// it does nothing.
		items.add(new NavigationItem(0, null, 0, NavigationItem.eNavItemType.eNav_SEPARATOR));
		items.add(navItem(NAV_PROFILE, R.string.profileString));
		items.add(navItem(NAV_LOCATION, R.string.changeLocationString));
		mSigninItem = navItem(NAV_SIGNIN, R.string.signInString);
		items.add(mSigninItem);

		mDrawerList.setAdapter(new NavigationAdapter(this, items));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes the drawer first, so the new screen is not covered when it appears.
				mDrawerLayout.closeDrawer(mDrawerList);
				navItemClicked((NavigationItem) parent.getItemAtPosition(position));
			}
		});
		// Must run after the adapter is set, because updateSigninMenu casts and refreshes that
		// adapter.
		updateSigninMenu();
	}

	private NavigationItem navItem(int id, int nameID) {
		return new NavigationItem(id, getString(nameID), 0, NavigationItem.eNavItemType.eNav_ITEM);
	}

	private void navItemClicked(NavigationItem item) {
		switch (item.itemID) {
		case NAV_HOME: showHome(); break;
		case NAV_PROMOTED: showFragment(new HomePageRestaurantsFragment(), "PromotedRestaurants"); break;
		case NAV_RESTAURANTS: showFragment(new RestaurantsFragment(), "Restaurants"); break;
		case NAV_NEAR_BY: showFragment(new NearByFragment(), "NearBy"); break;
		case NAV_AREA_MAP: showFragment(new AreaFragment(), "AreaMap"); break;
		case NAV_OFFERS: showFragment(new OffersFragment(), "Offers"); break;
		case NAV_FAVORITES: showFragment(new FavoritesFragment(), "Favorites"); break;
		case NAV_CART: showCartPage(); break;
		case NAV_LAST_ORDER: showLastOrder(); break;
		case NAV_HISTORY: showFragment(new HistoryFragment(), "History"); break;
		case NAV_PROFILE: showProfile(); break;
		case NAV_LOCATION: showSelectAreaFragment(); break;
		case NAV_SIGNIN: showSignin(SigninFragment.SHOW_DEFAULT); break;
		default: break;
		}
	}

	private void showFragment(Fragment fragment, String name) {
		FragmentManager fm = getSupportFragmentManager();
		// After the manager is destroyed a transaction can't run, so the request is dropped
		// silently.
		if (fm.isDestroyed())
			return;
		// Every screen becomes its own back stack entry under the given name.
		// commitAllowingStateLoss still commits after the state is saved, but such a change can be
		// lost if the activity is recreated.
		fm.beginTransaction().replace(R.id.fragmentContainer, fragment).addToBackStack(name).commitAllowingStateLoss();
	}

	private BaseFragment currentFragment() {
		// Every fragment put in the container has to extend BaseFragment, or this cast throws.
		return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	public void toggleDrawer() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList))
			mDrawerLayout.closeDrawer(mDrawerList);
		else
			mDrawerLayout.openDrawer(mDrawerList);
	}

	public void showHome() {
		FragmentManager fm = getSupportFragmentManager();
		// A null name with INCLUSIVE pops every entry, so Home ends up alone: Home, Restaurants,
		// Restaurant becomes just Home. Once the state is saved the pop is skipped and Home is
		// stacked on top.
		if (!fm.isStateSaved())
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showFragment(new HomeFragment(), "Home");
	}

	public void showCartPage() {
		showFragment(new CartFragment(), "Cart");
	}

	public void showSearchFragment(String searchString) {
		Bundle bundle = new Bundle();
		bundle.putString(SearchFragment.SEARCH_STRING, searchString);
		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(bundle);
		showFragment(fragment, "Search");
	}

	public void showSelectAreaFragment() {
		showFragment(new SelectAreaFragment(), "SelectArea");
	}

	public void showProfile() {
		showFragment(new ProfileFragment(), "Profile");
	}

	/**
	 * -1 lets the sign-in screen choose its own first page; any other value names the page.
	 */
	public void showSignin(int screen) {
		Fragment fragment = MainApp.socialSignin ? new SigninFragment() : new SigninNoSocialFragment();
		// The default screen gets no arguments at all, so the fragment sees no SIGNIN_SCREEN key.
		if (screen != SigninFragment.SHOW_DEFAULT) {
			Bundle bundle = new Bundle();
			bundle.putInt(SigninFragment.SIGNIN_SCREEN, screen);
			fragment.setArguments(bundle);
		}
		showFragment(fragment, "Signin");
	}

	public void showLastOrder() {
		showFragment(new LastOrderFragment(), "LastOrder");
	}

	public void showRestaurant(HashMap<String, Object> restItem) {
		RestaurantFragment fragment = new RestaurantFragment();
		// The restaurant map goes in through a setter, not through the arguments bundle.
		fragment.setRestaurant(restItem);
		showFragment(fragment, "Restaurant");
	}

	public void showSection(HashMap<String, Object> section) {
		Bundle bundle = new Bundle();
		bundle.putInt(SectionsFragment.SECTION_ID, SectionFormater.id(section));
		bundle.putString(SectionsFragment.SECTION_NAME, SectionFormater.name(section));
		bundle.putString(SectionsFragment.SECTION_IMAGE, SectionFormater.imageURL(section));
		SectionsFragment fragment = new SectionsFragment();
		fragment.setArguments(bundle);
		showFragment(fragment, "Sections");
	}

	public void updateSigninMenu() {
		// A stored access token that isn't empty means signed in, so the item reads sign out; an
		// empty token reads sign in. The adapter is then told to redraw and the current fragment's
		// header refreshed.
		mSigninItem.itemName = getString(TorvobexSettings.getAccessToken().length() > 0 ? R.string.signOutString : R.string.signInString);
		((NavigationAdapter) mDrawerList.getAdapter()).notifyDataSetChanged();
		BaseFragment fragment = currentFragment();
		if (fragment != null)
			fragment.refreshHeader();
	}

	public void showForgotPassword() {
		showFragment(new ForgotPasswordFragment(), "forgotPassword");
	}

	/**
	 * Registration is the profile form opened for it.
	 */
	public void showRegisterationFragment() {
		Bundle bundle = new Bundle();
		bundle.putBoolean(ProfileFragment.REGISTER, true);
		ProfileFragment fragment = new ProfileFragment();
		fragment.setArguments(bundle);
		showFragment(fragment, "Register");
	}

	public void popFragment(String backStackName) {
		FragmentManager fm = getSupportFragmentManager();
		if (!fm.isStateSaved())
			fm.popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void areaSelectedByUser(HashMap<String, Object> area) {
		MainApp.mCurrentArea = area;
		// The city comes from the chosen area; the subarea resets to 0 and the restaurants are
		// flagged to reload, then the visible header is refreshed.
		MainApp.mCurrentCity = AreaFormater.city(area);
		MainApp.mSubareaID = 0;
		MainApp.bReloadRestaurants = true;
		BaseFragment fragment = currentFragment();
		if (fragment != null)
			fragment.refreshHeader();
	}

	public void gpsProviderStatusChanged(String provider, boolean enabled) {
		BaseFragment fragment = currentFragment();
		if (fragment != null)
			fragment.handleGPSStatusChanged(provider, enabled);
	}

	@Override
	public void networkStateStatusChanged(String network, boolean connected) {
		// Super runs first: on a lost connection it finishes this activity and opens
		// NoConnectivityActivity, and the current fragment is still told of the change.
		super.networkStateStatusChanged(network, connected);
		BaseFragment fragment = currentFragment();
		if (fragment != null)
			fragment.handleNetworkStateChanged(network, connected);
	}

	@Override
	public void onBackPressed() {
		// Back goes in order: close an open drawer, let the fragment consume it, pop the stack,
		// else finish.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
			return;
		}
		BaseFragment fragment = currentFragment();
		if (fragment != null && fragment.handleBackKey())
			return;
		// With one entry left the activity finishes instead of popping: for Home alone it
		// finishes, and for Home then Cart it pops back to Home.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1)
			getSupportFragmentManager().popBackStack();
		else
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a fragment added under exactly this tag gets the forwarded result.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("SocialIntegrationMain.SOCIAL_NETWORK_TAG");
		if (fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks OrderTrackerAlarmReceiver to follow the order every minute; a new call replaces the
	 * earlier alarm.
	 */
	public static void trackOrder(int orderID, String restName, double grandTotal) {
		// Uses the application context, so the alarm can be set without a running activity.
		Context context = MainApp.appContext();
		Intent intent = new Intent(context, OrderTrackerAlarmReceiver.class);
		intent.putExtra(OrderTrackerAlarmReceiver.ORDER_ID, orderID);
		intent.putExtra(OrderTrackerAlarmReceiver.ORDER_REST_NAME, restName);
		intent.putExtra(OrderTrackerAlarmReceiver.ORDER_GRAND_TOTAL, grandTotal);
		// Request code 0 with the same component matches any earlier pending intent, and
		// FLAG_UPDATE_CURRENT swaps in the new order's extras, so one alarm follows the latest
		// order.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + TRACK_ORDER_INTERVAL, TRACK_ORDER_INTERVAL, pending);
	}

	public static void cancelTrackOrder() {
		Context context = MainApp.appContext();
		Intent intent = new Intent(context, OrderTrackerAlarmReceiver.class);
		// Intent matching ignores extras, so this bare intent finds the pending intent trackOrder
		// made, and cancelling it stops the repeating alarm.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
	}
}
