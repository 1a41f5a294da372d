/*
 * A form for adding a car or editing a saved one: plate prefix, plate number, vehicle type, VIN
 * and engine number, sent to the server. onCreate picks the mode from the "ID" and "Type" extras,
 * falling back to the values onPause saved. It then binds the views and wires the prefix, type and
 * save listeners, and in mode "M" with an ID it fills the form from "/Violation/GetMyCarByID". The
 * prefix comes back from LicensePlateSelectActivity through onActivityResult, and the type key is
 * kept in mCurrentAutoType after a choice in a dialog built from server data. The save button
 * posts a modify or an add request and returns Result_OK on success.
 */
package com.zalraria.android.bl.violation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.violation.bean.MyCarInfo;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 保存车牌信息
 */
public class MyCarAddActivity extends WithBackFunActivity {

    TextView textViewInitial;
    EditText editTextLicensePlate;
    TextView textViewAutoType;
    EditText editvin;
    EditText editEngineNo;
    Button btnRelease;
    RelativeLayout llAutoType;
    /**
     * Holds the type key, not the label shown in textViewAutoType; it is set by the edit load or
     * the type dialog, and saving refuses while it is blank.
     */
    private String mCurrentAutoType;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_vlt_mycar_save);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_vlt_mycar_save_title);
		// Extras take priority; without them the ID and Type written by onPause under this same
		// preference name are reused, defaulting to empty strings.
		SharedPreferences sp=getSharedPreferences("MyCarAddActivity", Context.MODE_PRIVATE);
		if(getIntent().hasExtra("ID")){
			mID=getIntent().getExtras().getString("ID");
		}else{
			mID=sp.getString("ID","");
		}
		if(getIntent().hasExtra("Type")){
		 mType=getIntent().getExtras().getString("Type");
		}else{
			mType=sp.getString("Type","");
		}
		
		textViewInitial=(TextView)findViewById(R.id.textViewInitial);
		editTextLicensePlate=(EditText)findViewById(R.id.editTextLicensePlate);
		textViewAutoType=(TextView)findViewById(R.id.textViewAutoType);
		editvin=(EditText)findViewById(R.id.editvin);
		editEngineNo=(EditText)findViewById(R.id.editEngineNo);
		btnRelease=(Button)findViewById(R.id.btnRelease);
		llAutoType=(RelativeLayout)findViewById(R.id.llAutoType);

		// These listeners use the view fields assigned just above, so they are wired only after
		// the findViewById calls.
		setAutoTypeListener();
		setLicenseInitial();
		setCommitListener();

		editTextLicensePlate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				try{
					final String text = arg0.toString();
					// Only the last character is tested; for example, typing "ab1c" ends in 'c'
					// (code 99, inside 97..122), so an upper-case pass is scheduled. On empty text
					// this substring call throws, and the catch below ignores it, so clearing the
					// field changes nothing.
					String last = text.substring(text.length() - 1, text.length());
					int code = last.toCharArray()[0];
					// a lowercase last letter turns the whole plate to upper case
					if (code >= 97 && code <= 122) {
						// After 300 ms the whole text is upper-cased, so "ab1c" becomes "AB1C",
						// and the cursor moves to the end. The setText call runs this watcher
						// again, but the last character is then upper case, so no further pass is
						// posted.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								editTextLicensePlate.setText(editTextLicensePlate.getText().toString().toUpperCase());
								editTextLicensePlate.setSelection(editTextLicensePlate.getText().length());
							}

						}, 300);
					}
				}
				catch (Exception e){

				}
			}
		});

		// Only mode "M" with a non-blank ID loads an existing car; MyCarListActivity's add button
		// passes "A" and "", so the form starts empty.
		if ("M".equals(mType) && StringUtils.isNotBlank(mID)) {
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("id", mID);
			HttpWithSession.BeanRequest(MyCarAddActivity.this,
					"/Violation/GetMyCarByID", postParams,
					new Response.Listener<MyCarInfo>() {
						@Override
						public void onResponse(MyCarInfo data) {
							textViewInitial.setText(data.LicensePlatePre);
							editTextLicensePlate.setText(data.LicensePlateNo);
							// The code is stored and only the name is displayed, so saving without
							// reopening the type dialog still sends the loaded type.
							mCurrentAutoType=data.AutoTypeCode;
							textViewAutoType.setText(data.AutoTypeName);
							editvin.setText(data.VinSufix);
							editEngineNo.setText(data.EngineNoSufix);
						}
					}, null,
					new TypeToken<ResponseCls<MyCarInfo>>() {
					}.getType());
		}			
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The ID and Type are stored under the same preference name and keys that onCreate reads;
		// commit writes them before onPause returns.
		SharedPreferences sp=getSharedPreferences("MyCarAddActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =sp.edit();
		editor.putString("ID", mID);
		editor.putString("Type", mType);
		editor.commit();
	}

	private void setAutoTypeListener() {
		llAutoType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Map<String, String> postParams = new HashMap<String, String>();
				HttpWithSession.BeanRequest(MyCarAddActivity.this,
						"/Violation/GetAutoType", postParams,
						new Response.Listener<List<KeyValueBean>>() {
							@Override
							public void onResponse(final List<KeyValueBean> data) {
								// An empty list opens no dialog, so the previous type choice
								// stays.
								if (data.size() > 0) {
									// typeKeyLst and typeArray are filled in the same order,
									// so the tapped index picks both the key and its label.
									typeKeyLst = new ArrayList<String>();
									// typeKeyLst and tmp are filled in the same order, so index i
									// names both the key and the label of the same entry.
									List<String> tmp = new ArrayList<String>();
									for (KeyValueBean item : data) {
										typeKeyLst.add(item.key);
										tmp.add(item.value);
									}
									final String[] typeArray =  tmp.toArray(new String[0]);
									new AlertDialog.Builder(MyCarAddActivity.this).setTitle("请点击选择类型")
											.setItems(typeArray,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// which is the tapped row's index; tapping the
															// second label gives which = 1, which selects
															// typeKeyLst.get(1) as the stored key and
															// typeArray[1] as the shown text.
															mCurrentAutoType = typeKeyLst.get(which);
															textViewAutoType.setText(typeArray[which]);// 给selected设置值
														}
													}).show();
								}
							}
						}, null,
						new TypeToken<ResponseCls<List<KeyValueBean>>>() {
						}.getType());
			}
		});
		
	}

	/**
	 * Replaced on each non-empty GetAutoType response and read by the dialog's click handler.
	 */
	private List<String> typeKeyLst;
	
	/**
	 * 设置车牌前缀监听
	 */
	private void setLicenseInitial() {
		textViewInitial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MyCarAddActivity.this, LicensePlateSelectActivity.class);
				// REQUESTTYPE_License (2000) lets onActivityResult tell the picker's reply apart.
				startActivityForResult(intent, REQUESTTYPE_License);
			}
		});
	}

	/**
	 * 确认保存的监听
	 */
	private void setCommitListener() {
		btnRelease.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checks run in this order, and the first blank field shows its toast and
				// stops before anything is sent; with a plate number entered but no type chosen,
				// only the type prompt appears.
				if (StringUtils.isBlank(editTextLicensePlate.getText().toString())) {
					Toast.makeText(MyCarAddActivity.this, "请输入车牌号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isBlank(mCurrentAutoType)) {
					Toast.makeText(MyCarAddActivity.this,"请选择车辆的类型", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isBlank(editvin.getText().toString())) {
					Toast.makeText(MyCarAddActivity.this, "请输入车辆识别代码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isBlank(editEngineNo.getText().toString())) {
					Toast.makeText(MyCarAddActivity.this, "请输入发动机编码", Toast.LENGTH_SHORT).show();
					return;
				}

				Map<String, String> postParams = new HashMap<String, String>();
				String url;
				// Uses the same mode test as onCreate: modify sends the car ID, while add sends
				// the "userName" from the "userInfo" preferences as "userid", which is empty if it
				// was never stored.
				if ("M".equals(mType) && StringUtils.isNotBlank(mID)) {
					postParams.put("ID",mID);
					url="/Violation/ModifyMyCar";
				}else{
					String userName = getSharedPreferences("userInfo", MODE_WORLD_READABLE).getString(
							"userName", "");
					postParams.put("userid", userName);
					url="/Violation/AddMyCar";
				}
				// The prefix is sent as it is displayed, whether it came from the edit load or
				// from the picker.
				postParams.put("LicensePlatePre", textViewInitial.getText().toString()); //前缀
				postParams.put("LicensePlateNo", editTextLicensePlate.getText().toString());
				postParams.put("AutoType", mCurrentAutoType);
				postParams.put("VinSufix", editvin.getText().toString());
				postParams.put("EngineNoSufix", editEngineNo.getText().toString());

				HttpWithSession.BeanRequest(MyCarAddActivity.this,url, postParams,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String data) {
								// The success result carries only the code, with no extras; the
								// list screen reloads on its own when this activity returns.
								Intent intent = new Intent();
								MyCarAddActivity.this.setResult(Result_OK, intent);
								MyCarAddActivity.this.finish();
							}
						}, null,
						new TypeToken<ResponseCls<String>>() {
						}.getType());

			}
		});
	}

	private final int REQUESTTYPE_License = 2000;
	public static final int Result_OK = 9000;
	private String mID = "";
	private String mType = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The prefix changes only when the picker returns its Result_OK; leaving the picker
		// without choosing keeps the current prefix.
		if (requestCode == REQUESTTYPE_License) {
			if (resultCode == LicensePlateSelectActivity.Result_OK) {
				// 车牌信息
				textViewInitial.setText(
						data.getStringExtra(	LicensePlateSelectActivity.ResultPara_Initial));
			}
		}
		
	}
}
