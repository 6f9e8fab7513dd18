/*
 * Abstract base for main dispatchers that extends the coroutine library class and adds nothing.
 */
package app.dispatch;

public abstract class MainDispatcherBase extends kotlinx.coroutines.b_2 {

}
