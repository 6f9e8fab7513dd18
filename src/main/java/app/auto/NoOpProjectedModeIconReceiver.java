/*
 * Ignores projected mode icons sent by the phone; the icon bytes and the string are discarded.
 */
package app.auto;

import com.google.android.projection.protocol.GalReceiver;

public final class NoOpProjectedModeIconReceiver implements GalReceiver.ProjectedModeIconReceiver {

    @Override
    public final void setProjectedModeIcon(byte[] byArray, String s) {
    }
}
