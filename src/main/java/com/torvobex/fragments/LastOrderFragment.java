package com.torvobex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.data.OrderFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.managers.UserManager;
import com.torvobex.utils.Cart;
import com.torvobex.utils.TorvobexSettings;
import com.torvobex.utils.TimeHelper;
import com.torvobex.views.CountDownView;
import com.torvobex.views.OrderActionLogView;
import com.torvobex.views.OrderView;

import java.util.HashMap;
import java.util.List;

/*
This class manages the    display and Handling of last Order actions.
View for the class is defined in fragment_last_order.xml
*/

public class LastOrderFragment extends BaseFragment
{
    private    HashMap<String, Object>     mOrder;
    private     OrderView                  mOrderView;
    private     CountDownView              mCountDownView;
    private OrderActionLogView mOrderActionLogView;
    private View                             mMainView;
    private     LoadingDialog              mLoadingDialog;
    private     ViewGroup                  mOrderStatusLayout;
    private     Button                     mOrderAgain;
    private List<HashMap<String,Object>>   mOrderLog;
    private TextView mStatusTextview;
    /**
     * Indexed by the status ID from OrderFormater.statusID, so entry order must follow the IDs: 0
     * unconfirmed, 1 pending, 2 seen, 3 processing, 4 shipped, 5 completed, 6 rejected, 7
     * canceled, 8 deleted, 9 ready.
     */
    private int[]    mStatusStringArray = {R.string.unConfirmedOrderStatusString,R.string.pendingOrderStatusString,
            R.string.seenOrderStatusString,R.string.processingOrderStatusString,R.string.shippedOrderStatusString,R.string.completedOrderStatusString,
            R.string.rejectedOrderStatusString,R.string.canceledOrderStatusString,R.string.deletedOrderStatusString,R.string.readyOrderStatusString};
    @Override
    public View onCreateView(    LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent, so layout_ attributes on the root of fragment_last_order are
        // ignored.
        mMainView = inflater.inflate(R.layout.fragment_last_order, null); //Setting content view from xml file.
        initFragment(mMainView);
        return mMainView;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, so status, countdown and tracking are refreshed each time the
        // page comes back into view.
        loadLastOrder();
    }


    @Override
    public void updateCartItems()
    {
        super.updateCartItems();
        int count = Cart.getInstance().getCartItemsCount();
        updateCartBadge(mMainView, count);
    }

