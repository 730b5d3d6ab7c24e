/*
 * Robolectric tests that drive the slide studio screen from end to end. Each test shares generated
 * images into the home screen, presses its studio button and builds the studio from the intent
 * that screen started. It then clicks, touches and answers dialogs, and checks the shown slide,
 * the canvas matrix, the state label, the clip files in the DCIM cache folder, toasts and the
 * started processing service. All helpers read the controller and studio fields, which openStudio
 * sets, so openStudio must run first in every test; calling it again replaces both fields.
 */
package com.brivetro.docvaani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivetro.docvaani.activities.MainActivity;
import com.brivetro.docvaani.activities.StudioActivity;
import com.brivetro.docvaani.utils.ProcessUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudioActivityTest {

    /**
     * Set by openStudio and used to drive lifecycle steps such as focus changes, pause, stop and
     * resume on the current studio.
     */
    private ActivityController<StudioActivity> controller;
    private StudioActivity studio;

    /** Shares slides of these sizes to the home screen and opens the studio with its button. */
    private void openStudio(int... sizes) throws IOException {
        ArrayList<android.net.Uri> uris = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            // Each slide is sizes[i] wide and 100 high: 200 gives a 2:1 landscape slide, 50 a 1:2
            // portrait one and 100 a square.
            uris.add(MainActivityTest.image("slide" + i + ".png", sizes[i], 100));
        }
        Intent shared = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // setup() takes the home screen through create, start and resume, so it has read the
        // shared stream before the button is pressed.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shared).setup().get();
        home.findViewById(R.id.studioButton).performClick();
        // The studio is built from the intent the home screen started, so it receives the slides
        // the same way the app passes them.
        controller = Robolectric.buildActivity(StudioActivity.class, MainActivityTest.nextScreen(home)).setup();
        // Focus is delivered before any check runs, and the slide assertions compare against what
        // is shown after it.
        controller.windowFocusChanged(true);
        studio = controller.get();
    }

    private void click(int id) {
        studio.findViewById(id).performClick();
    }

    /**
     * Gives the state label's text, such as CLEAN, RECORDING, PAUSED or SAVED.
     */
    private String state() {
        return ((TextView) studio.findViewById(R.id.stateLabel)).getText().toString();
    }

    /**
     * Returns null when the canvas has no drawable, as after the last slide is deleted.
     */
    private Bitmap shownSlide() {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) studio.findViewById(R.id.imageCanvas)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /**
     * Returns the nine values of the canvas's image matrix; the tests read MSCALE_X for zoom and
     * MSKEW_X for rotation.
     */
    private float[] canvasMatrix() {
        float[] values = new float[9];
        ((ImageView) studio.findViewById(R.id.imageCanvas)).getImageMatrix().getValues(values);
        return values;
    }

    private File[] clips() {
        // listFiles returns null if this folder does not exist, so the length checks below rely on
        // the studio having created it.
        File cache = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "DocVaani/.cache");
        return cache.listFiles();
    }

    /** Record/pause, answered with the given result on the screen-capture consent. */
    private void recordWithConsent(int result) {
        // The press that starts recording must first ask for screen-capture consent with the
        // studio's request code; this step fails if no such request was started.
        click(R.id.playPause);
        ShadowActivity.IntentForResult consent = shadowOf(studio).getNextStartedActivityForResult();
        assertEquals(StudioActivity.SCREEN_RECORD_REQUEST_CODE, consent.requestCode);
        // Feeding the result back runs the studio's result handling, and RESULT_CANCELED takes the
        // refusal path.
        shadowOf(studio).receiveResult(consent.intent, result, new Intent());
    }

    /** Answers the shown dialog with one of its buttons. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the click's posted work, such as dismissing the dialog or
        // finishing the screen, before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float... xy) {
        // xy holds x, y pairs, so four values give two pointers, at (xy[0], xy[1]) and (xy[2],
        // xy[3]).
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes, so the pointer index packed into a POINTER_DOWN
            // action is also that finger's id.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The event goes straight to the canvas, so the coordinates are in the canvas's own space.
        studio.findViewById(R.id.imageCanvas).dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void slidesAreFittedAndBrowsedOneAtATime() throws IOException {
        // Three slides: 2:1, 1:2 and square.
        openStudio(200, 50, 100);
        View canvas = studio.findViewById(R.id.imageCanvas);
        Bitmap first = shownSlide();
        // A fitted slide fills the canvas along one side and exceeds it along neither.
        assertTrue(first.getWidth() == canvas.getWidth() || first.getHeight() == canvas.getHeight());
        assertTrue(first.getWidth() <= canvas.getWidth() && first.getHeight() <= canvas.getHeight());
        assertFalse(studio.findViewById(R.id.previous).isEnabled());

        click(R.id.next);
        Bitmap second = shownSlide();
        // The 50 by 100 slide keeps its 0.5 aspect ratio after fitting; the 0.02 tolerance allows
        // for pixel rounding.
        assertEquals(0.5f, (float) second.getWidth() / second.getHeight(), 0.02f);
        click(R.id.next);
        assertFalse(studio.findViewById(R.id.next).isEnabled());
        click(R.id.previous);
        // assertSame checks the very bitmap object, so going back reuses the bitmap already shown
        // rather than building a new one.
        assertSame(second, shownSlide());

        // A double tap on the left half goes back, on the right half forward.
        long now = SystemClock.uptimeMillis();
        float left = canvas.getLeft() + 5;
        // Times divisible by 100 give a down and the others an up; all land 5 px inside the
        // canvas's left edge at y 50, and starting from the second slide this is expected to go
        // back to the first.
        for (long at : new long[]{0, 50, 150, 200}) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + at,
                    at % 100 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, left, 50, 0));
        }
        assertSame(first, shownSlide());

        click(R.id.zoomIn);
        // One zoom step gives a scale of 1.25; zooming out next is expected to undo it before the
        // rotation check.
        assertEquals(1.25f, canvasMatrix()[Matrix.MSCALE_X], 0.001f);
        click(R.id.zoomOut);
        click(R.id.rotate);
        // With the scale back at 1, MSKEW_X equals minus the sine of the angle, so a value of 1
        // means a rotation of -90 degrees (270) in Matrix's terms.
        assertEquals(1f, canvasMatrix()[Matrix.MSKEW_X], 0.001f);

        // Deleting the first slide shows the next one.
        click(R.id.deleteSlide);
        assertSame(second, shownSlide());
        // A focus change, as from a dialog or the notification shade, brings no deleted slide back.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        assertSame(second, shownSlide());
    }

    @Test
    public void slideIndexStaysInRangeAndEmptyStudioDisablesDelete() throws IOException {
        // Two slides; pressing previous at the start and next past the end must both leave the
        // index in range.
        openStudio(200, 50);
        click(R.id.previous);
        click(R.id.next);
        click(R.id.next);
        Bitmap last = shownSlide();
        // Deleting the last of two slides shows the one that remains, so both arrows are disabled.
        click(R.id.deleteSlide);
        assertFalse(studio.findViewById(R.id.next).isEnabled());
        assertFalse(studio.findViewById(R.id.previous).isEnabled());
        click(R.id.deleteSlide);
        // Deleting the only slide leaves the canvas with no drawable.
        assertNull(shownSlide());
        assertFalse(studio.findViewById(R.id.deleteSlide).isEnabled());
        // Pressing next on an empty studio shows nothing and does not fail.
        click(R.id.next);
        assertNull(shownSlide());
    }

    @Test
    public void oneFingerMovesThePointerAndTwoPanAndZoom() throws IOException {
        openStudio(200);
        View pointer = studio.findViewById(R.id.pointer);
        assertEquals(View.INVISIBLE, pointer.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        assertEquals(View.VISIBLE, pointer.getVisibility());
        // A touch at y 300 puts the pointer's y at 200, which is 100 px above the finger in this
        // layout.
        assertEquals(200f, pointer.getY(), 0.01f);
        // The pointer index 1 is shifted into the action's index bits: a second finger lands at
        // (200, 300) while the first stays at (100, 300).
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 300);
        assertEquals(View.INVISIBLE, pointer.getVisibility());
        // The fingers move from 100 px apart (100 to 200) to 200 px apart (110 to 310), so the
        // expected scale is 200 / 100 = 2.
        touch(MotionEvent.ACTION_MOVE, 110, 300, 310, 300);
        float[] matrix = canvasMatrix();
        assertEquals(2f, matrix[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void recordingPausingResumingAndDiscardingClips() throws IOException {
        openStudio(200);
        assertEquals("CLEAN", state());
        recordWithConsent(Activity.RESULT_OK);
        assertEquals("RECORDING", state());
        // Saving is disabled while recording and enabled again once paused.
        assertFalse(studio.findViewById(R.id.save).isEnabled());
        click(R.id.playPause);
        assertEquals("PAUSED", state());
        assertTrue(studio.findViewById(R.id.save).isEnabled());
        recordWithConsent(Activity.RESULT_OK);
        click(R.id.playPause);
        // Each start of recording creates a new clip file, so two record and pause rounds leave
        // two clips.
        assertEquals(2, clips().length);

        // A refused consent shows the toast and leaves the state at PAUSED.
        recordWithConsent(Activity.RESULT_CANCELED);
        assertEquals("Kindly allow screen recording to let DocVaani capture the slides", ShadowToast.getTextOfLatestToast());
        assertEquals("PAUSED", state());

        // Leaving the screen while recording closes the clip.
        recordWithConsent(Activity.RESULT_OK);
        // Pausing and stopping the screen while it records must close the clip, so the studio
        // comes back PAUSED.
        controller.pause().stop().restart().start().resume();
        assertEquals("PAUSED", state());

        // Discarding deletes every clip and returns the state to CLEAN.
        click(R.id.discard);
        assertEquals("CLEAN", state());
        assertEquals(0, clips().length);

        // Discarding while recording stops the recorder and deletes its clip too.
        recordWithConsent(Activity.RESULT_OK);
        click(R.id.discard);
        assertEquals("CLEAN", state());
        assertEquals(0, clips().length);
        // A pause and resume after discarding must neither restore the state nor recreate a clip.
        controller.pause().resume();
        assertEquals("CLEAN", state());
        assertEquals(0, clips().length);
    }

    @Test
    public void saveStartsProcessingWithTheClipsAndCanvasCrop() throws IOException {
        openStudio(200);
        // With no clips, save shows a toast and starts no service.
        click(R.id.save);
        assertEquals("No videos to save :)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(studio).getNextStartedService());

        recordWithConsent(Activity.RESULT_OK);
        click(R.id.playPause);
        click(R.id.save);
        assertEquals("SAVED", state());
        Intent service = shadowOf(studio).getNextStartedService();
        assertEquals(ProcessUtil.class.getName(), service.getComponent().getClassName());
        String clip = clips()[0].getAbsolutePath();
        assertEquals(Arrays.asList(clip), service.getStringArrayListExtra("sourceFileStringArray"));
        // The target sits in the clip folder's parent, with the HD prefix replaced: .cache/HDx.mp4
        // becomes DocVaani-x.mp4 one level up.
        assertEquals(new File(clips()[0].getParentFile().getParentFile(),
                clips()[0].getName().replace("HD", "DocVaani-")).getAbsolutePath(), service.getStringExtra("targetFileName"));
        View canvas = studio.findViewById(R.id.imageCanvas);
        // The crop limits passed to the service are the canvas's left edge, width and height in
        // pixels.
        assertEquals(canvas.getLeft(), service.getIntExtra("leftLimit", -1));
        assertEquals(canvas.getWidth(), service.getIntExtra("widthLimit", -1));
        assertEquals(canvas.getHeight(), service.getIntExtra("heightLimit", -1));
        // A save sets the flag that asks for the review card.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(studio).getBoolean("show_review_card", false));
        // Coming back to the screen after saving does not save again.
        controller.pause().resume();
        assertNull(shadowOf(studio).getNextStartedService());
        // The first event under this tag comes from the empty save, with 0 parts, and the last
        // from the real save, with 1.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertTrue(events.get(0).msg.contains("video_parts=0"));
        assertTrue(events.get(events.size() - 1).msg.contains("video_parts=1"));

        // The positive button of the dialog shown after saving finishes the screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(studio.isFinishing());
    }

    @Test
    public void exitAsksBeforeLeavingUnsavedWork() throws IOException {
        openStudio(200);
        recordWithConsent(Activity.RESULT_OK);
        // Pressing back while recording pauses the recording first and then asks before leaving.
        studio.onBackPressed();
        assertEquals("PAUSED", state());
        // The neutral button only closes the dialog and keeps the screen open.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(studio.isFinishing());

        click(R.id.back);
        // The negative button leaves without saving, so no service is started.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(studio.isFinishing());
        assertNull(shadowOf(studio).getNextStartedService());

        // A new studio replaces controller and studio; the finished one is no longer checked.
        openStudio(200);
        recordWithConsent(Activity.RESULT_OK);
        click(R.id.playPause);
        click(R.id.back);
        // The positive button saves and then leaves.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(studio.isFinishing());
        assertEquals(ProcessUtil.class.getName(), shadowOf(studio).getNextStartedService().getComponent().getClassName());

        openStudio(200);
        Dialog before = ShadowDialog.getLatestDialog();
        // With nothing recorded, back finishes at once and shows no new dialog, so the latest
        // dialog is still the one from before.
        click(R.id.back);
        assertTrue(studio.isFinishing());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
