/*
 * Binds offers to list rows that each hold a single image, which AQuery loads from the offer's
 * "offer_image" value used as the full URL. The row holder keeps only that ImageView.
 */
package com.torvobex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.torvobex.R;
import com.torvobex.managers.ConfigManager;

import java.util.HashMap;
import java.util.List;

public class OffersAdapter extends BaseAdapter {
    private String mImageBasePath = "";
	private List<HashMap<String, Object>> mOffersList;
	private LayoutInflater mInflater;
	private Context mContext;
	private AQuery  maQuery;
	
	public OffersAdapter(Context context,List<HashMap<String, Object>> offersList) {
		mContext	= context;
		mOffersList	= offersList;
		mInflater	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		maQuery		= new AQuery(mContext);
		
		mImageBasePath 				= ConfigManager.instance().imageBaseURL();
		// An empty base URL becomes "/".
		if(!mImageBasePath.endsWith("/"))
			mImageBasePath += "/";
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return mOffersList == null ? 0 : mOffersList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOffersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RestViewHolder viewHolder = null;
		
		if(view == null) {
			view = mInflater.inflate(R.layout.offer_item_view, null);
			viewHolder = new RestViewHolder();
			viewHolder.offerImage 	= (ImageView)view.findViewById(R.id.offerImage);
			view.setTag(viewHolder);
		} else
			viewHolder = (RestViewHolder) view.getTag();
		
		HashMap<String, Object> offer 	= (HashMap<String, Object>) getItem(position);		
		// The view with id imageProgress serves as AQuery's progress indicator for this load. The
		// image is cached in memory and on file with no target width, and Float.MAX_VALUE is
		// AQuery's keep-aspect-ratio value. An "offer_image" value that is not a String fails the
		// cast with a ClassCastException.
		maQuery.id(viewHolder.offerImage).progress(R.id.imageProgress).image((String)offer.get("offer_image"),true,true,0,0,null,0,Float.MAX_VALUE);
		return view;
	}
	
	class RestViewHolder {
		public ImageView offerImage;
	}
}
