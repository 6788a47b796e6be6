/*
 * A SurfaceView that opens the device camera matching the configured facing once its surface
 * exists, shows the live preview, and records video with MediaRecorder, either at once or after a
 * countdown. The surface callbacks and onResume/onPause2 drive openCamera and closeCamera2;
 * opening runs openCamera, setupCamera2, then startPreview. recordVideo branches to
 * startVideoRecording or to a Timer task that later calls it on the UI thread. A self-reposting
 * refreshTask invalidates the view every second, so onDraw computes the countdown or elapsed time.
 * That time, and completion, max-duration, error and cancel events, go as Messages to the handler
 * given by setMsgHandler. The fields camera, mediaRecorder, state, previewing, timeMarker and
 * outputFile are shared by all these paths.
 */
package com.norremex.android.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norremex.android.AppConfig;
import com.norremex.android.analytics.AnalyticsEvents;
import com.norremex.android.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static String LOG_TAG = CameraPreview.class.getSimpleName();

	/**
	 * NONE is idle, TIMER is a pending delayed start, and START_VIDEO is set when recording
	 * begins; onDraw reports nothing while the state is PAUSE.
	 */
	public enum RecordingState {
		NONE, TIMER, START_VIDEO, PAUSE
	}

	private List<Size> previewSizes;
	private Size previewSize;
	/**
	 * Bound to the looper of the thread that constructs the view; it carries the repeating
	 * refreshTask.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Receives status Messages; set through setMsgHandler, and the sends in the stop paths,
	 * startVideoRecording and onDraw skip it when null.
	 */
	private Handler messageHandler = null;
	private final int refreshIntervalMs = 1000;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; openCamera and recordVideo do nothing
	 * while it is false.
	 */
	private boolean surfaceReady = false;
	private CameraPreview.RecordingState state = RecordingState.NONE;
	private Camera camera = null;
	private MediaRecorder mediaRecorder = null;
	/**
	 * Both qualities are recomputed on every getCamcorderProfile call and then select the profile.
	 */
	private int primaryQuality;
	private int secondaryQuality;
	/**
	 * Index from getCameraId; it is -1 when no camera has the wanted facing.
	 */
	private int cameraId = 0;
	/**
	 * Set by onPause2 and cleared by onResume; openCamera returns early while it is set.
	 */
	private boolean paused = false;
	/**
	 * Keeps startPreview from running twice, and picks the rotation source in
	 * getDisplayOrientation.
	 */
	private boolean previewing = false;

	private File outputFile = null;
	private Timer timer = new Timer();
	private TimerTask timerTask = null;
	/**
	 * During TIMER this is the future start time; once recording starts it is the start time that
	 * onDraw subtracts from.
	 */
	private long timeMarker = 0;
	private long elapsedMs = 0;
	/**
	 * Stays 0 unless the config says front or back; switchCamera2 overwrites it.
	 */
	private int facing = 0;
	private boolean recording = false;

	/**
	 * Each run invalidates the view, which triggers onDraw, then reposts itself refreshIntervalMs
	 * later; an exception from invalidate ends the loop because the repost is skipped.
	 */
	final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			try {
				invalidate();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			uiHandler.postDelayed(refreshTask, refreshIntervalMs);
		}
	};

	public CameraPreview(Context context) {
		super(context);
		setupSurface();
	}

	private void setupSurface() {
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		// Facing is read from config here, once per view, so getCameraId later searches for this
		// facing.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

		if ("front".equals(AppConfig.getInstance().getCameraFacing())) {
			facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else if ("back".equals(AppConfig.getInstance().getCameraFacing())) {
			facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CommonUtils.logDebug(LOG_TAG, "surfaceCreated() " + this.getWidth() + ", " + this.getHeight());
		surfaceReady = true;
		openCamera();
		setWillNotDraw(false);    //activates onDraw()
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		CommonUtils.logDebug(LOG_TAG, "surfaceChanged()");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CommonUtils.logDebug(LOG_TAG, "surfaceDestroyed()");
		surfaceReady = false;
		closeCamera2();
	}

	public void setMsgHandler(Handler handler) {
		this.messageHandler = handler;
	}

	/**
	 * Returns the first camera whose facing equals the field; with a back camera at 0 and a front
	 * one at 1, front gives 1, and when nothing matches the loop ends at nCamera and -1 is
	 * returned.
	 */
	private int getCameraId() {
		int nCamera = Camera.getNumberOfCameras();
		int idx;
		for (idx = 0; idx < nCamera; idx++) {
			Camera.CameraInfo camInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(idx, camInfo);
			if (camInfo.facing == facing) {
				break;
			}
		}

		return idx < nCamera ? idx : -1;
	}

	/**
	 * Needs a ready surface and not paused; any RuntimeException from Camera.open is caught and
	 * leaves camera null, so the view just shows no preview.
	 */
	private void openCamera() {
		if (!surfaceReady) {
			CommonUtils.logDebug(LOG_TAG, "surface not create");
			return;
		}

		if (paused) {
			CommonUtils.logDebug(LOG_TAG, "pause");
			return;
		}

		try {
			cameraId = getCameraId();
			CommonUtils.logDebug(LOG_TAG, "try to open mCamera: " + cameraId);
			camera = Camera.open(cameraId);
		}
		catch(RuntimeException ex) {
			CommonUtils.logError(LOG_TAG, "Failed to open mCamera: " + ex.getMessage());
			ex.printStackTrace();
			camera = null;
		}

		if (camera == null) {
			return;
		}

		CommonUtils.logDebug(LOG_TAG, "call setPreviewDisplay");
		try {
			// A failure here is only logged and setup still continues into setupCamera2.
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			CommonUtils.logError(LOG_TAG, "Failed to set preview display: "  + e.getMessage());
			e.printStackTrace();
		}

		setupCamera2();
	}

	/**
	 * Orientation is set before startPreview because updateDisplayOrientation reads the display
	 * rotation only while previewing is false.
	 */
	private void setupCamera2() {
		CommonUtils.logDebug(LOG_TAG, "setupCamera()");

		if (camera == null) {
			CommonUtils.logDebug(LOG_TAG, "mCamera not opened!");
			return;
		}

		CameraConfig.settings.applyParameters(camera.getParameters());
		previewSizes = camera.getParameters().getSupportedPreviewSizes();
		updateDisplayOrientation();
		startPreview();
    }

    /**
     * Does nothing when no camera is open or a preview is already running, so repeat calls from
     * recordVideo and restartPreview are harmless.
     */
    private void startPreview() {
        CommonUtils.logDebug(LOG_TAG, "startCameraPreview");
        if (camera != null && !previewing) {
            CommonUtils.logDebug(LOG_TAG, "starting the mCamera preview");

            Camera.Parameters parameters = camera.getParameters();

            String focusMode = CameraConfig.settings.getFocusMode();
            if (focusMode != null) {
                parameters.setFocusMode(focusMode);
            }

            if (CameraConfig.settings.isVideoStabilization()) {
                parameters.setVideoStabilization(true);
            }

            CamcorderProfile camcorderProfile = getCamcorderProfile();
            // The preview takes the camcorder profile's frame size so that preview and recording
            // share one resolution.
            parameters.setPreviewSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);

            if (!parameters.getFocusMode().equalsIgnoreCase("auto")) {
                if (parameters.getFocusMode().equalsIgnoreCase("macro")) {
                }
            }

            setCameraParameters(parameters);
            CommonUtils.logDebug(LOG_TAG, "focusMode : " + parameters.getFocusMode());

            // previewing and the refresh loop are started only when startPreview succeeds; a
            // failure leaves previewing false so a later call can retry.
            try {
                camera.startPreview();
            } catch (RuntimeException ex) {
                CommonUtils.logDebug(LOG_TAG, "RuntimeException tryin to startPreview");
                ex.printStackTrace();
                return;
            }
            previewing = true;
            uiHandler.postDelayed(refreshTask, refreshIntervalMs);

            // Face detection starts after the preview because the Camera API requires a running
            // preview for it.
            if (CameraConfig.settings.isFaceDetection()) {
                camera.startFaceDetection();
            }
        }
    }

	/**
	 * Stores the quality in config, then applies the matching profile size; if setParameters
	 * rejects it, a second attempt uses the first supported preview size, and a second failure is
	 * only printed.
	 */
	public void setCameraQuality(int profile) {
		if (camera == null) {
			return;
		}

		try {
			CameraConfig.settings.setQuality(profile);
			Camera.Parameters parameters = camera.getParameters();
			CamcorderProfile camcorderProfile = getCamcorderProfile();
			parameters.setPreviewSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
			parameters.setRecordingHint(false);
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			camera.setParameters(parameters);
		}
		catch(Exception ex) {
			try {
				CameraConfig.settings.setQuality(profile);
				Camera.Parameters cameraParameters = camera.getParameters();
				Size size = cameraParameters.getSupportedPreviewSizes().get(0);
				cameraParameters.setPreviewSize(size.width, size.height);
				cameraParameters.setRecordingHint(false);
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				camera.setParameters(cameraParameters);
			}
			catch(Exception ex2) {
				ex2.printStackTrace();
			}
		}
    }

	/**
	 * Wraps setParameters so that a rejected parameter set is logged without stopping the preview
	 * setup.
	 */
	private void setCameraParameters(Camera.Parameters cameraParameters) {
		CommonUtils.logDebug(LOG_TAG, "setCameraParameters");

		if (camera == null) {
			CommonUtils.logDebug(LOG_TAG, "mCamera not opened!");
			return;
		}

		try {
			camera.setParameters(cameraParameters);
			CommonUtils.logDebug(LOG_TAG, "setParameters 완료");
		}
		catch(RuntimeException ex) {
			CommonUtils.logDebug(LOG_TAG, "setParameters 실패");
			ex.printStackTrace();
		}
	}

	/**
	 * Order matters: a pending countdown is cancelled, then the recorder is stopped and released
	 * while the camera is still held, and only then is the preview stopped and the camera
	 * released.
	 */
	private void closeCamera2() {
        CommonUtils.logDebug(LOG_TAG, "closeCamera()");

		cancelTimer();

        if(camera != null) {
            if (mediaRecorder != null) {
                stopVideo2();
                releaseRecorder();
            }
            if (camera != null) {
                pausePreview2();
                camera.release();
                camera = null;
            }
        }
	}

	/**
	 * The caller must ensure mediaRecorder is non-null; nulling it makes startVideoRecording build
	 * a new recorder next time.
	 */
	private void releaseRecorder() {
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
	}

	/**
	 * Clears the listeners before stop so no late info or error callback re-enters this method. It
	 * reconnects the camera that was unlocked for recording and reports MSG_REC_COMPLETE with the
	 * file path. The recorder itself is kept for reuse.
	 */
	void stopVideo2() {
		CommonUtils.logDebug(LOG_TAG, "stopVideo()");
		long func_start_time = System.currentTimeMillis();

		if (CameraPreview.RecordingState.TIMER == state) {
			cancelTimer();
		}

		if (mediaRecorder != null) {
			CommonUtils.logDebug(LOG_TAG, "stop video recording");

			// The state is reset before stop, so even a throwing stop leaves the view out of
			// START_VIDEO.
			state = RecordingState.NONE;

			try {
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.setOnInfoListener(null);
				mediaRecorder.stop();
				recording = false;
			} catch (RuntimeException ex) {
				CommonUtils.logDebug(LOG_TAG, "runtime exception when stopping video");
			}

			// restartPreview runs after stop because the camera stays unlocked for the recorder
			// until reconnect takes it back.
			restartPreview();

			if (messageHandler != null && outputFile != null) {
				Bundle data = new Bundle();
				data.putString("path", outputFile.getAbsolutePath());
				Message msg = messageHandler.obtainMessage();
				msg.what = CameraConfig.settings.MSG_REC_COMPLETE;
				msg.setData(data);
				messageHandler.sendMessage(msg);

				// Clearing outputFile after the scan means getVideoFile returns null until the
				// next recording.
				CameraConfig.settings.scanFile(outputFile);
				outputFile = null;
			}
		}

		// Turns the torch off, which startVideoRecording may have switched on for the back camera.
		if (camera != null) {
			Camera.Parameters cameraParameters = camera.getParameters();
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParameters);
		}
		long takenTime = System.currentTimeMillis() - func_start_time;
		CommonUtils.logDebug(LOG_TAG, "stopVideo() takes " + String.valueOf(takenTime));
	}

	/**
	 * Follows the same steps as stopVideo2 but sends MSG_MAX_DURATION_REACHED, so the receiver can
	 * tell an automatic stop from a user stop.
	 */
	void onMaxDurationReached() {
		CommonUtils.logDebug(LOG_TAG, "stopVideoMaxDurationReached()");
		long func_start_time = System.currentTimeMillis();

		if (CameraPreview.RecordingState.TIMER == state) {
			cancelTimer();
		}

		if (mediaRecorder != null) {
			CommonUtils.logDebug(LOG_TAG, "stopVideoMaxDurationReached");

			state = RecordingState.NONE;

			try {
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.setOnInfoListener(null);
				mediaRecorder.stop();
				recording = false;
			} catch (RuntimeException ex) {
				CommonUtils.logDebug(LOG_TAG, "runtime exception when stopping video");
			}
			restartPreview();
			if (messageHandler != null && outputFile != null) {
				Bundle data = new Bundle();
				data.putString("path", outputFile.getAbsolutePath());
				Message msg = messageHandler.obtainMessage();
				msg.what = CameraConfig.settings.MSG_MAX_DURATION_REACHED;
				msg.setData(data);
				messageHandler.sendMessage(msg);
				CameraConfig.settings.scanFile(outputFile);
				outputFile = null;
			}
		}

		if (camera != null) {
			Camera.Parameters cameraParameters = camera.getParameters();
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParameters);
		}
		long takenTime = System.currentTimeMillis() - func_start_time;
		CommonUtils.logDebug(LOG_TAG, "stopVideoMaxDurationReached() takes " + String.valueOf(takenTime));
	}

	/**
	 * reconnect takes back the camera lock given up by camera.unlock; startPreview then returns
	 * early if previewing is still true. If reconnect fails, the whole camera is closed.
	 */
	private void restartPreview() {
		if (camera != null) {
			try {
				camera.reconnect();
                startPreview();
			} catch (IOException e) {
				CommonUtils.logError(LOG_TAG, "failed to reconnect to mCamera");
				e.printStackTrace();
				closeCamera2();
			}
		}
	}

	/**
	 * Also resets state to NONE, so closing the camera ends any recording state as well.
	 */
	private void pausePreview2() {
		CommonUtils.logDebug(LOG_TAG, "pausePreview()");

		if (camera == null) {
			CommonUtils.logDebug(LOG_TAG, "mCamera not opened!");
			return;
		}

		state = RecordingState.NONE;
		camera.stopPreview();
		previewing = false;
	}

	/**
	 * Picks the best supported quality as primary, then the best supported quality below it as
	 * secondary. With 1080p, 720p and 480p available, primary is 1080P and secondary 720P. With
	 * only 720p and 480p, primary is 720P and secondary is 480P. When the configured quality is 6
	 * the primary profile is returned, otherwise the secondary.
	 */
	public CamcorderProfile getCamcorderProfile() {
		//quality 1080p
		if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_1080P)) {
			primaryQuality = CamcorderProfile.QUALITY_1080P;
			CommonUtils.logDebug(LOG_TAG, "quality 1080p");
		}
		//quality 720p
		else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
			primaryQuality = CamcorderProfile.QUALITY_720P;
			CommonUtils.logDebug(LOG_TAG, "quality 720p");
		}
		//quality 480p
		else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
			primaryQuality = CamcorderProfile.QUALITY_480P;
			CommonUtils.logDebug(LOG_TAG, "quality 480p");
		}
		//quality CIF
		else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_CIF)) {
			primaryQuality = CamcorderProfile.QUALITY_CIF;
			CommonUtils.logDebug(LOG_TAG, "quality CIF");
		}
		//quality QVGA
		else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QVGA)) {
			primaryQuality = CamcorderProfile.QUALITY_QVGA;
			CommonUtils.logDebug(LOG_TAG, "quality QVGA");
		}
		//quality QCIF
		else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QCIF)) {
			primaryQuality = CamcorderProfile.QUALITY_QCIF;
			CommonUtils.logDebug(LOG_TAG, "quality QCIF");
		}
		//quality HIGH
		else {
			primaryQuality = CamcorderProfile.QUALITY_HIGH;
			CommonUtils.logDebug(LOG_TAG, "quality HIGH");
		}

		//quality 720p
		if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P) && primaryQuality != CamcorderProfile.QUALITY_720P) {
			secondaryQuality = CamcorderProfile.QUALITY_720P;
			CommonUtils.logDebug(LOG_TAG, "quality 720p");
		}
		//quality 480p
		else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P) && primaryQuality != CamcorderProfile.QUALITY_480P) {
			secondaryQuality = CamcorderProfile.QUALITY_480P;
			CommonUtils.logDebug(LOG_TAG, "quality 480p");
		}
		//quality CIF
		else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_CIF)&& primaryQuality != CamcorderProfile.QUALITY_CIF) {
			secondaryQuality = CamcorderProfile.QUALITY_CIF;
			CommonUtils.logDebug(LOG_TAG, "quality CIF");
		}
		//quality QVGA
		else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QVGA)&& primaryQuality != CamcorderProfile.QUALITY_QVGA) {
			secondaryQuality = CamcorderProfile.QUALITY_QVGA;
			CommonUtils.logDebug(LOG_TAG, "quality QVGA");
		}
		//quality QCIF
		else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QCIF)&& primaryQuality != CamcorderProfile.QUALITY_QCIF) {
			secondaryQuality = CamcorderProfile.QUALITY_QCIF;
			CommonUtils.logDebug(LOG_TAG, "quality QCIF");
		}
		//quality LOW
		else {
			secondaryQuality = 0;
			CommonUtils.logDebug(LOG_TAG, "quality LOW");
		}

		CamcorderProfile camcorderProfile;
		if(6 == CameraConfig.settings.getQuality()) {
			camcorderProfile = CamcorderProfile.get(cameraId, primaryQuality);
		}
		else {
			camcorderProfile = CamcorderProfile.get(cameraId, secondaryQuality);
		}

		// The audio sample rate on the returned profile is forced to 48000 whatever the device
		// profile held.
		camcorderProfile.audioSampleRate = 48000;

		CommonUtils.logDebug(LOG_TAG, "profile resolution : (" + camcorderProfile.videoFrameWidth + ", " + camcorderProfile.videoFrameHeight + ")");
		CommonUtils.logDebug(LOG_TAG, "videoCodec : " + videoCodecName(camcorderProfile.videoCodec));
		CommonUtils.logDebug(LOG_TAG, "audioCodec : " + audioCodecName(camcorderProfile.audioCodec));
		CommonUtils.logDebug(LOG_TAG, "fileformat : " + fileFormatName(camcorderProfile.fileFormat));

		return camcorderProfile;
	}

	/**
	 * Used only for logging; a code not in the switch yields an empty string.
	 */
	private String videoCodecName(int code) {
		String name = "";

		switch (code) {
		case MediaRecorder.VideoEncoder.H263:
			name = "H263";
			break;  
		case MediaRecorder.VideoEncoder.H264:
			name = "H264";
			break;
		case MediaRecorder.VideoEncoder.MPEG_4_SP:
			name = "MPEG_4_SP";
			break;    
		case MediaRecorder.VideoEncoder.VP8:
			name = "VP8";
			break;    
		}

		return name;
	}

	private String audioCodecName(int code) {
		String name = "";

		switch (code) {
		case MediaRecorder.AudioEncoder.AAC:
			name = "AAC";
			break;  
		case MediaRecorder.AudioEncoder.AAC_ELD:
			name = "AAC_ELD";
			break;
		case MediaRecorder.AudioEncoder.AMR_NB:
			name = "AMR_NB";
			break;    
		case MediaRecorder.AudioEncoder.AMR_WB:
			name = "AMR_WB";
			break;    
		case MediaRecorder.AudioEncoder.HE_AAC:
			name = "HE_AAC";
			break;
		}

		return name;
	}

	private String fileFormatName(int code) {
		String name = "";

		switch (code) {
		case MediaRecorder.OutputFormat.AAC_ADTS:
			name = "AAC_ADTS";
			break;  
		case MediaRecorder.OutputFormat.AMR_NB:
			name = "AMR_NB";
			break;
		case MediaRecorder.OutputFormat.AMR_WB:
			name = "AMR_WB";
			break;    
		case MediaRecorder.OutputFormat.MPEG_4:
			name = "MPEG_4";
			break;    
		case MediaRecorder.OutputFormat.THREE_GPP:
			name = "THREE_GPP";
			break;
		}

		return name;
	}

	/**
	 * The configured timer is in seconds; 3 gives a 3000 ms countdown, and 0 starts recording at
	 * once.
	 */
	public void recordVideo() {
		CommonUtils.logDebug(LOG_TAG, "recordVideo");

		if (camera == null) {
			CommonUtils.logDebug(LOG_TAG, "mCamera not opened!");
			return;
		}

		if (!surfaceReady) {
			CommonUtils.logDebug(LOG_TAG, "preview surface not yet available");
			return;
		}

		startPreview();

		long startDelayMs = CameraConfig.settings.getTimer() * 1000;
		if (0 == startDelayMs) {
			startVideoRecording();
		}
		else {
			startTimerRecording(startDelayMs);
		}
	}

	/**
	 * The MediaRecorder calls follow its required order: camera unlocked and set, audio and video
	 * sources before setProfile, output file, preview surface and orientation, then prepare and
	 * start. Capture in CameraActivity is disabled at the start, and re-enabled one second after a
	 * successful start.
	 */
	private void startVideoRecording() {
		CommonUtils.logDebug(LOG_TAG, "start video recording");
		long func_start_time = System.currentTimeMillis();
		state = RecordingState.START_VIDEO;

		CamcorderProfile camcorderProfile = getCamcorderProfile();

		// The torch is turned on only for the back camera when the configured flash mode is torch.
		if (Parameters.FLASH_MODE_TORCH.equals(CameraConfig.settings.getFlashMode()) && facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			Parameters cameraParameters = camera.getParameters();
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(cameraParameters);
		}
		CameraActivity.disableCapture();
		camera.unlock();

		if(mediaRecorder == null) {
			mediaRecorder = new MediaRecorder();
		}
		// 5 * 60 * 1000 = 300000 ms, so recording stops itself after five minutes through the info
		// listener.
		mediaRecorder.setMaxDuration(5 * 60 * 1000);

		mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				CommonUtils.logDebug(LOG_TAG, "MediaRecorder info: " + what + " extra: " + extra);
				// Max duration goes to onMaxDurationReached and max file size to stopVideo2; other
				// info codes are only logged.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
						|| what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						CommonUtils.logDebug(LOG_TAG, "max duration reached");
						onMaxDurationReached();
					} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
						CommonUtils.logDebug(LOG_TAG, "max filesize reached");
						stopVideo2();
					} else {
						stopVideo2();
					}
				}
			}
		});

		mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				CommonUtils.logDebug(LOG_TAG, "MediaRecorder error: " + what + " extra: " + extra);
				stopVideo2();
			}
		});

		AudioManager audioMgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		audioMgr.requestAudioFocus(null,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);

		mediaRecorder.setCamera(camera);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setProfile(camcorderProfile);
		// The output file is created only after the recorder is configured, so a null result must
		// undo the setup that is already done.
		outputFile = CameraConfig.settings.createOutputFile();

		// When no output file can be created, the recorder is released, the camera reconnected
		// and the activity told of the failure before returning.
		if (outputFile == null) {
			releaseRecorder();
			restartPreview();
			state = RecordingState.NONE;
			if (messageHandler != null) {
				messageHandler.sendEmptyMessage(CameraConfig.settings.MSG_REC_ERROR);
			}
			return;
		}

		mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
		try {
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.setOrientationHint(getDisplayOrientation());
			mediaRecorder.prepare();
			mediaRecorder.start();
			recording = true;

            AnalyticsEvents.logCreateCamera("Shoot");
			// set timer to update time, and indicatively show we're recording
			uiHandler.removeCallbacks(refreshTask);
			uiHandler.postDelayed(refreshTask, 0);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					CameraActivity.enableCapture();                 
				}
			}, 1000);
			
			// Set after start succeeds so onDraw's elapsed time counts from the real start.
			timeMarker = System.currentTimeMillis();
	    } catch (Exception e) {
	    	CommonUtils.logError(LOG_TAG, "failed to save video");
	    	e.printStackTrace();
	    	
	    	if (messageHandler != null && outputFile != null) {
	    		Bundle data = new Bundle();
				data.putString("msg", "failed to save video");
				data.putString("file", outputFile.getAbsolutePath());
				Message msg = messageHandler.obtainMessage();
				msg.what = CameraConfig.settings.MSG_REC_ERROR;
				msg.setData(data);
				messageHandler.sendMessage(msg);
			}

	    	releaseRecorder();
	    	restartPreview();
	    	state = RecordingState.NONE;
	    }
	    long takenTime = System.currentTimeMillis() - func_start_time;
	    CommonUtils.logDebug(LOG_TAG, "startVideo() takes " + String.valueOf(takenTime));
	}

	/**
	 * java.util.Timer runs its task on a background thread, so the task hops to the activity's UI
	 * thread before touching the camera; a null camera or a cleared timerTask at that point means
	 * the countdown was cancelled or the camera closed, and recording is skipped.
	 */
	private void startTimerRecording(long delayMs) {
		state = RecordingState.TIMER;
		timeMarker = System.currentTimeMillis() + delayMs;

		class DelayedStartTask extends TimerTask {
			@Override
			public void run() {
				Context context = CameraPreview.this.getContext();

				if(context == null || !(context instanceof Activity)) {
					return;
				}

				Activity activity = (Activity) context;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(camera == null || timerTask == null) {
							return;
						}

						startVideoRecording();
					}
				});
			}
		}

		timerTask = new DelayedStartTask();
		timer.schedule(timerTask, delayMs);
	}
	/**
	 * Acts only in the TIMER state, so calls from the stop and close paths are no-ops when no
	 * countdown is pending.
	 */
	private void cancelTimer() {
		if (RecordingState.TIMER == state) {
			if(timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			state = RecordingState.NONE;
			messageHandler.sendEmptyMessage(CameraConfig.settings.MSG_REC_CANCELED);
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so after onPause2 a fresh Timer is made
	 * before the camera reopens.
	 */
	public void onResume() {
		if (paused) {
			timer = new Timer();
		}
		paused = false;
		openCamera();    
	}
	
	/**
	 * Closing the camera first cancels any countdown and finishes a running recording before the
	 * timer and refresh loop stop.
	 */
	public void onPause2() {
		paused = true;
		closeCamera2();
		timer.cancel();
		uiHandler.removeCallbacks(refreshTask);

		CommonUtils.logDebug(LOG_TAG, "onPause()");

		if (mediaRecorder == null) {
			CommonUtils.logDebug(LOG_TAG, "MediaRecorder is null.");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (camera == null || CameraPreview.RecordingState.PAUSE == state) {
			return;
		}

		if (CameraPreview.RecordingState.TIMER == state) {
			//ms => s
			long remainMs = (timeMarker - System.currentTimeMillis() + 999) / 1000;
			CommonUtils.logDebug(LOG_TAG, "remain Time : " + remainMs);
			if (remainMs > 0 && messageHandler != null) {
				Message msg = messageHandler.obtainMessage();
				msg.what = CameraConfig.settings.MSG_REMAIN_TIME;
				msg.arg1 = (int) remainMs;
				messageHandler.sendMessage(msg);
			}
		}
		else if(mediaRecorder != null && recording) {

			// An elapsed time of 125000 ms gives 125 s, shown as 02:05; minutes wrap at 60, so
			// 3725 s is also shown as 02:05.
			elapsedMs = System.currentTimeMillis() - timeMarker;
			long seconds = elapsedMs / 1000;
			int sec = (int) (seconds % 60);
			int min = (int) ((seconds / 60) % 60);

			String elapsedTime = String.format("%02d", min) + ":" + String.format("%02d", sec);
			CommonUtils.logDebug(LOG_TAG, "Time : " + elapsedTime);

			if (messageHandler != null && outputFile != null) {
				Message msg = messageHandler.obtainMessage();
				msg.what = CameraConfig.settings.MSG_COUNTDOWN_DONE;
				msg.obj = elapsedTime;
				messageHandler.sendMessage(msg);
			}

		}
	}

    /**
     * -1 means no open camera or a non-Activity context, and then the camera orientation is left
     * unchanged.
     */
    public void updateDisplayOrientation() {
		if (-1 != getDisplayOrientation()) {
			camera.setDisplayOrientation(getDisplayOrientation());
		}
    }

	/**
	 * For the back camera the result is (sensor orientation - display degrees + 360) % 360; a
	 * sensor at 90 with the display at ROTATION_90 gives 0. A rotation override of 180 shifts
	 * degrees first, so 270 becomes 450 % 360 = 90.
	 */
	public int getDisplayOrientation() {
		int result;

		if (null == camera) {
			result = -1;
		}
		else {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			
			Context context = getContext();

			if(!(context instanceof Activity)) {
				return -1;
			}

			Activity activity = (Activity) context;

			//preview가 start되지 않으면...
			int rotation;
			// The display rotation is read directly only while no preview is running; once
			// previewing, the value comes from CameraActivity.getOrientationMode() instead.
			if (previewing == false) {
				rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			} else {
				rotation = CameraActivity.getOrientationMode();
			}
			CommonUtils.logDebug(LOG_TAG, "rotation : " + rotation);
			CommonUtils.logDebug(LOG_TAG, "display rotation : " + activity.getWindowManager().getDefaultDisplay().getRotation());
			
		    int degrees = 0;
		    switch (rotation) {
		        case Surface.ROTATION_0: degrees = 0; break;
		        case Surface.ROTATION_90: degrees = 90; break;
		        case Surface.ROTATION_180: degrees = 180; break;
		        case Surface.ROTATION_270: degrees = 270; break;
		    }

			if("180".equalsIgnoreCase(CameraConfig.settings.getRotationOverride())) {
				degrees += 180;
				degrees %= 360;
			}

		    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
		        result = (info.orientation - degrees + 360) % 360;
		        CommonUtils.logDebug(LOG_TAG, "result : " + result);
		    } else {  // front-facing
		        // For the front camera the outer % 360 turns a sum of 0 into 0 rather than 360;
		        // with degrees 90 and orientation 90 the result is (360 - 180) % 360 = 180.
		        result = ((360 - ((degrees + info.orientation) % 360)) % 360);
		        CommonUtils.logDebug(LOG_TAG, "result : " + result);
		    }
		}

	    return result;
	}
	
	/**
	 * Non-null only from the creation of a recording file until a stop path reports it.
	 */
	public File getVideoFile() {
		return outputFile;
	}
	
	/**
	 * Requires an open camera and applies the configured flash mode as it is.
	 */
	public void applyFlashMode() {
		Camera.Parameters parameters = camera.getParameters();
	  	parameters.setFlashMode(CameraConfig.settings.getFlashMode());
	  	camera.setParameters(parameters);
	}
		
	/**
	 * Takes the facing of the first camera whose facing differs from the current one, then
	 * reopens; getCameraId then finds the first camera with that facing. When every camera shares
	 * one facing, nothing changes.
	 */
	public void switchCamera2() {
		CommonUtils.logDebug(LOG_TAG, "switchCamera()");
		boolean findAnotherCamera = false;

		int nCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < nCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing != facing) {
				findAnotherCamera = true;
				facing = info.facing;
				break;
			}
		}

		if (findAnotherCamera) {
			closeCamera2();
			openCamera();
		}
		else {
			CommonUtils.logDebug(LOG_TAG, "this device doesn't have other camera");
		}
	}
	
	public int getCurrentFacing() {
		return facing;
	}

	public CameraPreview.RecordingState getStatus() {
		return state;
	}

	/**
	 * First pass keeps sizes within 0.1 of the target ratio and picks the height closest to the
	 * target. For 1280x720 (ratio 1.778), 1920x1080 differs by 360, 1280x720 by 0, and 640x480
	 * (1.333) is skipped, so 1280x720 wins. If no size fits the ratio, the second pass uses height
	 * alone; null sizes give null.
	 */
	private Size getOptimalPreviewSize(List<Size> sizes, int targetWidth, int targetHeight) {
    	final double ASPECT_TOLERANCE = 0.1;
    	double targetRatio = (double) targetWidth / targetHeight;

    	if (sizes == null) {
			return null;
		}

    	Size optimalSize = null;
    	double minDiff = Double.MAX_VALUE;

    	// Find size with aspect ratio and size
    	for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
    	}

    	// Cannot find the one match the aspect ratio, ignore the requirement
    	if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			
			for (Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
    	
    	return optimalSize;
	}
}
