/*
 * On a long press, reads the app-private file snaptime_log.txt line by line into one message and
 * shows it in a dialog. It then deletes the file, so each entry is shown only once. Without the
 * file, a toast with the about text appears instead. Any exception is swallowed, and the finally
 * block closes the stream again.
 */
package com.zenvifen.snaptime;

import android.app.AlertDialog;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class ErrorLogLongClickListener implements View.OnLongClickListener {

    final SnapTime snapTime;

    ErrorLogLongClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public boolean onLongClick(View v) {

        FileInputStream logStream = null;
        // getFileStreamPath resolves the name in the app's private files directory, which is the
        // same place deleteFile removes it from.
        File logFile = snapTime.getFileStreamPath("snaptime_log.txt");
        if (logFile != null && logFile.exists()) {
            try {
                logStream = new FileInputStream(logFile);
                StringBuilder sb = new StringBuilder();
                String str;
                sb.append("[Previous exceptions]").append("\n");
                BufferedReader reader = new BufferedReader(new InputStreamReader(logStream));
                while ((str = reader.readLine()) != null) {
                    sb.append(str).append("\n");
                }
                // Closing the reader also closes logStream, so the later close calls have no
                // further effect.
                reader.close();

                logStream.close();

                AlertDialog.Builder builder = new AlertDialog.Builder(snapTime);
                builder.setTitle("Error Log").setMessage(sb.toString()).setCancelable(false)
                        .setPositiveButton("OK", new ErrorLogDialogClickListener(this));

                builder.create().show();

                // Clear the log
                snapTime.deleteFile("snaptime_log.txt");
            } catch (RuntimeException e) {
                // If we got this far ... don't crash.
            } catch (IOException e) {
                // If we got this far ... don't crash.
            } catch (Exception e) {
                // Something bad happened ... don't crash.
            } finally {
                try {
                    if (logStream != null) {
                        logStream.close();
                    }
                } catch (IOException e) {
                    // If we got this far ...
                }
            }
        } else {
            snapTime.showToast(snapTime.getString(R.string.pref_about));
        }
        // Returns true in every branch, so the long press is always consumed.
        return true;
    }
}
