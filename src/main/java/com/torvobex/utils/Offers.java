/*
 * Keeps one shared list of discount offers fetched from the server and answers questions about it.
 * Creating the instance posts a request with rest and branch id 0. The callback stores the
 * response's "data" list only when "status" is "success", so until then every query sees a null
 * list and returns false, 0 or null. Queries scan the offers in order and match on the offer's
 * restaurant id plus its menu item id or category id. getItemOffer also writes the discounted
 * price into the item map it is given.
 */
package com.torvobex.utils;

import android.util.Log;

import com.torvobex.MainApp;
import com.torvobex.data.BaseFormater;
import com.torvobex.data.ItemsFormater;
import com.torvobex.managers.FeedLoaderManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Offers {
	
	/**
	 * Keys read from each offer map. OFFER_REST_ID also names the restaurant field of the request.
	 */
	private static final String OFFER_REST_ID = "rest_id";
	private static final String OFFER_ON_MENU_ITEM_ID = "offer_on_menuitem_id";
	private static final String OFFER_ON_CATEGORY_ID = "offer_on_category_id";
	private static final String OFFER_ON_QUANTITY = "offer_on_quantity";
	private static final String OFFER_ON_SUBTOTAL = "offer_on_subtotal";
	private static final String OFFER_DISCOUNT = "discount";
	private static final String OFFER_FREE_MENU_ITEM_ID = "free_menuitem_id";
	private static final String OFFER_FREE_CATEGORY_ID = "free_category_id";
	private static final String OFFER_FREE_QUANTITY = "free_quantity";
	
    private static volatile Offers __instance;
    /**
     * Builds the instance on first call, and with it starts the one offers request the constructor
     * makes.
     */
    public static Offers sharedInstance() {
    	if (__instance == null) {
    		__instance = new Offers();
    	}
    	return __instance;
    }
    
	/**
	 * Day of the last load as produced by getCurrentDate, compared as text to decide whether to
	 * force a reload.
	 */
	private String lastUpdateDate;
	private List<HashMap<String, Object>> mOffersList;
    private Offers() {
    	loadOffersForRestBranch(0, 0);
    }
	    
	/**
	 * The first call stores today and sends a reload flag of false. A later call on another day
	 * sends true and stores the new day, so the loader is asked to refresh at most once per
	 * calendar day.
	 */
	private void loadOffersForRestBranch(Integer rest_id, Integer branch_id) {
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put(OFFER_REST_ID, rest_id.toString());
		postData.put("branch_id", branch_id.toString());
		postData.put("queue", "7000");

		if (lastUpdateDate == null) {
			// LUD is not set. Set it to today's date.
			lastUpdateDate = getCurrentDate();
		}
		boolean bReload = false;
		if (!lastUpdateDate.equals(getCurrentDate())) {
			// One day has passed. Reload the results.
			bReload = true;
			lastUpdateDate = getCurrentDate();
		}

		// The loader reports back through this listener. Only JSONFeedLoaded changes state, by
		// replacing mOffersList, and a load error is just logged.
		FeedLoaderManager.getInstance().loadJSONFeedPOST(MainApp.mAppConstants.offersListURL(), bReload, postData, null, new FeedLoaderManager.FeedLoaderListener() {
			@Override
			public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData) {
				String strStatus = (String) jsonData.get("status");
				if (strStatus.equals("success")) {
					try {
						mOffersList = (List<HashMap<String, Object>>) jsonData.get("data");
					} catch (Exception e) {
						
					}
				}
			}

			@Override
			public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList) {
				
			}
			
			@Override
			public void feedLoadError(String feedURL, int errorCode, String error) {
				Log.d("Offers List", "Error loading offers");
			}
		});
	}

	/**
	 * Zero-pads day and month and shifts Calendar's zero-based month by one, so the fifth day of
	 * the third month gives "05-03-" followed by the four-digit year.
	 */
	private String getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		cal.setTime(date);
		String dStr = String.format("%02d-%02d-%04d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
		return dStr;
	}
	
	/**
	 * Returns the discount of the first offer for this restaurant whose item and category ids are
	 * both 0, skipping offers with no positive discount. Gives 0 when none match or the list is
	 * not loaded.
	 */
	public double restDiscount(Integer rest_id) {
		if (mOffersList != null) {
			for (HashMap<String, Object> offer : mOffersList) {
				Integer offerRestID = BaseFormater.readInteger(offer, OFFER_REST_ID);
				Integer offerMenuItemID = BaseFormater.readInteger(offer, OFFER_ON_MENU_ITEM_ID);
				Integer offerCategoryID = BaseFormater.readInteger(offer, OFFER_ON_CATEGORY_ID);
				if (offerRestID.equals(rest_id) && (offerMenuItemID==0) && (offerCategoryID==0)) {
					double discount = BaseFormater.readDouble(offer, OFFER_DISCOUNT);
					if(discount > 0){						
						return discount;
					}
				}
			}
		}
		return 0;
	}
    
	/**
	 * True when any offer for the restaurant has a positive discount, whatever item or category it
	 * targets.
	 */
	public boolean restHasOffers(Integer rest_id) {
		boolean hasOffers = false;
		if (mOffersList != null) {
			for (HashMap<String, Object> offer : mOffersList) {
				Integer offerRestID = BaseFormater.readInteger(offer, OFFER_REST_ID);
				if (offerRestID.equals(rest_id)) {
					double discount = BaseFormater.readDouble(offer, OFFER_DISCOUNT);
					if(discount > 0){
						hasOffers = true;
						break;
					}
				}
			}
		}
		return hasOffers;
	}

	/**
	 * An item match needs a positive discount, and a zero discount moves on to the next offer. A
	 * category match returns true without checking the discount. Each id must be above 0 to match,
	 * so an offer field holding 0 never matches. For example, item 0 in category 5 can only match
	 * through an offer whose category id is 5.
	 */
	public boolean itemHasOffer(Integer rest_id, Integer category_id, Integer item_id) {
		boolean bHasOffer = false;
		if (mOffersList != null) {
			for (HashMap<String, Object> offer : mOffersList) {
				Integer offerRestID = BaseFormater.readInteger(offer, OFFER_REST_ID);
				Integer offerMenuItemID = BaseFormater.readInteger(offer, OFFER_ON_MENU_ITEM_ID);
				Integer offerCategoryID = BaseFormater.readInteger(offer, OFFER_ON_CATEGORY_ID);
				
				if (offerRestID.equals(rest_id) && item_id > 0 && item_id.equals(offerMenuItemID)) {
					double discount = BaseFormater.readDouble(offer, OFFER_DISCOUNT);
					if(discount > 0){						
						bHasOffer = true;
					}else{
						continue;
					}
					break;
				}
				else if (offerRestID.equals(rest_id) && category_id > 0 && category_id.equals(offerCategoryID)) {
					bHasOffer = true;
					break;
				}
			}
		}
		return bHasOffer;
	}
	
	/**
	 * Checks each size's "menu_item_id". A category match already succeeds on the first size, but
	 * an item with no sizes gives false even when its category has an offer.
	 */
	public boolean itemAnySizeHasOffer(Integer rest_id, Integer category_id, HashMap<String, Object> item) {
		List<HashMap<String, Object>> sizes = ItemsFormater.sizes(item);
		for (HashMap<String, Object> map : sizes) {
			Integer itemID = BaseFormater.readInteger(map, "menu_item_id");
			if (itemHasOffer(rest_id, category_id, itemID)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stops at the first item for which any size has an offer. An empty list gives false.
	 */
	public boolean categoryHasOffer(Integer rest_id, Integer category_id, List<HashMap<String, Object>> itemsList) {
		for (HashMap<String, Object> item : itemsList) {
			if (itemAnySizeHasOffer(rest_id, category_id, item)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the item's category, item and restaurant ids, then applies the first matching offer
	 * with a positive discount. Unlike itemHasOffer, the item-id branch has no check for ids above
	 * 0, and the category branch also needs a positive discount. The map passed in is changed and
	 * returned, and null means no offer applied.
	 */
	public HashMap<String, Object> getItemOffer(HashMap<String, Object> item) {
		HashMap<String, Object> offerItem = null;
		if (mOffersList != null) {
			Integer categoryID = BaseFormater.readInteger(item, "menu_category_id");
			Integer menuItemID = BaseFormater.readInteger(item, "menu_item_id");
			Integer rest_id = BaseFormater.readInteger(item, "rest_id");
			for (HashMap<String, Object> offer : mOffersList) {
				Integer offerRestID = BaseFormater.readInteger(offer, OFFER_REST_ID);
				Integer offerMenuItemID = BaseFormater.readInteger(offer, OFFER_ON_MENU_ITEM_ID);
				Integer offerCategoryID = BaseFormater.readInteger(offer, OFFER_ON_CATEGORY_ID);
				if (offerRestID.equals(rest_id) && menuItemID.equals(offerMenuItemID)) {
					double discount = BaseFormater.readDouble(offer, OFFER_DISCOUNT);
					if(discount > 0){						
						double price = BaseFormater.readDouble(item, "menu_item_price");
						item.put("menu_item_price_before_discount", price);
						item.put("menu_item_discount", discount);
						// Keeps the old price, then stores the reduced one: a price of 20 with
						// discount 25 becomes (100 - 25) * 20 / 100 = 15.0. Since the price is
						// overwritten, calling again on the same map discounts the reduced price.
						item.put("menu_item_price", (100.0 - discount) * price / 100.0);
						item.put("item_offer_id", BaseFormater.readInteger(offer, "id"));
						offerItem = item;
					}else{
						continue;
					}
					break;
				}
				else if (offerRestID.equals(rest_id) && categoryID > 0 && categoryID.equals(offerCategoryID)) {
					double discount = BaseFormater.readDouble(offer, OFFER_DISCOUNT);
					if(discount > 0){						
						double price = BaseFormater.readDouble(item, "menu_item_price");
						item.put("menu_item_price_before_discount", price);
						item.put("menu_item_discount", discount);
						item.put("menu_item_price", (100.0 - discount) * price / 100.0);
						item.put("item_offer_id", BaseFormater.readInteger(offer, "id"));
						offerItem = item;
					}else{
						continue;
					}
					break;
				}
			}
		}
		return offerItem;
	}
	
}
