/*
 * Lists the user's favourite menu items and opens a chosen one in a detail view prefilled with its
 * saved preset. loadFavorites gets the items, their presets and the presets' addons in one reply.
 * It keeps the presets and addons in fields and puts the items in the list adapter. A click
 * matches the item to its preset by virtual group id to get the saved size, comment and addons,
 * then flips mViewAnimator to the detail child. Adding to the cart or pressing back flips to the
 * list again.
 */
package com.torvobex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.androidquery.AQuery;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.adapters.ItemsAdapter;
import com.torvobex.data.BaseFormater;
import com.torvobex.data.ItemsFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.managers.UserManager;
import com.torvobex.utils.Cart;
import com.torvobex.utils.TorvobexSettings;
import com.torvobex.views.MenuItemView;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoritesFragment extends BaseFragment {
	private ViewAnimator mViewAnimator;
	private ListView mListview;
	private LoadingDialog mLoadingDialog;
	private AQuery maQuery;
	/**
	 * Restaurant fields passed to the detail view; one map is reused and cleared on each click.
	 */
	private HashMap<String, Object> mRestData = new HashMap<String, Object>();
	private MenuItemView mMenuItemView;
	private View mMainView;
	/**
	 * Both are assigned in the load reply before the adapter is filled, so no list click can come
	 * before they are set.
	 */
	private List<HashMap<String, Object>> mFavItems;
	private List<HashMap<String, Object>> mPresetItemsAddons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                                Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_favorites, null);
		mListview = (ListView) mMainView.findViewById(R.id.itemsListview);
		mViewAnimator = (ViewAnimator) mMainView.findViewById(R.id.viewAnimator);
		mMenuItemView = (MenuItemView) mMainView.findViewById(R.id.menuItemView);
		
		mLoadingDialog = new LoadingDialog(mActivity);
		maQuery = new AQuery(mActivity);
		
		initFragment(mMainView);

		// The dialog is closed by refreshLoadedData or by the error callback.
		showLoadingLayout(true);
		
		loadFavorites();
		
		return mMainView;
	}
	
	@Override
	public void updateCartItems(){
		super.updateCartItems();
		
		int count = Cart.getInstance().getCartItemsCount();
		updateCartBadge(mMainView, count);
	}


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (MainActivity) activity;
    }
    
    private void displayItemsDetails(){
    	// Child 1 of mViewAnimator is the detail view, as handleBackKey expects; this flip and the
    	// one below use opposite directions.
    	AnimationFactory.flipTransition(mViewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
    }
    
    private void displayItemsList(){
    	AnimationFactory.flipTransition(mViewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT);
    }
    
    private void showLoadingLayout(boolean bShow){
    	if(bShow) mLoadingDialog.displayLoading();
    	else mLoadingDialog.dismissDialog();
    	
    }

    private void initFragment(View view) {
		this.setHeaderText(this.getString(R.string.favoritiesString));
		
		handlePageHeaderClicks(view);
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Cleared so that no key from the previous item's restaurant is left behind.
				mRestData.clear();
				
				HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
				
				mRestData.put("logo", ItemsFormater.restLogo(item));
				mRestData.put("id", ItemsFormater.restID(item));
				mRestData.put("name_ar", ItemsFormater.restNameAR(item));
				mRestData.put("name_en", ItemsFormater.restNameEN(item));

                List<HashMap<String, Object>> presetItemsAddons = getItemPresetAddons(item);
                String userComment = BaseFormater.readString(getItemPreset(item), "cust_comment");
                // The preset size id is written into the item map itself before it goes to the
                // detail view, or -1 when no preset matches.
                item.put("size_id", getItemPresetSizeID(item));
                mMenuItemView.updateItemsDetails(mRestData, null, item, presetItemsAddons, userComment, mMainView);
				
				displayItemsDetails();
			}
		});
		
		mMenuItemView.setListener(new MenuItemView.MenuItemListener() {

			@Override
			public void menuItemAddedToCart(HashMap<String, Object> item) {
				updateCartItems();

				displayItemsList();
			}
		});
	}

    /**
     * Collects every addon whose menuVirtualItemGroup id equals the item's virtual_group_id and
     * skips addons with no group; with group 7, only addons under group 7 are kept. Returns null,
     * not an empty list, when none match.
     */
    private List<HashMap<String, Object>> getItemPresetAddons(HashMap<String, Object> item){
        List<HashMap<String, Object>> addonsList = new ArrayList<HashMap<String, Object>>();
        int id = BaseFormater.readInteger(item, "virtual_group_id");
        for (HashMap<String, Object> addon: mPresetItemsAddons) {
            HashMap<String, Object> virtual_item = BaseFormater.readMap(addon, "menuVirtualItemGroup");
            if(virtual_item == null) continue;
            int vID = BaseFormater.readInteger(virtual_item, "id");
            if(vID == id){
                addonsList.add(addon);
            }
        }

        if(addonsList.size() == 0) addonsList = null;

        return addonsList;
    }

    /**
     * Takes the first favourite preset in the same virtual group and returns the id of its
     * subitem, or -1 when none matches.
     */
    private int getItemPresetSizeID(HashMap<String, Object> item){
        int id = BaseFormater.readInteger(item, "virtual_group_id");
        for (HashMap<String, Object> favItem: mFavItems) {
            HashMap<String, Object> virtual_item = BaseFormater.readMap(favItem, "menuVirtualItemGroup");
            if(virtual_item == null) continue;
            int vID = BaseFormater.readInteger(virtual_item, "id");
            if(vID == id){
                return BaseFormater.readInteger(BaseFormater.readMap(favItem, "subitem"), "id");
            }
        }

        return -1;
    }

    /**
     * Same first-match rule as getItemPresetSizeID, but returns the whole preset, or null.
     */
    private HashMap<String, Object> getItemPreset(HashMap<String, Object> item){
        int id = BaseFormater.readInteger(item, "virtual_group_id");
        for (HashMap<String, Object> favItem: mFavItems) {
            HashMap<String, Object> virtual_item = BaseFormater.readMap(favItem, "menuVirtualItemGroup");
            if(virtual_item == null) continue;
            int vID = BaseFormater.readInteger(virtual_item, "id");
            if(vID == id){
                return favItem;
            }
        }

        return null;
    }

	private void loadFavorites(){
		UserManager.getInstance().userFavorites(new UserManager.UserManagerListener() {
			
			@Override
			public void success(Object data) {
				List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) ((HashMap<String, Object>) data).get("menu_items");
                // Presets of the favourite items.
                mFavItems = (List<HashMap<String, Object>>) ((HashMap<String, Object>) data).get("fav_items");
                // Addons belonging to the favourite item presets.
                mPresetItemsAddons = (List<HashMap<String, Object>>) ((HashMap<String, Object>) data).get("menu_items_addons");
                
                refreshLoadedDataOnUIThread(items);
			}
			
			@Override
			public void error(int error) {
				showLoadingLayout(false);
				
				switch (error) {
				// session no longer valid: clear credentials and ask to sign in again
				case 10:
				case 11:
					TorvobexSettings.setAccessToken("");
					TorvobexSettings.setUserInfo("", "");
					mActivity.showSignin(SigninFragment.SHOW_LOGIN);
					break;

				default:
					break;
				}
				
			}
		});

	}
	
	private void refreshLoadedDataOnUIThread(final List<HashMap<String, Object>> dataList){
		try{
			// refreshLoadedData closes the loading dialog first, so it is already closed if
			// filling the list then fails; such exceptions are printed, not rethrown.
			refreshLoadedData(dataList);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void refreshLoadedData(List<HashMap<String, Object>> dataList) {
		showLoadingLayout(false);
		
		ItemsAdapter adapter = new ItemsAdapter(getActivity(), dataList);
		mListview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleBackKey() {
		boolean handled = true;
		
		// On the detail child, back flips to the list and consumes the key; otherwise false lets
		// the caller handle it.
		if(mViewAnimator.getDisplayedChild() == 1){
			displayItemsList();
		}else{
			handled = false;
		}
		
		return handled;
	}
	


}
