/*
 * Runs a projection sink session inside a fragment: it checks permission for an attached USB
 * device and opens a transport for it, then starts the session on the UI thread once the factory
 * reports a connection. AutoController.instance.connected is the shared flag for a deferred start.
 * onConnected sets it when the fragment cannot start yet, and onResume replays onConnected with
 * the stored transport. The audio players, latency checkers and listener objects are built as
 * fields, and most listeners receive this fragment. onViewCreated must run before
 * requestAudioFocus because it sets audioManager. Teardown runs through onDisconnected (posted to
 * a main-thread handler), stopAuto and onDestroy.
 */
package com.valdetra.carlink.auto;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.GalVerificationVendorExtension;
import com.google.android.projection.protocol.Transport;
import com.google.android.projection.protocol.VideoSink;
import com.google.android.projection.sink.GalIntegration;
import com.google.android.projection.sink.R;
import com.google.android.projection.sink.audio.AudioFocusManager;
import com.google.android.projection.sink.audio.AudioLatencyChecker;
import com.google.android.projection.sink.audio.AudioPlayer;
import com.google.android.projection.sink.audio.MicrophoneRecorder;
import com.google.android.projection.sink.debug.DebugContext;
import com.google.android.projection.sink.navigation.NavigationFocusManager;
import com.google.android.projection.sink.sensors.SensorManager;
import com.google.android.projection.sink.sensors.TabletSensors;
import com.google.android.projection.sink.settings.Settings;
import com.google.android.projection.sink.transport.usb.UsbHostSetup;
import com.google.android.projection.sink.ui.SystemUiHider;
import com.google.android.projection.sink.video.DimensionUtils;
import com.google.android.projection.sink.video.ProjectionRenderer;
import com.google.android.projection.sink.video.VideoLatencyChecker;
import com.google.android.projection.transport.TransportFactory;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.MainActivity;
import com.valdetra.carlink.UsbScanner;

import app.carlink.CarLinkNmeaListener;

import app.auto.AutoFocusListener;
import app.auto.AutoController;
import app.auto.ByeByeHandlerImpl;
import app.auto.DisconnectRunnable;
import app.auto.GalStartTask;
import app.auto.NoOpProjectedModeIconReceiver;
import app.auto.NullAudioFocusListener;
import app.auto.RendererListener;
import app.auto.ProjectionListenerImpl;
import app.auto.SilentAudioFocusListener;
import app.auto.TouchForwarder;
import app.auto.AppMessageHandler;
import app.auto.AudioFocusHandler;
import app.auto.UserSwitchHandler;
import app.auto.UsbAttachReceiver;

import java.io.IOException;
import java.util.Arrays;

import app.util.Logger;

/**
 * Implements TransportFactory.Callback so a transport factory can report onConnected and
 * onDisconnected here. The fields are public and the helper objects are constructed with this
 * fragment.
 */
@SuppressLint("MissingPermission")
public class AutoFragment extends Fragment implements TransportFactory.Callback {
    public RelativeLayout frameLayout;
    public SurfaceView surfaceView;
    public ProjectionRenderer projectionRenderer;
    public CarLinkNmeaListener mWifiSettings;
    public View connectLayout;
    public GalIntegration galIntegration;
    public AudioFocusManager audioFocusManager;
    public NavigationFocusManager navigationFocusManager;
    public BroadcastReceiver receiver;
    public BroadcastReceiver intentReceiver;

    public TabletSensors mTabletSensors;
    public SensorManager sensorManager;

    public DimensionUtils.ScreenSettings mScreenSettings;
    public DebugContext mDebugContext;
    /**
     * Holds the last transport passed to onConnected, so onResume can replay a start that was
     * deferred while the fragment was not ready.
     */
    public Transport transport;

    public Settings screenSettingsStore;
    /**
     * Handle returned by transportFactory.open in startHostMode.
     */
    public TransportFactory.FactoryHandle factoryHandle;

    public final Object stateLock = new Object();

    /**
     * When true at onViewCreated, switchLaunchMode(1) runs once and the flag is cleared, so the
     * switch is not repeated on a later view creation.
     */
    public boolean pendingFormatInit = false;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onViewCreated fills it from the application context.
     */
    public AudioManager audioManager = null;
    /**
     * Holds -1 before any request, and onDisconnected resets it to -1. Otherwise it holds the last
     * result of requestAudioFocus, which that method compares with AUDIOFOCUS_GAIN to skip repeat
     * requests.
     */
    public int audioFocusState = -1;

