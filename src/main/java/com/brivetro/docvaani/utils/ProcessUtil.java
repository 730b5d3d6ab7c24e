/*
 * Joins recorded video clips into one output file with FFmpeg. Each clip is cropped to the same
 * rectangle and brought to a common size, frame rate, pixel format and audio format before
 * concatenation. onHandleIntent copies the clip paths, target path and crop values from the intent
 * into fields, posts a progress notification, then startProcess builds the command and passes it
 * to executeAsync. The worker thread blocks on a latch until the callback reports the result,
 * which replaces the progress notification and, on success, deletes the clips.
 */
package com.brivetro.docvaani.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brivetro.docvaani.R;
import com.brivetro.docvaani.activities.MainActivity;
import com.arthenica.mobileffmpeg.util.AsyncSingleFFmpegExecuteTask;
import com.arthenica.mobileffmpeg.util.SingleExecuteCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class ProcessUtil extends IntentService {

    String channelId = "docvaani";
    NotificationManager manager;

    ArrayList<String> sourceFileStringArray;
    String targetFileName;
    /**
     * Crop rectangle in source pixels: width and height of the kept area, offset by left and top;
     * each is 0 when its extra is absent.
     */
    Integer leftLimit, widthLimit;
    Integer topLimit, heightLimit;

    /**
     * Separate ids let the callback cancel the progress notification and post the result under its
     * own id.
     */
    public static final int PROCESSING_NOTIFICATION = 4004;
    public static final int DONE_NOTIFICATION = 4005;

    public ProcessUtil() {
        // Used to name the worker thread, important only for debugging.
        super("DocVaaniProcessUtil");
    }

    //Executed when the service gets started
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent!=null) {
            sourceFileStringArray = intent.getStringArrayListExtra("sourceFileStringArray");
            targetFileName = intent.getStringExtra("targetFileName");
            leftLimit = intent.getIntExtra("leftLimit", 0);
            widthLimit = intent.getIntExtra("widthLimit", 0);
            topLimit = intent.getIntExtra("topLimit", 0);
            heightLimit = intent.getIntExtra("heightLimit", 0);

            createNotification("DocVaani is processing your video \uD83D\uDC69\u200D\uD83D\uDCBB ",
                    " This might take a while \u23F0 We'll notify you when it is done!",
                    this,PROCESSING_NOTIFICATION);

            startProcess();
        }
    }


    private void startProcess(){

        // genpts makes FFmpeg generate presentation timestamps for inputs that lack them; one -i
        // per clip gives input indexes 0..n-1 in list order.
        String input = "-fflags +genpts ";
        for(String sourceFile : sourceFileStringArray){
            input += "-i " + quoteArgument(sourceFile) + " ";
        }
        String videoAudioCrops= input + "-filter_complex \"";
        for (int i=0; i<sourceFileStringArray.size(); i++){
            // Per input i, e.g. width 1080, height 1920, left 0, top 0 gives crop=1080:1920:0:0,
            // then scaling to 1920x1080 at 24 fps labelled video i, with audio resampled to 48000
            // Hz float planar as audio i, so every segment matches for concat.
            videoAudioCrops += String.format("[%d:v]setpts=PTS-STARTPTS,crop=%s:%s:%s:%s,scale=1920x1080,fps=24,format=yuv420p[video%d]; "
                    + "[%d:a]aformat=sample_fmts=fltp:sample_rates=48000[audio%d];",i,widthLimit,heightLimit,leftLimit,topLimit,i,i,i);
        }
        // Lists pads as video0 audio0 video1 audio1 and so on, the segment-by-segment order concat
        // reads.
        for (int i=0; i< sourceFileStringArray.size(); i++){
            videoAudioCrops += String.format("[video%d] [audio%d] ",i,i);
        }

        // With two clips this yields concat=n=2:v=1:a=1, one video and one audio output labelled
        // outV and outA, mapped into the quoted target; vsync 0 passes frame timestamps through
        // without duplicating or dropping frames.
        String command = String.format("%s concat=n=%d:v=1:a=1 [outV] [outA]\" -vsync 0 -map [outV] -map [outA] %s",videoAudioCrops,sourceFileStringArray.size(),quoteArgument(targetFileName));
        final CountDownLatch finished = new CountDownLatch(1);
        SingleExecuteCallback callback = new SingleExecuteCallback() {

            @Override
            public void apply(int returnCode, String output) {
                // A failed run keeps the clips, so no recording is lost, and is not shown as ready.
                if (returnCode != 0) {
                    manager.cancel(PROCESSING_NOTIFICATION);
                    createNotification("DocVaani could not process your video",
                            "Your recorded parts were kept",
                            ProcessUtil.this, DONE_NOTIFICATION);
                }
                else {
                    for(String sourceFile : sourceFileStringArray){
                        new File(sourceFile).delete();
                        manager.cancel(PROCESSING_NOTIFICATION);
                        createNotification("Your DocVaani Video is now ready \uD83D\uDE80",
                                "Click here to view it now!",
                                ProcessUtil.this, DONE_NOTIFICATION);
                    }
                }
                // Counted down on both branches so the waiting worker thread is released whatever
                // the return code.
                finished.countDown();
            }
        };
        executeAsync(callback,command);
        // The worker thread waits for FFmpeg, so the service stays started while it runs and
        // the next job's intent is handled only after this one.
        try {
            finished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Wraps a path in double quotes, or in single quotes when it contains a double quote, e.g.
     * a"b.mp4 becomes 'a"b.mp4'; a path holding both kinds is rejected.
     */
    private static String quoteArgument(String value) {
        if (value.indexOf('"') < 0) {
            return "\"" + value + "\"";
        }
        if (value.indexOf('\'') < 0) {
            return "'" + value + "'";
        }
        throw new IllegalArgumentException("Unsupported file name: " + value);
    }

    public static void executeAsync(SingleExecuteCallback singleExecuteCallback, String command) {
        final AsyncSingleFFmpegExecuteTask task = new AsyncSingleFFmpegExecuteTask(command, singleExecuteCallback);
        // Runs on the shared thread pool rather than the serial default executor; the callback runs
        // when FFmpeg finishes.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void createNotification(String title, String text, Context context, int id) {
        Notification notification;
        // Fetched on first use and kept, so the callback's cancel call reaches the manager set up
        // when the progress notification was posted.
        if(manager == null){
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created once; later calls reuse it, and its settings from creation
            // stay in effect.
            if (manager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(
                        channelId, "DocVaani", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                channel.setDescription("DocVaani sends updates about video processing on save to this notification channel");
                manager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Both notifications open MainActivity, bringing an existing instance to the top
            // instead of stacking a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
            builder.setContentTitle(title).setSmallIcon(R.mipmap.ic_logo_foreground).setContentText(text)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // An indeterminate bar shows that work is running without a known percentage.
            if(id == PROCESSING_NOTIFICATION){
                builder.setProgress(0,0,true);
            }

            notification = builder.build();
        }
        else {
            // Before Android O there are no channels, so importance is set per notification
            // through setPriority instead.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
            builder.setContentTitle(title).setSmallIcon(R.mipmap.ic_logo_foreground).setContentText(text)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
            if(id == PROCESSING_NOTIFICATION){
                builder.setProgress(0,0,true);
            }

            notification = builder.build();
        }
        // Posting under an id already shown replaces that notification.
        manager.notify(id, notification);
    }

}
