package com.pridarix.pridarix;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

class FirebaseTokenListener implements m2.d_2 {
    final MainActivity mainActivity;

    FirebaseTokenListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override // m2.d_2
    public void a(m2.i_2 task) {
        // Both topic calls run only when task.m() is true. Otherwise the callback does nothing.
        if (task.m()) {
            e4.m_2 result = (e4.m_2) task.i();
            String regTokenMessage = result.b();
            new ArrayList<>().add(regTokenMessage);
            FirebaseMessaging.l().C("this_topic");
            FirebaseMessaging.l().C("second_topic");
        }
    }
}
