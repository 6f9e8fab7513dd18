package app.auto;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.projection.protocol.AudioSink;
import com.google.android.projection.protocol.CarWifi;
import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.protocol.InputSource;
import com.google.android.projection.protocol.RadioStub;
import com.google.android.projection.protocol.Transport;
import com.google.android.projection.sink.GalIntegration;
import com.google.android.projection.sink.InstrumentClusterListener;
import com.google.android.projection.sink.R;
import com.google.android.projection.sink.audio.AudioFocusManager;
import com.google.android.projection.sink.audio.MicrophoneRecorder;
import com.google.android.projection.sink.embedded.transport.net.WiFiHostInfoLocator;
import com.google.android.projection.sink.navigation.NavigationFocusManager;
import com.google.android.projection.sink.sensors.FakeSensors;
import com.google.android.projection.sink.sensors.LocationSensors;
import com.google.android.projection.sink.sensors.SensorManager;
import com.google.android.projection.sink.sensors.SimpleObdSensor;
import com.google.android.projection.sink.sensors.SimulatedLocationSensors;
import com.google.android.projection.sink.sensors.TabletSensors;
import com.google.android.projection.sink.settings.Settings;
import com.google.android.projection.sink.ui.IntentControllerBroadcastReceiver;
import com.google.android.projection.sink.ui.TestTools;
import com.google.android.projection.sink.video.DimensionUtils;
import com.google.android.projection.sink.video.ProjectionRenderer;
import com.valdetra.carlink.auto.AutoFragment;

import java.util.List;

/**
 * Builds a projection session on the UI thread once a transport is up: the GAL integration with
 * the fragment's listeners, the renderer on its surface, the focus managers, the sensors, the three
 * players and the microphone. Then it starts GAL on the transport.
 */
public final class GalStartTask implements Runnable {
    public final AutoFragment fragment;
    public final Transport transport;

    public GalStartTask(AutoFragment fragment, Transport transport) {
        this.fragment = fragment;
        this.transport = transport;
    }

