// Part of the API stand-in (see ApiServer): the graduate registration's own routes.
//
// The data (stubs/seed.json), besides what RegisterRoutes describes:
// - "registerTypes" of "edu" 2, 3 and 4: the graduate sub-types that regisTypes lists (no period: always offered).
// - "graduateCourses": the graduate catalogue rows as register_search_pundit gives them (SUBJ_CODE ... GOODS_PRICE),
//   each for one "year", "term", level ("edu") and sub-type ("typeCode"); a course may come in several LEVELS.
// - "graduateFees": "Pandit/1" (Fees, answered in RegisterRoutes), "Master" (feeMaster), "Doctor" (feeDoctor);
//   "graduateFlatFees": the doctorate's flat fees by faculty, subject and major (allFeeList).
// A graduate order is a "regisOrders" order of a graduate sub-type. Besides the common fields it carries the fees
// chosen on the condition screen: checkFee (entrance), checkAllFee, checkEduFee, checkLibFee, checkMediaFee,
// checkQuaFee, checkDisFee, checkEtcFee (ints, 0 when not chosen) and detailEtcFee (null when none); its lines'
// courses are {"code","name","examDate","examKind","examTimeCode","levelId","priceWithBook","priceWithoutBook"},
// and a line's price is the price with or without the book, as chosen.
// - "graduateLeaveFees": the leave fees per level, "Pandit" {"leaveFee"}, "Master" {"leaveFee","spLeaveFee"} (the
//   leave of one who holds an I in a thesis or IS), "Doctor" {"leaveFee"}; a graduate leave request is the
//   register_Leave of RegisterRoutes.
package apiserver;

