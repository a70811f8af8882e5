/*
 * Shows one menu item's details and lets the user pick a size, a quantity from 1 to 100, addons
 * and a comment, then put the item into the shared Cart or save it as a favourite.
 * updateItemsDetails loads an item and its restaurant into the layout that init inflated. It
 * builds one radio button per size and one dropdown row per addon category of the chosen size,
 * then replays any preset addons. Chosen addons live in one per-category list of indexes and
 * prices, which validateAddon gates by the category's type, its total and each addon's weight. The
 * shown price is worked out again from that list and the quantity on every change. Adding to the
 * cart copies item, size and addon fields into a map for Cart, optionally after a code dialog,
 * then flies a small view across before telling the listener.
 */
package com.torvobex.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.androidquery.AQuery;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.adapters.AddonsAdapter;
import com.torvobex.data.AddonCategoryFormater;
import com.torvobex.data.AddonFormater;
import com.torvobex.data.BaseFormater;
import com.torvobex.data.ItemsFormater;
import com.torvobex.data.RestaurantsFormater;
import com.torvobex.data.SizeFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.dialogs.WaffarhaCodeDialog;
import com.torvobex.managers.ConfigManager;
import com.torvobex.managers.StringManager;
import com.torvobex.managers.UserManager;
import com.torvobex.utils.Cart;
import com.torvobex.utils.Offers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The layout lives in a child view added by init. Nothing is shown until updateItemsDetails
 * supplies an item, so that call must come before the user touches the size, addon, quantity or
 * favourite controls.
 */
public class MenuItemView extends RelativeLayout {

    /**
     * Called only after the fly-to-cart animation finishes. It gets the same map that
     * addItemToCart already handed to Cart.
     */
    public interface MenuItemListener {
        void menuItemAddedToCart(HashMap<String, Object> cartItem);
    }

    private ViewAnimator mViewAnimator;
    /**
     * Kept in a field so the favourites callbacks can dismiss the dialog that was opened before
     * the request was sent.
     */
    private LoadingDialog mLoadingDialog;

    // Views
    private EditText mUserComment;
    private Button mAddToCart;
    private Button mIncQuantity;
    private Button mDecQuantity;
    private EditText mQuantity;
    private ImageView mSaveToFavorites;
    private TextView mMenuCategoryTextView;
    private TextView mItemPrice;
    private TextView mItemLikes;
    private TextView mItemDisLikes;
    private TextView mItemDetailsName;
    private TextView mItemDetailsDesc;
    private ImageView mItemImage;
    private ImageView mOfferImageview;
    private RadioGroup mSizeRadioGroup;
    private ViewGroup mLoadingLayout;
    private ViewGroup mAddonsLayout;
    private ViewGroup mAddonsContainerLayout;
    private ViewGroup mUserSelectedAddonsLayout;
    /**
     * Inflated once in init and reused for every add. updateItemsDetails and setItemPrice update
     * its logo and price together with the main views, so the flying copy matches the item.
     */
    private View mAnimationView;
    /**
     * After init it always ends with a slash, so relative image paths can be joined onto it.
     */
    private String mImageBasePath = "";
    // Selected item data
    private HashMap<String, Object> mSelectedItem;
    private HashMap<String, Object> mRestItem;
    private HashMap<String, Object> mMenuCategory;
    private List<HashMap<String, Object>> mPresetItemsAddons;
    // Current size
    private int mCurrentSize;
    /**
     * The addon dropdown list currently open, or null. onInterceptTouchEvent closes it when a
     * touch lands outside it.
     */
    private ListView mOpenedList;
    /**
     * Chosen addons keyed by addon category id. Each entry holds "index", the position in that
     * category's addons for the current size, and "price", the value validateAddon gave it.
     * fillAddonsForSize replaces it with an empty array.
     */
    private SparseArray<List<HashMap<String, Object>>> mUserSelectedAddonsList;
    private MenuItemListener mMenuItemListener;
    /**
     * When set, the flying view is added to this group instead of to this view. It is never reset
     * to null.
     */
    private ViewGroup mAnimateParentView;
    private AQuery maQuery;

