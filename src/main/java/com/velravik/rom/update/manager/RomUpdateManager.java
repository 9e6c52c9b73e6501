package com.velravik.rom.update.manager;

import android.content.Context;

import java.io.File;

/** Keeps the folder where device firmware (ROM) updates are stored. */
public class RomUpdateManager {

    private final Context mContext;
    private final File mDir;

    public RomUpdateManager(Context context, File dir) {
        mContext = context.getApplicationContext();
        mDir = dir;
        mDir.mkdirs();
    }
}
