/*
 * Exercises the used-car section: the paged list with pull-to-refresh and load-more, the filter
 * drawer, the car detail with its gallery, call and navigation, and publishing a car through a
 * chain of picker screens. The helpers drive each picker the same way: click the field, take the
 * intent the caller started, start the picker with it, pick, then hand the result back with
 * back(). The list is a ZalrariaListView whose position 0 is the refresh header and whose last
 * position is the load-more footer, so car rows sit between them. Publishing depends on the
 * logged-in account: the seller's car reaches the server's uploads and both lists, while the other
 * account is refused.
 */
package com.zalraria.android.bl.ucar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalraria.android.AppTestBase;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.common.activity.CameraImageFolderListActivity;
import com.zalraria.android.bl.common.activity.ProvinceOrHotCitySelect;
import com.zalraria.android.bl.ucar.bean.UCarInfo;
import com.zalraria.android.fm.activities.BNavigatorActivity;
import com.zalraria.android.fm.activities.GalleryActivity;
import com.zalraria.android.fm.activities.MenuActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

@RunWith(RobolectricTestRunner.class)
public class UCarTest extends AppTestBase {

    /**
     * Builds a fresh row with no view to recycle, so each call binds the item anew.
     */
    private static View row(AbsListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * The main list and the seller's history both use this id.
     */
    private static ZalrariaListView lv(Activity a) {
        return (ZalrariaListView) a.findViewById(R.id.lv);
    }

    /** The prices of the car rows in the order shown (no two cars cost the same). */
    private static List<String> prices(ListView lv) {
        List<String> prices = new ArrayList<String>();
        // Starting at 1 and stopping before the last position skips the header and footer: 12
        // adapter items give the 10 car prices at positions 1 to 10.
        for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
            prices.add(text(row(lv, i), R.id.price));
        }
        return prices;
    }

    private UCarMainList openList() {
        UCarMainList list = start(UCarMainList.class, fromMenu("二手车"));
        // Lets the first page load before the test reads the list.
        settle();
        return list;
    }

    /** Picks the hot city 上海市 in the city picker that the cell opens. */
    private void pickShanghai(Activity caller) {
        caller.findViewById(R.id.llCity).performClick();
        Intent open = next(caller);
        ProvinceOrHotCitySelect city = start(ProvinceOrHotCitySelect.class, open);
        pick(city, "上海市");
        // Returns the picker's result to the caller that started it, which then shows the city.
        back(caller, open, city);
    }

