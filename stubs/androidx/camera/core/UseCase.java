// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// base of Preview, ImageCapture and ImageAnalysis; knows the device it is bound to.
package androidx.camera.core;

public abstract class UseCase {
  StandInCamera camera;
}
