/*
 * Exercises the login screen under Robolectric: credentials remembered in the userInfo
 * preferences, a toast for each kind of failure, third-party sign-in, and the login-then-continue
 * path of HttpWithSession.DoRequestAfterLogin. open, enter and prefs share one preferences file,
 * so what one login saves is what the next login screen and the automatic login read. In the
 * protected-action test, the login screen is requested with code 901, answers with result 902, and
 * that result is passed back by hand so the waiting listener runs.
 */
package com.zalraria.android.fm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalraria.android.AppTestBase;
import com.zalraria.android.activity.AfterLogin;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.setting.SettingActivity;
import com.zalraria.android.http.HttpWithSession;
import com.zalraria.android.http.ListenerAfterLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    private LoginActivity open() {
        // Each call starts a new login screen with the From extra set to 1.
        return start(LoginActivity.class, new Intent(context(), LoginActivity.class).putExtra("From", "1"));
    }

    private void enter(LoginActivity login, String userName, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.editUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkRemember)).setChecked(remember);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private SharedPreferences prefs() {
        // This is the file the login screen saves to, so it shows what earlier logins in the same
        // test wrote.
        return context().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void loginRemembersTheUserAndOpensTheMenu() {
        LoginActivity login = open();
        enter(login, "zhangsan", "123456", true);
        // A successful remembered login opens the menu, saves the name, the password and
        // IsOldCarSeller as 1, and leaves a non-empty session id.
        assertEquals(MenuActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("zhangsan", prefs().getString("userName", ""));
        assertEquals("123456", prefs().getString("password", ""));
        assertEquals("1", prefs().getString("IsOldCarSeller", ""));
        assertFalse(HttpWithSession.CurrentSessionIDValue.isEmpty());

        // The next login screen fills in the remembered user.
        LoginActivity again = open();
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.editUserName)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.editPassword)).getText().toString());
    }

    @Test
    public void loginShowsTheMessageOfEachFailure() {
        LoginActivity login = open();
        // Empty fields are rejected at once with a toast, with no wait for the server.
        enter(login, "", "123456", true);
        assertEquals(login.getString(R.string.msg_not_input_userName), toast());
        enter(login, "zhangsan", "", true);
        assertEquals(login.getString(R.string.msg_not_input_password), toast());

        enter(login, "zhangsan", "wrong", true);
        waitForToast(login.getString(R.string.msg_authentication_failed));
        // Any started activity and old toasts are drained, so the next wait sees only the new
        // toast.
        shadowOf(login).getNextStartedActivity();
        org.robolectric.shadows.ShadowToast.reset();
        enter(login, "nobody", "123456", true);
        waitForToast(login.getString(R.string.msg_authentication_failed));
        enter(login, "wangwu", "111111", true);
        // This account gets the locked message instead of the plain failure.
        waitForToast(login.getString(R.string.msg_authentication_locked));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // After all the failures nothing was started, and no name was saved even though remember
        // was checked.
        assertEquals("", prefs().getString("userName", ""));
    }

    @Test
    public void protectedActionLogsInFirstThenCarriesOn() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = controller.get();
        AtomicReference<String> done = new AtomicReference<>();
        ListenerAfterLogin after = account -> done.set(account.UserID);
        // The listener is attached to this screen, so DoRequestAfterLogin can call it once the
        // login succeeds.
        AfterLogin.set(screen, after);

        // No saved password: the login screen opens for request 901.
        HttpWithSession.DoRequestAfterLogin(screen, null);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(901, request.requestCode);
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());

        LoginActivity login = start(LoginActivity.class, request.intent);
        enter(login, "lisi", "654321", false);
        // With remember off, the screen finishes on its own after a successful login.
        waitFor(login::isFinishing);
        assertEquals(902, shadowOf(login).getResultCode());
        // Handing the result back to the screen runs the listener with the account's UserID.
        shadowOf(screen).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("lisi", done.get());

        // After a restart, with the user remembered, a protected action logs in by itself and goes on.
        done.set(null);
        // Clearing the in-memory password makes the next request depend on the saved preferences.
        LoginActivity.PasswordCurrent = "";
        prefs().edit().putString("userName", "zhangsan").putString("password", "123456").commit();
        HttpWithSession.DoRequestAfterLogin(screen, null);
        waitFor(() -> "zhangsan".equals(done.get()));
        // This time no login screen was requested.
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void thirdPartyLoginCreatesTheAccountAndLogsInWithIt() {
        LoginActivity login = open();
        ((CheckBox) login.findViewById(R.id.checkRemember)).setChecked(true);
        login.findViewById(R.id.tvWeibo).performClick();
        assertEquals(MenuActivity.class.getName(), next(login).getComponent().getClassName());
        // The third-party account is saved under a name built from the service and its user, with
        // type 2.
        assertEquals("SinaWeibo_SinaWeibo-user", prefs().getString("userName", ""));
        assertEquals("2", prefs().getString("type", ""));

        // The saved account logs in again on its own.
        AtomicReference<String> done = new AtomicReference<>();
        SettingActivity screen = start(SettingActivity.class);
        AfterLogin.set(screen, account -> done.set(account.UserName));
        HttpWithSession.DoRequestAfterLogin(screen, null);
        // The automatic login reports the account's display name, which differs from the saved
        // user name.
        waitFor(() -> "SinaWeibo user".equals(done.get()));

        // QQ空间 signs in through QZone.
        LoginActivity qzone = open();
        qzone.findViewById(R.id.tvQzone).performClick();
        // The menu intent is taken out before the saved name is checked.
        next(qzone);
        assertEquals("QZone_QZone-user", prefs().getString("userName", ""));
    }
}
