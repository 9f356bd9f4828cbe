/*
 * Drives registration from the Main register tab: the privacy and conditions popups, the type,
 * year and term choice, subject search and the basket, saving and confirming orders, the payment
 * pages, and the diploma entrance-fee screen. Before each test it logs in as student 101 and
 * clears the static DataSelect lists, which outlive activities and would otherwise carry subjects
 * into the next test. registerTab starts Main and settles background work. Tests change api.data,
 * such as a period's open flag, to make the server refuse.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.evdanix.stouandroid.Login.Activity_register_popup;
import com.evdanix.stouandroid.RegisPandit.Activity_register_pandit_selected_subject;
import com.evdanix.stouandroid.Registraion.Fragment_register_search;
import com.evdanix.stouandroid.Registraion.Fragment_register_selected_subject;
import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.data.DataSelect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apphost.Host;

public class RegisterTest extends AppTest {

    @Before
    public void asSomchai() {
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        // The selection lists are static, so they are emptied here rather than with each activity.
        DataSelect.subjectSelected.clear();
        DataSelect.subjectSaved.clear();
        DataSelect.subjectNormalSaved.clear();
    }

    /**
     * Only an intent without extras needs the tab clicked; intents followed back from the popups
     * are passed in unchanged.
     */
    private static Activity_Main registerTab(Intent intent) {
        Activity_Main main = start(Activity_Main.class, intent);
        if (intent.getExtras() == null) main.findViewById(R.id.tab_register).performClick();
        Host.settle();
        return main;
    }

    @Test
    public void theRegisterTabIsGatedByThePrivacyAndConditionsPopups() {
        // With statusR set, opening the tab shows the privacy popup first.
        prefs("UserLogin").edit().putBoolean("statusR", true).commit();
        Activity_Main main = registerTab(new Intent(app(), Activity_Main.class));

        Fragment_register_privacy_popup privacy = start(Fragment_register_privacy_popup.class, next(main, Fragment_register_privacy_popup.class));
        assertTrue(text(privacy, R.id.registerPopupAc_textView02).startsWith("มหาวิทยาลัยเก็บและใช้ข้อมูลส่วนบุคคล"));
        ((CheckBox) privacy.findViewById(R.id.checkBoxRegisterP)).setChecked(true);
        privacy.findViewById(R.id.Fragment_Register_Popup_btnLogin).performClick();
        // Accepting the privacy popup clears statusR, so the next visit goes on to the conditions
        // popup.
        assertFalse(prefs("UserLogin").getBoolean("statusR", true));

        Activity_Main afterPrivacy = registerTab(next(privacy, Activity_Main.class));
        Intent conditions = next(afterPrivacy, Activity_register_popup.class);
        assertEquals("MainToRegister", conditions.getStringExtra("CallFrom"));
        Activity_register_popup popup = start(Activity_register_popup.class, conditions);
        assertTrue(text(popup, R.id.registerPopupAc_textView02).startsWith("นักศึกษาลงทะเบียนเรียนได้ไม่เกิน 3 ชุดวิชา"));
        ((CheckBox) popup.findViewById(R.id.checkBoxRegis)).setChecked(true);
        popup.findViewById(R.id.registerPopupAc_btnLogin).performClick();

        Activity_Main tab = registerTab(next(popup, Activity_Main.class));
        Spinner types = tab.findViewById(R.id.Fragment_Register_TypeRegisterChoice);
        // The first spinner entry is a prompt, and the real types follow it.
        assertEquals(Arrays.asList("ประเภทการลงทะเบียนเรียน", "ลงทะเบียนเรียน", "ลงทะเบียนเรียนเพิ่มเติม", "ชำระเพิ่มเติม",
                "ลาพักการศึกษา", "ลงทะเบียนเรียน(พิเศษ)"), items(types));
        select(types, "ลงทะเบียนเรียน");
        Spinner year = tab.findViewById(R.id.Fragment_Register_TypeYear);
        Spinner term = tab.findViewById(R.id.Fragment_Register_TypeTerm);
        // Only one year and one term are offered, and the year spinner is locked.
        assertEquals(Arrays.asList("2567"), items(year));
        assertEquals(Arrays.asList("1"), items(term));
        assertFalse(year.isEnabled());

        tab.findViewById(R.id.Fragment_Register_button01).performClick();
        assertEquals("BachelorRegister", next(tab, Activity_register_popup.class).getStringExtra("CallFrom"));
    }

    @Test
    public void aClosedPeriodsTypesAreNotOffered() throws Exception {
        // Closing the first period removes its registration types, and both type lookups answer
        // 404; the special type is still offered.
        api.data.getJSONArray("registerPeriods").getJSONObject(0).put("open", false);
        Activity_Main tab = registerTab(new Intent(app(), Activity_Main.class));
        List<String> types = items(tab.findViewById(R.id.Fragment_Register_TypeRegisterChoice));
        assertFalse(types.contains("ลงทะเบียนเรียน"));
        assertFalse(types.contains("ลงทะเบียนสอบแก้ตัว"));
        assertTrue(types.contains("ลงทะเบียนเรียน(พิเศษ)"));
        assertEquals(1, requests("GET /register_type 404").size());
        assertEquals(1, requests("GET /register_type_fix 404").size());
    }

    @Test
    public void theTypeYearAndTermMustBeChosen() {
        Activity_Main tab = registerTab(new Intent(app(), Activity_Main.class));
        View register = tab.findViewById(R.id.Fragment_Register_btn_regis);
        register.performClick();
        // alertMessage gives the latest alert's text; the checks run in order: type, then year,
        // then term.
        assertEquals("กรุณาเลือกประเภทการลงทะเบียนเรียน", alertMessage());

        select(tab.findViewById(R.id.Fragment_Register_TypeRegisterChoice), "ชำระเพิ่มเติม");
        register.performClick();
        assertEquals("กรุณาเลือกปีการศึกษา", alertMessage());
        Spinner year = tab.findViewById(R.id.Fragment_Register_TypeYear);
        // select by index picks the third year entry, so only the term is still missing.
        select(year, 2);
        register.performClick();
        assertEquals("กรุณาเลือกภาคการศึกษา", alertMessage());
        assertNull(nextStarted(tab));
    }

    /** From the register tab to the basket with 10111 (plan ก1, with book) and 10131 (without book). */
    private Fragment_register_selected_subject basketOfTwo() {
        Activity_Main tab = registerTab(new Intent(app(), Activity_Main.class));
        select(tab.findViewById(R.id.Fragment_Register_TypeRegisterChoice), "ลงทะเบียนเรียน");
        click(tab, R.id.Fragment_Register_btn_regis);
        // The register button first opens a web page and then the search screen.
        assertEquals("https://www.website.example/main/Bachelor.html", nextStarted(tab).getData().toString());
        Intent toSearch = next(tab, Fragment_register_search.class);

        Fragment_register_search search = start(Fragment_register_search.class, toSearch);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("101", false);
        Host.settle();
        ListView list = search.findViewById(R.id.ListView_Save);
        shadowOf(list).populateItems();
        // The query "101" lists three subjects; the third has no without-book option.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.radio_notbuy).getVisibility());

        list.getChildAt(0).findViewById(R.id.btn_buy).performClick();
        androidx.appcompat.app.AlertDialog plans = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Buying the first subject asks for one of two plans, and the first is chosen.
        assertEquals(2, plans.getListView().getAdapter().getCount());
        shadowOf(plans.getListView()).performItemClick(0);
        Host.settle();
        Fragment_register_selected_subject first = start(Fragment_register_selected_subject.class, next(search, Fragment_register_selected_subject.class));
        // Adding the subject finishes the screen, which returns to the search list.
        click(first, R.id.add_regis_btn);
        assertTrue(first.isFinishing());

        shadowOf(list).populateItems();
        // The without-book radio is set before buying, so the second subject goes in without its
        // book.
        list.getChildAt(1).findViewById(R.id.radio_notbuy).performClick();
        list.getChildAt(1).findViewById(R.id.btn_buy).performClick();
        choose(0);
        Intent toBasket = next(search, Fragment_register_selected_subject.class);
        // The basket intent carries the education fee, 3000, as "sum".
        assertEquals("3000", toBasket.getStringExtra("sum"));
        return start(Fragment_register_selected_subject.class, toBasket);
    }

    @Test
    public void twoSubjectsArePickedAndTheFeeIsComputed() {
        Fragment_register_selected_subject basket = basketOfTwo();
        assertEquals(2, ((ListView) basket.findViewById(R.id.ListView_Save)).getAdapter().getCount());
        assertEquals("ค่าบำรุงการศึกษา 3,000 บาท", text(basket, R.id.textEducationFee));
        // The total is the 3,000 fee plus 3,100 for the two subjects, of which 1,300 is the price
        // saved for 10131.
        assertEquals("6,100 บาท", text(basket, R.id.textView3));
        assertEquals("หมายเหตุ : การลงทะเบียนจะสมบูรณ์เมื่อยืนยันและชำระเงินแล้ว", text(basket, R.id.text_remark));
    }

    @Test
    public void theSearchScreensButtonGoesOnOnlyWithASubjectChosen() {
        Intent intent = new Intent(app(), Fragment_register_search.class).putExtra("IdRegister_selected", "1")
                .putExtra("Year_selected", "2567").putExtra("term_selected", "1");
        Fragment_register_search search = start(Fragment_register_search.class, intent);
        View goOn = search.findViewById(R.id.Fragment_Register_Activity_SearchRegister);
        goOn.performClick();
        // Without a chosen subject the button starts nothing.
        assertNull(nextStarted(search));

        ((SearchView) search.findViewById(R.id.searchView)).setQuery("10131", false);
        Host.settle();
        ListView list = search.findViewById(R.id.ListView_Save);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.btn_buy).performClick();
        choose(0);
        // Choosing a subject opens the basket at once; that intent is taken here, so the button's
        // own intent is the next one.
        next(search, Fragment_register_selected_subject.class);
        goOn.performClick();
        Intent basket = next(search, Fragment_register_selected_subject.class);
        assertEquals("1", basket.getStringExtra("Type"));
        assertEquals("3000", basket.getStringExtra("sum"));
    }

    /**
     * Keeps the stored orders of one student in stored order and returns the one at index; too few
     * orders throw IndexOutOfBoundsException.
     */
    private JSONObject orderAt(String studentId, int index) throws Exception {
        JSONArray orders = api.data.getJSONArray("regisOrders");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < orders.length(); i++) if (orders.getJSONObject(i).getString("studentId").equals(studentId)) found.add(orders.getJSONObject(i));
        return found.get(index);
    }

    @Test
    public void savingStoresAnUnconfirmedOrder() throws Exception {
        Fragment_register_selected_subject basket = basketOfTwo();
        click(basket, R.id.save_resgis_btn);
        // Index 1 is used because student 101 already has an order at index 0 in the fake data.
        JSONObject order = orderAt("101", 1);
        assertEquals("2567", order.getString("year"));
        assertEquals(1, order.getJSONObject("regisType").getInt("id"));
        assertEquals("N", order.getString("confirm"));
        assertEquals(3000, order.getInt("checkEduFee"));
        JSONArray lines = order.getJSONArray("register");
        assertEquals("10111", lines.getJSONObject(0).getJSONObject("course").getString("code"));
        assertEquals("Y", lines.getJSONObject(0).getString("buyBook"));
        assertEquals("10131", lines.getJSONObject(1).getJSONObject("course").getString("code"));
        assertEquals(1300, lines.getJSONObject(1).getInt("price"));
        next(basket, Fragment_history_register.class);
        // Saving empties the selection once the history screen opens.
        assertTrue(DataSelect.subjectSelected.isEmpty());
    }

    @Test
    public void confirmingConfirmsTheOrderOnlyOnceTheServerTakesTheSubjects() throws Exception {
        Fragment_register_selected_subject basket = basketOfTwo();
        // Closing the period makes the server refuse the subjects with a 403; nothing opens, and
        // both subjects stay selected.
        JSONObject period = api.data.getJSONArray("registerPeriods").getJSONObject(0).put("open", false);
        click(basket, R.id.confrim_regis_btn);
        assertEquals(1, requests("POST /Register_subject 403").size());
        assertNull(nextStarted(basket));
        assertEquals(2, DataSelect.subjectSelected.size());

        period.put("open", true);
        click(basket, R.id.confrim_regis_btn);
        JSONObject order = orderAt("101", 1);
        assertEquals("Y", order.getString("confirm"));
        assertEquals(2, order.getJSONArray("register").length());
        // Once the period is open again, the order is confirmed with one PUT on its id.
        assertEquals(1, requests("PUT /regisOrders_confirm/" + order.getInt("id") + " 200").size());
        next(basket, Fragment_history_register.class);
    }

    @Test
    public void payingOpensTheGatewayWithTheOrdersAmountAndId() throws Exception {
        JSONObject order = orderAt("103", 0);
        // The amount is the education fee plus the first subject's price, which the asserted pages
        // show as amount=5000.
        int amount = order.getInt("checkEduFee") + order.getJSONArray("register").getJSONObject(0).getInt("price");
        Intent visa = new Intent(app(), Payment.class).putExtra("price", String.valueOf(amount)).putExtra("Id", order.getString("id"))
                .putExtra("RegisType", "1").putExtra("PayType", "Visa");
        Payment payment = start(Payment.class, visa);
        assertEquals("https://app-gateway.example/other/kbank/?amount=5000&id=2&regisType=1",
                shadowOf((WebView) payment.findViewById(R.id.webpayment)).getLastLoadedUrl());
        // The same extras given to Payment_QR and Counter_Service load their own pages with the
        // same amount, id and type.
        Payment_QR qr = start(Payment_QR.class, new Intent(app(), Payment_QR.class).putExtras(visa));
        assertEquals("https://app-gateway.example/other/payatall/?amount=5000&id=2&regisType=1",
                shadowOf((WebView) qr.findViewById(R.id.webpayment)).getLastLoadedUrl());
        Counter_Service counter = start(Counter_Service.class, new Intent(app(), Counter_Service.class).putExtras(visa));
        assertEquals("https://mobile-api.example/uat/payatall/?amount=5000&id=2&regisType=1",
                shadowOf((WebView) counter.findViewById(R.id.webpayment)).getLastLoadedUrl());
        // The end button only closes the page, and the order's status stays unpaid.
        counter.findViewById(R.id.btnEnd).performClick();
        assertTrue(counter.isFinishing());
        assertEquals("ยังไม่ชำระ", order.getString("status"));
    }

    @Test
    public void theDiplomaConditionScreenShowsAndHandsOnTheEntranceFeeAndTheTypedOtherExpenses() {
        // Switches to a diploma student, whose entrance fee is looked up through GET
        // /Fees/Pandit/1.
        loggedInAs("6220000044", "201", "2", "นายวิชัย ตั้งใจ");
        Fragment_register_bundit_condition_type screen = start(Fragment_register_bundit_condition_type.class,
                new Intent(app(), Fragment_register_bundit_condition_type.class));
        CheckBox fee = screen.findViewById(R.id.checkBox);
        assertEquals("ค่าธรรมเนียมแรกเข้า ( 1000 บาท) ชำระเฉพาะการเรียนแรกที่เข้าเรียน", fee.getText().toString());
        fee.setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkBox2)).setChecked(true);
        type(screen, R.id.edtText_amount, "500");
        type(screen, R.id.edtText6_expenses, "ค่าบัตรนักศึกษา");
        screen.findViewById(R.id.btnNext).performClick();
        Intent next = next(screen, Activity_register_pandit_selected_subject.class);
        // The next screen gets the fee from the check box label and the typed amount and detail of
        // the other expense as strings.
        assertEquals("1000", next.getStringExtra("entranceFee_money"));
        assertEquals("500", next.getStringExtra("entranceFee_money_ETC"));
        assertEquals("ค่าบัตรนักศึกษา", next.getStringExtra("entranceFee_money_Detail"));
        assertEquals(1, requests("GET /Fees/Pandit/1 200").size());
    }
}
