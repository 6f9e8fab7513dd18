package com.google.android.projection.proto;

public final class R {
    private R() {}
}
