/*
 * Native code reports input feedback as a plain int event code.
 */
package com.google.android.projection.protocol;

interface InputSourceCallbacks extends NativeCallback {
    void onInputFeedback(int event);
}
