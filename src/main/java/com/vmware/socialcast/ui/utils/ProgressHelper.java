/*
 * Moves a ProgressBar to a new value. When the value goes up, it animates over 500 ms; when it
 * goes down or stays the same, it jumps straight there. The animation's applyTransformation sets
 * the bar's progress on each frame.
 */
package com.vmware.socialcast.ui.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressHelper {

    public void setProgressAnimated(ProgressBar progressBar, int progress) {

        if (progressBar.getProgress() < progress) {
            ProgressAnimation animation = new ProgressAnimation(progressBar, progressBar.getProgress(), progress);
            animation.setDuration(500);

            progressBar.startAnimation(animation);
        }

        // The target is set right away, so the bar keeps it even if the animation never runs;
        // while the animation runs, each frame overwrites it.
        progressBar.setProgress(progress);
    }

    private static class ProgressAnimation extends Animation {
        private ProgressBar progressBar;

        private float from;
        private float to;

        public ProgressAnimation(ProgressBar progressBar, float from, float to) {
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Interpolates linearly, then truncates to an int: from 20 to 80 at interpolatedTime
            // 0.5 gives 50.
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
        }
    }

}
