/*
 * Receives binder callbacks from a remote phone-link server and turns them into app model updates,
 * link events and now-playing updates. onTransact splits each transaction code into a low-byte
 * selector and a command id. For each command it checks the interface descriptor and reads that
 * command's arguments from the parcel. It then posts to the app model's observable values,
 * dispatches a LinkInfo through the shared event listener, or posts a CarLinkStateUpdater to the
 * service's main handler. The durationMs, positionMs and mNowPlayingInfo fields persist between
 * calls, so now-playing updates push only fields that differ from what was last sent.
 */
package app.audio;

import android.os.BaseBundle;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.RemoteException;

import app.bluetooth.BluetoothSocketThread;
import app.bluetooth.BluetoothUtils;
import app.carlink.CarLinkNmeaListener;
import app.carlink.CarLinkStateUpdater;
import app.carlink.ServiceHolder;
import app.link.LinkInfo;
import app.util.Logger;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.base.EventManager;
import com.valdetra.carlink.carplay.PlayInfo;

import java.util.Arrays;
import java.util.Objects;

/**
 * A plain Binder with no generated stub: every transaction is decoded by hand, so the read order
 * in each case must match the order the caller writes the parcel.
 */
public final class CarplayListener extends Binder {

    /**
     * Last playback duration in milliseconds. It is only overwritten by a non-negative value, so a
     * later update that carries just a position is still checked against this earlier duration.
     */
    public int durationMs;
    /**
     * Last elapsed playback time in milliseconds, kept between updates the same way as durationMs.
     */
    public int positionMs;
    /**
     * Last value sent for each now-playing field. Every update compares against it so that
     * unchanged fields are not sent again.
     */
    public final PlayInfo mNowPlayingInfo = new PlayInfo();

