/*
 * Tests the exam screens. The schedule per term has site rows that open a map, the exam list for
 * graduate levels is grouped by term, and the main screen's exam-sites tab has its spinners, map
 * markers and "near me" search. The last is the exam-site move screen with its privacy popup.
 * Screens opened from the menu, and their rows, come from GradeTest's shared helpers. For the map,
 * mapService builds dynamic proxies of the map library's interfaces, so the tab's calls land in a
 * list of MarkerOptions that the tests compare by title.
 */
package com.evdanix.stouandroid;

import static com.evdanix.stouandroid.GradeTest.openFromMenu;
import static com.evdanix.stouandroid.GradeTest.rows;
import static com.evdanix.stouandroid.GradeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.widget.ListView;
import android.widget.Spinner;

import com.evdanix.stouandroid.Exam.Fragment_exam_location;
import com.evdanix.stouandroid.Exam.exam_schedule;
import com.evdanix.stouandroid.TransferMap.Fragment_more_change_exam_location_privacy_popup;
import com.evdanix.stouandroid.TransferMap.Fragment_more_move_examlocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The exam schedule, the exam list, the exam sites tab and exam-site moves. */
public class ExamTest extends AppTest {

    /**
     * Student codes seeded on the server at the bachelor and the graduate level.
     */
    private static final String BACHELOR = "6210000011", GRADUATE = "6220000044";

    @Test
    public void theExamScheduleShowsEachTermWithItsSiteWhichOpensTheMap() {
        exam_schedule schedule = openFromMenu(BACHELOR, "101", "1", "S02", "กำหนดการสอบและสนามสอบ", exam_schedule.class);
        Spinner terms = schedule.findViewById(R.id.choiceYear);
        // Both terms the student has exams in, with the latest selected when the screen opens.
        assertEquals(Arrays.asList("ปีการศึกษา 2566 / 2", "ปีการศึกษา 2567 / 1"), items(terms));
        assertEquals("ปีการศึกษา 2567 / 1", terms.getSelectedItem());
        ListView list = schedule.findViewById(R.id.ListVShowTableTest);
        List<String> rows = rows(list);
        // For the selected term: a heading, the course rows, then the site row and what follows
        // it.
        assertEquals(5, rows.size());
        assertEquals("ปีการศึกษา 2567 / 1", rows.get(0));
        // A course row joins code, name, period, date, time, room and building with " | ".
        assertTrue(rows.get(1).startsWith("32202 | การบริหารการเงิน | คาบ 1 | 8 ธ.ค. 2567 | 09.30-12.30 | 314 | 7"));
        assertTrue(rows.get(2).startsWith("32204 | การบริหารทรัพยากรมนุษย์"));
        assertEquals("1002 | โรงเรียนปากเกร็ด", rows.get(3));

        // Picking the older term rebuilds the list, with that term's site.
        select(terms, 0);
        rows = rows(list);
        assertEquals("ปีการศึกษา 2566 / 2", rows.get(0));
        assertEquals("1001 | โรงเรียนสตรีนนทบุรี", rows.get(3));
        // A click on the site row starts a view intent on a maps URL built from the site's
        // coordinates and name.
        list.getAdapter().getView(3, null, list).performClick();
        Intent map = nextStarted(schedule);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?z=10&q=loc:13.8621,100.5144(โรงเรียนสตรีนนทบุรี)", map.getDataString());
    }

