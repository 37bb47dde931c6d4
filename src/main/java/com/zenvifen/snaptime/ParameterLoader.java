/*
 * Rebuilds qrCodeBitmap by calling createQrCode with 120, userStampText and qrTransparency; any
 * failure leaves the previous bitmap in place.
 */
package com.zenvifen.snaptime;

class ParameterLoader implements Runnable
{
  final SnapTime snapTime;

	ParameterLoader(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

	public void run()
	{
		try
		{
      snapTime.qrCodeBitmap = snapTime.createQrCode(120, snapTime.userStampText, snapTime.qrTransparency);
		}
    catch (com.google.zxing.WriterException we)
		{
		}
    catch (UnsupportedOperationException uoe)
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
