/*
 * Calls setOverlayVisible with the activity's stampSuppressed and showButtonBackground, read at
 * the moment run executes rather than at construction.
 */
package com.zenvifen.snaptime;

class StampRefreshRunnable implements Runnable {

    final SnapTime snapTime;

    StampRefreshRunnable(final SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void run() {
        snapTime.setOverlayVisible(snapTime.stampSuppressed, snapTime.showButtonBackground);
    }
}
