package com.valdetra.carlink;

import android.util.SparseArray;

import app.bluetooth.WifiApController;
import app.ipc.ModuleRegistry;
import com.valdetra.carlink.base.EventManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/** The app's singletons outlive one Robolectric test; each test that starts the service starts from none. */
public final class FreshProcess {
    private FreshProcess() {
    }

    /** No toolkit connection, link listeners, USB receiver, AP controller or EventBus subscriber kept from an earlier test. */
    public static void reset() {
        UsbScanner.instance.setRegistered(false);
        ModuleRegistry.registry.clear();
        ((SparseArray<?>) ReflectionHelpers.getField(EventManager.getManager(), "handlers")).clear();
        WifiApController.instance = null;
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}
