/*
 * Asks the user for a code in a modal dialog with OK and Cancel buttons and reports the outcome to
 * a WaffarhaCodeDialogListener. On OK the code is checked first against MainApp.waffarhaUsedCodes,
 * then against the server. displayDialog inflates the input view and shows it through the
 * inherited displayMessage, and the DialogListener reads the typed text whichever action occurred.
 * For a code not already used, a separate loading dialog is shown while a JSON POST runs. The POST
 * callbacks dismiss the loader and notify the listener.
 */
package com.torvobex.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.managers.StringManager;
import com.torvobex.network.ServerHTTPRequest;
import com.torvobex.views.PagesHeaderLayout;

import java.util.HashMap;

public class WaffarhaCodeDialog extends MessageDialog {

    /**
     * Status values handed to the listener; on a success response the server's integer data is
     * passed on unchanged as the status, not mapped onto these constants.
     */
    public static final int VALID_CODE = 1;
    public static final int INVALID_CODE = 0;
    public static final int CONNECTION_ERROR = -1;
    public static final int USER_CANCELED = -2;
    public static final int ALREADY_USED_CODE = 2;


    public interface WaffarhaCodeDialogListener {
        void waffarhaCodeStatus(String code, int status);
    }


    public WaffarhaCodeDialog(Context context) {
        super(context);
    }

    /**
     * menu_item_id must be non-null because it is converted to a string for the POST body, and
     * mContext must be an Activity because the response handler casts it to hide the keyboard.
     */
    public void displayDialog(final Integer menu_item_id, final WaffarhaCodeDialogListener listener) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View inputView = inflater.inflate(R.layout.waffarha_code_input_view, null);
        final EditText waffarhaEditText = (EditText) inputView.findViewById(R.id.waffarhaCodeEditText);

        displayMessage(inputView, StringManager.sharedInstance().getString(mContext, MainApp.mCurrentLang, R.string.okString), StringManager.sharedInstance().getString(mContext, MainApp.mCurrentLang, R.string.cancelString), true, new DialogListener() {
            @Override
            public boolean dialogResponse(int action, DialogInterface dialogInterface) {

                PagesHeaderLayout.hideSoftKeyboard(((Activity)mContext));
                // The text is read for every action, so a cancel still reports what was typed.
                final String code = waffarhaEditText.getText().toString();

                if (action == POSITIVE_PRESSED) {

                    // A code found in the local used list is reported as ALREADY_USED_CODE with no
                    // network call; the comparison is exact and case-sensitive.
                    if (isWaffarhaCodeEnteredBefore(code) == true) {
                        if (listener != null) {
                            listener.waffarhaCodeStatus(code, ALREADY_USED_CODE);
                        }
                    }
                    else {
                        // A separate instance is needed because this dialog's own mDialog is still
                        // showing while the click is handled, and it would block a second display
                        // from this object.
                        final LoadingDialog loadingDialog = new LoadingDialog(mContext);
                        loadingDialog.displayAnyMessage(StringManager.sharedInstance().getString(mContext, MainApp.mCurrentLang, R.string.waffarhaVerifingString));

                        HashMap<String, String> postData = new HashMap<String, String>();
                        postData.put("wcode", code);
                        postData.put("menu_item_id", menu_item_id.toString());

                        // Posts wcode and menu_item_id; dataReceived is empty, so only the JSON
                        // and error callbacks act.
                        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.waffarhaCodeCheckURL(), postData, null, new ServerHTTPRequest.HTTPDataReceivedListener() {
                            @Override
                            public void dataReceived(String url, String strData) {
                            }

                            @Override
                            public void jsonDataReceived(String url, HashMap<String, Object> jsonResponse) {
                                loadingDialog.dismissDialog();

                                String status = (String) jsonResponse.get("status");

                                // Only a "success" status notifies the listener; for any other
                                // status the loader is dismissed and nothing is reported.
                                if (status.equals("success")) {
                                    // The parsed data field must be an Integer for this cast.
                                    int wCodeValue = (Integer) jsonResponse.get("data");

                                    if (listener != null) {
                                        listener.waffarhaCodeStatus(code, wCodeValue);
                                    }
                                }
                            }

                            @Override
                            public void dataError(String url, int statusCode, String error) {
                                loadingDialog.dismissDialog();

                                if (listener != null) {
                                    // Connection failures report an empty code rather than the one
                                    // typed.
                                    listener.waffarhaCodeStatus("", CONNECTION_ERROR);
                                }
                            }
                        });
                    }
                }
                else
                if (listener != null) {
                    // Any action other than OK, whether NEGATIVE_PRESSED or CANCELED, is reported
                    // as USER_CANCELED.
                    listener.waffarhaCodeStatus(code, USER_CANCELED);
                }

                // Always true, so callListener dismisses the input dialog as soon as the check or
                // request has started, before any server answer arrives.
                return true;
            }
        });
    }


    /**
     * Linear scan that stops at the first equal entry; an empty list gives false.
     */
    private boolean isWaffarhaCodeEnteredBefore(String newCode) {
        boolean bEnteredBefore = false;

        for(String code : MainApp.waffarhaUsedCodes) {
            if (code.equals(newCode) == true) {
                bEnteredBefore = true;
                break;
            }
        }

        return bEnteredBefore;
    }
}
