/*
 * Extends the common response with two string values, status_code and years, both held as given
 * with no parsing or checks.
 */
package com.app.posterity.responseModel;

public class GiftCardResponse extends CommonResponse {


    private String status_code;
    private String years;

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }
}
