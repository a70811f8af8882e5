/*
 * Shows one restaurant order held as a string-keyed map. setOrder stores the view-only and
 * disabled flags, toggles the delete icon, comment field and disabled overlay, then calls
 * fillOrder to write the header, charges and optional discount row. fillOrderItems then rebuilds
 * one inflated row per item. Rows are stacked in a RelativeLayout by giving each row and separator
 * a sequential id from 1000 and placing it below the previous id. Deleting the order, deleting an
 * item or editing the comment is reported through OrderListener, and comment edits are also
 * written into the same order map under "comments".
 */
package com.torvobex.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torvobex.R;
import com.torvobex.data.BaseFormater;
import com.torvobex.data.OrderFormater;
import com.torvobex.data.OrderItemFormater;
import com.torvobex.managers.ConfigManager;

import java.util.HashMap;
import java.util.List;

public class OrderView extends LinearLayout
{
    private ImageView mRestLogo;
    private TextView  mRestName;
    
    private RelativeLayout mOrderItemsLayout;
    private TextView mDeliveryCharge;
    private TextView mTaxes;
    private TextView mDiscount;
    private TextView mDiscountTextview;
    private TextView mTotal;
    private EditText mOrderComment;
    private ImageView mDeleteRestaurantOrder;
    private RelativeLayout mDisabledLayout;
    private RelativeLayout mDiscountLayout;
    
    private OrderListener mListener;
    /**
     * The exact map passed to setOrder, not a copy, so the comment watcher's writes are visible to
     * whoever owns it.
     */
    private HashMap<String, Object> mOrderData;
    
    private AQuery          maQuery;
    /**
     * Stays empty in edit mode or when no ConfigManager instance exists; fillOrder joins it with
     * each logo path.
     */
    private String          mImageBasePath = "";
    /**
     * Set on every setOrder call; mbViewOnly also controls whether each item row shows its remove
     * button.
     */
    private boolean mbDisabled;
    private boolean mbViewOnly;

    
    public OrderView(Context context)
      {
        super(context);
        init(context);
      }

    public OrderView(Context context, AttributeSet attrs)
      {
        super(context, attrs);
        init(context);
      }

    public OrderView(Context context, AttributeSet attrs, int defStyleAttr)
      {
        super(context, attrs, defStyleAttr);
        init(context);
      }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
      {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
      }

