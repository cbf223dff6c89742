// Stand-in for CameraX (androidx.camera; no registry here serves it) and the camera device:
// the opt-in marker on ImageProxy.getImage().
package androidx.camera.core;

import androidx.annotation.RequiresOptIn;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
@RequiresOptIn
public @interface ExperimentalGetImage {
}
