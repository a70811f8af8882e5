/*
 * Robolectric tests of the single-restaurant screen. Each test starts its own MainActivity and
 * opens a restaurant through the shared Screens helpers. It then checks the header labels, the
 * rows the menu adapter builds, the like and dislike counts the test server keeps, and the refusal
 * to open an item of a closed restaurant. The text and shows helpers read views off the running
 * activity, so they only work once openRestaurant has put the screen up.
 */
package com.torvobex.fragments;

import static com.torvobex.Screens.find;
import static com.torvobex.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.torvobex.AppRunner;
import com.torvobex.R;
import com.torvobex.Screens;
import com.torvobex.activity.MainActivity;
import com.torvobex.managers.ConfigManager;
import com.torvobex.utils.TorvobexSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RestaurantFragmentTest {
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		mMain = AppRunner.startMain();
	}

	private String text(int id) {
		return ((TextView) find(mMain, id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts, so a mark that is INVISIBLE and one that is GONE both read as false.
	 */
	private static boolean shows(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void showsTheHeaderAndTheMenuWithItsOfferAndVoucherMarks() {
		ExpandableListView menu = Screens.openRestaurant(mMain, 21, 1);
		assertEquals("Napoli Pizza", text(R.id.restaurantName));
		assertEquals("70.0 EGP", text(R.id.minCharge));
		assertEquals("50 min", text(R.id.restDeliveryTime));
		assertEquals("12:00 PM - 12:00 AM", text(R.id.workingHours));
		// The check compares against INVISIBLE exactly, so a GONE layout would also fail it.
		assertEquals(View.INVISIBLE, find(mMain, R.id.payOnLineLayout).getVisibility());

		ExpandableListAdapter adapter = menu.getExpandableListAdapter();
		// The row is built straight from the adapter with no view to reuse, so the check does not
		// depend on which rows the list has laid out.
		View pizza = adapter.getGroupView(0, true, null, menu);
		assertEquals("Pizza", ((TextView) pizza.findViewById(R.id.categoryName)).getText().toString());
		assertEquals(true, shows(pizza, R.id.offerImageview));
		View margherita = adapter.getChildView(0, 0, false, null, menu);
		View familyDeal = adapter.getChildView(0, 1, true, null, menu);
		assertEquals("80.0", ((TextView) margherita.findViewById(R.id.price)).getText().toString());
		assertEquals(true, shows(margherita, R.id.offerImageview));
		assertEquals(false, shows(margherita, R.id.wafarhaImageview));
		assertEquals(false, shows(familyDeal, R.id.offerImageview));
		assertEquals(true, shows(familyDeal, R.id.wafarhaImageview));
	}

	@Test
	public void opensWithAnEmptyImageBase() throws Exception {
		// mImagePath is looked up among ConfigManager's declared fields, and setAccessible lets
		// the test write it even if it is not public. It is set on the shared instance before the
		// screen opens.
		Field base = ConfigManager.class.getDeclaredField("mImagePath");
		base.setAccessible(true);
		base.set(ConfigManager.instance(), ""); // as images_host "/" gives
		ExpandableListView menu = Screens.openRestaurant(mMain, 21, 1);
		assertEquals("Napoli Pizza", text(R.id.restaurantName));
		assertEquals(1, menu.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void likeAndDislikeShowTheCountsTheServerKeeps() {
		// A server-issued token for sara is stored before the screen opens, so both clicks below
		// are made as one user.
		TorvobexSettings.setAccessToken(AppRunner.SERVER.tokenFor("sara"));
		Screens.openRestaurant(mMain, 21, 2);
		// The starting counts are read rather than assumed. With 5 likes and 3 dislikes, the test
		// waits for dislikes to read 4, then for likes to read 6 while dislikes is back at 3.
		int likes = Integer.parseInt(text(R.id.restItemLikes)), dislikes = Integer.parseInt(text(R.id.restItemDislikes));
		find(mMain, R.id.restItemDislikes).performClick();
		waitFor(() -> text(R.id.restItemDislikes).equals("" + (dislikes + 1)));
		// A like from the same user takes the dislike back.
		find(mMain, R.id.restItemLikes).performClick();
		waitFor(() -> text(R.id.restItemLikes).equals("" + (likes + 1)));
		assertEquals("" + dislikes, text(R.id.restItemDislikes));
	}

	@Test
	public void aClosedRestaurantRefusesToOpenAnItem() {
		ExpandableListView menu = Screens.openRestaurant(mMain, 24, 0);
		assertEquals("Sweet Spot", text(R.id.restaurantName));
		Screens.openItem(mMain, menu, 0, 0);
		assertEquals("This restaurant is currently closed", ShadowToast.getTextOfLatestToast());
		// The view animator still shows its first child, so no item page was turned to after the
		// toast.
		assertEquals(0, ((ViewAnimator) find(mMain, R.id.viewAnimator)).getDisplayedChild());
	}
}
