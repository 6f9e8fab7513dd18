/*
 * Opens an RFCOMM connection to the given device inside the constructor, so connecting blocks the
 * caller's thread, and then on its own thread reads the socket and posts each chunk of bytes to
 * the handler as a task that also carries the owner. The running flag is set only after a
 * successful connect. It is cleared when the stream ends or a read throws, which ends run(). The
 * thread must be started after construction before any data is read.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.telecom.BluetoothDataTask;

import java.io.IOException;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import app.util.Logger;

public final class BluetoothSocketThread extends Thread {
    public static final int STATE_NONE = 0;
    public final BluetoothSocket socket;
    public final Handler handler;
    public final BluetoothUtils owner;
    public boolean running;

    public BluetoothSocketThread(
        BluetoothUtils owner,
        BluetoothDevice device,
        Handler handler) throws IOException {
        super();
        Intrinsics.checkNotNullParameter(handler, "handler");
        this.owner = owner;
        this.handler = handler;
        BluetoothSocket tempSocket;
        BluetoothSocket socket;
        // The socket targets a fixed service UUID, which is also the first of the two UUIDs that
        // BluetoothUtils.hasCarlinkUuid accepts.
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00000000-deca-fade-deca-deafdecacafe"));
        tempSocket = socket;
        try {
            // If connect fails, the socket is closed before the exception is rethrown. A failure
            // while closing is swallowed so the original connect error is the one the caller sees.
            socket.connect();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        Logger.logError("BluetoothUtils", "=======>>> btSocketConnected()");
        // Once connected, the "SV" command is sent through the static sendCommand before the read
        // loop exists.
        BluetoothUtils.sendCommand("SV");
        running = true;

        this.socket = tempSocket;
    }

    @Override
    public final void run() {
        BluetoothSocket socket = this.socket;
        Logger.logError("HDL", "Connection ===>>> socket: " + socket);
        // Reads incoming data and hands each chunk to the owner on the handler's thread
        while (running) {
            try {
                // A new buffer on each pass means a read never writes into an array already handed
                // to a posted task.
                byte[] buffer = new byte[1024];
                int read = socket.getInputStream().read(buffer);
                // Only positive byte counts are posted; the end of the stream stops the loop.
                if (read > 0) {
                    handler.post(new BluetoothDataTask(buffer, read, owner));
                } else if (read < 0) {
                    running = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any read failure, including one caused by the socket closing, stops the loop
                // instead of retrying.
                running = false;
            }
        }
    }
}
