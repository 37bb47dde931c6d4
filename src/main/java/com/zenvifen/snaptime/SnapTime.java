/*
 * The camera activity. onCreate wires the views to listener objects and creates one main-thread
 * Handler plus the Runnables and camera callbacks. onResume loads settings from USER_OPTION and
 * the default preferences, registers the clock and location receivers and opens the camera;
 * onPause undoes all of that. The many package-private fields are the shared state that those
 * listener and task classes read and write. applyCameraSettings rebuilds the camera parameters
 * from that state, and drawOverlay redraws the overlay surface from it.
 */
package com.zenvifen.snaptime;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvifen.wheel.widget.Wheel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * The camera screen. It shows the preview with a live stamp overlay, takes stamped photos
 * (PhotoSaveTask) and records videos with an SRT subtitle file beside them. The listeners and
 * tasks of this package do the work; this class holds their state and camera helpers.
 */
@SuppressWarnings("deprecation")
public class SnapTime extends Activity implements SurfaceHolder.Callback, View.OnTouchListener,
        DialogInterface.OnClickListener {

    /* Camera, preview and capture state */
    Camera camera;
    /**
     * Chooses which lens switchCamera opens. The camera dialog's onClick sets it: item 0 means
     * back.
     */
    boolean backCamera = true;
    boolean hasFlash;
    boolean previewing;
    SurfaceHolder previewHolder, overlayHolder;
    /**
     * Capture flags shared with the callbacks and tasks. releaseCamera clears busy. onTouch
     * ignores taps while busy, recording or inputLocked is set.
     */
    boolean busy, touchShotPending, pictureRequested, recording, recordingReady;
    /**
     * volatile, so a write on one thread is seen by the other threads without locking.
     */
    volatile boolean photoProcessing;
    boolean inputLocked, stampSuppressed;
    /**
     * Clockwise mounting angle of the open sensor, copied from CameraInfo in switchCamera; it
     * stays 90 until a camera opens. rotationForDisplay, touchArea and the display orientation are
     * all derived from it.
     */
    int sensorOrientation = 90;
    Thread initThread;

    /* Modes: cameraMode 0 video, 1 photo, 2 square; focusMode 0 continuous, 1 auto, 2 HDR;
       flashMode 0 off, 1 on, 2 auto, 3 torch; shutterSoundMode 0 on, 1 vibrate, 2 off;
       colorEffect 0 none, 1 mono, 2 sepia. */
    int cameraMode = 1;
    /**
     * timerSeconds 0 means no self-timer; showSettingIcons shows the count only when it is above
     * 0.
     */
    int focusMode, flashMode, shutterSoundMode, timerSeconds, captureCount;
    boolean flashTorchOn, flashTimerOn;
    int colorEffect, exposureLevel, minExposureComp, maxExposureComp;
    boolean exposureLockSupported;
    int zoomLevel, maxZoom;
    float wheelZoomValue;
    int cameraGuide = 1;
    boolean touchShotEnabled;
    /**
     * Device rotation applied to the controls, the recorder's orientation hint and the thumbnail;
     * rotationForDisplay explains the convention.
     */
    int orientationDegrees = 0;
    boolean portrait = true;
    /**
     * Top-left corner for touchRingView, i.e. the touch point minus half the ring. touchArea adds
     * the half back.
     */
    float touchOffsetX, touchOffsetY;
    String modeLabel = "";

    /* Stamp data and settings; stampFlags: 0 date, 1 time, 2 located address, 3 typed address,
       4 memo, 5 memo as QR code, 6 memo as watermark */
    boolean showStamp = true;
    final boolean[] stampFlags = new boolean[7];
    /**
     * Seven slots. Indices 0 to 5 are the address formats that the address tasks fill. Index 6 is
     * the line CoordinateCheckTask falls back to when the chosen format is empty.
     */
    final String[] addressLines = {"", "", "", "", "", "", ""};
    /**
     * Ranges from 1 to 7. drawStamp maps 1–3 to the top, 4 to the middle and 5–7 to the bottom. 2
     * and 6 are right-aligned, 3 and 7 left-aligned, and the rest centred.
     */
    int stampPosition = 6;
    int stampColor = Color.WHITE;
    /**
     * drawStamp scales both sizes. The two transparencies are percentages of full opacity, where
     * 100 is opaque.
     */
    int stampSize = 16, watermarkSize = 48, watermarkTransparency = 40, qrTransparency = 100;
    Bitmap qrCodeBitmap;
    boolean shadowStamp;
    Typeface typeface;
    final ExifAndFormatUtils stampHelper = new ExifAndFormatUtils();
    int stampCharCount = 60;
    String userStampText = "", addressStampText = "", addressText = "";
    /**
     * 1-based index into addressLines; addressText holds addressLines[addressFormat - 1].
     */
    int addressFormat = 1;
    boolean showButtonBackground;
    String datePattern = "yyyy/MM/dd", timePattern = "HH:mm";
    /**
     * The rows drawStamp last drew, joined by newlines. It is reset on every overlay draw, so it
     * stays empty while the stamp is hidden.
     */
    String liveStampText = "";

    /* Location */
    boolean locationEnabled, gpsOn, locationPermissionDenied, locationServiceOff;
    /**
     * -999 means "no fix". setGpsData treats anything above -990 as a real value.
     */
    double latitude = -999.0, longitude = -999.0, altitude = -999.0;
    String gpsProcessingMethod = "";
    boolean locationFixed;

    /* Photo output and capture-intent results */
    File photoDir;
    /**
     * Requested picture sizes for the back and front camera. pictureSize uses them only when the
     * camera offers an exact match.
     */
    int photoWidth = 1920, photoHeight = 1080, frontPhotoWidth = 1920, frontPhotoHeight = 1080;
    boolean frontMirror, photoBackup, exifEnabled;
    volatile File lastPhoto;
    Bitmap photoBitmap, thumbBitmap;
    /**
     * True when another app launched this activity with an image or video capture intent.
     * outputUri is then the EXTRA_OUTPUT that app supplied, which may be null.
     */
    boolean isImageCaptureIntent;
    Uri outputUri;

    /* Video recording */
    MediaRecorder mediaRecorder;
    File videoFile, subtitleFile;
    /**
     * The open subtitle writer while recording; stopRecording closes it and sets it back to null.
     */
    BufferedWriter srtWriter;
    VideoCountdownTimer videoTimer;
    boolean videoStamp, videoAudio;

    /* Views */
    View shutterButton, flashButton, focusModeButton, timerButton, soundButton, touchShotButton;
    View showStampButton, positionSetButton, locationSetButton, gpsModeButton;
    ImageView stampColorView, focusRingView, touchRingView, thumbnailView;
    TextView timerCountText, helpTextPortrait, helpTextLandscape;
    View helpLayoutPortrait, helpLayoutLandscape, recordingButtonPortrait, recordingButtonLandscape;
    View controlBars, bottomBars;
    SurfaceView previewView, overlayView;
    Wheel zoomWheel, exposureWheel;

    /* Animations, sounds, timers */
    Animation shutterAnimation, timerAnimation, helpFadeIn;
    MediaPlayer shutterSoundPlayer;
    ShutterCountdownTimer captureTimer;
    CameraTimeoutTimer exposureTimer;
    Timer clockTimer;

    /* Handlers, posted tasks, camera callbacks */
    Handler refreshHandler, overlayHandler, rotationHandler, thumbnailHandler, guideHandler, qrCodeHandler, captureHandler;
    Runnable refreshTask, overlayTask, rotationTask, thumbnailTask, guideTask, qrCodeTask, captureTask, modeIconTask;
    Runnable clockRefreshTask;
    Camera.ShutterCallback shutterCallback;
    Camera.PictureCallback pictureCallback;
    Camera.AutoFocusCallback immediateCaptureCallback, focusedCaptureCallback;
    Camera.AutoFocusMoveCallback autoFocusMoveListener;
    SensorReceiver clockReceiver;
    LocationReceiver locationReceiver;
    OrientationListener orientationListener;
    Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashes are logged to snaptime_log.txt, then handed to the previous handler.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Falls back to SilentExceptionHandler when there was no previous handler, so
        // defaultExceptionHandler is never null after this line.
        if (defaultExceptionHandler == null) defaultExceptionHandler = new SilentExceptionHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this));
        setContentView(R.layout.snaptime);
        // With false, the defaults from settings.xml are written only on the first run and never
        // overwrite the user's choices.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        String action = getIntent().getAction();
        // Both capture actions count as a capture intent, but only the video action also starts in
        // video mode (cameraMode 0).
        isImageCaptureIntent = MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.ACTION_VIDEO_CAPTURE.equals(action);
        if (isImageCaptureIntent) outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) cameraMode = 0;

        previewView = findViewById(R.id.previewView);
        overlayView = findViewById(R.id.overlayView);
        previewHolder = previewView.getHolder();
        previewHolder.addCallback(this);
        previewView.setOnTouchListener(this);
        // Places the overlay surface above the preview surface. With the transparent format set
        // below, any pixel drawOverlay clears shows the preview through.
        overlayView.setZOrderMediaOverlay(true);
        overlayHolder = overlayView.getHolder();
        overlayHolder.setFormat(PixelFormat.TRANSPARENT);
        // Both holders call back into this activity; surfaceChanged tells them apart by comparing
        // the holder.
        overlayHolder.addCallback(this);

        shutterButton = findViewById(R.id.shutterButton);
        shutterButton.setOnClickListener(new VideoRecordClickListener(this));
        flashButton = findViewById(R.id.flashButton);
        flashButton.setOnClickListener(new FlashToggleListener(this));
        focusModeButton = findViewById(R.id.focusModeButton);
        focusModeButton.setOnClickListener(new FocusModeToggleListener(this));
        timerButton = findViewById(R.id.timerButton);
        timerButton.setOnClickListener(new TimerToggleListener(this));
        timerButton.setOnLongClickListener(new TimerResetListener(this));
        soundButton = findViewById(R.id.soundButton);
        soundButton.setOnClickListener(new SoundToggleListener(this));
        touchShotButton = findViewById(R.id.touchShotButton);
        touchShotButton.setOnClickListener(new TouchShotToggleListener(this));
        showStampButton = findViewById(R.id.showStampButton);
        showStampButton.setOnClickListener(new StampToggleListener(this));
        positionSetButton = findViewById(R.id.positionSetButton);
        positionSetButton.setOnClickListener(new StampPositionListener(this));
        locationSetButton = findViewById(R.id.locationSetButton);
        locationSetButton.setOnClickListener(new LocationButtonListener(this));
        gpsModeButton = findViewById(R.id.gpsModeButton);
        stampColorView = findViewById(R.id.stampColorView);
        stampColorView.setOnClickListener(new StampColorClickListener(this));
        stampColorView.setOnLongClickListener(new StampColorResetListener(this));
        focusRingView = findViewById(R.id.focusRingView);
        touchRingView = findViewById(R.id.touchRingView);
        timerCountText = findViewById(R.id.timerCountText);
        helpLayoutPortrait = findViewById(R.id.helpLayoutPortrait);
        helpLayoutLandscape = findViewById(R.id.helpLayoutLandscape);
        helpTextPortrait = findViewById(R.id.helpTextPortrait);
        helpTextLandscape = findViewById(R.id.helpTextLandscape);
        recordingButtonPortrait = findViewById(R.id.recordingButtonPortrait);
        recordingButtonLandscape = findViewById(R.id.recordingButtonLandscape);
        controlBars = findViewById(R.id.controlBars);
        bottomBars = findViewById(R.id.bottomBars);
        zoomWheel = findViewById(R.id.zoomWheel);
        zoomWheel.setOnWheelScrollListener(new ZoomWheelListener(this));
        exposureWheel = findViewById(R.id.exposureWheel);
        exposureWheel.setOnWheelScrollListener(new ExposureWheelListener(this));
        thumbnailView = findViewById(R.id.thumbnailView);
        thumbnailView.setOnClickListener(new ResultReturnClickListener(this));
        findViewById(R.id.photoModeButton).setOnClickListener(new CameraModeClickListener(this));
        findViewById(R.id.squareModeButton).setOnClickListener(new SquareModeClickListener(this));
        findViewById(R.id.videoModeButton).setOnClickListener(new VideoModeClickListener(this));
        findViewById(R.id.effectButton).setOnClickListener(new EffectToggleListener(this));
        findViewById(R.id.flipButton).setOnClickListener(new FlipToggleListener(this));
        findViewById(R.id.settingsButton).setOnClickListener(new SettingsButtonListener(this));
        findViewById(R.id.settingsButton).setOnLongClickListener(new ErrorLogLongClickListener(this));
        findViewById(R.id.photoStampButton).setOnClickListener(new PhotoStampClickListener(this));
        findViewById(R.id.cameraSwitchButton).setOnClickListener(new ShutterClickListener(this));
        findViewById(R.id.stampModeButton).setOnClickListener(new StampModeClickListener(this));
        findViewById(R.id.userStampButton).setOnClickListener(new UserStampClickListener(this));
        findViewById(R.id.addressStampButton).setOnClickListener(new AddressStampClickListener(this));
        findViewById(R.id.backButton).setOnClickListener(new BackPressListener(this));

        shutterAnimation = new AlphaAnimation(1f, 0.2f);
        shutterAnimation.setDuration(150);
        // Shrinks from 1.5x to normal size around its own centre over 500 ms.
        timerAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        timerAnimation.setDuration(500);
        helpFadeIn = new AlphaAnimation(0f, 1f);
        helpFadeIn.setDuration(500);

        // Every task touches views, so one handler on the main looper serves all slots.
        refreshHandler = overlayHandler = rotationHandler = thumbnailHandler = guideHandler = qrCodeHandler = captureHandler
                = new Handler(Looper.getMainLooper());
        refreshTask = new RefreshTask(this);
        overlayTask = new StampRefreshRunnable(this);
        rotationTask = new StampRedrawRunnable(this);
        guideTask = new IndicatorUpdateTask(this);
        thumbnailTask = new ReleaseTask(this);
        captureTask = new CaptureStateUpdater(this);
        qrCodeTask = new ParameterLoader(this);
        modeIconTask = new ModeIconUpdater(this);
        clockRefreshTask = new PreviewRefreshTask(this);
        shutterCallback = new ShutterSoundCallback(this);
        pictureCallback = new PictureTakenCallback(this);
        immediateCaptureCallback = new ImmediateCaptureCallback(this);
        focusedCaptureCallback = new FocusedCaptureCallback(this);
        autoFocusMoveListener = new AutoFocusMoveListener(this);
        clockReceiver = new SensorReceiver(this);
        locationReceiver = new LocationReceiver(this);
        orientationListener = new OrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the camera permission is missing, asks for camera, audio and storage together. The
        // answer arrives later, and the rest of onResume runs either way.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // Settings are reloaded on every resume, so changes made in the settings screen take
        // effect on return.
        loadSettings();
        IntentFilter clock = new IntentFilter(Intent.ACTION_TIME_TICK);
        clock.addAction(Intent.ACTION_TIME_CHANGED);
        clock.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Minute ticks and manual clock or time-zone changes all reach the same receiver.
        registerReceiver(clockReceiver, clock);
        IntentFilter location = new IntentFilter("com.zenvifen.snaptime.MYLOCATION_CHANGED");
        // From API 33 the receiver is registered as not exported, so it takes only broadcasts from
        // this app; older releases register it without the flag.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(locationReceiver, location, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(locationReceiver, location);
        if (orientationListener.canDetectOrientation()) orientationListener.enable();
        // A cancelled Timer cannot be restarted, so each onResume creates a new daemon Timer to
        // match onPause's cancel. TimerTickTask then runs every second after a one-second delay.
        clockTimer = new Timer(true);
        clockTimer.schedule(new TimerTickTask(this), 1000L, 1000L);
        // The location service runs only while location stamping is enabled, and onPause stops it
        // again.
        if (locationEnabled) startService(new Intent(this, MyLocationService.class));

        // The camera opens on this thread; ModeIconUpdater closes dialog 623 and sets the icons.
        showDialog(623);
        // Unlike onClick(DialogInterface, int), which starts InitRunnable on a thread of its own,
        // this calls run() directly. Everything below therefore sees the state that InitRunnable
        // leaves behind.
        new InitRunnable(this).run();
        showSettingIcons();
        // These posts run in posting order on the single main Handler, after onResume has
        // returned.
        overlayHandler.post(overlayTask);
        guideHandler.post(guideTask);
        thumbnailHandler.post(thumbnailTask);
        hideSystemUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recording stops before releaseCamera because the recorder still holds the unlocked
        // camera.
        if (recording) {
            stopRecording();
            releaseRecorder();
        }
        clockTimer.cancel();
        // Each unregister pairs with a register in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two methods must stay balanced.
        unregisterReceiver(clockReceiver);
        unregisterReceiver(locationReceiver);
        orientationListener.disable();
        stopService(new Intent(this, MyLocationService.class));
        releaseCamera();
        if (shutterSoundPlayer != null) {
            shutterSoundPlayer.release();
            // Set to null so that no code later uses the released player.
            shutterSoundPlayer = null;
        }
    }

    /** Reads back what the listeners and the settings screen stored. */
    void loadSettings() {
        // Reads two stores. USER_OPTION holds what the camera-screen listeners write. The default
        // preferences hold the settings screen's values, whose keys start with "pref".
        SharedPreferences user = getApplicationContext().getSharedPreferences("USER_OPTION", MODE_PRIVATE);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        flashMode = user.getInt("<CAMERA_FLASH>", 0);
        focusMode = user.getInt("<FOCUS_MODE>", 0);
        timerSeconds = user.getInt("<CAMERA_TIMER>", 0);
        shutterSoundMode = user.getInt("<SHUTTER_SOUND>", 0);
        touchShotEnabled = user.getBoolean("<TOUCH_SHOT>", false);
        showStamp = user.getBoolean("<SHOW_STAMP>", true);
        stampColor = user.getInt("<STAMP_COLOR_SET>", Color.WHITE);
        locationEnabled = settings.getBoolean("prefPhotoLocation", false);
        // GPS counts as on only when location stamping is also enabled.
        gpsOn = locationEnabled && settings.getBoolean("prefGpsOn", false);
        locationPermissionDenied = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Location counts as off only when neither the GPS provider nor the network provider is
        // enabled.
        locationServiceOff = !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        stampFlags[0] = user.getBoolean("<DATE_STAMP>", true);
        stampFlags[1] = user.getBoolean("<TIME_STAMP>", true);
        // The located address needs location on, as in the stamp-mode dialog.
        stampFlags[2] = locationEnabled && user.getBoolean("<LOCATION_STAMP>", false);
        stampFlags[3] = user.getBoolean("<USER_INPUT_LOCATION>", false);
        stampFlags[4] = user.getBoolean("<USER_INPUT_MEMO>", false);
        stampFlags[5] = user.getBoolean("<USER_INPUT_MEMO_QRCODE>", false);
        stampFlags[6] = user.getBoolean("<USER_INPUT_MEMO_WATERMARK>", false);
        userStampText = user.getString("<USER_STAMP_STR>", "SnapTime\u00AE");
        addressStampText = user.getString("<ADDRESS_STAMP_STR>", "@Earth");
        for (int i = 0; i < addressLines.length; i++) addressLines[i] = user.getString("<ADDRESS_STR" + i + ">", "");
        // Without a stored format the address dialog's language default applies: en 1, ja 2, ko 3.
        addressFormat = user.getInt("<ADDRESS_FORMAT>", getLanguageCode() + 1);
        // The format is 1-based, so format 1 reads addressLines[0].
        addressText = addressLines[addressFormat - 1];
        stampPosition = user.getInt("<NEW_STAMP_POSITION>", 6);
        cameraGuide = user.getInt("<CAMERA_GUIDE>", 1);
        // Stored list positions are 1-based, hence the - 1. The default 1 picks the first pattern
        // of each array.
        datePattern = getResources().getStringArray(R.array.dateFormat)[user.getInt("<NEW_DATE_FORMAT>", 1) - 1];
        timePattern = getResources().getStringArray(R.array.timeFormat)[user.getInt("<TIME_FORMAT>", 1) - 1];
        int font = user.getInt("<STAMP_FONT>", 1);
        // Font 1 or below uses the default typeface. Font n of 2 or more loads fontPaths[n - 2],
        // so font 2 is the first asset.
        typeface = font < 2 ? Typeface.DEFAULT : Typeface.createFromAsset(getAssets(), stampHelper.fontPaths[font - 2]);
        photoWidth = user.getInt("<PHOTO_SIZE_WIDTH>", 1920);
        photoHeight = user.getInt("<PHOTO_SIZE_HEIGHT>", 1080);
        frontPhotoWidth = user.getInt("<FRONT_PHOTO_SIZE_WIDTH>", 1920);
        frontPhotoHeight = user.getInt("<FRONT_PHOTO_SIZE_HEIGHT>", 1080);
        // The stored folder is resolved under the external storage root. mkdirs creates missing
        // parents and leaves an existing folder alone.
        photoDir = new File(Environment.getExternalStorageDirectory(), user.getString("<CAMERA_FOLDER>", "/DCIM/SnapTime"));
        photoDir.mkdirs();
        exifEnabled = settings.getBoolean("prefExif", true);
        photoBackup = settings.getBoolean("prefPhotoBackup", false);
        frontMirror = settings.getBoolean("prefFrontMirror", true);
        videoAudio = settings.getBoolean("prefVideoAudio", true);
        videoStamp = settings.getBoolean("prefVideoStamp", true);
        flashTimerOn = settings.getBoolean("prefFlashTimer", false);
        shadowStamp = settings.getBoolean("prefShadowStamp", true);
        showButtonBackground = settings.getBoolean("prefButtonBackground", false);
        stampSize = settings.getInt("prefStampSize", 16);
        watermarkSize = settings.getInt("prefWatermarkSize", 48);
        watermarkTransparency = settings.getInt("prefWatermarkTransparency", 40);
        qrTransparency = settings.getInt("prefQrTransparency", 100);
        stampCharCount = settings.getInt("prefStampCharCount", 60);
    }

    /** Shows the stored timer, sound, touch-shot, stamp and colour choices on their buttons. */
    private void showSettingIcons() {
        timerButton.setBackgroundResource(timerSeconds > 0 ? R.drawable.timer_on : R.drawable.timer_off);
        timerCountText.setText(timerSeconds > 0 ? String.valueOf(timerSeconds) : "");
        timerCountText.setVisibility(timerSeconds > 0 ? View.VISIBLE : View.INVISIBLE);
        // Mode 1 shows the vibrate icon, mode 2 the off icon, and any other value the sound-on
        // icon.
        soundButton.setBackgroundResource(shutterSoundMode == 1 ? R.drawable.sound_vib
                : shutterSoundMode == 2 ? R.drawable.sound_off : R.drawable.sound_on);
        touchShotButton.setBackgroundResource(touchShotEnabled ? R.drawable.touch_shot_on : R.drawable.touch_shot_off);
        showStampButton.setBackgroundResource(showStamp ? R.drawable.stamp_on : R.drawable.stamp_off);
        stampColorView.setColorFilter(stampColor);
    }

    // Camera ---------------------------------------------------------------------------------

    /** Opens the camera that backCamera selects, in place of the open one. Runs on a worker. */
    void switchCamera() throws IOException {
        // Releases first, because only one client may hold a camera and Camera.open fails on a
        // camera that is still held.
        releaseCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera facing the wanted way. If none matches, camera stays null and the
        // method returns on the next check.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == (backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                sensorOrientation = info.orientation;
                camera = Camera.open(id);
                break;
            }
        }
        if (camera == null) return;
        Camera.Parameters p = camera.getParameters();
        // A flash counts as present only when FLASH_MODE_ON is supported, so a camera that lists
        // only torch reports false.
        hasFlash = firstContained(p.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_ON) != null;
        // maxZoom is 0 when zoom is unsupported.
        maxZoom = p.isZoomSupported() ? p.getMaxZoom() : 0;
        minExposureComp = p.getMinExposureCompensation();
        maxExposureComp = p.getMaxExposureCompensation();
        exposureLockSupported = p.isAutoExposureLockSupported();
        // Uses the back or front stored size to match the lens that was just opened.
        Camera.Size picture = pictureSize(p.getSupportedPictureSizes(), backCamera ? photoWidth : frontPhotoWidth,
                backCamera ? photoHeight : frontPhotoHeight);
        if (picture != null) p.setPictureSize(picture.width, picture.height);
        camera.setParameters(p);
        // The front preview is mirrored, so it uses the complement of the sensor angle. A front
        // sensor at 270 gives 90, and a back sensor at 90 stays 90.
        camera.setDisplayOrientation(backCamera ? sensorOrientation : (360 - sensorOrientation) % 360);
        // The system shutter sound is enabled only in sound mode 0; the vibrate and off modes
        // silence it.
        camera.enableShutterSound(shutterSoundMode == 0);
        // applyCameraSettings works on the parameters set above. startPreview comes last, so the
        // preview starts with the final settings.
        applyCameraSettings(camera);
        startPreview();
    }

    /** The stored size when the camera has it, else its largest. */
    private Camera.Size pictureSize(List<Camera.Size> sizes, int width, int height) {
        // An exact match returns at once; otherwise the largest area wins. Given 4000x3000 and
        // 1920x1080, a stored 1920x1080 returns the second and a stored 1280x720 returns the
        // first. An empty list gives null, and switchCamera then keeps the camera's default size.
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) return size;
            if (best == null || size.width * size.height > best.width * best.height) best = size;
        }
        return best;
    }

    /** (Re)starts the preview on the preview surface. */
    private void startPreview() {
        try {
            // stopPreview comes first so this can be called while a preview is already running, as
            // surfaceChanged does. The display surface has to be set before startPreview.
            camera.stopPreview();
            camera.setPreviewDisplay(previewHolder);
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            // The preview starts when the surface is created.
        }
    }

    void releaseCamera() {
        busy = false;
        // Pending timers are cancelled before the camera is released. CameraTimeoutTimer is built
        // holding the camera it acts on.
        if (captureTimer != null) captureTimer.cancel();
        if (exposureTimer != null) exposureTimer.cancel();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /** Asks for the back or front camera; the answer arrives in onClick(DialogInterface, int). */
    void switchCameraDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.switch_camera)
                .setItems(new CharSequence[]{getString(R.string.back_camera), getString(R.string.front_camera)}, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the picked item: 0 for the back camera, 1 for the front. Any running self-timer
        // is cancelled before the switch.
        if (captureTimer != null) captureTimer.cancel();
        backCamera = which == 0;
        showDialog(623);
        // The camera opens on a new thread while dialog 623 is shown. An uncaught exception there
        // goes to SilentExceptionHandler rather than to the crash logger.
        initThread = new Thread(new InitRunnable(this));
        initThread.setUncaughtExceptionHandler(new SilentExceptionHandler(this));
        initThread.start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 623: shown while a camera opens, dismissed by ModeIconUpdater
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.camera_opening).create();
        dialog.setOnCancelListener(new DialogCancelListener(this));
        return dialog;
    }

    /** Re-applies every parameter the current state implies. Accepts null or a released camera. */
    void applyCameraSettings(Camera camera) {
        if (camera == null) return;
        try {
            // All changes are collected in one Parameters object and applied by a single
            // setParameters call. If the camera rejects one value, the whole update throws into
            // the catch below.
            Camera.Parameters p = camera.getParameters();
            // Video mode prefers continuous-video, and photo modes with focusMode 0 prefer
            // continuous-picture; anything else prefers auto. The trailing auto is the fallback
            // when the preferred mode is missing, and null leaves the focus mode untouched.
            String focus = firstContained(p.getSupportedFocusModes(), cameraMode < 1 ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                    : focusMode == 0 ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO,
                    Camera.Parameters.FOCUS_MODE_AUTO);
            if (focus != null) p.setFocusMode(focus);
            // Selects the HDR scene only for focusMode 2; otherwise the auto scene replaces an
            // earlier HDR choice.
            String scene = firstContained(p.getSupportedSceneModes(), focusMode == 2 ? "hdr" : Camera.Parameters.SCENE_MODE_AUTO);
            if (scene != null) p.setSceneMode(scene);
            String flash = firstContained(p.getSupportedFlashModes(), flashModeName(true));
            if (flash != null) p.setFlashMode(flash);
            String effect = firstContained(p.getSupportedColorEffects(), colorEffectName(colorEffect));
            if (effect != null) p.setColorEffect(effect);
            // The range check skips an unsupported level instead of letting setParameters throw on
            // it.
            if (exposureLevel >= p.getMinExposureCompensation() && exposureLevel <= p.getMaxExposureCompensation())
                p.setExposureCompensation(exposureLevel);
            // Clamped to this camera's maximum, so level 30 on a camera with a maximum of 20 sets
            // 20.
            if (p.isZoomSupported()) p.setZoom(Math.min(zoomLevel, p.getMaxZoom()));
            // Releases what lockExposure locked, so each pass through here ends a locked shot.
            if (p.isAutoExposureLockSupported()) p.setAutoExposureLock(false);
            if (p.isAutoWhiteBalanceLockSupported()) p.setAutoWhiteBalanceLock(false);
            camera.setParameters(p);
            // The focus-move callback is installed only for the continuous modes and removed with
            // null for the others.
            camera.setAutoFocusMoveCallback(focus != null && focus.startsWith("continuous") ? autoFocusMoveListener : null);
        } catch (RuntimeException e) {
            // a released camera
        }
    }

    /** forStill: 0 off, 1 on, 2 auto, 3 torch; for video a lit torch stands for on and torch. */
    private String flashModeName(boolean forStill) {
        // For video, flashMode 0 and 2 both give off, while 1 and 3 give torch.
        if (!forStill) return flashMode == 1 || flashMode == 3 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // For stills the array is indexed by flashMode, so flashMode must stay between 0 and 3;
        // for example, 2 gives auto.
        return new String[]{Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_TORCH}[flashMode];
    }

    private String colorEffectName(int effect) {
        // effect must be 0, 1 or 2, following the mode comment at the top of the class; 1 gives
        // mono.
        return new String[]{Camera.Parameters.EFFECT_NONE, Camera.Parameters.EFFECT_MONO, Camera.Parameters.EFFECT_SEPIA}[effect];
    }

    void applyFlashMode(Camera camera, boolean forStill) {
        setFlash(camera, flashModeName(forStill));
    }

    void toggleTorch(Camera camera) {
        // flashTorchOn flips first. setFlash then applies the mode only if the camera lists it as
        // supported.
        flashTorchOn = !flashTorchOn;
        setFlash(camera, flashTorchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    }

    void setFlashOff(Camera camera) {
        flashTorchOn = false;
        setFlash(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlash(Camera camera, String mode) {
        try {
            Camera.Parameters p = camera.getParameters();
            // An unsupported mode is skipped without error, so callers need not check hasFlash
            // first.
            if (firstContained(p.getSupportedFlashModes(), mode) != null) {
                p.setFlashMode(mode);
                camera.setParameters(p);
            }
        } catch (RuntimeException e) {
            // no camera
        }
    }

    /** Auto focus, on the touched spot for a touch shot. */
    boolean enableAutoFocus(Camera camera) {
        try {
            Camera.Parameters p = camera.getParameters();
            if (firstContained(p.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO) != null)
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            // Focus areas are set only for a pending touch shot, and only if the camera accepts at
            // least one area; otherwise the camera chooses where to focus. 1000 is the highest
            // weight a Camera.Area takes.
            if (touchShotPending && p.getMaxNumFocusAreas() > 0) {
                p.setFocusAreas(Collections.singletonList(new Camera.Area(touchArea(), 1000)));
            }
            camera.setParameters(p);
            return true;
        } catch (RuntimeException e) {
            // false means the camera threw, for example after it was released.
            return false;
        }
    }

    /** The touched spot in the camera's -1000..1000 focus coordinates. */
    private Rect touchArea() {
        // Builds the mapping from focus coordinates to view pixels and then inverts it. The steps
        // are: mirror for the front camera, rotate by the display angle, scale 2000 units to the
        // view size and move the origin to the view centre.
        float width = previewView.getWidth(), height = previewView.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(backCamera ? 1 : -1, 1);
        matrix.postRotate(backCamera ? sensorOrientation : (360 - sensorOrientation) % 360);
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        matrix.invert(matrix);
        // The centre of the touch ring, which is the point recorded in onTouch.
        float[] point = {touchOffsetX + touchRingView.getWidth() / 2f, touchOffsetY + touchRingView.getHeight() / 2f};
        matrix.mapPoints(point);
        // Clamped to ±900 so the 200-unit square built below stays inside -1000..1000. A tap at
        // the view centre gives (0,0) and the rect (-100,-100,100,100). A tap at the far edge
        // gives 900 and spans 800 to 1000.
        int x = Math.max(-900, Math.min(900, Math.round(point[0])));
        int y = Math.max(-900, Math.min(900, Math.round(point[1])));
        return new Rect(x - 100, y - 100, x + 100, y + 100);
    }

    boolean enableContinuousFocus(Camera camera) {
        try {
            Camera.Parameters p = camera.getParameters();
            // If continuous-picture is unsupported, the focus mode stays as it is and the method
            // still returns true; false means only that the camera threw.
            String focus = firstContained(p.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            if (focus != null) {
                p.setFocusMode(focus);
                camera.setParameters(p);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The first candidate that the supported list holds, or null. */
    String firstContained(List<String> supported, String... candidates) {
        // A null list gives null for every candidate. Candidates are tried in the order given, so
        // firstContained(modes, "hdr", "auto") returns hdr when both are supported.
        if (supported != null) {
            for (String candidate : candidates) {
                if (supported.contains(candidate)) return candidate;
            }
        }
        return null;
    }

    /** Locks exposure and white balance for the shot; applyCameraSettings unlocks them. */
    void lockExposure(Camera camera) {
        // exposureLockSupported is read once in switchCamera.
        if (!exposureLockSupported) return;
        Camera.Parameters p = camera.getParameters();
        p.setAutoExposureLock(true);
        // White balance is locked only where the camera supports it, independently of the exposure
        // lock.
        if (p.isAutoWhiteBalanceLockSupported()) p.setAutoWhiteBalanceLock(true);
        camera.setParameters(p);
    }

    /** Restores the focus and exposure settings delayMs after a capture starts. */
    void scheduleExposureCycle(Camera camera, long delayMs) {
        // Any earlier timer is cancelled first, so only the newest capture restores the settings.
        if (exposureTimer != null) exposureTimer.cancel();
        exposureTimer = new CameraTimeoutTimer(this, delayMs, delayMs, camera);
        exposureTimer.start();
    }

    /** Puts the last fix into the parameters, so the camera writes it into the photo's EXIF. */
    void setGpsData(Camera camera) {
        try {
            Camera.Parameters p = camera.getParameters();
            // Old GPS data is cleared first, so a shot taken without a fix carries no stale
            // coordinates.
            p.removeGpsData();
            if (latitude > -990.0 && longitude > -990.0) {
                p.setGpsLatitude(latitude);
                p.setGpsLongitude(longitude);
                // An unknown altitude is written as 0.
                p.setGpsAltitude(altitude > -990.0 ? altitude : 0);
                // The GPS timestamp is in seconds, hence the milliseconds / 1000.
                p.setGpsTimestamp(System.currentTimeMillis() / 1000);
                // An empty processing method falls back to "network".
                p.setGpsProcessingMethod(gpsProcessingMethod.length() > 0 ? gpsProcessingMethod : LocationManager.NETWORK_PROVIDER);
            }
            camera.setParameters(p);
        } catch (RuntimeException e) {
            // no camera
        }
    }

    boolean setColorEffect(Camera camera, int effect) {
        try {
            Camera.Parameters p = camera.getParameters();
            String name = firstContained(p.getSupportedColorEffects(), colorEffectName(effect));
            // false tells the caller the effect is unsupported; the camera is left unchanged.
            if (name == null) return false;
            p.setColorEffect(name);
            camera.setParameters(p);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    void setExposureCompensation(Camera camera, int level) {
        // No range check is done here, unlike in applyCameraSettings. The supported range is what
        // switchCamera stored in minExposureComp and maxExposureComp.
        Camera.Parameters p = camera.getParameters();
        p.setExposureCompensation(level);
        camera.setParameters(p);
    }

    void setZoom(Camera camera, int level) {
        Camera.Parameters p = camera.getParameters();
        // Cameras without zoom leave the call as a no-op. Unlike applyCameraSettings, the level is
        // not clamped to getMaxZoom here.
        if (p.isZoomSupported()) {
            p.setZoom(level);
            camera.setParameters(p);
        }
    }

    void sleepMillis(long ms) {
        try {
            // An interrupt ends the sleep early and is swallowed. Because the exception was
            // thrown, the thread's interrupt flag is left cleared.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // woken early
        }
    }

    /** Mutes the system stream that plays the shutter sound; an unmute alone does nothing. */
    void setSoundMuted(boolean muted) {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Flags 0 means no volume panel and no feedback sound appear.
        audio.adjustStreamVolume(AudioManager.STREAM_SYSTEM, muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }

    void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 100 ms, and does nothing when the device has no vibrator service.
        if (vibrator != null) vibrator.vibrate(100L);
    }

    // Touch shot and surfaces -------------------------------------------------------------------

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A touch on the preview focuses there and shoots, when touch shot is on in a photo mode.
        if (event.getAction() == MotionEvent.ACTION_UP && touchShotEnabled && !inputLocked && !busy && !recording
                && cameraMode >= 1 && camera != null) {
            // The touch point is stored as the ring's top-left corner, which centres the ring on
            // the finger.
            touchOffsetX = event.getX() - touchRingView.getWidth() / 2f;
            touchOffsetY = event.getY() - touchRingView.getHeight() / 2f;
            // The flag makes enableAutoFocus focus on this spot; captureTask runs the shot on the
            // main thread.
            touchShotPending = true;
            captureHandler.post(captureTask);
        }
        // Always returns true, so the preview consumes every event and only the ACTION_UP that
        // ends a tap acts.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only a change to the preview surface restarts the preview, and not while recording,
        // because the recorder then owns the camera. A change to the overlay surface only triggers
        // the refresh.
        if (holder == previewHolder && camera != null && !recording) startPreview();
        refreshHandler.post(refreshTask);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // Video --------------------------------------------------------------------------------------

    /** Sets up the recorder for the open camera, leaving the camera unlocked. */
    boolean prepareRecorder() {
        try {
            SharedPreferences user = getApplicationContext().getSharedPreferences("USER_OPTION", MODE_PRIVATE);
            // Back and front video sizes are stored under separate keys, for example
            // <VIDEO_SIZE_WIDTH> and <FRONT_VIDEO_SIZE_HEIGHT>.
            String size = backCamera ? "<VIDEO_SIZE_" : "<FRONT_VIDEO_SIZE_";
            // A millisecond timestamp formatted with Locale.US, so file names use ASCII digits.
            // The .mp4 and .srt files share one base name.
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
            videoFile = new File(photoDir, name + ".mp4");
            subtitleFile = new File(photoDir, name + ".srt");
            // Audio needs both the setting and the permission; without either, the video is
            // recorded silent.
            boolean audio = videoAudio && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            mediaRecorder = new MediaRecorder();
            // The camera must be unlocked before setCamera; releaseRecorder locks it again.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then the output format, then encoders and
            // size, then the output file, with prepare last. Moving a source after setOutputFormat
            // makes it throw.
            if (audio) mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoSize(user.getInt(size + "WIDTH>", 1280), user.getInt(size + "HEIGHT>", 720));
            mediaRecorder.setVideoEncodingBitRate(8000000);
            // The hint rotates playback rather than the frames. It uses the same angle that
            // showThumbnail uses for photos.
            mediaRecorder.setOrientationHint(rotationForDisplay(orientationDegrees, backCamera));
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(previewHolder.getSurface());
            mediaRecorder.prepare();
            return true;
        } catch (IOException | RuntimeException e) {
            // Any failure returns false; mediaRecorder and videoFile stay assigned.
            return false;
        }
    }

    void stopRecording() {
        try {
            // stop throws when no valid frame was recorded; catching it lets the cleanup below run
            // anyway.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame, or never started
        }
        recording = false;
        recordingReady = false;
        if (videoTimer != null) videoTimer.cancel();
        if (srtWriter != null) {
            try {
                srtWriter.close();
            } catch (IOException e) {
                // the subtitles end where they were written
            }
            srtWriter = null;
        }
        recordingButtonPortrait.clearAnimation();
        recordingButtonLandscape.clearAnimation();
        clearHelpText();
        shutterButton.setBackgroundResource(R.drawable.shutter_video);
        // Asks the media scanner to index the new video.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));
        // Gives null when no frame can be decoded; in video mode the thumbnail view is then
        // cleared.
        thumbBitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
        showThumbnailForMode(cameraMode);
    }

    /** Frees the recorder and gives the camera back to the preview; the torch goes off. */
    void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset returns the recorder to its idle state before release frees it.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                // Takes the camera back from the recorder; the parameters are applied only after
                // this lock.
                camera.lock();
            } catch (RuntimeException e) {
                // still locked
            }
            applyCameraSettings(camera);
        }
    }

    // Screen updates ----------------------------------------------------------------------------

    /** refreshTask: the shutter icon for the mode, then the stamp buttons and the live stamp preview. */
    void updateShutterMode(int cameraMode) {
        // The icon is left alone while recording, so the recording state keeps its shutter look.
        if (!recording) shutterButton.setBackgroundResource(cameraMode < 1 ? R.drawable.shutter_video : R.drawable.shutter_photo);
        refreshRotationLayout(stampSuppressed, showButtonBackground);
    }

    /** rotationTask: turns the controls upright and applies the stamp buttons' visibility rules. */
    void refreshRotationLayout(boolean stampSuppressed, boolean showButtonBackground) {
        for (View control : new View[]{flashButton, focusModeButton, timerButton, soundButton, touchShotButton,
                showStampButton, positionSetButton, locationSetButton, gpsModeButton, stampColorView, thumbnailView, shutterButton}) {
            // Every control turns by the same angle, so all of them read upright as the device
            // rotates.
            control.setRotation(orientationDegrees);
        }
        // Stamp buttons show only in portrait, with the stamp on and not suppressed.
        boolean stampButtons = showStamp && !stampSuppressed && portrait;
        // The position button shows when any text row is on: date, time, either address or memo.
        // The QR and watermark flags alone do not count.
        positionSetButton.setVisibility(stampButtons && (stampFlags[0] || stampFlags[1] || stampFlags[2] || stampFlags[3] || stampFlags[4])
                ? View.VISIBLE : View.INVISIBLE);
        locationSetButton.setVisibility(stampButtons && locationEnabled && stampFlags[2] ? View.VISIBLE : View.INVISIBLE);
        // The GPS button does not depend on the portrait or suppression checks.
        gpsModeButton.setVisibility(locationEnabled && stampFlags[2] && gpsOn ? View.VISIBLE : View.INVISIBLE);
        // The overlay is redrawn from the same state that decided the buttons.
        drawOverlay();
    }

    /** overlayTask: the stamp overlay hides while suppressed; the bars get a backdrop on request. */
    void setOverlayVisible(boolean stampSuppressed, boolean showButtonBackground) {
        overlayView.setVisibility(stampSuppressed ? View.INVISIBLE : View.VISIBLE);
        // Both bars get translucent black, or stay fully transparent.
        int backdrop = showButtonBackground ? 0x66000000 : Color.TRANSPARENT;
        controlBars.setBackgroundColor(backdrop);
        bottomBars.setBackgroundColor(backdrop);
    }

    /** thumbnailTask: the thumbnail of what the mode would return or share. */
    void showThumbnailForMode(int cameraMode) {
        // Video mode shows the last video's frame and the photo modes the last photo's copy.
        // Either may be null, which clears the view.
        thumbnailView.setImageBitmap(cameraMode < 1 ? thumbBitmap : photoBitmap);
    }

    /** guideTask: the centre focus ring shows without a guide; the guide is drawn in the overlay. */
    void drawGuideOverlay(int cameraGuide) {
        // Guide 1 keeps the centre ring. Guides 2 and 3 hide it, and drawOverlay draws thirds or a
        // cross instead.
        focusRingView.setVisibility(cameraGuide < 2 ? View.VISIBLE : View.INVISIBLE);
        drawOverlay();
    }

    /** Keeps a small upright copy of the shot; photo is recycled by the caller. */
    void showThumbnail(Bitmap photo, boolean animate) {
        // Scales the longer side to 160 px. A 4000x3000 photo gets 0.04 and becomes 160x120 before
        // rotation.
        float scale = 160f / Math.max(photo.getWidth(), photo.getHeight());
        Matrix matrix = new Matrix();
        // A mirrored front shot is flipped horizontally here; in portrait it is then turned a
        // further 180 degrees.
        matrix.postScale(!backCamera && frontMirror ? -scale : scale, scale);
        matrix.postRotate(rotationForDisplay(orientationDegrees, backCamera) + (!backCamera && frontMirror && portrait ? 180 : 0));
        Bitmap small = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        // Square mode crops the centre square, so 160x120 becomes 120x120.
        photoBitmap = cameraMode == 2 ? cropSquare(small) : small;
        thumbnailView.setImageBitmap(photoBitmap);
        if (animate) thumbnailView.startAnimation(helpFadeIn);
    }

    /** Shows text in the help panel of the current orientation, then fades it out. */
    void showHelpText(String text, int showMillis, int fadeMillis) {
        // Clears both panels first, so only the panel for the current orientation shows.
        clearHelpText();
        TextView help = portrait ? helpTextPortrait : helpTextLandscape;
        (portrait ? helpLayoutPortrait : helpLayoutLandscape).setVisibility(View.VISIBLE);
        help.setText(text);
        help.setVisibility(View.VISIBLE);
        Animation fade = new AlphaAnimation(1f, 0f);
        // The text stays fully visible for showMillis and then fades over fadeMillis; fillAfter
        // keeps it transparent afterwards.
        fade.setStartOffset(showMillis);
        fade.setDuration(fadeMillis);
        fade.setFillAfter(true);
        help.startAnimation(fade);
    }

    void clearHelpText() {
        // Also hides both recording buttons, so callers such as stopRecording remove the recording
        // indicator through this call too.
        for (View view : new View[]{helpTextPortrait, helpTextLandscape, helpLayoutPortrait, helpLayoutLandscape,
                recordingButtonPortrait, recordingButtonLandscape}) {
            view.clearAnimation();
            view.setVisibility(View.INVISIBLE);
        }
    }

    void showToast(String message) {
        // Uses the application context, so the toast is not bound to this activity's window.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Immersive mode again after a dialog; the dialog may have changed the stamp, so it is redrawn. */
    void hideSystemUi() {
        // IMMERSIVE_STICKY lets a swipe show the system bars briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The QR code is rebuilt only when its flag is on and there is memo text to encode.
        if (stampFlags[5] && userStampText.length() > 0) qrCodeHandler.post(qrCodeTask);
        refreshHandler.post(refreshTask);
    }

    /** Runs on the clock timer's thread. */
    void postClockUpdate() {
        // Moves the work to the main thread, where views may be touched.
        refreshHandler.post(clockRefreshTask);
    }

    /** Draws the live stamp preview, the square mask and the guide on the overlay surface. */
    void drawOverlay() {
        Canvas canvas = overlayHolder.lockCanvas();
        // lockCanvas returns null while the surface does not exist, and then nothing is drawn.
        if (canvas == null) return;
        try {
            // CLEAR wipes the last frame to full transparency, whereas a plain drawColor would
            // blend over it.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawOverlay(canvas);
        } finally {
            // Runs in finally, so the canvas is always posted and unlocked even if drawing throws;
            // a surface left locked would refuse later draws.
            overlayHolder.unlockCanvasAndPost(canvas);
        }
    }

    void drawOverlay(Canvas canvas) {
        int width = canvas.getWidth(), height = canvas.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (cameraMode == 2) {
            // square mode: the parts a square photo leaves out are darkened
            paint.setColor(0x99000000);
            // On a 1080x1920 portrait canvas each band is 420 px, leaving a centred 1080x1080
            // square.
            float band = (height - width) / 2f;
            canvas.drawRect(0, 0, width, band, paint);
            canvas.drawRect(0, height - band, width, height, paint);
        }
        paint.setColor(0x99FFFFFF);
        paint.setStrokeWidth(2f);
        if (cameraGuide == 2) {
            for (int i = 1; i < 3; i++) {
                // Draws vertical and horizontal lines at one third and two thirds of each side.
                canvas.drawLine(width * i / 3f, 0, width * i / 3f, height, paint);
                canvas.drawLine(0, height * i / 3f, width, height * i / 3f, paint);
            }
        } else if (cameraGuide == 3) {
            // Guide 3 draws an 80 px cross at the centre.
            canvas.drawLine(width / 2f - 40, height / 2f, width / 2f + 40, height / 2f, paint);
            canvas.drawLine(width / 2f, height / 2f - 40, width / 2f, height / 2f + 40, paint);
        }
        // Reset before drawing, so it reads empty whenever the stamp is hidden.
        liveStampText = "";
        if (showStamp && !stampSuppressed) drawStamp(canvas, width, height);
    }

    /** The stamp as PhotoSaveTask draws it on the photo, scaled to the screen. */
    private void drawStamp(Canvas canvas, int width, int height) {
        // scale ties the stamp to the canvas's shorter side, so sizes and padding keep the same
        // proportion on any screen.
        float scale = Math.min(width, height) / 374.4f, padding = 7.5f * scale;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(stampSize * scale);
        paint.setColor(stampColor);
        // The shadow uses the inverted colour, so white text gets a black shadow.
        if (shadowStamp) paint.setShadowLayer(3f, 2f, 2f, invertColor(stampColor));
        List<String> rows = new ArrayList<>();
        // Builds up to three rows in this order: date and time, address, memo.
        String date = stampFlags[0] || stampFlags[1] ? buildStampText() : "";
        // The located address wins over the typed one when both flags are on.
        String address = stampFlags[2] ? addressText : stampFlags[3] ? addressStampText : "";
        for (String row : new String[]{date, address, stampFlags[4] ? userStampText : ""}) {
            // Rows of one character or less are left out; the others are cut to the canvas width.
            if (row.length() > 1) rows.add(ellipsize(paint, width, row));
        }
        liveStampText = TextUtils.join("\n", rows);
        // Line height is measured on a fixed sample with capitals, digits and descenders, plus a
        // gap, so it does not depend on the actual text.
        float line = textHeight(paint, "SnapTime18PpJj@%!") + 2.5f * scale;
        // Top positions start one line down, and position 4 centres the block. Bottom positions
        // put the last baseline at height - padding. With 3 rows, a line of 40, height 1920 and
        // padding 20, the first baseline is 1900 - 80 = 1820.
        float y = stampPosition <= 3 ? line + padding / 2 : stampPosition == 4 ? (height - rows.size() * line) / 2f + line
                : height - padding - (rows.size() - 1) * line;
        float x = width / 2f;
        paint.setTextAlign(Paint.Align.CENTER);
        if (stampPosition == 2 || stampPosition == 6) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = width - padding;
        } else if (stampPosition == 3 || stampPosition == 7) {
            paint.setTextAlign(Paint.Align.LEFT);
            x = padding;
        }
        for (String row : rows) {
            canvas.drawText(row, x, y, paint);
            y += line;
        }
        if (stampFlags[5] && qrCodeBitmap != null && userStampText.length() > 0) {
            // The QR code sits at the bottom right, its lower edge two lines above the bottom
            // padding.
            canvas.drawBitmap(qrCodeBitmap, width - padding - qrCodeBitmap.getWidth(),
                    height - padding - 2 * line - qrCodeBitmap.getHeight(), null);
        }
        if (stampFlags[6] && userStampText.length() > 0) {
            Paint watermark = new Paint(Paint.ANTI_ALIAS_FLAG);
            watermark.setTypeface(Typeface.create(typeface, Typeface.BOLD));
            watermark.setTextSize(watermarkSize * scale);
            // watermarkTransparency 40 gives alpha round(40 * 255 / 100) = 102 on a fixed dark
            // colour.
            watermark.setColor(Color.argb(Math.round(watermarkTransparency * 255 / 100f), 0x24, 0x12, 0x11));
            watermark.setTextAlign(Paint.Align.CENTER);
            // Centred horizontally, with its baseline on the vertical middle.
            canvas.drawText(ellipsize(watermark, width, userStampText), width / 2f, height / 2f, watermark);
        }
    }

    // Stamp and image helpers -------------------------------------------------------------------

    /** The date and/or time row in the formats the settings store. */
    String buildStampText() {
        Date now = new Date();
        String text = stampFlags[0] ? new SimpleDateFormat(datePattern, Locale.getDefault()).format(now) : "";
        if (stampFlags[1]) {
            // With both flags on the row reads "date time" with one space between; with only the
            // time there is no leading space.
            text = (text.length() > 0 ? text + " " : "") + new SimpleDateFormat(timePattern, Locale.getDefault()).format(now);
        }
        return text;
    }

    String ellipsize(Paint paint, float maxWidth, String text) {
        return MyPhotoStamp.ellipsize(paint, maxWidth, text);
    }

    float textHeight(Paint paint, String text) {
        return MyPhotoStamp.textHeight(paint, text);
    }

    /** An opaque colour that stands out against the given one, for the stamp's shadow. */
    int invertColor(int color) {
        // Forces full alpha and flips the RGB bits, so white gives black and 0xFF102030 gives
        // 0xFFEFDFCF.
        return 0xFF000000 | (~color & 0xFFFFFF);
    }

    Bitmap cropSquare(Bitmap source) {
        if (source == null) return null;
        int side = Math.min(source.getWidth(), source.getHeight());
        // Centre crop: 160x120 gives side 120, starting at x 20, y 0.
        return Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
    }

    /**
     * Degrees that turn the camera's JPEG upright for the screen orientation (270 = the device
     * turned clockwise). For the front camera the value before mirroring.
     */
    int rotationForDisplay(int orientationDegrees, boolean backCamera) {
        // Back camera: sensor 90 with orientation 0 gives 90, and with orientation 270 gives (90 -
        // 270 + 360) % 360 = 180; the + 360 keeps the result non-negative. The front camera adds
        // instead: sensor 270 with orientation 90 gives 0.
        return backCamera ? (sensorOrientation - orientationDegrees + 360) % 360 : (sensorOrientation + orientationDegrees) % 360;
    }

    /** A sizePx square QR code of text; transparency is its opacity in percent. */
    Bitmap createQrCode(int sizePx, String text, int transparency) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII memo text encode. A margin of 1 keeps a one-module quiet zone.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, sizePx, sizePx, hints);
        // Converts the opacity percent to an alpha: 100 gives 255 and 40 gives 102.
        int alpha = Math.round(transparency * 255 / 100f);
        int side = matrix.getWidth();
        int[] pixels = new int[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules are black and light ones white, both with the same alpha.
                pixels[y * side + x] = matrix.get(x, y) ? Color.argb(alpha, 0, 0, 0) : Color.argb(alpha, 255, 255, 255);
            }
        }
        Bitmap qr = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        // The writer may return a larger matrix than requested when the code needs more modules.
        // It is then scaled back without filtering, which keeps module edges sharp.
        return side == sizePx ? qr : Bitmap.createScaledBitmap(qr, sizePx, sizePx, false);
    }

    /** 1 Japanese, 2 Korean, else 0. */
    int getLanguageCode() {
        String language = getResources().getConfiguration().locale.getLanguage();
        // loadSettings adds 1 to this value to get the default address format.
        return language.equals("ja") ? 1 : language.equals("ko") ? 2 : 0;
    }

    /** Drops the media store's row of a deleted file. */
    void deleteMediaByPath(String absolutePath) {
        try {
            // Matches on the DATA column, so only a row with exactly this path is removed; no
            // match deletes nothing.
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{absolutePath});
        } catch (RuntimeException e) {
            // no media store
        }
    }

    boolean isNetworkConnected() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return network != null && network.isConnected();
    }
}
