/*
 * Connects a head unit's Java layer to a native GAL protocol library. The constructor creates the
 * native receiver and sets its credentials and car info. Services are then registered, and start()
 * hands them to the native controller and starts the I/O threads. Frames pass through FrameParser:
 * incoming bytes are queued into native code and outgoing frames are pulled from it. Native
 * callbacks arrive through the ControllerCallbacks methods and go to the listeners supplied at
 * construction. The mStopping flag is shared with FrameParser; once set, registerCarService and
 * start throw, and it drives the flush-then-prepare-shutdown step.
 */
package com.google.android.projection.protocol;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Common;
import com.google.android.projection.proto.Protos;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * API through which the Google Auto head unit can connect to the Android Auto service on the phone.
 */
public class GalReceiver implements NativeObject, ControllerCallbacks {
    private static final String TAG = "AHU.GAL_RECEIVER";
    private static final boolean VERBOSE_LOGGING_ENABLED = false;

    /**
     * Each focus-state constant is the wire number of the matching protobuf enum value, so callers
     * can pass plain ints such as AUDIO_FOCUS_STATE_GAIN to setAudioFocus without touching the
     * protobuf types.
     */
    public static final int AUDIO_FOCUS_STATE_GAIN =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_GAIN.getNumber();
    public static final int AUDIO_FOCUS_STATE_LOSS =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_LOSS.getNumber();
    public static final int AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK.getNumber();
    public static final int AUDIO_FOCUS_STATE_LOSS_TRANSIENT =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_LOSS_TRANSIENT.getNumber();
    public static final int AUDIO_FOCUS_STATE_GAIN_TRANSIENT =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_GAIN_TRANSIENT.getNumber();
    public static final int AUDIO_FOCUS_STATE_GAIN_MEDIA_ONLY =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_GAIN_MEDIA_ONLY.getNumber();
    public static final int AUDIO_FOCUS_STATE_GAIN_TRANSIENT_GUIDANCE_ONLY =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_GAIN_TRANSIENT_GUIDANCE_ONLY.getNumber();
    /**
     * Request-type constants are the wire numbers of AudioFocusRequestType, a separate enum from
     * the focus states above, so a request value and a state value with the same number mean
     * different things.
     */
    public static final int AUDIO_FOCUS_RELEASE =
            Protos.AudioFocusRequestType.AUDIO_FOCUS_RELEASE.getNumber();
    public static final int AUDIO_FOCUS_GAIN =
            Protos.AudioFocusRequestType.AUDIO_FOCUS_GAIN.getNumber();
    public static final int AUDIO_FOCUS_GAIN_TRANSIENT =
            Protos.AudioFocusRequestType.AUDIO_FOCUS_GAIN_TRANSIENT.getNumber();
    public static final int AUDIO_FOCUS_GAIN_TRANSIENT_MAY_DUCK =
            Protos.AudioFocusRequestType.AUDIO_FOCUS_GAIN_TRANSIENT_MAY_DUCK.getNumber();

    /**
     * Wire numbers of VoiceSessionStatus, kept as ints in the same way as the audio focus
     * constants.
     */
    public static final int VOICE_RECOGNITION_STATE_STARTED =
            Protos.VoiceSessionStatus.VOICE_SESSION_START.getNumber();
    public static final int VOICE_RECOGNITION_STATE_ENDED =
            Protos.VoiceSessionStatus.VOICE_SESSION_END.getNumber();

    /**
     * Wire numbers of NavFocusType; sendNavigationFocusState passes its argument unchanged to the
     * native side.
     */
    public static final int NAVIGATION_FOCUS_STATE_NATIVE =
            Protos.NavFocusType.NAV_FOCUS_NATIVE.getNumber();
    public static final int NAVIGATION_FOCUS_STATE_PROJECTED =
            Protos.NavFocusType.NAV_FOCUS_PROJECTED.getNumber();

    public static final int DRIVER_SIDE_LEFT = 0;
    public static final int DRIVER_SIDE_RIGHT = 1;
    public static final int DRIVER_SIDE_CENTER = 2;

    /**
     * A reason code that can be passed to sendByeByeRequest; it is forwarded unchanged to the
     * native side.
     */
    public static final int BYEBYE_REASON_USER_SELECTION = 1;

    /**
     * Maps service ID to provider. Entries are added by registerCarService, which rejects IDs
     * already present, walked by startCarServices, and emptied by destroyCarServices.
     */
    private final SparseArray<CarServiceProvider> mRegisteredServices = new SparseArray<>();

