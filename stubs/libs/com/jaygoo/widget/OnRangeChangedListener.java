/*
 * Stand-in for com.jaygoo.widget.OnRangeChangedListener of the RangeSeekBar library, which no
 * registry here serves: the callbacks of a RangeSeekBar. This stand-in's bar has one thumb, so
 * min and max are the same value and isLeft is always true.
 */
package com.jaygoo.widget;

public interface OnRangeChangedListener {

    void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
