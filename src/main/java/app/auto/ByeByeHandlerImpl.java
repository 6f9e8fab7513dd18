/*
 * Handles both sides of the GAL bye-bye handshake. A request from the phone is answered with a
 * bye-bye response, GAL is stopped with MD_BYEBYE and a reconnect is scheduled with no delay. A
 * response to the head unit's own request only stops GAL with HU_BYEBYE.
 */
package app.auto;

import android.util.Log;

import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.protocol.Transport;
import com.valdetra.carlink.auto.AutoFragment;

public final class ByeByeHandlerImpl implements GalReceiver.ByeByeHandler {
    public final AutoFragment fragment;

    public ByeByeHandlerImpl(AutoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onByeByeRequest(int n) {
        Log.i("AHU.MAIN_ACTIVITY", "received ByeByeRequest with reason " + n);
        if (this.fragment.galIntegration != null) {
            GalReceiver galReceiver = this.fragment.galIntegration.galReceiver;
            if (galReceiver != null) {
                galReceiver.sendByeByeResponse();
            }
        }

        // When there is no receiver, the reply is skipped, but GAL is still stopped here.
        if (this.fragment.galIntegration != null) {
            this.fragment.galIntegration.stop(Transport.StopReason.MD_BYEBYE);
        }
        // The zero-delay reconnect is scheduled even when galIntegration was already null.
        AutoController.instance.scheduleReconnect(0L);

    }

    @Override
    public final void onByeByeResponse() {
        Log.i("AHU.MAIN_ACTIVITY", "received ByeByeResponse");
        if (this.fragment.galIntegration != null) {
            this.fragment.galIntegration.stop(Transport.StopReason.HU_BYEBYE);
        }
    }
}
