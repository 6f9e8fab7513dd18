package security.x500;

/**
 * The base of the hostname-verification modes; CompatibilityMode names its mode in toString.
 */
public abstract class Mode {
}
