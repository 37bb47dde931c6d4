package com.zenvifen.snaptime;

class ReleaseTask implements Runnable
{
  final SnapTime snapTime;

	ReleaseTask(SnapTime h)
	{
    snapTime = h;
	}

	public void run()
	{
    snapTime.showThumbnailForMode(snapTime.cameraMode);
	}
}