    @Override
    public final void run() {
        AutoFragment fragment = this.fragment;
        AutoController controller = AutoController.instance;
        fragment.transport = transport;
        // Link type 2, state 5: the link observer brings the fragment up.
        controller.removeCallbacksTask.run();
        View view = fragment.getView();
        if (view == null) {
            // Not shown yet: onResume replays onConnected with this transport.
            controller.connected = true;
            return;
        }
        controller.connected = false;
        Log.i("AHU.MAIN_ACTIVITY", "GalStartTask: starting GAL on " + transport);
        Context context = fragment.getContext();
        Settings settings = fragment.screenSettingsStore;

        SurfaceView surfaceView = view.findViewById(R.id.surface);
        fragment.surfaceView = surfaceView;
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setOnTouchListener(fragment.sensorListener);
        // Keys handed to the surface (the verification channel's injector) go to the phone, as touches do.
        surfaceView.setOnKeyListener((v, keyCode, event) -> {
            synchronized (fragment.stateLock) {
                return fragment.galIntegration != null
                        && fragment.galIntegration.mainDisplayInputSource.sendKeyEvent(event);
            }
        });

        fragment.mScreenSettings = new DimensionUtils.ScreenSettings(
                settings.getEmulatedWidth(), settings.getEmulatedHeight(), settings.getEmulatedDpi(),
                context.getResources().getDisplayMetrics().densityDpi, settings.isScaledToScreen());
        if (fragment.projectionRenderer != null) {
            fragment.projectionRenderer.release();
        }
        fragment.projectionRenderer = new ProjectionRenderer(surfaceView, null, fragment.byeByeCallback,
                fragment.mScreenSettings, fragment.videoLatencyChecker, fragment.audioLatencyChecker);

        GalIntegration gal = new GalIntegration();
        fragment.audioFocusManager = new AudioFocusManager(gal, settings.isRestrictedAudioFocusUsed());
        fragment.navigationFocusManager = new NavigationFocusManager(gal);

        fragment.mTabletSensors = new TabletSensors(context);
        fragment.sensorManager = new SensorManager();
        // Each collector checks its own setting; the first to claim a sensor type keeps it, so the
        // simulated location goes before the GPS and the generated sensors fill only what is left.
        fragment.sensorManager.init(new SimulatedLocationSensors(context, fragment.mDebugContext),
                new LocationSensors(context, fragment.mDebugContext), fragment.mTabletSensors,
                new SimpleObdSensor(context), new FakeSensors(context));
        List<Integer> supported = fragment.sensorManager.getSupportedSensors();
        int[] sensorTypes = new int[supported.size()];
        for (int i = 0; i < sensorTypes.length; i++) {
            sensorTypes[i] = supported.get(i);
        }

        // The debug panel on the fragment's views; its handler shows the instrument cluster texts.
        TestTools testTools = new TestTools(context, fragment.mDebugContext, gal, fragment.audioFocusManager,
                fragment.navigationFocusManager, fragment.sensorManager, view);
        // The sink's Debug setting shows the panel (its view outlives a session, so it is set, not flipped).
        if (settings.isDebugMode() != (view.findViewById(R.id.tools).getVisibility() == View.VISIBLE)) {
            testTools.toggleDebugToolbarVisibility();
        }

        if (fragment.microphoneRecorder == null) {
            fragment.microphoneRecorder = new MicrophoneRecorder();
        }
        // Sink order is media, TTS, system (GalIntegration.AUDIO_SINK_INDEX_*). Media goes through
        // AudioForwarder, which takes the music focus; the other two take transient focus in
        // their callbacks.
        fragment.systemAudioPlayer.setCallback(new TtsAudioCallback(fragment));
        fragment.voiceAudioPlayer.setCallback(new SystemAudioCallback(fragment));
        AudioSink.AudioListener[] audioListeners = {new AudioForwarder(fragment, fragment.mediaAudioPlayer),
                fragment.systemAudioPlayer, fragment.voiceAudioPlayer};

        // The car's AP: its BSSID is the radio's wlan MAC; the phone's credentials request is
        // answered from the settings.
        String bssid = new WiFiHostInfoLocator(settings,
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getHostBssid();
        CarWifi carWifi = () -> new CarWifi.CarWifiCredentials(settings.getCarWifiSsid(),
                settings.getCarWifiPassword(), bssid, settings.getCarWifiSecurity());

        gal.init(settings.getCarBluetoothAddress(), settings.getSupportedBluetoothPairingMethods(), sensorTypes,
                surfaceView, fragment.galCallback, !settings.isLHD(), audioListeners,
                fragment.microphoneRecorder, fragment.videoSinkListener, fragment.inputListener,
                fragment.mediaStatusListener, fragment.byeByeListener, fragment.videoListener,
                new BluetoothEventHandler(fragment),
                new InstrumentClusterListener(testTools.getTestUiUpdateHandler()),
                fragment.audioFocusManager,
                new GalReceiver.CarInfo(Build.MANUFACTURER, Build.MODEL, "", "",
                        settings.isLHD() ? GalReceiver.DRIVER_SIDE_LEFT : GalReceiver.DRIVER_SIDE_RIGHT,
                        Build.MANUFACTURER, Build.MODEL, Build.DISPLAY, Build.VERSION.RELEASE, false, 0,
                        Build.MODEL),
                new RadioStub(), carWifi, fragment.mainHandler, Build.MANUFACTURER, Build.MODEL, "", bssid);

        // init wires the players and the microphone it is handed; the media player sits behind
        // AudioForwarder, so it is wired here.
        fragment.mediaAudioPlayer.registerAudioSink(gal.audioSinks[GalIntegration.AUDIO_SINK_INDEX_MEDIA]);
        fragment.mediaAudioPlayer.registerAudioFocusManager(fragment.audioFocusManager);
        fragment.audioFocusManager.registerFocusChangeListener(fragment.mediaAudioPlayer);

        InputSource input = gal.mainDisplayInputSource;
        input.registerTouchScreen(InputSource.TOUCHSCREEN_TYPE_CAPACITIVE,
                surfaceView.getWidth(), surfaceView.getHeight());
        input.registerFeedbackEvents(new int[] {InputSource.FEEDBACK_EVENT_SELECT,
                InputSource.FEEDBACK_EVENT_FOCUS_CHANGE, InputSource.FEEDBACK_EVENT_DRAG_SELECT},
                new InputVibrationListener(fragment));

        fragment.sensorManager.setGalIntegration(gal);
        // GPS, lockout and night-mode intents sent from outside the app (hence exported), by
        // senders that hold DUMP, such as the shell.
        fragment.intentReceiver = new IntentControllerBroadcastReceiver(fragment.mDebugContext, gal);
        controller.appContext.registerReceiver(fragment.intentReceiver,
                IntentControllerBroadcastReceiver.getIntentFilter(), Manifest.permission.DUMP, null,
                Context.RECEIVER_EXPORTED);
        synchronized (fragment.stateLock) {
            fragment.galIntegration = gal;
        }
        gal.start(transport);
    }
}
