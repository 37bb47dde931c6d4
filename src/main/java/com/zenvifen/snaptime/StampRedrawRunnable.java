/*
 * Runs refreshRotationLayout with the activity's stampSuppressed and showButtonBackground as they
 * are when run executes, not when posted.
 */
package com.zenvifen.snaptime;

class StampRedrawRunnable implements Runnable {

    final SnapTime snapTime;

    StampRedrawRunnable(final SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void run() {
        snapTime.refreshRotationLayout(snapTime.stampSuppressed, snapTime.showButtonBackground);
    }
}
