// Part of the API stand-in (see ApiServer): grades, study progress, exams and exam sites.
//
// The data (stubs/seed.json):
// - "grades": [{"student":"<code>","year":"2566","semester":"1","subj_code","subj_tha_name","credit":6,
//   "grade":"B+","reg_stype_name":"ปกติ"}]: one row per registered subject and term. The server
//   groups them by year and term and computes each term's GPA, each year's GPAX (all graded
//   subjects up to that year) and credits earned (subjects passed up to that year).
// - "courseStructures": {"<curriculum name>": [{"groupName","subGroups":[{"subGroupName","qty","credit",
//   "subjects":[{"SubjectCode","SubjectName"}]}]}]}: the structure of each curriculum, found by the
//   student's personal CURRICULUM_THA_NAME.
// - "examSites": [{"code","name","region","province","lat","lon"}]: every exam site.
// - "examSchedules": [{"studentCode","year","term","examsiteCode","courseCode","courseName","period",
//   "exDate","exTime","roomNumber","seatNumber","examPlan","condition"}]: the students' exams.
// - "isExams": [{"studentCode","EDU_YEAR","EDU_SEMESTER","SUBJ_CODE",...}]: the graduate students'
//   independent-study exams.
// - "examSiteMoves": [{"id","studentCode","oldSiteCode","newSiteCode","moveType","docNumber","term",
//   "year","confirmDate","lastUpdate"}]: the exam-site moves; site names are taken from "examSites".
// - Texts (under "texts"): AnnotationBachelor..AnnotationDoctor, annotations/1..4 (annotationStructure),
//   conditions2.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class StudyRoutes {

    /** The radius of the "near me" search, the one the app draws around the device: 50 km. */
    static final double NEAR_RADIUS = 50000;
    private static final String[] GRADES = {"A", "B+", "B", "C+", "C", "D+", "D", "F"};
    private static final double[] POINTS = {4, 3.5, 3, 2.5, 2, 1.5, 1, 0};

    static void register(ApiServer api) {
        // The student's grades by year, each with its terms.
        api.route("GET", "grade/*", r -> {
            String code = api.student(r.param(0)).getString("code");
            JSONArray years = new JSONArray();
            double points = 0, graded = 0, earned = 0;
            for (Map.Entry<String, List<JSONObject>> year : group(rows(api, "grades", "student", code, "year", "semester"), "year").entrySet()) {
                JSONArray semesters = new JSONArray();
                for (Map.Entry<String, List<JSONObject>> term : group(year.getValue(), "semester").entrySet()) {
                    JSONArray subjects = new JSONArray();
                    double termPoints = 0, termGraded = 0;
                    for (JSONObject row : term.getValue()) {
                        subjects.put(new JSONObject().put("subj_code", row.getString("subj_code")).put("subj_tha_name", row.getString("subj_tha_name"))
                                .put("grade", row.getString("grade")).put("reg_stype_name", row.getString("reg_stype_name"))
                                .put("credit", String.valueOf(row.getInt("credit"))));
                        int g = gradeIndex(row.getString("grade"));
                        if (g >= 0) {
                            termPoints += POINTS[g] * row.getInt("credit");
                            termGraded += row.getInt("credit");
                        }
                        if (passed(row)) earned += row.getInt("credit");
                    }
                    points += termPoints;
                    graded += termGraded;
                    semesters.put(new JSONObject().put("register_semester", term.getKey())
                            .put("gpa", termGraded == 0 ? "" : twoPlaces(termPoints / termGraded)).put("subject", subjects));
                }
                years.put(new JSONObject().put("register_year", year.getKey()).put("total_subject", String.valueOf(year.getValue().size()))
                        .put("total_credit", String.valueOf((int) earned)).put("gpax", twoPlaces(graded == 0 ? 0 : points / graded))
                        .put("semester", semesters));
            }
            return ApiServer.Reply.json(years);
        });

        // The subjects the student has passed, by term.
        api.route("GET", "subject_pass/*", r -> {
            String code = api.student(r.param(0)).getString("code");
            List<JSONObject> passed = new ArrayList<>();
            for (JSONObject row : rows(api, "grades", "student", code, "year", "semester")) if (passed(row)) passed.add(row);
            JSONArray terms = new JSONArray();
            for (List<JSONObject> term : group(passed, "year", "semester").values()) {
                JSONArray subjects = new JSONArray();
                for (JSONObject row : term) {
                    subjects.put(new JSONObject().put("subj_code", row.getString("subj_code"))
                            .put("subj_tha_name", row.getString("subj_tha_name")).put("grade", row.getString("grade")));
                }
                terms.put(new JSONObject().put("register_year", term.get(0).getString("year"))
                        .put("register_semester", term.get(0).getString("semester")).put("subject", subjects));
            }
            return ApiServer.Reply.json(terms);
        });

        // The structure of the student's curriculum: the groups with what each requires, the total, ...
        api.route("GET", "course_structure/*", r -> {
            JSONArray summary = new JSONArray();
            int qty = 0, credit = 0;
            for (JSONObject group : structure(api, r.param(0))) {
                int groupQty = 0, groupCredit = 0;
                for (JSONObject sub : each(group.getJSONArray("subGroups"))) {
                    groupQty += sub.getInt("qty");
                    groupCredit += sub.getInt("credit");
                }
                summary.put(new JSONObject().put("subjGroupName", group.getString("groupName")).put("qty", groupQty).put("credit", groupCredit));
                qty += groupQty;
                credit += groupCredit;
            }
            return ApiServer.Reply.json(summary.put(new JSONObject().put("subjGroupName", "รวมตลอดหลักสูตรต้องศึกษาไม่น้อยกว่า").put("qty", qty).put("credit", credit)));
        });
        // ... and its subjects, one entry per sub-group, those of a group one after another.
        api.route("GET", "course_structure/*/detail", r -> {
            JSONArray detail = new JSONArray();
            for (JSONObject group : structure(api, r.param(0))) {
                for (JSONObject sub : each(group.getJSONArray("subGroups"))) {
                    detail.put(new JSONObject().put("groupName", group.getString("groupName")).put("subjectGroup", new JSONArray().put(
                            new JSONObject().put("subGroupName", sub.getString("subGroupName")).put("qty", sub.getInt("qty")).put("subject", sub.getJSONArray("subjects")))));
                }
            }
            return ApiServer.Reply.json(detail);
        });

        // The student's exams, by year and term, with the name of each exam site.
        api.route("GET", "exam_schedule_date/*", r -> {
            String code = api.student(r.param(0)).getString("code");
            JSONArray exams = new JSONArray();
            for (JSONObject row : rows(api, "examSchedules", "studentCode", code, "year", "term")) {
                exams.put(new JSONObject(row.toString()).put("examsiteName", siteName(api, row.getString("examsiteCode"))));
            }
            return ApiServer.Reply.json(exams);
        });
        // The exam sites of each exam term (a term that has exams), with their place.
        api.route("GET", "exam_schedule_site", r -> {
            Map<String, List<JSONObject>> terms = group(sorted(each(api.list("examSchedules")), "year", "term"), "year", "term");
            JSONArray sites = new JSONArray();
            for (List<JSONObject> term : terms.values()) {
                for (JSONObject site : each(api.list("examSites"))) {
                    sites.put(new JSONObject().put("year", term.get(0).getString("year")).put("term", term.get(0).getString("term"))
                            .put("code", site.getString("code")).put("name", site.getString("name"))
                            .put("lat", site.getString("lat")).put("lon", site.getString("lon")));
                }
            }
            return ApiServer.Reply.json(sites);
        });

        // The graduate student's independent-study exams, by year and term.
        api.route("GET", "Exam_is/*", r -> {
            String code = api.student(r.param(0)).getString("code");
            JSONArray exams = new JSONArray();
            for (JSONObject row : rows(api, "isExams", "studentCode", code, "EDU_YEAR", "EDU_SEMESTER")) {
                JSONObject exam = new JSONObject(row.toString());
                exam.remove("studentCode");
                exams.put(exam);
            }
            return ApiServer.Reply.json(exams);
        });

        // The exam sites by region and province, and all of them.
        api.route("GET", "location_group", r -> {
            Map<String, Map<String, JSONArray>> regions = new LinkedHashMap<>();
            for (JSONObject site : each(api.list("examSites"))) {
                regions.computeIfAbsent(site.getString("region"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(site.getString("province"), k -> new JSONArray()).put(place(site));
            }
            JSONArray groups = new JSONArray();
            for (Map.Entry<String, Map<String, JSONArray>> region : regions.entrySet()) {
                JSONArray provinces = new JSONArray();
                for (Map.Entry<String, JSONArray> province : region.getValue().entrySet()) {
                    provinces.put(new JSONObject().put("name", province.getKey()).put("examSites", province.getValue()));
                }
                groups.put(new JSONObject().put("name", region.getKey()).put("provinces", provinces));
            }
            return ApiServer.Reply.json(groups);
        });
        api.route("GET", "location_list", r -> {
            JSONArray sites = new JSONArray();
            for (JSONObject site : each(api.list("examSites"))) sites.put(place(site));
            return ApiServer.Reply.json(sites);
        });

        // The exam sites near a point, the nearest first.
        api.route("GET", "examSites/lists/*/*", r -> {
            JSONArray sites = new JSONArray();
            for (JSONObject site : near(api, number(r.param(0)), number(r.param(1)), NEAR_RADIUS)) sites.put(place(site));
            return ApiServer.Reply.json(sites);
        });
        // The Places search as the app asks it (location=<lat>,<lng>&radius=<m>), answered from the exam sites.
        api.route("GET", "maps/api/place/nearbysearch/json", r -> {
            String[] at = String.valueOf(r.query.get("location")).split(",");
            if (at.length != 2 || r.query.get("radius") == null) throw new ApiServer.Refused(400, "location and radius are needed");
            JSONArray results = new JSONArray();
            for (JSONObject site : near(api, number(at[0].trim()), number(at[1].trim()), number(r.query.get("radius")))) {
                results.put(new JSONObject().put("name", site.getString("name")).put("geometry", new JSONObject().put("location",
                        new JSONObject().put("lat", number(site.getString("lat"))).put("lng", number(site.getString("lon"))))));
            }
            return ApiServer.Reply.json(new JSONObject().put("results", results).put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK"));
        });

        // Every exam-site move, the oldest update first, with the names of its sites.
        api.route("GET", "exam_site_moves", r -> {
            JSONArray moves = new JSONArray();
            for (JSONObject move : sorted(each(api.list("examSiteMoves")), "lastUpdate")) {
                moves.put(new JSONObject(move.toString()).put("id", String.valueOf(move.get("id")))
                        .put("oldSiteName", siteName(api, move.getString("oldSiteCode")))
                        .put("newSiteName", siteName(api, move.getString("newSiteCode")))
                        .put("askYear", move.getString("term") + "/" + move.getString("year")));
            }
            return ApiServer.Reply.json(moves);
        });
    }

    private static boolean passed(JSONObject row) throws JSONException {
        int g = gradeIndex(row.getString("grade"));
        return g >= 0 ? POINTS[g] > 0 : row.getString("grade").equals("S") || row.getString("grade").equals("H");
    }

    private static int gradeIndex(String grade) {
        for (int i = 0; i < GRADES.length; i++) if (GRADES[i].equals(grade)) return i;
        return -1;
    }

    private static String twoPlaces(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new ApiServer.Refused(400, "not a number: " + text);
        }
    }

    /** The student's curriculum structure. */
    private static List<JSONObject> structure(ApiServer api, String code) throws JSONException {
        String curriculum = api.student(code).getJSONObject("personal").getString("CURRICULUM_THA_NAME");
        JSONObject structures = api.data.getJSONObject("courseStructures");
        if (!structures.has(curriculum)) throw new ApiServer.Refused(404, "no structure for " + curriculum);
        return each(structures.getJSONArray(curriculum));
    }

    private static String siteName(ApiServer api, String code) throws JSONException {
        JSONObject site = api.find("examSites", "code", code);
        return site == null ? "" : site.getString("name");
    }

    private static JSONObject place(JSONObject site) throws JSONException {
        return new JSONObject().put("code", site.getString("code")).put("name", site.getString("name"))
                .put("lat", site.getString("lat")).put("lon", site.getString("lon"));
    }

    /** The sites within the radius (metres) of the point, the nearest first. */
    private static List<JSONObject> near(ApiServer api, double lat, double lng, double radius) throws JSONException {
        List<JSONObject> sites = new ArrayList<>();
        Map<JSONObject, Double> distance = new java.util.IdentityHashMap<>();
        for (JSONObject site : each(api.list("examSites"))) {
            double d = haversine(lat, lng, number(site.getString("lat")), number(site.getString("lon")));
            if (d <= radius) {
                sites.add(site);
                distance.put(site, d);
            }
        }
        sites.sort(Comparator.comparingDouble(distance::get));
        return sites;
    }

    /** The great-circle distance in metres. */
    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The rows of the list whose field is the value, sorted by the keys (stable). */
    private static List<JSONObject> rows(ApiServer api, String list, String field, String value, String... keys) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : each(api.list(list))) if (row.getString(field).equals(value)) rows.add(row);
        return sorted(rows, keys);
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, String... keys) {
        rows.sort((a, b) -> {
            for (String key : keys) {
                int c = a.optString(key).compareTo(b.optString(key));
                if (c != 0) return c;
            }
            return 0;
        });
        return rows;
    }

    /** The rows grouped by the keys' values, the groups in the order of their first rows. */
    private static Map<String, List<JSONObject>> group(List<JSONObject> rows, String... keys) {
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject row : rows) {
            StringBuilder key = new StringBuilder();
            for (String k : keys) key.append(row.optString(k)).append('/');
            groups.computeIfAbsent(key.substring(0, key.length() - 1), k -> new ArrayList<>()).add(row);
        }
        return groups;
    }

    private static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }
}
