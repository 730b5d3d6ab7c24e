/*
 * Shows a set of slide images one at a time and screen-records the user presenting them,
 * collecting each recorded clip until the clips are handed to a processing service or deleted. The
 * images arrive as URIs in the launching intent and are turned into bitmaps once the window gains
 * focus. activeImage picks the slide on the canvas. Touches move a pointer, two fingers pan and
 * pinch the shared image matrix, and double taps switch slides. activeState holds the recording
 * state (clean, recording, paused, saved), and manageState repaints the controls after each
 * change. Each record press first asks for screen-capture consent; HBRecorder then writes clips
 * whose paths collect in modVideoList for saveProcess or discard.
 */
package com.brivetro.docvaani.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TooltipCompat;

import com.brivetro.docvaani.R;
import com.brivetro.docvaani.utils.BitmapArrayUtils;
import com.brivetro.docvaani.utils.ProcessUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;

import java.io.File;
import java.util.ArrayList;

public class StudioActivity extends AppCompatActivity implements HBRecorderListener {

    /**
     * Request code that ties the screen-capture consent result in onActivityResult back to
     * startRecordingScreen.
     */
    public static final int SCREEN_RECORD_REQUEST_CODE = 1052;
    /**
     * Recording states held in activeState; the code only compares them for equality, never by
     * order.
     */
    public static final int STATE_CLEAN_SLATE = 8001;
    public static final int STATE_RECORDING = 8002;
    public static final int STATE_PAUSE = 8003;
    public static final int STATE_STOP = 8004;


    //Define the Views
    AlertDialog.Builder alertDialogBuilder;
    ImageButton previous;
    ImageButton next;
    ImageButton back;
    ImageButton zoomIn;
    ImageButton zoomOut;
    ImageButton playPause;
    ImageButton save;
    ImageButton discard;
    ImageButton rotate;
    ImageButton deleteSlide;
    ImageView imageCanvas;
    ImageView watermark;
    ImageView pointer;
    TextView stateLabel;
    ArrayList<Uri> uriArrayList;
    ArrayList<Bitmap> bitmapArrayList;

