// Stands in for ML Kit barcode scanning, whose native Android decoder cannot load on the JVM;
// decoding is handed on to ZXing.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;
import java.nio.ByteBuffer;

public class InputImage {
  private byte[] lum;
  private int width, height;

  // Keeps the luminance turned upright: clockwise by the rotation.
  private InputImage(byte[] l, int w, int h, int rotation) {
    // Here 360, -90 or 450 are accepted and wrapped into 0 to 270, whereas ML Kit allows only 0,
    // 90, 180 and 270 and throws IllegalArgumentException for any other value.
    if (rotation % 90 != 0) throw new IllegalArgumentException("Invalid rotation: " + rotation);
    for (int k = (rotation / 90 % 4 + 4) % 4; k > 0; k--) {
      byte[] d = new byte[l.length];
      for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) d[x * h + h - 1 - y] = l[y * w + x];
      l = d;
      int t = w; w = h; h = t;
    }
    lum = l;
    width = w;
    height = h;
  }

  public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
    int w = bitmap.getWidth(), h = bitmap.getHeight();
    int[] px = new int[w * h];
    bitmap.getPixels(px, 0, w, 0, 0, w, h);
    byte[] l = new byte[w * h];
    for (int i = 0; i < l.length; i++) {
      int c = px[i];
      l[i] = (byte) ((299 * (c >> 16 & 255) + 587 * (c >> 8 & 255) + 114 * (c & 255)) / 1000);
    }
    return new InputImage(l, w, h, rotationDegrees);
  }

  public static InputImage fromMediaImage(Image image, int rotationDegrees) {
    int w = image.getWidth(), h = image.getHeight();
    Image.Plane y = image.getPlanes()[0];
    ByteBuffer buf = y.getBuffer();
    int rs = y.getRowStride(), ps = y.getPixelStride();
    byte[] l = new byte[w * h];
    for (int r = 0; r < h; r++)
      for (int c = 0; c < w; c++) l[r * w + c] = buf.get(r * rs + c * ps);
    return new InputImage(l, w, h, rotationDegrees);
  }

  public int getWidth() { return width; }
  public int getHeight() { return height; }
  // Not in ML Kit: the upright luminance, for the ZXing scanner.
  public byte[] getLuminance() { return lum; }
}
