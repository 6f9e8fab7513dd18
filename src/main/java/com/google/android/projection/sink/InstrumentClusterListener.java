/*
 * Turns navigation, media playback, media browser and phone callbacks into plain-text summaries,
 * with optional image bytes, packed into a Bundle and sent as a Message to one Handler, tagged by
 * an update code in what. Media status and navigation callbacks first store their arguments in
 * cached fields and then rebuild the full summary from all of those fields, so each message also
 * carries the latest values from earlier callbacks. Browser and phone callbacks format only their
 * own arguments. No call order is required; fields not yet set show Java defaults (null, 0,
 * false).
 */
package com.google.android.projection.sink;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.proto.Protos.NavigationCurrentPosition;
import com.google.android.projection.proto.Protos.NavigationNextTurnEvent.NextTurnEnum;
import com.google.android.projection.proto.Protos.NavigationNextTurnEvent.TurnSide;
import com.google.android.projection.proto.Protos.NavigationState;
import com.google.android.projection.proto.Protos.NavigationStatus.NavigationStatusEnum;
import com.google.android.projection.protocol.MediaBrowser;
import com.google.android.projection.protocol.MediaBrowser.MediaList;
import com.google.android.projection.protocol.MediaBrowser.MediaSong;
import com.google.android.projection.protocol.MediaBrowser.MediaSource;
import com.google.android.projection.protocol.MediaPlaybackStatus;
import com.google.android.projection.protocol.NavigationStatus;
import com.google.android.projection.protocol.PhoneStatus;

/**
 * Collects navigation, media and phone status updates and forwards them as
 * text bundles to the instrument cluster panel handler.
 */
