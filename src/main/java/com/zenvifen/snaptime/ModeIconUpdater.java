/*
 * Closes dialog 623, sets the focus and flash button images from the current modes, then posts
 * refreshTask. On the back camera, focusMode 0 to 2 maps to the continuous, auto and HDR images,
 * and flashMode 0 to 3 maps to off, on, auto and torch. Any other value leaves that image
 * unchanged. The front camera always shows continuous and flash off.
 */
package com.zenvifen.snaptime;

class ModeIconUpdater implements Runnable
{
  final SnapTime snapTime;

	ModeIconUpdater(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

	public void run()
	{
    snapTime.dismissDialog(623);
    if (snapTime.backCamera)
    {
      switch (snapTime.focusMode)
			{
        case 0:
          snapTime.focusModeButton.setBackgroundResource(R.drawable.continuous_mode);
    			break;
        case 1:
          snapTime.focusModeButton.setBackgroundResource(R.drawable.auto_mode);
    			break;
        case 2:
          snapTime.focusModeButton.setBackgroundResource(R.drawable.hdr_mode);
    			break;
			}
      switch (snapTime.flashMode)
			{
        case 0:
          snapTime.flashButton.setBackgroundResource(R.drawable.flash_off);
        	break;
        case 1:
          snapTime.flashButton.setBackgroundResource(R.drawable.flash_on);
        	break;
        case 2:
          snapTime.flashButton.setBackgroundResource(R.drawable.flash_auto);
        	break;
        case 3:
          snapTime.flashButton.setBackgroundResource(R.drawable.flash_torch);
        	break;
			}
    }
    else
    {
      snapTime.focusModeButton.setBackgroundResource(R.drawable.continuous_mode);
      snapTime.flashButton.setBackgroundResource(R.drawable.flash_off);
    }
    // Posted rather than run directly, so the shutter mode update runs after this runnable
    // returns.
    snapTime.refreshHandler.post(snapTime.refreshTask);
	}
}
