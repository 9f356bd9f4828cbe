/*
 * Holds one exam entry as nine String fields, each with a plain setter and getter that do no
 * checking or conversion. A field stays null until its setter is called, and there is no
 * constructor that fills them.
 */
package com.evdanix.stouandroid.Exam.model;

public class ExamDate {
    /**
     * All values stay raw strings: nothing here parses the date, time, room or seat values.
     * Setters store null or empty input unchanged, and getters return exactly what was last set.
     */
    private String courseCode,courseName,period,exDate,exTime,roomNumber,seatNumber,examPlan,condition;

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setExDate(String exDate) {
        this.exDate = exDate;
    }

    public void setExTime(String exTime) {
        this.exTime = exTime;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public void setExamPlan(String examPlan) {
        this.examPlan = examPlan;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getPeriod() {
        return period;
    }

    public String getExDate() {
        return exDate;
    }

    public String getExTime() {
        return exTime;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public String getExamPlan() {
        return examPlan;
    }

    public String getCondition() {
        return condition;
    }
}
