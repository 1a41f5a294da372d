/*
 * Loads every brand from "/Dealer/GetDLRBrand" and shows them in two ways: a fragment grid of hot
 * brands with icons, and a pinyin-sorted list with a side bar. Both lists call doAfterSelected
 * with the brand ID, which opens DealerBrandOnMap with that ID and the brand's name. The name is
 * looked up in brandListAll, which the response stores before either list is built, so selection
 * works once the reply is in.
 */
package com.zalraria.android.bl.dlr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.BaseFragmentActivity;
import com.zalraria.android.activityitem.listview.sortlistview.PinYinSlideBarUtils;
import com.zalraria.android.activityitem.listview.sortlistview.SideBar;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.common.fragment.HotBrandFragment;
import com.zalraria.android.bl.dlr.Bean.AutoOEMs;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 进入品牌选择列表
 */
public class DealerBrandSelectList extends BaseFragmentActivity {
    
    /**
     * Full server result, null until the reply arrives; doAfterSelected searches it for the brand
     * name.
     */
    List<AutoOEMs> brandListAll;
    HotBrandFragment hotBrand;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );//初始化标题样式
        setContentView( R.layout.activity_dlr_brand_list );//主页面
        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.activity_dlr_brand_list_title);//标题
        
        loadData();
    }
    
    private void loadData()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        
        // The request sends no parameters and shows no progress dialog.
        HttpWithSession.BeanRequest(this, "/Dealer/GetDLRBrand", map, 
                new Response.Listener<List<AutoOEMs>>() {
            @Override
            public void onResponse(List<AutoOEMs> data) {
                brandListAll = data;
                displaySortList(data);
                setDefaultFragment(data);
            }
        }, null, new TypeToken<ResponseCls<List<AutoOEMs>>>(){}.getType());
    }
    
    /**热门品牌**/
    private void setDefaultFragment(List<AutoOEMs> data)
    {
        List<KeyValueBean> list = new ArrayList<KeyValueBean>();
        for (AutoOEMs item : data) {
            // Only brands flagged as hot go into the grid, keyed by ID with the icon URL as value.
            if (item.IsHotDlear)
            {
                list.add(new KeyValueBean(item.ID, item.IconURL));
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hotBrand = new HotBrandFragment(list, 4, 2);
        hotBrand.setItemClickListener(new HotBrandFragment.HotBrandItemClickListener() {
            
            @Override
            public void execute(String key, String value) {
                doAfterSelected(key);
            }
        });
        // replace rather than add, so the frame holds a single hot-brand fragment.
        transaction.replace(R.id.framelayoutHotbrand, hotBrand);
        transaction.commit();
    }
    
    //显示汉语拼音的分类列表
    private void displaySortList(List<AutoOEMs> data)
    {
        ListView listView = (ListView) findViewById(R.id.country_lvcountry);
        PinYinSlideBarUtils utils = new PinYinSlideBarUtils(this, 
                (SideBar) findViewById(R.id.sidrbar), (TextView) findViewById(R.id.dialog), listView);
        //-----加载数据---
        List<KeyValueBean> list = new ArrayList<KeyValueBean>();
        for (AutoOEMs item : data) {
            // The name is the value the pinyin list sorts and shows; the ID comes back as the
            // click key.
            list.add(new KeyValueBean(item.ID, item.Name));
        }
        utils.show(list);
        utils.setItemClickListener(new PinYinSlideBarUtils.SortListItemClickListener() {
            
            @Override
            public void execute(String key, String value, Boolean isHot) {
                doAfterSelected(key);
            }
        });
    }
    
    private void doAfterSelected(String key)
    {
        Intent intent = new Intent();
        intent.setClass(this, DealerBrandOnMap.class);
        intent.putExtra("ID", key);
        // Linear search by ID; when no brand matches, no BrandName extra is sent and the map
        // screen falls back to its saved name.
        for (AutoOEMs item : brandListAll) {
            if(item.ID.equals(key))
            {
                intent.putExtra("BrandName", item.Name);
                break;
            }
        }
        startActivity(intent); 
    }
}
