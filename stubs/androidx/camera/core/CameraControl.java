// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// zoom, focus, exposure and torch commands to the device.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
  ListenableFuture<Void> setZoomRatio(float ratio);
  ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action);
  ListenableFuture<Integer> setExposureCompensationIndex(int value);
  ListenableFuture<Void> enableTorch(boolean torch);
}
