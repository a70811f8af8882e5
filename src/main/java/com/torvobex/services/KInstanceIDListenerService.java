package com.torvobex.services;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.network.ServerHTTPRequest;
import com.torvobex.utils.TorvobexSettings;

import java.io.IOException;
import java.util.HashMap;

public class KInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Fetch updated Instance ID Token
        registerGCM();
    }

    /**
     * getToken blocks on network I/O, so it runs on a new thread. The new token goes to the
     * backend with the session token, once Splash has loaded the server from the config. An
     * IOException is only printed, with no retry.
     */
    private void registerGCM(){
        Runnable gcmRunnable = new Runnable() {
            @Override
            public void run() {
                InstanceID instanceID = InstanceID.getInstance(MainApp.appContext());
                try {
                    String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    if (MainApp.mAppConstants != null) {
                        HashMap<String, String> postData = new HashMap<String, String>();
                        postData.put("token", token);
                        HashMap<String, String> headerData = new HashMap<String, String>();
                        headerData.put("accesstoken", TorvobexSettings.getAccessToken());
                        ServerHTTPRequest.getInstance().POST(MainApp.mAppConstants.saveDeviceTokenURL(), postData, headerData);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(gcmRunnable).start();
    }
}
