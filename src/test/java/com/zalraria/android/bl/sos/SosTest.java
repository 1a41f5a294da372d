/*
 * Drives the roadside-help screens under Robolectric: the claim guide's tree of conditions and its
 * list of papers, the insurer and expressway phone lists, and the SOS screen that keeps contact
 * numbers and a message and sends them by SMS. Each test starts screens with the base class's
 * helpers, acts on their views, then checks the intents they start, the toasts they show and the
 * texts that the shadow SmsManager records. The Contacts provider answers contact queries with one
 * fixed contact, so a picked contact resolves to known numbers.
 */
package com.zalraria.android.bl.sos;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalraria.android.AppTestBase;
import com.zalraria.android.application.FMApplication;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.insu.bean.InsuCompanyInfo;
import com.zalraria.android.fm.activities.GalleryActivity;
import com.zalraria.android.fm.activities.MenuActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SosTest extends AppTestBase {

    /** Keeps every text sent, not only the last one. */
    @Implements(SmsManager.class)
    public static class AllSms extends ShadowSmsManager {
        /**
         * Static so every shadow SmsManager writes to one list the tests can read; it outlives a
         * single test, so it must be emptied before each one.
         */
        static final List<String> sent = new ArrayList<String>();

        @Implementation
        @Override
        protected void sendTextMessage(String to, String sc, String text, PendingIntent s, PendingIntent d) {
            // Recorded as "number: text" in send order, the form the SOS assertions compare
            // against.
            sent.add(to + ": " + text);
        }
    }

    /** The contacts app: contact 7 with two numbers. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; Robolectric.setupContentProvider
         * registers it under the contacts authority.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same four columns; projection, arguments and sort order are
         * ignored, and a query matching neither case below gets an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "has_phone_number", Phone.NUMBER, Phone.TYPE});
            // Paths under /contacts, such as the URI a contact pick returns, yield contact 7 with
            // has_phone_number set to 1.
            if (uri.getPath().startsWith("/contacts")) {
                c.addRow(new Object[]{7, 1, null, null});
            } else if ((Phone.CONTACT_ID + "=7").equals(sel)) {
                // The phone query must use the exact selection contact_id=7 with the id written
                // in; a selection with a ? placeholder finds nothing. Type 1 is Phone.TYPE_HOME
                // and type 2 Phone.TYPE_MOBILE, and the SOS test expects the type-2 number in the
                // field rather than the first row's.
                c.addRow(new Object[]{1, 1, "021-62001234", 1});
                c.addRow(new Object[]{2, 1, "13912345678", 2});
            }
            return c;
        }
        /**
         * Only reads are served; getType and every write do nothing.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void noTextsYet() {
        // Drops texts recorded by an earlier test, since the list is static.
        AllSms.sent.clear();
    }




    /** The title and the choice of each tree row of the claim guide. */
    private static List<String> rows(ClaimConditionActivity c) {
        // The container holds a tree row at each even index and skips the children between them,
        // so row i is child 2*i.
        ViewGroup container = (ViewGroup) c.findViewById(R.id.llContainer);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i += 2) {
            ViewGroup row = (ViewGroup) container.getChildAt(i);
            // Child 0 is the row's title and child 1 its chosen value, empty until chosen: "事故情形|"
            // is a row still waiting for a choice.
            rows.add(((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText());
        }
        return rows;
    }

    private static View row(ClaimConditionActivity c, int i) {
        // Uses the same even-index layout as rows: row 1 is child 2.
        return ((ViewGroup) c.findViewById(R.id.llContainer)).getChildAt(2 * i);
    }

    /** Chooses 人保, 上海市, 单方事故 and 私家车. */
    private ClaimConditionActivity claimGuide(Intent intent) {
        // All four selectors are set before the tree shows; the tests then expect one empty root
        // row.
        ClaimConditionActivity c = start(ClaimConditionActivity.class, intent);
        choose(c.findViewById(R.id.llInsuCompany), 0);
        choose(c.findViewById(R.id.llInsuProvince), 0);
        choose(c.findViewById(R.id.llCaseType), 0);
        choose(c.findViewById(R.id.llCarType), 0);
        return c;
    }

    @Test
    public void claimGuideWalksTheTreeToALeafWhosePapersOpenTheGallery() {
        ClaimConditionActivity c = claimGuide(fromMenu("理赔指南"));
        assertEquals("中国人民财产保险", text(c.getWindow().getDecorView(), R.id.textViewInsuCompany));
        // With the four selectors set, only the root row shows, with no choice yet.
        assertEquals(asList("事故情形|"), rows(c));
        choose(row(c, 0), 0);
        assertEquals(asList("事故情形|车辆碰撞受损", "损失程度|"), rows(c));
        View release = c.findViewById(R.id.btnRelease);
        // The release button stays hidden while the last chosen item still has children.
        assertEquals(View.GONE, release.getVisibility());
        choose(row(c, 1), 0);
        assertEquals(asList("事故情形|车辆碰撞受损", "损失程度|仅车辆损失，无人员伤亡"), rows(c));
        // Choosing a leaf in the second row reveals it.
        assertEquals(View.VISIBLE, release.getVisibility());
        release.performClick();
        // Robolectric does not launch started activities, so the result screen is started by hand
        // from the intent the click fired.
        ClaimResultActivity papers = start(ClaimResultActivity.class, next(c));
        GridView grid = (GridView) papers.findViewById(R.id.gridview);
        // The grid's adapter is set some time after creation, so the test waits for it before
        // counting.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("机动车行驶证", text(grid.getAdapter().getView(1, null, grid), R.id.itemText));
        // Item 1, the second paper, maps to a single gallery image path.
        grid.performItemClick(null, 1, 1);
        Intent gallery = next(papers);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(asList("Images/sos/paper/license.jpg"), gallery.getStringArrayListExtra("images"));
    }

    @Test
    public void choosingAgainHigherUpDropsTheDeeperRows() {
        ClaimConditionActivity c = claimGuide(new Intent(context(), ClaimConditionActivity.class));
        choose(row(c, 0), 0);
        choose(row(c, 1), 1);
        // Item 1 of the second row has children, so a third, empty row opens below it.
        assertEquals(asList("事故情形|车辆碰撞受损", "损失程度|有人员伤亡", "报警情况|"), rows(c));
        choose(row(c, 0), 1);
        // Re-choosing the root replaces every row below it; item 1 there is a leaf, so no deeper
        // row appears.
        assertEquals(asList("事故情形|车辆被盗抢"), rows(c));
        c.findViewById(R.id.btnRelease).performClick();
        // The result intent carries the chosen leaf's id.
        assertEquals("N3", next(c).getStringExtra("ID"));
        // the leaf on the last row gives way to an item with children, then the dismissed
        // insurer list drops the deeper rows: no release for a walk that no longer ends in a leaf
        choose(row(c, 0), 0);
        assertEquals(View.GONE, c.findViewById(R.id.btnRelease).getVisibility());
        choose(row(c, 1), 0);
        c.findViewById(R.id.llInsuCompany).performClick();
        // Lets the insurer dialog appear before it is fetched as the latest one.
        settle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals(asList("事故情形|车辆碰撞受损"), rows(c));
        assertEquals(View.GONE, c.findViewById(R.id.btnRelease).getVisibility());
    }

    @Test
    public void papersAndExpresswayPhonesOpenedWithoutExtrasShowTheLastOnes() {
        // The first screen gets the id through extras and is paused; the second, started with no
        // extras, must still show that id's papers.
        Robolectric.buildActivity(ClaimResultActivity.class,
                new Intent(context(), ClaimResultActivity.class).putExtra("ID", "N4")).setup().pause();
        GridView grid = (GridView) start(ClaimResultActivity.class).findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("机动车辆保险索赔申请书", text(grid.getAdapter().getView(0, null, grid), R.id.itemText));
        Robolectric.buildActivity(ExpressWayPhoneActivity.class, new Intent(context(), ExpressWayPhoneActivity.class)
                .putExtra("ID", "320000").putExtra("Name", "江苏省")).setup().pause();
        // Likewise the expressway title comes from the Name extra of the earlier launch.
        assertEquals("江苏省高速公路报案电话", text(start(ExpressWayPhoneActivity.class), R.id.textTitle));
    }

    @Test
    public void anotherCaseTypeWithoutDataDropsTheWalkAndSaysSo() {
        ClaimConditionActivity c = claimGuide(new Intent(context(), ClaimConditionActivity.class));
        choose(row(c, 0), 1);
        assertEquals(View.VISIBLE, c.findViewById(R.id.btnRelease).getVisibility());
        // Case type item 2 has no claim data for the chosen insurer and province, so the walk is
        // cleared rather than kept.
        choose(c.findViewById(R.id.llCaseType), 2);
        assertEquals(asList(), rows(c));
        assertEquals(View.GONE, c.findViewById(R.id.btnRelease).getVisibility());
        assertEquals("系统还未维护该省份保险公司的理赔数据，敬请期待！", toast());
    }

    @Test
    public void insurerListCallsTheReportNumber() {
        InsurancePhoneActivity a = start(InsurancePhoneActivity.class, fromMenu("报案电话"));
        ListView lv = (ListView) a.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        // Five insurers are listed once the adapter is set.
        assertEquals(5, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("中国平安财产保险", text(row, R.id.companyName));
        assertEquals("95511", text(row, R.id.phoneno));
        row.findViewById(R.id.phone).performClick();
        Intent call = next(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone icon places a direct ACTION_CALL whose tel: URI is the row's report number.
        assertEquals("tel:95511", call.getDataString());
        // a company without a report number: its phone icon places no call
        ((InsuCompanyInfo) lv.getAdapter().getItem(2)).ReportTel = null;
        // The test relies on getItem returning the object the adapter binds, so the null reaches
        // the freshly built row.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.phone).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void expresswayPhonesOfAProvinceCallTheRoadAndTheProvinceNumbers() {
        ExpressWayProvinceActivity p = start(ExpressWayProvinceActivity.class, fromMenu("高速救援"));
        // The national number on the province list calls at once, before any province is chosen.
        p.findViewById(R.id.phonegloabl).performClick();
        assertEquals("tel:12122", next(p).getDataString());
        ListView provinces = (ListView) p.findViewById(R.id.country_lvcountry);
        waitFor(() -> provinces.getAdapter() != null);
        assertEquals("江苏省", text(provinces.getAdapter().getView(2, null, provinces), R.id.title));
        // Position 2 is the province asserted above; its click starts that province's phone list.
        provinces.performItemClick(null, 2, 2);
        ExpressWayPhoneActivity a = start(ExpressWayPhoneActivity.class, next(p));
        settle();
        assertEquals("江苏省高速公路报案电话", text(a.getWindow().getDecorView(), R.id.textTitle));
        ListView lv = (ListView) a.findViewById(R.id.country_lvcountry);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("G2京沪高速（江苏段）", text(row, R.id.name));
        row.findViewById(R.id.phone).performClick();
        assertEquals("tel:02584201234", next(a).getDataString());
        // The province's own number bar is shown, and its button calls that number instead of the
        // national one.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlgloable).getVisibility());
        a.findViewById(R.id.phonegloabl).performClick();
        assertEquals("tel:96777", next(a).getDataString());
    }


    @Test
    public void sosSavesATypedAndAPickedContactAndSendsTheMessageWithThePosition() {
        // Registers the provider above so the picked contact's URI resolves to contact 7.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The sent text prints the second argument first: (121.47,31.23).
        setPosition(31.23, 121.47);
        SOSSendActivity s = start(SOSSendActivity.class, fromMenu("紧急求救"));
        // Each click reveals the next contact row, so two clicks show rows 1 and 2 and leave row 3
        // hidden.
        s.findViewById(R.id.llAdd).performClick();
        s.findViewById(R.id.llAdd).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll2).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ll3).getVisibility());
        type(s, R.id.editPhoto1, "13800138000");
        // A long press on a number field starts the contact picker for a result, which the test
        // then feeds back by hand.
        s.findViewById(R.id.editPhoto2).performLongClick();
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The picked contact's type-2 number fills row 2.
        assertEquals("13912345678", text(s.getWindow().getDecorView(), R.id.editPhoto2));
        type(s, R.id.editMessage, "车在高速抛锚，请速来");
        // The header's right button saves the numbers and the message.
        s.findViewById(R.id.textViewBtnRight).performClick();
        assertEquals("SOS电话及信息成功保存", toast());

        // A new instance started with no extras reloads what was saved and shows only as many rows
        // as saved numbers.
        SOSSendActivity again = start(SOSSendActivity.class);
        View v = again.getWindow().getDecorView();
        assertEquals(asList("13800138000", "13912345678", "车在高速抛锚，请速来"),
                asList(text(v, R.id.editPhoto1), text(v, R.id.editPhoto2), text(v, R.id.editMessage)));
        assertEquals(View.GONE, again.findViewById(R.id.ll3).getVisibility());
        again.findViewById(R.id.btnSend).performClick();
        assertEquals("短信已发送！", toast());
        String where = "车在高速抛锚，请速来 我的经纬度是：(121.47,31.23)";
        String help = "请通过以下网址查看具体位置：http://api.map.baidu.com/lbsapi/getpoint/index.html";
        // Every number first gets the message with the position appended, then every number gets a
        // second text with map help: four texts for two numbers.
        assertEquals(asList("13800138000: " + where, "13912345678: " + where,
                "13800138000: " + help, "13912345678: " + help), AllSms.sent);
    }

    @Test
    public void aFixFoundWhileTheContactsAppCoveredTheScreenGoesWithTheMessage() {
        // Numbers are typed but never saved; the send uses what is on screen.
        ActivityController<SOSSendActivity> c = Robolectric.buildActivity(SOSSendActivity.class).setup();
        SOSSendActivity s = c.get();
        s.findViewById(R.id.llAdd).performClick();
        type(s, R.id.editPhoto1, "13800138000");
        type(s, R.id.editMessage, "请速来");
        // Stopping stands for the contacts app covering the screen; the fix is set while the
        // screen is stopped.
        c.pause().stop();
        setPosition(31.23, 121.47);
        c.restart().start().resume();
        // Lets the tasks posted during the restart run, so the fix is known before the send.
        idle();
        s.findViewById(R.id.btnSend).performClick();
        assertEquals("短信已发送！", toast());
        assertEquals("13800138000: 请速来 我的经纬度是：(121.47,31.23)", AllSms.sent.get(0));
    }

    @Test
    public void withNoContactOrNoFixItSaysSoAndSendsNothing() {
        // The fix lives in a static field of the application, so it is cleared here rather than
        // left from an earlier test.
        FMApplication.mLocation = null;
        SOSSendActivity s = start(SOSSendActivity.class);
        type(s, R.id.editMessage, "请速来");
        s.findViewById(R.id.btnSend).performClick();
        // The missing contact is reported first, even with a message typed.
        assertEquals("未指定紧急联络人，请先设定紧急联络人！", toast());
        s.findViewById(R.id.llAdd).performClick();
        type(s, R.id.editPhoto1, "13800138000");
        s.findViewById(R.id.btnSend).performClick();
        // With a contact but no fix and the position box left as it starts, sending stops too.
        assertEquals("手机无法定位，请稍后再试", toast());
        assertEquals(asList(), AllSms.sent);
    }

    @Test
    public void deletingAContactMovesTheLaterOnesUpAndWithoutPositionOnlyTheMessageGoes() {
        SOSSendActivity s = start(SOSSendActivity.class);
        for (int i = 0; i < 5; i++) {
            s.findViewById(R.id.llAdd).performClick();
        }
        // The fifth click fills the last row, so the add button hides.
        assertEquals(View.GONE, s.findViewById(R.id.llAdd).getVisibility());
        type(s, R.id.editPhoto1, "13800000001");
        type(s, R.id.editPhoto2, "13800000002");
        type(s, R.id.editPhoto3, "13800000003");
        // Deleting row 1 shifts each later number up one row and empties the last, hiding row 5
        // and showing the add button again.
        s.findViewById(R.id.delete1).performClick();
        View v = s.getWindow().getDecorView();
        assertEquals(asList("13800000002", "13800000003", ""),
                asList(text(v, R.id.editPhoto1), text(v, R.id.editPhoto2), text(v, R.id.editPhoto3)));
        assertEquals(View.GONE, s.findViewById(R.id.ll5).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.llAdd).getVisibility());
        type(s, R.id.editMessage, "请速来");
        ((CheckBox) s.findViewById(R.id.chkWithGPSPosition)).setChecked(false);
        // Empty rows get no text, and with the box unchecked only the bare message goes, one text
        // per number.
        s.findViewById(R.id.btnSend).performClick();
        assertEquals(asList("13800000002: 请速来", "13800000003: 请速来"), AllSms.sent);
    }
}
