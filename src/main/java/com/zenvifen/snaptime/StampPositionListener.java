package com.zenvifen.snaptime;

import android.view.View;

/**
 * Opens the stamp position dialog. In landscape the click is silently ignored.
 */
class StampPositionListener implements View.OnClickListener {

    final SnapTime snapTime;

    StampPositionListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View v) {

        if (snapTime.portrait) {
            try {
                StampPositionDialogFragment2 stampPositionDlg = new StampPositionDialogFragment2(snapTime);
                stampPositionDlg.show(snapTime.getFragmentManager(), "stampposition");
                // The system bars are hidden again after the dialog is shown.
                snapTime.hideSystemUi();
            } catch (NullPointerException e) {
                // If we got this far ... don't crash.
            } catch (RuntimeException e) {
                // If we got this far ... don't crash.
            } catch (Exception e) {
                // Failure goes here
            }
        }
    }
}
