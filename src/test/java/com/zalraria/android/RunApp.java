/*
 * Runs the app once under Robolectric against the stub server: starts the launcher, follows it to
 * the menu, and prints the menu's visible texts and every grid cell's caption.
 */
package com.zalraria.android;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalraria.android.fm.activities.MenuActivity;
import com.zalraria.android.fm.boot.BootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program (see the README): the backend replacement, then the launcher activity under
 * Robolectric, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp extends AppTestBase {

    @Test
    public void run() {
        // The launcher finishes itself, so the intent it started is used to build the next screen.
        Intent menuIntent = next(start(BootActivity.class));
        MenuActivity menu = start(MenuActivity.class, menuIntent);
        settle();
        System.out.println("Backend replacement at " + server.root());
        System.out.println("First screen: " + menu.getClass().getSimpleName());
        print(menu.getWindow().getDecorView(), "  ", true);
        GridView grid = (GridView) menu.findViewById(com.zalraria.android.baocun.R.id.gridViewMenu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells built from the adapter are not part of the shown tree, so they are printed
            // with onlyShown false.
            print(grid.getAdapter().getView(i, null, grid), "  menu cell: ", false);
        }
    }

    private static void print(View view, String prefix, boolean onlyShown) {
        if (view instanceof TextView && (view.isShown() || !onlyShown) && ((TextView) view).getText().length() > 0) {
            System.out.println(prefix + ((TextView) view).getText());
        } else if (view instanceof ViewGroup && !(view instanceof GridView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), prefix, onlyShown);
            }
        }
    }
}
