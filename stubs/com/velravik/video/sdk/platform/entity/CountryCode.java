/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.entity.CountryCode: a country and its phone code. */
package com.velravik.video.sdk.platform.entity;

import java.io.Serializable;

public class CountryCode implements Serializable {

    private final String countryCode;
    private final String phoneCode;
    /** The app passes "" and false for the last two, which nothing reads. */
    public CountryCode(String countryCode, String phoneCode, String unusedName, boolean unusedFlag) {
        this.countryCode = countryCode;
        this.phoneCode = phoneCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
