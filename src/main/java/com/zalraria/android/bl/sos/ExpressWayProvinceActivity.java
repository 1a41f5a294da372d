/*
 * Shows provinces in a pinyin-sorted list with a side index bar, and opens a phone screen for the
 * province the user picks. onCreate sets the custom title and content, makes the title's phone
 * icon dial a fixed number, then calls show. show posts an empty map to the province endpoint.
 * When the response arrives, the callback stores its Province list and calls displaySortList,
 * which hands the list to PinYinSlideBarUtils and routes item clicks to doAfterSelected.
 * provinceList is set only by that response, so displaySortList must not run before it.
 */
package com.zalraria.android.bl.sos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.listview.sortlistview.PinYinSlideBarUtils;
import com.zalraria.android.activityitem.listview.sortlistview.PinYinSlideBarUtils.SortListItemClickListener;
import com.zalraria.android.activityitem.listview.sortlistview.SideBar;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.common.activity.bean.ProvinceAndHotCity;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;

/**
 * 显示全国地址省份
 */
public class ExpressWayProvinceActivity extends WithBackFunActivity{

    ListView country_lvcountry;
    ImageView phonegloabl;
    
    ArrayAdapter<KeyValueBean> adapter;
    
    List<KeyValueBean> provinceList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and setFeatureInt after it, or
        // the custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_sos_expressway_province);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_sos_expressway_province_title);
        phonegloabl = (ImageView) this.findViewById(R.id.phonegloabl);
        phonegloabl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String telNum = "12122";
                // Dashes and parentheses are stripped so the tel: URI carries only digits. The
                // fixed number has none of them, so it passes through unchanged.
                telNum = telNum.replace("-", "");
                telNum = telNum.replace("(", "");
                telNum = telNum.replace(")", "");
                // ACTION_CALL places the call directly instead of opening the dialer, so the app
                // needs the call-phone permission.
                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + telNum));
                startActivity(intent);
            }
        });
        show();
    }
    
    private void show(){
        HashMap<String, String> submitMap = new HashMap<String, String>();
        // The type token lets the request layer parse the ResponseCls envelope into a
        // ProvinceAndHotCity. Only a success listener is supplied.
        HttpWithSession.BeanRequest(
                this, 
                "/UCar/GetProvinceAndHotCity", 
                submitMap, 
                new Response.Listener<ProvinceAndHotCity>() {
                    @Override
                    public void onResponse(ProvinceAndHotCity data) { 
                        // Only the Province entries are kept from the response.
                        provinceList = data.Province;
                        displaySortList();
                    }
                }, 
                null,
                new TypeToken<ResponseCls<ProvinceAndHotCity>>(){}.getType());
    }
    
    // 拼音列表显示初始化
    private void displaySortList()
    {
        ListView country_lvcountry = (ListView) findViewById(R.id.country_lvcountry);
        TextView dialog = (TextView) findViewById(R.id.dialog);
        SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);

        PinYinSlideBarUtils utils = new PinYinSlideBarUtils(this,sideBar,dialog,country_lvcountry);
        
        // Fills the sorted list and its index bar from the province entries, with a heading string
        // for the list.
        utils.show(provinceList, "按省份选择高速路", null,"");
        
        utils.setItemClickListener(new SortListItemClickListener() {
            @Override
            public void execute(String key, String value,Boolean isHot) {
                // isHot is passed on, but doAfterSelected does not use it.
                doAfterSelected(key, value,isHot);
            }
        });
             
    }
    
    
    private void doAfterSelected(String key,String value,Boolean isHot){
        Intent intent = new Intent();
        intent.setClass(this, ExpressWayPhoneActivity.class);
        // The province key and its display value travel as the "ID" and "Name" extras, so the
        // receiving screen must read those same keys.
        intent.putExtra("ID", key);
        intent.putExtra("Name", value);
        this.startActivity(intent);
    }
    
    
    
    
}
