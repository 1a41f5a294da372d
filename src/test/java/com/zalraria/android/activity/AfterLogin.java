package com.zalraria.android.activity;

import com.zalraria.android.http.ListenerAfterLogin;

/** Lets a test give a screen the action it carries on with after login, as the screen itself does. */
public class AfterLogin {
    public static void set(BaseActivity screen, ListenerAfterLogin listener) {
        screen.setAfterLoginListenner(listener);
    }

    public static void set(BaseFragmentActivity screen, ListenerAfterLogin listener) {
        screen.setAfterLoginListenner(listener);
    }
}
