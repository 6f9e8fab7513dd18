package android.net;

import app.ipc.KeepAliveConnection;

/**
 * Posted by KeepAliveConnection.bind on its own thread. Id 14: while the connection is kept alive
 * and the toolkit has not connected since, it binds again (which posts the next check).
 */
public final class ResumeTask implements Runnable {
    private final KeepAliveConnection connection;
    private final int id;

    public ResumeTask(KeepAliveConnection connection, int id) {
        this.connection = connection;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 14:
                if (KeepAliveConnection.keepAlive && connection.toolkit == null) {
                    connection.bind();
                }
                break;
        }
    }
}
