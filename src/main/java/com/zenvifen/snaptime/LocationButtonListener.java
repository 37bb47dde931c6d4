/*
 * Checks location permission, the location service, a pending address lookup and network access,
 * in that order. It shows a toast and stops at the first check that fails. Only after all of them
 * pass, and only in portrait, does it show the address format dialog fragment. In landscape with
 * every check passed, the tap does nothing.
 */
package com.zenvifen.snaptime;

import android.view.View;

// Opens the address format dialog once a location is available.
class LocationButtonListener implements View.OnClickListener {

    final SnapTime snapTime;

    LocationButtonListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View v) {

        if (snapTime.locationPermissionDenied) {
            snapTime.showToast(snapTime.getString(R.string.location_permission_error));
            return;
        }
        if (snapTime.locationServiceOff) {
            snapTime.showToast(snapTime.getString(R.string.location_set_error));
            return;
        }
        // With stampFlags[2] on, an address shorter than two characters counts as not yet found.
        if (snapTime.stampFlags[2] && snapTime.addressText.length() < 2) {
            snapTime.showToast(snapTime.getString(R.string.photolocation_search));
            return;
        }
        if (snapTime.isNetworkConnected()) {
            if (snapTime.portrait) {
                try {
                    AddressFormatDialogFragment addressFormatDlg = new AddressFormatDialogFragment(snapTime);
                    addressFormatDlg.show(snapTime.getFragmentManager(), "locationformat");
                    // Exceptions from building or showing the fragment are swallowed. hideSystemUi
                    // is then skipped and the screen stays as it was.
                    snapTime.hideSystemUi();
                } catch (NullPointerException e) {
                    // If we got this far ... don't crash.
                } catch (RuntimeException e) {
                    // If we got this far ... don't crash.
                } catch (Exception e) {
                    // Failure goes here
                }
            }
        } else {
            snapTime.showToast(snapTime.getString(R.string.netchktitle));
        }
    }
}
