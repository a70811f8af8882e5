package com.torvobex.services;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.torvobex.MainApp;
import com.torvobex.R;

import java.io.IOException;

public class KInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Fetch updated Instance ID Token
        registerGCM();
    }

    /**
     * getToken blocks on network I/O, so it runs on a new thread. An IOException is only printed,
     * with no retry.
     */
    private void registerGCM(){
        Runnable gcmRunnable = new Runnable() {
            @Override
            public void run() {
                InstanceID instanceID = InstanceID.getInstance(MainApp.appContext());
                try {
                    instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(gcmRunnable).start();
    }
}
