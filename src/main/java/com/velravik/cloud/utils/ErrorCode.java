package com.velravik.cloud.utils;

/** The cloud module's error texts: the same tables as the app's (error_code/*.md in the assets). */
public class ErrorCode extends com.sybenix.video.util.ErrorCode {
}
