/*
 * Shows a long-duration Android Toast with either a string or a string resource. The work is
 * posted through RunOnMainThread. Any exception raised while making or showing the toast is caught
 * and not passed on.
 */
package com.torvobex.dialogs;

import android.content.Context;
import android.widget.Toast;

import com.torvobex.utils.RunOnMainThread;

public class ToastMessage {

    public static void displayMessage(final Context context, final String message) {

        Runnable run = new Runnable() {
            @Override
            public void run() {
                displayTheMessage(context, message);
            }
        };

        RunOnMainThread.run(context, run);
    }

    public static void displayMessage(final Context context, int messageID) {
        String text = context.getString(messageID);

        displayMessage(context, text);
    }

    private static void displayTheMessage(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }
}
