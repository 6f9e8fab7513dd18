/*
 * Builds a debug and test panel for a projection sink from views under a supplied root view, and
 * wires each control to a collaborator. Toggles, clicks and touches go to the GAL integration
 * (video focus, input events, bye-bye, vendor extension, Bluetooth), the audio and navigation
 * focus managers, the debug context and the sensor manager. Touch listeners turn press and release
 * into key events, or into rotary relative events, on the main display input source. A nested
 * Handler, exposed through getTestUiUpdateHandler, applies status messages to views in the debug
 * layout; it also runs the delayed Runnable that moves keyboard lockout from override back to
 * auto. Keyboard lockout mode lives in the debug context, and the three lockout toggles are
 * refreshed from it after every change.
 */
package com.google.android.projection.sink.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.VideoSink;
import com.google.android.projection.sink.GalIntegration;
import com.google.android.projection.sink.R;
import com.google.android.projection.sink.audio.AudioFocusManager;
import com.google.android.projection.sink.audio.NativeGuidancePlayer;
import com.google.android.projection.sink.audio.NativeMusicPlayer;
import com.google.android.projection.sink.debug.DebugContext;
import com.google.android.projection.sink.debug.SimulatedLocationProvider;
import com.google.android.projection.sink.navigation.NavigationFocusManager;
import com.google.android.projection.sink.sensors.SensorManager;
import com.google.android.projection.sink.settings.Settings;

public class TestTools {

    private static final String TAG = "AHU.MAIN_ACTIVITY";

    private final Context mContext;

    /**
     * Collaborators passed in by the caller; only mSettings is built here, from the context.
     */
    private final DebugContext mDebugContext;
    private final GalIntegration mGal;
    private final Settings mSettings;
    private final AudioFocusManager mAudioFocusManager;
    private final NavigationFocusManager mNavigationFocusManager;
    private final SensorManager mSensorDispatcher;

    private final View mRootView;
    /**
     * Set only by initializeSimulatorSpeedControls, so both stay null when GPS simulation is
     * disabled in settings; updateSpeedControls checks for that.
     */
    private View mSimulatedLocationControls;
    private TextView mCurrentSpeedView;

    /**
     * Shown or hidden, together with its text, by setNativeContentEnabled.
     */
    private final LinearLayout mNativeLayout;
    private final TextView mNativeBackgroundText;

    /**
     * Created once in the constructor; the click listeners still check them for null before
     * calling play or stop.
     */
    private final NativeMusicPlayer mNativeMusicPlayer;
    private final NativeGuidancePlayer mNativeGuidancePlayer;

    /**
     * Holds the debug controls; it starts INVISIBLE, and the handler looks up its status views
     * inside it.
     */
    private final LinearLayout mDebugLayout;

    /**
     * Kept as a field because setNativeContentEnabled changes its checked state after
     * construction.
     */
    private final ToggleButton mVfToggle;
    private final Button mNativeMusicPlay;
    private final Button mNativeMusicStop;
    private final ToggleButton mNavFocusToggle;

    /**
     * Delay in milliseconds passed to postDelayed: 300000 ms is five minutes before override mode
     * reverts to auto.
     */
    private static final int KEYBOARD_LOCKOUT_DISABLE_TIMEOUT = 300000;
    /**
     * Each id gets the same click listener in the constructor, and updateKeyboardLockoutUi checks
     * exactly one of these toggles to match the current mode.
     */
    static final int[] KEYBOARD_LOCKOUT_BUTTON_IDS = new int[]{
            R.id.keyboard_lockout_auto,
            R.id.keyboard_lockout_force,
            R.id.keyboard_lockout_override};
    /**
     * Handler for processing UI updates in the native panel.
     */
    private final NativePanelUpdateHandler mNativePanelUpdateHandler = new
            NativePanelUpdateHandler();

    /**
     * Runs the same path as a click on the auto button, so the revert also refreshes the toggles
     * and reports to the sensor manager.
     */
    private final Runnable mKeyboardLockoutRevert = new Runnable() {
        @Override
        public void run() {
            onKeyboardLockoutButtonClick(mRootView.findViewById(R.id.keyboard_lockout_auto));
        }
    };

