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
                    .put("educode", student.getString("educode"))
                    // The curriculum as the doctorate's flat fees (allFeeList) name it.
                    .put("faculty", student.getJSONObject("personal").optString("FAC_THA_NAME"))
                    .put("subject", student.getJSONObject("personal").optString("PROGRAM_THA_NAME"))
                    .put("major", student.getJSONObject("personal").optString("MAJOR_THA_NAME")));
        });
        api.route("GET", "personal_detail/*", r -> ApiServer.Reply.json(personal(api.student(r.param(0)))));
        // The forgotten-password screen's check: the ID card, the e-mail and whether the student
        // has registered for the web services (data "webreg" by student code, 0 when missing).
        api.route("GET", "forget_orl/*", r -> {
            JSONObject student = api.student(r.param(0));
            return ApiServer.Reply.json(new JSONObject()
                    .put("ID_CARD", student.isNull("card") ? JSONObject.NULL : student.get("card"))
                    .put("WEBREG", api.data.optJSONObject("webreg") == null ? 0 : api.data.getJSONObject("webreg").optInt(student.getString("code")))
                    .put("EMAIL", student.getString("email")));
        });
        // The reset request: a new password, mailed to the student's own address.
        api.route("GET", "forgot_pass/*/*", r -> {
            JSONObject student = api.student(r.param(0));
            if (!student.getString("email").equals(r.param(1))) throw new ApiServer.Refused(404, "no student with this e-mail");
            String password = "Reset#" + String.format("%04d", java.util.concurrent.ThreadLocalRandom.current().nextInt(10_000));
            student.put("password", password);
            OtpRoutes.mail(api, student.getString("email"), "reset", "รหัสผ่านใหม่ของท่านคือ " + password);
            return ApiServer.Reply.json(new JSONObject().put("code", student.getString("code")).put("email", student.getString("email")));
        });
        // The plain password change, by internal id: the old password must be right.
        api.route("PUT", "change_pass/*", r -> {
            JSONObject student = api.student(r.param(0));
            JSONObject body = r.json();
            if (!student.getString("password").equals(body.optString("oldPassword"))) throw new ApiServer.Refused(401, "wrong old password");
            if (body.optString("newPassword").isEmpty() || !body.optString("newPassword").equals(body.optString("confirmPassword"))) {
                throw new ApiServer.Refused(422, "the new password and its confirmation differ");
            }
            student.put("password", body.getString("newPassword"));
            return ApiServer.Reply.json(new JSONObject().put("id", student.getString("id")));
        });
        // The same change in the student register, by student code: body {"password"}.
        api.route("PUT", "change_pass_orl/*", r -> {
            JSONObject student = api.student(r.param(0));
            String password = r.json().optString("password");
            if (password.isEmpty()) throw new ApiServer.Refused(422, "no password");
            student.put("password", password);
            return ApiServer.Reply.json(new JSONObject().put("code", student.getString("code")));
        });
        // Whether students log in through the directory (data "adstudent"): "yes" sends the More
        // menu's password change through the PIN screens.
        api.route("GET", "adstudent.php", r -> ApiServer.Reply.json(api.data.getJSONObject("adstudent")));
        // The IP lookup (?format=json): the caller's address, always the loopback one here.
        api.route("GET", "", r -> ApiServer.Reply.json(new JSONObject().put("ip", java.net.InetAddress.getLoopbackAddress().getHostAddress())));
    }

    /** The record as personal_detail gives it: the student's own fields and the personal ones. */
    static JSONObject personal(JSONObject student) throws org.json.JSONException {
        return new JSONObject(student.getJSONObject("personal").toString())
                .put("STUDENT_CODE", student.getString("code"))
                .put("STUDENT_NAME_THA", student.getString("name"))
                .put("ID_CARD", student.isNull("card") ? JSONObject.NULL : student.get("card"))
                .put("PASSPORT_NO", student.isNull("passport") ? "-" : student.getString("passport"))
                .put("MOBILE_NO", student.getString("mobile"))
                .put("EMAIL", student.getString("email"))
                .put("BIRTHDAY", student.getString("birthday"))
                .put("EDUCATION_TYPE_THA_NAME", student.getJSONObject("edu").getString("name"));
    }
}
