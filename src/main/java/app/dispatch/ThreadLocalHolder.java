/*
 * Holds one raw ThreadLocal, shared through a static field created at class load.
 */
package app.dispatch;

public abstract class ThreadLocalHolder {
    public static final ThreadLocal threadLocal = new ThreadLocal<>();
}
