package com.google.android.projection.sink.video;

import android.graphics.Rect;
import android.util.Log;
import android.util.Size;

import java.util.HashMap;

/**
 * DimensionUtils contains utility functions for sizing and placing the video output.
 */
public class DimensionUtils {

  /**
   * Settings for the emulated screen.
   */
  public static class ScreenSettings {
    private final int mWidth;
    private final int mHeight;

    /** Emulated DPI */
    private final float mAdvertisedDpi;
    private final float mPhysicalDpi;
    private final boolean mScale;

    /**
     * @param width The width of the emulated screen or 0 if not emulated
     * @param height The height of the emulated screen or 0 if not emulated
     * @param advertisedDpi The emulated DPI of the screen
     * @param physicalDpi The physical DPI of the screen
     * @param scale True if the screen dimension should be scaled to match the physical screen
     */
    public ScreenSettings(int width, int height, float advertisedDpi, float physicalDpi,
        boolean scale) {
      mWidth = width;
      mHeight = height;
      mAdvertisedDpi = advertisedDpi;
      mPhysicalDpi = physicalDpi;
      mScale = scale;
    }

    /**
     * @return True if the native resolution should be used.
     */
    public final boolean isNativeSize() {
      // Either dimension being 0 selects the native resolution, even if the other is set.
      return mWidth == 0 || mHeight == 0;
    }

    /**
     * @return True if the screen dimensions should be scaled to match the native screen size
     */
    public final boolean isScaled() {
      return mScale;
    }

    public final int getWidth() {
      return mWidth;
    }

    public final int getHeight() {
      return mHeight;
    }

    public final float getEmulatedDpi() {
      return mAdvertisedDpi;
    }

    public final float getPhysicalDpi() {
      return mPhysicalDpi;
    }
  }

  /** Horizontal viewport offsets for specific surface sizes. */
  private static HashMap<Size, Integer> mRecommended = new HashMap<>();

  static {
    mRecommended.put(new Size(1360, 800), -10);
  }

  private DimensionUtils() {
  }

  /**
   * In native mode the two int arguments become the rectangle's right and bottom, so their order
   * matters.
   */
  public static Rect makeRequestedVideoSize(int dpi, int densityDpi, ScreenSettings screen) {
    if (screen.isNativeSize()) {
      return new Rect(0, 0, dpi, densityDpi);
    } else {
      return new Rect(0, 0, screen.getWidth(), screen.getHeight());
    }
  }

  public static Rect makeViewport(int surfaceWidth, int surfaceHeight, Rect videoSize,
      ScreenSettings screen) {
    int videoWidth = videoSize.right;
    int videoHeight = videoSize.bottom;

    Log.e("AHU.Video", "surfaceWidth = " + surfaceWidth + "  surfaceHeight = " +
        surfaceHeight + "  videoSize = " + videoSize);
    // Video is scaled only when the surface exceeds it on some axis. A smaller surface keeps the
    // video size, and the extra space goes negative.
    boolean shouldResize = surfaceWidth > videoWidth || surfaceHeight > videoHeight;

    int newWidth = videoWidth;
    int newHeight = videoHeight;

    if (shouldResize) {
      float fixScaleX = (float) surfaceWidth / newWidth;
      float fixScaleY = (float) surfaceHeight / newHeight;
      // The larger factor makes the video cover the whole surface, so the other axis overflows.
      // Example: surface 1360x800, video 800x480 gives 1.7 against 1.667, so 1360x816.
      float fixScale = Math.max(fixScaleX, fixScaleY);

      // Compound assignment truncates the scaled float back to int.
      newWidth *= fixScale;
      newHeight *= fixScale;
    }

    int extraWidth = surfaceWidth - newWidth;
    int extraHeight = surfaceHeight - newHeight;

    // Rounding direction for each axis follows the sign of that axis's extra space.
    float halfDevX = extraWidth >= 0 ? 0.5f : -0.5f;
    float halfDevY = extraHeight >= 0 ? 0.5f : -0.5f;

    // The cast truncates toward zero. Adding ±0.5 first rounds halves away from zero, so -7.5 - 0.5
    // casts to -8.
    int viewportLeft = (int) (extraWidth / 2.0f + halfDevX);
    int viewportTop = (int) (extraHeight / 2.0f + halfDevY);

    // Size matches by width and height. Unlisted sizes get no shift.
    Integer adjustment = mRecommended.get(new Size(surfaceWidth, surfaceHeight));
    if (adjustment == null) {
      adjustment = 0;
    }

    Log.e("AHU.Video", "newWidth = " + newWidth + "  newHeight = " + newHeight +
        "  extraWidth = " + extraWidth + " extraHeight = " + extraHeight);
    // Subtracting from both edges shifts without resizing. For 1360x800 the -10 moves the viewport
    // 10 pixels right, giving 10..1370.
    return new Rect(viewportLeft - adjustment, viewportTop,
        viewportLeft + newWidth - adjustment, viewportTop + newHeight);
  }
}
