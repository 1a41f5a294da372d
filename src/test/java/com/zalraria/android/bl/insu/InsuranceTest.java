/*
 * Robolectric tests cover the insurance estimate, from the input form through the premium table,
 * and the company directory reached from the menu. The estimate test fills the form one field at a
 * time and presses commit after each step, so every validation toast is checked in the order the
 * form checks them: city, owner, purchase price, then the third-party plan. pickCity drives the
 * two city picker screens and choose drives the option dialogs. The display screen is started with
 * the intent the input screen produced.
 */
package com.zalraria.android.bl.insu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalraria.android.AppTestBase;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.common.activity.CitySelect;
import com.zalraria.android.bl.common.activity.ProvinceOrHotCitySelect;
import com.zalraria.android.fm.activities.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InsuranceTest extends AppTestBase {

    /** Picks a province, then its city, and hands the answer back to the screen that asked. */
    private void pickCity(Activity caller, String province, String city) {
        caller.findViewById(R.id.llCity).performClick();
        Intent toProvinces = next(caller);
        ProvinceOrHotCitySelect provinces = start(ProvinceOrHotCitySelect.class, toProvinces);
        pick(provinces, province);
        Intent toCities = next(provinces);
        CitySelect cities = start(CitySelect.class, toCities);
        pick(cities, city);
        // Results go back innermost first: the city screen answers the province screen, which then
        // answers the caller, matching the order in which the screens were opened.
        back(provinces, toCities, cities);
        back(caller, toProvinces, provinces);
        // Settling lets the caller apply the returned city before its fields are read.
        settle();
    }

    /**
     * Clicks the row with the given id to open its option dialog, then picks the zero-based item
     * in the most recent alert dialog.
     */
    private void choose(Activity a, int id, int item) {
        a.findViewById(id).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void estimateShowsNineRowsWithTheirPremiumsAndARemovedRowLeavesTheTotal() {
        InsuCaculateInput input = start(InsuCaculateInput.class, fromMenu("保险估算"));
        View commit = input.findViewById(R.id.btnRelease);
        // With an empty form, the commit is refused first for the missing city.
        commit.performClick();
        assertEquals("请选择所在城市", toast());
        pickCity(input, "江苏省", "苏州市");
        // text with several ids joins their texts with spaces, and the plate prefix follows from
        // the chosen city.
        assertEquals("江苏省 苏州市 苏A", text(input, R.id.textViewProvince, R.id.textViewCity, R.id.textViewInitial));
        // a lowercase letter is raised 300 ms later, keeping what was typed meanwhile
        type(input, R.id.editTextLicensePlate, "1234a");
        type(input, R.id.editTextLicensePlate, "1234a5");
        waitFor(() -> "1234A5".equals(text(input, R.id.editTextLicensePlate)));
        // The plate is then set to digits only for the rest of the test.
        type(input, R.id.editTextLicensePlate, "12345");
        commit.performClick();
        assertEquals("请输入车主信息", toast());
        type(input, R.id.editOwner, "张三");
        // A price of 0 is refused, and so is a lone ".", which holds no number.
        type(input, R.id.editBuyPrice, "0");
        commit.performClick();
        assertEquals("车辆购买价格信息错误", toast());
        // Resetting the toasts makes the next assertion see a new toast rather than the identical
        // one left from the previous commit.
        ShadowToast.reset();
        type(input, R.id.editBuyPrice, ".");
        commit.performClick();
        assertEquals("车辆购买价格信息错误", toast());
        type(input, R.id.editBuyPrice, "15");
        commit.performClick();
        // The third-party plan has to be picked in its dialog before the estimate is accepted.
        assertEquals("请指定第三者责任险方案", toast());
        // The indexes are positions in each dialog's list: item 1 for third-party liability, and
        // the first item for scratches and for glass.
        choose(input, R.id.rldszzrx, 1);
        choose(input, R.id.rlcshhx, 0);
        choose(input, R.id.rlclddblx, 0);
        commit.performClick();
        Intent toDisplay = next(input);

        InsuCaculateDisplay display = start(InsuCaculateDisplay.class, toDisplay);
        ListView lv = (ListView) display.findViewById(R.id.lv);
        // All nine coverages show, each as a name, a note such as the insured amount, and the
        // premium.
        assertEquals(9, lv.getAdapter().getCount());
        String[] rows = {"车辆损失险 15.0万 1780.0", "第三者责任险 50万 1985.0", "全车盗抢险 10.8万 498.0",
                "车上司机责任险 1万 32.0", "车上乘客责任险 1万/座×4座 83.0", "单独玻璃险 国产 231.0",
                "车身划痕险 2000元 324.0", "不计免赔险(三者) 投保 70.0", "不计免赔险(附加) 投保 49.0"};
        for (int i = 0; i < 9; i++) {
            assertEquals(rows[i], text(lv.getAdapter().getView(i, null, lv), R.id.name, R.id.comment, R.id.price));
        }
        // The total is the sum of the nine premiums: 1780 + 1985 + 498 + 32 + 83 + 231 + 324 + 70
        // + 49 = 5052.
        assertEquals("5052.0", text(display, R.id.priceAll));
        // opened again without extras, it takes the values saved when it paused
        Robolectric.buildActivity(InsuCaculateDisplay.class, toDisplay).setup().pause();
        assertEquals("5052.0", text(start(InsuCaculateDisplay.class), R.id.priceAll));
        // Removing row 1, third-party liability at 1985, leaves eight rows and a total of 5052 -
        // 1985 = 3067; its non-deductible add-on at 70 stays in both.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.imageView).performClick();
        assertEquals(8, lv.getAdapter().getCount());
        assertEquals("全车盗抢险", text(lv.getAdapter().getView(1, null, lv), R.id.name));
        assertEquals("3067.0", text(display, R.id.priceAll));
        // The commit button on the table moves on to the company list.
        display.findViewById(R.id.btnRelease).performClick();
        assertEquals(InsuQueryCompany.class.getName(), next(display).getComponent().getClassName());
    }

    @Test
    public void companiesListShowsTheirPhonesAndCallsOne() {
        InsuQueryCompany companies = start(InsuQueryCompany.class, fromMenu("保险公司"));
        ListView lv = (ListView) companies.findViewById(R.id.lv);
        // The adapter is set only after the companies load, so the wait is on it being non-null.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("中国人民财产保险 400-1234-567",
                text(lv.getAdapter().getView(0, null, lv), R.id.companyName, R.id.phoneno));
        // Logos load through NetworkImageView, and the wait ends when the first laid-out row has a
        // drawable.
        waitFor(() -> lv.getChildCount() > 0
                && ((NetworkImageView) lv.getChildAt(0).findViewById(R.id.logo)).getDrawable() != null);
        // Row 2's phone button places a direct call to that company's number.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.phone).performClick();
        Intent call = next(companies);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008695500", call.getDataString());
    }
}
