// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the bound camera, giving its control and its info.
package androidx.camera.core;

public interface Camera {
  CameraControl getCameraControl();
  CameraInfo getCameraInfo();
}
