/*
 * Renders the editor's current project to an MP4 file and then routes the result either to the
 * device gallery or to the upload screen. onCreate reloads the project by id, applies any subtitle
 * and product-image overrides from the intent, and checks clip compatibility before calling
 * startEncoding. startEncoding chooses and creates the output file, then starts the shared
 * VideoTranscoder with a 1080p or 720p strategy. The transcoder's listener updates the progress
 * views and calls onEncodingFinished, which either scans the file into the media store or saves
 * the path on the project and opens UploadActivity. onDestroy cancels a transcode that is still
 * running.
 */
package com.norremex.android.editing;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.editing.encoder.VideoTranscoder;
import com.norremex.android.editing.encoder.format.VideoFormatChecker;
import com.norremex.android.editing.encoder.format.FormatStrategies;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

public class EncodingActivity extends BaseActivity {
    private final static String TAG = "EncodingActivity";
    /**
     * Set by startEncoding before the transcode starts, then read by onEncodingFinished to hand
     * off or delete the file.
     */
    private String outputPath = "";

    /**
     * Resolution of the progress bar: a fractional progress of 0.4567 is scaled to 457 of 1000
     * ticks.
     */
    private final static int PROGRESS_MAX = 1000;
    private ProgressBar progressBar = null;
    private TextView percentText = null;
    private TextView characterPercentText = null;
    private ImageView completeImage = null;
    private RelativeLayout cancelButton = null;

    /**
     * Future returned by the transcoder; onDestroy checks it so that unfinished work is cancelled
     * when the screen goes away.
     */
    private Future<Void> transcodeTask = null;
    private VideoProject project = null;

    /**
     * Cleared in onCreate as soon as one clip fails the format check, which makes startEncoding
     * pick the 720p strategy.
     */
    private boolean allClipsCompatible = true;
    /**
     * Comes from the "savetogallery" extra and decides both where the output file goes and what
     * happens after a successful encode.
     */
    private boolean saveToGallery = false;
    private ArrayList<String> subtitles = null;
    private ArrayList<String> products = null;

