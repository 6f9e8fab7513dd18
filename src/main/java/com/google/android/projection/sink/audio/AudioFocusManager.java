/*
 * Tracks the audio focus state granted to the phone during projection, driven by two inputs: focus
 * requests from the phone (handleAudioFocusRequest) and notices that the car started or stopped
 * its own music, guidance or high-priority sound. Every state change goes through
 * setPhoneFocusState, which always forwards the state to the GAL receiver, optionally telling the
 * phone, and calls the registered listeners only when the state actually changes. The can* queries
 * read the combined car and phone state to decide what may keep sounding. The flags are volatile,
 * and every method that changes them is synchronized on the instance.
 */
package com.google.android.projection.sink.audio;

import android.media.AudioManager;
import android.util.Log;

import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.protocol.GalVerificationVendorExtension;
import com.google.android.projection.sink.GalIntegration;

import java.util.LinkedList;

public class AudioFocusManager implements GalVerificationVendorExtension.AudioFocusManager {

    private static final String TAG = "AHU.AUDIO";
    private static final boolean DBG = true;

    /**
     * Listens to focus changes on the phone.
     *
     */
    public interface FocusChangeListener {
        /**
         * Receives the new phone focus state and the value of mCarCanDuck at the moment of the
         * change.
         */
        void onPhoneFocusChange(int stateRequested, boolean canDuck);
    }

    /**
     * Changed only in the synchronized register/unregister methods and iterated only from
     * synchronized callers of setPhoneFocusState, so a notification and a registration never
     * interleave.
     */
    private final LinkedList<FocusChangeListener> mListeners = new LinkedList<>();

    private final GalIntegration mGal;
    // This is the current state the phone thinks it is in, based on requests.
    private volatile int mPhoneFocusState = GalReceiver.AUDIO_FOCUS_STATE_LOSS;
    /**
     * When false, phone requests get LOSS, or GAIN_MEDIA_ONLY for a GAIN request in restricted
     * mode; disablePhoneFocus and setTransientLossState clear it, and enablePhoneFocus sets it.
     */
    private volatile boolean mPhoneFocusEnabled = true;

    // This is the current state we think the car has given focus to.
    private volatile boolean mCarPlayingHighPrioritySound = false;
    private volatile boolean mCarMusicPlaying = false;
    private volatile boolean mCarGuidancePlaying = false;
    /**
     * Set only by a GAIN_TRANSIENT_MAY_DUCK request and cleared at the start of every other
     * accepted request.
     */
    private volatile boolean mCarCanDuck = false;
    /**
     * In restricted mode, transient requests are granted GUIDANCE_ONLY instead of GAIN_TRANSIENT.
     */
    private final boolean mUseRestrictedMode;

    public AudioFocusManager(GalIntegration gal, boolean useRestrictedMode) {
        mGal = gal;
        mUseRestrictedMode = useRestrictedMode;
    }

    private void notifyFocusStateToClients(int stateRequested) {
        Log.i(TAG, "notifyFOcusStateToClients " + stateRequested);
        for (FocusChangeListener listener : mListeners) {
            listener.onPhoneFocusChange(stateRequested, mCarCanDuck);
        }
    }

    /**
     * notifyPhone is false when answering the phone's own request, because the request itself
     * already carries the state.
     */
    private void setPhoneFocusState(int state, boolean notifyPhone) {
        Log.i(TAG, "set phone focus state:" + state);
        mGal.galReceiver.setAudioFocus(state, notifyPhone);
        if (mPhoneFocusState != state) {
            notifyFocusStateToClients(state);
        }
        mPhoneFocusState = state;
    }

    public synchronized boolean canCarContinueGuidance() {
        if (mCarPlayingHighPrioritySound) {
            return false;
        }
        // Returns true for GAIN_TRANSIENT_GUIDANCE_ONLY as well, so car guidance keeps playing
        // alongside the restricted transient grant.
        return mPhoneFocusState != GalReceiver.AUDIO_FOCUS_STATE_GAIN
                && mPhoneFocusState != GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT;
    }

