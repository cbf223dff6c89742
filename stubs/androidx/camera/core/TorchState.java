// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the values of CameraInfo.getTorchState().
package androidx.camera.core;

public final class TorchState {
  public static final int OFF = 0;
  public static final int ON = 1;
}
