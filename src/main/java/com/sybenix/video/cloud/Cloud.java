package com.sybenix.video.cloud;

/**
 * Notice cloud status have been changed
 */
public class Cloud {
}
