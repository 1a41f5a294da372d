/*
 * Shows a goods item's details or specifications in a WebView, switched by two tab-like layouts.
 * Each tab's click handler colors its own first child text, sets the other tab's text to black,
 * and loads a page built from the server root, a path and the item ID. The ID comes from the
 * intent or from preferences saved in onPause. The details tab is selected at start by calling its
 * click handler.
 */
package com.zalraria.android.bl.sale;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.http.HttpBaseCls;

import java.util.HashMap;

public class AutoGoodsSpecActivity extends WithBackFunActivity {
    WebView webview;
    LinearLayout lldetail;
    LinearLayout llspec;

    private String mID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_sale_spec);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_sale_spec_title);

        // The file name must match the one used in onPause, or the saved ID is never found.
        SharedPreferences sp = getSharedPreferences("AutoGoodsSpecActivity", Context.MODE_PRIVATE);
        if (getIntent().hasExtra("ID")) {
            mID = getIntent().getExtras().getString("ID");
        } else {
            // With neither an intent ID nor a saved one, mID stays empty and both URLs end in
            // "ID=".
            mID = sp.getString("ID", "");
        }
        lldetail = (LinearLayout) findViewById(R.id.lldetail);
        llspec = (LinearLayout) findViewById(R.id.llspec);
        webview = (WebView) findViewById(R.id.webview);

        lldetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) lldetail.getChildAt(0)).setTextColor(getResources().getColor(com.baidu.navisdk.R.color.nsdk_color_od_home_card_text_night));
                ((TextView) llspec.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                // Example: for ID 7 the appended part is Sale/GetDetails?ID=7; the ID is inserted
                // as is, without encoding.
                String url = HttpBaseCls.GetURLRoot(AutoGoodsSpecActivity.this) + "Sale/GetDetails?ID=" + mID;
                webview.removeAllViews();
                // An empty header map is passed, so the request carries no extra headers.
                webview.loadUrl(url, new HashMap<String, String>());
            }
        });
        llspec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) lldetail.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                ((TextView) llspec.getChildAt(0)).setTextColor(getResources().getColor(com.baidu.navisdk.R.color.nsdk_color_od_home_card_text_night));
                String url = HttpBaseCls.GetURLRoot(AutoGoodsSpecActivity.this) + "Sale/GetSpecifications?ID=" + mID;
                webview.removeAllViews();
                webview.loadUrl(url, new HashMap<String, String>());
            }
        });
        // Runs the details handler once, so the screen opens on the details tab with its colors
        // set.
        lldetail.callOnClick();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same preferences name that onCreate reads, so the ID is available on the next
        // launch without an extra.
        SharedPreferences sp = getSharedPreferences("AutoGoodsSpecActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ID", mID);
        editor.commit();
    }

}
