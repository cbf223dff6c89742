// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// a normalised (0..1) point on the device's picture.
package androidx.camera.core;

public class MeteringPoint {
  final float x, y;
  MeteringPoint(float x, float y) { this.x = x; this.y = y; }
}
