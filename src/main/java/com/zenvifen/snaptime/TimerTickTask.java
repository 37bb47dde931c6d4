package com.zenvifen.snaptime;

import java.util.TimerTask;

class TimerTickTask extends TimerTask
{
  final SnapTime snapTime;
	
	TimerTickTask(SnapTime h)
	{
    snapTime = h;
	}

	public void run()
	{
    snapTime.postClockUpdate();
	}
}