    /**
     * Looks up every control under rootView and attaches its listener. Field initializers,
     * including the handler and mDpadTouchListener that appear later in the class, run before this
     * body, so both are non-null here. The handler binds to the looper of the thread that builds
     * this object.
     */
    public TestTools(Context context, DebugContext debugContext, GalIntegration gal,
            AudioFocusManager audioFocusManager,
            NavigationFocusManager navigationFocusManager, SensorManager sensorDispatcher,
            View rootView) {
        mContext = context;
        mDebugContext = debugContext;
        mGal = gal;
        mSettings = new Settings(context);
        mAudioFocusManager = audioFocusManager;
        mNavigationFocusManager = navigationFocusManager;
        mSensorDispatcher = sensorDispatcher;
        mRootView = rootView;
        mNativeLayout = (LinearLayout) rootView.findViewById(R.id.native_layout);
        mNativeBackgroundText = (TextView) rootView.findViewById(R.id.native_text);
        // Each player gets a bundled raw audio resource and the audio focus manager, so its play
        // and stop calls go through focus handling.
        mNativeMusicPlayer = NativeMusicPlayer.createMusicPlayer(context, audioFocusManager,
                R.raw.john_harrison_with_the_wichita_state_university_chamber_players_05_summer_mvt_2_adagio);
        mNativeGuidancePlayer = NativeGuidancePlayer.createGuidancePlayer(context,
                audioFocusManager, R.raw.alarm_classic);

        mDebugLayout = (LinearLayout) rootView.findViewById(R.id.tools);
        // INVISIBLE rather than GONE keeps the layout's space while it is hidden;
        // toggleDebugToolbarVisibility flips it later.
        mDebugLayout.setVisibility(View.INVISIBLE);

        mVfToggle = (ToggleButton) rootView.findViewById(R.id.video_focus);
        // The checked state is set before the listener is attached, so construction sends no
        // initial video focus request.
        mVfToggle.setChecked(true);
        mVfToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked selects projected video focus and unchecked selects native.
                // setNativeContentEnabled changes this toggle, so it also reaches this call.
                mGal.mainDisplayVideoSink.setVideoFocus(isChecked ?
                        VideoSink.VIDEO_FOCUS_PROJECTED : VideoSink.VIDEO_FOCUS_NATIVE, -1, true);
            }
        });

        ToggleButton af = (ToggleButton) rootView.findViewById(R.id.audio_focus);
        af.setChecked(true);
        af.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no audio focus manager the toggle still changes state visually but has no
                // effect.
                if (mAudioFocusManager != null) {
                    if (isChecked) {
                        mAudioFocusManager.enablePhoneFocus();
                    } else {
                        mAudioFocusManager.disablePhoneFocus();
                    }
                }
            }
        });

        // Native transient audio test buttons
        Button nativeTransientAudio = (Button) rootView.findViewById(R.id.native_transient_audio);
        nativeTransientAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNativeGuidancePlayer != null) {
                    mNativeGuidancePlayer.play();
                }
            }
        });

        /**
         * Native media play & stop buttons
         */
        mNativeMusicPlay = (Button) rootView.findViewById(R.id.native_music_play);
        mNativeMusicPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNativeMusicPlayer != null) {
                    Log.i(TAG, "play native music");
                    mNativeMusicPlayer.play();
                }
            }
        });

        mNativeMusicStop = (Button) rootView.findViewById(R.id.native_music_stop);
        mNativeMusicStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNativeMusicPlayer != null) {
                    Log.i(TAG, "stop native music");
                    mNativeMusicPlayer.stop();
                }
            }
        });

        // Navigation focus lockout
        mNavFocusToggle = (ToggleButton) rootView.findViewById(R.id.nav_focus);
        // Starts unchecked, and the listener is attached afterwards, so construction does not call
        // enforceNavigationFocus.
        mNavFocusToggle.setChecked(false);
        mNavFocusToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Inverted: a checked toggle turns navigation focus enforcement off.
                mNavigationFocusManager.enforceNavigationFocus(!isChecked);
            }
        });

        // Only the container is hidden when the rotary controller is disabled; the listeners below
        // are still attached to its buttons.
        if (!mSettings.isRotaryControllerEnabled()) {
            rootView.findViewById(R.id.sim_dpad).setVisibility(View.GONE);
        }
        Button dpadUp = (Button) rootView.findViewById(R.id.dpad_up);
        // One shared listener serves all nine d-pad and rotary buttons and tells them apart by
        // view id.
        dpadUp.setOnTouchListener(mDpadTouchListener);
        Button dpadDown = (Button) rootView.findViewById(R.id.dpad_down);
        dpadDown.setOnTouchListener(mDpadTouchListener);
        Button dpadLeft = (Button) rootView.findViewById(R.id.dpad_left);
        dpadLeft.setOnTouchListener(mDpadTouchListener);
        Button dpadRight = (Button) rootView.findViewById(R.id.dpad_right);
        dpadRight.setOnTouchListener(mDpadTouchListener);
        Button dpadCenter = (Button) rootView.findViewById(R.id.dpad_center);
        dpadCenter.setOnTouchListener(mDpadTouchListener);
        Button rotaryCw = (Button) rootView.findViewById(R.id.rotary_cw);
        rotaryCw.setOnTouchListener(mDpadTouchListener);
        Button rotaryCcw = (Button) rootView.findViewById(R.id.rotary_ccw);
        rotaryCcw.setOnTouchListener(mDpadTouchListener);
        Button rotaryCwFling = (Button) rootView.findViewById(R.id.rotary_cw_fling);
        rotaryCwFling.setOnTouchListener(mDpadTouchListener);
        Button rotaryCcwFling = (Button) rootView.findViewById(R.id.rotary_ccw_fling);
        rotaryCcwFling.setOnTouchListener(mDpadTouchListener);


        final View touchPad = rootView.findViewById(R.id.touchpad);
        touchPad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGal != null) {
                    // Every touchpad motion, including moves, is forwarded unchanged to the main
                    // display input source.
                    mGal.mainDisplayInputSource.sendTouchPadEvent(event);
                }
                // Returns true even when mGal is null, so the touchpad consumes all its events.
                return true;
            }
        });

        Button call = (Button) rootView.findViewById(R.id.call);
        // Each of these buttons sends one fixed key code on press and on release through
        // ButtonTouchListener.
        call.setOnTouchListener(new ButtonTouchListener(KeyEvent.KEYCODE_CALL));
        Button endCall = (Button) rootView.findViewById(R.id.end_call);
        endCall.setOnTouchListener(new ButtonTouchListener(KeyEvent.KEYCODE_ENDCALL));

        Button mediaPrev = (Button) rootView.findViewById(R.id.media_prev);
        mediaPrev.setOnTouchListener(new ButtonTouchListener(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        Button mediaNext = (Button) rootView.findViewById(R.id.media_next);
        mediaNext.setOnTouchListener(new ButtonTouchListener(KeyEvent.KEYCODE_MEDIA_NEXT));
        Button mediaPlay = (Button) rootView.findViewById(R.id.media_play);
        mediaPlay.setOnTouchListener(new ButtonTouchListener(KeyEvent.KEYCODE_MEDIA_PLAY));
        Button mediaPause = (Button) rootView.findViewById(R.id.media_pause);
        mediaPause.setOnTouchListener(new ButtonTouchListener(KeyEvent.KEYCODE_MEDIA_PAUSE));
        Button mediaPlayPause = (Button) rootView.findViewById(R.id.media_play_pause);
        mediaPlayPause.setOnTouchListener(new ButtonTouchListener(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));

        Button assist = (Button) rootView.findViewById(R.id.bvra_button);
        assist.setOnTouchListener(new ButtonTouchListener(KeyEvent.KEYCODE_SEARCH));
        Button media = (Button) rootView.findViewById(R.id.media_button);
        media.setOnTouchListener(new ButtonTouchListener(KeyEvent.KEYCODE_MUSIC));
        Button tel = (Button) rootView.findViewById(R.id.tel_button);
        // These two buttons use protocol KeyCode numbers instead of Android KeyEvent constants.
        tel.setOnTouchListener(new ButtonTouchListener(Protos.KeyCode.KEYCODE_TEL.getNumber()));
        Button nav = (Button) rootView.findViewById(R.id.nav_button);
        nav.setOnTouchListener(
                new ButtonTouchListener(Protos.KeyCode.KEYCODE_NAVIGATION.getNumber()));
        Button back = (Button) rootView.findViewById(R.id.back_button);
        back.setOnTouchListener(new ButtonTouchListener(KeyEvent.KEYCODE_BACK));

        rootView.findViewById(R.id.byebye_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGal.galReceiver.sendByeByeRequest(1);
            }
        });

        rootView.findViewById(R.id.disconnect_gvve_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The vendor extension can be absent, in which case the button does
                        // nothing.
                        if (mGal.galVerificationVendorExtension != null) {
                            mGal.galVerificationVendorExtension.closeChannel();
                        }
                    }
                });

        // Keyboard pairing lockout controls
        for (int id : KEYBOARD_LOCKOUT_BUTTON_IDS) {
            // The cast assumes every id in KEYBOARD_LOCKOUT_BUTTON_IDS is a ToggleButton in the
            // root view.
            ToggleButton button = (ToggleButton) mRootView.findViewById(id);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKeyboardLockoutButtonClick(v);
                }
            });
        }

        // Bluetooth emulation
        final Button btPairingResponse = (Button) rootView.findViewById(
                R.id.bluetooth_pairing_response_button);
        // Both Bluetooth emulation buttons start disabled.
        btPairingResponse.setEnabled(false);
        btPairingResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The already-paired toggle is read at click time, so its current state decides
                // the argument to onReadyForPairing.
                ToggleButton alreadyPaired = (ToggleButton) mDebugLayout.findViewById(
                        R.id.bluetooth_already_paired_toggle);
                mGal.bluetooth.onReadyForPairing(alreadyPaired.isChecked());
            }
        });
        final Button btAuthData = (Button) rootView.findViewById(R.id.bluetooth_auth_data_button);
        btAuthData.setEnabled(false);
        btAuthData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText authData = (EditText) mDebugLayout.findViewById(
                        R.id.bluetooth_auth_data_text);
                // The auth data text is taken from the field when the button is clicked.
                mGal.bluetooth.sendAuthData(authData.getText().toString(), 2);
            }
        });

        // GPS simulation
        if (mSettings.isGpsSimulationEnabled()) {
            // The speed controls are only wired when GPS simulation is enabled; otherwise the
            // speed fields stay null.
            initializeSimulatorSpeedControls();
        }

        mNavigationFocusManager.registerListener(new NavigationFocusManager.NavigationFocusListener() {
            @Override
            public void onNavigationFocusChanged(boolean hasNavigationFocus) {
                // A focus change sets the toggle to the opposite state. When that changes its
                // state, the toggle's own listener runs and calls enforceNavigationFocus with
                // hasNavigationFocus.
                mNavFocusToggle.setChecked(!hasNavigationFocus);
            }
        });

        // Night mode override
        final int[] nightModeButtons = {
                R.id.night_mode_auto,
                R.id.night_mode_day,
                R.id.night_mode_night};
        // The three night mode toggles act like a radio group: each click checks the clicked one
        // and unchecks the other two.
        for (int id : nightModeButtons) {
            ToggleButton button = (ToggleButton) mRootView.findViewById(id);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int id : nightModeButtons) {
                        ToggleButton button = (ToggleButton) mRootView.findViewById(id);
                        // The toggles are updated before the vendor extension check, so the UI
                        // changes even when the extension is absent.
                        button.setChecked(id == v.getId());
                    }
                    if (mGal.galVerificationVendorExtension == null) {
                        return;
                    }
                    if (v.getId() == R.id.night_mode_auto) {
                        // Auto passes null to clear the override; day passes false and night
                        // passes true.
                        mGal.galVerificationVendorExtension.overrideNightMode(null);
                    } else if (v.getId() == R.id.night_mode_day) {
                        mGal.galVerificationVendorExtension.overrideNightMode(false);
                    } else if (v.getId() == R.id.night_mode_night) {
                        mGal.galVerificationVendorExtension.overrideNightMode(true);
                    }
                }
            });
        }
    }

    /**
     * Wires the faster, slower and reset buttons to the debug context's simulated location
     * provider and shows the speed readout. The readout is updated from the provider's UI
     * listener, not from the clicks.
     */
    private void initializeSimulatorSpeedControls() {
        mSimulatedLocationControls = mDebugLayout.findViewById(R.id.simulated_location_controls);
        // A clickable view consumes touches that land on the panel itself, so they do not reach
        // views behind it.
        mSimulatedLocationControls.setClickable(true);

        mCurrentSpeedView = (TextView) mSimulatedLocationControls.findViewById(
                R.id.simulated_location_current_speed);
        // Starts the readout at zero, which shows the stopped string, until the provider reports a
        // speed.
        updateSpeedControls(0);

        View fasterButton = mSimulatedLocationControls.findViewById(R.id.simulated_location_faster);
        fasterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDebugContext.getSimulatedLocationProvider().increaseSimulationSpeed();
            }
        });

        View slowerButton = mSimulatedLocationControls.findViewById(R.id.simulated_location_slower);
        slowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDebugContext.getSimulatedLocationProvider().decreaseSimulationSpeed();
            }
        });

        View resetButton = mSimulatedLocationControls.findViewById(R.id.simulated_location_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDebugContext.getSimulatedLocationProvider().resetSimulation();
            }
        });

        mSimulatedLocationControls.setVisibility(View.VISIBLE);

        // Each speed change the provider reports is written to the readout through
        // updateSpeedControls.
        mDebugContext.getSimulatedLocationProvider().registerUiListener(
                new SimulatedLocationProvider.UiListener() {
                    @Override
                    public void onSpeedChanged(int newSpeed) {
                        updateSpeedControls(newSpeed);
                    }
                });
    }

    /**
     * Sets the keyboard lockout mode from the clicked toggle's id (auto 0, force 1, override 2),
     * refreshes the three toggles and reports to the sensor manager.
     */
    private void onKeyboardLockoutButtonClick(View v) {
        // Cancels any pending revert first, so leaving override stops it from firing later, and
        // clicking override again restarts the full five-minute delay.
        mNativePanelUpdateHandler.removeCallbacks(mKeyboardLockoutRevert);

        if (v.getId() == R.id.keyboard_lockout_auto) {
            mDebugContext.setKeyboardLockoutMode(0);
        } else if (v.getId() == R.id.keyboard_lockout_force) {
            mDebugContext.setKeyboardLockoutMode(1);
        } else if (v.getId() == R.id.keyboard_lockout_override) {
            mDebugContext.setKeyboardLockoutMode(2);
            // Only override is time-limited: after the delay the Runnable clicks auto, which sets
            // mode 0.
            mNativePanelUpdateHandler.postDelayed(mKeyboardLockoutRevert,
                    KEYBOARD_LOCKOUT_DISABLE_TIMEOUT);
        }

        // A ToggleButton flips its own checked state on click, so the UI is rebuilt from the debug
        // context to keep exactly one toggle checked.
        updateKeyboardLockoutUi();
        mSensorDispatcher.reportAvailable(13);
    }

    /**
     * Checks the toggle whose mode equals getKeyboardLockoutMode and unchecks the others; if the
     * mode is none of 0, 1 or 2, all three end up unchecked.
     */
    private void updateKeyboardLockoutUi() {
        ToggleButton auto = (ToggleButton) mRootView.findViewById(R.id.keyboard_lockout_auto);
        auto.setChecked(mDebugContext.getKeyboardLockoutMode() == 0);
        ToggleButton forceLockedOn = (ToggleButton) mRootView.findViewById(R.id
                .keyboard_lockout_force);
        forceLockedOn.setChecked(mDebugContext.getKeyboardLockoutMode() == 1);
        ToggleButton override = (ToggleButton) mRootView.findViewById(R.id
                .keyboard_lockout_override);
        override.setChecked(mDebugContext.getKeyboardLockoutMode() == 2);
    }

    /**
     * Zero shows the stopped string; any other value is formatted into the speed format string.
     * For example, 60 is passed as the format argument.
     */
    private void updateSpeedControls(int newSpeedKph) {
        // Null until initializeSimulatorSpeedControls has run.
        if (mCurrentSpeedView != null) {
            String newSpeedString = newSpeedKph == 0 ?
                    mContext.getString(R.string.simulated_location_stopped) :
                    String.format(mContext.getString(R.string.simulated_location_format),
                            newSpeedKph);
            mCurrentSpeedView.setText(newSpeedString);
        }
    }

    /**
     * UI Handler for updates from other threads.
     */
    public class NativePanelUpdateHandler extends Handler {

        /**
         * Written by setApplicationIcon just before it queues message 1, and read when that
         * message is handled on the handler's thread.
         */
        private Drawable mIcon;
        private String mLabel;

        /**
         * The no-argument Handler constructor binds to the current thread's looper, which is the
         * thread that builds TestTools.
         */
        private NativePanelUpdateHandler() {}

        @Override
        public void handleMessage(Message message) {
            // Message codes 1 to 5 select which part of the debug layout to update; any other code
            // is ignored.
            switch (message.what) {
                case 1:
                    ToggleButton vf = (ToggleButton) mDebugLayout.findViewById(R.id.video_focus);
                    vf.setButtonDrawable(mIcon);
                    // The label is appended to the current on and off texts, so repeated calls add
                    // to them: "On" with label "X" becomes "On (X)", and a second call makes it
                    // "On (X) (X)".
                    vf.setTextOn(vf.getTextOn() + " (" + mLabel + ")");
                    vf.setTextOff(vf.getTextOff() + " (" + mLabel + ")");
                    if (vf.isChecked()) {
                        // The shown text is set explicitly from whichever of the two texts matches
                        // the current state.
                        vf.setText(vf.getTextOn());
                    } else {
                        vf.setText(vf.getTextOff());
                    }
                    break;
                case 2:
                    // Navigation updates: each field is optional, and a missing string or bitmap
                    // leaves that view as it was.
                    String description = message.getData().getString("Navigation String");
                    byte[] bitmapArray = message.getData().getByteArray("Navigation Bitmap");

                    if (description != null) {
                        TextView navView = (TextView) mDebugLayout
                                .findViewById(R.id.navigation_text);
                        navView.setText(description);
                    }

                    if (bitmapArray != null) {
                        // The bytes are decoded with BitmapFactory; if they can't be decoded the
                        // result is null and the image view shows nothing.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                                bitmapArray.length);
                        ImageView imageView = (ImageView) mDebugLayout
                                .findViewById(R.id.navigation_image);
                        imageView.setImageBitmap(bitmap);
                    }
                    break;
                // Media status: the text and the album art are each applied only when present in
                // the message's data bundle.
                case 3:
                    description = message.getData().getString("Media Status String");
                    if (description != null) {
                        TextView statusText = (TextView) mDebugLayout.findViewById(
                                R.id.media_status_text);
                        statusText.setText(description);
                    }

                    bitmapArray = message.getData().getByteArray("Media Album Art");
                    if (bitmapArray != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                                bitmapArray.length);
                        ImageView artView = (ImageView) mDebugLayout.findViewById(
                                R.id.media_album_art);
                        artView.setImageBitmap(bitmap);
                    }
                    break;
                // Media browser: four independent strings, each written to its own text view only
                // when present.
                case 4:
                    description = message.getData().getString("Media Browser Root String");
                    if (description != null) {
                        TextView rootText = (TextView) mDebugLayout.findViewById(
                                R.id.media_browser_root_text);
                        rootText.setText(description);
                    }
                    description = message.getData().getString("Media Browser Source String");
                    if (description != null) {
                        TextView sourceText = (TextView) mDebugLayout.findViewById(
                                R.id.media_browser_source_text);
                        sourceText.setText(description);
                    }
                    description = message.getData().getString("Media Browser List String");
                    if (description != null) {
                        TextView listText = (TextView) mDebugLayout.findViewById(
                                R.id.media_browser_list_text);
                        listText.setText(description);
                    }
                    description = message.getData().getString("Media Browser Song String");
                    if (description != null) {
                        TextView songText = (TextView) mDebugLayout.findViewById(
                                R.id.media_browser_song_text);
                        songText.setText(description);
                    }
                    break;
                // Phone status: the text is kept when absent, but the photo view is shown only
                // when photo bytes arrive and is hidden otherwise.
                case 5:
                    description = message.getData().getString("Phone Status String");
                    if (description != null) {
                        TextView statusText = (TextView) mDebugLayout.findViewById(
                                R.id.phone_status_text);
                        statusText.setText(description);
                    }

                    bitmapArray = message.getData().getByteArray("Phone Status Photo");
                    ImageView photo = (ImageView) mDebugLayout.findViewById(R.id.phone_status_photo);
                    if (bitmapArray != null) {
                        Bitmap contactBitmap = BitmapFactory.decodeByteArray(
                                bitmapArray, 0, bitmapArray.length);
                        photo.setVisibility(View.VISIBLE);
                        photo.setImageBitmap(contactBitmap);
                    } else {
                        photo.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

        }

        /**
         * Stores the icon and label, then queues message 1, so the video focus toggle is updated
         * on the handler's thread rather than the caller's.
         */
        public void setApplicationIcon(Drawable icon, String label) {
            mIcon = icon;
            mLabel = label;
            sendEmptyMessage(1);
        }
    }

    /**
     * Only press and release are handled. D-pad buttons send key events with the same action;
     * rotary buttons send a relative step on press only. Clockwise gives +1, counter-clockwise -1,
     * and the fling buttons give +5 and -5.
     */
    private final View.OnTouchListener mDpadTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getActionMasked();
            // Returning false for moves and other actions lets the button handle them itself.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
                return false;
            }

            int keyCode = 0;
            int relValue = 0;
            boolean isKey = true;
            boolean handled = true;
            if (v.getId() == R.id.dpad_up) {
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
            } else if (v.getId() == R.id.dpad_down) {
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
            } else if (v.getId() == R.id.dpad_left) {
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            } else if (v.getId() == R.id.dpad_right) {
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
            } else if (v.getId() == R.id.dpad_center) {
                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
            } else if (v.getId() == R.id.rotary_cw) {
                // Rotary buttons share one protocol key code and differ only in the signed
                // relative value.
                relValue = 1;
                isKey = false;
                keyCode = Protos.KeyCode.KEYCODE_ROTARY_CONTROLLER.getNumber();
            } else if (v.getId() == R.id.rotary_ccw) {
                relValue = -1;
                isKey = false;
                keyCode = Protos.KeyCode.KEYCODE_ROTARY_CONTROLLER.getNumber();
            } else if (v.getId() == R.id.rotary_cw_fling) {
                relValue = 5;
                isKey = false;
                keyCode = Protos.KeyCode.KEYCODE_ROTARY_CONTROLLER.getNumber();
            } else if (v.getId() == R.id.rotary_ccw_fling) {
                relValue = -5;
                isKey = false;
                keyCode = Protos.KeyCode.KEYCODE_ROTARY_CONTROLLER.getNumber();
            } else {
                handled = false;
            }

            // Nothing is sent when mGal is null, but the event is still reported as handled for a
            // known button.
            if (handled && mGal != null) {
                if (isKey) {
                    KeyEvent keyEvent = new KeyEvent(action, keyCode);
                    mGal.mainDisplayInputSource.sendKeyEvent(keyEvent);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    mGal.mainDisplayInputSource.sendRelativeEvent(keyCode, relValue);
                }
            }
            // Views this listener doesn't recognise return false, so their events go to the view's
            // default handling.
            return handled;
        }
    };

    /**
     * Puts keyboard lockout into override mode and cancels any pending revert. Unlike the override
     * button, it schedules no revert and does not call reportAvailable on the sensor manager.
     */
    public void forceKeyboardLockoutOverride() {
        mNativePanelUpdateHandler.removeCallbacks(mKeyboardLockoutRevert);
        mDebugContext.setKeyboardLockoutMode(2);
        updateKeyboardLockoutUi();
    }

    /**
     * Forwards press and release of a button as a KeyEvent with the same action and a fixed code,
     * either an Android key code or a protocol KeyCode number.
     */
    public class ButtonTouchListener implements View.OnTouchListener {

        private final int mKeyCode;

        public ButtonTouchListener(int keyCode) {
            mKeyCode = keyCode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Moves, cancels and other actions return false so the button's own handling still
            // runs.
            int action = event.getActionMasked();
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
                return false; // pass through to other listeners
            }
            KeyEvent keyEvent = new KeyEvent(action, mKeyCode);
            mGal.mainDisplayInputSource.sendKeyEvent(keyEvent);
            return true;
        }
    }

    public void setNativeContentEnabled(boolean enabled, String backgroundText) {
        // Native content on unchecks the video focus toggle, and if that changes its state the
        // listener switches video focus to native; off switches it back to projected.
        mVfToggle.setChecked(!enabled);
        mNativeBackgroundText.setText(backgroundText);
        mNativeLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches between VISIBLE and INVISIBLE; the layout starts INVISIBLE.
     */
    public void toggleDebugToolbarVisibility() {
        if (mDebugLayout.getVisibility() == View.VISIBLE) {
            mDebugLayout.setVisibility(View.INVISIBLE);
        } else {
            mDebugLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the handler that handleMessage reads, so other code can post messages with codes 2
     * to 5 and a data bundle to update the panel.
     */
    public Handler getTestUiUpdateHandler() {
        return mNativePanelUpdateHandler;
    }

    /**
     * Delegates to the handler so the toggle update happens on the handler's looper thread.
     */
    public void setApplicationIcon(Drawable icon, String label) {
        mNativePanelUpdateHandler.setApplicationIcon(icon, label);
    }


}
