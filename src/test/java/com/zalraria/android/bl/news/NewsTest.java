/*
 * Robolectric tests cover the news screens. They check the list with pull to refresh, paging, and
 * keyword and category search. They also check the article page with sharing, and writing, editing
 * and deleting reviews while the review counts stay in step. The helpers rely on each
 * ZalrariaListView holding a header row at position 0 and a footer row at the end, so a page of n
 * items shows n + 2 adapter rows and titles skips both. write and loadMore drive the review editor
 * and paging the same way in every test, settling afterwards so the assertions see the finished
 * state.
 */
package com.zalraria.android.bl.news;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalraria.android.AppTestBase;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.common.IntentUtils;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.fm.activities.MenuActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTestBase {

    /**
     * Title of the newest article, ID 12, which heads the list.
     */
    private static final String T12 = "高速公路节假日免费通行时间公布";
    /**
     * Title of the oldest article, which is the last on the second page and the one item matching
     * both the keyword and the policy category.
     */
    private static final String T1 = "上海新能源汽车专用牌照政策解读";



    /** The titles of the rows, in the order shown. */
    private static List<String> titles(ListView lv) {
        List<String> titles = new ArrayList<String>();
        // Positions 0 and count - 1 are the header and footer, so a count of 12 yields ten titles.
        for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
            titles.add(text(lv.getAdapter().getView(i, null, lv), R.id.textViewTitle));
        }
        return titles;
    }

    /** The highlighted stretches of a row's title, as start-end. */
    private static List<String> marks(ListView lv, int position) {
        Spanned title = (Spanned) ((TextView) lv.getAdapter().getView(position, null, lv)
                .findViewById(R.id.textViewTitle)).getText();
        List<String> marks = new ArrayList<String>();
        // Each ForegroundColorSpan marks one highlight with an exclusive end, so a three-character
        // keyword at the start of a title gives 0-3.
        for (ForegroundColorSpan s : title.getSpans(0, title.length(), ForegroundColorSpan.class)) {
            marks.add(title.getSpanStart(s) + "-" + title.getSpanEnd(s));
        }
        return marks;
    }

    private static String page(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // page as one token.
            return s.useDelimiter("\\A").next();
        }
    }

    private ZalrariaListView list(Activity a, int rows) {
        ZalrariaListView lv = (ZalrariaListView) a.findViewById(R.id.listViewMain);
        // The two extra rows are the header and footer; settle then lets the row work finish.
        waitFor(() -> lv.getAdapter().getCount() == rows + 2);
        settle();
        return lv;
    }

    private void loadMore(ZalrariaListView lv) {
        // Selecting the row two from the end brings the footer into view, and the idle
        // scroll-state call is what starts loading the next page.
        lv.setSelection(lv.getCount() - 2);
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** Touches a row, as a person may while the list reloads. */
    private static void touch(ListView lv) {
        // The third child is touched 5 pixels below its top and the gesture is cancelled, so no
        // click follows.
        float y = lv.getChildAt(2).getTop() + 5;
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 50, y, 0));
    }

    /** Opens the review editor with the write button, types the text and commits it. */
    private void write(Activity a, String review) {
        // The editor view appears only after the button is handled, hence the wait before typing.
        a.findViewById(R.id.btnWrite).performClick();
        waitFor(() -> a.findViewById(R.id.editReview) != null);
        ((EditText) a.findViewById(R.id.editReview)).setText(review);
        a.findViewById(R.id.btnCommit).performClick();
        settle();
    }

    @Test
    public void menuOpensTheNewsWhichPageAndRefresh() {
        MenuActivity menu = start(MenuActivity.class);
        GridView grid = (GridView) menu.findViewById(R.id.gridViewMenu);
        // The cell is found by its label, so the test does not depend on the order of the menu.
        int cell = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("资讯".equals(text(grid.getAdapter().getView(i, null, grid), R.id.textViewItem))) cell = i;
        }
        grid.performItemClick(null, cell, cell);
        NewsListActivity news = start(NewsListActivity.class, next(menu));
        // The first page holds ten news items.
        ZalrariaListView lv = list(news, 10);
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals(T12, text(first, R.id.textViewTitle));
        assertEquals("交通运输部", text(first, R.id.textViewSource));
        assertEquals("2024.06.10 07:00", text(first, R.id.textViewTime));
        assertEquals("12", text(first, R.id.textViewCntReview));
        // Each row has its own grid of picture paths, three for the first item.
        GridView images = (GridView) first.findViewById(R.id.listview_item_gridview);
        assertEquals(asList("Images/news/12_1.jpg", "Images/news/12_2.jpg", "Images/news/12_3.jpg"),
                asList(images.getAdapter().getItem(0), images.getAdapter().getItem(1), images.getAdapter().getItem(2)));
        assertEquals("新款朗逸上市 售价10.99万起", titles(lv).get(9));

        // pull to refresh: nothing is newer, the list stays whole and the header resets
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}};
        for (int[] m : moves) {
            lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 50, m[1], 0));
        }
        View header = lv.getAdapter().getView(0, null, lv);
        // Right after release the header shows that it is refreshing, and it resets once the empty
        // result has been handled.
        assertEquals("正在刷新...", ((TextView) header).getText().toString());
        settle();
        assertEquals("下拉刷新", ((TextView) header).getText().toString());
        assertEquals(10, titles(lv).size());

        // The first extra page adds two items ending with the oldest; the second finds nothing, so
        // the count stays at twelve.
        loadMore(lv);
        assertEquals(asList("夏季用车：空调异味的三种处理办法", T1), titles(lv).subList(10, 12));
        loadMore(lv);
        assertEquals(12, titles(lv).size());
    }

    @Test
    public void aKeywordAndACategoryNarrowTheListAndTheKeywordIsHighlighted() {
        NewsListActivity news = start(NewsListActivity.class);
        ZalrariaListView lv = list(news, 10);
        // The header image opens the keyword bar.
        news.findViewById(R.id.imageViewHeader).performClick();
        assertEquals(View.VISIBLE, news.findViewById(R.id.rlKeyword).getVisibility());
        ((EditText) news.findViewById(R.id.editTextKeyword)).setText("新能源");
        lv.setSelection(lv.getCount() - 2); // the next page is still loading when the search starts
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The search starts while a page is still loading, and a row is touched mid-reload; only
        // the three matches may show, with no stale page added.
        news.findViewById(R.id.imageViewSearch).performClick();
        touch(lv);
        settle();
        assertEquals(asList("新能源汽车下乡活动启动", "宝马新能源SUV国内首发", T1), titles(lv));
        // Highlights cover the keyword's three characters: 0-3 where a title starts with it, and
        // 2-5 where it follows two characters.
        assertEquals(asList("0-3"), marks(lv, 1));
        assertEquals(asList("2-5"), marks(lv, 3));
        // a pull to refresh keeps to the keyword: none of its news is newer
        for (int[] m : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 50, m[1], 0));
        }
        settle();
        // The refresh keeps the keyword filter, so the three matches remain.
        assertEquals(3, titles(lv).size());

        news.findViewById(R.id.lltype).performClick();
        settle();
        // Item 3 in the category dialog is 政策法规, and with the keyword still set only T1 matches
        // both.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        touch(lv);
        settle();
        assertEquals("政策法规", text(news, R.id.textViewType));
        assertEquals(asList(T1), titles(lv));

        // Cancel hides the bar and drops the keyword but keeps the category, so three policy items
        // show with no highlights.
        news.findViewById(R.id.textViewCancel).performClick();
        touch(lv);
        settle();
        assertEquals(View.GONE, news.findViewById(R.id.rlKeyword).getVisibility());
        assertEquals(asList(T12, "机动车驾驶证电子化全国推行", T1), titles(lv));
        assertEquals(asList(), marks(lv, 3));
    }

    @Test
    public void aRowOpensTheArticlePageAndShareSendsTheTitleAndLink() throws Exception {
        NewsListActivity news = start(NewsListActivity.class);
        ZalrariaListView lv = list(news, 10);
        // Row 1 is T12, so the detail opens article 12.
        lv.performItemClick(null, 1, 1);
        NewsDetailActivity d = start(NewsDetailActivity.class, next(news));
        String url = shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl();
        // The article page loads with displayDownlaod=n, and the page served for it leaves out the
        // download prompt.
        assertEquals(server.root() + "AutoNews/GetNewsPage?displayDownlaod=n&NewsID=12", url);
        String page = page(url);
        assertTrue(page.contains("<h2>" + T12 + "</h2>"));
        assertFalse(page.contains("下载宝村客户端"));
        assertEquals("12评论", text(d, R.id.btnViewCntReview));
        // The review button shows the count and opens the review list for the same ID.
        d.findViewById(R.id.btnViewCntReview).performClick();
        Intent reviews = next(d);
        assertEquals(NewsReviewListActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("12", reviews.getStringExtra("ID"));

        // Sharing shows a dialog, and item 0 starts an intent that carries the send intent in
        // EXTRA_INTENT.
        d.findViewById(R.id.btnShare).performClick();
        settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent send = next(d).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link omits displayDownlaod, so its page does show the download prompt; the
        // text is the title followed directly by the link.
        String link = server.root() + "AutoNews/GetNewsPage?NewsID=12";
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(T12, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(T12 + link, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(page(link).contains("下载宝村客户端"));
    }

    @Test
    public void afterLoginAReviewIsWrittenEditedAndDeletedWithTheCountsFollowing() {
        // A session has to exist before writing; without one, the write button opens the login
        // screen, as the next test shows.
        logIn("zhangsan", "123456");
        settle();
        NewsDetailActivity d = start(NewsDetailActivity.class, new Intent(context(), NewsDetailActivity.class)
                .putExtra("ID", "12").putExtra("CntReview", "12"));
        // Writing from the article raises its count from 12 to 13 without leaving the screen.
        write(d, "写得好");
        waitFor(() -> d.findViewById(R.id.editReview) == null);
        assertEquals("13评论", text(d, R.id.btnViewCntReview));
        d.findViewById(R.id.btnViewCntReview).performClick();
        NewsReviewListActivity r = start(NewsReviewListActivity.class, next(d));
        ZalrariaListView lv = list(r, 10);
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals("写得好", text(first, R.id.textViewContent));
        // The user's own review shows the name and the edit control, and other users' rows hide
        // delete.
        assertEquals("zhangsan", text(first, R.id.textViewName));
        assertEquals(View.VISIBLE, first.findViewById(R.id.textViewedit).getVisibility());
        assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.textViewdelete).getVisibility());

        // A second review takes the list from ten items to eleven, which is 13 adapter rows.
        write(r, "再补充一句");
        waitFor(() -> lv.getAdapter().getCount() == 13);
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.textViewedit).performClick();
        ((EditText) r.findViewById(R.id.editReview)).setText("改过了");
        r.findViewById(R.id.btnCommit).performClick();
        settle();
        assertTrue(r.findViewById(R.id.editReview) == null);
        assertEquals("改过了", text(lv.getAdapter().getView(1, null, lv), R.id.textViewContent));
        // Deleting the newest review leaves the earlier one on top, and the count goes back to 12
        // rows.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.textViewdelete).performClick();
        settle();
        assertEquals(asList("写得好", "出口时间这个要注意"), asList(text(lv.getAdapter().getView(1, null, lv),
                R.id.textViewContent), text(lv.getAdapter().getView(2, null, lv), R.id.textViewContent)));
        assertEquals(12, lv.getAdapter().getCount());

        // The news list shows the net count: 12, plus two written, less one deleted, is 13.
        ZalrariaListView newsList = list(start(NewsListActivity.class), 10);
        assertEquals("13", text(newsList.getAdapter().getView(1, null, newsList), R.id.textViewCntReview));
    }

    @Test
    public void writingAsksForLoginRefusesABlankReviewAndAFourthOfTheDay() {
        NewsReviewListActivity r = start(NewsReviewListActivity.class,
                new Intent(context(), NewsReviewListActivity.class).putExtra("ID", "6"));
        ZalrariaListView lv = list(r, 2);
        // Without a login, write opens the login screen for a result instead of the editor.
        r.findViewById(R.id.btnWrite).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(r).getNextStartedActivityForResult().intent.getComponent().getClassName());

        logIn("lisi", "654321");
        settle();
        // A review of spaces only is refused, and the write button stays disabled while the editor
        // is open.
        write(r, "  ");
        assertEquals("请输入评论内容后再提交", toast());
        assertFalse(r.findViewById(R.id.btnWrite).isEnabled());
        // Cancel closes the editor and enables the write button again.
        r.findViewById(R.id.btnCancel).performClick();
        assertTrue(r.findViewById(R.id.editReview) == null);
        assertTrue(r.findViewById(R.id.btnWrite).isEnabled());
        // Each accepted review adds one row, so starting from two items the counts reach 5, 6 and
        // 7 adapter rows.
        for (int i = 1; i <= 3; i++) {
            write(r, "第" + i + "条");
            int rows = 2 + i;
            waitFor(() -> lv.getAdapter().getCount() == rows + 2);
        }
        // The fourth review is refused with a toast; the editor still closes, and the count stays
        // at 7.
        write(r, "第4条");
        waitForToast("您已经对本条资讯发表了过多的评论");
        assertTrue(r.findViewById(R.id.editReview) == null);
        settle();
        assertEquals(7, lv.getAdapter().getCount());
    }

    @Test
    public void theArticleAndItsReviewsOpenedWithoutExtrasShowTheLastNews() {
        // Each screen is paused once with extras for news 6, which saves them; the instances
        // started below without extras show those saved values.
        Robolectric.buildActivity(NewsDetailActivity.class, new Intent(context(), NewsDetailActivity.class)
                .putExtra("ID", "6").putExtra("CntReview", "2")).setup().pause();
        Robolectric.buildActivity(NewsReviewListActivity.class, new Intent(context(), NewsReviewListActivity.class)
                .putExtra("ID", "6")).setup().pause();
        NewsDetailActivity d = start(NewsDetailActivity.class);
        assertEquals("2评论", text(d, R.id.btnViewCntReview));
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("&NewsID=6"));
        // The intent itself carries no ID, so what is shown can only come from the saved state.
        assertEquals("", IntentUtils.GetString(d, "ID"));
        list(start(NewsReviewListActivity.class), 2);
    }
}
