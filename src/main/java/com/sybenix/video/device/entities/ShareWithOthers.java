package com.sybenix.video.device.entities;

/**
 * EventBus event: the share lists of {@link com.sybenix.video.VelravikApplication} were refreshed.
 */
public class ShareWithOthers {
}
