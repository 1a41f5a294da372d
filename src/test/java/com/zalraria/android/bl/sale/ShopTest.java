/*
 * Robolectric tests that drive the shop screens end to end against the test server held by the
 * base class: the goods list with category, keyword and paging, the goods detail and spec pages,
 * the cart, order confirmation with an installer pick, orders and reviews, and the installer map.
 * Each test starts activities itself and passes on the intent that the previous screen fired,
 * through next(...). Where one screen returns a result to another, the test hands it back with
 * receiveResult. Later steps in a test rely on what the server now holds after earlier steps, such
 * as the cart emptied by a purchase or a review written before it is listed.
 */
package com.zalraria.android.bl.sale;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.zalraria.android.AppTestBase;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.sale.adapter.ShoppingCartAdapter;
import com.zalraria.android.bl.sale.bean.ShoppingCartItem;
import com.zalraria.android.fm.activities.MenuActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Every test runs against the seeded data on the test server, so the expected titles, prices,
 * counts and ids below are that seed's values.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTestBase {



    /** The brands of the goods rows, in the order shown. */
    private static List<String> brands(ListView lv) {
        List<String> brands = new ArrayList<String>();
        // Starts at 1 and stops before the last entry, so the first and last adapter entries are
        // skipped and only goods rows are read; with 12 entries this yields 10 brands, indexed 0
        // to 9.
        for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
            // The brand is the part of the title before the first double space, so "70迈  智能行车记录仪
            // …" gives "70迈".
            brands.add(text(lv.getAdapter().getView(i, null, lv), R.id.title).split("  ")[0]);
        }
        return brands;
    }


    @Test
    public void goodsListFiltersByCategoryAndKeywordAndPages() {
        MenuActivity menu = start(MenuActivity.class);
        GridView grid = (GridView) menu.findViewById(R.id.gridViewMenu);
        int cell = -1;
        // Finds the menu cell by its label rather than by a fixed index, so the test still works
        // if the menu order changes; if the label is missing, cell stays -1.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("用品商城".equals(text(grid.getAdapter().getView(i, null, grid), R.id.textViewItem))) cell = i;
        }
        grid.performItemClick(null, cell, cell);
        // The shop is started with the intent the menu click fired, so this checks that the menu
        // cell leads to this screen.
        AutoGoodsListActivity shop = start(AutoGoodsListActivity.class, next(menu));
        ZalrariaListView lv = (ZalrariaListView) shop.findViewById(R.id.lv);
        // 12 adapter entries are 10 goods rows plus the two skipped entries; see brands.
        waitFor(() -> lv.getAdapter().getCount() == 12);
        settle();
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals("70迈  智能行车记录仪 1080P 高清夜视", text(first, R.id.title));
        assertEquals("299.00", text(first, R.id.realprice));
        assertEquals("(3)", text(first, R.id.cntReview));
        assertEquals("卡饰社", brands(lv).get(9));
        // Scrolling so the last entry is visible and then going idle is what asks for the next
        // page.
        lv.setSelection(lv.getCount() - 2);
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds 2 rows, so 12 entries become 14 and the new brands sit at indexes
        // 10 and 11.
        waitFor(() -> lv.getAdapter().getCount() == 14);
        assertEquals(asList("飞利浦", "车仆"), brands(lv).subList(10, 12));

        // Picking the first category replaces the paged list with only that category's goods.
        choose(shop.findViewById(R.id.llCategory), 0);
        assertEquals("车载电器", text(shop, R.id.textViewCategory));
        assertEquals(asList("70迈", "小米", "飞利浦"), brands(lv));
        shop.findViewById(R.id.imageViewHeader).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.rlKeyword).getVisibility());
        ((EditText) shop.findViewById(R.id.editTextKeyword)).setText("车载");
        shop.findViewById(R.id.imageViewSearch).performClick();
        settle();
        // The keyword search is applied on top of the category, which narrows three brands to two.
        assertEquals(asList("小米", "飞利浦"), brands(lv));
        lv.performItemClick(null, 2, 2);
        // Position 2 is the second goods row, because position 0 is not a goods row; its id is
        // what the detail screen receives.
        assertEquals("GD02", next(shop).getStringExtra("ID"));
        shop.findViewById(R.id.textViewCancel).performClick();
        settle();
        // Cancelling the search drops the keyword but keeps the category filter.
        assertEquals(asList("70迈", "小米", "飞利浦"), brands(lv));
    }

    @Test
    public void aSearchWhileAPageLoadsShowsOnlyWhatItFinds() {
        AutoGoodsListActivity shop = start(AutoGoodsListActivity.class);
        ZalrariaListView lv = (ZalrariaListView) shop.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter().getCount() == 12);
        lv.setSelection(lv.getCount() - 2);
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        // A second page is requested here and is still loading when the search starts, so its rows
        // must not be added to the search results.
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ((EditText) shop.findViewById(R.id.editTextKeyword)).setText("车载");
        shop.findViewById(R.id.imageViewSearch).performClick();
        // a touch on the list while the results load
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            // The touch lands 5 pixels inside the first child; DOWN followed by CANCEL stands for
            // a touch that ends without a click.
            lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, lv.getChildAt(0).getTop() + 5, 0));
        }
        settle();
        // Only the four search matches are expected, with no leftover rows from the page that was
        // loading.
        assertEquals(asList("小米", "米其林", "途虎", "飞利浦"), brands(lv));
    }

    @Test
    public void goodsDetailShowsPriceImagesPropertiesAndSpecPages() throws Exception {
        AutoGoodsDetailActivity d = start(AutoGoodsDetailActivity.class,
                new Intent(context(), AutoGoodsDetailActivity.class).putExtra("ID", "GD05"));
        settle();
        assertEquals("五福金牛 全包围脚垫 皮革 环保无味", text(d, R.id.title));
        assertEquals("458.00元", text(d, R.id.price));
        assertEquals("698.00元", text(d, R.id.priceOld));
        // "1/2" shows the first of the two images of GD05 that are checked below.
        assertEquals("1/2", text(d, R.id.numPic));
        NetworkImageView image = (NetworkImageView) d.findViewById(R.id.imageView);
        // The image loads asynchronously, so the test waits until a drawable is set.
        waitFor(() -> image.getDrawable() != null);
        ViewGroup props = (ViewGroup) d.findViewById(R.id.llProperty);
        assertEquals(4, props.getChildCount());
        // Each property row holds its name label as child 0 and its current value as child 1.
        ViewGroup layers = (ViewGroup) props.getChildAt(2);
        assertEquals("层数", ((TextView) layers.getChildAt(0)).getText().toString());
        assertEquals("单层", ((TextView) layers.getChildAt(1)).getText().toString());
        // Choosing option 1 in the layer row changes the value shown from single layer to double
        // layer.
        choose(layers, 1);
        assertEquals("双层", ((TextView) layers.getChildAt(1)).getText().toString());
        image.performClick();
        // Tapping the picture opens a viewer that gets every image path of the goods, in order.
        assertEquals(asList("Images/goods/GD05_1.jpg", "Images/goods/GD05_2.jpg"),
                next(d).getStringArrayListExtra("images"));
        d.findViewById(R.id.textSeeAllReview).performClick();
        assertEquals("GD05", next(d).getStringExtra("ID"));

        d.findViewById(R.id.rlTitle).performClick();
        AutoGoodsSpecActivity spec = start(AutoGoodsSpecActivity.class, next(d));
        WebView web = (WebView) spec.findViewById(R.id.webview);
        // The spec screen loads its pages from the server root chosen in settings, with the goods
        // id as a query parameter.
        assertEquals(server.root() + "Sale/GetDetails?ID=GD05", shadowOf(web).getLastLoadedUrl());
        // The URL is fetched again here to check that the server serves the expected content at
        // that address.
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("按车型定制，全包围防水"));
        spec.findViewById(R.id.llspec).performClick();
        assertEquals(server.root() + "Sale/GetSpecifications?ID=GD05", shadowOf(web).getLastLoadedUrl());
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("材质：皮革+丝圈"));

        // opened again with no extras, it shows the goods it showed last
        Robolectric.buildActivity(AutoGoodsDetailActivity.class, d.getIntent()).setup().pause();
        // Launched with no ID extra, the screen is expected to show GD05 again, the goods it
        // showed last.
        AutoGoodsDetailActivity again = start(AutoGoodsDetailActivity.class);
        settle();
        assertEquals("五福金牛 全包围脚垫 皮革 环保无味", text(again, R.id.title));
    }

    private static String page(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so the single token returned
            // is the whole response body.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void twoGoodsGoIntoTheCartWithTheirTotal() {
        // The cart belongs to a logged-in user, so adding goods needs a session first.
        logIn("lisi", "654321");
        settle();
        AutoGoodsDetailActivity d = start(AutoGoodsDetailActivity.class,
                new Intent(context(), AutoGoodsDetailActivity.class).putExtra("ID", "GD12"));
        settle();
        // Option 1 of the first property of GD12 is picked, and it later appears as the line's
        // property text in the cart.
        choose(((ViewGroup) d.findViewById(R.id.llProperty)).getChildAt(0), 1);
        d.findViewById(R.id.btnShoppingCart).performClick();
        settle();
        assertEquals("成功添加该商品至购物车", toast());

        d = start(AutoGoodsDetailActivity.class,
                new Intent(context(), AutoGoodsDetailActivity.class).putExtra("ID", "GD11"));
        settle();
        d.findViewById(R.id.llNum).performClick();
        NumberPicker picker = (NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The framework NumberPicker's increment button is found by its system id; one click takes
        // the count from 1 to 2.
        picker.findViewById(Resources.getSystem().getIdentifier("increment", "id", "android")).performClick();
        assertEquals("2", text(d, R.id.editTextNum));
        d.findViewById(R.id.btnShoppingCart).performClick();
        settle();
        d.findViewById(R.id.imageViewShoppingCart).performClick();
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, next(d));
        ListView lv = (ListView) cart.findViewById(R.id.lv);
        // Three children are expected: the two lines added here and one more line.
        waitFor(() -> lv.getChildCount() == 3);
        assertEquals("带32G卡", text(lv.getChildAt(1), R.id.property));
        assertEquals("2", text(lv.getChildAt(2), R.id.count));
        // 515.0 is the sum over all cart lines of each line's price times its count.
        assertEquals("515.0", text(cart, R.id.total));
    }

    @Test
    public void cartLineDeletedThenConfirmChecksTheFormTakesAnInstallerAndBuys() {
        // The position set here is what the installer list measures its distances from.
        setPosition(31.23, 121.47);
        logIn("zhangsan", "123456");
        settle();
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        ListView lv = (ListView) cart.findViewById(R.id.lv);
        waitFor(() -> lv.getChildCount() == 2);
        assertEquals("米色 | 单层", text(lv.getChildAt(0), R.id.property));
        assertEquals("517.8", text(cart, R.id.total));
        lv.getChildAt(0).findViewById(R.id.textViewdelete).performClick();
        settle();
        assertEquals(1, lv.getChildCount());
        assertEquals("59.8", text(cart, R.id.total));
        cart.findViewById(R.id.btnBuy).performClick();
        Intent toConfirm = next(cart);
        // Only the remaining line's cart id, SC002, is passed on to the confirmation screen.
        assertEquals("SC002", toConfirm.getStringExtra("ID"));

        BuyConfirmActivity confirm = start(BuyConfirmActivity.class, toConfirm);
        settle();
        assertEquals("59.8", text(confirm, R.id.total));
        View buy = confirm.findViewById(R.id.btnBuy);
        // Each buy attempt checks the fields in order and shows the first failure: recipient, then
        // phone, then address.
        buy.performClick();
        assertEquals("请输入收货人姓名", toast());
        ((EditText) confirm.findViewById(R.id.recipient)).setText("张三");
        ((EditText) confirm.findViewById(R.id.phone)).setText("1390");
        buy.performClick();
        assertEquals("请输入正确的联系人电话", toast());
        ((EditText) confirm.findViewById(R.id.phone)).setText("13900139000");
        ((EditText) confirm.findViewById(R.id.address)).setText("上海");
        buy.performClick();
        assertEquals("请输入正确的收货人地址", toast());
        ((EditText) confirm.findViewById(R.id.address)).setText("上海市普陀区真北路1108号");

        confirm.findViewById(R.id.llInstall).performClick();
        Intent toList = next(confirm);
        TerminalListActivity installers = start(TerminalListActivity.class, toList);
        ListView tl = (ListView) installers.findViewById(R.id.listView);
        // The installer list is sorted by distance from the position set at the start, so entry 0
        // is the nearest one at 1.6 km.
        waitFor(() -> tl.getAdapter().getCount() == 6);
        View nearest = tl.getAdapter().getView(0, null, tl);
        assertEquals("小拇指汽车服务（黄浦店）", text(nearest, R.id.name));
        assertEquals("1.6公里", text(nearest, R.id.distance));
        // Picking an entry finishes the list with the choice as its result.
        tl.performItemClick(null, 1, 1);
        assertTrue(installers.isFinishing());
        // Robolectric does not deliver the result by itself, so the test passes the list's result
        // code and intent to the confirmation screen.
        shadowOf(confirm).receiveResult(toList, shadowOf(installers).getResultCode(), shadowOf(installers).getResultIntent());
        assertEquals("车享家（静安店）", text(confirm, R.id.textviewInstall));
        buy.performClick();
        settle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("商品购买成功", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Closing the success dialog leads back to the goods list.
        assertEquals(AutoGoodsListActivity.class.getName(), next(confirm).getComponent().getClassName());

        MyOrderActivity orders = start(MyOrderActivity.class);
        ListView ol = (ListView) orders.findViewById(R.id.lv);
        // The new order is listed first, so there are now three orders where the review test below
        // sees two.
        waitFor(() -> ol.getAdapter().getCount() == 3);
        assertTrue(text(ol.getAdapter().getView(0, null, ol), R.id.title).startsWith("3M"));
        assertEquals("2", text(ol.getAdapter().getView(0, null, ol), R.id.count));
        cart = start(ShoppingCartActivity.class);
        settle();
        // The bought line has been removed from the cart, which is now empty.
        assertEquals(0, ((ListView) cart.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void anUncheckedCartLineStaysOutAndEachDeleteTakesItsOwnLine() {
        logIn("zhangsan", "123456");
        settle();
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        ListView lv = (ListView) cart.findViewById(R.id.lv);
        waitFor(() -> lv.getChildCount() == 2);
        ((CheckBox) lv.getChildAt(1).findViewById(R.id.radioButton)).setChecked(false);
        assertEquals("458.0", text(cart, R.id.total));
        View delete = lv.getChildAt(0).findViewById(R.id.textViewdelete);
        delete.performClick();
        // The same delete view is clicked twice before settling, and only one line may go, so a
        // repeat click must not remove a second line.
        delete.performClick();
        settle();
        assertEquals(1, lv.getChildCount());
        // The line left is the one unchecked earlier, so the total drops to 0.0 and does not jump
        // to that line's price.
        assertFalse(((CheckBox) lv.getChildAt(0).findViewById(R.id.radioButton)).isChecked());
        assertEquals("0.0", text(cart, R.id.total));

        BuyConfirmActivity confirm = start(BuyConfirmActivity.class,
                new Intent(context(), BuyConfirmActivity.class).putExtra("ID", "SC002"));
        ListView cl = (ListView) confirm.findViewById(R.id.lv);
        waitFor(() -> cl.getChildCount() == 1);
        delete = cl.getChildAt(0).findViewById(R.id.textViewdelete);
        delete.performClick();
        // On the confirmation screen a double click also removes only its own line, which here
        // leaves the list empty.
        delete.performClick();
        settle();
        assertEquals(0, cl.getAdapter().getCount());

        // a line whose goods has no promotion price counts as 0
        ShoppingCartItem line = new Gson().fromJson(
                "{'ShoppingCartID':'SC9','goodsItem':{},'propertyList':[],'cnt':1}", ShoppingCartItem.class);
        TextView total = new TextView(context());
        new ShoppingCartAdapter(context(), R.layout.activity_sale_shoppingcart_item, asList(line),
                new HashMap<String, Double>(), total).getView(0, null, lv);
        assertEquals("0.0", total.getText().toString());
    }

    @Test
    public void anOrderIsReviewedAndItsAuthorEditsAndDeletesTheReview() {
        logIn("zhangsan", "123456");
        settle();
        MyOrderActivity orders = start(MyOrderActivity.class);
        ListView ol = (ListView) orders.findViewById(R.id.lv);
        waitFor(() -> ol.getAdapter().getCount() == 2);
        View row = ol.getAdapter().getView(0, null, ol);
        assertEquals("标准版", text(row, R.id.property));
        row.findViewById(R.id.textViewReview).performClick();
        Intent toReview = next(orders);
        // The review is tied to the order id as well as the goods, and the order's property text
        // is shown on the row.
        assertEquals("OD002", toReview.getStringExtra("OrderID"));
        ReviewMyOrderActivity write = start(ReviewMyOrderActivity.class, toReview);
        write.findViewById(R.id.button).performClick();
        // An empty review text is refused before anything is sent.
        assertEquals("请输入评价内容", toast());
        ((EditText) write.findViewById(R.id.editText)).setText("夜视效果不错");
        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(4);
        write.findViewById(R.id.button).performClick();
        waitFor(write::isFinishing);

        AutoGoodsReviewListActivity reviews = start(AutoGoodsReviewListActivity.class,
                new Intent(context(), AutoGoodsReviewListActivity.class).putExtra("ID", "GD12"));
        ZalrariaListView lv = (ZalrariaListView) reviews.findViewById(R.id.listViewMain);
        // Six entries include the new review, which is shown at position 1.
        waitFor(() -> lv.getAdapter().getCount() == 6);
        View mine = lv.getAdapter().getView(1, null, lv);
        assertEquals("夜视效果不错", text(mine, R.id.textViewContent));
        assertEquals(4f, ((RatingBar) mine.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.textViewedit).getVisibility());
        // Edit and delete are offered only on the logged-in user's own reviews; the entry at
        // position 3 belongs to someone else, so its delete is hidden.
        assertEquals(View.GONE, lv.getAdapter().getView(3, null, lv).findViewById(R.id.textViewdelete).getVisibility());
        mine.findViewById(R.id.textViewedit).performClick();
        Intent toEdit = next(reviews);
        ReviewMyOrderActivity edit = start(ReviewMyOrderActivity.class, toEdit);
        assertEquals("夜视效果不错", text(edit, R.id.editText));
        ((EditText) edit.findViewById(R.id.editText)).setText("用了一个月，依然好用");
        edit.findViewById(R.id.button).performClick();
        waitFor(edit::isFinishing);
        // The edited result is passed back by hand so the review list reloads with the new text.
        shadowOf(reviews).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle();
        assertEquals("用了一个月，依然好用", text(lv.getAdapter().getView(1, null, lv), R.id.textViewContent));
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.textViewdelete).performClick();
        settle();
        // Deleting the review takes the count from 6 to 5, and the next review moves up into
        // position 1.
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("物流很快，已经用了一周。", text(lv.getAdapter().getView(1, null, lv), R.id.textViewContent));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void installerMapShowsThoseInViewAndItsPickGoesBackThroughTheList() {
        setPosition(31.23, 121.47);
        TerminalListActivity list = start(TerminalListActivity.class);
        settle();
        list.findViewById(R.id.imageViewBtnRight).performClick();
        Intent toMap = next(list);
        TerminalMapActivity map = start(TerminalMapActivity.class, toMap);
        MapView mv = (MapView) map.findViewById(R.id.bmapView);
        waitFor(() -> mv.getChildCount() > 0);
        settle();
        // Two children are expected, one per installer inside the shown area.
        assertEquals(2, mv.getChildCount());
        assertEquals("1. 车享家（静安店）", text(map, R.id.textViewDLRName));
        // Tapping the second child selects that installer and puts its number and name in the info
        // bar.
        mv.getChildAt(1).performClick();
        assertEquals("2. 小拇指汽车服务（黄浦店）", text(map, R.id.textViewDLRName));
        map.findViewById(R.id.textViewTel).performClick();
        // The phone button dials the selected installer's number.
        assertEquals("tel:02163775566", next(map).getDataString());
        map.findViewById(R.id.imageViewBtnRight).performClick();
        TerminalListActivity near = start(TerminalListActivity.class, next(map));
        ListView nl = (ListView) near.findViewById(R.id.listView);
        waitFor(() -> nl.getAdapter().getCount() == 6);
        // The list opened from the map is ordered by distance, with the installer selected on the
        // map as the nearest.
        assertEquals("小拇指汽车服务（黄浦店）", text(nl.getAdapter().getView(0, null, nl), R.id.name));
        map.findViewById(R.id.llNavi).performClick();
        // Choosing navigation closes the map with result code 9000, which the list treats as a
        // pick.
        assertEquals(9000, shadowOf(map).getResultCode());
        shadowOf(list).receiveResult(toMap, 9000, shadowOf(map).getResultIntent());
        assertTrue(list.isFinishing());
        // The list forwards the pick as its own result under the installer key and name extras.
        assertEquals("T03", shadowOf(list).getResultIntent().getStringExtra("ResultPara_InstallerKey"));
        assertEquals("小拇指汽车服务（黄浦店）", shadowOf(list).getResultIntent().getStringExtra("ResultPara_InstallerName"));
    }

    @Test
    public void aFourthReviewOfTheSameGoodsIsRefused() {
        logIn("zhangsan", "123456");
        settle();
        Intent add = new Intent(context(), ReviewMyOrderActivity.class).putExtra("ID", "GD12")
                .putExtra("OrderID", "OD002").putExtra("Type", "add").putExtra("Content", "").putExtra("Rank", "");
        // i numbers each review by its place among this user's reviews of GD12, so the attempts
        // labelled 2 and 3 finish the screen and only 4 keeps it open.
        for (int i = 2; i <= 4; i++) {
            ReviewMyOrderActivity write = start(ReviewMyOrderActivity.class, add);
            ((EditText) write.findViewById(R.id.editText)).setText("第" + i + "条评价");
            write.findViewById(R.id.button).performClick();
            settle();
            assertEquals(i < 4, write.isFinishing());
        }
        // The refusal is shown as a toast, and the screen stays open for the user.
        assertEquals("您已经对本商品发表了过多的评论", toast());
    }
}