    // Proxies callbacks from the C++ layer to the rest of the application.
    private final AppMessageListener mAppMessageListener;
    private final AudioFocusListener mAudioFocusListener;
    private final ProjectedModeIconReceiver mProjectedModeIconReceiver;
    private final ByeByeHandler mByeByeHandler;
    private final PhoneInfoListener mPhoneInfoListener;

    /**
     * Shared with the I/O threads and used to post the poor-connectivity notification, so that
     * listener call runs on this handler's thread and not on the native caller's.
     */
    private final Handler handler;

    static {
        // The static initializer loads the native library before any instance exists, so every
        // native method below is bound before the constructor calls nativeInit.
        ReceiverLibJni.load();
    }

    /**
     * Handle of the native receiver. Java code here only reads it, and the annotation marks it as
     * accessed from native code; each service receives it in create(), and getNativeInstance
     * returns it.
     */
    @UsedByNative
    private long mNativeGalReceiver;

    /**
     * Owns the transport I/O threads. It is built in the constructor around a FrameParser bound to
     * this receiver, but nothing runs until start(); stop() delegates to it.
     */
    private final InputOutputThreads mGalio;

    // When we enter the STOPPED state, we may still have some control channel
    // messages that we want to send to the other side before triggering shutdown.
    private final AtomicBoolean mStopping = new AtomicBoolean();

    /**
     * Each provider is destroyed before the map is cleared, so a second call finds nothing and
     * does nothing.
     */
    private void destroyCarServices() {
        for (int i = 0; i < mRegisteredServices.size(); i++) {
            final int carService = mRegisteredServices.keyAt(i);
            mRegisteredServices.get(carService).destroy();
        }
        mRegisteredServices.clear();
    }

    /**
     * Hands every registered provider's native instance to the native controller and counts the
     * failures. The result is true only if at least one succeeded: 3 services with 2 failures
     * gives 2 < 3, true; all 3 failing gives false; an empty map gives 0 < 0, false.
     */
    private boolean startCarServices() {
        int serviceRegistrationFailures = 0;
        for (int i = 0; i < mRegisteredServices.size(); i++) {
            final int carService = mRegisteredServices.keyAt(i);
            final CarServiceProvider provider = mRegisteredServices.get(carService);
            if (!nativeRegister(provider.getNativeInstance())) {
                Log.e(TAG, "Service " + carService + " failed to register.");
                serviceRegistrationFailures++;
            }
        }

        return serviceRegistrationFailures < mRegisteredServices.size();
    }

    /**
     * Forwarded synchronously on the calling thread, unlike highLatencyCallback, which posts to
     * the handler.
     */
    @Override
    public void byeByeRequestCallback(int reason) {
        Log.i(TAG, "ByeByeRequest from phone, reason:" + reason);
        mByeByeHandler.onByeByeRequest(reason);
    }

    @Override
    public void byeByeResponseCallback() {
        Log.i(TAG, "ByeByeResponse from phone");
        mByeByeHandler.onByeByeResponse();
    }

    public void sendByeByeRequest(int reason) {
        nativeSendByeByeRequest(reason);
    }

    public void sendByeByeResponse() {
        nativeSendByeByeResponse();
    }

    /**
     * Only logs a warning; no request is forwarded and no reply is sent.
     */
    @Override
    public void carConnectedDevicesRequestCallback() {
        Log.w(TAG, "carConnectedDevicesRequestCallback: user switch is not support, ignored.");
    }

    @Deprecated
    public void sendCarConnectedDevices(final List<ConnectedDevice> connectedDevices,
                                        final boolean includeMultiDeviceDrawerVariant,
                                        final boolean isCurrentUser) {
        nativeSendCarConnectedDevices(connectedDevices, includeMultiDeviceDrawerVariant, isCurrentUser);
    }

    @Override
    public void userSwitchRequestCallback(ConnectedDevice device) {
        Log.w(TAG, "userSwitchRequestCallback: user switch is not support, ignored.");
    }

    public void sendUserSwitchResponse(int status, ConnectedDevice device) {
        nativeSendUserSwitchResponse(status, device);
    }

    /**
     * Services are destroyed before the native receiver they were created against is shut down.
     */
    @Override
    public void destroy() {
        destroyCarServices();
        nativeShutdown();
    }

