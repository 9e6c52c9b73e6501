/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.entity.SystemMsg. */
package com.velravik.video.sdk.platform.entity;

public class SystemMsg {
}
