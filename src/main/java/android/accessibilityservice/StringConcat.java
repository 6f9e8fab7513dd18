package android.accessibilityservice;

/**
 * String-building helpers that the app's classes call by these short names (see their callers).
 */
public final class StringConcat {
    private StringConcat() {
    }

    /** Used by AutoController: the text followed by the number. */
    public static String textAndNumber(String text, int value) {
        return text + value;
    }

    /** Used by AndroidAutoHeadunitLog: appends both strings to the builder and returns the text. */
    public static String appendBoth(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** Used by LogoFragment: a builder holding both strings, for more appends. */
    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