    @Override
    public void navigationFocusCallback(int focusType) {
        Log.i(TAG, "navigation focus request from phone");
        mAppMessageListener.onNavigationFocusRequest(focusType);
    }

    public void sendNavigationFocusState(int focusState) {
        nativeSetNavFocus(focusState);
    }

    /**
     * Intentionally empty; the descriptor is neither used nor closed here.
     */
    @Override
    public void bugreportRequestCallback(long file_descriptor) {
    }

    @Override
    public void audioFocusRequestCallback(int requestType) {
        mAudioFocusListener.onAudioFocusRequest(requestType);
    }

    @Override
    public void batteryStatusNotificationCallback(int level, int minutes,
                                                  boolean charging_enabled) {
        mAppMessageListener.onBatteryStatusNotification(level, minutes, charging_enabled);
    }

    /**
     * The second argument passed to the icon receiver is the Bluetooth address. The PhoneInfo
     * carries only the instance ID, and only when it is non-null; a null instanceId yields a
     * PhoneInfo built from an empty builder, and the manufacturer is passed alongside, possibly
     * null.
     */
    @Override
    public void serviceDiscoveryRequestCallback(byte[] carId, byte[] projectedModeIcon,
                                                byte[] phoneId,
                                                String bluetoothAddress, String manufacturer,
                                                String instanceId) {
        mProjectedModeIconReceiver.setProjectedModeIcon(projectedModeIcon, bluetoothAddress);
        Common.PhoneInfo.Builder builder = Common.PhoneInfo.newBuilder();
        if (instanceId != null) {
            builder.setInstanceId(instanceId);
        }
        mPhoneInfoListener.onPhoneInfoAvailable(builder.build(), manufacturer);
    }

    /**
     * Convenience constructor that supplies a PhoneInfoListener that does nothing, so phone info
     * from service discovery is dropped.
     */
    public GalReceiver(final AppMessageListener appMessageListener,
                       final AudioFocusListener audioFocusListener,
                       final ProjectedModeIconReceiver projectedModeIconReceiver,
                       final ByeByeHandler byeByeHandler, final Handler handler,
                       final CarInfo carInfo, final String clientCertificate,
                       final String serverCertificate, final String certificateAuthority) {
        this(appMessageListener, audioFocusListener, projectedModeIconReceiver,
                (phoneInfo, manufacturer) -> { }, byeByeHandler, handler, carInfo, clientCertificate,
                serverCertificate, certificateAuthority);
    }

    /**
     * Order matters here. Listeners and the I/O thread wrapper are set first, then nativeInit
     * creates native state, and credentials must load before car info is sent.
     */
    public GalReceiver(final AppMessageListener appMessageListener,
                       final AudioFocusListener audioFocusListener,
                       final ProjectedModeIconReceiver projectedModeIconReceiver,
                       final PhoneInfoListener phoneInfoListener,
                       final ByeByeHandler byeByeHandler, final Handler handler,
                       final CarInfo carInfo, final String clientCertificate,
                       final String serverCertificate, final String certificateAuthority) {
        mAppMessageListener = appMessageListener;
        mAudioFocusListener = audioFocusListener;
        mProjectedModeIconReceiver = projectedModeIconReceiver;
        mPhoneInfoListener = phoneInfoListener;
        mByeByeHandler = byeByeHandler;
        this.handler = handler;

        // The parser holds a reference back to this receiver and calls its native methods and
        // mStopping from the I/O threads.
        mGalio = new InputOutputThreads(handler, new FrameParser(this));

        nativeInit();

        // If SSL setup fails, the native state created by nativeInit is shut down before throwing,
        // so a failed constructor does not leave it behind.
        if (!nativeSetCreds(clientCertificate, serverCertificate, certificateAuthority)) {
            nativeShutdown();
            throw new RuntimeException("SSL initialization failed");
        }

        nativeSetCarInfo(carInfo);
    }

    /**
     * Handles the frame parsing for GAL.
     */
    public static class FrameParser implements InputOutputThreads.FrameParser {
        /**
         * Set only when onTerminating receives a non-null runnable; while it stays null, an empty
         * outgoing queue never triggers shutdown from dequeueOutgoingFrame.
         */
        @Nullable private Runnable mOnQueueFlushed;
        private final GalReceiver galReceiver;

        public FrameParser(GalReceiver galReceiver) {
            this.galReceiver = galReceiver;
        }