    @Test
    public void aLastExamThatStartsANewTermShowsItsSite() throws Exception {
        // The student's exam of 1/2567 and one of 2/2567, the last row of the schedule.
        api.list("examSchedules").put(new JSONObject(api.list("examSchedules").getJSONObject(4).toString())
                .put("term", "2").put("examsiteCode", "1004").put("courseCode", "10131").put("courseName", "ภาษาอังกฤษเพื่อการสื่อสาร"));
        loggedInAs("6210000033", "103", "1", "");
        exam_schedule schedule = start(exam_schedule.class);
        // The new term, the latest, is the one selected.
        assertEquals("ปีการศึกษา 2567 / 2", ((Spinner) schedule.findViewById(R.id.choiceYear)).getSelectedItem());
        List<String> rows = rows(schedule.findViewById(R.id.ListVShowTableTest));
        assertEquals(4, rows.size());
        // The site of the term's only exam, which is the schedule's last entry, still gets its
        // row.
        assertEquals("1004 | โรงเรียนสระบุรีวิทยาคม", rows.get(2));
    }

    @Test
    public void theExamListIsGroupedByTerm() {
        Activity_is_exam exams = openFromMenu(GRADUATE, "201", "2", "G21", "กำหนดการสอบ วพ./IS/ดพ.", Activity_is_exam.class);
        // Headings carry the year and term. Each exam row joins course, exam type and title, date,
        // time, room, building and site.
        List<String> rows = rows(exams.findViewById(R.id.show_data));
        assertEquals(5, rows.size());
        assertEquals("ปีการศึกษา 2566/2", rows.get(0));
        assertTrue(rows.get(1).startsWith("20398 | สัมมนาการศึกษาค้นคว้าอิสระ | สอบโครงร่าง"));
        assertEquals("ปีการศึกษา 2567/1", rows.get(2));
        assertEquals("20399 | การศึกษาค้นคว้าอิสระ | สอบปากเปล่า: การพัฒนาทักษะการอ่านของนักเรียนชั้นประถมศึกษา | วันที่ 12 ต.ค. 2567"
                + " | เวลา : 13.00-15.00 | ห้องที่ : 901 | อาคาร : B9 | ชื่ออาคาร : อาคารบัณฑิตศึกษา | สนามสอบ : ส่วนกลาง นนทบุรี", rows.get(3));
        assertTrue(rows.get(4).startsWith("20397 | การวิจัยในชั้นเรียน"));
        // The empty-state text stays hidden while there are rows.
        assertFalse(exams.findViewById(R.id.txt_emty).isShown());

        loggedInAs("6240000066", "401", "4", "");
        // A level-4 student with no such exams sees the empty-state text.
        Activity_is_exam none = start(Activity_is_exam.class);
        assertTrue(none.findViewById(R.id.txt_emty).isShown());
    }

