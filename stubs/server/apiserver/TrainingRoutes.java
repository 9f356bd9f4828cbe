// Part of the API stand-in (see ApiServer): the calendar, trainings and seminars, homework and document delivery.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TrainingRoutes {

    static void register(ApiServer api) {
        // The academic calendar of a level (EDU_CODE): its months, each with its activities by date.
        api.route("GET", "calendar/*", r -> {
            JSONObject calendar = api.data.getJSONObject("calendar");
            if (!calendar.has(r.param(0))) throw new ApiServer.Refused(404, "no calendar for level " + r.param(0));
            JSONArray months = new JSONArray();
            JSONArray seeded = calendar.getJSONArray(r.param(0));
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject month = seeded.getJSONObject(i);
                months.put(new JSONObject().put("month", month.getString("month"))
                        .put("activities", sorted(month.getJSONArray("activities"), "beginDate")));
            }
            return ApiServer.Reply.json(months);
        });

        // Intensive trainings. The student's Training record (one at most); 404 when there is none.
        api.route("GET", "Intense_subj/*", r -> {
            for (JSONObject record : intense(api, r.param(0))) {
                if (record.getString("type").equals("Training")) return ApiServer.Reply.json(shown(record));
            }
            throw new ApiServer.Refused(404, "no training for " + r.param(0));
        });
        // The list rows of all the student's intensive trainings, Training first.
        api.route("GET", "Intense_subj_show/*", r -> {
            JSONArray rows = new JSONArray();
            for (String type : new String[]{"Training", "Special"}) {
                for (JSONObject record : intense(api, r.param(0))) {
                    if (!record.getString("type").equals(type)) continue;
                    String suffix = type.equals("Training") ? "" : "Special";
                    JSONObject subject = record.getJSONObject("academicSubject" + suffix);
                    JSONObject date = record.getJSONObject("academicTrainingDt" + suffix);
                    rows.put(new JSONObject().put("subject", subject.getString("name"))
                            .put("place", record.getJSONObject("academicPlace").getString("name"))
                            .put("type", type).put("date", date.getString("date")).put("reply", record.getInt("reply"))
                            .put("sub_ID", subject.getInt("id")).put("linkID", date.getInt("id")));
                }
            }
            return ApiServer.Reply.json(rows);
        });
        api.route("GET", "academicSpecial/*/*/*", r ->
                ApiServer.Reply.json(shown(special(api, r.param(0), r.param(1), r.param(2)))));
        api.route("PUT", "Confirm_Training/*", r -> {
            for (JSONObject record : intense(api, r.param(0))) {
                if (record.getString("type").equals("Training")) return ApiServer.Reply.json(shown(confirm(record)));
            }
            throw new ApiServer.Refused(404, "no training for " + r.param(0));
        });
        api.route("PUT", "Confirm_Special/*/*/*", r ->
                ApiServer.Reply.json(shown(confirm(special(api, r.param(0), r.param(1), r.param(2))))));
        // Body {"address","tel","email"}: the contact data of the student's Training record.
        api.route("PUT", "edit_academicTraining/*", r -> {
            JSONObject body = r.json();
            for (JSONObject record : intense(api, r.param(0))) {
                if (!record.getString("type").equals("Training")) continue;
                record.put("address1", body.getString("address")).put("tel_info", body.getString("tel"))
                        .put("email_info", body.getString("email"));
                return ApiServer.Reply.json(shown(record));
            }
            throw new ApiServer.Refused(404, "no training for " + r.param(0));
        });

        // Extra trainings. Those the student (DATA_ID) is in.
        api.route("GET", "extra_training_confirms/*", r -> {
            JSONArray trainings = new JSONArray();
            JSONArray all = api.list("extraTrainings");
            for (int i = 0; i < all.length(); i++) {
                JSONObject training = all.getJSONObject(i);
                if (!contains(training.getJSONArray("students"), r.param(0))) continue;
                JSONObject record = new JSONObject(training.toString());
                record.remove("students");
                record.remove("locations");
                trainings.put(record);
            }
            return ApiServer.Reply.json(trainings);
        });
        // The places the student chose for the sessions of a training (null: not chosen yet).
        api.route("GET", "location_confirm/*/*", r -> ApiServer.Reply.json(confirms(api, r.param(0), r.param(1))));
        api.route("GET", "Semina_intense_subj2_seleect/*/*", r -> ApiServer.Reply.json(confirms(api, r.param(0), r.param(1))));
        // The sessions of a training: one row per order, with its first place.
        api.route("GET", "Semina_subj2_seleect/*", r -> {
            JSONObject training = api.require("extraTrainings", "id", r.param(0));
            Map<String, JSONObject> sessions = new LinkedHashMap<>();
            JSONArray locations = training.getJSONArray("locations");
            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = locations.getJSONObject(i);
                if (!sessions.containsKey(location.getString("order"))) {
                    sessions.put(location.getString("order"), new JSONObject(location.toString())
                            .put("extraTrainingId", training.getInt("id")));
                }
            }
            return ApiServer.Reply.json(sorted(new JSONArray(sessions.values()), "order"));
        });
        // All places (with their trainers) of all sessions of a training.
        api.route("GET", "Spinner_subj2_detail/*", r ->
                ApiServer.Reply.json(api.require("extraTrainings", "id", r.param(0)).getJSONArray("locations")));
        // Body {"ExtraTrainingLocationId","Order","Accept",...}: the place chosen for one session.
        api.route("PUT", "extraTrainingConfirms/*", r -> {
            JSONObject confirm = api.require("extraTrainingConfirms", "id", r.param(0));
            JSONObject body = r.json();
            JSONObject location = location(api, confirm.getInt("training"), body.optString("ExtraTrainingLocationId"));
            if (location == null || !location.getString("order").equals(confirm.getString("order"))) {
                throw new ApiServer.Refused(400, "no such place for this session");
            }
            confirm.put("location", body.optBoolean("Accept") ? location.get("id") : JSONObject.NULL);
            return ApiServer.Reply.json(confirm);
        });

        // Homework receipts and document deliveries of a student, by term, the latest term first.
        api.route("GET", "receiveHomework/*", r -> ApiServer.Reply.json(byTerm(api, "homeworkReceipts", r.param(0), "semester",
                new String[]{"subj_code", "year_subj_tha_name", "send_act_date", "receive_date"})));
        api.route("GET", "sendDocument/*", r -> ApiServer.Reply.json(byTerm(api, "documentDeliveries", r.param(0), "register_semester",
                new String[]{"subj_code", "subj_tha_name", "itm_edesc", "quantity", "status", "sent_date", "post_no_assure"})));
    }

    private static List<JSONObject> intense(ApiServer api, String code) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        JSONArray all = api.list("intenseTrainings");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("student").equals(code)) records.add(all.getJSONObject(i));
        }
        return records;
    }

    /** The student's Special record of this subject and training date. */
    private static JSONObject special(ApiServer api, String code, String subjectId, String dateId) throws JSONException {
        for (JSONObject record : intense(api, code)) {
            if (record.getString("type").equals("Special")
                    && record.getJSONObject("academicSubjectSpecial").getString("id").equals(subjectId)
                    && record.getJSONObject("academicTrainingDtSpecial").getString("id").equals(dateId)) return record;
        }
        throw new ApiServer.Refused(404, "no special training " + subjectId + "/" + dateId + " for " + code);
    }

    /** Attendance accepted: reply 1, dated today. */
    private static JSONObject confirm(JSONObject record) throws JSONException {
        LocalDate today = LocalDate.now();
        record.put("reply", 1).put("accept", 1)
                .put("replyDate", String.format("%02d/%02d/%d", today.getDayOfMonth(), today.getMonthValue(), today.getYear() + 543))
                .put("academicReply", new JSONObject().put("replyDesc", "ตอบรับแล้ว"));
        return record;
    }

    /** The record as the app gets it, without the stand-in's own fields. */
    private static JSONObject shown(JSONObject record) throws JSONException {
        JSONObject copy = new JSONObject(record.toString());
        copy.remove("student");
        copy.remove("type");
        return copy;
    }

    private static JSONObject location(ApiServer api, int training, String id) throws JSONException {
        JSONArray locations = api.require("extraTrainings", "id", String.valueOf(training)).getJSONArray("locations");
        for (int i = 0; i < locations.length(); i++) {
            if (locations.getJSONObject(i).getString("id").equals(id)) return locations.getJSONObject(i);
        }
        return null;
    }

    /** {"confirm": [{"id","order","place"}]}: one entry per session of the student, in order. */
    private static JSONObject confirms(ApiServer api, String training, String student) throws JSONException {
        JSONArray confirms = new JSONArray();
        JSONArray all = api.list("extraTrainingConfirms");
        for (int i = 0; i < all.length(); i++) {
            JSONObject confirm = all.getJSONObject(i);
            if (!confirm.getString("training").equals(training) || !confirm.getString("student").equals(student)) continue;
            JSONObject location = confirm.isNull("location") ? null : location(api, confirm.getInt("training"), confirm.getString("location"));
            confirms.put(new JSONObject().put("id", confirm.getInt("id")).put("order", confirm.getString("order"))
                    .put("place", location == null ? JSONObject.NULL : location.get("place")));
        }
        return new JSONObject().put("confirm", sorted(confirms, "order"));
    }

    /** The student's items grouped by term (register_year and semester), the latest term first. */
    private static JSONArray byTerm(ApiServer api, String list, String code, String semesterKey, String[] fields) throws JSONException {
        Map<String, JSONObject> terms = new LinkedHashMap<>();
        JSONArray items = sorted(api.list(list), "register_year", semesterKey);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.getString("student").equals(code)) continue;
            String term = item.getString("register_year") + "/" + item.getString(semesterKey);
            if (!terms.containsKey(term)) {
                terms.put(term, new JSONObject().put("register_year", item.getString("register_year"))
                        .put(semesterKey, item.getString(semesterKey)).put("subject", new JSONArray()));
            }
            JSONObject subject = new JSONObject();
            for (String field : fields) subject.put(field, item.get(field));
            terms.get(term).getJSONArray("subject").put(subject);
        }
        List<JSONObject> latestFirst = new ArrayList<>(terms.values());
        java.util.Collections.reverse(latestFirst);
        return new JSONArray(latestFirst);
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) if (values.getString(i).equals(value)) return true;
        return false;
    }

    /** The objects of the array ordered by the text of the keys (stable). */
    private static JSONArray sorted(JSONArray array, String... keys) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) objects.add(array.getJSONObject(i));
        objects.sort((a, b) -> {
            for (String key : keys) {
                int c = a.optString(key).compareTo(b.optString(key));
                if (c != 0) return c;
            }
            return 0;
        });
        return new JSONArray(objects);
    }
}
