// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the rotation of an analysis frame (0: output rotation is on).
package androidx.camera.core;

public interface ImageInfo {
  int getRotationDegrees();
}
