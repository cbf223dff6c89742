// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the preview use case; renders no picture, so its settings change nothing.
package androidx.camera.core;

import androidx.camera.core.resolutionselector.ResolutionSelector;

public final class Preview extends UseCase {
  SurfaceProvider surfaceProvider;

  public void setSurfaceProvider(SurfaceProvider provider) { surfaceProvider = provider; }

  public interface SurfaceProvider {
  }

  public static final class Builder {
    private final Preview p = new Preview();
    /**
     * Both setters ignore their argument, unlike CameraX.
     */
    public Builder setTargetRotation(int rotation) { return this; }
    public Builder setResolutionSelector(ResolutionSelector s) { return this; }
    public Preview build() { return p; }
  }
}
