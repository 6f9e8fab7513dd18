/*
 * Holds one process-wide IAutoWirelessListener slot, reached through the static instance;
 * setListener replaces any previous listener.
 */
package com.google.android.projection.sink.ui;

public class AutoWirelessListener {
    public interface IAutoWirelessListener{
        void onStateChange(boolean enabled);
        void onHandleConnectStatus(String view);
    }
    IAutoWirelessListener listener = null;
    private AutoWirelessListener(){}
    static public AutoWirelessListener instance = new AutoWirelessListener();
    /**
     * Returns null until a listener is set.
     */
    public IAutoWirelessListener getListener() {
        return listener;
    }
    public void setListener(IAutoWirelessListener listener) {
        this.listener = listener;
    }
}
