// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// takePicture saves the device's current scene as a JPEG file (rotation, size: as the scene).
package androidx.camera.core;

import android.graphics.Bitmap;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
  public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
  int captureMode;

  public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
    if (camera == null) { // ERROR_INVALID_CAMERA
      ImageCaptureException e = new ImageCaptureException(4, "Not bound to a valid Camera", null);
      executor.execute(() -> callback.onError(e));
      return;
    }
    try (OutputStream out = new FileOutputStream(options.file)) {
      int quality = captureMode == CAPTURE_MODE_MINIMIZE_LATENCY ? 95 : 100;
      if (!camera.scene().compress(Bitmap.CompressFormat.JPEG, quality, out)) throw new IOException("JPEG encoding failed");
      executor.execute(() -> callback.onImageSaved(new OutputFileResults()));
    } catch (IOException e) { // ERROR_FILE_IO
      ImageCaptureException x = new ImageCaptureException(1, "Failed to write " + options.file, e);
      executor.execute(() -> callback.onError(x));
    }
  }

  public interface OnImageSavedCallback {
    void onImageSaved(OutputFileResults outputFileResults);
    default void onError(ImageCaptureException exception) {}
  }

  public static final class OutputFileOptions {
    final File file;
    OutputFileOptions(File file) { this.file = file; }

    public static final class Builder {
      private final File file;
      public Builder(File file) { this.file = file; }
      public OutputFileOptions build() { return new OutputFileOptions(file); }
    }
  }

  public static class OutputFileResults {
    OutputFileResults() {}
  }

  public static final class Builder {
    private final ImageCapture c = new ImageCapture();
    /**
     * setTargetRotation and setResolutionSelector ignore their argument, unlike CameraX; only the
     * capture mode is kept, and it only picks JPEG quality 95 for minimum latency, else 100.
     */
    public Builder setTargetRotation(int rotation) { return this; }
    public Builder setResolutionSelector(ResolutionSelector s) { return this; }
    public Builder setCaptureMode(int mode) { c.captureMode = mode; return this; }
    public ImageCapture build() { return c; }
  }
}
