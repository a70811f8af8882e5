/*
 * Builds the rows of an expandable restaurant menu. Each group is a category map from the supplied
 * list, and its children are the item maps that ItemsFormater.items returns for that category.
 * Group rows show the category name and an offer badge when Offers reports an offer for the
 * category's items. Child rows show the name, description, a price, a logo loaded through AQuery,
 * a blinking offer badge and a badge driven by the item's wafarha id. Rows are recycled through
 * view holders kept in each row's tag, so every bind resets badge visibility rather than trusting
 * the row's earlier state.
 */
package com.torvobex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torvobex.R;
import com.torvobex.data.BaseFormater;
import com.torvobex.data.ItemsFormater;
import com.torvobex.managers.ConfigManager;
import com.torvobex.utils.Offers;

import java.util.HashMap;
import java.util.List;

public class RestaurantMenuItemsAdapter extends BaseExpandableListAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * One map per category group, held by reference and read live by getGroupCount and getGroup; a
     * null list gives zero groups.
     */
    private List<HashMap<String,Object>> mMenuList;
    private AQuery maQuery;
    /**
     * Read once in the constructor and made to end with '/' before it is passed to
     * ConfigManager.getFullPath with each item's image path.
     */
    private String mImageBasePath = "";

    public RestaurantMenuItemsAdapter(Context context,List<HashMap<String,Object>> menuList) {
        mContext = context;
        mMenuList = menuList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        maQuery = new AQuery(mContext);
        mImageBasePath = ConfigManager.instance().imageBaseURL();
        // A base of "img" becomes "img/"; a base already ending in '/' is kept as is.
        if(!mImageBasePath.endsWith("/")){
            mImageBasePath += "/";

        }
    }

    /**
     * Caches the category row's views and is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    class GroupViewHolder{
        public TextView categoryName;
        public ImageView offerImageview;
    }

    /**
     * Caches the item row's views and is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    class ItemsViewHolder{
        public TextView itemName;
        public TextView itemDesc;
        public TextView price;
        public TextView currency;
        public ImageView itemLogo;
        public ImageView wafarhaImageview;
        public ImageView offerImageview;
    }

    /**
     * Gets item row view
     * @param groupPosition
     * @param childPosition
     * @param convertView
     * @param parent
     * @return
     */
    private View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent){
        // Reuses convertView when the list supplies one; otherwise inflates the item layout and
        // attaches a new holder to it.
        View rowView = convertView;
        ItemsViewHolder holder ;
        if(rowView == null){
            rowView = mInflater.inflate(R.layout.item_card_item_view, null);
            holder = new ItemsViewHolder();
            holder.itemName = (TextView) rowView.findViewById(R.id.itemName);
            holder.itemDesc = (TextView) rowView.findViewById(R.id.itemDesc);
            holder.itemLogo = (ImageView) rowView.findViewById(R.id.itemLogo);
            holder.price    = (TextView) rowView.findViewById(R.id.price);
            holder.currency    = (TextView) rowView.findViewById(R.id.currency);
            holder.offerImageview = (ImageView) rowView.findViewById(R.id.offerImageview);
            holder.wafarhaImageview = (ImageView) rowView.findViewById(R.id.wafarhaImageview);
            rowView.setTag(holder);
        }else{
            holder = (ItemsViewHolder) rowView.getTag();
        }

        // getChild returns null when the group has no items list, but the list asks only for
        // children below getChildrenCount, which is zero in that case.
        HashMap<String,Object> item = (HashMap<String,Object>) this.getChild(groupPosition, childPosition);
        holder.itemName.setText(ItemsFormater.name(item));
        holder.itemDesc.setText(ItemsFormater.desc(item));

        // the price shown is that of the first size, if the item has sizes
        List<HashMap<String,Object>> sizes = ItemsFormater.sizes(item);
        Double price=0.0;
        // With sizes [{price: 25.0}, {price: 40.0}] the row shows "25.0"; with no sizes, or an
        // empty list, the item's own price is read instead.
        if(sizes != null && sizes.size()>0){
            HashMap<String,Object> subItem = sizes.get(0);
            price = BaseFormater.readDouble(subItem, "price");
        }else{
            price = BaseFormater.readDouble(item, "price");
        }
        holder.price.setText(price.toString());

        String imagePath = ConfigManager.getFullPath(mImageBasePath,ItemsFormater.imageURL(item));
        // Loads the logo with AQuery's memory and file caches on, passing the logo view's current
        // width as the target width.
        maQuery.id(holder.itemLogo)
               .image(imagePath,true,true,holder.itemLogo.getWidth(),0,null,0,Float.MAX_VALUE);

        // check if any offer exists to show
        Integer rest_id = ItemsFormater.restID(item);
        Integer category_id = ItemsFormater.categoryID(item);
        // Any size of the item having an offer is enough to show the badge.
        boolean bHasOffer = Offers.sharedInstance().itemAnySizeHasOffer(rest_id,category_id, item);
        // Both branches set visibility because a recycled row may carry the previous item's badge
        // state.
        if(bHasOffer){
            holder.offerImageview.setVisibility(View.VISIBLE);
            startOfferImageAnimation(holder.offerImageview);
        }else{
            holder.offerImageview.setVisibility(View.GONE);
            // Stops a blink animation that a recycled row may still be running from an earlier
            // item that had an offer.
            holder.offerImageview.clearAnimation();
        }

        // A wafarha id of zero or below hides the badge.
        if(ItemsFormater.wafarhaID(item)>0){
            holder.wafarhaImageview.setVisibility(View.VISIBLE);
        }else{
            holder.wafarhaImageview.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Starts the animation of offer
     * @param img
     */
    private void startOfferImageAnimation(ImageView img){
        // Loads the blinkimage animation fresh on each call, so each bind of an offer row restarts
        // the blink.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.blinkimage);
        img.startAnimation(fadeInAnimation);
    }

    /**
     * Get child
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the child by taking the category map for the group and indexing into its items
        // list.
        HashMap<String,Object> menuItem = (HashMap<String,Object>) getGroup(groupPosition);
        if(menuItem!=null){
            List<HashMap<String,Object>> itemsList = ItemsFormater.items(menuItem);
            if(itemsList!=null){
                // childPosition must be inside the items list, or List.get throws
                // IndexOutOfBoundsException.
                return itemsList.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs group and child into one id: group 2, child 3 gives (2 << 16) + 3 = 131075. Ids
        // stay distinct only while childPosition is below 65536.
        return ((groupPosition << 16) + childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getItemView(groupPosition,childPosition,convertView,parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A category with no items list counts as having zero children, so expanding it shows
        // nothing.
        HashMap<String,Object> menuItem = (HashMap<String,Object>) getGroup(groupPosition);
        if(menuItem!=null){
            List<HashMap<String,Object>> itemsList = ItemsFormater.items(menuItem);
            if(itemsList!=null){
                return itemsList.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the category map at that index; positions come from the list and stay below
        // getGroupCount.
        return mMenuList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mMenuList!=null?mMenuList.size():0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = convertView;
        GroupViewHolder holder;
        // Inflates the category layout only when no row is recycled; otherwise the cached holder
        // is read back from the tag.
        if(rowView == null){
            rowView = mInflater.inflate(R.layout.restaurant_category_item_view,null);
            holder = new GroupViewHolder();
            holder.categoryName = (TextView) rowView.findViewById(R.id.categoryName);
            holder.offerImageview = (ImageView) rowView.findViewById(R.id.offerImageview);
            rowView.setTag(holder);
        }else{
            holder = (GroupViewHolder) rowView.getTag();
        }

         // reset offer first
         // turn off showing of all offers
         HashMap<String,Object> category = (HashMap<String,Object>)getGroup(groupPosition);
         holder.categoryName.setText(ItemsFormater.categoryName(category));
         // INVISIBLE, unlike GONE in item rows, keeps the badge's space in the row while it is
         // hidden.
         holder.offerImageview.setVisibility(View.INVISIBLE);
         // do we have an offer active for the category or any of its items
         Integer category_id = ItemsFormater.categoryID(category);
         List<HashMap<String,Object>> itemsList = ItemsFormater.items(category);
         if(itemsList!=null && !itemsList.isEmpty()){
             // The restaurant id is read from the first item only; an empty or missing items list
             // leaves the badge hidden.
             Integer rest_id = ItemsFormater.restID(itemsList.get(0));
             boolean bHasOffer = Offers.sharedInstance().categoryHasOffer(rest_id,category_id,itemsList);
             if(bHasOffer){
                 holder.offerImageview.setVisibility(View.VISIBLE);
             }
         }
         return rowView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, so they are not reported as stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every item row can be selected.
        return true;
    }
}
