/*
 * Downloads the image at the given address into a .part file beside the account's portrait, then
 * renames it into place. It then posts this runnable on the default EventBus so subscribers learn
 * the portrait is ready. run() blocks on the network and the disk.
 */
package com.sybenix.video.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import de.greenrobot.event.EventBus;

/**
 * Fetches an account's photo and saves it as the account's portrait; once saved, it posts itself
 * on EventBus.
 */
public class LoadHttpBitmapThread implements Runnable {

    private final String mUrl;
    private final String mAccount;

    public LoadHttpBitmapThread(String url, String account) {
        mUrl = url;
        mAccount = account;
    }

    @Override
    public void run() {
        File portrait = new File(FileUtils.getAccountNamePortrait(mAccount), mAccount + ".jpg");
        File part = new File(portrait.getPath() + ".part");
        // try-with-resources closes both streams before the rename, even when the copy fails.
        try (InputStream in = new URL(mUrl).openStream(); FileOutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed download leaves no partial file and posts nothing.
            part.delete();
            return;
        }
        // The portrait is replaced only after the full copy succeeds, and nothing is posted if the
        // rename fails.
        if (part.renameTo(portrait)) {
            EventBus.getDefault().post(this);
        }
    }
}
