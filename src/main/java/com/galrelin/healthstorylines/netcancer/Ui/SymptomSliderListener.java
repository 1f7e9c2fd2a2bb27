package com.galrelin.healthstorylines.netcancer.Ui;

/**
 * Give this to the manager of the storylines slider to get callbacks
 */
public interface SymptomSliderListener {
    /**
     * value is the seek bar progress after integer division by 10.
     */
    void onSymptomValueSelected(int value);
}
