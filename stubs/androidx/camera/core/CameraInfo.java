// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the device's zoom and torch state, flash unit and bound lens.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
  LiveData<ZoomState> getZoomState();
  boolean hasFlashUnit();
  LiveData<Integer> getTorchState();
  int getLensFacing();
}
