/*
 * Collects the inputs for a violation query and passes them to QueryResultActivity: a city, a
 * plate prefix and number, an auto type key, a VIN and an engine number. City, plate prefix and
 * saved-car values come back from other activities started for a result, and onActivityResult
 * tells them apart by request code. Auto types are fetched from the server on each tap and offered
 * in a dialog. Picking a city also asks the server for a prefix for that province, which is
 * applied only while the plate number field is empty. mCurrentProvinc, mCurrentCity and
 * mCurrentAutoType hold the keys that are submitted, while the TextViews hold the display names.
 */
package com.zalraria.android.bl.violation;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.common.activity.ProvinceOrHotCitySelect;
import com.zalraria.android.fm.activities.bean.AccountInfo;
import com.zalraria.android.http.HttpWithSession;
import com.zalraria.android.http.ListenerAfterLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 违章查询 - 查询界面
 */
public class QueryActivity extends WithBackFunActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult pairs each one with the target
     * activity's own Result_OK to decide which fields to fill.
     */
    private final int REQUESTTYPE_City = 1000; // 选择所在城市
    private final int REQUESTTYPE_License = 2000; // 选择车牌号码
    private final int REQUESTTYPE_MyCar = 3000; // 从我的车库中选择
    /**
     * Filled from the latest GetAutoType response in the same order as the dialog labels, so a
     * dialog index picks the matching key; it stays null until a non-empty response arrives.
     */
    private List<String> typeKeyLst; // 车辆类型下拉列表对应的Key
    // 所在省
    private String mCurrentProvinc;
    // 所在市
    private String mCurrentCity;
    // 选中车辆类型
    private String mCurrentAutoType;

    // 上方右侧 [我的车库] 按钮
    TextView textViewBtnRight;
    // [选择城市] 对应的RelativeLayout
    RelativeLayout llCity;
    // 显示[普通 华北]等内容的TextView
    TextView textViewProvince;
    // 显示[北京市]等内容的TextView
    TextView textViewCity;
    // 显示车牌号前两位：京B等的TextView
    TextView textViewInitial;
    // 除车牌号前两位以外的车牌号码输入框
    EditText editTextLicensePlate;
    // 显示车牌颜色的TextView
    TextView textViewAutoType;
    // 选择车牌颜色 对应的RelativeLayout
    RelativeLayout llAutoType;
    // 车辆识别码编辑框
    EditText editvin;
    // 发动机编码编辑框
    EditText editEngineNo;
    // [发布]按钮
    Button btnRelease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the custom title is
        // requested first; setFeatureInt then applies the title layout after the content is set.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_vlt_query);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.activity_vlt_query_title);

        // The views are looked up before any listener is registered below, because those listeners
        // and onActivityResult dereference these fields.
        textViewInitial = (TextView) findViewById(R.id.textViewInitial);
        editTextLicensePlate = (EditText) findViewById(R.id.editTextLicensePlate);
        textViewProvince = (TextView) findViewById(R.id.textViewProvince);
        textViewCity = (TextView) findViewById(R.id.textViewCity);
        textViewAutoType = (TextView) findViewById(R.id.textViewAutoType);
        editvin = (EditText) findViewById(R.id.editvin);
        editEngineNo = (EditText) findViewById(R.id.editEngineNo);
        btnRelease = (Button) findViewById(R.id.btnRelease);
        llCity = (RelativeLayout) findViewById(R.id.llCity);
        llAutoType = (RelativeLayout) findViewById(R.id.llAutoType);
        textViewBtnRight = (TextView) findViewById(R.id.textViewBtnRight);

        // [我的车库] 按钮点击监听
        textViewBtnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The callback is stored before DoRequestAfterLogin is called, so the garage list
                // is opened from that callback with the account rather than straight from the
                // click.
                setAfterLoginListenner(new ListenerAfterLogin() {
                    public void onResponse(AccountInfo account) {
                        Intent intent=new Intent();
                        intent.setClass( QueryActivity.this,MyCarListActivity.class );
                        // The garage result comes back under REQUESTTYPE_MyCar and fills most of
                        // the form in one step.
                        startActivityForResult(intent, REQUESTTYPE_MyCar );
                    }
                });
                HttpWithSession.DoRequestAfterLogin( QueryActivity.this,null );
            }
        });

        // [选择城市]按钮点击监听
        setCityListener();
        // [选择车牌颜色]按钮点击监听
        setAutoTypeListener();
        // 车牌号弹出选择框监听
        setLicenseInitial();
        // [发布]按钮点击监听
        setCommitListener();

        editTextLicensePlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(final Editable e) {
                // Deleting all text leaves length() - 1 at -1, so substring throws; the empty
                // catch below absorbs that and the watcher simply does nothing.
                try {
                    final String text = e.toString();
                    // Only the newly last character is checked, for example 'c' (code 99) in
                    // "b12c", so typing a lowercase letter anywhere but the end is left alone
                    // until the next edit.
                    String last = text.substring(text.length() - 1,
                            text.length());
                    char[] lastChars = last.toCharArray();
                    int code = lastChars[0];

                    // 最后输入的是小写字母时转为大写
                    if(code >= 97 && code <= 122)
                    {
                        // Runs 300 ms later on the text as it is then. For example, "b12c"
                        // becomes "B12C" and the cursor is set to 4, the end.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // setText fires afterTextChanged again, but by then the last
                                // character is uppercase, so no further task is posted and the
                                // cycle stops.
                                editTextLicensePlate.setText((editTextLicensePlate.getText().toString().toUpperCase()));
                                // The cursor is moved to the end explicitly, because setText would
                                // otherwise leave it at the start and the next typed character
                                // would be inserted in front.
                                editTextLicensePlate.setSelection(editTextLicensePlate.getText().length());
                            }
                        }, 300);

                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * [选择城市]按钮点击监听
     */
    private void setCityListener() {
        // ProvinceOrHotCitySelect returns both the keys and the names, which onActivityResult
        // reads under REQUESTTYPE_City.
        llCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass( QueryActivity.this,ProvinceOrHotCitySelect.class );
                startActivityForResult(intent, REQUESTTYPE_City);
            }
        });
    }

    /**
     * [选择车牌颜色]按钮点击监听
     */
    private void setAutoTypeListener() {
        llAutoType.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // GetAutoType is called with no parameters, and a new request is sent on every
                // tap, so the list is never cached.
                Map<String, String> params = new HashMap<String, String>();
                HttpWithSession.BeanRequest(QueryActivity.this,
                        "/Violation/GetAutoType", params,
                        new Listener<List<KeyValueBean>>() {
                            public void onResponse(List<KeyValueBean> response) {
                                // If the response is empty, no dialog appears and the previous key
                                // and label stay as they were.
                                if (response.size() > 0) {
                                    // Keys and labels are filled in one loop, so index i of
                                    // typeKeyLst matches index i of typeArray.
                                    typeKeyLst = new ArrayList<String>();
                                    List<String> tmp = new ArrayList<String>();
                                    for (KeyValueBean item : response) {
                                        typeKeyLst.add(item.key);
                                        tmp.add(item.value);
                                    }
                                    final String[] typeArray = tmp
                                            .toArray(new String[0]);
                                    // 下拉框
                                    new AlertDialog.Builder(QueryActivity.this)
                                            .setTitle("请点击选择类型")
                                            .setItems(typeArray,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            // 显示单选dialog的选择结果
                                                            mCurrentAutoType = typeKeyLst
                                                                    .get(which);
                                                            // For example, with which = 1 the key
                                                            // typeKeyLst.get(1) is kept for submission and the
                                                            // label typeArray[1] is shown.
                                                            textViewAutoType
                                                                    .setText(typeArray[which]);
                                                        }
                                                    }).show();
                                }
                            }
                        }, null, new TypeToken<ResponseCls<List<KeyValueBean>>>() {
                        }.getType());
            }
        });
    }

    /**
     * 车牌号弹出选择框监听
     */
    private void setLicenseInitial() {
        textViewInitial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // The chosen prefix comes back as ResultPara_Initial under REQUESTTYPE_License.
                intent.setClass( QueryActivity.this,LicensePlateSelectActivity.class );
                startActivityForResult(intent, REQUESTTYPE_License);
            }
        });
    }

    /**
     * [发布]按钮点击监听
     */
    private void setCommitListener() {
        // The checks run in a fixed order and only the first blank field is reported; the result
        // screen opens only when all five pass. The plate prefix is never checked.
        btnRelease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 所在城市
                if (StringUtils.isBlank(mCurrentProvinc)
                        || StringUtils.isBlank(mCurrentCity)) {
                    Toast.makeText( QueryActivity.this, "请选择所在城市",Toast.LENGTH_SHORT)
                            .show();
                }
                // 车牌号码没有输入
                else if (StringUtils.isBlank(editTextLicensePlate.getText()
                        .toString())) {
                    Toast.makeText( QueryActivity.this, "请输入车牌号码",Toast.LENGTH_SHORT)
                            .show();
                }
                // 车辆颜色没有选择
                else if (StringUtils.isBlank(mCurrentAutoType)) {
                    Toast.makeText( QueryActivity.this, "请选择车辆的颜色",Toast.LENGTH_SHORT)
                            .show();
                }
                // 车辆识别码没有输入
                else if (StringUtils
                        .isBlank(editvin.getText().toString())) {
                    Toast.makeText(QueryActivity.this, "请输入车辆识别代码",Toast.LENGTH_SHORT)
                            .show();
                }

                // 发动机编码没有输入
                else if (StringUtils.isBlank(editEngineNo.getText().toString())) {
                    Toast.makeText( QueryActivity.this, "请输入发动机编码",Toast.LENGTH_SHORT)
                            .show();
                }

                else {
                    Intent intent = new Intent();
                    // These extra keys have to match the names QueryResultActivity reads in
                    // onCreate.
                    intent.putExtra("ProvinceID", mCurrentProvinc);
                    intent.putExtra("CityID", mCurrentCity);
                    // The full plate is the prefix text plus the typed number, for example "AB" +
                    // "12345" gives "AB12345".
                    intent.putExtra("LicensePlateNo", textViewInitial.getText()
                            + editTextLicensePlate.getText().toString());
                    intent.putExtra("AutoType", mCurrentAutoType);
                    intent.putExtra("VinSufix", editvin.getText().toString());
                    intent.putExtra("EngineNoSufix", editEngineNo.getText()
                            .toString());
                    intent.setClass( QueryActivity.this,QueryResultActivity.class );
                    // The result screen is started without a request code, so nothing comes back
                    // to onActivityResult from it.
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 选择界面返回后的操作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The keys go into the fields that are submitted, and the names are only shown on screen.
        if (requestCode == REQUESTTYPE_City && resultCode == ProvinceOrHotCitySelect.Result_OK) {
            mCurrentCity = data.getStringExtra("ResultPara_CityKey");
            mCurrentProvinc = data.getStringExtra("ResultPara_ProvinceKey");
            textViewProvince.setText(data.getStringExtra("ResultPara_ProvinceName"));
            textViewCity.setText(data.getStringExtra("ResultPara_CityName"));

            Map<String, String> params = new HashMap<String, String>();
            // The province name just shown, not its key, is sent as provinceName.
            params.put("provinceName", textViewProvince.getText().toString());
            HttpWithSession.BeanRequest(this,
                    "/Violation/GetLicensePlateInitial", params,
                    new Listener<List<KeyValueBean>>() {
                        public void onResponse(List<KeyValueBean> response) {
                            // Only the first entry is used, and only while no number has been
                            // typed, so a prefix the user already set next to a number is not
                            // replaced.
                            if (response != null && response.size() > 0 && StringUtils.isBlank(editTextLicensePlate.getText().toString())) {
                                textViewInitial.setText(response.get(0).value);
                            }
                        }
                    }, null, new TypeToken<ResponseCls<List<KeyValueBean>>>() {
                    }.getType());
        } else if (requestCode == REQUESTTYPE_License
                && resultCode == LicensePlateSelectActivity.Result_OK) {
            // This sets only the prefix; the number field is not touched.
            textViewInitial.setText(data.getStringExtra("ResultPara_Initial"));
        } else if (requestCode == REQUESTTYPE_MyCar
                && resultCode == MyCarListActivity.Result_OK) {
            // A saved car overwrites the prefix, number, auto type key and label, VIN and engine
            // number, but not the city, which still has to be chosen.
            textViewInitial
                    .setText(data.getStringExtra("ResultPara_LicensePlatePre"));
            // This setText also runs the watcher, so a number ending in a lowercase letter is
            // uppercased 300 ms later.
            editTextLicensePlate.setText(data
                    .getStringExtra("ResultPara_LicensePlateNo"));
            mCurrentAutoType = data.getStringExtra("ResultPara_AutoTypeCode");
            textViewAutoType.setText(data
                    .getStringExtra("ResultPara_AutoTypeName"));
            editvin.setText(data.getStringExtra("ResultPara_VinSufix"));
            editEngineNo.setText(data
                    .getStringExtra("ResultPara_EngineNoSufix"));
        }
    }
}
