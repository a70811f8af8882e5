/*
 * Binds menu items to list rows with a name, a description, a restaurant name, a price and an
 * image. The price shown is the first size's price when the item has sizes, otherwise the item's
 * own price. AQuery loads the images from the configured base URL at a fixed ratio of 1.3333334.
 */
package com.torvobex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torvobex.R;
import com.torvobex.data.BaseFormater;
import com.torvobex.data.ItemsFormater;
import com.torvobex.managers.ConfigManager;

import java.util.HashMap;
import java.util.List;

public class ItemsAdapter extends BaseAdapter {

    private String mImageBasePath = "";
	private List<HashMap<String, Object>> mItemsList;
	private LayoutInflater mInflater;
	private Context mContext;
	private AQuery  maQuery;
	
	public ItemsAdapter(Context context,List<HashMap<String, Object>> itemsList) {
		mContext	= context;
		mItemsList	= itemsList;
		mInflater	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		maQuery		= new AQuery(mContext);
		
		mImageBasePath 				= ConfigManager.instance().imageBaseURL();
		// Ensures a trailing slash for joining image names; an empty base URL becomes "/".
		if(!mImageBasePath.endsWith("/"))
			mImageBasePath += "/";
	}
	
	@Override
	public int getCount() {
		return mItemsList == null ? 0 : mItemsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemsViewHolder viewHolder = null;
		
		if(view == null) {
			view = mInflater.inflate(R.layout.item_item_view, null);
			viewHolder = new ItemsViewHolder();
			viewHolder.itemName 	= (TextView)view.findViewById(R.id.itemName);
			viewHolder.itemDesc 	= (TextView)view.findViewById(R.id.itemDesc);
			viewHolder.restaurant 	= (TextView)view.findViewById(R.id.restaurant);
			viewHolder.ratingBar 	= (RatingBar)view.findViewById(R.id.ratingBar);
			viewHolder.addToCart 	= (ImageView)view.findViewById(R.id.addToCart);
			viewHolder.restLogo 		= (ImageView)view.findViewById(R.id.restLogo);
			viewHolder.price 		= (TextView)view.findViewById(R.id.price);
			viewHolder.currency 	= (TextView)view.findViewById(R.id.currency);
			
			view.setTag(viewHolder);
		} else
			viewHolder = (ItemsViewHolder) view.getTag();
		
		HashMap<String, Object> item 	= (HashMap<String, Object>) getItem(position);		
		viewHolder.itemName.setText(ItemsFormater.name(item));
		viewHolder.itemDesc.setText(ItemsFormater.desc(item));
		viewHolder.restaurant.setText(ItemsFormater.restName(item));

		// Only sizes.get(0) is read, so an item with several sizes shows the price of whichever
		// size the feed lists first.
		List<HashMap<String, Object>> sizes = ItemsFormater.sizes(item);
		Double price = 0.0;
		if(sizes != null && sizes.size() > 0)
			price = BaseFormater.readDouble(sizes.get(0), "price");
		else
			price = BaseFormater.readDouble(item, "price");
		// Shown through Double.toString, so a price of 25 appears as "25.0", with no currency
		// formatting.
		viewHolder.price.setText(price.toString());
		
		// Built from the slash-terminated base set in the constructor and the item's image URL.
		String imagePath = ConfigManager.getFullPath(mImageBasePath, ItemsFormater.imageURL(item));
		// Passes the logo view's current width as AQuery's target width. A freshly inflated view
		// has not been laid out yet, so its width is 0 and the image is not downsampled, while a
		// recycled row passes its measured width. The ratio 1.3333334 sets the view's height to
		// that multiple of its width.
		maQuery.id(viewHolder.restLogo).image(imagePath,true,true,
        		viewHolder.restLogo.getWidth(),0,null,0,1.3333334f);
		
		return view;
	}
	
	class ItemsViewHolder {
		public ImageView restLogo;
		public TextView  itemName;
		public TextView  itemDesc;
		public TextView  restaurant;
		public RatingBar ratingBar;
		public ImageView addToCart;
		public TextView price;
		public TextView currency;
	}
}
