package com.google.android.projection.headunitlib;

public final class R {
  private R() {}
}
