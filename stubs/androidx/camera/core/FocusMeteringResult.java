// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// whether the lens focused (it does wherever an AF point lies on the picture).
package androidx.camera.core;

public final class FocusMeteringResult {
  private final boolean focused;
  FocusMeteringResult(boolean focused) { this.focused = focused; }
  public boolean isFocusSuccessful() { return focused; }
}
