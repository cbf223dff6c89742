// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the aspect-ratio constant the resolution selectors name.
package androidx.camera.core;

public final class AspectRatio {
  public static final int RATIO_16_9 = 1;
}
