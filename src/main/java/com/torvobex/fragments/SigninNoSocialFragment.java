/*
 * Shows one of three pages in a ViewAnimator (the signed-in page with the user's name and a
 * sign-out button, the username/password form, or the SMS code form) and sends the login and
 * verification requests to the server. onCreateView picks the page from stored user info and the
 * fragment arguments. initFragment binds the views and shows that page, then initButtonListeners
 * wires the clicks. Sign-in and verify each create a LoadingDialog before posting through
 * ServerHTTPRequest, and the request callbacks call displayLoading(false) to dismiss it. The
 * access token and user names live in TorvobexSettings, which sign-out and failed requests reset
 * to empty strings.
 */
package com.torvobex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.managers.StringManager;
import com.torvobex.network.ServerHTTPRequest;
import com.torvobex.utils.TorvobexSettings;
import com.torvobex.views.PagesHeaderLayout;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninNoSocialFragment extends BaseFragment
{
    /**
     * Bundle key read with getInt in onCreateView; its value replaces whatever page the stored
     * user info chose.
     */
    public static final String SIGNIN_SCREEN = "screen";
    /**
     * SHOW_LOGOUT, SHOW_LOGIN and SHOW_VALIDATION pick ViewAnimator children 0, 1 and 2 in
     * initFragment; initFragment's switch has no case for this value.
     */
    public static final int SHOW_DEFAULT = -1;
    public static final int SHOW_LOGIN = 1;
    public static final int SHOW_LOGOUT = 0;
    public static final int SHOW_VALIDATION = 2;

    /**
     * Value sent as "type" for username/password login; it equals SocialFragment.TORVOBEX_LOGIN.
     */
    private static final int TORVOBEX_LOGIN = 1;

    
    /**
     * Root of the inflated layout; it is also handed to handlePageHeaderClicks so the shared
     * header can wire its own clicks.
     */
    private View mMainView;
    
    private Button mSigninButton;
    private Button mSignoutButton;
    private Button mVerifyButton;
    private EditText mUsername;
    private EditText mPassword;
    private EditText mVerificationCode;
    private EditText mMobileNumber;
    private TextView mForgotPassword;
    private TextView mFullname;
    private TextView mSignup;
    private ViewGroup mLoadingLayout;

    private ViewAnimator mViewAnimator;
    /**
     * Error dialog built in onCreateView; several server callbacks replace it with a fresh
     * instance before showing a message.
     */
    private MessageDialog mErrorMessage;
    /**
     * Created anew on every sign-in or verify click; displayLoading dismisses it, so it must exist
     * before any request callback runs.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Starts at the login page, becomes SHOW_LOGOUT when a first name is stored, and is overridden
     * by the arguments.
     */
    private int mShowScreen = SHOW_LOGIN;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_signin_nosocial, null);

        mErrorMessage = new MessageDialog(mActivity);
        Bundle args = getArguments();

        // A non-empty stored first name counts as a signed-in user, because a successful login
        // stores the names and sign-out clears them to empty strings.
        if (TorvobexSettings.getFirstName().length() > 0) {
            mShowScreen = SHOW_LOGOUT;
        }

        // Bundle.getInt returns 0 when the key is absent, so arguments without SIGNIN_SCREEN show
        // the logout page (0) even with no stored name.
        if ( args != null ) {
            mShowScreen = args.getInt(SIGNIN_SCREEN);
        }
        
        initFragment(mMainView);
        handlePageHeaderClicks(mMainView);
        return mMainView;
    }

    private void initFragment(View view) {
        mViewAnimator = (ViewAnimator)view.findViewById(R.id.viewAnimator);
        mSigninButton = (Button)view.findViewById(R.id.signinButton);
        mSignoutButton = (Button)view.findViewById(R.id.signoutButton);
        mVerifyButton = (Button)view.findViewById(R.id.verifyButton);
        mUsername = (EditText)view.findViewById(R.id.username);
        mPassword = (EditText)view.findViewById(R.id.password);
        mVerificationCode = (EditText)view.findViewById(R.id.smsVerification);
        mMobileNumber  = (EditText)view.findViewById(R.id.phoneNumber);
        mLoadingLayout = (ViewGroup)view.findViewById(R.id.loadingLayout);
        mForgotPassword = (TextView)view.findViewById(R.id.forgotPassword);
        mFullname = (TextView)view.findViewById(R.id.fullusername);
        mSignup = (TextView)view.findViewById(R.id.hereLink);

        // Any value other than these three cases leaves the animator on the child it already
        // shows.
        switch (mShowScreen) {
            case SHOW_LOGOUT:
                mViewAnimator.setDisplayedChild(0);
                // The name is first and last name joined by one space, so with both empty the
                // label is a single space.
                mFullname.setText(TorvobexSettings.getFirstName() + " " + TorvobexSettings.getLastName());
                break;

            case SHOW_LOGIN:
                mViewAnimator.setDisplayedChild(1);
                break;

            case SHOW_VALIDATION:
                mViewAnimator.setDisplayedChild(2);
                // Prefills the stored phone number; the user can still edit it before verifying.
                mMobileNumber.setText(TorvobexSettings.getPhoneNumber());
                break;
        }

        initButtonListeners();
    }
    
    private void initButtonListeners() {
        mSigninButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = mUsername.getText().toString();
                String password = mPassword.getText().toString();

                // Username is checked before password, so with both fields empty only the username
                // message appears and no request is sent.
                if ( username == null || username.length() == 0 ) {
                    mErrorMessage.displayMessage(getString(R.string.invalidUsernameString), getString(android.R.string.ok), null, false, null);
                } else if ( password == null || password.length() == 0 ) {
                    mErrorMessage.displayMessage(getString(R.string.invalidPasswordSizeString), getString(android.R.string.ok), null, false, null);
                } else {
                    // The keyboard is hidden and the loading dialog is created before the request,
                    // so displayLoading has a dialog to dismiss when a callback arrives.
                    PagesHeaderLayout.hideSoftKeyboard(mActivity);
                    mLoadingDialog = new LoadingDialog(mActivity);
                    mLoadingDialog.displayAnyMessage(getString(R.string.signInString));
                    // Type 1 is the username/password login; no token is used for it, so an empty
                    // string is sent.
                    serverLogin(TORVOBEX_LOGIN, username, password, "");
                }
            }
        });
    
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showForgotPassword();
            }
        });
    
        mSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showRegisterationFragment();
            }
        });

        // Sign-out happens only on the device: it clears the stored token and names, flips to the
        // login page and refreshes the activity's menu, with no server call.
        mSignoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TorvobexSettings.setAccessToken("");
                TorvobexSettings.setUserInfo("", "");
                mViewAnimator.setDisplayedChild(1);
                mActivity.updateSigninMenu();
            }
        });
        
        mVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verificationCode = mVerificationCode.getText().toString();
                // An empty code is ignored without a message; only after a code is entered is an
                // empty mobile number reported as an error.
                if (verificationCode.length() > 0) {
                    String mobileNumber = mMobileNumber.getText().toString();
                    if (mobileNumber == null || mobileNumber.length() <= 0) {
                        mErrorMessage.displayMessage(getString(R.string.invalidMobileNumberString), getString(android.R.string.ok), null, false, null);
                    } else {
                        mLoadingDialog = new LoadingDialog(mActivity);
                        mLoadingDialog.displayAnyMessage(getString(R.string.contactingServerString));
                        performServerVerification(mobileNumber, verificationCode);
                    }
                }
            }
        });
    }

    /**
     * Posts form fields username, password, type (the number as decimal text) and token on a
     * background request. On success it stores the session and goes home. Status code 12 flips to
     * the SMS page, and any other failure shows an error. Either failure path clears the stored
     * token and names. Public so other code can start a login with a different type and token.
     */
    public void serverLogin(Integer loginType, String userName, String password, String token) {
        HashMap<String, String> postValues = new HashMap<String, String>();
        HashMap<String, String> headerValues = new HashMap<String, String>();
        postValues.put("username", userName);
        postValues.put("password", password);
        postValues.put("type", loginType.toString());
        postValues.put("token", token);
        
        // No extra headers are sent; the header map stays empty.
        ServerHTTPRequest.getInstance().POSTOnThread(MainApp.mAppConstants.loginURL(), postValues, headerValues, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void dataReceived(String url, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String status = json.getString("status");
                    // compareTo returning 0 means the status is exactly "success"; any other text
                    // takes the failure branch.
                    if (status.compareTo("success") == 0) {
                        String access_token = json.getString("accessToken");
                        TorvobexSettings.setAccessToken(access_token);
                        TorvobexSettings.setUserInfo(json.getString("first_name"), json.getString("last_name"));
                        // getInt throws JSONException if a field is missing, which sends control
                        // to the catch below.
                        int areaId = json.getInt("address_area");
                        int subAreaId = json.getInt("address_subarea");
                        
                        TorvobexSettings.setUserAddressAreaID(areaId);
                        TorvobexSettings.setUserAddressSubAreaID(subAreaId);
                        // The area is kept both in settings and in MainApp's static fields, so
                        // later screens use it without re-reading settings.
                        MainApp.mCurrentArea = MainApp.areaFromAreaID(areaId);
                        MainApp.mSubareaID = subAreaId;
    
                        ToastMessage.displayMessage(mActivity, R.string.loginSuccessfulString);
                        mActivity.updateSigninMenu();
                        mActivity.showHome();
                    } else {
                        int code = json.getInt("code");
                        // Code 12: the account still needs SMS verification
                        if (code == 12) {
                            // Flips with an animation to child 2, the SMS code page, instead of
                            // showing an error.
                            AnimationFactory.flipTransition(mViewAnimator, 2, AnimationFactory.FlipDirection.LEFT_RIGHT);
                        } else {
                            mErrorMessage = new MessageDialog(mActivity);
                            mErrorMessage.displayMessage(getString(R.string.invalidUsernameOrPasswordErrorString), getString(android.R.string.ok), null, false, null);
                        }
                        TorvobexSettings.setAccessToken("");
                        TorvobexSettings.setUserInfo("", "");
                    }
    
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error or missing field ends here with the generic login error; the
                    // loading dialog is still dismissed because displayLoading runs after the try
                    // block.
                    mErrorMessage.displayMessage(getString(R.string.loginErrorString), getString(android.R.string.ok), null, false, null);
                }
                displayLoading(false);
            }

            @Override
            public void jsonDataReceived(String url, HashMap<String, Object> jsonData) {
                // This callback only dismisses the loading dialog and reads nothing from the data.
                displayLoading(false);
            }

            @Override
            public void dataError(String url, int errorCode, String reason) {
                // On a network error only the token is cleared, not the names. The message is
                // taken from StringManager in the app's current language.
                try {
                    displayLoading(false);
                    TorvobexSettings.setAccessToken("");
                    mErrorMessage = new MessageDialog(mActivity);
                    mErrorMessage.displayMessage(StringManager.sharedInstance().getString(mActivity, MainApp.mCurrentLang, R.string.loginErrorString), StringManager.sharedInstance().getString(mActivity, MainApp.mCurrentLang, R.string.okString), null, false, null);
                } catch (Exception e) {
                    
                }
            }
        });
    }

    /**
     * Posts mobile_number and verificationCode to the verify URL. Success returns to the login
     * form so the user can sign in. A rejected code shows an error and clears the stored token and
     * names.
     */
    public void performServerVerification(String mobileNumber, String verificationCode) {
        HashMap<String, String> postValues = new HashMap<String, String>();
        HashMap<String, String> headerValues = new HashMap<String, String>();
        postValues.put("mobile_number", mobileNumber);
        postValues.put("verificationCode", verificationCode);

        ServerHTTPRequest.getInstance().POSTOnThread(MainApp.mAppConstants.verifyUserURL(), postValues, headerValues, new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void dataReceived(String url, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String status = json.getString("status");
                    if (status.compareTo("success") == 0) {
                        ToastMessage.displayMessage(mActivity, R.string.userVerifiedSuccessfullyString);
                        // Child 1 is the login form; verifying does not sign the user in, so they
                        // still have to log in.
                        mViewAnimator.setDisplayedChild(1);
                    } else {
                        mErrorMessage = new MessageDialog(mActivity);
                        mErrorMessage.displayMessage(getString(R.string.wrongVerificationCodeString), StringManager.sharedInstance().getString(mActivity, MainApp.mCurrentLang, R.string.okString), null, false, null);
                        TorvobexSettings.setAccessToken("");
                        TorvobexSettings.setUserInfo("", "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                displayLoading(false);
            }

            @Override
            public void jsonDataReceived(String url, HashMap<String, Object> jsonData) {
                displayLoading(false);
            }

            @Override
            public void dataError(String url, int errorCode, String reason) {
                displayLoading(false);
                TorvobexSettings.setAccessToken("");
                mErrorMessage = new MessageDialog(mActivity);
                mErrorMessage.displayMessage(StringManager.sharedInstance().getString(mActivity, MainApp.mCurrentLang, R.string.loginErrorString), StringManager.sharedInstance().getString(mActivity, MainApp.mCurrentLang, R.string.okString), null, false, null);
            }
        });
    }

    /**
     * Only a false argument does anything. It requires mLoadingDialog to have been set by a click
     * handler, and true has no effect.
     */
    private void displayLoading(boolean isLoading) {
        if ( isLoading == false ) {
            mLoadingDialog.dismissDialog();
        }
    }
}
