/*
 * Uncaught-exception handler that discards every exception, so a thread using it ends with no log
 * and no crash report.
 */
package com.zenvifen.snaptime;

class SilentExceptionHandler implements Thread.UncaughtExceptionHandler
{
	final SnapTime snapTime;

	SilentExceptionHandler(SnapTime snapTime)
	{
		this.snapTime = snapTime;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Do nothing.
	}
}