    //Initializing view for the  Last Order   fragment.
    private void initFragment(View view)
    {
        setHeaderText(getString(R.string.lastOrderString));
        handlePageHeaderClicks(view);
        // Initializing  Loading Dialog to show any progress
        mLoadingDialog = new LoadingDialog(mActivity);
        //Loading order view from id.
        mOrderView = (OrderView) view.findViewById(R.id.orderView);
        //Loading count down view from id.
        mCountDownView = (CountDownView) view.findViewById(R.id.countDownView);
        //Loading status text view from id.
        mStatusTextview = (TextView) view.findViewById(R.id.statusTextView);
        //Loading order action logview from id.
        mOrderActionLogView = (OrderActionLogView) view.findViewById(R.id.actionLogView);
        // Hidden until an order arrives; updateOrderActionLog shows it.
        mOrderActionLogView.setVisibility(View.GONE);
        //Loading order status layout view from id for handling order status.
        mOrderStatusLayout = (ViewGroup) view.findViewById(R.id.orderStatusLayout);
        // Stays hidden unless the loaded order has status 0 to 4 or 9.
        mOrderStatusLayout.setVisibility(View.GONE);
        //Loading order again button from id.
        mOrderAgain = (Button) view.findViewById(R.id.orderAgain);
        mOrderAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Uses the same 0 to 3 range that updateOrderInfo uses to label this button as
                // cancel, so the two checks must stay in step.
                int status =OrderFormater.statusID(mOrder);
                if(status >=0 && status <= 3)//Cancel order if it is in unconfirmed, pending, seen and processing state
                {
                    confirmCancelOrder(mOrder);
                }
                else
                {
                    // Statuses 4 and up label the button order again, and a click copies the
                    // order's items into the cart.
                    Cart.getInstance().addOrderToCart(mOrder);
                    ToastMessage.displayMessage(mActivity, R.string.orderAddedToCart);
                    updateCartItems();
                }
            }
        });
    }
    //Show alert message to confirm if the user need to cancel the order.
    private void confirmCancelOrder(final HashMap<String, Object> order)
    {
        MessageDialog errorMessage = new MessageDialog(mActivity);
        errorMessage.displayMessage(getString(R.string.areYouSureString), getString(R.string.yesString), getString(R.string.noString), true, new MessageDialog.DialogListener() {
            @Override
            public boolean dialogResponse(int action, DialogInterface dialog)
            {
                // Only POSITIVE_PRESSED, the yes button, cancels; any other response just closes
                // the dialog.
                if(action == MessageDialog.POSITIVE_PRESSED)
                    cancelOrder(order);
                return true;
            }
        });
    }
    //To cancel the user order through api call
    private void cancelOrder(HashMap<String, Object> order)
    {
        mLoadingDialog.displayAnyMessage(getString(R.string.cancelingOrderString));
        UserManager.getInstance().cancelOrder(OrderFormater.id(order), new UserManager.UserManagerListener() {
            @Override
            public void error(int error)
            {
                mLoadingDialog.dismissDialog();
                MessageDialog errorMsg = new MessageDialog(mActivity);
                // The reply can arrive after the fragment is detached, when getString throws; the
                // catch then drops the message.
                try {
                    errorMsg.displayMessage(getString(R.string.errorCancelOrderString), getString(R.string.okString), null, true, null);
                }
                catch (Exception e){}
            }
            @Override
            public void success(Object data)
            {
                try {
                    mLoadingDialog.dismissDialog();
                    // The reply data must be an Integer code; anything else throws and is
                    // swallowed with no dialog.
                    Integer code = (Integer) data;
                    MessageDialog errorMsg = new MessageDialog(mActivity);
                    // Only codes 0 (canceled) and 4 (already processing) show a dialog, and both
                    // go home when it closes; other codes only dismiss the loader.
                    switch (code) {
                        case 0:
                            errorMsg.displayMessage(getString(R.string.successCancelOrderString), getString(R.string.okString), null, true, new MessageDialog.DialogListener() {
                                @Override
                                public boolean dialogResponse(int action, DialogInterface dialog) {
                                    mActivity.showHome();
                                    return true;
                                }
                            });
                            break;
                        case 4:
                            errorMsg.displayMessage(getString(R.string.orderAlreadyProcessingString), getString(R.string.okString), null, true, new MessageDialog.DialogListener() {
                                @Override
                                public boolean dialogResponse(int action, DialogInterface dialog) {
                                    mActivity.showHome();
                                    return true;
                                }
                            });
                            break;
                    }
                }
                catch (Exception e){}
            }
        });
    }

    //To get the user's last order by api call
    private void loadLastOrder()
    {
        mLoadingDialog.displayLoading();
        UserManager.getInstance().lastOrder(new UserManager.UserManagerListener() {
            @Override
            public void error(int error)
            {
                mLoadingDialog.dismissDialog();
                // Any other error code only closes the loader and leaves the order layouts hidden.
                if(error == 10 || error == 11) //Clear the stored credentials and show sign in.
                {
                    TorvobexSettings.setAccessToken("");
                    TorvobexSettings.setUserInfo("","");
                    mActivity.showSignin(SigninFragment.SHOW_DEFAULT);
                }

            }
            @Override
            public void success(Object data)
            {
                HashMap<String, Object> orderData = (HashMap<String, Object>)data;
                // The field must be set before updateOrderInfo, because the status layout is
                // filled from this.mOrder, not from that method's parameter.
                mOrder = (HashMap<String, Object>)orderData.get("order");
                mOrderLog = (List<HashMap<String,Object>>)orderData.get("olog");
                mLoadingDialog.dismissDialog();
                updateOrderInfo(mOrder);
                updateOrderActionLog(mOrderLog);
            }
        });
    }

    //Update orderlog view with the actions of user's order.
    private void updateOrderActionLog(List<HashMap<String,Object>> orderActionLogList)
    {
        // Exceptions from the log view are swallowed; by then the view has already been made
        // visible.
        try
        {
            mOrderActionLogView.setVisibility(View.VISIBLE);
            mOrderActionLogView.setActionLogList(orderActionLogList);
        }
        catch (Exception e){}
    }

    //Update order view with the information of user's order.
    private void updateOrderInfo(HashMap<String, Object> order)
    {
        try
        {
            mMainView.findViewById(R.id.orderDisplayLayout).setVisibility(View.VISIBLE);
            mOrderView.setOrder(order, true, false);

            // Statuses 0 to 3 make the button cancel and register the order for tracking on every
            // load; other statuses make it order again. Below, && binds before ||, so the status
            // layout shows for 0 to 4 or for 9.
            int status =OrderFormater.statusID(order);
            if(status >=0 && status <= 3) //Manage the order agaian text and layout if the order is in unconfirmed, pending, seen and processing state.
            {
                mOrderAgain.setText(getString(R.string.cancelOrderString));
                //Track the order if it is in unconfirmed, pending, seen and processing state.
                MainActivity.trackOrder(OrderFormater.id(order), OrderFormater.restName(order), OrderFormater.grandTotal(order));
            }
            else
                mOrderAgain.setText(getString(R.string.orderAgainString));

           //Manage the order status layout if the order is in unconfirmed, pending, seen, processing, shipped or ready state.
            if(status >=0 && status < 5 || status == 9)
                updateStatusLayoutForOrder(this.mOrder);
        }
        catch (Exception e){}
    }

   //Manage the order status layout with count down and status text.
    private void updateStatusLayoutForOrder(HashMap<String, Object> order)
    {
        // Remaining time in seconds is the delivery minutes times 60 minus the seconds since
        // placement. For 45 minutes placed 30 minutes ago, 2700 - 1800 = 900 s. A late order is
        // clamped to 0 instead of going negative.
        mOrderStatusLayout.setVisibility(View.VISIBLE);
        String placementTime = OrderFormater.placementTime(order);
        String timeNow = TimeHelper.getDateTimeNow();
        int deliveryDuration = OrderFormater.deliveryDuration(order);
        int seconds = TimeHelper.getDateTimeDiff(placementTime, timeNow);
        deliveryDuration = (deliveryDuration*60) - seconds;
        if(deliveryDuration < 0)
            deliveryDuration = 0;
        mCountDownView.setCountDown(deliveryDuration);
        // Only reached for statuses 0 to 4 and 9, all valid indexes into mStatusStringArray.
        mStatusTextview.setText(mStatusStringArray[OrderFormater.statusID(order)]);
    }



}
