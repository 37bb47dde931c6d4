/*
 * Each tap clears the help text, flips stampSuppressed, and posts the overlay and refresh tasks so
 * the drawn stamps and controls follow the new state.
 */
package com.zenvifen.snaptime;

import android.view.View;

// Toggles stamp suppression and refreshes the preview controls.
class FlipToggleListener implements View.OnClickListener {

    final SnapTime snapTime;

    FlipToggleListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View flipView) {
        snapTime.clearHelpText();
        snapTime.stampSuppressed = !snapTime.stampSuppressed;
        snapTime.overlayHandler.post(snapTime.overlayTask);
        snapTime.refreshHandler.post(snapTime.refreshTask);
    }
}
