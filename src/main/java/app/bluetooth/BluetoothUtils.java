/*
 * Holds the default Bluetooth adapter, a background Handler on its own looper thread, and a slot
 * for the socket read thread, and provides static helpers. sendCommand wraps a command string in a
 * Bundle under the key "_btcmd" and converts it to a PersistableBundle. It then sends the bundle
 * as a raw binder transaction to the CarPlay session held by the CarLink service, doing nothing
 * when there is no service or session. hasCarlinkUuid checks a device's advertised UUIDs against
 * two fixed values. BluetoothSocketThread calls sendCommand right after its socket connects.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.PersistableBundle;
import android.util.ArrayMap;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;

import app.audio.CarplayServer;
import app.util.Logger;
import app.reflect.ReflectionHelper;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Constructor;

public final class BluetoothUtils {
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, so this field can be null.
     */
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public final Handler workHandler;

    public BluetoothSocketThread readThread;

    /**
     * Sends a Bluetooth command to the CarPlay service as a PersistableBundle over its binder.
     */
    public static void sendCommand(
        final String command) {
        try {
            Intrinsics.checkNotNullParameter(command, "state");
            Bundle bundle = new Bundle();
            bundle.putString("_btcmd", command);
            StringBuilder log = new StringBuilder("bundle2Service=================>>> data : ")
                .append(bundle)
                .append("  carplay:");
            final CarLink activity = CarLink.me;
            // throwUninitializedPropertyAccessException always throws. The throw null only tells
            // the compiler that control stops here.
            if (activity == null) {
                Intrinsics.throwUninitializedPropertyAccessException("me");
                throw null;
            }
            CarLinkService service = activity.getService();
            // The log line shows the session, or null when the service or session is missing.
            Logger.logError("HDL", log.append(service != null ? service.carPlaySession : null).toString());
            final CarLink activity1 = CarLink.me;
            if (activity1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("me");
                throw null;
            }
            CarLinkService service1 = activity1.getService();
            // With no service or no session, the command is dropped without an error.
            if (service1 == null) {
                return;
            }
            final CarplayServer carPlaySession2 = service1.carPlaySession;
            if (carPlaySession2 == null) {
                return;
            }
            PersistableBundle dataObj;
            int sdkInt = Build.VERSION.SDK_INT;
            // On API 23 and below, the bundle's internal mMap field is read by reflection and
            // passed to PersistableBundle's non-public ArrayMap constructor, with null passed if
            // the field is not an ArrayMap. Later versions call the Bundle constructor through
            // reflection.
            if (sdkInt <= 23) {
                Object dataMap = ReflectionHelper.getFieldValue(bundle, "mMap");
                ArrayMap arrayMap2 = dataMap instanceof ArrayMap ? (ArrayMap) dataMap : null;
                final Constructor<PersistableBundle> constructor = PersistableBundle.class.getDeclaredConstructor(ArrayMap.class);
                constructor.setAccessible(true);
                dataObj = constructor.newInstance(arrayMap2);
            } else {
                dataObj = PersistableBundle.class.getConstructor(Bundle.class).newInstance(bundle);
            }
            // Both parcels come from the pool and are recycled in the finally block, whether the
            // transaction succeeds or throws.
            final Parcel intentData = Parcel.obtain();
            final Parcel outparam = Parcel.obtain();
            try {
                // The request is laid out as the interface token, then the int 1 marking that a
                // non-null bundle follows, then the bundle written with flag 1
                // (PARCELABLE_WRITE_RETURN_VALUE).
                intentData.writeInterfaceToken("CarplayServer.ICarplayService");
                intentData.writeInt(1);
                dataObj.writeToParcel(intentData, 1);
                Intrinsics.checkNotNullExpressionValue(outparam, "outparam");
                // Transaction code 229 is sent. The reply int is read only when transact returns
                // true, and its value is discarded.
                if (carPlaySession2.transact(229, intentData, outparam)) {
                    outparam.readInt();
                }
            } catch (Exception ex) {
                // Failures inside the transaction are only printed. Reflection failures before it
                // reach the outer catch.
                ex.printStackTrace();
            } finally {
                intentData.recycle();
                outparam.recycle();
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the same Throwable unchanged without wrapping it. Its return
            // type only lets this line be written as a throw.
            throw sneakyThrow(thrown);
        }
    }

    public static boolean hasCarlinkUuid(final ParcelUuid[] uuids) {
        if (uuids == null) {
            return false;
        }
        // A null array gives false. ParcelUuid values are compared by equality, so either of the
        // two fixed UUIDs anywhere in the array matches.
        return ArraysKt.contains(uuids, ParcelUuid.fromString("00000000-deca-fade-deca-deafdecacafe")) || ArraysKt.contains(uuids, ParcelUuid.fromString("fecacade-afde-cade-defa-cade00000000"));
    }
    public BluetoothUtils() {
        super();
        final HandlerThread thread = new HandlerThread("BluetoothUtils-thread");
        thread.start();
        // getLooper blocks until the started thread has created its looper, so workHandler is
        // ready when the constructor returns.
        final Looper looper = thread.getLooper();
        Intrinsics.checkNotNullExpressionValue(looper, "looper");
        workHandler = new Handler(looper);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