    /**
     * Binds the views, wires cancel to the shared transcoder instance and resets progress to 0 of
     * PROGRESS_MAX; it must run after setContentView, because findViewById needs the inflated
     * layout.
     */
    public void relogin() {
        progressBar = (ProgressBar) findViewById(R.id.encoding_progressbar);
        percentText = (TextView) findViewById(R.id.encoding_txt_percent);
        characterPercentText = (TextView) findViewById(R.id.encoding_txt_character_percent);
        completeImage = (ImageView) findViewById(R.id.encoding_img_complete);
        cancelButton = (RelativeLayout) findViewById(R.id.encoding_btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoTranscoder.getInstance().cancel();
            }
        });

        progressBar.setMax(PROGRESS_MAX);
        progressBar.setProgress(0);
        percentText.setText(String.valueOf(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encoding);
        relogin();

        // With no project open in the editor there is nothing to encode, so the screen closes, and
        // the return stops the remaining setup.
        if (EditingActivity.currentProject == null) {
            finish();
            return;
        }

        project = EditProjectProvider.getProject(EditingActivity.currentProject.id);
        if (project == null) {
            finish();
            return;
        }

        saveToGallery = getIntent().getBooleanExtra("savetogallery", false);
        project.saveToGallery = saveToGallery;

        // Overrides are applied by index, so item i gets string i; a list shorter than the
        // project's items throws IndexOutOfBoundsException, which the catch below swallows,
        // leaving later items unchanged (a short subtitles list also skips the products loop).
        try {
            if (saveToGallery) {
                subtitles = getIntent().getStringArrayListExtra("subtitles");
                products = getIntent().getStringArrayListExtra("products");

                if (project.subtitleItems != null && subtitles != null) {
                    for (int i = 0; i < project.subtitleItems.size(); i++)
                        project.subtitleItems.get(i).setText(subtitles.get(i));
                }

                if (project.productItems != null && products != null) {
                    for (int i = 0; i < project.productItems.size(); i++)
                        project.productItems.get(i).getProduct().layerImageUrl = products.get(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Stops at the first incompatible clip; an empty clip list leaves the flag true.
        for (int i = 0; i < project.clips.size(); i++) {
            if (!VideoFormatChecker.isCompatible(project.clips.get(i).getPath())) {
                allClipsCompatible = false;
                break;
            }
        }

        startEncoding(project);
    }

    /**
     * Picks a collision-avoiding output path, recreates the file empty and starts the transcoder;
     * if the file cannot be created, an alert closes the screen and no transcode starts.
     */
    private void startEncoding(VideoProject project) {
        File outputFile;

        try {
            // Millisecond timestamp, used only to name files in the non-gallery branch.
            String key = String.valueOf(System.currentTimeMillis());
            String basePath = getFilesDir().getAbsolutePath();
            if (saveToGallery) {
                Date dt = new Date();
                String nameFormat = "yyyyMMdd_HHmmss";

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(nameFormat);
                String projectDate = simpleDateFormat.format(new Date());

                simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                basePath = simpleDateFormat.format(dt);
                // Gallery files are named from a fixed prefix plus a yyyyMMdd_HHmmss timestamp, so
                // names differ once per second.
                basePath = "clipmaker" + projectDate;
                // nextFileIndex returns one past the highest suffix already on disk; %03d pads it,
                // so index 7 gives "_007.mp4".
                int idx = nextFileIndex(basePath);

                outputPath = String.format(CommonUtils.getAppDir() + "/" + basePath + "_%03d.mp4", idx);
                File f = new File(outputPath);

                // If that name is taken, the index is repeated, for example "_007_007.mp4".
                if (f.exists())
                    outputPath = String.format(CommonUtils.getAppDir() + "/" + basePath + "_%03d_%03d.mp4", idx, idx);
            } else {
                // Non-gallery output goes to private app storage under a millisecond-based name,
                // with spaces replaced by underscores.
                outputPath = basePath + "/project_" + key + ".mp4";
                outputPath = outputPath.replace(" ", "_");
                File f = new File(outputPath);

                // On a clash, the yyyyMMdd date is appended to the name.
                if (f.exists()) {
                    Date dt = new Date();
                    String nameFormat = "yyyyMMdd";

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(nameFormat);
                    String dateText = simpleDateFormat.format(dt);
                    outputPath = basePath + "/project_" + key + "_" + dateText + ".mp4";
                    outputPath = outputPath.replace(" ", "_");
                }
            }

            // Any existing file at the final path is removed and recreated empty, so the
            // transcoder writes into a fresh file; an IOException here lands in the catch below.
            outputFile = new File(outputPath);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            outputFile.createNewFile();
        } catch (IOException ex) {
            CommonUtils.logError(TAG, "Failed to create temporary file.");

            String alertMessage = getResources().getString(R.string.fail_save_try_again);
            DialogHelper.showAlert(this, getString(R.string.alert_title), alertMessage,
                    getResources().getString(R.string.alert_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
            return;
        }

        // Baseline for the duration logged in onComplete; uptimeMillis does not advance during
        // deep sleep.
        final long startTime = SystemClock.uptimeMillis();
        VideoTranscoder.TranscodeListener listener = new VideoTranscoder.TranscodeListener() {
            // negative progress means the progress is unknown: show an indeterminate bar
            @Override
            public void onProgress(double progress) {
                if (progress < 0) {
                    progressBar.setIndeterminate(true);
                } else if (progress >= 1) {
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress((int) Math.round(PROGRESS_MAX * progress));
                    percentText.setVisibility(View.GONE);
                    characterPercentText.setVisibility(View.GONE);
                    completeImage.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress((int) Math.round(PROGRESS_MAX * progress));
                    // The percentage is truncated, not rounded: 0.456 shows 45 while the bar shows
                    // 456 ticks.
                    percentText.setText(String.format("%01d", (int) (progress * 100)));
                    completeImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
                final long transcodeTime = SystemClock.uptimeMillis() - startTime;
                CommonUtils.logDebug(TAG, "transcoding took " + transcodeTime + "ms");
                onEncodingFinished(true, "transcoded file placed on " + outputFile);
            }

            @Override
            public void onCancel() {
                onEncodingFinished(false, "Transcoder canceled.");
                // A failed finish only schedules deletion, so the activity is closed here.
                finish();
            }

            @Override
            public void onError(Exception exception, int index) {
                onEncodingFinished(false, "Transcoder error occurred.");
                // The index identifies the clip that failed; its path is formatted into the
                // message, and OK closes the screen.
                String alertMessage = String.format(getResources().getString(R.string.fail_save_name), project.clips.get(index).getPath());
                DialogHelper.showAlert(EncodingActivity.this, getString(R.string.alert_title), alertMessage,
                        getResources().getString(R.string.alert_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finish();
                            }
                        });
            }
        };

        // 1080p is used only when every clip passed VideoFormatChecker.
        if (allClipsCompatible) {
            transcodeTask = VideoTranscoder.getInstance().transcode(project, outputFile.getAbsolutePath(), FormatStrategies.create1080p(), listener);
        } else {
            transcodeTask = VideoTranscoder.getInstance().transcode(project, outputFile.getAbsolutePath(), FormatStrategies.create720p(), listener);
        }
    }

    /**
     * On failure, deleteOnExit removes the partial file only when the VM exits, so the file stays
     * on disk until then.
     */
    private void onEncodingFinished(boolean success, String message) {
        if (success) {
            if (saveToGallery) {
                // Gallery output is indexed by the media scanner rather than stored on the
                // project.
                PublicFunction.openProject(this);
                scanMediaFile(outputPath);
                setResult(RESULT_OK);
                finish();
            } else {
                // The path is persisted on the project before the "outputVideoPath" extra hands it
                // to UploadActivity.
                project.resultFilePath = outputPath;
                EditProjectProvider.updateProject(project);

                Intent intent = new Intent(EncodingActivity.this, UploadActivity.class);
                intent.putExtra("outputVideoPath", outputPath);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        } else {
            File outFile = new File(outputPath);
            outFile.deleteOnExit();
        }
    }

    /**
     * Asks the media scanner to index the file so that gallery apps can see it; the callback only
     * logs, and a null path does nothing.
     */
    public void scanMediaFile(String path) {
        if (path != null) {
            MediaScannerConnection.scanFile(this, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            CommonUtils.logDebug(TAG, "Scanned " + path + ":");
                            CommonUtils.logDebug(TAG, "-> uri=" + uri);
                        }
                    });
        }
    }

    /**
     * Back is ignored during encoding, so the user leaves through cancel, completion or an error
     * dialog.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    protected void onDestroy() {
        // Cancels only unfinished work, through both the shared transcoder and the Future with
        // interruption.
        if (transcodeTask != null && !transcodeTask.isDone()) {
            VideoTranscoder.getInstance().cancel();
            transcodeTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Lists app-directory files whose lowercased names start with base and end with "mp4", sorts
     * the names, and returns the number between the last underscore and the last dot of the
     * largest name plus one; no matches, or any exception, gives 1.
     */
    private int nextFileIndex(final String base) {
        try {
            // Matching filter
            FilenameFilter fileFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.toLowerCase().startsWith(base) && name.toLowerCase().endsWith("mp4")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            };

            // Getting the files & directories matching the filter
            File appDir = new File(CommonUtils.getAppDir());
            // listFiles returns null when the directory is missing or unreadable; files.length
            // then throws, and the catch makes the method return 1.
            File[] files = appDir.listFiles(fileFilter);

            ArrayList<String> listFiles = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                listFiles.add(files[i].getName());
            }
            int nextNumber = 1;
            if (listFiles.size() == 0)
                return nextNumber;

            List list = listFiles.subList(0, listFiles.size());
            // The sort is lexicographic, so zero padding keeps it numeric up to 999.
            Collections.sort(list);

            String lastName = list.get(list.size() - 1).toString();

            // For "x_007_007.mp4" this extracts "007", so the next index is 8.
            lastName = lastName.substring(lastName.lastIndexOf("_") + 1, lastName.lastIndexOf("."));
            nextNumber += Integer.parseInt(lastName);

            return nextNumber;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 1;
    }
}
