// Part of the API stand-in (see ApiServer): the news, the student's notices and the change of the
// student's e-mail and mobile.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class NewsRoutes {
    private static final String[] MONTHS = {"มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม",
            "มิถุนายน", "กรกฎาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม"};

    static void register(ApiServer api) {
        // The general news, newest first, each with its date written out in Thai (createDateTH).
        api.route("GET", "url_news", r -> {
            List<JSONObject> items = new ArrayList<>();
            JSONArray news = api.list("news");
            for (int i = 0; i < news.length(); i++) {
                JSONObject item = new JSONObject(news.getJSONObject(i).toString());
                items.add(item.put("createDateTH", dateThai(item.getString("createDate"))));
            }
            items.sort((a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
            return ApiServer.Reply.json(new JSONArray(items));
        });
        // The notices sent to one student, newest first.
        api.route("GET", "new_person/*", r -> {
            String code = api.student(r.param(0)).getString("code");
            List<JSONObject> items = new ArrayList<>();
            JSONArray notices = api.list("personalNews");
            for (int i = 0; i < notices.length(); i++) {
                JSONObject notice = notices.getJSONObject(i);
                if (notice.getString("student").equals(code)) items.add(notice(notice));
            }
            items.sort((a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
            return ApiServer.Reply.json(new JSONArray(items));
        });
        // One notice by its id (a notification names it).
        api.route("GET", "infosSpecific/*", r -> ApiServer.Reply.json(notice(api.require("personalNews", "id", r.param(0)))));
        // Body {"EMAIL","MOBILE_NO"}: the student's new e-mail and mobile, kept in the record.
        api.route("PUT", "personal_detail/*", r -> {
            JSONObject student = api.student(r.param(0));
            JSONObject body = r.json();
            if (body.optString("EMAIL").isEmpty() || body.optString("MOBILE_NO").isEmpty()) {
                throw new ApiServer.Refused(400, "EMAIL and MOBILE_NO are needed");
            }
            student.put("email", body.getString("EMAIL")).put("mobile", body.getString("MOBILE_NO"));
            return ApiServer.Reply.json(AccountRoutes.personal(student));
        });
    }

    private static JSONObject notice(JSONObject notice) throws JSONException {
        JSONObject copy = new JSONObject(notice.toString());
        copy.remove("student");
        return copy;
    }

    /** "yyyy-MM-dd..." as day, Thai month and Buddhist-era year. */
    static String dateThai(String date) {
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));
        return day + " " + MONTHS[month - 1] + " " + (year + 543);
    }
}
