/*
 * Shows a color wheel in a dialog with no title bar and a transparent window. The caller's
 * listener, mode and starting color are kept on the dialog, which is handed to the wheel view.
 */
package com.zenvifen.snaptime;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

public class ColorPickerDialog extends Dialog {

  int mode = 1;
  boolean trackingCenter;
  boolean highlightCenter;
  float centerX = 200f;
  float centerY = 200f;
  float radius = 62f;

  OnDimensionsChangedListener colorListener;
  private int initialColor;

  /**
   * Only stores its arguments; the view is built in onCreate, when the dialog is first created.
   */
  public ColorPickerDialog(Context context, OnDimensionsChangedListener colorListener,
      int initialColor, int mode) {
    super(context);
    this.colorListener = colorListener;
    this.initialColor = initialColor;
    this.mode = mode;
  }

  /**
   * A result listener wrapping this dialog goes to the wheel. The title and window background are
   * removed so only the wheel is visible.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // listener handed to the color wheel
    final DialogResultListener resultListener = new DialogResultListener(this);
    // remove title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // remove background image
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // set the main content layout of the dialog
    setContentView(new ColorWheelView(this, this.getContext(), resultListener, initialColor));
  }

}
