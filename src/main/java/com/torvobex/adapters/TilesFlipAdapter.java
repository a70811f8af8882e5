/*
 * Feeds a FlipViewController with pages of section tiles. The section list is split into pages of
 * MAX_ITEMS_PER_PAGE entries, and each page view hosts a FixedTilesLayout backed by a
 * SectionsTilesAdapter over that page's slice. When the page's tile adapter reports an image
 * loaded or failed, the flip view refreshes that page. A tap on a tile passes the tapped section
 * map to MainActivity.showSection. The page count is set once in the constructor.
 */
package com.torvobex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.aphidmobile.flip.FlipViewController;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.controls.FixedTilesLayout;

import java.util.HashMap;
import java.util.List;

// adapter used with the flip view
public class TilesFlipAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    // items list not an array
    private List<HashMap<String, Object>> mSectionsList;
    private int mTileWidth, mTileHeight;
    private FlipViewController mFlipView;
    private int mMaxPages;
    /**
     * Number of section tiles on each flip page.
     */
    private static final int MAX_ITEMS_PER_PAGE = 2;

    public TilesFlipAdapter(Context context,
            List<HashMap<String, Object>> sectionsList, int width, int height,
            FlipViewController flipView) {
        mContext = context;
        mSectionsList = sectionsList;
        mTileWidth = width;
        mTileHeight = height;
        mFlipView = flipView;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mSectionsList != null) {
            int mods = 0;
            // Ceiling division: 5 sections give 5 / 2 = 2 pages plus 1 for the remainder, so 3
            // pages; 4 sections give exactly 2.
            mMaxPages = mSectionsList.size() / MAX_ITEMS_PER_PAGE;
            mods = mSectionsList.size() % MAX_ITEMS_PER_PAGE;
            if (mods > 0) {
                mMaxPages++;
            }
            prepareDataArrays(mSectionsList, mMaxPages);
        }
    }

    private int prepareDataArrays(List<HashMap<String, Object>> data,
            int totalPages) {
        return data != null ? totalPages : 0;
    }

    private class FixedTilesViewHolder {
        public FixedTilesLayout layout;
        public SectionsTilesAdapter adapter;
        public int position;
    }

    @Override
    public int getCount() {
        // Uses the page count fixed in the constructor, or 0 when the list is null.
        return mSectionsList == null ? 0 : mMaxPages;
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final FixedTilesViewHolder holder;
        // Inflates and wires a page only when the flip view offers none to recycle; otherwise the
        // holder comes back from the tag.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.tiles_flip_item_view, null);
            holder = new FixedTilesViewHolder();
            holder.layout = (FixedTilesLayout) rowView
                    .findViewById(R.id.fixedLayout);
            holder.position = -1;
            // handle touch event on grid
            holder.layout
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            // The tapped item comes from the page's SectionsTilesAdapter, so it is
                            // a section map from that page's slice.
                            HashMap<String, Object> section = (HashMap<String, Object>) parent.getItemAtPosition(position);

                            ((MainActivity) mContext).showSection(section);
                        }

                    });
            rowView.setTag(holder);
        } else {
            holder = (FixedTilesViewHolder) rowView.getTag();
        }

        // For page 2 of 5 sections, start is 4 and end is min(6, 5) = 5, so the last page holds
        // one tile.
        int start = (position * MAX_ITEMS_PER_PAGE);
        int end = start + MAX_ITEMS_PER_PAGE;
        end = Math.min(end, mSectionsList.size());

        holder.position = -1;
        // Because position is set to -1 just before this test, the block runs on every bind and
        // builds a new tile adapter for the page each time.
        if (holder.position != position) {
            // link to new sections, if needed
            holder.position = position;
            // Tile size is applied before the adapter is attached, so the layout knows it when it
            // builds the tiles.
            holder.layout.setTileSize(mTileWidth, mTileHeight);
            holder.adapter = new SectionsTilesAdapter(mContext, mSectionsList,
                    start, end);
            holder.layout.setAdapter(holder.adapter);
            holder.adapter.notifyDataSetChanged();
            // The listener captures this page's position, so each image event refreshes only the
            // page that owns the tile.
            holder.adapter
                    .addListener(new SectionsTilesAdapter.TilesLoadedListener() {

                        @Override
                        public void imageNotLoaded(int totalLoaded,
                                int totalHandled, int totalToBeHandled) {
                            // refresh page after each image event
                               mFlipView.refreshPage(position);
                        }

                        @Override
                        public void imageLoaded(int totalLoaded,
                                int totalHandled, int totalToBeHandled) {
                            // refresh page after each image event
                               mFlipView.refreshPage(position);
                        }
                    });
        }

        return rowView;
    }
}
