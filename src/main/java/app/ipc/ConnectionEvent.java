/*
 * Value posted on EventBus by KeepAliveConnection to report whether the remote service connected
 * (true) or was lost without a rebind (false).
 */
package app.ipc;

import java.util.Objects;

public final class ConnectionEvent {
    public final String type;
    public final boolean success;

    public ConnectionEvent(boolean success) {
        // The type is always "conn", so equals and hashCode in practice differ only by success.
        this.type = "conn";
        this.success = success;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConnectionEvent)) {
            return false;
        }
        ConnectionEvent event = (ConnectionEvent) other;
        if (!Objects.equals(type, event.type)) {
            return false;
        }
        return success == event.success;
    }

    @Override
    public final int hashCode() {
        return type.hashCode() * 31 + (success ? 1 : 0);
    }

    @Override
    public final String toString() {
        return "ConnEvent(type=" + type + ", success=" + success + ")";
    }
}
