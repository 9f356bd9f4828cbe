// Part of the API stand-in (see ApiServer): logging in and the student's record.
package apiserver;

import org.json.JSONObject;

class AccountRoutes {

    static void register(ApiServer api) {
        // Body {"Username","Password"}: the student's record when the password is right.
        api.route("POST", "oracle/students/loginAD", r -> {
            JSONObject body = r.json();
            JSONObject student = api.find("students", "code", body.optString("Username"));
            if (student == null || !student.getString("password").equals(body.optString("Password"))) {
                throw new ApiServer.Refused(401, "wrong student code or password");
            }
            return ApiServer.Reply.json(new JSONObject()
                    .put("id", student.getString("id"))
                    .put("code", student.getString("code"))
                    .put("name", student.getString("name"))
                    .put("mobile", student.getString("mobile"))
                    .put("email", student.getString("email"))
                    .put("password", student.getString("password"))
                    .put("card", student.isNull("card") ? student.getString("passport") : student.getString("card"))
                    .put("edu", student.getJSONObject("edu"))
                    .put("firstLogin", student.getString("firstLogin"))
                    .put("birthday", student.getString("birthday"))
                    .put("statusName", student.getString("statusName"))
                    .put("educode", student.getString("educode")));
        });
        api.route("GET", "personal_detail/*", r -> ApiServer.Reply.json(personal(api.student(r.param(0)))));
    }

    /** The record as personal_detail gives it: the student's own fields and the personal ones. */
    static JSONObject personal(JSONObject student) throws org.json.JSONException {
        JSONObject record = new JSONObject(student.getJSONObject("personal").toString())
                .put("STUDENT_CODE", student.getString("code"))
                .put("STUDENT_NAME_THA", student.getString("name"))
                .put("ID_CARD", student.isNull("card") ? JSONObject.NULL : student.get("card"))
                .put("PASSPORT_NO", student.isNull("passport") ? "-" : student.getString("passport"))
                .put("MOBILE_NO", student.getString("mobile"))
                .put("EMAIL", student.getString("email"))
                .put("BIRTHDAY", student.getString("birthday"))
                .put("EDUCATION_TYPE_THA_NAME", student.getJSONObject("edu").getString("name"));
        return record;
    }
}
