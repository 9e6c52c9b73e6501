/*
 * Scans one folder for a media type, sorts its files newest first by modified time and groups them
 * into runs of the same day, with timeTags.get(i) naming the day of medias.get(i). setFloderPath
 * and setMediaType must be called before scan, which rebuilds both lists.
 */
package com.velravik.localfile.scan;

import android.content.Context;

import com.velravik.localfile.domain.MediaObj;
import com.velravik.localfile.fragment.MediaFragment;
import com.velravik.localfile.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Lists the pictures (.png, .jpg) or recordings (.mp4) of a folder by modified time, newest
 * first, in groups of one day.
 */
public class VelravikMediaScan implements MediaScanIfr {

    private Map<MediaFragment.MediaType, String> floderPath;
    private MediaFragment.MediaType mediaType;
    private List<List<MediaObj>> medias = new ArrayList<>();
    private List<String> timeTags = new ArrayList<>();

    @Override
    public void setFloderPath(Map<MediaFragment.MediaType, String> floderPath) {
        this.floderPath = floderPath;
    }

    @Override
    public void setMediaType(MediaFragment.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public void scan(Context context) {
        // New lists are made on each scan, so lists handed out earlier are not changed. When
        // listFiles returns null, for a missing or unreadable folder, both lists stay empty.
        medias = new ArrayList<>();
        timeTags = new ArrayList<>();
        File[] files = new File(floderPath.get(mediaType)).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : files) {
            // The name is lowercased, so .JPG or .MP4 match too; directories are skipped.
            String name = file.getName().toLowerCase();
            boolean wanted = mediaType == MediaFragment.MediaType.MEDIA_TYPE_PIC
                    ? name.endsWith(".png") || name.endsWith(".jpg") : name.endsWith(".mp4");
            if (!file.isFile() || !wanted) {
                continue;
            }
            // Sorting puts files of one day next to each other, so comparing with the last tag is
            // enough: days A, A, B give tags [A, B] and groups of two and one. Day boundaries
            // follow the default time zone.
            String tag = DateUtil.getDateTime(file.lastModified(), "yyyy-MM-dd");
            if (timeTags.isEmpty() || !tag.equals(timeTags.get(timeTags.size() - 1))) {
                timeTags.add(tag);
                medias.add(new ArrayList<MediaObj>());
            }
            medias.get(medias.size() - 1).add(new MediaObj(mediaType, file.getParent(), file.getName()));
        }
    }

    @Override
    public List<List<MediaObj>> getMedias() {
        return medias;
    }

    @Override
    public List<String> getTimeTags() {
        return timeTags;
    }
}
