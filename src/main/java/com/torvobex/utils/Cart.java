/*
 * Keeps one shared shopping cart that groups item maps by restaurant ID, plus one free-text
 * comment per restaurant, and writes both collections to two files in external storage after most
 * changes. Items and addons are HashMaps keyed by the string constants below. Adding an item gives
 * it an entry ID that is unique across the cart, and adding an addon gives it an entry ID that is
 * unique within its item. getOrders turns the stored items into per-restaurant order maps,
 * computing subtotal, discount, delivery charge and tax from restaurant data the caller supplies.
 * The constructor, reached through getInstance, loads the saved files, and loading accepts only a
 * fixed list of classes.
 */
package com.torvobex.utils;

import android.os.Environment;
import android.util.SparseArray;

import com.torvobex.data.BaseFormater;
import com.torvobex.data.OrderFormater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Cart {
	public static final String REST_ID = "rest_id";
	public static final String REST_NAME_EN = "rest_name_en";
	public static final String REST_NAME_AR = "rest_name_ar";
	public static final String REST_LOGO = "rest_logo";
	public static final String VIRTUAL_ITEM_ID = "virtual_item_id";
	public static final String VIRTUAL_ITEM_NAME_EN = "name_en";
	public static final String VIRTUAL_ITEM_NAME_AR = "name_ar";
	public static final String VIRTUAL_DESCRIPTION_EN = "description_en";
	public static final String VIRTUAL_DESCRIPTION_AR = "description_ar";
	
	public static final String MENU_CATEGORY_ID  = "menu_category_id";
	public static final String MENU_ITEM_ID = "menu_item_id";
	public static final String MENU_ITEM_DISCOUNT = "menu_item_discount";
	public static final String MENU_ITEM_PRICE = "menu_item_price";
	public static final String MENU_ITEM_PRICE_BEFORE_DISCOUNT = "menu_item_price_before_discount";
	public static final String MENU_ITEM_COMMENT = "comment";
	public static final String CAN_DELIVER = "can_deliver";
	public static final String DELIVERY_CHARGE = "delivery_charge";
	public static final String SUBTOTAL = "subtotal";
	public static final String DISCOUNT = "discount";
	public static final String DISCOUNT_VALUE = "discount_value";
	public static final String SALES_TAX= "sales_tax";
	public static final String GRAND_TOTAL = "grand_total";
	public static final String ADDONS = "addons";
	public static final String QUANTITY = "quantity";
	public static final String ENTRY_ID = "entry_id";
	public static final String COMMENTS = "comments";
	public static final String DELIVERY_DURATION = "delivery_duration";
	public static final String ITEM_OFFER_ID = "item_offer_id";
	
	public static final String ITEM_LOGO = "logo";
	
	public static final String ADDON_ENTRY_ID = "addon_entry_id";
	public static final String ADDON_COUNT = "count";
	public static final String ADDON_PRICE = "price";
	public static final String ADDON_WEIGHT = "addon_weight";
	public static final String ADDON_ID = "id";
	public static final String ADDON_CAT_ID = "cat_id";
	public static final String ADDON_CAT_TYPE = "cat_type";
	public static final String ADDON_CAT_NAME_EN = "cat_name_en";
	public static final String ADDON_CAT_NAME_AR = "cat_name_ar";
	public static final String ADDON_CAT_TOTAL = "cat_total";
	public static final String ADDON_CAN_BE_FREE = "can_be_free";
	public static final String ADDON_NAME_EN = "name_en";
	public static final String ADDON_NAME_AR = "name_ar";
	
	public static final String SIZE_NAME_EN = "size_name_en";
	public static final String SIZE_NAME_AR = "size_name_ar";
	public static final String WAFFARHA_CODE = "waffarha_code";
	
	/**
	 * Next item entry ID. createIDForItem first raises it past every ID already stored, and clear
	 * resets it to 1.
	 */
	private int mEntryID = 1;
	
	/**
	 * Restaurant ID to that restaurant's item maps. getCart hands out this live object, so edits
	 * made through it reach the files only at the next saveCart.
	 */
	private SerializeSparseArray<List<HashMap<String, Object>>> mCartList = new SerializeSparseArray<List<HashMap<String, Object>>>();
	/**
	 * Restaurant ID to the order comment, persisted in its own file apart from the items.
	 */
	private SerializeSparseArray<String> mCommentsList = new SerializeSparseArray<String>();
	
	private static volatile Cart __instance = null;
	
	private Cart() {
		// private constructor that loads cart
		loadCart();
	}
	
	/**
	 * Builds the cart lazily on the first call, and that first call also reads both files from
	 * storage.
	 */
	public static Cart getInstance() {
		if (__instance == null) {
			__instance = new Cart();
		}
		return __instance;
	}
	
	public SparseArray<List<HashMap<String, Object>>> getCart() {
		return mCartList;
	}
	
	public SparseArray<String> getComments() {
		return mCommentsList;
	}
	
	/**
	 * Walks keys in SparseArray order, which is ascending, so keys 17 and 4 give "4,17"; an empty
	 * cart gives "".
	 */
	public String getRestIDs() {
		String sRestIDs = "";
		
		for (int i = 0; i < mCartList.size(); i++) {
			Integer x = mCartList.keyAt(i);
			if (sRestIDs.length() > 0) sRestIDs += ",";
			sRestIDs += x.toString();
		}
		
		return sRestIDs;
	}
	
	/**
	 * Builds one order map per restaurant that has items, pricing each item as quantity times
	 * (base price plus addon prices). Example: subtotal 100 with a 10% discount gives
	 * discount_value 10. Adding a delivery charge of 5 gives 95, and 14% tax on 95 is 13.3, so the
	 * grand total is 108.3. Tax is charged on the delivery charge as well. With bStripNames true,
	 * display fields are left out of both the order and its items.
	 */
	public List<HashMap<String, Object>> getOrders(List<HashMap<String, Object>> addressRestDataList, boolean bStripNames) {
		List<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();
		
		for (int i = 0; i < mCartList.size(); i++) {
			int restID = mCartList.keyAt(i);
			HashMap<String, Object> restData = getRestData(restID, addressRestDataList);
			List<HashMap<String, Object>> itemsList = mCartList.get(restID);

			// A restaurant key whose list is empty produces no order.
			if (itemsList != null && itemsList.size() > 0) {
				double discount = Offers.sharedInstance().restDiscount(restID);
				double delivery_charge = BaseFormater.readDouble(restData, DELIVERY_CHARGE);
				double sales_tax = BaseFormater.readDouble(restData, "tax");
				double subTotal = 0;
				double discount_value = 0;
				
				HashMap<String, Object> order = new HashMap<String, Object>();
				
				order.put(REST_ID, restID);
				if (!bStripNames) {
					// Names come from the first item, since each item carries its restaurant's
					// fields (addOrderToCart stamps them on).
					order.put(REST_NAME_EN, itemsList.get(0).get(REST_NAME_EN));
					order.put(REST_NAME_AR, itemsList.get(0).get(REST_NAME_AR));
					order.put(REST_LOGO, itemsList.get(0).get(REST_LOGO));
				}
				// A restaurant missing from the caller's address data is marked as not deliverable
				// rather than skipped.
				if (restData != null) {
					order.put(CAN_DELIVER, 1);	
				} else {
					order.put(CAN_DELIVER, 0);
				}
				order.put(DELIVERY_CHARGE, delivery_charge);
				order.put(DELIVERY_DURATION, BaseFormater.readInteger(restData, DELIVERY_DURATION));

				
				List<HashMap<String, Object>> orderItemsList = new ArrayList<HashMap<String, Object>>();
				
				for (HashMap<String, Object> item : itemsList) {
					// calculate subtotal
					Integer quantity = getItemQuantity(item);
					double menuItemPrice = getItemPrice(item);
					double itemPrice = menuItemPrice * quantity.intValue();
					subTotal += itemPrice;
					
					// The item is shallow-cloned so that removing keys and writing totals leave
					// the stored item untouched. The addons list is rebuilt from cloned maps for
					// the same reason.
					HashMap<String, Object> clone = (HashMap<String, Object>) item.clone();
					if (bStripNames) {
						clone.remove(ITEM_LOGO);
						clone.remove(VIRTUAL_DESCRIPTION_EN);
						clone.remove(VIRTUAL_DESCRIPTION_AR);
						clone.remove(VIRTUAL_ITEM_NAME_EN);
						clone.remove(VIRTUAL_ITEM_NAME_AR);
						clone.remove(SIZE_NAME_AR);
						clone.remove(SIZE_NAME_EN);
						clone.remove(REST_LOGO);
						clone.remove(REST_NAME_EN);
						clone.remove(REST_NAME_AR);
					}
					
					List<HashMap<String, Object>> addonsList = BaseFormater.readArray(clone, ADDONS);
					
					if (addonsList != null) {
						List<HashMap<String, Object>> newAddonsList = new ArrayList<HashMap<String, Object>>();
						
						for (HashMap<String, Object> addon : addonsList) {
							HashMap<String, Object> newItemAddon = (HashMap<String, Object>) addon.clone();

							if (bStripNames) {
								newItemAddon.remove(ADDON_CAT_NAME_EN);
								newItemAddon.remove(ADDON_CAT_NAME_AR);
								newItemAddon.remove(ADDON_NAME_EN);
								newItemAddon.remove(ADDON_NAME_AR);
							}
							
							newAddonsList.add(newItemAddon);
						}
						
						clone.put(ADDONS, newAddonsList);
					}

					// These overwrite the clone's values: the clamped quantity, the line total,
					// and a unit price that includes addons. For an item with addons,
					// MENU_ITEM_PRICE in the order therefore differs from the stored base price.
					clone.put(QUANTITY, quantity);
					clone.put(GRAND_TOTAL, itemPrice);
					clone.put(MENU_ITEM_PRICE, menuItemPrice);
					
					orderItemsList.add(clone);
				}
				
				order.put("orderItems", orderItemsList);
				
				// The discount is a percentage of the subtotal; a value of zero or less means no
				// discount.
				if (discount > 0) discount_value = (subTotal * discount / 100);
				
				// calculate total with tax
				double itemsWithDiscount = subTotal - discount_value;
				double total = itemsWithDiscount + delivery_charge;
				double taxes = total * sales_tax / 100;
				total += taxes;
				
				order.put(SALES_TAX, taxes);
				order.put(GRAND_TOTAL, total);
				order.put(SUBTOTAL, subTotal);
				order.put(DISCOUNT, discount);
				order.put(DISCOUNT_VALUE, discount_value);
				order.put(COMMENTS, commentForRest(restID));
				
				orderList.add(order);
			}
		}
		
		return orderList;
	}
	
	/**
	 * Linear search on the "restid" key. A null list or no match returns null, which getOrders
	 * reports as CAN_DELIVER 0.
	 */
	private HashMap<String, Object> getRestData(int restID, List<HashMap<String, Object>> addressRestDataList) {
		if (addressRestDataList != null) {
			for (HashMap<String, Object> restData : addressRestDataList) {
				int rest_id = BaseFormater.readInteger(restData, "restid");
				if (rest_id == restID) {
					return restData;
				}
			}
		}
		return null;
	}
	
	/**
	 * Never returns null, so orders always carry a string comment.
	 */
	public String commentForRest(int rest_id) {
		String sRet = mCommentsList.get(rest_id);
		if (sRet == null) sRet = ""; 
		
		return sRet;
	}
	
	/**
	 * Counts cart lines, not quantities: one item with quantity 3 counts once.
	 */
	public int getCartItemsCount() {
		int totalItems = 0;
		for (int i = 0; i < mCartList.size(); i++) {
			int restID = mCartList.keyAt(i);
			List<HashMap<String, Object>> itemsList = mCartList.get(restID);
			if (itemsList != null && itemsList.size() > 0) {
				totalItems += itemsList.size();
			}
		}
		
		return totalItems;
	}

	/**
	 * Adds each addon's price once to the base price; ADDON_COUNT is not read. Example: base 20
	 * with addons at 3 and 2 gives 25.
	 */
	private double getItemPrice(HashMap<String, Object> item) {
		double retPrice = 0;
		Double menuItemPrice;
		
		menuItemPrice = BaseFormater.readDouble(item, MENU_ITEM_PRICE);
		retPrice = menuItemPrice.doubleValue();
		
		List<HashMap<String, Object>> addonsList = BaseFormater.readArray(item, ADDONS);
		
		if (addonsList != null) {
			for (HashMap<String, Object> addon : addonsList) {
				Double price = BaseFormater.readDouble(addon, ADDON_PRICE);
				retPrice += price.doubleValue();
			}
		}
		
		return retPrice;
	}
	
	
	/**
	 * Clamps the quantity to 1..100, so 0 becomes 1 and 250 becomes 100.
	 */
	private Integer getItemQuantity(HashMap<String, Object> item) {
		Integer quantity;
		
		quantity = BaseFormater.readInteger(item, QUANTITY);
		
		if (quantity < 1) {
			quantity = 1;
		} else if (quantity > 100) {
			quantity = 100;
		}
		
		return quantity;
	}
	
	/**
	 * Stamps the order's restaurant ID, logo and names onto its own item maps, adds each one, and
	 * then stores the comment. Each add saves the cart, so the files are written once per item and
	 * once more for the comment. Returns false only when the order or its item list is null.
	 */
	public boolean addOrderToCart(HashMap<String, Object> order) {
		boolean bRet = false;
		
		if (order != null) {
			List<HashMap<String, Object>> orderItems = OrderFormater.orderItems(order);
			
			if (orderItems != null) {
				for (HashMap<String, Object> item : orderItems) {
					item.put(REST_ID, OrderFormater.restID(order));
					item.put(REST_LOGO, OrderFormater.restLogo(order));
					item.put(REST_NAME_EN, OrderFormater.restNameEN(order));
					item.put(REST_NAME_AR, OrderFormater.restNameAR(order));
					addItemToCart(item);
				}
				
				addCommentForOrder(OrderFormater.restID(order), OrderFormater.comment(order));
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	/**
	 * An item with a restaurant ID of zero or less is ignored, and 0 is returned. The caller's map
	 * itself is stored with its new ENTRY_ID, so the caller's later edits to it also change the
	 * cart.
	 */
	public int addItemToCart(HashMap<String, Object> item) {
		int entryID = 0;
		Integer restID = BaseFormater.readInteger(item, REST_ID); 
		
		if (restID.intValue() > 0) {
			List<HashMap<String, Object>> itemsList = getOrCreateItemsList(restID);
			
			entryID = createIDForItem(item);
			item.put(ENTRY_ID, entryID);
			itemsList.add(item);
			saveCart();
		}
		return entryID;
	}
	
	/**
	 * Removes the first item whose ENTRY_ID matches. The break must follow the removal, because
	 * the for-each loop would throw ConcurrentModificationException if it kept going. When the
	 * list becomes empty, the restaurant key is dropped, which keeps isCartEmpty accurate.
	 */
	public void removeItem(HashMap<String, Object> item) {
		Integer restID = BaseFormater.readInteger(item, REST_ID); 
		if (restID.intValue() > 0) {
			List<HashMap<String, Object>> itemsList = getOrCreateItemsList(restID);
			Integer entryID = (Integer) item.get(ENTRY_ID);
			for (HashMap<String, Object> itm : itemsList) {
				
				Integer itmEntryID = (Integer) itm.get(ENTRY_ID);
				
				if (entryID.equals(itmEntryID)) {
					itemsList.remove(itm);
					break;
				}
			}
			
			if (itemsList.size() == 0) {
				mCartList.remove(restID);
				itemsList.clear();
			}
			
			saveCart();
			
		}
	}
	
	
	/**
	 * Saves when Offers reports an offer for the item. When that offer is a different map, this
	 * only makes sure the restaurant's list exists.
	 */
	public void checkItemOffers(HashMap<String, Object> item) {
		Integer restID = BaseFormater.readInteger(item, REST_ID);
		
		if (restID > 0) {
			HashMap<String, Object> offer = Offers.sharedInstance().getItemOffer(item);
			
			if (offer != null) {
				if (offer != item) {
					getOrCreateItemsList(restID);
				}
				saveCart();
			}
		}
	}
	
	/**
	 * Empties every item map of the restaurant as well, so other references to those maps see them
	 * emptied.
	 */
	public void removeOrder(HashMap<String, Object> order) {
		int restID = OrderFormater.restID(order);
		if (restID > 0) {
			List<HashMap<String, Object>> itemsList = getOrCreateItemsList(restID);
			
			for (HashMap<String, Object> item : itemsList) {
				item.clear();
			}
			itemsList.clear();
			
			mCartList.remove(restID);
			saveCart();
		}
	}
	
	/**
	 * Replaces the stored item that has the same ENTRY_ID, keeping its position. With IDs [1,2,3],
	 * updating 2 removes index 1 to give [1,3] and then inserts at 1. Returns 0 when the ID is 0
	 * or less or has no match, and the cart is saved either way.
	 */
	public int updateItemInCart(HashMap<String, Object> item) {
		int entryID = 0;
		
		Integer restID = BaseFormater.readInteger(item, REST_ID);
		if (restID > 0) {
			List<HashMap<String, Object>> itemsList = getOrCreateItemsList(restID);
			Integer itemEntryID = BaseFormater.readInteger(item, ENTRY_ID);
			
			if (itemEntryID > 0) {
				itemEntryID = BaseFormater.readInteger(item, ENTRY_ID);
				int i = 0;
				
				for (HashMap<String, Object> itm : itemsList) {
					Integer itmEntryID = BaseFormater.readInteger(itm, ENTRY_ID);
					if (itmEntryID.equals(itemEntryID)) {
						entryID = itemEntryID;
						itemsList.remove(i);
						
						if (i > itemsList.size()) {
							i = itemsList.size();
						}
					
						itemsList.add(i, item);
						break;
					}
					
					i++;
				}
			}
		}
		saveCart();
		
		return entryID;
	}

	/**
	 * An ENTRY_ID of 0 marks a new item; any other value is treated as an update. The final save
	 * repeats the one the inner call already made.
	 */
	public int addOrUpdateItemInCart(HashMap<String, Object> item) {
		int entryID = 0;
		
		Integer restID = BaseFormater.readInteger(item, REST_ID);
		if (restID > 0) {
			getOrCreateItemsList(restID);
			Integer itemEntryID = BaseFormater.readInteger(item, ENTRY_ID);
			
			if (itemEntryID == 0) {
				entryID = addItemToCart(item);
			} else {
				entryID = updateItemInCart(item);
			}
			
		}
		saveCart();
		
		return entryID;
	}
	
	/**
	 * Lists created here stay in the cart even if nothing is added to them.
	 */
	private List<HashMap<String, Object>> getOrCreateItemsList(int restID) {
		List<HashMap<String, Object>> itemsList = mCartList.get(restID);
		
		if (itemsList == null) {
			itemsList = new ArrayList<HashMap<String, Object>>();
			mCartList.put(restID, itemsList);
		}
		return itemsList;
	}
	
	/**
	 * Replaces any earlier comment for the restaurant; an ID of zero or less is ignored.
	 */
	public void addCommentForOrder(int rest_id, String comments) {
		if (rest_id > 0) {
			mCommentsList.put(rest_id, comments);
			saveCart();
		}
	}	
	
	/**
	 * Example: with stored IDs 3 and 7 and the counter at 1, the counter rises to 8, 8 is
	 * returned, and the counter is left at 9.
	 */
	private Integer createIDForItem(HashMap<String, Object> item) {
		// A loaded cart keeps its entry IDs, so a new one comes after the highest of them.
		for (int i = 0; i < mCartList.size(); i++) {
			for (HashMap<String, Object> itm : mCartList.valueAt(i)) {
				mEntryID = Math.max(mEntryID, BaseFormater.readInteger(itm, ENTRY_ID) + 1);
			}
		}
		return Integer.valueOf(mEntryID++);
	}

	/**
	 * Sets the addon's entry ID and appends it to the item's addons list, creating the list if
	 * needed. It does not consult canAddAddonToItem. The cart is saved even when the restaurant ID
	 * is invalid and nothing was added.
	 */
	public int addAddonToItem(HashMap<String, Object> item, HashMap<String, Object> addon) {
		int entryID = 0;
		Integer restID = BaseFormater.readInteger(item, REST_ID); 

		if (restID.intValue() > 0) {
			entryID = createIDForAddon(item);
			addon.put(ADDON_ENTRY_ID, entryID);
			List<HashMap<String, Object>> addonsList = BaseFormater.readArray(item, ADDONS);
			if (addonsList == null) {
				addonsList = new ArrayList<HashMap<String, Object>>();
			}
			
			addonsList.add(addon);
			item.put(ADDONS, addonsList);
		}
		
		saveCart();
		
		return entryID;
	}
	
	/**
	 * Rule by category type, using category weights from addonsCountOfCategory. Type 0 allows an
	 * addon only while the category is empty, and type 1 always allows one. Type 2 allows one
	 * while the current weight plus the addon's weight stays within the category total: with a
	 * total of 3 and a current weight of 2, weight 1 passes and weight 2 fails. Any other type is
	 * refused.
	 */
	public boolean canAddAddonToItem(HashMap<String, Object> item, HashMap<String, Object> addon) {
		boolean bRet = false;
		Integer restID = BaseFormater.readInteger(item, REST_ID); 

		if (restID.intValue() > 0) {
			Integer addonCatID = BaseFormater.readInteger(addon, ADDON_CAT_ID);
			Integer addonType = BaseFormater.readInteger(addon, ADDON_CAT_TYPE);
			Integer addonCatTotal = BaseFormater.readInteger(addon, ADDON_CAT_TOTAL);
			Integer addonQty = BaseFormater.readInteger(addon, QUANTITY);
			Double addonPrice = BaseFormater.readDouble(addon, ADDON_PRICE);
			Integer addonWeight = BaseFormater.readInteger(addon, ADDON_WEIGHT);
			Integer addonCanBeFree = BaseFormater.readInteger(addon, ADDON_CAN_BE_FREE);
			
			int addonsQty = addonsCountOfCategory(item, addonCatID);
			
			switch (addonType.intValue()) {
				case 0: 
					if (addonsQty == 0) {
						bRet = true;
					}
					break;
					
				case 1: 
					bRet = true;
					break;
					
				case 2:
					if (addonsQty + addonWeight <= addonCatTotal) {
						bRet = true;
					}
					break;
			}
		}
		
		return bRet;
	}

	/**
	 * Returns the addon's price or 0. Type 0 charges only for the first addon of its category, and
	 * only when it cannot be free. Types 1 and 2 always charge when the category total would be
	 * exceeded; otherwise they charge unless the addon can be free. Example: total 2, current
	 * weight 2, new weight 1 gives 3 > 2, so the addon is charged.
	 */
	public double addonPriceForItem(HashMap<String, Object> item, HashMap<String, Object> addon) {
		double price = 0;
		Integer restID = BaseFormater.readInteger(item, REST_ID); 

		if (restID.intValue() > 0) {
			Integer addonCatID = BaseFormater.readInteger(addon, ADDON_CAT_ID);
			Integer addonType = BaseFormater.readInteger(addon, ADDON_CAT_TYPE);
			Integer addonCatTotal = BaseFormater.readInteger(addon, ADDON_CAT_TOTAL);
			Integer addonQty = BaseFormater.readInteger(addon, QUANTITY);
			Double addonPrice = BaseFormater.readDouble(addon, ADDON_PRICE);
			Integer addonWeight = BaseFormater.readInteger(addon, ADDON_WEIGHT);
			Integer addonCanBeFree = BaseFormater.readInteger(addon, ADDON_CAN_BE_FREE);
			
			int addonsQty = addonsCountOfCategory(item, addonCatID);
			
			switch (addonType.intValue()) {
				case 0: 
					if (addonsQty == 0 && addonCanBeFree == 0) {
						price = addonPrice;
					}
					break;
					
				case 1:
					if (addonsQty + addonWeight > addonCatTotal) {
						price = addonPrice;
					} else if (addonCanBeFree == 0) {
						price = addonPrice;
					}
					break;
					
				case 2:
					if (addonsQty + addonWeight > addonCatTotal) {
						price = addonPrice;
					} else if (addonCanBeFree == 0) {
						price = addonPrice;
					}
					break;
			}
		}
		
		return price;
	}

	/**
	 * Sums ADDON_WEIGHT, not the number of addons, over the item's addons in that category. An
	 * item without addons gives 0.
	 */
	private int addonsCountOfCategory(HashMap<String,Object> item, int addonCatID) {
		int ret = 0;
		List<HashMap<String, Object>> addonsList = BaseFormater.readArray(item, ADDONS);
		
		if (addonsList != null) {
			int totalWeight = 0;
			for (HashMap<String, Object> addon : addonsList) {
				Integer catID = BaseFormater.readInteger(addon, ADDON_CAT_ID);
				Integer weight = BaseFormater.readInteger(addon, ADDON_WEIGHT);
				
				if (catID == addonCatID) {
					totalWeight += weight;
				}
			}
			
			ret = totalWeight;
		}
		
		return ret;
		
	}
	
	@SuppressWarnings("unused")
	private int addonsPriceOfCategory(HashMap<String,Object> item, int addonCatID) {
		int ret = 0;
		List<HashMap<String, Object>> addonsList = BaseFormater.readArray(item, ADDONS);
		
		if (addonsList != null) {
			double totalPrice = 0;
			for (HashMap<String, Object> addon : addonsList) {
				Integer price = BaseFormater.readInteger(addon, ADDON_PRICE);
				totalPrice += price;
			}
			
		}
		
		return ret;
		
	}
	
	/**
	 * Returns one more than the highest existing addon entry ID; IDs 1 and 4 give 5. An item with
	 * no addons list gets 1, while an empty list gets 2.
	 */
	private int createIDForAddon(HashMap<String, Object> item) {
		int entryID = 1;
		List<HashMap<String, Object>> addonsList = BaseFormater.readArray(item, ADDONS);
		
		if (addonsList != null) {
			for (HashMap<String, Object> addon : addonsList) {
				int addonID = BaseFormater.readInteger(addon, ADDON_ENTRY_ID);
				
				if (addonID > entryID) {
					entryID = addonID;
				}
			}	
			entryID++;
		} 
		return entryID;
	}

	/**
	 * Each file is rewritten as a whole, comments first and items second.
	 */
	public void saveCart() {		
		saveCartComments();
		saveCartItems();
	}
	
	/**
	 * On a first run the files are created empty, so reading fails with an IOException. The
	 * failure is printed, and the empty collections from the field initializers remain. A corrupt
	 * or rejected file is handled the same way.
	 */
	public void loadCart() {
		loadCartComments();
		loadCartItems();
	}
	
	/**
	 * The boolean reflects only the items file. Both getters create a missing file before it is
	 * deleted.
	 */
	public boolean flushCartFile() {
		// deletes cart files
		File file = getCartCommentsFile();
		file.delete();
		file = getCartItemsFile();
		return file.delete(); 
	}
	
	/**
	 * Write failures are printed and not reported, so callers cannot tell whether the file matches
	 * memory.
	 */
	private void saveCartItems() {
		try (FileOutputStream fileOut = new FileOutputStream(getCartItemsFile());
				ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
			out.writeObject(mCartList);
		} catch(IOException i) {
			i.printStackTrace();
		}
	}
	
	private void saveCartComments() {
		try (FileOutputStream fileOut = new FileOutputStream(getCartCommentsFile());
				ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
			out.writeObject(mCommentsList);
		} catch(IOException i) {
			i.printStackTrace();
		}
	}
	
	private void loadCartItems() {
		try (FileInputStream fileIn = new FileInputStream(getCartItemsFile());
				ObjectInputStream in = new CartInputStream(fileIn)) {
			// The unchecked cast depends on CartInputStream having resolved only listed classes.
			mCartList = (SerializeSparseArray<List<HashMap<String, Object>>>)in.readObject();
		} catch(IOException i) {
			i.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void loadCartComments() {
		try (FileInputStream fileIn = new FileInputStream(getCartCommentsFile());
				ObjectInputStream in = new CartInputStream(fileIn)) {
			mCommentsList = (SerializeSparseArray<String>)in.readObject();
		} catch(IOException i) {
			i.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates an empty file at the external storage root when it is absent, so later opens find a
	 * file.
	 */
	private File getCartItemsFile() {
		File file = new File(Environment.getExternalStorageDirectory()+File.separator+"card.data");
	    if (!file.exists()){
	    	try {
	    		file.createNewFile();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }
		
	    return file;
	}
	
	private File getCartCommentsFile() {
		File file = new File(Environment.getExternalStorageDirectory()+File.separator+"cmts.data");
	    if (!file.exists()) {
	    	try {
	    		file.createNewFile();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }
		
	    return file;
	}
	
	/**
	 * Deletes the files instead of writing empty collections; the next loadCart then starts from
	 * empty files.
	 */
	public void clear() {
		for (int i = 0; i < mCartList.size(); i++) {
			int restID = mCartList.keyAt(i);
			List<HashMap<String, Object>> itemsList = mCartList.get(restID);
			if (itemsList != null && itemsList.size() > 0) {
				for (HashMap<String, Object> item : itemsList) {
					item.clear();
				}
				itemsList.clear();
			}
		}
		mCartList.clear();
		mCommentsList.clear();
		mEntryID = 1;
		flushCartFile();
	}
	
	/**
	 * Counts restaurant keys, so a key left with an empty list still makes the cart non-empty.
	 */
	public boolean isCartEmpty() {
		return mCartList.size() <= 0;
	}
	
	/**
	 * The cart files lie in shared storage, so they are read back only as the classes that the
	 * cart writes: its sparse arrays, lists and maps of feed values.
	 */
	private static class CartInputStream extends ObjectInputStream {
		/**
		 * Names must match exactly, so subclasses of these classes are refused. Number is listed
		 * because the stream also resolves the superclass descriptor of the boxed number classes.
		 */
		private static final List<String> CART_CLASSES = Arrays.asList(SerializeSparseArray.class.getName(), ArrayList.class.getName(),
				HashMap.class.getName(), Number.class.getName(), Integer.class.getName(), Long.class.getName(), Double.class.getName(),
				Boolean.class.getName());
		
		CartInputStream(InputStream in) throws IOException {
			super(in);
		}
		
		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// The rejection is an IOException, so the load methods print it and keep their current
			// collection.
			if (!CART_CLASSES.contains(desc.getName())) {
				throw new InvalidClassException(desc.getName(), "not a cart class");
			}
			return super.resolveClass(desc);
		}
	}
}
