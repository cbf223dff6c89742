// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the device's zoom ratio and its range [1, 10].
package androidx.camera.core;

public interface ZoomState {
  float getZoomRatio();
  float getMaxZoomRatio();
  float getMinZoomRatio();
}
