/*
 * Shows a list of cars that pages in both directions, using a UCarListAdapter over a shared list.
 * loadMoreDate appends an older page after the IDOfOldest cursor, and loadLastestData prepends
 * entries newer than IDOfLastest; each response updates the cursors and calls
 * notifyDataSetChanged. The isLoading flag is shared by the two loads, so while one request is
 * pending the other just closes its list indicator. The city, kind, year and price filters fixed
 * at construction go with both requests, and tapping a row opens UCarDetail with that car's ID.
 */
package com.zalraria.android.bl.ucar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.ucar.UCarDetail;
import com.zalraria.android.bl.ucar.UCarMainList;
import com.zalraria.android.bl.ucar.adapter.UCarListAdapter;
import com.zalraria.android.bl.ucar.bean.UCarInfo;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

    public class UCarMainListContentFragment extends Fragment {

    private UCarListAdapter adapter;

    View view;
    private ZalrariaListView lv;
    List<UCarInfo> list = new ArrayList();
    /**
     * Sent only with the older-page request; the newer-entries request asks for no page size.
     */
    private int pageSize = 10;
    /**
     * ID of the last item of the latest older page; blank means no page has arrived yet, so the
     * first request omits OlderThanMe.
     */
    private String IDOfOldest = "";
    /**
     * ID of the newest item shown, sent as NewerThanMe on pull-to-refresh.
     */
    private String IDOfLastest = "";
    private String mCurrentCity, mCurrentCarKind;
    private String mMinYear = "";
    private String mMaxYear = "";
    private String mMinPrice = "";
    private String mMaxPrice = "";
    /**
     * Set before either request is sent and cleared first in either success listener, even for an
     * empty response.
     */
    private Boolean isLoading = false;

    DrawerLayout mDrawerLayout;
    UCarMainList activity;

    public UCarMainListContentFragment() {
    }

    /**
     * The filter fields are private with no setters, so they are fixed for this instance.
     */
    public UCarMainListContentFragment(DrawerLayout mDrawerLayout, UCarMainList activity, String CurrentCity, String CurrentCarKind, String MinYear, String MaxYear, String MinPrice, String MaxPrice) {
        this.mDrawerLayout = mDrawerLayout;
        this.activity = activity;
        this.mCurrentCity = CurrentCity;
        this.mCurrentCarKind = CurrentCarKind;
        this.mMinPrice = MinPrice;
        this.mMaxPrice = MaxPrice;
        this.mMinYear = MinYear;
        this.mMaxYear = MaxYear;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_ucar_main_list_content, container, false);

        lv = (ZalrariaListView) view.findViewById(R.id.lv);

        // The adapter shares this list object, so later addAll calls on it show after
        // notifyDataSetChanged.
        adapter = new UCarListAdapter(view.getContext(), R.layout.activity_ucar_myhistory_item, list);
        lv.setAdapter(adapter);

        // The first load runs as soon as the view exists; with IDOfOldest still blank it requests
        // a first page with no OlderThanMe cursor.
        this.loadMoreDate();

        this.lv.setonRefreshListener(new ZalrariaListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadLastestData();
            }
        });

        this.lv.setonLoadMoreListener(new ZalrariaListView.OnLoadMoreListener() {
            @Override
            public void onRefresh() {
                loadMoreDate();

            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 包含 headerview，需 -1 才是真实的 item 对应位置

                Intent intent = new Intent();
                intent.putExtra("ID", list.get(position-1).ID);
                intent.setClass(view.getContext(), UCarDetail.class);
                view.getContext().startActivity(intent);
            }
        });

        return view;
    }


    private List<UCarInfo> loadMoreDate() {

        if (this.isLoading) {
            // A load is already running, so the load-more indicator is closed at once instead of
            // waiting.
            lv.onLoadMoreComplete();
            return new ArrayList();
        } else {
            this.isLoading = true;
            HashMap<String, String> myMap = new HashMap();
            myMap.put("pageSize", String.valueOf(pageSize));
            // Paging cursor: after the first page, each request asks for items older than the last
            // one received.
            if (StringUtils.isNotBlank(this.IDOfOldest)) {
                myMap.put("OlderThanMe", this.IDOfOldest);
            }
            // Blank filters are left out of the request; StringUtils.isNotBlank treats null, ""
            // and whitespace alike, so the null city and kind left by the no-argument constructor
            // are skipped.
            if (StringUtils.isNotBlank(this.mCurrentCity)) {
                myMap.put("CityID", this.mCurrentCity);
            }
            if (StringUtils.isNotBlank(this.mCurrentCarKind)) {
                myMap.put("KindID", this.mCurrentCarKind);
            }

            if (StringUtils.isNotBlank(this.mMinPrice)) {
                myMap.put("MinPrice", this.mMinPrice);
            }

            if (StringUtils.isNotBlank(this.mMaxPrice)) {
                myMap.put("MaxPrice", this.mMaxPrice);
            }

            if (StringUtils.isNotBlank(this.mMinYear)) {
                myMap.put("MinYear", this.mMinYear);
            }

            if (StringUtils.isNotBlank(this.mMaxYear)) {
                myMap.put("MaxYear", this.mMaxYear);
            }

            HttpWithSession.BeanRequest(view.getContext(), "/UCar/GetList", myMap,
                    new Response.Listener<List<UCarInfo>>() {
                        @Override
                        public void onResponse(List<UCarInfo> response) {
                            isLoading = false;
                            if (response != null && response.size() > 0) {
                                if (list == null) {
                                    list = new ArrayList<UCarInfo>();
                                }
                                list.addAll(response);


                                // Responses are treated as newest first: rows are appended at the
                                // end and the last one becomes the next cursor, e.g. a page with
                                // IDs 20..11 sets IDOfOldest to 11.
                                IDOfOldest = response.get(response.size() - 1).ID;

                                // Set only from the first page, so older pages never move the
                                // newest cursor that a refresh maintains.
                                if (StringUtils.isBlank(IDOfLastest)) {
                                    IDOfLastest = response.get(0).ID;
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // Runs on empty responses too, so the footer closes when no more items
                            // came back.
                            lv.onLoadMoreComplete();
                        }
                    },
                    //请求成功的回调listener在上面，这里是获取数据失败的回调listener，不使用。
                    null,
                    new TypeToken<ResponseCls<List<UCarInfo>>>() {}.getType()

            //最后一个参数是我们请求的bean的type类型，必须和上边对应。
            );

            return list;
        }
    }

    private void loadLastestData() {
        if (!this.isLoading) {
            this.isLoading = true;
            HashMap<String, String> myMap = new HashMap<String, String>();
            // Unlike OlderThanMe, this key is sent even while IDOfLastest is still blank, and no
            // pageSize goes with it.
            myMap.put("NewerThanMe", IDOfLastest);

            if (StringUtils.isNotBlank(this.mCurrentCity)) {
                myMap.put("CityID", this.mCurrentCity);
            }
            if (StringUtils.isNotBlank(this.mCurrentCarKind)) {
                myMap.put("KindID", this.mCurrentCarKind);
            }

            if (StringUtils.isNotBlank(this.mMinPrice)) {
                myMap.put("MinPrice", this.mMinPrice);
            }

            if (StringUtils.isNotBlank(this.mMaxPrice)) {
                myMap.put("MaxPrice", this.mMaxPrice);
            }

            if (StringUtils.isNotBlank(this.mMinYear)) {
                myMap.put("MinYear", this.mMinYear);
            }

            if (StringUtils.isNotBlank(this.mMaxYear)) {
                myMap.put("MaxYear", this.mMaxYear);
            }

            HttpWithSession.BeanRequest(view.getContext(), "/UCar/GetLastestOfAfterID", myMap,
                    new Response.Listener<List<UCarInfo>>() {
                        @Override
                        public void onResponse(List<UCarInfo> response) {
                            isLoading = false;
                            if (response != null && response.size() > 0) {
                                // Inserted at index 0 so newer rows appear on top; response.get(0)
                                // then becomes the newest cursor.
                                list.addAll(0, response);

                                // Covers a refresh that arrives before any older page, so a later
                                // load-more continues from the bottom of these rows.
                                if (StringUtils.isBlank(IDOfOldest)) {
                                    IDOfOldest = response.get(response.size() - 1).ID;
                                }
                                IDOfLastest = response.get(0).ID;

                                adapter.notifyDataSetChanged();
                            }

                            lv.onRefreshComplete();
                        }
                    }, null, new TypeToken<ResponseCls<List<UCarInfo>>>() {
                    }.getType());
        } else {
            // Another load is pending, so only the refresh header is closed.
            lv.onRefreshComplete();
        }
    }
}
