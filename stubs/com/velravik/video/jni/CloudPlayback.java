/* Stand-in for the maker's native cloud playback (com.velravik.video.jni.CloudPlayback): its error callback. */
package com.velravik.video.jni;

public class CloudPlayback {

    public interface ErrorListener {
        void onError(CloudPlayback cloud);
    }
}
