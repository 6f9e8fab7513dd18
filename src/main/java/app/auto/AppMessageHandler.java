/*
 * Receives app-level notifications from the GAL receiver on behalf of the projection fragment:
 * disconnects, unrecoverable errors, battery and connectivity reports, voice session state and
 * navigation focus requests. Disconnects and errors stop the fragment's GalIntegration when one is
 * still set. A disconnect also schedules a reconnect through the AutoController singleton and,
 * outside launch mode 2, sends a local "usb-disconnect" broadcast. Voice state goes to the app
 * model, and navigation focus is handed to the UI thread as a LinkRetryTask.
 */
package app.auto;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.protocol.Transport;
import com.google.android.projection.sink.GalIntegration;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.auto.AutoFragment;

public final class AppMessageHandler implements GalReceiver.AppMessageListener {
    public final AutoFragment fragment;

    public AppMessageHandler(AutoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDisconnected(Transport.StopReason stopReason) {
        Log.i("AHU.MAIN_ACTIVITY", "Shutting down GAL/transport: " + stopReason);
        // Order: stop GAL with the given reason, let the fragment clean up, schedule a reconnect,
        // then leave the projection screen.
        // The unplug's teardown (DisconnectRunnable) may have cleared the session first.
        GalIntegration galIntegration = this.fragment.galIntegration;
        if (galIntegration != null) {
            galIntegration.stop(stopReason);
        }
        this.fragment.onDisconnected();
        // The delay is computed as the int 3*1000 divided by 15L, giving the long 200.
        AutoController.instance.scheduleReconnect(3* 1000/15L);
        this.fragment.returnToMainActivity();
        AutoController app = AutoController.instance;
        // The broadcast is skipped in launch mode 2, the same mode in which DisconnectRunnable
        // hides the projection views instead of calling returnToMainActivity.
        if (app.launchMode != 2) {
            LocalBroadcastManager.getInstance(app.appContext).sendBroadcast(new Intent("usb-disconnect"));
        }
    }

    @Override
    public final void onUnrecoverableError(Protos.MessageStatus messageStatus) {
        Log.e("AHU.MAIN_ACTIVITY", "Received unrecoverable error " + messageStatus + ". Shutting down.");
        // This only stops GAL with CONNECTION_ERROR; unlike onDisconnected it schedules no
        // reconnect and does not leave the projection screen.
        GalIntegration galIntegration = this.fragment.galIntegration;
        if (galIntegration != null) {
            galIntegration.stop(Transport.StopReason.CONNECTION_ERROR);
        }
    }

    @Override
    public final void onBatteryStatusNotification(int n, int n2, boolean bl) {
        Log.d("AHU.MAIN_ACTIVITY", "Battery status: " + n + " percent remaining/" + n2 + " seconds remaining");
    }

    @Override
    public final void onPoorWirelessNetworkConnectivity() {
        Log.w("AHU.MAIN_ACTIVITY", "Wireless connectivity is poor");
    }

    @Override
    public final void onVoiceSessionNotification(int n) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onVoiceSessionNotification, state:");
        stringBuilder.append(n);
        Log.i("AHU.MAIN_ACTIVITY", stringBuilder.toString());
        // State 1 is posted as true and any other value as false; nothing is posted while the app
        // is not connected.
        if (CarLink.me.isAppConnected()) {
            CarLink.me.getAppModel().voiceSessionState.postValue(n == 1);
        }
    }

    @Override
    public final void onNavigationFocusRequest(int n) {
        Log.i("AHU.MAIN_ACTIVITY", "=====>>  onNavigationFocusRequest: " + n);
        // Handled on the UI thread; dropped when the fragment is detached.
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(new LinkRetryTask(this, n));
    }
}
