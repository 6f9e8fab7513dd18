/*
 * Wires a car head unit's projection services into a GalReceiver. init builds the receiver, the
 * main display's video sink and input source, audio sinks and source, sensors, Bluetooth, and the
 * instrument-cluster status services, plus optional Wi-Fi projection and radio endpoints and two
 * vendor extensions, and registers each under a service id. Displays in displayIdDisplayMap have
 * their video sinks and input sources registered under ids counted up from 15, two per display.
 * start, stop and destroy forward to galReceiver, which stays null until init runs, so init must
 * come first. DefaultInputInjector sends key and touch events to the view stored by init and
 * relative events to one display's input source.
 */
package com.google.android.projection.sink;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.AudioSink;
import com.google.android.projection.protocol.AudioSource;
import com.google.android.projection.protocol.BluetoothEndpoint;
import com.google.android.projection.protocol.CarWifi;
import com.google.android.projection.protocol.EchoVendorExtension;
import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.protocol.GalVerificationVendorExtension;
import com.google.android.projection.protocol.InputSource;
import com.google.android.projection.protocol.MediaBrowser;
import com.google.android.projection.protocol.MediaPlaybackStatus;
import com.google.android.projection.protocol.NavigationStatus;
import com.google.android.projection.protocol.PhoneStatus;
import com.google.android.projection.protocol.Radio;
import com.google.android.projection.protocol.RadioEndpoint;
import com.google.android.projection.protocol.SensorSource;
import com.google.android.projection.protocol.Transport;
import com.google.android.projection.protocol.VideoSink;
import com.google.android.projection.protocol.WifiProjectionEndpoint;
import com.google.android.projection.sink.audio.AudioFocusManager;
import com.google.android.projection.sink.audio.AudioPlayer;
import com.google.android.projection.sink.audio.MicrophoneRecorder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Handles everything to do with the GAL sub system. */
public class GalIntegration {
  /**
   * Bundles one display's id, type, video sink and input source, and pushes the id and type onto
   * the sink and source through the two setUp methods.
   */
  public static class Display {
    private final int displayId;
    private final Protos.DisplayType displayType;
    private final VideoSink videoSink;
    private final InputSource inputSource;

    /**
     * Null until setInitialContentKeyCode is called; setUpVideoSinkProperties forwards it only
     * when set, so the setter must run before that method for the key code to reach the sink.
     */
    private Protos.KeyCode keyCode;

    public Display(Protos.DisplayType type, VideoSink videoSink, InputSource inputSource, int id) {
      this.displayId = id;
      this.displayType = type;
      this.videoSink = videoSink;
      this.inputSource = inputSource;
    }

    /**
     * Sets the codec type to the H264_BP constant for every display, then the display's id and
     * type.
     */
    public void setUpVideoSinkProperties() {
      videoSink.setCodecType(Protos.MediaCodecType.MEDIA_CODEC_VIDEO_H264_BP);
      videoSink.setDisplayIdAndType(displayId, displayType);
      if (keyCode != null) {
        videoSink.setInitialContentKeyCode(keyCode);
      }
    }

    public int getDisplayId() {
      return displayId;
    }

    public Protos.DisplayType getDisplayType() {
      return displayType;
    }

    public InputSource getInputSource() {
      return inputSource;
    }

    public VideoSink getVideoSink() {
      return videoSink;
    }

    public void setInitialContentKeyCode(Protos.KeyCode keyCode) {
      this.keyCode = keyCode;
    }

    public void setUpInputSourceProperties() {
      inputSource.setDisplayId(displayId);
    }
  }

  // Display video sinks and input sources get service ids after the fixed ones below
  private final AtomicInteger nextDisplayServiceId = new AtomicInteger(15);

  /**
   * Fixed ids 1 to 14, each registered at most once in init; display services are numbered from 15
   * so they never clash with these.
   */
  private static final int RADIO_SERVICE_ID = 1;
  private static final int WIFI_PROJECTION_SERVICE_ID = 2;
  private static final int SENSOR_SERVICE_ID = 3;
  private static final int AUDIO_SERVICE_MEDIA_ID = 4;
  private static final int AUDIO_SERVICE_TTS_ID = 5;
  private static final int AUDIO_SERVICE_SYSTEM_ID = 6;
  private static final int AUDIO_SOURCE_SERVICE_ID = 7;
  private static final int BLUETOOTH_SERVICE_ID = 8;
  private static final int NAVIGATION_STATUS_SERVICE_ID = 9;
  private static final int MEDIA_PLAYBACK_STATUS_SERVICE_ID = 10;
  private static final int MEDIA_BROWSE_SERVICE_ID = 11;
  private static final int PHONE_STATUS_SERVICE_ID = 12;
  private static final int GAL_VERIFICATION_VENDOR_EXTENSION_SERVICE_ID = 13;
  private static final int ECHO_VENDOR_EXTENSION_SERVICE_ID = 14;