    public final AutoFocusListener audioFocusListener = new AutoFocusListener(this);

    public int sinkState = -1;


    public final NullAudioFocusListener transportCallback = new NullAudioFocusListener();

    public int navState = -1;

    public final SilentAudioFocusListener nightModeListener =
            new SilentAudioFocusListener();
    public final VideoLatencyChecker videoLatencyChecker = new VideoLatencyChecker();
    public final AudioLatencyChecker audioLatencyChecker = new AudioLatencyChecker();


    public final RendererListener byeByeCallback = new RendererListener(this);
    public final ProjectionListenerImpl galCallback = new ProjectionListenerImpl(this);

    /**
     * Media output is 48 kHz stereo 16-bit PCM on the music stream, and it is the only player
     * given a latency checker. The other two players pass null.
     */
    public final AudioPlayer mediaAudioPlayer =
            new AudioPlayer(
                    AudioManager.STREAM_MUSIC, 48000,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, audioLatencyChecker);

    /**
     * 16 kHz mono 16-bit PCM on the voice-call stream.
     */
    public final AudioPlayer systemAudioPlayer =
            new AudioPlayer(
                    AudioManager.STREAM_VOICE_CALL, 16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, null);
    /**
     * 16 kHz mono 16-bit PCM on the notification stream.
     */
    public final AudioPlayer voiceAudioPlayer =
            new AudioPlayer(
                    AudioManager.STREAM_NOTIFICATION, 16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, null);
    public MicrophoneRecorder microphoneRecorder = new MicrophoneRecorder();

    public final TouchForwarder sensorListener = new TouchForwarder(this);

    public final AppMessageHandler videoSinkListener = new AppMessageHandler(this);

    public final AudioFocusHandler inputListener = new AudioFocusHandler(this);

    public final NoOpProjectedModeIconReceiver mediaStatusListener = new NoOpProjectedModeIconReceiver();

    public final ByeByeHandlerImpl byeByeListener = new ByeByeHandlerImpl(this);
    /**
     * Picks the smallest fixed codec resolution that holds the width, then reports the unused area
     * as margins. Width greater than height takes the landscape buckets, and a square size takes
     * the portrait ones. Landscape 1024x600 maps to 1280x720 with widthMargin 256 and heightMargin
     * 120. Portrait 600x1024 maps to 720x1280 with widthMargin 120 and heightMargin 256.
     */
    public static Protos.VideoConfiguration buildVideoConfiguration(
            int width, int height, int hdpi, int vdpi, int frameRate) {
        Protos.VideoCodecResolutionType codecResolutionType;
        int videoWidth;
        int videoHeight;
        int marginWidth;
        int marginHeight;
        if (width > height) {
            if (width <= 800) {
                codecResolutionType = Protos.VideoCodecResolutionType.VIDEO_800x480;
                videoWidth = 800;
                videoHeight = 480;
            } else if (width <= 1280) {
                codecResolutionType = Protos.VideoCodecResolutionType.VIDEO_1280x720;
                videoWidth = 1280;
                videoHeight = 720;
            } else {
                codecResolutionType = Protos.VideoCodecResolutionType.VIDEO_1920x1080;
                videoWidth = 1920;
                videoHeight = 1080;
            }
            marginWidth = videoWidth - width;
            // Only the width chooses the bucket, so the height can exceed the bucket height. For
            // example, 800x600 maps to 800x480 and max(0, -120) gives a height margin of 0.
            marginHeight = Math.max(0, videoHeight - height);
        } else {
            if (width <= 720) {
                codecResolutionType = Protos.VideoCodecResolutionType.VIDEO_720x1280;
                videoWidth = 720;
                videoHeight = 1280;
            } else {
                codecResolutionType = Protos.VideoCodecResolutionType.VIDEO_1080x1920;
                videoWidth = 1080;
                videoHeight = 1920;
            }
            // Here the width can exceed the bucket width: 1000x1500 maps to 1080x1920 with
            // widthMargin 80, while 1200x2000 has its width margin clamped to 0.
            marginWidth = Math.max(0, videoWidth - width);
            marginHeight = videoHeight - height;
        }

        Protos.VideoFrameRateType frameRateType = Protos.VideoFrameRateType.VIDEO_FPS_30;
        // Only rates of 60 or more select 60 fps, so 50 falls back to 30.
        if (frameRate >= 60) {
            frameRateType = Protos.VideoFrameRateType.VIDEO_FPS_60;
        }
        // hdpi becomes the density and vdpi the real density. The decoder additional depth is
        // fixed at 3.
        return Protos.VideoConfiguration.newBuilder()
                .setCodecResolution(codecResolutionType)
                .setFrameRate(frameRateType)
                .setWidthMargin(marginWidth)
                .setHeightMargin(marginHeight)
                .setDensity(hdpi)
                .setRealDensity(vdpi)
                .setDecoderAdditionalDepth(3).build();
    }


