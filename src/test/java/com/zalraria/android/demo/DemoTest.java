/*
 * Drives the demo screens under Robolectric: the sales charts, picture upload, camera capture
 * across screen recreation, and the pull-to-refresh tab, each reached by clicking a cell of the
 * menu grid. clickMenu starts a fresh menu and clicks a cell, and the caller passes the menu field
 * to next to get the intent the click produced, then starts the following screen with it.
 * openChart and search drive the chart's dialogs, and data and tops read the drawn chart back
 * through its private dataset and renderer fields. The picture tests write real image files into
 * the Pictures folder before picking them, then check server.uploads.
 */
package com.zalraria.android.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.AppTestBase;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.common.activity.CameraImageFolderListActivity;
import com.zalraria.android.chart.LineChart;
import com.zalraria.android.chart.StackedBarChart;
import com.zalraria.android.demo.camera.CameraUploadActivity;
import com.zalraria.android.demo.chart.DiagramActivity;
import com.zalraria.android.demo.tab.TabDetaiDragDownUpdateActivity;
import com.zalraria.android.demo.tab.TabMainActivity;
import com.zalraria.android.fm.activities.MenuActivity;
import com.zalraria.android.http.HttpBaseCls;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class DemoTest extends AppTestBase {

    /**
     * Set by each clickMenu call and read right after it through next(menu), so clickMenu must run
     * before the menu's intent is taken.
     */
    private MenuActivity menu;

    /** Clicks the menu's cell with that text. */
    private void clickMenu(String text) {
        // A new menu is started on every call, so the field always points to the newest menu and
        // not to one from earlier in the test.
        menu = start(MenuActivity.class);
        GridView grid = (GridView) menu.findViewById(R.id.gridViewMenu);
        // Cells are built through the adapter rather than read from the laid-out grid. Every cell
        // whose label equals text is clicked, so duplicate labels would click more than once.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (text.equals(((TextView) cell.findViewById(R.id.textViewItem)).getText().toString())) {
                // With a null view, performItemClick passes i as both the position and the id.
                grid.performItemClick(null, i, i);
            }
        }
    }

    /** Opens the chart screen from the menu, choosing the chart kind (0-4) in its dialog. */
    private DiagramActivity openChart(int kind) {
        clickMenu("销售图表");
        // The chart item opens a list dialog, and kind is the position clicked in it. As the tests
        // read the charts back, kinds 0 and 1 give a pie dataset and kinds 2 to 4 give an XY
        // dataset.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
        // The chart screen is started from the intent the menu sent after the dialog choice, and
        // settle runs before the screen is returned.
        DiagramActivity d = start(DiagramActivity.class, next(menu));
        settle();
        return d;
    }

    /** Picks both dates (yyyy/MM/dd) with the date picker, searches and gives the chart drawn. */
    private View search(DiagramActivity d, String from, String to) {
        // The start field is handled before the end field, and each one opens its own date picker.
        int[] ids = {R.id.editStartDay, R.id.editEndDay};
        String[] dates = {from, to};
        for (int i = 0; i < 2; i++) {
            d.findViewById(ids[i]).performClick();
            String[] ymd = dates[i].split("/");
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months count from zero, so a month written as 10 is passed as 9,
            // while the year and day pass unchanged.
            picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The field must show exactly the text that was given, zero-padded yyyy/MM/dd, so
            // month 6 and day 1 must read 06/01.
            assertEquals(dates[i], ((EditText) d.findViewById(ids[i])).getText().toString());
        }
        d.findViewById(R.id.btnSearch).performClick();
        settle();
        // Once the search settles, the newest dialog must no longer be showing, so a dialog the
        // search leaves open fails here.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ViewGroup box = (ViewGroup) d.findViewById(R.id.chart);
        // The container must hold exactly one chart. A second search must replace the view rather
        // than add another, which aRangeWithNoSalesEmptiesTheChart relies on.
        assertEquals(1, box.getChildCount());
        return box.getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so an
        // inherited field throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked, so a wrong T fails only where the caller uses the value.
        return (T) f.get(o);
    }

    /**
     * Whole numbers print without a trailing .0, so 22.0 becomes 22 while 2.5 stays 2.5, and the
     * expected strings can use plain integers.
     */
    private static String n(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** What the chart shows: the pie's "category=value"s, or each series' "label=value"s at their x. */
    private static String data(View chart) throws Exception {
        StringBuilder s = new StringBuilder();
        // The XY branch is taken only when pieDataset is null. Both field names must exist on the
        // view's class, or field throws.
        CategorySeries pie = field(chart, "pieDataset");
        if (pie != null) {
            for (int i = 0; i < pie.getItemCount(); i++) {
                s.append(pie.getCategory(i)).append('=').append(n(pie.getValue(i))).append(' ');
            }
            // trim drops the trailing space. A pie with no items gives an empty string.
            return s.toString().trim();
        }
        XYMultipleSeriesDataset set = field(chart, "xyDataset");
        XYMultipleSeriesRenderer r = field(chart, "xyRenderer");
        for (int i = 0; i < set.getSeriesCount(); i++) {
            XYSeries series = set.getSeriesAt(i);
            // Series are joined by "; " and each starts with its title and a colon, for example
            // "A: x=5; B: x=7".
            s.append(i > 0 ? "; " : "").append(series.getTitle()).append(':');
            for (int k = 0; k < series.getItemCount(); k++) {
                // The x is printed through the renderer's text label at that x. A point whose x
                // has no label prints as null.
                s.append(' ').append(r.getXTextLabel(series.getX(k))).append('=').append(n(series.getY(k)));
            }
        }
        // With no series the result is the empty string that the empty-range test expects.
        return s.toString();
    }

    /** Each x label with the top of its stacked bar (the highest series value there). */
    private static String tops(View chart) throws Exception {
        XYMultipleSeriesDataset set = field(chart, "xyDataset");
        XYMultipleSeriesRenderer r = field(chart, "xyRenderer");
        StringBuilder s = new StringBuilder();
        // The loop walks the renderer's label positions, not the data points, so a label with no
        // data at its x still gets an entry, showing 0.
        for (Double x : r.getXTextLabelLocations()) {
            double top = 0;
            for (int i = 0; i < set.getSeriesCount(); i++) {
                for (int k = 0; k < set.getSeriesAt(i).getItemCount(); k++) {
                    // The top is the highest y among all series at this x, so values 153 and 23 at
                    // one label give 153. The == comparison is exact, so an x must match its label
                    // location precisely.
                    if (set.getSeriesAt(i).getX(k) == x) top = Math.max(top, set.getSeriesAt(i).getY(k));
                }
            }
            s.append(r.getXTextLabel(x)).append('=').append(n(top)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void eachChartFromTheMenuDrawsTheSalesSumsOfTheDatesPicked() throws Exception {
        // Kinds 0 and 1 read back as category=value pairs, so their views carry a pie dataset.
        assertEquals("西南=22 华南=5 华东=87 华北=23 华中=77",
                data(search(openChart(0), "2026/10/02", "2026/10/29")));
        assertEquals("雅阁=22 途观=106 卡罗拉=32 朗逸=54",
                data(search(openChart(1), "2026/10/02", "2026/10/29")));
        // each point sits under the label of its own date, and the x axis reaches 10/29 (x = 28)
        View line = search(openChart(2), "2026/10/02", "2026/10/29");
        assertEquals("途观: 10/2=5 10/7=23 10/19=26 10/24=49 10/29=3; 雅阁: 10/2=22; "
                        + "卡罗拉: 10/7=13 10/13=16 10/19=3; 朗逸: 10/13=28 10/29=26", data(line));
        // Only a lower bound is checked, so the axis may extend past the last point.
        assertTrue(DemoTest.<XYMultipleSeriesRenderer>field(line, "xyRenderer").getXAxisMax() >= 28);
        // Kind 3 has two series over the same labels. A series has no point at a label where it
        // had no value, as the second series shows at the last label.
        assertEquals("批发: 10/2=22 10/7=23 10/13=28 10/19=3 10/24=29 10/29=29; "
                        + "零售: 10/2=5 10/7=13 10/13=16 10/19=26 10/24=20",
                data(search(openChart(3), "2026/10/02", "2026/10/29")));
        View bars = search(openChart(4), "2026/06/01", "2026/12/31");
        // tops lists bars in the renderer's label order. The expected order runs from the highest
        // bar to the lowest, with the two equal bars kept in their given order.
        assertEquals("北京亚之杰汽车=153 杭州元通汽车=144 成都申蓉汽车=136 南京东方汽车=131 武汉中升汽车=123 "
                + "重庆商社汽贸=88 苏州东昌汽车=88 长沙华天汽车=82 广州广物汽贸=79 天津港汽车=52", tops(bars));
        // At the first label, the first series' value equals that bar's top.
        assertTrue(data(bars).startsWith("一年延保: 北京亚之杰汽车=153 "));
        // At the same label, the second series holds a smaller value than the top.
        assertTrue(data(bars).contains("; 两年延保: 北京亚之杰汽车=23 "));
    }

    @Test
    public void aRangeWithNoSalesEmptiesTheChart() throws Exception {
        DiagramActivity pie = openChart(0);
        // A search that finds sales runs first, so the empty result shows that a later search
        // replaces the drawn data rather than keeping it.
        search(pie, "2026/10/02", "2026/10/29");
        // Even with no sales in the range, search still finds exactly one chart view, and data
        // reads it as an empty string.
        assertEquals("", data(search(pie, "2025/01/01", "2025/12/31")));
        DiagramActivity line = openChart(2);
        search(line, "2026/10/02", "2026/10/29");
        assertEquals("", data(search(line, "2025/01/01", "2025/12/31")));
    }

    /** The chart's items, as the server sends them: {serieName, xLable, amount} each. */
    private static <T> List<T> items(Class<T> type, String item) {
        // The item text is wrapped in brackets and parsed as a list of type. Gson reads leniently,
        // so single quotes and unquoted keys are accepted. The date format applies only to fields
        // declared as dates.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson("[" + item + "]",
                TypeToken.getParameterized(List.class, type).getType());
    }

    @Test
    public void aSecondBindAddsToTheChartsSeries() throws Exception {
        LineChart line = new LineChart();
        line.BindDataSet(items(LineChart.Item.class, "{serieName:'批发',xLable:'2026-10-02',amount:5}"));
        // Both binds use the same series name, and the result must be one series holding both
        // points.
        line.BindDataSet(items(LineChart.Item.class, "{serieName:'批发',xLable:'2026-10-04',amount:7}"));
        // The renderer is built only after both binds and before GetView.
        line.BuildRenderer("", "", "", 1);
        // A date label prints as month/day without zero padding.
        assertEquals("批发: 10/2=5 10/4=7", data(line.GetView(context())));
        StackedBarChart bars = new StackedBarChart();
        bars.BindDataSet(items(StackedBarChart.Item.class, "{serieName:'一年延保',xLable:'A',amount:5}"));
        bars.BindDataSet(items(StackedBarChart.Item.class, "{serieName:'一年延保',xLable:'B',amount:7}"));
        bars.BuildRenderer("", "", "");
        // Text x labels keep their bind order, so A comes before B.
        assertEquals("一年延保: A=5 B=7", data(bars.GetView(context())));
    }

    /** Writes a small picture into the phone's Pictures folder. */
    private static File writePicture(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored. It also returns false when the folder already exists,
        // which happens when a second picture is written.
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // One solid color per file makes pictures with different colors differ in bytes, so an
        // upload can be matched to its file.
        b.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the extension: PNG for .png and JPEG for anything else. The
            // quality of 90 affects only JPEG. The stream closes before returning, so the file is
            // complete.
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Opens the upload screen from the menu and picks the first count pictures in the album. */
    private CameraUploadActivity pickPictures(int count) {
        clickMenu("图片上传");
        CameraUploadActivity up = start(CameraUploadActivity.class, next(menu));
        GridView grid = (GridView) up.findViewById(R.id.selected_files_grid);
        // With nothing picked, position 0 is the add cell. Its dialog's first item leads to the
        // album.
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Intent open = next(up);
        // The album is asked for at most 9 pictures.
        assertEquals(9, open.getIntExtra("canSelectMax", 0));
        CameraImageFolderListActivity album = start(CameraImageFolderListActivity.class, open);
        GridView pictures = (GridView) album.findViewById(R.id.gridViewImages);
        // Clicks the first count thumbnails in grid order.
        for (int i = 0; i < count; i++) {
            pictures.performItemClick(null, i, i);
        }
        album.findViewById(R.id.textViewBtnRight).performClick();
        // The confirm button must finish the album.
        assertTrue(album.isFinishing());
        // The album's result is handed back to the upload screen by hand with the same intent,
        // because the two screens were started separately here.
        shadowOf(up).receiveResult(open, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // The grid holds one cell per picked picture plus the add cell, so picking 2 gives 3
        // cells.
        assertEquals(count + 1, grid.getAdapter().getCount());
        return up;
    }

    @Test
    public void twoPicturesPickedInTheAlbumAreUploaded() throws Exception {
        writePicture("a.png", 0xFFFF0000);
        writePicture("b.jpg", 0xFF0000FF);
        CameraUploadActivity up = pickPictures(2);
        up.findViewById(R.id.btnSend).performClick();
        // The dialog is showing right after send, and it must be closed by the time the toast with
        // the count appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast("已上传2张图片");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // server.uploads must hold two entries, one per picked picture.
        assertEquals(2, server.uploads.size());
    }

    @Test
    public void aPictureTakenOutBeforeSendingIsNotSent() throws Exception {
        File older = writePicture("a.png", 0xFFFF0000);
        // Making the first file 60000 ms older gives the two files distinct times, so their order
        // in the album is fixed. The picture left after removing grid cell 0 must be this older
        // one.
        older.setLastModified(older.lastModified() - 60000);
        writePicture("b.jpg", 0xFF0000FF);
        CameraUploadActivity up = pickPictures(2);
        GridView grid = (GridView) up.findViewById(R.id.selected_files_grid);
        grid.performItemClick(null, 0, 0);
        // On a picked picture, the dialog's first item removes it, which leaves one picture and
        // the add cell.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(2, grid.getAdapter().getCount());
        up.findViewById(R.id.btnSend).performClick();
        waitForToast("已上传1张图片");
        // The single upload must match the older file byte for byte, which the distinct colors
        // make checkable.
        assertTrue(Arrays.equals(Files.readAllBytes(older.toPath()), server.uploads.values().iterator().next()));
    }

    @Test
    public void aFailedUploadSaysSoAndClosesTheDialog() throws Exception {
        writePicture("a.png", 0xFFFF0000);
        CameraUploadActivity up = pickPictures(1);
        // The root is changed only after picking, so just the send reaches a local port where the
        // test expects the connection to fail.
        HttpBaseCls.SetURLRoot("http://127.0.0.1:1/");
        up.findViewById(R.id.btnSend).performClick();
        waitForToast("上传失败");
        // The dialog must close on failure as well as on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The phone's media store, which files the camera's output file and gives its address back. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Any method name gets the same answer: the given path wrapped as a file Uri under
         * Intent.EXTRA_STREAM. The other operations do nothing and return null or 0.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photosTakenWhileTheScreenIsRecreatedAreAllKept() {
        // External storage is marked mounted before the screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Media is registered under the MediaStore authority, so media-store calls in the test
        // process reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ActivityController<CameraUploadActivity> up = Robolectric.buildActivity(CameraUploadActivity.class).setup();
        for (int taken = 1; taken <= 2; taken++) {
            // the add cell, after the photos taken before
            ((GridView) up.get().findViewById(R.id.selected_files_grid)).performItemClick(null, taken - 1, 0);
            // Item 1 of the chooser starts the camera, and its intent is taken with next.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            idle();
            Intent camera = next(up.get());
            // the system drops the screen while the camera app is in front
            up.recreate();
            // The result comes back with no data intent to the instance built by recreate, so the
            // photo can only be known from state the screen kept across recreation.
            shadowOf(up.get()).receiveResult(camera, Activity.RESULT_OK, null);
            // The count covers every photo so far plus the add cell: after the second photo it is
            // 3, so earlier photos must survive each recreation too.
            assertEquals(taken + 1, ((GridView) up.get().findViewById(R.id.selected_files_grid)).getAdapter().getCount());
        }
    }

    /** Pulls the list down from y=10 to y=to and lets go. */
    private static void pull(View list, int to) {
        // All events are at x=50: down at y=10, then moves to to/2 and to, then up at to. Every
        // event has down and event time 0.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, to / 2},
                {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}};
        for (int[] m : moves) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 50, m[1], 0));
        }
    }

    /** Opens the tabs from the menu, checks the three tabs and opens the refresh tab's list. */
    private ZalrariaListView openRefreshTab() {
        clickMenu("标签页");
        TabMainActivity tabs = start(TabMainActivity.class, next(menu));
        // Robolectric's TabHost keeps the tabs as specs and does not draw them
        TabHost tabHost = (TabHost) tabs.findViewById(R.id.myTabHost);
        ShadowTabHost host = shadowOf(tabHost);
        String[] titles = {"tab1 indicator", "tab2aaa", "下拉刷新"};
        for (int i = 0; i < 3; i++) {
            // The tabs are tagged tab1 to tab3 and are checked through their indicator labels.
            assertEquals(titles[i], shadowOf(host.getSpecByTag("tab" + (i + 1))).getIndicatorLabel());
        }
        // The first tab is current, and its content is a TextView naming its tag.
        assertEquals("Content for tab with tag tab1", ((TextView) tabHost.getCurrentView()).getText().toString());
        // The third tab's content is an activity intent, and it is started by hand from the spec.
        TabDetaiDragDownUpdateActivity refresh = start(TabDetaiDragDownUpdateActivity.class,
                shadowOf(host.getSpecByTag("tab3")).getContentAsIntent());
        return (ZalrariaListView) refresh.findViewById(R.id.listView);
    }

    @Test
    public void theTabsShowThreeTabsAndPullingTheRefreshTabAddsARow() {
        ZalrariaListView lv = openRefreshTab();
        // The first data row sits at position 1, not 0.
        assertEquals("第1条", lv.getAdapter().getItem(1));
        pull(lv, 200);
        // Three rows at the start, one added by the refresh, and two adapter positions that are
        // not rows.
        assertEquals(3 + 1 + 2, lv.getAdapter().getCount());
        // The new row goes in at position 1 and pushes the old first row to position 2.
        assertTrue(((String) lv.getAdapter().getItem(1)).startsWith("刷新于 "));
        assertEquals("第1条", lv.getAdapter().getItem(2));
    }

    @Test
    public void onlyAFullPullRefreshesAndEachFullPullRefreshesAgain() {
        ZalrariaListView lv = openRefreshTab();
        // A pull to 50 travels only 40 pixels from y=10, which does not refresh, so the count
        // stays 5.
        pull(lv, 50);
        assertEquals(3 + 2, lv.getAdapter().getCount());
        pull(lv, 200);
        pull(lv, 200);
        // Each full pull adds one row, so two pulls take the count from 5 to 7.
        assertEquals(5 + 2, lv.getAdapter().getCount());
    }
}
