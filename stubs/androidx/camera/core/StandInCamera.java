// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the device. Its scene: the image file named by system property camera.frame, else mid-grey 640x480.
// Flash on the back lens only. Frames go one at a time to a bound analyser, 33 ms apart.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class StandInCamera implements Camera, CameraControl, CameraInfo {
  private final int lensFacing;
  private final List<UseCase> bound = new ArrayList<>();
  private final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(new Zoom(1f));
  private final MutableLiveData<Integer> torch = new MutableLiveData<>(TorchState.OFF);
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable tick = this::deliverFrame;
  private Frame open;
  private Bitmap scene;
  private String scenePath;

  public StandInCamera(CameraSelector selector) { lensFacing = selector.lensFacing; }

  public void bind(UseCase... useCases) {
    for (UseCase u : useCases) { u.camera = this; bound.add(u); }
    frames(0);
  }

  public void unbindAll() {
    for (UseCase u : bound) u.camera = null;
    bound.clear();
    handler.removeCallbacks(tick);
    torch.setValue(TorchState.OFF);
  }

  Bitmap scene() {
    String path = System.getProperty("camera.frame");
    if (scene == null || !Objects.equals(path, scenePath)) {
      scenePath = path;
      scene = null;
      // decodeFile's own close needs --add-opens java.io on JDK 17 under Robolectric; this does not
      if (path != null) try (FileInputStream in = new FileInputStream(path)) { scene = BitmapFactory.decodeStream(in); } catch (IOException e) {}
      if (scene == null) {
        scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        scene.eraseColor(0xFF808080);
      }
    }
    return scene;
  }

  // (Re)schedules the next frame when an analyser waits and no frame is out.
  void frames(long delayMs) {
    handler.removeCallbacks(tick);
    if (open == null && analysis() != null) handler.postDelayed(tick, delayMs);
  }

  private ImageAnalysis analysis() {
    for (UseCase u : bound) if (u instanceof ImageAnalysis && ((ImageAnalysis) u).analyzer != null) return (ImageAnalysis) u;
    return null;
  }

  private void deliverFrame() {
    ImageAnalysis a = analysis();
    if (a == null) return;
    Frame f = open = new Frame(scene());
    a.executor.execute(() -> {
      if (a.camera == this && a.analyzer != null) a.analyzer.analyze(f); else f.close();
    });
  }

  public CameraControl getCameraControl() { return this; }
  public CameraInfo getCameraInfo() { return this; }
  public LiveData<ZoomState> getZoomState() { return zoom; }
  public LiveData<Integer> getTorchState() { return torch; }
  public int getLensFacing() { return lensFacing; }
  public boolean hasFlashUnit() { return lensFacing == CameraSelector.LENS_FACING_BACK; }

  public ListenableFuture<Void> setZoomRatio(float ratio) {
    // Ratios outside [1, 10] are clamped, so 12 gives 10 and 0.5 gives 1, whereas CameraX fails
    // the future with IllegalArgumentException.
    zoom.setValue(new Zoom(Math.max(1f, Math.min(10f, ratio))));
    return Futures.immediateFuture(null);
  }

  public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
    boolean any = false, af = false;
    // Only points with both coordinates in [0, 1] count, and the result says focused when any of
    // them has FLAG_AF. The future is complete at once, where CameraX completes it after the focus
    // scan.
    for (int i = 0; i < action.points.size(); i++) {
      MeteringPoint p = action.points.get(i);
      if (p.x >= 0 && p.x <= 1 && p.y >= 0 && p.y <= 1) {
        any = true;
        af |= (action.flags.get(i) & FocusMeteringAction.FLAG_AF) != 0;
      }
    }
    return any ? Futures.immediateFuture(new FocusMeteringResult(af))
        : Futures.immediateFailedFuture(new IllegalArgumentException("No metering point lies on the picture"));
  }

  public ListenableFuture<Integer> setExposureCompensationIndex(int value) {
    return Futures.immediateFuture(value); // the scene shows no exposure change
  }

  public ListenableFuture<Void> enableTorch(boolean on) {
    if (!hasFlashUnit()) return Futures.immediateFailedFuture(new IllegalStateException("No flash unit"));
    torch.setValue(on ? TorchState.ON : TorchState.OFF);
    return Futures.immediateFuture(null);
  }

  private static final class Zoom implements ZoomState {
    private final float ratio;
    Zoom(float ratio) { this.ratio = ratio; }
    public float getZoomRatio() { return ratio; }
    public float getMaxZoomRatio() { return 10f; }
    public float getMinZoomRatio() { return 1f; }
  }

  // One frame: its ImageProxy, its ImageInfo and its YUV_420_888 media Image at once.
  private final class Frame extends Image implements ImageProxy, ImageInfo {
    private final Bitmap bitmap;
    private final long timestamp = SystemClock.elapsedRealtimeNanos();
    private final Plane[] planes;

    Frame(Bitmap bitmap) {
      this.bitmap = bitmap;
      mIsImageValid = true;
      int w = bitmap.getWidth(), h = bitmap.getHeight(), cw = (w + 1) / 2;
      int[] argb = new int[w * h];
      bitmap.getPixels(argb, 0, w, 0, 0, w, h);
      byte[] y = new byte[w * h];
      for (int i = 0; i < y.length; i++) {
        int c = argb[i];
        y[i] = (byte) Math.round(0.299f * (c >> 16 & 255) + 0.587f * (c >> 8 & 255) + 0.114f * (c & 255));
      }
      // Both chroma planes are filled with 128, so frames carry only the luma computed above and
      // no colour, unlike a camera's frames; mid-grey 0xFF808080 gives luma 128 in every pixel.
      byte[] u = new byte[cw * ((h + 1) / 2)];
      Arrays.fill(u, (byte) 128);
      planes = new Plane[] {new YuvPlane(y, w), new YuvPlane(u, cw), new YuvPlane(u.clone(), cw)};
    }

    public int getWidth() { return bitmap.getWidth(); }
    public int getHeight() { return bitmap.getHeight(); }
    public int getFormat() { return ImageFormat.YUV_420_888; }
    public long getTimestamp() { return timestamp; }
    public Plane[] getPlanes() { return planes; }
    public ImageInfo getImageInfo() { return this; }
    public int getRotationDegrees() { return 0; }
    public Image getImage() { return this; }
    public Bitmap toBitmap() { return bitmap.copy(Bitmap.Config.ARGB_8888, true); }
    public int getTransform() { return 0; }
    public int getScalingMode() { return 0; }

    public void close() {
      if (!mIsImageValid) return;
      mIsImageValid = false;
      if (open == this) { open = null; frames(33); }
    }
  }

  private static final class YuvPlane extends Image.Plane {
    private final ByteBuffer buffer;
    private final int rowStride;
    YuvPlane(byte[] bytes, int rowStride) { buffer = ByteBuffer.wrap(bytes); this.rowStride = rowStride; }
    public int getRowStride() { return rowStride; }
    public int getPixelStride() { return 1; }
    public ByteBuffer getBuffer() { return buffer.duplicate(); }
  }
}
