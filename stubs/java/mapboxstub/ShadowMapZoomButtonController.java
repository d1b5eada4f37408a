package mapboxstub;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the stand-in for Mapbox's native side: the map's on-screen zoom buttons rest on the
 * platform's ZoomButtonsController, whose buttons the host's Android 15 no longer builds, so the
 * map gets none (zooming by gesture and camera calls is unchanged).
 */
@Implements(className = "com.mapbox.mapboxsdk.maps.MapZoomButtonController")
public class ShadowMapZoomButtonController {
    @Implementation
    protected void __constructor__(ZoomButtonsController controller) {
    }

    @Implementation
    protected void bind(@ClassName("com.mapbox.mapboxsdk.maps.UiSettings") Object uiSettings,
                        ZoomButtonsController.OnZoomListener listener) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
    }
}
