/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.result.GetCountryCodesResult. */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.CountryCode;

import java.util.List;

public class GetCountryCodesResult extends PlatformResult {

    private final List<CountryCode> countryCodes;

    public GetCountryCodesResult(List<CountryCode> countryCodes) {
        super(PlatformCmd.getCountryCodes);
        this.countryCodes = countryCodes;
    }

    public List<CountryCode> getCountryCodeList() {
        return countryCodes;
    }
}
