/*
 * Non-looping guidance prompt that tells the focus manager when car guidance playback starts and
 * ends, and stops itself whenever the phone gains full or transient focus.
 */
package com.google.android.projection.sink.audio;

import android.content.Context;

import com.google.android.projection.protocol.GalReceiver;

public class NativeGuidancePlayer extends NativeAudioPlayerBase {

  /**
   * True while stop notifies the manager, so a focus callback arriving during that notification
   * does not call stop again.
   */
  private boolean mStopping = false;

  private NativeGuidancePlayer(AudioFocusManager afm) {
    super(afm);
  }

  public static NativeGuidancePlayer createGuidancePlayer(
      Context context, AudioFocusManager afm, int audioRes) {
    NativeGuidancePlayer player = new NativeGuidancePlayer(afm);
    player.init(context, audioRes, false);
    return player;
  }

  @Override
  public void onPhoneFocusChange(int focusChangeType, boolean canDuck) {
    if (focusChangeType == GalReceiver.AUDIO_FOCUS_STATE_GAIN
        || focusChangeType == GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT) {
      if (!mStopping) {
        stop();
      }
    }
  }

  @Override
  public void play() {
    // The manager is notified only on the change from idle to playing, not on repeated play calls.
    if (!isPlaying()) {
      getAudioFocusManager().notifyCarGuidancePlayStart(true);
    }
    super.play();
  }

  @Override
  public void stop() {
    if (isPlaying()) {
      mStopping = true;
      getAudioFocusManager().notifyCarGuidancePlayEnd();
    }
    super.stop();
    mStopping = false;
  }
}
