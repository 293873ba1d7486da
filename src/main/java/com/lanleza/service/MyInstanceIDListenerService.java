/*
 * Handles Firebase token refresh by posting a message to a Handler on the main looper. When that
 * message runs on the main thread, it reads the current instance-ID token and saves it through
 * CommonFunctions.storeRegistrationId with this service as the context.
 */
package com.lanleza.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lanleza.utility.CommonFunctions;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService{
    private final String TAG = MyInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // The anonymous Handler is bound to the main looper, so handleMessage runs on the UI
        // thread once sendEmptyMessage queues it.
        new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String token = FirebaseInstanceId.getInstance().getToken();
                Log.e(TAG, "Refreshed token received");
                CommonFunctions.storeRegistrationId(MyInstanceIDListenerService.this, token);
            }
        }.sendEmptyMessage(0);

    }
}
