/*
 * Robolectric tests for the dealer flow against the stub server: picking a brand through the
 * menu's picker, the dealer map with its markers and buttons, the dealer detail screen with its
 * activities and poster gallery, and the contacts list. Each test drives real views and checks the
 * intents that clicks start, read through next. touch feeds raw touch events to the letter bar,
 * and map places the simulated device at a fixed position before opening the map for a brand.
 */
package com.zalraria.android.bl.dlr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zalraria.android.AppTestBase;
import com.zalraria.android.activityitem.listview.sortlistview.SideBar;
import com.zalraria.android.baocun.R;
import com.zalraria.android.fm.activities.BNavigatorActivity;
import com.zalraria.android.fm.activities.GalleryActivity;
import com.zalraria.android.fm.activities.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

@RunWith(RobolectricTestRunner.class)
public class DealerTest extends AppTestBase {


    /**
     * Sends one event at x = 5 with down time and event time both set to now, dispatched straight
     * to the given view.
     */
    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
    }

    private DealerBrandOnMap map(String id, String brand) {
        // The position is set before the screen starts, so it has a fix from the beginning; 31.23
        // is also the latitude later expected in the detail intent.
        setPosition(31.23, 121.47);
        return start(DealerBrandOnMap.class, new Intent(context(), DealerBrandOnMap.class)
                .putExtra("ID", id).putExtra("BrandName", brand));
    }

    @Test
    public void menuOpensTheBrandPickerWithHotBrandsAndThePinyinList() {
        MenuActivity menu = start(MenuActivity.class);
        GridView grid = (GridView) menu.findViewById(R.id.gridViewMenu);
        int cell = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The cell is found by its caption, so the test does not depend on its place in MENU;
            // cell stays -1 if no caption matches.
            if ("经销商".equals(text(grid.getAdapter().getView(i, null, grid), R.id.textViewItem))) cell = i;
        }
        grid.performItemClick(null, cell, cell);
        DealerBrandSelectList picker = start(DealerBrandSelectList.class, next(menu));
        ListView lv = (ListView) picker.findViewById(R.id.country_lvcountry);
        // Waits until the stub's twelve brands are in the list before reading rows.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
        settle();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 12; i++) names.append(text(lv.getAdapter().getView(i, null, lv), R.id.title)).append(' ');
        // Rows are grouped by initial letter and only the first row of a group shows its letter,
        // so row 0 shows "A" while row 2, the second B row, hides its header.
        assertEquals("奥迪 本田 别克 宝马 奔驰 大众 丰田 福特 马自达 日产 现代 雪佛兰 ", names.toString());
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("A", text(first, R.id.catalog));
        assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.catalog).getVisibility());

        // 9 hot brands: two pages (8 + 1) with two dots
        ViewPager pager = (ViewPager) picker.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) picker.findViewById(R.id.viewGroup)).getChildCount());
        GridView hot = (GridView) pager.getChildAt(0).findViewById(R.id.gridView);
        assertEquals(8, hot.getAdapter().getCount());
        // Clicking index 3 on the first page must open the map for brand ID 4.
        hot.performItemClick(null, 3, 3);
        Intent brand = next(picker);
        assertEquals(DealerBrandOnMap.class.getName(), brand.getComponent().getClassName());
        assertEquals("4", brand.getStringExtra("ID"));
        assertEquals("别克", brand.getStringExtra("BrandName"));
        // After moving to page two, dot 1 and dot 0 must carry different drawables that match the
        // new current page.
        pager.setCurrentItem(1);
        idle();
        ViewGroup dots = (ViewGroup) picker.findViewById(R.id.viewGroup);
        assertEquals(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_refresh_disabled,
                shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_parking_normal,
                shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        GridView hot2 = (GridView) pager.getChildAt(1).findViewById(R.id.gridView);
        assertEquals(1, hot2.getAdapter().getCount());
        // The single cell on page two has ID 9.
        hot2.performItemClick(null, 0, 0);
        assertEquals("9", next(picker).getStringExtra("ID"));

        // the letter bar: touching D shows it and scrolls to 大众
        SideBar bar = (SideBar) picker.findViewById(R.id.sidrbar);
        TextView dialog = (TextView) picker.findViewById(R.id.dialog);
        // The y value is the middle of slot 3 of 27 equal slots along the bar, which maps to D;
        // 2.5 below hits slot 2, C.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 3.5f / 27);
        assertEquals("D", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        idle();
        // Position 5 is the first D row, so the list scrolls there.
        assertEquals(5, lv.getFirstVisiblePosition());
        touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() * 2.5f / 27);
        assertEquals("C", dialog.getText().toString());
        idle();
        // Moving onto C leaves the list where it was, as the list has no C row.
        assertEquals(5, lv.getFirstVisiblePosition());
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight() * 3.5f / 27);
        // Lifting the finger hides the letter as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, dialog.getVisibility());

        // Row 5 carries brand ID 1.
        lv.performItemClick(null, 5, 5);
        Intent vw = next(picker);
        assertEquals("1", vw.getStringExtra("ID"));
        assertEquals("大众", vw.getStringExtra("BrandName"));
    }

    /**
     * Runs on a 360 by 640 dp xxhdpi screen, like the other map tests.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void mapShowsTheBrandsDealersAroundThePosition() {
        DealerBrandOnMap m = map("1", "大众");
        MapView mv = (MapView) m.findViewById(R.id.bmapView);
        // Markers are added as children of the map view, so the child count is the number of
        // dealers shown.
        waitFor(() -> mv.getChildCount() > 0);
        settle();
        View panel = m.getWindow().getDecorView();
        assertEquals("大众4S店", text(panel, R.id.textViewHeader));
        assertEquals(3, mv.getChildCount());
        assertEquals("1. 上海永达大众汽车销售服务有限公司", text(panel, R.id.textViewDLRName));
        // The expected distance is in the kilometre form that MapUtils.GetDistance uses for 1000 m
        // and more.
        assertEquals("1.8公里", text(panel, R.id.textViewDistance));
        // Tapping the second marker selects the second dealer, and its marker label is its 1-based
        // number.
        mv.getChildAt(1).performClick();
        assertEquals("2. 上海申华大众4S店", text(panel, R.id.textViewDLRName));
        assertEquals("2", text(mv.getChildAt(1), R.id.textViewTxt));
        m.findViewById(R.id.textViewPhone).performClick();
        // The dial intent carries the number as digits only.
        assertEquals("tel:02163012345", next(m).getDataString());
        m.findViewById(R.id.llNavi).performClick();
        assertEquals(BNavigatorActivity.class.getName(), next(m).getComponent().getClassName());
        m.findViewById(R.id.llpreferentialquery).performClick();
        Intent detail = next(m);
        assertEquals(DealerDetailInfo.class.getName(), detail.getComponent().getClassName());
        // The detail intent names the selected dealer, D2 after the tap, and passes on the device
        // position.
        assertEquals("D2", detail.getStringExtra("ID"));
        assertEquals(31.23, detail.getDoubleExtra("latitude", 0), 1e-9);

        // price query: the selected dealer's contacts; an employee without a title shows just the name
        m.findViewById(R.id.llpricequery).performClick();
        DealerContactorList c = start(DealerContactorList.class, next(m));
        ListView lv = (ListView) c.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("孙丽", text(row, R.id.textViewName));
        row.findViewById(R.id.imageViewCall).performClick();
        // The call icon in a row dials that employee's own number.
        assertEquals("tel:13664023344", next(c).getDataString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aBrandWithNoDealersInViewShowsNoneUntilTheMapMovesToOne() {
        DealerBrandOnMap m = map("4", "别克");
        MapView mv = (MapView) m.findViewById(R.id.bmapView);
        // Waits for the location to reach the map, then sleeps 400 ms through SystemClock and
        // settles before checking that nothing appeared.
        waitFor(() -> mv.getMap().getLocationData() != null);
        SystemClock.sleep(400);
        settle();
        // With no dealer of this brand near the position, no marker, detail panel or buttons
        // appear.
        assertEquals(0, mv.getChildCount());
        assertEquals(View.GONE, m.findViewById(R.id.rlDetailInfo).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.llButtons).getVisibility());
        // Moving the map to another area makes the screen show the single dealer found there.
        mv.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.30, 120.70)));
        waitFor(() -> mv.getChildCount() == 1);
        settle();
        assertEquals("1. 苏州园区别克4S店", text(m.getWindow().getDecorView(), R.id.textViewDLRName));
        assertEquals(View.VISIBLE, m.findViewById(R.id.llButtons).getVisibility());
        // opened without extras, no brand is chosen
        assertEquals("4S店", text(start(DealerBrandOnMap.class), R.id.textViewHeader));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void beforeAFixTheMovedMapOpensTheSelectedDealersDetail() {
        // No setPosition here, and AppTestBase clears FMApplication.mLocation, so the dealers come
        // from where the map is moved.
        DealerBrandOnMap m = start(DealerBrandOnMap.class, new Intent(context(), DealerBrandOnMap.class)
                .putExtra("ID", "1").putExtra("BrandName", "大众"));
        MapView mv = (MapView) m.findViewById(R.id.bmapView);
        mv.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.23, 121.47)));
        waitFor(() -> mv.getChildCount() > 0);
        settle();
        m.findViewById(R.id.llpreferentialquery).performClick();
        // With no marker tapped, the first dealer D1 is the selected one.
        assertEquals("D1", next(m).getStringExtra("ID"));
    }

    @Test
    public void detailListsTheActivitiesAndAPosterOpensTheGallery() {
        DealerDetailInfo d = start(DealerDetailInfo.class, new Intent(context(), DealerDetailInfo.class)
                .putExtra("ID", "D1").putExtra("Name", "上海永达大众汽车销售服务有限公司")
                .putExtra("latitude", 31.23).putExtra("longitude", 121.47));
        View v = d.getWindow().getDecorView();
        // The name field fills only once the stub answers, so it marks that the detail has loaded.
        waitFor(() -> text(v, R.id.textViewDLRName).length() > 0);
        assertEquals("上海市静安区共和新路1288号", text(v, R.id.textViewAddress));
        assertEquals("08:30-18:00", text(v, R.id.textViewTime));
        ListView lv = (ListView) d.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("活动主题：夏季空调免费检测", text(row, R.id.textViewTheme));
        assertEquals("活动时间：2024年06月01日 - 2024年06月30日", text(row, R.id.textViewTime));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rlPoster1).getVisibility());
        // A2 has no poster, also in a recycled row
        assertEquals(View.GONE, lv.getAdapter().getView(1, row, lv).findViewById(R.id.rlPoster1).getVisibility());
        // Binding the recycled row back to the first activity must show the poster again, so
        // getView has to set its visibility both ways.
        row = lv.getAdapter().getView(0, row, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rlPoster1).getVisibility());
        row.findViewById(R.id.rlPoster1).performClick();
        Intent g = next(d);
        // The gallery receives the poster as a path relative to the server root.
        assertEquals("[Images/dlr/poster/a1.jpg]", g.getStringArrayListExtra("images").toString());
        GalleryActivity gal = start(GalleryActivity.class, g);
        GalleryViewPager pager = (GalleryViewPager) gal.findViewById(R.id.viewer);
        assertEquals(1, pager.getAdapter().getCount());
        // The image is loaded from the stub server, so its drawable appears asynchronously.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);

        d.findViewById(R.id.imageViewPhone).performClick();
        Intent call = next(d);
        // The detail screen calls with ACTION_CALL rather than a dial intent.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02156651234", call.getDataString());
        d.findViewById(R.id.textViewAddress).performClick();
        assertEquals(BNavigatorActivity.class.getName(), next(d).getComponent().getClassName());
        d.findViewById(R.id.buttonAppointment).performClick();
        Intent contacts = next(d);
        assertEquals(DealerContactorList.class.getName(), contacts.getComponent().getClassName());
        assertEquals("D1", contacts.getStringExtra("ID"));
        // opened again without extras, the detail and the contacts show the dealer saved when paused
        Robolectric.buildActivity(DealerDetailInfo.class, d.getIntent()).setup().pause();
        DealerDetailInfo again = start(DealerDetailInfo.class);
        waitFor(() -> "上海市静安区共和新路1288号".equals(text(again, R.id.textViewAddress)));
        Robolectric.buildActivity(DealerContactorList.class, contacts).setup().pause();
        DealerContactorList c = start(DealerContactorList.class);
        waitFor(() -> ((ListView) c.findViewById(R.id.lv)).getAdapter() != null);
        // The contacts header shows the dealer phone with its dashes.
        assertEquals("021-56651234", text(c, R.id.textViewTelNo));
    }

    @Test
    public void contactsListTheDealersEmployeesAndCallThem() {
        DealerContactorList c = start(DealerContactorList.class, new Intent(context(), DealerContactorList.class)
                .putExtra("ID", "D1").putExtra("Name", "上海永达大众汽车销售服务有限公司"));
        ListView lv = (ListView) c.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("021-56651234", text(c.getWindow().getDecorView(), R.id.textViewTelNo));
        assertEquals(3, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        // An employee with a title shows it in parentheses after the name.
        assertEquals("王敏 (销售顾问)", text(row, R.id.textViewName));
        assertEquals("138-1701-2345", text(row, R.id.textViewPhoneNum));
        row.findViewById(R.id.imageViewCall).performClick();
        Intent call = next(c);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call drops the dashes shown in the row.
        assertEquals("tel:13817012345", call.getDataString());
        // 刘芳 has no photo: her row must not keep 王敏's when it is reused
        row = lv.getChildAt(0);
        NetworkImageView icon = (NetworkImageView) row.findViewById(R.id.imageViewIcon);
        waitFor(() -> icon.getDrawable() != null);
        // Binds the reused row, whose icon already holds a loaded image, to the employee without a
        // photo.
        row = lv.getAdapter().getView(2, row, lv);
        assertEquals("刘芳 (服务顾问)", text(row, R.id.textViewName));
        // Either hiding the icon or clearing its image passes.
        assertTrue(icon.getVisibility() != View.VISIBLE || icon.getDrawable() == null);
        c.findViewById(R.id.imageViewCall).performClick();
        // The header call icon dials the dealer's own number.
        assertEquals("tel:02156651234", next(c).getDataString());
        c.findViewById(R.id.imageViewClose).performClick();
        // Closing hides the banner as INVISIBLE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, c.findViewById(R.id.imageViewBanner).getVisibility());
    }
}
