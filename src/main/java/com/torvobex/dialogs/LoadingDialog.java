/*
 * Shows a non-cancelable, buttonless message dialog through the inherited displayMessage. The text
 * is a localized loading, saving or updating string, or any text the caller passes. The dialog
 * stays up until dismissDialog is called.
 */
package com.torvobex.dialogs;

import android.content.Context;

import com.torvobex.R;

public class LoadingDialog extends MessageDialog {

    public LoadingDialog(Context context) {
        super(context);
    }


    public void displayLoading() {
        String message = mContext.getResources().getString(R.string.loading);

        displayAnyMessage(message);
    }

    public void displaySaving() {
        String saving = mContext.getResources().getString(R.string.saving);

        displayAnyMessage(saving);
    }

    public void displayUpdating() {
        String updateString = mContext.getResources().getString(R.string.updating);

        displayAnyMessage(updateString);
    }

    public void displayAnyMessage(String message) {
        // Null button labels build a dialog with no buttons, and true makes it not cancelable, so
        // back presses and outside touches leave it up.
        displayMessage(message, null, null, true, null);
    }
}
