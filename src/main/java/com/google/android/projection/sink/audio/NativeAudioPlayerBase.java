/*
 * Plays one raw resource locally through a MediaPlayer on the music stream, while subclasses react
 * to focus changes. init must run once after construction: it sets looping, loads and prepares the
 * resource, and registers the player for focus callbacks. mPlaying changes only in play and stop.
 * pause and resume act on the MediaPlayer alone, so a paused player still reports isPlaying true.
 * stop prepares the player again so that play can restart it.
 */
package com.google.android.projection.sink.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays native assets directly without using GAL connection, pausing, resuming, ducking, all
 * goverend by AudioFocusManager.
 */
public abstract class NativeAudioPlayerBase implements AudioFocusManager.FocusChangeListener {

  private static final String TAG = "AHU.NATIVE_AUDIO";

  private final MediaPlayer mPlayer;
  private final AudioFocusManager mAudioFocusManager;

  private final MediaPlayer.OnErrorListener mErrorListener =
      new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          Log.e(TAG, "audio error what " + what + " extra " + extra);
          // Returning false makes MediaPlayer invoke the completion listener, so a non-looping
          // player also resets through stop after an error.
          return false;
        }
      };

  private final MediaPlayer.OnCompletionListener mCompletionListener =
      new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
          Log.i(TAG, "native audio completed");
          // Only set for non-looping players; stop clears mPlaying and prepares the player again
          // for the next play.
          stop();
        }
      };

  private volatile boolean mPlaying = false;

  public NativeAudioPlayerBase(AudioFocusManager afm) {
    mPlayer = new MediaPlayer();
    mAudioFocusManager = afm;

    mPlayer.setOnErrorListener(mErrorListener);
    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
  }

  public void init(Context context, int audioRes, boolean isLooping) {
    mPlayer.setLooping(isLooping);
    // Full volume, which also clears any duck left over from earlier.
    mPlayer.setVolume(1, 1);

    if (!isLooping) {
      // Prepares for re-playing
      mPlayer.setOnCompletionListener(mCompletionListener);
    }

    try {
      AssetFileDescriptor afd = context.getResources().openRawResourceFd(audioRes);
      if (afd == null) {
        throw new RuntimeException("no res");
      }
      mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      // MediaPlayer allows the caller to close the descriptor once setDataSource has returned.
      afd.close();
      mPlayer.prepare();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    // Registered last, so focus callbacks can only arrive once the player is prepared.
    mAudioFocusManager.registerFocusChangeListener(this);
  }

  public void pause() {
    Log.i(TAG, "native audio pause");
    mPlayer.pause();
  }

  public void play() {
    // Repeated play calls do nothing until stop clears the flag.
    if (mPlaying) {
      Log.i(TAG, "native audio already playing");
      return;
    }

    Log.i(TAG, "native audio start playing");
    mPlaying = true;
    mPlayer.start();
  }

  public void resume() {
    Log.i(TAG, "native audio resume");
    mPlayer.start();
  }

  public void stop() {
    if (!mPlaying) {
      Log.i(TAG, "native audio already stopped");
      return;
    }

    Log.i(TAG, "native audio stopping");
    mPlaying = false;
    mPlayer.stop();

    try {
      // A stopped MediaPlayer must be prepared again before start can be called.
      mPlayer.prepare();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public void doDuck() {
    // Ducking halves both channels; undoDuck restores 1.0.
    mPlayer.setVolume(0.5f, 0.5f);
  }

  public AudioFocusManager getAudioFocusManager() {
    return mAudioFocusManager;
  }

  public boolean isPlaying() {
    return mPlaying;
  }

  public void release() {
    mPlayer.release();
  }

  public void undoDuck() {
    mPlayer.setVolume(1.0f, 1.0f);
  }
}
