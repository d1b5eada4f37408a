package mapboxstub;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.maps.renderer.MapRenderer;
import com.mapbox.mapboxsdk.storage.FileSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native side of Mapbox's map renderer, which cannot load here. It draws no map
 * tiles: once the renderer is set up it reports its drawing surface as created, as the GL thread
 * would, so the MapView builds its MapboxMap and hands it to its OnMapReadyCallbacks.
 */
@Implements(MapRenderer.class)
public class ShadowMapRenderer {
    @RealObject
    private MapRenderer renderer;

    @Implementation
    protected void nativeInitialize(MapRenderer self, FileSource fileSource, float pixelRatio,
                                    String programCacheDir, String localIdeographFontFamily) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                java.lang.reflect.Method created = renderer.getClass().getMethod("onSurfaceCreated",
                        javax.microedition.khronos.opengles.GL10.class, javax.microedition.khronos.egl.EGLConfig.class);
                created.invoke(renderer, null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
