/*
 * Binds a list of restaurant maps to rows of a plain list. Each row shows the name, logo, opening
 * text, delivery time, minimum charge, an online-payment marker, like and dislike counts and an
 * offer badge from Offers. Fields are read from each map through RestaurantsFormater. The image
 * base path comes from ConfigManager and is normalised in the constructor, and getView reads it
 * again if it is still null. Rows are recycled through a RestViewHolder kept in the row tag, and
 * each bind sets the text or visibility of those fields again, so nothing is left over from a
 * row's previous restaurant.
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
import com.torvobex.data.RestaurantsFormater;
import com.torvobex.managers.ConfigManager;
import com.torvobex.utils.Offers;

import java.util.HashMap;
import java.util.List;

public class RestaurantsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private AQuery maQuery;
    /**
     * Starts as "", becomes null if ConfigManager returns null, and otherwise ends with '/' after
     * initImagePath.
     */
    private String mImageBasePath = "";

    // items list not an array
    private List<HashMap<String,Object>> mItemsList;


    public RestaurantsAdapter(Context context, List<HashMap<String,Object>> restaurantsList){
        mContext = context;
        mItemsList = restaurantsList;

        // init inflater and image loader
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        maQuery = new AQuery(mContext);

        // loads image base URL from config
        initImagePath();
    }

    /**
     * Null-safe normalisation: "img" becomes "img/", a null base stays null and is tried again on
     * the next getView.
     */
    private void initImagePath(){
        mImageBasePath = ConfigManager.instance().imageBaseURL();
        if(mImageBasePath!=null && !mImageBasePath.endsWith("/")){
            mImageBasePath += "/";
        }
    }
    /**
     * Caches the row's views; the same instance is also set as the tag of the like and dislike
     * views.
     */
    class RestViewHolder{
        public TextView restaurant;
        public ImageView restLogo;
        public RatingBar ratingBar;
        public TextView deliveryTime;
        public TextView openingHours;
        public TextView minOrder;
        public ViewGroup canPayOnline;
        public TextView likes;
        public TextView dislikes;
        public ImageView offerImageView;
    }

    @Override
    public int getCount() {
        return mItemsList==null?0:mItemsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the restaurant map at that row; the list asks only for positions below getCount.
        return mItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        RestViewHolder holder;
         // Inflates and wires a row only when the list offers none to recycle; otherwise the
         // holder is read back from the tag.
         if(rowView==null){
            rowView = mInflater.inflate(R.layout.restaurant_item_view, null);
            holder = new RestViewHolder();
            // minimum order amount text
            holder.minOrder = (TextView) rowView.findViewById(R.id.minOrderString);
            // restaurant name
            holder.restaurant = (TextView) rowView.findViewById(R.id.restaurant);
            holder.ratingBar = (RatingBar) rowView.findViewById(R.id.ratingBar);
            // logo of rest
            holder.restLogo = (ImageView) rowView.findViewById(R.id.restLogo);
            // delivery time text
            holder.deliveryTime = (TextView) rowView.findViewById(R.id.deliveryTimeString);
            // opening hours text
            holder.openingHours = (TextView) rowView.findViewById(R.id.openingString);
            // this view is shown when online payment is available
            holder.canPayOnline = (ViewGroup) rowView.findViewById(R.id.visaMasterLayout);
            // likes button, if visible
            holder.likes = (TextView) rowView.findViewById(R.id.itemLikes);
            // dislike button, if visible
            holder.dislikes = (TextView) rowView.findViewById(R.id.itemDislikes);
            // offer label
             holder.offerImageView = (ImageView) rowView.findViewById(R.id.offerImageview);

            holder.likes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RestViewHolder holder = (RestViewHolder) view.getTag();
                }
            });

            holder.dislikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RestViewHolder holder = (RestViewHolder) view.getTag();
                }
            });
            // Tagging the like and dislike views with the holder is what lets a click listener get
            // the holder back from the clicked view.
            holder.dislikes.setTag(holder);
            holder.likes.setTag(holder);
            rowView.setTag(holder);
         }else{
             holder = (RestViewHolder) rowView.getTag();
         }
        HashMap<String,Object> item = (HashMap<String,Object>)getItem(position);
        // show the offer icon if the restaurant has offers
        boolean bHasOffer = Offers.sharedInstance().restHasOffers(RestaurantsFormater.id(item));
        if(bHasOffer){
            holder.offerImageView.setVisibility(View.VISIBLE);
        }else{
            holder.offerImageView.setVisibility(View.INVISIBLE);
        }
         // set name
         holder.restaurant.setText(RestaurantsFormater.name(item));
        // lazy init
        if(mImageBasePath==null){
            // Runs only while the base path is null; once it is set, it is not read from
            // ConfigManager again.
            initImagePath();
        }
         // set logo
         String imagePath = ConfigManager.getFullPath(mImageBasePath,RestaurantsFormater.logo(item));
         // Loads the logo with memory and file caches on and a target width of 0.
         maQuery.id(holder.restLogo)
               .image(imagePath,true,true,0,0,null,0,Float.MAX_VALUE );
         // set opening hours
         holder.openingHours.setText(RestaurantsFormater.openingMin(item));
         String duration = "";
         // A duration of 45 shows "45 " followed by the minutes string; a duration of 0 leaves the
         // text blank.
         if(RestaurantsFormater.deliveryDuration(item)!=0){
            duration = RestaurantsFormater.deliveryDuration(item)+" "+mContext.getString(R.string.minutesString);
         }
         holder.deliveryTime.setText(duration);
         double minCharge = RestaurantsFormater.minimumCharge(item);
         // A charge of 50.0 shows "50.0 EGP"; zero or below blanks the text, so a recycled row
         // does not keep an old amount.
         if(minCharge>0.0){
              holder.minOrder.setText(Double.toString(minCharge)+" EGP");
         }else{
             holder.minOrder.setText("");
         }

         // check if visa master card logo should appear
         // show it only if there is online payment
         if(RestaurantsFormater.payOnline(item)==1){
             holder.canPayOnline.setVisibility(View.VISIBLE);
         }else{
             holder.canPayOnline.setVisibility(View.INVISIBLE);
         }
         // Concatenating with "" turns the count into text, so 12 becomes "12".
         holder.likes.setText(""+RestaurantsFormater.likes(item));
         holder.dislikes.setText(""+RestaurantsFormater.dislikes(item));
        return rowView;
    }
}
