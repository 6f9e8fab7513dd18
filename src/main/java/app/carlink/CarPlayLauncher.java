/*
 * Holds a display size, frame rate, drive mode, device name and an optional callback, and
 * startCarPlay pushes them to a CarplayServer in a fixed sequence. First comes command 218 with
 * the computed video size and frame rate, then binder transaction 213 carrying the device name and
 * an image path, then commands 214, 219 and 223 for drive mode and mute state, and finally query
 * 215. The answer to 215 is mapped to a link state posted on the app model, and the callback hears
 * TRUE last. An uninitialized CarLink.me, or a command that throws, ends the call before the
 * callback runs.
 */
package app.carlink;

import android.os.Parcel;
import android.util.Size;

import app.audio.CarplayServer;
import app.util.Logger;
import com.valdetra.carlink.CarLink;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CarPlayLauncher {
    public final String deviceName;
    public final int driveMode;
    public final int height;
    public final Function1<? super Boolean, ?> callback;
    public final int width;
    public final int fps;

    /**
     * Only stores the values; cb may be null, in which case startCarPlay finishes without
     * notifying anyone.
     */
    public CarPlayLauncher(int width, int height, int fps, int driveMode, String deviceName, Function1<? super Boolean, ?> cb) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.driveMode = driveMode;
        this.deviceName = deviceName;
        this.callback = cb;
    }

    public final void startCarPlay(CarplayServer carplay) {
        Intrinsics.checkNotNullParameter(carplay, "carplay");

        Logger.logError("HDL", "LinkManager ============>>> CarPlay Server Linked!!");

        // CarLink.me must already be set, otherwise this throws before any command reaches the
        // server.
        CarLink instance = CarLink.me;
        if (instance == null) {
            Intrinsics.throwUninitializedPropertyAccessException("me");
            throw null;
        }
        // The mute flag is sampled once here as 1 or 0, so a mute change during the rest of the
        // sequence is not reflected in command 223.
        int muted = instance.isMuted() ? 1 : 0;
        String device = deviceName;
        int carPlayWidth = width;
        int carPlayHeight = height;
        // The computed size is copied into both the A and B width/height pairs, and those four
        // fields are what command 218 sends.
        Size vSize = carplay.computeVideoSize(carPlayWidth, carPlayHeight);
        carplay.maxWidthA = vSize.getWidth();
        carplay.maxWidthB = vSize.getWidth();
        carplay.maxHeightA = vSize.getHeight();
        carplay.maxHeightB = vSize.getHeight();
        final int fPS = fps;
        carplay.lastCode = fPS;
        int protocolVersion = carplay.protocolVersion;
        // Rounds (height / width) * protocolVersion to the nearest int, e.g. 1280x720 with
        // protocolVersion 200 gives 0.5625 * 200 + 0.5 = 113. A width of 0 makes the float ratio
        // infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        carplay.protocolRevision = (int)(((float)carPlayHeight / (float)carPlayWidth) * (float)protocolVersion + 0.5f);

        StringBuilder builder = new StringBuilder()
                .append(" =================>>>>>>>   width: ")
                .append(carPlayWidth).append(" height: ")
                .append(carPlayHeight)
                .append(" displayW : ")
                .append(carplay.maxWidthA)
                .append("  displayH :  ")
                .append(carplay.maxHeightA)
                .append("   FPS:")
                .append(fPS)
                .append(" phyW: ")
                .append(protocolVersion)
                .append("   phyH: ")
                .append(carplay.protocolRevision)
                .append("  driveMode: ")
                .append(driveMode);
        Logger.logError("HDL", builder.toString());

        // Argument order is two zeros, the A pair, the B pair, protocolVersion, protocolRevision,
        // 0, a fixed constant and the frame rate; the server reads them by position.
        int[] args = new int[]{0, 0, carplay.maxWidthA, carplay.maxHeightA,
                carplay.maxWidthB, carplay.maxHeightB, protocolVersion, carplay.protocolRevision, 0, 1399222387, fPS};
        carplay.sendCommand(218, null, args);

        // Both parcels are recycled in finally, so they go back to the pool even when the
        // transaction throws; such exceptions are only printed and the sequence carries on.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("CarplayServer.ICarplayService");
            data.writeString(device);
            data.writeString("/sdcard/carlink/logo/car_log.png");
            data.writeInt(180);
            data.writeInt(180);
            Intrinsics.checkNotNullExpressionValue(reply, "outparam");
            // The reply int is read only when transact reports success, and its value is not kept.
            if (carplay.transact(213, data, reply)) {
                reply.readInt();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        int[] argArray3 = new int[]{driveMode};
        carplay.sendCommand(214, null, argArray3);
        int[] argArray2 = new int[0];
        carplay.sendCommand(219, null, argArray2);
        int[] argArray1 = new int[]{muted};
        carplay.sendCommand(223, null, argArray1);
        int linkState;
        // Net effect is that paused is always true before the state query, whatever it was before.
        if (!carplay.paused) {
            carplay.paused = true;
        }
        // Maps the server state to the posted link state: 0→3, 1→4, 2→6, 3→7, 4→5, and any other
        // value falls back to 3; e.g. state 4 posts 5.
        int state = carplay.sendCommandForResult(215);
        Logger.logError("HDL", "===================>>   CarPlayerServer GET >>> state: " + state);
        switch (state) {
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
                linkState = 3;
                break;
        }

        CarLink caLink = CarLink.me;
        if (caLink == null) {
            Intrinsics.throwUninitializedPropertyAccessException("me");
            throw null;
        }
        caLink.getAppModel().linkState.postValue(linkState);

        StringBuilder startMessage = new StringBuilder()
                .append("LinkManager ============>>> CarPlay Start ")
                .append(carPlayWidth)
                .append(" x ")
                .append(carPlayHeight)
                .append("  driveMode:").append(driveMode);
        Logger.logError("HDL", startMessage.toString());

        // Reached only if every earlier step returned normally; a null callback is skipped.
        Function1<? super Boolean, ?> onStarted = callback;
        if (onStarted != null) {
            onStarted.invoke(Boolean.TRUE);
        }
    }
}
