/*
 * Maps the exposure wheel position to a camera exposure compensation index while the wheel turns,
 * and sets inputLocked for the length of a scroll. Negative positions scale minExposureComp and
 * positive ones scale maxExposureComp, so -1 and 1 reach the two ends.
 */
package com.zenvifen.snaptime;

import com.zenvifen.wheel.widget.OnWheelScrollListener;
import com.zenvifen.wheel.widget.Wheel;

// Learn when the Exposure wheel is in movement.
class ExposureWheelListener implements OnWheelScrollListener {

    final SnapTime snapTime;

    ExposureWheelListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onWheelScrollStart(Wheel wheel, float value, int which) {
        if (snapTime.camera != null && snapTime.exposureLockSupported) {
            // The lock is set only when exposure lock is supported, but the end of a scroll always
            // clears it.
            snapTime.inputLocked = true;
        }
    }

    @Override
    public void onWheelMoved(Wheel wheel, float value, int which) {
        if (snapTime.camera != null && snapTime.exposureLockSupported && (value >= -1 && value <= 1)) {
            try {
                int exposure = 0;
                if (value < 0) {
                    // Stepping down.
                    exposure = Math.round(snapTime.minExposureComp * -1.f * value);
                } else if (value > 0) {
                    // Stepping up.
                    exposure = Math.round(snapTime.maxExposureComp * value);
                }
                // Example: value -0.5 with minExposureComp -12 gives round(12 * -0.5) = -6, and
                // value 0 keeps exposure at 0. The range check skips any result outside the
                // camera's limits.
                if (exposure >= snapTime.minExposureComp && exposure <= snapTime.maxExposureComp) {
                    snapTime.exposureLevel = exposure;
                    snapTime.setExposureCompensation(snapTime.camera, snapTime.exposureLevel);
                }

            } catch (RuntimeException e) {
                // If we got this far ... don't crash.
            } catch (Exception e) {
                // Camera failure goes here.
            }
        }
    }

    @Override
    public void onWheelScrollEnd(Wheel wheel, float value, int which) {
        snapTime.inputLocked = false;
    }
}
