/*
 * Posts refreshTask when either of the first two stamp flags is set, and does nothing while stamps
 * are suppressed.
 */
package com.zenvifen.snaptime;

class PreviewRefreshTask implements Runnable
{
  final SnapTime snapTime;
	
	PreviewRefreshTask(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

  @Override
	public void run()
	{
		if (snapTime.stampSuppressed)
		{
			return;
		}
    if (snapTime.stampFlags[0])
		{
      snapTime.refreshHandler.post(snapTime.refreshTask);
		}
    else if (snapTime.stampFlags[1])
		{
      snapTime.refreshHandler.post(snapTime.refreshTask);
		}
	}
}
