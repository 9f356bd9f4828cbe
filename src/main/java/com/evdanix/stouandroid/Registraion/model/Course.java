/*
 * Holds one course's registration data as plain private fields, each with a getter and a setter,
 * for other code to fill and read. Numbered groups of fields hold ids, plan values, and exam dates
 * and types for up to three entries. getPlanEmpty reports by number whether plan1, plan2 or plan3
 * is set.
 */
package com.evdanix.stouandroid.Registraion.model;

public class Course {
    /**
     * The ids are boxed Integers that start as null until set, so a caller unboxing one into an
     * int must check for null first.
     */
    private Integer registerId;
    private Integer registerType;
    private Integer courseId1;
    private Integer courseId2;
    private Integer courseId3;
    private Integer periodId1;
    private Integer periodId2;
    private Integer periodId3;
    private String courseCode;
    private String courseName;
    /**
     * plan1 has a single exam date and exam type field, while plan2 and plan3 each have two,
     * suffixed 1 and 2 after the number, as in exDate21 and exDate22.
     */
    private String plan1;
    private String exDate1;
    private String exType1;
    private String plan2;
    private String exDate21;
    private String exType21;
    private String exDate22;
    private String exType22;
    private String plan3;
    private String exDate31;
    private String exType31;
    private String exDate32;
    private String exType32;
    /**
     * Both prices are kept as String, so this class enforces no number format and leaves any
     * parsing to callers.
     */
    private String buyBookPrice;
    private String notBuyBookPrice;
    private String subjectType;
    /**
     * selectedPlan and selectedBook are free strings, with no check against the plan fields or the
     * two price fields.
     */
    private String selectedPlan;
    private String selectedBook;

    /**
     * Each setter stores its argument as given, with no null or range check, so passing null
     * returns a field to its unset state.
     */
    public void setRegisterId(Integer registerId) {
        this.registerId = registerId;
    }

    public void setRegisterType(Integer registerType) {
        this.registerType = registerType;
    }

    public void setCourseId1(Integer courseId1) {
        this.courseId1 = courseId1;
    }

    public void setCourseId2(Integer courseId2) {
        this.courseId2 = courseId2;
    }

    public void setCourseId3(Integer courseId3) {
        this.courseId3 = courseId3;
    }

    public void setPeriodId1(Integer periodId1) {
        this.periodId1 = periodId1;
    }

    public void setPeriodId2(Integer periodId2) {
        this.periodId2 = periodId2;
    }

    public void setPeriodId3(Integer periodId3) {
        this.periodId3 = periodId3;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setPlan1(String plan1) {
        this.plan1 = plan1;
    }

    public void setExDate1(String exDate1) {
        this.exDate1 = exDate1;
    }

    public void setExType1(String exType1) {
        this.exType1 = exType1;
    }

    public void setPlan2(String plan2) {
        this.plan2 = plan2;
    }

    public void setExDate21(String exDate21) {
        this.exDate21 = exDate21;
    }

    public void setExType21(String exType21) {
        this.exType21 = exType21;
    }

    public void setExDate22(String exDate22) {
        this.exDate22 = exDate22;
    }

    public void setExType22(String exType22) {
        this.exType22 = exType22;
    }

    public void setPlan3(String plan3) {
        this.plan3 = plan3;
    }

    public void setExDate31(String exDate31) {
        this.exDate31 = exDate31;
    }

    public void setExType31(String exType31) {
        this.exType31 = exType31;
    }

    public void setExDate32(String exDate32) {
        this.exDate32 = exDate32;
    }

    public void setExType32(String exType32) {
        this.exType32 = exType32;
    }

    public void setBuyBookPrice(String buyBookPrice) {
        this.buyBookPrice = buyBookPrice;
    }

    public void setNotBuyBookPrice(String notBuyBookPrice) {
        this.notBuyBookPrice = notBuyBookPrice;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public void setSelectedPlan(String selectedPlan) {
        this.selectedPlan = selectedPlan;
    }

    public void setSelectedBook(String selectedBook) {
        this.selectedBook = selectedBook;
    }

    /**
     * Each getter returns the stored value as is, which is null for any field that was never set.
     */
    public Integer getRegisterType() {
        return registerType;
    }

    public Integer getRegisterId() {
        return registerId;
    }

    public Integer getCourseId1() {
        return courseId1;
    }

    public Integer getCourseId2() {
        return courseId2;
    }

    public Integer getCourseId3() {
        return courseId3;
    }

    public Integer getPeriodId1() {
        return periodId1;
    }

    public Integer getPeriodId2() {
        return periodId2;
    }

    public Integer getPeriodId3() {
        return periodId3;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getPlan1() {
        return plan1;
    }

    public String getExDate1() {
        return exDate1;
    }

    public String getExType1() {
        return exType1;
    }

    public String getPlan2() {
        return plan2;
    }

    public String getExDate21() {
        return exDate21;
    }

    public String getExType21() {
        return exType21;
    }

    public String getExDate22() {
        return exDate22;
    }

    public String getExType22() {
        return exType22;
    }

    public String getPlan3() {
        return plan3;
    }

    public String getExDate31() {
        return exDate31;
    }

    public String getExType31() {
        return exType31;
    }

    public String getExDate32() {
        return exDate32;
    }

    public String getExType32() {
        return exType32;
    }

    public String getBuyBookPrice() {
        return buyBookPrice;
    }

    public String getNotBuyBookPrice() {
        return notBuyBookPrice;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public String getSelectedBook() {
        return selectedBook;
    }

    public String getSelectedPlan() {
        return selectedPlan;
    }

    /**
     * Only null counts as empty, so any other value in the chosen plan field returns false,
     * whatever its content.
     */
    public boolean getPlanEmpty(int num) {
        // The valid numbers are 1, 2 and 3, which read plan1, plan2 and plan3 respectively.
        switch (num) {
            case 1:
                if (plan1 == null) {
                    return true;
                }
                return false;
            case 2:
                if (plan2 == null) {
                    return true;
                }
                return false;
            case 3:
                if (plan3 == null) {
                    return true;
                }
                return false;
            default:
                // Any other number, such as 0 or 4, throws IllegalStateException with the number
                // in the message, for example "Unexpected value: 4", rather than returning a
                // default.
                throw new IllegalStateException("Unexpected value: " + num);
        }
    }
}
