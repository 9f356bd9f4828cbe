/*
 * Holds one record of eleven text values that are all passed to the constructor, stored as given
 * and only read back through getters. No setter exists, so a record keeps its values after
 * construction.
 */
package com.evdanix.stouandroid.TrainingSeminar.model;

public class Content {

    private String activityTypeName;
    private String activityName;
    private String courseCode;
    private String courseName;
    private String groupId;
    private String eduName;
    private String trainingId;
    private String note;
    private String subject;
    private String facName;
    private String confirmStatus;

    /**
     * Arguments are stored in declaration order with no checks, so a null or empty argument is
     * kept and later returned unchanged by its getter. Callers must pass the values in exactly
     * this positional order, because all eleven parameters share the String type and a swap will
     * not fail to compile.
     */
    public Content(String activityTypeName, String activityName,
                   String courseCode, String courseName, String groupId,
                   String eduName, String trainingId, String note,
                   String subject, String facName, String confirmStatus) {
        this.activityTypeName = activityTypeName;
        this.activityName = activityName;
        this.courseCode = courseCode;
        this.courseName = courseName;
        this.groupId = groupId;
        this.eduName = eduName;
        this.trainingId = trainingId;
        this.note = note;
        this.subject = subject;
        this.facName = facName;
        this.confirmStatus = confirmStatus;
    }

    public String getActivityTypeName() {
        return activityTypeName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getEduName() {
        return eduName;
    }

    public String getTrainingId() {
        return trainingId;
    }

    public String getNote() {
        return note;
    }

    public String getSubject() {
        return subject;
    }

    public String getFacName() {
        return facName;
    }

    public String getConfirmStatus() {
        return confirmStatus;
    }

}
