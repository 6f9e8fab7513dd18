package com.google.android.projection.protocol;

import java.io.IOException;

/**
 * The byte link to the phone that the I/O threads of a session read and write. read blocks until
 * at least one byte arrives; once the link is gone it returns -1 or throws IOException.
 */
public abstract class Transport implements ConnectionConfigurationCallbacks {
    public enum StopReason {
        CONNECTION_ERROR,
        CONNECTION_TERMINATED,
        MD_BYEBYE,
        HU_BYEBYE,
        PING_TIMEOUT
    }

    public abstract void stopTransport(StopReason stopReason);

    public abstract int read(byte[] buffer, int offset, int length) throws IOException;

    public abstract void write(byte[] buffer, int offset, int length) throws IOException;
}
