/*
 * Shows the goods chosen for checkout, fetches their cart items from the server, sums their price
 * and submits an order with the delivery details the user enters. The selected IDs come from the
 * "ID" intent extra, or else from the "AutoGoodsDetailActivity" preferences file. onPause rewrites
 * that file, so the selection can be reloaded when the screen is recreated without extras. An
 * optional installer picked through TerminalListActivity comes back through onActivityResult and
 * is added to the order request. After a buy response arrives, a dialog confirms it and then opens
 * AutoGoodsListActivity and finishes this screen.
 */
package com.zalraria.android.bl.sale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sale.adapter.BuyConfirmAdapter;
import com.zalraria.android.bl.sale.bean.ShoppingCartItem;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BuyConfirmActivity extends WithBackFunActivity {

	TextView total;
	Button btnBuy;
	EditText recipient;
	EditText phone;
	EditText address;
	EditText invoiceTitle;
	EditText CouponCode;
	RelativeLayout llInstall;// 修车店铺
	private ListView lv;
	private BuyConfirmAdapter adapter;
	/**
	 * Request code passed to startActivityForResult for the installer picker; onActivityResult
	 * accepts a result only when it matches this value.
	 */
	private final int REQUESTTYPE_Installer = 2000;
	/**
	 * Stays null or empty while no installer is chosen, and is cleared each time the picker is
	 * opened; the order request includes it only when it is non-blank.
	 */
	private String mInstallerID;
	private TextView textviewInstall;
	/**
	 * Can hold several IDs joined by commas, as ShoppingCartActivity sends; it is passed unchanged
	 * as SelectedID to both server calls.
	 */
	private String mID = "";
	/**
	 * The adapter is built on this same list instance, so rows appear only when this list is
	 * changed in place and the adapter is notified.
	 */
	List<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, and setFeatureInt can
		// only set the title layout after the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sale_confirm);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_sale_confirm_title);
		SharedPreferences sp = this.getSharedPreferences(
				"AutoGoodsDetailActivity", Context.MODE_PRIVATE);
		// An intent extra takes precedence over the saved ID, so a fresh launch from the cart
		// replaces whatever onPause stored earlier.
		if (this.getIntent().hasExtra("ID")) {
			mID = this.getIntent().getExtras().getString("ID");
		} else {
			mID = sp.getString("ID", "");
		}
		total = (TextView) this.findViewById(R.id.total);
		btnBuy = (Button) this.findViewById(R.id.btnBuy);
		recipient = (EditText) this.findViewById(R.id.recipient);
		phone = (EditText) this.findViewById(R.id.phone);
		address = (EditText) this.findViewById(R.id.address);
		invoiceTitle = (EditText) this.findViewById(R.id.invoiceTitle);
		CouponCode = (EditText) this.findViewById(R.id.CouponCode);
		lv = (ListView) findViewById(R.id.lv);
		adapter = new BuyConfirmAdapter(this,
				R.layout.activity_sale_confirm_item, list);
		lv.setAdapter(adapter);
		// Fills the list and the total through the response listener, not through this method's
		// return value.
		loadMoreDate();
		btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The checks run in order and only the first failure shows a toast. Phone and
				// address must be non-blank and at least 5 characters long, so a 4-digit phone
				// "1234" is rejected.
				if (StringUtils.isBlank(recipient.getText().toString())) {
					Toast.makeText(BuyConfirmActivity.this, "请输入收货人姓名",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(phone.getText().toString())) {
					Toast.makeText(BuyConfirmActivity.this, "请输入正确的联系人电话",
							Toast.LENGTH_SHORT).show();
				} else if (phone.getText().toString().length() < 5) {
					Toast.makeText(BuyConfirmActivity.this, "请输入正确的联系人电话",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(address.getText().toString())) {
					Toast.makeText(BuyConfirmActivity.this, "请输入正确的收货人地址",
							Toast.LENGTH_SHORT).show();
				} else if (address.getText().toString().length() < 5) {
					Toast.makeText(BuyConfirmActivity.this, "请输入正确的收货人地址",
							Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences preferences = getSharedPreferences(
							"userInfo", Context.MODE_PRIVATE);
					// Falls back to an empty string when no user name has been saved.
					String userName = preferences.getString("userName", "");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("UserID", userName);
					map.put("SelectedID", mID);
					map.put("recipient", recipient.getText().toString());
					map.put("phone", phone.getText().toString());
					map.put("address", address.getText().toString());
					map.put("invoiceTitle", invoiceTitle.getText().toString());
					map.put("CouponCode", CouponCode.getText().toString());
					if (StringUtils.isNotBlank(mInstallerID)) {
						map.put("InstallerID", mInstallerID);
					}
					// The error listener is passed as null; the success body is read as
					// ResponseCls<String>.
					HttpWithSession.BeanRequest(
							BuyConfirmActivity.this,
							"/Sale/BuyGoods",
							map,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									// The string payload is not examined, so each delivered
									// response leads to the confirmation dialog.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											BuyConfirmActivity.this);
									builder.setTitle("优车咖");
									builder.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// Tapping OK opens the goods list and then finishes
													// this screen, so it is not left on the back stack.
													Intent intent = new Intent();
													intent.setClass(
															BuyConfirmActivity.this,
															AutoGoodsListActivity.class);
													startActivity(intent);
													BuyConfirmActivity.this
															.finish();
												}
											});
									builder.setIcon(android.R.drawable.ic_dialog_info);
									builder.setMessage("商品购买成功");
									builder.show();
								}
							}, null, new TypeToken<ResponseCls<String>>() {
							}.getType());
				}
			}
		});

		// 获取前台对象
		textviewInstall = (TextView) this.findViewById(R.id.textviewInstall);
		llInstall = (RelativeLayout) this.findViewById(R.id.llInstall);
		llInstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The previous installer is cleared before the picker opens, so if the picker
				// returns no OK result, the order is sent without an installer.
				mInstallerID = "";
				textviewInstall.setText("");
				Intent intent = new Intent();
				intent.setClass(BuyConfirmActivity.this, TerminalListActivity.class);
				startActivityForResult(intent, REQUESTTYPE_Installer);

			}
		});

	}

	/**
	 * Posts UserID and SelectedID to the cart endpoint. A non-empty response is appended to the
	 * shared list and the adapter is notified. The total is the sum of cnt times PromotionPrice,
	 * and a null price counts as 0. For example, items with cnt 2 at 10.5 and cnt 1 with a null
	 * price give 21.0. A null or empty response leaves the list and total unchanged.
	 */
	private List<ShoppingCartItem> loadMoreDate() {
		// 设备共享实体
		SharedPreferences preferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String userName = preferences.getString("userName", "");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserID", userName);
		map.put("SelectedID", mID);
		HttpWithSession.BeanRequest(BuyConfirmActivity.this,
				"/Sale/GetShoppingCartList", map,
				new Response.Listener<List<ShoppingCartItem>>() {
					@Override
					public void onResponse(List<ShoppingCartItem> response) {
						if (response != null && response.size() > 0) {
							list.addAll(response);
							adapter.notifyDataSetChanged();
							double totalValue = 0;
							for (ShoppingCartItem item : response) {
								totalValue = totalValue
										+ (item.cnt * (item.goodsItem.PromotionPrice == null ? 0 : item.goodsItem.PromotionPrice));
							}
							// String concatenation uses the default double formatting, so 21 is
							// shown as "21.0".
							total.setText("" + totalValue);
						}
					}
				}, null, new TypeToken<ResponseCls<List<ShoppingCartItem>>>() {
				}.getType());
		return list;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = this.getSharedPreferences(
				"AutoGoodsDetailActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Saves the current selection so the fallback read in onCreate can restore it.
		editor.putString("ID", mID);
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The installer key and display name come from the extras named by TerminalMapActivity;
		// any other request code or result code is ignored.
		if (requestCode == REQUESTTYPE_Installer && resultCode == TerminalMapActivity.Result_OK) {
			mInstallerID = data.getStringExtra(TerminalMapActivity.ResultPara_InstallerKey);
			textviewInstall.setText(data
					.getStringExtra(TerminalMapActivity.ResultPara_InstallerName));
		}
	}
}
