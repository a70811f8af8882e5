/*
 * Builds and shows Android AlertDialogs holding either a text message or a custom view, with
 * optional positive and negative buttons and a cancel handler, and reports each user action to a
 * DialogListener. The public display calls post their work through RunOnMainThread with the stored
 * context. The private builders create a new dialog only when mDialog is null or not showing, so a
 * call made while one is visible is dropped, not queued. mDialog is the state shared between the
 * builders and dismissDialog.
 */
package com.torvobex.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.torvobex.utils.RunOnMainThread;

/**
 * Each instance shows one dialog at a time. The display calls build a new one only while none is
 * showing.
 */
public class MessageDialog {
    protected Context mContext;
    /**
     * Holds the last dialog created and stays set after dismissal, so isShowing, not a null check,
     * decides whether a new dialog may be built.
     */
    private AlertDialog mDialog;

    // these are the button constants
    public static final int POSITIVE_PRESSED = 1;
    public static final int NEGATIVE_PRESSED = 2;
    public static final int CANCELED = 3;


    /**
     * A null listener is allowed; every click and cancel handler then dismisses the dialog
     * directly instead.
     */
    public interface DialogListener {
        /**
         * @param action is POSITIVE_PRESSED or NEGATIVE_PRESSED or CANCELED
         * @param dialogInterface the dialog that produced the response
         * @return bool if returned as true, dialog is dismissed
         */
        boolean dialogResponse(int action, DialogInterface dialogInterface);
    }


    public MessageDialog(Context context) {
        mContext = context;
    }

    /**
     * Shows a custom view in place of a message; the arguments are final so the posted runnable
     * can capture them.
     */
    public void displayMessage(final View view, final String okString, final String cancelString, final boolean bModal, final DialogListener listener) {
        RunOnMainThread.run(mContext, new Runnable() {
            @Override
            public void run() {
                try {
                    displayMessageInternal(mContext, view, okString, cancelString, bModal, listener);
                }catch(Exception e) {
                }
            }
        });
    }

    /**
     * Same flow as the view overload but with plain text; any exception from building or showing
     * is caught inside the runnable and never reaches the caller.
     */
    public void displayMessage(final String message, final String okString, final String cancelString, final boolean bModal, final DialogListener listener) {
        RunOnMainThread.run(mContext, new Runnable() {
            @Override
            public void run() {
                try {
                    displayMessageInternal(mContext, message, okString, cancelString, bModal, listener);
                }catch(Exception e) {
                }
            }
        });
    }


    private void displayMessageInternal(final Context context, final View view, final String okString, final String cancelString, final boolean bModal, final DialogListener listener) {
        if (mDialog == null || !mDialog.isShowing()) {
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);

            dBuilder.setView(view);

            // A null or empty label leaves that button out, e.g. okString "OK" with cancelString
            // null gives a dialog with only a positive button.
            if (okString != null && okString.length() > 0) {
                dBuilder.setPositiveButton(okString, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // With a listener, its return value decides the dismiss in callListener;
                        // without one the click closes the dialog here.
                        if (listener != null) {
                            callListener(POSITIVE_PRESSED, dialog, listener);
                        }
                        else {
                            dialog.dismiss();
                        }
                    }
                });
            }


            if (cancelString != null && cancelString.length() > 0) {
                dBuilder.setNegativeButton(cancelString, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (listener != null) {
                            callListener(NEGATIVE_PRESSED, dialog, listener);
                        }
                        else {
                            dialog.dismiss();
                        }
                    }
                });
            }

            // Cancel comes from back presses or outside touches, which reach this handler only
            // when the dialog is cancelable, that is when bModal is false.
            dBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        callListener(CANCELED, dialog, listener);
                    }
                    else {
                        dialog.dismiss();
                    }
                }
            });


            mDialog = dBuilder.create();
            // Modal means not cancelable: bModal true gives setCancelable(false), so only a button
            // or dismissDialog can close the dialog.
            mDialog.setCancelable(bModal == true ? false : true);
            mDialog.show();
        }
    }

    /**
     * Text variant of the builder above; its steps are the same except that setMessage replaces
     * setView.
     */
    private void displayMessageInternal(final Context context, final String message, final String okString, final String cancelString, final boolean bModal, final DialogListener listener) {
        if (mDialog == null || !mDialog.isShowing()) {
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);

            dBuilder.setMessage(message);

            if (okString != null && okString.length() > 0) {
                dBuilder.setPositiveButton(okString, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (listener != null) {
                            callListener(POSITIVE_PRESSED, dialog, listener);
                        }
                        else {
                            dialog.dismiss();
                        }
                    }
                });
            }


            if (cancelString != null && cancelString.length() > 0) {
                dBuilder.setNegativeButton(cancelString, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (listener != null) {
                            callListener(NEGATIVE_PRESSED, dialog, listener);
                        }
                        else {
                            dialog.dismiss();
                        }
                    }
                });
            }

            dBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        callListener(CANCELED, dialog, listener);
                    }
                    else {
                        dialog.dismiss();
                    }
                }
            });


            mDialog = dBuilder.create();
            mDialog.setCancelable(bModal == true ? false : true);
            mDialog.show();
        }
    }

    /**
     * Closes the last dialog this instance built, on the main thread; with none built yet it does
     * nothing.
     */
    public void dismissDialog() {
        RunOnMainThread.run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }catch(Exception e) {
                }
            }
        });
    }


    /**
     * Hands the action to the listener and dismisses the dialog only when the listener returns
     * true.
     */
    private static void callListener(int action, DialogInterface dialog, DialogListener listener) {
        boolean bRet = listener.dialogResponse(action, dialog);

        if (bRet == true) {
            dialog.dismiss();
        }
    }

}
