/*
 * Callbacks a native video sink raises on the Java side: playback start and stop per session,
 * arrival of buffered data, codec config and setup exchanges, UI config replies, and video focus
 * changes.
 */
package com.google.android.projection.protocol;

import java.nio.ByteBuffer;

interface VideoSinkCallbacks extends NativeCallback {
  void actionTakenNotificationCallback(int i);

  void sourceVideoConfigCallback(int i);

  void playbackStartCallback(int sessionId);

  void playbackStopCallback(int sessionId);

  void dataAvailableCallback(int i, long j, ByteBuffer byteBuffer);

  int codecConfigCallback(byte[] bArr);

  int setupCallback(int i);

  void updateUiConfigReplyCallback(byte[] bArr);

  void videoFocusCallback(int focusNative, int unsolicitedNative);
}
