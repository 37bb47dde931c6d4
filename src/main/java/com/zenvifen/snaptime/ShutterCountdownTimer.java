/*
 * Self-timer started by CaptureStateUpdater. Each tick shows and decrements captureCount and, in
 * sound mode 0, plays a per-second or final shutter sound. With the flash timer on, each tick also
 * toggles the torch. onFinish blinks the torch, applies the flash and GPS settings and starts the
 * capture through autofocus, the same sequence CaptureStateUpdater uses for an immediate shot.
 */
package com.zenvifen.snaptime;

import android.media.MediaPlayer;
import android.os.CountDownTimer;

class ShutterCountdownTimer extends CountDownTimer
{
	final CaptureStateUpdater owner;
	
  ShutterCountdownTimer(CaptureStateUpdater owner, long millisInFuture, long countDownInterval)
	{
    super(millisInFuture, countDownInterval);
    this.owner = owner;
	}

  public void onFinish()
	{
    // Five toggles with 200 ms sleeps between them blink the torch. setFlashOff and one more 200
    // ms pause then leave it off before focusing.
    if (owner.snapTime.hasFlash && owner.snapTime.flashTimerOn)
		{
      // Turn the flash(Torch) on.
    	for (int i = 0; i < 5; i++)
      {
        owner.snapTime.toggleTorch(owner.snapTime.camera);
        owner.snapTime.sleepMillis(200L);
      }
      owner.snapTime.setFlashOff(owner.snapTime.camera);
      owner.snapTime.sleepMillis(200L);
		}      			
    if (owner.snapTime.hasFlash)
      owner.snapTime.applyFlashMode(owner.snapTime.camera, true);
    if (owner.snapTime.locationEnabled)
      owner.snapTime.setGpsData(owner.snapTime.camera);
    owner.snapTime.scheduleExposureCycle(owner.snapTime.camera, 3000L);
    // On the back camera, a touch shot or a focusMode above 0 uses focusedCaptureCallback;
    // otherwise immediateCaptureCallback is used.
    if (owner.snapTime.backCamera)
    {
      if (owner.snapTime.touchShotPending || owner.snapTime.focusMode > 0)
			{
        if (owner.snapTime.enableAutoFocus(owner.snapTime.camera))
				{
          owner.snapTime.pictureRequested = false;
          owner.snapTime.camera.cancelAutoFocus();
          owner.snapTime.camera.autoFocus(owner.snapTime.focusedCaptureCallback);
				}
			}
      else
			{
        if (owner.snapTime.enableContinuousFocus(owner.snapTime.camera))
				{
          owner.snapTime.pictureRequested = false;
          owner.snapTime.camera.cancelAutoFocus();
          owner.snapTime.camera.autoFocus(owner.snapTime.immediateCaptureCallback);
				}
			}
    }
    else
		{
      owner.snapTime.pictureRequested = false;
      owner.snapTime.camera.cancelAutoFocus();
      owner.snapTime.camera.autoFocus(owner.snapTime.immediateCaptureCallback);
		}
	}

	@Override
  public void onTick(long millisecondsLeft)
	{
		if (owner.snapTime.captureCount > 0)
		{
      // The post-decrement shows the current count and then lowers it. Starting from 3, the ticks
      // show 3, 2, 1, and any later tick leaves the label unchanged.
      owner.snapTime.timerCountText.setText(String.valueOf(owner.snapTime.captureCount--));
      owner.snapTime.timerCountText.startAnimation(owner.snapTime.timerAnimation);
		}
		switch (owner.snapTime.shutterSoundMode)
		{
			case 0:
	      try
	      {
          // The previous player is stopped and released before a new one is created, so only one
          // player is held at a time.
          if (owner.snapTime.shutterSoundPlayer != null)
					{
            owner.snapTime.shutterSoundPlayer.stop();
            owner.snapTime.shutterSoundPlayer.release();
					}
          // captureCount is read after the decrement, so the tick that shows 1 already sees 0 and
          // plays shutter_before; earlier ticks play shutter_sec.
          if (owner.snapTime.captureCount > 0)
					{
            owner.snapTime.shutterSoundPlayer = MediaPlayer.create(owner.snapTime.getBaseContext(), R.raw.shutter_sec);
					}
					else
					{
            owner.snapTime.shutterSoundPlayer = MediaPlayer.create(owner.snapTime.getBaseContext(), R.raw.shutter_before);
					}
          // MediaPlayer.create returns null on failure, so start is guarded.
          if (owner.snapTime.shutterSoundPlayer != null)
					{
            owner.snapTime.shutterSoundPlayer.start();
					}
	      }
        catch (UnsupportedOperationException uoe)
	      {
	      }
        catch (IllegalStateException ise)
	      {
	      }
        catch (RuntimeException re)
	      {
	      }
        catch (Exception e)
	      {
	      }
    		break;
		}
    // Toggling on every counted tick makes the torch alternate each second.
    if (owner.snapTime.hasFlash && owner.snapTime.flashTimerOn)
		{
      if (owner.snapTime.captureCount > 0)
			{
        // "owner.snapTime.captureCount > 0" is prevent light on when shutter action.
        owner.snapTime.toggleTorch(owner.snapTime.camera);
			}
		}
	}
}
