// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// a use case's resolution wish; the device gives every use case its scene's size.
package androidx.camera.core.resolutionselector;

public final class ResolutionSelector {
  public static final class Builder {
    /**
     * The strategy is ignored, unlike CameraX.
     */
    public Builder setAspectRatioStrategy(AspectRatioStrategy strategy) { return this; }
    public ResolutionSelector build() { return new ResolutionSelector(); }
  }
}
