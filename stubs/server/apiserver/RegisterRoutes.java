// Part of the API stand-in (see ApiServer): registration, orders, fees, extra payments and study leave.
//
// The data (stubs/seed.json), shared by every registration route, bachelor and graduate:
// - "registerTypes": [{"id":1,"name":"ลงทะเบียนเรียน","typeCode":"B01","edu":"1","period":"normal","eduFee":true}]:
//   the types per education level ("edu" = EDU_CODE). "period" names the registration period the
//   type needs (none: always offered); "eduFee" marks the types whose order carries the education fee.
// - "registerPeriods": [{"period":"normal","year":"2567","term":"1","open":true}]: a period is open or closed;
//   a type is offered (register_F status) only while its period is open, and subjects are taken
//   only for the open period's year and term. Years and terms are strings everywhere ("2567", "1").
// - "registerYears", "registerTerms": the year and term lists; "registerNews": [{"regisTypeId","year","term","link"}].
// - "bachelorCourses": the catalogue rows as register_search gives them (one row per plan and exam,
//   "id" is what Register_subject's courseId names); "bachelorFees": the education fee tiers by the
//   first two digits of the student code; "graduateFees": {"Pandit/1": {"entranceFee":1000}}.
// - "regisOrders": every order of every student and level, in one shape:
//   {"id":1,"studentId":"101","regisType":{"id","name","typeCode"},"year","term","regisDate",
//    "confirm":"Y"|"N","status":"ยังไม่ชำระ"|"ชำระเสร็จสมบูรณ์","pay":"N"|"Y",
//    "checkEduFee":3000, (any further "check*" fee fields: checkFee, checkLeave, ...),
//    "register":[{"id":1,"buyBook":"Y","price":1800,"course":{the catalogue row}}]}
//   Registration ids are unique over all orders (nextRegisterId). An order's price is the sum of its
//   "check*" fees and its registrations' prices (orderView adds it as "price"). Leave orders
//   keep their span under "leave": {"id","startYear","startTerm","endYear","endTerm"} with
//   an empty "register". Check_register lists the registrations (registrationView), the order
//   routes the orders (orderView); nothing here marks an order paid (the gateway is a billing service).
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class RegisterRoutes {

    static void register(ApiServer api) {
        // The types of one education level, with whether each is open now.
        api.route("GET", "register_F/*", r -> {
            JSONArray items = new JSONArray();
            for (JSONObject type : each(api.list("registerTypes"))) {
                if (!type.optString("edu").equals(r.param(0))) continue;
                items.put(new JSONObject().put("id", type.getInt("id")).put("name", type.getString("name"))
                        .put("typeCode", type.getString("typeCode")).put("status", !type.has("period") || openPeriod(api, type.getString("period")) != null));
            }
            return ApiServer.Reply.json(new JSONObject().put("items", items));
        });
        api.route("GET", "register_yearlist", r -> ApiServer.Reply.json(names(api.list("registerYears"))));
        api.route("GET", "register_termslist_new", r -> ApiServer.Reply.json(names(api.list("registerTerms"))));
        // The open period of each group of types: normal and add, retest, special.
        String[][] periods = {{"register_type", "normal"}, {"register_type_fix", "fix"}, {"register_type_spacial", "special"}};
        for (String[] period : periods) {
            api.route("GET", period[0], r -> {
                JSONObject open = openPeriod(api, period[1]);
                if (open == null) throw new ApiServer.Refused(404, "the " + period[1] + " registration period is closed");
                return ApiServer.Reply.json(new JSONObject().put("year", open.getString("year"))
                        .put("termCourse", new JSONObject().put("name", open.getString("term"))));
            });
        }
        api.route("GET", "news_register/*/*/*", r -> {
            String link = "";
            for (JSONObject news : each(api.list("registerNews"))) {
                if (news.getString("regisTypeId").equals(r.param(0)) && news.getString("year").equals(r.param(1))
                        && news.getString("term").equals(r.param(2))) link = news.getString("link");
            }
            return ApiServer.Reply.json(new JSONObject().put("link", link));
        });
        // The catalogue, sorted by code (the app groups consecutive rows of one code).
        api.route("GET", "register_search", r -> {
            List<JSONObject> rows = each(api.list("bachelorCourses"));
            rows.sort((a, b) -> a.optString("code").compareTo(b.optString("code")));
            return ApiServer.Reply.json(new JSONArray(rows));
        });
        api.route("GET", "Fees_Bachelor", r -> ApiServer.Reply.json(api.list("bachelorFees")));
        api.route("GET", "Fees/*/*", r -> {
            JSONObject fees = api.data.optJSONObject("graduateFees");
            String key = r.param(0) + "/" + r.param(1);
            if (fees == null || !fees.has(key)) throw new ApiServer.Refused(404, "no fees " + key);
            return ApiServer.Reply.json(fees.getJSONObject(key));
        });

        // The student's registrations, over all orders.
        api.route("GET", "Check_register/*", r -> {
            JSONArray lines = new JSONArray();
            for (JSONObject order : ordersOf(api, api.student(r.param(0)).getString("id"))) {
                for (JSONObject line : each(order.getJSONArray("register"))) lines.put(registrationView(order, line));
            }
            return ApiServer.Reply.json(lines);
        });
        api.route("GET", "regisOrders_student/*", r -> {
            JSONArray orders = new JSONArray();
            for (JSONObject order : ordersOf(api, api.student(r.param(0)).getString("id"))) orders.put(orderView(order));
            return ApiServer.Reply.json(orders);
        });
        // The student's leave orders whose span holds the year and term ("null" ones match none).
        api.route("GET", "Check_register_leave/*/*/*", r -> {
            JSONArray leaves = new JSONArray();
            String studentId = api.student(r.param(2)).getString("id");
            if (r.param(0).matches("\\d+") && r.param(1).matches("\\d+")) {
                int at = termIndex(r.param(0), r.param(1));
                for (JSONObject order : ordersOf(api, studentId)) {
                    JSONObject leave = order.optJSONObject("leave");
                    if (leave != null && termIndex(leave.getString("startYear"), leave.getString("startTerm")) <= at
                            && at <= termIndex(leave.getString("endYear"), leave.getString("endTerm"))) leaves.put(orderView(order));
                }
            }
            return ApiServer.Reply.json(leaves);
        });

        // One subject into the student's order for that type, year and term (created when missing).
        api.route("POST", "Register_subject", r -> {
            JSONObject body = r.json();
            JSONObject student = api.student(text(body, "studentId"));
            JSONObject type = regisType(api, text(body, "regisTypeId"));
            String year = text(body, "year"), term = text(body, "term");
            if (type.has("period")) {
                JSONObject open = openPeriod(api, type.getString("period"));
                if (open == null || !open.getString("year").equals(year) || !open.getString("term").equals(term)) {
                    throw new ApiServer.Refused(403, "registration for " + year + "/" + term + " is closed");
                }
            }
            JSONObject course = api.require("bachelorCourses", "id", text(body, "courseId"));
            if (!course.getString("year").equals(year) || !course.getString("term").equals(term)) {
                throw new ApiServer.Refused(400, "course " + course.getInt("id") + " is not given in " + year + "/" + term);
            }
            JSONObject order = orderFor(api, student, type, year, term);
            for (JSONObject line : each(order.getJSONArray("register"))) {
                if (line.getJSONObject("course").getString("code").equals(course.getString("code"))) {
                    throw new ApiServer.Refused(409, "course " + course.getString("code") + " is already in order " + order.getInt("id"));
                }
            }
            boolean book = "Y".equals(text(body, "buyBook"));
            JSONObject line = new JSONObject().put("id", nextRegisterId(api)).put("buyBook", book ? "Y" : "N")
                    .put("price", Integer.parseInt(course.getString(book ? "priceWithBook" : "priceWithoutBook")))
                    .put("course", new JSONObject(course.toString()));
            order.getJSONArray("register").put(line);
            if ("Y".equals(text(body, "confirm"))) order.put("confirm", "Y");
            return ApiServer.Reply.json(registrationView(order, line));
        });
        api.route("PUT", "regisOrders_confirm/*", r -> {
            JSONObject order = api.require("regisOrders", "id", r.param(0));
            String confirm = text(r.json(), "confirm");
            order.put("confirm", confirm == null ? "Y" : confirm);
            return ApiServer.Reply.json(orderView(order));
        });

        // ---- the orders of every level: history, one order, removing, leave requests ----
        // The student's orders, oldest first (the history shows the last first).
        api.route("GET", "register_study/*", r -> {
            JSONArray orders = new JSONArray();
            for (JSONObject order : ordersOf(api, api.student(r.param(0)).getString("id"))) {
                JSONObject view = orderView(order);
                if (!view.has("checkEduFee")) view.put("checkEduFee", 0);
                orders.put(view);
            }
            return ApiServer.Reply.json(orders);
        });
        api.route("GET", "Select_Subj_History/*", r -> ApiServer.Reply.json(orderView(api.require("regisOrders", "id", r.param(0)))));
        // A leave order as the leave screens read it: its span as "register".
        api.route("GET", "regisOrders/*", r -> {
            JSONObject order = api.require("regisOrders", "id", r.param(0));
            JSONObject view = orderView(order);
            if (order.has("leave")) view.put("register", order.getJSONObject("leave"));
            return ApiServer.Reply.json(view);
        });
        // A whole order is cancelled; a paid one stays.
        for (String route : new String[]{"Select_Subj_History/*", "regisOrders/*"}) {
            api.route("DELETE", route, r -> ApiServer.Reply.json(removeOrder(api, api.require("regisOrders", "id", r.param(0)))));
        }
        // One registration out of its order (the app sends "null" for one not yet saved: 404).
        api.route("DELETE", "Register_subject/*", r -> {
            for (JSONObject order : each(api.list("regisOrders"))) {
                JSONArray lines = order.getJSONArray("register");
                for (int i = 0; i < lines.length(); i++) {
                    if (!String.valueOf(lines.getJSONObject(i).opt("id")).equals(r.param(0))) continue;
                    if (paid(order)) throw new ApiServer.Refused(409, "order " + order.getInt("id") + " is paid");
                    JSONObject line = lines.getJSONObject(i);
                    lines.remove(i);
                    return ApiServer.Reply.json(registrationView(order, line));
                }
            }
            throw new ApiServer.Refused(404, "no registration " + r.param(0));
        });
        // A leave request of any level: a new order of type 5 (payable at once) holding the span and its fees:
        // a bachelor's fee is computed here per term of the span (bachelorLeaveFees), a graduate's are taken
        // as asked (their fees come from GraduateRoutes). The bodies differ by level (ints or strings,
        // CheckILeave and CheckLateLeave only for graduates).
        api.route("POST", "register_Leave", r -> {
            JSONObject body = r.json();
            JSONObject student = api.student(text(body, "StudentId"));
            JSONObject type = regisType(api, text(body, "RegisTypeId"));
            String startYear = text(body, "StartYear"), startTerm = text(body, "StartTerm");
            String endYear = text(body, "EndYear"), endTerm = text(body, "EndTerm");
            if (startYear == null || startTerm == null || endYear == null || endTerm == null
                    || !(startYear + startTerm + endYear + endTerm).matches("\\d+")) {
                throw new ApiServer.Refused(400, "the leave needs its start and end year and term");
            }
            int start = termIndex(startYear, startTerm), end = termIndex(endYear, endTerm);
            if (start > end) throw new ApiServer.Refused(400, "the leave ends before it starts");
            boolean bachelor = "1".equals(student.getJSONObject("edu").getString("id"));
            if (bachelor) {
                JSONObject period = api.data.getJSONObject("bachelorLeavePeriod");
                if (start < termIndex(period.getString("startYear"), period.getString("startTerm"))
                        || end > termIndex(period.getString("endYear"), period.getString("endTerm"))) {
                    throw new ApiServer.Refused(400, "leave is offered only from " + period.getString("startTerm") + "/" + period.getString("startYear")
                            + " to " + period.getString("endTerm") + "/" + period.getString("endYear"));
                }
            }
            for (JSONObject order : ordersOf(api, student.getString("id"))) {
                JSONObject leave = order.optJSONObject("leave");
                if (leave != null && start <= termIndex(leave.getString("endYear"), leave.getString("endTerm"))
                        && termIndex(leave.getString("startYear"), leave.getString("startTerm")) <= end) {
                    throw new ApiServer.Refused(409, "a leave of order " + order.getInt("id") + " covers that span");
                }
            }
            JSONObject order = new JSONObject().put("id", api.nextId("regisOrders")).put("studentId", student.getString("id"))
                    .put("regisType", new JSONObject().put("id", type.getInt("id")).put("name", type.getString("name")).put("typeCode", type.getString("typeCode")))
                    .put("year", startYear).put("term", startTerm)
                    .put("regisDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()))
                    .put("confirm", "Y").put("status", "ยังไม่ชำระ").put("pay", "N").put("checkEduFee", 0)
                    .put("checkLeave", bachelor ? bachelorLeaveFee(api, start, end) : amount(body, "CheckLeave")).put("checkILeave", amount(body, "CheckILeave"))
                    .put("checkLateLeave", amount(body, "CheckLateLeave"))
                    .put("leave", new JSONObject().put("id", nextRegisterId(api)).put("startYear", startYear).put("startTerm", startTerm)
                            .put("endYear", endYear).put("endTerm", endTerm))
                    .put("register", new JSONArray());
            api.list("regisOrders").put(order);
            return ApiServer.Reply.json(orderView(order));
        });
        registerBachelor(api);
    }

    // ---- bachelor: leave span and fees, cancelling a leave, extra payments (pay-more) ----
    // "bachelorLeavePeriod": {"startYear","startTerm","endYear","endTerm"}, the terms a leave may span;
    // "bachelorLeaveFees": [{"fromYear":65,"toYear":67,"price":700}], the leave fee per term by the term's
    // year (two digits, 65 = 2565). A pay-more order (type 3) keeps its request under "payMore":
    // {"id","detail"} and its amount as the fee "checkMore", with an empty "register".
    static void registerBachelor(ApiServer api) {
        api.route("GET", "register_Leave_list", r -> ApiServer.Reply.json(api.data.getJSONObject("bachelorLeavePeriod")));
        // All the bachelor fees: the education fee tiers, then the leave fee tiers (the app reads the leave
        // tiers at indexes 3 to 5, after the three education tiers).
        api.route("GET", "All_Fees_Bachelor", r -> {
            JSONArray fees = new JSONArray();
            for (JSONObject tier : each(api.list("bachelorFees"))) fees.put(tier);
            for (JSONObject tier : each(api.list("bachelorLeaveFees"))) fees.put(tier);
            return ApiServer.Reply.json(fees);
        });
        // A leave is cancelled by its leave id: its order goes.
        api.route("DELETE", "register_leave/*", r -> {
            for (JSONObject order : each(api.list("regisOrders"))) {
                JSONObject leave = order.optJSONObject("leave");
                if (leave != null && String.valueOf(leave.opt("id")).equals(r.param(0))) return ApiServer.Reply.json(removeOrder(api, order));
            }
            throw new ApiServer.Refused(404, "no leave " + r.param(0));
        });
        // The app posts one pay-more request to both routes: a request equal to a pending one is that one.
        for (String route : new String[]{"paymoreja", "pay_more"}) {
            api.route("POST", route, r -> {
                JSONObject body = r.json();
                JSONObject student = api.student(text(body, "StudentId"));
                JSONObject type = regisType(api, text(body, "RegisTypeId"));
                String year = text(body, "Year"), term = text(body, "Term"), detail = text(body, "Detail");
                int price = amount(body, "Price");
                if (type.getInt("id") != 3) throw new ApiServer.Refused(400, "type " + type.getInt("id") + " is no extra payment");
                if (year == null || term == null || !(year + term).matches("\\d+")) throw new ApiServer.Refused(400, "the extra payment needs its year and term");
                if (price <= 0) throw new ApiServer.Refused(400, "the amount must be above 0");
                for (JSONObject order : ordersOf(api, student.getString("id"))) {
                    JSONObject more = order.optJSONObject("payMore");
                    if (more != null && !paid(order) && order.getString("year").equals(year) && order.getString("term").equals(term)
                            && order.getInt("checkMore") == price && more.getString("detail").equals(String.valueOf(detail))) {
                        return ApiServer.Reply.json(orderView(order));
                    }
                }
                int id = 0;
                for (JSONObject order : each(api.list("regisOrders"))) if (order.has("payMore")) id = Math.max(id, order.getJSONObject("payMore").getInt("id"));
                JSONObject order = new JSONObject().put("id", api.nextId("regisOrders")).put("studentId", student.getString("id"))
                        .put("regisType", new JSONObject().put("id", type.getInt("id")).put("name", type.getString("name")).put("typeCode", type.getString("typeCode")))
                        .put("year", year).put("term", term)
                        .put("regisDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()))
                        .put("confirm", "Y").put("status", "ยังไม่ชำระ").put("pay", "N").put("checkEduFee", 0).put("checkMore", price)
                        .put("payMore", new JSONObject().put("id", id + 1).put("detail", String.valueOf(detail)))
                        .put("register", new JSONArray());
                api.list("regisOrders").put(order);
                return ApiServer.Reply.json(orderView(order));
            });
        }
        // The pay-more request of an order, and its cancelling by the request's id.
        api.route("GET", "registers/Pay/regisOrder/*", r -> {
            JSONObject order = api.require("regisOrders", "id", r.param(0));
            JSONObject more = order.optJSONObject("payMore");
            if (more == null) throw new ApiServer.Refused(404, "order " + r.param(0) + " is no extra payment");
            return ApiServer.Reply.json(new JSONObject().put("id", more.getInt("id")).put("detail", more.getString("detail"))
                    .put("price", String.valueOf(order.getInt("checkMore"))).put("pay", order.getString("pay")));
        });
        api.route("DELETE", "registers/Pay/*", r -> {
            for (JSONObject order : each(api.list("regisOrders"))) {
                JSONObject more = order.optJSONObject("payMore");
                if (more != null && String.valueOf(more.opt("id")).equals(r.param(0))) return ApiServer.Reply.json(removeOrder(api, order));
            }
            throw new ApiServer.Refused(404, "no extra payment " + r.param(0));
        });
    }

    /** The bachelor leave fee of the span: each term's fee by its year's tier. */
    static int bachelorLeaveFee(ApiServer api, int start, int end) throws JSONException {
        int fee = 0;
        for (int at = start; at <= end; at = at % 10 == 1 ? at + 1 : at + 9) {
            int year = at / 10 - 2500;
            Integer price = null;
            for (JSONObject tier : each(api.list("bachelorLeaveFees"))) {
                if (tier.getInt("fromYear") <= year && year <= tier.getInt("toYear")) price = tier.getInt("price");
            }
            if (price == null) throw new ApiServer.Refused(400, "no leave fee for the year " + (year + 2500));
            fee += price;
        }
        return fee;
    }

    /** Whether the order is paid. */
    static boolean paid(JSONObject order) {
        return "Y".equals(order.optString("pay")) || "ชำระเสร็จสมบูรณ์".equals(order.optString("status"));
    }

    /** Removes an unpaid order (409 for a paid one); answers its last view. */
    static JSONObject removeOrder(ApiServer api, JSONObject order) throws JSONException {
        if (paid(order)) throw new ApiServer.Refused(409, "order " + order.getInt("id") + " is paid");
        JSONArray orders = api.list("regisOrders");
        for (int i = 0; i < orders.length(); i++) if (orders.getJSONObject(i) == order) orders.remove(i);
        return orderView(order);
    }

    /** A whole amount of the body, sent as a number or as its text; 0 when missing. */
    static int amount(JSONObject body, String key) {
        String value = text(body, key);
        if (value == null || value.trim().isEmpty()) return 0;
        try {
            return new java.math.BigDecimal(value.trim()).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new ApiServer.Refused(400, key + " is no whole amount: " + value);
        }
    }

    // ---- helpers for every registration route ----

    static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }

    /** The value of the body's key, whatever its case (the app sends studentId and StudentId), as text. */
    static String text(JSONObject body, String key) {
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (k.equalsIgnoreCase(key) && !body.isNull(k)) return body.optString(k);
        }
        return null;
    }

    static JSONArray names(JSONArray values) throws JSONException {
        JSONArray named = new JSONArray();
        for (int i = 0; i < values.length(); i++) named.put(new JSONObject().put("name", values.getString(i)));
        return named;
    }

    /** The open period of the group, or null when it is closed. */
    static JSONObject openPeriod(ApiServer api, String group) throws JSONException {
        for (JSONObject period : each(api.list("registerPeriods"))) {
            if (period.getString("period").equals(group) && period.optBoolean("open")) return period;
        }
        return null;
    }

    static JSONObject regisType(ApiServer api, String id) throws JSONException {
        JSONObject type = api.find("registerTypes", "id", id);
        if (type == null) throw new ApiServer.Refused(404, "no registration type " + id);
        return type;
    }

    /** The student's orders, oldest first. */
    static List<JSONObject> ordersOf(ApiServer api, String studentId) throws JSONException {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : each(api.list("regisOrders"))) if (order.getString("studentId").equals(studentId)) orders.add(order);
        orders.sort((a, b) -> a.optInt("id") - b.optInt("id"));
        return orders;
    }

    /** The student's order for the type, year and term; a new unconfirmed, unpaid one when there is none. */
    static JSONObject orderFor(ApiServer api, JSONObject student, JSONObject type, String year, String term) throws JSONException {
        String studentId = student.getString("id");
        for (JSONObject order : ordersOf(api, studentId)) {
            if (order.getJSONObject("regisType").getInt("id") == type.getInt("id")
                    && order.getString("year").equals(year) && order.getString("term").equals(term)) return order;
        }
        JSONObject order = new JSONObject().put("id", api.nextId("regisOrders")).put("studentId", studentId)
                .put("regisType", new JSONObject().put("id", type.getInt("id")).put("name", type.getString("name")).put("typeCode", type.getString("typeCode")))
                .put("year", year).put("term", term)
                .put("regisDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()))
                .put("confirm", "N").put("status", "ยังไม่ชำระ").put("pay", "N")
                .put("checkEduFee", type.optBoolean("eduFee") ? educationFee(api, student.getString("code")) : 0)
                .put("register", new JSONArray());
        api.list("regisOrders").put(order);
        return order;
    }

    /** The fee of the last tier holding the code's first two digits; the last tier's when none does. */
    static int educationFee(ApiServer api, String studentCode) throws JSONException {
        int entry = Integer.parseInt(studentCode.substring(0, 2));
        String price = null;
        List<JSONObject> tiers = each(api.list("bachelorFees"));
        for (JSONObject tier : tiers) {
            if (tier.getInt("fromYear") <= entry && entry <= tier.getInt("toYear")) price = tier.getString("price");
        }
        return Integer.parseInt(price != null ? price : tiers.get(tiers.size() - 1).getString("price"));
    }

    static int nextRegisterId(ApiServer api) throws JSONException {
        int max = 0;
        for (JSONObject order : each(api.list("regisOrders"))) {
            for (JSONObject line : each(order.getJSONArray("register"))) max = Math.max(max, line.getInt("id"));
            JSONObject leave = order.optJSONObject("leave");
            if (leave != null) max = Math.max(max, leave.optInt("id"));
        }
        return max + 1;
    }

    /** The order as the order routes give it: its fields and "price", its fees plus its registrations. */
    static JSONObject orderView(JSONObject order) throws JSONException {
        JSONObject view = new JSONObject(order.toString());
        int price = 0;
        for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("check") && !order.isNull(key)) price += order.optInt(key);
        }
        for (JSONObject line : each(order.getJSONArray("register"))) price += line.optInt("price");
        return view.put("price", price);
    }

    /** One registration as Check_register gives it: the line with its order's type, year, term and confirm. */
    static JSONObject registrationView(JSONObject order, JSONObject line) throws JSONException {
        return new JSONObject(line.toString()).put("orderId", order.getInt("id")).put("regisType", order.getJSONObject("regisType"))
                .put("year", order.getString("year")).put("term", order.getString("term")).put("confirm", order.getString("confirm"));
    }

    /** Year and term as one number, to compare spans: 2567/1 < 2567/2 < 2568/1. */
    static int termIndex(String year, String term) {
        return Integer.parseInt(year) * 10 + Integer.parseInt(term);
    }
}
