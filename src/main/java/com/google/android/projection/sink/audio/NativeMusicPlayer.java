/*
 * Looping music player that reports car music start and end to the focus manager and turns phone
 * focus states into stopping, ducking, pausing or restoring playback.
 */
package com.google.android.projection.sink.audio;

import android.content.Context;

import com.google.android.projection.protocol.GalReceiver;

public class NativeMusicPlayer extends NativeAudioPlayerBase {

  /**
   * True while stop notifies the manager, so a focus callback arriving during that notification
   * does not call stop again.
   */
  private boolean mStopping = false;

  private NativeMusicPlayer(AudioFocusManager afm) {
    super(afm);
  }

  public static NativeMusicPlayer createMusicPlayer(
      Context context, AudioFocusManager afm, int audioRes) {
    NativeMusicPlayer player = new NativeMusicPlayer(afm);
    // Defaults to looping
    player.init(context, audioRes, true);
    return player;
  }

  @Override
  public void onPhoneFocusChange(int focusChangeType, boolean canDuck) {
    // Full or media-only focus taken by the phone ends local music.
    if (focusChangeType == GalReceiver.AUDIO_FOCUS_STATE_GAIN
        || focusChangeType == GalReceiver.AUDIO_FOCUS_STATE_GAIN_MEDIA_ONLY) {
      if (!mStopping) {
        stop();
      }
    } else if (focusChangeType == GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT) {
      if (isPlaying()) {
        if (canDuck) {
          doDuck();
        } else {
          pause();
        }
      }
    } else if (focusChangeType == GalReceiver.AUDIO_FOCUS_STATE_LOSS) {
      if (isPlaying()) {
        undoDuck();
        resume();
      }
    } else if (focusChangeType == GalReceiver.AUDIO_FOCUS_STATE_GAIN_TRANSIENT_GUIDANCE_ONLY) {
      if (isPlaying()) {
        doDuck();
      }
    }
  }

  @Override
  public void play() {
    if (!isPlaying()) {
      getAudioFocusManager().notifyCarMusicPlayStart();
    }
    super.play();
  }

  @Override
  public void stop() {
    if (isPlaying()) {
      mStopping = true;
      getAudioFocusManager().notifyCarMusicPlayEnd();
    }
    super.stop();
    mStopping = false;
  }
}
