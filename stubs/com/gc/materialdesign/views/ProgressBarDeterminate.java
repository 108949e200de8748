/*
 * Stand-in for the MaterialDesign library's ProgressBarDeterminate, which no package registry
 * serves: a plain horizontal ProgressBar, whose own setMax and setProgress do the work the task
 * rows ask of it.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarDeterminate extends ProgressBar {

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