    public synchronized boolean canCarContinueMusic() {
        if (mCarPlayingHighPrioritySound) {
            return false;
        }

        // A ducking grant lets car music continue whatever the phone holds, unless high-priority
        // sound is playing.
        if (mCarCanDuck) {
            return true;
        }

        return mPhoneFocusState != GalReceiver.AUDIO_FOCUS_STATE_GAIN
                && mPhoneFocusState != GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT
                && mPhoneFocusState != GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK;
    }

    /**
     * Not synchronized; reads the volatile state once per comparison. For example, STREAM_MUSIC
     * under GAIN_TRANSIENT_GUIDANCE_ONLY returns false, while any non-music stream in that state
     * returns true.
     */
    public boolean canPhonePlay(int streamType) {
        if (streamType == AudioManager.STREAM_SYSTEM) {
            return true;
        }
        if (streamType == AudioManager.STREAM_MUSIC) {
            // Music can be played under GAIN, TRANSIENT, GAIN_MEDIA_ONLY and LOSS_TRANSIENT_CAN_DUCK.
            return mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_GAIN
                    || mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT
                    || mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_GAIN_MEDIA_ONLY
                    || mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK;
        }
        // All other types can be played under GAIN or TRANSIENT or GAIN_TRANSIENT_GUIDANCE_ONLY.
        return mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_GAIN
                || mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT
                || mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT_GUIDANCE_ONLY;
    }

