/*
 * Stand-in for the maker's SDK type com.velravik.video.sdk.device.entity.IrregularLayoutInfo: how
 * a DVR or NVR lays its channels out in one picture, a grid of channel numbers (the cells of one
 * channel make one screen; 0 is an empty cell).
 */
package com.velravik.video.sdk.device.entity;

public class IrregularLayoutInfo {

    private final int[][] layout;

    public IrregularLayoutInfo(int[][] layout) {
        this.layout = layout;
    }

    public int getColumnNum() {
        return layout[0].length;
    }

    public int[][] getIrregularLayoutInfo() {
        return layout;
    }
}
