package com.velravik.localfile.scan;

import android.content.Context;

import com.velravik.localfile.domain.MediaObj;
import com.velravik.localfile.fragment.MediaFragment;

import java.util.List;
import java.util.Map;

/**
 * Scans the folder of one media type; the result is ready when scan returns.
 */
public interface MediaScanIfr {

    void setFloderPath(Map<MediaFragment.MediaType, String> floderPath);

    void setMediaType(MediaFragment.MediaType mediaType);

    void scan(Context context);

    /** The files grouped by day, newest first; one group per entry of getTimeTags. */
    List<List<MediaObj>> getMedias();

    List<String> getTimeTags();
}
