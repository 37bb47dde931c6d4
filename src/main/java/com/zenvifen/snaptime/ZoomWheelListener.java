/*
 * Maps the zoom wheel position to a camera zoom index while the wheel turns, and sets inputLocked
 * for the length of a scroll. Negative positions snap back to zero, so only values from 0 to 1
 * reach the camera.
 */
package com.zenvifen.snaptime;

import com.zenvifen.wheel.widget.OnWheelScrollListener;
import com.zenvifen.wheel.widget.Wheel;

// Learn when the Zoom wheel is in movement.
class ZoomWheelListener implements OnWheelScrollListener {

    final SnapTime snapTime;

    ZoomWheelListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onWheelScrollStart(Wheel wheel, float value, int which) {
        // Unlike the exposure wheel, the lock here depends on the value lying between -1 and 1.
        if (snapTime.camera != null && (value >= -1 && value <= 1)) {
            snapTime.inputLocked = true;
        }
    }

    @Override
    public void onWheelMoved(Wheel wheel, float value, int which) {
        if (snapTime.camera != null && (value >= -1 && value <= 1)) {
            try {
                if (value < 0) {
                    snapTime.zoomWheel.setValue(0, true);      // clamp to no zoom
                    value = 0f;
                }
                snapTime.wheelZoomValue = value;
                int zoom = 0;
                // Example: maxZoom 30 with value 0.5 gives round(15.0) = 15, and value 1 gives 30,
                // which the cap keeps within maxZoom.
                int z = Math.round(snapTime.maxZoom * value);
                zoom = z > snapTime.maxZoom ? snapTime.maxZoom : z;
                snapTime.zoomLevel = zoom;
                if (snapTime.zoomLevel <= snapTime.maxZoom) {
                    snapTime.setZoom(snapTime.camera, snapTime.zoomLevel);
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