    @Override
    public synchronized void disablePhoneFocus() {
        mPhoneFocusEnabled = false;
        setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_LOSS, true);
    }

    @Override
    public synchronized void enablePhoneFocus() {
        mPhoneFocusEnabled = true;
        setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_GAIN, true);
    }

    public synchronized void handleAudioFocusRequest(int focusRequest) {
        Log.i(TAG, "onAudioFocusRequest, req:" + focusRequest
                + " highpriority:" + mCarPlayingHighPrioritySound);
        // In restricted mode with phone focus disabled, a gain request only grants media focus.
        if (mUseRestrictedMode && !mPhoneFocusEnabled &&
                focusRequest == GalReceiver.AUDIO_FOCUS_GAIN) {
            mCarMusicPlaying = false;
            setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_GAIN_MEDIA_ONLY, false);
            return;
        }

        // Any request reaching this point, including RELEASE, gets LOSS while car high-priority
        // sound plays or phone focus is disabled, and mCarCanDuck keeps its old value.
        if (mCarPlayingHighPrioritySound || !mPhoneFocusEnabled) {
            setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_LOSS, false);
            return;
        }
        // Cleared before branching, so only a MAY_DUCK request leaves ducking on; an unknown
        // request also clears it.
        mCarCanDuck = false;

        if (focusRequest == GalReceiver.AUDIO_FOCUS_GAIN) {
            mCarMusicPlaying = false;
            setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_GAIN, false);
        } else if (focusRequest == GalReceiver.AUDIO_FOCUS_GAIN_TRANSIENT) {
            mCarMusicPlaying = false;
            if (!mUseRestrictedMode) {
                setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT, false);
            } else {
                setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT_GUIDANCE_ONLY,
                    false);
            }
        } else if (focusRequest == GalReceiver.AUDIO_FOCUS_GAIN_TRANSIENT_MAY_DUCK) {
            // Unlike the other gain branches, this one leaves mCarMusicPlaying untouched, because
            // the car music may go on ducked.
            mCarCanDuck = true;
            if (!mUseRestrictedMode) {
                setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT, false);
            } else {
                setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT_GUIDANCE_ONLY,
                    false);
            }
        } else if (focusRequest == GalReceiver.AUDIO_FOCUS_RELEASE) {
            setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_LOSS, false);
        } else {
            Log.i(TAG, "Unknown focus request " + focusRequest);
        }
    }

    /**
     * Returns the phone to GAIN and tells it so. For example, after
     * notifyCarGuidancePlayStart(true) set LOSS_TRANSIENT_CAN_DUCK, this call restores GAIN unless
     * car music, high-priority sound, disabled focus or LOSS blocks it.
     */
    public synchronized void notifyCarGuidancePlayEnd() {
        Log.i(TAG, "notifyCarGuidancePlayEnd");
        mCarGuidancePlaying = false;
        if (mCarMusicPlaying) {
            return;
        }
        // The phone keeps LOSS or its disabled state, and high-priority car sound keeps priority.
        if (mCarPlayingHighPrioritySound || !mPhoneFocusEnabled
                || mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_LOSS) {
            return;
        }
        setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_GAIN, /* notify phone? */ true);
    }

    public synchronized void notifyCarGuidancePlayStart(boolean allowsMixing) {
        Log.i(TAG, "notifyCarGuidancePlayStart");
        mCarGuidancePlaying = true;
        if (mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_LOSS) {
            // The phone stops sending audio in loss. So, do nothing here.
            return;
        }

        // Under CAN_DUCK, canPhonePlay still allows the phone's music stream; under plain
        // LOSS_TRANSIENT it allows nothing but system sounds.
        setPhoneFocusState(allowsMixing
                ? GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK
                : GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT,
            /* notify phone? */ true);
    }

    /**
     * Only clears the flag; the LOSS_TRANSIENT set by the start call stays until a later request
     * or car event changes it.
     */
    public synchronized void notifyCarHighPrioritySoundEnd() {
        Log.i(TAG, "notifyCarHighPrioritySoundEnd");
        mCarPlayingHighPrioritySound = false;
    }

    public synchronized void notifyCarHighPrioritySoundStart() {
        Log.i(TAG, "notifyCarHighPrioritySoundStart");
        mCarPlayingHighPrioritySound = true;
        // Only states in which the phone may be sounding are lowered to LOSS_TRANSIENT; LOSS and
        // the media- or guidance-only states are left as they are.
        if (mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_GAIN
                || mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT
                || mPhoneFocusState == GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK) {
            setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT,
                    true /* notifyPhone */);
        } else {
            // We did not inform the phone of a state change,
            // just tell all the UI there was a phone focus change.
            notifyFocusStateToClients(mPhoneFocusState);
        }
    }

    public synchronized void notifyCarMusicPlayEnd() {
        Log.i(TAG, "notifyCarMusicPlayEnd");
        mCarMusicPlaying = false;

        // Without ongoing guidance, the phone stays in the LOSS set when the music started, until
        // it sends a new request.
        if (mCarGuidancePlaying) {
            setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT,
                    /* notifyPhone */ true);
        }
    }

    public synchronized void notifyCarMusicPlayStart() {
        Log.i(TAG, "notifyCarMusicPlayStart");
        mCarMusicPlaying = true;
        // While mCarMusicPlaying is true, notifyCarGuidancePlayEnd returns early; a phone GAIN or
        // GAIN_TRANSIENT request clears the flag.
        setPhoneFocusState(GalReceiver.AUDIO_FOCUS_STATE_LOSS, /* notifyPhone */ true);
    }

    public synchronized void registerFocusChangeListener(FocusChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public synchronized void setTransientLossState(int state) {
        if (state == GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT
                || state == GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK) {
            setPhoneFocusState(state, /* notifyPhone */ false);
            mPhoneFocusEnabled = false;  // Don't allow phone to take focus.
        } else {
            Log.e(TAG, String.format("Unknown transient loss focus state requested: %d", state));
        }
    }

    public synchronized void unregisterFocusChangeListener(FocusChangeListener listener) {
        mListeners.remove(listener);
    }

    public boolean isCarPlayingGuidance() {
        return mCarGuidancePlaying;
    }

    public boolean isCarPlayingHighPrioritySound() {
       return mCarPlayingHighPrioritySound;
    }


    public boolean isCarPlayingMusic() {
       return mCarMusicPlaying;
    }
}
