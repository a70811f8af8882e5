/*
 * Lets a user ask for a password reset. The button handler checks that the username field is not
 * empty, hides the soft keyboard, shows the loading layout and posts the text to the
 * recover-password URL. Every server callback hides the loading layout again. Only a JSON reply
 * whose "status" is "success" shows a toast and pops this fragment off the activity's stack under
 * the "forgotPassword" name.
 */
package com.torvobex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.network.ServerHTTPRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends BaseFragment
{
    private View mMainView;

    private ViewGroup mLoadingLayout;
    private EditText mUsername;
    private Button mResetButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with no parent view, so the root comes back unattached and the fragment
        // machinery places it in the container.
        mMainView = inflater.inflate(R.layout.fragment_forgot_password, null);

        initFragment(mMainView);
        
        return mMainView;
    }

    private void initFragment(View view)
    {
        mLoadingLayout = (ViewGroup) view.findViewById(R.id.loadingLayout);
        mUsername = (EditText) view.findViewById(R.id.username);
        mResetButton = (Button) view.findViewById(R.id.resetButton);
        mResetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String username = mUsername.getText().toString();
                // An empty field shows an error dialog and returns before anything else, so the
                // keyboard, the loading layout and the network are left untouched.
                if (username == null || username.length() == 0)
                {
                    MessageDialog errorMessage = new MessageDialog(mActivity);
                    errorMessage.displayMessage(getString(R.string.invalidEmailString), getString(android.R.string.ok),
                            null, false, null);
                    return;
                }

                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                displayLoading(true);
                serverForgotPassword(username);
            }
        });
    }

    public void serverForgotPassword(String username)
    {
        HashMap<String, String> postData = new HashMap<String, String>();
        HashMap<String, String> headerData = new HashMap<String, String>();
        // The field's text goes out under the "email" key whatever the user typed; the only check
        // on it is the non-empty test in the click handler.
        postData.put("email", username);

        String url = MainApp.mAppConstants.recoverPasswordURL();

        // The header map stays empty. The listener's three callbacks are the only places that turn
        // the loading layout off again.
        ServerHTTPRequest.getInstance().POSTOnThread(url, postData, headerData,
                new ServerHTTPRequest.HTTPDataReceivedListener()
                {
                    @Override
                    public void dataReceived(String url, String data)
                    {
                        displayLoading(false);

                        try
                        {
                            JSONObject jsonObj = new JSONObject(data);
                            String status = jsonObj.getString("status");
                            // A status other than "success" leaves the user on this screen with no
                            // message. A reply that is not JSON, or that lacks "status", lands in
                            // the catch and is only logged.
                            if (status.compareTo("success") == 0)
                            {
                                ToastMessage.displayMessage(mActivity, R.string.resetMailSentString);
                                ((MainActivity)getActivity()).popFragment("forgotPassword");
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void jsonDataReceived(String url, HashMap<String, Object> jsonData)
                    {
                        displayLoading(false);
                    }

                    @Override
                    public void dataError(String url, int errorCode, String error)
                    {
                        displayLoading(false);
                    }
                });
    }

    private void displayLoading(boolean bOn)
    {
        // Any exception from the visibility change is swallowed, so the network callbacks that
        // call this never see one from here.
        try
        {
            if (bOn)
                mLoadingLayout.setVisibility(View.VISIBLE);
            else
                mLoadingLayout.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
        }
    }
}
