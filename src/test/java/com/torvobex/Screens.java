package com.torvobex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.torvobex.activity.MainActivity;
import com.torvobex.data.NavigationItem;
import com.torvobex.data.RestaurantsFormater;
import com.torvobex.fragments.RestaurantFragment;
import com.torvobex.fragments.RestaurantsFragment;
import com.torvobex.views.MenuItemView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the screen MainActivity shows, its views, and taps on its lists, each followed by
 * running the main looper until the app has acted.
 */
public final class Screens {
	private Screens() {
	}

	public static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	public static <T extends View> T find(MainActivity main, int id) {
		return shown(main).getView().findViewById(id);
	}

	public static void waitFor(BooleanSupplier condition) {
		assertTrue(AppRunner.idleUntil(condition, 10000));
	}

	/** Taps the drawer entry with the given name. */
	public static void drawer(MainActivity main, int nameID) {
		ListView list = (ListView) main.findViewById(R.id.drawerList);
		int i = 0;
		while (!main.getString(nameID).equals(((NavigationItem) list.getItemAtPosition(i)).itemName))
			i++;
		tap(list, i);
	}

	/** The newest showing dialog with this message, once it shows. */
	public static AlertDialog dialog(String message) {
		AlertDialog[] found = new AlertDialog[1];
		AppRunner.idleUntil(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing() && dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
					found[0] = (AlertDialog) dialog;
			return found[0] != null;
		}, 5000);
		assertNotNull(message, found[0]);
		return found[0];
	}

	/** Opens a drawer entry (by name) and waits for its screen. */
	public static <T extends Fragment> T openFromDrawer(MainActivity main, int nameID, Class<T> screen) {
		drawer(main, nameID);
		waitFor(() -> screen.isInstance(shown(main)));
		return screen.cast(shown(main));
	}

	public static void tap(AdapterView<?> list, int position) {
		list.performItemClick(null, position, 0);
		AppRunner.idleUntil(() -> false, 100);
	}

	/** Opens the restaurant at the given row of the area's restaurant list and waits for its menu. */
	public static ExpandableListView openRestaurant(MainActivity main, int areaID, int row) {
		main.areaSelectedByUser(MainApp.areaFromAreaID(areaID));
		openFromDrawer(main, R.string.restaurantsString, RestaurantsFragment.class);
		ListView list = find(main, R.id.itemsListview);
		restaurants(list);
		tap(list, row);
		waitFor(() -> shown(main) instanceof RestaurantFragment);
		ExpandableListView menu = find(main, R.id.itemsListview);
		waitFor(() -> menu.getExpandableListAdapter() != null);
		return menu;
	}

	/** Opens an item of the menu on the details page. */
	public static MenuItemView openItem(MainActivity main, ExpandableListView menu, int group, int child) {
		menu.expandGroup(group);
		tap(menu, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
		return find(main, R.id.menuItemView);
	}

	/** The restaurant names a list shows, once it has some. */
	@SuppressWarnings("unchecked")
	public static List<String> restaurants(ListView list) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(RestaurantsFormater.name((HashMap<String, Object>) adapter.getItem(i)));
		return names;
	}
}
