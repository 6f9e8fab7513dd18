/*
 * Static setup that chooses between a fallback object and the main dispatcher checks, based on the
 * kotlinx.coroutines.main.delay system property. initialValue is always 0.
 */
package app.dispatch;

import app.looper.HandlerWrapper;
import app.internal.Config;
import app.internal.MainDispatchers;

public abstract class MainDispatcherLoader {
    public static final int initialValue;

    static {
        initialValue = 0;
        // The reads below only force initialization of the referenced holders.
        int configValue = Config.value;
        String value = null;
        try {
            value = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException ignored) {
        }
        // The fallback branch is taken when the property is missing, when reading it throws
        // SecurityException, or when it is any text other than a case-insensitive "true". For
        // example, "TRUE" goes on to the dispatcher checks.
        if (value == null || !Boolean.parseBoolean(value)) {
            kotlinx.coroutines.d_2 fallback = kotlinx.coroutines.d_2.d;
        } else {
            kotlinx.coroutines.scheduling.d_2 defaultDispatcher = DispatcherHolder.defaultDispatcher;
            MainDispatcherBase mainDispatcher = MainDispatchers.main;
            HandlerWrapper wrapped = ((HandlerWrapper) mainDispatcher).wrapped;
            // Only a main dispatcher that also implements DelayCapable reaches the else branch;
            // any other dispatcher takes the fallback.
            if (!(mainDispatcher instanceof DelayCapable)) {
                kotlinx.coroutines.d_2 fallback = kotlinx.coroutines.d_2.d;
            } else {
                DelayCapable delayCapable = (DelayCapable) mainDispatcher;
            }
        }
    }
}
