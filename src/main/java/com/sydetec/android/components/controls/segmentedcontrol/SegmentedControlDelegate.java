/*
 * Receives the zero-based index of the segment the user tapped.
 */
package com.sydetec.android.components.controls.segmentedcontrol;

public interface SegmentedControlDelegate {

    public void onSegmentSelected(int index);

}
