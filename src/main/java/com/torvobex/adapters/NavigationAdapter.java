/*
 * Feeds a navigation list of NavigationItem entries, drawing eNav_ITEM entries as a row with an
 * icon and a name and every other item type as a plain separator. Declaring two view types makes
 * ListView keep a separate recycling pool for each, so getViewForItem only receives views it
 * inflated itself.
 */
package com.torvobex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvobex.R;
import com.torvobex.data.NavigationItem;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {

	/**
	 * These values must stay within 0 to VIEW_TYPE_COUNT - 1, because ListView uses them as
	 * indexes into its recycle pools.
	 */
	private static final int VIEW_TYPE_REGULAR 		= 0;
	private static final int VIEW_TYPE_SEPARATOR 	= 1;
	private static final int VIEW_TYPE_COUNT 		= 2;
	
	private List<NavigationItem> mNavItemsArray;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public NavigationAdapter(Context context,List<NavigationItem> navItemsArray) {
		mNavItemsArray	= navItemsArray;
		mContext	= context;
		mInflater	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mNavItemsArray == null ? 0 : mNavItemsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mNavItemsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Any item type other than eNav_ITEM becomes a separator.
		return (mNavItemsArray.get(position).itemType == NavigationItem.eNavItemType.eNav_ITEM ? VIEW_TYPE_REGULAR : VIEW_TYPE_SEPARATOR);
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int viewType		= getItemViewType(position);
		
		switch (viewType) {
		case VIEW_TYPE_REGULAR:
			view	= getViewForItem(position, view);
			break;

		case VIEW_TYPE_SEPARATOR:
			view	= getViewForSeparator(position, view);
			break;
			
		// Unreachable, because getItemViewType returns only 0 or 1; the view passed in would be
		// returned unchanged.
		default:
			break;
		}
		
		return view;
	}
	
	private View getViewForItem(int position, View view) {
		NavigationItem item		= (NavigationItem)getItem(position);
		NavViewHolder viewHolder = null;
		
		if(view == null) {
			view = mInflater.inflate(R.layout.nav_item_view, null);
			viewHolder = new NavViewHolder();
			viewHolder.itemImage	= (ImageView)view.findViewById(R.id.itemImage);
			viewHolder.itemName		= (TextView)view.findViewById(R.id.itemName);
			
			view.setTag(viewHolder);
		} else
			viewHolder = (NavViewHolder) view.getTag();

		// Sets both fields on every call, so a recycled row drops the previous entry's icon and
		// name.
		viewHolder.itemImage.setImageResource(item.itemImageResID);
		viewHolder.itemName.setText(item.itemName);
		
		return view;
	}
	
	/**
	 * Separators carry no data, so a recycled separator is returned as is and the position is not
	 * used.
	 */
	private View getViewForSeparator(int position, View view) {
		
		if(view == null)
			view = mInflater.inflate(R.layout.separator_item_view, null);

		return view;
	}
	
	private class NavViewHolder {
		public ImageView itemImage;
		public TextView itemName;
	}
}
