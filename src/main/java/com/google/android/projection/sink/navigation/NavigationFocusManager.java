/*
 * Tracks whether navigation is handled by the native head unit or by the projected phone and tells
 * listeners when that choice flips. Both public entry points first send a focus state through the
 * GAL receiver, then update the shared flag. Listeners hear only real changes, plus the current
 * value once when they register.
 */
package com.google.android.projection.sink.navigation;

import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.sink.GalIntegration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NavigationFocusManager {
    public static final String TAG = "AHU.NAVIGATION";

    private boolean mUseNativeNavigation = true;
    private final List<NavigationFocusListener> mListeners = new CopyOnWriteArrayList<>();
    private final GalIntegration mGal;

    public NavigationFocusManager(GalIntegration gal) {
        this.mGal = gal;
    }

    /**
     * Synchronized with register and unregister, so a listener's first callback and later change
     * callbacks come in order. An equal value returns early, so repeated requests cause no
     * callbacks.
     */
    private synchronized void dispatchNavigationFocus(boolean useNativeNavigation) {
        if (mUseNativeNavigation == useNativeNavigation) {
            return;
        }
        mUseNativeNavigation = useNativeNavigation;
        for (NavigationFocusListener navigationFocusListener : mListeners) {
            navigationFocusListener.onNavigationFocusChanged(mUseNativeNavigation);
        }
    }

    public void enforceNavigationFocus(boolean useNativeNavigation) {
        mGal.galReceiver.sendNavigationFocusState(useNativeNavigation
                ? GalReceiver.NAVIGATION_FOCUS_STATE_NATIVE
                : GalReceiver.NAVIGATION_FOCUS_STATE_PROJECTED);
        dispatchNavigationFocus(useNativeNavigation);
    }

    public void handleNavigationFocusRequest(int navigationFocusType) {
        mGal.galReceiver.sendNavigationFocusState(navigationFocusType);
        // Any type other than PROJECTED counts as native. For example, NATIVE maps to true and
        // PROJECTED maps to false.
        dispatchNavigationFocus(navigationFocusType != GalReceiver.NAVIGATION_FOCUS_STATE_PROJECTED);
    }

    public synchronized void registerListener(NavigationFocusListener listener) {
        // add on this list always returns true. A listener registered twice is therefore stored
        // twice and notified twice per change.
        if (mListeners.add(listener)) {
            listener.onNavigationFocusChanged(mUseNativeNavigation);
        }
    }

    public synchronized void unregisterListener(NavigationFocusListener listener) {
        mListeners.remove(listener);
    }

    public interface NavigationFocusListener {
        void onNavigationFocusChanged(boolean useNativeNavigation);
    }
}