    /**
     * AQuery and the image base URL are skipped in the layout editor, where the config singleton
     * is not available to this code.
     */
    private void init(Context context)
      {
        if ( !isInEditMode() )
          {
            maQuery = new AQuery(context);
            if ( ConfigManager.instance() != null )
              {
                mImageBasePath = ConfigManager.instance().validatedImageBaseURL();
              }
          }

        // Inflated without a root, so the row is attached at the end of init with explicit
        // MATCH_PARENT params instead of XML ones.
        View view = inflate(context, R.layout.rest_order_view, null);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mRestLogo = (ImageView)view.findViewById(R.id.restLogo);
        mRestName = (TextView)view.findViewById(R.id.restName);
        mOrderItemsLayout = (RelativeLayout)view.findViewById(R.id.orderItemsLayout);
        mDeliveryCharge = (TextView)view.findViewById(R.id.deliveryValue);
        mTaxes = (TextView)view.findViewById(R.id.taxesValue);
        mDiscount = (TextView)view.findViewById(R.id.discountValue);
        mDiscountTextview = (TextView)view.findViewById(R.id.discountTextview);
        mTotal = (TextView)view.findViewById(R.id.totalValue);
        mOrderComment = (EditText)view.findViewById(R.id.orderComment);
        mDeleteRestaurantOrder = (ImageView)view.findViewById(R.id.delete_rest);
        mDisabledLayout        = (RelativeLayout)view.findViewById(R.id.disabledLayout);
        mDiscountLayout        = (RelativeLayout)view.findViewById(R.id.discountLayout);


        // Sends whatever map the last setOrder stored, so the listener receives the current order
        // rather than a copy.
        mDeleteRestaurantOrder.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                if ( mListener != null )
                  {
                    mListener.removeOrder(mOrderData);
                  }
              }
          });

        mOrderComment.addTextChangedListener(new TextWatcher()
          {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
              {
              }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
              {
              }

            // This also fires when fillOrder calls setText on the comment, so each setOrder writes
            // the stored comment back under "comments" and calls orderCommentChanged once, because
            // mOrderData is already assigned by then.
            @Override
            public void afterTextChanged(Editable s)
              {
                String comment = mOrderComment.getText().toString();

                if ( mOrderData != null )
                  {
                    mOrderData.put("comments", comment);

                    if ( null != mListener )
                      {
                        mListener.orderCommentChanged(mOrderData);
                      }
                  }
              }
          });

        addView(view, params);

      }
    
    /**
     * Flags are applied to the static controls first. mOrderData must be assigned before
     * fillOrder, since every formatter call reads it.
     */
    public void setOrder(HashMap<String, Object> orderData, boolean bViewOnly, boolean bDisabled)
      {
        mbDisabled = bDisabled;
        mbViewOnly = bViewOnly;
        if ( bViewOnly )
          {
            mDeleteRestaurantOrder.setVisibility(View.GONE);
            mOrderComment.setEnabled(false);
          }
        else
          {
            mDeleteRestaurantOrder.setVisibility(View.VISIBLE);
            mOrderComment.setEnabled(true);
          }
          
        mOrderData = orderData;
        if ( !mbDisabled )
          {
            mDisabledLayout.setVisibility(View.GONE);
          }
        else
          {
            mDisabledLayout.setVisibility(View.VISIBLE);
          }
        fillOrder();
      }
    
    public void setListener(OrderListener listener)
      {
        mListener = listener;
      }
    
    /**
     * Tax and total are formatted to two decimals, while the delivery charge is shown exactly as
     * the formatter returns it, each followed by the currency string.
     */
    private void fillOrder()
      {
        // The logo URL is the configured base path joined with the order's logo path, and AQuery
        // then requests that image into mRestLogo.
        String imagePath = ConfigManager.getFullPath(mImageBasePath, OrderFormater.restLogo(mOrderData));
        maQuery.id(mRestLogo).image(imagePath, true, true, 0, 0, null, 0, Float.MAX_VALUE);
        mRestName.setText(OrderFormater.restName(mOrderData));
        mDeliveryCharge.setText(OrderFormater.deliveryCharge(mOrderData) + " " + getResources().getString(R.string.currencyString));
        mTaxes.setText(String.format("%.2f", OrderFormater.salesTax(mOrderData)) + " " + getResources().getString(R.string.currencyString));
        mTotal.setText(String.format("%.2f", OrderFormater.grandTotal(mOrderData)) + " " + getResources().getString(R.string.currencyString));
        mOrderComment.setText(OrderFormater.comment(mOrderData));
        
        // The discount is a percentage of the subtotal. For subtotal 80 and discount 15, 80*15/100
        // = 12, shown as "-12.00". The label casts to long, so 12.5 shows as "(12%)".
        double discount = OrderFormater.discount(mOrderData);
        if (discount > 0.0)
          {
            double subTotal = OrderFormater.subTotal(mOrderData);
            double discountValue = subTotal*discount/100.0;
            
            mDiscountLayout.setVisibility(View.VISIBLE);
            String discountTextLabel = getResources().getString(R.string.discountString) + " (" + String.format("%d", (long)discount) + "%)";
            mDiscountTextview.setText(discountTextLabel);
            mDiscount.setText(String.format("-%.2f", discountValue) + " " + getResources().getString(R.string.currencyString));
        
          }
        else
          {
            // A zero or negative discount hides the whole row.
            mDiscountLayout.setVisibility(View.GONE);
          }
        fillOrderItems();

      }
    
    /**
     * Old rows are removed first, so repeated setOrder calls do not pile up. An empty item list
     * leaves the layout empty.
     */
    private void fillOrderItems()
      {
        List<HashMap<String, Object>> orderItemsList = OrderFormater.orderItems(mOrderData);
        mOrderItemsLayout.removeAllViews();
        
        // The first item gets id 1000 and has no BELOW rule. For a second item, a separator takes
        // 1001 below 1000 and the item takes 1002 below 1001. Ids stay unique only within this
        // layout.
        int id = 1000;
        
        for (HashMap<String, Object> orderItem : orderItemsList)
          {
            if ( id > 1000 )
              {
                View view = getSeparatorView(id);
                
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                
                params.setMargins((int)getResources().getDimension(R.dimen.orderItemLeftMargin), 0, (int)getResources().getDimension(R.dimen.orderItemRightMargin), 0);
                params.addRule(RelativeLayout.BELOW, id-1);
                
                mOrderItemsLayout.addView(view, params);
                id++;
              }
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins((int)getResources().getDimension(R.dimen.orderItemLeftMargin), 0, (int)getResources().getDimension(R.dimen.orderItemRightMargin), 0);
            View view = getOrderItemView(id);
            // In view-only mode each item's remove button is hidden.
            if ( mbViewOnly )
              {
                (view.findViewById(R.id.removeItem)).setVisibility(View.GONE);
              }
            else
              {
                (view.findViewById(R.id.removeItem)).setVisibility(View.VISIBLE);
              }
            if ( id > 1000 )
              {
                params.addRule(RelativeLayout.BELOW, id-1);
              }
            
            mOrderItemsLayout.addView(view, params);
            
            fillOrderItemData(view, orderItem);
            
            id++;
          }
      }
    
    /**
     * Quantity is joined with "" so setText gets a string; passing an int would make TextView look
     * it up as a resource id.
     */
    private void fillOrderItemData(View view, HashMap<String, Object> orderItem)
      {
        ((TextView)view.findViewById(R.id.quantity)).setText(""+OrderItemFormater.quantity(orderItem));
        ((TextView)view.findViewById(R.id.itemName)).setText(OrderItemFormater.itemName(orderItem));
        ((TextView)view.findViewById(R.id.price)).setText(OrderItemFormater.price(orderItem) + " " + getResources().getString(R.string.currencyString));
        ((TextView)view.findViewById(R.id.addonsText)).setText(getAddonsTextForOrderItem(orderItem));
        ((TextView)view.findViewById(R.id.comment)).setText(OrderItemFormater.comment(orderItem));
        
        TextView tv = (TextView)view.findViewById(R.id.itemDiscount);
        double discount = OrderItemFormater.itemDiscount(orderItem);
        // INVISIBLE rather than GONE keeps the discount's space, so the other fields stay aligned
        // across rows.
        if (discount > 0.0)
          {
            tv.setText(discount + "%");
            tv.setVisibility(View.VISIBLE);
          }
        else
          {
            tv.setVisibility(View.INVISIBLE);
          }
        
        ImageView waffarhaLogo = (ImageView)view.findViewById(R.id.waffarhaLogo);
        String waffarhaCode = OrderItemFormater.waffarhaCode(orderItem);
        // The logo appears only for a non-null, non-empty code.
        if ( waffarhaCode != null && waffarhaCode.length() > 0 )
          {
            waffarhaLogo.setVisibility(View.VISIBLE);
          }
        else
          {
            waffarhaLogo.setVisibility(View.GONE);
          }
        ImageView button = (ImageView)view.findViewById(R.id.removeItem);
        // The tag carries the item map, so the click handler can read back which item to remove.
        button.setTag(orderItem);
        button.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {

                HashMap<String, Object> orderItem = (HashMap<String, Object>)v.getTag();
                
                    
                if ( mListener != null )
                  {
                    mListener.removeOrderItem(orderItem);
                  }
              }
          });
      }
    
    /**
     * Builds the size name plus a space, then the add-ons' "name_en" values joined with " + ". For
     * size "Large" and add-ons A and B, the result is "Large A + B". An empty list gives "Large ",
     * and a null list gives "" without the size.
     */
    private String getAddonsTextForOrderItem(HashMap<String, Object> orderItem)
      {
        String sizeAddons = OrderItemFormater.sizeName(orderItem) + " ";
        List<HashMap<String, Object>> addonsList = OrderItemFormater.addonsList(orderItem);
        
        if ( addonsList == null )
          {
            sizeAddons = "";
          }
        else
          {
            int i=0;
            for (HashMap<String, Object> addon : addonsList)
              {
                if (i>0) sizeAddons += " + ";
                sizeAddons += BaseFormater.readString(addon, "name_en");
                
                ++i;
              }
          }
        
        return sizeAddons;
      }
    
    private View getOrderItemView(int id)
      {
        View view = inflate(getContext(), R.layout.rest_order_item_view, null);

        // The id lets later rows anchor to this one with RelativeLayout.BELOW.
        view.setId(id);
        return view;
      }

    /**
     * Separators take ids from the same sequence as item rows, so the next item anchors below the
     * separator.
     */
    private View getSeparatorView(int id)
      {
        View view = inflate(getContext(), R.layout.separator_item_view, null);

        view.setId(id);
        return view;
      }
    
    /**
     * Each callback receives the live map held by this view, or an item map from inside it.
     */
    public static interface OrderListener
      {
        public void orderCommentChanged(HashMap<String, Object> order);
        public void removeOrder(HashMap<String, Object> order);
        public void removeOrderItem(HashMap<String, Object> orderItem);
      }
}
