/*
 * Shows the papers needed for one claim node as a grid of thumbnails with names, and opens the
 * full image when one is tapped. The node ID comes from the ID intent extra. If the extra is
 * absent, it comes from the value onPause saved in shared preferences, so the screen can be
 * rebuilt without its starting intent.
 */
package com.zalraria.android.bl.sos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.gridview.adapter.BitmapAndTextAdapter;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sos.bean.ClaimPaperItem;
import com.zalraria.android.fm.activities.GalleryActivity;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;

public class ClaimResultActivity extends WithBackFunActivity {
	GridView gridview;
	private String mID="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sos_claim_result);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_sos_claim_result_title);
		gridview = (GridView) findViewById(R.id.gridview);	
		SharedPreferences sp = this.getSharedPreferences("ClaimResultActivity",
				MODE_PRIVATE);

		// An ID extra always wins over the stored value. With neither, mID stays an empty string,
		// and that empty string is what the request sends.
		if (getIntent().hasExtra("ID")) {
			mID = getIntent().getExtras().getString("ID");		
		} else {
			mID = sp.getString("ID", "");
		}


		final HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("currentNoteID", mID);


		HttpWithSession.BeanRequest(this, "/SOS/GetPapers", paras,
				new Response.Listener<ArrayList<ClaimPaperItem>>() {
					@Override
					public void onResponse(final ArrayList<ClaimPaperItem> response) {
						// urls and texts are filled in response order, so a grid position maps
						// straight back to the same item in response.
						final ArrayList<String> urls = new ArrayList<String>();
						final ArrayList<String> texts = new ArrayList<String>();
						for (ClaimPaperItem item : response) {
							urls.add(item.ThumbnailURL);
							texts.add(item.DocumentsName);
						}
						BitmapAndTextAdapter mArrayAdapter = new BitmapAndTextAdapter(ClaimResultActivity.this, R.layout.activity_sos_claim_result_item, urls, texts ,
								R.id.itemImage, R.id.itemText, 2, 20, 0);
						gridview.setAdapter(mArrayAdapter);
						
						gridview.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {						
							Intent intent = new Intent();
							intent.setClass(ClaimResultActivity.this, GalleryActivity.class);
							ArrayList<String> mArrayList = new ArrayList<String>();
							// Only the tapped paper's full image URL is passed, so the gallery
							// receives a one-element list.
							mArrayList.add(response.get(arg2).ImageURL);
							intent.putExtra("images", mArrayList);
							startActivity(intent);
							}
						});
					}

				}, null, new TypeToken<ResponseCls<ArrayList<ClaimPaperItem>>>() {
				}.getType());
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saving on every pause keeps the stored ID equal to the one last shown.
		SharedPreferences sp = this.getSharedPreferences("ClaimResultActivity",
				MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("ID", mID);
		editor.commit();

	}

}
