/*
 * Shows and edits the signed-in user's profile and saved addresses, or, when opened with the
 * REGISTER argument, acts as a sign-up form. onCreateView fixes the mode and wires the views
 * through initFragment and handleClicks. Only for a logged-in user outside registration does it
 * then fetch the profile and the address list through UserManager. The main button runs
 * validateData, which checks the date, names, mobile number, email and, when registering, the
 * passwords, before calling serverUpdateProfile or serverRegister. A ViewAnimator flips between
 * the profile page and a NewAddressView used to add and to edit addresses. Every address change
 * reloads the list, which displayAddressList rebuilds as stacked rows whose buttons carry their
 * index into mAddressList.
 */
package com.torvobex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.data.AddressFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.managers.UserManager;
import com.torvobex.network.ServerHTTPRequest;
import com.torvobex.utils.TorvobexSettings;
import com.torvobex.views.NewAddressView;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.HashMap;
import java.util.List;

//=================================================================
public class ProfileFragment extends SocialFragment {
//=================================================================
    //-----------------------------
    private final static int USER_EXISTS = 10;
    /**
     * The registration outcomes, told by handleErrorForCode. An unmatched code there shows an
     * empty message.
     */
    private final static int MAIL_SENT = 11;
    /**
     * Besides its message, this code makes serverRegister store the number and open the sign-in
     * screen in validation mode.
     */
    private final static int SMS_SENT = 12;
    private final static int PHONE_ALREADY_EXISTS = 13;
    /**
     * Child indexes inside mViewAnimator: 0 is the profile page and 1 the address form.
     * handleBackKey and every flip rely on this order.
     */
    private final static int PROFILE_VIEW = 0;
    private final static int ADD_NEW_ADDRESS_VIEW = 1;
    /**
     * Argument that opens this form for registration: the password fields show and the button
     * signs a new user up instead of updating the profile.
     */
    public final static String REGISTER = "register";

    // Views
    //-----------------------------
    private View mMainView;
    /**
     * Inflater from the hosting activity, used to build one row per address.
     */
    private LayoutInflater mInflater;
    private TextView mFullName;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmail;
    private EditText mMobileNumber;
    private RadioGroup mGender;
    private EditText mBirthdateDay;
    private EditText mBirthdateMonth;
    private EditText mBirthdateYear;
    private Button mUpdateButton;
    private Button mAddAddressButton;
    private RelativeLayout mAddressContainerLayout;
    private ViewAnimator mViewAnimator;
    private NewAddressView mAddressView;

    // Dialogs
    //-----------------------------
    private MessageDialog mErrorMessage;
    /**
     * Progress dialog shared by loads and saves. Several paths replace it with a new LoadingDialog
     * before showing it, while loadUserAddresses and the address-row handlers use whichever
     * instance is current.
     */
    private LoadingDialog mSavingDialog;

    //-----------------------------
    private EditText mPassword1;
    private EditText mPassword2;
    /**
     * Mobile number as last loaded or saved; serverUpdateProfile sends it along with the newly
     * entered number.
     */
    private String mOldNumber;
    /**
     * True only when the REGISTER argument is set. It is fixed in onCreateView and read by
     * initFragment, onResume and validateData.
     */
    private boolean mRegister;

    //-----------------------------
    private List<HashMap<String, Object>> mAddressList;

    //--------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    //--------------------------------------------------------
        mMainView = inflater.inflate(R.layout.fragment_profile, null);
        // Built from the activity rather than the inflater passed in, and kept for inflating
        // address rows later.
        mInflater = LayoutInflater.from(mActivity);

        // Created before initFragment and the loads, because loadUserAddresses shows this dialog
        // straight away.
        mSavingDialog = new LoadingDialog(mActivity);
        // Missing arguments mean profile mode.
        mRegister = getArguments() != null && getArguments().getBoolean(REGISTER);

        initFragment(mMainView);
        // Without a stored token nothing is loaded, so no loading dialog stays open while onResume
        // sends the user to sign-in; registration loads nothing either.
        if (!mRegister && UserManager.getInstance().isUserLoggedIn()) {
            loadUserProfile();
            loadUserAddresses();
        }