    /**
     * Only adds a log entry after the default death-notification registration; behaviour is
     * otherwise the Binder default.
     */
    @Override
    public final void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
        super.linkToDeath(recipient, flags);
        Logger.logError("HDL", "=================>>>  linkToDeath ");
    }

    /**
     * Logs before delegating, so the entry appears whether or not the default call finds the
     * recipient.
     */
    @Override
    public final boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
        Logger.logError("HDL", "=================>>>  unlinkToDeath");
        return super.unlinkToDeath(recipient, flags);
    }

    /**
     * The low byte of code selects the handling and the bits above it give the command id. For
     * example, code 27905 (0x6D01) gives selector 1 and command 109. Selectors 1 and 2 are handled
     * here and return true with a zero written to the reply, even for an unknown command id. Every
     * other selector goes to the default Binder handling.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean toNative;
        // This is an arithmetic shift, so a negative code yields a negative command id, which
        // matches no case.
        int hwcode = code >> 8;
        Logger.logError("HDL", "onTransact ====>>>>  hwcode: " + hwcode + "  code: " + code);
        switch (code & 0xff) {
            case 1:
            case 2:
                Logger.logError("HDL", "onCarplayNotify  cmdid: " + hwcode);
                switch (hwcode) {
                    case 100: {
                        // enforceInterface throws SecurityException if the caller wrote a
                        // different descriptor, before any argument is read; the reply write below
                        // is then skipped too.
                        data.enforceInterface("CarplayServer.ICarplayListener");
                        int serverState = data.readInt();
                        int linkState;
                        // Maps server states 0 through 4 to link states 3, 4, 6, 7 and 5 in that
                        // order; for example, 2 becomes 6. Any other value becomes -255.
                        switch (serverState) {
                            case 0:
                                linkState = 3;
                                break;
                            case 1:
                                linkState = 4;
                                break;
                            case 2:
                                linkState = 6;
                                break;
                            case 3:
                                linkState = 7;
                                break;
                            case 4:
                                linkState = 5;
                                break;
                            default:
                                linkState = -255;
                        }
                        Logger.logError("HDL", "LinkState  LinkState.STATE_TYPE_PHONE    to Link State:  " + linkState
                                + "     ------   serverState : " + serverState + " ");
                        // The link is marked visible for every state except 3, which includes the
                        // -255 fallback. Visibility is posted before the state itself.
                        CarLink.me.getAppModel().linkVisible.postValue(linkState != 3);
                        CarLink.me.getAppModel().linkState.postValue(linkState);
                        break;
                    }
                    case 101: {
                        data.enforceInterface("CarplayServer.ICarplayListener");
                        // Dispatches a fixed event; nothing beyond the descriptor is read from the
                        // parcel.
                        CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(1, 4, 10, null, null, 24));
                        break;
                    }
                    case 105: {
                        data.enforceInterface("CarplayServer.ICarplayListener");
                        // The caller writes an int code, an int length and then a string, in that
                        // order. The length is passed through exactly as read.
                        int errorCode = data.readInt();
                        int len = data.readInt();
                        String msg = data.readString();
                        Logger.logError("HDL", "code: " + errorCode + " len: " + len + " : msg: " + msg);
                        CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(1, errorCode, len, null, msg, 8));
                        break;
                    }
                    case 106: {
                        data.enforceInterface("CarplayServer.ICarplayListener");
                        int type = data.readInt();
                        String name = data.readString();
                        String msg = data.readString();
                        Logger.logError("HDL", "type: " + type + " name: " + name + " : msg: " + msg);
                        // Unlike the other dispatches here, this event uses 0 as its first
                        // argument and carries both strings.
                        CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(0, type, 0, name, msg, 4));
                        break;
                    }
                    case 107: {
                        data.enforceInterface("CarplayServer.ICarplayListener");
                        int phoneState = data.readInt();
                        Logger.logError("HDL", "CARPLAY_S2C_PHONESTATE : code: " + phoneState);
                        // The phone state is applied on the service's main thread by a
                        // CarLinkStateUpdater tagged 1. If either the service or its handler is
                        // missing, the update is dropped without logging.
                        CarLinkService service = CarLink.me.getService();
                        if (service != null) {
                            Handler mainHandler = service.mainHandler;
                            if (mainHandler != null) {
                                mainHandler.post(new CarLinkStateUpdater(phoneState, 1));
                            }
                        }
                        break;
                    }
                    case 108: {
                        data.enforceInterface("CarplayServer.ICarplayListener");
                        int connectState = data.readInt();
                        // Follows the same main-thread path as command 107, but the updater is
                        // tagged 2.
                        CarLinkService service = CarLink.me.getService();
                        if (service != null) {
                            Handler mainHandler = service.mainHandler;
                            if (mainHandler != null) {
                                mainHandler.post(new CarLinkStateUpdater(connectState, 2));
                            }
                        }
                        break;
                    }
                    case 109: {
                        data.enforceInterface("CarplayServer.ICarplayListener");
                        int wirelessState = data.readInt();
                        Logger.logError("HDL", "STATE_WIRELESS state: " + wirelessState);
                        // The wireless state is passed as the third LinkInfo argument; the first
                        // two arguments are fixed.
                        CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(1, 3, wirelessState, null, null, 24));
                        break;
                    }
                    case 110: {
                        data.enforceInterface("CarplayServer.ICarplayListener");
                        BaseBundle bundle;
                        // A leading int says whether a bundle follows. Zero gives null, and the
                        // command then only logs.
                        if (data.readInt() != 0) {
                            bundle = PersistableBundle.CREATOR.createFromParcel(data);
                        } else {
                            bundle = null;
                        }

                        Logger.logError("HDL", "CARPLAY_S2C_BTDATA ----------------->> bundle : " + bundle + " ");
                        if (bundle != null) {
                            String btCmd = bundle.getString("_btcmd");
                            // Each key is optional. An absent key reads as -1, or as
                            // Integer.MIN_VALUE for the phone state, and the blocks below run only
                            // for values that are present. phoneCpOpen is the exception and is
                            // posted even when absent.
                            int audioFlag = bundle.getInt("$CarPlay.AudioState", -1);
                            int connectType = bundle.getInt("$CarPlay.ConnectState", -1);
                            int wifiApCtl = bundle.getInt("$CarPlay.WifiApCtl", -1);
                            int phoneCpOpen = bundle.getInt("$CarPlay.PhoneCpState", Integer.MIN_VALUE);
                            StringBuilder builder = new StringBuilder("CARPLAY_S2C_BTDATA -------->> bundle : ");
                            builder.append(bundle);
                            builder.append(" msg: ");
                            builder.append(btCmd);
                            builder.append("  audioFlag:");
                            builder.append(audioFlag);
                            builder.append(" connectType:");
                            builder.append(connectType);
                            builder.append("  phoneCpOpen:");
                            builder.append(phoneCpOpen);
                            Logger.logError("HDL", builder.toString());
                            // Only the prefix is tested and the first match wins; any other
                            // command text dispatches nothing.
                            if (btCmd != null) {
                                if (btCmd.startsWith("AT#SP")) {
                                    CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(1, 4, 11, null, null, 24));
                                } else if (btCmd.startsWith("AT#SH")) {
                                    CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(1, 4, 12, null, null, 24));
                                } else if (btCmd.startsWith("AT#CD")) {
                                    CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(1, 4, 14, null, null, 24));
                                }
                            }

                            if (audioFlag >= 0) {
                                // Logs the flag as at least three uppercase hex digits; for
                                // example, 2049 logs as 801.
                                String hexFlag = String.format("%03X ", Arrays.copyOf(new Object[]{audioFlag}, 1));
                                Logger.logError("HDL", "Carplay Audio media ----------------->> audioFlag : " + hexFlag + " ");
                                // Only the low 12 bits choose the case, but the checks inside
                                // compare the full flag. For example, 0x1001 enters case 1 yet
                                // posts false.
                                switch (audioFlag & 0xfff) {
                                    case 0:
                                    case 1:
                                        CarLink.me.getAppModel().dedicatedAudio.postValue(audioFlag == 1);
                                        break;
                                    case 2048:
                                    case 2049: {
                                        boolean isPlay = audioFlag == 2049;
                                        Boolean playing = (Boolean) CarLink.me.getAppModel().musicPlaying.getValue();
                                        // A missing playing value counts as not playing. Until
                                        // nowPlayingReady is true, every play or pause flag is
                                        // posted, even a repeat.
                                        boolean wasPlaying = playing == null ? Boolean.FALSE : playing;
                                        // Once now-playing data is ready, only post when the state really changed
                                        if (!Boolean.TRUE.equals(CarLink.me.getAppModel().nowPlayingReady.getValue())
                                                || wasPlaying != isPlay) {
                                            CarLink.me.getAppModel().musicPlaying.postValue(audioFlag == 2049);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }

                            if (connectType >= 0) {
                                // Only 1 posts true; any other non-negative value posts false.
                                CarLink.me.getAppModel().phoneConnected.postValue(connectType == 1);
                            }

                            if (wifiApCtl >= 0) {
                                // Values 1 and 0 dispatch different events; any other non-negative
                                // value does nothing.
                                if (wifiApCtl != 0) {
                                    if (wifiApCtl == 1) {
                                        CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(1, 4, 16, null, null, 24));
                                    }
                                } else {
                                    CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(1, 4, 17, null, null, 24));
                                }
                            }

                            // Posted on every bundle, so observers receive Integer.MIN_VALUE
                            // whenever the key is absent.
                            CarLink.me.getAppModel().phoneCpOpen.postValue(phoneCpOpen);
                            if (phoneCpOpen != Integer.MIN_VALUE) {
                                Logger.logError("HDL", "phoneCpOpen ----------------->> state : " + phoneCpOpen + " ");
                            }
                        }
                        break;
                    }
                    case 111: {
                        data.enforceInterface("CarplayServer.ICarplayListener");
                        int size = data.readInt();
                        // The size must be positive and no larger than the unread bytes, which
                        // bounds the allocation by what the parcel actually holds. Otherwise the
                        // command is ignored.
                        if (size > 0 && size <= data.dataAvail()) {
                            byte[] btData = new byte[size];
                            data.readByteArray(btData);
                            Logger.logError("HDL", "CARPLAY_S2C_WRITEBTDATA ----------------->> data size : " + size + " ");
                            EventManager manager = CarLinkNmeaListener.getBaseInstance();
                            // Each link in the chain from listener to service helper to read
                            // thread may be null. If any is null, the bytes are dropped.
                            ServiceHolder linkClient = manager.getListener();
                            if (linkClient != null) {
                                BluetoothUtils btChannel = linkClient.service.bluetoothHelper;
                                if (btChannel != null) {
                                    BluetoothSocketThread writer = btChannel.readThread;
                                    if (writer != null) {
                                        // Hand the data to the Bluetooth writer on its own handler
                                        writer.handler.post(new android.accessibilityservice.a_2(btData, writer, 7));
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 113: {
                        data.enforceInterface("CarplayServer.ICarplayListener");
                        // Type 2 only marks now-playing data as ready. Type 1 carries a bundle
                        // with no presence flag in front of it. Any other type reads nothing more.
                        int updateType = data.readInt();
                        if (updateType == 2) {
                            Logger.logError("HDL", " ====>>> CARPLAY_S2C_NOWPLAYINGUPDATES isNowPlayingReady true ");
                            CarLink.me.getAppModel().nowPlayingReady.postValue(Boolean.TRUE);
                        } else {
                            BaseBundle bundle = null;
                            if (updateType == 1) {
                                bundle = PersistableBundle.CREATOR.createFromParcel(data);
                            }

                            if (bundle != null) {
                                // Absent keys read as -1 or null, and each field below is applied
                                // only when present, so a partial bundle updates just the fields
                                // it carries.
                                int duration = bundle.getInt("$NowPlay.Attr.PlaybackDurationInMs", -1);
                                int position = bundle.getInt("$NowPlay.PlaybackElapsedTimeInMs", -1);
                                String title = bundle.getString("$NowPlay.MediaItemTitle");
                                String artist = bundle.getString("$NowPlay.MediaItemArtist");
                                String album = bundle.getString("$NowPlay.MediaItemAlbumTitle");
                                String cover = bundle.getString("$NowPlay.ArtworkFile");
                                int playState = bundle.getInt("$NowPlay.PlaybackStatus", -1);
                                int shuffleMode = bundle.getInt("$NowPlay.PlaybackShuffleMode", -1);
                                int repeatMode = bundle.getInt("$NowPlay.PlaybackRepeatMode", -1);
                                StringBuffer str = new StringBuffer("CARPLAY_S2C_NOWPLAYINGUPDATES msg: [");
                                if (title != null) {
                                    str.append("\ntitle: " + title + ", ");
                                }

                                if (artist != null) {
                                    str.append("\nartist: " + artist + ", ");
                                }

                                if (album != null) {
                                    str.append("\nalbum: " + album + ", ");
                                }

                                if (cover != null) {
                                    str.append("\ncover: " + cover + ", ");
                                }

                                // Duration and position are stored before the service check, so
                                // they persist for later updates even when nothing is sent now.
                                if (duration >= 0) {
                                    this.durationMs = duration;
                                    str.append("\nduration: " + duration + " -- ");
                                }

                                if (position >= 0) {
                                    str.append("position: " + position);
                                    this.positionMs = position;
                                }

                                if (playState >= 0) {
                                    str.append("\nplayState: " + playState);
                                }

                                if (shuffleMode >= 0) {
                                    str.append("\nshuffleMode: " + shuffleMode);
                                }

                                if (repeatMode >= 0) {
                                    str.append("\nrepeatMode: " + repeatMode);
                                }

                                Logger.logError("HDL", str.append("\n]").toString());
                                // With no service, nothing is sent and mNowPlayingInfo keeps its
                                // old values, so the next update with a service sends any
                                // difference.
                                CarLinkService service = CarLink.me.getService();
                                if (service != null) {
                                    service.getAutoServer();
                                    PlayInfo info = this.mNowPlayingInfo;
                                    // Each text field is sent under its own command number, 0, 1
                                    // and 2, only when present and different from the last value
                                    // sent.
                                    if (title != null && !Objects.equals(info.title, title)) {
                                        info.title = title;
                                        PlayInfo.sendStringCommand(0, title);
                                    }

                                    if (artist != null && !Objects.equals(info.artist, artist)) {
                                        info.artist = artist;
                                        PlayInfo.sendStringCommand(1, artist);
                                    }

                                    if (album != null && !Objects.equals(info.album, album)) {
                                        info.album = album;
                                        PlayInfo.sendStringCommand(2, album);
                                    }

                                    // Play state 1 posts playing and sends 0 under command 3; play
                                    // state 2 posts not playing and sends 2. Other states are
                                    // recorded but send nothing.
                                    if (playState >= 0 && info.playState != playState) {
                                        info.playState = playState;
                                        if (playState != 1) {
                                            if (playState == 2) {
                                                CarLink.me.getAppModel().musicPlaying.postValue(Boolean.FALSE);
                                                PlayInfo.sendIntArrayCommand(3, 2);
                                            }
                                        } else {
                                            CarLink.me.getAppModel().musicPlaying.postValue(Boolean.TRUE);
                                            PlayInfo.sendIntArrayCommand(3, 0);
                                        }
                                    }

                                    int currentDuration = this.durationMs;
                                    int currentPosition = this.positionMs;
                                    // Uses the stored fields, so a missing value falls back to the
                                    // last one received. For example, durationMs 185400 and
                                    // positionMs 62750 give 185 s and 62 s.
                                    if (currentPosition >= 0 && currentPosition <= currentDuration) {
                                        // Progress is kept in seconds; refresh shortly after a change
                                        int positionSec = currentPosition / 1000;
                                        Runnable updateTask = info.updateTask;
                                        // Each change cancels any pending refresh and schedules
                                        // one 100 ms later, so a burst of updates leads to a
                                        // single refresh. The refresh is not scheduled when the
                                        // new position exceeds the known duration.
                                        if (info.position != positionSec) {
                                            info.position = positionSec;
                                            if (positionSec >= 0 && info.duration >= positionSec) {
                                                ((Handler) info.handler.getValue()).removeCallbacks(updateTask);
                                                ((Handler) info.handler.getValue()).postDelayed(updateTask, 100L);
                                            }
                                        }

                                        // Integer division truncates, so a change from 185400 to
                                        // 185900 ms leaves 185 s and schedules nothing.
                                        int durationSec = this.durationMs / 1000;
                                        if (info.duration != durationSec) {
                                            info.duration = durationSec;
                                            // Compared with the position stored just above, so the
                                            // position must be updated first.
                                            if (durationSec >= 0 && durationSec >= info.position) {
                                                ((Handler) info.handler.getValue()).removeCallbacks(updateTask);
                                                ((Handler) info.handler.getValue()).postDelayed(updateTask, 100L);
                                            }
                                        }
                                    }

                                    // Shuffle and repeat are sent under commands 6 and 7, only
                                    // when present and changed.
                                    if (shuffleMode >= 0 && info.shuffleMode != shuffleMode) {
                                        info.shuffleMode = shuffleMode;
                                        if (shuffleMode >= 0) {
                                            PlayInfo.sendIntArrayCommand(6, shuffleMode);
                                        }
                                    }

                                    if (repeatMode >= 0 && info.repeatMode != repeatMode) {
                                        info.repeatMode = repeatMode;
                                        if (repeatMode >= 0) {
                                            PlayInfo.sendIntArrayCommand(7, repeatMode);
                                        }
                                    }

                                    // The artwork reference is sent last, under command 11, only
                                    // when present and changed.
                                    if (cover != null && !Objects.equals(info.cover, cover)) {
                                        info.cover = cover;
                                        PlayInfo.sendStringCommand(11, cover);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Written after all the work for every handled command, including unknown ids, so
                // the caller gets 0 whether or not anything was applied.
                if (reply != null) {
                    reply.writeInt(0);
                }

                toNative = true;
                break;
            default:
                // Every other selector returns whatever the default Binder handling returns.
                toNative = super.onTransact(code, data, reply, flags);
        }

        return toNative;
    }
}
