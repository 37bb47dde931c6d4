/*
 * Countdown timer that does nothing on each tick. When the time runs out, it passes the stored
 * camera to the activity's applyCameraSettings.
 */
package com.zenvifen.snaptime;

import android.hardware.Camera;
import android.os.CountDownTimer;

class CameraTimeoutTimer extends CountDownTimer
{
  final SnapTime snapTime;
  private final Camera camera;

  CameraTimeoutTimer(SnapTime snapTime, long millisInFuture, long countDownInterval, Camera camera)
	{
    super(millisInFuture, countDownInterval);
    this.snapTime = snapTime;
    this.camera = camera;
	}

  public void onFinish()
	{
    snapTime.applyCameraSettings(camera);
	}

	@Override
  public void onTick(long millisecondsLeft)
	{
	}
}
