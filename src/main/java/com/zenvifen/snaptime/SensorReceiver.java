/*
 * Broadcast receiver that ignores the intent's content. It posts refreshTask when either of the
 * first two stamp flags is set, unless stamps are suppressed, the same test PreviewRefreshTask
 * makes.
 */
package com.zenvifen.snaptime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SensorReceiver extends BroadcastReceiver
{
  final SnapTime snapTime;
	
	SensorReceiver(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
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
