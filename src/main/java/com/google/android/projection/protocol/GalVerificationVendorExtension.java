/*
 * Bridges a verification channel to the car-side sensor, input, audio-focus and video subsystems
 * passed in at construction. Each *Callback method takes a serialized protobuf request, parses it,
 * forwards the decoded value to one of those objects and returns a MessageStatus number. Replies
 * that carry data, such as the display size or a PNG screen capture, are serialized and pushed
 * back through nativeSend. create must succeed before the surface size is tracked, because it
 * registers the SurfaceHolder callback that keeps the cached width and height current; destroy
 * unregisters that callback before shutting the native side down.
 */
package com.google.android.projection.protocol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos.GalVerificationAudioFocus;
import com.google.android.projection.proto.Protos.GalVerificationDisplayInformationResponse;
import com.google.android.projection.proto.Protos.GalVerificationInjectInput;
import com.google.android.projection.proto.Protos.GalVerificationScreenCaptureResponse;
import com.google.android.projection.proto.Protos.GalVerificationSetSensor;
import com.google.android.projection.proto.Protos.GalVerificationVideoFocus;
import com.google.android.projection.proto.Protos.MessageStatus;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A vendor extension responsible for communication on GAL Verification Tool.
 */
public class GalVerificationVendorExtension implements
        CarServiceProvider, GalVerificationVendorExtensionCallbacks {

    private static final String TAG = "AHU.GVVE";

    private final SensorSource mSensorSource;
    private final AudioFocusManager mAudioFocusManager;
    private final VideoSink mVideoSink;
    private final InputSource mInputSource;
    private final SurfaceView mSurfaceView;
    /**
     * Cached surface size. create seeds it, surfaceChanged updates it while holding the
     * mSurfaceCallback monitor, and requestDisplayInformationCallback reads both values under that
     * same monitor.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Not assigned anywhere in this class's Java code; getNativeInstance returns whatever value it
     * holds.
     */
    @UsedByNative private long mNativeGalVerificationVendorExtension;

    /**
     * Returns an error code; create treats only 0 as success.
     */
    private native int nativeInit(int channelId, long proxy);
    private native void nativeShutdown();
    private native void nativeSend(byte[] message);
    private native boolean nativeCloseChannel();
    /**
     * Interface to interact with the AudioFocusManager in AHU.
     */
    public interface AudioFocusManager {
        void enablePhoneFocus();

        void disablePhoneFocus();

        void setTransientLossState(int transientState);
    }

    /**
     * surfaceChanged is synchronized on this anonymous instance, which is the same object
     * requestDisplayInformationCallback locks, so a width/height pair is never read half-updated.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {  }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {  }

        @Override
        public synchronized void surfaceChanged(
                SurfaceHolder holder, int format, int width, int height) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
        }
    };

    /**
     * Constructs an instance with a {@link SensorSource} where the sensor data will
     * be injected from Verification Tool.
     * <p>
     * a {@link InputSource} is also needed for input simulation.
     * {@code Surface} needs to be passed in to retrieve the dimension the native UI got.
     */
    public GalVerificationVendorExtension(SensorSource sensorSource, VideoSink videoSink,
            InputSource inputSource, SurfaceView surfaceView, AudioFocusManager audioFocusManager) {
        mSensorSource = sensorSource;
        mVideoSink = videoSink;
        mInputSource = inputSource;
        mSurfaceView = surfaceView;
        mAudioFocusManager = audioFocusManager;
    }

    @Override
    public boolean create(int channelId, long proxy) {
        // Returns true only when nativeInit reports 0 and a SurfaceView exists. With a null view,
        // native init has still run but false is returned. The seeded size can be 0x0 if the view
        // has not been laid out yet, until the first surfaceChanged.
        int error = nativeInit(channelId, proxy);
        if (error == 0 && mSurfaceView != null) {
            SurfaceHolder holder = mSurfaceView.getHolder();
            holder.addCallback(mSurfaceCallback);
            mSurfaceWidth = mSurfaceView.getWidth();
            mSurfaceHeight = mSurfaceView.getHeight();
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        // The surface callback is removed before nativeShutdown, so no size updates arrive during
        // or after shutdown.
        if (mSurfaceView != null) {
            SurfaceHolder holder = mSurfaceView.getHolder();
            holder.removeCallback(mSurfaceCallback);
        }
        nativeShutdown();
    }

    /**
     * Closes channel.
     */
    public void closeChannel() {
        // The boolean result of the native close is discarded.
        nativeCloseChannel();
    }

    @Override
    public int injectInputCallback(byte[] data) {
        try {
            // Only parse failures are mapped to STATUS_INVALID_INPUT. Exceptions thrown by
            // injectForTest are not caught and propagate to the caller.
            GalVerificationInjectInput newInput = GalVerificationInjectInput.parseFrom(data);
            mInputSource.injectForTest(newInput.getInput());
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "Error parsing input data of length: " + data.length);
            return MessageStatus.STATUS_INVALID_INPUT.getNumber();
        }
        return MessageStatus.STATUS_SUCCESS.getNumber();
    }

    @Override
    public int injectSensorDataCallback(byte[] data) {
        try {
            GalVerificationSetSensor setSensor = GalVerificationSetSensor.parseFrom(data);
            mSensorSource.injectForTest(setSensor.getSensors());
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "Error parsing sensor data of length: " + data.length);
            return MessageStatus.STATUS_INVALID_INPUT.getNumber();
        }
        return MessageStatus.STATUS_SUCCESS.getNumber();
    }

    @Override
    public int requestAudioFocusChangeCallback(byte[] data) {
        try {
            GalVerificationAudioFocus focusRequest = GalVerificationAudioFocus.parseFrom(data);
            if (mAudioFocusManager != null) {
                // The enum's wire number is compared with GalReceiver's constants. Both
                // transient-loss kinds pass the raw state through, LOSS disables phone focus, GAIN
                // enables it, and any other value is rejected as invalid input.
                int focusRequestState = focusRequest.getAudioFocusState().getNumber();
                if (focusRequestState == GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT ||
                        focusRequestState ==
                        GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK) {
                    mAudioFocusManager.setTransientLossState(focusRequestState);
                } else if (focusRequestState == GalReceiver.AUDIO_FOCUS_STATE_LOSS) {
                    mAudioFocusManager.disablePhoneFocus();
                } else if (focusRequestState == GalReceiver.AUDIO_FOCUS_GAIN) {
                    mAudioFocusManager.enablePhoneFocus();
                } else {
                    Log.e(TAG,
                            String.format(
                                    "Unknown Audio focus state requested through debug channel: %d",
                                    focusRequestState));
                    return MessageStatus.STATUS_INVALID_INPUT.getNumber();
                }
            } else {
                // A well-formed request with no manager present is only logged and still reports
                // STATUS_SUCCESS.
                Log.w(TAG, "No AudioFocusManager, cannot force phone focus.");
            }
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "Error parsing input data of length: " + data.length);
            return MessageStatus.STATUS_INVALID_INPUT.getNumber();
        }
        return MessageStatus.STATUS_SUCCESS.getNumber();
    }

    /**
     * Sends the last known dimension of the SurfaceView.
     */
    @Override
    public int requestDisplayInformationCallback() {
        int width;
        int height;
        // Copies the pair under the surface callback's lock, then builds and sends the reply
        // outside the lock.
        synchronized (mSurfaceCallback) {
            width = mSurfaceWidth;
            height = mSurfaceHeight;
        }
        byte[] response = GalVerificationDisplayInformationResponse.newBuilder()
                .setNativeWidth(width)
                .setNativeHeight(height).build().toByteArray();
        // Success is reported unconditionally, because nativeSend returns nothing to check.
        nativeSend(response);
        return MessageStatus.STATUS_SUCCESS.getNumber();
    }

    /** Sends a screen capture.
     * <p>
     * This method will take a screen capture based on the width and height
     * of the SurfaceView, compress it into a PNG, and then send it to
     * the Verification tool.
     */
    public void requestScreenCapture() {
        if (mSurfaceView == null) {
            Log.e(TAG, "Error taking screen capture. The SurfaceView is null.");
            return;
        }

        // Bitmap.createBitmap rejects a zero width or height, so no capture is taken while the view
        // has no size.
        if (mSurfaceView.getWidth() <= 0 || mSurfaceView.getHeight() <= 0) {
            Log.e(TAG, "Error taking screen capture. The SurfaceView has no size.");
            return;
        }
        // Allocates an ARGB_8888 bitmap the size of the view, and the view then draws itself into
        // it through a Canvas.
        Bitmap bitmapSurface = Bitmap.createBitmap(
                mSurfaceView.getWidth(),
                mSurfaceView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapSurface);
        mSurfaceView.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmapSurface.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            // Flushing and closing a ByteArrayOutputStream do nothing, and toByteArray still
            // returns the buffered PNG after close.
            out.flush();
            out.close();
        } catch (IOException e) {
            Log.w(TAG, "Error flushing or closing screen capture output stream.");
        }
        ByteString byteString = ByteString.copyFrom(out.toByteArray());
        byte[] response = GalVerificationScreenCaptureResponse.newBuilder()
                .setScreenCapture(byteString).build().toByteArray();
        nativeSend(response);
    }

    /**
     * Sends a screen capture of the SurfaceView.
     */
    @Override
    public int requestScreenCaptureCallback() {
        // Reports success even when requestScreenCapture returns early because the view is null or
        // has no size, in which case nothing is sent.
        requestScreenCapture();
        return MessageStatus.STATUS_SUCCESS.getNumber();
    }

    @Override
    public long getNativeInstance() {
        return mNativeGalVerificationVendorExtension;
    }

    /** Overrides the night mode using the supplied isNightMode request. */
    public void overrideNightMode(Boolean isNightMode) {
        // The boxed Boolean is passed through unchanged, null included.
        mSensorSource.overrideNightModeData(isNightMode);
    }

    @Override
    public int setVideoFocusCallback(byte[] data) {
        try {
            GalVerificationVideoFocus newFocus = GalVerificationVideoFocus.parseFrom(data);
            // Only the mode's wire number comes from the request; the other two arguments are
            // fixed.
            mVideoSink.setVideoFocus(newFocus.getVideoFocusMode().getNumber(), -1, true);
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "Error parsing sensor data of length: " + data.length);
            return MessageStatus.STATUS_INVALID_INPUT.getNumber();
        }
        return MessageStatus.STATUS_SUCCESS.getNumber();
    }
}
