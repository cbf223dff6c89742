// Stands in for ML Kit barcode scanning, whose native Android decoder cannot load on the JVM;
// decoding is handed on to ZXing.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import java.io.Closeable;
import java.util.List;

public interface BarcodeScanner extends Closeable {
  Task<List<Barcode>> process(InputImage image);

  void close();
}
