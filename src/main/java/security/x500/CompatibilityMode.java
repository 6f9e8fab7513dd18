/*
 * A Mode whose constructor fixes mode at 1, so toString yields BROWSER_COMPATIBLE, while 0 would
 * give ALLOW_ALL and any other value STRICT.
 */
package security.x500;

public final class CompatibilityMode extends Mode {
    public final int mode;
    @Override
    public String toString() {
        switch (this.mode) {
            case 0:
                return "ALLOW_ALL";
            case 1:
                return "BROWSER_COMPATIBLE";
            default:
                return "STRICT";
        }
    }

    public CompatibilityMode() {
        super();
        this.mode = 1;
    }
}