  /** Indices of the audio sinks in the audioSinks array */
  public static final int AUDIO_SINK_INDEX_MEDIA = 0;
  public static final int AUDIO_SINK_INDEX_TTS = 1;
  public static final int AUDIO_SINK_INDEX_SYSTEM = 2;
  /**
   * init gives each audio sink its own service id only when exactly this many audio listeners are
   * passed in.
   */
  public static final int NUM_AUDIO_SINKS = 3;

  /** Id for the main video sink (i.e., the main display) */
  public static final int MAIN_DISPLAY_ID = 0;

  /**
   * Starts at 1 because id 0 belongs to the main display, which init inserts directly; each
   * addDisplay call takes the current value and increments it, so the first added display gets 1
   * and the next gets 2.
   */
  private final AtomicInteger currentDisplayId = new AtomicInteger(MAIN_DISPLAY_ID + 1);

  /** Broadcast Intent when the USB is disconnected or disabled. */
  public static final String USB_DISCONNECT_INTENT = "usb-disconnect";

  /** See {@link GalVerificationVendorExtension} */
  public GalVerificationVendorExtension galVerificationVendorExtension;

  /** See {@link EchoVendorExtension} */
  public EchoVendorExtension echoVendorExtension;

  public GalReceiver galReceiver;
  public VideoSink mainDisplayVideoSink;
  public InputSource mainDisplayInputSource;
  public AudioSink[] audioSinks = null;
  public SensorSource sensors;
  public AudioSource audioSource;
  public MediaPlaybackStatus mediaPlaybackStatus;
  public MediaBrowser mediaBrowse;
  public NavigationStatus navigationStatus;
  public PhoneStatus phoneStatus;
  public BluetoothEndpoint bluetooth;
  public WifiProjectionEndpoint wifiProjEndpoint;
  public RadioEndpoint radioEndpoint;

  /**
   * Keyed by display id. Only displays in the map when init's registration loop runs get service
   * ids; displays added later are stored but not registered here.
   */
  public Map<Integer, Display> displayIdDisplayMap = new HashMap<>();

  private View mSurfaceView;

  /**
   * The id comes from currentDisplayId, so it never overwrites the main display's entry at key 0.
   */
  public void addDisplay(Protos.DisplayType type, VideoSink videoSink, InputSource inputSource) {
    Display display = new Display(type, videoSink, inputSource, currentDisplayId.getAndIncrement());
    displayIdDisplayMap.put(display.getDisplayId(), display);
  }

