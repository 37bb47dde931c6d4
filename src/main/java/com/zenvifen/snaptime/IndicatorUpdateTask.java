/*
 * Runnable that redraws the guide overlay from the activity's current cameraGuide value.
 */
package com.zenvifen.snaptime;

class IndicatorUpdateTask implements Runnable
{
  final SnapTime snapTime;
	
	IndicatorUpdateTask(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

	public void run()
	{
    snapTime.drawGuideOverlay(snapTime.cameraGuide);
	}
}
