/*
 * Drives the photo stamp screen under Robolectric and checks the bitmap it draws by counting
 * stamp-coloured pixels in parts of it. Each test builds MyPhotoStamp fresh and answers the
 * gallery pick it starts at launch through the Media provider. Test photos are blue JPEGs in the
 * cache folder with a chosen EXIF date and orientation, so the white or red stamp stands out. pick
 * consumes the next started activity, so it must follow the screen's start or a photo-open click.
 * enter, press and stamped all expect a photo to be shown already.
 */
package com.zenvifen.snaptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The photo stamp screen (MyPhotoStamp): picking, stamp lines, colour, position, saving; the notice dialog. */
public class PhotoStampTest extends CameraTestBase {
    /**
     * BLUE fills every test photo so the stamp colours never match it; WHITE and RED are the stamp
     * colours that stamped counts.
     */
    static final int BLUE = 0x2050A0, WHITE = 0xFFFFFF, RED = 0xFF0000;
    /**
     * EXIF DateTime text for photos that should count as dated; a save is also checked to carry it
     * over.
     */
    static final String DATED = "2024:05:01 10:00:00";
    /**
     * The controller is kept so tests can recreate or destroy the screen; stamp is replaced
     * whenever openStampScreen runs.
     */
    ActivityController<MyPhotoStamp> screen;
    MyPhotoStamp stamp;

