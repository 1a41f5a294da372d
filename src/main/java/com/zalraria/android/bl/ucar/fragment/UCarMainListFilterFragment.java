/*
 * Drawer panel where the user picks list filters. City and brand/kind come back from child
 * activities launched with startActivityForResult and are read in onActivityResult, told apart by
 * the two request codes; year and price come from dialogs whose choice index selects min and max
 * strings from parallel arrays. Choices are held in this fragment's fields until the filter button
 * copies all six into the UCarMainList activity, sets its needRefresh flag and closes the drawer;
 * the cancel button only closes it.
 */
package com.zalraria.android.bl.ucar.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.common.activity.ProvinceOrHotCitySelect;
import com.zalraria.android.bl.ucar.CarBrandSelect;
import com.zalraria.android.bl.ucar.UCarMainList;

public class UCarMainListFilterFragment extends Fragment {
    View view;
    RelativeLayout llCity;
    RelativeLayout llBrand;
    RelativeLayout llYear;
    RelativeLayout llPrice;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * city result from the brand result.
     */
    final private int REQUESTTYPE_City =  6000;
    final private int REQUESTTYPE_Brand =  7000;

    /**
     * City and kind start as null, not empty; the list fragment's isNotBlank checks treat both as
     * no filter.
     */
    private String mCurrentCity,mCurrentCarKind;
    private String mMinYear = "";
    private String mMaxYear = "";
    private String mMinPrice = "";
    private String mMaxPrice = "";

    TextView textViewProvince, textViewCity, textViewBrand, textViewKind, textViewYear, textViewPrice;
    public Button btnFilter, btnCancel;

    DrawerLayout mDrawerLayout;
    UCarMainList activity;

    public UCarMainListFilterFragment() {
    }

    public UCarMainListFilterFragment(DrawerLayout mDrawerLayout, UCarMainList activity) {
        this.mDrawerLayout = mDrawerLayout;
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_ucar_main_list_filter, container, false);

        textViewProvince = (TextView)view.findViewById(R.id.textViewProvince);
        textViewCity = (TextView)view.findViewById(R.id.textViewCity);
        textViewBrand = (TextView)view.findViewById(R.id.textViewBrand);
        textViewKind = (TextView)view.findViewById(R.id.textViewKind);

        llCity = (RelativeLayout)view.findViewById(R.id.llCity);

        llCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(view.getContext(),
                        ProvinceOrHotCitySelect.class);
                startActivityForResult(intent,
                        REQUESTTYPE_City);
            }
        });

        llBrand = (RelativeLayout)view.findViewById(R.id.llBrand);

        llBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("type", "2");
                intent.setClass(view.getContext(),
                        CarBrandSelect.class);
                startActivityForResult(intent,
                        REQUESTTYPE_Brand);
            }
        });


        textViewYear = (TextView)view.findViewById(R.id.textViewYear);
        llYear = (RelativeLayout)view.findViewById(R.id.llYear);

        llYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three arrays are read at the same index: choosing "3-5年" (index 3) sets min
                // "3" and max "5", while "不限" (index 0) leaves both empty so no year filter is
                // sent; an empty side leaves that end open, as in "10年以上" with max "".
                final String[] textArray = {"不限", "一年以内", "1-3年", "3-5年", "5-8年", "8-10年", "10年以上"};
                final String[] minArray = {"", "", "1", "3", "5", "8", "10"};
                final String[] maxArray = {"", "1", "3", "5", "8", "10", ""};
                new AlertDialog.Builder(view.getContext()).setTitle("请点击选择年限").setItems(textArray, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the label and fields change here; nothing reaches the activity
                        // until the filter button is pressed.
                        textViewYear.setText(textArray[which]);
                        mMinYear = minArray[which];
                        mMaxYear = maxArray[which];
                    }
                }).show();

            }
        });


        textViewPrice = (TextView)view.findViewById(R.id.textViewPrice);
        llPrice = (RelativeLayout)view.findViewById(R.id.llPrice);

        llPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String[] textArray = {"不限", "3万以下", "3-5万", "5-8万", "8-10万", "10-15万", "15-20万", "20-30万", "30-50万", "50-100万", "100万以上"};
                // Same parallel-array scheme for price: "8-10万" (index 4) gives min "8" and max
                // "10", "3万以下" gives only max "3", and "100万以上" gives only min "100".
                final String[] minArray = {"", "", "3", "5", "8", "10", "15", "20", "30", "50", "100"};
                final String[] maxArray = {"", "3", "5", "8", "10", "15", "20", "30", "50", "100", ""};
                new AlertDialog.Builder(view.getContext()).setTitle("请点击选择价格").setItems(textArray, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textViewPrice.setText(textArray[which]);
                        mMinPrice = minArray[which];
                        mMaxPrice = maxArray[which];
                    }
                }).show();
            }
        });


        btnFilter = (Button)view.findViewById(R.id.btnFilter);

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All six values are copied on each press, including unchanged and empty ones, so
                // the activity's filters are replaced as a whole.
                activity.mCurrentCarKind = mCurrentCarKind;
                activity.mCurrentCity = mCurrentCity;

                activity.mMinPrice = mMinPrice;
                activity.mMaxPrice = mMaxPrice;
                activity.mMinYear = mMinYear;
                activity.mMaxYear = mMaxYear;
                // This fragment does not reload the list; it only raises the activity's
                // needRefresh flag.
                activity.needRefresh = true;
                mDrawerLayout.closeDrawer(Gravity.LEFT);

            }
        });

        btnCancel = (Button)view.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without copying anything; picks made so far stay in this fragment's
                // fields and labels, so a later filter press still applies them.
                mDrawerLayout.closeDrawer(Gravity.LEFT);

            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each request code is checked against the result code of its own picker; any other result
        // code leaves the current choice and labels unchanged.
        if (requestCode == REQUESTTYPE_City
                && resultCode == ProvinceOrHotCitySelect.Result_OK) {
            // The key is what the list request sends as CityID; the name is only shown.
            mCurrentCity = data.getStringExtra("ResultPara_CityKey");

            textViewCity.setText(data.getStringExtra("ResultPara_CityName"));

        }
        if (requestCode == REQUESTTYPE_Brand
                && resultCode == CarBrandSelect.Result_OK) {
            // Only the kind key is kept for the request; the brand and kind names just fill the
            // two labels.
            mCurrentCarKind = data.getStringExtra("ResultPara_KindKey");

            textViewBrand.setText(data.getStringExtra("ResultPara_BrandName"));
            textViewKind.setText(data.getStringExtra("ResultPara_KindName"));

        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
