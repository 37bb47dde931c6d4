/*
 * Saves a captured JPEG byte array off the UI thread. The raw bytes are first written to a
 * temporary file. They are then decoded into a bitmap, which is cropped, rotated or mirrored
 * according to the owner's camera state. The photo is then either saved plain or copied and
 * stamped with text rows, a QR code and a centered watermark before saving. EXIF data is copied
 * from the temporary file into each saved JPEG by a helper chosen by SDK level. The result string
 * flows from doInBackground to onPostExecute, where handleResult registers the file with the media
 * scanner, clears the owner's photoProcessing flag (set true at the start of savePhoto), deletes
 * the temporary file and recycles the bitmaps.
 */
package com.zenvifen.snaptime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The temp file and the bitmaps are fields rather than locals so that handleResult, which runs
 * after the background work, can delete and recycle them.
 */
class PhotoSaveTask extends AsyncTask<byte[], String, String> {
    /**
     * Supplies all settings and helpers read during processing, and receives photoProcessing and
     * lastPhoto.
     */
    final SnapTime owner;
    File tempFile;
    Bitmap stampedBitmap, qrBitmap, photoBitmap;

    PhotoSaveTask(SnapTime owner) {
        this.owner = owner;
    }

    // Photo processing ---------------------------------------------------------------------------
    protected String savePhoto(byte[]... args) {
        // savePhoto returns "DONE" once a final photo is written, or "Error" or "ERROR" when a
        // step fails; only the first element of args is used.
        FileOutputStream fos = null;
        owner.photoProcessing = true;
        String st_fileName;
        Matrix matrix;
        Canvas canvas;
        Paint textPaint;
        // This timestamp, which includes milliseconds, is the base name shared by the temp file
        // (base_temp.jpg), the backup (base.jpg) and the stamped photo (base_ST.jpg).
        st_fileName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        // The temp file keeps the untouched camera bytes with their EXIF, so it can be the source
        // for every EXIF copy below; handleResult deletes it.
        tempFile = new File(owner.photoDir, st_fileName + "_temp.jpg");
        // Write failures here are swallowed and processing goes on; each later EXIF copy checks
        // tempFile.exists(), so a failed write only skips EXIF.
        try {
            fos = new FileOutputStream(tempFile);
            fos.write(args[0]);
            fos.flush();
            fos.close();
            // Nulling fos marks the stream as closed, so the finally block only closes it when
            // write or flush threw first.
            fos = null;
        } catch (RuntimeException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        // Decoding uses the in-memory bytes, not the temp file, so this works even if the temp
        // write failed.
        photoBitmap = BitmapFactory.decodeByteArray(args[0], 0, args[0].length);
        // Mode 2 crops to a square before any rotation is applied.
        if (owner.cameraMode == 2) photoBitmap = owner.cropSquare(photoBitmap);
        int pictureOrientation = owner.rotationForDisplay(owner.orientationDegrees, owner.backCamera);
        // Front camera with mirroring: the image is flipped horizontally by preScale(-1, 1) and
        // then rotated; in portrait, 180 degrees is added first, so 90 becomes 270.
        if (!owner.backCamera && owner.frontMirror) {
            matrix = new Matrix();
            matrix.preScale(-1, 1);
            if (owner.portrait) {
                pictureOrientation = pictureOrientation + 180;
                matrix.postRotate(pictureOrientation);
            } else matrix.postRotate(pictureOrientation);
            // Flip and rotation are applied in one filtered pass, and the result replaces
            // photoBitmap.
            photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
        } else photoBitmap = owner.stampHelper.rotateBitmap(photoBitmap, pictureOrientation);
        // Stamping runs only when showStamp is on and at least one of stampFlags 0 to 6 is set;
        // otherwise the else branch saves the unstamped photo as the final file.
        if ((owner.showStamp) && (owner.stampFlags[0] || owner.stampFlags[1] || owner.stampFlags[2] || owner.stampFlags[3] || owner.stampFlags[4] || owner.stampFlags[5] || owner.stampFlags[6])) {
            try {
                // Photo with stamping
                String st_date;
                float photoScale, stampHeightPx, watermarkSizePx, margin;
                // The backup is the rotated but unstamped bitmap, written as base.jpg and
                // broadcast to the media scanner right here on the background thread; any failure
                // returns "Error" before stamping starts.
                if (owner.photoBackup) {
                    //Save backup photo without stamp
                    File photoFile = new File(owner.photoDir, st_fileName + ".jpg");
                    fos = null;
                    try {
                        fos = new FileOutputStream(photoFile);
                        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                        fos.flush();
                        fos.close();
                        fos = null;
                    } catch (RuntimeException e) {
                        return "Error";
                    } catch (IOException e) {
                        return "Error";
                    } catch (Exception e) {
                        return "Error";
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    // Both branches need exifEnabled and an existing temp file; only the copy
                    // helper differs by SDK level.
                    if (android.os.Build.VERSION.SDK_INT >= 24) {                    //NEW EXIF method for Android 7.0+
                        if (owner.exifEnabled && tempFile != null && tempFile.exists()) //Copy Exif from Original to Backup Photo
                            owner.stampHelper.copyExif(tempFile.getAbsolutePath(), photoFile.getAbsolutePath());
                    } else if (owner.exifEnabled && tempFile != null && tempFile.exists()) {
                        //OLD EXIF method for versions prior to Android 7.0
                        owner.stampHelper.copyExifLegacy(tempFile.getAbsolutePath(), photoFile.getAbsolutePath());
                    }
                    //Add new entry to MediaStore
                    owner.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photoFile)));
                }
                // Start stamping & save photo
                stampedBitmap = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888); // Create empty bitmap (already scaled) to place image and text
                // The canvas draws into stampedBitmap, which has the same size as photoBitmap, so
                // drawing photoBitmap at 0,0 fills it exactly.
                canvas = new Canvas(stampedBitmap);
                if (canvas != null) {
                    canvas.drawBitmap(photoBitmap, 0, 0, null); // Draw image on the canvas (stampedBitmap)
                    // The scale comes from the shorter side, so portrait and landscape get the
                    // same stamp size. With a 3744 px short side the scale is 10, and
                    // margin is 75 px.
                    photoScale = (float) (stampedBitmap.getWidth() < stampedBitmap.getHeight() ? stampedBitmap.getWidth() : stampedBitmap.getHeight()) / 374.4f;
                    // Settings sizes are multiplied by photoScale, so a stampSize of 10 at scale
                    // 10 gives 100 px text.
                    stampHeightPx = owner.stampSize * photoScale; // scale stamp size to actual photo size
                    watermarkSizePx = owner.watermarkSize * photoScale; // scale watermark size to actual photo size
                    margin = 2.5f * photoScale * 3;
                    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setTypeface(owner.typeface);
                    textPaint.setTextSize(stampHeightPx);
                    textPaint.setColor(owner.stampColor);
                    if (owner.shadowStamp) {
                        // The shadow uses the inverted stamp color, offset 2 px right and down
                        // with a blur radius of 3, so the text stays readable on any background.
                        textPaint.setShadowLayer(3.0f, 2.0f, 2.0f, owner.invertColor(owner.stampColor));
                    }
                    // A slot counts as filled only when its text is longer than one character;
                    // stampRows counts filled slots and drives the vertical layout below.
                    String text[] = {"", "", ""}; // 0: Date&Location, 1: Address, 2: Comment
                    int stampRows = 0;
                    // Flags 0 and 1 both feed a single row built by buildStampText.
                    if (owner.stampFlags[0] || owner.stampFlags[1]) {
                        st_date = owner.buildStampText();
                        if (st_date.length() > 1) {
                            text[0] = owner.ellipsize(textPaint, stampedBitmap.getWidth(), st_date);
                            stampRows++;
                        }
                    }
                    // Flag 2 wins over flag 3: when flag 2 is set but addressText is too short,
                    // the address row stays empty even if flag 3 is set.
                    if (owner.stampFlags[2]) {
                        if (owner.addressText.length() > 1) {
                            text[1] = owner.ellipsize(textPaint, stampedBitmap.getWidth(), owner.addressText);
                            stampRows++;
                        }
                    } else if ((owner.stampFlags[3]) && (owner.addressStampText.length() > 1)) {
                        text[1] = owner.ellipsize(textPaint, stampedBitmap.getWidth(), owner.addressStampText);
                        stampRows++;
                    }
                    if ((owner.stampFlags[4]) && (owner.userStampText.length() > 1)) {
                        text[2] = owner.ellipsize(textPaint, stampedBitmap.getWidth(), owner.userStampText);
                        stampRows++;
                    }
                    float textHeight;
                    float yFirstRow = 0;
                    float vPadding = 2.5f * photoScale; //Vertical padding
                    // A fixed sample string is measured instead of each row, so every row gets the
                    // same height whatever characters it holds; when getLanguageCode() is above 0,
                    // extra non-Latin characters are added to the sample.
                    String sampleText = "SnapTime18PpJj@%!";
                    if (owner.getLanguageCode() > 0)
                        sampleText = "SnapTime18PpJj@%!\uc2a4\ub0c5\ud0c0\uc784";
                    textHeight = owner.textHeight(textPaint, sampleText); //텍스트행 1줄의 세로높이를 측정한다
                    // yFirstRow is the baseline of the first drawn row, and later rows follow one
                    // stride of textHeight + vPadding below it; a stampPosition outside 1 to 7
                    // leaves it at 0.
                    switch (owner.stampPosition) {
                        case 1:     //Upper Center
                        case 2:     //Upper Right
                        case 3:     //Upper Left
                            yFirstRow = textHeight + vPadding * 1.5f;
                            break;
                        case 4:     //Center Center
                            float yCenter;
                            yCenter = stampedBitmap.getHeight() / 2f;
                            // Example with height 3000, textHeight 100 and vPadding 25: one row
                            // gives a baseline of 1550, and three rows give 1425, so the rows fall
                            // at 1425, 1550 and 1675 around the center.
                            switch (stampRows) {
                                case 1:
                                    yFirstRow = yCenter + textHeight / 2f;
                                    break;
                                case 2:
                                    yFirstRow = yCenter - vPadding / 2f;
                                    break;
                                case 3:
                                    yFirstRow = yCenter - (textHeight / 2f) - vPadding;
                                    break;
                            }
                            break;
                        case 5:     //Lower Center
                        case 6:     //Lower Right
                        case 7:     //Lower Left
                            float yLastRow;
                            // The last row's baseline sits margin above the bottom. With
                            // more rows, yFirstRow steps up one row stride (textHeight + vPadding)
                            // per extra row.
                            yLastRow = stampedBitmap.getHeight() - margin;
                            // Example with height 3000, margin 75, textHeight 100 and vPadding 25:
                            // yLastRow is 2925, and three rows start at 2925 - 250 = 2675, giving
                            // rows at 2675, 2800 and 2925.
                            switch (stampRows) {
                                case 1:
                                    yFirstRow = yLastRow;
                                    break;
                                case 2:
                                    yFirstRow = yLastRow - textHeight - vPadding;
                                    break;
                                case 3:
                                    yFirstRow = yLastRow - ((textHeight + vPadding) * 2);
                                    break;
                            }
                            break;
                    }
                    // 텍스트행 1-3을 그린다
                    int rowNumber = 0;
                    float yPositionText, textWidth;
                    // rowNumber advances only for drawn rows, so an empty slot leaves no gap
                    // between rows.
                    for (int i = 0; i <= 2; i++) {
                        if (text[i].length() > 1) {
                            textWidth = textPaint.measureText(text[i]);
                            float xPositionText = 0;
                            // Center positions compute a left x from the measured width and clamp
                            // it to 0 when the text is wider than the photo; right positions
                            // switch the paint to RIGHT alignment so x marks the text's right end.
                            switch (owner.stampPosition) {
                                case 1:
                                case 4:
                                case 5: //CENTER
                                    xPositionText = (stampedBitmap.getWidth() - textWidth) / 2f;
                                    if (xPositionText < 0) xPositionText = 0;
                                    break;
                                case 2:
                                case 6: //RIGHT
                                    textPaint.setTextAlign(Paint.Align.RIGHT);
                                    xPositionText = stampedBitmap.getWidth() - margin;
                                    break;
                                case 3:
                                case 7: //LEFT
                                    textPaint.setTextAlign(Paint.Align.LEFT);
                                    xPositionText = margin;
                                    break;
                            }
                            // Each drawn row moves down one stride from yFirstRow, matching the
                            // stride used to place yFirstRow above.
                            yPositionText = yFirstRow + (rowNumber * (textHeight + vPadding));
                            rowNumber++;
                            canvas.drawText(text[i], xPositionText, yPositionText, textPaint);
                        }
                    }
                    // The QR code encodes userStampText and needs only a non-empty string, while
                    // text rows need more than one character.
                    if (owner.stampFlags[5] && owner.userStampText.length() > 0) {      // Draw QR code only if exists
                        float xStartQr = stampedBitmap.getWidth() - margin;
                        // The QR's bottom-right corner sits margin in from the right and
                        // two text rows above the bottom padding, clear of the lower stamp rows.
                        float yStartQr = stampedBitmap.getHeight() - margin - (2 * (textHeight + vPadding)); //Bottom - 2 rows
                        int qrSize;
                        // qrSize is taken from the configured capture size of the active camera,
                        // not from the bitmap; 4000 x 3000 gives a ratio of 1.333 and a size of
                        // round(4000 * 0.0625 * 1.77777 / 1.333) = 333 px.
                        if (owner.backCamera) {
                            float photoRatio = (float) owner.photoWidth / (float) owner.photoHeight;
                            qrSize = Math.round((owner.photoWidth) * 0.0625f * 1.77777f / photoRatio);
                        } else {
                            float photoRatio = (float) owner.frontPhotoWidth / (float) owner.frontPhotoHeight;
                            qrSize = Math.round((owner.frontPhotoWidth) * 0.0625f * 1.77777f / photoRatio);
                        }
                        // drawBitmap takes the top-left corner, so subtracting qrSize puts the
                        // QR's bottom-right corner at xStartQr, yStartQr.
                        float xPositionQr = xStartQr - qrSize;
                        float yPositionQr = yStartQr - qrSize;
                        // A failure while creating the QR code abandons the stamped photo and
                        // returns "Error"; a backup written earlier stays on disk.
                        try {
                            qrBitmap = owner.createQrCode(qrSize, owner.userStampText, owner.qrTransparency);
                        } catch (com.google.zxing.WriterException | UnsupportedOperationException e) {
                            return "Error";
                        } catch (RuntimeException e) {
                            return "Error";
                        } catch (Exception e) {
                            return "Error";
                        }
                        if (qrBitmap != null)
                            canvas.drawBitmap(qrBitmap, xPositionQr, yPositionQr, null); // Add QR code on the photo
                    }
                    // Draw User stamp as watermark only if exists
                    if (owner.stampFlags[6] && owner.userStampText.length() > 0) {
                        // The transparency percent becomes an alpha byte in hex, so 100 gives
                        // "ff".
                        String transparencyHex = Long.toHexString(Math.round((owner.watermarkTransparency * 255) / 100));
                        // A single hex digit is padded so the alpha always takes two digits; 4
                        // percent gives "a", which becomes "0a".
                        if (transparencyHex.length() == 1) transparencyHex = "0" + transparencyHex;
                        // The alpha byte is placed in front of a fixed RGB value and parsed as a
                        // long; casting to int turns alphas above 7f into a negative ARGB int,
                        // which Paint accepts.
                        int watermarkColor = (int) Long.parseLong(transparencyHex+"241211", 16);
                        // A fresh paint keeps the watermark from inheriting the row color, shadow
                        // or the RIGHT or LEFT alignment set in the loop.
                        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        textPaint.setStyle(Paint.Style.FILL);
                        textPaint.setTypeface(Typeface.create(owner.typeface, Typeface.BOLD));
                        textPaint.setTextSize(watermarkSizePx);
                        textPaint.setColor(watermarkColor);
                        textPaint.setShadowLayer(3.0f, 5.0f, 5.0f, 0xFFE6EEEF);
                        String watermark = owner.ellipsize(textPaint, stampedBitmap.getWidth(), owner.userStampText);
                        textWidth = textPaint.measureText(watermark);
                        // textHeight is measured again on the watermark itself; this is safe
                        // because the rows and the QR code have already used the row height.
                        textHeight = owner.textHeight(textPaint, watermark);
                        float xPositionWatermark = (stampedBitmap.getWidth() - textWidth) / 2f; //Center text horizontally
                        if (xPositionWatermark < 0) xPositionWatermark = 0;
                        // Placing the baseline half a text height below the middle centers the
                        // watermark vertically.
                        canvas.drawText(watermark, xPositionWatermark, (stampedBitmap.getHeight() / 2f) + (textHeight / 2f), textPaint);
                    }
                    fos = null;
                    try {
                        // lastPhoto is set before writing; if the write fails it stays set, but
                        // the "ERROR" result stops handleResult from broadcasting it.
                        owner.lastPhoto = new File(owner.photoDir, st_fileName + "_ST.jpg");
                        fos = new FileOutputStream(owner.lastPhoto);
                        stampedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                        fos.flush();
                        fos.close();
                        fos = null;
                    } catch (OutOfMemoryError | Exception e) {
                        return "ERROR";
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    if (android.os.Build.VERSION.SDK_INT >= 24) {                   //NEW EXIF method for Android 7.0+
                        if (owner.exifEnabled && tempFile != null && tempFile.exists())//Copy Exif from Original to Final Photo
                            owner.stampHelper.copyExif(tempFile.getAbsolutePath(), owner.lastPhoto.getAbsolutePath());
                    } else if (owner.exifEnabled && tempFile != null && tempFile.exists()) {
                        //OLD EXIF method for versions prior to Android 7.0
                        owner.stampHelper.copyExifLegacy(tempFile.getAbsolutePath(), owner.lastPhoto.getAbsolutePath());
                    }
                    // Unlike the backup, the stamped photo is broadcast later by handleResult on
                    // the UI thread.
                    return "DONE";
                }
            } catch (OutOfMemoryError | Exception e) {
                // This also covers OutOfMemoryError from allocating the full-size ARGB stamp
                // bitmap.
                return "ERROR";
            }
            return "DONE";
        } else {
            try {
                //Save photo without stamp (original)
                owner.lastPhoto = new File(owner.photoDir, st_fileName + ".jpg");
                fos = new FileOutputStream(owner.lastPhoto);
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.flush();
                fos.close();
                if (android.os.Build.VERSION.SDK_INT >= 24) {                   //NEW EXIF method for Android 7.0+
                    if (owner.exifEnabled && tempFile != null && tempFile.exists())    //Copy Exif from Original to Final Photo
                        owner.stampHelper.copyExif(tempFile.getAbsolutePath(), owner.lastPhoto.getAbsolutePath());
                } else if (owner.exifEnabled && tempFile != null && tempFile.exists()) {
                    //OLD EXIF method for versions prior 7.0
                    owner.stampHelper.copyExifLegacy(tempFile.getAbsolutePath(), owner.lastPhoto.getAbsolutePath());
                }
                return "DONE";
            } catch (OutOfMemoryError | Exception e) {
                return "ERROR";
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException y) {
                    }
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
    } //Nothing pre-processing needed

