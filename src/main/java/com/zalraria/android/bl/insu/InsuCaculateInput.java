/*
 * Collects the inputs for an insurance calculation (owner, plate number, purchase price, city and
 * three option choices), checks them and starts InsuCaculateDisplay with them as extras. onCreate
 * binds every view field first and only then installs the listeners, because each listener setter
 * dereferences those fields. The city and the plate prefix come back from two picker activities
 * through onActivityResult, and a city result also asks the server for a default plate prefix for
 * the chosen province. The mCurrent* fields are shared state: the picker results and option
 * dialogs write them, and the commit handler reads them and refuses to continue while any is
 * blank.
 */
package com.zalraria.android.bl.insu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.common.activity.ProvinceOrHotCitySelect;
import com.zalraria.android.bl.violation.LicensePlateSelectActivity;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class InsuCaculateInput extends WithBackFunActivity {

	/**
	 * Province and city keys; they are set only by a city-picker result in onActivityResult and
	 * stay null until then, which blocks the commit.
	 */
	private String mCurrentProvinc, mCurrentCity;
	EditText editOwner, editTextLicensePlate, editBuyPrice;
	LinearLayout llunfold, llfold, llMore;
	RelativeLayout llCity, rldszzrx, rlcshhx, rlclddblx;
	Button btnRelease;
	TextView textViewInitial, textViewProvince, textViewCity, textViewsz,
			textViewhh, textViewclddblx, textViewqcdqx, textViewclssx;
	/**
	 * Request codes that let onActivityResult tell the city picker's result from the plate-prefix
	 * picker's result.
	 */
	private final int REQUESTTYPE_License = 2000, REQUESTTYPE_City = 1000;
	/**
	 * Keys, not display labels, of the option picked in each dialog; null until an item is tapped,
	 * and they are what gets sent to the display activity.
	 */
	String mCurrentdszzrx, mCurrentcshhx, mCurrentclddblxString;

	/**
	 * Each list is rebuilt every time its dialog opens, in the same order as the label array, so
	 * the tapped position indexes both the key and the label.
	 */
	List<String> keyListdszzrx, keyListcshhx, keyListclddblx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_isu_input);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_isu_input_title);

		editOwner = (EditText) findViewById(R.id.editOwner);
		textViewInitial = (TextView) findViewById(R.id.textViewInitial);
		editTextLicensePlate = (EditText) findViewById(R.id.editTextLicensePlate);
		editBuyPrice = (EditText) findViewById(R.id.editBuyPrice);

		llCity = (RelativeLayout) findViewById(R.id.llCity);
		textViewProvince = (TextView) findViewById(R.id.textViewProvince);
		textViewCity = (TextView) findViewById(R.id.textViewCity);

		rldszzrx = (RelativeLayout) findViewById(R.id.rldszzrx);
		textViewsz = (TextView) findViewById(R.id.textViewsz);

		rlcshhx = (RelativeLayout) findViewById(R.id.rlcshhx);
		textViewhh = (TextView) findViewById(R.id.textViewhh);

		rlclddblx = (RelativeLayout) findViewById(R.id.rlclddblx);
		textViewclddblx = (TextView) findViewById(R.id.textViewclddblx);

		llunfold = (LinearLayout) findViewById(R.id.llunfold);
		llfold = (LinearLayout) findViewById(R.id.llfold);
		llMore = (LinearLayout) findViewById(R.id.llMore);
		textViewqcdqx = (TextView) findViewById(R.id.textViewqcdqx);
		textViewclssx = (TextView) findViewById(R.id.textViewclssx);

		btnRelease = (Button) findViewById(R.id.btnRelease);

		setCityListener();
		setLicenseInitial();

		setSZZRXListener();

		setCSHHXListener();

		setCLDDBLX();
		
		setPriceChangeListener();
		
		setFoldListener();

		setCommitListener();

		// Converts a trailing lowercase letter of the plate number to uppercase
		editTextLicensePlate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// When the text is empty, substring(-1, 0) throws; the catch below swallows it, so
				// deleting the last character simply does nothing.
				try {
					final String temp = editable.toString();
					String tem = temp.substring(temp.length() - 1,
							temp.length());
					char[] arr = tem.toCharArray();
					// Codes 97 to 122 are ASCII 'a' to 'z', and only the last character is tested:
					// typing "ab1c" uppercases the whole text to "AB1C", while "aB" stays as it is
					// because its last character is already uppercase.
					int mid = arr[0];
					if (mid >= 97 && mid <= 122) {
						// The rewrite is posted 300 ms later and uses the text as it is then, so
						// characters typed meanwhile are kept. The setText call fires this watcher
						// again, but the last character is then not lowercase, so it does not loop;
						// the cursor is put back at the end.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								editTextLicensePlate.setText(editTextLicensePlate.getText().toString().toUpperCase());
								editTextLicensePlate.setSelection(editTextLicensePlate.length());
							}
						}, 300);
					}
				} catch (Exception e) {
					;
				}
			}
		});

	}

	

	/**
	 * Opens the province/city picker; its answer comes back in onActivityResult under
	 * REQUESTTYPE_City.
	 */
	private void setCityListener() {
		llCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(InsuCaculateInput.this,
						ProvinceOrHotCitySelect.class);
				startActivityForResult(intent, REQUESTTYPE_City);
			}
		});
	}

	/**
	 * Tapping the prefix label opens the plate-prefix picker, answered under REQUESTTYPE_License.
	 */
	private void setLicenseInitial() {
		textViewInitial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(InsuCaculateInput.this,
						LicensePlateSelectActivity.class);
				startActivityForResult(intent, REQUESTTYPE_License);
			}
		});
	}

	/**
	 * Offers three fixed choices; picking the second stores the key "500000" and shows the label
	 * "50万" in textViewsz.
	 */
	private void setSZZRXListener() {
		rldszzrx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<KeyValueBean> data = new ArrayList<KeyValueBean>();
				data.add(new KeyValueBean("300000", "30万"));
				data.add(new KeyValueBean("500000", "50万"));
				data.add(new KeyValueBean("1000000", "100万"));
				keyListdszzrx = new ArrayList<String>();
				List<String> tmp = new ArrayList<String>();
				for (KeyValueBean item : data) {
					keyListdszzrx.add(item.key);
					tmp.add(item.value);
				}
				// 创建列表对应的字符串数组
				final String[] optionArray = tmp.toArray(new String[0]);
				// 创建一个Builder
				AlertDialog.Builder builder = new AlertDialog.Builder(
						InsuCaculateInput.this);
				builder.setTitle("请点击选择类型");
				builder.setItems(optionArray,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the tapped row, valid for both keyListdszzrx and
								// optionArray because they were filled in one loop.
								mCurrentdszzrx = keyListdszzrx.get(which);
								textViewsz.setText(optionArray[which]);

							}
						});
				builder.show();
			}
		});
	}

	/**
	 * Same key/label dialog pattern, with two fixed amounts whose keys are the bare numbers.
	 */
	private void setCSHHXListener() {
		rlcshhx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<KeyValueBean> data = new ArrayList<KeyValueBean>();
				data.add(new KeyValueBean("2000", "2000元"));
				data.add(new KeyValueBean("5000", "5000元"));
				keyListcshhx = new ArrayList<String>();
				List<String> tmp = new ArrayList<String>();
				for (KeyValueBean item : data) {
					keyListcshhx.add(item.key);
					tmp.add(item.value);
				}
				// 创建列表对应的字符串数组
				final String[] optionArray = tmp.toArray(new String[0]);
				// 创建一个Builder
				AlertDialog.Builder builder = new AlertDialog.Builder(
						InsuCaculateInput.this);
				builder.setTitle("请点击选择类型");
				builder.setItems(optionArray,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mCurrentcshhx = keyListcshhx.get(which);
								textViewhh.setText(optionArray[which]);

							}
						});
				builder.show();
			}
		});
	}

	/**
	 * Here each key equals its label, so the stored value is the same text that is shown.
	 */
	private void setCLDDBLX() {
		rlclddblx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<KeyValueBean> data = new ArrayList<KeyValueBean>();
				data.add(new KeyValueBean("国产", "国产"));
				data.add(new KeyValueBean("进口", "进口"));
				keyListclddblx = new ArrayList<String>();
				List<String> tmp = new ArrayList<String>();
				for (KeyValueBean item : data) {
					keyListclddblx.add(item.key);
					tmp.add(item.value);
				}
				// 创建列表对应的字符串数组
				final String[] optionArray = tmp.toArray(new String[0]);
				// 创建一个Builder
				AlertDialog.Builder builder = new AlertDialog.Builder(
						InsuCaculateInput.this);
				builder.setTitle("请点击选择类型");
				builder.setItems(optionArray,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mCurrentclddblxString = keyListclddblx
										.get(which);
								textViewclddblx.setText(optionArray[which]);

							}
						});
				builder.show();
			}
		});
	}
	
	private void setPriceChangeListener()
	{
		editBuyPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank input leaves both derived fields showing their previous values. Negative
				// values, and text that is not yet a number such as a lone ".", are also ignored.
				if (!StringUtils.isBlank(s.toString())) {
					// The default of -1 is returned for text that does not parse, so the v < 0
					// test below rejects both negative and unparsable input.
					double v = NumberUtils.toDouble(s.toString(), -1);
					if (v < 0)
						return;
					// The price is scaled by 0.72 and rounded to two decimals: 20 gives 14.4 (1440
					// / 100.0), and 12.345 gives 8.8884, then 888.84 rounds to 889, shown as 8.89.
					// The second field shows the typed text unchanged.
					textViewqcdqx.setText(Math.round(v * 0.72 * 100) / 100.0 + "万");
					textViewclssx.setText(s + "万");
				}
			}
		});
	}

	/**
	 * The two toggles keep exactly one of llunfold and llfold visible, and llMore is shown only
	 * together with llfold.
	 */
	private void setFoldListener() {
		llunfold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				llunfold.setVisibility(View.GONE);
				llfold.setVisibility(View.VISIBLE);
				llMore.setVisibility(View.VISIBLE);
			}
		});
		llfold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				llunfold.setVisibility(View.VISIBLE);
				llfold.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The checks run in a fixed order and stop at the first failure with a single toast, so the
	 * user fixes one field at a time; the display activity starts only once all of them pass.
	 */
	private void setCommitListener() {
		btnRelease.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (StringUtils.isBlank(mCurrentProvinc)
						|| StringUtils.isBlank(mCurrentCity)) {
					Toast.makeText(InsuCaculateInput.this, "请选择所在城市",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isBlank(editTextLicensePlate.getText()
						.toString())) {
					Toast.makeText(InsuCaculateInput.this, "请输入车牌号码信息",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isBlank(editOwner.getText().toString())) {
					Toast.makeText(InsuCaculateInput.this, "请输入车主信息",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isBlank(editBuyPrice.getText().toString())) {
					Toast.makeText(InsuCaculateInput.this, "请输入车辆购买价格信息",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// A price of zero, or text that is no number, is rejected here, although the
					// price watcher still accepts zero.
					if (NumberUtils.toDouble(editBuyPrice.getText().toString()) <= 0) {
						Toast.makeText(InsuCaculateInput.this, "车辆购买价格信息错误",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (StringUtils.isBlank(mCurrentdszzrx)) {
					Toast.makeText(InsuCaculateInput.this, "请指定第三者责任险方案",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isBlank(mCurrentcshhx)) {
					Toast.makeText(InsuCaculateInput.this, "请指定车身划痕险方案",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isBlank(mCurrentclddblxString)) {
					Toast.makeText(InsuCaculateInput.this, "请指定车辆单独玻璃险方案",
							Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent();
				intent.setClass(InsuCaculateInput.this,
						InsuCaculateDisplay.class);

				intent.putExtra("Owner", editOwner.getText().toString());
				// The plate sent is the prefix label's text joined directly to the typed number,
				// with nothing between them.
				intent.putExtra("LicensePlateNo", textViewInitial.getText()
						+ editTextLicensePlate.getText().toString());
				intent.putExtra("BuyPrice", editBuyPrice.getText().toString());
				intent.putExtra("Dszzrx", mCurrentdszzrx);
				intent.putExtra("Cshhx", mCurrentcshhx);
				intent.putExtra("Clddblx", mCurrentclddblxString);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A city result stores the keys used by the commit checks, shows the names, then requests
		// a plate prefix for that province.
		if (requestCode == REQUESTTYPE_City
				&& resultCode == ProvinceOrHotCitySelect.Result_OK) {
			mCurrentCity = data.getStringExtra("ResultPara_CityKey");
			mCurrentProvinc = data.getStringExtra("ResultPara_ProvinceKey");
			textViewProvince.setText(data
					.getStringExtra("ResultPara_ProvinceName"));
			textViewCity.setText(data.getStringExtra("ResultPara_CityName"));

			HashMap<String, String> map = new HashMap<String, String>();
			// The request uses the province name just written into the TextView, not the province
			// key.
			map.put("provinceName", textViewProvince.getText().toString());

			HttpWithSession.BeanRequest(this,
					"/Violation/GetLicensePlateInitial",
					map,
					new Response.Listener<List<KeyValueBean>>() {
						@Override
						public void onResponse(List<KeyValueBean> data) {
							// Only the first entry's value becomes the prefix; a null or empty
							// list leaves the current prefix as it is. No error listener is
							// passed.
							if (data != null && data.size() > 0)
								textViewInitial.setText(data.get(0).value);
						}
					},
					null,
					new TypeToken<ResponseCls<List<KeyValueBean>>>() {
					}.getType());
		}

		// A manual prefix choice overwrites whatever prefix the city lookup filled in.
		if (requestCode == REQUESTTYPE_License
				&& resultCode == LicensePlateSelectActivity.Result_OK) {
			textViewInitial.setText(data
					.getStringExtra("ResultPara_Initial"));
		}
	}
}
