/*
 * Builds a new RomUpdateManager on each call, from the context and the directory path turned into
 * a File.
 */
package com.velravik.rom.update.service;

import android.content.Context;

import com.velravik.rom.update.manager.RomUpdateManager;

import java.io.File;

public class RomUpdateService {

    public static RomUpdateManager getRomUpdateManager(Context context, String dir) {
        return new RomUpdateManager(context, new File(dir));
    }
}
