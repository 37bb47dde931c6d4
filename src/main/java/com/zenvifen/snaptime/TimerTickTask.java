/*
 * java.util.TimerTask that calls postClockUpdate each time it fires, on the timer's background
 * thread.
 */
package com.zenvifen.snaptime;

import java.util.TimerTask;

class TimerTickTask extends TimerTask
{
  final SnapTime snapTime;
	
	TimerTickTask(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

	public void run()
	{
    snapTime.postClockUpdate();
	}
}
