/*
 * String helpers: a blank check, region matching with optional case-insensitivity, and literal
 * replacement of every occurrence of a substring.
 */
package text.search;

import java.util.Collection;
import java.util.Iterator;

import t.j_2;

public abstract class StringHelpers extends StringHelpersBase {
    // a string is blank when it is empty or holds only whitespace characters
    public static final boolean isBlank( String s) {
        t.b_2.g((Object)s, (String)"<this>");
        int n = s.length();
        boolean bl = true;
        if (n != 0) {
            // The loop walks the indexes of s and stops at the first character that fails the
            // test. n2 ends as 1 when every index passes and as 0 when one fails, and only 0 makes
            // the result false. For example, "  a" stops at 'a' and gives false, while "   " gives
            // true.
            c0.b_2 local = new c0.d_2(0, s.length() - 1);
            int n2;
            block2: {
                block3: {
                    if (!(local instanceof Collection) || !((Collection) local).isEmpty()) {
                        Iterator it = local.iterator();
                        do {
                            if (!((c0.c) it).d) {
                                break block3;
                            }
                        } while (t.b_2.p(s.charAt(((j_2) it).nextInt())));
                        n2 = 0;
                        break block2;
                    }
                }
                n2 = 1;
            }
            if (n2 == 0) {
                bl = false;
            }
        }
        return bl;
    }

    /**
     * s is always compared from its index 0, while n is the offset into s2 and n2 is the length.
     * For example, regionMatches(2, "ab", "xxAB", 2, true) compares "ab" with "AB" and gives true,
     * while with false it gives false.
     */
    public static final boolean regionMatches( int n,  String s, String s2, int n2, boolean bl) {
        t.b_2.g((Object)s, (String)"<this>");
        t.b_2.g((Object)s2, (String)"other");
        if (!bl) {
            return s.regionMatches(0, s2, n, n2);
        }
        return s.regionMatches(bl, 0, s2, n, n2);
    }
    /**
     * Replaces non-overlapping occurrences from left to right, and returns source itself when
     * there is no match. For example, replace("aXbX", "X", "YY") finds 1, appends "a" and "YY",
     * then finds 3, appends "b" and "YY", and after that finds nothing, so the result is "aYYbYY".
     */
    public static  String replace(String source, String oldSubString, String newSubString) {
        int startIndex = StringUtils.indexOf(source, oldSubString, 0, false);
        if(startIndex < 0){
            return source;
        }

        int increment = oldSubString.length();
        // Step is at least 1, so an empty oldSubString still moves the search forward one
        // character each round.
        int step = increment < 1 ? 1 : increment;
        // Capacity is sized for a single replacement, and the builder grows for more. The value
        // goes negative only if the int sum overflows, and then OutOfMemoryError is thrown.
        int buflen = source.length() - increment + newSubString.length();
        if (buflen < 0) {
            throw new OutOfMemoryError();
        } else {
            StringBuilder sb = new StringBuilder(buflen);
            int i = 0;

            do {
                sb.append(source, i, startIndex);
                sb.append(newSubString);

                i = startIndex + increment;
                // This check ends the loop once a match sits at the end of source, which can
                // happen only with an empty oldSubString.
                if (startIndex >= source.length()) {
                    break;
                }
                startIndex = StringUtils.indexOf(source, oldSubString, startIndex + step, false);
            } while (startIndex > 0);

            String s = sb.append(source, i, source.length()).toString();
            t.b_2.f(s, "stringBuilder.append(this, i, length).toString()");
            return s;
        }
    }
}
