/*
 * Drives the intro and tutorial slide screens under Robolectric by finding views by their shown
 * text and clicking them. Both tests share one walk: four Next clicks from the first slide, then a
 * check that the last title and a Done button are on screen. The intro test also checks the
 * permissions asked for at start and that Back leaves it open. The tutorial closes through Skip.
 */
package com.brivetro.docvaani;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.brivetro.docvaani.activities.IntroActivity;
import com.brivetro.docvaani.activities.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** The shown view with this text, of the given kind; fails when there is none. */
    private static View find(Activity activity, String text, Class<? extends View> kind) {
        ArrayList<View> found = new ArrayList<>();
        // This can return several views, including ones on slides not on screen now. The isShown
        // check below picks the visible one.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (kind.isInstance(view) && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("Nothing shows " + text);
    }

    /** Goes through the slides with Next and checks that the fifth is the last. */
    private static void nextToLastSlide(Activity slideShow, String lastTitle) {
        // Four clicks move from slide 1 to slide 5; the count starts at 1 because the first slide
        // already shows.
        for (int slide = 1; slide < 5; slide++) {
            find(slideShow, "Next", Button.class).performClick();
        }
        find(slideShow, lastTitle, View.class);
        find(slideShow, "Done", Button.class);
    }

    @Test
    public void introShowsFiveSlidesAsksPermissionsAndDoneReturnsHome() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro must ask for both permissions as soon as it is set up, before any click.
        assertTrue(Arrays.asList(shadowOf(intro).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        find(intro, "Welcome to DocVaani", View.class);
        nextToLastSlide(intro, "Let's start with your 'permissions'");
        // Back on the last slide must not close the intro, so Done is the way out checked next.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());
        find(intro, "Done", Button.class).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void tutorialShowsFiveSlidesAndSkipReturnsHome() {
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        nextToLastSlide(tutorial, "Before you go...");
        find(tutorial, "Skip", Button.class).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
