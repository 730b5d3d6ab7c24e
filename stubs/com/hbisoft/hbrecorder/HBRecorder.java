// Stand-in for the HBRecorder screen recorder (not served here, and screen capture is a device).
// It keeps the clip files' bookkeeping: each recording makes a clip file named "HD<date-time>.mp4"
// in the output path, and stopping it reports the clip as complete. No pixels or sound are
// captured, so each clip file is empty.
package com.hbisoft.hbrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HBRecorder {

    private final HBRecorderListener listener;
    private String outputPath;
    private String filePath;
    private int notificationSmallIcon;
    private boolean customSettings;
    private boolean busyRecording;

    public HBRecorder(Context context, HBRecorderListener listener) {
        this.listener = listener;
    }

    public void enableCustomSettings() {
        customSettings = true;
    }

    public void setNotificationSmallIcon(int drawable) {
        notificationSmallIcon = drawable;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isBusyRecording() {
        return busyRecording;
    }

    public void startScreenRecording(Intent data, int resultCode, Activity activity) {
        String name = "HD" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date()) + ".mp4";
        File clip = new File(outputPath, name);
        try {
            if (!clip.createNewFile()) {
                throw new IOException(clip + " exists already");
            }
        } catch (IOException e) {
            listener.HBRecorderOnError(100, e.getMessage());
            return;
        }
        filePath = clip.getAbsolutePath();
        busyRecording = true;
    }

    public void stopScreenRecording() {
        busyRecording = false;
        // The listener hears of completion before this returns; the real recorder reports it
        // later, from its service.
        listener.HBRecorderOnComplete();
    }
}
