// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the aspect ratio a use case prefers; the device gives every use case its scene's size.
package androidx.camera.core.resolutionselector;

public final class AspectRatioStrategy {
  public static final int FALLBACK_RULE_NONE = 0;

  /**
   * Both arguments are ignored, unlike CameraX.
   */
  public AspectRatioStrategy(int preferredAspectRatio, int fallbackRule) {}
}
