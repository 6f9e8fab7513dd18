package carplay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.PersistableBundle;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the car's CarPlay daemon: the system binder service "CarplayServer" (descriptor
 * "CarplayServer.ICarplayService") that app.audio.CarplayServer reaches through ServiceManager, and
 * the iPhone at its far end. Neither is here. Under Robolectric, {@link #register()} puts this
 * binder into ShadowServiceManager under "CarplayServer". It parses each command the app sends
 * (code (cmd << 8) | 2, ints then strings; raw 3 registers the app's listener, raw 4 sets the
 * surface), records it in {@link #received} and answers it: 215 with the link state the phone last
 * reported ({@link #serverState}), other commands with the value set in {@link #results} (0 when
 * unset, which the app reads as success). 230 carries the bytes the app read from the phone's
 * RFCOMM channel. A run plays the phone by calling the methods below, which
 * call the registered listener with the daemon's callbacks (code (cmd << 8) | 1, descriptor
 * "CarplayServer.ICarplayListener") built from what the run gives, and by writing framed H.264
 * (4-byte little-endian length, then 00 00 00 01 and the NAL unit) to the local socket the app
 * listens on ({@link #frame}, {@link #connectVideo}).
 */
public final class CarplayDaemon extends Binder {
    static final String SERVICE = "CarplayServer.ICarplayService";
    static final String LISTENER = "CarplayServer.ICarplayListener";

    /** One command as the daemon got it. */
    public static final class Command {
        public final int code;
        public final int[] ints;
        public final String[] strings;
        public final PersistableBundle bundle;
        public final byte[] bytes;

        Command(int code, int[] ints, String[] strings, PersistableBundle bundle, byte[] bytes) {
            this.code = code;
            this.ints = ints;
            this.strings = strings;
            this.bundle = bundle;
            this.bytes = bytes;
        }
    }

    public final List<Command> received = new CopyOnWriteArrayList<>();
    /** Replies to commands whose result the app reads (e.g. 227); 0 when unset. */
    public final Map<Integer, Integer> results = new ConcurrentHashMap<>();
    /** The session's link state, 0..4, as the phone last reported it; the reply to 215. */
    public volatile int serverState;
    public volatile IBinder listener;

    /** Registers a new daemon as the "CarplayServer" system service of this Robolectric run. */
    public static CarplayDaemon register() throws ReflectiveOperationException {
        CarplayDaemon daemon = new CarplayDaemon();
        IInterface service = () -> daemon;
        ShadowServiceManager.addBinderService("CarplayServer", IInterface.class, service);
        Field services = ShadowServiceManager.class.getDeclaredField("binderServices");
        services.setAccessible(true);
        Object entry = ((Map<?, ?>) services.get(null)).get("CarplayServer");
        Field binder = entry.getClass().getDeclaredField("cachedBinder");
        binder.setAccessible(true);
        binder.set(entry, daemon);
        return daemon;
    }

    /** The commands received with this command id, oldest first. */
    public List<Command> commands(int code) {
        List<Command> list = new ArrayList<>();
        for (Command command : received) {
            if (command.code == code) list.add(command);
        }
        return list;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(SERVICE);
        if (code == 3) {
            listener = data.readStrongBinder();
            received.add(new Command(3, new int[0], new String[0], null, null));
            reply.writeInt(1);
            reply.writeNoException();
            return true;
        }
        if (code == 4) {
            received.add(new Command(4, new int[]{data.readInt()}, new String[0], null, null));
            reply.writeInt(0);
            reply.writeNoException();
            reply.writeInt(0);
            return true;
        }
        int cmd = code >> 8;
        if (cmd == 213) {
            String[] strings = {data.readString(), data.readString()};
            received.add(new Command(cmd, new int[]{data.readInt(), data.readInt()}, strings, null, null));
        } else if (cmd == 229) {
            PersistableBundle bundle = data.readInt() != 0 ? PersistableBundle.CREATOR.createFromParcel(data) : null;
            received.add(new Command(cmd, new int[0], new String[0], bundle, null));
        } else if (cmd == 230) {
            int size = data.readInt();
            received.add(new Command(cmd, new int[]{size}, new String[0], null, data.createByteArray()));
        } else {
            // 225 carries three ints before its strings, 226 and 228 only strings; the rest only ints.
            int intCount = cmd == 225 ? 3 : cmd == 226 || cmd == 228 ? 0 : Integer.MAX_VALUE;
            List<Integer> ints = new ArrayList<>();
            while (ints.size() < intCount && data.dataAvail() >= 4) ints.add(data.readInt());
            List<String> strings = new ArrayList<>();
            while (data.dataAvail() > 0) strings.add(data.readString());
            received.add(new Command(cmd, ints.stream().mapToInt(Integer::intValue).toArray(),
                    strings.toArray(new String[0]), null, null));
        }
        reply.writeInt(cmd == 215 ? serverState : results.getOrDefault(cmd, 0));
        return true;
    }

    private void call(int cmd, Consumer<Parcel> payload) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(LISTENER);
            payload.accept(data);
            listener.transact((cmd << 8) | 1, data, reply, 0);
        } catch (Exception e) {
            throw new IllegalStateException("listener call " + cmd + " failed", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** 100: the session's link state (0 unlinked .. 4); also what 215 answers from now on. */
    public void linkState(int state) {
        serverState = state;
        call(100, p -> p.writeInt(state));
    }

    /** 101: the link event that carries no data. */
    public void linkEvent() {
        call(101, p -> { });
    }

    /** 105: a link error with its message. */
    public void linkError(int code, String msg) {
        call(105, p -> {
            p.writeInt(code);
            p.writeInt(msg.length());
            p.writeString(msg);
        });
    }

    /** 106: a link message of a type, from a named device. */
    public void linkMessage(int type, String name, String msg) {
        call(106, p -> {
            p.writeInt(type);
            p.writeString(name);
            p.writeString(msg);
        });
    }

    /** 107: the phone's call state. */
    public void phoneState(int state) {
        call(107, p -> p.writeInt(state));
    }

    /** 108: the phone's connect state. */
    public void connectState(int state) {
        call(108, p -> p.writeInt(state));
    }

    /** 109: the wireless link state. */
    public void wirelessState(int state) {
        call(109, p -> p.writeInt(state));
    }

    /** 110: Bluetooth data as a bundle ("_btcmd", "$CarPlay.*"); null sends none. */
    public void bluetoothData(PersistableBundle bundle) {
        call(110, p -> {
            p.writeInt(bundle != null ? 1 : 0);
            if (bundle != null) bundle.writeToParcel(p, 0);
        });
    }

    /** 111: bytes the daemon has for the phone's RFCOMM channel. */
    public void bluetoothBytes(byte[] bytes) {
        call(111, p -> {
            p.writeInt(bytes.length);
            p.writeByteArray(bytes);
        });
    }

    /** 113 type 1: now-playing attributes ("$NowPlay.*"). */
    public void nowPlaying(PersistableBundle bundle) {
        call(113, p -> {
            p.writeInt(1);
            bundle.writeToParcel(p, 0);
        });
    }

    /** 113 type 2: now-playing data is ready. */
    public void nowPlayingReady() {
        call(113, p -> p.writeInt(2));
    }

    /** One H.264 frame as the daemon writes it to the app's video socket. */
    public static byte[] frame(byte[] nal) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] length = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(4 + nal.length).array();
        out.write(length, 0, 4);
        out.write(new byte[]{0, 0, 0, 1}, 0, 4);
        out.write(nal, 0, nal.length);
        return out.toByteArray();
    }

    /** Connects to the video socket the app listens on (a Unix socket at that path here). */
    public static SocketChannel connectVideo(String path) throws IOException {
        return SocketChannel.open(UnixDomainSocketAddress.of(path));
    }
}