  /**
   * Always returns true. The order matters: the main display must be in the map before the
   * registration loop, and the sensors, main sink, main source and view must exist before the
   * vendor extension that takes them is built.
   */
  public boolean init(
      String btAdapterAddress,
      int[] btHfpProfileFeatures,
      int[] sensorTypes,
      SurfaceView surfaceView,
      VideoSink.ProjectionListener projectionListener,
      boolean assumeRightHandDrive,
      AudioSink.AudioListener[] audioListeners,
      AudioSource.AudioSourceListener audioSourceListener,
      GalReceiver.AppMessageListener appMessageListener,
      GalReceiver.AudioFocusListener audioFocusListener,
      GalReceiver.ProjectedModeIconReceiver projectedModeIconReceiver,
      GalReceiver.ByeByeHandler byeByeHandler,
      GalReceiver.UserSwitchListener userSwitchListener,
      BluetoothEndpoint.BluetoothEventListener bluetoothEventListener,
      InstrumentClusterListener instrumentClusterListener,
      AudioFocusManager audioFocusManager,
      GalReceiver.CarInfo carInfo,
      Radio radio,
      CarWifi carWifi,
      Handler uiThreadHandler,
      String carManufacturer,
      String carModel,
      String carYear,
      String ssid) {
    mSurfaceView = surfaceView;
    galReceiver =
        new GalReceiver(
            appMessageListener,
            audioFocusListener,
            projectedModeIconReceiver,
            byeByeHandler,
            uiThreadHandler,
            carInfo,
            carManufacturer,
            carModel,
            carYear);

    // The main display's injector is bound to display id 0, so its relative events go to the main
    // display's own input source.
    mainDisplayInputSource = new InputSource(new DefaultInputInjector(MAIN_DISPLAY_ID));
    sensors =
        new SensorSource(
            sensorTypes,
            256,
            new Protos.FuelType[] {
              Protos.FuelType.FUEL_TYPE_UNLEADED, Protos.FuelType.FUEL_TYPE_ELECTRIC
            },
            new Protos.EvConnectorType[] {
              Protos.EvConnectorType.EV_CONNECTOR_TYPE_CHADEMO,
              Protos.EvConnectorType.EV_CONNECTOR_TYPE_J1772
            });

    mainDisplayVideoSink = new VideoSink(projectionListener, assumeRightHandDrive, MAIN_DISPLAY_ID);
    // The literal id 0 matches MAIN_DISPLAY_ID; put replaces any entry already stored under that
    // key.
    Display display1 =
        new Display(
            Protos.DisplayType.DISPLAY_TYPE_MAIN, mainDisplayVideoSink, mainDisplayInputSource, /*id=*/ 0);
    displayIdDisplayMap.put(GalIntegration.MAIN_DISPLAY_ID, display1);

    // Ids are handed out in HashMap iteration order, two per display: video sink first, then input
    // source. With the main display plus one added display, ids 15 to 18 are used, and which
    // display gets which pair depends on that iteration order.
    for (Display display : displayIdDisplayMap.values()) {
      galReceiver.registerCarService(nextDisplayServiceId.getAndIncrement(), display.getVideoSink());
      galReceiver.registerCarService(nextDisplayServiceId.getAndIncrement(), display.getInputSource());
    }

    // One sink per listener. An empty listener array leaves audioSinks empty, and the else branch
    // below then throws when it reads index 0.
    audioSinks = new AudioSink[audioListeners.length];
    for (int i = 0; i < audioSinks.length; i++) {
      audioSinks[i] = new AudioSink(audioListeners[i]);
      // A player acks its frames to its sink and plays only while the phone holds audio focus.
      if (audioListeners[i] instanceof AudioPlayer) {
        AudioPlayer player = (AudioPlayer) audioListeners[i];
        player.registerAudioSink(audioSinks[i]);
        player.registerAudioFocusManager(audioFocusManager);
        audioFocusManager.registerFocusChangeListener(player);
      }
    }
    // A MicrophoneRecorder listener gets a reference back to this source so the two are linked
    // both ways.
    audioSource = new AudioSource(Protos.MediaCodecType.MEDIA_CODEC_AUDIO_PCM, audioSourceListener);
    if (audioSourceListener instanceof MicrophoneRecorder) {
      ((MicrophoneRecorder) audioSourceListener).setGalAudioSource(audioSource);
    }
    bluetooth = new BluetoothEndpoint(bluetoothEventListener, btAdapterAddress, btHfpProfileFeatures);
    // The same instrumentClusterListener is shared by the navigation, playback, browse and phone
    // status services.
    navigationStatus =
        new NavigationStatus(
            instrumentClusterListener,
            500,
            Protos.NavigationStatusService.InstrumentClusterType.IMAGE,
            480,
            480,
            16);
    mediaPlaybackStatus = new MediaPlaybackStatus(instrumentClusterListener);
    mediaBrowse = new MediaBrowser(instrumentClusterListener);
    phoneStatus = new PhoneStatus(instrumentClusterListener);

    // Receives the main display's sink, input source and view plus the focus manager, so it works
    // on the main display only.
    galVerificationVendorExtension =
        new GalVerificationVendorExtension(
            sensors, mainDisplayVideoSink, mainDisplayInputSource, surfaceView, audioFocusManager);
    echoVendorExtension = new EchoVendorExtension();
    // Register all services with the provider
    galReceiver.registerCarService(SENSOR_SERVICE_ID, sensors);

    galReceiver.registerCarService(BLUETOOTH_SERVICE_ID, bluetooth);

    // With three listeners the sinks go to ids 4, 5 and 6. With two listeners only audioSinks[0]
    // is registered, under the system id 6, and the second sink is built but never registered.
    if (audioSinks.length == NUM_AUDIO_SINKS) {
      galReceiver.registerCarService(AUDIO_SERVICE_MEDIA_ID, audioSinks[AUDIO_SINK_INDEX_MEDIA]);
      galReceiver.registerCarService(AUDIO_SERVICE_TTS_ID, audioSinks[AUDIO_SINK_INDEX_TTS]);
      galReceiver.registerCarService(AUDIO_SERVICE_SYSTEM_ID, audioSinks[AUDIO_SINK_INDEX_SYSTEM]);
    } else {
      galReceiver.registerCarService(AUDIO_SERVICE_SYSTEM_ID, audioSinks[0]);
    }
    galReceiver.registerCarService(AUDIO_SOURCE_SERVICE_ID, audioSource);

    galReceiver.registerCarService(NAVIGATION_STATUS_SERVICE_ID, navigationStatus);
    galReceiver.registerCarService(MEDIA_PLAYBACK_STATUS_SERVICE_ID, mediaPlaybackStatus);
    galReceiver.registerCarService(MEDIA_BROWSE_SERVICE_ID, mediaBrowse);
    galReceiver.registerCarService(PHONE_STATUS_SERVICE_ID, phoneStatus);

    // A null ssid leaves wifiProjEndpoint null and service id 2 unregistered; the same holds for
    // radio, radioEndpoint and id 1.
    if (ssid != null) {
      wifiProjEndpoint = new WifiProjectionEndpoint(ssid, carWifi);
      galReceiver.registerCarService(WIFI_PROJECTION_SERVICE_ID, wifiProjEndpoint);
    }
    if (radio != null) {
      // The endpoint and the radio each hold a reference to the other, so both calls are needed
      // before registration.
      radioEndpoint = new RadioEndpoint(radio); // Binds the radio to the endpoint
      radio.setRadioEndpoint(radioEndpoint); // Binds the endpoint back to this radio
      galReceiver.registerCarService(RADIO_SERVICE_ID, radioEndpoint);
    }
    galReceiver.registerCarService(GAL_VERIFICATION_VENDOR_EXTENSION_SERVICE_ID,
        galVerificationVendorExtension);
    galReceiver.registerCarService(ECHO_VENDOR_EXTENSION_SERVICE_ID,
        echoVendorExtension);

    return true;
  }

