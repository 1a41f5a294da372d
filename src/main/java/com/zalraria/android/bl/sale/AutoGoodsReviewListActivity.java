/*
 * Shows the paged review list for one goods item, which is named by an ID from the launching
 * intent or else by the ID that onPause saved in preferences named after the class. loadMoreDate
 * requests the page after the OlderThanMe cursor and appends it. A blank cursor marks a first
 * page, whose reply replaces the rows. Returning from the review screen with the matching request
 * and result codes resets the cursor and reloads, and failed requests end the list's loading
 * state.
 */
package com.zalraria.android.bl.sale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sale.adapter.ReviewListAdapter;
import com.zalraria.android.bl.sale.bean.GoodsReviewInfo;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AutoGoodsReviewListActivity extends WithBackFunActivity implements Response.ErrorListener {
    private ZalrariaListView lv;
    private ReviewListAdapter adapter;
    private String mID = "";
    List<GoodsReviewInfo> list = new ArrayList<GoodsReviewInfo>();
    /**
     * Request code that onActivityResult checks; together with ReviewMyOrderActivity.Result_OK it
     * triggers a reload from the first page.
     */
    public final static int REQUESTTYPE_Review = 5000;

    private int pageSize = 10;//每次加载数量
    private String reviewIDOfOldest = "";//上次加载的最后一组ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_sale_reviewlist);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_sale_reviewlist_title);

        SharedPreferences sp = getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        // If the launching intent carries no ID, the ID saved in onPause
        // is used, and it is empty if nothing was ever saved.
        if (getIntent().hasExtra("ID")) {
            mID = getIntent().getExtras().getString("ID");
        } else {
            mID = sp.getString("ID", "");
        }

        lv = (ZalrariaListView) this.findViewById(R.id.listViewMain);
        adapter = new ReviewListAdapter(this, R.layout.activity_grg_reviewlist_item, list);

        lv.setAdapter(adapter);
        loadMoreDate();

        lv.setonLoadMoreListener(new ZalrariaListView.OnLoadMoreListener() {
            //点击加载更多时要加载的数据
            public void onRefresh() {
                loadMoreDate();
            }
        });
    }

    private List<GoodsReviewInfo> loadMoreDate() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageSize", String.valueOf(pageSize));
        if (StringUtils.isNotBlank(reviewIDOfOldest)) {
            params.put("OlderThanMe", reviewIDOfOldest);
        }
        // The goods ID is sent on every request, even when it is empty.
        params.put("ID", mID);
        HttpWithSession.BeanRequest(this, "/Sale/GetReviewList",
                params, new Response.Listener<List<GoodsReviewInfo>>() {
                    @Override
                    public void onResponse(final List<GoodsReviewInfo> response) {
                        if (response != null && response.size() > 0) {
                            // The rows are cleared only when the cursor is blank and a non-empty
                            // reply arrives, so a reload keeps the old rows on screen until new
                            // ones replace them; an empty first-page reply leaves them in place.
                            if (StringUtils.isBlank(reviewIDOfOldest)) {
                                list.clear();
                            }
                            list.addAll(response);

                            reviewIDOfOldest = response
                                    .get(response.size() - 1).ID;
                            adapter.notifyDataSetChanged();
                        }
                        // Runs whether or not items came back, so the loading state ends on an
                        // empty page too.
                        lv.onLoadMoreComplete();
                    }
                }, null,
                new TypeToken<ResponseCls<List<GoodsReviewInfo>>>() {
                }.getType());

        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUESTTYPE_Review && resultCode == ReviewMyOrderActivity.Result_OK) {
            reviewIDOfOldest = "";
            loadMoreDate();
        }


    }


    /**
     * Saving mID here lets a later launch without an ID extra show the same item's reviews again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sp = getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ID", mID);
        editor.commit();
    }

    /**
     * A request of this screen failed: the load-more state ends here too, so the list can load again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        lv.onLoadMoreComplete();
    }
}