    public final UserSwitchHandler videoListener = new UserSwitchHandler(this);

    public AutoFragment() {
        new UsbAttachReceiver(this);
    }

    /**
     * Returns {width, height, dpi}. An oversized window is scaled by the smaller of the two axis
     * ratios, which keeps its aspect, and the cast truncates the result. For example, 1000x800
     * with max 800x480 gives scales 0.8 and 0.6, so it uses 0.6 and yields 600x480. A window that
     * already fits passes through unchanged.
     */
    public final int[] computeDisplaySize(int width, int height, int maxWidth, int maxHeight) {
        int[] display = new int[3];
        Log.e("HDL", "windowWidth: " + width + " windowHeight :" + height);
        Log.e("HDL", "maxWidth: " + maxWidth + " maxHeight :" + maxHeight);
        if (width > maxWidth || height > maxHeight) {
            float widthScale = (float) maxWidth / (float) width;
            float heightScale = (float) maxHeight / (float) height;
            float scale = Math.min(widthScale, heightScale);
            display[0] = (int) (width * scale);
            display[1] = (int) (height * scale);
        } else {
            display[0] = width;
            display[1] = height;
        }
        // The dpi choice uses the unscaled window diagonal against the 1280x720 diagonal (about
        // 1468.6). A 1920x1080 window gives about 1.5, so dpi is 180. A 1024x600 window gives
        // about 0.81, so dpi is 160. Exactly 1280x720 gives 1.0, which is not above 1, so dpi is
        // 160.
        double diag = Math.sqrt(Math.pow((float) width, 2.0) + Math.pow((float) height, 2.0));
        double diagTV = Math.sqrt(Math.pow(1280.0f, 2.0) + Math.pow(720.0f, 2.0));
        float dpiScale = (float) (diag / diagTV);
        Log.e("HDL", " dpi scale: " + dpiScale);
        if (dpiScale > 1.0f) {
            display[2] = 180;
        } else {
            display[2] = 160;
        }
        Log.e("HDL", "display: " + Arrays.toString(display));
        return display;
    }
    /**
     * Does nothing when the fragment is detached or hosted by any other activity.
     */
    public final void returnToMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLogoFragment();
        }
    }

    /**
     * Asks for permanent music-stream focus only while the stored state is not already a gain. A
     * denied result is stored, so a later call retries. On a gain, audioFocusManager is
     * dereferenced, so it must already be set. The service then gets AutoController.instance as
     * its connection listener.
     */
    public final void requestAudioFocus() {
        Log.e("AHU.MAIN_ACTIVITY", "*****************************  requestAudioFocus");
        if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
            return;
        }
        // audioManager is set in onViewCreated, so this must not run before the view is created.
        audioFocusState =
                audioManager.requestAudioFocus(
                        audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
            // We have audio focus now.
            audioFocusManager.enablePhoneFocus();

            Logger.logError(
                    "AHU.MAIN_ACTIVITY",
                    " AAuto keyboardController -------->> "
                            + " true : ");
            CarLink.me.getService().setConnectionListener(AutoController.instance);
        }
    }

    /**
     * A null device, or one without permission, leads back to the logo screen. If permission is
     * missing, a one-shot permission request is fired first, and its result arrives later as a
     * broadcast with the action named below rather than inside this call.
     */
    public final void startHostMode(UsbDevice device) {
        Log.e("AHU.MAIN_ACTIVITY", "startHostMode Start  device : " + device);
        Context context = AutoController.instance.appContext;
        boolean permissionGranted = false;

        if (device != null) {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

            if (!usbManager.hasPermission(device)) {
                Log.e("AHU.MAIN_ACTIVITY", "no permission for the device. asking user");
                Intent intent = new Intent("com.google.android.projection.sink.transport.usb.ACTION_USB_DEVICE_PERMISSION");
                usbManager.requestPermission(
                        device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT));
            } else {
                permissionGranted = true;
            }
        }

        if (!permissionGranted) {
            returnToMainActivity();
            Log.e("AHU.MAIN_ACTIVITY", "startHostMode checkUsbHostPermission failed !!");
            return;
        }

        UsbScanner usbScanner = UsbScanner.instance;
        // A device that is not whitelisted ends the call silently. It neither opens a transport
        // nor returns to the logo screen.
        if (!CarLinkNmeaListener.isWhitelistedDevice(device)) {
            return;
        }

        if (UsbHostSetup.processDevice(device, context)) {
            try {
                // The factory callback passed here is AutoController.instance, not this fragment.
                factoryHandle = AutoController.instance.transportFactory.open(device, AutoController.instance);
                // While the wired session runs, a new attach interrupts it and starts again;
                // DisconnectRunnable unregisters the receiver when the session ends.
                if (receiver == null) {
                    receiver = new UsbAttachReceiver(this);
                    context.registerReceiver(receiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
                }
            } catch (IOException ex) {
                // If the transport fails to open, the log keeps the device and exception, and the
                // UI falls back to the logo screen.
                Log.e("AHU.MAIN_ACTIVITY", "Failed to start connection with " + device, ex);

                returnToMainActivity();
            }
        } else {
            Log.i("AHU.MAIN_ACTIVITY", "Not attached to accessory yet");
            // processDevice returned false, so the device is not yet in accessory mode. A
            // reconnect is scheduled 2000 ms later instead of failing.
            AutoController.instance.scheduleReconnect(2000L);
        }
    }

    /**
     * Sends a bye-bye request with reason 0 and updates the app model: projectionActive is cleared
     * only when audio is not ready, linkState becomes 3 and linkType becomes 0. It then calls
     * onDestroy directly, which runs the same shutdown sequence the framework uses.
     */
    public final void stopAuto() {
        Log.e("AHU.MAIN_ACTIVITY", "***************************** stopAuto nextdelay : " + true);
        byeByeListener.onByeByeRequest(0);
        SystemClock.elapsedRealtime();
        if (!CarLink.me.isAudioReady()) {
            CarLink.me
                    .getAppModel()
                    .projectionActive
                    .postValue(false);
        }
        CarLink.me.getAppModel().linkState.postValue(3);
        CarLink.me.getAppModel().linkType.postValue(0);

        onDestroy();
    }

    /**
     * Applies a night-mode override only when sensors, the GAL integration and its vendor
     * extension are all present. The value passed is CarLink.me.isMuted(), and the log text
     * reports the same value.
     */
    public final void updateDayNightMode2() {
        if (mTabletSensors != null && galIntegration != null) {
            GalVerificationVendorExtension galVerificationVendorExtension =
                    galIntegration.galVerificationVendorExtension;
            if (galVerificationVendorExtension != null) {
                galVerificationVendorExtension.overrideNightMode(CarLink.me.isMuted());
                Logger.logError(
                        "HDL",
                        "===================>>  updateDayNightMode() CarLink.me.isNightMode() : "
                                + CarLink.me.isMuted());
            }
        }
    }

    /**
     * Stores the transport first, so it is available to onResume even when the start is deferred.
     * With an attached activity and CarLink ready, it clears the pending flag and posts
     * GalStartTask to the UI thread. Otherwise it sets the flag so onResume calls this method
     * again, and the flag stays set across resumes until CarLink is ready.
     */
    @Override
    public final void onConnected(Transport transport) {

        FragmentActivity activity = getActivity();
        this.transport = transport;
        Log.d("AHU.MAIN_ACTIVITY", "----------------->>>>> Auto Fragment onConnected");
        if (activity != null && CarLink.me.ready) {
            AutoController.instance.connected = false;
            activity.runOnUiThread(new GalStartTask(this, transport));
        } else {
            Log.d("AHU.MAIN_ACTIVITY", "----------------->>>>> Auto Fragment onConnected 00");
            AutoController.instance.connected = true;
        }
    }

    /**
     * Keeps the screen on for the whole window while projecting. This requires the fragment to be
     * attached, because getActivity() is used without a null check.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return inflater.inflate(R.layout.activity_main, container, false);
    }

    /**
     * Shuts down the transport factory before the local sensor and debug objects. The sensor
     * manager and debug context are nulled after shutdown, so a second call (stopAuto followed by
     * the framework's own onDestroy) skips them. The controller's connected flag is cleared before
     * wireless and transport are stopped.
     */
    @Override
    public final void onDestroy() {
        Log.e("AHU.MAIN_ACTIVITY", "*****************************  onDestroy");
        if (AutoController.instance.transportFactory != null) {
            AutoController.instance.transportFactory.shutdown();
        }
        if (sensorManager != null) {
            sensorManager.shutdown();
            sensorManager = null;
        }
        if (mDebugContext != null) {
            mDebugContext.shutdown();
            mDebugContext = null;
        }
        ProjectionRenderer localProjectionRenderer = projectionRenderer;
        if (localProjectionRenderer != null) {
            localProjectionRenderer.release();
        }
        AutoController.instance.connected = false;
        AutoController.instance.stopWireless();
        AutoController.instance.stopTransport();
        super.onDestroy();
    }
    /**
     * Resets the focus state, so the next session's requestAudioFocus asks the system again
     * instead of returning early.
     */
    @Override
    public final void onDisconnected() {
        AutoController.instance.connected = false;
        audioFocusState = -1;
        // Teardown is posted to the service's main-thread handler (it touches the views) rather
        // than run on the thread that reported the disconnect.
        CarLink.me.getService().mainHandler.post(new DisconnectRunnable(this));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Video focus is handed back to the native UI while paused, and onResume reclaims it as
        // projected. A started renderer implies galIntegration is set.
        if (projectionRenderer != null && projectionRenderer.isStarted()) {
            galIntegration.mainDisplayVideoSink.setVideoFocus(
                    VideoSink.VIDEO_FOCUS_NATIVE, -1, true);
        }
    }

    /**
     * When audio is off, it requests app id 10 with true. It writes "2" to the sys.carlink.type
     * system property each time the fragment resumes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (CarLink.isAudioOff()) {
            CarLink.me.getService().requestAppId(10, true);
        }


        String fyt = String.valueOf(2);
        SystemProperties.set("sys.carlink.type", fyt);

        // A started renderer implies galIntegration and audioFocusManager are set. Video focus is
        // reclaimed as projected, which reverses onPause, and phone focus is re-enabled.
        if (projectionRenderer != null && projectionRenderer.isStarted()) {
            fyt = String.valueOf(2);
            SystemProperties.set("sys.carlink.type", fyt);
            galIntegration.mainDisplayVideoSink.setVideoFocus(
                    VideoSink.VIDEO_FOCUS_PROJECTED, -1, true);
            audioFocusManager.enablePhoneFocus();
            Log.w("AHU.MAIN_ACTIVITY", "=================>>> AutoFragment onResume audioFocusManager isCarPlayingMusic :" + (audioFocusManager.isCarPlayingMusic() ? "true" : "false"));
        }
        // frameLayout is set in onViewCreated, which the fragment lifecycle runs before onResume.
        new SystemUiHider(frameLayout).setup();

        Log.d("AHU.MAIN_ACTIVITY", "----------------->>>>> Auto Fragment onResume isNeedConnect :" + AutoController.instance.connected + " transport : " + transport);
        // This replays a start deferred by onConnected. Without a stored transport, the flag is
        // cleared so a stale request cannot start a session later.
        boolean isNeedConnect = AutoController.instance.connected;
        if (isNeedConnect && transport != null) {
            onConnected(transport);
        } else {
            AutoController.instance.connected = false;
        }
    }
    /**
     * Fetches the audio manager from the application context, finds the frame and connect views,
     * and copies the NMEA listener and settings from AutoController. It creates a new DebugContext
     * each time the view is created, and onDestroy shuts it down.
     */
    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        audioManager = (AudioManager) AutoController.instance.appContext.getSystemService(Context.AUDIO_SERVICE);
        frameLayout = getView().findViewById(R.id.frame);
        connectLayout = getView().findViewById(R.id.connect_layout);
        mWifiSettings = AutoController.instance.nmeaListener;
        screenSettingsStore = AutoController.instance.settings;
        mDebugContext = new DebugContext(getContext());

        if (pendingFormatInit ){
            Logger.logError("Auto", "----------------fmt onViewCreated");

            AutoController.instance.switchLaunchMode(1);
            pendingFormatInit = false;
        }

    }

}
