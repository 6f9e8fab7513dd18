/*
 * Abstract coroutine dispatcher whose subclasses report the thread they treat as main.
 */
package app.dispatch;

public abstract class MainThreadDispatcher extends kotlinx.coroutines.b_2 {
    public abstract Thread mainThread();
}
