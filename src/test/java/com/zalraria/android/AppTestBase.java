package com.zalraria.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zalraria.android.application.FMApplication;
import com.zalraria.android.baocun.R;
import com.zalraria.android.fm.activities.MenuActivity;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;
import com.zalraria.stubserver.StubServer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend replacement on a free loopback port and points the app at it. */
public abstract class AppTestBase {

    protected StubServer server;

    /** Requests that the app's Volley queue has not finished yet. */
    private final AtomicInteger pending = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        HttpBaseCls.SetURLRoot(server.root());
        HttpWithSession.CurrentSessionIDValue = "";
        LoginActivity.PasswordCurrent = "";
        FMApplication.mLocation = null;
        FMApplication.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.decrementAndGet();
            }
        });
    }

    /** Waits until every request the app sent has been answered and handled. */
    protected void settle() {
        waitFor(() -> pending.get() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        FMApplication.getRequestQueue().stop();
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, as Volley answers arrive there. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            SystemClock.sleep(10);
        }
    }

    /** Runs what is queued on the main looper, such as a dialog button's click. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that this one started, waiting for it. */
    protected Intent next(Activity activity) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The texts of these views, joined by spaces. */
    protected static String text(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return b.toString();
    }

    protected static String text(Activity a, int... ids) {
        return text(a.getWindow().getDecorView(), ids);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a view that opens a list dialog, then the dialog's item. */
    protected void choose(View view, int item) {
        view.performClick();
        settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    /** Taps the menu cell with this caption, as a person starting the app does; gives the intent it sent. */
    protected Intent fromMenu(String caption) {
        MenuActivity menu = start(MenuActivity.class);
        GridView grid = (GridView) menu.findViewById(R.id.gridViewMenu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (caption.equals(text(grid.getAdapter().getView(i, null, grid), R.id.textViewItem))) {
                grid.performItemClick(null, i, i);
            }
        }
        return next(menu);
    }

    /** Clicks the row with this caption in a picker's pinyin-sorted list, once the list has loaded. */
    protected void pick(Activity picker, String caption) {
        settle();
        ListView lv = (ListView) picker.findViewById(R.id.country_lvcountry);
        waitFor(() -> lv.getAdapter() != null);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (caption.equals(text(lv.getAdapter().getView(i, null, lv), R.id.title))) {
                lv.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + caption);
    }

    /** Hands a picker's answer back to the screen that asked for it. */
    protected void back(Activity caller, Intent asked, Activity picker) {
        shadowOf(caller).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    /** Logs the user in, as LoginActivity does when "remember me" is ticked. */
    protected void logIn(String userName, String password) {
        LoginActivity login = start(LoginActivity.class,
                new Intent(context(), LoginActivity.class).putExtra("From", "1"));
        ((EditText) login.findViewById(R.id.editUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        ((android.widget.CheckBox) login.findViewById(R.id.checkRemember)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        next(login);
    }

    /** Puts the device at a position, as the GPS would. */
    protected void setPosition(double latitude, double longitude) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }
}