    /** Lets the drawer slide: a phone's frames call its computeScroll, and Robolectric draws none. */
    private static void slide(Activity a) {
        // Sixty 16 ms frames advance the clock by 960 ms, and computeScroll moves the drawer one
        // step per frame.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            a.findViewById(R.id.drawer_layout).computeScroll();
        }
    }

    /** Opens the filter drawer, lets choices run, presses 筛选 and gives the new list's prices. */
    private List<String> filter(UCarMainList list, Runnable choices) {
        // The drawer must finish sliding open before its fields can be clicked.
        list.findViewById(R.id.imageViewHeaderFilter).performClick();
        slide(list);
        choices.run();
        list.findViewById(R.id.btnFilter).performClick();
        // The drawer slides shut after 筛选, then settle lets the filtered page load.
        slide(list);
        settle();
        return prices(lv(list));
    }

    private static void pull(View list) {
        // A press at y 10 dragged to y 200, 190 pixels down at x 50, far enough to make the header
        // refresh.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}};
        for (int[] m : moves) {
            // Down time, event time and meta state are all 0; the list handles each event as it
            // would a finger.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 50, m[1], 0));
        }
    }

    /** Writes two small pictures into the phone's Pictures folder. */
    private static void writePictures() throws Exception {
        // Creates the public Pictures folder if needed so the album screen finds two images.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : asList("a.png", "b.jpg")) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // OR-ing 0xFF000000 sets the alpha byte, so the fill is fully opaque.
            b.eraseColor(name.length() * 0x123456 | 0xFF000000);
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // PNG for the .png name and JPEG at quality 90 otherwise; PNG ignores the quality.
                b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** Fills the publish form through its pickers: 上海, 大众 朗逸 2017款, black, 9.9万, two album photos. */
    private void fill(UCarRelease r) throws Exception {
        // The pictures must exist before the album opens near the end of the form.
        writePictures();
        pickShanghai(r);
        r.findViewById(R.id.llBrand).performClick();
        Intent toBrand = next(r);
        // Each picker is started from the intent its caller fired: brand, then kind, then style.
        CarBrandSelect brand = start(CarBrandSelect.class, toBrand);
        pick(brand, "大众");
        Intent toKind = next(brand);
        CarKindSelect kind = start(CarKindSelect.class, toKind);
        pick(kind, "朗逸");
        Intent toStyle = next(kind);
        CarStyleSelect style = start(CarStyleSelect.class, toStyle);
        settle();
        ListView styles = (ListView) style.findViewById(R.id.country_lvcountry);
        // Checks the style list's year headers before the pick.
        assertEquals("2017款", text(row(styles, 2), R.id.catalog));
        assertEquals(View.GONE, row(styles, 1).findViewById(R.id.catalog).getVisibility());
        pick(style, "1.6L 自动豪华版");
        // Results go back innermost first, style to kind, kind to brand, brand to the form, so
        // each screen holds its child's result before passing on its own.
        back(kind, toStyle, style);
        back(brand, toKind, kind);
        back(r, toBrand, brand);
        // Colour item 1 is black.
        choose(r.findViewById(R.id.llColor), 1);
        ((EditText) r.findViewById(R.id.editMileage)).setText("3.5");
        ((EditText) r.findViewById(R.id.editPrice)).setText("9.9");
        GridView grid = (GridView) r.findViewById(R.id.selected_files);
        // Tapping the first cell opens a source dialog; its item 0 leads to the album, which may
        // take up to nine photos.
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Intent toAlbum = next(r);
        assertEquals(9, toAlbum.getIntExtra("canSelectMax", 0));
        CameraImageFolderListActivity album = start(CameraImageFolderListActivity.class, toAlbum);
        GridView pictures = (GridView) album.findViewById(R.id.gridViewImages);
        assertEquals(2, pictures.getAdapter().getCount());
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        // The header's right button confirms the two selections.
        album.findViewById(R.id.textViewBtnRight).performClick();
        back(r, toAlbum, album);
        // The grid now has three items for two photos.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("上海市 1.6L 自动豪华版", text(r, R.id.textViewCity) + " " + text(r, R.id.textViewStyle));
    }

    @Test
    public void listPagesAndRefreshesAndARowOpensItsCar() {
        UCarMainList list = openList();
        ZalrariaListView lv = lv(list);
        // Twelve items: header, ten cars and footer.
        assertEquals(12, lv.getAdapter().getCount());
        assertEquals("大众朗逸2017款 1.6L 自动豪华版 自动 白色", text(row(lv, 1), R.id.title));
        assertEquals("上海市 2026.12.10", text(row(lv, 1), R.id.city) + " " + text(row(lv, 1), R.id.releaseDay));
        View recycled = row(lv, 1);
        // Item 2 loses both dates and is bound into row 1's view, so a recycled row must clear
        // both fields instead of keeping row 1's dates.
        UCarInfo undated = (UCarInfo) lv.getAdapter().getItem(2);
        undated.BuyDay = undated.ReleaseDate = null;
        assertEquals("", text(lv.getAdapter().getView(2, recycled, lv), R.id.buyDay, R.id.releaseDay));
        // While the refresh runs the header reads 正在刷新...; once it settles it shows 下拉刷新 again and
        // the first page is reloaded, not appended: still 12.
        pull(lv);
        assertEquals("正在刷新...", ((TextView) row(lv, 0)).getText().toString());
        settle();
        assertEquals("下拉刷新", ((TextView) row(lv, 0)).getText().toString());
        assertEquals(12, lv.getAdapter().getCount());
        // Scrolling until the footer shows, then an idle scroll state, asks for the next page.
        lv.setSelection(lv.getCount() - 2);
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Two more cars make 14 items, the new ones at car indexes 10 and 11.
        waitFor(() -> lv.getAdapter().getCount() == 14);
        settle();
        assertEquals(asList("5.8万", "8.9万"), prices(lv).subList(10, 12));
        // the footer stops loading once the page is in
        assertEquals("加载更多", ((TextView) row(lv, 13)).getText().toString());
        // Position 2 is the second car; its click starts the detail with its id.
        lv.performItemClick(row(lv, 2), 2, 2);
        assertEquals("UC011", next(list).getStringExtra("ID"));
    }

    @Test
    public void theListIsBuiltAgainWhenTheScreenTurns() {
        // recreate destroys and rebuilds the activity as a rotation would; the new instance must
        // load its list and its drawer must still filter.
        UCarMainList list = Robolectric.buildActivity(UCarMainList.class).setup().recreate().get();
        settle();
        assertEquals(12, lv(list).getAdapter().getCount());
        // Year item 4 leaves three cars of the full list.
        assertEquals(asList("4.2万", "9.6万", "5.8万"), filter(list, () -> choose(list.findViewById(R.id.llYear), 4)));
    }

    @Test
    public void theDrawersCityYearPriceAndKindNarrowTheList() {
        UCarMainList list = openList();
        // Picking the city leaves five cars.
        assertEquals(asList("11.8万", "16.5万", "4.2万", "18.9万", "15.2万"), filter(list, () -> pickShanghai(list)));
        assertEquals("上海市", text(list, R.id.textViewCity));
        // Year item 4 narrows those five to one, and the year cell shows the chosen range.
        assertEquals(asList("4.2万"), filter(list, () -> choose(list.findViewById(R.id.llYear), 4)));
        assertEquals("5-8年", text(list, R.id.textViewYear));
        // the one car fits on screen: a pull while more loads, and more while a pull loads,
        // wait for no answer of their own
        ZalrariaListView lv = lv(list);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        pull(lv);
        // The pull during load-more starts no refresh: the header keeps its idle text.
        assertEquals("下拉刷新", ((TextView) row(lv, 0)).getText().toString());
        settle();
        pull(lv);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The footer keeps its idle text too when load-more is asked for during a refresh.
        assertEquals("加载更多", ((TextView) row(lv, 2)).getText().toString());
        settle();
        assertEquals(asList("16.5万", "18.9万", "15.2万"), filter(list, () -> {
            // Year item 0 and price item 6 together leave three cars.
            choose(list.findViewById(R.id.llYear), 0);
            choose(list.findViewById(R.id.llPrice), 6);
        }));
        assertEquals(asList("18.9万"), filter(list, () -> {
            list.findViewById(R.id.llBrand).performClick();
            Intent toBrand = next(list);
            CarBrandSelect brand = start(CarBrandSelect.class, toBrand);
            settle();
            // 大众 leads the hot brands' grid; type "2" stops at the kind
            ((GridView) brand.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
            Intent toKind = next(brand);
            CarKindSelect kind = start(CarKindSelect.class, toKind);
            assertEquals("大众", text(kind, R.id.textViewHeader));
            // The kind's result goes to the brand screen first, then the brand's to the list.
            pick(kind, "途观");
            back(brand, toKind, kind);
            back(list, toBrand, brand);
        }));
        assertEquals("大众 途观", text(list, R.id.textViewBrand) + " " + text(list, R.id.textViewKind));
    }

    @Test
    public void detailShowsTheCarAndSellerCallsNavigatesAndOpensTheGallery() {
        // A known position lets the address click open navigation.
        setPosition(31.23, 121.47);
        UCarDetail d = start(UCarDetail.class, new Intent(context(), UCarDetail.class).putExtra("ID", "UC011"));
        settle();
        assertEquals("本田 雅阁 2018款 260TURBO 精英版", text(d, R.id.title));
        // numPic reads current over total: picture 1 of 3.
        assertEquals("16.5万|行驶里程：4.5万公里|新车指导价：21.98万|无事故，原版原漆|优车二手车市场|1/3",
                text(d, R.id.price) + "|" + text(d, R.id.Mileage) + "|" + text(d, R.id.NewCarPrice) + "|"
                + text(d, R.id.textViewOther) + "|" + text(d, R.id.CompanyName) + "|" + text(d, R.id.numPic));
        d.findViewById(R.id.imageView).performClick();
        Intent g = next(d);
        // Image paths follow id_n.jpg with n counting from 1, so index 2 is the third picture.
        assertEquals("Images/ucar/UC011_3.jpg", g.getStringArrayListExtra("images").get(2));
        GalleryActivity gal = start(GalleryActivity.class, g);
        // The test waits until the gallery's view group holds three children, one per image.
        waitFor(() -> ((ViewGroup) gal.findViewById(R.id.viewGroup)).getChildCount() == 3);
        assertEquals(3, ((GalleryViewPager) gal.findViewById(R.id.viewer)).getAdapter().getCount());
        d.findViewById(R.id.llPhone).performClick();
        assertEquals("tel:02154388899", next(d).getDataString());
        d.findViewById(R.id.Address).performClick();
        assertEquals(BNavigatorActivity.class.getName(), next(d).getComponent().getClassName());
    }

    @Test
    public void aSellerPublishesACarThatShowsInTheListAndInHisCarsWithItsPictures() throws Exception {
        // Only a seller account may publish; settle lets the login finish.
        logIn("zhangsan", "123456");
        settle();
        UCarMainList list = openList();
        list.findViewById(R.id.textViewBtnRight).performClick();
        UCarRelease r = start(UCarRelease.class, next(list));
        fill(r);
        r.findViewById(R.id.llBuyDay).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is shown as 5月.
        date.updateDate(2024, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2024年5月20日", text(r, R.id.textViewBuyDay));
        r.findViewById(R.id.btnRelease).performClick();
        // The upload answers later, so the test waits for the toast.
        waitForToast("二手车信息发布成功");

        pull(lv(list));
        settle();
        // After a pull the new car leads the list, ahead of the earlier first car.
        assertEquals(asList("9.9万", "11.8万"), prices(lv(list)).subList(0, 2));
        r.findViewById(R.id.textViewBtnRight).performClick();
        // The form's right button opens the seller's own cars.
        UCarMyHistory mine = start(UCarMyHistory.class, next(r));
        settle();
        ZalrariaListView ml = lv(mine);
        // The history holds the new car and three earlier ones.
        assertEquals(asList("9.9万", "11.8万", "4.2万", "18.9万"), prices(ml));
        assertEquals("大众朗逸2017款 1.6L 自动豪华版  黑色", text(row(ml, 1), R.id.title));
        assertEquals("2024年05月", text(row(ml, 1), R.id.buyDay));
        ml.performItemClick(row(ml, 1), 1, 1);
        UCarDetail d = start(UCarDetail.class, next(mine));
        settle();
        // The published car carries the two album pictures.
        assertEquals("1/2", text(d, R.id.numPic));
        d.findViewById(R.id.Address).performClick();
        // No position was set in this test, so navigation is refused with a toast.
        assertEquals("无法定位当前位置，请稍后再试！", toast());
        d.findViewById(R.id.imageView).performClick();
        List<String> images = next(d).getStringArrayListExtra("images");
        assertEquals(asList("Images/ucar/UC013_1.jpg", "Images/ucar/UC013_2.jpg"), images);
        // The uploads are keyed by the same paths the detail sends to the gallery.
        assertEquals(server.uploads.keySet(), new HashSet<String>(images));
    }

    @Test
    public void aUserWhoIsNotASellerIsRefusedByTheListAndTheServerAndHasNoCarsAfterARefresh() throws Exception {
        logIn("lisi", "654321");
        settle();
        UCarMainList list = openList();
        list.findViewById(R.id.textViewBtnRight).performClick();
        // The list refuses before opening the form, so no activity is started.
        waitForToast("没有发布二手车的权限，请使用二手车商户账号登录后再发布");
        assertNull(shadowOf(list).getNextStartedActivity());
        // The form is started directly so the server's refusal can be tested as well.
        UCarRelease r = start(UCarRelease.class);
        fill(r);
        // A zero mileage and a lone dot are both rejected on the phone, before any upload.
        for (String wrong : asList("0", ".")) {
            ((EditText) r.findViewById(R.id.editMileage)).setText(wrong);
            r.findViewById(R.id.btnRelease).performClick();
            assertEquals("里程输入错误", toast());
        }
        ((EditText) r.findViewById(R.id.editMileage)).setText("3.5");
        r.findViewById(R.id.btnRelease).performClick();
        waitForToast("没有发布二手车信息的权限");
        // Refused by the server, so nothing was uploaded.
        assertTrue(server.uploads.isEmpty());

        r.findViewById(R.id.textViewBtnRight).performClick();
        UCarMyHistory mine = start(UCarMyHistory.class, next(r));
        settle();
        pull(lv(mine));
        settle();
        // Two items are the header and footer alone: this account has no cars.
        assertEquals(2, lv(mine).getAdapter().getCount());
    }
}
