/*
 * Registers Facebook, Twitter and Google+ networks with a SocialNetworkManager, which is added to
 * the fragment manager as a fragment and removed again when this fragment's view is destroyed.
 * Google+ is skipped if its constructor throws. Once the manager finishes initializing, each
 * initialized network gets this class as its login listener and is checked once. A connected
 * network whose matching clicked flag is true is passed to performServerLogin with its login type.
 * The clicked flags are protected fields that this class only reads.
 */
package com.torvobex.fragments;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.googleplus.GooglePlusSocialNetwork;
import com.github.gorbin.asne.twitter.TwitterSocialNetwork;
import com.torvobex.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SocialFragment extends BaseFragment implements SocialNetworkManager.OnInitializationCompleteListener, OnLoginCompleteListener {

    protected SocialNetworkManager mSocialNetworkManager;

    protected boolean mFacebookClicked = false;
    protected boolean mTwitterClicked = false;
    protected boolean mGoogleClicked = false;

    /**
     * Numbers sent to the server as the login type; 1 equals SigninNoSocialFragment's value for a
     * username/password login.
     */
    public static final int TORVOBEX_LOGIN = 1;
    public static final int FACEBOOK_LOGIN = 2;
    public static final int TWITTER_LOGIN = 3;
    public static final int GOOGLEPLUS_LOGIN = 4;

    /**
     * Needs the fragment attached, since getString and getFragmentManager both depend on its host.
     */
    protected void initSocialIntegration() {

        mSocialNetworkManager = new SocialNetworkManager();

        //Init and add to manager FacebookSocialNetwork;
        ArrayList<String> fbScope = new ArrayList<>();
        fbScope.addAll(Arrays.asList("public_profile, email, user_friends"));
        FacebookSocialNetwork fbNetwork = new FacebookSocialNetwork(this, fbScope);

        mSocialNetworkManager.addSocialNetwork(fbNetwork);

        //Init and add to manager TwitterSocialNetwork;
        TwitterSocialNetwork twNetwork = new TwitterSocialNetwork(this, getString(R.string.twitter_consumer_key),
                getString(R.string.twitter_consumer_secret),
                getString(R.string.twitter_callback_url));
        mSocialNetworkManager.addSocialNetwork(twNetwork);

        //Init and add to manager GoogleSocialNetwork
        try {
            // If the Google+ network cannot be built, the exception is dropped and only Facebook
            // and Twitter are managed.
            mSocialNetworkManager.addSocialNetwork(new GooglePlusSocialNetwork(this));
        } catch (Exception e) {
        }

        //Initiate every network from mSocialNetworkManager
        getFragmentManager().beginTransaction().add(mSocialNetworkManager, "SocialIntegrationMain.SOCIAL_NETWORK_TAG").commit();
        // commit only schedules the add, so the manager starts after this method returns and the
        // listener is already set when it reports back.
        mSocialNetworkManager.setOnInitializationCompleteListener(this);
    }

    /**
     * The manager goes with the view that added it; else it calls this screen back on every resume.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSocialNetworkManager != null) {
            getFragmentManager().beginTransaction().remove(mSocialNetworkManager).commitAllowingStateLoss();
        }
    }

    /**
     * A connected network whose flag is false keeps loginType 0 and is skipped. For example,
     * Twitter still connected from before while only mFacebookClicked is true gives no Twitter
     * login.
     */
    private void initSocialNetwork(SocialNetwork socialNetwork) {
        if(socialNetwork.isConnected()) {
            int loginType = 0;
            switch (socialNetwork.getID()) {
                case FacebookSocialNetwork.ID:
                    if (mFacebookClicked) {
                        loginType = FACEBOOK_LOGIN;
                    }
                    break;

                case TwitterSocialNetwork.ID:
                    if (mTwitterClicked) {
                        loginType = TWITTER_LOGIN;
                    }
                    break;

                case GooglePlusSocialNetwork.ID:
                    if (mGoogleClicked) {
                        loginType = GOOGLEPLUS_LOGIN;
                    }
                    break;
            }

            if ( loginType > 0 ) {
                performServerLogin(socialNetwork, loginType);
            }
        }
    }

    /**
     * Its body is empty here; a subclass can override it to send the network's login to the
     * server.
     */
    public void performServerLogin(SocialNetwork socialNetwork, int loginType) {
        
    }
    
    /**
     * Called once the manager has set up its networks; only initialized networks get the listener
     * and the connection check.
     */
    @Override
    public void onSocialNetworkManagerInitialized() {
        //when init SocialNetworks - get and subscribe for callbacks
        for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
            socialNetwork.setOnLoginCompleteListener(this);
            initSocialNetwork(socialNetwork);
        }
    }

    /**
     * Its body is empty, so a completed login does nothing in this class.
     */
    @Override
    public void onLoginSuccess(int networkId) {
    }

    /**
     * Its body is empty, so social network errors are ignored in this class.
     */
    @Override
    public void onError(int networkId, String requestID, String errorMessage, Object data) {
    }

}
