/*
 * Supplies the tiles of one page by exposing only the slice from dataStart (inclusive) to dataEnd
 * (exclusive) of a shared section list, so adapter position p maps to list index p + dataStart.
 * Each bound tile shows the section name and loads its image through AQuery with a new
 * BitmapAjaxCallback. On success the callback sets the bitmap with FIT_XY scaling and counts it;
 * on failure it counts the failure. Both counters live on the adapter instance and are reported,
 * with the size of the whole list, to the one listener set through addListener.
 */
package com.torvobex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

// the adapter is the one handling the object
// fixed tile view is the one responsible for layout and regeneration
// of its tiles
public class SectionsTilesAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private AQuery maQuery;
    private String mImageBasePath = "";
    // items list not an array
    private List<HashMap<String, Object>> mSectionsList;
    /**
     * Slice bounds: start 4 and end 5 give one tile, and position 0 reads list index 4.
     */
    private int mDataStart, mDataEnd;
    /**
     * These counts only grow and are never reset, so binding the same tile again counts its image
     * again.
     */
    private int mImageLoaded = 0, mImageNotLoaded = 0;
    // listener notified as each tile image loads or fails
    private TilesLoadedListener mListener;

    /**
     * In both callbacks totalHandled is loaded plus not loaded, and totalToBeHandled is the size
     * of the whole sections list, not of this slice.
     */
    public interface TilesLoadedListener {
        void imageLoaded(int totalLoaded, int totalHandled, int totalToBeHandled);
        void imageNotLoaded(int totalLoaded, int totalHandled, int totalToBeHandled);
    }

    public SectionsTilesAdapter(Context context, List<HashMap<String, Object>> sectionsList,
            int dataStart, int dataEnd) {
        mContext = context;
        mSectionsList = sectionsList;

        // init image loader
        maQuery = new AQuery(mContext);
        mDataStart = dataStart;
        mDataEnd = dataEnd;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mImageBasePath = ConfigManager.instance().imageBaseURL();

    }

    /**
     * Replaces any earlier listener; image events before this call are counted but not reported.
     */
    public void addListener(TilesLoadedListener listener){
        mListener = listener;
    }
    private class TilesViewHolder {
        public ImageView sectionImageView;
        public TextView sectionNameTextview;
        public String loadedURL;
    }

    @Override
    public int getCount() {
        // A null list gives zero tiles whatever the bounds are.
        return mSectionsList == null ? 0 : (mDataEnd - mDataStart);
    }

    @Override
    public Object getItem(int position) {
        int index = position + mDataStart;
        // Position is offset by mDataStart, so the tile grid sees only its own slice.
        return mSectionsList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void animateName(View imageView){
        Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.animatefromtop);
        imageView.startAnimation(anim);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final TilesViewHolder holder;
        // Inflates the tile layout only when no view is recycled; otherwise the cached holder
        // comes back from the tag.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.home_section_item_view, null);
            holder = new TilesViewHolder();
            holder.sectionImageView = (ImageView) rowView
                    .findViewById(R.id.sectionImage);
            holder.sectionNameTextview = (TextView) rowView
                    .findViewById(R.id.sectionName);
            rowView.setTag(holder);
        } else {
            holder = (TilesViewHolder) rowView.getTag();
        }
        HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
        String imagePath = ConfigManager.getFullPath(mImageBasePath, SectionFormater
                .imageURL(item));
        // set name
        holder.sectionNameTextview.setText(SectionFormater.name(item));

        // Clears the old image so a recycled tile does not show another section's picture while
        // the new one loads.
        holder.sectionImageView.setImageDrawable(null);

        // A new callback is made for each bind, and every one of them updates the same
        // adapter-wide counters.
        BitmapAjaxCallback callback = new BitmapAjaxCallback(){
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm,
                            AjaxStatus status) {

                        // Sets the scale type before the bitmap so the image fills the tile.
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        maQuery.id(iv).image(bm);
                        mImageLoaded++;
                        if(mListener!=null){
                            mListener.imageLoaded(mImageLoaded,mImageLoaded+mImageNotLoaded,mSectionsList.size());
                        }
                    }
                    @Override
                    public void failure(int code, String message){
                        // Calls super first, so AQuery's own failure handling still runs before
                        // the failure is counted.
                        super.failure(code, message);
                         mImageNotLoaded++;
                         if(mListener!=null){
                                      mListener.imageNotLoaded(mImageLoaded,mImageLoaded+mImageNotLoaded,mSectionsList.size());
                          }
                    }
                };

        // Passes the image view's current width as the target width, together with the callback
        // above.
        maQuery.id(holder.sectionImageView).image(imagePath, true, true, holder.sectionImageView.getWidth(),
                0,callback);
        holder.loadedURL = imagePath;
        return rowView;
    }
}
