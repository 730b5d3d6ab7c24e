/*
 * Exercises the home screen and the screens it opens, under Robolectric with native graphics so
 * bitmaps are really encoded and decoded. Helpers start the activity with the launcher intent and
 * write real PNGs to the cache directory. nextScreen reads the queue of started activities,
 * skipping the permission requests the home screen fires. Several tests call nextScreen once
 * before acting to drop the intro queued on first launch.
 */
package com.brivetro.docvaani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivetro.docvaani.activities.IntroActivity;
import com.brivetro.docvaani.activities.MainActivity;
import com.brivetro.docvaani.activities.TutorialActivity;
import com.brivetro.docvaani.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The action of the system intent behind runtime permission requests. Robolectric records
     * these as started activities, so nextScreen passes over them.
     */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** Starts the home screen the way the launcher does. */
    static ActivityController<MainActivity> launch() {
        // The same intent the launcher sends, so the activity sees its starting intent as a normal
        // launch.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brivetro.docvaani");
        // visible() attaches the window so views report isShown and can be laid out.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().visible();
    }

    /** A real PNG slide of the given size, as a file Uri. */
    static Uri image(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap slide = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            slide.eraseColor(0xFF4CAF50);
            // PNG keeps the exact pixels, so the file decodes back to width by height.
            slide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The next screen the activity started, past the permission requests. */
    static Intent nextScreen(Activity activity) {
        // Each call removes the next recorded start from the queue, so successive calls read
        // starts in order. null means nothing more was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && PERMISSION_REQUEST.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int slides(Activity activity) {
        // Counts slides through the strip's adapter, so the number reflects what the home screen
        // actually loaded.
        return ((RecyclerView) activity.findViewById(R.id.recyclerHorizontal)).getAdapter().getItemCount();
    }

    /**
     * The state the home screen must show whenever at least one slide is loaded: new labels, and
     * Studio and Remove All usable.
     */
    private static void assertSlidesReady(Activity home, int count) {
        assertEquals(count, slides(home));
        assertEquals("Looks like we have something special...", text(home, R.id.tv_file_path));
        assertEquals("Add More", text(home, R.id.btn_choose_file));
        assertTrue(home.findViewById(R.id.studioButton).isEnabled());
        assertTrue(home.findViewById(R.id.remove_all).isEnabled());
    }

    @Test
    public void homeScreenShowsEmptyStripAndDisabledStudio() {
        Activity home = launch().get();
        assertEquals("Choose Slides", text(home, R.id.btn_choose_file));
        assertEquals("Add Slides to continue!", text(home, R.id.tv_file_path));
        assertFalse(home.findViewById(R.id.studioButton).isEnabled());
        assertFalse(home.findViewById(R.id.remove_all).isEnabled());
        assertTrue(home.findViewById(R.id.share_app).isEnabled());
        assertEquals(0, slides(home));
        assertTrue(home.findViewById(R.id.share_carousel).isShown());
        // A throwaway PopupMenu gives a real Menu to inflate into; the anchor view only satisfies
        // the constructor.
        Menu menu = new PopupMenu(home, home.findViewById(R.id.share_sub)).getMenu();
        assertTrue(home.onCreateOptionsMenu(menu));
        // Five items: the three link items, tips and about, all of which
        // menuOpensLinksTipsAndAboutPage clicks.
        assertEquals(5, menu.size());
    }

    @Test
    public void firstResumeShowsIntroThenTutorialOnce() {
        ActivityController<MainActivity> controller = launch();
        MainActivity home = controller.get();
        // The intro is queued on the first resume, and nothing else along with it.
        assertEquals(IntroActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        assertNull(nextScreen(home));

        // The second resume brings the tutorial and the third brings nothing, so each screen
        // appears a single time.
        controller.pause().resume();
        assertEquals(TutorialActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        controller.pause().resume();
        assertNull(nextScreen(home));
    }

    @Test
    public void pickedImagesAreAddedToTheStrip() throws IOException {
        Activity home = launch().get();
        home.findViewById(R.id.btn_choose_file).performClick();
        // The click starts a chooser for result, and the actual pick request travels inside it as
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(Arrays.asList("application/pdf", "image/*"),
                Arrays.asList(pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));

        // A multiple pick arrives as ClipData; a file that can't be opened is left out.
        ClipData clip = ClipData.newRawUri("slides", image("a.png", 40, 30));
        clip.addItem(new ClipData.Item(image("b.png", 30, 40)));
        // This third item is why the expected count below is 2 rather than 3.
        clip.addItem(new ClipData.Item(Uri.fromFile(new File("/no/such/slide.png"))));
        Intent result = new Intent();
        result.setClipData(clip);
        // Replays the result against the chooser intent, the one started for result, so it reaches
        // the activity under the request code it used.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        assertSlidesReady(home, 2);

        // A later single pick adds to the earlier slides.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image("c.png", 10, 10)));
        // The 2 earlier slides plus c.png make 3.
        assertSlidesReady(home, 3);

        // Remove All must bring back the exact empty state checked in
        // homeScreenShowsEmptyStripAndDisabledStudio.
        home.findViewById(R.id.remove_all).performClick();
        assertEquals(0, slides(home));
        assertEquals("Choose Slides", text(home, R.id.btn_choose_file));
        assertEquals("Add Slides to continue!", text(home, R.id.tv_file_path));
        assertFalse(home.findViewById(R.id.studioButton).isEnabled());
        assertFalse(home.findViewById(R.id.remove_all).isEnabled());
    }

    @Test
    public void slidesSharedFromAnotherAppAreLoaded() throws IOException {
        // Built without the launcher intent, the way a share from another app arrives. A single
        // Uri comes as EXTRA_STREAM.
        Intent single = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, image("one.png", 20, 20));
        assertSlidesReady(Robolectric.buildActivity(MainActivity.class, single).setup().get(), 1);

        // For multiple Uris, a parcelable list arrives under the same extra. Both files load,
        // giving 2.
        Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<>(Arrays.asList(image("one.png", 20, 20), image("two.png", 20, 20))));
        assertSlidesReady(Robolectric.buildActivity(MainActivity.class, multiple).setup().get(), 2);
    }

    @Test
    public void shareAppOpensChooserWithTheAppsText() {
        Activity home = launch().get();
        // Drops the intro start so the next read returns the share chooser.
        nextScreen(home);
        home.findViewById(R.id.share_app).performClick();
        Intent chooser = nextScreen(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("DocVaani"));
    }

    @Test
    public void menuOpensLinksTipsAndAboutPage() {
        Activity home = launch().get();
        ShadowActivity shadow = shadowOf(home);
        nextScreen(home);
        int[] links = {R.id.rateDocVaani, R.id.bugReport, R.id.featureRequest};
        for (int link : links) {
            // Each link item must be handled and must open an https page through ACTION_VIEW.
            assertTrue(shadow.clickMenuItem(link));
            Intent view = nextScreen(home);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().toString().startsWith("https://"));
        }
        shadow.clickMenuItem(R.id.tips);
        assertEquals(TutorialActivity.class.getName(), nextScreen(home).getComponent().getClassName());

        shadow.clickMenuItem(R.id.aboutDeveloper);
        Intent about = nextScreen(home);
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        // Builds the about page from the very intent the home screen sent, so the URL it loads can
        // be compared with that intent's extra.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, about).setup().get();
        assertEquals(about.getStringExtra("webUrl"),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void recentVideosAreListedAndShared() throws IOException {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // On a device DCIM lies in the external storage directory, which FileProvider's root is.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        // Two videos and one text file go in here; the carousel must skip the text file, hence 2
        // items.
        File folder = new File(dcim, "DocVaani");
        assertTrue(folder.mkdirs());
        for (String name : new String[]{"DocVaani-1.mp4", "DocVaani-3.mp4", "notes.txt"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        ActivityController<MainActivity> controller = launch();
        RecyclerView carousel = controller.get().findViewById(R.id.share_carousel);
        assertEquals(2, carousel.getAdapter().getItemCount());

        // A video saved while another screen was in front shows on the next resume; names go newest first.
        assertTrue(new File(folder, "DocVaani-2.mp4").createNewFile());
        controller.pause().resume();
        // A RecyclerView creates child views only after measure and layout. The test relies on
        // 1000 by 300 holding all three items.
        carousel.measure(0, 0);
        carousel.layout(0, 0, 1000, 300);
        assertEquals(3, carousel.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Child i must end in 3 − i, so 3, 2, 1. The order follows the number in the name, not
            // creation time, since 2 was created last.
            assertEquals("DocVaani-" + (3 - i) + ".mp4",
                    ((TextView) carousel.getChildAt(i).findViewById(R.id.videoName)).getText().toString());
        }

        // Clears the intro start queued at launch.
        nextScreen(controller.get());
        carousel.getChildAt(0).performClick();
        Intent share = nextScreen(controller.get()).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content Uri under the package's fileprovider authority, the form ShareListAdapter
        // builds.
        assertEquals("content", stream.getScheme());
        assertEquals("com.brivetro.docvaani.fileprovider", stream.getAuthority());
    }

    @Test
    public void permissionsAreAskedAndPermanentDenialOpensSettingsDialog() {
        MainActivity home = launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The request must carry the activity's own code, and the denial below is reported back
        // under that same code.
        assertEquals(MainActivity.PERMISSION_RC, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE)));

        // Discards the starts recorded so far so none of them is taken for the settings dialog.
        shadowOf(home).clearNextStartedActivities();
        // One denied permission is enough here for the settings dialog to be started for result.
        home.onRequestPermissionsResult(request.requestCode, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void reviewFlowRunsOnceAfterASave() {
        ActivityController<MainActivity> controller = launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
        // The studio sets the flag on save; the home screen resumes when the studio closes.
        prefs.edit().putBoolean("show_review_card", true).apply();
        controller.pause().resume();
        // Runs the tasks posted to the main looper, so the review flow started on resume can
        // finish and clear the flag.
        shadowOf(Looper.getMainLooper()).idle();
        // With true as the default, this passes only if the flag is now stored as false, not just
        // removed.
        assertFalse(prefs.getBoolean("show_review_card", true));
    }
}