import static apiserver.RegisterRoutes.each;
import static apiserver.RegisterRoutes.text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GraduateRoutes {

    static final String[] FEES = {"checkFee", "checkAllFee", "checkEduFee", "checkLibFee", "checkMediaFee", "checkQuaFee", "checkDisFee", "checkEtcFee"};

    static void register(ApiServer api) {
        api.route("GET", "register_termslist", r -> ApiServer.Reply.json(RegisterRoutes.names(api.list("registerTerms"))));
        // The sub-types of one education level.
        api.route("GET", "regisTypes/*", r -> {
            JSONArray items = new JSONArray();
            for (JSONObject type : each(api.list("registerTypes"))) {
                if (type.optString("edu").equals(r.param(0))) {
                    items.put(new JSONObject().put("id", type.getInt("id")).put("name", type.getString("name")).put("typeCode", type.getString("typeCode")));
                }
            }
            return ApiServer.Reply.json(new JSONObject().put("items", items));
        });
        // The catalogue for a year, a term, a student (by code: the student's level) and a sub-type code.
        api.route("GET", "register_search_pundit/*/*/*/*", r -> {
            String edu = api.student(r.param(2)).getJSONObject("edu").getString("id");
            JSONArray rows = new JSONArray();
            for (JSONObject row : each(api.list("graduateCourses"))) {
                if (offered(row, r.param(0), r.param(1), edu, r.param(3))) rows.put(row);
            }
            return ApiServer.Reply.json(rows);
        });
        // The student's registrations over all orders (the same list as Check_register).
        api.route("GET", "registers/liststudents/*", r -> {
            JSONArray lines = new JSONArray();
            for (JSONObject order : RegisterRoutes.ordersOf(api, api.student(r.param(0)).getString("id"))) {
                for (JSONObject line : each(order.getJSONArray("register"))) lines.put(RegisterRoutes.registrationView(order, line));
            }
            return ApiServer.Reply.json(lines);
        });
        api.route("GET", "feeMaster", r -> ApiServer.Reply.json(fees(api, "Master")));
        api.route("GET", "feeDoctor", r -> ApiServer.Reply.json(fees(api, "Doctor")));
        api.route("GET", "allFeeList", r -> ApiServer.Reply.json(api.list("graduateFlatFees")));
        // The leave fees of each graduate level.
        String[][] leaves = {{"register_Leave_Bundit", "Pandit"}, {"register_Leave_master", "Master"}, {"register_Leave_Doctor", "Doctor"}};
        for (String[] leave : leaves) {
            api.route("GET", leave[0], r -> {
                JSONObject fees = api.data.optJSONObject("graduateLeaveFees");
                if (fees == null || !fees.has(leave[1])) throw new ApiServer.Refused(404, "no leave fees " + leave[1]);
                return ApiServer.Reply.json(fees.getJSONObject(leave[1]));
            });
        }
        // Save (Confirm "N") and confirm (Confirm "Y"): one subject, with the chosen fees, into the order.
        for (String path : new String[]{"registers_graduate", "Register_subject_Graduate"}) {
            api.route("POST", path, r -> ApiServer.Reply.json(registerSubject(api, r.json())));
        }
    }

    static boolean offered(JSONObject row, String year, String term, String edu, String typeCode) throws JSONException {
        return row.getString("year").equals(year) && row.getString("term").equals(term)
                && row.getString("edu").equals(edu) && row.getString("typeCode").equals(typeCode);
    }

    static JSONObject fees(ApiServer api, String level) throws JSONException {
        JSONObject fees = api.data.optJSONObject("graduateFees");
        if (fees == null || !fees.has(level)) throw new ApiServer.Refused(404, "no fees " + level);
        return fees.getJSONObject(level);
    }

    static JSONObject registerSubject(ApiServer api, JSONObject body) throws JSONException {
        JSONObject student = api.student(text(body, "studentId"));
        String edu = student.getJSONObject("edu").getString("id");
        JSONObject type = RegisterRoutes.regisType(api, text(body, "regisTypeId"));
        if (!type.optString("edu").equals(edu)) throw new ApiServer.Refused(400, "type " + type.getInt("id") + " is not one of level " + edu);
        String year = text(body, "year"), term = text(body, "term"), code = text(body, "courseId");
        int level = Integer.parseInt(text(body, "levelId"));
        JSONObject row = null;
        for (JSONObject c : each(api.list("graduateCourses"))) {
            if (offered(c, year, term, edu, type.getString("typeCode")) && c.getString("SUBJ_CODE").equals(code)
                    && Integer.parseInt(c.getString("LEVELS").trim()) == level) row = c;
        }
        if (row == null) throw new ApiServer.Refused(400, "course " + code + "/" + level + " is not given in " + year + "/" + term);
        JSONObject order = RegisterRoutes.orderFor(api, student, type, year, term);
        for (JSONObject line : each(order.getJSONArray("register"))) {
            JSONObject course = line.getJSONObject("course");
            if (course.getString("code").equals(code) && course.optInt("levelId") == level) {
                throw new ApiServer.Refused(409, "course " + code + "/" + level + " is already in order " + order.getInt("id"));
            }
        }
        boolean book = "Y".equals(text(body, "buyBook"));
        JSONObject course = new JSONObject().put("code", code).put("name", row.getString("YEAR_SUBJ_THA_NAME"))
                .put("examDate", row.getString("EXAM_DATE")).put("examKind", row.getString("EXAM_KIND"))
                .put("examTimeCode", row.getString("EXAM_TIME_CODE")).put("levelId", level)
                .put("priceWithBook", row.getInt("STD_PRICE")).put("priceWithoutBook", row.getInt("SERVICE_PRICE"));
        JSONObject line = new JSONObject().put("id", RegisterRoutes.nextRegisterId(api)).put("buyBook", book ? "Y" : "N")
                .put("price", course.getInt(book ? "priceWithBook" : "priceWithoutBook")).put("course", course);
        order.getJSONArray("register").put(line);
        // The fees come with each subject of a save; a subject added later without them keeps the order's.
        for (String fee : FEES) {
            String amount = text(body, fee);
            if (amount != null) order.put(fee, Integer.parseInt(amount));
            else if (!order.has(fee)) order.put(fee, 0);
        }
        String detail = text(body, "detailEtcFee");
        if (detail != null || !order.has("detailEtcFee")) order.put("detailEtcFee", detail == null || detail.isEmpty() ? JSONObject.NULL : detail);
        if ("Y".equals(text(body, "confirm"))) order.put("confirm", "Y");
        return RegisterRoutes.registrationView(order, line);
    }
}
