package dalvelio.kabuto.animaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test stand-in for the host's surface, which Robolectric lacks: its holder hands out a canvas over
 * a 200x200 Bitmap about once a display frame and keeps the last frame posted.
 */
@Implements(SurfaceView.class)
public class CanvasSurface extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static class Holder extends FakeSurfaceHolder {
        private final Bitmap buffer = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        private Bitmap posted;
        private int frames;
        private boolean created;

        @Override
        public Canvas lockCanvas() {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return new Canvas(buffer);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            posted = buffer.copy(Bitmap.Config.ARGB_8888, false);
            frames++;
            notifyAll();
        }

        /** The host's surface appears: the view's render thread starts. */
        void create() {
            created = true;
            for (Callback c : getCallbacks()) {
                c.surfaceCreated(this);
            }
        }

        /** The surface goes, once for each time it appeared. */
        void destroy() {
            if (created) {
                for (Callback c : getCallbacks()) {
                    c.surfaceDestroyed(this);
                }
            }
            created = false;
        }

        /** A frame begun after this call. */
        synchronized Bitmap frame() throws InterruptedException {
            int wanted = frames + 2;
            long end = System.currentTimeMillis() + 5000;
            while (frames < wanted && System.currentTimeMillis() < end) {
                wait(100);
            }
            if (frames < wanted) {
                throw new AssertionError("the render thread drew no frame");
            }
            return posted;
        }
    }
}