  /**
   * Uses the id the next addDisplay will take, not one already in the map; after one addDisplay
   * call this is 2, and that injector's relative events fail until a display with id 2 is added.
   */
  public InputSource.InputInjector createDefaultInputInjector() {
    return new DefaultInputInjector(currentDisplayId.get());
  }

  /**
   * An inner class, so it uses the enclosing instance's mSurfaceView and displayIdDisplayMap at
   * call time.
   */
  public class DefaultInputInjector implements InputSource.InputInjector {
    private final int displayIndex;

    public DefaultInputInjector(int index) {
      displayIndex = index;
    }

    /**
     * Injects a key event into the surface view
     *
     * @param event the event to inject
     */
    @Override
    public void onKeyEvent(KeyEvent event) {
      // Key and motion events ignore displayIndex and all go to the single view stored by init;
      // before init, mSurfaceView is null.
      mSurfaceView.dispatchKeyEvent(event);
    }

    /**
     * Injects a motion event into the surface view
     *
     * @param event the event to inject
     */
    @Override
    public void onMotionEvent(MotionEvent event) {
      mSurfaceView.dispatchTouchEvent(event);
    }

    /** Forwards a relative event to the input source of this injector's display */
    @Override
    public void onRelativeEvent(int eventDeltaX, int eventDeltaY) {
      // Looks up the display by this injector's id on each call; if no display has that id, get
      // returns null and the chained call throws.
      displayIdDisplayMap.get(displayIndex).getInputSource().sendRelativeEvent(
          eventDeltaX, eventDeltaY);
    }
  }

  /**
   * Dereferences galReceiver, which only init assigns.
   */
  public void destroy() {
    galReceiver.destroy();
  }

  /**
   * Returns the id the next added display will receive, not how many displays exist.
   */
  public int getCurrentDisplayId() {
    return currentDisplayId.get();
  }

  /**
   * Hands the transport to the receiver built in init.
   */
  public void start(Transport transport) {
    galReceiver.start(transport);
  }

  /**
   * Passes the stop reason to the receiver, which init must have created.
   */
  public void stop(Transport.StopReason reason) {
    galReceiver.stop(reason);
  }
}
