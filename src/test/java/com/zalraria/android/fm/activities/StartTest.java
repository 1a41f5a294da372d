/*
 * Checks app start-up under Robolectric: the boot screen sends the menu intent and finishes, the
 * menu's 设置 cell opens settings, and the menu's version check stays silent or offers a download
 * depending on the installed version code.
 */
package com.zalraria.android.fm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalraria.android.AppTestBase;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.setting.SettingActivity;
import com.zalraria.android.fm.boot.BootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensTheMenuWhichOpensEachFeature() {
        BootActivity boot = start(BootActivity.class);
        Intent menuIntent = next(boot);
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        // The boot screen must close once it has sent the menu intent.
        assertTrue(boot.isFinishing());

        MenuActivity menu = start(MenuActivity.class, menuIntent);
        GridView grid = (GridView) menu.findViewById(R.id.gridViewMenu);
        // settings stays -1 when no cell reads 设置. If several cells match, the last one wins.
        int settings = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if ("设置".equals(((TextView) cell.findViewById(R.id.textViewItem)).getText().toString())) {
                settings = i;
            }
        }
        grid.performItemClick(null, settings, settings);
        assertEquals(SettingActivity.class.getName(), next(menu).getComponent().getClassName());
    }

    @Test
    public void versionCheckIsSilentWhenCurrentAndOffersANewerVersion() {
        start(MenuActivity.class);
        settle();
        // With the installed version code as it is, the check shows neither a dialog nor a toast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(toast());

        shadowOf(context().getPackageManager())
                .getInternalMutablePackageInfo(context().getPackageName()).versionCode = 0;
        MenuActivity menu = start(MenuActivity.class);
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(menu).getNextStartedActivity();
        // Accepting the offer starts a view of the apk found under the test server's root.
        assertEquals(server.root() + "Download/baocun.apk", download.getDataString());
    }
}
