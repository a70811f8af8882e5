/*
 * Lists add-ons in a ListView as one text row each, giving the add-on's name and appending its
 * price in EGP when the price is non-zero. Rows are recycled through a view holder stored as the
 * row's tag.
 */
package com.torvobex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvobex.R;
import com.torvobex.data.AddonFormater;

import java.util.HashMap;
import java.util.List;

public class AddonsAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mItemsList;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public AddonsAdapter(Context context,List<HashMap<String, Object>> itemsList) {
		mContext	= context;
		mItemsList	= itemsList;
		mInflater	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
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
			view = mInflater.inflate(R.layout.simple_text_view, null);
			viewHolder = new ItemsViewHolder();
			viewHolder.itemName = (TextView)view.findViewById(R.id.item_name);
			
			view.setTag(viewHolder);
		} else
			viewHolder = (ItemsViewHolder) view.getTag();
		
		HashMap<String, Object> item 	= (HashMap<String, Object>) getItem(position);		
		double				price	= AddonFormater.price(item);
		String				name	= AddonFormater.name(item);
		
		// A zero price leaves the bare name. Otherwise the double is appended as Java prints it:
		// the name Cheese with price 5.0 becomes "Cheese    (5.0 EGP)".
		if(price != 0.0f)
			name += "    ("+price+" EGP)";
		viewHolder.itemName.setText(name);
		
		return view;
	}
	
	class ItemsViewHolder {
		public TextView itemName;
	}
}
