/*
 * Binds home sections to list rows with a name and an image. AQuery fetches each image from the
 * configured image base URL joined with the section's image path. Each getView builds a fresh
 * bitmap callback that shows the downloaded bitmap at a fixed ratio of 1.3333334.
 */
package com.torvobex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.torvobex.R;
import com.torvobex.data.SectionFormater;
import com.torvobex.managers.ConfigManager;

import java.util.HashMap;
import java.util.List;

public class HomeSectionsAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mSectionsList;
	private LayoutInflater mInflater;
	private String mImageBasePath;
	private Context mContext;
	private AQuery maQuery;
	
	public HomeSectionsAdapter(Context context,List<HashMap<String, Object>> sectionsList) {
		mSectionsList				= sectionsList;
		maQuery						= new AQuery(context);
		mContext					= context;
		// Used exactly as configured, with no slash added.
		mImageBasePath 				= ConfigManager.instance().imageBaseURL();
		mInflater	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mSectionsList == null ? 0 : mSectionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSectionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SectionsViewHolder viewHolder = null;
		
		if(view == null) {
			view = mInflater.inflate(R.layout.home_section_item_view, null);
			viewHolder = new SectionsViewHolder();
			viewHolder.sectionImage = (ImageView)view.findViewById(R.id.sectionImage);
			viewHolder.sectionName = (TextView)view.findViewById(R.id.sectionName);

			view.setTag(viewHolder);
		} else
			viewHolder = (SectionsViewHolder) view.getTag();
		
		HashMap<String, Object> section 	= (HashMap<String, Object>) getItem(position);		
		viewHolder.sectionName.setText(SectionFormater.name(section));
		// Plain concatenation: base "img/" with path "a.png" gives "img/a.png", while base "img"
		// would give "imga.png".
		String imagePath = mImageBasePath + SectionFormater.imageURL(section);
		BitmapAjaxCallback callback = new BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				// Applies the bitmap through AQuery with ratio 1.3333334, so the view's height
				// follows its width by that factor rather than the bitmap's own shape.
				maQuery.id(iv).image(bm, 1.3333334f);
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
			}

		};

		// Caches in memory and on file with no target width, and hands the result to the callback
		// above instead of letting AQuery set the image itself.
		maQuery.id(viewHolder.sectionImage).image(imagePath,true,true,0,0,callback);
		return view;
	}
	
	class SectionsViewHolder {
		public ImageView sectionImage;
		public TextView sectionName;
	}
}
