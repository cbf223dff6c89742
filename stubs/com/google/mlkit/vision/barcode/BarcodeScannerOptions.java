// Stands in for ML Kit barcode scanning, whose native Android decoder cannot load on the JVM;
// decoding is handed on to ZXing.
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
  final int formats;
  final ZoomSuggestionOptions zoom;

  private BarcodeScannerOptions(int f, ZoomSuggestionOptions z) { formats = f; zoom = z; }

  public static class Builder {
    private int formats;
    private ZoomSuggestionOptions zoom;
    public Builder setBarcodeFormats(int format, int... moreFormats) {
      formats = format;
      for (int f : moreFormats) formats |= f;
      return this;
    }
    public Builder setZoomSuggestionOptions(ZoomSuggestionOptions options) { zoom = options; return this; }
    public BarcodeScannerOptions build() { return new BarcodeScannerOptions(formats, zoom); }
  }
}
