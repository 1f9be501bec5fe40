/*
 * Supplies the segment count and a title for each zero-based index.
 */
package com.sydetec.android.components.controls.segmentedcontrol;

public interface SegmentedControlDataSource {

    public String getSegmentTitle(int index);
    public int getSegmentCount();
}
