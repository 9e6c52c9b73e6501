/*
 * A serializable record of one media file whose identity is its directory and name joined with a
 * slash; the media type takes no part in equality.
 */
package com.velravik.localfile.domain;

import com.velravik.localfile.fragment.MediaFragment;

import java.io.Serializable;

/**
 * One local picture or recording; two objects are equal when they name the same file.
 */
public class MediaObj implements Serializable {

    public MediaFragment.MediaType mediaType;
    public String fileDir;
    public String fileName;

    public MediaObj(MediaFragment.MediaType mediaType, String fileDir, String fileName) {
        this.mediaType = mediaType;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaObj)) {
            return false;
        }
        MediaObj other = (MediaObj) o;
        return (fileDir + "/" + fileName).equals(other.fileDir + "/" + other.fileName);
    }

    /**
     * Uses the same joined path as equals, so objects equal by path also hash alike and work as
     * set or map keys.
     */
    @Override
    public int hashCode() {
        return (fileDir + "/" + fileName).hashCode();
    }
}
