/*
 * Media browsing answers from native code, with one callback per node kind: root, source, list and
 * song. Each returns an int to native code, and the source and list callbacks also carry an offset
 * and a total count.
 */
package com.google.android.projection.protocol;

interface MediaBrowserCallbacks extends NativeCallback {
  int rootNodeCallback(String rootPath, String[] menuTitles, String[] serperatedMenuTitleValues,
      byte[][] albumArtData);

  int sourceNodeCallback(String path, String name, byte[] albumArt, int offset, int totalCount,
      String[] menuTitles, String[] serperatedMenuTitleValues, byte[][] albumArtArray, int[] type);

  int listNodeCallback(String path, String name, byte[] albumArt, int type, int totalResults,
      int offset, String[] menuTitles, String[] serperatedMenuTitleValues, String[] metas,
      String[] fileUris);

  int songNodeCallback(String path, String name, String album, String artist, byte[] albumArt,
      int matchingDevMenuPath);
}
