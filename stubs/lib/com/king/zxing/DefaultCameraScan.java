// Stand-in for ZXingLite's DefaultCameraScan (com.king.zxing): decodes a picture file with zxing core in place of camera frames.
// The camera is a device: its frame is the image file named by the system property camera.scan.image
// (absolute path). It is read again for every frame, so a code can be put before the "camera" while it runs.
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.ImageView;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

public class DefaultCameraScan extends CameraScan {
    /** The setting naming the image file that plays the camera's frame. */
    private static final String IMAGE_PROPERTY = "camera.scan.image";
    /**
     * A camera feeds frames continuously; this stub decodes one picture every half second.
     */
    private static final long FRAME_INTERVAL_MS = 500;

    private final FragmentActivity activity;
    private final PreviewView previewView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Runnable frameTask = this::analyzeFrame;
    private OnScanResultCallback callback;
    private boolean vibrate;
    private boolean running;
    private ImageView frameView;

    public DefaultCameraScan(FragmentActivity activity, PreviewView previewView) {
        this.activity = activity;
        this.previewView = previewView;
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    public DefaultCameraScan(Fragment fragment, PreviewView previewView) {
        this(fragment.requireActivity(), previewView);
    }

    @Override
    public CameraScan setOnScanResultCallback(OnScanResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /** A still picture cannot be zoomed: accepted and without effect. */
    @Override
    public CameraScan setNeedAutoZoom(boolean needAutoZoom) {
        return this;
    }

    /** A still picture cannot be zoomed: accepted and without effect. */
    @Override
    public CameraScan setNeedTouchZoom(boolean needTouchZoom) {
        return this;
    }

    /** Vibrates briefly on each decoded code (needs the VIBRATE permission). */
    @Override
    public CameraScan setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    /** Starts taking frames: the first at once (on the main looper), then one every 500 ms. */
    @Override
    public void startCamera() {
        if (!running) {
            running = true;
            handler.post(frameTask);
        }
    }

    @Override
    public void release() {
        running = false;
        handler.removeCallbacks(frameTask);
    }

    private void analyzeFrame() {
        if (!running || activity.isFinishing()) {
            return;
        }
        Bitmap frame = takeFrame();
        Result result = frame == null ? null : decode(frame);
        if (result != null) {
            onResult(result);
        }
        if (running && !activity.isFinishing()) {
            handler.postDelayed(frameTask, FRAME_INTERVAL_MS);
        }
    }

    private Bitmap takeFrame() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null) {
            return null;
        }
        Bitmap frame;
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
        if (frame != null) {
            if (frameView == null) {
                frameView = new ImageView(previewView.getContext());
                frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                previewView.addView(frameView, 0);
            }
            frameView.setImageBitmap(frame);
        }
        return frame;
    }

    private Result decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void onResult(Result result) {
        if (vibrate) {
            vibrate();
        }
        if (callback != null && callback.onScanResultCallback(result)) {
            return;
        }
        release();
        Intent intent = new Intent();
        intent.putExtra(SCAN_RESULT, result.getText());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(150);
        }
    }
}
