// Stand-in for the camera device: a Robolectric shadow of android.hardware.Camera with a back and
// a front camera, which focuses at once, paints a scene on the preview surface and hands the jpeg
// callback a real JPEG at the picture size set in the parameters, with the GPS fix set there in its
// EXIF, as a camera driver does. Like a device, it refuses to open a camera that is open and not
// released, and to take a picture while the preview is stopped.
package com.zenvifen.snaptime.stubs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    @RealObject
    Camera realCamera;
    private boolean configured;
    private final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<Integer> held = new HashSet<>();
    private int heldId = -1;

    /** Registers the back camera (id 0, sensor at 90 degrees) and the front camera (id 1, at 270). */
    public static void install() {
        ShadowCamera.clearCameraInfo();
        held.clear();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            info.canDisableShutterSound = true;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (!held.add(cameraId)) throw new RuntimeException("Fail to connect to camera service");
        Camera camera = ShadowCamera.open(cameraId);
        ((StandInCamera) Shadow.extract(camera)).heldId = cameraId;
        return camera;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        held.remove(heldId);
        heldId = -1;
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters p = super.getParameters();
        // The capability lists here are fixed per facing and set once per camera object, where a
        // device's Camera reports whatever its own driver supports.
        if (!configured) {
            // Camera.open asks for the parameters right after choosing the id.
            configured = true;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(getLastOpenedCameraId(), info);
            p.set("effect-values", "none,mono,sepia");
            p.set("effect", "none");
            p.set("auto-exposure-lock-supported", "true");
            p.set("auto-whitebalance-lock-supported", "true");
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                p.set("picture-size-values", "1920x1080,1280x720,640x480,320x240");
                p.set("focus-mode-values", "auto,continuous-picture,continuous-video");
                p.set("scene-mode-values", "auto,hdr");
                p.set("scene-mode", "auto");
                p.set("flash-mode-values", "off,on,auto,torch");
                p.set("zoom-supported", "true");
                p.set("max-zoom", "30");
                p.set("zoom", "0");
                p.set("max-num-focus-areas", "1");
            } else {
                p.set("picture-size-values", "1280x720,640x480");
                p.set("focus-mode-values", "fixed");
                p.set("focus-mode", "fixed");
                p.remove("flash-mode-values");
                p.remove("flash-mode");
            }
        }
        return p;
    }

    /** Turns the preview only: unlike Robolectric's camera, the sensor's mounting stays as it is. */
    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        SurfaceHolder display = getPreviewDisplay();
        // A device's Camera keeps drawing live frames on the preview surface; here one still scene
        // is painted once per startPreview.
        Canvas canvas = display == null ? null : display.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.rgb(120, 170, 230));
            Paint ground = new Paint();
            ground.setColor(Color.rgb(90, 140, 70));
            canvas.drawRect(0, canvas.getHeight() * 0.6f, canvas.getWidth(), canvas.getHeight(), ground);
            ground.setColor(Color.rgb(255, 224, 64));
            canvas.drawRect(0, 0, canvas.getWidth() / 4f, canvas.getHeight() / 4f, ground);
            display.unlockCanvasAndPost(canvas);
        }
    }

    @Implementation
    @Override
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        // This always reports focus success on the next main-loop turn, where a device's Camera
        // calls back once its focus finishes and may report failure.
        main.post(() -> callback.onAutoFocus(true, realCamera));
    }

    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        if (!isPreviewing()) throw new RuntimeException("takePicture failed");
        final byte[] data = jpeg(getParameters());
        super.stopPreview();
        // All three callbacks run back to back in one posted message, where a device delivers them
        // as separate events as the capture proceeds.
        main.post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, realCamera);
            if (jpeg != null) jpeg.onPictureTaken(data, realCamera);
        });
    }

    /**
     * The sensor's picture, as the sensor is mounted: upright (turned by the sensor's orientation)
     * it shows sky over ground with the sun in the upper left corner.
     */
    private static byte[] jpeg(Camera.Parameters p) {
        // The picture is drawn rather than captured, with make and model tags of its own, where a
        // device's JPEG holds its sensor's image and its own EXIF.
        Camera.Size size = p.getPictureSize();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getLastOpenedCameraId(), info);
        int width = size.width, height = size.height;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // the upright point that this sensor pixel shows (upright is height x width)
                int uprightX = info.orientation == 90 ? height - 1 - y : y;
                int uprightY = info.orientation == 90 ? x : width - 1 - x;
                boolean sun = uprightX < height / 4 && uprightY < width / 4;
                pixels[y * width + x] = sun ? 0xFFE040 : uprightY < width * 0.6 ? 0x78AAE6 : 0x5A8C46;
            }
        }
        image.setRGB(0, 0, width, height, pixels, 0, width);
        try {
            File file = File.createTempFile("stand-in-camera", ".jpg");
            ImageIO.write(image, "jpg", file);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_MAKE, "SnapTime stand-in");
            exif.setAttribute(ExifInterface.TAG_MODEL, "Camera " + getLastOpenedCameraId());
            exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date()));
            if (p.get("gps-latitude") != null) {
                double latitude = Double.parseDouble(p.get("gps-latitude"));
                double longitude = Double.parseDouble(p.get("gps-longitude"));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, degrees(latitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, degrees(longitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
                exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, p.get("gps-processing-method"));
            }
            exif.saveAttributes();
            byte[] data = Files.readAllBytes(file.toPath());
            file.delete();
            return data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** EXIF's degrees, minutes, seconds as rationals. */
    private static String degrees(double value) {
        value = Math.abs(value);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        return degrees + "/1," + minutes + "/1," + Math.round((value - minutes) * 600000) + "/10000";
    }
}