    /** The map as the host's map service hands it over, recording the markers put on it. */
    private static Object mapService(Class<?> type, List<MarkerOptions> markers) {
        // Every interface method of the proxy is answered. addMarker records its options, and a
        // method returning an interface gets a further proxy sharing the same list.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("addMarker")) markers.add((MarkerOptions) args[0]);
            Class<?> result = method.getReturnType();
            if (result.isInterface()) return mapService(result, markers);
            // A primitive return gets the element of a new one-slot array, which is its zero
            // value: 0 for int, false for boolean. void and class returns get null.
            return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
        });
    }

    @Test
    public void theExamSitesTabFindsASiteByRegionAndProvinceAndTheSitesNearTheDevice() throws Exception {
        loggedInAs(BACHELOR, "101", "1", "");
        // With the fine-location permission granted, the tab may ask for the device's position.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity_Main main = start(Activity_Main.class);
        click(main, R.id.tab_exam);
        assertEquals("นักศึกษาเลือกสนามสอบได้ตามภูมิภาคและจังหวัด การย้ายสนามสอบต้องยื่นคำร้องก่อนวันสอบไม่น้อยกว่า 30 วัน",
                text(main, R.id.txtView_name_id_student));
        // Opening the tab sends one nearby-place search around fixed coordinates with a radius of
        // 50000.
        assertEquals(1, requests("GET /maps/api/place/nearbysearch/json?location=13.911627415462506,%20100.53756942721581&radius=50000").size());
        Spinner region = main.findViewById(R.id.spinner_region), province = main.findViewById(R.id.spinner_province),
                site = main.findViewById(R.id.spinner_exam_location);
        // Each spinner starts with a placeholder, and choosing a region fills the provinces.
        assertEquals(Arrays.asList("ภูมิภาค", "ภาคกลาง", "ภาคเหนือ", "ภาคตะวันออกเฉียงเหนือ", "ภาคใต้"), items(region));
        select(region, 1);
        assertEquals(Arrays.asList("จังหวัด", "นนทบุรี", "กรุงเทพมหานคร", "สระบุรี"), items(province));
        select(province, 1);
        assertEquals(Arrays.asList("สนามสอบ", "โรงเรียนสตรีนนทบุรี", "โรงเรียนปากเกร็ด"), items(site));
        select(site, 2);
        // Choosing a site shows its name in a toast.
        assertEquals("โรงเรียนปากเกร็ด", ShadowToast.getTextOfLatestToast());

        // The device's location and the map, as the host's services deliver them; then "near me".
        List<MarkerOptions> markers = new ArrayList<>();
        // Each static method that takes a single interface on these factories gets a proxy. The
        // factories then have a delegate to call when the tab builds camera moves and marker
        // icons.
        for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
            for (Method init : factory.getMethods()) {
                if (Modifier.isStatic(init.getModifiers()) && init.getParameterCount() == 1 && init.getParameterTypes()[0].isInterface()) {
                    init.invoke(null, mapService(init.getParameterTypes()[0], markers));
                }
            }
        }
        // The tab is the fragment in the main screen's container.
        Fragment_exam_location tab = (Fragment_exam_location) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        Location here = new Location("fused");
        here.setLatitude(13.9116);
        here.setLongitude(100.5375);
        // The position is delivered by calling the tab's own location and map callbacks.
        tab.onLocationChanged(here);
        GoogleMap map = new GoogleMap((IGoogleMapDelegate) mapService(IGoogleMapDelegate.class, markers));
        tab.onMapReady(map);
        // A province and no site: each of its sites, without the "สนามสอบ" placeholder.
        select(site, 0);
        click(main, R.id.btnMap);
        assertEquals(Arrays.asList("โรงเรียนสตรีนนทบุรี", "โรงเรียนปากเกร็ด"), titles(markers));
        markers.clear();
        // "Near me" relabels the selection and hides the region spinner.
        main.findViewById(R.id.imgMyMap).performClick();
        assertEquals("สนามสอบใกล้ฉัน", text(main, R.id.spinner_semester_year));
        assertFalse(region.isShown());
        click(main, R.id.btnMap);
        // The nearby lookup asks the server for sites around the position last delivered.
        assertEquals(1, requests("GET /examSites/lists/13.9116/100.5375 200").size());
        // Within 50 km, the nearest first; Saraburi (about 80 km) and farther are left out.
        assertEquals(Arrays.asList("โรงเรียนปากเกร็ด", "โรงเรียนสตรีนนทบุรี", "โรงเรียนเตรียมอุดมศึกษา", "ตำแหน่งปัจจุบัน"), titles(markers));

        // Searching again from elsewhere draws only what that search found.
        markers.clear();
        // A position farther north, near Saraburi, whose search finds only that site.
        here.setLatitude(14.35);
        here.setLongitude(100.80);
        tab.onLocationChanged(here);
        // The same map is handed over again before the new search.
        tab.onMapReady(map);
        click(main, R.id.btnMap);
        assertEquals(Arrays.asList("โรงเรียนสระบุรีวิทยาคม", "ตำแหน่งปัจจุบัน"), titles(markers));

        // A lookup the server refuses draws only the position.
        markers.clear();
        api.busy = true;
        // With the server busy, the lookup fails and only the position marker is drawn.
        click(main, R.id.btnMap);
        assertEquals(Arrays.asList("ตำแหน่งปัจจุบัน"), titles(markers));
    }

    @Test
    public void theExamSitesTabWithTheServerBusyAndNoPositionYetNeitherHangsNorCrashes() {
        loggedInAs(BACHELOR, "101", "1", "");
        Activity_Main main = start(Activity_Main.class);
        api.busy = true;
        click(main, R.id.tab_exam);
        // The site groups are asked for once and refused.
        assertEquals(1, requests("GET /location_group 503").size());
        // The loading dialog is not left showing after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // "Near me" before the device has given a position changes the mode and draws nothing.
        main.findViewById(R.id.imgMyMap).performClick();
        assertEquals("สนามสอบใกล้ฉัน", text(main, R.id.spinner_semester_year));
    }

    /**
     * Marker titles in the order the markers were added.
     */
    private static List<String> titles(List<MarkerOptions> markers) {
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : markers) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void aMoveShowsThePrivacyPopupThenTheStudentsLatestMove() {
        Fragment_more_move_examlocation move = openFromMenu(BACHELOR, "101", "1", "S02", "ข้อมูลการย้ายสนามสอบ", Fragment_more_move_examlocation.class);
        // Opening the move screen first starts the privacy popup.
        Intent next = next(move, Fragment_more_change_exam_location_privacy_popup.class);
        Fragment_more_change_exam_location_privacy_popup popup = start(Fragment_more_change_exam_location_privacy_popup.class, next);
        assertEquals("มหาวิทยาลัยเก็บและใช้ข้อมูลส่วนบุคคลของนักศึกษาเพื่อการลงทะเบียนเรียนและการชำระเงินเท่านั้น", text(popup, R.id.editText2));
        // Its accept button finishes the popup and leaves the move screen showing.
        popup.findViewById(R.id.popupChangeMapActivity_btnLogin).performClick();
        assertTrue(popup.isFinishing());

        // The student's latest move: old site, new site, move type, document number, term and
        // year, and confirm date.
        assertEquals("1002 | โรงเรียนปากเกร็ด | 1003 | โรงเรียนเตรียมอุดมศึกษา | ย้ายตามที่ทำงาน | ยส.2567/0088 | 1/2567 | 2 ก.ค. 2567",
                String.join(" | ", text(move, R.id.txtView_more_move_examlocation_old_location_code_number),
                        text(move, R.id.txtView_more_move_examlocation_old_location_name_string),
                        text(move, R.id.txtView_more_move_examlocation_new_location_code_number),
                        text(move, R.id.txtView_more_move_examlocation_new_location_name_string),
                        text(move, R.id.txtView_more_move_examlocation_change_type_string),
                        text(move, R.id.txtView_more_move_examlocation_number_doc_change_num),
                        text(move, R.id.txtView_more_move_examlocation_semester_year_change_number),
                        text(move, R.id.txtView_more_move_examlocation_confirm_date_string)));
        assertTrue(move.findViewById(R.id.ScollView_more_move_examlocation).isShown());
    }

    @Test
    public void aMoveToAnUnknownSiteShowsNoMove() throws Exception {
        // A move of a level-3 student to site 9999, a code absent from the seeded sites.
        api.list("examSiteMoves").put(new JSONObject().put("id", 9).put("studentCode", "6230000055").put("oldSiteCode", "1001")
                .put("newSiteCode", "9999").put("moveType", "ย้ายตามภูมิลำเนา").put("docNumber", "ยส.2567/0200").put("term", "1")
                .put("year", "2567").put("confirmDate", "1 ส.ค. 2567").put("lastUpdate", "2024-08-01T08:00:00"));
        loggedInAs("6230000055", "301", "3", "");
        Fragment_more_move_examlocation move = start(Fragment_more_move_examlocation.class);
        // A move whose new site is unknown shows nothing but the no-data text.
        assertFalse(move.findViewById(R.id.ScollView_more_move_examlocation).isShown());
        assertTrue(texts(move.findViewById(R.id.frameLayout5)).contains("ไม่ปรากฎข้อมูลการย้ายสนามสอบ"));
    }
}
