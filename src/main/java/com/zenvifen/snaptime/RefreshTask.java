/*
 * Calls updateShutterMode with the activity's current cameraMode each time it runs.
 */
package com.zenvifen.snaptime;

class RefreshTask implements Runnable
{
  final SnapTime snapTime;

  RefreshTask(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

  public void run()
	{
    snapTime.updateShutterMode(snapTime.cameraMode);
	}
}
