/*
 * Groups the ROM update states into phase lists for download, upload, update and failure, plus
 * single states for no upgrade and final success, so callers can map a reported state to its phase
 * with contains().
 */
package com.sybenix.video.pad;

import com.velravik.rom.update.domain.RomUpdateInfo.RomUpdateState;

import java.util.Arrays;
import java.util.List;

public class RomUpgradeUtils {
    /**
     * Arrays.asList lists have a fixed size, so add or remove throws; final fixes only the
     * reference, and set can still replace an entry.
     */
    public static final List<RomUpdateState> DOWNLOADING_STATE_LIST =
            Arrays.asList(
                    RomUpdateState.WAITING_FOR_DOWNLOAD,
                    RomUpdateState.DOWNLOAD_ING,
                    RomUpdateState.DOWNLOAD_COMPLETE
            );
    public static final List<RomUpdateState> UPLOADING_STATE_LIST =
            Arrays.asList(
                    RomUpdateState.WAITING_FOR_UPLOAD,
                    RomUpdateState.UPLOAD_ING,
                    RomUpdateState.UPLOAD_COMPLETE
            );
    /**
     * UPDATE_SUCCESS still counts as updating; overall completion is SUCCESS_STATE, the separate
     * ROMUPDATE_SUCCESS value.
     */
    public static final List<RomUpdateState> UPDATING_STATE_LIST =
            Arrays.asList(
                    RomUpdateState.WAITING_FOR_UPDATE,
                    RomUpdateState.UPDATE_SUCCESS
            );
    public static final List<RomUpdateState> FAILED_STATE_LIST =
            Arrays.asList(
                    RomUpdateState.DOWNLOAD_ERROR,
                    RomUpdateState.DOWNLOAD_FAIL,
                    RomUpdateState.UPLOAD_ERROR,
                    RomUpdateState.UPLOAD_FAIL,
                    RomUpdateState.UPDATE_TIMEOUT
            );

    public static final RomUpdateState NO_UPGRADE_STATE = RomUpdateState.NONE;
    public static final RomUpdateState SUCCESS_STATE = RomUpdateState.ROMUPDATE_SUCCESS;
}
