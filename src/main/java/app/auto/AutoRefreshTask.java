/*
 * Refreshes a RendererListener's fragment day/night mode; target must be a RendererListener.
 */
package app.auto;

public final class AutoRefreshTask implements Runnable {
    public final Object target;

    public AutoRefreshTask(Object obj) {
        this.target = obj;
    }

    @Override
    public final void run() {
        ((RendererListener) target).fragment.updateDayNightMode2();
    }
}