        /**
         * Fills destinationBytes with the next encoded frame from native code and returns the
         * native result; 0 is treated as an empty queue. Once stopping has begun with a flush
         * callback, an empty poll prepares native shutdown and then runs that callback, so the
         * remaining control messages are sent first.
         */
        @Override
        public int dequeueOutgoingFrame(byte[] destinationBytes) {
            int res = galReceiver.nativeGetEncodedFrame(destinationBytes);
            if (res == 0 && galReceiver.mStopping.get() && mOnQueueFlushed != null) {
                galReceiver.nativePrepareShutdown();
                Log.i(TAG, "Controller queue is empty");
                mOnQueueFlushed.run();
            }
            return res;
        }

        /**
         * The stopping flag is set first, so registration and start are refused from then on and
         * dequeueOutgoingFrame starts checking for an empty queue. With a runnable, the controller
         * queue is flushed and shutdown waits until it drains; without one, native shutdown is
         * prepared at once.
         */
        @Override
        public void onTerminating(@Nullable Runnable onQueueFlushed) {
            galReceiver.mStopping.set(true);
            if (onQueueFlushed != null) {
                Log.i(TAG, "onTerminating, flushing controller queue");
                mOnQueueFlushed = onQueueFlushed;
                galReceiver.nativeFlushControllerChannelQueue();
            } else {
                Log.i(TAG, "onTerminating, prepare shutdown");
                galReceiver.nativePrepareShutdown();
            }
        }

        /**
         * Passes the bytes read and their count straight to native code.
         */
        @Override
        public void enqueueIncomingFrame(byte[] sourceBytes, int frameSize) {
            galReceiver.nativeQueueIncoming(sourceBytes, frameSize);
        }

        /**
         * Native code decides from the header bytes already in sourceBytes how many more bytes to
         * read; frameSize is not consulted.
         */
        @Override
        public int getFrameSizeToRead(byte[] sourceBytes, int frameSize) {
            return galReceiver.nativeGetAdditionalBytesToRead(sourceBytes);
        }

        /**
         * Reports the end of the I/O threads to the app listener; the reason may be null.
         */
        @Override
        public void onThreadsTerminated(@Nullable Transport.StopReason reason) {
            galReceiver.mAppMessageListener.onDisconnected(reason);
        }
    }

    /**
     * Registers a service under the given ID and creates it with this receiver's native instance.
     */
    public boolean registerCarService(int carService, CarServiceProvider service) {
        // Checks run in order: teardown, then a duplicate ID. The provider is stored before
        // create() runs, so one that fails create stays registered and is still passed to the
        // native controller in start and destroyed in destroy.
        if (mStopping.get()) {
            throw new RuntimeException("can't register services after teardown");
        }

        if (mRegisteredServices.get(carService) != null) {
            throw new IllegalArgumentException("this service ID is already taken");
        }
        mRegisteredServices.put(carService, service);

        if (!service.create(carService, mNativeGalReceiver)) {
            Log.e(TAG, "Service " + carService + " failed to init.");
            return false;
        }

        return true;
    }

    /**
     * Services are registered with the native controller first. The transport is then set as the
     * configuration listener, native processing starts, and only then do the I/O threads begin
     * moving frames.
     */
    public void start(Transport transport) {
        if (mStopping.get()) {
            throw new RuntimeException("can't be started after teardown");
        }

        startCarServices();

        nativeSetTransportConfigurationListener(transport);

        nativeStart();

        mGalio.start(transport);
    }

    /**
     * Delegates to the I/O threads; within this class, mStopping is set only in
     * FrameParser.onTerminating.
     */
    public void stop(final Transport.StopReason stopReason) {
        mGalio.stop(stopReason);
    }

