/*
 * Robolectric tests walk through the garage screens against the stub server: the list reached from
 * the menu, the map with its selection panel, the detail page with its gallery, and the review
 * list with paging and the user's own reviews. Each test starts an activity, waits for
 * asynchronous loads with waitFor, and calls settle so pending work finishes before views are
 * checked. Most navigation is checked only through the next started intent, read with next. A
 * target screen is run only where its own views are asserted. The position set with setPosition is
 * the base for the distances and for the navigation start point.
 */
package com.zalraria.android.bl.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zalraria.android.AppTestBase;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.fm.activities.BNavigatorActivity;
import com.zalraria.android.fm.activities.GalleryActivity;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;
import com.zalraria.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

@RunWith(RobolectricTestRunner.class)
public class GarageTest extends AppTestBase {


    @Test
    public void menuOpensTheNearestGaragesWithTheirDistances() {
        // The position is set before the list starts, so distances are measured from it, and the
        // expected 337米 and 3.4公里 depend on these coordinates.
        setPosition(31.23, 121.47);
        Intent intent = fromMenu("修理厂");
        GarageListActivity list = start(GarageListActivity.class, intent);
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // Rows arrive asynchronously, so the test waits until all seven are in the adapter before
        // it builds any row.
        waitFor(() -> lv.getAdapter().getCount() == 7);
        // getView with a null convertView builds a fresh row from the adapter, so a row can be
        // checked without laying the list out.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("静安汽修中心", text(row, R.id.title));
        // Short distances are shown in metres; longer ones, as at position 3, are shown in
        // kilometres with one decimal.
        assertEquals("337米", text(row, R.id.textViewDistance));
        assertEquals("3.4公里", text(lv.getAdapter().getView(3, null, lv), R.id.textViewDistance));
        // The phone icon dials directly: the intent is ACTION_CALL with a tel: URI.
        row.findViewById(R.id.Phoneicon).performClick();
        Intent call = next(list);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02162345678", call.getDataString());
        // Clicking the second row opens the detail screen; only the target class is checked.
        lv.performItemClick(null, 1, 1);
        Intent detail = next(list);
        assertEquals(GarageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The right header button switches to the map of the same garages.
        list.findViewById(R.id.imageViewBtnRight).performClick();
        assertEquals(GarageMapActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void mapShowsTheGaragesInViewAndTheSelectedOnesPanel() {
        // The position is needed here because the navigation screen shows it as the route's start.
        setPosition(31.23, 121.47);
        GarageMapActivity map = start(GarageMapActivity.class);
        MapView mv = (MapView) map.findViewById(R.id.bmapView);
        // The map adds its child views only after the garage data loads, and settle then lets the
        // panel finish filling before anything is counted.
        waitFor(() -> mv.getChildCount() > 0);
        settle();
        View panel = map.getWindow().getDecorView();
        // Three children are expected for this position, and the panel starts on the first garage,
        // numbered 1.
        assertEquals(3, mv.getChildCount());
        assertEquals("1. 静安汽修中心", text(panel, R.id.textViewDLRName));
        assertEquals("337米", text(panel, R.id.textViewDistance));
        // Clicking the second child selects the second garage, and the panel's number, name, phone
        // and detail link all follow that selection.
        mv.getChildAt(1).performClick();
        assertEquals("2. 黄浦快修", text(panel, R.id.textViewDLRName));
        map.findViewById(R.id.textViewPhone).performClick();
        assertEquals("tel:02163331234", next(map).getDataString());
        map.findViewById(R.id.llNavi).performClick();
        // The navigation screen is run here because its route text must begin with the position
        // set above, printed as (lat, lng).
        BNavigatorActivity navi = start(BNavigatorActivity.class, next(map));
        assertTrue(text(navi.getWindow().getDecorView(), R.id.textViewRoute).startsWith("起点：(31.23, 121.47)"));
        map.findViewById(R.id.rlTextArea).performClick();
        // The text area opens the selected garage's detail, so after the click above the ID is
        // G002.
        assertEquals("G002", next(map).getStringExtra("ID"));
        map.findViewById(R.id.imageViewBtnRight).performClick();
        // Opening the list from the map marks the intent with fromMap set to 1.
        assertEquals("1", next(map).getStringExtra("fromMap"));
    }

    @Test
    public void beforeAFixTheMovedMapOpensAGarageAndNavigationAsksToWait() {
        // No position is set in this test; moving the map centre is what brings garages into view.
        GarageMapActivity map = start(GarageMapActivity.class);
        MapView mv = (MapView) map.findViewById(R.id.bmapView);
        mv.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.23, 121.47)));
        waitFor(() -> mv.getChildCount() > 0);
        settle();
        // Without a selection click the panel stays on the first garage, G001.
        map.findViewById(R.id.rlTextArea).performClick();
        assertEquals("G001", next(map).getStringExtra("ID"));
        // Navigation needs a current position, so it shows a toast instead of starting a route.
        map.findViewById(R.id.llNavi).performClick();
        assertEquals("无法定位当前位置，请稍后再试！", toast());
    }

