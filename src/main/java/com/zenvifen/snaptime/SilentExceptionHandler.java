package com.zenvifen.snaptime;

class SilentExceptionHandler implements Thread.UncaughtExceptionHandler
{
	final SnapTime snapTime;

	SilentExceptionHandler(SnapTime h)
	{
		snapTime = h;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Do nothing.
	}
}
