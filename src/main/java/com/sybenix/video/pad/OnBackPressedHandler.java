package com.sybenix.video.pad;

/**
 * Returning false leaves the back key for the caller to handle.
 */
public interface OnBackPressedHandler {
    /**
     * @return true: 本Fragment已处理返回键；false: 本Fragment未处理返回键
     */
    boolean handleOnBackPressed();
}
