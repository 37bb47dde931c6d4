/*
 * Handles one shutter press using the activity's shared state. It first swaps the touch ring and
 * the focus ring and stops any shutter sound that is playing. It then either starts a self-timer
 * countdown or cancels one that is running and captures at once through an autofocus callback. The
 * busy flag marks a running countdown, so a second press during a countdown shoots immediately
 * instead of starting another one.
 */
package com.zenvifen.snaptime;

import android.view.View;

class CaptureStateUpdater implements Runnable
{
  final SnapTime snapTime;

	CaptureStateUpdater(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

	public void run()
	{
      // A pending touch shot shows the light-grey ring at the stored touch offset in place of the
      // normal focus ring.
      if (snapTime.touchShotPending)
			{
        snapTime.focusRingView.setVisibility(View.INVISIBLE);
        snapTime.touchRingView.setVisibility(View.VISIBLE);
        snapTime.touchRingView.setX(snapTime.touchOffsetX);
        snapTime.touchRingView.setY(snapTime.touchOffsetY);
        snapTime.touchRingView.setColorFilter(0xFFEEEEEE);
			}
			else
			{
        snapTime.touchRingView.setVisibility(View.INVISIBLE);
				// A cameraGuide value of 0 or 1 shows the focus ring; a value of 2 or higher hides
				// it.
				if (snapTime.cameraGuide < 2)
          snapTime.focusRingView.setVisibility(View.VISIBLE);
 				else
          snapTime.focusRingView.setVisibility(View.INVISIBLE);
			}
      if (snapTime.shutterSoundPlayer != null)
			{
        // Only sound mode 0 uses the player, so only then is the current sound stopped; any
        // failure from stop is ignored.
        if (snapTime.shutterSoundMode == 0)
				{
  	    	try
        	{
            snapTime.shutterSoundPlayer.stop();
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
        }
			}
			if (snapTime.timerSeconds >= 1 && !snapTime.busy)
			{
        snapTime.timerCountText.setVisibility(View.VISIBLE);
				try
				{
					snapTime.flashTorchOn = false;
          snapTime.captureCount = snapTime.timerSeconds;
          // Example: timerSeconds 3 builds a 4000 ms timer that ticks every 1000 ms, with
          // captureCount starting at 3, so the label counts 3, 2, 1 before onFinish starts the
          // capture.
          snapTime.captureTimer = new ShutterCountdownTimer(this, 1000L * (snapTime.timerSeconds + 1), 1000L);
          snapTime.captureTimer.start();
          snapTime.busy = true;
				}
				catch (RuntimeException re)
				{
				}
				catch (OutOfMemoryError oom)
				{
				}
				catch (Exception ex)
				{
          // This failure path puts back the camera settings and the count label and clears busy,
          // so the next press starts fresh.
          snapTime.applyCameraSettings(snapTime.camera);
          snapTime.timerCountText.clearAnimation();
          if (snapTime.timerSeconds < 1)
					{
            snapTime.timerCountText.setVisibility(View.INVISIBLE);
					}
					else
					{
            snapTime.timerCountText.setText(String.valueOf(snapTime.timerSeconds));
					}						
          snapTime.busy = false;
          if (snapTime.captureTimer != null)
					{
            snapTime.captureTimer.cancel();
					}
				}
			}
			else
			{
        // This branch runs when there is no timer or a countdown is already running; pressing
        // during a countdown cancels it and falls through to an immediate capture.
        if (snapTime.busy)
				{
          if (snapTime.captureTimer != null)
					{
            snapTime.captureTimer.cancel();
					}
          snapTime.timerCountText.clearAnimation();
          snapTime.busy = false;
				}
				try
				{	
          // Flash and GPS data are set before the focus call that leads to the picture, the same
          // order ShutterCountdownTimer.onFinish uses.
          if (snapTime.hasFlash)
            snapTime.applyFlashMode(snapTime.camera, true);
          if (snapTime.locationEnabled)
            snapTime.setGpsData(snapTime.camera);
          snapTime.scheduleExposureCycle(snapTime.camera, 3000L);
          if (snapTime.backCamera)
          {
            // On the back camera, a touch shot or a focusMode above 0 captures after autofocus
            // through focusedCaptureCallback; otherwise continuous focus is used with
            // immediateCaptureCallback. If the enable call returns false, no capture is started.
            if (snapTime.touchShotPending || snapTime.focusMode > 0)
  					{
              if (snapTime.enableAutoFocus(snapTime.camera))
    					{
                // pictureRequested is cleared and any focus in progress is cancelled before each
                // new autoFocus request.
                snapTime.pictureRequested = false;
                snapTime.camera.cancelAutoFocus();
                snapTime.camera.autoFocus(snapTime.focusedCaptureCallback);
    					}
  					}
            else
  					{
              if (snapTime.enableContinuousFocus(snapTime.camera))
    					{
                snapTime.pictureRequested = false;
                snapTime.camera.cancelAutoFocus();
                snapTime.camera.autoFocus(snapTime.immediateCaptureCallback);
    					}
  					}
          }
          else
					{
            // The front camera always takes the immediate path and sets no focus mode.
            snapTime.pictureRequested = false;
            snapTime.camera.cancelAutoFocus();
            snapTime.camera.autoFocus(snapTime.immediateCaptureCallback);
					}
				}
				catch (Exception ex)
		  	{
           // Any failure while starting the capture puts the camera settings back.
           snapTime.applyCameraSettings(snapTime.camera);
		  	}
			}
	}
}
