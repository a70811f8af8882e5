/*
 * Binds past orders to list rows showing restaurant and item names, logos, total, placement time
 * and a button whose action depends on status. The button's click listener is attached once per
 * inflated row and finds its order through the position stored as the button's tag. It then hands
 * the order to the registered HistoryAdapterOrderListener: cancelOrder when the status ID is 0 to
 * 2, orderAgain otherwise. AQuery loads the logos from paths built on the configured image base
 * URL.
 */
package com.torvobex.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torvobex.R;
import com.torvobex.data.HistoryOrderFormater;
import com.torvobex.managers.ConfigManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends BaseAdapter  {
    private String mImageBasePath = "";
	private List<HashMap<String, Object>> mItemsList;
	private HistoryAdapterOrderListener mListener;
	private LayoutInflater mInflater;
	private Context mContext;
	private AQuery  maQuery;
	
	/**
	 * Receives the order map behind a row's button; the status ID decides which method is called.
	 */
	public interface HistoryAdapterOrderListener
	{
		public abstract void cancelOrder(HashMap<String, Object> orderData);
		public abstract void orderAgain(HashMap<String, Object> orderData);
	}
	
	public HistoryAdapter(Context context,List<HashMap<String, Object>> restaurantsList) {
		mContext	= context;
		mItemsList	= restaurantsList;
		mInflater	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		maQuery		= new AQuery(mContext);
		
		mImageBasePath 				= ConfigManager.instance().imageBaseURL();
		// Ensures a trailing slash so image names join cleanly; an empty base URL becomes "/".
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
	public View getView(final int position, View view, ViewGroup parent) {
		RestViewHolder viewHolder = null;
		
		if(view == null) {
			view = mInflater.inflate(R.layout.history_item_view, null);
			viewHolder = new RestViewHolder();
			viewHolder.orderPlaceTime 	= (TextView)view.findViewById(R.id.orderPlaceTime);
			viewHolder.itemName 		= (TextView)view.findViewById(R.id.itemName);
			viewHolder.itemLogo 		= (ImageView)view.findViewById(R.id.itemLogo);
			viewHolder.restLogo 		= (ImageView)view.findViewById(R.id.restLogo);
			viewHolder.restName 		= (TextView)view.findViewById(R.id.restName);
			viewHolder.grandTotal 		= (TextView)view.findViewById(R.id.price);
			viewHolder.itemDesc 		= (TextView)view.findViewById(R.id.itemDesc);
			viewHolder.orderStatus 		= (TextView)view.findViewById(R.id.orderStatus);
			viewHolder.orderAgain 		= (Button)view.findViewById(R.id.orderAgain);
			// The position lives on the tag rather than in the closure because this listener stays
			// with the view while the view is recycled for other rows.
			viewHolder.orderAgain.setTag(position);
			viewHolder.orderAgain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					HashMap<String, Object> item = (HashMap<String, Object>) getItem(pos);
					// Uses the same 0 to 2 status range as the button label below, so the action
					// matches the text shown.
					if(HistoryOrderFormater.statusID(item) >= 0 && HistoryOrderFormater.statusID(item) < 3)
					{
						if(mListener != null)
							mListener.cancelOrder(item);
					}
					else
					{
						if(mListener != null)
							mListener.orderAgain(item);
					}
				}
			});
			
			view.setTag(viewHolder);
		} else
		{
			viewHolder 		= (RestViewHolder) view.getTag();
			// Refreshes the tag on reuse; without it a recycled button would act on the order from
			// the row it first showed.
			viewHolder.orderAgain.setTag(position);
		}
		
		HashMap<String, Object> item 	= (HashMap<String, Object>) getItem(position);		

		// Only status ID 7 shows the order's status text. Every other status clears the field,
		// which also removes text left by a recycled row.
		if(HistoryOrderFormater.statusID(item) == 7)
			viewHolder.orderStatus.setText(HistoryOrderFormater.status(item));
		else
			viewHolder.orderStatus.setText("");
		
		if(HistoryOrderFormater.statusID(item) >= 0 && HistoryOrderFormater.statusID(item) < 3)
			viewHolder.orderAgain.setText(mContext.getString(R.string.cancelOrderString));
		else
			viewHolder.orderAgain.setText(mContext.getString(R.string.orderAgainString));
		
		String				imagePath;

		imagePath 				= ConfigManager.getFullPath(mImageBasePath, HistoryOrderFormater.restLogo(item));
		// Both logo loads cache in memory and on file and use no target width. They pass
		// Float.MAX_VALUE, which is AQuery's value for keeping the image's own aspect ratio.
		maQuery.id(viewHolder.restLogo).image(imagePath,true,true,0,0,null,0,Float.MAX_VALUE);

		imagePath 				= ConfigManager.getFullPath(mImageBasePath, HistoryOrderFormater.itemLogo(item));
		viewHolder.restName.setText(HistoryOrderFormater.restName(item));
		viewHolder.itemName.setText(HistoryOrderFormater.itemName(item));
		viewHolder.itemDesc.setText(HistoryOrderFormater.itemDesc(item));
		maQuery.id(viewHolder.itemLogo).image(imagePath,true,true,0,0,null,0,Float.MAX_VALUE);

		double				grandTotal 				= HistoryOrderFormater.grandTotal(item);
		// A zero or negative total shows an empty field instead of a number.
		if(grandTotal > 0.0)
			viewHolder.grandTotal.setText(Double.toString(grandTotal));
		else
			viewHolder.grandTotal.setText("");
		
		String placeTime						= HistoryOrderFormater.placementTime(item);
		String	orderTime = mContext.getString(R.string.orderPlacedAtString) + formatDateTime(placeTime);
		viewHolder.orderPlaceTime.setText(orderTime);
		
		return view;
	}
	
	/**
	 * Keeps only the date and the hour and minute from the server string, drops seconds, and
	 * formats the result in the device's default time zone. For a time part "14:05:30", hour 14
	 * and minute 5 are used, seconds become 0, and the text ends "at 2:05 PM". Input without "T",
	 * or with non-numeric fields, throws.
	 */
	private String formatDateTime(String dateTime)
	{
		// Expects "yyyy-MM-ddTHH:mm..." input
		String [] arr = dateTime.split("T");
		String [] tmArr = arr[1].split(":");
		String [] dateArr = arr[0].split("-");
		Time time = new Time();
		// Time.set takes second, minute, hour, day, month and year in that order, and its months
		// are zero-based, hence the minus one.
		time.set(0, Integer.parseInt(tmArr[1]), Integer.parseInt(tmArr[0]),Integer.parseInt(dateArr[2]), Integer.parseInt(dateArr[1])-1, Integer.parseInt(dateArr[0]));
		Date date = new Date();
		date.setTime(time.toMillis(false));
		DateFormat format = new DateFormat();
		String strDateTime = format.format("d LLL yyyy 'at' h:mm a",date).toString();
		return strDateTime;
	}
	
	public void setListener(HistoryAdapterOrderListener listener)
	{
		mListener = listener;
	}
	
	class RestViewHolder {
		public ImageView itemLogo;
		public ImageView restLogo;
		public TextView restName;
		public TextView itemName;
		public TextView itemDesc;
		public TextView orderStatus;
		public TextView orderPlaceTime;
		public TextView grandTotal;
		public Button orderAgain;
	}
}
