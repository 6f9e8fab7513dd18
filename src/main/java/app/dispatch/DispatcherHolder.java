/*
 * Holds the coroutine dispatcher in a static field that is set once at class initialization. The
 * two other static reads in the initializer force those classes to initialize.
 */
package app.dispatch;

public abstract class DispatcherHolder {
    public static final kotlinx.coroutines.scheduling.d_2 defaultDispatcher;

    static {
        kotlinx.coroutines.scheduling.e_2 scheduler = kotlinx.coroutines.scheduling.e_2.d;
        int limit = kotlinx.coroutines.g_2.c;
        defaultDispatcher = kotlinx.coroutines.scheduling.d_2.c;
    }
}
