/*
 * Runs one of two blocking reads on whatever executor it is submitted to: selector 0 reads a
 * framed message from an RfCommConnection.BluetoothConnection, and any other selector accepts an
 * RFCOMM socket through a BluetoothExplorer.
 */
package com.google.android.projection.sink.embedded.bluetooth;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class DispatchCallable implements Callable {
    public final int selector;

    public final Object target;

    public DispatchCallable(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object call() throws IOException {
        switch (this.selector) {
            case 0:
                return RfCommConnection.BluetoothConnection.readMessageFrom((RfCommConnection.BluetoothConnection) this.target);
            default:
                return BluetoothExplorer.acceptRfcommSocket((BluetoothExplorer) this.target);
        }
    }
}