    //Define model variables for the studio functionality
    int activeImage = 0;
    /**
     * Starting CLEAN keeps save and discard disabled until something has been recorded.
     */
    int activeState = STATE_CLEAN_SLATE;
    Bitmap currImage;
    /**
     * matrix is the live transform for imageCanvas, changed by the zoom and rotate buttons and by
     * gestures. savedMatrix is a snapshot taken when a second finger lands, so each move is
     * rebuilt from that base instead of piling up.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Chooses what ACTION_MOVE does: NONE ignores it, POINTER moves the pointer image,
     * PAN_AND_ZOOM changes the matrix.
     */
    int pointerMode;
    static final int NONE = 0;
    static final int PAN_AND_ZOOM = 10;
    static final int POINTER = 11;
    /**
     * start is the first finger's position and mid the pinch centre at the moment the second
     * finger lands. oldDist is the finger spacing at that moment.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    /**
     * Writes clips into appDir and reports back through HBRecorderOnComplete and
     * HBRecorderOnError.
     */
    HBRecorder hbRecorder;
    //Variables for video saving and processing
    File appDir;
    /**
     * Paths of finished clips in the order they ended; the first one gives the name of the saved
     * video.
     */
    ArrayList<String> modVideoList;
    //Tracking actions
    FirebaseAnalytics firebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio);
        Intent intent = getIntent();
        modVideoList = new ArrayList<>();
        // Only the URIs are read here; bitmaps are built later in onWindowFocusChanged, once the
        // canvas has its size.
        uriArrayList = intent.getParcelableArrayListExtra("uriArrayList");
        bindViewElements();
        // Runs before any listener is set, so the buttons start in the CLEAN layout.
        manageState();

        //Track slide recording
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //AlertDialog
        alertDialogBuilder = new AlertDialog.Builder(this);
        //Path to the directory for saving screen recorded files
        appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator + getResources().getString(R.string.app_name) + "/.cache");

        //If directory doesn't exists, create it
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        fullScreenCall();
        // The activity acts as both the context and the listener for recorder callbacks.
        hbRecorder = new HBRecorder(this, this);
        hbRecorder.enableCustomSettings(); //To enable customisation for Screen Recorder
        hbRecorder.setNotificationSmallIcon(R.mipmap.ic_logo_foreground);
        hbRecorder.setOutputPath(appDir.getAbsolutePath());

        //Hide the pointer until the canvas is touched
        pointer.setVisibility(View.INVISIBLE);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index may step past either end here; setImageCanvas clamps it back and
                // updates the arrow buttons.
                activeImage--;
                setImageCanvas();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeImage++;
                setImageCanvas();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studioExit();
            }
        });

        deleteSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing shifts the later slides down, so the same index now shows the following
                // slide, or is clamped to the new last one.
                bitmapArrayList.remove(activeImage);
                setImageCanvas();
            }
        });
        //Enable recording state in Studio Activity
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the recorder, which ends the current clip. Resuming asks for
                // consent again and starts a new clip, so one session is a series of clips.
                if (activeState == STATE_RECORDING) {
                    activeState = STATE_PAUSE;
                    hbRecorder.stopScreenRecording();

                } else {
                    // The state is unchanged until the consent result arrives, so manageState
                    // below only repaints the current state in this branch.
                    startRecordingScreen();
                }
                manageState();
            }
        });

        //Save
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playPause stays enabled in STOP, so recording can go on after a save.
                activeState = STATE_STOP;
                manageState();
                saveProcess();
            }
        });

        //Zoom dynamics
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press multiplies the scale by 1.25 about the view's pivot (its centre
                // unless set otherwise). The 0.8 in zoomOut is the inverse, so one press of each
                // returns to the same scale (1.25 × 0.8 = 1).
                matrix.postScale(1.25f, 1.25f, imageCanvas.getPivotX(), imageCanvas.getPivotY());
                imageCanvas.setImageMatrix(matrix);
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matrix.postScale(0.8f, 0.8f, imageCanvas.getPivotX(), imageCanvas.getPivotY());
                imageCanvas.setImageMatrix(matrix);
            }
        });

        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file;
                // A running recorder is stopped first so its clip is deleted with the others.
                if (hbRecorder.isBusyRecording()) {
                    // A clip stopped here may be reported after the loop runs;
                    // HBRecorderOnComplete then deletes it, because the state below is already
                    // CLEAN.
                    hbRecorder.stopScreenRecording();
                }
                for (String fileString : modVideoList) {
                    file = new File(fileString);
                    if (file.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                }
                // Once the list is cleared, a later save finds no clips and only shows a toast.
                modVideoList.clear();
                activeState = STATE_CLEAN_SLATE;
                manageState();
            }
        });
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the image 90° anticlockwise about the pivot; four presses bring it back to
                // the start.
                matrix.postRotate(-90f, imageCanvas.getPivotX(), imageCanvas.getPivotY());
                imageCanvas.setImageMatrix(matrix);
            }
        });
        imageCanvas.setOnTouchListener(new View.OnTouchListener() {
            // Double taps are consumed by this detector and return before the switch below, so
            // they neither move the pointer nor change the matrix.
            private GestureDetector gestureDetector = new GestureDetector(StudioActivity.this,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            // Compares the raw screen X with the horizontal centre of the canvas
                            // in its parent's coordinates: a double tap left of it goes back a
                            // slide, right of it goes forward.
                            float middle = (imageCanvas.getLeft() + imageCanvas.getRight()) / 2f;
                            if (e.getRawX() < middle) {
                                previous.performClick();
                            } else {
                                next.performClick();
                            }
                            return super.onDoubleTap(e);
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                // Masking strips the pointer index, so the second-finger events match
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        pointer.setVisibility(View.VISIBLE);
                        // The pointer sits 100 px above the finger so the finger doesn't hide it,
                        // clamped into the canvas bounds. For example, with top 50, a touch at raw
                        // Y 120 gives max(50, 20) = 50.
                        float left = imageCanvas.getLeft(), right = imageCanvas.getRight(), top = imageCanvas.getTop(), bottom = imageCanvas.getBottom();
                        float x = Math.min(Math.max(left, event.getRawX()), right);
                        float y = Math.min(Math.max(top, event.getRawY() - 100), bottom);
                        pointer.animate().x(x).y(y).setDuration(0).start();
                        pointerMode = POINTER;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pointer.setVisibility(View.INVISIBLE);
                        // A second finger hides the pointer and switches to pan/zoom from the
                        // current matrix; pinches starting under 10 px apart are too close to give
                        // a stable scale ratio, so they only pan.
                        oldDist = spacing(event);
                        // Panning is measured against the first finger in view coordinates, not
                        // raw screen coordinates.
                        start.set(event.getX(), event.getY());
                        pointerMode = PAN_AND_ZOOM;
                        savedMatrix.set(matrix);
                        if (oldDist > 10f) {
                            midPoint(mid, event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        pointer.setVisibility(View.INVISIBLE);
                        pointerMode = NONE;
                        break;
                    // Lifting one of two fingers ends pan and zoom without showing the pointer
                    // again; further moves do nothing until a new ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        pointerMode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (pointerMode == POINTER) {
                            pointer.setVisibility(View.VISIBLE);
                            float l = imageCanvas.getLeft(), r = imageCanvas.getRight(), t = imageCanvas.getTop(), b = imageCanvas.getBottom();
                            float x1 = Math.min(Math.max(l, event.getRawX()), r);
                            float y1 = Math.min(Math.max(t, event.getRawY() - 100), b);
                            pointer.animate().x(x1).y(y1).setDuration(0).start();
                        } else if (pointerMode == PAN_AND_ZOOM) {
                            // Example: fingers 200 px apart at the start and 300 px now give a
                            // scale of 1.5 about mid, applied on top of the pan since start.
                            float newDist = spacing(event);
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                            if (newDist > 10f && oldDist > 10f) {
                                float scale = newDist / oldDist;
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        break;
                }

                // Applied after every event that is not a double tap, even when nothing changed.
                imageCanvas.setImageMatrix(matrix);
                return true;
            }
        });


    }

    /**
     * Clamps activeImage into 0..size-1, enables an arrow only where a neighbouring slide exists,
     * then shows the current bitmap or clears the canvas when no slides are left. Example: with 3
     * slides, pressing next at index 2 gives 3, which is clamped to 2, and next stays disabled.
     */
    private void setImageCanvas() {
        //Handling active image mins and maxes
        activeImage = Math.max(0, activeImage);
        activeImage = Math.min(bitmapArrayList.size() - 1, activeImage);

        if (activeImage < bitmapArrayList.size() - 1) {
            setEnabledImageButton(next, true);
        } else {
            setEnabledImageButton(next, false);
        }
        if (activeImage > 0) {
            setEnabledImageButton(previous, true);
        } else {
            setEnabledImageButton(previous, false);
        }
        if (bitmapArrayList.size() > 0) {
            setEnabledImageButton(deleteSlide, true);
            currImage = bitmapArrayList.get(activeImage);
            imageCanvas.setImageBitmap(currImage);
        }
        if (bitmapArrayList.size() == 0) {
            setEnabledImageButton(deleteSlide, false);
            imageCanvas.setImageBitmap(null);

        }

    }

    /**
     * Syncs buttons, play/pause icon and label with activeState; the save itself is started by the
     * save button, so calling this again in STOP (e.g. from onResume) does not save again.
     */
    private void manageState() {
        switch (activeState) {
            case STATE_CLEAN_SLATE:
                setEnabledImageButton(save, false);
                setEnabledImageButton(discard, false);
                setEnabledImageButton(playPause, true);
                // The icon shows pause in RECORDING and record in every other state.
                setPlayPauseState(activeState);
                stateLabel.setText("CLEAN");
                break;
            case STATE_RECORDING:
                setEnabledImageButton(save, false);
                setEnabledImageButton(discard, true);
                setEnabledImageButton(playPause, true);
                setPlayPauseState(activeState);
                stateLabel.setText("RECORDING");
                break;
            case STATE_PAUSE:
                // PAUSE and STOP enable the same buttons and differ only in the label.
                setEnabledImageButton(save, true);
                setEnabledImageButton(discard, true);
                setEnabledImageButton(playPause, true);
                setPlayPauseState(activeState);
                stateLabel.setText("PAUSED");
                break;
            case STATE_STOP:
                setEnabledImageButton(save, true);
                setEnabledImageButton(discard, true);
                setEnabledImageButton(playPause, true);
                setPlayPauseState(activeState);
                stateLabel.setText("SAVED");
                break;
        }
    }

    private void bindViewElements() {
        previous = findViewById(R.id.previous);
        next = findViewById(R.id.next);
        back = findViewById(R.id.back);
        zoomIn = findViewById(R.id.zoomIn);
        zoomOut = findViewById(R.id.zoomOut);
        playPause = findViewById(R.id.playPause);
        save = findViewById(R.id.save);
        discard = findViewById(R.id.discard);
        deleteSlide = findViewById(R.id.deleteSlide);
        imageCanvas = findViewById(R.id.imageCanvas);
        watermark = findViewById(R.id.watermark);
        stateLabel = findViewById(R.id.stateLabel);
        pointer = findViewById(R.id.pointer);
        rotate = findViewById(R.id.rotate);

        //Tooltips
        TooltipCompat.setTooltipText(previous, "Previous Slide");
        TooltipCompat.setTooltipText(next, "Next Slide");
        TooltipCompat.setTooltipText(back, "Exit Studio");
        TooltipCompat.setTooltipText(zoomIn, "Zoom In");
        TooltipCompat.setTooltipText(zoomOut, "Zoom Out");
        TooltipCompat.setTooltipText(playPause, "Record/Pause");
        TooltipCompat.setTooltipText(deleteSlide, "Remove Current Slide");
        TooltipCompat.setTooltipText(save, "Save Creation");
        TooltipCompat.setTooltipText(discard, "Discard Work");
        TooltipCompat.setTooltipText(rotate, "Rotate Slide");


    }

    /**
     * The parameter shadows the field of the same name; callers pass activeState.
     */
    private void setPlayPauseState(int activeState) {
        if (activeState == STATE_RECORDING) {
            playPause.setImageResource(R.drawable.ic_pause_blue_24dp);
        } else {
            playPause.setImageResource(R.drawable.ic_record_red_24dp);
        }
    }


    /**
     * Straight-line distance between the first two pointers, so the event must hold at least two
     * pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes into the given point instead of returning a new one, so the mid field is reused.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    @Override
    public void HBRecorderOnComplete() {
        // The path of the clip that has just finished.
        String filePath = hbRecorder.getFilePath();
        // A clip that ends after discard (the only way to CLEAN while recording) is deleted.
        if (activeState == STATE_CLEAN_SLATE) {
            new File(filePath).delete();
            return;
        }
        // Appending keeps the clips in recording order, which the processing service receives
        // unchanged.
        modVideoList.add(filePath);
    }

    @Override
    public void HBRecorderOnError(int errorCode, String reason) {
        // Only the reason is logged; errorCode is not used.
        Log.d(getLocalClassName(), reason);
        // The recording has ended: the state drops to PAUSE, as when leaving the screen, and the
        // user is told.
        activeState = STATE_PAUSE;
        manageState();
        Toast.makeText(this, "Screen recording stopped: " + reason, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the system screen-capture consent dialog; the answer comes back to onActivityResult
     * under SCREEN_RECORD_REQUEST_CODE.
     */
    private void startRecordingScreen() {
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = null;
        if (mediaProjectionManager != null) {
            permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
        }
        startActivityForResult(permissionIntent, SCREEN_RECORD_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCREEN_RECORD_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The state changes only once consent is given; a refusal shows a toast and leaves
                // the state as it was.
                hbRecorder.startScreenRecording(data, resultCode, this);
                activeState = STATE_RECORDING;
                manageState();
            } else {
                Toast.makeText(this, "Kindly allow screen recording to let DocVaani capture the slides", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onStop() {
        // Makes the same check as onPause, so leaving the screen ends the clip and drops to PAUSE,
        // where it can be saved or resumed.
        if (hbRecorder.isBusyRecording()) {
            hbRecorder.stopScreenRecording();
            activeState = STATE_PAUSE;
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (uriArrayList != null && bitmapArrayList == null) {
            // Bitmaps are built here rather than in onCreate, sized against imageCanvas, which
            // has its laid-out size once the window has focus; later focus changes keep them, so
            // deleted slides stay deleted.
            bitmapArrayList = BitmapArrayUtils.getBitmapsFromUriArrayList(this, uriArrayList, imageCanvas);
        }
        // Runs on every focus change, which reapplies the current slide and its arrow states.
        setImageCanvas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fullScreenCall();
        // Brings the controls in line with any state change from onPause or onStop, and reapplies
        // the full-screen flags.
        manageState();
    }

    @Override
    protected void onPause() {
        if (hbRecorder.isBusyRecording()) {
            hbRecorder.stopScreenRecording();
            activeState = STATE_PAUSE;
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        //Handle back press in the studio
        studioExit();
    }

    /**
     * Logs the clip and slide counts to analytics. If there are clips, it starts ProcessUtil with
     * the clip list, a target path and the canvas bounds, sets a preference flag and shows a
     * confirmation dialog.
     */
    private void saveProcess() {
        Bundle bundle = new Bundle();
        bundle.putInt("video_parts", modVideoList.size());
        bundle.putInt("slides", bitmapArrayList.size());
        firebaseAnalytics.logEvent("save_video", bundle);
        if (modVideoList.size() < 1) {
            Toast.makeText(this, "No videos to save :)", Toast.LENGTH_SHORT).show();
        } else {
            // Every "/.cache" in the path is removed, then every "HD" anywhere in the path is
            // replaced with the prefix below.
            String videoPath = modVideoList.get(0).replace("/.cache", "");
            videoPath = videoPath.replace("HD", "DocVaani-");
            Intent service = new Intent(this, ProcessUtil.class);
            service.putStringArrayListExtra("sourceFileStringArray", modVideoList);
            service.putExtra("targetFileName", videoPath);
            // The canvas position and size, in its parent's coordinates, go to the service as
            // limits.
            service.putExtra("leftLimit", imageCanvas.getLeft());
            service.putExtra("topLimit", imageCanvas.getTop());
            service.putExtra("widthLimit", imageCanvas.getWidth());
            service.putExtra("heightLimit", imageCanvas.getHeight());
            startService(service);

            //Show a review card on the dashboard
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("show_review_card", true).apply();

            // The dialog cannot be cancelled, and its one button leaves through the superclass
            // back handler, which skips studioExit's unsaved check.
            alertDialogBuilder.setTitle("Video will be saved!").
                    setMessage("You will get a notification when the video is processed ✅")
                    .setPositiveButton("Take me to the Dashboard!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            StudioActivity.super.onBackPressed();
                        }
                    }).setCancelable(false)
                    .setIcon(R.mipmap.ic_logo)
                    .show();
        }
    }

    private void fullScreenCall() {
        // Sticky immersive mode hides both system bars; a swipe shows them briefly before they
        // hide again.
        @SuppressLint("InlinedApi") int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Disabled buttons stay visible but are dimmed to 40% opacity.
     */
    private void setEnabledImageButton(ImageButton imageButton, boolean enable) {
        if (enable) {
            imageButton.setEnabled(true);
            imageButton.setAlpha(1.0f);
        } else {
            imageButton.setEnabled(false);
            imageButton.setAlpha(0.4f);
        }
    }

    /**
     * In PAUSE or RECORDING, recording is stopped and a dialog that cannot be cancelled offers
     * save and exit, back to the studio, or exit without saving. In CLEAN and STOP it exits at
     * once.
     */
    private void studioExit() {
        if (activeState == STATE_PAUSE || activeState == STATE_RECORDING) {
            if (activeState == STATE_RECORDING) {
                activeState = STATE_PAUSE;
                hbRecorder.stopScreenRecording();
                manageState();
            }
            alertDialogBuilder.setTitle("Careful! your video isn't saved yet \uD83E\uDD1E").
                    setMessage("You can go back to the Studio and click on \uD83D\uDCBE icon or you can click on save right below!")
                    .setPositiveButton("Save and Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Leaves right after starting the save, without waiting for the dialog
                            // that saveProcess may show.
                            saveProcess();
                            StudioActivity.super.onBackPressed();
                        }

                    })
                    .setNeutralButton("Back to Studio", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Exit without Saving", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            StudioActivity.super.onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .setIcon(R.mipmap.ic_logo)
                    .show();
        } else {
            // Calls the superclass directly, because this class's onBackPressed leads back into
            // studioExit.
            super.onBackPressed();
        }
    }

}
