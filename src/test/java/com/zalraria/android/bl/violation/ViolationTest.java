/*
 * Covers the traffic-violation query and the saved cars of each user. A query is built from a
 * picked city, a plate, a vehicle type and the VIN and engine digits, and the result screen lists
 * the violations or shows a no-record panel. Saved cars are added, edited and deleted through the
 * add screen, whose plate field upper-cases typed letters, and a saved car can fill the query
 * after a login started from the query screen.
 */
package com.zalraria.android.bl.violation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalraria.android.AppTestBase;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.common.activity.ProvinceOrHotCitySelect;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.fm.activities.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViolationTest extends AppTestBase {

    private void pickHotCity(QueryActivity query, String city) {
        query.findViewById(R.id.llCity).performClick();
        Intent toProvinces = next(query);
        ProvinceOrHotCitySelect provinces = start(ProvinceOrHotCitySelect.class, toProvinces);
        pick(provinces, city);
        // The picker's result is delivered only once it has finished, so the caller gets the final
        // choice.
        waitFor(provinces::isFinishing);
        back(query, toProvinces, provinces);
        settle();
    }

    /** Picks a vehicle type from the dialog that the click opens. */
    private void chooseType(Activity a, int item) {
        a.findViewById(R.id.llAutoType).performClick();
        // Lets the type dialog appear before it is fetched as the latest dialog.
        settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String car(ListView lv, int i) {
        // The row's plate prefix, number and type, space-separated as the assertions show them.
        return text(row(lv, i), R.id.LicensePlatePre, R.id.LicensePlateNo, R.id.AutoType);
    }

    private ListView carList(MyCarListActivity list, int count) {
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // Rows load after the screen starts, so the wait is for the expected count, not just for
        // an adapter.
        waitFor(() -> lv.getAdapter().getCount() == count);
        return lv;
    }

    @Test
    public void queryReturnsTheViolationsOfTheCarAndNoneForAWrongEngineNumber() {
        MenuActivity menu = start(MenuActivity.class);
        GridView grid = (GridView) menu.findViewById(R.id.gridViewMenu);
        // Finds the tile by its label rather than a fixed position, then clicks it.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("违章查询".equals(text(grid.getAdapter().getView(i, null, grid), R.id.textViewItem))) {
                grid.performItemClick(null, i, i);
            }
        }
        QueryActivity query = start(QueryActivity.class, next(menu));
        pickHotCity(query, "上海市");
        // A hot city fills the province, the city and the plate prefix.
        assertEquals("上海市 上海市 沪A", text(query, R.id.textViewProvince, R.id.textViewCity, R.id.textViewInitial));
        type(query, R.id.editTextLicensePlate, "12345");
        query.findViewById(R.id.btnRelease).performClick();
        // Sending without a vehicle type is refused with a toast.
        assertEquals("请选择车辆的颜色", toast());
        chooseType(query, 1);
        type(query, R.id.editvin, "184750");
        type(query, R.id.editEngineNo, "123456");
        query.findViewById(R.id.btnRelease).performClick();

        QueryResultActivity result = start(QueryResultActivity.class, next(query));
        ListView lv = (ListView) result.findViewById(R.id.lv);
        // The right engine number gives three violations.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertEquals("沪A12345", text(result, R.id.textViewLicensePlate));
        assertEquals("延安高架路近江苏路 机动车违反禁令标志指示 2024.05.12 08:42 3 200.0",
                text(row(lv, 0), R.id.Location, R.id.Content, R.id.ViolationDay, R.id.Points, R.id.Penalty));
        // The no-record panel hides when there are rows.
        assertEquals(View.GONE, result.findViewById(R.id.llNoRecord).getVisibility());

        // A wrong engine number gives an empty list with the panel shown, as does a result screen
        // started with no extras.
        type(query, R.id.editEngineNo, "654321");
        query.findViewById(R.id.btnRelease).performClick();
        QueryResultActivity none = start(QueryResultActivity.class, next(query));
        settle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.llNoRecord).getVisibility());
        assertEquals(0, ((ListView) none.findViewById(R.id.lv)).getAdapter().getCount());
        QueryResultActivity noExtras = start(QueryResultActivity.class);
        settle();
        assertEquals(View.VISIBLE, noExtras.findViewById(R.id.llNoRecord).getVisibility());

        // a digit typed right after a lowercase letter stays
        type(query, R.id.editTextLicensePlate, "12a");
        // Typing in two steps puts a digit right after the lowercase letter; the upper-casing
        // happens later, so the test waits for it.
        type(query, R.id.editTextLicensePlate, "12a3");
        waitFor(() -> !text(query, R.id.editTextLicensePlate).contains("a"));
        assertEquals("12A3", text(query, R.id.editTextLicensePlate));
    }

    @Test
    public void myCarsAreAddedEditedAndDeletedPerUser() {
        // The first account has two saved cars.
        logIn("zhangsan", "123456");
        settle();
        MyCarListActivity list = start(MyCarListActivity.class);
        ListView lv = carList(list, 2);
        assertEquals("沪A 12345 小型汽车", car(lv, 0));

        list.findViewById(R.id.textViewBtnRight).performClick();
        Intent toAdd = next(list);
        MyCarAddActivity add = start(MyCarAddActivity.class, toAdd);
        add.findViewById(R.id.textViewInitial).performClick();
        Intent toPlates = next(add);
        LicensePlateSelectActivity plates = start(LicensePlateSelectActivity.class, toPlates);
        // The prefix comes from its own picker, not from a city.
        pick(plates, "苏E");
        back(add, toPlates, plates);
        type(add, R.id.editTextLicensePlate, "8888a");
        type(add, R.id.editTextLicensePlate, "8888a8");
        waitFor(() -> !text(add, R.id.editTextLicensePlate).contains("a"));
        assertEquals("8888A8", text(add, R.id.editTextLicensePlate));
        // The plate is then replaced outright.
        type(add, R.id.editTextLicensePlate, "88888");
        // Type item 0 is 大型汽车.
        chooseType(add, 0);
        type(add, R.id.editvin, "056789");
        type(add, R.id.editEngineNo, "615889");
        add.findViewById(R.id.btnRelease).performClick();
        // The add screen closes itself after saving; its result then makes the list reload to
        // three.
        waitFor(add::isFinishing);
        back(list, toAdd, add);
        carList(list, 3);
        assertEquals("苏E 88888 大型汽车", car(lv, 2));

        // Edit opens the same add screen, filled from the row.
        row(lv, 2).findViewById(R.id.textViewEdit).performClick();
        Intent toEdit = next(list);
        MyCarAddActivity edit = start(MyCarAddActivity.class, toEdit);
        waitFor(() -> "88888".equals(text(edit, R.id.editTextLicensePlate)));
        assertEquals("苏E 大型汽车 615889", text(edit, R.id.textViewInitial, R.id.textViewAutoType, R.id.editEngineNo));
        type(edit, R.id.editTextLicensePlate, "66666");
        edit.findViewById(R.id.btnRelease).performClick();
        waitFor(edit::isFinishing);
        back(list, toEdit, edit);
        // The edited plate replaces the row in place: still three.
        waitFor(() -> lv.getAdapter().getCount() == 3 && "苏E 66666 大型汽车".equals(car(lv, 2)));

        // Deleting the first car moves the next one up.
        row(lv, 0).findViewById(R.id.textViewDelete).performClick();
        carList(list, 2);
        assertEquals("沪C 00001 小型汽车", car(lv, 0));
        start(MyCarAddActivity.class); // opened without extras, it uses its saved values
        // back from the add screen without adding: no stale rows while the list loads again
        list.findViewById(R.id.textViewBtnRight).performClick();
        shadowOf(list).receiveResult(next(list), Activity.RESULT_CANCELED, null);
        assertEquals(0, lv.getCount());
        carList(list, 2);

        // The second account sees only its own car.
        logIn("lisi", "654321");
        settle();
        assertEquals("沪B 67890 小型汽车", car(carList(start(MyCarListActivity.class), 1), 0));
    }

    @Test
    public void aSavedCarPickedAfterLoginFillsTheQueryAndACityPickedLaterKeepsItsPrefix() {
        QueryActivity query = start(QueryActivity.class);
        // The header's right button needs a login; once logged in, the query screen opens the car
        // list next.
        query.findViewById(R.id.textViewBtnRight).performClick();
        Intent toLogin = next(query);
        LoginActivity login = start(LoginActivity.class, toLogin);
        type(login, R.id.editUserName, "zhangsan");
        type(login, R.id.editPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        back(query, toLogin, login);
        Intent toCars = next(query);
        MyCarListActivity list = start(MyCarListActivity.class, toCars);
        // The row's query button returns that car to the query screen.
        row(carList(list, 2), 0).findViewById(R.id.textViewQuery).performClick();
        back(query, toCars, list);
        assertEquals("沪A 12345 小型汽车 184750 123456", text(query, R.id.textViewInitial,
                R.id.editTextLicensePlate, R.id.textViewAutoType, R.id.editvin, R.id.editEngineNo));

        // A later city changes the province and city but keeps the car's plate prefix.
        pickHotCity(query, "苏州市");
        assertEquals("江苏省 苏州市 沪A", text(query, R.id.textViewProvince, R.id.textViewCity, R.id.textViewInitial));
        query.findViewById(R.id.btnRelease).performClick();
        Intent toResult = next(query);
        // The result intent gets the plate joined without a space, plus the picked city's id.
        assertEquals("沪A12345", toResult.getStringExtra("LicensePlateNo"));
        assertEquals("320500", toResult.getStringExtra("CityID"));
    }
}