    /**
     * Every constructor ends in init, which inflates the layout and wires its listeners.
     */
    public MenuItemView(Context context) {
        super(context);
        init(context);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * In the layout editor, or with no context, all setup is skipped and the view stays empty.
     */
    private void init(Context context) {
        if (isInEditMode() || context == null) {
            return;
        }
        mImageBasePath = ConfigManager.instance().imageBaseURL();
        maQuery = new AQuery(context);

        // A null base becomes "/", and any other base gains a trailing slash, e.g. "img" becomes
        // "img/".
        if (mImageBasePath == null) {
            mImageBasePath = "/";
        }
        if (mImageBasePath != null &&
                !mImageBasePath.endsWith("/")) {
            mImageBasePath = mImageBasePath + "/";
        }
        // Inflated with no parent. animateItemToCart attaches it only while an animation runs.
        mAnimationView = inflate(context, R.layout.cart_item_animate_view, null);

        View view = inflate(context, R.layout.item_details_view, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mAddonsLayout = (ViewGroup) view.findViewById(R.id.addonsLayout);
        mAddonsContainerLayout = (ViewGroup) view.findViewById(R.id.addonsContainerLayout);
        mUserSelectedAddonsLayout = (ViewGroup) view.findViewById(R.id.userSelectedAddonsLayout);
        mSizeRadioGroup = (RadioGroup) view.findViewById(R.id.sizeRadioGroup);
        mMenuCategoryTextView = (TextView) view.findViewById(R.id.menuCategory);
        mItemDetailsName = (TextView) view.findViewById(R.id.itemDetailsName);
        mItemDetailsDesc = (TextView) view.findViewById(R.id.itemDetailsDesc);
        mItemImage = (ImageView) view.findViewById(R.id.itemDetailsLogo);
        mItemLikes = (TextView) view.findViewById(R.id.itemLikes);
        mItemDisLikes = (TextView) view.findViewById(R.id.itemDislikes);
        mItemPrice = (TextView) view.findViewById(R.id.itemprice);
        mSaveToFavorites = (ImageView) view.findViewById(R.id.saveToFavorites);
        mAddToCart = (Button) view.findViewById(R.id.addToCart);
        mUserComment = (EditText) view.findViewById(R.id.userComment);
        mIncQuantity = (Button) view.findViewById(R.id.addButton);
        mDecQuantity = (Button) view.findViewById(R.id.minusButton);
        mQuantity = (EditText) view.findViewById(R.id.quantity);
        mOfferImageview = (ImageView) view.findViewById(R.id.offerImageview);

        // The keyboard is hidden first, and the cast needs the view to sit in an Activity's
        // context. Items with a positive code id from ItemsFormater go through the code dialog,
        // which adds them only for a valid code. Other items go straight into the cart, and in
        // both cases the flying animation follows the add.
        mAddToCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedItem != null) {
                    PagesHeaderLayout.hideSoftKeyboard((Activity) getContext());
                    if (ItemsFormater.wafarhaID(mSelectedItem) > 0) {
                        getWafarhaCodeFromUser(mSelectedItem);
                    } else {
                        HashMap<String, Object> cartItem = addItemToCart();
                        animateItemToCart(cartItem);
                    }
                }
            }
        });

        // An empty field is ignored. Otherwise the value goes up by one but is capped at 100, so
        // "100" stays "100". The new text fires the text watcher below, which updates the price.
        mIncQuantity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantity = mQuantity.getText().toString();
                if (quantity.length() > 0) {
                    // getQuantity reads the text as the price does, so a number past int range is 1.
                    Integer quan = getQuantity();
                    quan++;
                    if (quan < 1) {
                        quan = 1;
                    }
                    if (quan > 100) {
                        quan = 100;
                    }
                    mQuantity.setText(quan.toString());
                }

            }
        });

        // Goes down by one but never below 1, so "1" stays "1". An empty field is left alone, and
        // the new text updates the price through the watcher.
        mDecQuantity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantity = mQuantity.getText().toString();
                if (quantity.length() > 0) {
                    Integer quan = getQuantity();
                    quan--;
                    if (quan < 1) {
                        quan = 1;
                    }
                    mQuantity.setText(quan.toString());
                }

            }
        });

        // Every non-empty edit, whether typed or set by code, prices the current size again with
        // its addons and the new quantity. An empty field keeps the last price shown.
        mQuantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String quantity = mQuantity.getText().toString();
                if (quantity.length() > 0) {
                    updatePriceForCurrentSize();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard's done key gets the text of the searchString resource as its label.
        mQuantity.setImeActionLabel(getResources().getString(R.string.searchString),
                EditorInfo.IME_ACTION_DONE);
        // Soft-keyboard actions arrive with a null event and are accepted only for done or next.
        // Hardware keys arrive as IME_NULL; only the key-down is acted on, and the key-up is
        // consumed so it does nothing more. An accepted action rewrites the field with the clamped
        // quantity ("0" becomes "1", "250" becomes "100") and hides the keyboard.
        mQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT) {
                        return false;
                    }
                } else {
                    if (actionId != EditorInfo.IME_NULL) {
                        return false;
                    }
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                }
                Integer quan = getQuantity();
                mQuantity.setText(quan.toString());
                PagesHeaderLayout.hideSoftKeyboard((Activity) getContext());
                return true;
            }
        });

        mSaveToFavorites.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemToFavorites();
            }
        });

        addView(view, params);
    }

    /**
     * The dialog gets the first size's menu_item_id, whichever size is selected. Every status
     * shows a message, but only a valid code goes onto the selected item and into MainApp's list
     * of used codes. A valid code is then followed by the add and the animation.
     */
    private boolean getWafarhaCodeFromUser(HashMap<String, Object> item) {
        WaffarhaCodeDialog dialog = new WaffarhaCodeDialog(getContext());
        Integer itemID = BaseFormater.readInteger(ItemsFormater.sizes(item).get(0), "menu_item_id");
        dialog.displayDialog(itemID, new WaffarhaCodeDialog.WaffarhaCodeDialogListener() {
            @Override
            public void waffarhaCodeStatus(String code, int status) {
                switch (status) {
                    case WaffarhaCodeDialog.INVALID_CODE:
                        displayErrorMessage(StringManager.sharedInstance().getString(getContext(), MainApp.mCurrentLang,
                                R.string.invalidWaffarhaCodeString));
                        break;
                    case WaffarhaCodeDialog.ALREADY_USED_CODE:
                        displayErrorMessage(StringManager.sharedInstance().getString(getContext(), MainApp.mCurrentLang,
                                R.string.waffarhaCodeAlreadyUsedString));
                        break;
                    case WaffarhaCodeDialog.VALID_CODE:
                        displayErrorMessage(StringManager.sharedInstance().getString(getContext(), MainApp.mCurrentLang,
                                R.string.validWaffarhaCodeString));
                        // The code is written into the selected item map itself, which is where
                        // addItemToCart reads it for the cart entry.
                        mSelectedItem.put("waffarha_code", code);
                        MainApp.waffarhaUsedCodes.add(code);

                        HashMap<String, Object> cartItem = addItemToCart();
                        animateItemToCart(cartItem);
                        break;
                    case WaffarhaCodeDialog.CONNECTION_ERROR:
                        displayErrorMessage(StringManager.sharedInstance().getString(getContext(), MainApp.mCurrentLang,
                                R.string.connectionErrorString));
                        break;
                }
            }
        });

        return false;
    }

    /**
     * Shows the text in a message dialog with an OK button. It is used for success and failure
     * statuses alike.
     */
    private void displayErrorMessage(String message) {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.displayMessage(message,
                StringManager.sharedInstance().getString(getContext(), MainApp.mCurrentLang, R.string.okString), null, true, null);
    }

    /**
     * Cart already holds the item when this runs. The listener is told only when the animation
     * ends.
     */
    private void animateItemToCart(final HashMap<String, Object> cartItem) {
        int[] loc = new int[2];
        mAddToCart.getLocationOnScreen(loc);

        // Starts at the add button's screen x, and at its screen y raised by the item image's
        // height plus 10 pixels.
        float x = loc[0];
        float y = loc[1] - mItemImage.getHeight() - 10;

        // The reused view may still be attached from an earlier add. addView refuses a child that
        // already has a parent, so the view is detached first.
        try {
            if (mAnimationView.getParent() != null) {
                ((ViewGroup) mAnimationView.getParent()).removeView(mAnimationView);
            }
        } catch (Exception e) {

        }

        if (mAnimateParentView != null) {
            mAnimateParentView.addView(mAnimationView);
        } else {
            addView(mAnimationView);
        }
        mAnimationView.setX(x);
        mAnimationView.setY(y);

        // Moves to a translation of this view's width minus the flying view's width across and 40
        // pixels down. It fades to 0.8 opacity over 700 ms.
        mAnimationView.animate().translationX(getWidth() - mAnimationView.getWidth()).translationY(40)
                .alpha(0.8f).setDuration(700).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is told first. Then the view is detached from the same parent
                // choice that the add above used.
                if (mMenuItemListener != null) {
                    mMenuItemListener.menuItemAddedToCart(cartItem);
                }
                if (mAnimateParentView != null) {
                    mAnimateParentView.removeView(mAnimationView);
                } else {
                    removeView(mAnimationView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Sends the selected item's virtual_group_id, the current size's menu_item_id, the comment and
     * one {id, count 1} entry per chosen addon. Addon prices are not sent. Entries go in category
     * order, then in selection order.
     */
    private void addItemToFavorites() {
        String userComment = mUserComment.getText().toString();
        List<HashMap<String, Object>> sizes = ItemsFormater.sizes(mSelectedItem);
        HashMap<String, Object> itemSize = sizes.get(mCurrentSize);
        Integer virtual_item_id = BaseFormater.readInteger(mSelectedItem, "virtual_group_id");
        Integer menu_item_id = SizeFormater.menu_item_id(itemSize);

        // add addons to item
        List<HashMap<String, Object>> favAddonsList = new ArrayList<HashMap<String, Object>>();
        // Each stored index is looked up in the current size's category to get that addon's id.
        if (mUserSelectedAddonsList != null) {
            for (int i = 0; i < mUserSelectedAddonsList.size(); i++) {
                // Get category id
                Integer catID = mUserSelectedAddonsList.keyAt(i);
                // Get category addons
                List<HashMap<String, Object>> addonIndexList = mUserSelectedAddonsList.get(catID);
                // Get list of addons from size
                HashMap<String, Object> addonCateogry = getCategory(itemSize, catID);
                List<HashMap<String, Object>> addonsList = AddonCategoryFormater.addons(addonCateogry);

                for (HashMap<String, Object> map : addonIndexList) {
                    Integer index = (Integer) map.get("index");

                    HashMap<String, Object> addon = addonsList.get(index);

                    HashMap<String, Object> addonItem = new HashMap<String, Object>();

                    addonItem.put("id", AddonFormater.id(addon));
                    addonItem.put("count", 1);
                    favAddonsList.add(addonItem);
                }
            }
        }
        // The saving dialog cannot be cancelled, so both callbacks dismiss it.
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.displayAnyMessage(getResources().getString(R.string.saving));
        // Either result only dismisses the dialog and shows a toast; nothing else on the view
        // changes.
        UserManager.getInstance().addTofavorites(virtual_item_id, menu_item_id, favAddonsList, userComment, new UserManager.UserManagerListener() {
            @Override
            public void error(int error) {
                mLoadingDialog.dismissDialog();
                ToastMessage.displayMessage(MainApp.appContext(), R.string.favoritiesNotSavedString);
            }

            @Override
            public void success(Object data) {
                mLoadingDialog.dismissDialog();
                ToastMessage.displayMessage(MainApp.appContext(), R.string.favoritiesSavedString);
            }
        });
    }

    /**
     * Builds a flat map of restaurant, item and current-size fields plus the clamped quantity, and
     * puts it into Cart. It then attaches each chosen addon and finally asks Cart to check offers
     * once all addons are on the item. The map returned is the same object Cart received.
     */
    private HashMap<String, Object> addItemToCart() {
        String userComment = mUserComment.getText().toString();
        List<HashMap<String, Object>> sizes = ItemsFormater.sizes(mSelectedItem);
        HashMap<String, Object> itemSize = sizes.get(mCurrentSize);
        Integer quantity = getQuantity();

        HashMap<String, Object> cartItem = new HashMap<String, Object>();

        cartItem.put("rest_id", RestaurantsFormater.id(mRestItem));
        cartItem.put("rest_logo", RestaurantsFormater.logo(mRestItem));
        cartItem.put("delivery_charge", RestaurantsFormater.deliveryCharge(mRestItem));
        cartItem.put("sales_tax", RestaurantsFormater.salesTax(mRestItem));
        cartItem.put("rest_name_en", RestaurantsFormater.nameEN(mRestItem));
        cartItem.put("rest_name_ar", RestaurantsFormater.nameAR(mRestItem));
        cartItem.put("virtual_item_id", BaseFormater.readInteger(mSelectedItem, "virtual_group_id"));
        cartItem.put("name_en", ItemsFormater.nameEN(mSelectedItem));
        cartItem.put("name_ar", ItemsFormater.nameAR(mSelectedItem));
        cartItem.put("description_en", ItemsFormater.descEN(mSelectedItem));
        cartItem.put("description_ar", ItemsFormater.descAR(mSelectedItem));
        cartItem.put("logo", ItemsFormater.imageURL(mSelectedItem));
        cartItem.put("menu_category_id", BaseFormater.readInteger(mSelectedItem, "menu_category_id"));
        cartItem.put("waffarha_code", BaseFormater.readString(mSelectedItem, "waffarha_code"));

        cartItem.put("size_name_en", SizeFormater.nameEN(itemSize));
        cartItem.put("size_name_ar", SizeFormater.nameAR(itemSize));
        cartItem.put("menu_item_id", SizeFormater.menu_item_id(itemSize));
        // This is the size's base price alone. Quantity and addons travel as their own fields.
        cartItem.put("menu_item_price", SizeFormater.price(itemSize));
        cartItem.put("comment", userComment);
        cartItem.put("quantity", quantity);
        // The user's text goes under "comment"; "comments" is always an empty string.
        cartItem.put("comments", "");

        Cart.getInstance().addItemToCart(cartItem);

        // add addons to item
        if (mUserSelectedAddonsList != null) {
            for (int i = 0; i < mUserSelectedAddonsList.size(); i++) {
                // Get category id
                Integer catID = mUserSelectedAddonsList.keyAt(i);
                // Get category addons
                List<HashMap<String, Object>> addonIndexList = mUserSelectedAddonsList.get(catID);
                // Get list of addons from size
                HashMap<String, Object> addonCateogry = getCategory(itemSize, catID);
                List<HashMap<String, Object>> addonsList = AddonCategoryFormater.addons(addonCateogry);

                for (HashMap<String, Object> addonIndexInfo : addonIndexList) {
                    Integer index = (Integer) addonIndexInfo.get("index");

                    HashMap<String, Object> addon = addonsList.get(index);

                    HashMap<String, Object> cartAddonItem = new HashMap<String, Object>();

                    // Each addon carries its category's type, total and names, so the cart entry
                    // keeps the category rules alongside the addon.
                    cartAddonItem.put("cat_id", catID);
                    cartAddonItem.put("cat_type", AddonCategoryFormater.type(addonCateogry));
                    cartAddonItem.put("cat_total", AddonCategoryFormater.totalCount(addonCateogry));
                    cartAddonItem.put("cat_name_en", AddonCategoryFormater.nameEN(addonCateogry));
                    cartAddonItem.put("cat_name_ar", AddonCategoryFormater.nameAR(addonCateogry));
                    cartAddonItem.put("id", AddonFormater.id(addon));
                    // Each selection counts as one. Picking the same addon twice gives two
                    // separate entries.
                    cartAddonItem.put("quantity", 1);
                    // This is the price validateAddon gave the addon in selection order, as
                    // getAddonsPriceInCategory prices the shown total; a removal prices the rest again.
                    cartAddonItem.put("price", addonIndexInfo.get("price"));
                    cartAddonItem.put("addon_weight", AddonFormater.weight(addon));
                    cartAddonItem.put("name_en", AddonFormater.nameEN(addon));
                    cartAddonItem.put("name_ar", AddonFormater.nameAR(addon));
                    cartAddonItem.put("can_be_free", AddonFormater.canBeFree(addon));

                    Cart.getInstance().addAddonToItem(cartItem, cartAddonItem);
                }
            }
        }

        // Runs only after every addon has been attached to the cart item.
        Cart.getInstance().checkItemOffers(cartItem);

        return cartItem;

    }

    /**
     * Returns -1 when the category rules reject the addon. Otherwise it returns the price the
     * addon adds, given what is already chosen in that category.
     */
    private double validateAddon(HashMap<String, Object> item, int catID, HashMap<String, Object> addonCateogry, HashMap<String, Object> addon) {
        boolean bCanAddAddon = false;
        double retPrice = -1;

        List<HashMap<String, Object>> addonIndexList = mUserSelectedAddonsList.get(catID);
        // The amount already used is the summed weight of the chosen entries, not the number of
        // picks.
        int addonCountInCategory = getAddonsCountInCategory(addonCateogry, addonIndexList);
        int type = AddonCategoryFormater.type(addonCateogry);
        int catTotal = AddonCategoryFormater.totalCount(addonCateogry);
        double price = AddonFormater.price(addon);
        int weight = AddonFormater.weight(addon);
        int canBeFree = AddonFormater.canBeFree(addon);

        // Type 0 allows a single addon. Type 1 allows any number. Type 2 allows picks while the
        // summed weight stays within the total: with total 3 and weight 2 already used, a weight-1
        // addon fits (3 <= 3) but a weight-2 one does not (4 > 3).
        switch (type) {
            case 0:
                if (addonCountInCategory == 0) {
                    bCanAddAddon = true;
                }
                break;
            case 1:
                bCanAddAddon = true;
                break;
            case 2:
                if (addonCountInCategory + weight <= catTotal) {
                    bCanAddAddon = true;
                }
                break;
        }

        if (bCanAddAddon) {
            retPrice = 0;
            // Types 0 and 2 charge the full price whenever they accept. Type 1 charges nothing for
            // a free-able addon that still fits in the total, and the full price otherwise. With
            // total 2 and free-able weight-1 addons, the first two cost 0 and the third costs its
            // price, since 2 + 1 > 2.
            switch (type) {
                case 0:
                    if (addonCountInCategory == 0) {
                        retPrice = price;
                    }
                    break;
                case 1:
                    if (addonCountInCategory + weight > catTotal) {
                        retPrice = price;
                    } else {
                        if (canBeFree == 0) {
                            retPrice = price;
                        }
                    }
                    break;
                case 2:
                    if (addonCountInCategory + weight <= catTotal) {
                        retPrice = price;
                    }
                    break;
            }

        }
        return retPrice;
    }

    /**
     * Sums the weights of the chosen entries: picks of weight 2 and 1 give 3. A null category
     * addon list or a null chosen list gives 0.
     */
    private int getAddonsCountInCategory(HashMap<String, Object> addonCateogry,
                                         List<HashMap<String, Object>> addonIndexList) {
        int count = 0;

        List<HashMap<String, Object>> addonsList = AddonCategoryFormater.addons(addonCateogry);
        if (addonsList != null && addonIndexList != null) {
            for (HashMap<String, Object> map : addonIndexList) {
                Integer index = (Integer) map.get("index");

                HashMap<String, Object> addon = addonsList.get(index);
                int weight = AddonFormater.weight(addon);
                count += weight;
            }
        }
        return count;
    }

    /**
     * Prices a category's chosen list by replaying it in order. Type 0 takes the price of the last
     * entry and type 2 sums all prices. Type 1 applies the same free quota as validateAddon, using
     * a running weight count. An unknown type or a null list gives 0.
     */
    private double getAddonsPriceInCategory(HashMap<String, Object> addonCateogry,
                                            List<HashMap<String, Object>> addonIndexList) {
        double totalPrice = 0;
        int catType;
        int totalCount = AddonCategoryFormater.totalCount(addonCateogry);
        int count = 0;

        catType = AddonCategoryFormater.type(addonCateogry);
        List<HashMap<String, Object>> addonsList = AddonCategoryFormater.addons(addonCateogry);

        if (addonsList != null && addonIndexList != null) {
            for (HashMap<String, Object> map : addonIndexList) {
                Integer index = (Integer) map.get("index");
                HashMap<String, Object> addon = addonsList.get(index);
                int canBeFree = AddonFormater.canBeFree(addon);
                int weight = AddonFormater.weight(addon);
                double price = AddonFormater.price(addon);
                switch (catType) {
                    case 0:
                        totalPrice = price;
                        break;
                    case 1:
                        if (count + weight > totalCount) {
                            totalPrice += price;
                        } else {
                            if (canBeFree == 0) {
                                totalPrice += price;
                            }
                        }
                        count += weight;
                        break;
                    case 2:
                        totalPrice += price;
                        break;
                }

            }
        }
        return totalPrice;
    }

    public void setListener(MenuItemListener listener) {
        mMenuItemListener = listener;
    }

    /**
     * After this, a finishing animation reports to no listener.
     */
    public void removeListener() {
        mMenuItemListener = null;
    }

    /**
     * Loads an item and resets the view's state: quantity back to "1", the comment replaced, and
     * addon choices rebuilt for the starting size. animateParentView is kept only when it is a
     * ViewGroup; null or a plain view leaves the earlier group in place.
     */
    public void updateItemsDetails(HashMap<String, Object> restItem, HashMap<String, Object> menuItem,
                                   HashMap<String, Object> item, List<HashMap<String, Object>> presetItemsAddons,
                                   String userComment, View animateParentView) {
        if (animateParentView instanceof ViewGroup) {
            mAnimateParentView = (ViewGroup) animateParentView;
        }
        mQuantity.setText("1");
        mSelectedItem = item;
        mRestItem = restItem;
        mMenuCategory = menuItem;

        String imagePath = ConfigManager.getFullPath(mImageBasePath,
                RestaurantsFormater.logo(mRestItem));
        ImageView im = (ImageView) findViewById(R.id.restDetailsLogo);
        // The restaurant logo and name go into views looked up by id here, not held in fields.
        maQuery.id(im).image(imagePath, true, true);
        ((TextView) findViewById(R.id.restDetailsName)).setText(RestaurantsFormater.name(mRestItem));

        String menuCategoryName = "";
        if (menuItem != null) {
            menuCategoryName = ItemsFormater.categoryName(menuItem);
        }
        mMenuCategoryTextView.setText(menuCategoryName);

        mItemDetailsName.setText(ItemsFormater.name(item));
        mItemDetailsDesc.setText(ItemsFormater.desc(item));

        // The same item image path feeds both the details image and the logo inside the flying
        // view.
        imagePath = ConfigManager.getFullPath(mImageBasePath, ItemsFormater.imageURL(item));
        maQuery.id(mItemImage).image(imagePath, true, true, mItemImage.getWidth(),
                0, null, 0, Float.MAX_VALUE);

        ImageView logoImageView = (ImageView) mAnimationView.findViewById(R.id.animatedItemLogo);
        maQuery.id(logoImageView).image(imagePath, true, true, logoImageView.getWidth(),
                0, null, 0, Float.MAX_VALUE);

        mItemLikes.setText("" + ItemsFormater.likes(item));
        mItemDisLikes.setText("" + ItemsFormater.dislikes(item));

        // Fill item sizes
        List<HashMap<String, Object>> sizes = ItemsFormater.sizes(item);

        // size_id is compared with each size's menu_item_id. When nothing matches, the first size
        // is used.
        int size_id = BaseFormater.readInteger(item, "size_id");

        mCurrentSize = getSizePositionFromID(sizes, size_id);
        // A null comment clears the field instead of keeping the previous item's text.
        if (userComment == null) {
            userComment = "";
        }
        mUserComment.setText(userComment);
        if (mCurrentSize == -1) {
            mCurrentSize = 0;
        }

        // setSizePrice shows the base price while no addons exist. fillItemSizes checks the
        // starting button before any listener is attached, so that check does not rebuild addons.
        // handleSizesChange then attaches the listeners. fillPresetAddons runs last, because it
        // needs the new addon rows, mCurrentSize and the empty selection.
        HashMap<String, Object> initSize = sizes.get(mCurrentSize);
        setSizePrice(initSize);
        fillItemSizes(item, initSize);
        fillAddonsForSize(initSize);
        handleSizesChange();
        fillPresetAddons(initSize, presetItemsAddons);

        // The blinking offer badge shows when Offers reports an offer on any size of this item in
        // its restaurant and category. Otherwise the badge is made invisible but keeps its space.
        boolean bHasOffer = Offers.sharedInstance().itemAnySizeHasOffer(
                RestaurantsFormater.id(mRestItem),
                ItemsFormater.categoryID(mSelectedItem),
                mSelectedItem);
        if (bHasOffer) {
            mOfferImageview.setVisibility(VISIBLE);
            startOfferImageAnimation(mOfferImageview);
        } else {
            mOfferImageview.setVisibility(INVISIBLE);
        }
    }

    /**
     * Loads the blinkimage animation resource and runs it on the given image.
     */
    private void startOfferImageAnimation(ImageView imageView) {
        Animation fadeInAnimation =
                AnimationUtils.loadAnimation(getContext(), R.anim.blinkimage);

        imageView.startAnimation(fadeInAnimation);
    }

    /**
     * Preset addons go through the same category rules as user picks, so any a rule rejects, or
     * that the size no longer has, are silently not added.
     */
    private void fillPresetAddons(HashMap<String, Object> size,
                                  List<HashMap<String, Object>> presetItemsAddons) {

        // Each preset gives an addon id and its category map's id, and both are looked up in the
        // given size. A lookup miss returns -1 and skips that preset; accepted presets also update
        // the price.
        if (presetItemsAddons != null && presetItemsAddons.size() > 0) {
            for (HashMap<String, Object> addon : presetItemsAddons) {
                HashMap<String, Object> addonCategory =
                        BaseFormater.readMap(addon, "addon_category");
                int addonID = BaseFormater.readInteger(addon, "menu_item_addon_id");
                int catID = BaseFormater.readInteger(addonCategory, "id");
                int addonIndex = getAddonIndex(size, catID, addonID);
                if (addonIndex != -1) {
                    addAddonToList(catID, addonIndex);
                }
            }
        }
    }

    /**
     * Returns the position of the first size whose menu_item_id equals size_id, or -1 when none
     * does.
     */
    private int getSizePositionFromID(List<HashMap<String, Object>> sizes, int size_id) {
        int i = 0;
        for (HashMap<String, Object> size : sizes) {
            if (SizeFormater.menu_item_id(size) == size_id) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Base price plus each category's addon price from getAddonsPriceInCategory, times the
     * quantity. With a base of 40 and a type 1 category of total 1 holding two free-able weight-1
     * addons at 5, the first is free and the second costs 5. That gives 45, and quantity 2 shows
     * "90.00 EGP". Categories come from the size at mCurrentSize, and callers pass that same size.
     */
    private void setSizePriceWithAddons(HashMap<String, Object> oneSize) {
        double totalPrice = SizeFormater.price(oneSize);

        if (mUserSelectedAddonsList != null) {
            List<HashMap<String, Object>> sizes = ItemsFormater.sizes(mSelectedItem);
            HashMap<String, Object> itemSize = sizes.get(mCurrentSize);

            for (int i = 0; i < mUserSelectedAddonsList.size(); i++) {
                // Get category id
                Integer catID = mUserSelectedAddonsList.keyAt(i);
                // Get category addons
                List<HashMap<String, Object>> addonIndexList = mUserSelectedAddonsList.get(catID);
                // Get list of addons from size
                HashMap<String, Object> addonCateogry = getCategory(itemSize, catID);
                double price = getAddonsPriceInCategory(addonCateogry, addonIndexList);
                totalPrice += price;
            }
        }

        totalPrice = totalPrice * getQuantity();
        setItemPrice(totalPrice);
    }

    /**
     * Base price times quantity, ignoring addons. It is used when the selection is empty or about
     * to be reset.
     */
    private void setSizePrice(HashMap<String, Object> oneSize) {
        setItemPrice(SizeFormater.price(oneSize) * getQuantity());
    }

    /**
     * Shows two decimals: 12.5 becomes "12.50 EGP" on the details view and "12.50" on the flying
     * view.
     */
    private void setItemPrice(double price) {
        String priceText = String.format("%.2f", price);
        String priceWithCurrency = priceText + " EGP";
        ((TextView) mAnimationView.findViewById(R.id.animatedItemPrice)).setText(priceText);
        mItemPrice.setText(priceWithCurrency);
    }

    /**
     * An empty field or unparseable text gives 1. A parsed value is clamped to 1..100, so "0"
     * gives 1 and "250" gives 100.
     */
    private int getQuantity() {
        Integer quantity = 1;
        String strQuantity = mQuantity.getText().toString();
        if (strQuantity.length() > 0) {
            try {
                quantity = Integer.parseInt(strQuantity);
            } catch (Exception e) {
            }
            if (quantity < 1) {
                quantity = 1;
            } else if (quantity > 100) {
                quantity = 100;
            }
        }
        return quantity;
    }

    /**
     * With one size, the group is hidden and left as it was. Otherwise buttons are rebuilt with
     * ids 1000, 1001 and so on in size order. The button whose SizeFormater.id matches activeSize
     * is checked, with 1000 as the default when none matches. Clearing with check(-1) first
     * matters because RadioGroup ignores a check of the id it already holds.
     */
    private void fillItemSizes(HashMap<String, Object> item, HashMap<String, Object> activeSize) {
        int idToSelect = 1000;
        List<HashMap<String, Object>> sizes = ItemsFormater.sizes(item);
        if (sizes.size() == 1) {
            mSizeRadioGroup.setVisibility(GONE);
        } else {
            mSizeRadioGroup.setVisibility(VISIBLE);
            mSizeRadioGroup.removeAllViews();
            int count = 0;
            for (HashMap<String, Object> oneSize : sizes) {
                addSizeRadioButton(mSizeRadioGroup, oneSize, count + 1000);
                if (SizeFormater.id(activeSize) == SizeFormater.id(oneSize)) {
                    idToSelect = count + 1000;
                }
                count++;
            }
            mSizeRadioGroup.check(-1);
            mSizeRadioGroup.check(idToSelect);
        }
    }

    /**
     * Always starts a new empty selection, so any size change drops the chosen addons. Each
     * category gets one inflated row whose view id is the category id, which addUserSelectedAddon
     * reads back. The selected-addon chips are cleared along with the rows, but only when the size
     * has categories.
     */
    private void fillAddonsForSize(HashMap<String, Object> size) {
        mAddonsLayout.setVisibility(GONE);

        List<HashMap<String, Object>> addonsList = SizeFormater.addons(size);
        mUserSelectedAddonsList = new SparseArray<List<HashMap<String, Object>>>();

        if (addonsList != null && addonsList.size() > 0) {
            mAddonsLayout.setVisibility(VISIBLE);
            mAddonsContainerLayout.removeAllViews();
            mUserSelectedAddonsLayout.removeAllViews();

            for (HashMap<String, Object> addonCategory : addonsList) {
                RelativeLayout layout = getAddonLayout(AddonCategoryFormater.id(addonCategory));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // The row was inflated without a parent, so it has no layout params and new ones
                // are made. RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it fits
                // the variable's type.
                if (params == null) {
                    params = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                params.topMargin = (int) getResources().getDimension(R.dimen.addonTopMargin);
                fillAddonCategoryLayout(layout, addonCategory);
                mAddonsContainerLayout.addView(layout, params);
            }
        }
    }

    /**
     * The id set here is the addon category id. It is how the row's add button finds its category.
     */
    private RelativeLayout getAddonLayout(int layoutID) {
        RelativeLayout layout = (RelativeLayout) inflate(getContext(), R.layout.addon_category_layout, null);
        layout.setId(layoutID);
        return layout;
    }

    /**
     * Reads addonList.get(0), so each category needs at least one addon. The combo starts on the
     * first addon with tag 0. Picking a dropdown row moves the text and tag to that position and
     * closes the list, and the add button adds whatever index the tag holds.
     */
    private void fillAddonCategoryLayout(final RelativeLayout layout, HashMap<String, Object> addonCategory) {
        final ListView addonListview = (ListView) layout.findViewById(R.id.addonsList);

        List<HashMap<String, Object>> addonList = AddonCategoryFormater.addons(addonCategory);
        fillAddonsListView(addonListview, addonList);

        final TextView addonNameTextView = (TextView) layout.findViewById(R.id.addonCategoryName);
        setAddonNameInComobo(addonNameTextView, addonList.get(0), 0);

        layout.findViewById(R.id.addAddonItemButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addUserSelectedAddon(layout);
            }
        });

        // Opening sets mOpenedList so that a touch elsewhere can close it. Only one open list is
        // tracked at a time.
        layout.findViewById(R.id.addonCategoryDropboxLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOpenedList = addonListview;
                addonListview.setVisibility(VISIBLE);
            }
        });

        addonListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> addon = (HashMap<String, Object>) parent.getItemAtPosition(position);
                setAddonNameInComobo(addonNameTextView, addon, position);
                if (mOpenedList != null) {
                    mOpenedList.setVisibility(GONE);
                    mOpenedList = null;
                }
            }
        });
    }


    /**
     * Appends the price when it is not zero: a price of 5 shows as "Name    (5.0 EGP)". The tag
     * keeps the addon's position for the add button.
     */
    private void setAddonNameInComobo(TextView tv, HashMap<String, Object> addon, int index) {
        double price = AddonFormater.price(addon);
        String name = AddonFormater.name(addon);
        if (price != 0) {
            name = name + "    (" + price + " EGP)";
        }
        tv.setText(name);
        tv.setTag(index);
    }

    /**
     * Each dropdown list gets its own AddonsAdapter over its category's addons.
     */
    private void fillAddonsListView(ListView addonListview, List<HashMap<String, Object>> addonList) {
        AddonsAdapter adapter = new AddonsAdapter(getContext(), addonList);
        addonListview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called after fillItemSizes, so the starting check never reaches these listeners. A newly
     * checked button sets mCurrentSize from its id (1002 gives 2) and shows that size's base
     * price. It then rebuilds that size's addon rows with an empty selection. Unchecking does
     * nothing.
     */
    private void handleSizesChange() {
        if (mSizeRadioGroup.getChildCount() > 0) {
            for (int i = 0; i < mSizeRadioGroup.getChildCount(); i++) {
                RadioButton button = (RadioButton) mSizeRadioGroup.getChildAt(i);
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            List<HashMap<String, Object>> sizes = ItemsFormater.sizes(mSelectedItem);
                            mCurrentSize = buttonView.getId() - 1000;
                            HashMap<String, Object> itemSize = sizes.get(mCurrentSize);
                            setSizePrice(itemSize);
                            fillAddonsForSize(itemSize);
                        }
                    }
                });
            }
        }
    }

    /**
     * Width 0 with weight 1 lets the buttons share the group's length equally.
     */
    private RadioButton addSizeRadioButton(RadioGroup radioGroup, HashMap<String, Object> oneSize,
                                           int id) {
        RadioButton button = new RadioButton(getContext());
        button.setId(id);
        button.setText(SizeFormater.name(oneSize));
        RadioGroup.LayoutParams params =
                new RadioGroup.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        radioGroup.addView(button, params);
        return button;
    }

    /**
     * Returns false when validateAddon rejects the addon. Otherwise it appends {index, price} to
     * the category's list, creating and storing the list on first use. It then adds a chip tagged
     * with the category id and updates the price. The same index may be added again; each add
     * makes its own entry and chip.
     */
    private boolean addAddonToList(int catID, int addonIndex) {
        boolean bAdded = false;

        List<HashMap<String, Object>> sizes = ItemsFormater.sizes(mSelectedItem);
        HashMap<String, Object> itemSize = sizes.get(mCurrentSize);

        HashMap<String, Object> addonCateogry = getCategory(itemSize, catID);
        List<HashMap<String, Object>> addonsList = AddonCategoryFormater.addons(addonCateogry);
        HashMap<String, Object> addon = addonsList.get(addonIndex);

        double price = validateAddon(mSelectedItem, catID, addonCateogry, addon);
        if (price >= 0) {
            List<HashMap<String, Object>> catAddonsList = mUserSelectedAddonsList.get(catID);
            if (catAddonsList == null) {
                catAddonsList = new ArrayList<HashMap<String, Object>>();
            }
            HashMap<String, Object> itemAddonIndexInfo = new HashMap<String, Object>();
            itemAddonIndexInfo.put("index", addonIndex);
            itemAddonIndexInfo.put("price", price);

            catAddonsList.add(itemAddonIndexInfo);
            mUserSelectedAddonsList.put(catID, catAddonsList);

            View addonView = getAddonDisplayLayout(addonIndex, addon, 1); // 1 is the current quantity
            addonView.setTag(catID);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            mUserSelectedAddonsLayout.addView(addonView, params);
            setSizePriceWithAddons(itemSize);
            bAdded = true;
        }
        return bAdded;
    }

    /**
     * The row's view id is the category id, and the combo's tag holds the chosen addon's position.
     * A rejected add shows the addon-max toast.
     */
    private void addUserSelectedAddon(ViewGroup layout) {
        TextView addonNameTextView = (TextView) layout.findViewById(R.id.addonCategoryName);

        List<HashMap<String, Object>> sizes = ItemsFormater.sizes(mSelectedItem);
        HashMap<String, Object> itemSize = sizes.get(mCurrentSize);

        int catID = layout.getId();
        getCategory(itemSize, catID);

        int index = (Integer) addonNameTextView.getTag();
        if (!addAddonToList(catID, index)) {
            displayAddonMaxReadchedError();
        }
    }

    private void displayAddonMaxReadchedError() {
        ToastMessage.displayMessage(getContext(), R.string.addonMaxReached);
    }

    /**
     * Builds a chip for one chosen addon, showing the quantity after the name only when it is
     * above 1. The remove button carries the addon index. The chip itself gets the category id
     * from its caller after it is built, and the click reads it back.
     */
    private View getAddonDisplayLayout(int index, HashMap<String, Object> addon, Integer quantity) {
        final View view = inflate(getContext(), R.layout.addon_item_view, null);
        TextView tv = (TextView) view.findViewById(R.id.addonTextView);

        String addonString = AddonFormater.name(addon);
        if (quantity > 1) {
            addonString = addonString + "  " + quantity.toString();
        }
        tv.setText(addonString);

        View button = view.findViewById(R.id.removeAddon);
        button.setTag(index);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the first entry with this index. Repeats of the same addon are
                // interchangeable here, since the rest are priced again below.
                int catID = (int) view.getTag();
                Integer index = (Integer) v.getTag();
                List<HashMap<String, Object>> catAddonsList = mUserSelectedAddonsList.get(catID);
                if (catAddonsList != null) {
                    for (HashMap<String, Object> addonInfo : catAddonsList) {
                        Integer addonIndex = (Integer) addonInfo.get("index");
                        if (addonIndex == index) {
                            catAddonsList.remove(addonInfo);
                            break;
                        }
                    }
                    mUserSelectedAddonsLayout.removeView(view);
                    // The addons left are priced again in their order, so one that this removal
                    // makes free is stored free, as the shown total has it.
                    HashMap<String, Object> category = getCategory(ItemsFormater.sizes(mSelectedItem).get(mCurrentSize), catID);
                    // Copying and clearing first means validateAddon counts only the entries
                    // already added back, so each one is priced against those before it. With
                    // total 1 and free-able weight-1 addons, A chosen free and then B paid,
                    // removing A gives B a price of 0.
                    List<HashMap<String, Object>> left = new ArrayList<HashMap<String, Object>>(catAddonsList);
                    catAddonsList.clear();
                    for (HashMap<String, Object> addonInfo : left) {
                        addonInfo.put("price", validateAddon(mSelectedItem, catID, category,
                                AddonCategoryFormater.addons(category).get((Integer) addonInfo.get("index"))));
                        catAddonsList.add(addonInfo);
                    }
                }
                // Updates the price whether or not the category list was found.
                updatePriceForCurrentSize();
            }
        });
        return view;
    }

    /**
     * Prices from the current size, its chosen addons and the quantity. A null sizes list leaves
     * the price unchanged.
     */
    private void updatePriceForCurrentSize() {
        List<HashMap<String, Object>> sizes = ItemsFormater.sizes(mSelectedItem);
        if (sizes != null) {
            HashMap<String, Object> itemSize = sizes.get(mCurrentSize);
            setSizePriceWithAddons(itemSize);
        }
    }

    /**
     * Linear search of the size's categories by id. Returns null when the size has none or no id
     * matches.
     */
    private HashMap<String, Object> getCategory(HashMap<String, Object> size, int catID) {
        List<HashMap<String, Object>> addonsCategoryList = SizeFormater.addons(size);
        if (addonsCategoryList != null && addonsCategoryList.size() > 0) {
            for (HashMap<String, Object> map : addonsCategoryList) {
                if (catID == AddonCategoryFormater.id(map)) {
                    return map;
                }
            }
        }
        return null;
    }

    /**
     * Position of addonID within the category's addons, or -1 when either the category or the
     * addon is absent.
     */
    private int getAddonIndex(HashMap<String, Object> size, int catID, int addonID) {
        HashMap<String, Object> category = getCategory(size, catID);
        if (category != null) {
            int i = 0;
            List<HashMap<String, Object>> addonsList = AddonCategoryFormater.addons(category);
            for (HashMap<String, Object> addon : addonsList) {
                if (addonID == AddonFormater.id(addon)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * With no dropdown open, touches take the normal path. With one open, a touch inside it passes
     * through. A touch anywhere else closes the list and is intercepted, so that first outside
     * touch does not reach the view beneath.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getRawX();
        float y = ev.getRawY();

        if (mOpenedList == null) {
            return super.onInterceptTouchEvent(ev);
        }

        if (isPointInsideView(x, y, mOpenedList)) {
            return super.onInterceptTouchEvent(ev);
        } else {
            mOpenedList.setVisibility(GONE);
            mOpenedList = null;
        }

        return true;
    }

    /**
     * Takes raw screen coordinates, as getRawX and getRawY give, and treats the edges as outside.
     * For a view at (100, 200) sized 50 by 30, a touch at x 100 or x 150 counts as outside.
     */
    public static boolean isPointInsideView(float x, float y, View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        //point is inside view bounds
        return ((x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight())));
    }
}
