package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;

/**
 * Browsing the Android Auto Media Interface.
 */
public class MediaBrowser implements CarServiceProvider, MediaBrowserCallbacks {
  /**
   * Both the tag and the flag go unused in this class.
   */
  private static final String TAG = "AHU.MEDIA_BROWSER";
  private static final boolean DBG = true;

  @UsedByNative
  private long mNativeMediaBrowser;

  /**
   * May be null. The callbacks then still validate their input and return a status, but deliver
   * nothing.
   */
  private final MediaBrowserListener mListener;
  
  /**
   * Listener for the MediaBrowser
   */
  public interface MediaBrowserListener {
    /**
     * Notification when the root node becomes available.
     *
     * @param path of the media source
     * @param mediaSources array of the media sources associated with the path
     */
    void onMediaRootNode(String path, MediaSource[] mediaSources);

    /**
     * Notification when MediaSourceNode becomes available.
     *
     * @param mediaSource the media source with path information
     * @param offset position where items have been added to the list
     * @param totalNumEntries total number of items available in this source (Does not include EOF)
     * @param mediaLists lists provided by the media source
     */
    void onMediaSourceNode(MediaSource mediaSource, int offset, int totalNumEntries,
        MediaList[] mediaLists);

    /**
     * Notification when ListNode becomes available.
     *
     * @param mediaList the media list retrieved
     * @param offset position where items have been added to the list
     * @param totalNumEntries total number of items available in this source (Does not include EOF)
     * @param mediaSongs arrays of songs provides by the list
     */
    void onMediaListNode(MediaList mediaList, int offset, int totalNumEntries,
        MediaSong[] mediaSongs);

    /**
     * Notification of when a MediaSong becomes available.
     *
     * @param mediaSong information about a song
     * @param albumArt is the album art image data if requested (can be null)
     * @param matchingDevMenuPath is the menu path where the user pressed "Send to Media Source"
     */
    void onMediaSongNode(MediaSong mediaSong, byte[] albumArt, int matchingDevMenuPath);
  }

  /**
   * Defines a media source (FM Radio, Android phone).
   */
  public class MediaSource {
    /**
     * The path of the MediaSource
     */
    public String path;

    /**
     * The name of this MediaSource
     */
    public String name;

    /**
     * The image data for the album art (The caller needs to decode this)
     */
    public byte[] albumArt;
  }

  /**
   * A metadata structure to describe a list of songs
   */
  public class MediaList {
    /**
     * The path of the MediaList
     */
    public String path;

    /**
     * The name of this MediaList
     */
    public String name;

    /**
     * The image data for the album art (The caller needs to decode this)
     */
    public byte[] albumArt;

    /**
     * The type of media list.
     */
    public int type;
  }

  /**
   * A structure containing information about a song.
   */
  public class MediaSong {
    /**
     * The path of the MediaSong
     */
    public String path;

    /**
     * The name of this MediaSong
     */
    public String name;

    /**
     * The album this song is part of
     */
    public String album;

    /**
     * The artist for this album
     */
    public String artist;
  }

  public MediaBrowser(MediaBrowserListener listener) {
    mListener = listener;
  }

