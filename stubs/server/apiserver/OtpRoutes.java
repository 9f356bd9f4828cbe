// Part of the API stand-in (see ApiServer): the one-time PINs and the password and phone changes.
// A PIN is issued per student to the phone or e-mail asked for (the message goes to "outbox",
// where a test reads it as the student reads the SMS), checked once, and then allows one change.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ThreadLocalRandom;

class OtpRoutes {

    static void register(ApiServer api) {
        // ?Phone= or ?Email=, Type, Username: a new PIN for the student, replacing any earlier one.
        api.route("GET", "testApi/otp", r -> {
            JSONObject student = api.student(r.query.get("Username"));
            String to = r.query.containsKey("Phone") ? r.query.get("Phone") : r.query.get("Email");
            if (to == null || to.isEmpty() || to.equals("null")) throw new ApiServer.Refused(400, "no phone or e-mail to send the PIN to");
            String pin = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
            remove(api, student.getString("code"));
            api.list("otps").put(new JSONObject().put("username", student.getString("code")).put("to", to)
                    .put("type", r.query.get("Type")).put("pin", pin).put("verified", false));
            mail(api, to, r.query.get("Type"), "รหัส OTP ของท่านคือ " + pin);
            return ApiServer.Reply.json(new JSONObject().put("username", student.getString("code")).put("to", to));
        });
        // Body {"username","Pin","tel_no"}: the PIN issued to that phone or e-mail.
        api.route("POST", "testApi/otp", r -> {
            JSONObject body = r.json();
            JSONObject otp = pending(api, body.optString("username"), body, false);
            otp.put("verified", true);
            return ApiServer.Reply.json(new JSONObject().put("username", otp.getString("username")).put("verified", "true"));
        });
        // Body as above, after the PIN was confirmed: the new phone number becomes the student's.
        api.route("PUT", "oracle/students/*", r -> {
            JSONObject student = api.student(r.param(0));
            pending(api, student.getString("code"), r.json(), true);
            student.put("mobile", r.json().getString("tel_no"));
            remove(api, student.getString("code"));
            return ApiServer.Reply.json(new JSONObject().put("code", student.getString("code")).put("mobile", student.getString("mobile")));
        });
        api.route("GET", "oracle/students/updatefirstlogin/*/*", r -> {
            JSONObject student = api.student(r.param(0));
            student.put("firstLogin", r.param(1));
            return ApiServer.Reply.json(new JSONObject().put("code", student.getString("code")).put("firstLogin", r.param(1)));
        });
        // Body {"oldPassword","newPassword","confirmPassword","type": "forget"|"change"}: allowed
        // once after a confirmed PIN; "change" also needs the current password.
        api.route("PUT", "oracle/students/changePasswordAD/*", r -> {
            JSONObject student = api.student(r.param(0));
            JSONObject body = r.json();
            JSONObject otp = find(api, student.getString("code"));
            if (otp == null || !otp.getBoolean("verified")) throw new ApiServer.Refused(400, "no confirmed PIN");
            if (body.optString("type").equals("change") && !student.getString("password").equals(body.optString("oldPassword"))) {
                throw new ApiServer.Refused(401, "wrong old password");
            }
            if (body.optString("newPassword").isEmpty() || !body.optString("newPassword").equals(body.optString("confirmPassword"))) {
                throw new ApiServer.Refused(422, "the new password and its confirmation differ");
            }
            student.put("password", body.getString("newPassword"));
            remove(api, student.getString("code"));
            return ApiServer.Reply.json(new JSONObject().put("code", student.getString("code")).put("message", "เปลี่ยนรหัสผ่านเรียบร้อย"));
        });
        // The e-mail screen's test mail: it names no address, so it only counts as a test mail sent.
        api.route("GET", "api/testfile/testemail", r -> {
            mail(api, null, "testemail", "อีเมลทดสอบ");
            int sent = 0;
            JSONArray outbox = api.list("outbox");
            for (int i = 0; i < outbox.length(); i++) if (outbox.getJSONObject(i).getString("type").equals("testemail")) sent++;
            return ApiServer.Reply.json(new JSONObject().put("message", "ส่งอีเมลทดสอบแล้ว " + sent + " ฉบับ"));
        });
    }

    /** The student's PIN matching the body's Pin and tel_no (and confirmed, if asked), or a 400. */
    private static JSONObject pending(ApiServer api, String code, JSONObject body, boolean confirmed) throws JSONException {
        JSONObject otp = find(api, code);
        if (otp == null || !otp.getString("pin").equals(body.optString("Pin")) || !otp.getString("to").equals(body.optString("tel_no"))
                || (confirmed && !otp.getBoolean("verified"))) {
            throw new ApiServer.Refused(400, "wrong PIN");
        }
        return otp;
    }

    private static JSONObject find(ApiServer api, String code) throws JSONException {
        return api.find("otps", "username", code);
    }

    private static void remove(ApiServer api, String code) throws JSONException {
        JSONArray otps = api.list("otps");
        for (int i = otps.length() - 1; i >= 0; i--) if (otps.getJSONObject(i).getString("username").equals(code)) otps.remove(i);
    }

    /** A message sent to a phone or an e-mail address, kept in "outbox". */
    static void mail(ApiServer api, String to, String type, String text) throws JSONException {
        api.list("outbox").put(new JSONObject().put("to", to == null ? JSONObject.NULL : to).put("type", type).put("text", text));
    }
}
