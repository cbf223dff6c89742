// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// asks for the device's front or back lens (back unless required otherwise).
package androidx.camera.core;

public final class CameraSelector {
  public static final int LENS_FACING_FRONT = 0;
  public static final int LENS_FACING_BACK = 1;
  /**
   * Back by default here; CameraX's plain builder requires no lens.
   */
  int lensFacing = LENS_FACING_BACK;

  public static final class Builder {
    private final CameraSelector s = new CameraSelector();
    public Builder requireLensFacing(int lensFacing) { s.lensFacing = lensFacing; return this; }
    public CameraSelector build() { return s; }
  }
}
