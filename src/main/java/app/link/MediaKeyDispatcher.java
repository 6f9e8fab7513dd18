/*
 * Filters media key codes and forwards only the accepted ones to the next ConnectionListener in a
 * chain. Codes outside the set, and calls made while next is null, are dropped.
 */
package app.link;

public final class MediaKeyDispatcher implements ConnectionListener {
    /**
     * The listener that accepted keys are passed to; it may be null, in which case nothing is
     * forwarded.
     */
    public ConnectionListener next;

    @Override
    public final void onMediaKey(int keyCode) {
        boolean mediaKey =
                keyCode == 4107 ||
                keyCode == 4105 ||
                keyCode == 4106 ||
                keyCode == 4097 ||
                keyCode == 4098 ||
                keyCode == 4102 ||
                keyCode == 4103 ||
                keyCode == 4104 ||
                keyCode == 4099 ||
                keyCode == 4100 ||
                keyCode == 4101 ||
                keyCode == 4108 ||
                keyCode == 4110 ||
                keyCode == 4109 ||
                keyCode == 4111 ||
                keyCode == 4112;
        // The accepted set is every code from 4097 to 4112 inclusive. For example, 4103 passes,
        // but 4096 and 4113 do not.
        if (mediaKey && next != null) {
            next.onMediaKey(keyCode);
        }
    }
}
