/*
 * Base class for the app's Robolectric tests. They run with native graphics, and CanvasSurface
 * shadows SurfaceView, so the editor's render thread draws into a bitmap the tests can read.
 * Helpers launch the work list, create and open a work, start the editor's surface, and send
 * clicks and strokes. Each surface a test starts is recorded so stopSurfaces can destroy it after
 * the test.
 */
package dalvelio.kabuto.animaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user would, from its launcher; the host's surface is CanvasSurface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CanvasSurface.class)
public abstract class AppTest {
    static final int BLACK = Color.BLACK;
    static final int WHITE = Color.WHITE;
    /**
     * Holds the surfaces started by surface(). Destroy only acts on a surface that is still
     * created, so a test may already have destroyed one itself.
     */
    private final List<CanvasSurface.Holder> surfaces = new ArrayList<CanvasSurface.Holder>();
    /**
     * The controller of the editor opened last, kept so tests can pause, stop and destroy it as
     * leaving the editor would.
     */
    ActivityController<MainActivity> editor;

    @After
    public void stopSurfaces() {
        for (CanvasSurface.Holder h : surfaces) {
            h.destroy();
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs the tasks due on the main looper, including ones posted from other threads, before
        // the test reads the UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DrawList startList() {
        // Starts DrawList through the package's launch intent, so the activity must be the
        // launcher entry.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(DrawList.class, launch).setup().get();
    }

    static ListView rows(DrawList list) {
        return list.findViewById(R.id.listView);
    }

    /** Presses a button of the latest dialog: DialogInterface.BUTTON_POSITIVE or NEGATIVE. */
    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idles after the click so the dialog's effects, such as a toast or a new row, are in
        // place.
        idle();
    }

    static void newWork(DrawList list, String title) {
        // The new-work dialog's view is taken to be the title EditText itself.
        list.findViewById(R.id.newButton).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(title);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a row and starts the editor with the intent the list sent. */
    MainActivity open(DrawList list, int row) {
        // The row click makes the list start the editor. The intent it sent, with its extras,
        // builds and sets up MainActivity.
        rows(list).performItemClick(null, row, row);
        editor = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        return editor.get();
    }

    MainActivity openNew() {
        DrawList list = startList();
        newWork(list, "work");
        // The only work in a fresh list is row 0.
        return open(list, 0);
    }

    /** The host's surface appears: the editor's render thread starts. */
    CanvasSurface.Holder surface(MainActivity main) {
        // Under the shadow, the drawing view's holder is a CanvasSurface.Holder; create() calls
        // surfaceCreated on its callbacks.
        CanvasSurface.Holder h = (CanvasSurface.Holder) paint(main).getHolder();
        surfaces.add(h);
        h.create();
        return h;
    }

    /**
     * The drawing view is the first child of the surfaceLL layout.
     */
    static DrawPaint paint(MainActivity main) {
        return (DrawPaint) ((LinearLayout) main.findViewById(R.id.surfaceLL)).getChildAt(0);
    }

    static String counter(MainActivity main) {
        return ((TextView) main.findViewById(R.id.countText)).getText().toString();
    }

    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
    }

    /** A stroke through the points: down on the first, a move to each, up on the last. */
    static void stroke(View v, float... xy) {
        // All events share one timestamp. xy holds x,y pairs, so last is the index of the final x.
        // For example, five points give ten values and last is 8: moves go to indices 2 through 8,
        // then up repeats the final point.
        long t = SystemClock.uptimeMillis();
        int last = xy.length - 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i <= last; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }
}
