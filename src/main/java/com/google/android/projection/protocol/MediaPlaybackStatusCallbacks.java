/*
 * Native code reports playback metadata and playback state through these two calls, and neither
 * call returns a status.
 */
package com.google.android.projection.protocol;

interface MediaPlaybackStatusCallbacks extends NativeCallback {
  void mediaPlaybackMetadataCallback(String song, String album, String artist, byte[] albumArt,
      String playlist, int duration, int rating);

  void mediaPlaybackStatusCallback(int status, String playlistInfo, int activeTrack,
      boolean shuffle, boolean repeat, boolean repeatOne);
}
