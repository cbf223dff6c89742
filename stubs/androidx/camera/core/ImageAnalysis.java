// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// hands the device's frames, one at a time, to the analyser on its executor. Frames are
// always the scene's size, upright, YUV_420_888 and keep-only-latest, whatever the settings.
package androidx.camera.core;

import android.util.Size;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
  public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
  public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;
  Executor executor;
  Analyzer analyzer;

  public void setAnalyzer(Executor executor, Analyzer analyzer) {
    this.executor = executor;
    this.analyzer = analyzer;
    if (camera != null) camera.frames(0);
  }

  public void clearAnalyzer() {
    analyzer = null;
    if (camera != null) camera.frames(0);
  }

  public interface Analyzer {
    void analyze(ImageProxy image);
    default Size getDefaultTargetResolution() { return null; }
  }

  public static final class Builder {
    private final ImageAnalysis a = new ImageAnalysis();
    /**
     * These four setters ignore their argument, where CameraX applies it to the frames it
     * delivers.
     */
    public Builder setResolutionSelector(ResolutionSelector s) { return this; }
    public Builder setOutputImageRotationEnabled(boolean on) { return this; }
    public Builder setOutputImageFormat(int format) { return this; }
    public Builder setBackpressureStrategy(int strategy) { return this; }
    public ImageAnalysis build() { return a; }
  }
}