    @Override
    protected String doInBackground(byte[]... args) {
        // Runs on a background thread; args are the values passed to execute, and savePhoto reads
        // only the first.
        return savePhoto(args);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread with the string returned by savePhoto.
        handleResult(result);
    }

    /**
     * Only "DONE" triggers a media scanner broadcast, so "Error" and "ERROR" both skip it. The
     * cleanup after the try block runs for every result, including null.
     */
    protected void handleResult(String result) {
        // Send broadcast from UI thread
        try {
            // Add entry to Media store after processing
            if (result != null && result.equals("DONE") && owner.lastPhoto != null) {
                // Add new entry to MediaStore
                owner.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(owner.lastPhoto)));
            }
        } catch (OutOfMemoryError | Exception e) {
        }
        // Clearing the flag here, after the background work and the broadcast, releases the
        // owner's processing state.
        owner.photoProcessing = false;
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
            // The temp path is also passed to owner.deleteMediaByPath after the file is removed
            // from disk.
            owner.deleteMediaByPath(tempFile.getAbsolutePath());
        }
        // Recycling frees the pixel memory, but the fields stay non-null, so these bitmaps must
        // not be drawn or reused afterwards.
        if(qrBitmap != null) qrBitmap.recycle();
        if(stampedBitmap != null) stampedBitmap.recycle();
        if(photoBitmap != null) photoBitmap.recycle();
    }
}