    /**
     * The latency IDs are not passed on; the listener learns only that connectivity is poor, and
     * it runs on the handler's thread.
     */
    @Override
    public void highLatencyCallback(int[] highTransportLatencyIds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAppMessageListener.onPoorWirelessNetworkConnectivity();
            }
        });
    }

    /**
     * Intentionally empty; no recovery is reported to the listener.
     */
    @Override
    public void latencyBackToNormalCallback(int[] highTransportLatencyIds) {

    }

    /**
     * A ping timeout stops the transport with PING_TIMEOUT and skips onUnrecoverableError. Any
     * other status goes through protobuf forNumber, which yields null for numbers the enum does
     * not define.
     */
    @Override
    public void unrecoverableErrorCallback(int messageStatus) {
        Log.d(TAG, "Encountered unrecoverable error!");
        // If the phone is no longer pinging us, disconnect.
        if (messageStatus == Protos.MessageStatus.STATUS_PING_TIMEOUT.getNumber()) {
            stop(Transport.StopReason.PING_TIMEOUT);
        } else {
            mAppMessageListener.onUnrecoverableError(Protos.MessageStatus.forNumber(messageStatus));
        }
    }

    @Override
    public void voiceSessionNotificationCallback(int sessionStatus) {
        Log.i(TAG, "Voice session notification, status = " + sessionStatus);
        mAppMessageListener.onVoiceSessionNotification(sessionStatus);
    }

    @Override
    public long getNativeInstance() {
        return mNativeGalReceiver;
    }

    /**
     * Both arguments are forwarded unchanged to the native side.
     */
    public void setAudioFocus(int focusState, boolean isUnsolicited) {
        nativeSetAudioFocus(focusState, isUnsolicited);
    }

    /**
     * Forwarded unchanged to native code.
     */
    public void setCallAvailability(boolean isAvailable) {
        nativeSetCallAvailability(isAvailable);
    }

    /**
     * The top-level application should implement this interface in order to handle messages
     * received on the Application Message Channel.
     */
    public interface AppMessageListener {
        /**
         * Invoked from FrameParser.onThreadsTerminated once the I/O threads end; the reason may be
         * null.
         */
        void onDisconnected(@Nullable Transport.StopReason reason);

        void onNavigationFocusRequest(int focusType);

        void onBatteryStatusNotification(int level, int minutes, boolean charging_enabled);

        void onUnrecoverableError(Protos.MessageStatus status);

        void onVoiceSessionNotification(int sessionStatus);

        /**
         * Called on the Handler thread, posted from highLatencyCallback.
         */
        void onPoorWirelessNetworkConnectivity();
    }

    /**
     * The top-level application should implement this interface in order to handle audio focus
     * requests from phone.
     */
    public interface AudioFocusListener {
        void onAudioFocusRequest(int requestType);
    }

    /**
     * The top-level application should implement this interface in order to handle Projected
     * Mode icon changes from phone.
     */
    public interface ProjectedModeIconReceiver {
        /**
         * serviceDiscoveryRequestCallback passes the phone's Bluetooth address as the second
         * argument.
         */
        void setProjectedModeIcon(byte[] icon, String mimeType);
    }

    /**
     * The top-level application should implement this interface in order to handle ByeByeRequest
     * and ByeByeResponse from the phone.
     */
    public interface ByeByeHandler {
        /**
         * The phone's Android Auto service is about to be stopped because of @p reason.
         * So implementers of this interface should do things to support a clean shutdown.
         */
        void onByeByeRequest(int reason);

        /**
         * AA service on the phone had confirmed that it was about to stop.
         * So unless there is any error, expect to be disconnected shortly.
         */
        void onByeByeResponse();
    }

    /**
     * Keep C++ in sync with this class.
     */
    public static class CarInfo {
        /**
         * Every field is annotated as accessed from native code, so renaming, retyping or removing
         * one breaks that access even though no Java code here reads it.
         */
        @UsedByNative public String manufacturer;
        @UsedByNative public String model;
        @UsedByNative public String modelYear;
        @UsedByNative public String vehicleId;
        @UsedByNative public String headUnitMake;
        @UsedByNative public String headUnitModel;
        @UsedByNative public String headUnitSoftwareBuild;
        @UsedByNative public String headUnitSoftwareVersion;
        @UsedByNative public int driverPosition;  // Use one of the DRIVER_SIDE_* values above.
        @UsedByNative public boolean canPlayNativeMediaDuringVr;
        /**
         * Stored and handed to native code unchanged; its valid values are not defined here.
         */
        @UsedByNative public int sessionConfiguration;
        @UsedByNative public String displayName;

        public CarInfo(final String manufacturer, final String model, final String modelYear,
                       final String vehicleId, final int driverPosition,
                       final String headUnitMake, final String headUnitModel,
                       final String headUnitSoftwareBuild,
                       final String headUnitSoftwareVersion, final boolean canPlayNativeMediaDuringVr,
                       final int sessionConfiguration, final String displayName) {
            this.manufacturer = manufacturer;
            this.model = model;
            this.modelYear = modelYear;
            this.vehicleId = vehicleId;
            this.driverPosition = driverPosition;
            this.headUnitMake = headUnitMake;
            this.headUnitModel = headUnitModel;
            this.headUnitSoftwareBuild = headUnitSoftwareBuild;
            this.headUnitSoftwareVersion = headUnitSoftwareVersion;
            this.canPlayNativeMediaDuringVr = canPlayNativeMediaDuringVr;
            this.sessionConfiguration = sessionConfiguration;
            this.displayName = displayName;
        }
    }

    /**
     * Must run before every other native method; the constructor calls it first.
     */
    private native void nativeInit();

    /**
     * Returns false if the credentials cannot be loaded, which makes the constructor shut down and
     * throw.
     */
    private native boolean nativeSetCreds(String js_clientEncodedCertificate,
                                          String js_serverEncodedCertificate,
                                          String js_certificateAuthority);

    private native void nativeSetCarInfo(CarInfo info);

    private native void nativeStart();

    private native void nativeShutdown();

    private native void nativeSetHeadUnitInfo(String headUnitMake, String headUnitModel,
                                              String headUnitSoftwareBuild,
                                              String headUnitSoftwareVersion);

    private native void nativeSetIdentityInfo(String androidDeviceManufacturer,
                                              String androidDeviceModel,
                                              String osBuild,
                                              String osVersion);

    // Registers a car service provider with the controller channel.
    private native boolean nativeRegister(long serviceProviderNativeInstance);

    /**
     * The Transport given to start is passed here, so it must implement
     * ConnectionConfigurationCallbacks.
     */
    private native boolean nativeSetTransportConfigurationListener(ConnectionConfigurationCallbacks callbacks);

    private native void nativeSetNavFocus(int focusType);

    private native void nativeSendByeByeRequest(int reason);

    private native void nativeSendByeByeResponse();

    private native void nativeSendCarConnectedDevices(final List<ConnectedDevice> connectedDevices,
                                                      final boolean includeMultiDeviceDrawerVariant,
                                                      final boolean isCurrentUser);

    private native void nativeSendUserSwitchResponse(int status, ConnectedDevice device);

    private native void nativeSetAudioFocus(int focusState, boolean isUnsolicited);

    private native void nativeSetCallAvailability(boolean isAvailable);

    /**
     * Receives the buffer holding the header and the payload read so far, plus the number of bytes
     * read.
     */
    private native int nativeQueueIncoming(byte[] messageHeaderAndIncomingBuffer, int bytesRead);

    /**
     * Reads a frame header and returns how many more bytes the I/O thread should read for that
     * frame.
     */
    private native int nativeGetAdditionalBytesToRead(byte[] messageHeader);

    /**
     * Writes the next outgoing frame into out; a return of 0 is treated by dequeueOutgoingFrame as
     * an empty queue.
     */
    private native int nativeGetEncodedFrame(byte[] out);

    /**
     * Called from FrameParser either at once on termination or after the flushed queue runs empty.
     */
    private native void nativePrepareShutdown();

    /**
     * Asks native code to push out pending controller-channel messages; FrameParser then waits for
     * an empty dequeue before shutting down.
     */
    private native void nativeFlushControllerChannelQueue();

    public interface UserSwitchListener {
        /**
         * Handle |CarConnectedDevicesRequest| from user switch feature, for phone to switch user.
         */
        void onCarConnectedDevicesRequest();

        /**
         * Handle |UserSwitchNotiication| from user switch feature, for head unit to switch user.
         */
        void onUserSwitchRequest(ConnectedDevice device);
    }

    /**
     * Its constructor is annotated for native use, so native code builds these and passes them to
     * userSwitchRequestCallback; the final fields make each instance fixed once built.
     */
    @UsedByNative
    public static class ConnectedDevice {
        @UsedByNative public final String deviceName;
        @UsedByNative public final int deviceId;

        @UsedByNative
        public ConnectedDevice(final String deviceName, final int deviceId) {
            this.deviceName = deviceName;
            this.deviceId = deviceId;
        }
    }

    /**
     * Used to share information about the phone and user.  This information can be used by a head
     * unit to personalize the experience.
     */
    public interface PhoneInfoListener {
        /**
         * Called when the phone and user information is available.
         *
         * @param phoneInfo the phone and user information
         * @param manufacturer the phone's manufacturer
         */
        void onPhoneInfoAvailable(Common.PhoneInfo phoneInfo, @Nullable String manufacturer);
    }
}
