/*
 * Turns raw sensor degrees into one of four 90-degree steps. When the step differs from the
 * activity's orientationDegrees, it stores the step, sets portrait and posts the rotation, overlay
 * and refresh tasks.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener
{
  final SnapTime snapTime;
  private int lastOrientation = 0;
	
	OrientationListener(SnapTime snapTime, Context context, int rate)
	{
		super(context, rate);
    this.snapTime = snapTime;
	}
	
	@Override
	public void onOrientationChanged(int degrees)
	{
    // Flat or unknown readings are ignored, so the last step is kept.
    if (degrees < 0 || degrees == OrientationEventListener.ORIENTATION_UNKNOWN)
		{
			return;
		}
		// Device orientation recognition processing.
    if ((degrees >= 315 || degrees < 45) && lastOrientation != 0)
		{
      lastOrientation = 0;
		}
    else if (degrees >= 45 && degrees < 135 && lastOrientation != 270)
		{
      lastOrientation = 270;
		}
    else if (degrees >= 135 && degrees < 225 && lastOrientation != 180)
		{
      lastOrientation = 180;
		}
    else if (degrees >= 225 && degrees < 315 && lastOrientation != 90)
		{
      lastOrientation = 90;
		}
		// Perform processing accompanying the change when the direction of the device changes.
    if (lastOrientation != snapTime.orientationDegrees)
		{
			// Save information about the current direction and execute processing accompanying the change.
      snapTime.orientationDegrees = lastOrientation;
      // Only 0 and 180 count as portrait.
      if (snapTime.orientationDegrees == 0 || snapTime.orientationDegrees == 180)
			{
				// Up or down
        snapTime.portrait = true;
			}
			else
			{
				// right or left
        snapTime.portrait = false;
			}
			// Perform each screen update.
      snapTime.rotationHandler.post(snapTime.rotationTask);
      snapTime.overlayHandler.post(snapTime.overlayTask);
      snapTime.refreshHandler.post(snapTime.refreshTask);
		}
	}
}
