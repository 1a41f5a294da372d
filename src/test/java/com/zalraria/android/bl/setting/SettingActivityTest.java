/*
 * Robolectric tests for the settings screens: the settings page itself, logging off, and changing
 * the password. Each test reads the shared preferences file "userInfo" and the test server's
 * sessions and accounts to check what an action stored or removed. The password test also swaps
 * the current session id and the remembered password to check how a stale session is renewed.
 */
package com.zalraria.android.bl.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalraria.android.AppTestBase;
import com.zalraria.android.baocun.R;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.fm.activities.MenuActivity;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestBase {

    /**
     * The same preferences file the app uses to store login details and the message push setting.
     */
    private SharedPreferences prefs() {
        return context().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void settingsShowVersionServerPushAndUpdateAndSwitchServer() {
        SettingActivity settings = start(SettingActivity.class);
        assertEquals("V1.0", ((TextView) settings.findViewById(R.id.textViewVersion)).getText().toString());
        TextView server = (TextView) settings.findViewById(R.id.textViewServerAddress);
        assertEquals(this.server.root(), server.getText().toString());
        // With no login, only the log-on button is shown and the password row is hidden.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnLogon).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.btnLogoff).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.llPassword).getVisibility());

        settings.findViewById(R.id.wiperSwitch1).performClick();
        // The default of true means the test passes only if false is actually stored.
        assertFalse(prefs().getBoolean("msgpush", true));

        settings.findViewById(R.id.rlupdate).performClick();
        waitForToast("当前是最新版本");

        settings.findViewById(R.id.aboutus).performClick();
        assertEquals(AboutUsActivity.class.getName(), next(settings).getComponent().getClassName());
        settings.findViewById(R.id.btnLogon).performClick();
        assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());

        settings.findViewById(R.id.serveraddress).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Picking item 1 of the server list must update both the URL root used for requests and
        // the address shown.
        dialog.clickOnItem(1);
        String chosen = settings.getResources().getStringArray(R.array.arrays_servers)[1];
        assertEquals(chosen, HttpBaseCls.GetURLRoot(settings));
        assertEquals(chosen, server.getText().toString());
    }

    @Test
    public void logOffForgetsThePasswordAndOpensLogin() {
        logIn("zhangsan", "123456");
        SettingActivity settings = start(SettingActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.btnLogon).getVisibility());
        settings.findViewById(R.id.llPassword).performClick();
        assertEquals(PasswordModifyActivity.class.getName(), next(settings).getComponent().getClassName());

        String session = HttpWithSession.CurrentSessionIDValue;
        // The session must exist on the server first, so the wait below proves that log-off ended
        // it there.
        assertTrue(server.sessions.containsKey(session));
        settings.findViewById(R.id.btnLogoff).performClick();
        waitFor(() -> !server.sessions.containsKey(session));
        Intent login = next(settings);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default "x" tells a stored empty password apart from a missing one: the password is
        // cleared while the user name is kept.
        assertEquals("", prefs().getString("password", "x"));
        assertEquals("zhangsan", prefs().getString("userName", ""));
        assertEquals("", LoginActivity.PasswordCurrent);
    }

    @Test
    public void changePasswordChecksTheInputAndTheOldPassword() {
        logIn("zhangsan", "123456");
        PasswordModifyActivity screen = start(PasswordModifyActivity.class);
        EditText old = (EditText) screen.findViewById(R.id.editPassOld);
        EditText pass = (EditText) screen.findViewById(R.id.passNew);
        EditText confirm = (EditText) screen.findViewById(R.id.editConfirm);
        View submit = screen.findViewById(R.id.btnLogon);

        // Checks come in order: the old password must be given first, then the two new entries
        // must match.
        submit.performClick();
        assertEquals("请输入原始密码", toast());
        old.setText("123456");
        pass.setText("abcdef");
        confirm.setText("abcdeg");
        submit.performClick();
        assertEquals("两次输入不一致", toast());

        old.setText("bad");
        confirm.setText("abcdef");
        submit.performClick();
        // A wrong old password is refused by the server, so the toast arrives asynchronously.
        waitForToast(screen.getString(R.string.msg_authentication_failed));

        // A stale session is renewed by logging in again, with the remembered password after a
        // restart, then the change goes through.
        HttpWithSession.CurrentSessionIDValue = "stale";
        LoginActivity.PasswordCurrent = "";
        old.setText("123456");
        submit.performClick();
        waitForToast("密码修改成功");
        assertEquals("abcdef", prefs().getString("password", ""));
        assertEquals("abcdef", prefs().getString("password2", ""));
        assertEquals("abcdef", LoginActivity.PasswordCurrent);
        // A check result of 0 means the server now accepts the new password for this user.
        assertEquals(0, server.accounts.check("zhangsan", "abcdef"));
        assertTrue(!HttpWithSession.CurrentSessionIDValue.equals("stale"));

        // A password that is not remembered is not saved either.
        prefs().edit().putString("password", "").putString("password2", "").commit();
        old.setText("abcdef");
        pass.setText("123456");
        confirm.setText("123456");
        submit.performClick();
        settle();
        assertEquals(0, server.accounts.check("zhangsan", "123456"));
        // The "x" defaults show that both keys are still present and empty, so the new password
        // was not saved, while it is still kept in memory.
        assertEquals("", prefs().getString("password", "x") + prefs().getString("password2", "x"));
        assertEquals("123456", LoginActivity.PasswordCurrent);
    }
}
