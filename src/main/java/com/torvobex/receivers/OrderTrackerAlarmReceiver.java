/*
 * Tracks one order from repeated alarms and posts a notification when its status changes.
 * onReceive reads the order id, restaurant name and total from the intent extras.
 * checkOrdersStatus then asks UserManager for the order log asynchronously, and its callback
 * compares the first log entry's status with the shared MainApp.currentOrderStatusID, calling
 * notifyUser on a change. Tracking stops through MainActivity.cancelTrackOrder when the id is
 * missing, the log is empty or the status is final.
 */
package com.torvobex.receivers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.data.BaseFormater;
import com.torvobex.managers.UserManager;

import java.util.HashMap;
import java.util.List;

/**
 * Receives the order tracking alarm
 *
 * Checks the log of the order and "notify" us in case of it receiving a change in the status
 */
public class OrderTrackerAlarmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG                 = "OrderTrackerAlarmReceiver";
    public final static String ORDER_ID             = "order_id";
    public final static String ORDER_REST_NAME      = "rest_name";
    public final static String ORDER_GRAND_TOTAL    = "grand_total";

    /**
     * Indexed directly by status_id, so status 0 reads the unconfirmed string and status 4 the
     * shipped string; the eleven entries cover ids 0 through 10.
     */
    private int[] mStatusStringArray = {
            R.string.unConfirmedOrderStatusString,
            R.string.pendingOrderStatusString,
            R.string.seenOrderStatusString,
            R.string.processingOrderStatusString,
            R.string.shippedOrderStatusString,
            R.string.completedOrderStatusString,
            R.string.rejectedOrderStatusString,
            R.string.canceledOrderStatusString,
            R.string.deletedOrderStatusString,
            R.string.readyOrderStatusString,
            R.string.updatedOrderStatusString

    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which takes the else branch below and stops tracking.
        int orderID         = intent.getIntExtra(ORDER_ID,0);
        String restName     = intent.getStringExtra(ORDER_REST_NAME);
        double grandTotal   = intent.getDoubleExtra(ORDER_GRAND_TOTAL,0);
        if(orderID > 0){
            checkOrdersStatus(context,orderID,restName,grandTotal);
        }else{
            MainActivity.cancelTrackOrder();
            // The reset means the next tracked order's first status is compared against -1 rather
            // than against this order's last status.
            MainApp.currentOrderStatusID = -1;
        }
    }

    /**
     * The context, name and total are final so that the anonymous listener can still use them when
     * the log arrives later.
     */
    private void checkOrdersStatus(final Context context,int orderID,final String restName,final double grandTotal){
        UserManager.getInstance().orderLogByID(orderID, new UserManager.UserManagerListener() {
            @Override
            public void success(Object object) {
                List<HashMap<String,Object>> orderLogs = (List<HashMap<String,Object>>)object;
                // An empty log has no status to read, so tracking stops without a notification.
                if(orderLogs.size() == 0){
                    MainActivity.cancelTrackOrder();
                }else{
                    HashMap<String,Object> obj = orderLogs.get(0);
                    int status = BaseFormater.readInteger(obj,"status_id");
                    // The last seen status lives in MainApp, so repeated alarms that report the
                    // same status stay silent and only a change notifies.
                    if(MainApp.currentOrderStatusID != status){
                        MainApp.currentOrderStatusID = status;
                        notifyUser(context,obj,status,restName,grandTotal);
                    }
                    // statuses 5..8 (completed, rejected, canceled, deleted) are final
                    if(status >= 5 && status <= 8 ){
                        // This check runs even when the status did not change, so a final status
                        // that is seen again still cancels tracking.
                        MainActivity.cancelTrackOrder();
                    }
                }
            }

            @Override
            public void error(int errorCode) {

            }
        });
    }

    private void notifyUser(Context context,HashMap<String,Object> orderLog,int status,String restName,double grandTotal){
        String contentText = "";
        if(restName != null){
            // For a total of 12.5 this gives "12.50 EGP"; the two-decimal format follows the
            // default locale.
            String grandTotalTxt = String.format("%.2f EGP",grandTotal);
            contentText = context.getResources().getString(R.string.yourCurrentOrder) + restName + " ("+grandTotalTxt+") "+ context.getResources().getString(R.string.isCurrently) + context.getResources().getString(mStatusStringArray[status]);
        }else{
            contentText = context.getResources().getString(R.string.yourCurrentOrder) + context.getResources().getString(R.string.isCurrently) + context.getResources().getString(mStatusStringArray[status]);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.kazaorderlogo)
                        .setContentTitle("Torvobex")
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setContentText(contentText);
        // Because the id is fixed, each new status notification replaces the previous one instead
        // of stacking.
        int mNotificationId = 1;
        NotificationManager mNotifyMgr =
                (NotificationManager) MainApp.appContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("disp_last_order",1);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras, so a tap opens MainActivity with disp_last_order set to 1.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notification = mBuilder.build();
        mNotifyMgr.notify(mNotificationId,notification);
    }

    /**
     * Returns the class name of the top activity in the most recent running task, read through
     * ActivityManager.getRunningTasks(1).
     */
    private String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo t = taskInfo.get(0);
        ComponentName componentInfo = t.topActivity;
        return componentInfo.getClassName();
    }
}
