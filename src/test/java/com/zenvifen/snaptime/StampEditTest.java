/*
 * Drives the camera activity's stamp controls as a user would, clicking buttons and answering the
 * dialogs they open, then checks the activity's fields, the stored options and the pixels of a
 * later photo. Each click that opens or closes a dialog is followed by idle, so that handlers
 * posted to the main looper have run before anything is read. Photo checks set the photo size
 * before startCamera, so their pixel boxes fit the picture.
 */
package com.zenvifen.snaptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Editing the stamp from the camera screen: items, on/off, flip, position, colour, memo, typed address. */
public class StampEditTest extends CameraTestBase {
    static final int WHITE = 0xFFFFFF;

    /**
     * Types into the latest dialog's own view, which must be an EditText, presses its positive
     * button and idles so that the save handler runs.
     */
    static void typeAndSave(String text) {
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void stampItemsDialogKeepsPairsExclusiveAndStoresTheChoice() {
        startCamera();
        snapTime.findViewById(R.id.stampModeButton).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        // Item 4 is checked first and then item 5, so the dialog itself must clear 4 once 5 is
        // checked.
        list.performItemClick(null, 4, 4);
        list.performItemClick(null, 5, 5);
        assertFalse("memo row and memo QR exclude each other", list.isItemChecked(4));
        list.performItemClick(null, 2, 2);
        assertFalse("no located address without location", list.isItemChecked(2));
        // Item 1 was on, so this click clears it. After saving, the flags read item 0 on, 1 off, 2
        // refused, 4 cleared by 5 and 5 on, and the live stamp is the date alone.
        list.performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[true, false, false, false, false, true, false]", java.util.Arrays.toString(snapTime.stampFlags));
        assertTrue(userOptions().getBoolean("<USER_INPUT_MEMO_QRCODE>", false));
        assertFalse(userOptions().getBoolean("<TIME_STAMP>", true));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), snapTime.liveStampText);
    }

    @Test
    public void stampButtonHidesTheStampAndFlipHidesTheOverlay() {
        startCamera();
        snapTime.showStampButton.performClick();
        idle();
        assertFalse(userOptions().getBoolean("<SHOW_STAMP>", true));
        assertEquals("", snapTime.liveStampText);
        assertEquals(View.INVISIBLE, snapTime.positionSetButton.getVisibility());
        assertFalse(takePhoto().getName().endsWith("_ST.jpg"));

        snapTime.showStampButton.performClick();
        idle();
        assertEquals(View.VISIBLE, snapTime.positionSetButton.getVisibility());
        // The stamp is back on before the flip, so the hidden overlay, the hidden button and the
        // empty text come from the flip and not from the stamp button.
        snapTime.findViewById(R.id.flipButton).performClick();
        idle();
        assertEquals(View.INVISIBLE, snapTime.overlayView.getVisibility());
        assertEquals(View.INVISIBLE, snapTime.positionSetButton.getVisibility());
        assertEquals("", snapTime.liveStampText);
    }

    @Test
    public void positionDialogMovesTheStampOnThePhoto() {
        userOptions().edit().putInt("<PHOTO_SIZE_WIDTH>", 640).putInt("<PHOTO_SIZE_HEIGHT>", 480).commit();
        startCamera();
        snapTime.positionSetButton.performClick();
        idle();
        latestDialog().getListView().performItemClick(null, 2, 2);
        idle();
        // Item 2 is stored as position 3, one above its index, both as an int option and as the
        // string the settings screen reads.
        assertEquals(3, userOptions().getInt("<NEW_STAMP_POSITION>", 0));
        assertEquals("3", settings().getString("prefNewStampPosition", ""));
        Bitmap photo = BitmapFactory.decodeFile(takePhoto().getPath());
        // White must appear in the box at the origin and none in the far box, where the stamp sits
        // at its default bottom-right position.
        assertTrue(countColor(photo, 0, 0, 240, 60, WHITE) > 100);
        assertEquals(0, countColor(photo, 240, 560, 480, 640, WHITE));
    }

    @Test
    public void colourPickerSetsTheStampColourAndLongPressResetsIt() {
        startCamera();
        snapTime.stampColorView.performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Half the width serves as both x and y of the centre, so the wheel is taken as square. A
        // point at 0.8 of that radius lands on the colour ring, not the centre disc.
        float centre = wheel.getWidth() / 2f;
        // the ring's right edge is the first colour of the sweep, yellow; a release on the disc picks it
        touch(wheel, MotionEvent.ACTION_DOWN, centre + centre * 0.8f, centre);
        touch(wheel, MotionEvent.ACTION_UP, centre + centre * 0.8f, centre);
        touch(wheel, MotionEvent.ACTION_DOWN, centre, centre);
        touch(wheel, MotionEvent.ACTION_UP, centre, centre);
        idle();
        assertEquals(0xFFFFFF00, snapTime.stampColor);
        assertEquals(0xFFFFFF00, userOptions().getInt("<STAMP_COLOR_SET>", 0));
        assertFalse(picker.isShowing());

        // There is no idle before the check, so the long-press must store the reset to opaque
        // white at once.
        snapTime.stampColorView.performLongClick();
        assertEquals(0xFFFFFFFF, userOptions().getInt("<STAMP_COLOR_SET>", 0));
    }

    @Test
    public void memoAndTypedAddressDialogsAddRowsToPreviewAndPhoto() {
        userOptions().edit().putInt("<PHOTO_SIZE_WIDTH>", 640).putInt("<PHOTO_SIZE_HEIGHT>", 480)
                .putBoolean("<USER_INPUT_MEMO>", true).putString("<USER_STAMP_STR>", "").commit();
        startCamera();
        Bitmap before = BitmapFactory.decodeFile(takePhoto().getPath());
        assertEquals(0, countColor(before, 240, 550, 480, 590, WHITE));

        snapTime.findViewById(R.id.userStampButton).performClick();
        typeAndSave("Crew B");
        assertEquals("Crew B", userOptions().getString("<USER_STAMP_STR>", ""));
        // Typing an address also turns on stamp item 3 and the location option. The address row
        // comes before the memo row in the stamp text.
        snapTime.findViewById(R.id.addressStampButton).performClick();
        typeAndSave("Main gate");
        assertTrue(snapTime.stampFlags[3] && userOptions().getBoolean("<USER_INPUT_LOCATION>", false));
        assertEquals("Main gate", userOptions().getString("<ADDRESS_STAMP_STR>", ""));
        assertTrue(snapTime.liveStampText, snapTime.liveStampText.endsWith("\nMain gate\nCrew B"));
        // three rows now: the first starts two rows higher
        Bitmap after = BitmapFactory.decodeFile(takePhoto().getPath());
        assertTrue(countColor(after, 240, 550, 480, 590, WHITE) > 50);
    }

    /**
     * Down time and event time are both now, with no meta state. Sending the event through
     * dispatchTouchEvent lets the wheel's own touch handling run.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
