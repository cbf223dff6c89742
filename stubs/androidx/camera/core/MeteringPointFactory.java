// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// turns a subclass's coordinates into normalised metering points.
package androidx.camera.core;

import android.graphics.PointF;

public abstract class MeteringPointFactory {
  public final MeteringPoint createPoint(float x, float y) {
    PointF p = convertPoint(x, y);
    return new MeteringPoint(p.x, p.y);
  }

  protected abstract PointF convertPoint(float x, float y);
}
