// Stands in for ML Kit barcode scanning, whose native Android decoder cannot load on the JVM;
// decoding is handed on to ZXing, which gives no zoom hint: the callback is kept, never called.
package com.google.mlkit.vision.barcode;

public class ZoomSuggestionOptions {
  public interface ZoomCallback { boolean setZoom(float zoomRatio); }

  final ZoomCallback callback;
  final float maxZoomRatio;

  private ZoomSuggestionOptions(ZoomCallback c, float max) { callback = c; maxZoomRatio = max; }

  public static class Builder {
    private final ZoomCallback callback;
    private float max = 1f;
    public Builder(ZoomCallback zoomCallback) { callback = zoomCallback; }
    public Builder setMaxSupportedZoomRatio(float maxSupportedZoomRatio) { max = maxSupportedZoomRatio; return this; }
    public ZoomSuggestionOptions build() { return new ZoomSuggestionOptions(callback, max); }
  }
}
