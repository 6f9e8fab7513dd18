/*
 * Abstract context element base that passes null to its parent and shares one CarLinkNmeaListener
 * created at class load.
 */
package app.dispatch;

import app.carlink.CarLinkNmeaListener;
import app.context.ContextElementBase;

public abstract class EventLoopBase extends ContextElementBase {
    public static final CarLinkNmeaListener sharedLoop = new CarLinkNmeaListener();

    protected EventLoopBase() {
        super(null);
    }
}
