/*
 * Tears down a projection session on the fragment once the transport disconnects. The renderer,
 * microphone and three audio players are stopped first. Then GalIntegration is destroyed under
 * stateLock, and the intent receiver is unregistered. Launch mode 2 only hides the surface and
 * connect layout, while other modes also shut down the sensor manager, unregister the second
 * receiver and return to the main activity. Each step is null-guarded, so fields cleared by an
 * earlier run are skipped on a later one.
 */
package app.auto;

import android.util.Log;
import android.view.View;

import com.valdetra.carlink.auto.AutoFragment;

/**
 * Clears microphoneRecorder, galIntegration, transport, intentReceiver, sensorManager and receiver. The renderer
 * and the audio players are stopped but their fields keep their references.
 */
public final class DisconnectRunnable implements Runnable {
    public final AutoFragment fragment;
    public DisconnectRunnable(AutoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Log.d("AHU.MAIN_ACTIVITY", "Transport disconnected");
        if (this.fragment.projectionRenderer != null) {
            Log.d("AHU.MAIN_ACTIVITY", "shutdown renderer");
            this.fragment.projectionRenderer.stop();
        }
        if (this.fragment.microphoneRecorder != null) {
            this.fragment.microphoneRecorder.stop();
            this.fragment.microphoneRecorder = null;
        }
        if (this.fragment.mediaAudioPlayer != null) {
            Log.d("AHU.MAIN_ACTIVITY", "shutdown media audio");
            this.fragment.mediaAudioPlayer.tearDown();
        }
        if (this.fragment.systemAudioPlayer != null) {
            Log.d("AHU.MAIN_ACTIVITY", "shutdown tts audio");
            this.fragment.systemAudioPlayer.setCallback(null);
            this.fragment.systemAudioPlayer.tearDown();
        }
        if (this.fragment.voiceAudioPlayer != null) {
            Log.d("AHU.MAIN_ACTIVITY", "shutdown system audio");
            this.fragment.voiceAudioPlayer.tearDown();
        }
        // galIntegration and transport are cleared together under stateLock. TouchForwarder holds
        // that lock while it checks galIntegration and sends a touch, so a touch cannot use the
        // integration while it is being destroyed here.
        synchronized (this.fragment.stateLock) {
            if (this.fragment.galIntegration != null) {
                this.fragment.galIntegration.destroy();
                AutoFragment mainActivity2 = this.fragment;
                mainActivity2.galIntegration = null;
                mainActivity2.transport = null;
            }
        }
        if (this.fragment.intentReceiver != null) {
            // The field is nulled after unregistering because unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered, which a second run
            // would otherwise hit.
            AutoController.instance.appContext.unregisterReceiver(this.fragment.intentReceiver);
            this.fragment.intentReceiver = null;
        }
        if (AutoController.instance.launchMode == 2) {
            if (this.fragment.surfaceView != null) {
                // Visibility 4 is View.INVISIBLE, which keeps the surface's layout space, while
                // the connect layout uses GONE and gives its space up.
                this.fragment.surfaceView.setVisibility(4);
            }
            if (this.fragment.connectLayout != null) {
                this.fragment.connectLayout.setVisibility(View.GONE);
            }
        } else {
            AutoFragment mainActivity3;
            if (this.fragment.sensorManager != null) {
                this.fragment.sensorManager.shutdown();
                mainActivity3 = this.fragment;
                mainActivity3.sensorManager = null;
            }
            if (this.fragment.receiver != null) {
                AutoController.instance.appContext.unregisterReceiver(this.fragment.receiver);
                mainActivity3 = this.fragment;
                mainActivity3.receiver = null;
            }
            this.fragment.returnToMainActivity();
        }
    }
}
