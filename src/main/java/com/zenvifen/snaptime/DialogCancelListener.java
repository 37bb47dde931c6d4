/*
 * Cancel listener that keeps a reference to the activity but does nothing when a dialog is
 * cancelled.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener
{
  final SnapTime snapTime;
	
	DialogCancelListener(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

  @Override
  public void onCancel(DialogInterface dlg)
  {
  }
}
