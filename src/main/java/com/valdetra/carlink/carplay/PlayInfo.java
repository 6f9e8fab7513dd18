/*
 * Holds the now-playing metadata as public mutable fields and offers two static helpers that send
 * commands over the auto server connection of the running CarLink service. Both helpers look up
 * the service and its connection on each call and do nothing when either is absent, so callers
 * need no connection check. Each helper puts 10 ahead of the caller's command and passes 0 and 23
 * as the first two arguments of the send call.
 */
package com.valdetra.carlink.carplay;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;

import app.ipc.KeepAliveConnection;

public final class PlayInfo {
    public String title = "";
    public String artist = "";
    public String album = "";
    public String cover = "";
    public int duration;
    public int position;
    /**
     * playState, shuffleMode and repeatMode start at -1 rather than 0, so a value never set can be
     * told apart from a real 0; the strings start empty and the two times at 0.
     */
    public int playState = -1;
    public int shuffleMode = -1;
    public int repeatMode = -1;
    /**
     * Created by PlayInfoHandlerProvider on the first getValue call, not when PlayInfo is built.
     */
    public final kotlin.Lazy<android.os.Handler> handler = kotlin.LazyKt.lazy(PlayInfoHandlerProvider.INSTANCE);
    public final android.net.b_2 updateTask = new android.net.b_2(this, 10);

    /**
     * Passing an explicit null array leaves parts[1] null, so the payload falls back to singles
     * and becomes {10, 0}.
     */
    public static void sendIntArrayCommand(int... command) {
        CarLinkService service = CarLink.me.getService();
        KeepAliveConnection autoServer = service != null ? service.getAutoServer() : null;
        if (autoServer != null) {
            // Builds the payload {10, command...}: a null part takes one value from singles
            Object[] parts = new Object[2];
            int[] singles = new int[2];
            singles[0] = 10;
            parts[1] = command;
            int total = 0;
            for (int index = 0; index <= 1; index++) {
                Object part = parts[index];
                total += part != null ? ((int[]) part).length : 1;
            }
            // Example: for sendIntArrayCommand(3, 1), total is 1 + 2 = 3 and the payload is {10,
            // 3, 1}: singles[0] is copied before the non-null part, then the part itself, and the
            // final check copies nothing because copiedFrom is already 2.
            int[] payload = new int[total];
            int copiedFrom = 0;
            int offset = 0;
            for (int index = 0; index <= 1; index++) {
                Object part = parts[index];
                if (part != null) {
                    if (copiedFrom < index) {
                        int count = index - copiedFrom;
                        System.arraycopy(singles, copiedFrom, payload, offset, count);
                        offset += count;
                    }
                    int length = ((int[]) part).length;
                    System.arraycopy(part, 0, payload, offset, length);
                    offset += length;
                    copiedFrom = index + 1;
                }
            }
            if (copiedFrom < 2) {
                System.arraycopy(singles, copiedFrom, payload, offset, 2 - copiedFrom);
            }
            KeepAliveConnection.dispatchCommand(autoServer, 0, 23, payload, null, 24);
        }
    }

    /**
     * Sends {10, command} as the int payload and carries string on its own in a one-element String
     * array.
     */
    public static void sendStringCommand(int command, String string) {
        CarLinkService service = CarLink.me.getService();
        KeepAliveConnection autoServer = service != null ? service.getAutoServer() : null;
        if (autoServer != null) {
            autoServer.sendCommand(0, 23, new int[]{10, command}, null, new String[]{string});
        }
    }

    @Override
    public final String toString() {
        // trimIndent drops the blank first and last lines and the shared leading spaces, so each
        // field prints on its own unindented line such as "title: ...".
        return kotlin.text.StringsKt.trimIndent("\n            title: " + this.title + "\n            artist: " + this.artist
                + "\n            album: " + this.album + "\n            cover: " + this.cover + "\n            duration: "
                + this.duration + "\n            position: " + this.position + "\n            playState: " + this.playState
                + "\n            shuffleMode: " + this.shuffleMode + "\n            repeatMode: " + this.repeatMode
                + "\n        ");
    }
}
