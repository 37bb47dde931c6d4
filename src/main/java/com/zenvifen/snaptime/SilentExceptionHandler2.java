/*
 * When set as a thread's handler, any uncaught throwable is dropped without logging; the thread
 * still ends.
 */
package com.zenvifen.snaptime;

// Swallows uncaught exceptions.
class SilentExceptionHandler2 implements Thread.UncaughtExceptionHandler
{
	final UserSettingActivity activity;

	SilentExceptionHandler2(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) { }
}
