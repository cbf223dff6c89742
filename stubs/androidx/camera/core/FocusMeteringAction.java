// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// metering points, each with its AF/AE/AWB flags, for the device's focus.
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public final class FocusMeteringAction {
  public static final int FLAG_AF = 1;
  public static final int FLAG_AE = 2;
  public static final int FLAG_AWB = 4;
  final List<MeteringPoint> points = new ArrayList<>();
  final List<Integer> flags = new ArrayList<>();

  public static class Builder {
    private final FocusMeteringAction a = new FocusMeteringAction();
    public Builder(MeteringPoint point) { this(point, FLAG_AF | FLAG_AE | FLAG_AWB); }
    /**
     * Any flags are accepted here; CameraX rejects values outside FLAG_AF to all three.
     */
    public Builder(MeteringPoint point, int flags) { a.points.add(point); a.flags.add(flags); }
    public Builder addPoint(MeteringPoint point) { a.points.add(point); a.flags.add(FLAG_AF | FLAG_AE | FLAG_AWB); return this; }
    public Builder disableAutoCancel() { return this; } // focus is never auto-cancelled here
    public FocusMeteringAction build() { return a; }
  }
}
