package com.evdanix.stouandroid.RegisPandit.model;

/**
 * One fee chosen on a graduate condition screen: its code (entranceFee, educationFee, ...), the
 * name shown for it and its price. The price is boxed, so an unset price reads back as null.
 */
public class PanditFee {
    private String feeCode;
    private String feeName;
    private Integer feePrice;

    public void setFeeCode(String feeCode) {
        this.feeCode = feeCode;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public void setFeePrice(Integer feePrice) {
        this.feePrice = feePrice;
    }

    public String getFeeCode() {
        return feeCode;
    }

    public String getFeeName() {
        return feeName;
    }

    public Integer getFeePrice() {
        return feePrice;
    }
}
