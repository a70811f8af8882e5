/*
 * Shows the shopping cart grouped into orders, lets a signed-in user pick or add a delivery
 * address, and sends the cart as an order. onCreateView reads the cart and, for a signed-in user,
 * starts two separate requests: one for per-address restaurant data and one for the address list.
 * Each reply rebuilds the order views through buildCartUI for the address in mDefaultAddressID.
 * Checking an address radio rebuilds the orders for that address and records it. mDefaultAddressID
 * and mbCanDeliver are written while choosing and building, and are read when the place-order
 * button is clicked.
 */
package com.torvobex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.torvobex.R;
import com.torvobex.data.AddressFormater;
import com.torvobex.data.BaseFormater;
import com.torvobex.data.OrderFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.managers.StringManager;
import com.torvobex.managers.UserManager;
import com.torvobex.utils.Cart;
import com.torvobex.utils.JSonUtils;
import com.torvobex.utils.TorvobexSettings;
import com.torvobex.views.NewAddressView;
import com.torvobex.views.OrderView;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class CartFragment extends BaseFragment {

	/**
	 * Child indices of mViewAnimator, the cart page and the new-address form, used as flip
	 * targets.
	 */
	private final static int CART_VIEW = 0;
	private final static int ADD_NEW_ADDRESS_VIEW = 1;
	private Button mAddAddressButton;
	private RelativeLayout mAddressContainerLayout;
	private Button mPlaceOrderButton;
	private ViewGroup mOrdersLayout;
	private List<HashMap<String, Object>> mAddressList;
	/**
	 * Id of the chosen delivery address; -1 means none yet. It is set by the default address in
	 * fillAddressLayout or by a radio check, and must be above 0 before the place-order click goes
	 * ahead.
	 */
	private Integer mDefaultAddressID = -1;
	/**
	 * The radio checked last; the radios sit in separate inflated layouts with no group, so this
	 * reference is how the previous one gets unchecked.
	 */
	private RadioButton mSelectedRadioButton;
	private NewAddressView mAddressView;
	private ViewAnimator mViewAnimator;
	private LayoutInflater mInflater;
	private View mMainview;
	/**
	 * Restaurant data grouped by each returned item's "id". buildCartUI and placeOrder look it up
	 * by address id, and each load replaces the whole array.
	 */
	private SparseArray<List<HashMap<String, Object>>> mRestDataList = new SparseArray<List<HashMap<String, Object>>>();
	/**
	 * False when the last buildCartUI found any order that cannot be delivered; the place-order
	 * click then shows an error instead of sending.
	 */
	private boolean mbCanDeliver;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.mMainview = inflater.inflate(R.layout.fragment_cart, null);
		mInflater = LayoutInflater.from(mActivity);
		// Must run before the code below, which uses the view fields it assigns.
		initFragment(this.mMainview);
		
		if(!Cart.getInstance().isCartEmpty()){
			enableCartLayouts(mMainview);
			boolean userLoggedIn = UserManager.getInstance().isUserLoggedIn();
			// Guests cannot add addresses, and only signed-in users fetch their saved addresses.
			mAddAddressButton.setEnabled(userLoggedIn);
			if(userLoggedIn){				
				loadUserAddresses();
			}
		}else{
			handleEmptyCart(mMainview);
		}
		
		handleClicks();
		
		handlePageHeaderClicks(this.mMainview);
		
		return this.mMainview;
	}
	
	@Override
	public void updateCartItems(){
		super.updateCartItems();
		
		int count = Cart.getInstance().getCartItemsCount();
		updateCartBadge(mMainview, count);
	}

	private void handleEmptyCart(View view){
		view.findViewById(R.id.addressListLayout).setVisibility(View.GONE);
		view.findViewById(R.id.placeOrderButton).setVisibility(View.GONE);
		view.findViewById(R.id.addressTextViewLayout).setVisibility(View.GONE);
		view.findViewById(R.id.emptyCartLayout).setVisibility(View.VISIBLE);
	}
	
	private void enableCartLayouts(View view){
		view.findViewById(R.id.addressListLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.placeOrderButton).setVisibility(View.VISIBLE);
		view.findViewById(R.id.addressTextViewLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.emptyCartLayout).setVisibility(View.GONE);
	}
	
	private void initFragment(View view){
		this.setHeaderText(this.getString(R.string.cartString));
		
		mOrdersLayout = (ViewGroup) view.findViewById(R.id.ordersLayout);
		mAddAddressButton = (Button) view.findViewById(R.id.addAddressButton);
		mPlaceOrderButton = (Button) view.findViewById(R.id.placeOrderButton);
		mAddressContainerLayout = (RelativeLayout) view.findViewById(R.id.addressListContainerLayout);
		mViewAnimator = (ViewAnimator) view.findViewById(R.id.viewAnimator);
		mAddressView = (NewAddressView) view.findViewById(R.id.addNewAddress);
		
		// Stays disabled until an address is marked default or its radio is checked.
		mPlaceOrderButton.setEnabled(false);
		
		String restIDs = Cart.getInstance().getRestIDs();
		// An empty id string starts no request here, so no orders are built from this path.
		if(restIDs.length() > 0){
			loadRestDataForUser(restIDs);
		}
		
	}
	
	private void buildCartUI(final Integer addressID){
		List<HashMap<String, Object>> addressRestDataList = null;
		// -1 means no address, so getOrders receives null rest data.
		if(addressID != -1){
			addressRestDataList = mRestDataList.get(addressID);
		}
		mOrdersLayout.removeAllViews();
		List<HashMap<String, Object>>  ordersList = Cart.getInstance().getOrders(addressRestDataList, false);
		// Each OrderView gets an id from 1000 up so the next can be placed BELOW id - 1. With
		// three orders, ids 1000, 1001 and 1002 stack in that order, and only 1000 is pinned to
		// the top left.
		int id = 1000;
		mbCanDeliver = true;
		for (HashMap<String, Object> order : ordersList) {
			OrderView orderView = getOrderView(id);
			boolean orderDisbaled;
			// A canDeliver value of 0 or less shows that order disabled and blocks placing the
			// whole cart.
			if(OrderFormater.canDeliver(order) <= 0){
				orderDisbaled = true;
				mbCanDeliver = false;
			}else orderDisbaled = false;
			orderView.setOrder(order, false, orderDisbaled);
			orderView.setListener(new OrderView.OrderListener() {
				
				@Override
				public void removeOrderItem(HashMap<String, Object> orderItem) {
					Cart.getInstance().removeItem(orderItem);
					// Rebuilds with the addressID captured when this view was built, refreshes the
					// badge, and switches to the empty layout once the last item is gone.
					buildCartUI(addressID);
					updateCartItems();
					if(Cart.getInstance().isCartEmpty()) handleEmptyCart(mMainview);
				}

				@Override
				public void removeOrder(HashMap<String, Object> order) {
					Cart.getInstance().removeOrder(order);
					buildCartUI(addressID);
					updateCartItems();
					
					if(Cart.getInstance().isCartEmpty()) handleEmptyCart(mMainview);
				}
				
				@Override
				public void orderCommentChanged(HashMap<String, Object> order) {
					// Only stores the comment in the cart; no views are rebuilt.
					Cart.getInstance().addCommentForOrder(OrderFormater.restID(order), OrderFormater.comment(order));
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if( id > 1000 ){
				params.addRule(RelativeLayout.BELOW, (id - 1) );
			}else{
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			}
			
			// setMargins takes pixels, so the 20 gap is not scaled for screen density.
			params.setMargins(0, 20, 0, 0);
			
			id++;
			
			mOrdersLayout.addView(orderView, params);
		}
	}
	
	private OrderView getOrderView(int id){
		OrderView orderView = new OrderView(mActivity);
		orderView.setId(id);
		
		return orderView;
	}
	
	private void loadRestDataForUser(String restIDs){
		if(UserManager.getInstance().isUserLoggedIn()){
			final LoadingDialog loadingDialog = new LoadingDialog(mActivity);
			loadingDialog.displayLoading();
			
			// The loading dialog is dismissed in both callbacks.
			UserManager.getInstance().userRestData(restIDs, new UserManager.UserManagerListener() {
				
				@Override
				public void success(Object data) {
					loadingDialog.dismissDialog();
					List<HashMap<String, Object>> dList = (List<HashMap<String, Object>>) data;
					// Items sharing an "id" end up in one list; for example, two items with id 5
					// and one with id 8 give {5: [a, b], 8: [c]}.
					mRestDataList = new SparseArray<List<HashMap<String,Object>>>();
					for (HashMap<String, Object> item : dList) {
						List<HashMap<String, Object>> itemsList = mRestDataList.get(BaseFormater.readInteger(item, "id"));
						if(itemsList == null){
							itemsList = new ArrayList<HashMap<String,Object>>();
						}
						itemsList.add(item);
						mRestDataList.put(BaseFormater.readInteger(item, "id"), itemsList);
					}
					// Built for the checked address; -1 until the addresses are shown, which build
					// it again.
					buildCartUI(mDefaultAddressID);
				}
				
				@Override
				public void error(int error) {
					loadingDialog.dismissDialog();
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
						
		}else{
			// Guests have no address, so the orders are built with no rest data.
			buildCartUI(-1);
		}

	}

	private void loadUserAddresses(){
		final LoadingDialog loadingDialog = new LoadingDialog(mActivity);
		loadingDialog.displayLoading();
		
		UserManager.getInstance().userAddresses(new UserManager.UserManagerListener() {
			
			@Override
			public void success(Object data) {
				loadingDialog.dismissDialog();
				// Kept so that a radio's tag, its list position, can find its address later.
				mAddressList = (List<HashMap<String, Object>>) data;
				displayAddressList(mAddressList);				
				// displayAddressList sets mDefaultAddressID before this rebuild, so the orders
				// match the default address.
				buildCartUI(mDefaultAddressID);
			}
			
			@Override
			public void error(int error) {
				loadingDialog.dismissDialog();
			}
		});
		
	}
	
	private void displayAddressList(List<HashMap<String, Object>> addressList){
		mAddressContainerLayout.removeAllViews();
		// Same id scheme as buildCartUI: each layout stacks BELOW id - 1. id - 1000 is the
		// address's position in the list, later stored as its radio's tag.
		int id = 1000;
		for (HashMap<String, Object> address : addressList) {
			LinearLayout layout = getAddressItemLayout(id);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			// Inflating with a null root leaves a view without layout params, so fresh ones are
			// made.
			if(params == null) params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if(id > 1000) params.addRule(RelativeLayout.BELOW, id - 1);
			id++;
			
			fillAddressLayout(layout, address);
			mAddressContainerLayout.addView(layout, params);
		}
	}
	
	private LinearLayout getAddressItemLayout(int layoutID){
		LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.address_layout, null);
		layout.setId(layoutID);

		return layout;
	}
	
	private void fillAddressLayout(LinearLayout layout, HashMap<String, Object> address){
		
		// Building, street and subarea, joined by single spaces.
		String addressString = AddressFormater.building(address) + " " + AddressFormater.street(address) + " " + AddressFormater.subareaName(address);
		
		TextView title = (TextView) layout.findViewById(R.id.addressTitle);
		title.setText(AddressFormater.title(address));
		
		// Any failure here is swallowed, and the title keeps its default text color.
		try{
			title.setTextColor(getResources().getColor(R.color.menu_cat_text_color));
		}catch(Exception e){
			
		}
		
		TextView addressTextView = (TextView) layout.findViewById(R.id.address);
		addressTextView.setText(addressString);
		
		int is_default = AddressFormater.is_default(address);
		
		RadioButton defaultButton = (RadioButton) layout.findViewById(R.id.defaultButton);
		// Checked before handleAddressClicks attaches its listener, so this triggers no rebuild.
		defaultButton.setChecked(is_default == 1);
		
		// If more than one address is marked default, the last one in the list sets the id and the
		// radio reference.
		if(is_default == 1){
			mDefaultAddressID = AddressFormater.id(address);
			mPlaceOrderButton.setEnabled(true);
			mSelectedRadioButton = (RadioButton) layout.findViewById(R.id.defaultButton);
		}
		
		handleAddressClicks(layout);
	}
	
	private void handleAddressClicks(LinearLayout layout){
		// Edit and remove are hidden; here the list only picks a delivery address.
		layout.findViewById(R.id.editAddr).setVisibility(View.GONE);
		layout.findViewById(R.id.removeAddr).setVisibility(View.GONE);
		
		RadioButton radio = (RadioButton) layout.findViewById(R.id.defaultButton);
		radio.setTag((layout.getId() - 1000));
		
		radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the previous radio below fires this listener with false, and that
				// call is ignored.
				if(isChecked){
					Integer itemPos = (Integer) buttonView.getTag();
					HashMap<String, Object> address = mAddressList.get(itemPos);
					// Rebuilt for the new address, so canDeliver is checked again against it.
					buildCartUI(AddressFormater.id(address));
					mDefaultAddressID = AddressFormater.id(address);
					mPlaceOrderButton.setEnabled(true);
					if(mSelectedRadioButton != null) mSelectedRadioButton.setChecked(false);
					mSelectedRadioButton = (RadioButton) buttonView;
				}
			}
		});
		
	}
	
	private void handleClicks() {
		mPlaceOrderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty stored first name, or no chosen address (id 0 or less), sends the user
				// to sign in instead.
				if(TorvobexSettings.getFirstName().length() > 0 && mDefaultAddressID > 0){
					if(mbCanDeliver){						
						placeOrder(0, 0.0);
					}else{
						displayAddressDeliveryError();
					}
				}else{
					mActivity.showSignin(SigninFragment.SHOW_LOGIN);
				}

			}
		});
		
		mAddressView.setListener(new NewAddressView.NewAddressListener() {
			
			@Override
			public void cancelClicked() {
				AnimationFactory.flipTransition(mViewAnimator, CART_VIEW, AnimationFactory.FlipDirection.LEFT_RIGHT);
			}
			
			@Override
			public void addClicked(Integer addressID, String title, int cityID, int areadID, int subAreaID, String street, String building, String flat,
					String floor, String directions) {
				final LoadingDialog savingDialog = new LoadingDialog(mActivity);
				savingDialog.displaySaving();
				
				// An addressID of 0 means a new address; any other value updates that address.
				if(addressID == 0){
					UserManager.getInstance().addAddress(title, cityID, areadID, subAreaID, street, building, flat, floor, directions, 0, new UserManager.UserManagerListener() {
						
						@Override
						public void success(Object data) {
							savingDialog.dismissDialog();
							// Addresses and rest data are both reloaded, and each reply rebuilds
							// the orders before the form flips back to the cart.
							loadUserAddresses();
							loadRestDataForUser(Cart.getInstance().getRestIDs());
							AnimationFactory.flipTransition(mViewAnimator, CART_VIEW, AnimationFactory.FlipDirection.LEFT_RIGHT);
						}
						
						@Override
						public void error(int error) {
							savingDialog.dismissDialog();
						}
					});
				}else{
					// On success, follows the same reload and flip as the add path; failures only
					// close the dialog.
					UserManager.getInstance().udpateAddress(addressID,title, cityID, areadID, subAreaID, street, building, flat, floor, directions, 0, new UserManager.UserManagerListener() {
						
						@Override
						public void success(Object data) {
							savingDialog.dismissDialog();
							
							loadUserAddresses();
							loadRestDataForUser(Cart.getInstance().getRestIDs());
							
							AnimationFactory.flipTransition(mViewAnimator, CART_VIEW, AnimationFactory.FlipDirection.LEFT_RIGHT);
							
						}
						
						@Override
						public void error(int error) {
							savingDialog.dismissDialog();
						}
					});
				}
			}
		});
		
		mAddAddressButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(mViewAnimator, ADD_NEW_ADDRESS_VIEW, AnimationFactory.FlipDirection.LEFT_RIGHT);				
			}
		});
		
	}

	private void displayAddressDeliveryError(){
		MessageDialog dialog = new MessageDialog(mActivity);
		dialog.displayMessage(StringManager.sharedInstance().getString(R.string.doesnotDeliverToThisArea),
								StringManager.sharedInstance().getString(R.string.okString), null, true, null);
	}
	
	private void placeOrder(Integer deliveryType, Double KorderDeliveryCharge){
		
		// Rest data for the chosen address. getOrders is called with true here and with false when
		// only displaying.
		List<HashMap<String, Object>> addressRestDataList = mRestDataList.get(mDefaultAddressID);
		List<HashMap<String, Object>>  ordersList = Cart.getInstance().getOrders(addressRestDataList, true);
		
		JSONArray jsonArray = JSonUtils.collectionToJson(ordersList);
		String orderString = jsonArray.toString();
		
		if(orderString != null && orderString.length() != 0){
			final LoadingDialog placingDialog = new LoadingDialog(mActivity);
			placingDialog.displayAnyMessage(this.getString(R.string.savingOrder));
			
			UserManager.getInstance().placeOrder(orderString, deliveryType, KorderDeliveryCharge, mDefaultAddressID, new UserManager.UserManagerListener() {
				
				@Override
				public void success(Object data) {
					// The cart is cleared only on success. Both outcomes close the dialog and move
					// to the last-order page.
					Cart.getInstance().clear();

					placingDialog.dismissDialog();

					ToastMessage.displayMessage(mActivity, R.string.orderPlacedSuccessFully);

					mActivity.showLastOrder();
				}
				
				@Override
				public void error(int error) {
					placingDialog.dismissDialog();
					
					ToastMessage.displayMessage(mActivity, R.string.errorPlacingOrder);
					
					mActivity.showLastOrder();
				}
			});
			
		}
		
	}
}