  /**
   * Called from native code with parallel arrays, where index i of each array describes one entry.
   */
  @Override
  public int listNodeCallback(String path, String name, byte[] albumArt, int type,
      int totalResults, int offset, String[] menuTitles, String[] serperatedMenuTitleValues,
      String[] metas, String[] fileUris) {
    // All four arrays must be present and of equal length, or the whole node is rejected. path,
    // name and albumArt may be null.
    if (menuTitles == null || metas == null || serperatedMenuTitleValues == null ||
        fileUris == null ||
        menuTitles.length != serperatedMenuTitleValues.length ||
        menuTitles.length != metas.length || menuTitles.length != fileUris.length) {
      return Protos.MessageStatus.STATUS_INVALID_INPUT.getNumber();
    }

    if (mListener != null) {
      // The output has exactly one entry per menu title. An empty array still yields a callback
      // with no songs.
      MediaSong[] mediaSongs = new MediaSong[menuTitles.length];
      for (int i = 0; i < menuTitles.length; ++i) {
        mediaSongs[i] = new MediaSong();
        mediaSongs[i].path = menuTitles[i];
        mediaSongs[i].name = serperatedMenuTitleValues[i];
        mediaSongs[i].album = fileUris[i];
        mediaSongs[i].artist = metas[i];
      }
      MediaList mediaList = new MediaList();
      mediaList.path = path;
      mediaList.name = name;
      mediaList.albumArt = albumArt;
      mediaList.type = type;
      mListener.onMediaListNode(mediaList, offset, totalResults, mediaSongs);
    }
    // Success is returned whether or not a listener is set.
    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  @Override
  public int rootNodeCallback(String rootPath, String[] menuTitles,
      String[] serperatedMenuTitleValues, byte[][] albumArtData) {
    // Titles and values must be parallel. Album art is optional and checked per index.
    if (menuTitles == null || serperatedMenuTitleValues == null ||
        menuTitles.length != serperatedMenuTitleValues.length) {
      return Protos.MessageStatus.STATUS_INVALID_INPUT.getNumber();
    }

    if (mListener != null) {
      MediaSource[] mediaSources = new MediaSource[menuTitles.length];
      for (int i = 0; i < menuTitles.length; ++i) {
        MediaSource mediaSource = new MediaSource();
        mediaSources[i] = mediaSource;
        mediaSource.path = menuTitles[i];
        mediaSource.name = serperatedMenuTitleValues[i];
        // Album art may be null or shorter than the titles; entries past its end keep a null
        // albumArt.
        if (albumArtData != null && i < albumArtData.length) {
          mediaSource.albumArt = albumArtData[i];
        }
      }
      mListener.onMediaRootNode(rootPath, mediaSources);
    }
    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  /**
   * This callback does no validation and always reports success.
   */
  @Override
  public int songNodeCallback(String path, String name, String album, String artist,
      byte[] albumArt, int matchingDevMenuPath) {
    if (mListener != null) {
      MediaSong mediaSong = new MediaSong();
      mediaSong.path = path;
      mediaSong.name = name;
      mediaSong.album = album;
      mediaSong.artist = artist;
      mListener.onMediaSongNode(mediaSong, albumArt, matchingDevMenuPath);
    }
    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  @Override
  public int sourceNodeCallback(String path, String name, byte[] albumArt, int offset,
      int totalCount, String[] menuTitles, String[] serperatedMenuTitleValues,
      byte[][] albumArtArray, int[] type) {
    // Titles, values and type must be parallel. Album art is optional and may be shorter.
    if (menuTitles == null || serperatedMenuTitleValues == null ||
        type == null ||
        menuTitles.length != serperatedMenuTitleValues.length ||
        menuTitles.length != type.length) {
      return Protos.MessageStatus.STATUS_INVALID_INPUT.getNumber();
    }

    if (mListener != null) {
      MediaList[] mediaLists = new MediaList[menuTitles.length];
      for (int i = 0; i < menuTitles.length; ++i) {
        MediaList mediaList = new MediaList();
        mediaLists[i] = mediaList;
        mediaList.path = menuTitles[i];
        mediaList.name = serperatedMenuTitleValues[i];
        mediaList.type = type[i];
        if (albumArtArray != null && i < albumArtArray.length) {
          mediaList.albumArt = albumArtArray[i];
        }
      }
      // The source descriptor is built from the scalar arguments, and its children from the
      // arrays.
      MediaSource mediaSource = new MediaSource();
      mediaSource.name = name;
      mediaSource.path = path;
      mediaSource.albumArt = albumArt;
      mListener.onMediaSourceNode(mediaSource, offset, totalCount, mediaLists);
    }
    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  @Override
  public boolean create(int protocolVersion, long protocolHandler) {
    return nativeInit(protocolVersion, protocolHandler) == 0;
  }

  @Override
  public void destroy() {
    nativeShutdown();
  }

  @Override
  public long getNativeInstance() {
    return mNativeMediaBrowser;
  }

  /**
   * Retrieve the path by sending a GetNode request to the media source. This results in the
   * MediaBrowserListener's callback being called with the results.
   *
   * @param path the path of the item to query
   * @param offset offset in number of items to retrieve
   * @param imageOnly only retrieve image data
   */
  public int getNode(String path, int offset, boolean imageOnly) {
    // The returned value comes from the native layer unchanged; results arrive later through the
    // listener.
    return nativeGetNode(path, offset, imageOnly);
  }

  /**
   * Send a media action for the Android Auto service.
   *
   * @param path of the item to play
   * @param action the action to report
   */
  public int input(String path, int action) {
    return nativeReportAction(path, action);
  }

  private native int nativeInit(int protocolVersion, long protocolHandler);
  private native void nativeShutdown();
  private native int nativeGetNode(String path, int offset, boolean imageOnly);
  private native int nativeReportAction(String path, int action);
}
