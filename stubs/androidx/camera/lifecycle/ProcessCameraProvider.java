// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the process-wide provider; binds use cases to the device's wanted lens and unbinds them.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.StandInCamera;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {
  private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
  private StandInCamera camera;

  public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    return Futures.immediateFuture(INSTANCE);
  }

  /**
   * The owner is ignored, so use cases stay bound until unbindAll, where CameraX unbinds them when
   * the lifecycle ends.
   */
  public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    StandInCamera wanted = new StandInCamera(selector);
    if (camera == null || camera.getLensFacing() != wanted.getLensFacing()) {
      unbindAll();
      camera = wanted;
    }
    camera.bind(useCases);
    return camera;
  }

  public void unbindAll() {
    if (camera != null) camera.unbindAll();
    camera = null;
  }
}
