// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// one analysis frame of the device's scene; close() lets the next one come.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.media.Image;

public interface ImageProxy extends AutoCloseable {
  int getWidth();
  int getHeight();
  ImageInfo getImageInfo();
  @ExperimentalGetImage
  Image getImage();
  Bitmap toBitmap();
  @Override
  void close();
}
