/*
 * Uncaught-exception handler whose callback does nothing, so any exception routed to it is dropped
 * silently.
 */
package com.zenvifen.snaptime;

class SilentExceptionHandler3 implements Thread.UncaughtExceptionHandler {

	final MyPhotoStamp activity;
	
	SilentExceptionHandler3(MyPhotoStamp activity) {
		this.activity = activity;
	}
	
	public void uncaughtException(Thread thread, Throwable ex) {
	}
}
