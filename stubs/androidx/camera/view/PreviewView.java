// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the preview's layout view; shows no picture, makes metering points from view coordinates.
package androidx.camera.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;

public final class PreviewView extends FrameLayout {
  private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {};
  private final MeteringPointFactory meteringPointFactory = new MeteringPointFactory() {
    // Divides by the view size alone, where CameraX maps through the preview's crop and rotation.
    @Override protected PointF convertPoint(float x, float y) { return new PointF(x / getWidth(), y / getHeight()); }
  };

  public PreviewView(Context context) { super(context); }
  public PreviewView(Context context, AttributeSet attrs) { super(context, attrs); }
  public Preview.SurfaceProvider getSurfaceProvider() { return surfaceProvider; }
  public MeteringPointFactory getMeteringPointFactory() { return meteringPointFactory; }
}
