/*
 * Shows the thumbnail for the activity's current cameraMode each time it runs.
 */
package com.zenvifen.snaptime;

class ReleaseTask implements Runnable
{
  final SnapTime snapTime;

	ReleaseTask(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

	public void run()
	{
    snapTime.showThumbnailForMode(snapTime.cameraMode);
	}
}
