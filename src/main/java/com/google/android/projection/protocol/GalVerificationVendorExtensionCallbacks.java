/*
 * Verification requests that native code passes to Java, as raw message bytes or with no data;
 * each call returns an int status.
 */
package com.google.android.projection.protocol;

interface GalVerificationVendorExtensionCallbacks extends NativeCallback {
    int injectInputCallback(byte[] data);

    int injectSensorDataCallback(byte[] data);

    int requestAudioFocusChangeCallback(byte[] data);

    int requestDisplayInformationCallback();

    int requestScreenCaptureCallback();

    int setVideoFocusCallback(byte[] data);
}
