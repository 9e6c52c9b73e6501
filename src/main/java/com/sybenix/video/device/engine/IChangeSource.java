package com.sybenix.video.device.engine;

/**
 * A screen whose player windows can be given another source: a channel, or a device in a list.
 */
public interface IChangeSource {

    void changeSource(Object selectScreenNoOrBit, int channelOrPosition);
}
