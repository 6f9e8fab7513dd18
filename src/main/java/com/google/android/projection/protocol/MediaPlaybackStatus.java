package com.google.android.projection.protocol;

import android.util.Log;

import com.google.android.projection.common.UsedByNative;

/**
 * Monitoring the Android Auto Media Playback Status.
 */
public class MediaPlaybackStatus implements CarServiceProvider, MediaPlaybackStatusCallbacks {
  private static final String TAG = "AHU.MEDIA_PLAYBACK";
  /**
   * Constant true, so every metadata and status callback is logged at info level.
   */
  private static final boolean DBG = true;

  @UsedByNative
  private long mNativeMediaPlaybackStatus;

  /**
   * The callbacks dereference this without a check, so the listener must be non-null.
   */
  private final MediaPlaybackStatusListener mListener;

  /**
   * Listener for the MediaPlaybackStatus
   */
  public interface MediaPlaybackStatusListener {
    /**
     * Notification that the song metadata has been received.
     *
     * @param song the name of the song
     * @param album the name of the album
     * @param artist the album artist
     * @param albumArt the album art image data, can be null (caller is responsible for decoding)
     * @param playlist the name of the playlist
     * @param duration the duration of the song
     * @param rating the rating of the song
     */
    abstract void onMediaMetadata(String song, String album, String artist, byte[] albumArt,
        String playlist, int duration, int rating);

    /**
     * Notification that the media status has been received.
     *
     * @param mediaSourceState the state of the media source (playing, paused, etc.)
     * @param mediaSourceString the media source
     * @param mediaShortSeconds the playback value
     * @param shuffle is shuffle enabled
     * @param repeat is repeat enabled
     * @param repeatOne is one repeat enabled
     */
    abstract void onMediaStatus(int mediaSourceState, String mediaSourceString,
        int mediaShortSeconds, boolean shuffle, boolean repeat, boolean repeatOne);
  }

  public MediaPlaybackStatus(MediaPlaybackStatusListener listener) {
    mListener = listener;
  }

  /**
   * Album art is forwarded but not logged, to avoid dumping image bytes.
   */
  @Override
  public void mediaPlaybackMetadataCallback(String song, String album, String artist,
      byte[] albumArt, String playlist, int duration, int rating) {
    if (DBG) {
      Log.i(TAG, "Song: " + song);
      Log.i(TAG, "Album: " + album);
      Log.i(TAG, "Artist: " + artist);
      Log.i(TAG, "Playlist: " + playlist);
      Log.i(TAG, "Duration: " + duration);
      Log.i(TAG, "Ratings: " + rating);
    }
    mListener.onMediaMetadata(song, album, artist, albumArt, playlist, duration, rating);
  }

  @Override
  public void mediaPlaybackStatusCallback(int status, String playlistInfo,
      int activeTrack, boolean shuffle, boolean repeat, boolean repeatOne) {
    if (DBG) {
      Log.i(TAG, "State: " + status);
      Log.i(TAG, "Source: " + playlistInfo);
      Log.i(TAG, "Playback: " + activeTrack);
      Log.i(TAG, "Shuffle: " + shuffle);
      Log.i(TAG, "Repeat: " + repeat);
      Log.i(TAG, "Repeat One: " + repeatOne);
    }
    mListener.onMediaStatus(status, playlistInfo, activeTrack, shuffle, repeat, repeatOne);
  }

  @Override
  public boolean create(int protocolVersion, long protocolHandler) {
    // The native layer returns 0 on success; any other value maps to false.
    return nativeInit(protocolVersion, protocolHandler) == 0;
  }

  @Override
  public void destroy() {
    nativeShutdown();
  }

  @Override
  public long getNativeInstance() {
    return mNativeMediaPlaybackStatus;
  }

  /**
   * Send a media action for the Android Auto service.
   *
   * @param action the action to report
   */
  public int reportAction(int action) {
    // The native status is returned to the caller unchanged.
    return nativeReportAction(action);
  }

  private native int nativeInit(int protocolVersion, long protocolHandler);
  private native void nativeShutdown();
  private native int nativeReportAction(int action);
}
