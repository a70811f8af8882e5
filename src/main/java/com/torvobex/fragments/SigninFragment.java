/*
 * Runs the sign-in screen, a ViewAnimator with three panels: signed-in with a sign-out button
 * (child 0), username/password with social buttons (child 1), and SMS verification (child 2).
 * onCreateView chooses the panel from the stored first name and an optional argument, then
 * initFragment finds the views and wires the listeners. Social buttons either ask the network to
 * log in or, when already connected, go through performServerLogin into serverLogin, as the
 * password form does. serverLogin posts to the login URL and, in its listener, stores or clears
 * the token and name in TorvobexSettings, or flips to verification on code 12. mLoadingDialog is
 * replaced on each serverLogin and dismissed by displayLoading from every request callback.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.googleplus.GooglePlusSocialNetwork;
import com.github.gorbin.asne.twitter.TwitterSocialNetwork;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.network.ServerHTTPRequest;
import com.torvobex.utils.TorvobexSettings;
import com.torvobex.views.PagesHeaderLayout;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninFragment extends SocialFragment {

    /**
     * Values 0 to 2 match the ViewAnimator child indices used in initFragment. Any other value,
     * such as SHOW_DEFAULT, matches no switch case, so the animator keeps the child it starts
     * with.
     */
    public static final int SHOW_LOGOUT = 0;
    public static final int SHOW_LOGIN = 1;
    public static final int SHOW_VALIDATION = 2;
    public static final int SHOW_DEFAULT = -1;

    /**
     * Argument key read in onCreateView. When arguments are present, its value replaces the choice
     * made from the stored name.
     */
    public static final String SIGNIN_SCREEN = "screen";

    private ViewAnimator mViewAnimator = null;

    private ImageView mFacebookButton = null;
    private ImageView mTwitterButton = null;
    private ImageView mGooglePlusButton = null;

    private Button mSigninButton = null;
    private Button mSignoutButton = null;
    private Button mVerifyButton = null;

    private EditText mUsername = null;
    private EditText mPassword = null;
    private EditText mVerificationCode = null;
    private EditText mMobileNumber = null;

    private ViewGroup mLoadingLayout = null;

    private LoadingDialog mLoadingDialog = null;

    private TextView mForgotPassword = null;
    private TextView mFullname = null;
    private TextView mSignup = null;

    private MessageDialog mErrorMessage = null;
    /**
     * Starting panel, overwritten in onCreateView before initFragment reads it in its switch.
     */
    private int mShowScreen = SHOW_LOGIN;


    private View mMainView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mMainView = inflater.inflate(R.layout.fragment_signin, null);

        mErrorMessage = new MessageDialog(mActivity);
        mLoadingDialog = new LoadingDialog(mActivity);

        Bundle bundle = getArguments();

        // A non-empty stored first name counts as signed in. serverLogin stores it on success, and
        // the sign-out and failure paths set it to "".
        if (TorvobexSettings.getFirstName().length() > 0) {
            mShowScreen = SHOW_LOGOUT;
        }


        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing, so any arguments bundle without
            // SIGNIN_SCREEN selects SHOW_LOGOUT (0).
            mShowScreen = bundle.getInt(SIGNIN_SCREEN);
        }


        // mShowScreen must be final before this call, because initFragment picks the visible panel
        // from it only once.
        initFragment(mMainView);

        handlePageHeaderClicks(mMainView);

        return mMainView;
    }

    private void initFragment(View v) {

        setHeaderText(getString(R.string.signInString));

        mViewAnimator = (ViewAnimator) v.findViewById(R.id.viewAnimator);
        mFacebookButton = (ImageView) v.findViewById(R.id.facebookButton);
        mTwitterButton = (ImageView) v.findViewById(R.id.twitterButton);
        mGooglePlusButton = (ImageView) v.findViewById(R.id.googleButton);
        mSigninButton = (Button) v.findViewById(R.id.signinButton);
        mSignoutButton = (Button) v.findViewById(R.id.signoutButton);
        mVerifyButton = (Button) v.findViewById(R.id.verifyButton);
        mUsername = (EditText) v.findViewById(R.id.username);
        mPassword = (EditText) v.findViewById(R.id.password);
        mVerificationCode = (EditText) v.findViewById(R.id.smsVerification);
        mMobileNumber = (EditText) v.findViewById(R.id.phoneNumber);
        mLoadingLayout = (ViewGroup) v.findViewById(R.id.loadingLayout);
        mForgotPassword = (TextView) v.findViewById(R.id.forgotPassword);
        mFullname = (TextView) v.findViewById(R.id.fullusername);
        mSignup = (TextView) v.findViewById(R.id.hereLink);


        // Only the panel being shown is filled in. The full name joins first and last names with
        // one space, so a stored "Ann" and "" shows "Ann ".
        switch (mShowScreen) {
            case SHOW_LOGOUT:
                mViewAnimator.setDisplayedChild(0);
                mFullname.setText(TorvobexSettings.getFirstName() + " " + TorvobexSettings.getLastName());
                break;
            case SHOW_LOGIN:
                mViewAnimator.setDisplayedChild(1);
                break;
            case SHOW_VALIDATION:
                mViewAnimator.setDisplayedChild(2);
                mMobileNumber.setText(TorvobexSettings.getPhoneNumber());
                break;
        }

        // Social setup runs before the listeners are attached. The social click handlers look up
        // networks from mSocialNetworkManager at click time, not here.
        initSocialIntegration();
        initButtonListeners();
    }

    private void initButtonListeners() {
        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The ids passed to getSocialNetwork and the login type sent to the server are
                // separate numberings.
                SocialNetwork facebook = mSocialNetworkManager.getSocialNetwork(FacebookSocialNetwork.ID);

                // The flag is set before the connection check, so it is true on both the
                // requestLogin path and the performServerLogin path.
                mFacebookClicked = true;

                if (!facebook.isConnected()) {
                    facebook.requestLogin();
                } else {
                    performServerLogin(facebook, FACEBOOK_LOGIN);
                }
            }
        });

        mTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mTwitterClicked = true;

                SocialNetwork twitter = mSocialNetworkManager.getSocialNetwork(TwitterSocialNetwork.ID);

                if (!twitter.isConnected()) {
                    twitter.requestLogin();
                } else {
                    performServerLogin(twitter, TWITTER_LOGIN);
                }
            }
        });

        mGooglePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mGoogleClicked = true;

                SocialNetwork googleplus = mSocialNetworkManager.getSocialNetwork(GooglePlusSocialNetwork.ID);

                if (!googleplus.isConnected()) {
                    googleplus.requestLogin();
                } else {
                    performServerLogin(googleplus, GOOGLEPLUS_LOGIN);
                }
            }
        });

        mSigninButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String username = mUsername.getText().toString();
                String password = mPassword.getText().toString();

                // The username is checked first, so when both fields are empty only the username
                // message appears. No request is sent until both are non-empty.
                if (username == null || username.length() == 0) {
                    mErrorMessage.displayMessage(getString(R.string.invalidUsernameString), getString(android.R.string.ok), null, false, null);
                } else if (password == null || password.length() == 0) {
                    mErrorMessage.displayMessage(getString(R.string.invalidPasswordSizeString), getString(android.R.string.ok), null, false, null);
                } else {
                    // Keeps the keyboard hidden for this window. serverLogin also hides the
                    // current keyboard through PagesHeaderLayout.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // A password login sends an empty token. The social path instead sends the
                    // network token here and the token secret as the password.
                    serverLogin(TORVOBEX_LOGIN, username, password, "");
                }
            }
        });

        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showForgotPassword();
            }
        });

        mSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) SigninFragment.this.getActivity()).showRegisterationFragment();
            }
        });

        mSignoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-out only clears local state: the token, then the name, which makes
                // onCreateView choose the login panel next time. No request reaches the server.
                TorvobexSettings.setAccessToken("");

                TorvobexSettings.setUserInfo("", "");

                // The panel switches straight to login without the flip animation. The menu is
                // refreshed after the settings change so it reflects the cleared token.
                mViewAnimator.setDisplayedChild(1);

                mActivity.updateSigninMenu();
            }
        });

        mVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String verificationCode = mVerificationCode.getText().toString();

                // An empty code silently does nothing. The mobile number comes from the field that
                // initFragment fills from settings only for SHOW_VALIDATION.
                if (verificationCode.length() > 0) {
                    String mobileNumber = mMobileNumber.getText().toString();

                    if (null != mobileNumber && mobileNumber.length() > 0) {
                        performServerVerification(mobileNumber, verificationCode);
                    } else {
                        mErrorMessage.displayMessage(getString(R.string.invalidMobileNumberString), getString(android.R.string.ok), null, false, null);
                    }
                }
            }
        });
    }


    @Override
    public void performServerLogin(final SocialNetwork socialNetwork, final int type) {

        socialNetwork.requestCurrentPerson(new OnRequestSocialPersonCompleteListener() {
            @Override
            public void onRequestSocialPersonSuccess(int networkId, SocialPerson socialPerson) {
                AccessToken accessToken = socialNetwork.getAccessToken();

                serverLogin(type, socialPerson.email, accessToken.secret, accessToken.token);
            }

            @Override
            public void onError(int networkId, String requestID, String errorMessage, Object data) {

            }
        });
    }

    /**
     * Takes a login type, credentials and a token, used by both the password form and the social
     * path. A dialog opened by an earlier call that is still pending is closed before the new
     * request.
     */
    public void serverLogin(Integer loginType, String username, String password, String token) {

        PagesHeaderLayout.hideSoftKeyboard(mActivity);

        // Closes the dialog of an earlier call still waiting, then replaces the field, so
        // displayLoading dismisses the dialog from the latest call.
        mLoadingDialog.dismissDialog();
        mLoadingDialog = new LoadingDialog(mActivity);
        mLoadingDialog.displayAnyMessage(getString(R.string.logginInString));

        HashMap<String, String> postData = new HashMap<String, String>();
        // No extra headers are sent. The login type goes into the form body as its decimal string,
        // such as "2" for a type of 2.
        HashMap<String, String> headerData = new HashMap<String, String>();

        postData.put("username", username);
        postData.put("password", password);
        postData.put("type", loginType.toString());
        postData.put("token", token);


        ServerHTTPRequest.getInstance().POSTOnThread(MainApp.mAppConstants.loginURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void dataReceived(String url, String data) {
                JSONObject obj = null;
                String status = null;
                String access_token = null;


                // A missing key or non-JSON body throws here, skips the remaining steps (including
                // clearing settings) and shows the sign-in error. The dialog is still dismissed
                // after the catch.
                try {
                    obj = new JSONObject(data);
                    status = obj.getString("status");

                    // compareTo returning 0 means the status is exactly "success", case included.
                    // Any other status is treated as a failure branch.
                    if (status.compareTo("success") == 0) {
                        access_token = obj.getString("accessToken");

                        TorvobexSettings.setAccessToken(access_token);

                        // Both name keys must be present. A missing one throws after the token is
                        // already stored, which skips the clearing in the failure branch.
                        TorvobexSettings.setUserInfo(obj.getString("first_name"), obj.getString("last_name"));

                        ToastMessage.displayMessage(mActivity, R.string.loginSuccessfulString);

                        // Raises the app-wide reload flag before leaving for home, so code reading
                        // MainApp sees the new sign-in.
                        MainApp.bReloadRestaurants = true;

                        // Bring user home
                        mActivity.showHome();

                        mActivity.updateSigninMenu();
                    } else {
                        // Code 12: account needs verification, flip to the verification screen
                        if (obj.getInt("code") == 12) {
                            // Flips to the verification panel with animation. Unlike the
                            // SHOW_VALIDATION path, the mobile number field is not filled from
                            // settings here.
                            AnimationFactory.flipTransition(mViewAnimator, 2, AnimationFactory.FlipDirection.LEFT_RIGHT);
                        } else {
                            mErrorMessage.displayMessage(getString(R.string.loginNotRegistereduserErrorString), getString(android.R.string.ok), null, false, null);
                        }

                        // Both failure outcomes, code 12 and any other code, leave no token or
                        // name stored. A later onCreateView therefore shows login, not logout.
                        TorvobexSettings.setAccessToken("");
                        TorvobexSettings.setUserInfo("", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mErrorMessage.displayMessage(getString(R.string.loginErrorString), getString(android.R.string.ok), null, false, null);
                }

                // Runs after success, failure or a parse error, closing the dialog opened in
                // serverLogin.
                displayLoading(false);
            }

            @Override
            public void jsonDataReceived(String url, HashMap<String, Object> jsonObjectHashMap) {

                // A pre-parsed JSON reply only closes the dialog; no settings change and no
                // message is shown.
                displayLoading(false);
            }

            @Override
            public void dataError(String url, int errorReason, String error) {
                // A transport error clears only the token, so a stored name from before remains.
                displayLoading(false);
                TorvobexSettings.setAccessToken("");

                mErrorMessage.displayMessage(getString(R.string.loginErrorString), getString(android.R.string.ok), null, false, null);
            }
        });

    }

    /**
     * Posts the mobile number and code to the verify URL. No dialog is opened here, but each
     * callback still calls displayLoading(false), which closes whatever mLoadingDialog holds, such
     * as the one from the last serverLogin.
     */
    public void performServerVerification(String mobileNumber, String verificationCode) {


        HashMap<String, String> postData = new HashMap<String, String>();
        HashMap<String, String> headerData = new HashMap<String, String>();

        postData.put("mobile_number", mobileNumber);
        postData.put("verificationCode", verificationCode);

        ServerHTTPRequest.getInstance().POSTOnThread(MainApp.mAppConstants.verifyUserURL(), postData, headerData, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void dataReceived(String url, String data) {
                JSONObject obj = null;
                String status = null;


                try {
                    obj = new JSONObject(data);
                    status = obj.getString("status");

                    if (status.compareTo("success") == 0) {
                        // A verified account returns to the login panel, so the user signs in
                        // again to obtain a token.
                        mViewAnimator.setDisplayedChild(1);
                    } else {
                        mErrorMessage.displayMessage(getString(R.string.wrongVerificationCodeString), getString(android.R.string.ok), null, false, null);
                        TorvobexSettings.setAccessToken("");
                        TorvobexSettings.setUserInfo("", "");
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the user sees no message, but the dialog
                    // is still closed below.
                    e.printStackTrace();
                }

                displayLoading(false);
            }

            @Override
            public void jsonDataReceived(String url, HashMap<String, Object> jsonObjectHashMap) {

                displayLoading(false);
            }

            @Override
            public void dataError(String url, int errorReason, String error) {
                displayLoading(false);
                TorvobexSettings.setAccessToken("");

                mErrorMessage.displayMessage(getString(R.string.loginErrorString), getString(android.R.string.ok), null, false, null);
            }
        });

    }

    /**
     * Passing true does nothing. Only false acts, dismissing the dialog that mLoadingDialog
     * currently references.
     */
    private void displayLoading(boolean bOn) {
        if (!bOn) {
            mLoadingDialog.dismissDialog();
        }

    }
}
