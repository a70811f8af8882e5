/*
 * Adapts a list of maps to a list view: one recycled text row per map, with the row id being its
 * position.
 */
package com.torvobex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvobex.R;
import com.torvobex.data.BaseFormater;

import java.util.HashMap;
import java.util.List;

/**
 * One row per map of the list, in list order, showing its "name_en".
 */
public class SimpleTextAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> mData;
	private LayoutInflater mInflater;

	public SimpleTextAdapter(Context context, List<HashMap<String, Object>> data) {
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A row is inflated only when no old view is offered for reuse; the text is set on every
		// call, so a reused row never keeps the previous name.
		if (view == null)
			view = mInflater.inflate(R.layout.simple_text_view, null);
		((TextView) view.findViewById(R.id.item_name)).setText(BaseFormater.readString(mData.get(position), "name_en"));
		return view;
	}
}
