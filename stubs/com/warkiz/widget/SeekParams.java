// Stand-in for the IndicatorSeekBar library (com.warkiz.widget), which no registry serves: what
// onSeeking is told.
package com.warkiz.widget;

public class SeekParams {
    public final int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
