/*
 * Holds the bearer token and the address of every student API endpoint as public fields. Each
 * endpoint field is the base from base() with a fixed path appended, computed once when an
 * instance is made. Callers create a new instance wherever they need an address, then append an id
 * where the field ends in "/" and send the Token in a Bearer header. Because fields are set at
 * construction, a change to the stou.api.base property reaches only instances made after it.
 */
package com.evdanix.stouandroid;

/**
 * The addresses of the student API and the token sent with each call. Every address is built from
 * one base address, the setting {@code stou.api.base} (a system property), which points at the
 * stand-in API server on this machine when it is not set. Members that the callers extend with an
 * id end with "/" where the caller adds no separator of its own.
 */
public class all_url_api {
    /**
     * The key of the system property that overrides the default base address.
     */
    public static final String BASE_SETTING = "stou.api.base";

    public static String base() {
        // The property is read again on every call, so each new instance follows its current
        // value. The value must end in "/", because every path is appended to it directly.
        return System.getProperty(BASE_SETTING, "http://localhost:8080/");
    }

    /**
     * Callers send this value as "Bearer " followed by the token in the Authorization header.
     */
    public String Token = "stou-student-app";
    /**
     * host and Protocal_heroku are the bare base, with no path appended.
     */
    public String host = base();
    public String Protocal_heroku = base();
    public String paymoreja = "paymoreja";
    public String method_post = "POST";

    public String All_Fees_Bachelor = base() + "All_Fees_Bachelor";
    public String AnnotationBachelor = base() + "AnnotationBachelor";
    public String AnnotationDoctor = base() + "AnnotationDoctor";
    public String AnnotationMaster = base() + "AnnotationMaster";
    public String AnnotationPandit = base() + "AnnotationPandit";
    /**
     * Fields ending in "/" are meant to be followed by an id, for example calendar plus the
     * EDU_CODE, or personal_detail plus the DATA_CODE.
     */
    public String Check_register = base() + "Check_register/";
    public String Check_register_leave = base() + "Check_register_leave/";
    public String Confirm_Special = base() + "Confirm_Special/";
    public String Confirm_Training = base() + "Confirm_Training/";
    public String Exam_is = base() + "Exam_is/";
    public String Fees = base() + "Fees/";
    public String Fees_Bachelor = base() + "Fees_Bachelor";
    public String Intense_subj = base() + "Intense_subj/";
    public String Intense_subj_show = base() + "Intense_subj_show/";
    public String Personal_img = base() + "Personal_img/";
    public String Register_subject = base() + "Register_subject";
    public String Register_subject_Graduate = base() + "Register_subject_Graduate";
    public String Select_Subj_History = base() + "Select_Subj_History/";
    public String Semina_intense_subj2_seleect = base() + "Semina_intense_subj2_seleect/";
    public String Semina_subj2_seleect = base() + "Semina_subj2_seleect/";
    public String Spinner_subj2_detail = base() + "Spinner_subj2_detail/";
    public String academicSpecial = base() + "academicSpecial/";
    public String allFeeList = base() + "allFeeList";
    /**
     * These three already carry their id in the path and are used as they stand.
     */
    public String annotationRegisters2 = base() + "annotationRegisters/2";
    public String annotationRegisters3 = base() + "annotationRegisters/3";
    public String annotationRegisters5 = base() + "annotationRegisters/5";
    public String annotations = base() + "annotations/";
    public String annotations_register = base() + "annotations_register";
    /**
     * The calendar fragment appends the student's EDU_CODE here.
     */
    public String calendar = base() + "calendar/";
    public String change_pass = base() + "change_pass/";
    public String change_pass_orl = base() + "change_pass_orl/";
    public String conditions2 = base() + "conditions2";
    public String course_structure = base() + "course_structure/";
    public String edit_academicTraining = base() + "edit_academicTraining/";
    public String exam_schedule_date = base() + "exam_schedule_date";
    public String exam_schedule_site = base() + "exam_schedule_site";
    public String exam_site_moves = base() + "exam_site_moves";
    public String extraTrainingConfirms = base() + "extraTrainingConfirms/";
    public String extra_training_confirms = base() + "extra_training_confirms/";
    public String feeDoctor = base() + "feeDoctor";
    public String feeMaster = base() + "feeMaster";
    public String forget_orl = base() + "forget_orl/";
    public String forgot_pass = base() + "forgot_pass/";
    public String grade = base() + "grade/";
    public String infosSpecific = base() + "infosSpecific/";
    public String location_confirm = base() + "location_confirm/";
    public String location_group = base() + "location_group";
    public String location_list = base() + "location_list";
    public String logo1 = base() + "logo1";
    public String logo2 = base() + "logo2";
    public String logo3 = base() + "logo3";
    public String new_person = base() + "new_person/";
    public String news_register = base() + "news_register/";
    public String pay_more = base() + "pay_more";
    /**
     * The edit screen PUTs to this path with DATA_CODE appended, sending EMAIL and MOBILE_NO.
     */
    public String personal_detail = base() + "personal_detail/";
    public String receiveHomework = base() + "receiveHomework/";
    public String regisOrders = base() + "regisOrders/";
    public String regisOrders_confirm = base() + "regisOrders_confirm/";
    public String regisOrders_student = base() + "regisOrders_student/";
    public String regisTypes = base() + "regisTypes/";
    public String register_Check_Training = base() + "register_Check_Training/";
    public String register_F = base() + "register_F/";
    public String register_Leave = base() + "register_Leave";
    public String register_Leave_Bundit = base() + "register_Leave_Bundit";
    public String register_Leave_Doctor = base() + "register_Leave_Doctor";
    public String register_Leave_list = base() + "register_Leave_list";
    public String register_Leave_master = base() + "register_Leave_master";
    public String register_leave = base() + "register_leave/";
    public String register_popup = base() + "register_popup";
    public String register_search = base() + "register_search";
    public String register_search_pundit = base() + "register_search_pundit/";
    public String register_study = base() + "register_study/";
    public String register_termslist = base() + "register_termslist";
    public String register_termslist_new = base() + "register_termslist_new";
    public String register_type = base() + "register_type";
    public String register_type_fix = base() + "register_type_fix";
    public String register_type_spacial = base() + "register_type_spacial";
    public String register_yearlist = base() + "register_yearlist";
    public String registers_graduate = base() + "registers_graduate";
    public String sendDocument = base() + "sendDocument/";
    public String subject_pass = base() + "subject_pass/";
    public String url_login_orl = base() + "url_login_orl/";
    /**
     * The home tab fetches this without any suffix and expects a JSON array on one line.
     */
    public String url_news = base() + "url_news";
}
