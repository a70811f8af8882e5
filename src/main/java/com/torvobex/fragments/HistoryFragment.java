/*
 * Shows the signed-in user's order history as a list and lets each row either put an old order
 * back in the cart or cancel it. onCreateView shows the shared loading dialog and asks UserManager
 * for the history. On success the list gets a HistoryAdapter whose listener routes "order again"
 * to a fetch of the full order by id followed by Cart.addOrderToCart, and routes "cancel" to a
 * yes/no dialog and then a cancel request. Error codes 10 and 11 from the history call clear the
 * stored token and user info and open sign-in.
 */
package com.torvobex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvobex.R;
import com.torvobex.adapters.HistoryAdapter;
import com.torvobex.data.OrderFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.managers.UserManager;
import com.torvobex.utils.Cart;
import com.torvobex.utils.TorvobexSettings;

import java.util.HashMap;
import java.util.List;

public class HistoryFragment extends BaseFragment
{
    public static final String REST_AREA_ID = "restid";

    private View mMainView;
    private ListView mListview;
    /**
     * One dialog serves both the initial history load and the order-again request; cancelOrder
     * creates its own instead.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mMainView = inflater.inflate(R.layout.fragment_history, null);
        mListview = (ListView) mMainView.findViewById(R.id.itemsListview);
        // Must exist before showLoadingLayout(true) and loadHistory below, whose callbacks dismiss
        // it.
        mLoadingDialog = new LoadingDialog(mActivity);

        initFragment(mMainView);
        showLoadingLayout(true);
        loadHistory();
        
        return mMainView;
    }


    @Override
    public void updateCartItems()
    {
        // Base handling runs first, then the badge on this fragment's own root view is set to the
        // current number of cart items.
        super.updateCartItems();

        int count = Cart.getInstance().getCartItemsCount();
        updateCartBadge(mMainView, count);
    }

    private void showLoadingLayout(boolean bShow)
    {
        if (bShow)
            mLoadingDialog.displayLoading();
        else
            mLoadingDialog.dismissDialog();
    }

    private void initFragment(View view)
    {
        setHeaderText(getString(R.string.historyString));
        handlePageHeaderClicks(view);
        
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                @SuppressWarnings("unchecked")
				HashMap<String, Object> order = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
            }
        });
    }

    private void loadHistory()
    {
        UserManager.getInstance().ordersHistory(new UserManager.UserManagerListener()
        {
            @Override
            public void error(int error)
            {
                // Every error dismisses the loading dialog. Codes other than 10 and 11 leave the
                // list empty with no message.
                showLoadingLayout(false);

                //invalid user token, need to signin again
                if (error == 10 || error == 11)
                {
                    // Empty strings overwrite the stored token and user info before the sign-in
                    // screen opens.
                    TorvobexSettings.setAccessToken("");
                    TorvobexSettings.setUserInfo("", "");
                    mActivity.showSignin(SigninFragment.SHOW_DEFAULT);
                }
            }

            @SuppressWarnings("unchecked")
			@Override
            public void success(Object data)
            {
                // Only the outer List type is checked at runtime by this cast; the element maps
                // are used unchecked from here on.
                refreshLoadedData((List<HashMap<String, Object>>) data);
            }
        });
    }
    
    private void refreshLoadedData(List<HashMap<String, Object>> dataList)
    {
        // The empty catch drops any exception from building or attaching the adapter, leaving the
        // list as it was with no message.
        try
        {
            showLoadingLayout(false);

            HistoryAdapter adapter = new HistoryAdapter(mActivity, dataList);
            mListview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Set after setAdapter; the adapter calls back through it with the order map of the
            // row the user acted on.
            adapter.setListener(new HistoryAdapter.HistoryAdapterOrderListener()
            {
                @Override
                public void orderAgain(HashMap<String, Object> order)
                {
                    performOrderAgain(order);
                }

                @Override
                public void cancelOrder(HashMap<String, Object> order)
                {
                    confirmCancelOrder(order);
                }
            });
        } catch (Exception e)
        {
        }
        
    }

    private void performOrderAgain(HashMap<String, Object> order)
    {
        // Reuses the shared loading dialog with a processing message; both callbacks below dismiss
        // it.
        mLoadingDialog.displayAnyMessage(getString(R.string.processingOperationString));

        // Only the id is taken from the row. The full order is fetched again, and that fetched
        // copy is what goes into the cart.
        UserManager.getInstance().orderByID(OrderFormater.id(order), new UserManager.UserManagerListener()
        {
            @Override
            public void error(int error)
            {
                mLoadingDialog.dismissDialog();
            }

            @SuppressWarnings("unchecked")
			@Override
            public void success(Object data)
            {
                mLoadingDialog.dismissDialog();
                HashMap<String, Object> order = (HashMap<String, Object>) data;

                Cart.getInstance().addOrderToCart(order);
                // Shows a toast and refreshes the cart badge; notifyUser's empty catch keeps a
                // failure there from escaping this callback.
                notifyUser();
            }
        });
    }

    /**
     * Asks for confirmation. Only POSITIVE_PRESSED leads to cancelOrder.
     */
    private void confirmCancelOrder(final HashMap<String, Object> order)
    {
        // The listener returns true for each action it receives.
        MessageDialog errorMessage = new MessageDialog(mActivity);
        errorMessage.displayMessage(mActivity.getString(R.string.areYouSureString),
                mActivity.getString(R.string.yesString),
                mActivity.getString(R.string.noString),
                true,
                new MessageDialog.DialogListener()
                {
                    @Override
                    public boolean dialogResponse(int action, DialogInterface dialog)
                    {
                        if (action == MessageDialog.POSITIVE_PRESSED)
                        {
                            cancelOrder(order);
                        }

                        return true;
                    }
                });
    }

