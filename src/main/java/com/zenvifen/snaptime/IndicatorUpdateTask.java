package com.zenvifen.snaptime;

class IndicatorUpdateTask implements Runnable
{
  final SnapTime snapTime;
	
	IndicatorUpdateTask(SnapTime h)
	{
    snapTime = h;
	}

	public void run()
	{
    snapTime.drawGuideOverlay(snapTime.cameraGuide);
	}
}
