/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.result.CheckDeviceRomVersionResult. */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.RomCheckInfo;

import java.util.List;

public class CheckDeviceRomVersionResult extends PlatformResult {

    private final List<RomCheckInfo> romCheckInfoList;

    public CheckDeviceRomVersionResult(List<RomCheckInfo> romCheckInfoList) {
        super(PlatformCmd.checkDeviceRomVersion);
        this.romCheckInfoList = romCheckInfoList;
    }

    public List<RomCheckInfo> getRomCheckInfoList() {
        return romCheckInfoList;
    }
}
