/* Stand-in for the maker's SDK type com.velravik.video.comm.entity.ApiType. */
package com.velravik.video.comm.entity;

public enum ApiType {
    VIDEO
}
