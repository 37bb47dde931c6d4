/*
 * A full-screen activity that opens the gallery picker as soon as it is created. It then draws up
 * to three text lines (date, address, memo) over a copy of the picked photo and shows the result
 * in a zoomable view. Stamp position (1 to 7), color and font come from the user-option
 * preferences in onCreate. onResume reads them again and attaches the toolbar listeners. Dialog
 * listeners change fields such as addressLine or stampPosition and then call drawStamp, which
 * reloads the photo from photoPath on each call. The unsaved flag makes Back ask for confirmation.
 */
package com.zenvifen.snaptime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class MyPhotoStamp extends Activity {

  /* Layout parameters */

  ImageView stampColorView;
  private ImageView timestampView;
  private ImageView userStampView;
  private ImageView addressStampView;
  private ImageView saveView;
  private ImageView openView;
  private ImageView photoView;
  private Button exitButton;
  private Button positionButton;

  /* Photo image view handler */

  PhotoViewAttacher photoViewer;

  /* Request */

  static final int REQUEST_PICK_PHOTO = 2121;

  /* Settings */

  final private int jpegQuality = 95;
  final private int maxWidth = 60;
  final private int maxHeight = 60;
  /**
   * Font choice read from preferences. 1 is the default typeface and 2 to 10 select asset fonts.
   */
  private int stampFontIndex = 1;
  Typeface stampFont;

  /* Stamp control */

  String photoPath = ""; // picked photo file path

  String titleText = "";

  /**
   * The photo with the stamp drawn on it, currently shown in photoView. It is recycled before each
   * redraw and in onDestroy.
   */
  Bitmap stampedBitmap = null;

  /* EXIF */

  int exifRotation = 0;

  /* Photo stamping elements */

  String dateLine = "";
  String memoLine = "";
  String addressLine = "";
  int stampColor = Color.WHITE; // user-picked stamping color
  final private int defaultColor = 0xFFFFFFFF; // default stamping color
  /**
   * Set when the picked file has an EXIF date-time. Only then does loadBitmap apply the EXIF
   * rotation.
   */
  boolean hasExifDate = false;

  /* Control state and mode */

  boolean pickingAgain = false;
  /**
   * Set by stamp edits and cleared when a new photo is picked. While it is true, Back asks before
   * leaving.
   */
  boolean unsaved = false;
  /**
   * Stamp placement from 1 to 7. Positions 1–3 are at the top, 4 is the middle and 5–7 are at the
   * bottom. Horizontally, 1, 4 and 5 are centered, 2 and 6 are right-aligned, and 3 and 7 are
   * left-aligned. The default, 6, is bottom right.
   */
  int stampPosition = 6;
  ExifAndFormatUtils stampHelper = new ExifAndFormatUtils();

  /**
   * Returns the pixel height of the text's tight bounding box, so the result depends on the glyphs
   * measured. Empty text returns 0 without measuring.
   */
  static float textHeight(Paint paint, String text) {
    float pixelHeight;
    if (text.length() < 1)
      pixelHeight = 0;
    else {
      Rect textBounds = new Rect();
      paint.getTextBounds(text, 0, text.length(), textBounds);
      pixelHeight = textBounds.height();
    }
    return pixelHeight;
  }

  /**
   * Empty text, or text that already fits requiredWidth, comes back unchanged. Otherwise the first
   * prefix whose width reaches requiredWidth minus the width of "..." marks the cut. The
   * characters before that prefix's last character are kept and "..." is appended. Example: if the
   * 5-character prefix is the first to reach the limit, the result is the first 4 characters plus
   * "...".
   */
  static String ellipsize(Paint paint, float requiredWidth, String text) {
    if (text.length() == 0 || paint.measureText(text) <= requiredWidth)
      return text;
    for (int ix = 0; ix < text.length(); ix++) {
      if (paint.measureText(text.substring(0, ix + 1), 0,
          text.substring(0, ix + 1).length()) >= requiredWidth
          - paint.measureText("...")) {
        text = text.substring(0, ix) + "...";
        break;
      }
    }
    return text;
  }

  /**
   * Rebuilds the stamped image from scratch. It reloads the photo from photoPath and copies it
   * into a new bitmap. Each non-empty line is drawn with sizes scaled to the photo, and the result
   * is set on photoView.
   */
  final void drawStamp() {

    // Frees the previous result first, so the old stamp and the new photo are not both held in
    // memory. The view lets go of it first, since a failed reload leaves nothing new to show.
    if (stampedBitmap != null) {
      photoView.setImageDrawable(null);
      stampedBitmap.recycle();
      stampedBitmap = null;
    }

    // Out of memory shows a toast. Any other exception ends the draw silently, which can leave the
    // view empty because the previous image was already released.
    try {

      Bitmap photo = loadBitmap(photoPath);

      if (photo != null) {
        // A fresh ARGB_8888 bitmap is needed because a Canvas can only draw into a mutable bitmap,
        // and decoded bitmaps are normally immutable.
        stampedBitmap = Bitmap.createBitmap(photo.getWidth(),
            photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mutableCanvas = new Canvas(stampedBitmap);
        if (mutableCanvas != null) {
          mutableCanvas.drawBitmap(photo, 0, 0, null); // background

          Paint myTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
          myTextPaint.setStyle(Paint.Style.FILL);
          myTextPaint.setTypeface(stampFont);

          // text size scales with the shorter side of the photo
          float shortSide = stampedBitmap.getWidth() < stampedBitmap
              .getHeight() ? stampedBitmap.getWidth() : stampedBitmap
              .getHeight();
          // Example with a 1080×1920 photo: ratio = 1080 / 374.4 ≈ 2.885. That gives a text size
          // of about 46.2 px, leading of about 7.2 px, a spacer of about 10.8 px and a margin of
          // about 21.6 px.
          float sizeRatio = shortSide / 374.4f;
          float stampTextSize = sizeRatio * 16f;
          myTextPaint.setTextSize(stampTextSize);
          myTextPaint.setColor(stampColor);
          float leadingPixel = sizeRatio * 2.5f;
          float spacerPixel = leadingPixel * 1.5f;
          float lineHeight;
          String sampleText;
          // sample text used to measure the line height
          switch (getLanguageIndex()) {
          case 1:
          case 2:
          case 3:
            // For Japanese, Korean and Chinese locales, Korean characters are added to the sample
            // so the measured height also covers those glyphs.
            sampleText = "SnapTime18PpJj@%!스냅타임";
            break;
          case 0:
          default:
            sampleText = "SnapTime18PpJj@%!";
            break;
          }
          // One height from the sample is used for every line, so lines step evenly whatever their
          // own glyphs are.
          lineHeight = textHeight(myTextPaint, sampleText);
          float posY = 0;
          float margin = leadingPixel * 3.0f;
          float posX;
          // Fixed slots: 0 is the date, 1 the address, 2 the memo. Empty slots stay "" and are
          // skipped when drawing.
          String[] stampLines = { "", "", "" };
          int numberOfStamp = 0; // active line count
          // The date needs at least two characters to be stamped; address and memo need only one.
          if (dateLine.length() > 1) {
            // Each line is cut to the photo width minus one margin.
            stampLines[0] = ellipsize(myTextPaint, stampedBitmap.getWidth() - margin,
                dateLine);
            numberOfStamp++;
          }
          if (addressLine.length() > 0) {
            stampLines[1] = ellipsize(myTextPaint, stampedBitmap.getWidth() - margin,
                addressLine);
            numberOfStamp++;
          }
          if (memoLine.length() > 0) {
            stampLines[2] = ellipsize(myTextPaint, stampedBitmap.getWidth() - margin,
                memoLine);
            numberOfStamp++;
          }

          // posY is the baseline of the first drawn line. Each later line sits posCnt ×
          // (lineHeight + leadingPixel) lower. Top positions put the first baseline one line
          // height plus the spacer below the top edge.
          if (stampPosition == 1 || stampPosition == 2 || stampPosition == 3) {
            posY = lineHeight + spacerPixel;
          } else if (stampPosition == 4) {
            // The baseline is the bottom of the text, so each case centres the block on the
            // midline. With one line, the baseline is at H/2 + lineHeight/2. With three lines, the
            // middle line's baseline lands on that same value.
            posY = stampedBitmap.getHeight() / 2f;
            switch (numberOfStamp) {
            case 3:
              posY = posY - lineHeight / 2f - leadingPixel;
              break;
            case 2:
              posY = posY - leadingPixel / 2f;
              break;
            case 1:
              posY = posY + lineHeight / 2f;
              break;
            default:
              break;
            }
          } else if (stampPosition == 5 || stampPosition == 6
              || stampPosition == 7) {
            // Bottom position: the last baseline sits one margin above the bottom edge. The first
            // baseline is raised one line step for each extra line, for example by 2 ×
            // (lineHeight + leadingPixel) for three lines.
            posY = stampedBitmap.getHeight() - margin;
            switch (numberOfStamp) {
            case 3:
              posY = posY - (lineHeight + leadingPixel) * 2;
              break;
            case 2:
              posY = posY - lineHeight - leadingPixel;
              break;
            case 1:
              break;
            default:
              break;
            }
          }
          // Counts drawn lines rather than slot indices, so a skipped slot leaves no gap between
          // the lines present.
          int posCnt = 0; // stamp line position counter
          for (int i = 0; i < stampLines.length; i++) {
            if (stampLines[i].length() > 0) {
              float strWidth = myTextPaint.measureText(stampLines[i]);

              switch (stampPosition) {
              case 1:
              case 4:
              case 5:
                // The paint is new on each draw and left-aligned by default here, so x is the left
                // edge computed from the measured width. It is clamped to 0 when the line is wider
                // than the photo.
                posX = (stampedBitmap.getWidth() - strWidth) / 2f;
                if (posX < 0)
                  posX = 0;
                break;
              case 2:
              case 6:
                // With right alignment, posX is where the text ends, one margin in from the right
                // edge.
                myTextPaint.setTextAlign(Paint.Align.RIGHT);
                posX = stampedBitmap.getWidth() - margin;
                break;
              case 3:
              case 7:
                myTextPaint.setTextAlign(Paint.Align.LEFT);
                posX = margin;
                break;
              default:
                // Positions outside 1–7 draw at x 0. posY also stays 0 because none of the
                // vertical cases matched.
                posX = 0;
                break;
              }

              mutableCanvas.drawText(stampLines[i], posX, posY + posCnt
                  * (lineHeight + leadingPixel), myTextPaint);
              posCnt++;
            }
          }
        }
        photoView.setImageDrawable(null);
        photoView.setImageBitmap(stampedBitmap);
        photoView.setVisibility(View.VISIBLE);
      } else
        showToast("Fails to stamp the photo");

      // The decoded photo was only needed as the background of the copy. stampedBitmap stays alive
      // for the view.
      if (photo != null) {
        photo.recycle();
      }
    } catch (OutOfMemoryError e) {
      showToast("Out of memory to display photo");
    } catch (RuntimeException e) {
    } catch (Exception e) {
    }
  }

  /**
   * On API 19 and above, hides the status and navigation bars in sticky immersive mode, so a swipe
   * reveals them only briefly. The layout flags keep content sized as if the bars were gone. Below
   * API 19 it does nothing.
   */
  final void hideSystemUi() {
    if (Build.VERSION.SDK_INT >= 19) {
      View decor = this.getWindow().getDecorView();
      decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  /**
   * Maps the configuration locale's language to 1 for Japanese, 2 for Korean, 3 for Chinese and 0
   * for anything else.
   */
  public int getLanguageIndex() {
    Locale systemLocale = getApplicationContext().getResources()
        .getConfiguration().locale;
    String language = systemLocale.getLanguage();
    if (language.equals("ja"))
      return 1;
    else if (language.equals("ko"))
      return 2;
    else if (language.equals("zh"))
      return 3;
    else
      return 0;
  }

  /**
   * Reads the media DATA column for the picked content URI to get a file path. Returns null when
   * there is no cursor or no row, or when the query or column lookup throws. The finally block
   * closes the cursor on every path.
   */
  public String getPathFromUri(Uri contentUri) {
    Cursor cursor = null;
    try {
      String[] selectColumn = { MediaStore.Images.Media.DATA };
      cursor = getContentResolver().query(contentUri, selectColumn, null, null,
          null);
      if (cursor != null) {
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (cursor.moveToFirst()) {
          return cursor.getString(columnIndex);
        }
      }
    } catch (UnsupportedOperationException e) {
      return null;
    } catch (RuntimeException e) {
      return null;
    } catch (Exception e) {
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  public void showToast(String message) {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Turns the EXIF orientation tag into 90, 180 or 270 degrees. A missing tag, any other
   * orientation value or an unreadable file yields 0, and an IOException also shows a toast. It
   * locks the same monitor as loadBitmap, which calls it while holding that lock; Java monitors
   * are reentrant, so the call does not block.
   */
  public int getExifRotation(String anImagePath) {
    synchronized (this) {
      final int UNKNOWN = -1;
      final int ROTATE_0 = 0;
      final int ROTATE_90 = 90;
      final int ROTATE_180 = 180;
      final int ROTATE_270 = 270;

      ExifInterface exif;
      try {
        try {
          exif = new ExifInterface(anImagePath);
        } catch (RuntimeException e) {
          // A RuntimeException from the constructor counts as having no EXIF data and ends in
          // rotation 0.
          exif = null;
        }

        if (exif != null) {
          int orientation = exif.getAttributeInt(
              ExifInterface.TAG_ORIENTATION, UNKNOWN);
          if (orientation != UNKNOWN) {
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
              return ROTATE_90;
            case ExifInterface.ORIENTATION_ROTATE_180:
              return ROTATE_180;
            case ExifInterface.ORIENTATION_ROTATE_270:
              return ROTATE_270;
            }
          }
        }
      } catch (IOException e) {
        showToast(getString(R.string.noexifinfo));
        exif = null;
      }
      return ROTATE_0;
    }
  }

  /**
   * Decodes the file at full size. When hasExifDate is set, the bitmap is rotated by the EXIF
   * angle, which is also stored in exifRotation; otherwise the angle is 0. Returns null when the
   * file does not exist or anything throws, and out of memory additionally shows a toast.
   */
  public Bitmap loadBitmap(String anImagePath) {
    synchronized (this) {
      Bitmap rotatedLoadedBitmap = null;
      try {
        File checkFile = new File(anImagePath);
        if (checkFile.exists()) {

          Bitmap loadedBitmap = BitmapFactory.decodeFile(anImagePath);

          if (hasExifDate)
            exifRotation = getExifRotation(anImagePath);
          else
            exifRotation = 0;
          rotatedLoadedBitmap = stampHelper.rotateBitmap(loadedBitmap,
              exifRotation);
        }
      } catch (OutOfMemoryError e) {
        // can't display the Photo
        showToast("Out of memory to display photo");
      } catch (RuntimeException e) {
      } catch (Exception e) {
      }
      return rotatedLoadedBitmap;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Any result other than RESULT_OK, cancel included, finishes the activity unless the picker
    // was opened again from this screen.
    switch (requestCode) {
    case REQUEST_PICK_PHOTO:
      if (resultCode == RESULT_OK) {

        // take picked photo path
        if (data.getData() != null) {
          // getPathFromUri can return null, and the next check skips loading in that case.
          // Listeners test photoPath for null and empty before redrawing.
          photoPath = getPathFromUri(data.getData());
          if (photoPath != null && photoPath.length() > 0) {

            // for detecting filename is already stamped photo
            if (photoPath.contains("_ST.jpg")
                || photoPath.contains("_PS.jpg")) {
              // This is only a warning; the photo is still loaded and can be stamped again.
              showToast(getString(R.string.stamped_photo));
            }

            // for detecting EXIF info in selected photo
            ExifInterface photoTester;
            String exifDateTimeStr;

            try {
              photoTester = new ExifInterface(photoPath);
              // A non-empty EXIF date-time sets hasExifDate, which loadBitmap uses to decide
              // whether to apply the EXIF rotation.
              exifDateTimeStr = photoTester.getAttribute(ExifInterface.TAG_DATETIME);
              if (exifDateTimeStr != null && exifDateTimeStr.length() > 0) {
                hasExifDate = true;
              } else {
                hasExifDate = false;
              }
              // A newly picked photo has no pending edits, so Back leaves without asking.
              unsaved = false;
              drawStamp();
              // the zoom view fits a photo only when told its drawable changed
              photoViewer.update();
            } catch (FileNotFoundException e) {
              showToast("File not found");
            } catch (IOException e) {
              showToast("Fails to read photo information");
            } catch (OutOfMemoryError e) {
              showToast("Out of memory to display photo");
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
          }
        }
      } else {
        if (!pickingAgain) {
          // when canceled photo pick, terminating the app
          ViewHelper.unbindDrawables(getWindow().getDecorView());
          System.gc();
          finish();
        }
      }
      break;
    }
  }

  /**
   * With unsaved edits, shows a confirm dialog that Back or an outside tap cannot dismiss; its OK
   * and Cancel listeners decide whether to leave. Otherwise runs the default Back handling and
   * then finish().
   */
  @Override
  public void onBackPressed() {
    if (unsaved) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(this.getString(R.string.stamp_not_saved_msg))
          .setCancelable(false)
          .setPositiveButton(this.getString(R.string.txtok),
              new ExitConfirmListener(this))
          .setNegativeButton(this.getString(R.string.txtcancel),
              new ExitCancelListener(this));
      AlertDialog systemExitAlert = builder.create();
      systemExitAlert.setTitle(this.getString(R.string.stamp_not_saved));
      systemExitAlert.show();
    } else {
      super.onBackPressed();
      finish();
    }
  }

  /**
   * Called only for configuration changes the activity handles itself. The stamp is redrawn from
   * the photo file so its sizes follow the current state.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    drawStamp();
  }

  /**
   * Loads stamp settings, picks the font and attaches the zoom handler, then launches the gallery
   * picker at once. The result arrives in onActivityResult.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photostamp);

    Thread.currentThread().setUncaughtExceptionHandler(
        new SilentExceptionHandler3(this));

    // set device's device position as SCREEN_ORIENTATION_SENSOR
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    // load shared preferences data
    SharedPreferences photostampPrefs = getApplicationContext()
        .getSharedPreferences("USER_OPTION", MODE_PRIVATE);

    // Defaults are position 6 (bottom right), white and font index 1.
    stampPosition = photostampPrefs.getInt("<POSITION_PHOTOSTAMP_SET>", 6);
    stampColor = photostampPrefs.getInt("<COLOR_PHOTOSTAMP_SET>", defaultColor);

    stampFontIndex = photostampPrefs.getInt("<STAMP_FONT>", 1);

    // set stamp font
    switch (stampFontIndex) {
    // Index 1 is the default typeface, and 2-10 map to fontPaths[0..8]. Any other index leaves
    // stampFont null.
    case 1:
      stampFont = Typeface.DEFAULT;
      break;
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
      stampFont = Typeface.createFromAsset(getAssets(),
          stampHelper.fontPaths[stampFontIndex - 2]);
      break;
    }

    // photo view
    photoView = findViewById(R.id.photo_view);
    // Adds zoom and pan to the image view; the handler is released in onDestroy.
    photoViewer = new PhotoViewAttacher(photoView);

    // Picks from the external images collection. The returned content URI is turned into a file
    // path in onActivityResult.
    Intent photoPick = new Intent(Intent.ACTION_PICK);
    photoPick.setType(MediaStore.Images.Media.CONTENT_TYPE);
    photoPick.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(photoPick, REQUEST_PICK_PHOTO);

  }

  /**
   * Detaches the zoom handler and recycles the last stamped bitmap before the default teardown.
   */
  @Override
  protected void onDestroy() {
    photoViewer.cleanup();

    if (stampedBitmap != null)
      stampedBitmap.recycle();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Re-reads color and position on every resume, so values changed elsewhere apply to the next
   * draw. View references are looked up again and new listener objects are attached each time.
   */
  @Override
  public void onResume() {
    super.onResume();
    
    // hide system ui onResume
    hideSystemUi();
    
    // load shared preferences data
    SharedPreferences photostampPrefs = getApplicationContext()
        .getSharedPreferences("USER_OPTION", MODE_PRIVATE);

    stampColor = photostampPrefs.getInt("<COLOR_PHOTOSTAMP_SET>", defaultColor);
    stampPosition = photostampPrefs.getInt("<POSITION_PHOTOSTAMP_SET>", 6);

    stampFontIndex = photostampPrefs.getInt("<STAMP_FONT>", 1);

    // icon button
    stampColorView = findViewById(R.id.stampcolor);
    // Tints the color icon with the current stamp color, so the toolbar shows it.
    stampColorView.setColorFilter(stampColor);
    timestampView = findViewById(R.id.timestamp_clock);
    userStampView = findViewById(R.id.userstamp_pen);
    addressStampView = findViewById(R.id.addressstamp);
    saveView = findViewById(R.id.photosave);
    openView = findViewById(R.id.photoopen);

    // button
    exitButton = findViewById(R.id.btn_exit);
    positionButton = findViewById(R.id.btn_position);

    // button click listeners
    exitButton.setOnClickListener(new BackPressClickListener(this));
    positionButton.setOnClickListener(new StampPositionClickListener3(this));

    // icon click listeners
    openView.setOnClickListener(new PickImageClickListener(this));
    saveView.setOnClickListener(new SavePhotoClickListener(this));
    timestampView.setOnClickListener(new TimestampEditClickListener(this));
    userStampView.setOnClickListener(new UserStampEditClickListener(this));
    addressStampView.setOnClickListener(new AddressStampEditClickListener(this));
    stampColorView.setOnClickListener(new ColorPickerClickListener(this));
    stampColorView.setOnLongClickListener(new ColorResetLongClickListener(this));

  }

}