    @Test
    public void detailShowsTheGarageAndItsPicturesOpenTheGallery() {
        // The detail screen reads the garage ID and the coordinates from extras.
        Intent intent = new Intent(context(), GarageDetailActivity.class).putExtra("ID", "G001")
                .putExtra("latitude", 31.23).putExtra("longitude", 121.47);
        GarageDetailActivity d = start(GarageDetailActivity.class, intent);
        // The name is filled only after the data loads, so a non-empty name shows that loading is
        // done.
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.textGarageName).length() > 0);
        View v = d.getWindow().getDecorView();
        assertEquals("上海市静安区南京西路1001号", text(v, R.id.address));
        assertEquals("12", text(v, R.id.cntView));
        GridView grid = (GridView) d.findViewById(R.id.gridviewPictures);
        // There are three pictures, and clicking one opens the gallery with the full list of image
        // paths in order.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent g = next(d);
        assertEquals("Images/garage/G001_3.jpg", g.getStringArrayListExtra("images").get(2));
        // The gallery screen is run with that intent: it builds one dot per image and loads the
        // first image into the pager's first page.
        GalleryActivity gal = start(GalleryActivity.class, g);
        GalleryViewPager pager = (GalleryViewPager) gal.findViewById(R.id.viewer);
        android.view.ViewGroup dots = (android.view.ViewGroup) gal.findViewById(R.id.viewGroup);
        waitFor(() -> dots.getChildCount() == 3);
        assertEquals(3, pager.getAdapter().getCount());
        waitFor(() -> ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() != null);
        // The phone, address and see-all links each start another screen, and only their intents
        // are checked.
        d.findViewById(R.id.tel).performClick();
        assertEquals(Intent.ACTION_CALL, next(d).getAction());
        d.findViewById(R.id.address).performClick();
        assertEquals(BNavigatorActivity.class.getName(), next(d).getComponent().getClassName());
        d.findViewById(R.id.textSeeAllReview).performClick();
        assertEquals("G001", next(d).getStringExtra("ID"));
        // opened again without extras, it shows the garage saved when it paused
        Robolectric.buildActivity(GarageDetailActivity.class, intent).setup().pause();
        GarageDetailActivity again = start(GarageDetailActivity.class);
        // The restored garage is loaded asynchronously, so the test waits on the address text.
        waitFor(() -> "上海市静安区南京西路1001号".equals(text(again, R.id.address)));
    }

    @Test
    public void reviewsPageAndTheirAuthorWritesEditsAndDeletes() throws Exception {
        // Logging in first makes the reviews written below belong to this user, which is what
        // shows their edit control.
        logIn("lisi", "654321");
        settle();
        GarageReviewListActivity r = start(GarageReviewListActivity.class,
                new Intent(context(), GarageReviewListActivity.class).putExtra("ID", "G001"));
        ZalrariaListView lv = (ZalrariaListView) r.findViewById(R.id.listViewMain);
        // The first page as loaded gives twelve adapter rows.
        waitFor(() -> lv.getAdapter().getCount() == 12);
        settle();
        // with the server away the next page fails; once it is back, scrolling to the end loads it
        server.stop();
        // Selecting the row two from the end brings the last row into view, and the idle
        // scroll-state call is what asks for the next page.
        lv.setSelection(lv.getCount() - 2);
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForToast("无法连接到服务器，请检查你的网络或者稍后重试");
        // The new stub server starts on a free port, so its root URL changes, and the HTTP layer
        // must be pointed at it before retrying.
        server = StubServer.start(0);
        HttpBaseCls.SetURLRoot(server.root());
        lv.setSelection(lv.getCount() - 2);
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds two rows, taking the count from 12 to 14.
        waitFor(() -> lv.getAdapter().getCount() == 14);
        settle();

        // As after a restart with the login remembered: the form logs in by itself.
        LoginActivity.PasswordCurrent = "";
        HttpWithSession.CurrentSessionIDValue = "";
        r.findViewById(R.id.btnWrite).performClick();
        waitFor(() -> r.findViewById(R.id.editReview) != null);
        ((EditText) r.findViewById(R.id.editReview)).setText("好评");
        View form = (View) r.findViewById(R.id.editReview).getParent();
        ((RatingBar) form.findViewById(R.id.rank)).setRating(4);
        form.findViewById(R.id.btnCommit).performClick();
        // The editor is removed once the commit succeeds.
        waitFor(() -> r.findViewById(R.id.editReview) == null);
        assertEquals(lv.getAdapter().getCount(), lv.getCount()); // told of the emptied list
        // After the commit the list reloads its first page, so the count returns to twelve with
        // the new review at position 1.
        waitFor(() -> lv.getAdapter().getCount() == 12);
        settle();
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals("好评", text(first, R.id.textViewContent));
        // Edit shows only on the current user's own review; the next row belongs to someone else
        // and hides it.
        assertEquals(View.VISIBLE, first.findViewById(R.id.textViewedit).getVisibility());
        assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.textViewedit).getVisibility());
        first.findViewById(R.id.textViewedit).performClick();
        ((EditText) r.findViewById(R.id.editReview)).setText("改了");
        ((View) r.findViewById(R.id.editReview).getParent()).findViewById(R.id.btnCommit).performClick();
        waitFor(() -> r.findViewById(R.id.editReview) == null);
        // The edited text reaches the row asynchronously, hence the wait on the new content.
        waitFor(() -> "改了".equals(text(lv.getAdapter().getView(1, null, lv), R.id.textViewContent)));
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.textViewdelete).performClick();
        // Deleting removes one row, from twelve to eleven, and the edited review no longer sits at
        // position 1.
        waitFor(() -> lv.getAdapter().getCount() == 11);
        assertTrue(!"改了".equals(text(lv.getAdapter().getView(1, null, lv), R.id.textViewContent)));
    }
}
