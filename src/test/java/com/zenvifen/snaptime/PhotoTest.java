/*
 * Takes photos through the camera screen that CameraTestBase sets up, then checks the saved JPEGs:
 * their names, layout, EXIF and extra files. The camera frame is a sky with a sun in one corner,
 * so the count of sun pixels in a corner shows how a photo was turned or flipped, and white pixels
 * mark the stamp. Options are written before startCamera so the screen reads them when it opens,
 * while fields changed on the running activity apply from the next shot.
 */
package com.zenvifen.snaptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.io.File;

/** Shutter jobs of the camera screen: stamped, plain, backup, square, mirrored, QR and watermark photos. */
public class PhotoTest extends CameraTestBase {
    /**
     * Frame colours and the stamp colour, matched by countColor.
     */
    static final int SKY = 0x78AAE6, SUN = 0xFFE040, WHITE = 0xFFFFFF;

    @Test
    public void shutterSavesStampedPhotoWithCameraExif() throws Exception {
        // A 640 x 480 picture is saved upright in portrait, so the file is 480 wide and 640 tall.
        userOptions().edit().putInt("<PHOTO_SIZE_WIDTH>", 640).putInt("<PHOTO_SIZE_HEIGHT>", 480).commit();
        startCamera();
        File photo = takePhoto();
        // The name is digit groups of 8, 6 and 3, with _ST added for a stamped photo.
        assertTrue(photo.getName(), photo.getName().matches("\\d{8}_\\d{6}_\\d{3}_ST\\.jpg"));
        assertEquals(photo.getParentFile(), snapTime.photoDir);
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        // upright portrait: the sun in the upper left, the white date stamp in the lower right
        assertEquals(480, bitmap.getWidth());
        // More than 9000 of the 10000 pixels in the top left 100 square are sun-coloured.
        assertTrue(countColor(bitmap, 0, 0, 100, 100, SUN) > 9000);
        // The stamp lies in the bottom 80 rows, in the right half only.
        assertTrue(countColor(bitmap, 240, 560, 480, 640, WHITE) > 100);
        assertEquals(0, countColor(bitmap, 0, 560, 240, 640, WHITE));
        assertEquals("SnapTime stand-in", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        assertNotNull(snapTime.thumbnailView.getDrawable());
        // One file only: by default no unstamped backup is kept.
        assertEquals(1, snapTime.photoDir.list().length);
    }

    @Test
    public void withoutStampItemsThePlainPhotoIsSavedAndBackupKeepsAnUnstampedCopy() {
        // With both stamp items off there is nothing to stamp, so the name has no _ST.
        userOptions().edit().putBoolean("<DATE_STAMP>", false).putBoolean("<TIME_STAMP>", false).commit();
        startCamera();
        File plain = takePhoto();
        assertTrue(plain.getName(), plain.getName().matches("\\d{8}_\\d{6}_\\d{3}\\.jpg"));

        snapTime.stampFlags[0] = true;
        snapTime.photoBackup = true;
        File stamped = takePhoto();
        assertTrue(stamped.getName().endsWith("_ST.jpg"));
        // The backup is the unstamped photo under the same name without _ST.
        assertTrue(new File(stamped.getPath().replace("_ST.jpg", ".jpg")).exists());
    }

    @Test
    public void squareModeSavesASquarePhoto() {
        startCamera();
        snapTime.findViewById(R.id.squareModeButton).performClick();
        Bitmap bitmap = BitmapFactory.decodeFile(takePhoto().getPath());
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
    }

    @Test
    public void mirroredFrontShotIsFlipped() throws Exception {
        startCamera();
        snapTime.findViewById(R.id.cameraSwitchButton).performClick();
        // Row 1 opens camera 1 on initThread, so the test joins it and idles before shooting.
        latestDialog().getListView().performItemClick(null, 1, 1);
        snapTime.initThread.join();
        idle();
        assertFalse(snapTime.backCamera);
        snapTime.frontMirror = true;
        Bitmap mirrored = BitmapFactory.decodeFile(takePhoto().getPath());
        int width = mirrored.getWidth();
        // Mirrored, the sun fills more than 3000 of the 3600 pixels in the top right 60 square;
        // unmirrored, the same holds for the top left.
        assertTrue(countColor(mirrored, width - 60, 0, width, 60, SUN) > 3000);
        snapTime.frontMirror = false;
        Bitmap plain = BitmapFactory.decodeFile(takePhoto().getPath());
        assertTrue(countColor(plain, 0, 0, 60, 60, SUN) > 3000);
    }

    @Test
    public void memoIsDrawnAsQrCodeAndAsWatermark() throws Exception {
        userOptions().edit().putString("<USER_STAMP_STR>", "Site 7 inspection")
                .putBoolean("<USER_INPUT_MEMO_QRCODE>", true).putBoolean("<USER_INPUT_MEMO_WATERMARK>", true).commit();
        startCamera();
        Bitmap bitmap = BitmapFactory.decodeFile(takePhoto().getPath());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // zxing scans the whole photo; reading the memo back means the QR code was drawn and can
        // be decoded.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("Site 7 inspection", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        // the watermark's letters, dark brown at 40 % over the sky, across the middle
        int middle = bitmap.getHeight() / 2;
        // A band of 80 rows around the middle, across the full width.
        assertTrue(countColor(bitmap, 0, middle - 40, bitmap.getWidth(), middle + 40, 0x566D91) > 50);
    }
}
