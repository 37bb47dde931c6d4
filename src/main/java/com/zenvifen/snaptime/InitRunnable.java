/*
 * Switches the camera and ignores any exception, then always posts modeIconTask to the UI thread
 * so the icons refresh even after a failure.
 */
package com.zenvifen.snaptime;

class InitRunnable implements Runnable
{
  final SnapTime snapTime;

	InitRunnable(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

	public void run()
	{
	  try
	  {
	    snapTime.switchCamera();
	  }
    catch (RuntimeException re)
	  {
	  }
	  catch (Exception e)
	  {
	  }
		snapTime.runOnUiThread(snapTime.modeIconTask);
	}
}
