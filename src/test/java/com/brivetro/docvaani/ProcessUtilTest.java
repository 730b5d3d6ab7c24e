/*
 * Runs the ProcessUtil service under Robolectric against real ffmpeg and ffprobe on the host, so
 * both tools must be on the PATH. Each test writes short clips with ffmpeg. It then starts the
 * service with job intents naming the clips, a target path and four limits, and spins the main
 * looper until the result notification appears. The checks cover the output's size, audio and
 * length, removal of source clips after success, paths with quotes, jobs sent together, and clips
 * kept after a failure.
 */
package com.brivetro.docvaani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivetro.docvaani.activities.MainActivity;
import com.brivetro.docvaani.utils.ProcessUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilTest {

    /**
     * stderr is merged into stdout, so a failing tool's message becomes the assertion message. The
     * output is read fully before waitFor so the child cannot block on a full pipe.
     */
    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** A one-second clip with a test picture and a tone, as the recorder would leave it. */
    private static void clip(String path, int width, int height) throws Exception {
        // lavfi makes both inputs inside ffmpeg, so no sample media is needed. -shortest ends the
        // file with the shorter input, here after one second.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=30:duration=1",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=1", "-shortest", "-pix_fmt", "yuv420p", path);
    }

    /**
     * These extras are what the service reads for one job; the four limits are the same in every
     * test.
     */
    private static Intent job(ArrayList<String> clips, String target) {
        return new Intent(RuntimeEnvironment.getApplication(), ProcessUtil.class)
                .putStringArrayListExtra("sourceFileStringArray", clips).putExtra("targetFileName", target)
                .putExtra("leftLimit", 40).putExtra("topLimit", 20).putExtra("widthLimit", 200).putExtra("heightLimit", 120);
    }

    /** Runs the main looper, where ffmpeg's results come back, until the condition holds. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of 100 ms, about a minute, before the test fails.
        for (int waited = 0; !condition.getAsBoolean(); waited++) {
            assertTrue("ffmpeg did not finish", waited < 600);
            Thread.sleep(100);
            // Without idling, work posted to the main thread would never run and the condition
            // would never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the service with the jobs and waits for the first one's result notification. */
    private static Notification process(Intent... jobs) throws InterruptedException {
        ServiceController<ProcessUtil> controller = Robolectric.buildService(ProcessUtil.class).create();
        for (int i = 0; i < jobs.length; i++) {
            // Start ids count from 1 in the order given, as successive starts would on a device.
            controller.withIntent(jobs[i]).startCommand(0, i + 1);
        }
        ShadowService service = shadowOf(controller.get());
        idleUntil(() -> {
            boolean done = shadowOf(manager()).getNotification(ProcessUtil.DONE_NOTIFICATION) != null;
            // Fails at once if the service stops itself before posting a result, instead of
            // waiting out the minute.
            assertFalse("the service stopped while ffmpeg ran", service.isStoppedBySelf() && !done);
            return done;
        });
        return shadowOf(manager()).getNotification(ProcessUtil.DONE_NOTIFICATION);
    }

    @Test
    public void clipsAreJoinedCroppedAndScaledIntoOneVideo() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ArrayList<String> clips = new ArrayList<>();
        for (String name : new String[]{"HD-1.mp4", "HD-2.mp4"}) {
            clips.add(new File(folder, name).getPath());
            clip(clips.get(clips.size() - 1), 320, 240);
        }
        File target = new File(folder, "DocVaani-1.mp4");

        Notification done = process(job(clips, target.getPath()));
        // The progress notification must be gone once the result is posted.
        assertNull(shadowOf(manager()).getNotification(ProcessUtil.PROCESSING_NOTIFICATION));
        assertEquals("Your DocVaani Video is now ready \uD83D\uDE80", shadowOf(done).getContentTitle().toString());
        // Tapping the result notification must lead back to the home screen.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-show_entries", "format=duration", "-of", "flat", target.getPath());
        // Both inputs are 320 by 240, yet the output is expected at 1920 by 1080 with an audio
        // stream.
        assertTrue(streams, streams.contains("width=1920") && streams.contains("height=1080"));
        assertTrue(streams, streams.contains("codec_type=\"audio\""));
        // Pulls the number out of ffprobe's flat line format.duration="…". Two one-second clips
        // should give about 2 seconds, within 0.3.
        float seconds = Float.parseFloat(streams.replaceAll("(?s).*format.duration=\"([0-9.]+)\".*", "$1"));
        assertEquals(2f, seconds, 0.3f);
        // Source clips are deleted after a successful join.
        assertFalse(new File(clips.get(0)).exists());
        assertFalse(new File(clips.get(1)).exists());
    }

    @Test
    public void oneClipWithAQuoteInItsPathIsProcessed() throws Exception {
        // Double quotes in the folder and single quotes in the target name check that paths reach
        // ffmpeg unchanged.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "talk \"one\"");
        assertTrue(folder.mkdirs());
        ArrayList<String> clips = new ArrayList<>();
        clips.add(new File(folder, "HD-1.mp4").getPath());
        clip(clips.get(0), 320, 240);
        File target = new File(folder.getParentFile(), "say 'hi'.mp4");

        process(job(clips, target.getPath()));
        assertTrue(target.length() > 0);
    }

    @Test
    public void jobsArrivingTogetherAreEachJoinedInTurn() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ArrayList<String> first = new ArrayList<>(List.of(new File(folder, "HD-1.mp4").getPath()));
        ArrayList<String> second = new ArrayList<>(List.of(new File(folder, "HD-2.mp4").getPath()));
        clip(first.get(0), 320, 240);
        clip(second.get(0), 320, 240);

        // Both jobs start before either finishes. process returns on the first result, and the
        // wait below then lasts until the second job's clip is removed.
        process(job(first, folder + "/DocVaani-1.mp4"), job(second, folder + "/DocVaani-2.mp4"));
        idleUntil(() -> !new File(second.get(0)).exists());
        assertFalse(new File(first.get(0)).exists());
        assertTrue(new File(folder, "DocVaani-1.mp4").length() > 0);
        assertTrue(new File(folder, "DocVaani-2.mp4").length() > 0);
    }

    @Test
    public void aFailedRunKeepsTheClipsAndSaysSo() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "HD-1.mp4");
        // Text in place of video makes the ffmpeg run fail.
        Files.writeString(clip.toPath(), "not a video");

        Notification done = process(job(new ArrayList<>(List.of(clip.getPath())), clip.getParent() + "/DocVaani-1.mp4"));
        assertEquals("DocVaani could not process your video", shadowOf(done).getContentTitle().toString());
        // A failed run must leave the source clip where it was.
        assertTrue(clip.exists());
    }
}
