package com.zenvifen.snaptime;

class RefreshTask implements Runnable
{
  final SnapTime snapTime;

  RefreshTask(SnapTime h)
	{
    snapTime = h;
	}

  public void run()
	{
    snapTime.updateShutterMode(snapTime.cameraMode);
	}
}
