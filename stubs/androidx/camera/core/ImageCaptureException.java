// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// why ImageCapture.takePicture could not save the device's scene.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
  private final int error;

  public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
    super(message, cause);
    error = imageCaptureError;
  }

  public int getImageCaptureError() { return error; }
}
