// Stands in for ML Kit barcode scanning, whose native Android decoder cannot load on the JVM;
// decoding is handed on to ZXing.
package com.google.mlkit.vision.barcode;

import static com.google.zxing.BarcodeFormat.*;

import android.graphics.Rect;
import com.google.android.gms.tasks.*;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.*;
import com.google.zxing.common.*;
import com.google.zxing.multi.*;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.decoder.*;
import java.util.*;

public class BarcodeScanning {
  // F.get(i) is ZXing's name for ML Kit's format 1 << i.
  private static final List<BarcodeFormat> F = List.of(CODE_128, CODE_39, CODE_93, CODABAR,
      DATA_MATRIX, EAN_13, EAN_8, ITF, QR_CODE, UPC_A, UPC_E, PDF_417, AZTEC);

  public static BarcodeScanner getClient(BarcodeScannerOptions options) {
    return new BarcodeScanner() {
      private volatile boolean closed;
      @Override public Task<List<Barcode>> process(InputImage im) {
        if (closed) return Tasks.forException(new IllegalStateException("The scanner is closed"));
        try {
          // Decoding runs on the calling thread, from luminance alone, and the returned task is
          // already complete, where ML Kit decodes in the background.
          return Tasks.forResult(decode(im.getLuminance(), im.getWidth(), im.getHeight(), options.formats));
        } catch (RuntimeException e) {
          return Tasks.forException(e);
        }
      }
      @Override public void close() { closed = true; }
    };
  }

  static List<Barcode> decode(byte[] lum, int w, int h, int mask) {
    if (mask == 0) mask = (1 << F.size()) - 1;
    BinaryBitmap bmp = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(lum, w, h, 0, 0, w, h, false)));
    List<BarcodeFormat> others = new ArrayList<>();
    for (int i = 0; i < F.size(); i++) if ((mask & 1 << i) != 0 && F.get(i) != QR_CODE) others.add(F.get(i));
    List<Result> found = new ArrayList<>();
    if ((mask & Barcode.FORMAT_QR_CODE) != 0) run(new QRCodeMultiReader(), bmp, EnumSet.of(QR_CODE), found);
    if (!others.isEmpty()) run(new GenericMultipleBarcodeReader(new MultiFormatReader()), bmp, others, found);
    List<Barcode> out = new ArrayList<>();
    next:
    for (Result r : found) {
      int f = F.indexOf(r.getBarcodeFormat());
      if (f < 0 || (mask & 1 << f) == 0) continue;
      Rect box = box(r, bmp);
      for (Barcode b : out)
        if (b.getRawValue().equals(r.getText()) && b.getBoundingBox().contains(box.centerX(), box.centerY())) continue next;
      out.add(new Barcode(r, 1 << f, box));
    }
    return out;
  }

  private static void run(MultipleBarcodeReader reader, BinaryBitmap bmp, Collection<BarcodeFormat> formats, List<Result> to) {
    Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    hints.put(DecodeHintType.TRY_HARDER, true);
    try {
      to.addAll(Arrays.asList(reader.decodeMultiple(bmp, hints)));
    } catch (NotFoundException none) { // no code is no error
    }
  }

  // Grows ZXing's result points into a box b = {l, t, r, b} over the whole code.
  private static Rect box(Result r, BinaryBitmap bmp) {
    ResultPoint[] p = r.getResultPoints();
    if (p == null || p.length == 0) return new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
    float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, 0, 0};
    for (ResultPoint q : p) add(b, q.getX(), q.getY());
    BarcodeFormat f = r.getBarcodeFormat();
    if (f == QR_CODE && p.length >= 3) {
      // Finder centres lie 3.5 modules in: scale them and the 4th one about the middle.
      float d = qrDimension(r), k = d / (d - 7), cx = (p[0].getX() + p[2].getX()) / 2, cy = (p[0].getY() + p[2].getY()) / 2;
      add(b, 2 * cx - p[1].getX(), 2 * cy - p[1].getY());
      for (int i = 0; i < 4; i++) b[i] = (i % 2 == 0 ? cx : cy) * (1 - k) + b[i] * k;
    } else if (f != DATA_MATRIX && f != AZTEC && f != PDF_417 && p.length >= 2) {
      // 1D, p[0]..p[1] between the guards: grow sideways while lines repeat its bars.
      float x = p[0].getX(), y = p[0].getY(), dx = p[1].getX() - x, dy = p[1].getY() - y;
      int n = (int) Math.hypot(dx, dy) + 1;
      dx /= n;
      dy /= n;
      try {
        BitMatrix m = bmp.getBlackMatrix();
        for (int dir = -1; dir <= 1; dir += 2) {
          int o = 0;
          while (same(m, x, y, dx, dy, n, o + dir) >= 0.85 * n) o += dir;
          add(b, x - dx * 0.06f * n - dy * o, y - dy * 0.06f * n + dx * o);
          add(b, x + dx * 1.06f * n - dy * o, y + dy * 1.06f * n + dx * o);
        }
      } catch (NotFoundException e) {
      }
    }
    return new Rect(Math.max(0, (int) b[0]), Math.max(0, (int) b[1]),
        Math.min(bmp.getWidth(), (int) Math.ceil(b[2])), Math.min(bmp.getHeight(), (int) Math.ceil(b[3])));
  }

  private static void add(float[] b, float x, float y) {
    b[0] = Math.min(b[0], x);
    b[1] = Math.min(b[1], y);
    b[2] = Math.max(b[2], x);
    b[3] = Math.max(b[3], y);
  }

  // Pixels of the line shifted o sideways that match the line; -1 off the image.
  private static int same(BitMatrix m, float x, float y, float dx, float dy, int n, int o) {
    int c = 0;
    for (int i = 0; i < n; i++) {
      int sx = Math.round(x + dx * i - dy * o), sy = Math.round(y + dy * i + dx * o);
      if (sx < 0 || sy < 0 || sx >= m.getWidth() || sy >= m.getHeight()) return -1;
      if (m.get(sx, sy) == m.get(Math.round(x + dx * i), Math.round(y + dy * i))) c++;
    }
    return c;
  }

  // QR side in modules, from the data codeword count and EC level.
  private static int qrDimension(Result r) {
    Object ec = r.getResultMetadata() == null ? null : r.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
    for (int v = 1; ec != null && r.getRawBytes() != null && v <= 40; v++) {
      Version ver = Version.getVersionForNumber(v);
      if (ver.getTotalCodewords() - ver.getECBlocksForLevel(ErrorCorrectionLevel.valueOf(ec.toString()))
          .getTotalECCodewords() == r.getRawBytes().length) return ver.getDimensionForVersion();
    }
    // With no EC level or raw bytes, or with no version whose data codeword count matches, the box
    // assumes the 21-module size of version 1.
    return 21;
  }
}
