/*
 * Stateless helpers used around stamping. They rotate a bitmap, copy EXIF attributes from one JPEG
 * file to another, format the current date and hold the table of font asset paths. copyExif and
 * copyExifLegacy differ only in which tag lists they pass to the shared copyTags loop, which reads
 * every listed tag from the source and writes it to the target in one save.
 */
package com.zenvifen.snaptime;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bitmap rotation, EXIF copying between JPEG files, date formatting and the stamp font table.
 */
public class ExifAndFormatUtils {

    /**
     * Asset paths of the stamp fonts. A stored font n (n >= 2) uses fontPaths[n - 2]; font 1 is
     * the system typeface.
     */
    String[] fontPaths = {"fonts/DSEG7Classic-Regular.ttf", "fonts/DSEG7Classic-Bold.ttf", "fonts/DSEG7Classic-Italic.ttf", "fonts/DSEG7Modern-Regular.ttf", "fonts/DSEG7Modern-Bold.ttf", "fonts/DSEG14Classic-Regular.ttf", "fonts/DSEG14Modern-Regular.ttf", "fonts/DSEG7ClassicMini-Regular.ttf", "fonts/DSEG14ClassicMini-Regular.ttf"};

    // The tags that ExifInterface knew before API 24. Orientation is copied as it is; size tags
    // are never copied, since the target may be rotated or cropped.
    private static final String[] LEGACY_EXIF_TAGS = {
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD};

    // The tags that API 24 added.
    private static final String[] NEWER_EXIF_TAGS = {
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS};

    /**
     * Returns a rotated copy, or src itself for a multiple of 360. The input is never recycled,
     * because callers may still be showing it.
     */
    public Bitmap rotateBitmap(Bitmap src, int degrees) {
        if (src == null)
            return null;
        // degrees may be negative or above 360. For example, -360 and 720 both return src
        // unchanged, while 90 or -270 build a new bitmap.
        if (degrees % 360 == 0)
            return src;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the resampled pixels. A turn of 90 or 270 swaps width and height, so
        // 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public void copyExif(String srcPath, String dstPath) {
        // Copies both lists, including the tags that ExifInterface only knows from API 24 on.
        copyTags(srcPath, dstPath, LEGACY_EXIF_TAGS, NEWER_EXIF_TAGS);
    }

    public void copyExifLegacy(String srcPath, String dstPath) {
        // Copies only the older tag list.
        copyTags(srcPath, dstPath, LEGACY_EXIF_TAGS);
    }

    // Both files must be existing JPEGs. Failures are dropped, since callers ignore them.
    private void copyTags(String srcPath, String dstPath, String[]... tagLists) {
        try {
            // The source is only read. The target is opened as well, because saveAttributes
            // rewrites that file in place.
            ExifInterface src = new ExifInterface(srcPath);
            ExifInterface dst = new ExifInterface(dstPath);
            for (String[] tags : tagLists) {
                for (String tag : tags) {
                    String value = src.getAttribute(tag);
                    // Tags absent from the source are skipped, so the target keeps its own value
                    // for them instead of losing it.
                    if (value != null)
                        dst.setAttribute(tag, value);
                }
            }
            // All collected changes are written in one rewrite. An IOException here or on opening
            // leaves the target as it was.
            dst.saveAttributes();
        } catch (IOException e) {
        }
    }

    // Today's date in the given SimpleDateFormat pattern.
    public String formatWithPattern(String pattern) {
        // A new SimpleDateFormat is made on each call, because that class is not thread-safe. An
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
