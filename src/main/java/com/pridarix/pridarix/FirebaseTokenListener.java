/*
 * Handles the result of a messaging-token request. Only when the request succeeded does it
 * subscribe the app to two fixed topic names.
 */
package com.pridarix.pridarix;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

class FirebaseTokenListener implements OnCompleteListener<String> {
    final MainActivity mainActivity;

    FirebaseTokenListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onComplete(Task<String> task) {
        // Both topic calls run only when the token task succeeded. Otherwise the callback does nothing.
        if (task.isSuccessful()) {
            String regTokenMessage = task.getResult();
            new ArrayList<>().add(regTokenMessage);
            // The two subscriptions are started one after the other, and neither result is waited
            // for or checked here.
            FirebaseMessaging.getInstance().subscribeToTopic("this_topic");
            FirebaseMessaging.getInstance().subscribeToTopic("second_topic");
        }
    }
}
