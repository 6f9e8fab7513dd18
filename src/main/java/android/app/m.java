package android.app;

/** Shared helpers that several classes of the app call. */
public final class m {
    private m() {
    }

    /** One step of a generated message hashCode: {@code (hash * b + c) * d}. */
    public static int D(int hash, int b, int c, int d) {
        return (hash * b + c) * d;
    }
}
