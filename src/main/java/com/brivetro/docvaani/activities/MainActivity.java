/*
 * Home screen that gathers slide files (PDFs or images), picked through the system chooser or
 * shared in from other apps, and shows them as a horizontal strip of bitmaps before handing their
 * URIs to StudioActivity. Every source appends to fileUri, loadIntoBitmapArray rebuilds the
 * thumbnails from it, and Remove All empties it. A second strip lists the .mp4 files in the app's
 * DCIM folder and is refreshed on each resume. onResume also runs the first-run sequence (intro,
 * then tutorial) and an in-app review prompt, while permissionCheck asks for mic and storage
 * access through EasyPermissions.
 */
package com.brivetro.docvaani.activities;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivetro.docvaani.R;
import com.brivetro.docvaani.adapters.ChooseFileListAdapter;
import com.brivetro.docvaani.adapters.ShareListAdapter;
import com.brivetro.docvaani.utils.BitmapArrayUtils;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    Button btnChooseFile, btnGoToStudio, removeAll, shareApp;
    TextView tvItemPath, shareSub;
    RecyclerView recyclerView, shareCarouselView;
    RecyclerView.LayoutManager layoutManager;
    ChooseFileListAdapter listAdapter;
    ShareListAdapter shareListAdapter;
    /**
     * fileUri holds each selected or shared slide in the order it was added and is the list sent
     * to the studio. recentVideoList is shared with ShareListAdapter, so it is changed in place
     * and the adapter is notified.
     */
    ArrayList<Uri> fileUri, recentVideoList;
    /**
     * filePath is kept parallel to fileUri, with one uri.getPath() string per entry, and is
     * cleared along with it.
     */
    ArrayList<String> filePath;
    public static final int PICKFILE_REQUEST_CODE = 1, PERMISSION_RC = 1053;
    ArrayList<Bitmap> bitmapArrayList;

    /**
     * Filled asynchronously by requestReviewFlow. It stays null until that task succeeds and is
     * set back to null if the task fails.
     */
    ReviewInfo reviewInfo;
    ReviewManager reviewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnChooseFile = findViewById(R.id.btn_choose_file);
        btnGoToStudio = findViewById(R.id.studioButton);
        removeAll = findViewById(R.id.remove_all);
        tvItemPath = findViewById(R.id.tv_file_path);
        shareApp = findViewById(R.id.share_app);
        shareSub = findViewById(R.id.share_sub);
        recyclerView = findViewById(R.id.recyclerHorizontal);
        shareCarouselView = findViewById(R.id.share_carousel);

        fileUri = new ArrayList<>();
        filePath = new ArrayList<>();

        recentVideoList = new ArrayList<>();
        bitmapArrayList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Both adapters receive the same list objects that the fields hold, so the code below
        // clears and refills those lists and never reassigns them.
        listAdapter = new ChooseFileListAdapter(bitmapArrayList);
        recyclerView.setAdapter(listAdapter);
        shareCarouselView.setLayoutManager(
                new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        shareListAdapter = new ShareListAdapter(recentVideoList, this);
        shareCarouselView.setAdapter(shareListAdapter);

        reviewManager = ReviewManagerFactory.create(this);
        // The review handle is fetched once per creation. onResume can show the review only after
        // this callback has stored a non-null result.
        reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                } else {
                    reviewInfo = null;
                }
            }
        });

        permissionCheck();
        fetchRecent();
        checkShareIntent();

        btnChooseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browseFiles();
            }
        });

        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "DocVaani - Create Video Presentations");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I found this amazing app called DocVaani " +
                        "that helps me make elegant Video Presentations without any hassle." +
                        "\nDocVaani has no ads and is available for free on the Google Playstore. " +
                        "\nhttps://links.example/docVaaniPlayStore");

                startActivity(Intent.createChooser(sendIntent, "Share DocVaani"));
            }
        });

        btnGoToStudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, StudioActivity.class);
                // The studio receives the whole URI list at once, in the order the slides were
                // added.
                intent.putExtra("uriArrayList", fileUri);
                startActivity(intent);
            }
        });

        removeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears all three lists together so they stay aligned. It then returns the
                // buttons and hint text to their empty state and disables the studio button until
                // slides are added again.
                filePath.clear();
                fileUri.clear();
                bitmapArrayList.clear();
                listAdapter.notifyDataSetChanged();
                btnChooseFile.setText("Choose Slides");
                tvItemPath.setText("Add Slides to continue!");
                btnGoToStudio.setEnabled(false);
                removeAll.setEnabled(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PICKFILE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // A single pick arrives in getData with no ClipData, while a multi-selection
                    // arrives as ClipData items, each appended in order. Picks are added to the
                    // existing list, so a second browse extends the slides rather than replacing
                    // them.
                    if (data.getClipData() == null) {
                        Uri uri = data.getData();
                        fileUri.add(uri);
                        filePath.add(uri.getPath());
                    } else {
                        ClipData clipData = data.getClipData();
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            fileUri.add(uri);
                            filePath.add(uri.getPath());
                        }
                    }
                    // Decodes every URI in fileUri again, not only the new ones, so the thumbnails
                    // stay in the same order as fileUri.
                    loadIntoBitmapArray();
                }
                break;

        }
    }

    private void browseFiles() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // The wildcard type lets the chooser open at all, and EXTRA_MIME_TYPES then narrows what
        // can be picked to PDFs and images.
        intent.setType("*/*");
        String[] mimeTypes = {"application/pdf", "image/*"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        startActivityForResult(Intent.createChooser(intent, "Choose a file"), PICKFILE_REQUEST_CODE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Both intents are built before the switch. Web links open externally through the
        // ACTION_VIEW intent, while the developer page goes to WebViewActivity through the webUrl
        // extra.
        Intent intent = new Intent(this, WebViewActivity.class);
        Intent i = new Intent(Intent.ACTION_VIEW);

        switch (item.getItemId()) {
            case R.id.rateDocVaani:
                i.setData(Uri.parse("https://links.example/docVaaniPlayStore"));
                startActivity(i);
                break;
            case R.id.bugReport:
                i.setData(Uri.parse("https://links.example/docVaaniBugReport"));
                startActivity(i);
                break;
            case R.id.featureRequest:
                i.setData(Uri.parse("https://links.example/docVaaniFeatureRequest"));
                startActivity(i);
                break;
            case R.id.aboutDeveloper:
                intent.putExtra("webUrl", "https://links.example/aboutDeveloper");
                startActivity(intent);
                break;
            case R.id.tips:
                startActivity(new Intent(this, TutorialActivity.class));
                break;

        }
        // Returns true for every item, including ids the switch does not handle.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
        // First run, traced: first_start reads false, so it is saved as true and the intro opens,
        // but the local firstStart is still false, so the tutorial waits. When the intro finishes,
        // onResume runs again and reads true for first_start and false for shown_tutorial, so the
        // tutorial opens once. Later resumes open neither.
        boolean firstStart = prefs.getBoolean("first_start", false);
        boolean shownTutorial = prefs.getBoolean("shown_tutorial", false);
        boolean showReviewCard = prefs.getBoolean("show_review_card", false);
        if (!firstStart) {
            editor.putBoolean("first_start", true).apply();
            startActivity(new Intent(MainActivity.this, IntroActivity.class));
        }
        if (firstStart && !shownTutorial) {
            editor.putBoolean("shown_tutorial", true).apply();
            startActivity(new Intent(MainActivity.this, TutorialActivity.class));
        }
        // The review flow runs only when the stored flag is true and the handle from onCreate has
        // arrived. The flag is cleared when the flow completes, so the review is not shown on the
        // next resume.
        if (showReviewCard && reviewInfo != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(MainActivity.this, reviewInfo);
            flow.addOnCompleteListener(task -> {
                editor.putBoolean("show_review_card", false).apply();
            });
        }
        // Refreshes the recordings strip on each return to this screen, so videos saved while away
        // appear.
        fetchRecent();
    }

    private void fetchRecent() {
        File videoFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                File.separator + getResources().getString(R.string.app_name));
        recentVideoList.clear();
        // listFiles returns null when the folder does not exist or cannot be read, which leaves
        // the list empty. Only names ending in .mp4 are kept.
        if (videoFolder.listFiles() != null) {
            for (File video : videoFolder.listFiles()) {
                if (video.getName().endsWith(".mp4")) {
                    recentVideoList.add(Uri.fromFile(video));
                }
            }
        }

        // Uri compares by its string form, so reverse order sorts these file URIs by name,
        // descending, within the folder. For example, video_2.mp4 comes before video_1.mp4.
        Collections.sort(recentVideoList, Collections.reverseOrder());
        shareListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions turns the raw result into a call to onPermissionsGranted or
        // onPermissionsDenied. When every permission for PERMISSION_RC is granted, it reruns
        // permissionCheck through its annotation.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Once a permission is permanently denied, the system stops showing its prompt, so the
        // remaining route is the app settings screen that this dialog opens.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @AfterPermissionGranted(PERMISSION_RC)
    private void permissionCheck() {
        String[] perms;
        // Mirrors the list in IntroActivity, adding FOREGROUND_SERVICE only on API 28 and above. A
        // request is made only when a permission is missing, so the rerun after a grant does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            perms = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE};
        } else {
            perms = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "We require mic and storage permissions to record and save videos, " +
                    "rest be assured we do NOT collect any personal data or store your content with us. ", PERMISSION_RC, perms);
        }
    }


    /**
     * Clears the thumbnails and reloads them from the full fileUri list, then switches the screen
     * to its has-slides state: the studio and Remove All buttons are enabled and the choose button
     * is relabelled Add More.
     */
    private void loadIntoBitmapArray() {
        bitmapArrayList.clear();
        bitmapArrayList.addAll(BitmapArrayUtils.getBitmapsFromUriArrayList(this, fileUri, recyclerView));
        listAdapter.notifyDataSetChanged();
        tvItemPath.setText("Looks like we have something special...");
        btnGoToStudio.setEnabled(true);
        btnChooseFile.setText("Add More");
        removeAll.setEnabled(true);
    }

    /**
     * Handles launches from another app's share sheet. ACTION_SEND carries one URI in EXTRA_STREAM
     * and ACTION_SEND_MULTIPLE carries a list, and both require a MIME type. A normal launch
     * matches neither branch and leaves the slides empty.
     */
    private void checkShareIntent() {
        Intent intent = this.getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri file = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (file != null) {
                fileUri.add(file);
                filePath.add(file.getPath());
            }
            loadIntoBitmapArray();
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList<Uri> fileList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (fileList != null) {
                fileUri.addAll(fileList);
                for (Uri uri : fileList) {
                    filePath.add(uri.getPath());
                }
            }
            loadIntoBitmapArray();
        }
    }

}
