package android.telecom;

import android.os.Parcel;

import app.audio.CarplayServer;
import app.bluetooth.BluetoothUtils;
import app.util.Logger;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.CarLink;

/**
 * Hands one chunk read from the phone's RFCOMM channel to the CarPlay session, the way the daemon
 * hands its bytes for the phone (callback 111): the length, then the bytes, as command 230. The
 * chunk is dropped while there is no session.
 */
public final class BluetoothDataTask implements Runnable {
    public final byte[] data;
    public final int length;
    public final BluetoothUtils owner;

    public BluetoothDataTask(byte[] data, int length, BluetoothUtils owner) {
        this.data = data;
        this.length = length;
        this.owner = owner;
    }

    @Override
    public final void run() {
        CarLinkService service = CarLink.me.getService();
        CarplayServer session = service != null ? service.carPlaySession : null;
        if (session == null) {
            return;
        }
        Logger.logError("BluetoothUtils", "=======>>> btData size: " + length);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("CarplayServer.ICarplayService");
            data.writeInt(length);
            data.writeByteArray(this.data, 0, length);
            if (session.transact(230, data, reply)) {
                reply.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