    private void cancelOrder(HashMap<String, Object> order)
    {
        // Local to this request and separate from mLoadingDialog; both callbacks dismiss it first
        // thing.
        final LoadingDialog loadingDialog = new LoadingDialog(mActivity); 
        loadingDialog.displayAnyMessage(mActivity.getString(R.string.cancelingOrderString));
        
        UserManager.getInstance().cancelOrder(OrderFormater.id(order), new UserManager.UserManagerListener()
        {
            @Override
            public void error(int error)
            {
            	loadingDialog.dismissDialog();
            	
                // Every error code gets the same cancel-failed message; the code itself is not
                // shown.
                MessageDialog errorMsg = new MessageDialog(mActivity);
                errorMsg.displayMessage(mActivity.getString(R.string.errorCancelOrderString),
                        mActivity.getString(R.string.okString),
                        null,
                        true,
                        null);
            }

            @Override
            public void success(Object data)
            {
            	loadingDialog.dismissDialog();
            	
                // The result is an Integer code. 0 gives the cancel-succeeded message and 4 the
                // already-processing message. Any other code builds the dialog but never displays
                // it.
                Integer code = (Integer) data;
                MessageDialog errorMsg = new MessageDialog(mActivity);
                switch (code)
                {
                    case 0:
                        errorMsg.displayMessage(mActivity.getString(R.string.successCancelOrderString),
                                mActivity.getString(R.string.okString),
                                null,
                                true,
                                new MessageDialog.DialogListener()
                                {
                                    @Override
                                    public boolean dialogResponse(int action, DialogInterface dialog)
                                    {
                                        // Any button on this dialog returns the user to the home
                                        // screen; case 4 below does the same.
                                        mActivity.showHome();
                                        return true;
                                    }
                                });
                        break;

                    case 4:
                        errorMsg.displayMessage(mActivity.getString(R.string.orderAlreadyProcessingString),
                                mActivity.getString(R.string.okString),
                                null,
                                true,
                                new MessageDialog.DialogListener()
                                {
                                    @Override
                                    public boolean dialogResponse(int action, DialogInterface dialog)
                                    {
                                        mActivity.showHome();
                                        return true;
                                    }
                                });
                        break;
                }
            }
        });
    }

    private void notifyUser()
    {
        try
        {
            ToastMessage.displayMessage(mActivity, R.string.orderAddedToCart);
            updateCartItems();
        } catch (Exception e)
        {
        }
    }
}