    /** The media store: any content Uri of it answers the picked file in its DATA column. */
    public static class Media extends ContentProvider {
        /**
         * Set by pick just before the result is delivered; it is static because Robolectric
         * creates the provider instance itself.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, projection and selection: every query gets one row whose DATA column is
         * path, so the id pick appends has no meaning of its own.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void openStampScreen() {
        // MediaStore content Uris use the "media" authority, so the screen's lookup of a picked
        // Uri lands here; it is registered first because setup() runs onCreate, which already
        // starts the picker.
        Robolectric.setupContentProvider(Media.class, "media");
        // setup() takes the screen through create, start and resume; the picker intent it starts
        // stays queued until something reads it.
        screen = Robolectric.buildActivity(MyPhotoStamp.class).setup();
        stamp = screen.get();
    }

    /** A blue 600 x 400 JPEG; date (EXIF DateTime) may be null. */
    static File photo(String name, String date, int orientation) throws IOException {
        // Files go in the app's cache folder, so a save writes its _PS copy beside them.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // eraseColor takes ARGB; OR with 0xFF000000 makes the blue fully opaque.
        bitmap.eraseColor(0xFF000000 | BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Tags are added after compress, which writes a JPEG without them; saveAttributes rewrites
        // the file with the tags.
        ExifInterface exif = new ExifInterface(file.getPath());
        // Leaving the tag out is how tests make an undated photo.
        if (date != null) exif.setAttribute(ExifInterface.TAG_DATETIME, date);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** Answers the gallery picker the screen started last with the file. */
    void pick(File file) {
        // Reading the next started activity also removes it, so each pick answers exactly one
        // picker start.
        Intent pickIntent = shadowOf(stamp).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pickIntent.getData());
        // Must be set before receiveResult, because the screen queries the provider while it
        // handles the result.
        Media.path = file.getPath();
        shadowOf(stamp).receiveResult(pickIntent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
    }

    /** Opens the text dialog of a stamp icon, types text and saves; returns the text it opened with. */
    String enter(int iconId, String text) {
        stamp.findViewById(iconId).performClick();
        AlertDialog dialog = latestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // Captured before typing, so the caller sees what the dialog was prefilled with: the line
        // stored earlier.
        String before = input.getText().toString();
        input.setText(text);
        // press also idles, so the redraw the positive button triggers has run by the time enter
        // returns.
        press(DialogInterface.BUTTON_POSITIVE);
        return before;
    }

    /** Stamp-coloured pixels of the shown photo in the rectangle given as fractions of its size. */
    int stamped(int rgb, float left, float top, float right, float bottom) {
        // The bitmap the screen drew last; it is null until a photo has been picked.
        Bitmap bitmap = stamp.stampedBitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Fractions scale by the bitmap's own size: on a 600 x 400 photo, 0.5f, 0.5f, 1, 1 gives x
        // 300 to 600 and y 200 to 400, the bottom right quarter.
        return countColor(bitmap, (int) (left * w), (int) (top * h), (int) (right * w), (int) (bottom * h), rgb);
    }

    static void press(int button) {
        // Acts on the newest dialog, so the dialog to answer must be the one shown last.
        latestDialog().getButton(button).performClick();
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        // Both times and the meta state are 0; the event goes straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void pickedPhotoIsShownTurnedByExifOnlyWhenDatedStampedOnesWarnAndCancelCloses() throws Exception {
        // EXIF says turned by 90 degrees, but there is no DateTime: the bitmap stays 600 wide and
        // no toast appears.
        pick(photo("plain.jpg", null, ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(600, stamp.stampedBitmap.getWidth());
        assertNull(ShadowToast.getTextOfLatestToast());
        ImageView photoView = stamp.findViewById(R.id.photo_view);
        // The view shows the very bitmap object the screen keeps, not another one.
        assertSame(stamp.stampedBitmap, ((BitmapDrawable) photoView.getDrawable()).getBitmap());

        stamp.findViewById(R.id.photoopen).performClick();
        pick(photo("dated_ST.jpg", DATED, ExifInterface.ORIENTATION_ROTATE_90));
        // Dated and named _ST: the photo is turned by 90 degrees, so 600 x 400 becomes 400 wide,
        // and the stamped-photo toast shows while the screen stays open.
        assertEquals(400, stamp.stampedBitmap.getWidth());
        // The zoomable viewer scales the portrait photo to the view's height, within one pixel of
        // rounding.
        assertEquals(photoView.getHeight(), stamp.photoViewer.getDisplayRect().height(), 1); // fitted
        assertEquals(stamp.getString(R.string.stamped_photo), ShadowToast.getTextOfLatestToast());
        assertFalse(stamp.isFinishing());

        // A fresh screen queues its own picker; cancelling that pick closes the screen.
        openStampScreen();
        shadowOf(stamp).receiveResult(shadowOf(stamp).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(stamp.isFinishing());
    }

    @Test
    public void dateMemoAndAddressDialogsStoreTheirLineAndRedrawTheStamp() throws Exception {
        pick(photo("a.jpg", null, ExifInterface.ORIENTATION_NORMAL));
        // Before any line is entered there is no white pixel anywhere on the photo.
        assertEquals(0, stamped(WHITE, 0, 0, 1, 1));
        enter(R.id.timestamp_clock, "2024-05-01 10:00");
        // By default the stamp sits in the bottom right quarter; more than 100 white pixels there
        // means the date line was drawn.
        int oneLine = stamped(WHITE, 0.5f, 0.5f, 1, 1);
        assertTrue(oneLine > 100);
        assertTrue(stamp.unsaved);
        enter(R.id.userstamp_pen, "Site 7 inspection");
        enter(R.id.addressstamp, "1 Main Street");
        assertTrue(stamped(WHITE, 0.5f, 0.5f, 1, 1) > 2 * oneLine);
        assertEquals(0, stamped(WHITE, 0, 0, 0.5f, 0.5f));

        // Entering empty text returns the prefill, which proves each dialog opens with its stored
        // line; clearing all three removes every white pixel.
        assertEquals("2024-05-01 10:00", enter(R.id.timestamp_clock, ""));
        assertEquals("Site 7 inspection", enter(R.id.userstamp_pen, ""));
        assertEquals("1 Main Street", enter(R.id.addressstamp, ""));
        assertEquals(0, stamped(WHITE, 0, 0, 1, 1));
        assertEquals("", userOptions().getString("<ADDRESS_PHOTOSTAMP_STR>", null));
    }

    @Test
    public void colourWheelLongPressResetAndPositionDialogRedrawAndPersist() throws Exception {
        pick(photo("a.jpg", null, ExifInterface.ORIENTATION_NORMAL));
        enter(R.id.timestamp_clock, "2024-05-01 10:00");
        // The wheel dialog needs an idle to lay out before centerX and centerY hold its centre.
        stamp.findViewById(R.id.stampcolor).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        idle();
        View wheel = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // the ring at -45 degrees is red; a press released on the centre disc reports it
        float cx = picker.centerX, cy = picker.centerY, d = picker.centerX * 0.8f * 0.7071f;
        touch(wheel, MotionEvent.ACTION_DOWN, cx + d, cy - d);
        touch(wheel, MotionEvent.ACTION_UP, cx + d, cy - d);
        touch(wheel, MotionEvent.ACTION_DOWN, cx, cy);
        touch(wheel, MotionEvent.ACTION_UP, cx, cy);
        assertFalse(picker.isShowing());
        // The colour is stored with full alpha, and the redraw leaves red pixels and no white
        // ones.
        assertEquals(0xFFFF0000, userOptions().getInt("<COLOR_PHOTOSTAMP_SET>", 0));
        assertTrue(stamped(RED, 0.5f, 0.5f, 1, 1) > 100);
        assertEquals(0, stamped(WHITE, 0, 0, 1, 1));

        // A long click resets the colour: -1 as an int is 0xFFFFFFFF, opaque white, so no red is
        // left.
        stamp.findViewById(R.id.stampcolor).performLongClick();
        assertEquals(-1, userOptions().getInt("<COLOR_PHOTOSTAMP_SET>", 0));
        assertEquals(0, stamped(RED, 0, 0, 1, 1));

        stamp.findViewById(R.id.btn_position).performClick();
        idle();
        ListView positions = latestDialog().getListView();
        // The list has seven positions; row 5 is checked before any choice is made.
        assertEquals(7, positions.getCount());
        assertTrue(positions.isItemChecked(5));
        // Row 2 stores 3, so stored positions count from 1; the stamp moves to the top left
        // quarter and leaves the rest of the photo free of white.
        positions.performItemClick(null, 2, 2);
        assertEquals(3, userOptions().getInt("<POSITION_PHOTOSTAMP_SET>", 0));
        assertTrue(stamped(WHITE, 0, 0, 0.5f, 0.5f) > 100);
        assertEquals(0, stamped(WHITE, 0.5f, 0, 1, 1));
    }

    @Test
    public void saveWritesStampedCopyWithSourceExifAndBackAsksWhileUnsaved() throws Exception {
        File source = photo("trip.jpg", DATED, ExifInterface.ORIENTATION_ROTATE_90);
        pick(source);
        enter(R.id.timestamp_clock, "2024-05-01 10:00");
        // Save asks first; its message ends with the target, which is the source name plus _PS in
        // the source's folder.
        stamp.findViewById(R.id.photosave).performClick();
        AlertDialog ask = latestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().endsWith(" : " + source.getParent() + "/trip_PS.jpg"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(stamp.unsaved);
        File saved = new File(source.getParent(), "trip_PS.jpg");
        // turned back to the source's own orientation: the stamp of the upright photo's bottom right is top right
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        // Width 600 again: the shown 400 wide bitmap was turned back to the source's stored
        // layout.
        assertEquals(600, bitmap.getWidth());
        assertTrue(countColor(bitmap, 500, 0, 600, 200, WHITE) > 100);
        assertEquals(0, countColor(bitmap, 0, 0, 500, 400, WHITE));
        ExifInterface exif = new ExifInterface(saved.getPath());
        assertEquals(DATED, exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        // A new edit makes the photo unsaved again, so back asks first: the negative button keeps
        // the screen open and the positive one finishes it.
        enter(R.id.userstamp_pen, "Site 7");
        stamp.findViewById(R.id.btn_exit).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(stamp.isFinishing());
        stamp.findViewById(R.id.btn_exit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(stamp.isFinishing());
    }

    @Test
    public void aSaveThatCannotWriteStaysUnsavedAndATryAgainSavesThePhotoTurnedOnce() throws Exception {
        File source = photo("walk.jpg", DATED, ExifInterface.ORIENTATION_ROTATE_90);
        pick(source);
        enter(R.id.timestamp_clock, "2024-05-01 10:00");
        File saved = new File(source.getParent(), "walk_PS.jpg");
        // With a folder at the target path the write fails; the screen shows a toast and keeps
        // unsaved true.
        assertTrue(saved.mkdir()); // a folder stands where the photo goes
        stamp.findViewById(R.id.photosave).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(stamp.unsaved);
        assertEquals("Fails to save the photo", ShadowToast.getTextOfLatestToast());
        // With the folder gone, a retry succeeds. Width 600 proves the shown 400 x 600 bitmap was
        // turned back only once; had the failed save already turned it, the retry would turn it
        // again and give 400.
        assertTrue(saved.delete());
        stamp.findViewById(R.id.photosave).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(stamp.unsaved);
        assertEquals(600, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void aRedrawWhosePhotoIsGoneLeavesNoRecycledBitmapInTheView() throws Exception {
        File file = photo("gone.jpg", null, ExifInterface.ORIENTATION_NORMAL);
        pick(file);
        // The source is removed after the pick, so the redraw that entering a line triggers cannot
        // reload it.
        assertTrue(file.delete());
        enter(R.id.timestamp_clock, "2024-05-01 10:00");
        View photoView = stamp.findViewById(R.id.photo_view);
        // Drawing the view into an off-screen canvas is the whole check: it must finish without an
        // exception.
        photoView.draw(new Canvas(Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void thePositionDialogSurvivesTheScreenBeingRecreated() throws Exception {
        pick(photo("a.jpg", null, ExifInterface.ORIENTATION_NORMAL));
        stamp.findViewById(R.id.btn_position).performClick();
        idle();
        // The screen is recreated while the position dialog is open; a choice made in the dialog
        // shown afterwards must still be stored.
        screen.recreate();
        idle();
        latestDialog().getListView().performItemClick(null, 2, 2);
        assertEquals(3, userOptions().getInt("<POSITION_PHOTOSTAMP_SET>", 0));
    }

    @Test
    public void closingTheScreenCleansUpTheZoomablePhotoView() throws Exception {
        pick(photo("a.jpg", null, ExifInterface.ORIENTATION_NORMAL));
        Bitmap shown = stamp.stampedBitmap;
        assertNotNull(stamp.photoViewer.getImageView());
        // Destroying the screen must detach the zoomable viewer, remove its touch listener from
        // the view and recycle the bitmap it showed.
        screen.pause().stop().destroy();
        assertNull(stamp.photoViewer.getImageView());
        assertNull(shadowOf((View) stamp.findViewById(R.id.photo_view)).getOnTouchListener());
        assertTrue(shown.isRecycled());
    }

    @Test
    public void noticeDialogLoadsTheNoticeAndMailtoLinksStartTheMailApp() {
        NoticeDialog notice = new NoticeDialog(stamp);
        notice.show();
        WebView webView = notice.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("href=\"mailto:support@example.com\""));
        // Drains the picker that setup started, so the next read sees only what the link starts.
        shadowOf(stamp).getNextStartedActivity(); // the picker
        // A mailto link is handed to a mail app as ACTION_SENDTO with the link as its data, rather
        // than loaded in the web view.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:support@example.com");
        Intent mail = shadowOf(stamp).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
    }
}