public class InstrumentClusterListener
        implements
        NavigationStatus.NavigationStatusListener,
        MediaPlaybackStatus.MediaPlaybackStatusListener,
        MediaBrowser.MediaBrowserListener,
        PhoneStatus.PhoneStatusListener {

    /**
     * Keys for the Bundle carried by each Message; navigation, media status and phone messages
     * pair a text entry with an optional image byte array under the matching key.
     */
    public static final String NAVIGATION_STRING = "Navigation String";
    public static final String NAVIGATION_BITMAP = "Navigation Bitmap";

    public static final String MEDIA_STATUS_STRING = "Media Status String";
    public static final String MEDIA_ALBUM_ART = "Media Album Art";

    /**
     * Each media browser callback fills only its own one of these four keys while all four send
     * UPDATE_IC_MEDIA_BROWSER, so the key present, not the what code, tells which kind of browser
     * node arrived.
     */
    public static final String MEDIA_BROWSER_LIST_STRING = "Media Browser List String";
    public static final String MEDIA_BROWSER_ROOT_STRING = "Media Browser Root String";
    public static final String MEDIA_BROWSER_SONG_STRING = "Media Browser Song String";
    public static final String MEDIA_BROWSER_SOURCE_STRING = "Media Browser Source String";

    public static final String PHONE_STATUS_STRING = "Phone Status String";
    public static final String PHONE_STATUS_PHOTO = "Phone Status Photo";

    public static final int UPDATE_VTOGGLE_TEXT = 1;

    /**
     * Codes set as Message.what by the senders below: navigation 2, media status 3, media browser
     * 4, phone status 5.
     */
    public static final int UPDATE_IC_NAVIGATION = 2;
    public static final int UPDATE_IC_MEDIA_STATUS = 3;
    public static final int UPDATE_IC_MEDIA_BROWSER = 4;
    public static final int UPDATE_IC_PHONE_STATUS = 5;

    /**
     * Sole output channel; every update is posted here with sendMessage, so the receiving code
     * runs on this handler's looper thread.
     */
    private final Handler mNativePanelUpdateHandler;

    private static final String TAG = "AHU.NAVIGATION";

    /**
     * Posts to a handler on the main looper, so messages are handled on the main thread.
     */
    public InstrumentClusterListener() {
        mNativePanelUpdateHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Uses the caller's handler as given; a null handler fails only at the first send.
     */
    public InstrumentClusterListener(Handler handler) {
        mNativePanelUpdateHandler = handler;
    }

    /**
     * Rebuilds the whole media status text from the fields set by onMediaStatus and
     * onMediaMetadata, one "Label: value" line per field, so either callback refreshes everything.
     * Fields never set print Java defaults: before any metadata arrives the text reads "Song:
     * null" and "Duration: 0".
     */
    private void updateMedia() {
        Bundle bundle = new Bundle();
        StringBuilder sb = new StringBuilder();
        sb.append("State: " + mState + "\n");
        sb.append("Source: " + mSource + "\n");
        sb.append("Song: " + mSong + "\n");
        sb.append("Album: " + mAlbum + "\n");
        sb.append("Artist: " + mArtist + "\n");
        sb.append("Playlist: " + mPlaylist + "\n");
        sb.append("Duration: " + mDurationSeconds + "\n");
        sb.append("Playback: " + mPlaybackSeconds + "\n");
        sb.append("Ratings: " + mRatings + "\n");
        sb.append("Shuffle: " + mShuffle + "\n");
        sb.append("Repeat: " + mRepeat + "\n");
        sb.append("Repeat One: " + mRepeatOne + "\n");

        bundle.putString(MEDIA_STATUS_STRING, sb.toString());
        // Album art is optional; when the latest metadata carried none, the key is left out of the
        // bundle.
        if (mAlbumArt != null) {
            bundle.putByteArray(MEDIA_ALBUM_ART, mAlbumArt);
        }

        // A fresh Message per update; the bundle travels as its data and what marks it as media
        // status.
        Message message = new Message();
        message.setData(bundle);
        message.what = UPDATE_IC_MEDIA_STATUS;
        mNativePanelUpdateHandler.sendMessage(message);
    }

    /**
     * Builds navigation text from state cached by onStatus, onNextTurn and onNextTurnDistance.
     * With no status yet the text is empty; a status other than active gives only the status line,
     * and only an active status adds road, turn, event, distance and time.
     */
    private void updateNavigationViews() {
        StringBuilder info = new StringBuilder();
        // Status numbers that valueOf could not map leave mStatus null, which skips this line.
        if (mStatus != null) {
            info.append("Status: ");
            if (mStatus == NavigationStatusEnum.ACTIVE) {
                info.append("Active");
            } else {
                if (mStatus == NavigationStatusEnum.UNAVAILABLE) {
                    info.append("Unavailable");
                } else {
                    if (mStatus == NavigationStatusEnum.INACTIVE) {
                        info.append("Inactive");
                    }
                }
            }
            info.append("\n");
        }
        // Example: status ACTIVE, road "Main St", side LEFT, event TURN, 250 m and 30 s give the
        // lines "Status: Active", "Road: Main St", "Turn: Left", "Event: Turn", "Distance: 250m"
        // and "Time: 30s".
        if (mStatus == NavigationStatusEnum.ACTIVE) {
            if (mRoad != null) info.append("Road: " + mRoad + "\n");
            // Side and event are null until the first onNextTurn, or when its number did not map
            // to an enum constant; their lines are then omitted.
            if (mTurnSide != null) {
                info.append("Turn: ");
                if (mTurnSide == TurnSide.LEFT) {
                    info.append("Left");
                } else {
                    if (mTurnSide == TurnSide.RIGHT) {
                        info.append("Right");
                    } else {
                        if (mTurnSide == TurnSide.UNSPECIFIED) {
                            info.append("Unspecified");
                        }
                    }
                }
                info.append("\n");
            }
            // Maps each next-turn constant to a readable label; a constant not listed here still
            // writes "Event: " and the newline.
            if (mEvent != null) {
                info.append("Event: ");
                if (mEvent == NextTurnEnum.DEPART) {
                    info.append("Depart");
                } else {
                    if (mEvent == NextTurnEnum.DESTINATION) {
                        info.append("Destination");
                    } else {
                        if (mEvent == NextTurnEnum.FERRY_BOAT) {
                            info.append("Ferry boat");
                        } else {
                            if (mEvent == NextTurnEnum.FERRY_TRAIN) {
                                info.append("Ferry train");
                            } else {
                                if (mEvent == NextTurnEnum.FORK) {
                                    info.append("Fork");
                                } else {
                                    if (mEvent == NextTurnEnum.MERGE) {
                                        info.append("Merge");
                                    } else {
                                        if (mEvent == NextTurnEnum.NAME_CHANGE) {
                                            info.append("Name change");
                                        } else {
                                            if (mEvent == NextTurnEnum.OFF_RAMP) {
                                                info.append("Off ramp");
                                            } else {
                                                if (mEvent == NextTurnEnum.ON_RAMP) {
                                                    info.append("On ramp");
                                                } else {
                                                    if (mEvent == NextTurnEnum.ROUNDABOUT_ENTER) {
                                                        info.append("Roundabout enter");
                                                    } else {
                                                        if (mEvent == NextTurnEnum.ROUNDABOUT_ENTER_AND_EXIT) {
                                                            info.append("Roundabout enter and exit");
                                                        } else {
                                                            if (mEvent == NextTurnEnum.ROUNDABOUT_EXIT) {
                                                                info.append("Roundabout exit");
                                                            } else {
                                                                if (mEvent == NextTurnEnum.SHARP_TURN) {
                                                                    info.append("Sharp turn");
                                                                } else {
                                                                    if (mEvent == NextTurnEnum.SLIGHT_TURN) {
                                                                        info.append("Slight turn");
                                                                    } else {
                                                                        if (mEvent == NextTurnEnum.STRAIGHT) {
                                                                            info.append("Straight");
                                                                        } else {
                                                                            if (mEvent == NextTurnEnum.TURN) {
                                                                                info.append("Turn");
                                                                            } else {
                                                                                if (mEvent == NextTurnEnum.U_TURN) {
                                                                                    info.append("U-Turn");
                                                                                } else {
                                                                                    if (mEvent == NextTurnEnum.UNKNOWN) {
                                                                                        info.append("Unknown");
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                info.append("\n");
            }
            // Angle and turn number are printed only for the enter-and-exit roundabout event;
            // other events omit them even when onNextTurn supplied values.
            if (mEvent == NextTurnEnum.ROUNDABOUT_ENTER_AND_EXIT) {
                info.append("Turn Angle: " + mTurnAngle + "\n");
                info.append("Turn Number: " + mTurnNumber + "\n");
            }
            // Distance and time appear on every active update and read 0 until onNextTurnDistance
            // has run.
            info.append("Distance: " + mDistanceMeters + "m\n");
            info.append("Time: " + mTimeSeconds + "s\n");
        }

        Bundle bundle = new Bundle();
        bundle.putString(NAVIGATION_STRING, info.toString());
        // The turn image from the latest onNextTurn is stored as is, so it is null before the
        // first turn.
        bundle.putByteArray(NAVIGATION_BITMAP, mImage);

        Message message = new Message();
        message.setData(bundle);
        message.what = UPDATE_IC_NAVIGATION;
        mNativePanelUpdateHandler.sendMessage(message);
    }

    /**
     * The text holds just the list path and name: path "/a" and name "Rock" give "List Node: /a
     * Rock".
     */
    @Override
    public void onMediaListNode(MediaList listNode, int pageNumber, int totalPages,
                                MediaBrowser.MediaSong[] songs) {
        StringBuilder sb = new StringBuilder();
        sb.append("List Node: " + listNode.path + " " + listNode.name + "\n");

        Bundle bundle = new Bundle();
        bundle.putString(MEDIA_BROWSER_LIST_STRING, sb.toString());

        Message message = new Message();
        message.setData(bundle);
        message.what = UPDATE_IC_MEDIA_BROWSER;
        mNativePanelUpdateHandler.sendMessage(message);
    }

    /**
     * Metadata cache written only by onMediaMetadata and read by updateMedia; each call replaces
     * all of these together.
     */
    private String mSong;
    private String mAlbum;
    private String mArtist;
    private byte[] mAlbumArt;
    private String mPlaylist;
    private int mDurationSeconds;
    private int mRatings;

    /**
     * Overwrites every metadata field, which also drops earlier album art when albumArt is null,
     * then republishes the combined media text.
     */
    @Override
    public void onMediaMetadata(String songTitle, String albumName, String artistName,
                                byte[] albumArt, String playlistName, int durationSeconds, int rating) {
        mSong = songTitle;
        mAlbum = albumName;
        mArtist = artistName;
        mAlbumArt = albumArt;
        mPlaylist = playlistName;
        mDurationSeconds = durationSeconds;
        mRatings = rating;

        updateMedia();
    }

    /**
     * Lists each library source as "name path" on its own line after the root line; librarySources
     * must be non-null, and an empty array gives just the root line.
     */
    @Override
    public void onMediaRootNode(String rootNode, MediaSource[] librarySources) {
        StringBuilder sb = new StringBuilder();
        sb.append("Root Node: " + rootNode + "\n");
        for (int i = 0; i < librarySources.length; i++) {
            sb.append(librarySources[i].name + " " + librarySources[i].path + "\n");
        }

        Bundle bundle = new Bundle();
        bundle.putString(MEDIA_BROWSER_ROOT_STRING, sb.toString());

        Message message = new Message();
        message.setData(bundle);
        message.what = UPDATE_IC_MEDIA_BROWSER;
        mNativePanelUpdateHandler.sendMessage(message);
    }

    /**
     * Text is the song path line followed by "name - artist - album" with no trailing newline.
     */
    @Override
    public void onMediaSongNode(MediaSong mediaSong, byte[] artwork, int index) {
        StringBuilder sb = new StringBuilder();
        sb.append("Song Node: " + mediaSong.path + "\n");
        sb.append(mediaSong.name + " - " + mediaSong.artist + " - " + mediaSong.album);

        Bundle bundle = new Bundle();
        bundle.putString(MEDIA_BROWSER_SONG_STRING, sb.toString());

        Message message = new Message();
        message.setData(bundle);
        message.what = UPDATE_IC_MEDIA_BROWSER;
        mNativePanelUpdateHandler.sendMessage(message);
    }

    /**
     * Formats the source as "Source Node: path name".
     */
    @Override
    public void onMediaSourceNode(MediaSource mediaSource, int pageNumber, int totalPages,
                                  MediaList[] listNodes) {
        StringBuilder sb = new StringBuilder();
        sb.append("Source Node: " + mediaSource.path + " " + mediaSource.name + "\n");

        Bundle bundle = new Bundle();
        bundle.putString(MEDIA_BROWSER_SOURCE_STRING, sb.toString());

        Message message = new Message();
        message.setData(bundle);
        message.what = UPDATE_IC_MEDIA_BROWSER;
        mNativePanelUpdateHandler.sendMessage(message);
    }

    /**
     * Playback cache written by onMediaStatus; it shares updateMedia with the metadata cache, so a
     * status-only update still resends the last song details.
     */
    private int mState;
    private String mSource;
    private int mPlaybackSeconds;
    private boolean mShuffle;
    private boolean mRepeat;
    private boolean mRepeatOne;

    /**
     * Replaces all playback fields at once, then republishes the combined media text.
     */
    @Override
    public void onMediaStatus(int playbackState, String mediaSource,
                              int playbackSeconds, boolean shuffle, boolean repeat, boolean repeatOne) {
        mState = playbackState;
        mSource = mediaSource;
        mPlaybackSeconds = playbackSeconds;
        mShuffle = shuffle;
        mRepeat = repeat;
        mRepeatOne = repeatOne;

        updateMedia();
    }

    /**
     * Position updates are only logged; they change no cached state and send no message.
     */
    @Override
    public void onNavigationCurrentPosition(NavigationCurrentPosition position) {
        Log.i("AHU.NAVIGATION", "Not supported operations.");
    }

    @Override
    public void onNavigationState(NavigationState state) {
        Log.i("AHU.NAVIGATION", "Not supported operations.");
    }

    /**
     * Navigation cache: status from onStatus, turn details from onNextTurn, distance and time from
     * onNextTurnDistance; updateNavigationViews reads all of them.
     */
    private Protos.NavigationStatus.NavigationStatusEnum mStatus;
    private String mRoad;
    private Protos.NavigationNextTurnEvent.TurnSide mTurnSide;
    private Protos.NavigationNextTurnEvent.NextTurnEnum mEvent;
    private int mTurnAngle;
    private int mTurnNumber;
    private byte[] mImage;
    private int mDistanceMeters;
    private int mTimeSeconds;

    /**
     * side and eventValue are protocol numbers turned into enum constants with the protobuf
     * valueOf, which yields null for unmapped numbers, so the matching line is then dropped.
     */
    @Override
    public void onNextTurn(String road, int side, int eventValue, byte[] image, int turnNumber, int turnAngle) {
        mRoad = road;
        mTurnSide = Protos.NavigationNextTurnEvent.TurnSide.valueOf(side);
        mEvent = Protos.NavigationNextTurnEvent.NextTurnEnum.valueOf(eventValue);
        mTurnAngle = turnAngle;
        mTurnNumber = turnNumber;
        mImage = image;

        updateNavigationViews();
    }

    public void onNextTurnDistance(int meters, int seconds, float distkm, int unit) {
    }

    /**
     * For each call in array order, writes its number and caller id, each followed by a space,
     * then its number type; absent fields are skipped.
     */
    @Override
    public void onPhoneStatus(Protos.PhoneStatus.Call[] calls, int signalStrength) {
        StringBuilder phoneStatusBuilder = new StringBuilder();
        for (Protos.PhoneStatus.Call call : calls) {
            if (call.hasCallerNumber()) {
                phoneStatusBuilder.append(call.getCallerNumber() + " ");
            }
            if (call.hasCallerId()) {
                phoneStatusBuilder.append(call.getCallerId() + " ");
            }
            if (call.hasCallerNumberType()) {
                phoneStatusBuilder.append(call.getCallerNumberType());
            }
        }
        // An empty calls array still sends a message, with empty text and no photo.
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_STATUS_STRING, phoneStatusBuilder.toString());

        // Only the first call's thumbnail is sent, converted from the protobuf ByteString to a
        // byte array.
        if (calls.length > 0) {
            if (calls[0].hasCallerThumbnail()) {
                bundle.putByteArray(PHONE_STATUS_PHOTO, calls[0].getCallerThumbnail().toByteArray());
            }
        }

        Message message = new Message();
        message.setData(bundle);
        message.what = UPDATE_IC_PHONE_STATUS;
        mNativePanelUpdateHandler.sendMessage(message);
    }

    /**
     * Sets only the status and keeps earlier turn and distance data, so returning to active shows
     * the last known turn again.
     */
    @Override
    public void onStatus(int status) {
        mStatus = Protos.NavigationStatus.NavigationStatusEnum.valueOf(status);

        updateNavigationViews();
    }

    /**
     * Keeps meters and seconds for the text; the kilometre figure goes only to the float overload.
     * Example: 1500 m and 90 s appear as "Distance: 1500m" and "Time: 90s" while navigation is
     * active.
     */
    @Override
    public void onNextTurnDistance(int meters, int seconds, int distanceKilometers, int unitOrdinal) {
        onNextTurnDistance(meters, seconds, distanceKilometers * 0.001f, unitOrdinal);
        mDistanceMeters = meters;
        mTimeSeconds = seconds;

        updateNavigationViews();
    }

}
