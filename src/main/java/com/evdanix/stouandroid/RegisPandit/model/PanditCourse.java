/*
 * Holds one course's registration data as a mutable bean: registration and registration-type ids,
 * course code, name and level, exam date, type and time code, four prices and the chosen book.
 * Each field is written by its setter and read by its getter, and the accessors hold no logic that
 * links one field to another.
 */
package com.evdanix.stouandroid.RegisPandit.model;

public class PanditCourse {
    private String courseCode;
    private String courseName;
    private Integer levels;
    private String exDate;
    private String exType;
    private String exTimeCode;
    private String subjectType;
    /**
     * Prices are boxed Integers, so each one is null until its setter runs; unboxing a getter
     * result into an int before then throws a NullPointerException.
     */
    private Integer stdPrice;
    private Integer servicePrice;
    private Integer trainPrice;
    private Integer goodsPrice;
    private String selectedBook;
    private String selectedPlan;
    /**
     * Unlike the Integer prices above, these two book-price values are held as Strings.
     */
    private String buyBookPrice;
    private String notBuyBookPrice;
    private Integer registerId;
    private Integer registerTypeId;
    private Integer periodId1;
    private Integer periodId2;
    private Integer periodId3;
    private Integer courseId3;

    /**
     * Setters store the given value as is, with no range or null check, so passing null clears the
     * field.
     */
    public void setRegisterId(Integer registerId) {
        this.registerId = registerId;
    }

    public void setRegisterTypeId(Integer registerTypeId) {
        this.registerTypeId = registerTypeId;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setLevels(Integer levels) {
        this.levels = levels;
    }

    public void setExDate(String exDate) {
        this.exDate = exDate;
    }

    public void setExType(String exType) {
        this.exType = exType;
    }

    public void setExTimeCode(String exTimeCode) {
        this.exTimeCode = exTimeCode;
    }

    public void setStdPrice(Integer stdPrice) {
        this.stdPrice = stdPrice;
    }

    public void setServicePrice(Integer servicePrice) {
        this.servicePrice = servicePrice;
    }

    public void setTrainPrice(Integer trainPrice) {
        this.trainPrice = trainPrice;
    }

    public void setGoodsPrice(Integer goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setSelectedBook(String selectedBook) {
        this.selectedBook = selectedBook;
    }

    /**
     * Getters return the field directly, so an unset Integer or String field comes back as null.
     */
    public Integer getRegisterId() {
        return registerId;
    }

    public Integer getRegisterTypeId() {
        return registerTypeId;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public String getCourseName() {
        return courseName;
    }

    public Integer getLevels() {
        return levels;
    }

    public String getExDate() {
        return exDate;
    }

    public String getExType() {
        return exType;
    }

    public String getExTimeCode() {
        return exTimeCode;
    }

    public Integer getStdPrice() {
        return stdPrice;
    }

    public Integer getServicePrice() {
        return servicePrice;
    }

    public Integer getTrainPrice() {
        return trainPrice;
    }

    public Integer getGoodsPrice() {
        return goodsPrice;
    }

    public String getSelectedBook() {
        return selectedBook;
    }

    /**
     * selectedPlan and courseId3 have getters but no setter in this class, so they can be read
     * through it but not assigned through it.
     */
    public String getSelectedPlan() {
        return selectedPlan;
    }

    public Integer getCourseId3() {
        return courseId3;
    }
}