        // Header clicks are wired after the loads have been started, on the same root view.
        handlePageHeaderClicks(mMainView);

        return mMainView;
    }

    //--------------------------------------------------------
    @Override
    public void onResume() {
    //--------------------------------------------------------
        super.onResume();
        // Registration needs no stored token, so the sign-in redirect below is skipped.
        if (mRegister)
            return;
        String accessToken = TorvobexSettings.getAccessToken();
        // A null or empty token opens sign-in on every resume, not just the first.
        if (accessToken == null || accessToken.length() == 0)
            mActivity.showSignin(SigninFragment.SHOW_DEFAULT);
    }

    //--------------------------------------------------------
    private void initFragment(View view) {
    //--------------------------------------------------------
        setHeaderText(getString(R.string.profileString));

        mFullName = (TextView) view.findViewById(R.id.userFullName);

        mFirstName = (EditText) view.findViewById(R.id.firstName);
        mLastName = (EditText) view.findViewById(R.id.lastName);
        mEmail = (EditText) view.findViewById(R.id.email);
        mMobileNumber = (EditText) view.findViewById(R.id.mobileNumber);

        mGender = (RadioGroup) view.findViewById(R.id.genderGroup);
        mBirthdateDay = (EditText) view.findViewById(R.id.birthdateDay);
        mBirthdateMonth = (EditText) view.findViewById(R.id.birthdateMonth);
        mBirthdateYear = (EditText) view.findViewById(R.id.birthdateYear);

        mUpdateButton = (Button) view.findViewById(R.id.updateButton);
        mAddAddressButton = (Button) view.findViewById(R.id.addAddressButton);
        mAddressContainerLayout = (RelativeLayout) view.findViewById(R.id.addressListContainerLayout);

        mViewAnimator = (ViewAnimator)view.findViewById(R.id.viewAnimator);
        mAddressView = (NewAddressView)view.findViewById(R.id.addNewAddress);

        mPassword1 = (EditText) view.findViewById(R.id.password1);
        mPassword2 = (EditText) view.findViewById(R.id.password2);
        // In registration mode the header and button show the register text, both password fields
        // appear, and the add-address button is hidden.
        if (mRegister) {
            setHeaderText(getString(R.string.registerString));
            mUpdateButton.setText(R.string.registerString);
            mPassword1.setVisibility(View.VISIBLE);
            mPassword2.setVisibility(View.VISIBLE);
            mAddAddressButton.setVisibility(View.GONE);
        }

        // The name line stays blank until updateData fills it from the loaded profile.
        mFullName.setText("");

        // handleClicks uses mUpdateButton, mAddressView and mAddAddressButton, so it must run
        // after all the lookups above.
        mErrorMessage = new MessageDialog(mActivity);
        handleClicks();
    }

    //--------------------------------------------------------
    private boolean isValidMobileNumber(String moblileNumber) {
    //--------------------------------------------------------
        String mobile = moblileNumber.trim();
        // Only the trimmed length and the prefix are checked. For example, " 01234567890 " passes,
        // while "0123" and "11234567890" fail; the characters after "01" are not checked to be
        // digits.
        if (mobile.length() != 11)
            return false;
        if (!mobile.startsWith("01"))
            return false;
        return true;
    }

    //--------------------------------------------------------
    private boolean isValidDate(String day, String month, String year) {
    //--------------------------------------------------------
        boolean bValidDate = false;
        // Each call builds its own dialog for the one message it may show.
        mErrorMessage = new MessageDialog(mActivity);

        int nDay = 0;
        int nMonth = 0;
        int nYear = 0;

        // An empty field stays 0, which fails its range check below. For example, a day and month
        // with an empty year gives the invalid-year message.
        if (day.length() > 0)
            nDay = Integer.parseInt(day);
        if (month.length() > 0)
            nMonth = Integer.parseInt(month);
        if (year.length() > 0)
            nYear = Integer.parseInt(year);

        // Checks run in the order year, month, day, and only the first failure is shown. The year
        // must be 1920 to 2005 and the month 1 to 12. The day must be 1 to 31, at most 29 in
        // February for any year, and at most 30 in April, June, September and November. For
        // example, 31/4/1990 passes the first three checks and fails the 30-day rule.
        if (nYear < 1920 || nYear > 2005)
            mErrorMessage.displayMessage(getString(R.string.invalidYearString), getString(android.R.string.ok), null, false, null);
        else if (nMonth < 1 || nMonth > 12)
            mErrorMessage.displayMessage(getString(R.string.invalidMonthString), getString(android.R.string.ok), null, false, null);
        else if (nDay < 1 || nDay > 31)
            mErrorMessage.displayMessage(getString(R.string.invalidDayString), getString(android.R.string.ok), null, false, null);
        else if (nMonth == 2 && nDay > 29)
            mErrorMessage.displayMessage(getString(R.string.invalidDayString), getString(android.R.string.ok), null, false, null);
        else if ((nMonth == 4 || nMonth == 6 || nMonth == 9 || nMonth == 11) && (nDay > 30))
            mErrorMessage.displayMessage(getString(R.string.invalidDayString), getString(android.R.string.ok), null, false, null);
        else
            bValidDate = true;

        // True only when none of the checks above showed a message.
        return bValidDate;
    }

    //-----------------------------------------------------------------------------
    @Override
    public boolean handleBackKey() {
    //-----------------------------------------------------------------------------
        if(mViewAnimator.getDisplayedChild() != PROFILE_VIEW) {
            AnimationFactory.flipTransition(mViewAnimator, PROFILE_VIEW, AnimationFactory.FlipDirection.LEFT_RIGHT);
            return true;
        }
        else
            return false;
    }

    //--------------------------------------------------------
    private void handleClicks() {
    //--------------------------------------------------------
        // Submit profile update
        //--------------------------------------------------------
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return value is dropped; validateData shows its own messages and starts the
                // request itself.
                validateData();
            }
        });

        // Handle clicks in the new address view
        //--------------------------------------------------------
        mAddressView.setListener(new NewAddressView.NewAddressListener() {
            @Override
            public void cancelClicked() {
                AnimationFactory.flipTransition(mViewAnimator, PROFILE_VIEW, AnimationFactory.FlipDirection.LEFT_RIGHT);
            }

            @Override
            public void addClicked(Integer addressID, String title, int cityID, int areadID, int subAreaID, String street, String building, String flat, String floor, String directions) {
                // A fresh dialog is made for each save instead of reusing the current one.
                mSavingDialog = new LoadingDialog(mActivity);
                mSavingDialog.displaySaving();
                // An id of 0 selects addAddress; any other id selects udpateAddress for that
                // existing address, as set by the edit button in handleAddressClicks.
                if (addressID == 0) {
                    UserManager.getInstance().addAddress(title, cityID, areadID, subAreaID, street, building, flat, floor, directions, 0, new UserManager.UserManagerListener() {
                        @Override
                        public void error(int error) {
                            mSavingDialog.dismissDialog();
                        }

                        @Override
                        public void success(Object data) {
                            mSavingDialog.dismissDialog();
                            // On success the list is fetched again and the form flips back. On
                            // error only the dialog closes, so the form stays open with what was
                            // entered.
                            loadUserAddresses();
                            AnimationFactory.flipTransition(mViewAnimator, PROFILE_VIEW, AnimationFactory.FlipDirection.LEFT_RIGHT);
                        }
                    });
                }
                else {
                    UserManager.getInstance().udpateAddress(addressID, title, cityID, areadID, subAreaID, street, building, flat, floor, directions, 0, new UserManager.UserManagerListener() {
                        @Override
                        public void error(int error) {
                            mSavingDialog.dismissDialog();
                        }

                        @Override
                        public void success(Object data) {
                            mSavingDialog.dismissDialog();
                            loadUserAddresses();
                            AnimationFactory.flipTransition(mViewAnimator, PROFILE_VIEW, AnimationFactory.FlipDirection.LEFT_RIGHT);
                        }
                    });
                }
            }
        });

        // Handle click for adding new address button
        //--------------------------------------------------------
        mAddAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips to the address form with whatever the NewAddressView currently holds.
                AnimationFactory.flipTransition(mViewAnimator, ADD_NEW_ADDRESS_VIEW, AnimationFactory.FlipDirection.LEFT_RIGHT);
            }
        });
    }

    //--------------------------------------------------------
    private void updateData(String accessToken, String firstName, String lastName, String email, String mobile, String birth_date, int gender) {
    //--------------------------------------------------------
        try {
            // The header name is built as first name, a space, then last name.
            mFullName.setText(firstName + " " + lastName);

            mFirstName.setText(firstName);
            mLastName.setText(lastName);
            mEmail.setText(email);
            // Once a profile is shown, the email field cannot be edited, but validateData still
            // reads and sends its text.
            mEmail.setEnabled(false);
            mMobileNumber.setText(mobile);

            // The date fields are cleared first, so an empty birth date leaves them blank instead
            // of keeping older values.
            mBirthdateDay.setText("");
            mBirthdateMonth.setText("");
            mBirthdateYear.setText("");
            if(birth_date.length() > 0) {
                // The date is read as year-month-day. For example, "1990-04-15" puts 15 in day, 04
                // in month and 1990 in year. A string with fewer than three parts throws here, and
                // the catch leaves gender unset.
                String[] parsedDateArray = birth_date.split("-");
                mBirthdateDay.setText(parsedDateArray[2]);
                mBirthdateMonth.setText(parsedDateArray[1]);
                mBirthdateYear.setText(parsedDateArray[0]);
            }

            // Clears any selection; 0 then checks male, 1 checks female, and any other value
            // leaves neither checked.
            mGender.check(-1);
            if (gender == 0)
                mGender.check(R.id.maleRadioButton);
            else if (gender == 1)
                mGender.check(R.id.femaleRadioButton);
        }
        catch (Exception e) {}
    }

    //--------------------------------------------------------
    private void loadUserProfile() {
    //--------------------------------------------------------
        UserManager.getInstance().userProfile(new UserManager.UserManagerListener() {
            @Override
            public void success(Object data) {
                HashMap<String, Object> hashdata = (HashMap<String, Object>) data;
                // Kept so that the next serverUpdateProfile can send the number as it was before
                // the edit.
                mOldNumber = (String) hashdata.get("mobile_number");
                updateData(TorvobexSettings.getAccessToken(), (String) hashdata.get("first_name"), (String) hashdata.get("last_name"), (String) hashdata.get("email"), (String) hashdata.get("mobile_number"), (String) hashdata.get("birth_date"), (Integer) hashdata.get("gender"));
            }

            @Override
            public void error(int error) {
                // Errors 10 and 11 clear the stored token and user info and go to sign-in; other
                // codes leave the page unchanged.
                if (error == 10 || error == 11) {
                    TorvobexSettings.setAccessToken("");
                    TorvobexSettings.setUserInfo("", "");
                    mActivity.showSignin(SigninFragment.SHOW_DEFAULT);
                }
            }
        });
    }

    //--------------------------------------------------------
    private void loadUserAddresses() {
    //--------------------------------------------------------
        mSavingDialog.displayLoading();
        // Uses whichever mSavingDialog is current, and both outcomes dismiss it.
        UserManager.getInstance().userAddresses(new UserManager.UserManagerListener() {
            @Override
            public void success(Object data) {
                mSavingDialog.dismissDialog();
                mAddressList = (List<HashMap<String, Object>>)data;
                // mAddressList must be set before the rows are built, since their tags index into
                // it.
                displayAddressList(mAddressList);
            }

            @Override
            public void error(int error) {
                mSavingDialog.dismissDialog();
            }
        });
    }

    //--------------------------------------------------------
    private int validateData() {
    //--------------------------------------------------------
        String firstname = mFirstName.getText().toString();
        String lastname = mLastName.getText().toString();
        String email = mEmail.getText().toString();
        String mobileNumber = mMobileNumber.getText().toString();
        String day = mBirthdateDay.getText().toString();
        String month = mBirthdateMonth.getText().toString();
        String year = mBirthdateYear.getText().toString();
        String birthDate = "";
        // -1 means no gender chosen. Otherwise male is 0 and any other checked button is 1, the
        // same numbers updateData reads back.
        Integer gender = -1;
        int selectedID = mGender.getCheckedRadioButtonId();
        if (selectedID != -1) {
            if (selectedID == R.id.maleRadioButton)
                gender = 0;
            else
                gender = 1;
        }

        // The date is checked only when at least one part is filled in. With all three empty,
        // birthDate is sent as "".
        if (day.length() > 0 || month.length() > 0 || year.length() > 0) {
            if (!isValidDate(day, month, year))
                return -1;
            // The text is joined as typed, without padding. For example, day "5", month "4" and
            // year "1990" give "1990-4-5".
            birthDate = year + "-" + month + "-" + day;
        }

        // Checks run in order and only the first failure is shown. Both name fields share one
        // message, and the password checks apply only when registering.
        mErrorMessage = new MessageDialog(mActivity);
        if (firstname.length() == 0)
            mErrorMessage.displayMessage(getString(R.string.invalidUsernameString), getString(android.R.string.ok), null, false, null);
        else if (lastname.length() == 0)
            mErrorMessage.displayMessage(getString(R.string.invalidUsernameString), getString(android.R.string.ok), null, false, null);
        else if (!isValidMobileNumber(mobileNumber))
            mErrorMessage.displayMessage(getString(R.string.invalidMobileNumberString), getString(android.R.string.ok), null, false, null);
        else if (email.length() == 0)
            mErrorMessage.displayMessage(getString(R.string.invalidEmailString), getString(android.R.string.ok), null, false, null);
        else if (mRegister && mPassword1.getText().length() == 0)
            mErrorMessage.displayMessage(getString(R.string.invalidPasswordSizeString), getString(android.R.string.ok), null, false, null);
        else if (mRegister && !mPassword1.getText().toString().equals(mPassword2.getText().toString()))
            mErrorMessage.displayMessage(getString(R.string.passwordsDifferString), getString(android.R.string.ok), null, false, null);
        else {
            // Hides the soft keyboard before the request starts.
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (mRegister)
                serverRegister(firstname, lastname, email, mobileNumber, birthDate, gender);
            else
                serverUpdateProfile(firstname, lastname, email, mobileNumber, birthDate, gender);
            // 0 means a request was sent; -1 means some check failed and a message is showing.
            return 0;
        }

        return -1;
    }

    //--------------------------------------------------------
    private void serverUpdateProfile(String firstname, String lastname, String email, final String mobileNumber, String birthDate, Integer gender) {
    //--------------------------------------------------------
        mSavingDialog = new LoadingDialog(mActivity);
        mSavingDialog.displayAnyMessage(getResources().getString(R.string.updating));
        // Sends both the previous number and the new one entered in the form.
        UserManager.getInstance().updateProfile(firstname, lastname, email, mOldNumber, mobileNumber, birthDate, gender, new UserManager.UserManagerListener() {
            @Override
            public void success(Object data) {
                mSavingDialog.dismissDialog();
                // The saved number is the old one of the next save.
                mOldNumber = mobileNumber;
                ToastMessage.displayMessage(mActivity, R.string.profileSuccessfulString);
            }

            @Override
            public void error(int error) {
                mSavingDialog.dismissDialog();
                // Closes the progress dialog and shows a generic update error, whatever the error
                // code was.
                mErrorMessage.displayMessage(getString(R.string.errorUpdateProfileString), getString(android.R.string.ok), null, false, null);
            }
        });
    }

    //--------------------------------------------------------
    private void serverRegister(String firstname, String lastname, String email, final String mobileNumber, String birthDate, Integer gender) {
    //--------------------------------------------------------
        mSavingDialog = new LoadingDialog(mActivity);
        mSavingDialog.displaySaving();
        // Form fields for the register request. The birth date goes under the key "datepicker",
        // and gender is sent as text, for example "-1" when none was chosen.
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("first_name", firstname);
        postData.put("last_name", lastname);
        postData.put("email", email);
        postData.put("mobile_number", mobileNumber);
        postData.put("password", mPassword1.getText().toString());
        postData.put("datepicker", birthDate);
        postData.put("gender", gender.toString());

        // The second map, sent empty, is the third argument; the form fields go in postData.
        ServerHTTPRequest.getInstance().JSON_POSTOnThread(MainApp.mAppConstants.registerUserURL(), postData, new HashMap<String, String>(), new ServerHTTPRequest.HTTPDataReceivedListener() {
            @Override
            public void jsonDataReceived(String url, HashMap<String, Object> jsonData) {
                mSavingDialog.dismissDialog();
                // Every outcome, success or not, is told by its code.
                int code = (Integer) jsonData.get("code");
                // The matching message is shown for every code. Only SMS_SENT also saves the
                // number and opens sign-in in validation mode.
                handleErrorForCode(code);
                if (code == SMS_SENT) {
                    TorvobexSettings.setPhoneNumber(mobileNumber);
                    mActivity.showSignin(SigninFragment.SHOW_VALIDATION);
                }
            }

            @Override
            public void dataReceived(String url, String data) {
            }

            @Override
            public void dataError(String url, int errorCode, String error) {
                // Failures without a JSON reply show the connection-error message, not a
                // registration message.
                mSavingDialog.dismissDialog();
                mErrorMessage.displayMessage(getString(R.string.connectionErrorString), getString(android.R.string.ok), null, false, null);
            }
        });
    }

    //--------------------------------------------------------
    private void handleErrorForCode(int code) {
    //--------------------------------------------------------
        String message = "";
        // Maps the four codes 10 to 13 to their texts. For example, code 12 shows
        // registerSMSSentString, and code 99 leaves message as "".
        switch (code) {
            case USER_EXISTS: {
                message = getString(R.string.registerUserExistsString);
            }
            break;

            case MAIL_SENT: {
                message = getString(R.string.registerMailSentString);
            }
            break;

            case SMS_SENT: {
                message = getString(R.string.registerSMSSentString);
            }
            break;

            case PHONE_ALREADY_EXISTS: {
                message = getString(R.string.registerPhoneExistsString);
            }
            break;

            default:
                break;
        }
        mErrorMessage.displayMessage(message, getString(android.R.string.ok), null, false, null);
    }

    //--------------------------------------------------------------------------
    private LinearLayout getAddressItemLayout(int layoutID) {
    //--------------------------------------------------------------------------
        LinearLayout layout = (LinearLayout)mInflater.inflate(R.layout.address_layout, null);
        // This id is used both by the RelativeLayout.BELOW rule in displayAddressList and by
        // handleAddressClicks to recover the row's list index.
        layout.setId(layoutID);

        return layout;
    }

    //--------------------------------------------------------------------------
    private void displayAddressList(List<HashMap<String, Object>> addressList) {
    //--------------------------------------------------------------------------
        mAddressContainerLayout.removeAllViews();

        // Rows get ids from 1000 upward, so the row at list index i has id 1000 + i. For example,
        // the third address gets 1002 and is placed below row 1001.
        int id = 1000;
        for (HashMap<String, Object> address : addressList) {
            LinearLayout layout = getAddressItemLayout(id);
            // The row was inflated with no parent, so it may have no layout params; a full-width,
            // wrap-height set is created in that case.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            if (params == null)
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Every row except the first is placed below the one before it, which stacks them
            // inside the RelativeLayout.
            if(id > 1000)
                params.addRule(RelativeLayout.BELOW, id - 1);

            id++;
            try {
                // A failure while filling one row is ignored and the row is still added, possibly
                // half filled.
                fillAddressLayout(layout, address);
            }
            catch (Exception e) {}
            mAddressContainerLayout.addView(layout, params);
        }
    }

    //--------------------------------------------------------------------------
    private void fillAddressLayout(LinearLayout layout, HashMap<String, Object> address) {
    //--------------------------------------------------------------------------
        String addressString = AddressFormater.building(address) + " " + AddressFormater.street(address) + " " + AddressFormater.subareaName(address);

        TextView title = (TextView)layout.findViewById(R.id.addressTitle);
        title.setText(AddressFormater.title(address));
        title.setTextColor(getResources().getColor(R.color.menu_cat_text_color));

        ((TextView)layout.findViewById(R.id.address)).setText(addressString);

        // An is_default value of 1 checks the row's radio button and switches the title to the
        // selected colour; any other value leaves both unchecked and in the normal colour.
        int is_default = AddressFormater.is_default(address);
        ((RadioButton)layout.findViewById(R.id.defaultButton)).setChecked(is_default == 1);
        if(is_default == 1)
            title.setTextColor(getResources().getColor(R.color.address_selected_color));

        // The listeners are attached after setChecked above, so showing the current default does
        // not send a setDefaultAddress request.
        handleAddressClicks(layout);
    }

    //--------------------------------------------------------------------------
    private void handleAddressClicks(LinearLayout layout) {
    //--------------------------------------------------------------------------
        ImageView but = (ImageView)layout.findViewById(R.id.editAddr);
        // The tag turns the row id back into a list index, for example row 1002 to index 2. The
        // same is done for the remove button and the radio button below.
        but.setTag(layout.getId() - 1000);
        but.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       Integer itemPos = (Integer) v.getTag();
                                       HashMap<String, Object> address = mAddressList.get(itemPos);
                                       // Fills the form with the address's current values and its
                                       // id. A later add click then carries a non-zero id and
                                       // updates this address instead of adding one.
                                       mAddressView.updateAddress(
                                               AddressFormater.id(address),
                                               AddressFormater.title(address),
                                               AddressFormater.city(address),
                                               AddressFormater.area(address),
                                               AddressFormater.subarea(address),
                                               AddressFormater.street(address),
                                               AddressFormater.building(address),
                                               AddressFormater.flat(address),
                                               AddressFormater.floor(address),
                                               AddressFormater.directions(address));

                                       AnimationFactory.flipTransition(mViewAnimator, ADD_NEW_ADDRESS_VIEW, AnimationFactory.FlipDirection.LEFT_RIGHT);
                                   }
                               }
        );

        but = (ImageView)layout.findViewById(R.id.removeAddr);
        but.setTag(layout.getId() - 1000);
        but.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       Integer itemPos = (Integer) v.getTag();
                                       final HashMap<String, Object> address = mAddressList.get(itemPos);

                                       final MessageDialog error = new MessageDialog(mActivity);
                                       // Asks for yes/no confirmation before deleting the address.
                                       error.displayMessage(getString(R.string.addressDeleteString), getString(R.string.yesString), getString(R.string.noString), false, new MessageDialog.DialogListener() {
                                           @Override
                                           public boolean dialogResponse(int action, DialogInterface dialog) {
                                               // The address is deleted only when the dialog
                                               // reports POSITIVE_PRESSED.
                                               if (MessageDialog.POSITIVE_PRESSED == action)
                                               {
                                                   deteleUserAddress(address);
                                               }
                                               return true;
                                           }
                                       });
                                   }
                               }
        );

        RadioButton radio = (RadioButton)layout.findViewById(R.id.defaultButton);
        radio.setTag(layout.getId() - 1000);
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                             @Override
                                             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                 // Only a change to checked sends a request;
                                                 // unchecking does nothing. On success the list is
                                                 // reloaded, which redraws which row is checked.
                                                 if(isChecked) {
                                                     mSavingDialog.displaySaving();
                                                     Integer itemPos = (Integer) buttonView.getTag();
                                                     HashMap<String, Object> address = mAddressList.get(itemPos);
                                                     UserManager.getInstance().setDefaultAddress(AddressFormater.id(address), new UserManager.UserManagerListener() {
                                                         @Override
                                                         public void success(Object data) {
                                                             mSavingDialog.dismissDialog();
                                                             loadUserAddresses();
                                                         }

                                                         @Override
                                                         public void error(int error) {
                                                             mSavingDialog.dismissDialog();
                                                         }
                                                     });
                                                 }
                                             }
                                         }
        );
    }

    //--------------------------------------------------------------------------
    private void deteleUserAddress(HashMap<String, Object> address) {
    //--------------------------------------------------------------------------
        mSavingDialog.displaySaving();
        // On success the address list is fetched again. On error only the dialog closes, and the
        // row stays on screen.
        UserManager.getInstance().deleteAddress(AddressFormater.id(address), new UserManager.UserManagerListener() {

            @Override
            public void success(Object data) {
                mSavingDialog.dismissDialog();
                loadUserAddresses();
            }

            @Override
            public void error(int error) {
                mSavingDialog.dismissDialog();
            }
        });
    }
}
