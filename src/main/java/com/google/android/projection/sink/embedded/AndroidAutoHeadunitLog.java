/*
 * Builds log tags by passing TAG_PREFIX and the given name to StringConcat.appendBoth with a fresh
 * StringBuilder.
 */
package com.google.android.projection.sink.embedded;

import android.accessibilityservice.StringConcat;

public class AndroidAutoHeadunitLog {
    static String TAG_PREFIX = "AHU.";
    public static String getTag(String str) {
        return StringConcat.appendBoth(new StringBuilder(),TAG_PREFIX,str);
    }
}
