/*
 * Bridges Bluetooth pairing between native code and a BluetoothEventListener. The car address and
 * the HFP feature list given to the constructor reach native code only through nativeInit in
 * create. Native code then calls pairingRequestCallback with the phone's address and pairing
 * method. The app answers through onReadyForPairing and sendAuthData, and
 * authenticationResultCallback delivers the outcome to the listener.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;

/** Bluetooth service: gives the phone the car's adapter address and runs the pairing exchange. */
public class BluetoothEndpoint implements CarServiceProvider {
    /** Receives the phone's pairing request and the result of the authentication. */
    public interface BluetoothEventListener {
        void onPairingRequest(String phoneAddress, int pairingMethod);

        void onAuthenticationResult(int status);
    }

    private final BluetoothEventListener mListener;
    private final String mCarAddress;
    /**
     * Only the array reference is kept, so any change made to the array before create still
     * reaches nativeInit.
     */
    private final int[] mHfpFeatures;

    @UsedByNative
    private long mNativeBluetoothEndpoint;

    public BluetoothEndpoint(BluetoothEventListener listener, String carAddress, int[] hfpFeatures) {
        mListener = listener;
        mCarAddress = carAddress;
        mHfpFeatures = hfpFeatures;
    }

    @Override
    public boolean create(int serviceId, long galReceiverHandle) {
        // Zero from nativeInit means success; this is the only place the address and features are
        // handed to native code.
        return nativeInit(serviceId, galReceiverHandle, mCarAddress, mHfpFeatures) == 0;
    }

    @Override
    public void destroy() {
        nativeShutdown();
    }

    @Override
    public long getNativeInstance() {
        return mNativeBluetoothEndpoint;
    }

    /** Answers the phone's pairing request: whether the car is ready, and already paired. */
    public void onReadyForPairing(boolean alreadyPaired) {
        nativeOnReadyForPairing(alreadyPaired);
    }

    public void sendAuthData(String authData, int pairingMethod) {
        nativeSendAuthData(authData, pairingMethod);
    }

    @UsedByNative
    private void pairingRequestCallback(String phoneAddress, int pairingMethod) {
        // Passes the phone's address and the pairing method straight to the listener; the app
        // answers later through onReadyForPairing.
        mListener.onPairingRequest(phoneAddress, pairingMethod);
    }

    @UsedByNative
    private void authenticationResultCallback(int status) {
        // The status number is forwarded unchanged, and this class keeps no pairing state of its
        // own.
        mListener.onAuthenticationResult(status);
    }

    private native int nativeInit(int serviceId, long galReceiverHandle, String carAddress,
                                  int[] hfpFeatures);

    private native void nativeShutdown();

    private native void nativeOnReadyForPairing(boolean alreadyPaired);

    private native void nativeSendAuthData(String authData, int pairingMethod);
}
