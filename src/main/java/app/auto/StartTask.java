/*
 * Runnable that starts the renderer of the owning listener's fragment when it runs.
 */
package app.auto;

public final class StartTask implements Runnable {
    public final ProjectionListenerImpl owner;

    public StartTask(ProjectionListenerImpl projectionListenerImpl) {
        this.owner = projectionListenerImpl;
    }

    @Override
    public final void run() {
        owner.fragment.projectionRenderer.start();
    }
}
